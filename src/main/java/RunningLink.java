/*
 * Shows three stacked, read-only, word-wrapped text panes, each filled with one document's
 * question and answer text. The constructor builds the panes once. display then refills them from
 * a result array of at least three documents. When the previous top document reappears among the
 * new results, it stays in the first pane. Afterwards display restores each pane's scroll
 * position, and olddocs carries the last argument from one call to the next.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.lucene.document.Document;

public class RunningLink extends JFrame {

    /**
     * Parallel arrays of size three: index i of pane, text and scrollpane make up one row, with 0
     * at the top of the frame, 1 in the centre and 2 at the bottom.
     */
    private JPanel[] pane;

    private JTextArea[] text;

    private JScrollPane[] scrollpane;

    /**
     * Null until the first display call; after that, the array last passed to display, whose first
     * entry is checked against the next results.
     */
    private Document[] olddocs = null;

    public static void main(String args[]) {

        RunningLink link = new RunningLink();
        link.show();
        System.out.println(Link.internalSearch("pie")[0] == null);
        link
                .display(Link.internalSearch("redstone"));

    }

    public RunningLink() {

        getContentPane().setLayout(new BorderLayout(5, 5));
        setTitle("Interview Relevances");

        pane = new JPanel[3];
        text = new JTextArea[3];
        scrollpane = new JScrollPane[3];

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        for (int i = 0; i < text.length; i++) {

            scrollpane[i] = new JScrollPane();
            scrollpane[i].setViewportView(text[i]);

            pane[i] = new JPanel();
            pane[i].setLayout(new GridLayout(0, 1));
            text[i] = new JTextArea(5, 30);
            text[i].setLineWrap(true);
            text[i].setWrapStyleWord(true);
            text[i].setEditable(false);

            pane[i].add(scrollpane[i]);
            scrollpane[i].setViewportView(text[i]);
            scrollpane[i].setPreferredSize(new Dimension(500, 150));

        }

        getContentPane().add(pane[0], BorderLayout.NORTH);
        getContentPane().add(pane[1], BorderLayout.CENTER);
        getContentPane().add(pane[2], BorderLayout.SOUTH);

        pack();
        setLocation(840, 0);

    }

    /**
     * Only disposes of the frame; nothing here ends the process.
     */
    private void exitForm(WindowEvent evt) {
        dispose();
    }

    public void display(Document[] docs) {

        // Scroll offsets are read before any setText call, so the loop at the end can put each
        // pane back where the user left it.
        int[] positions = new int[3];

        for (int i = 0; i < 3; i++)
            positions[i] = scrollpane[i].getVerticalScrollBar().getValue();

        int samenum = -1;

        if (this.olddocs != null) {

            // The previous top document stays first when it is the new second or third one; the new
            // top document then goes below it and the remaining new one last.
            for (int i = 1; i < 3; i++) {
                if (docformat(this.olddocs[0]).equals(
                        docformat(docs[i]))) {
                    text[0].setText(docformat(this.olddocs[0]));
                    this.olddocs[0] = this.olddocs[i];
                    samenum = i;
                    break;
                }

            }

            if (samenum < 0) {
                text[0].setText(docformat(docs[0]));
                text[1].setText(docformat(docs[1]));
                text[2].setText(docformat(docs[2]));
                this.olddocs = docs;
            } else {
                text[1].setText(docformat(docs[0]));

                // samenum is the new index where the old top was found, and the third pane takes
                // whichever of docs[1] and docs[2] it is not. Example: old top A with new [B, C,
                // A] gives samenum 2 and panes A, B, C.
                if (samenum == 1) {
                    text[2].setText(docformat(docs[2]));
                    this.olddocs[2] = docs[2];
                } else if (samenum == 2) {
                    text[2].setText(docformat(docs[1]));
                    this.olddocs[2] = docs[1];
                } else if (samenum < 0)
                    System.out.println("Samenum less than 0 (okay)");
                else
                    System.out.println("Samenum greater than 2 (not okay)");
            }

        } else {
            this.olddocs = docs;
            text[0].setText(docformat(docs[0]));
            text[1].setText(docformat(docs[1]));
            text[2].setText(docformat(docs[2]));
        }

        // Whichever branch ran, the argument itself is kept. The next call therefore compares
        // against this call's docs[0], even when another document is shown on top.
        this.olddocs = docs;

        for (int i = 0; i < 3; i++) {
            scrollpane[i].getVerticalScrollBar().setValue(positions[i]);
        }
    }

    /**
     * Joins the two fields with no separator. The same string is both displayed and used to decide
     * whether two documents match, and a missing field shows up as the text null.
     */
    private String docformat(Document document) {
        return document.get("question") + document.get("answer");
    }

}
