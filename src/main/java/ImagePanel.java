import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Creates a JPanel that displays an image and a bounding box around one of the
 * utterances. Also displays the Met at the top of the box.
 */
public class ImagePanel extends JPanel
{
	private final static int metOffsetX = 97; //Offset to display MET box on top of bounding box
	private final static int metOffsetY = 3;
	private Image image;
    private double height;
	private double width;
	/**
	 * A left value below 5 suppresses the bounding box; -1 marks that no utterance is selected.
	 */
	private int left = -1;
	private int top;
	private int right;
    private int bottom;
	private Met met;
	private boolean imagePresent = false;
	private int x; //Pixels from the left edge of the display to draw user-selection marker
	private int y; //Pixels from the top edge of the display
	private boolean point = false;
	private double scaleFactor;
	
	public ImagePanel(Image image)
	{
		this.image = image;
		imagePresent = true;
		left = -1;
		top = -1;
		right = -1;
		bottom = -1;
		height = image.getHeight(this);
		width = image.getWidth(this);
		scaleFactor = 0.35;
	}
	
	public ImagePanel()
	{
		image = null;
		imagePresent = false;
		left = -1;
		top = -1;
		right = -1;
		bottom = -1;
		height = 50;
		width = 50;
		scaleFactor = 0.35;
	}
	
	public void clearImage()
	{
		imagePresent = false;
	}
	
	public void setImage(Image image)
	{
		this.image = image;
		imagePresent = true;
		left = -1;
		top = -1;
		right = -1;
		bottom = -1;
		height = image.getHeight(this);
		width = image.getWidth(this);
	}
	
	public void setImage(Image image, ScannedUtterance s)
	{
		this.image = image;
		imagePresent = true;
		left = s.left;
		top = s.top;
		right = s.right;
		bottom = s.bottom;
		met = s.met();
		// Fixed dimensions are used here instead of querying the image, so scaling works even
		// before the image has finished loading.
		height = 881;
		width = 707;
	}
	
	public void setBoundaries(ScannedUtterance s)
	{
		left = s.left;
		top = s.top;
		right = s.right;
		bottom = s.bottom;
		met = s.met();
	}
	
	/**
	 * Sets the location of the circle marker that is displayed wherever
	 * the user last clicked.
	 */
	public void setPoint(int xClick, int yClick)
	{
		x = xClick;
		y = yClick;
		point = true;
	}
	
	/**
	 * Clears the point that was previously set.
	 */
	public void clearPoint()
	{
		point = false;
	}
	
	public void setScaleFactor(double sf)
	{
		scaleFactor = sf;
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		//Scale the image to fit the current size of the panel
		double w = getWidth()/width;
		double h = getHeight()/height;
		
		double imageScaleFactor;
		
		// Takes the smaller ratio so the whole image fits the panel and keeps its aspect. Example:
		// a 707x881 image in a 500x500 panel scales by about 0.57.
		if (w > h) imageScaleFactor = h;
		else imageScaleFactor = w;
		
		int imageWidth = (int) (width*imageScaleFactor);
		int imageHeight = (int) (height*imageScaleFactor);
		
		super.paintComponent(g);
		
		if (imagePresent) g.drawImage(image, 0, 0, imageWidth, imageHeight, this);
		
		//Display a blue box around the selected utterance
		if (left >= 5)
		{
			int boxOffsetX = 5; //Offset from left x-coordinate to draw bounding box
			int boxOffsetY = 5; //Offset from the left y-coordinate to draw bounding box
			int lineWeight = 3; //Thickness of the bounding box
		
			// Utterance coordinates are scaled by both the fit factor and scaleFactor (0.35 by
			// default), then padded outward by 5 pixels.
			int boxLeft = (int) (left*imageScaleFactor*scaleFactor)-boxOffsetX;
			int boxTop = (int) (top*imageScaleFactor*scaleFactor)-boxOffsetY + 1;
			int boxRight = (int) (right*imageScaleFactor*scaleFactor)+boxOffsetX;
			int boxBottom = (int) (bottom*imageScaleFactor*scaleFactor)+boxOffsetY;
		
			g.setColor(Color.blue);
			g.fillRect(boxLeft-lineWeight, boxTop-lineWeight, boxRight - boxLeft + lineWeight, lineWeight);
			g.fillRect(boxRight, boxTop-lineWeight, lineWeight, boxBottom-boxTop+lineWeight+lineWeight);
			g.fillRect(boxLeft-lineWeight, boxBottom, boxRight - boxLeft + lineWeight, lineWeight);
			g.fillRect(boxLeft-lineWeight, boxTop-lineWeight, lineWeight, boxBottom-boxTop+lineWeight);
			// The MET label sits just above the box, shifted right by metOffsetX.
			g.drawString(met.printable(), boxLeft + metOffsetX, boxTop - metOffsetY);
		}
		
		//Draw a circular marker where the user last clicked
		if (point)
		{
			int cs = 9;
			int is = 3;
			g.setColor(Color.red);
			// An outline circle of radius 9 around a filled dot of radius 3, centred on the click.
			g.drawArc(x-cs, y-cs, cs*2, cs*2, 0, 360);
			g.fillArc(x-is, y-is, is*2, is*2, 0, 360);
		}
	}

}
