/*
 * Tracks an HTML journal split over numbered pages and keeps two editor panes showing the page and
 * passage that match a requested MET. findUtterances reads the page list with each page's starting
 * MET. readHtml loads the first page and decides whether pages come from local files or the remote
 * journal site. highlight then picks the page, reloads both panes through loadFile when the page
 * changes, and reparses the page's raw lines with parseFile and readRaw into a MET list. It finds
 * the nearest MET, locates it in the pane text with getOffset, scrolls both bars and highlights it
 * in both panes, so findUtterances and readHtml must both run before highlight.
 */
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

public class Journal

implements HyperlinkListener, Serializable {

    /**
     * Capacity of lines; readRaw stops reading a page once this many lines are stored.
     */
    private static final int maxLines = 100000; // maximum length of transcript in lines 
    /**
     * Capacity of the parallel MET arrays mets, files and fileNumber.
     */
    private static final int maxMets = 50000;  // maximum number of MET's in transcript 
    /**
     * Capacity of journalFile and startTime; findUtterances stops reading the page list at this
     * count.
     */
    private static final int maxPages = 100; // maximum number of pages in a journal

    /**
     * Pixel margins used by highlight: topPad is left above a MET line when scrolling, and
     * bottomPad is how close the next MET line may come to the bottom of the view before it
     * scrolls.
     */
    private static final int topPad = 60;
    private static final int bottomPad = 10;

    /**
     * Set by readHtml: true when the first page came from a local file, after which parseFile,
     * loadFile and readRaw read pages from local paths instead of the remote site.
     */
    public boolean local;

    /**
     * Holds the raw lines of the page read last by readRaw, with numberOfLines of them valid;
     * parseFile and getWordsAtMet read them.
     */
    private String[] lines = new String [maxLines]; // transcript lines

    /**
     * Pane this journal owns; readHtml sets it up and puts it in the caller's scroll pane, and
     * getOffset searches its text.
     */
    private JEditorPane ep1 = new JEditorPane();

    /**
     * The other pane passed to readHtml; it is loaded with the same page as ep1 and highlighted at
     * the same offsets.
     */
    private JEditorPane ep2 ;

    /**
     * A name containing "Flight" makes readHtml clear alsj and use the flight-journal URLs.
     */
    public String name; // name of journal 

    private int numberOfLines; // number of lines in transcript

    private int numberOfMets; // number of MET's in transcript

    /**
     * files, mets and fileNumber are parallel arrays filled by parseFile for a single page, so all
     * valid entries share one page and one source.
     */
    private String[] files = new String[maxMets]; // transcript file for given MET

    private Met[] mets = new Met[maxMets]; // MET list

    private int[] fileNumber = new int[maxMets]; // transcript file number for given MET 

    private boolean open = false;

    /**
     * Document and plain text of ep1 cached by getOffset, so repeated searches on one page skip
     * getText.
     */
    private Document doc;

    private String text = null;

    /**
     * True when text must be re-read from ep1; loadFile sets it after each page load and getOffset
     * after a failed search.
     */
    private boolean first = true;

    /**
     * Highlighters and painters for ep1 and ep2, set in readHtml; each painter uses its pane's
     * selection colour.
     */
    private Highlighter hilite1;

    private DefaultHighlighter.DefaultHighlightPainter painter1;

    private Highlighter hilite2;

    private DefaultHighlighter.DefaultHighlightPainter painter2;

    /**
     * Page index shown in the panes by highlight; -1 means none, so the first page highlight picks
     * is always loaded.
     */
    private int loadedFile = -1;

    /**
     * journalFile and startTime form the page table from findUtterances: a page's file name on the
     * remote site and the MET it starts at.
     */
    private String[] journalFile = new String[maxPages];

    private Met[] startTime = new Met[maxPages];

    private int numberOfPages;

    /**
     * Prefix passed to findUtterances; it names local page files and, when equal to "alj", selects
     * flight-journal URLs for remote pages.
     */
    private String fileName;

    /**
     * rootdir passed to findUtterances, used to build local page paths.
     */
    private String root;

    private String directory;

    /**
     * False when the journal name contains "Flight"; together with mission it chooses how
     * parseFile finds METs and whether highlight acts.
     */
    private boolean alsj;

    /**
     * Mission number taken from directory by readHtml, or 0 when no tag matches.
     */
    private int mission;


    /**
     * Only stores the name and directory; nothing is read until findUtterances and readHtml are
     * called.
     */
    public Journal(String name, String directory) {
        this.name = name;
        this.directory = directory;
    }

    
    /**
     * Loads the first journal page into ep1 and wires it into the scroll pane. A local file is
     * tried first; any exception there switches to the remote journal site and sets local to
     * false, which later page loads and parsing reuse. otherPane is kept as ep2 so both panes can be
     * highlighted together.
     */
    public JEditorPane readHtml(JScrollPane ep, String rootdir, String pageFile, JEditorPane otherPane) {
        // read html file
        
        URL url = null;
        String strurl = "";

        ep2 = otherPane;

        ep1.setEditable(false);
        ep1.addHyperlinkListener(this);
        ep1.setMinimumSize(new Dimension(50, 300));
        ep1.setPreferredSize(new Dimension(50, 300));

        // Names containing "Flight" are flight journals; all others are treated as alsj journals
        // with their own URL and MET layout.
        if (name.indexOf("Flight") >= 0) {
            alsj = false;
        } else {
            alsj = true;
        }

        // The first tag found in directory wins, so a directory holding "a11" is mission 11 even
        // if it holds another tag too.
        if (directory.indexOf("a11") >= 0) {
            mission = 11;
        } else if (directory.indexOf("a12") >= 0) {
            mission = 12;
        } else if (directory.indexOf("a14") >= 0) {
            mission  = 14;
        } else if (directory.indexOf("a15") >= 0){
            mission = 15;
        } else if (directory.indexOf("a16") >= 0) {
            mission = 16;
        } else if (directory.indexOf("a17") >= 0) {
            mission = 17;
        } else {
            mission  = 0;
        }

        try {
            // Any failure here, from a bad URL or an unreadable file, falls through to the remote
            // copy below.
            url = new URL("file:///" + rootdir + directory + "journals/" + pageFile);
            ep1.setPage(url);
            System.out.println("Opening file:///" + rootdir + directory + "journals/" + pageFile);
            local = true;
        } catch (Exception ex) {
            local = false;
            // Remote URLs use journalFile[0], so findUtterances must already have filled the page
            // table; missions without a flight journal load the index page instead.
            try {
                if (name.indexOf("Flight") >= 0) {
                    if (directory.indexOf("a15") >= 0) {
                        strurl = "http://history.nasa.gov/ap15fj/" + journalFile[0];
                    } else if (directory.indexOf("a16") >= 0) {
                        strurl = "http://history.nasa.gov/ap16fj/" + journalFile[0];
                    } else if (directory.indexOf("a11") >= 0) {
                        strurl = "http://history.nasa.gov/ap11fj/" + journalFile[0];
                    } else if (directory.indexOf("a17") >= 0) {
                        System.out.println("Apollo 17 has no flight journal.");
                        strurl = "http://history.nasa.gov/afj/";
                    } else if (directory.indexOf("a14") >= 0) {
                        System.out.println("Apollo 14 has no flight journal.");
                        strurl = "http://history.nasa.gov/afj/";
                    } else {
                        System.out.println("Unexpected mission when reading afj.");
                        System.exit(-1);
                    }
                } else {
                    strurl = "http://history.nasa.gov/alsj/" + directory + journalFile[0];
                }
                System.out.println("Opening " + strurl);
                url = new URL(strurl);
            } catch (Exception e) {
                System.out.println("Malformed HTML page in loadHTML");
                System.exit(-1);
            }
            // A page that cannot be fetched ends the program, so readHtml only returns with a
            // loaded pane.
            try {
                ep1.setPage(url);
            } catch (IOException ex1) {
                System.out.println("Unable to open URL in readHtml\n" + ex1.getMessage());
                System.exit(-1);
            }
        }

        // highlight uses these highlighters and painters, which is why readHtml must run before
        // it.
        hilite1 = ep1.getHighlighter();
        painter1 = new DefaultHighlighter.DefaultHighlightPainter(ep1.getSelectionColor());

        if (ep2 != null) {
            hilite2 = ep2.getHighlighter();
            painter2 = new DefaultHighlighter.DefaultHighlightPainter(ep2.getSelectionColor());
        }

        ep.setViewportView(ep1);

        return ep1;
    }

    
    /**
     * Reads the page table from rootdir + "lists/" + prefix + ".txt". Each line with at least two
     * whitespace-separated tokens adds a page: the first token is its file name and the second is
     * passed to Met as its start time, so "p1.html 100:00:00" sets journalFile[0] to "p1.html".
     * Lines with fewer tokens are skipped, extra tokens are ignored, and reading stops at end of
     * file or after maxPages pages.
     */
    public void findUtterances(String rootdir, String prefix, int init) {

        BufferedReader br = null;
        int done = 0;
        String line = null;
        String file = prefix + ".txt";
        try {
            // A missing list file ends the program.
            br = new BufferedReader(new FileReader(rootdir + "lists/" + file));
        } catch (FileNotFoundException e) {
            System.out.println("IOERROR (File not found):" + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }

        numberOfPages = 0;
        while (numberOfPages < maxPages && done == 0) {
            try {
                line = br.readLine();
            } catch (IOException e) {
                System.out.println("IOERROR: " + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            }

            if (line == null) {
                done = 1;
            } else {
                StringTokenizer st = new StringTokenizer(line);
                if (st.countTokens() >= 2) {
                    journalFile[numberOfPages] = st.nextToken();
                    startTime[numberOfPages] = new Met(st.nextToken());
                    numberOfPages++;
                }
            }
        }
        try {
            br.close();
        } catch (IOException e) {
            System.out.println("IOERROR: " + e.getMessage());
            e.printStackTrace();
        }

        System.out.println("Read " + numberOfPages + " " + name + " journal pages.");

        // Kept for loadFile and parseFile, which highlight calls with these values.
        root = rootdir;
        fileName = prefix;
    }

    
    /**
     * Reads one page's raw lines and rebuilds the MET list from them, replacing the previous
     * page's METs. Local pages come from rootdir + "journals/" + prefix + (page + 1) + ".htm", so
     * page 0 with prefix "alj" reads "alj1.htm"; remote pages use journalFile[page]. The MET
     * layout searched for depends on alsj and mission, and a final pass drops isolated
     * out-of-order METs.
     */
    private void parseFile(String rootdir, String prefix, int page) {

        String strurl = "";
        int column = 0;
        String str = null;

        numberOfMets = 0;

        if (local) {
            strurl = rootdir + "journals/" + prefix + (page + 1) + ".htm";
            readRaw(strurl);
        } else {
            if (prefix.equals("alj")) {
                if (directory.indexOf("a15") >= 0) {
                    strurl = "http://history.nasa.gov/ap15fj/" + journalFile[page];
                } else if (directory.indexOf("a16") >= 0) {
                    strurl = "http://history.nasa.gov/ap16fj/" + journalFile[page];
                } else if (directory.indexOf("a11") >= 0) {
                    strurl = "http://history.nasa.gov/ap11fj/" + journalFile[page];
                } else if (directory.indexOf("a17") >= 0) {
                    System.out.println("Apollo 17 has no flight journal.");
                    strurl = "http://history.nasa.gov/afj/";
                } else if (directory.indexOf("a14") >= 0) {
                    System.out.println("Apollo 14 has no flight journal.");
                    strurl = "http://history.nasa.gov/afj/";
                } else {
                    System.out.println("Unexpected mission when reading afj (alj).");
                    System.exit(-1);
                }
            } else {
                strurl = "http://history.nasa.gov/alsj/" + directory + journalFile[page];
            }
            readRaw(strurl);
        }

        // Flight journals other than missions 11 and 15 mark each paragraph's MET in bold with
        // spaces, as "HHH MM SS"; all other journals are scanned for colon-separated METs anywhere
        // in a line.
        if (!alsj && mission != 11 && mission != 15) {

            for (int i = 0; i < numberOfLines; i++) {
                // The class marker must start the line; the lower-cased copy is only for matching,
                // and the MET is cut from the original line.
                if (lines[i].toLowerCase().indexOf("<p class=\"ob\"><b>") == 0 ||
                    lines[i].toLowerCase().indexOf("<p class=\"tech\"><b>") == 0 ||
                    lines[i].toLowerCase().indexOf("<p class=tech><b>") == 0) {
                    // column points at "<b>", so +3 is the first MET digit, and the nine
                    // characters taken cover "HHH MM SS".
                    column = lines[i].toLowerCase().indexOf("<b>");
                    // A closing "</a>" at index 38 or 39 moves the MET position 24 characters
                    // further along the line.
                    if (lines[i].toLowerCase().indexOf("</a>") == 38 ||
                        lines[i].toLowerCase().indexOf("</a>") == 39) {
                        column += 24;
                    }
                    // A paragraph whose MET wrapped to the next line holds no MET
                    if (lines[i].length() < column + 12) {
                        continue;
                    }
                    str = lines[i].substring(column + 3, column + 12);
                    if (validateMetWithSpaces(str)) {
                        // Turns the spaced form into the colon form, for example "102 45 40" into
                        // "102:45:40".
                        str = str.substring(0, 3) + ":" + str.substring(4, 6) + ":" + str.substring(7, 9);
                        mets[numberOfMets] = new Met(str);
                        fileNumber[numberOfMets] = page;
                        files[numberOfMets] = strurl;
                        numberOfMets++;
                    }
                }
            }
        } else {
            for (int i = 0; i < numberOfLines; i++) {

                // Only the first colon on each line is tried, so a line yields at most one MET.
                column = lines[i].indexOf(":");
                
                // column >= 3 leaves room for three digits before the colon and column <= length -
                // 6 for six characters after it, so the substring below stays in range; lines
                // holding "http:" or "<td" are skipped.
                if (column >= 3 && column <= lines[i].length() - 6 &&
                    lines[i].indexOf("http:") < 0 &&
                    lines[i].indexOf("<td") < 0) {
                    // The second colon must sit exactly three characters later: in "102:45:40
                    // text" the colons are at 3 and 6 and the substring taken is "102:45:40".
                    if (lines[i].indexOf(":", column + 1) == column + 3) {
                        str = lines[i].substring(column - 3, column + 6);
                        if (validateMet(str)) {
                            mets[numberOfMets] = new Met(str);
                            fileNumber[numberOfMets] = page;
                            files[numberOfMets] = strurl;
                            numberOfMets++;
                        }
                    }
                }
            }
        }

        // drop METs that are out of order with respect to both neighbours
        for (int i = 1; i < numberOfMets - 1; i++) {
            // A MET greater than both neighbours or smaller than both is removed by shifting the
            // later ones down, and i-- re-checks whatever moved into slot i. With seconds 10, 50,
            // 20 the 50 is dropped, leaving 10, 20; the first and last entries are never removed.
            if ((mets[i - 1].seconds() < mets[i].seconds() && mets[i + 1].seconds() < mets[i].seconds()) ||
                (mets[i - 1].seconds() > mets[i].seconds() && mets[i + 1].seconds() > mets[i].seconds())) {
                for (int j = i; j < numberOfMets; j++) {
                    mets[j] = mets[j + 1];
                } 
                numberOfMets--;
                i--;
            }
        }

        System.out.println("Parsed " + numberOfLines + " lines in " + strurl);
    }

    
    /**
     * Checks that s starts with the colon form "DDD:DD:DD" in ASCII digits; every position is
     * checked even after a failure, and s needs at least nine characters, which parseFile's
     * substrings always have.
     */
    private boolean validateMet(String s) {
        boolean value = true;

        if (!checkDigit(s.charAt(0))) {
            value = false;
        }
        if (!checkDigit(s.charAt(1))) {
            value = false;
        }
        if (!checkDigit(s.charAt(2))) {
            value = false;
        }
        if (s.charAt(3) != ':') {
            value = false;
        }
        if (!checkDigit(s.charAt(4))) {
            value = false;
        }
        if (!checkDigit(s.charAt(5))) {
            value = false;
        }
        if (s.charAt(6) != ':') {
            value = false;
        }
        if (!checkDigit(s.charAt(7))) {
            value = false;
        }
        if (!checkDigit(s.charAt(8))) {
            value = false;
        }
        return value;
    } 

    
    /**
     * Same check as validateMet but for the spaced form "DDD DD DD" used in bold paragraph METs.
     */
    private boolean validateMetWithSpaces(String s) {
        boolean value = true;

        if (!checkDigit(s.charAt(0))) {
            value = false;
        }
        if (!checkDigit(s.charAt(1))) {
            value = false;
        }
        if (!checkDigit(s.charAt(2))) {
            value = false;
        }
        if (s.charAt(3) != ' ') {
            value = false;
        }
        if (!checkDigit(s.charAt(4))) {
            value = false;
        }
        if (!checkDigit(s.charAt(5))) {
            value = false;
        }
        if (s.charAt(6) != ' ') {
            value = false;
        }
        if (!checkDigit(s.charAt(7))) {
            value = false;
        }
        if (!checkDigit(s.charAt(8))) {
            value = false;
        }
        return value;
    } 

    
    /**
     * Accepts only the ASCII digits 0 to 9, not other Unicode digits.
     */
    private boolean checkDigit(char c) {

        boolean value;
        if (c >= '0' && c <= '9') {
            value = true;
        } else {
            value = false;
        }
        return value;
    }

    
    /**
     * Returns the character offset of met in ep1's plain text, or -1 when neither its printable
     * nor its spaced form occurs. The text is cached on first use and re-read only after a page
     * load or a miss. highlight applies the same offset to ep2, which holds the same page.
     */
    public int getOffset(Met met) {

        if (first) {
            first = false;
            doc = ep1.getDocument();
            try {
                text = doc.getText(0, doc.getLength());
            } catch (Exception e) {
                System.out.println("Error while getting text from HTML");
                System.exit(-1);
            }
        }

        // Only the first occurrence counts, so a MET also quoted earlier on the page is found at
        // that earlier spot.
        int offset = text.indexOf(met.printable());
        // For Apollo 11, look for the earliest METs only past the start of the text
        if (mission == 11 && met.seconds() < 40) {
            offset = text.indexOf(met.printable(), 1000);
        }
        
        // A miss on both forms sets first, so the next call re-reads the document text.
        if (offset < 0) {
            offset = text.indexOf(met.printableWithSpaces());
            System.out.println("Tried to get " + met.printableWithSpaces());
            if (offset < 0) {
                first = true;
            }
        }
        
        return offset;
    }


    /**
     * Shows met in both panes: chooses the page from the page table, loads and parses it if it is
     * not already shown, chooses the nearest MET on that page, scrolls bar1 and bar2 and
     * highlights that MET's nine characters. Journals that are neither alsj nor missions 11, 15 or
     * 16 are left unchanged.
     */
    public void highlight(Met met, JScrollBar bar1, JScrollBar bar2) {
        
        int index = 0;

        boolean found = false;

        if (alsj || mission == 11 || mission == 15 || mission == 16) {

            // The first page whose startTime diff is non-negative is used as is when the diff is
            // zero or it is page 0, and otherwise the page before it; if no diff is non-negative
            // the last page is used. With diffs -100, -20 and 30 the loop stops at i = 2 and picks
            // page 1.
            for (int i = 0; i < numberOfPages && !found; i++) {
                int diff = startTime[i].diff(met);
                if (diff >= 0 || i == numberOfPages - 1) {
                    int page;
                    if (diff == 0 || i == 0 || (i == numberOfPages - 1 && diff < 0)) {
                        page = i;
                    } else {
                        page = i - 1;
                    }
                    found = true;
                    // Old highlights are cleared first, since a new page or MET replaces them.
                    hilite1.removeAllHighlights();
                    hilite2.removeAllHighlights();
                    // Both panes and the MET list are reloaded together, so offsets from ep1's
                    // text fit ep2 and mets belongs to the page shown.
                    if (page != loadedFile) {
                        System.out.println("Loading file " + name + " " + page);
                        loadFile(ep1, page);
                        loadFile(ep2, page);
                        parseFile(root, fileName, page);
                        loadedFile = page;
                    }
                }
            }

            
            found = false; 
            // The same rule picks index among this page's METs, using each MET's diff against met.
            for (int i = 0; i < numberOfMets && !found; i++) {
                int diff = mets[i].diff(met);
                if (diff >= 0 || i == numberOfMets - 1) {
                    if (diff == 0 || i == 0 || (i == numberOfMets - 1 && diff < 0)) {
                        index = i;
                    } else {
                        index = i - 1;
                    }
                    found = true;
                }
            }

            
            // The span from this MET to the next one decides how far to scroll. For the last MET,
            // the span is zero. A page without METs gets no highlight.
            int position = numberOfMets > 0 ? getOffset(mets[index]) : -1;
            int position2;
            
            if (index < numberOfMets - 1) {
                position2 = getOffset(mets[index + 1]);
            } else {
                position2 = position;
            }
            
            if (position >= 0 && position2 >= 0) {

                try {

                    
                    // bar1 is placed from ep2's coordinates, and bar2 below from ep1's. When the
                    // span from this MET to the next is as tall as the visible extent or taller,
                    // the MET goes to the top; otherwise the view moves only when the next MET's
                    // line falls below the bottom less bottomPad, putting this MET topPad pixels
                    // below the top. With extent 400, value 1000, y0 1350 and y1 1420, 1420 >
                    // 1390, so the value becomes 1290.
                    int y0 = ep2.modelToView(position).y;
                    int y1 = ep2.modelToView(position2).y;
                    int b = bar1.getModel().getValue();
                    int bmax = bar1.getModel().getExtent();
                    if (bmax <= y1 - y0) {
                        bar1.setValue(y0);
                    } else {
                        if (bmax <= y1 - y0 - topPad) {
                            bar1.setValue(y1 - bmax);
                        } else {
                            if (y1 > b + bmax - bottomPad) {
                                bar1.setValue(y0 - topPad);
                            }
                        }
                    }

                    
                    // The same placement for bar2, measured in ep1.
                    y0 = ep1.modelToView(position).y;
                    y1 = ep1.modelToView(position2).y;
                    b = bar2.getModel().getValue();
                    bmax = bar2.getModel().getExtent();
                    if (bmax <= y1 - y0) {
                        bar2.setValue(y0);
                    } else {
                        if (bmax <= y1 - y0 - topPad) {
                            bar2.setValue(y1 - bmax);
                        } else {
                            if (y1 > b + bmax - bottomPad) {
                                bar2.setValue(y0 - topPad);
                            }
                        }
                    }

                    
                    // Nine characters is the length of "HHH:MM:SS"; the same offset range is
                    // marked in both panes.
                    hilite1.addHighlight(position, position + 9, painter1);
                    hilite2.addHighlight(position, position + 9, painter2);

                } catch (Exception ex) {
                    // A bad offset from modelToView or addHighlight only prints a message; any
                    // scrolling already applied stays.
                    System.out.println("Exception while highlighting");
                }
            }
        }
    }

    
    /**
     * Points ep at the file for page, built like readHtml's URL: locally root + "journals/" +
     * fileName + (page + 1) + ".htm", remotely from journalFile[page] under the same mission rules
     * as parseFile. A URL that cannot be built or opened ends the program. Setting first
     * afterwards makes getOffset read the new text.
     */
    private void loadFile(JEditorPane ep, int page) {
        URL url = null;
        String strurl = "";
        try {
            if (local) {
                int pageNumber = page + 1;
                url = new URL("file:///" + root + "journals/" + fileName +
                              pageNumber + ".htm");
                System.out.println("Opening file:///" + root + "journals/" + fileName +
                                   pageNumber + ".htm");
            } else {
                if (fileName.equals("alj")) {
                    if (directory.indexOf("a15") >= 0) {
                        strurl = "http://history.nasa.gov/ap15fj/" + journalFile[page];
                    } else if (directory.indexOf("a16") >= 0) {
                        strurl = "http://history.nasa.gov/ap16fj/" + journalFile[page];
                    } else if (directory.indexOf("a11") >= 0) {
                        strurl = "http://history.nasa.gov/ap11fj/" + journalFile[page];
                    } else if (directory.indexOf("a17") >= 0) {
                        System.out.println("Apollo 17 has no flight journal.");
                        strurl = "http://history.nasa.gov/afj/";
                    } else if (directory.indexOf("a14") >= 0) {
                        System.out.println("Apollo 14 has no flight journal.");
                        strurl = "http://history.nasa.gov/afj/";
                    } else {
                        System.out.println("Unexpected mission when reading afj (alj).");
                        System.exit(-1);
                    }    
                } else {
                    strurl = "http://history.nasa.gov/alsj/" + directory + journalFile[page];
                }
                System.out.println("Opening " + strurl);
                url = new URL(strurl);
            }
        } catch (Exception ex) {
            System.out.println("Malformed HTML page for " + files[page] + " in loadFile");
            System.exit(-1);
        }

        try {
            ep.setPage(url);
        } catch (IOException io) {
            System.out.println("Unable to open URL in loadFile");
            System.exit(-1);
        }

        first = true;
    }

   
    /**
     * Fills lines from strurl and sets numberOfLines; in local mode strurl is a plain file path,
     * otherwise a URL whose stream is read. Reading stops at end of input or after maxLines lines,
     * and a failure to open or read ends the program.
     */
    private void readRaw(String strurl) {

        String line = null;
        int done = 0;
        BufferedReader br = null;

        if (local) {
            try {
                System.out.println(strurl);
                br = new BufferedReader(new FileReader(strurl));
            } catch (FileNotFoundException e) {
                System.out.println("IOERROR (File not found):" + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            }
        } else {
            try {
                URL url = new URL(strurl);
                br = new BufferedReader(new InputStreamReader(url.openStream()));
            } catch (FileNotFoundException e) {
                System.out.println("IOERROR (File not found):" + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            } catch (IOException e2) {
                System.out.println("IOERROR: " + e2.getMessage());
                e2.printStackTrace();
                System.exit(-1);
            }
        }

        numberOfLines = 0;
        while (numberOfLines < maxLines && done == 0) {
            try {
                line = br.readLine();
            } catch (IOException e) {
                System.out.println("IOERROR: " + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            }

            if (line == null) {
                done = 1;
            } else {
                if (numberOfLines < maxLines) {
                    lines[numberOfLines] = line;
                    numberOfLines++;
                } else {
                    System.out.println("Max transcript length exceeded.");
                    System.exit(-1);
                }
            }
        }
        try {
            br.close();
        } catch (IOException e) {
            System.out.println("IOERROR: " + e.getMessage());
            e.printStackTrace();
        }
    }

    
    /**
     * Returns the first stored line that contains met in spaced form, or "my bad" when no line
     * does. Only the lines of the page read last are searched.
     */
    public String getWordsAtMet(Met met) {
        String wordsAtMET = "";
        boolean found = false;
        
        System.out.println(met.printableWithSpaces());
        // The null check stops at slots never filled; only the spaced form is searched, so a line
        // holding only the colon form does not match.
        for (int i = 0; i < numberOfLines && lines[i] != null; i++) {
            if (lines[i].indexOf(met.printableWithSpaces()) >= 0) {
                found = true;
                wordsAtMET = lines[i];
                break;
            }
        }
        if (!found) {
            wordsAtMET = "my bad";
        }
        return wordsAtMET;
    }

    
    /**
     * Registered on ep1 by readHtml, but it ignores every event, so clicking a link in the pane
     * does nothing here.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
    }
}
