import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.ImageIcon;

public class RoomPanel extends ImagePanel {

	protected Toolkit toolkit = Toolkit.getDefaultToolkit();
	protected Image image;
	static final int dx = 5;
	static final int dy = 5;
	String root;	// Top-level directory for the mission

	// Graphics handle (aka pencil)
	Graphics g;
	
	static final int MAX_PEOPLE = 20;
	String people[] = new String [MAX_PEOPLE];

	public RoomPanel(String root)
	{
		// "a11/" is appended directly, so root must end with a separator. The other constructor
		// uses root unchanged.
		this.root = root + "a11/";
		// ImageIcon waits for the image, so ImagePanel reads its real size
		image = new ImageIcon(this.root + "photos/controlroom.png").getImage();
		this.setImage(image);
	}

	public RoomPanel (Image image, String root) {
		super(image);
		this.root = root;
	}
	
	/**
	 * Adds the name unless it is already listed. When all 20 entries are used, the call does
	 * nothing.
	 */
	public void addPerson (String person) {
		for (int i=0; i<people.length; i++) {
			if (people[i] == null) {
				people[i] = person;
				break;
			} if (people[i].equals(person)) {
				break;
			}
		}
	}
	
	public void clearPeople () {
		people = new String[MAX_PEOPLE];
	}

	// Graphics methods
	public void paintSquare (int x, int y, int w, int h)
	{
		if (g != null)
			{
				g.setColor(Color.yellow);
				g.fillRect(x - dx, y - dy, dx, h + 2 * dy);
				g.fillRect(x - dx, y - dy, w + 2 * dx, dy);
				g.fillRect(x - dx, y + h, w + 2 * dx, dy);
				g.fillRect(x + w, y- dy, dx, h + 2 * dy);
			}
	}

	public void paintSquare(int x, int y, int w, int h, String name)
	{
		paintSquare (x, y, w, h);
		// g is used here without the null check, so this overload relies on a prior paintComponent
		// call.
		g.setColor(new Color (0, 0, 255));
		g.drawString(name, x, y - dy);
	}	
	
	public void paintSquare (String name) {
		int[] dimensions = this.getDimensions(name);
		if (dimensions == null) return;
		else {
			paintSquare (dimensions[0], dimensions[1], dimensions[2], dimensions[3], name);
		}
	}

	// Returns null if the room is not listed or the list can't be read.
	public int[] getDimensions (String room) {
		int[] dims = null;

		try {
			String buffer;
			BufferedReader dataIn;

			boolean eof = false;
			System.out.println(this.root + "lists/controlroom.txt");
			dataIn = new BufferedReader (new FileReader(this.root+"lists/controlroom.txt"));

			while (eof == false) {
				buffer = dataIn.readLine();
				if (buffer == null) eof = true;

				else if (buffer.indexOf(room) >= 0) {
					dims = this.parseline(buffer);
					break;
				}
			}
			dataIn.close();
		} catch (FileNotFoundException e) {
			System.out.println("File not found");
		} catch (IOException e) {
			System.out.println ("IOError: " + e.getMessage());
		}
		return dims;
	}

	/**
	 * "New-Mexico: 396, 57, 80, 36" yields {396, 57, 80, 36}. A malformed line throws
	 * NumberFormatException, which the caller does not catch.
	 */
	private int[] parseline (String line) {
		int []  dimensions;

		dimensions = new int [4];

		/*
		  Parse the file format which is of the form:
		  New-Mexico: 396, 57, 80, 36
		*/

		// Pull out the initial offset
		dimensions[0] = Integer.parseInt(line.substring(line.indexOf(":")+1, line.indexOf(",")).trim());
		line = line.substring(line.indexOf(",")+1, line.length());

		// Get the other three offsets.
		dimensions[1] = Integer.parseInt(line.substring(0, line.indexOf(",")).trim());
		line = line.substring(line.indexOf(",")+1, line.length());
		dimensions[2] = Integer.parseInt(line.substring(0, line.indexOf(",")).trim());
		dimensions[3] = Integer.parseInt(line.substring(line.indexOf(",")+1, line.length()).trim());

		return dimensions;
	}

	@Override
	public void paintComponent (Graphics g)
	{
		System.out.println("paintcomponent");
		// Keeps a copy of the graphics for paintSquare. Squares are drawn after the background
		// image. The previous copy is released first.
		if (this.g != null)
			this.g.dispose();
		this.g = g.create();
		super.paintComponent(g);
		// Stops at the first empty entry, since addPerson fills entries in order.
		for (int i = 0; i < this.people.length; i++) {
			if (this.people[i] == null)
				break;
			this.paintSquare(this.people[i]);
		}
	}
	
	public void setRoot (String root) {
		this.root = root;
	}
}
