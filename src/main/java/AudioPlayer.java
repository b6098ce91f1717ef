import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 *
 * Class to read a list of sounds and periodically play the appropriate
 * sound based on the times in the list.
 * 
 * Includes ability to manipulate volume and volume balance.
 *              
 */

public class AudioPlayer extends JPanel {

    /** Maximum number of audio files that the player supports. */
    private static final int MAX_FILES = 10;

    /** Number of files found in the list file. */
    private int numberOfFiles;

    /** Start times for audio clips. */
    private Met[] startMets = new Met[MAX_FILES];

    /** End times for audio clips. */
    private Met[] endMets = new Met[MAX_FILES];

    /** An offset for starting audio clips after their start times. */
    private int[] offsets = new int[MAX_FILES];

    /** File names for audio clips. */
    private String[] files = new String[MAX_FILES];

    /** Name of currently displayed audio file (excluding path). */
    private String currentFile = "N/A";

    /** List entry number for current or most recent audio clip. */
    private int currentIndex = -1;

    /** JLabel for displaying the current file name. */
    private JLabel label;

    /** The audio file. */
    File file = null;

    AudioInputStream din = null;
    AudioInputStream in;
    Clip line;
    AudioFormat baseFormat;
    AudioFormat format;
    DataLine.Info info;

