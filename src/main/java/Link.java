/*
 * Builds a Swing window for browsing a Lucene index stored under jscoral/index in the working
 * directory. The constructor lays out a query box, a link box, a page pane and a record pane. It
 * then opens one IndexReader and IndexSearcher, which searchActionPerformed and display reuse.
 * Search runs the query text over the "contents" field and keeps the top 50 hits; pressing it
 * again with unchanged text steps to the next hit, tracked in the static lastSearch and lastHit.
 * Each hit is shown by display, which fills the record pane, loads the hit's file and highlights
 * its range. Capture feeds the shown answer back as the next query.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

public class Link extends JFrame
{

    private Directory indexDirectory;
    private JTextArea input;
    private JTextArea link;
    private JTextArea output;
    private JButton search;
    private JButton save;
    private JButton capture;
    private JButton reset;
    private IndexSearcher searcher;
    private Analyzer analyzer;
    private JScrollPane outputPane;
    private JScrollPane bioPane;
    private JScrollPane inputPane;
    private JScrollPane linkPane;
    private JPanel questionPane;
    private JPanel loadPane;
    private JPanel searchPane;
    private JPanel middlePane;
    private JPanel topPane;

    /**
     * Answer field of the last displayed document, with its leading label stripped; Capture copies
     * it into the query box.
     */
    private String answerText = "";
    /**
     * Position in hits of the hit now shown, or -1 once the hits are used up. It is static, so all
     * Link windows share it.
     */
    private static int lastHit = -1;
    /**
     * Query text of the last search that parsed; a Search press whose text equals it steps through
     * hits instead of searching again.
     */
    private static String lastSearch = "";
    /**
     * Top-scoring results of the last new query, at most 50.
     */
    private TopDocs hits;
    private JEditorPane bio;
    private Highlighter highlight;
    private DefaultHighlighter.DefaultHighlightPainter painter;
    /**
     * start and end are character offsets of the highlighted range; they keep their old values
     * when a new range fails to parse.
     */
    private int start;
    private int end;
    /**
     * Pixel offset that display scrolled the page pane to; Save scrolls back to it.
     */
    private int top;
    /**
     * Opened once in the constructor; both searcher and display read documents through it.
     */
    private IndexReader reader;



    public Link()
    {
        String path = "";
        try
        {
            // A File with an empty name resolves to the working directory, so this is the
            // directory the program was started from.
            path = new File("").getCanonicalPath();
            // Turns Windows separators into '/' so the path joins cleanly with "/jscoral/index".
            path = path.replace('\\', '/');
        }
        catch(Exception e)
        {
            System.out.println("Getting current directory failed: program exiting.");
            // Exits the whole JVM, not just this window.
            System.exit(-1);
        }

        getContentPane().setLayout(new BorderLayout(5, 5));
        try
        {
            // If this fails, indexDirectory stays null and opening the reader below fails too.
            // That is only logged, so the window still opens.
            indexDirectory = new SimpleFSDirectory(new File(path + "/jscoral/index"));
        }
        catch(IOException ex)
        {
            System.out.println("IO Error: " + ex.getMessage());
        }
        setTitle("Link Dialog Explorer");
        addWindowListener(new WindowAdapter()
        {

            // Closing the window only disposes this frame; it does not call System.exit.
            public void windowClosing(WindowEvent windowevent)
            {
                exitForm(windowevent);
            }

        });

        // GridLayout(0, 1) means one column with as many rows as are added, so the question row
        // and link row stack vertically.
        topPane = new JPanel();
        topPane.setLayout(new GridLayout(0, 1));
        questionPane = new JPanel();
        questionPane.setLayout(new FlowLayout());
        loadPane = new JPanel();
        loadPane.setLayout(new GridLayout(0, 1));
        capture = new JButton();
        capture.setText("Capture Answer");
        capture.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent actionevent)
            {
                captureActionPerformed(actionevent);
            }

        });
        loadPane.add(capture);
        reset = new JButton();
        reset.setText("Reset");
        reset.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent actionevent)
            {
                resetActionPerformed(actionevent);
            }

        });
        loadPane.add(reset);
        questionPane.add(loadPane);
        input = new JTextArea(5, 60);
        input.setLineWrap(true);
        input.setWrapStyleWord(true);
        input.setEditable(true);
        inputPane = new JScrollPane();
        inputPane.setViewportView(input);
        questionPane.add(inputPane);
        searchPane = new JPanel();
        searchPane.setLayout(new GridLayout(0, 1));
        search = new JButton();
        search.setText("Search");
        search.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent actionevent)
            {
                searchActionPerformed(actionevent);
            }

        });
        searchPane.add(search);
        questionPane.add(searchPane);
        topPane.add(questionPane);
        middlePane = new JPanel();
        middlePane.setLayout(new FlowLayout());
        middlePane.add(new JLabel("Link Dialog:"));
        link = new JTextArea(5, 66);
        link.setLineWrap(true);
        link.setWrapStyleWord(true);
        linkPane = new JScrollPane();
        linkPane.setViewportView(link);
        middlePane.add(linkPane);
        save = new JButton();
        save.setText("Save");
        save.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent actionevent)
            {
                saveActionPerformed(actionevent);
            }

        });
        middlePane.add(save);
        topPane.add(middlePane);
        getContentPane().add(topPane, "North");
        bio = new JEditorPane();
        highlight = bio.getHighlighter();
        // The highlight uses the editor's selection colour, so the range looks like a text
        // selection.
        painter = new DefaultHighlighter.DefaultHighlightPainter(bio.getSelectionColor());
        bio.setEditable(false);
        bioPane = new JScrollPane();
        bioPane.setPreferredSize(new Dimension(430, 400));
        bioPane.setViewportView(bio);
        getContentPane().add(bioPane, "West");
        output = new JTextArea(30, 40);
        output.setLineWrap(true);
        output.setWrapStyleWord(true);
        output.setEditable(false);
        outputPane = new JScrollPane();
        outputPane.setViewportView(output);
        getContentPane().add(outputPane, "East");
        // Sizes the frame to its components' preferred sizes; must come after all panes are added.
        pack();

        try
        {
            reader = IndexReader.open(indexDirectory);
            // The searcher wraps this same reader, so the document ids in its hits are valid for
            // reader.document in display.
            searcher = new IndexSearcher(reader);
            analyzer = new StandardAnalyzer(Version.LUCENE_36);
        }
        catch(Exception e)
        {
            System.out.println(" caught a " + e.getClass() + "\n with message: " + e.getMessage());
        }
    }

    public static void main(String args[])
    {
        (new Link()).setVisible(true);
    }

    /**
     * Runs a one-off query against its own reader, closed again before it returns, and returns up
     * to 50 documents in score order. It returns null on any error, including a query the parser
     * rejects.
     */
    public static Document[] internalSearch(String s)
    {
        String path = "";
        Document documents[];
        TopDocs docs;
        try
        {
            // This path keeps its native separators, unlike the constructor's.
            path = (new File("")).getCanonicalPath();
        }
        catch(Exception e)
        {
            System.out.println("Getting current directory failed: program exiting.");
            System.exit(-1);
        }

        // try-with-resources closes the searcher, reader and directory in reverse order, on
        // success and on error alike.
        try(Directory directory = new SimpleFSDirectory(new File(path + "/jscoral/index"));
            IndexReader reader = IndexReader.open(directory);
            IndexSearcher searcher = new IndexSearcher(reader))
        {
            // A query the parser cannot read throws here and lands in the catch below.
            Query query = (new QueryParser(Version.LUCENE_36, "contents", new StandardAnalyzer(Version.LUCENE_36))).parse(s);
            // true asks for hits collected in document order; the collector keeps only the 50 best
            // scores.
            TopScoreDocCollector collector = TopScoreDocCollector.create(50, true);
            searcher.search(query, collector);
            docs = collector.topDocs();
            // Zero hits gives an empty array, not null; null is returned only on an exception.
            documents = new Document[docs.scoreDocs.length];
            for(int i = 0; i < docs.scoreDocs.length; i++)
                documents[i] = reader.document(docs.scoreDocs[i].doc);

        }
        catch(Exception e)
        {
            System.out.println("Error: " + e.getClass() + " Message: " + e.getMessage());
            return null;
        }
        return documents;
    }

    /**
     * Shows the stored fields of Lucene document number docNumber, loads its "file" as a bio page,
     * and highlights and scrolls to its "range". docNumber is a document id, not an index into the
     * hits.
     */
    public void display(int docNumber)
    {
        try
        {
            URL url = null;
            String start_end = null;
            Document document = null;
            try
            {
                // If this read fails, document stays null and the next line throws; the outer
                // catch logs it and the panes are left unchanged.
                document = reader.document(docNumber);
            }
            catch(Exception e)
            {
                System.out.println("Found a " + e.getClass() + " with message " + e.getMessage());
            }
            answerText = document.get("answer");
            // Drops everything up to the first colon plus the character after it. Example: "A:
            // yes" has its colon at 1, 1+2=3 <= 6, so answerText becomes "yes". Without a colon
            // the whole answer is kept.
            if(answerText.indexOf(":") >= 0 && answerText.indexOf(":") + 2 <= answerText.length())
                answerText = answerText.substring(answerText.indexOf(":") + 2);
            // The record pane shows the file and range on the first line, then the question and
            // the answer with its label.
            String record = document.get("file") + ": " + document.get("range") + "\n" + document.get("question") + document.get("answer");
            if(record != null)
            {
                output.setText(record);
                output.setCaretPosition(0);
                String bioFile = "";
                try
                {
                    bioFile = document.get("file");
                    start_end = document.get("range");
                    System.out.println("Loading Bio from: " + bioFile);
                    // The "file" field is taken as an absolute path and turned into a file URL for
                    // the editor pane.
                    url = new URL("file:///" + bioFile);
                }
                catch(Exception exception1)
                {
                    System.out.println("Malformed file name!");
                    // A bad file name exits the whole program.
                    System.exit(-1);
                }
                try
                {
                    // If the page can't be loaded, the IOException skips the highlight and the
                    // fallback page is shown instead.
                    bio.setPage(url);
                    // range holds two whitespace-separated integers, "start end", as character
                    // offsets into the loaded page.
                    StringTokenizer st = new StringTokenizer(start_end);
                    try
                    {
                        start = Integer.parseInt(st.nextToken());
                        end = Integer.parseInt(st.nextToken());
                        System.out.println("Range: " + start + " to " + end);
                    }
                    catch(Exception exception2)
                    {
                        System.out.println("Range contains non-integer.");
                    }
                    try
                    {
                        // Clears the previous hit's highlight, so only one range is marked at a
                        // time.
                        highlight.removeAllHighlights();
                        highlight.addHighlight(start, end, painter);
                        System.out.println("Bio found.");
                        // Lays out a newly loaded page first, so the scroll bar's range covers it.
                        bioPane.validate();
                        // modelToView gives the on-screen rectangle of the start offset; its y is
                        // the pixel row used as the scroll position.
                        top = bio.modelToView(start).y;
                        System.out.println("top: " + top);
                        bioPane.getVerticalScrollBar().setValue(top);

                        System.out.println("Set to: " + bioPane.getVerticalScrollBar().getValue());
                    }
                    catch(Exception exception)
                    {
                        System.out.println("Caught a " + exception.getClass() + " with message " + exception.getMessage());
                    }
                }
                catch(IOException ioexception)
                {
                    String path = "";
                    try
                    {
                        path = (new File("")).getCanonicalPath();
                    }
                    catch(Exception exception3)
                    {
                        System.out.println("Getting current directory failed: program exiting.");
                        System.exit(-1);
                    }
                    // Falls back to a fixed page under jscoral/biotext in the working directory.
                    bio.setPage("file:///" + path + "/jscoral/biotext/" + "notavail.txt");
                    System.out.println("Bio not found.");
                }
            } else
            {
                output.setText("Document found but answer empty!");
            }
        }
        catch(Exception ex)
        {
            System.out.println("error caught with class, " + ex.getClass() + " with message, " + ex.getMessage());
        }
    }

    private void exitForm(WindowEvent windowevent)
    {
        dispose();
    }

    /**
     * Lets other code fill the query box; pairing it with autoSearch runs a search without a
     * button press.
     */
    public void setInput(String text)
    {
        input.setText(text);
    }

    public void autoSearch(ActionEvent e)
    {
        searchActionPerformed(e);
    }

    private void resetActionPerformed(ActionEvent actionevent)
    {
        input.setText("");
        // The link box is reset to its label text, not emptied.
        link.setText("Link: ");
        output.setText("");
    }

    /**
     * Copies the current answer into the input box as the next question, so the next Search press
     * runs the answer as a new query.
     */
    private void captureActionPerformed(ActionEvent actionevent)
    {
        input.setText(answerText);
        // Resets the hit position; the captured text differs from lastSearch unless the answer
        // equals the last query, so the next Search usually runs it as a new query.
        lastHit = 0;
        input.setCaretPosition(0);
    }

    private void saveActionPerformed(ActionEvent actionevent)
    {
        // Prints the query, link and record panes as one block separated by dashed lines.
        System.out.println("-------------------------\n\nT1:\n" + input.getText());
        System.out.println("\n-----\n\nLink:\n" + link.getText());
        System.out.println("\n-----\n\nT2:\n" + output.getText());
        System.out.println("\n-------------------------\n");
        // Scrolls the page pane back to the hit's range, in case the user scrolled away.
        bioPane.getVerticalScrollBar().setValue(top);

        System.out.println("Set to: " + bioPane.getVerticalScrollBar().getValue());
    }

    private void searchActionPerformed(ActionEvent actionevent)
    {
        String s = input.getText();
        try
        {
            // Throws when the index failed to open, because reader is then null; the catch below
            // logs it.
            System.out.println("Number of Documents: " + reader.numDocs());
            // An unchanged query steps through the stored hits. Example with 3 hits: presses move
            // lastHit 0, 1, 2; the next sets it to -1 and shows "No more results."; the one after
            // wraps to 0 again. On the first press with empty input, text equals the initial
            // lastSearch while hits is still null, so this throws and is only logged.
            if(s.equals(lastSearch))
                if(hits.scoreDocs.length > lastHit + 1)
                {
                    lastHit++;
                    System.out.println("Incremented lastHit to " + lastHit);
                } else
                {
                    System.out.println("lastHit exceeds " + hits.scoreDocs.length);
                    lastHit = -1;
                    output.setText("No more results.");
                }
            else
            {
                lastHit = 0;
                // A new StandardAnalyzer is built for each query.
                QueryParser queryparser = new QueryParser(Version.LUCENE_36, "contents", new StandardAnalyzer(Version.LUCENE_36));
                Query query = queryparser.parse(s);
                // lastSearch is set only after parsing succeeds, so a rejected query is not
                // treated as a repeat next time.
                lastSearch = s;
                TopScoreDocCollector collector = TopScoreDocCollector.create(50, true);
                searcher.search(query, collector);
                System.out.println("Total Hits = " + collector.getTotalHits());
                hits = collector.topDocs();
            }
            // lastHit of -1 means the hits just ran out; nothing is displayed, keeping the "No
            // more results." message.
            if(lastHit >= 0 && hits.scoreDocs.length > 0)
                display(hits.scoreDocs[lastHit].doc);
            else if(lastHit >= 0)
                output.setText("Nothing found!");
        }
        catch(Exception exception)
        {
            System.out.println(" caught a " + exception.getClass() + "\n with message: " + exception.getMessage());
        }
    }
}
