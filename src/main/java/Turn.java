/**
 * Holds one speaker's turn with its starting character offset. printable renders it as newline,
 * speaker, colon, newline, text and newline; length and end measure that rendering, so end equals
 * offset plus printable length.
 */
public class Turn {

    private String speaker;
    private String text;
    private long offset;

    public Turn(String speaker, String text, long offset) {

        this.speaker = speaker;
        this.text = text;
        this.offset = offset;
    }

    public String name() {
        return (speaker);
    }

    public String printable() {
        return ("\n" + speaker + ":\n" + text + "\n");
    }

    public String searchable() {
        return (text);
    }

    public int length() {

        // Printable is longest version string, so return its length
        return (printable().length());
    }

    public long start() {
        return (offset);
    }

    public long end() {
        return (offset + length());
    }
}
