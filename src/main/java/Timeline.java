import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Vertical strip showing mission time against five channels: LM and CM transcripts, TV video, CC
 * audio and OB audio. Time runs down the y axis, one pixel per 30 seconds, so each hour covers 120
 * pixels. Each channel's regions are recomputed whenever the window scrolls.
 */
public class Timeline extends JPanel implements Serializable {

    // Display positions explicit in this class.
    // Other dimensions set either in c'tor or in updating functions.
    private static final int baseX = 19;
    /**
     * Every time-to-pixel conversion divides by this value. 3600 seconds over 30 gives 120 pixels
     * per hour, which matches 60 * pixelsPerMinute. The two have to change together.
     */
    private static final double secondsPerPixel = 30;
    private static final int top = 0;
    /**
     * The x column of each channel's legend label. The bars themselves are drawn at fixed x values
     * in paintComponent.
     */
    private static final int labelY1 = 20, labelY2 = 31, lmY = 76, cmY = 64,
            audio1Y = 48, audioY = 36, videoY = 24;
    private static final int lineWidth = 4;

    private int numberOfEvents = 0; // total number all by mission
    /**
     * The event arrays are sized from maxEvents. It is declared below, but a static final constant
     * with a literal value can be used here anyway.
     */
    private Met[] mets = new Met[maxEvents]; // list of mission events, all mission
    private String[] labels = new String[maxEvents]; // labels for mission timeline
    private int[] eventX = new int[maxEvents]; // X position of each event
    private static final int maxEvents = 50;
    private static final int maxRegions = 10000;

    // Regions are intervals covered by each channel

    private int numberOfLmRegions; // total number of LM segments
    /**
     * Each channel holds at most maxRegions entries. A TimePairs with more pairs than this would
     * overflow these arrays in the set* methods.
     */
    private int[] lmStartX = new int[maxRegions]; // start times of LM regions
    private int[] lmLength = new int[maxRegions]; // and how long they are

    private int numberOfCmRegions; // same for CM segments
    private int[] cmStartX = new int[maxRegions];
    private int[] cmLength = new int[maxRegions];

    private int numberOfVideoRegions; // same for video
    private int[] videoStartX = new int[maxRegions];
    private int[] videoLength = new int[maxRegions];

    private int numberOfAudioRegions; // same for audio
    private int[] audioStartX = new int[maxRegions];
    private int[] audioLength = new int[maxRegions];

    private int numberOfAudio1Regions; // same for audio
    private int[] audio1StartX = new int[maxRegions];
    private int[] audio1Length = new int[maxRegions];

    // Now info for the scrolling
    private Met startMet = new Met("000:00:00");

    /**
     * This is the window offset in pixels, equal to startMet's seconds / secondsPerPixel. Screen y
     * is baseX + seconds / 30 - windowStart.
     */
    private int windowStart = 0; // in pixels after liftoff
    private int timeTick;
    /**
     * minPos and maxPos mark one and two hours below the top of the axis. setMet scrolls the
     * window when the bar leaves that band.
     */
    private int timePos = baseX,
    // line current timing position
            pixelsPerMinute = 2, minPos = baseX + 60 * pixelsPerMinute,
    // windows starts here
            maxPos = baseX + 120 * pixelsPerMinute;
    // if timing position above this, scroll window
    private int startHour = 0;

    // Info to read data files
    private TimePairs lmPairs; // from the Transcript
    private TimePairs cmPairs; // from the Transcript
    private TimePairs videoPairs;
    private TimePairs audioPairs;
    private TimePairs audio1Pairs;
    private JSlider metSlider;
    private boolean lmTranscriptExists;
    private boolean cmTranscriptExists;
    private Video audio1;

