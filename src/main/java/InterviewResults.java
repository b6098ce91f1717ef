import java.io.File;
import java.io.IOException;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

public class InterviewResults extends SearchResults
{	
	TopDocs hits;
	IndexReader reader;
	String lastquery;
	Link link = new Link();
	
	public InterviewResults(Replay r)
	{
		
		// The empty strings and root are set again below, so root only gets its value once the
		// working directory is known.
		super("", "", r);
		
		//Get the current working directory (where this application starts)
    	String cd = "";
    	try
		{
    		cd = new File("").getCanonicalPath();
    		cd = cd.replace('\\','/');
		}
		catch (Exception e)
		{
			System.out.println("Getting current directory failed: program exiting.");
			System.exit(-1);
		}
		
		//Initialize variables in root classes
		root = cd + "/jscoral";
		
		getColumnModel().getColumn(0).setHeaderValue("Interviewee");
		getColumnModel().getColumn(1).setHeaderValue("Question");
		getColumnModel().getColumn(2).setHeaderValue("Answer");
		
		try
		{
			// Opens the index written by Index; if this fails, searcher stays unset and show
			// reports an exception instead of results.
			index = new SimpleFSDirectory(new File(root + "/index"));
			reader = IndexReader.open(index);
			searcher = new IndexSearcher(reader);
		}
		catch (IOException ioe)
		{
			System.out.println("A " + ioe.getClass() + " error occured with message: " + ioe.getMessage());
		}

	}
	
	/**
	 * Runs a Lucene query and shows the result in the list view.
	 */
	@Override
	public void show (String query)
	{
		try
		{
			lastquery = query;
			QueryParser parser = new QueryParser(Version.LUCENE_36, "contents", new StandardAnalyzer(Version.LUCENE_36));
			Query q = parser.parse(query);
			// Collects at most 50 top-scoring hits, so the table never shows more than 50 rows.
			TopScoreDocCollector collector = TopScoreDocCollector.create(50, true);
            searcher.search(q, collector);
            System.out.println("Total Hits = " + collector.getTotalHits());
            hits = collector.topDocs();
		}
		catch (Exception ie)
		{
			System.out.println("A " + ie.getClass() + " error occured with message: " + ie.getMessage());
			// No hits of an earlier query stay shown for this one
			hits = null;
			table.setRowCount(0);
		}
		
		//Initialize the user interface
		try
		{
			// If the search failed, hits is null, and the NullPointerException goes to the sort
			// reset below.
			if (hits.scoreDocs.length <= 0)
			{
				table.setRowCount(1);
				table.setValueAt("", 0, 0);
				table.setValueAt("", 0, 1);
				table.setValueAt("Query \"" + query + "\" not found in the interviews", 0, 2);
			}
			else
			{
				table.setRowCount(hits.scoreDocs.length);
				
				for(int i = 0; i < hits.scoreDocs.length; i++)
				{
					try
					{
						Document doc = searcher.doc(hits.scoreDocs[i].doc);
						
						//Figure out the interviewee's name using the answer field
						int start = 0;
						// The answer field holds "interviewee:answer"; text before the first colon
						// is the name. A field without a colon makes substring throw, and only
						// that row is skipped.
						int end = doc.get("answer").indexOf(":");
						String interviewee = doc.get("answer").substring(start, end);
						table.setValueAt(interviewee, i, 0);
						
						//Next the question
						start = doc.get("question").indexOf(":") + 1;
						// Drops the text before the first colon and the final character of the
						// field.
						end = doc.get("question").length()-1;
						String question = doc.get("question").substring(start, end);
						table.setValueAt(question, i, 1);
						
						//Finally the answer
						start = doc.get("answer").indexOf(":") + 1;
						end = doc.get("answer").length()-1;
						String answer = doc.get("answer").substring(start, end);
						table.setValueAt(answer, i, 2);

						ToolTipRenderer questionRenderer =
							new ToolTipRenderer(true);
						ToolTipRenderer answerRenderer =
							new ToolTipRenderer(true);
					
						getColumnModel().getColumn(1).setCellRenderer(questionRenderer);
						getColumnModel().getColumn(2).setCellRenderer(answerRenderer);
					}
					catch (Exception fe)
					{
						System.out.println("A " + fe.getClass() + " error occured with message: " + fe.getMessage());
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			sorter.setSortingStatus(0, 1);
		}

	} //end show
	
	/** Processes the action that occurs when the user selects an item on the list */
	protected void selectionActionPerformed (ListSelectionEvent lse)
	{
		if (!lse.getValueIsAdjusting())
		{
			ListSelectionModel lsm =  (ListSelectionModel)lse.getSource();
			// The not-found row is no hit, so selecting it opens nothing
			if (!lsm.isSelectionEmpty() && hits.scoreDocs.length > 0)
			{
				link.setVisible(true);
				
				// Maps the sorted view row back to the model row, so the right hit opens after the
				// user re-sorts.
				int index = ((TableSorter)dataModel).modelIndex(lsm.getMinSelectionIndex());
				link.display(hits.scoreDocs[index].doc);
			}
		}
	}
	
}
