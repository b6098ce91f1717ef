import java.io.Serializable;

/**
 * Stores information about a flight plan page
 *
 */
public class FlightPlanPage implements Serializable
{
	//MET represented by pixel zero on the left timeline
	Met leftMet;
	
	//MET represented by pixel zero on the right timeline
	Met rightMet;
	
	//Pixel location of second zero on the left timeline
	int leftMinTimeline;
	//Number of seconds per pixel on the left timeline
	double leftSecondsPerPixel;
	//Length in pixels of the left timeline
	int leftMaxOffset;
	
	//Pixel location of second zero on the right timeline
	int rightMinTimeline;
	//Number of seconds per pixel on the right timeline
	double rightSecondsPerPixel;
	//Length in pixels of the right timeline
	int rightMaxOffset;
	
	//Pixels on the user's monitor for the top of the left timeline
	int topX1;
	int topY1;
	
	//Pixels on the user's monitor for the top of the right timeline
	int topX2;
	int topY2;
	
	//Pixels on the user's monitor for the bottom of the left timeline
	int bottomX1;
	int bottomY1;
	
	//Pixels on the user's monitor for the bottom of the right timeline
	int bottomX2;
	int bottomY2;
	
	//Whether this pair of timelines is a pair, or a single long timeline
	// divided into two
	boolean hasRightTimeline = false;
	
	/**
	 * Timeline geometry is derived lazily on the first click, after every setter has run.
	 */
	boolean computed = false;
	
	//The duration (in seconds) of this pair of timelines
	int leftDuration;
	int rightDuration;
	
	/**
	 * Only the left MET is known at construction; the right MET and durations come later from
	 * setRightMet.
	 */
	public FlightPlanPage(String initialMet)
	{
		leftMet = new Met(initialMet);
	}
	
	public void setLeftTimeline (String x1, String y1, String x2, String y2)
	{
		try
		{
			topX1 = Integer.parseInt(x1);
			topY1 = Integer.parseInt(y1);
			bottomX1 = Integer.parseInt(x2);
			bottomY1 = Integer.parseInt(y2);
		}
		catch (NumberFormatException nf)
		{
			System.out.println("Non-numeric coordinates found");
			System.exit(-1);
		}
	}
	
	public void setRightTimeline (String x1, String y1, String x2, String y2)
	{
		hasRightTimeline = true;
		try
		{
			topX2 = Integer.parseInt(x1);
			topY2 = Integer.parseInt(y1);
			bottomX2 = Integer.parseInt(x2);
			bottomY2 = Integer.parseInt(y2);
		}
		catch (NumberFormatException nf)
		{
			System.out.println("Non-numeric coordinates found");
			System.exit(-1);
		}
	}
	
	public Met met()
	{
		return leftMet;
	}
	
	public int minTimeline()
	{
		return leftMinTimeline;
	}
	
	public double secondsPerPixel()
	{
		return leftSecondsPerPixel;
	}
	
	/**
	 * Called by clickMet the first time it's called on the page
	 *
	 */
	private void precomputeData()
	{
		computed = true;
		if (hasRightTimeline)
		{
			rightMinTimeline = topY2;
			rightMaxOffset = bottomY2 - topY2;
			// Example: rightDuration 1800 over a timeline from y 100 to y 700 gives 3 seconds per
			// pixel.
			rightSecondsPerPixel = (1.0 * rightDuration)/rightMaxOffset;
		}
		else
		{
			// Without a right timeline, one left timeline covers the whole page span, so both
			// halves go to the left.
			leftDuration = leftDuration + rightDuration;
		}
		
		leftMinTimeline = topY1;
		leftMaxOffset = bottomY1 - topY1;
		leftSecondsPerPixel = (1.0 * leftDuration)/leftMaxOffset;
		
	}
	
	/**
	 * When the user clicks a panel on the image, we call this method to
	 * find out what MET was clicked on. Assumes one timeline on the left,
	 * one on the right.
	 */
	public Met clickMet (int xClick, int yClick)
	{
		if (!computed) precomputeData();
		
		Met clickMet;
		
		// Clicks at x 350 or beyond are mapped to the right timeline, but only when one was given.
		if (hasRightTimeline && xClick >= 350)
		{
			int pixels = yClick - rightMinTimeline;
			// Clamps the click to the timeline ends so the MET stays within this page's span.
			if (pixels < 0) pixels = 0;
			if (pixels > rightMaxOffset) pixels = rightMaxOffset;
			clickMet = new Met(rightMet, (int) (pixels * rightSecondsPerPixel));
		}
		else
		{
			int pixels = yClick - leftMinTimeline;
			if (pixels < 0) pixels = 0;
			if (pixels > leftMaxOffset) pixels = leftMaxOffset;
			clickMet = new Met(leftMet, (int) (pixels * leftSecondsPerPixel));
		}
		
		return clickMet;
	} //end clickMet

	public void setRightMet (Met leftEnd)
	{
		// The span to the next page's MET is split in half. Example: 7200 seconds gives 3600 for
		// each timeline, and the right timeline starts 3600 seconds after leftMet.
		leftDuration = leftEnd.diff(leftMet)/2;
		rightDuration = leftDuration;
		rightMet = new Met(leftMet, leftDuration);
	}
	
}
