/*
 * Plays the audio fragment that covers a given Met time on one chosen channel, inside a Swing
 * panel with a channel drop-down, six volume and balance radio buttons and a shared text field for
 * typing a time. Choosing a channel makes changeTracks read that channel's list file into parallel
 * arrays of start times, end times, file paths and offsets. startPlaying then finds the entry
 * whose range holds the time, and setupMixer builds a Track for it and starts it on a new thread,
 * interrupting any earlier one. The Track thread decodes the file to 16-bit PCM and writes it to a
 * sound line, blocking on its lock whenever its playing flag is false, so pause and resume only
 * flip that flag and notify. copy makes one mirror panel whose buttons and drop-down forward to
 * this one, with listeners keeping enabled and selected states in step.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Build instances through a constructor, which loads the list before setupPanel builds the
 * widgets. startPlaying needs both, since it reads the arrays and writes the label.
 */
public class MixerPanelList extends JPanel
{
	// Maximum number of audio files for each track
	private static final int MAX_FILES = 1000;

	// The following are inherent properties of the Mixer
	private String root;
    /**
     * Index into possibleTracks chosen in the drop-down. 0 is treated as no channel: no list is
     * loaded for it and the six buttons are disabled.
     */
    private int selected;
    /**
     * Channel names shown in the drop-down. The name at selected is copied to audioChannel, and a
     * channel named "Silent" makes the label show the file name rather than "Playing".
     */
    private String[] possibleTracks;
    /**
     * Count of valid entries in the four parallel arrays below. Entries at or past it may be left
     * over from an earlier list and are not searched.
     */
    private int numberOfFiles;
    /**
     * Entry i covers times from startMets[i] inclusive to endMets[i] exclusive, plays files[i],
     * and starts offsets[i] units into that file. changeTracks fills all four arrays, which share
     * the index.
     */
    private Met[] startMets = new Met[MAX_FILES];
	private Met[] endMets = new Met[MAX_FILES];
	private int[] offsets = new int[MAX_FILES];
	private String[] files = new String[MAX_FILES];
	/**
	 * Static, so every instance shares one field, and each setupPanel call replaces it with a new
	 * text field. A caller must read it right after building the panel it wants the field for.
	 */
	private static JTextField metChooser;

    // The following are properties of the Mixer
    // which are relevant to the Player
    public String currentFile = "N/A";
	/**
	 * Start time of the entry after the one startPlaying chose, set there from startMets[i + 1].
	 */
	public Met nextStart = null;


	// Private variables for implementation of the Mixer
	private String audioChannel = "N/A";
	/**
	 * Index of the cued entry, or -1 when none is cued. resume and both setupMixer methods do
	 * nothing while it is -1.
	 */
	private int currentIndex = -1;
	private JComboBox<String> trackChooser;
	private JLabel label;

	public JRadioButton softLeft;
	public JRadioButton softMiddle;
	public JRadioButton softRight;
	public JRadioButton loudLeft;
	public JRadioButton loudMiddle;
	public JRadioButton loudRight;
	public ButtonGroup settings;

	Thread thread;
	/**
	 * Volatile because the Track thread reads it to tell whether it is still the current track. A
	 * thread whose track has been replaced ends at its next wait instead of waiting again.
	 */
	volatile Track track;
	File file;
	
	/**
	 * Mirror panels made by copy. With MAX_COPIES at 1 it holds at most copy1.
	 */
	private ArrayList<MixerPanelList> copies;
	private MixerPanelList copy1= null;
	private int copiesMade;
	private final int MAX_COPIES = 1;

	/**
	 * Passed as the starting flag of each new Track. It is not set elsewhere here, so a new track
	 * starts paused until resume sets the track's own flag.
	 */
	boolean playing = false;

    /**
     * Builds a Track for the cued entry that plays the whole entry from its stored offset. The new
     * track is assigned before the old thread is interrupted, so the old thread already sees track
     * != this when it wakes and ends rather than waiting again.
     */
    public void setupMixer()
    {
    	if(currentIndex >= 0)
    	{
    		file = new File(files[currentIndex]);
	        track = new Track(file, playing, (endMets[currentIndex].diff(startMets[currentIndex])), offsets[currentIndex]);
	        if(thread != null)
	        	thread.interrupt();
	        // The thread opens its line and then waits at its first chunk until resume sets the
	        // flag, unless resume has set it first.
	        thread = new Thread(track);
	        thread.start();
    	}
    }

    /**
     * Works like setupMixer but starts skip units into the entry: the length shrinks by skip and
     * the offset grows by it. Length plus offset, which Track turns into the byte cutoff,
     * therefore stays the same. For an entry 600 units long with offset 5 and skip 180, the track
     * gets length 420 and offset 185, and both pairs sum to 605.
     */
    public void setupMixer(int skip)
    {
    	if(currentIndex >= 0)
    	{
    		file = new File(files[currentIndex]);
	        track = new Track(file, playing, (endMets[currentIndex].diff(startMets[currentIndex])) - skip,
	        		offsets[currentIndex] + skip);
	        if(thread != null)
	        	thread.interrupt();
	        thread = new Thread(track);
	        thread.start();
    	}
    }

