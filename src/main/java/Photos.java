import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JProgressBar;

/*
  * The Apollo Mission Replay Applet
  *    PHOTOS.JAVA
  * The Photos class is used to indicate the contents of a photo collection
  * in a list of photos.
  */

public class Photos extends Component implements Serializable
{
	// Currently, there is a limit to 1500 photos.
	private static final int maxImages = 1500;

	// Variables used for image generation.
	private Toolkit toolkit = Toolkit.getDefaultToolkit();
	private MediaTracker tracker = new MediaTracker(this);
	private Image thisImage;
	private Image lastImage = null;
	private String images [] = new String[maxImages];
	private Met mets [] = new Met[maxImages];
	private String metString;
	private int numberOfImages;
	private int trackerNumber = 0;
	private int lastImageNumber = -1;
	private boolean first = true;

	/*
	  * The first filename in the list is loaded at the beginning.
	  * Swing threads do not do a great job of handling images (!), so I implemented
	  * my own system (through the MediaTracker class).  Images are unloaded as new
	  * images are added through the helpful removeImage () method.  The interpolate () and
	  * extrapolate () methods store the meaningful METs along with the filenames (if a bad
	  * filename appears, the missing photo is JUST IGNORED).  If a time code is not at the beginning
	  * of the list or immediately after another number, it is interpolated from the beginning to the
	  * end.
	  */

