/*
 * Runs Lucene queries against an index of transcript utterances and lists the hits in a sortable
 * table with MET, speaker and utterance columns. The constructor builds the table over a
 * TableSorter. setTranscript must be called before show, because it opens the searcher and
 * supplies the transcript that a row selection looks up. show fills the rows and keeps the hits
 * array. Selecting a row maps it back through the sorter to its hit, reads the hit's utterance
 * number and asks the owning Replay to move its clock to that utterance's MET.
 */
import java.io.File;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/*
 * SearchResults displays the results of a query on the transcript.
 */
public class SearchResults extends JTable {

	
	ListSelectionModel results;
	DefaultTableModel table;
	TableSorter sorter;
	IndexSearcher searcher;
	Analyzer analyzer;
	/**
	 * Top hits of the last successful query in score order. Rows are filled in this order, so a
	 * model row index is also a hits index.
	 */
	ScoreDoc[] hits = null;

	ScannedTranscript transcript = null;

	Replay owner;

	String root;

	Directory index;

	// A JTable is a column-type display. We will see three columns: the MET,
	// the speaker, and the utterance they spoke.
	public SearchResults(String root, String transcriptName, Replay r) {
		super(new TableSorter(new DefaultTableModel()));
		// The sorter wraps the DefaultTableModel: rows are written to table, while the JTable
		// itself shows the sorter's order.
		sorter = (TableSorter) dataModel;
		table = ((DefaultTableModel) sorter.tableModel);

		table.addColumn("MET");
		table.addColumn("Speaker");
		table.addColumn("");

		getColumnModel().getColumn(0).setPreferredWidth(62);
		getColumnModel().getColumn(1).setPreferredWidth(62);
		getColumnModel().getColumn(0).setMinWidth(62);
		getColumnModel().getColumn(0).setMaxWidth(70);
		getColumnModel().getColumn(1).setMinWidth(62);
		// The later call wins, leaving the Speaker column's minimum width at 80.
		getColumnModel().getColumn(1).setMinWidth(80);
		getColumnModel().getColumn(2).setPreferredWidth(450);

		sorter.setTableHeader(getTableHeader());

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		results = getSelectionModel();

		// Selections go through the protected selectionActionPerformed so that subclasses can
		// replace the reaction.
		results.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				selectionActionPerformed(e);
			}
		});

		analyzer = new StandardAnalyzer(Version.LUCENE_36);

		this.root = root;

		// Get a handle to the Replay so we can location scroll events
		owner = r;
	}

	public void setTranscript(ScannedTranscript t, String root) {
		transcript = t;
		// Open a searcher on the index
		try {
			// The parameter root shadows the field, and the path is plain concatenation: "dir/"
			// gives dir/index, while "dir" gives dirindex.
			index = new SimpleFSDirectory(new File(root + "index"));
			searcher = new IndexSearcher(IndexReader.open(index));
		} catch (Exception e) {
			// On failure searcher stays null, so a later show throws inside its try and the catch
			// leaves the table empty.
			searcher = null;
			System.out.println(" caught a " + e.getClass()
					+ "\n with message: " + e.getMessage()
					+ "\n when opening the index");
		}
	}

	public void show(String query) {
		System.out.println("Asked to show results for query: " + query);
		try {
			QueryParser parser = new QueryParser(Version.LUCENE_36, "words",
					new StandardAnalyzer(Version.LUCENE_36));

			Query q = parser.parse(query);

			// At most 50 hits are collected, ranked by score.
			TopScoreDocCollector collector = TopScoreDocCollector.create(50,
					true);
			searcher.search(q, collector);

			hits = collector.topDocs().scoreDocs;

			System.out.println("Found " + hits.length + " results");

			// With no hits a single, otherwise empty row holds the message in the utterance column.
			if (hits.length <= 0) {
				table.setRowCount(0);
				table.setRowCount(1);
				// The message row has no hit behind it; hits is empty, so selecting that row fails
				// in selectionActionPerformed and the error is only printed.
				table.setValueAt(
						"Query \"" + query
								+ "\" not found in this transcript.", 0, 2);
			}

			else {
				table.setRowCount(hits.length);
				for (int i = 0; i < hits.length; i++) {
					Document doc = searcher.doc(hits[i].doc);
					table.setValueAt(doc.get("met"), i, 0);
					table.setValueAt(doc.get("speaker"), i, 1);
					table.setValueAt(doc.get("words"), i, 2);
				}

				// Asks the sorter to order column 0, the MET, with status 1, so the view order can
				// differ from the order of hits.
				sorter.setSortingStatus(0, 1);
			}
		} catch (Exception e) {
			// A parse error or a missing searcher leaves no rows at all.
			table.setRowCount(0);
			System.out.println(" caught a " + e.getClass()
					+ "\n with message: " + e.getMessage()
					+ "\n when showing results");
		}
	}

	protected void selectionActionPerformed(ListSelectionEvent e) {
		// Adjusting events are skipped, so one finished selection causes one clock shift.
		if (!e.getValueIsAdjusting()) {
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			if (!lsm.isSelectionEmpty()) {
				int selectedRow = lsm.getMinSelectionIndex();
				// Map from the selection point in the sorted rows to the
				// underlying
				// unmodeled list (the document)
				int mappedRow = sorter.modelIndex(selectedRow);

				// Find the utterance number from the current Document
				try {
					// hits is indexed by model row, which is why the row is mapped through the
					// sorter first; a missing transcript throws below, and the error is only
					// printed.
					Document mappedDocument = searcher.doc(hits[mappedRow].doc);
					int utterance = (Integer.parseInt(mappedDocument
							.get("utterance")));
					System.out.println("List Selection Event Triggered with "
							+ "index " + mappedRow + ", which " + "selects "
							+ "utterance " + utterance + " at "
							+ transcript.getUtterance(utterance).met().printable() + " "
							+ "words: "
							+ transcript.getUtterance(utterance).words);
					// The document's utterance field is passed straight to getUtterance, so its
					// numbering must match the transcript given to setTranscript.
					owner.shiftClock(transcript.getUtterance(utterance).met());
				} catch (Exception exception) {
					System.out.println(" caught a " + exception.getClass()
							+ "\n with message: " + exception.getMessage());
				}
			}
		}
	}

}