    /**
     * Reads the list for the channel in the selected field, so callers set that field first, and
     * refills the parallel arrays; channel 0 loads nothing. Channel 1 reads lists/audio.txt and
     * channel n above 1 reads lists/audio(n+1).txt, so channel 2 reads lists/audio3.txt. A missing
     * file, a read error, a bad offset or more than MAX_FILES entries ends the process with
     * System.exit(-1).
     */
    public void changeTracks(int selectedTrack)
    {
    	audioChannel = possibleTracks[selected];

    	// Reads in the audio configuration list for the selected track
        String text = null;
        boolean endOfFile = false;
        BufferedReader br = null;
        if(selected > 0)
        {
    		if(selected == 1)
        	{
    			try
    			{
					br = new BufferedReader(new FileReader(root + "lists/audio.txt"));
				}
    			catch (FileNotFoundException e)
    			{
					System.out.println("IOERROR (File not found): " + e.getMessage());
					e.printStackTrace();
					System.exit(-1);
				}
        	}
    		else
    		{
    			try
    			{
					br = new BufferedReader(new FileReader(root + "lists/audio" + (selected + 1) + ".txt"));
				}
    			catch (FileNotFoundException e)
    			{
    				System.out.println("IOERROR (File not found): " + e.getMessage());
    				e.printStackTrace();
    				System.exit(-1);
    			}
    		}
    		
    		// Resets only the count, so old entries past the new count stay in the arrays but are
    		// not read.
    		numberOfFiles = 0;
            while(!endOfFile)
            {
            	try
            	{
            		text = br.readLine();
            	}
            	catch (IOException e) {
    				System.out.println("IOERROR: " + e.getMessage());
    				e.printStackTrace();
    				System.exit(-1);
            	}
            	
				// Only lines naming a .wav or .mp3 file are parsed. Blank or other lines are
				// skipped, and only a null from readLine ends the loop.
				boolean linePresent = (text != null && (text.indexOf(".wav") >= 0 || text.indexOf(".mp3") >= 0));
				
				if(!linePresent) {	//absent line (due to end of file)
					endOfFile = (text == null); 
				}
				else {
					if(numberOfFiles >= MAX_FILES){
	    				System.out.println("Max file list length exceeded.");
	    				System.exit(-1);
					} else {
    				// Parses "start end file [offset: n]", splitting on spaces after trimming. For
    				// "083:20:00 083:30:00 clip.wav offset: 12" this gives start 083:20:00, end
    				// 083:30:00, path root + "video/clip.wav" and offset 12. Everything after the
    				// second time is kept, so a file name holding spaces stays whole.
    				text = text.trim();
    				int index = text.indexOf(" ");
    				String met = text.substring(0, index);
    				String line = text.substring(index).trim();
    				startMets[numberOfFiles] = new Met(met);
    				index = line.indexOf(" ");
    				met = line.substring(0, index);
    				line = line.substring(index).trim();
    				endMets[numberOfFiles] = new Met(met);
    				int offsetIndex = line.indexOf("offset: ");
    				if(offsetIndex < 0)
    				{
    					files[numberOfFiles] = root + "video/" + line;
    					offsets[numberOfFiles] = 0;
    				}
    				else
    				{
    					files[numberOfFiles] = root + "video/" + line.substring(0, offsetIndex).trim();
    					// offsetIndex + 7 lands on the space inside "offset: ", which trim
    					// removes, leaving just the number.
    					String offString = line.substring(offsetIndex + 7).trim();
    					try
    					{
    						offsets[numberOfFiles] = Integer.parseInt(offString);
    					}
    					catch(NumberFormatException nfe)
    					{
    						System.out.println("Invalid offset: " + offString);
    						System.exit(-1);
    					}
    				}
    				numberOfFiles++;
					}
    			}
    		}
            
            try {
            	br.close();
            } catch(IOException e) { }
            System.out.println("Finished reading audio start times (" + numberOfFiles + " files)");
            // setupMixer does nothing while currentIndex is -1, as it is in a new panel or after
            // stop. startPlaying cues an entry later.
            this.setupMixer();
        }
    }

    // Constructor for building MixerPanelList with no met time
    // Sets up the graphic interface and the track
    public MixerPanelList(String rootInput, String[] possibleTracksInput, int selectedInput)
    {
    	copies = new ArrayList<MixerPanelList>();
    	root = rootInput;
    	possibleTracks = possibleTracksInput;
    	selected = selectedInput;
    	audioChannel = possibleTracks[selected];
    	// The list is loaded before setupPanel, which only reads selected and possibleTracks. The
    	// setupMixer call inside changeTracks returns at once here, because currentIndex starts at
    	// -1.
    	if(selected > 0)
    		changeTracks(selected);
    	setupPanel();
    }

    // Constructor for building MixerPanelList
    // To start playing the track at an identified met:
    // update the gui, the track and set up track offset.
    // Sets up the graphic interface and the track
    public MixerPanelList(String rootInput, String[] possibleTracksInput, int selectedInput, Met met)    	
    {
    	copies = new ArrayList<MixerPanelList>();
    	root = rootInput;
    	possibleTracks = possibleTracksInput;
    	selected = selectedInput;
    	audioChannel = possibleTracks[selected];
    	if(selected > 0)
    		changeTracks(selected);
    	setupPanel();
    	// startPlaying must follow setupPanel because it writes to label.
    	startPlaying(met);
    }

