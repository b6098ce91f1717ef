/*
 * Shows up to three interview exchanges in a single-column table, each as an interviewer row and
 * an answer row, with separator rows between exchanges. display can first narrow a result array to
 * documents whose speaker is listed in a mission-specific filter file. choose then merges the
 * results into the three remembered documents in olddocs, pushing older ones down. show writes one
 * document into its rows, taking the speaker's display name from names.txt, and clear resets
 * olddocs so the next result set is taken as it comes.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;

import org.apache.lucene.document.Document;

// This JTable gets and displays links from other sources.
// Unlike its parent class, it is not relieved of the results that it gets;
// instead, it inserts them into the display.
public class RunningPane extends InterviewResults {

	/**
	 * The three documents currently in the table, with index 0 as the top exchange; null before
	 * the first result set and after clear or an empty filter result.
	 */
	Document olddocs[];

	public static final int WRAP_CHARS = 45;
	
	/**
	 * When true, display passes the results through filterResults before choosing.
	 */
	private final boolean FILTERED = true;
	private final boolean SIMPLE_CHOOSE = false;

	public RunningPane(Replay owner) {
		super(owner);
		// Remove the speaker and MET columns, which aren't necessary here
		// (They are used in the SearchResults and InterviewResults panes)
		getColumnModel().removeColumn(getColumnModel().getColumn(2));
		// Column 2 is removed first so that index 1 still refers to the original second column
		// when it is removed.
		getColumnModel().removeColumn(getColumnModel().getColumn(1));
		getColumnModel().getColumn(0).setHeaderValue("");
		
		getColumnModel().getColumn(0).setMaxWidth(1500);
		getColumnModel().getColumn(0).setMinWidth(300);
		getColumnModel().getColumn(0).setPreferredWidth(450);

		// Default height for every row; show later shrinks the separator and interviewer rows,
		// leaving the answer rows at this height.
		setRowHeight(166);
		// Tooltips stay up until the pointer leaves, instead of vanishing after the default delay.
		ToolTipManager.sharedInstance().setDismissDelay(
				Integer.MAX_VALUE);

	}

	// New documents just appear at the top of the stack.
	public void display(Document[] docs, String query) {
		// Top slot is most recent.
		// This allows rotation.
		if (docs != null) {
			
			Document[] toInsert = docs;
			
			if (FILTERED)
				toInsert = filterResults(docs, query);
			
			// toInsert is null when no document passes the filter, and choose treats that as a
			// reset.
			choose(toInsert);
		}
	}

	// The RunningPane chooses only a few documents to show
	public void choose(Document[] docs) {
		// No documents clears what was shown before
		if (docs == null) {
			olddocs = docs;
		}

		// On the first set, or after a reset, the documents are taken in the order given. docs
		// must then hold at least three entries, as filterResults provides.
		if (olddocs == null) {
			if (docs == null)
				return;
			olddocs = docs;
		} else {
			Document willBeFirst = docs[0];
			// The old third document is saved and the rows shift down by one, so olddocs[0] and
			// olddocs[1] both hold the old top until a new top is picked.
			Document tempOld = olddocs[2];
			olddocs[2] = olddocs[1];
			olddocs[1] = olddocs[0];

			// The new top is the first of docs[0..2] not already in the two shifted rows. Example:
			// old [A, B, C] and new [B, D, E]: B matches but D does not, giving [D, A, B].
			if (sameDocs(docs[0], olddocs[1]) || sameDocs(docs[0], olddocs[2])) {

				if (sameDocs(docs[1], olddocs[1])
						|| sameDocs(docs[1], olddocs[2])) {
					if (sameDocs(docs[2], olddocs[1])
							|| sameDocs(docs[2], olddocs[2])) {
						// Every new document is already shown, so the shift is undone and the
						// table keeps [A, B, C].
						olddocs[1] = olddocs[2];
						olddocs[2] = tempOld;
					} else {
						willBeFirst = docs[2];
						olddocs[0] = willBeFirst;
					}
				} else {
					willBeFirst = docs[1];
					olddocs[0] = willBeFirst;
				}
			} else
				olddocs[0] = willBeFirst;
		}

		for (int i = 0; i < 3; i++)
			show(olddocs[i], i);

	}

	// Display the given Document in the given row of the table.
	public void show(Document document, int row) {

		// Eight rows fit three exchanges. Exchange r uses row 3r for the interviewer and 3r+1 for
		// the answer, with a separator at 3r-1 when r is above 0, giving rows 0-1, 2-4 and 5-7.
		table.setRowCount(8);

		// The answer field must contain a colon, and the text before it is the speaker key.
		int speakerIndex = document.get("answer").indexOf(":");

		String speaker = document.get("answer").substring(0, speakerIndex);

		if (row != 0) {
			table.setValueAt("<html>----------</html>", row * 3 - 1, 0);
		}

		// Because one is added to indexOf, a question with no colon gives index 0 and is shown
		// whole.
		int requestColonIndex = document.get("question").indexOf(":") + 1;

		String request = document.get("question").substring(requestColonIndex,
				document.get("question").length());

		String interviewerString = "<b>Interviewer:</b> " + request;
		// The wrap length is a sixth of the column width in pixels; for example, a width of 450
		// gives 75 characters.
		table.setValueAt(wordWrap(interviewerString, getColumnModel()
				.getColumn(0).getWidth()
				/ 6), row * 3, 0);

		// Find the name of the speaker to whom this is linked.
		int colonIndex = document.get("answer").indexOf(":") + 1;
		int lengthOfAnswer = document.get("answer").length();
		String utteranceString = document.get("answer").substring(colonIndex,
				lengthOfAnswer);

		BufferedReader in = null;
		String inLine = null;
		String nameKey = speaker;
		String name = null;

		// A switch with only a default branch, so the lookup below runs for every speaker.
		switch (nameKey) {
		default:
			name = null;
			try {
				in = new BufferedReader(new FileReader(root + "/names.txt"));
			} catch (FileNotFoundException e) {
				System.out.println("IOERROR (File not found):" + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
			// The text before each line's first comma is compared, ignoring case, with the speaker
			// key minus its first character. The loop stops on a match or at end of file; at end
			// of file inLine is left null.
			do {
				try {
					inLine = in.readLine();
				} catch (IOException e) {
					System.out.println("IOERROR: " + e.getMessage());
					e.printStackTrace();
					System.exit(-1);
				}

				if (inLine != null) {
					String temp = (inLine.substring(0, inLine.indexOf(','))
							.toUpperCase());
					if (temp.equals(speaker.substring(1).toUpperCase())) {
						break;
					}
				}

			} while (inLine != null);
			try {
				in.close();
			} catch (IOException e) {
				System.out.println("IOERROR: " + e.getMessage());
			}

			// The test is repeated because leaving the loop does not tell which case ended it.
			// Without a match, the raw speaker key in upper case is shown.
			if (inLine == null
					|| !inLine.substring(0, inLine.indexOf(',')).toUpperCase()
							.equals(speaker.substring(1).toUpperCase())) {
				System.out.println("Name not found: " + speaker);
				name = speaker.toUpperCase();
			} else {

				// Builds the name from the text after the comma and one space, then the text
				// before the comma, plus an optional part after a tab: "Aaa, Bbb" becomes "Bbb
				// Aaa", and "Aaa, Bbb<tab>Ccc" becomes "Bbb Aaa (Ccc)".
				if (inLine.indexOf('\t') == -1)
					name = inLine.substring(inLine.indexOf(',') + 2)
							+ " "
							+ inLine.substring(0, inLine.indexOf(','));
				else
					name = inLine.substring(inLine.indexOf(',') + 2, inLine
							.indexOf('\t'))
							+ " "
							+ inLine.substring(0, inLine.indexOf(','))
							+ " ("
							+ inLine.substring(inLine.indexOf('\t') + 1) + ")";
			}

		}

		table.setValueAt(
				wordWrap("<b>" + name + ":</b> " + utteranceString,
						getColumnModel().getColumn(0).getWidth() / 6),
				row * 3 + 1, 0);

		// The column's renderer is replaced on each call.
		ToolTipRenderer renderer = new ToolTipRenderer(false);
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		renderer.setVerticalAlignment(SwingConstants.TOP);
		getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Rows 2 and 5 are the separators and rows 0, 3 and 6 the interviewer rows; the answer
		// rows keep the height set in the constructor.
		setRowHeight(2, 17);
		setRowHeight(5, 17);

		setRowHeight(0, 33);
		setRowHeight(3, 33);
		setRowHeight(6, 33);
		
		
	}

	// Wrap the text in the given HTML string before the given number
	// of characters.
	private String wordWrap(String text, int wrapLength) {

		// Positions count every character, including the html and b tags and any br tags already
		// inserted.
		text = "<html>" + text + "</html>";

		int pos = 0;
		// Each step moves wrapLength forward and breaks before the next space at or after that
		// point. Example: with length 75 and a space at 78, br goes in at 78 and the next search
		// starts from 153.
		while (pos < text.length()) {
			pos += wrapLength;
			int next = text.indexOf(" ", pos);
			if (pos >= text.length() || next < 0)
				break;
			text = text.substring(0, next) + "<br>"
					+ text.substring(next, text.length());
			pos = next;
		}
		return text;
	}

	private Document[] filterResults(Document[] theDocs, String query) {
		Document[] trimmedDocs = new Document[3];
		
		int nextFreeSlot = 0;

		BufferedReader in = null;

		String line = null;

		// Only mission numbers 11, 14, 15, 16 and 17 have a filter file; any other number, or a
		// missing file, ends the program.
		if (owner.getMissionNum() == 11)
			try {
				in = new BufferedReader(new FileReader(root + "/11-filter.txt"));
			} catch (FileNotFoundException e) {
				System.out.println("IOERROR (File not found):" + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
		else if (owner.getMissionNum() == 14)
			try {
				in = new BufferedReader(new FileReader(root + "/14-filter.txt"));
			} catch (FileNotFoundException e) {
				System.out.println("IOERROR (File not found):" + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
		else if (owner.getMissionNum() == 15)
			try {
				in = new BufferedReader(new FileReader(root + "/15-filter.txt"));
			} catch (FileNotFoundException e) {
				System.out.println("IOERROR (File not found):" + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
		else if (owner.getMissionNum() == 16)
			try {
				in = new BufferedReader(new FileReader(root + "/16-filter.txt"));
			} catch (FileNotFoundException e) {
				System.out.println("IOERROR (File not found):" + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
		else if (owner.getMissionNum() == 17)
			try {
				in = new BufferedReader(new FileReader(root + "/17-filter.txt"));
			} catch (FileNotFoundException e) {
				System.out.println("IOERROR (File not found):" + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
		else {
			System.out.println("Unexpected mission number when filtering results.");
			System.exit(-1);
		}

		ArrayList<String> results = new ArrayList<String>();

		// Each line is added before the loop test, so the list always ends with a null entry,
		// which the matching loop skips.
		do {
			try {
				line = in.readLine();
				results.add(line);
			} catch (IOException e) {
				System.out.println("IOERROR: " + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}

		} while (line != null);
		try {
			in.close();
		} catch (IOException e) {
			System.out.println("IOERROR: " + e.getMessage());
		}

		String newCaps = "";
		String resultCaps = "";
		for (int i = 0; i < theDocs.length; i++) {

			// As in show, the key skips the answer's first character and stops at its colon.
			newCaps = theDocs[i].get("answer").substring(
					1,
					theDocs[i].get("answer").indexOf(":"))
					.toUpperCase();

			for (int j = 0; j < results.size(); j++) {

				if (results.get(j) != null)
					resultCaps = results.get(j).substring(0,
							results.get(j).indexOf(",")).toUpperCase();

				if (newCaps.equals(resultCaps)) {

					// Documents keep their input order. Setting j ends the scan of filter lines
					// for this document, and the method returns as soon as three are found.
					trimmedDocs[nextFreeSlot] = theDocs[i];
					nextFreeSlot++;
					j = results.size();
					if (nextFreeSlot >= trimmedDocs.length) {
						return trimmedDocs;
					}
				}
			}
		}
		
		// Returning null makes the choose call in display reset olddocs.
		if (nextFreeSlot == 0)
			return null;
		
		// Missing slots are filled by repeating the last match: one match A gives [A, A, A] and
		// two give [A, B, B]. This keeps three non-null entries for choose and show.
		for (int i = nextFreeSlot; i < trimmedDocs.length; i++)
			trimmedDocs[i] = trimmedDocs[i-1];
		
		return trimmedDocs;
	}

	public void clear() {
		olddocs = null;
	}

	// Rows here are not search hits, so selecting one opens nothing.
	protected void selectionActionPerformed(ListSelectionEvent lse) {
	}

	/**
	 * Only the answer field is compared, so documents with equal answers but different questions
	 * count as the same.
	 */
	public boolean sameDocs(Document doc1, Document doc2) {
		return doc1.get("answer").equals(doc2.get("answer"));
	}
	
}