	public Photos (String directory, String filename)
	{
		// List lines are "file.jpg MET" or "file.jpg". A line without ".jpg" marks where a run of
		// extrapolated times begins.
		String thisLine = null;
		int eofFlag = 0;
		BufferedReader dataIn = null;
		int startExtIndex = 0;
		int endExtIndex = -1;

		try
			{
				// A missing list file ends the JVM.
				dataIn = new BufferedReader (new FileReader(directory + "lists/" + filename));
			}
		catch (FileNotFoundException e)
			{
				System.out.println ("IOERROR (File not found):" + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}

		numberOfImages = 0;

		while (numberOfImages < maxImages && eofFlag == 0)
			{
				// Read one line of input.
				try
					{
						thisLine = dataIn.readLine();
					}
				catch (IOException e)
					{
						System.out.println ("IOERROR: " + e.getMessage());
						e.printStackTrace();
						System.exit(-1);
					}

				if (thisLine == null)
					{
						eofFlag = 1;
						continue;
					}
				if (numberOfImages < maxImages)
					{
						int blank;
						thisLine = thisLine.trim();

						// A line without a .jpg filename starts a run of photos whose times are extrapolated
						if ((blank = thisLine.indexOf(".jpg")) < 0)
							{
								// Records the index the next photo will get, so the run starts
								// there.
								startExtIndex = numberOfImages;
								continue;
							}
						blank = thisLine.indexOf(" ");

						// Check to see if there is no MET
						if (blank < 0)
							{
								images[numberOfImages] = directory + "photos/" + thisLine;
								mets[numberOfImages] = null;
							}
						else
							{
								// Parse out the filename and MET.
								images[numberOfImages] = directory + "photos/" + thisLine.substring(0,blank);
								metString = thisLine.substring(blank).trim();
								mets[numberOfImages] = new Met(metString);

								// Fill in the METs of the photos between this one and the previous photo with a MET,
								// or of the untimed photos at the start of the list.
								if (endExtIndex >= 0 || startExtIndex == 0)
									{
										// With no marker since the last timed photo, the gap is
										// filled by even interpolation.
										if (startExtIndex < 0)
											interpolate (endExtIndex, numberOfImages);
										else
											{
												// Otherwise, photos before the marker step forward
												// 10 s from the previous MET. Photos from the marker
												// on step back 10 s from this MET.
												if (startExtIndex > 0)
													extrapolateForward(endExtIndex, startExtIndex);
												extrapolateBackward(startExtIndex, numberOfImages);
												if (startExtIndex > 0)
													if (mets[startExtIndex-1].diff(mets[startExtIndex]) >= 0)
														System.out.println ("Extrapolation produced out of order photos.");
											}
									}
								endExtIndex = numberOfImages;
								startExtIndex = -1;
							}
						numberOfImages++;
					}
				else
					{
						System.out.println("Max photo list length exceeded.");
						System.exit(-1);
					}
			}
		try
			{
				dataIn.close();
			}
		catch (IOException e)
			{
				System.out.println ("IOERROR: " + e.getMessage());
				e.printStackTrace();
			}

		// Untimed photos after the last timed one get forward 10 s steps.
		extrapolateForward(endExtIndex, numberOfImages);

		// The first photo is loaded synchronously with tracker ID 0, so setPhoto starts with ID 1.
		thisImage = toolkit.getImage(images[0]);
		try
			{
				tracker.addImage(thisImage, 0);
				tracker.waitForID(0);
			}
		catch(Exception e)
			{}

		trackerNumber = 1;
		System.out.println ("Finished reading photo times (" + numberOfImages + " files)" );
	}

	// Interpolates between known MET values.
	private void interpolate(int startIndex, int endIndex)
	{
		// This is integer division: a 100 s gap across 3 steps gives 33 s steps, and the remainder
		// is dropped.
		int secondSlop = (mets[endIndex].diff(mets[startIndex]))/(endIndex - startIndex);
		int i;
		for (i = startIndex + 1; i < endIndex; i++)
			{
				mets[i] = new Met (mets[startIndex], secondSlop * (i-startIndex));
			}
	}

	// Extrapolates beyond known MET values, forward.
	private void extrapolateForward (int startIndex, int numberOfImages)
	{
		int i;
		int secondSlop = 10;
		for (i = startIndex + 1; i < numberOfImages; i++)
			{
				mets[i] = new Met (mets[startIndex], secondSlop * (i-startIndex));
			}
	}

	// Extrapolates beyond known MET values, backward.
	private void extrapolateBackward (int startIndex, int endIndex)
	{
		int i;
		int secondSlop = 10;
		for (i = endIndex -1 ; i >= startIndex; i--)
			{
				mets[i] = new Met (mets[endIndex], secondSlop * (i-endIndex));
			}
	}

	/*
	  * setPhoto selects the appropriate photo and displays the photo by  causing
	  * the triggered redraw of the panel.  It also sets the progress bar to the
	  * seconds since the photo's MET, capped at 120.
	  *
	  * Two tracker IDs are used alternately for loading photos.
	  */

	public void setPhoto (Met time, ImagePanel panel, JProgressBar bar)
	{
		int i;
		boolean found = false;

		for (i = 0; i < numberOfImages && found == false; i++) {

			// Stops at the first photo with mets[i].diff(time) >= 1, or at the last photo. The
			// photo before it is the one shown, or the last photo when it was taken by then.
			if (mets[i].diff(time) >= 1 || i == (numberOfImages-1))
				{
					found = true;
					int imageUsed;
					if (mets[i].diff(time) < 1)
						{
							imageUsed = i;
						}
					else if (i > 0)
						{
							imageUsed = i - 1;
						}
					else
						{
							imageUsed = 0;
						}
					int age;
					// Check to see if photo is in appropriate time range; blank if necessary.
					if ((age =time.diff(mets[imageUsed])) < 0 ||
						age > 120)
						{
							if (lastImageNumber >= 0)
								{
									panel.clearImage();
									panel.repaint();
								}
							lastImageNumber = -1;
						}
					else if (imageUsed != (lastImageNumber))
						{
							lastImage = thisImage;
							thisImage = toolkit.getImage(images[imageUsed]);
							try
								{
									tracker.addImage(thisImage, trackerNumber);
									tracker.waitForID(trackerNumber);
								}
							catch(Exception e)
								{}
							System.out.println ("Loading " + images[imageUsed] + " (time: " + mets[imageUsed].printable() + ") at MET " +
												time.printable());
							panel.setImage(thisImage);
							panel.repaint();
							lastImageNumber = imageUsed;
							// Tracker IDs 0 and 1 alternate. The previous image is removed only
							// after the new one is shown.
							if (trackerNumber == 0)
								trackerNumber = 1;
							else trackerNumber = 0;
							if (lastImage != null)
								tracker.removeImage(lastImage);
						}
					// Only the upper bound is clamped for the bar.
					if (age > 120)
						age = 120;
					bar.setValue(age);
				}

		}
	}

	// Clears the panel if a photo is shown.
	public void blank (ImagePanel panel)
	{
		if (lastImageNumber >= 0)
			{
				panel.clearImage();
				panel.repaint();
			}
		lastImageNumber = -1;
	}
}
