import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Contains a reference to the image panel that Jscoral uses to display flight plans,
 * an array that contains all the image file names, and the page that Jscoral is
 * currently displaying.
 *
 */
public class FlightPlan extends Component implements Serializable
{
	/**
	 * Caps both the parsed page list and the three parallel arrays below; a list file with more
	 * usable lines stops reading at this count.
	 */
	private static final int maxPages = 1000;
	private ImagePanel flightPlan;
	private Toolkit toolkit = Toolkit.getDefaultToolkit();
	private MediaTracker tracker = new MediaTracker(this);
	/**
	 * page, images and mets share one index: entry n of each describes the same flight plan page.
	 */
	private FlightPlanPage[] page = new FlightPlanPage[maxPages];
	private Image fpImage;
	private Image lastImage;
	private String[] images = new String[maxPages];
	private String[] mets = new String[maxPages];
	private int numberOfPages; //The number of pages in the array
	private int trackerNumber = 0;
	/**
	 * -1 means no page has been shown yet; setPage, flip and clickMet index page[] with it, so one
	 * of the first two must run before clickMet.
	 */
	private int lastImageNumber = -1;
	private int lastPageNumber = -1;
	
	/**
	 * Constructs a list of all of the available pages.
	 */
	public FlightPlan (String root, String file)
	{
		//Open the file for reading
		BufferedReader buffer = null;
		FileReader fileReader = null;
		try
		{
			fileReader = new FileReader(root + "lists/"  + file);
		}
		catch (FileNotFoundException fnf)
		{
			System.out.println("IOERROR (File not found):" + fnf.getMessage());
			fnf.printStackTrace();
			System.exit(-1);
		}
		buffer = new BufferedReader(fileReader);
		
		numberOfPages = 0;
		
		//Read the list of images
		boolean eof = false;
		String record = null;
				
		while ((numberOfPages < maxPages) && !eof)
		{
			try
			{
				record = buffer.readLine();
			}
			catch (IOException e)
			{
				System.out.println("IOERROR: " + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
			
			if (record == null) eof = true;
			else if (numberOfPages < maxPages)
			{
				StringTokenizer tokens = new StringTokenizer(record);
			
				//If there are at least two fields, store the image file name
				//and the MET of the page
				
				//The next four tokens, if present, are the coordinates
				//of the left panel timeline
				
				//The next four tokens, if present, are the coordinates
				//of the right panel timeline
				
				//Otherwise, consider this a comment
				if (tokens.countTokens() >= 2)
				{
					images[numberOfPages] = root + "flightplan/" + tokens.nextToken();
					mets[numberOfPages] = tokens.nextToken();
					page[numberOfPages] = new FlightPlanPage(mets[numberOfPages]);
					// Each page's right MET is derived from the next page's MET, so a page is only
					// complete once its successor has been read.
					if (numberOfPages > 0) page[numberOfPages-1].setRightMet(page[numberOfPages].met());
					if (tokens.countTokens() >= 4)
					{
						page[numberOfPages].setLeftTimeline(tokens.nextToken(), tokens.nextToken(), tokens.nextToken(), tokens.nextToken());
						if (tokens.countTokens() >= 4)
						{
							page[numberOfPages].setRightTimeline(tokens.nextToken(), tokens.nextToken(), tokens.nextToken(), tokens.nextToken());
						}
					}
					numberOfPages++;
				}
			}
			else
			{
				System.out.println("Max page list length exceeded.");
				System.exit(-1);
			}
		}
		try
		{
			buffer.close();
		}
		catch (IOException e)
		{
			System.out.println("IOERROR: " + e.getMessage());
		}
		//Set the right met of the last page to an hour after the left met
		page[numberOfPages-1].setRightMet(new Met(page[numberOfPages-1].met(), 3600));
	} //end FlightPlan method
	
	/**
	 * Sets the page display to the page on which the MET occurs. Only replaces
	 * the page in the image panels if the new page is different from the
	 * page currently displayed.
	 */
	public FlightPlanPage setPage (Met m, ImagePanel currentPage, ImagePanel otherPage)
	{
		int pn = 0;
		boolean found = false;
		while ((pn < numberOfPages) && !found)
		{
			// Picks the last page whose MET is not after m: the first page starting later than m
			// means its predecessor holds m. The last page is taken for any MET at or beyond its
			// start.
			if ((page[pn].met().diff(m) > 0)  || pn == numberOfPages-1)
			{
				found = true;
				// A MET past the last page's start stays on the last page instead of stepping back
				// one.
				if (pn == numberOfPages-1 && page[pn].met().diff(m) <= 0)
				{
					pn = pn;
				}
				else if (pn > 0)
				{
					pn = pn - 1;
				}
				else
				{
					pn = 0;
				}
				// Reloading is skipped when the chosen page is already displayed, so repeated
				// calls with nearby METs cost nothing.
				if (pn != lastPageNumber)
				{
					lastImage = fpImage;
					fpImage = toolkit.getImage(images[pn]);
					try
					{
						// Waiting on the tracker blocks until the image is loaded, so the panels
						// get real width and height when setImage reads them.
						tracker.addImage(fpImage, trackerNumber);
						tracker.waitForID(trackerNumber);
					}
					catch (Exception e)
					{
					}
					currentPage.setImage(fpImage);
					currentPage.repaint();
					otherPage.setImage(fpImage);
					otherPage.repaint();
					lastPageNumber = pn;
					// Alternates tracker IDs 0 and 1 so the new image and the one being removed
					// never share an ID.
					if (trackerNumber == 0) trackerNumber = 1;
					else trackerNumber = 0;
					tracker.removeImage(lastImage);
				}
			}
			// Still increments after a match; found ends the loop, so the extra step is harmless.
			pn++;
		}
		return page[lastPageNumber];
	} //end setPage
	
	/**
	 * Turns the page for the user and returns the page number of the current page.
	 */
	public int flip (FileWriter scratch, ImagePanel currentPage, boolean closeFile)
	{
		// Advances one page; on the last page it either closes the scratch file or wraps to page
		// 0.
		if (lastPageNumber < numberOfPages-1)
		{
			int pn = lastPageNumber + 1;
			lastImage = fpImage;
			fpImage = toolkit.getImage(images[pn]);
			try
			{
				tracker.addImage(fpImage, trackerNumber);
				tracker.waitForID(trackerNumber);
			}
			catch (Exception ee)
			{
			}
			currentPage.setImage(fpImage);
			currentPage.repaint();
			lastPageNumber = pn;
			if (trackerNumber == 0) trackerNumber = 1;
			else trackerNumber = 0;
			tracker.removeImage(lastImage);
		}
		else if (closeFile)
		{
			try
			{
				scratch.close();
			}
			catch (Exception se)
			{
				System.out.println("Unable to close the scratch file");
			}
		}
		else
		{
			lastImage = fpImage;
			fpImage = toolkit.getImage(images[0]);
			try
			{
				tracker.addImage(fpImage, trackerNumber);
				tracker.waitForID(trackerNumber);
			}
			catch (Exception ee)
			{
			}
			currentPage.setImage(fpImage);
			currentPage.repaint();
			lastPageNumber = 0;
			if (trackerNumber == 0) trackerNumber = 1;
			else trackerNumber = 0;
			tracker.removeImage(lastImage);
		}
		return lastPageNumber;
	} //end flip
	
	/** Returns the met of an image on the page list */
	public String met (int pn)
	{
		return page[pn].met().printable();
	}
	
	/** Returns the file name of an image on the page list */
	public String fileName (int pn)
	{
		return images[pn];
	}
	
	/** Called when the user clicks the image panel on the current
	 * page, and returns the Met of the click.
	 */
	public Met clickMet (int x, int y)
	{
		return page[lastPageNumber].clickMet(x, y);
	}
} //end FlightPlan class
