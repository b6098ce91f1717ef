/*
 * Keeps the stops of a timed route, each a place name, a start and end Met and an x,y point, read
 * from a text file, plus a map image in an ImagePanel. The constructor waits for the image to
 * load, then reads up to 100 stops into parallel arrays indexed by stop number. plotLocation takes
 * a time and searches the stops in file order, so they are expected to be sorted by time: it
 * places the point at the stop whose time window covers the time, interpolates while travelling
 * toward the next stop, and clears it after the last one.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class Map implements Serializable
{
    /**
     * Caps the parallel arrays; lines after the 100th valid stop are never read.
     */
    private static final int maxStops = 100;
    public ImagePanel ip;
    private String[] location;
    private Met[] startTime;
    private Met[] endTime;
    private int[] x;
    private int[] y;
    private int numberOfStops;

    /**
     * Each line of stopsFile holds "location start end x y", and at most 100 stops are read. Lines
     * with fewer than five tokens are skipped and not counted.
     */
    public Map(String imageFile, String stopsFile, JFrame jframe)
    {
        int i = 0;
        location = new String[maxStops];
        startTime = new Met[maxStops];
        endTime = new Met[maxStops];
        x = new int[maxStops];
        y = new int[maxStops];
        int done = 0;
        String line = null;
        BufferedReader reader = null;
        Image image = Toolkit.getDefaultToolkit().getImage(imageFile);
        try
        {
            MediaTracker tracker = new MediaTracker(jframe);
            tracker.addImage(image, 1);
            // Blocks until the image is fully loaded, so the panel is built from a finished image;
            // an interruption is ignored.
            tracker.waitForID(1);
        }
        catch(Exception ex) { }
        ip = new ImagePanel(image);
        try
        {
            reader = new BufferedReader(new FileReader(stopsFile));
        } catch(FileNotFoundException filenotfoundexception)
        {
            System.out.println("IOERROR (File not found):" + filenotfoundexception.getMessage());
            filenotfoundexception.printStackTrace();
            // A missing stops file ends the program.
            System.exit(-1);
        }
        i = 0;
        while((i < maxStops) && (done == 0))
        {

            try
            {
                line = reader.readLine();
            }
            catch(IOException e)
            {
                System.out.println("IOERROR: " + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            }
            if(line == null)
                done = 1;
            else
            {
                StringTokenizer tokenizer = new StringTokenizer(line);
                if(tokenizer.countTokens() >= 5)
                {
                    location[i] = tokenizer.nextToken();
                    startTime[i] = new Met(tokenizer.nextToken());
                    endTime[i] = new Met(tokenizer.nextToken());
                    try
                    {
                        // A bad number leaves x and y at the array default of 0, yet the stop is
                        // still counted.
                        x[i] = Integer.parseInt(tokenizer.nextToken());
                        y[i] = Integer.parseInt(tokenizer.nextToken());
                    }
                    catch(NumberFormatException numberformatexception)
                    {
                        System.out.println("Bad integer in Stops file.");
                    }
                    i++;
                }
            }
        }
        try
        {
            reader.close();
        }
        catch(IOException e)
        {
            System.out.println("IOERROR: " + e.getMessage());
            e.printStackTrace();
        }
        numberOfStops = i;
        System.out.println("Read " + numberOfStops + " EVA stops.");
    }

    public void plotLocation(Met met)
    {
        int found = 0;
        // Stops at the first stop whose end is not before met. Example: stops A (100 to 200 s) and
        // B (300 to 400 s), met 250 s: A gives 200-250 = -50, B gives 150, so B is chosen; its
        // start gives 300-250 = 50 > 0, so the point is interpolated between A and B.
        for(int i = 0; (i < numberOfStops) && (found == 0); i++)
            if(endTime[i].diff(met) >= 0)
            {
                found = 1;
                if(startTime[i].diff(met) <= 0)
                    ip.setPoint(x[i], y[i]);
                else
                     interpolate(met, i);
            }

        if(found == 0)
            ip.clearPoint();
        ip.repaint();
    }

    /**
     * Linear position between the previous stop's end and stop i's start. Example: previous end at
     * 100 s and x 10, start at 200 s and x 30, met 150 s. Then span=-100, elapsed=-50, and x =
     * 10 + (-50*20)/(-100) = 20. If the previous end equals this start, span is 0 and the division
     * throws.
     */
    public void interpolate(Met met, int i)
    {
        int span = 0;
        // Before the first stop there is no previous stop to start from, so no point is shown.
        if(i <= 0)
            ip.clearPoint();
        else
        {
            span = endTime[i - 1].diff(startTime[i]);
           int elapsed = endTime[i - 1].diff(met);
            int dx = x[i] - x[i - 1];
            int dy = y[i] - y[i - 1];
            // Multiplying before dividing keeps precision; the integer division truncates toward
            // zero.
            ip.setPoint(x[i - 1] + elapsed * dx / span, y[i - 1] + elapsed * dy / span);
        }
    }
}