    public Timeline(String dir, String fn, Video v, Photos cdrPhotos, Photos lmpPhotos,
            ScannedTranscript cmTr, ScannedTranscript lmTr) {

        String buff = null;
        BufferedReader br = null;
        int eof = 0;
        StringTokenizer tok;

        try {
            br = new BufferedReader(new FileReader(dir + "lists/" + fn));
        } catch (FileNotFoundException fnf) {
            System.out.println("IOERROR (File not found):" + fnf.getMessage());
            fnf.printStackTrace();
            System.exit(-1);
        }

        // Read the list to get timeline events
        numberOfEvents = 0;
        // Only the first maxEvents events with labels are read. Any further lines in the file are
        // ignored.
        while (numberOfEvents < maxEvents && eof == 0) {

            try {
                buff = br.readLine();
            } catch (IOException e) {
                System.out.println("IOERROR: " + e.getMessage());
                e.printStackTrace();
                System.exit(-1);
            }

            // Null buffer means end of file -- done
            if (buff == null) {
                eof = 1;
                continue;
            }

            tok = new StringTokenizer(buff);
            // The last token is the MET and every token before it forms the label. Lines with
            // fewer than two tokens are skipped and do not use up an event slot.
            if (tok.countTokens() >= 2) {

                labels[numberOfEvents] = tok.nextToken();
                while (tok.countTokens() > 1) {
                    labels[numberOfEvents] = labels[numberOfEvents] + " "
                            + tok.nextToken();
                }
                mets[numberOfEvents] = new Met(tok.nextToken());

                // Convert event offset to pixels
                int d = (int) (baseX
                        + mets[numberOfEvents].seconds() / secondsPerPixel);
                // eventX is an absolute pixel position from liftoff, with no window offset.
                // paintComponent subtracts windowStart when it draws. For example, an event at
                // 143:00:00 is 514800 s / 30 + 19 = 17179.
                eventX[numberOfEvents] = d;
                numberOfEvents++;
            }
        }
        try {
            br.close();
        } catch (IOException e) {
            System.out.println("IOERROR: " + e.getMessage());
            e.printStackTrace();
        }

        // Now, set up LM and CM timings
        // LM
        lmTranscriptExists = false;
        if (lmTr.exists()) {
            lmTranscriptExists = true;
            lmPairs = lmTr.loadTimePairs();
            numberOfLmRegions = lmPairs.numberOfPairs;
            setLm();
        }

        // CM
        cmTranscriptExists = false;
        if (cmTr.exists()) {
            cmTranscriptExists = true;
            cmPairs = cmTr.loadTimePairs();
            numberOfCmRegions = cmPairs.numberOfPairs;
            setCm();
        }

        // TV video regions
        videoPairs = v.loadTimePairs(".mpg");
        // Unlike audio, a null result from loadTimePairs is not checked here.
        numberOfVideoRegions = videoPairs.numberOfPairs;
        setVideo();

        // CC audio regions
        audioPairs = v.loadTimePairs(".mp3");
        if (audioPairs != null) {
            numberOfAudioRegions = audioPairs.numberOfPairs;
            setAudio();
        }

        // OB audio regions
        if (audio1Pairs != null) {
            // audio1Pairs has not been assigned yet at this point, so this branch is never taken.
            // Audio1 regions come only from the block below.
            numberOfAudio1Regions = audio1Pairs.numberOfPairs;
            setAudio1();
        }

        // Additional audio list for directories containing "11"
        if (dir.indexOf("11") >= 0) {
            // Only directories whose path contains "11" get the OB audio channel. It is read from
            // audio2.txt.
            audio1 = new Video(dir, "audio2.txt");
            audio1Pairs = audio1.loadTimePairs(".wav");
            if (audio1Pairs != null) {
                numberOfAudio1Regions = audio1Pairs.numberOfPairs;
                setAudio1();
            }
        }

        setPreferredSize(new Dimension(100, 520));

        return;
    }

    // Sets or resets LM timline segments.  Window update may move them off
    // display, so have to see if this eliminates the segment and adjust
    // if starts before display.
    private void setLm() {

        // Recomputes each region's screen start from windowStart. The length is always at least 1
        // pixel, so short regions stay visible.
        for (int i = 0; i < numberOfLmRegions; i++) {
            int d = (int) (lmPairs.start[i].seconds() / secondsPerPixel
                    - windowStart);
            lmStartX[i] = baseX + d;
            d = (int) (lmPairs.end[i].diff(lmPairs.start[i])
                    / secondsPerPixel);
            if (d < 1) {
                lmLength[i] = 1;
            } else {
                lmLength[i] = d;
            }

            // Off screen to right, do nothing.  If off left, adjust.
            if (lmStartX[i] + lmLength[i] > 0 && lmStartX[i] < baseX) {
                lmLength[i] -= (baseX - lmStartX[i]);
                lmStartX[i] = baseX;
            }
        }

        return;
    }

    // Sets or resets CM timline segments.  Window update may move them off
    // display, so have to see if this eliminates the regionand adjust
    // if starts before display.
    private void setCm() {

        for (int i = 0; i < numberOfCmRegions; i++) {
            int d = (int) (cmPairs.start[i].seconds() / secondsPerPixel
                    - windowStart);
            cmStartX[i] = baseX + d;
            d = (int) (cmPairs.end[i].diff(cmPairs.start[i])
                    / secondsPerPixel);
            if (d < 1) {
                cmLength[i] = 1;
            } else {
                cmLength[i] = d;
            }

            // Off screen to right, do nothing.  If off left, adjust.
            if (cmStartX[i] + cmLength[i] > 0 && cmStartX[i] < baseX) {
                cmLength[i] -= (baseX - cmStartX[i]);
                cmStartX[i] = baseX;
            }
        }

        return;
    }

