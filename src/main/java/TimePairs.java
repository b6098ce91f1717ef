import java.io.Serializable;

/*
 * A TimePairs is a set of 2-field entries, each consisting of an START_REPLAY Met and END_REPLAY Met.
 */
public class TimePairs implements Serializable {

	// Set the number of desired pairs. TODO: Make this resizable

	private static final int maxPairs = 10000;

	// These arrays hold the time pairs

	public int numberOfPairs;

	public Met[] start = new Met[maxPairs];
	public Met[] end = new Met[maxPairs];

	/*
	 * The default values are NULL;
	 */
	public TimePairs() {
		numberOfPairs = 0;
	}

	/*
	 * Add a date pair to the class.
	 */
	public void addPair(Met startTime, Met endTime) {
		// Capacity is fixed at 10000 pairs; the next add throws ArrayIndexOutOfBoundsException.
		// Only the first numberOfPairs entries are set.
		start[numberOfPairs] = startTime;
		end[numberOfPairs] = endTime;
		numberOfPairs++;
	}
}