    // Sets up the graphical interface for this MixerPanel
    // label, softLeft, softMiddle, softRight, loudLeft,
    // loudMiddle, loudRight, settings, trackChooser
    public void setupPanel()
    {
        // Each call creates new widgets, adds them to this panel and replaces the shared static
        // metChooser. The copy panel gets its own set through its own constructor's call.
        label = new JLabel();
        softLeft = new JRadioButton("Soft, Left");
        softMiddle = new JRadioButton("Soft, Middle");
        softRight = new JRadioButton("Soft, Right");
        loudLeft = new JRadioButton("Loud, Left");
        loudMiddle = new JRadioButton("Loud, Middle");
        loudRight = new JRadioButton("Loud, Right");
        settings = new ButtonGroup();
        trackChooser = new JComboBox<String>(possibleTracks);
        trackChooser.setMaximumRowCount(9);
        // The index is set before any listener is attached, so it triggers no channel change.
        trackChooser.setSelectedIndex(selected);
        label.setText(currentFile);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        add(label);

        // Action listener for big buttons
        softLeft.addActionListener(new ActionListener()
        {
        	// Soft settings set the line's master gain to -20 dB and loud settings to 0 dB, with
        	// balance -1, 0 or 1 for left, middle and right. The Track thread applies the same
        	// mapping when it starts.
        	public void actionPerformed(ActionEvent e)
        	{
        		if(track == null) return;	// no track yet: the next one takes the setting
        		track.changeBalance(-1.0f);
        		track.changeGain(-20.0f);
        	}
        });
        softMiddle.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		if(track == null) return;
        		track.changeBalance(0.0f);
        		track.changeGain(-20.0f);
        	}
        });
        softRight.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		if(track == null) return;
        		track.changeBalance(1.0f);
        		track.changeGain(-20.0f);
        	}
        });
        loudLeft.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		if(track == null) return;
        		track.changeBalance(-1.0f);
        		track.changeGain(0.0f);
        	}
        });
        loudMiddle.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		if(track == null) return;
        		track.changeBalance(0.0f);
        		track.changeGain(0.0f);
        	}
        });
        loudRight.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		if(track == null) return;
        		track.changeBalance(1.0f);
        		track.changeGain(0.0f);
        	}
        });

        // Radio buttons for organizing 6 big buttons
        settings.add(softLeft);
        settings.add(softMiddle);
        settings.add(softRight);
        settings.add(loudLeft);
        settings.add(loudMiddle);
        settings.add(loudRight);
        // Only one button in the group can be selected. loudMiddle is the default, which a new
        // Track reads at start-up to set gain 0 dB and balance 0.
        loudMiddle.setSelected(true);

        // Action listener for drop-down list trackChooser
        trackChooser.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		// Ignores events that reselect the current channel, such as the copy's drop-down
        		// forwarding the same index back.
        		if(trackChooser.getSelectedIndex() != selected)
        		{
        			// Leaving channel 0 re-enables the buttons that were disabled for it.
        			if(selected == 0)    			
        			{
        				Enumeration options = settings.getElements();
        				while(options.hasMoreElements())
        				{
        					AbstractButton button = (AbstractButton)options.nextElement();
        					button.setEnabled(true);
        				}
        			}
        			// stop clears the old track's flag and the cue before the switch, so the old
        			// thread blocks at its next lock check, where the interrupt ends it.
        			stop();
        			if(thread != null)
        				thread.interrupt();	// the old track's thread ends and closes its line
        			// changeTracks reads this field, so it must be set before that call.
        			selected = trackChooser.getSelectedIndex();
        			if(selected != 0)
        	    		changeTracks(selected);
        			else
           			{
        				Enumeration options = settings.getElements();
        				while(options.hasMoreElements())
        				{
        					AbstractButton button = (AbstractButton)options.nextElement();
        					button.setEnabled(false);
        				}
        	            // Channel 0 clears the list and drops the track, so isPlaying and the
        	            // button listeners see no track.
        	            numberOfFiles = 0;
        	            track = null;
           			}
        		}
        	}
        });


        // Adding components to JPanel
        add(trackChooser);
        add(softLeft);
        add(softMiddle);
        add(softRight);
        add(loudLeft);
        add(loudMiddle);
        add(loudRight);
        // Reassigns the static field shared by all panels, so the panel built last owns it.
        metChooser = new JTextField(6);
        metChooser.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		try
        		{
        			String text = ((JTextField) e.getSource()).getText();
        			// Accepts only a nine-character "DDD:DD:DD" string: the three number fields
        			// must parse as integers and the two separators must be colons. Any other
        			// input prints a message and leaves playback alone. For "083:23:00" the fields
        			// 083, 23 and 00 parse, and startPlaying gets that time.
        			if(text.length() == 9)
        			{
        				// Simple check for formatting
        				Integer.parseInt(text.substring(0, 3));
        				Integer.parseInt(text.substring(4, 6));
        				Integer.parseInt(text.substring(7));
        				if(text.charAt(3) == ':' && text.charAt(6) == ':')
        					startPlaying(new Met(text));
        				else
        					System.out.println("Invalid Met Time. Use format XXX:XX:XX, where each X is a digit 0-9.");
        			}
        			else
        				System.out.println("Invalid Met Time. Use format XXX:XX:XX, where each X is a digit 0-9.");
	        	}
	        	catch(NumberFormatException ex)
	        	{
	        		System.out.println("Invalid Met Time. Use format XXX:XX:XX, where each X is a digit 0-9.");
	        	}
        	}
        });
        // A panel built on channel 0 starts with its buttons disabled, matching what the drop-down
        // listener does on a switch to 0.
        if(selected == 0)    			
		{
			Enumeration options = settings.getElements();
			while(options.hasMoreElements())
			{
				AbstractButton button = (AbstractButton)options.nextElement();
				button.setEnabled(false);
			}
		}
    }

    /**
     * Cues and plays the entry holding met, or goes silent if none does. While met stays inside
     * the current entry's range, the search is skipped and the same entry restarts at the new
     * point. Otherwise a linear scan takes the first entry with start <= met < end. Either way the
     * old track is paused, setupMixer rebuilds the track skip units into the entry, and resume
     * starts it. For an entry from 083:20:00 to 083:30:00, met 083:23:00 gives a skip of
     * met.diff(083:20:00).
     */
    public void startPlaying(Met met)
    {
    	if(currentIndex == -1 || met.diff(startMets[currentIndex]) < 0
    			|| met.diff(endMets[currentIndex]) >= 0)
    	{
    		boolean goodMet = false;
    		for(int i=0; i<numberOfFiles; i++)
    		{
    			if(goodMet == false && met.diff(startMets[i]) >= 0 && met.diff(endMets[i]) < 0)
    			{
    				goodMet = true;
    				currentIndex = i;
    				// Keeps the name between the last '/' and the last '.', so root +
    				// "video/clip.wav" shows as "clip".
    				currentFile = files[i].substring(files[i].lastIndexOf('/') + 1, files[i].lastIndexOf('.'));
    				nextStart = startMets[i + 1];
	    	        // A channel named "Silent" shows the file name and other channels show
	    	        // "Playing". The copy's label is set as well, since the copy has its own
	    	        // label.
	    	        label.setText((audioChannel.equals("Silent"))?currentFile:"Playing");
	    	        if (copy1 != null)
	    	        {
	    	            copy1.label.setText((copy1.audioChannel.equals("Silent"))?currentFile:"Playing");
	    	        }
    			}
    		}
    		// With no entry covering met, the old track is paused and the cue cleared, so resume
    		// does nothing until a later call finds an entry.
    		if(!goodMet)
    		{
                if(track != null)
                    track.playing = false;

                currentIndex = -1;
                currentFile = "Silent";
                label.setText(currentFile);
                if (copy1 != null)
                {
                	copy1.label.setText(currentFile);
                }

        	return;
    		}
    	}
        if(track != null)
            track.playing = false;
    	setupMixer(met.diff(startMets[currentIndex]));
	    resume();
    }

    // Pauses the fragment of this MixerPanelList's sound
    // track that is currently playing
    public void pause()
    {
        // Only clears the flag. The Track thread blocks on its lock at its next check, after
        // writing the chunk it holds.
        if(track != null)
            track.playing = false;
    }

    // Resumes any fragment that is currently cued up but not playing
    public void resume()
    {
        // Setting playing and notifying under the lock wakes a thread waiting in lock.wait. The
        // thread checks playing while holding the lock, so the wake-up cannot fall between its
        // check and its wait.
        if(track != null && currentIndex != -1)
        {
            track.playing = true;
            synchronized (track.lock) {
            	//force the track to complete the wait and resume
            	track.lock.notify();
            }
        }
    }

    // Halts any remaining track and resets index to -1 and current file to silent
    public void stop()
    {
        // Pauses the track but leaves it and its thread in place; the next setupMixer call or a
        // channel change ends it.
        if(track != null)
            track.playing = false;
        System.out.println("Track stopped.");
        
        currentIndex = -1;
        currentFile = "Silent";
        label.setText(currentFile);
        if (copy1 != null)
        {
        	copy1.label.setText(currentFile);
        }
    }

	public boolean isPlaying()
	{
		// Reports the track's flag, which pause, stop and the end of playback clear.
		return(track != null && track.playing);
	}

	public int getSelected()
	{
		// Reads the drop-down rather than the selected field; both hold the same index once the
		// drop-down listener has run.
		return trackChooser.getSelectedIndex();
	}

	/******************** for testing purpose **************************/

	public static void main(String args[])
	{
	    // Test harness that puts a panel on channel 2 and its copy in a frame with the shared time
	    // field, then starts at 083:23:00.
	    JFrame frame = new JFrame("Mixer");
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    frame.setLocation(575, 350);
	    Container c = frame.getContentPane();
	    	
	    JPanel metAndMixers = new JPanel();
	    metAndMixers.setLayout(new BoxLayout(metAndMixers, BoxLayout.Y_AXIS));

	    String[] tracks = {"None", "One", "Two"};
	    MixerPanelList mixer = new MixerPanelList("E:/apollo/data/a11/", tracks, 2);
	    JTextField metField = MixerPanelList.metChooser; // the playing panel's, before copy() replaces it
		
	    metAndMixers.add(mixer);
	    metAndMixers.add(mixer.copy());
	    JPanel metPane = new JPanel();
	    metPane.add(new JLabel("Enter new MET here:"));
	    metPane.add(metField);
	    metAndMixers.add(metPane);
	    c.add(metAndMixers);
	    frame.setSize(670, 145);
	    frame.setVisible(true);
	    
	    mixer.startPlaying(new Met("083:23:00"));
	    
		// Keeps the main thread running; the loops only poll the track's done flag.
		while(true)
		{
			if(mixer.track != null && mixer.track.done)
			{
				while(mixer.track.done) ;
			}
		}
	}
	
	/**
	 * Builds copy1 on the same channel, so it loads the list itself. Each copy listener that
	 * setupPanel added, the first in each array, is swapped for one that forwards to this panel. A
	 * click on a copy button selects it in the copy's group and calls doClick on the matching
	 * button here. That button's listeners change the sound and select the copy's button, which is
	 * already selected.
	 */
	private void createCopies(){
		copy1 = new MixerPanelList(root, possibleTracks, selected);
		
		//we want to overwrite the action listeners for the cloned
		//mixer panel to apply them to all of the instances of
		//this panel
		
		//of course this works because there are only two copies
		//of the panel
		//global action listeners added for soft left
		copy1.softLeft.removeActionListener(copy1.softLeft.getActionListeners()[0]);
		copy1.softLeft.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				softLeft.doClick();
			}
		});
		
		copy1.softMiddle.removeActionListener(copy1.softMiddle.getActionListeners()[0]);
		copy1.softMiddle.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				softMiddle.doClick();
			}
		});
		
		copy1.softRight.removeActionListener(copy1.softRight.getActionListeners()[0]);
		copy1.softRight.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				softRight.doClick();
			}
		});
		
		copy1.loudLeft.removeActionListener(copy1.loudLeft.getActionListeners()[0]);
		copy1.loudLeft.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				loudLeft.doClick();
			}
		});
		
		copy1.loudMiddle.removeActionListener(copy1.loudMiddle.getActionListeners()[0]);
		copy1.loudMiddle.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				loudMiddle.doClick();
			}
		});
		
		copy1.loudRight.removeActionListener(copy1.loudRight.getActionListeners()[0]);
		copy1.loudRight.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				loudRight.doClick();
			}
		});
		
		copy1.trackChooser.removeActionListener(copy1.trackChooser.getActionListeners()[0]);
		// The copy's drop-down sets this panel's drop-down, whose listener switches the channel.
		// The copy's buttons then take this panel's enabled states.
		copy1.trackChooser.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				trackChooser.setSelectedIndex(copy1.trackChooser.getSelectedIndex());
				if (copy1.softLeft.isEnabled()!=softLeft.isEnabled()) {
					copy1.softLeft.setEnabled(softLeft.isEnabled());
				}
				if (copy1.softRight.isEnabled()!=softRight.isEnabled()) {
					copy1.softRight.setEnabled(softRight.isEnabled());
				}
				if (copy1.softMiddle.isEnabled()!=softMiddle.isEnabled()) {
					copy1.softMiddle.setEnabled(softMiddle.isEnabled());
				}
				if (copy1.loudLeft.isEnabled()!=loudLeft.isEnabled()) {
					copy1.loudLeft.setEnabled(loudLeft.isEnabled());
				}
				if (copy1.loudRight.isEnabled()!=loudRight.isEnabled()) {
					copy1.loudRight.setEnabled(loudRight.isEnabled());
				}
				if (copy1.loudMiddle.isEnabled()!=loudMiddle.isEnabled()) {
					copy1.loudMiddle.setEnabled(loudMiddle.isEnabled());
				}
			}
		});
		copies.add(copy1);
		
		//add listeners so when buttons are enabled/disabled
		//on one panel they are enabled/disabled on the others
		
		//this only needs to be done on the original
		//panel because the copies will have the same
		//changes (if done correctly retain enabled) 
		softLeft.addPropertyChangeListener(new PropertyChangeListener() {
			
			// Enabled changes on this panel's buttons, whether from the drop-down or from a Track
			// finding no balance control, are copied to the copy's matching button. The inequality
			// check skips needless sets.
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("enabled")) {
					if(copy1.softLeft.isEnabled()!=softLeft.isEnabled()) {
						copy1.softLeft.setEnabled(softLeft.isEnabled());
					}
				}
			}
		});
		
		softMiddle.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("enabled")) {
					if(copy1.softMiddle.isEnabled()!=softMiddle.isEnabled()) {
						copy1.softMiddle.setEnabled(softMiddle.isEnabled());
					}
				}
			}
		});
		
		softRight.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("enabled")) {
					if(copy1.softRight.isEnabled()!=softRight.isEnabled()) {
						copy1.softRight.setEnabled(softRight.isEnabled());
					}
				}
			}
		});
		
		loudLeft.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("enabled")) {
					if(copy1.loudLeft.isEnabled()!=loudLeft.isEnabled()) {
						copy1.loudLeft.setEnabled(loudLeft.isEnabled());
					}
				}
			}
		});
		
		loudMiddle.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("enabled")) {
					if(copy1.loudMiddle.isEnabled()!=loudMiddle.isEnabled()) {
						copy1.loudMiddle.setEnabled(loudMiddle.isEnabled());
					}
				}
			}
		});
		
		loudRight.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("enabled")) {
					if(copy1.loudRight.isEnabled()!=loudRight.isEnabled()) {
						copy1.loudRight.setEnabled(loudRight.isEnabled());
					}
				}
			}
		});
		
		//when a button on the original is selected,
		//select the matching button on the copy
		softLeft.addActionListener(new ActionListener() {
			// Selects the copy's matching button, so a click on either panel shows the same choice
			// on both. setSelected fires no action event, so this does not loop back.
			public void actionPerformed(ActionEvent e) {
				if (!copy1.softLeft.isSelected()) {
					copy1.softLeft.setSelected(true);
				}
			}
		});
		
		softMiddle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!copy1.softMiddle.isSelected()) {
					copy1.softMiddle.setSelected(true);
				}
			}
		});
		
		softRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!copy1.softRight.isSelected()) {
					copy1.softRight.setSelected(true);
				}
			}
		});
		
		loudLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!copy1.loudLeft.isSelected()) {
					copy1.loudLeft.setSelected(true);
				}
			}
		});
		
		loudMiddle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!copy1.loudMiddle.isSelected()) {
					copy1.loudMiddle.setSelected(true);
				}
			}
		});
		
		loudRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!copy1.loudRight.isSelected()) {
					copy1.loudRight.setSelected(true);
				}
			}
		});
		
		// Forwards this drop-down's index to the copy's drop-down. The check stops the two boxes
		// from echoing the same index back and forth.
		trackChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (copy1.trackChooser.getSelectedIndex()!=trackChooser.getSelectedIndex()) {
					copy1.trackChooser.setSelectedIndex(trackChooser.getSelectedIndex());
				}
			}
		});
		
		label.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
			}
		});
	}
	 
	/**
	 * The first call makes the single allowed copy and returns it. A second call prints a message
	 * and ends the process, because MAX_COPIES is 1.
	 */
	public MixerPanelList copy(){
		if (copiesMade<MAX_COPIES && copiesMade>=0){
			createCopies();
			copiesMade++;
			return copies.get(copiesMade - 1);
		} else if (copiesMade>=MAX_COPIES){
			System.out.println("Too many MixerPanelList copies; aborting.");
			System.exit(-1);
		} 
		
		return copies.get(copiesMade - 1);
    }

    /******************* Inner class for playing audio ******************/
    class Track implements Runnable
    {
	    /**
	     * Turns each unit of length and offset into bytes. MP3_MULT at 1 leaves the count
	     * unchanged, and num_channels 2 doubles it in run.
	     */
	    static final int BYTES_PER_SEC = 88200;
	    static final int MP3_MULT = 1;
  	    /**
  	     * Set to 2 in run when the line has a balance control, which doubles the byte cutoff and
  	     * the bytes skipped for the offset.
  	     */
  	    int num_channels = 1; //set to 2 when balance control is supported
        File file;
        String extension;
        AudioInputStream din = null;
        AudioInputStream in;
        SourceDataLine line;
        AudioFormat baseFormat;
        AudioFormat format;
        DataLine.Info info;
        /**
         * Buffer for each read and write. Its 4096-byte chunk size bounds how far playback runs
         * past the cutoff or a pause.
         */
        byte[] data = new byte[4096];
        /**
         * Volatile because panel methods on other threads set it; the run loop reads it inside
         * lock.
         */
        volatile boolean playing;
        boolean stop = false;
        /**
         * Set once the stream reaches its cutoff; main polls it.
         */
        boolean done = false;
        
        /**
         * Monitor shared by the waits in run and the notify in resume.
         */
        final Object lock = new Object();
        
        /**
         * Units into the file where playback starts; run turns them into bytes to skip.
         */
        int offset = 0;
        
        /**
         * Byte count at which reading stops, measured from the file start and including 44 header
         * bytes.
         */
        int length;

	    /**
	     * Plays from the file start: a length of 10 gives a cutoff of 44 + 10 * 88200 = 882044
	     * bytes.
	     */
	    public Track(File file, boolean playing, int length)
	    {
	    	this.file = file;
	        extension = this.file.getName().substring(this.file.getName().lastIndexOf('.') + 1);
	        this.playing = playing;
	        this.length = 44 + length * BYTES_PER_SEC * MP3_MULT;
	    }
	    /**
	     * Adds offset into the cutoff, since run counts the skipped bytes too: length 420 and
	     * offset 185 give 44 + 605 * 88200 bytes.
	     */
	    public Track(File file, boolean playing, int length, int offset)
	    {
	    	this.file = file;
	        extension = this.file.getName().substring(this.file.getName().lastIndexOf('.') + 1);
	        this.playing = playing;
	        this.length = 44 + (length + offset) * BYTES_PER_SEC * MP3_MULT;
	        this.offset = offset;
	    }

        /**
         * Opens and decodes the file, applies the panel's current button setting and skips the
         * offset. It then writes chunks until the cutoff, waiting on lock while paused. It ends by
         * an exception, by an interrupt, or on finding that track no longer refers to it.
         */
        public void run()
        {
            try
            {
				in = AudioSystem.getAudioInputStream(file);
                baseFormat = in.getFormat();
                // Asks for signed 16-bit little-endian PCM at the source's sample rate and channel
                // count, with two bytes per sample per channel. An encoded file is therefore
                // decoded through AudioSystem before it reaches the line.
                format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                baseFormat.getSampleRate(), 16, baseFormat.getChannels(),
                baseFormat.getChannels()*2, baseFormat.getSampleRate(),false);
                din = AudioSystem.getAudioInputStream(format, in);
                info = new DataLine.Info(SourceDataLine.class, format);
                line = (SourceDataLine)AudioSystem.getLine(info);
                // getLine may return a line that is already open, so it is opened only when
                // closed.
                if(!line.isOpen())
                    line.open(format);

	    		{ 
	    			int balanceResult = 0;
	    			// Re-applies the selected button's gain and balance to the new line. When
	    			// changeBalance returns -1, the four side buttons are disabled and a side
	    			// choice moves to the middle button of the same loudness. When it returns 1
	    			// and the side buttons were disabled, they are enabled again.
	    			if(softLeft.isSelected())
					{
						if((balanceResult = changeBalance(-1.0f)) == -1 && softLeft.isEnabled())
		    			{
		    				softLeft.setEnabled(false);
		    				softRight.setEnabled(false);
		    				loudLeft.setEnabled(false);
		    				loudRight.setEnabled(false);
		    				softMiddle.setSelected(true);
		    			}
						else 
							if(!softLeft.isEnabled() && balanceResult == 1) {
								softLeft.setEnabled(true);
								softRight.setEnabled(true);
								loudLeft.setEnabled(true);
								loudRight.setEnabled(true);
							}
	    				changeGain(-20.0f);
					}
					else if(softRight.isSelected())
		    		{
	    				if((balanceResult = changeBalance(1.0f)) == -1 && softRight.isEnabled())
	    				{
	    					softLeft.setEnabled(false);
	    					softRight.setEnabled(false);
	    					loudLeft.setEnabled(false);
	    					loudRight.setEnabled(false);
	    					softMiddle.setSelected(true);
	    				}
						else 
							if(!softRight.isEnabled() && balanceResult == 1) {
								softLeft.setEnabled(true);
								softRight.setEnabled(true);
								loudLeft.setEnabled(true);
								loudRight.setEnabled(true);
							}
	    				changeGain(-20.0f);
		    		}
					else if(softMiddle.isSelected())
		    		{
	    				if((balanceResult = changeBalance(0.0f)) == -1 && softLeft.isEnabled())
	    				{
	    					softLeft.setEnabled(false);
	    					softRight.setEnabled(false);
	    					loudLeft.setEnabled(false);
	    					loudRight.setEnabled(false);
	    				}
						else 
							if(!softLeft.isEnabled() && balanceResult == 1) {
								softLeft.setEnabled(true);
								softRight.setEnabled(true);
								loudLeft.setEnabled(true);
								loudRight.setEnabled(true);
							}
	    				changeGain(-20.0f);
		    		}
		    		else if(loudLeft.isSelected())
		    		{
	    				if((balanceResult = changeBalance(-1.0f)) == -1 && loudLeft.isEnabled())
	    				{
	    					softLeft.setEnabled(false);
	    					softRight.setEnabled(false);
	    					loudLeft.setEnabled(false);
	    					loudRight.setEnabled(false);
	    					loudMiddle.setSelected(true);
	    				}
						else 
							if(!loudLeft.isEnabled() && balanceResult == 1) {
								softLeft.setEnabled(true);
								softRight.setEnabled(true);
								loudLeft.setEnabled(true);
								loudRight.setEnabled(true);
							}
	    				changeGain(0.0f);
		    		}
		    		else if(loudRight.isSelected())
		    		{
	    				if((balanceResult = changeBalance(1.0f)) == -1 && loudRight.isEnabled())
	    				{
	    					softLeft.setEnabled(false);
	    					softRight.setEnabled(false);
	    					loudLeft.setEnabled(false);
	    					loudRight.setEnabled(false);
	    					loudMiddle.setSelected(true);
	    				}
						else 
							if(!loudRight.isEnabled() && balanceResult == 1) {
								softLeft.setEnabled(true);
								softRight.setEnabled(true);
								loudLeft.setEnabled(true);
								loudRight.setEnabled(true);
							}
	    				changeGain(0.0f);
		    		}
		    		else if(loudMiddle.isSelected())
		    		{
	    				if((balanceResult = changeBalance(0.0f)) == -1 && loudLeft.isEnabled())
	    				{
	    					softLeft.setEnabled(false);
	    					softRight.setEnabled(false);
	    					loudLeft.setEnabled(false);
	    					loudRight.setEnabled(false);
	    				}
						else 
							if(!loudLeft.isEnabled() && balanceResult == 1) {
								softLeft.setEnabled(true);
								softRight.setEnabled(true);
								loudLeft.setEnabled(true);
								loudRight.setEnabled(true);
							}
	    				changeGain(0.0f);
		    		}
	    			// Stereo doubles the cutoff, but the 44 header bytes must count once. 44 + 605
	    			// * 88200 doubled is 88 + 1210 * 88200, and subtracting 44 leaves 44 + 1210 *
	    			// 88200.
	    			if(balanceResult == 1) 
		    			{
		    				num_channels = 2; //stereo for changeBalance
		    				length *= num_channels;
		    				//size of wav header information: (44 bytes)
		    				//counted only once after doubling the length
		    				length -= 44; 
		    			}
		    		}

                // The line is started before any write, so each write plays as it arrives.
                line.start();

                int nBytesRead = 0;
                
                try {
	                if (this.offset > 0) {
	                	// The skip counts the header and scales by num_channels the same way the
	                	// cutoff does; offset 185 in stereo skips 44 + 185 * 88200 * 2 bytes.
	                	int offsetBytes = 44 + this.offset * BYTES_PER_SEC * MP3_MULT * num_channels;
	                	// Read chunks of up to 4096 bytes, counting the bytes each read returns, until
	                	// offsetBytes are skipped. The skipped bytes are counted in nBytesRead, so the
	                	// cutoff at length below is measured from the file start, which is why the
	                	// constructor adds offset into length.
	                	int skipped;
	                	while (offsetBytes > 0 && (skipped = din.read(data, 0, Math.min(offsetBytes, data.length))) > 0) {
	                		nBytesRead += skipped;
	                		offsetBytes -= skipped;
	                	}
	                }
	                while(!Thread.currentThread().isInterrupted()) {
	                	int nRead;
	                	// Each chunk is added to nBytesRead before the check, so the chunk that
	                	// crosses the cutoff leaves this loop unwritten and is written below.
	                	while((nRead=din.read(data, 0, data.length))!=-1 && (nBytesRead += nRead) < length)
	                	{
	                		// Block on lock while paused; resume() sets playing and calls notify
	                		// to wake this loop, so playing is checked while holding the lock. A
	                		// replaced track ends here: line.write swallows the interrupt.
	                		synchronized(lock) {
	                			while(!playing) {
	                				if(track != this) throw new InterruptedException();
	                				lock.wait(); //wait/pause playback until notified
	                			}
	                		}
	                		line.write(data, 0, nRead);
	                	}
	                	// Write the last chunk read, if the stream had not ended (nRead -1).
	                	synchronized(lock) {
	                		while(!playing) {
	                			if(track != this) throw new InterruptedException();
	                			lock.wait(); //wait/pause playback until notified
	                		}
	                	}
	                	if(nRead != -1)
	                		line.write(data, 0, nRead);
	                	line.drain();
	                	line.stop();
	                	// done and a cleared flag mark natural completion, so isPlaying turns
	                	// false.
	                	done = true;
	                	playing = false;
						// After finishing, the thread spins until setupMixer interrupts it or
						// replaces its track (line.drain swallows an interrupt), then ends as an
						// interrupted paused track does.
						while(!Thread.currentThread().isInterrupted() && track == this) {
							//spin waiting to be interrupted
						}
						throw new InterruptedException();
	                }
                } catch (InterruptedException e) {
                	// Reached when a wait is interrupted or the thread finds it was replaced. The
                	// line and stream are closed and the interrupt flag is restored. The method
                	// returns before the stop call below, so the panel keeps the newer track's
                	// state.
                	line.drain();
                	line.stop();
                	line.close();
                	din.close();
                	Thread.currentThread().interrupt();
                	return;
                }
	            // Reached when the outer loop finds the thread already interrupted at its check.
	            line.drain();
	            line.stop();
	            line.close();
            } catch (Exception e)
            {
	            // Failures to open or decode land here, possibly before the line was opened.
	            e.printStackTrace();
            } finally
            {
                if(din != null)
                {
                    try {
                    	din.close();
                    } catch(IOException e) { }
                }
            }
        	// Reached when an error is thrown or the skip is interrupted; it resets the panel to
        	// Silent unless a newer track has replaced this one.
        	if(track == this)
        		stop();
        	// Leaves the thread's interrupt flag set as it ends.
        	Thread.currentThread().interrupt();
        }

    	/**
    	 * Sets the line's master gain in decibels, opening the line with the decoded format if
    	 * needed. The buttons use -20 for soft and 0 for loud.
    	 */
    	public void changeGain(float newGain)
    	{
    		if(!line.isOpen())
                try
				{
					line.open(format);
				}
    		catch (Exception e)
				{
					e.printStackTrace();
				}
				FloatControl gainControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
    		gainControl.setValue(newGain);
    	}

    	/**
    	 * Sets balance from -1 (left) to 1 (right) and returns 1, or returns -1 when the line has
    	 * no balance control. run uses the result to enable or disable the side buttons and to
    	 * choose mono or stereo byte counts.
    	 */
    	public int changeBalance(float newBalance)
    	{
    		if(!line.isOpen())
				try
				{
					line.open(format);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
    		if(line.isControlSupported(FloatControl.Type.BALANCE))
    		{
				FloatControl balanceControl = (FloatControl)line.getControl(FloatControl.Type.BALANCE);
    			balanceControl.setValue(newBalance);
    			return 1;
    		}
    		else
    			return -1;
    	}
    }
}