    // Sets or resets Video timline segments.  Window update may move them off
    // display, so have to see if this eliminates the regionand adjust
    // if starts before display.
    private void setVideo() {

        for (int i = 0; i < numberOfVideoRegions; i++) {
            int d = (int) (videoPairs.start[i].seconds()
                    / secondsPerPixel - windowStart);
            videoStartX[i] = baseX + d;
            d = (int) (videoPairs.end[i].diff(videoPairs.start[i])
                    / secondsPerPixel);
            if (d < 1) {
                videoLength[i] = 1;
            } else {
                videoLength[i] = d;
            }

            // Off screen to right, do nothing.  If off left, adjust.
            if (videoStartX[i] + videoLength[i] > 0 && videoStartX[i] < baseX) {
                videoLength[i] -= (baseX - videoStartX[i]);
                videoStartX[i] = baseX;
            }
        }

        return;
    }

    // See if this time is in a video region.
    public boolean inVideoRegion(Met m) {

        boolean in = false;

        for (int i = 0; i < numberOfVideoRegions; i++) {
            // A region counts only when m lies strictly between start and end. This assumes
            // diff(a, b) is positive when a is later than b. Matching either endpoint exactly does
            // not count.
            if (videoPairs.start[i].diff(m) < 0
                    && videoPairs.end[i].diff(m) > 0) {
                in = true;
            }
        }

        return (in);
    }

    // Sets or resets Audio timline segments.  Window update may move them off
    // display, so have to see if this eliminates the regionand adjust
    // if starts before display.
    private void setAudio() {

        for (int i = 0; i < numberOfAudioRegions; i++) {
            int d = (int) (audioPairs.start[i].seconds()
                    / secondsPerPixel - windowStart);
            audioStartX[i] = baseX + d;
            d = (int) (audioPairs.end[i].diff(audioPairs.start[i])
                    / secondsPerPixel);
            if (d < 1) {
                audioLength[i] = 1;
            } else {
                audioLength[i] = d;
            }

            // Off screen to right, do nothing.  If off left, adjust.
            if (audioStartX[i] + audioLength[i] > 0 && audioStartX[i] < baseX) {
                audioLength[i] -= (baseX - audioStartX[i]);
                audioStartX[i] = baseX;
            }
        }

        return;
    }

    // Sets or resets Audio timline segments.  Window update may move them off
    // display, so have to see if this eliminates the regionand adjust
    // if starts before display.
    private void setAudio1() {

        for (int i = 0; i < numberOfAudio1Regions; i++) {
            int d = (int) (audio1Pairs.start[i].seconds()
                    / secondsPerPixel - windowStart);
            audio1StartX[i] = baseX + d;
            d = (int) (audio1Pairs.end[i].diff(audio1Pairs.start[i])
                    / secondsPerPixel);
            if (d < 1) {
                audio1Length[i] = 1;
            } else {
                audio1Length[i] = d;
            }

            // Off screen to right, do nothing.  If off left, adjust.
            if (audio1StartX[i] + audio1Length[i] > 0 && audio1StartX[i] < baseX) {
                audio1Length[i] -= (baseX - audio1StartX[i]);
                audio1StartX[i] = baseX;
            }
        }

        return;
    }

    // Make the slider for timeline vertical
    public JSlider createSlider() {

        metSlider = new JSlider();
        metSlider.setMajorTickSpacing(24);
        // The slider runs from 0 to 302, which this code treats as hours of MET. The value is
        // inverted so that time increases downward, matching the timeline.
        metSlider.setMaximum(302);
        metSlider.setMinorTickSpacing(6);
        metSlider.setPaintLabels(true);
        metSlider.setPaintTicks(true);
        metSlider.setToolTipText("Mission Elapsed Time (MET) since liftoff");
        metSlider.setValue(0);
        metSlider.setOrientation(JSlider.VERTICAL);
        metSlider.setInverted(true);
        metSlider.setPreferredSize(new Dimension(50, 500));

        return (metSlider);
    }

    // Move timeline bar to new MET.
    public void setMet(Met m) {

        int d = (int) (m.seconds() / secondsPerPixel
                - windowStart);
        timePos = baseX + d;

        // If out of bounds, shift the window
        if (timePos < minPos || timePos >= maxPos) {
            // The window is re-anchored one hour before m, which puts the bar on the one-hour tick
            // (minPos). It is clamped at zero near liftoff. For example, m = 145:30 gives
            // startHour 144.
            startHour = (m.seconds() / 3600) - 1;
            if (startHour < 0) {
                startHour = 0;
            }
            startMet = new Met(startHour);
            d = (int) (startMet.seconds() / secondsPerPixel);
            windowStart = d;

            // Now recompute relative to bar just shifted to top
            d = (int) (m.seconds() / secondsPerPixel - windowStart);
            timePos = baseX + d;
        }

        // At this point, new met set and window adjusted
        // Adjust position of all timing regions
        setLm();
        // These run on every MET change, even without scrolling. setCm and setLm read their pairs
        // even when no transcript was loaded, so this relies on a region count of zero. setAudio
        // likewise relies on numberOfAudioRegions staying at 0 when audioPairs is null.
        setCm();
        setVideo();
        setAudio();
        if (audio1Pairs != null) {
            setAudio1();
        }

        repaint();

        return;
    }

