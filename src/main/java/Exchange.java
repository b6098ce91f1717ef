/**
 * Represents an exchange between a question turn and an answer turn.
 * Contains the question and answer turns and provides various printable
 * and searchable views.
 * @see Turn
 */
public class Exchange {

    /** The question turn. */
    private Turn question;

    /** The answer turn. */
    private Turn answer;

    /**
     * Constructs an Exchange.
     * @param question the question turn.
     * @param answer the answer turn.
     */
    public Exchange(Turn question, Turn answer) {
        this.question = question;
        this.answer = answer;
    }

    /**
     * Returns the question turn.
     * @return the question turn
     */
    public Turn question() {
        return question;
    }

    /**
     * Returns the answer turn.
     * @return the answer turn
     */
    public Turn answer() {
        return answer;
    }

    /**
     * Returns a printable view for the exchange truncated at maxLength
     * characters.
     * @param maxLength the maximum length before truncation
     * @return the printable (possibly truncated) question and answer turns.
     */
    public String printable(int maxLength) {
        String s = question.printable() + answer.printable();
        if (s.length() > maxLength) {
            // Cuts to maxLength - 1 characters before the marker, so the result is longer than
            // maxLength; a maxLength of 0 makes substring throw.
            s = s.substring(0, maxLength - 1) + " ... (truncated for display)";
        }
        return s;
    }

    /**
     * Returns a printable view for the exchange.
     * @return the printable question and answer turns.
     */
    public String printable() {
        return question.printable() + answer.printable();
    }

    /**
     * Returns a searchable view for the exchange.
     * @return the searchable question and answer turns separated by a space.
     */
    public String searchable() {
        return question.searchable() + " " + answer.searchable();
    }

    /**
     * Returns the range of the answer as its start and end separated by
     * a space.
     * @return the range as a string
     */
    public String range() {
        // The leading empty string forces string concatenation rather than numeric addition.
        return "" + answer.start() + " " + answer.end();
    }
}
