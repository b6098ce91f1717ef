/*
 * Parses an oral-history transcript into speaker turns and pairs each interviewee turn with the
 * turn before it as a question-answer exchange. All parsing happens in the constructor, which
 * reads one line at a time and keeps the current speaker and text in local variables. A turn is
 * only stored when the next speaker line, or end of file, arrives. Each stored turn's printable
 * form is written to a copy of the file under the working directory's jscoral/clean folder. offset
 * sums those printed lengths, so turn offsets are character positions in that copy. Exchanges with
 * long enough text are also added to a Lucene index when a writer is given.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

public class Transcript {

    /**
     * Capacity of the exchange and turn arrays; maxTurns also stops reading, so turns past it are
     * never stored.
     */
    private static final int maxExchanges = 650;
    private static final int maxTurns = 1300;
    /**
     * Minimum searchable text lengths an exchange's question and answer need before indexDoc adds
     * it to the index.
     */
    private static final int minQuesLen = 50;
    private static final int minAnsLen = 100;
    private String file;

    // Parsed set.  Subject questions, answers in objects and in
    // appropriate arrays.
    private Exchange[] exchanges = new Exchange[maxExchanges];
    private Turn[] turns = new Turn[maxTurns];
    private int numTurns;
    private int numExchanges;
    private String name;
    private String fileName;
    /**
     * Running character position in the clean copy; each turn starts here and it grows by that
     * turn's printable length.
     */
    private int offset;
    private PrintWriter clean = null;
    private String cleanRoot = "";

    public Transcript(String dir, String fn, IndexWriter writer) {

        try {
            // A File with an empty name resolves to the working directory, so the clean copy goes
            // under the directory the program was started from.
            cleanRoot = new File("").getCanonicalPath();
        } catch (Exception x)
        {
            System.out.println("Getting current directory failed: " +
                    "program exiting.");
            System.exit(-1);
        }
        System.out.println("Current directory (IR): " + cleanRoot);
        // The jscoral/clean folder must already exist, or opening the clean writer below fails and
        // the program exits.
        cleanRoot = cleanRoot + "/jscoral/clean/";

        String buff = null;
        int eof = 0;
        BufferedReader br = null;
        // speaker starts as "Unknown" and text is reset to empty below, so the first speaker line
        // stores a placeholder turn "\nUnknown:\n\n", 11 characters long; the first real turn then
        // starts at offset 11.
        String interviewee = "Unknown", speaker = "Unknown", text = "Unknown";

        fileName = fn;
        try {
            br = new BufferedReader(new FileReader(dir + fn));
        } catch (IOException e) {
            if (e instanceof FileNotFoundException) {
                System.out.println("IOERROR (File not found):" + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            } else {
                System.out.println("IOERROR: " + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            }
        }
        try {
            clean = new PrintWriter(new FileWriter(cleanRoot + fn));
        } catch (Exception e) {
            System.out.println("Trouble opening clean output for " + fn);
            System.exit(-1);
        }

        offset = 0;
        int intervieweFound = 0;
        numTurns = 0;
        numExchanges = 0;
        text = "";
        int complete = 0;
        int inLine;
        String inString;
        int colon;

        // Reading stops at end of file or once maxTurns turns are stored; any lines after that are
        // not read.
        while (numTurns < maxTurns && eof == 0) {

            try {
                buff = br.readLine();
            } catch (IOException e) {
                System.out.println("IOERROR: " + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            }

            // Null buffer means end of file -- done, once the turn being read is recorded as a
            // following speaker line would record it
            if (buff == null) {
                eof = 1;
                // At end of file the line is replaced by the current speaker plus a colon, so it
                // passes the speaker-line test and stores the last turn. With speaker "GLENN" the
                // line is "GLENN:", colon at index 5. The test needs the colon at index 3 to 19,
                // so this only works for speaker labels 3 to 19 characters long.
                buff = speaker + ":";
            }

            // Look for the interviewee on the first line naming who was
            // interviewed
            buff = buff.trim();
            // Lines are trimmed first, so leading spaces do not shift the colon index used below.
            inLine = buff.indexOf("INTERVIEWED");
            // Only the first line containing INTERVIEWED sets the interviewee. Listed names are
            // mapped to a fixed key. Any other name falls back to its last space-separated word, or
            // to the whole name when it has no space.
            if (intervieweFound == 0 && inLine >= 0) {
                // The interviewee name is the text before the word INTERVIEWED. Exchanges only
                // form when this key equals the speaker label written before a colon.
                inString = buff.substring(0, inLine).trim();
                if (inString.indexOf("SHEPARD") >= 0) {
                    interviewee = "SHEPARD";
                } else if (inString.indexOf("FRANK III") >= 0) {
                    interviewee = "FRANK";
                } else if (inString.indexOf("MCMANN") >= 0) {
                    interviewee = "MCMANN";
                } else if (inString.indexOf("MCLANE") >= 0) {
                    interviewee = "MCLANE";
                } else if (inString.indexOf("MCBARRON") >= 0) {
                    interviewee = "MCBARRON";
                } else if (inString.indexOf("MATTINGLY") >= 0) {
                    interviewee = "MATTINGLY";
                } else if (inString.indexOf("COOPER") >= 0) {
                    interviewee = "COOPER";
                } else if (inString.indexOf("GLENN") >= 0) {
                    interviewee = "GLENN";
                } else if (inString.indexOf("DUKE, JR.") >= 0) {
                    interviewee = "DUKE";
                } else if (inString.indexOf("LOVELL") >= 0) {
                    interviewee = "LOVELL";
                } else if (inString.indexOf("HAISE") >= 0) {
                    interviewee = "HAISE";
                } else if (inString.indexOf("HARTSFIELD") >= 0) {
                    interviewee = "HARTSFIELD";
                } else if (inString.indexOf("THIBODAUX") >= 0) {
                    interviewee = "THIBODAUX";
                } else if (inString.indexOf("PAVELKA") >= 0) {
                    interviewee = "PAVELKA";
                } else if (inString.indexOf("SEAMANS") >= 0) {
                    interviewee = "SEAMANS";
                } else if (inString.indexOf("GORDON, JR.") >= 0) {
                    interviewee = "GORDON";
                } else if (inString.indexOf("RIED, JR.") >= 0) {
                    interviewee = "RIED";
                } else if (inString.indexOf("SCHIRRA") >= 0) {
                    interviewee = "SCHIRRA";
                } else if (inString.indexOf("HEAD III") >= 0) {
                    interviewee = "HEAD";
                } else if (inString.indexOf("LOFTUS") >= 0) {
                    interviewee = "LOFTUS";
                } else if (inString.indexOf("LLEWELLYN") >= 0) {
                    interviewee = "LLEWELLYN";
                } else if (inString.indexOf("SHAW, JR.") >= 0) {
                    interviewee = "SHAW";
                } else {
                    // For a line "A B SMITH INTERVIEWED" the text before the word is "A B SMITH",
                    // and the key becomes "SMITH".
                    interviewee = inString.substring(inString.lastIndexOf(" ") + 1).trim();
                }
                System.out.println("Indexed: " + interviewee);
                intervieweFound = 1;
            }

            // Look for page header and date lines
            inLine = buff.indexOf("Johnson Space Center Oral History Project");
            if (inLine < 0) {
                inLine = buff.indexOf("January 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("February 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("March 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("April 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("May 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("June 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("July 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("August 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("September 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("October 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("November 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("December 199");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("January 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("February 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("March 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("April 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("May 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("June 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("July 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("August 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("September 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("October 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("November 200");
            }
            if (inLine < 0) {
                inLine = buff.indexOf("December 200");
            }

            // If its one of these, ignore them
            if (inLine >= 0 || buff.length() <= 1) {
                continue;
            }

            // Ok, this could be a start of a turn
            colon = buff.indexOf(":");
            // Any line whose first colon is at index 3 to 19 starts a new turn, whatever comes
            // before the colon. Other lines are added to the current turn's text.
            if (colon > 2 && colon < 20) {

                // Each turn has a speaker and a body, seperated by a colon...
                turns[numTurns] = new Turn(speaker, text, offset);

                cleanTranscript(turns[numTurns]);
                // The offset grows by exactly the text cleanTranscript printed, so the stored
                // offsets stay in line with the clean copy.
                offset = offset + turns[numTurns].length();

                speaker = buff.substring(0, colon).trim();

                inString = (buff.substring(colon + 1)).trim();

                // Once we have a pair,
                // record a question-answer set to this.
                if (complete != 0) {
                    complete = 0;
                    exchanges[numExchanges] =
                            new Exchange(turns[numTurns - 1], turns[numTurns]);
                    // With a null writer, exchanges are still kept for exchange and randomExchange
                    // but nothing is indexed.
                    if(writer != null) {
                        indexDoc(writer, exchanges[numExchanges]);
                    }
                    numExchanges++;
                }
                numTurns++;
                text = inString;

                // Answer and question only count if they're a per from and to, resp.
                if (interviewee.equals(speaker)) {
                    complete = 1;
                }
            } else {
                // Not a colon and a speaker => long line as part of turn
                text = text + " " + buff;
            }
        }

        // If we overflow...
        if (numTurns > maxTurns) {
            System.out.println("Too many turns.");
            System.exit(-1);
        }
        // Closing the writer flushes the clean copy; until then it may not be complete on disk.
        clean.close();
        try {
            br.close();
        } catch (IOException e) {
            System.out.println("IOERROR: " + e.getMessage());
        }
    }

    // Returns the i-th exchange
    public Exchange exchange(int i) {
        // Valid indices are 0 to numExchanges-1; higher slots hold null, and 650 or more throws
        // ArrayIndexOutOfBoundsException.
        return (exchanges[i]);
    }

    /**
     * Tries up to 20 random exchanges for one long enough with a known asker. It returns the last
     * candidate even if that candidate fails these limits, and null when there are no exchanges.
     */
    public Exchange randomExchange(int minQues, int minAns) {

        // Get a random exchange with long enough question and answer
        int questionLength = 0, answerLength = 0, j = 0;
        String asker = "";

        if (numExchanges == 0) {
            return (null);
        }

        // The lengths start at 0, so the loop runs at least once unless both minimums are 0 or
        // less. In that case it returns exchanges[0], because j starts at 0.
        for (int i = 0; i < 20 && (questionLength < minQues || answerLength < minAns
                || asker.equals("Unknown")); i++) {

        // Get a random segment
            j = (int) (Math.random() * numExchanges);

            // Return if it's a candidate
            questionLength = exchanges[j].question().searchable().length();
            answerLength = exchanges[j].answer().searchable().length();
            asker = exchanges[j].question().name();
            if (questionLength >= minQues && answerLength >= minAns && !asker.equals("Unknown")) {
                break;
            }
        }

        // If the loop ran out without a break, this is the last candidate drawn, whatever its
        // lengths or asker.
        return (exchanges[j]);
    }

    /**
     * Called once for each stored turn, in order. The constructor moves offset forward by the same
     * printable text, so the two must stay in step.
     */
    public void cleanTranscript(Turn t) {
        clean.print(t.printable());
    }

    public void indexDoc(IndexWriter writer, Exchange e) {

        // An exchange is skipped when the question's searchable text is under 50 characters or the
        // answer's is under 100.
        if (e.question().searchable().length() < minQuesLen ||
                e.answer().searchable().length() < minAnsLen) {
            return;
        }

        // make a new, empty document
        Document doc = new Document();

        // The contents field is analyzed for search but not stored, so a search hit can only show
        // the stored fields below.
        doc.add(new Field("contents", e.searchable(),
                Field.Store.NO, Field.Index.ANALYZED));

        // The file, question, answer and range fields are stored for display but not indexed, so
        // searches cannot match them.
        doc.add(new Field("file",cleanRoot + fileName,Field.Store.YES,
                Field.Index.NO));

        doc.add(new Field("question", e.question().printable(),
                Field.Store.YES, Field.Index.NO));

        doc.add(new Field("answer", e.answer().printable(),
                Field.Store.YES, Field.Index.NO));

        doc.add(new Field("range", e.range(),
                Field.Store.YES, Field.Index.NO));

        try {
            // Failures from addDocument are printed and skipped, so the exchange stays in memory
            // and parsing goes on.
            writer.addDocument(doc);
        } catch (Exception ee) {

            // Just print exception and continue
            System.out.println(" caught a " + ee.getClass() + "\n with message: "
                    + ee.getMessage());
        }
    }
}