    /*
     * clickMet() -- when user clicks on timeline, generate the MET at that
     * position. Subtract top of timeline so top of time axis returns the
     * window's start MET.
     */
    public Met clickMet(int x, int y) {

        // The panel's y is used as the time axis. baseX is also the y offset of the time-zero line
        // (see drawLine at x = baseX+1 starting at y = baseX). Clicks above the axis clamp to the
        // window start.
        y = y - baseX;
        if (y < 0) {
            y = 0;
        }

        // Pixels are converted back to seconds. For example, y = 139 gives (139-19)*30 = 3600, one
        // hour after startMet.
        int d = (int) (y * secondsPerPixel);
        return (new Met(startMet, d));
    }

    // Draw the timeline and reset the bar.
    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        // Rotated font for labels
        Font f = g.getFont();
        AffineTransform at = new AffineTransform();
        at.rotate(Math.PI / 2);
        // deriveFont returns a new Font, which is discarded here. The labels are therefore drawn
        // unrotated.
        f.deriveFont(at);

        g.drawLine(baseX + 1, baseX, baseX + 1, 519);

        // Hash marks at ever hour
        for (int i = 0; i <= 4; i++) {
            // Draws five hour ticks 120 pixels apart, covering four hours of window. The hour
            // number comes from startHour and is updated only when the window scrolls.
            timeTick = baseX + i * 60 * pixelsPerMinute;
            g.drawString(Integer.toString(startHour + i), top, timeTick - 2);
            g.fillRect(0, timeTick - 1, 20, 2);
            // j takes the values 15 and 45, giving quarter-hour minor ticks. The half-hour tick is
            // drawn separately below with a longer line.
            for (int j = 15; j < 60; j = j + 30) {
                g.drawLine(17, timeTick + j * pixelsPerMinute, 20, timeTick + j
                        * pixelsPerMinute);
            }

            // Half-hour tick
            g.drawLine(14, timeTick + 30 * pixelsPerMinute, 20, timeTick + 30
                    * pixelsPerMinute);
        }

        // Red time position bar
        g.setColor(Color.red);
        g.drawLine(top, timePos, 100, timePos);

        // Tiny font for the legend
        Font myf = new Font(null, Font.PLAIN, 9);
        myf.deriveFont(at);
        g.setFont(myf);

        g.setColor(Color.blue);

        // Video region
        g.drawString("TV", videoY, 10);
        for (int i = 0; i < numberOfVideoRegions; i++) {
            g.fillRect(32, videoStartX[i], lineWidth, videoLength[i]);
        }

        // Audio region
        if (audioPairs != null) {
            g.drawString("CC", audioY, 20);
            for (int i = 0; i < numberOfAudioRegions; i++) {
                g.fillRect(44, audioStartX[i], lineWidth, audioLength[i]);
            }
        }

        // Audio region
        if (audio1Pairs != null) {
            g.drawString("OB", audio1Y, 10);
            for (int i = 0; i < numberOfAudio1Regions; i++) {
                g.fillRect(56, audio1StartX[i], lineWidth, audio1Length[i]);
            }
        }

        // CM transcript region
        if (cmTranscriptExists) {
            g.drawString("CM", cmY, 20);
            for (int i = 0; i < numberOfCmRegions; i++) {
                g.fillRect(72, cmStartX[i], lineWidth, cmLength[i]);
            }
        }

        // LM transcript region
        if (lmTranscriptExists) {
            g.drawString("LM", lmY, 10);
            for (int i = 0; i < numberOfLmRegions; i++) {
                g.fillRect(84, lmStartX[i], lineWidth, lmLength[i]);
            }
        }

        // Labled events next, in the panel's font
        g.setFont(f);
        g.setColor(Color.black);
        for (int i = 0; i < numberOfEvents; i++) {
            // Converts the absolute event pixel to window coordinates. Events outside the window
            // are still drawn, just off the visible area.
            int off = eventX[i] - windowStart;
            g.drawString(labels[i], 22, off - 1);
            g.drawLine(baseX + 1, off, 100, off);
        }
    }
}
