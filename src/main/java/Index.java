/*
 * Rebuilds a Lucene search index from the files in jscoral/txt under the working directory. The
 * constructor resolves that directory, opens an IndexWriter in CREATE mode on jscoral/index so any
 * earlier index is replaced, and passes each file name together with the one shared writer to a
 * Transcript. It then optimizes and closes the writer; main only runs the constructor.
 */
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Indexes an entire document list and stores it in the index directory.
 */
public class Index
{
	private final static int numTranscripts = 200; //Maximum possible number of indexed transcripts
	
	//Storage for user interface components
	private JTextArea input;
	private JTextArea link;
	private JTextArea output;
	private JButton search;
	
	private IndexWriter writer = null;
	private Transcript[] t = new Transcript[numTranscripts];
	
	public Index()
	{
    	String cd = "";
    	try
		{
    		cd = new File("").getCanonicalPath();
    		// Backslashes become forward slashes so the "/jscoral/..." suffixes appended later
    		// give one separator style.
    		cd=cd.replace('\\','/');
		}
		catch (Exception e)
		{
			System.out.println("Getting current directory failed: program exiting.");
			System.exit(-1);
		}
    	System.out.println("Current directory (Index): " + cd);
		System.out.println("Indexing!");
		
		String[] files = new String[numTranscripts];
		try
		{
			//Open the index directory
			writer = new IndexWriter(FSDirectory.open(new File(cd + "/jscoral/index")),
				new IndexWriterConfig(Version.LUCENE_36, new StandardAnalyzer (Version.LUCENE_36)).setOpenMode(IndexWriterConfig.OpenMode.CREATE));
		}
		catch (Exception fe)
		{
			System.out.println(" caught a "+ fe.getClass() + "\n with message: " + fe.getMessage());
			System.exit(-1);
		}
		
		//Add all of the transcript documents to the index
		File transcripts = new File(cd + "/jscoral/txt");
		if (!transcripts.isDirectory())
		{
			System.out.println("Not a directory.");
			System.exit(-1);
		}
		else
		{
			String[] allFiles = transcripts.list();
			for (int i = 0; i < allFiles.length; i++)
			{
				// Only the first 20 Transcript objects are kept in t; later ones are built for
				// their work with the writer and then dropped.
				if (i < 20)
				{
					t[i] = new Transcript(cd + "/jscoral/txt/", allFiles[i], writer);
				}
				else
				{
					new Transcript(cd + "/jscoral/txt/", allFiles[i], writer);
				}
			}
		}
		
		//Close the process
		try
		{
			// This runs only after every Transcript has used the writer; a failure here is
			// printed, not fatal.
			writer.optimize();
			writer.close();
		}
		catch (Exception fe)
		{
			System.out.println(" caught a "+ fe.getClass() + "\n with message: " + fe.getMessage());
		}
		System.out.println("Indexing complete.");
		
	}
	
	public static void main (String[] args)
	{
		new Index();
	}
}