    /**
     * Constructs an AudioPlayer.
     * @param directory the mission root directory.
     * @param listFileName the list file name (usually audio.txt)
     */
    public AudioPlayer(String directory, String listFileName) {
        super();
        String s = null;
        boolean done = false; // set true when no more entries
        BufferedReader reader = null;
        int offset = 0;

        try {
            System.out.println("Getting audio: " + directory + "lists/" + listFileName);
            reader = new BufferedReader(
                    new FileReader(directory + "lists/" + listFileName));
        }
        catch (FileNotFoundException e) {
            System.out.println("IOERROR (File not found):" + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }

        numberOfFiles = 0;
        // read the start time, end time, file and optional offset of each entry
        while (!done) {
            try {
                s = reader.readLine();
            }
            catch (IOException e) {
                System.out.println("IOERROR: " + e.getMessage());
                e.printStackTrace();
                System.exit(-1);//hard stop if we can't read the list
            }

            //if we have a valid line, add it to the tables.
            if ((s != null) && (s.indexOf(".mp3") >= 0)) {
                if (numberOfFiles < MAX_FILES) {
                    String entry = s.trim();
                    // An entry is "start end file [offset: n]" separated by spaces; a line with
                    // fewer fields makes substring throw.
                    int space = entry.indexOf(" ");
                    String startString = entry.substring(0, space);
                    String rest = entry.substring(space).trim();
                    startMets[numberOfFiles] = new Met(startString);
                    space = rest.indexOf(" ");
                    String endString = rest.substring(0, space);
                    String fileString = rest.substring(space).trim();
                    endMets[numberOfFiles] = new Met(endString);
                    int offsetIndex = fileString.indexOf("offset: ");
                    if (offsetIndex < 0) {
                        // Audio files are looked up under the "video/" folder of the mission
                        // directory.
                        files[numberOfFiles] = directory + "video/" + fileString;
                        offsets[numberOfFiles] = 0;
                    }
                    else {
                        files[numberOfFiles] = directory + "video/"
                                + fileString.substring(0, offsetIndex).trim();
                        // Skipping 7 characters drops "offset:" and trim removes the space, so
                        // "x.mp3 offset: 12" gives 12.
                        String offsetString = fileString.substring(offsetIndex + 7).trim();
                        try {
                            offset = Integer.parseInt(offsetString);
                        }
                        catch (NumberFormatException e) {
                            System.out.println("Invalid offset: " + offsetString);
                            // A non-numeric offset ends the program rather than defaulting to
                            // zero.
                            System.exit(-1);
                        }
                        offsets[numberOfFiles] = offset;
                    }
                    numberOfFiles++;
                }
                else {
                    System.out.println("Max file list length exceeded.");
                    System.exit(-1);
                }
            }
            else {
                done = true;
            }
        }
        try {
            reader.close();
        }
        catch (IOException e) { }
        System.out.println(
           "Finished reading audio start times (" + numberOfFiles + " files)");
        label = new JLabel();
        //radio buttons for the volume and balance presets
        JRadioButton softLeft = new JRadioButton("Soft, Left");
        JRadioButton softMid = new JRadioButton("Soft, Middle");
        JRadioButton softRight = new JRadioButton("Soft, Right");
        JRadioButton loudLeft = new JRadioButton("Loud, Left");
        JRadioButton loudMid = new JRadioButton("Loud, Middle");
        JRadioButton loudRight = new JRadioButton("Loud, Right");

        ButtonGroup group = new ButtonGroup();//add our sound option buttons
        label.setText(currentFile);//we take the current file
        label.setHorizontalAlignment(SwingConstants.CENTER);//align center
        add(label);
        softLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBalance(-1);
                setVolume(0.5f);//set the balance and volume according to button values
            }
        });
        softMid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBalance(0);
                setVolume(0.5f);
            }
        });
        softRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBalance(1);
                setVolume(0.5f);
            }
        });
        loudLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBalance(-1);
                setVolume(1f);
            }
        });
        loudMid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBalance(0);
                setVolume(1f);
            }
        });
        loudRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBalance(1);
                setVolume(1f);
            }
        });
        group.add(softLeft);
        group.add(softMid);
        group.add(softRight);
        group.add(loudLeft);
        group.add(loudMid);//add each radio button to the group that we have!
        group.add(loudRight);

        // Selecting the default does not fire its listener, so no volume or balance is applied at
        // start.
        loudMid.setSelected(true);//default setting for the radio buttons

        add(softLeft);//add the buttons for each of those options.
        add(softMid);
        add(softRight);
        add(loudLeft);
        add(loudMid);
        add(loudRight);
    }
    public void stopPlaying(){
        if (line != null && line.isOpen()){
            line.stop();
            line.close();
        }
        currentIndex = -1;//a later start reads its clip afresh
    }
    /**
     * Starts playing the audio file if it is not already playing.
     * @param met the mission elapsed time for the audio start time.
     */
    public void startPlaying(Met met) {
        boolean found = false; // set true when the correct file is found
        //the current file already covers this time, so reposition it and start it
        if ((currentIndex != -1) &&
            (met.diff(startMets[currentIndex]) >= 0) &&
            (met.diff(endMets[currentIndex]) < 0)) {
            //if line is not open, right now, open it.
            if (!line.isOpen()) {
                try {
                    line.open(din);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    System.exit(-1);
                }
            }
            // Offset is added to the time since the entry's start; the sum is multiplied by
            // 1000000, so diff is taken as seconds.
            long micros = met.diff(startMets[currentIndex]) + offsets[currentIndex];
            line.setMicrosecondPosition(micros * 1000000L);
            line.start();
        }
        else { // search over all of the files, looking for the correct one.
            for (int i = 0; i < numberOfFiles; i++) { //look for the correct file
                if (!found && (met.diff(startMets[i])) >= 0 &&
                    (met.diff(endMets[i]) < 0)) { //if I read a valid time
                    found = true;
                    currentIndex = i;
                    currentFile = files[i].substring(files[i].lastIndexOf('/') + 1);//take the substring
                    file = new File(files[i]);//assign file

                    // The previous clip is closed before a new one replaces it.
                    if (line!=null && line.isOpen()){
                        line.stop();//stop playing the sound...
                        line.close();//and close it
                    }
                    try {
                        if (din != null) {//the previous clip's streams
                            din.close();
                            in.close();
                        }
                        in = AudioSystem.getAudioInputStream
                                (file);//try to read the file into the stream
                        baseFormat = in.getFormat();//get a format for the audio stream
                        //decode to 16-bit signed PCM
                        format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                                                baseFormat.getSampleRate(),
                                                16,
                                                baseFormat.getChannels(),
                                                baseFormat.getChannels() * 2,
                                                baseFormat.getSampleRate(),
                                                false);
                        din = AudioSystem.getAudioInputStream(format, in);//INPUT SOURCELINE
                        info = new DataLine.Info(Clip.class, format);//get a data line
                        line = (Clip) AudioSystem.getLine(info);//get the audio line from that
                    }//makes a new audio line
                    catch (Exception e) {
                        e.printStackTrace();
                        found = false;
                    }//if we get exception, print stack and pass the entry over
                }
            }
            // If no entry covers the time, or its clip can't be read, the clip stops and nothing
            // plays.
            if (!found) {
                currentFile = "N/A";
                stopPlaying();
                return;
            }
            try {
                line.open(din);
            }
            catch (Exception e) {
                e.printStackTrace();
                System.exit(-1);
            }
            long micros = met.diff(startMets[currentIndex]) + offsets[currentIndex];
            line.setMicrosecondPosition(micros * 1000000L);
            line.start();
            //open the input stream that we do have, and position at the appropriate time,
            //and STARTS!
        }
    }

    /**
     * Sets the volume for the audio player.
     * @param volume volume above 0 up to 1, given to the master gain control in decibels.
     */
    public void setVolume(float volume) {
        if (line == null) {//no clip was loaded yet
            return;
        }
        if (!line.isOpen()) {
            try {
                line.open(din);
            }//if the line is not open, open it
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((FloatControl) line.getControl(
                FloatControl.Type.MASTER_GAIN)).setValue((float) (20 * Math.log10(volume)));//volume control over the audio line
    }

    /**
     * Sets the balance for the audio player.
     * @param balance balance setting (-1 left, 1 right)
     * @return true if the balance setting is successful
     */
    public boolean setBalance(float balance) {
        if (line == null) {//no clip was loaded yet
            return false;
        }
        if (!line.isOpen()) {
            try {
                line.open(din);//if the line is not open, open it
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Lines without a balance control return false and leave the sound unchanged.
        if (line.isControlSupported(FloatControl.Type.BALANCE)) {
            ((FloatControl) line.getControl//does this line support balance controls? set / get
                    (FloatControl.Type.BALANCE)).setValue(balance);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the data line (Clip object) associated with the player.
     * @return the data line (Clip object)
     */
    public Clip getClip() {
        return line;
    }

    /**
     * Updates the text of the label (displays the currently playing sound file).
     */
    public void updateText() {
        label.setText(currentFile);
    }

    /**
     * The main method for the audio player.
     * @param args command-line arguments (unused)
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("AudioPlayer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container content = frame.getContentPane();
        AudioPlayer player = new AudioPlayer("C:/apollo/data/a11/", "audio.txt");
        content.add(player);
        frame.setVisible(true);

        player.startPlaying(new Met("002:45:18"));//sample start time
        player.updateText();
        frame.pack();//at its content's size, the clip's name in the label
        // Busy loop keeps the label refreshed; it never exits on its own.
        while (true) {
            player.updateText();
        }
    }
}
