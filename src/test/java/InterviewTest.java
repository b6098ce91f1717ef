import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.apache.lucene.document.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** The interview search on the jscoral/ sample: Index, Link, RunningLink, InterviewResults, RunningPane. */
public class InterviewTest {

	@BeforeClass
	public static void indexTwice() {
		// The second run must build the index afresh, not add every exchange again.
		new Index();
		new Index();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String text(Document d) {
		return d.get("question") + d.get("answer");
	}

	@Test
	public void indexFindsEachExchangeOnceWithTheAnswerAtItsRangeInTheCleanCopy() throws Exception {
		Document[] docs = Link.internalSearch("pie");
		assertEquals(1, docs.length);
		assertTrue(docs[0].get("answer").startsWith("\nBRANDT:\nMy wife baked a pie"));
		String[] range = docs[0].get("range").split(" ");
		String clean = new String(Files.readAllBytes(new File(docs[0].get("file")).toPath()));
		assertEquals(docs[0].get("answer"),
				clean.substring(Integer.parseInt(range[0]), Integer.parseInt(range[1])));
		// An interview that ends on an answer keeps that exchange
		assertEquals(1, Link.internalSearch("cocoa").length);
		// An interviewee named by one word is read, and with no answer there is no random exchange
		File dir = Files.createTempDirectory("interview").toFile();
		Files.write(new File(dir, "oneword.txt").toPath(), "BRANDT INTERVIEWED BY KERR\nKERR: Hello?\n".getBytes());
		assertNull(new Transcript(dir + "/", "oneword.txt", null).randomExchange(1, 1));
		new File("jscoral/clean/oneword.txt").delete();
	}

	@Test
	public void linkSearchPagesThroughHitsThenCapturesTheAnswer() throws Exception {
		Document[] hits = Link.internalSearch("antenna");
		assertEquals(2, hits.length);
		Link link = new Link();
		JTextArea input = (JTextArea) field(link, "input"), output = (JTextArea) field(link, "output");
		JButton search = (JButton) field(link, "search"), capture = (JButton) field(link, "capture");
		JEditorPane bio = (JEditorPane) field(link, "bio");
		SwingUtilities.invokeAndWait(() -> { link.setVisible(true); link.setInput("antenna"); search.doClick(); });
		assertEquals(hits[0].get("file") + ": " + hits[0].get("range") + "\n" + text(hits[0]), output.getText());
		// The clean copy is on the left, the answer highlighted and scrolled to.
		Highlighter.Highlight h = bio.getHighlighter().getHighlights()[0];
		assertEquals(hits[0].get("range"), h.getStartOffset() + " " + h.getEndOffset());
		assertEquals(hits[0].get("answer"), bio.getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
		assertTrue(((JScrollPane) field(link, "bioPane")).getVerticalScrollBar().getValue() > 0);
		// Capture Answer then Search runs the answer as a query: its best hit is that exchange itself
		SwingUtilities.invokeAndWait(() -> { capture.doClick(); search.doClick(); });
		assertTrue(output.getText().endsWith(text(hits[0])));
		SwingUtilities.invokeAndWait(() -> { link.setInput("antenna"); search.doClick(); });

		SwingUtilities.invokeAndWait(search::doClick);
		assertTrue(output.getText().endsWith(text(hits[1])));
		SwingUtilities.invokeAndWait(search::doClick);
		assertEquals("No more results.", output.getText());
		SwingUtilities.invokeAndWait(capture::doClick);
		assertEquals(hits[1].get("answer").substring(hits[1].get("answer").indexOf(":") + 2), input.getText());
		// A query the parser rejects, pressed twice, pages through no earlier hits
		String shown = output.getText();
		SwingUtilities.invokeAndWait(() -> { link.setInput("\"cable trays"); search.doClick(); search.doClick(); });
		assertEquals(shown, output.getText());
		// A query with no hits says so
		SwingUtilities.invokeAndWait(() -> { link.setInput("zebra"); search.doClick(); });
		assertEquals("Nothing found!", output.getText());
		link.dispose();
	}

	@Test
	public void runningLinkFillsThreePanesAndKeepsAShownTopAnswerFirst() throws Exception {
		RunningLink running = new RunningLink();
		JTextArea[] panes = (JTextArea[]) field(running, "text");
		Document[] first = Link.internalSearch("redstone");
		for (int n = 0; n < 2; n++) { // the same answers shown again keep their panes
			running.display(first);
			for (int i = 0; i < 3; i++)
				assertEquals(text(first[i]), panes[i].getText());
		}
		// The shown top answer, now third, stays first above the new top and the other new answer
		// (display writes into the array it keeps).
		Document top = first[0], next = first[1], other = first[3];
		running.display(new Document[] { next, other, top });
		assertEquals(text(top), panes[0].getText());
		assertEquals(text(next), panes[1].getText());
		assertEquals(text(other), panes[2].getText());
		running.dispose();
		// Each search closes the index files it opens
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			Link.internalSearch("redstone");
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void interviewRowOpensItsExchangeInLinkAndRunningRowOpensNothing() throws Exception {
		// Neither pane asks its Replay anything on these paths.
		InterviewResults results = new InterviewResults(null);
		results.show("checklist");
		results.sorter.setSortingStatus(2, 1);
		SwingUtilities.invokeAndWait(() -> results.setRowSelectionInterval(1, 1));
		assertTrue(results.link.isVisible());
		assertTrue(((JTextArea) field(results.link, "output")).getText().contains((String) results.getValueAt(1, 2)));
		results.link.dispose();
		// A query the parser rejects shows none of the earlier hits
		results.show("\"cable trays");
		assertEquals(0, results.getRowCount());
		results.show("zebra");
		assertEquals("", results.getValueAt(0, 0));
		assertEquals("", results.getValueAt(0, 1));
		// Selecting the not-found row opens nothing, and the renderer takes an empty cell
		SwingUtilities.invokeAndWait(() -> results.setRowSelectionInterval(0, 0));
		assertFalse(results.link.isVisible());
		for (boolean wrap : new boolean[] { true, false })
			assertNotNull(new ToolTipRenderer(wrap).getTableCellRendererComponent(results, null, false, false, 0, 1));

		RunningPane running = new RunningPane(null);
		Document[] docs = Link.internalSearch("redstone");
		for (int i = 0; i < 3; i++)
			running.show(docs[i], i);
		SwingUtilities.invokeAndWait(() -> running.setRowSelectionInterval(4, 4));
		assertFalse(running.link.isVisible());
	}
}
