import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.ListModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * Class to display audio source panel on pod. UI from which users choose 
 * audio source files and begin to play them. 
 *             
 */
public class AudioPanel extends JPanel {

    //== saving some things related to Replay -- TODO think about refactoring

    /** Reference to the main replay program object. */
    Replay replay;
    //for player stuff
    MultiMediaPlayer player;

    //list of possible audio sources
    JList<Loop> possibleList;
    //list of playing audio sources
    JList<Loop> playingList;
    //slider that determines balance (l to r)
    JSlider balanceSlider;
    //slider that determines volume
    JSlider volumeSlider;
    //add file to playing array
    JButton addButton;
    //remove file from playing, add to possible array
    JButton removeButton;
    //possible/playing collection
    JPanel comboPanel;
    //panel that holds add/remove buttons
    JPanel buttonPanel;
    //panel that display possible availabe loops+label
    JPanel possiblePanel;
    //panel that displays playing loops + label
    JPanel playingPanel;
    //contains stuff in the center of window
    Box centerBox;
    //root directory name
    String root;
    JLabel volumeLabel;
    JLabel balanceLabel;
    JLabel possibleLabel;
    JLabel playingLabel;
    //displays the selection
    JLabel selectionLabel;
    //array of the available loops read from the loop list
    Loop[] loops = new Loop[20];

    /**
     * Constructs a new AudioPanel.
     *
     * @param root the root directory
     * @param replay the main replay program object
     * @param player the media player
     */
    public AudioPanel(String root, Replay replay, MultiMediaPlayer player) {
        try{
            this.replay = replay;
            this.root = root;
            this.player = player; //from Replay
            // The list file is read relative to root; any failure here or in setupPanel is printed
            // and swallowed, leaving the panel partly built.
            createLoops(new File(root+"/lists/flightloops.txt"));
            setupPanel();
            System.out.println("AUDIOPANEL SHOULD BE WORKING");
        }
        catch(Exception e){
            System.out.println(e.getClass()+" "+e.getMessage());
        }
    }

    //create an array of loop objects
    public void createLoops(File in){
        BufferedReader br = null;
        try{
            FileInputStream fis = new FileInputStream(in);//Finds the File(s)
            InputStreamReader isr = new InputStreamReader(fis);//Handles conversions
            br = new BufferedReader(isr);

            // Up to 20 lines are read, to the end of the file; a malformed line makes parseLine
            // throw and the catch stops filling, so later slots stay null.
            for (int i = 0; i < loops.length; i++){
                String s = br.readLine();
                if (s == null) break;
                loops[i] = parseLine(s);
            }
        }
        catch(Exception e){
            System.out.println(e.getClass()+" "+e.getMessage());
        }
        finally{
            try{ if (br != null) br.close(); } catch(Exception e){ }
        }

    }
    //parse a single line of a .txt file and return Loop object for it
    public Loop parseLine(String in){
        // Each line is "name, file": the name ends at the first comma and the file starts two
        // characters later, skipping the comma and one space. For "Burn, a/b.mp3" this gives
        // "Burn" and "a/b.mp3".
        int comma = in.indexOf(",");
        // A line without a comma gives indexOf -1, so substring throws; a null line throws before
        // that.
        String name = in.substring(0,comma);
        String loc = in.substring(comma+2,in.length());
        Loop result = new Loop(name, loc);
        //testing
        System.out.println("name: "+name+" file: "+loc);
        return result;
    }

    //set up panel display
    public void setupPanel(){
        //list of all possible flight loops, without the empty slots
        possibleList = new JList<Loop>(java.util.Arrays.stream(loops).filter(l -> l != null).toArray(Loop[]::new));
        //box around the list...
        possibleList.setBorder(new EtchedBorder());
        //list of playin audio
        playingList = new JList<Loop>();
        //choose balance
        balanceSlider = new JSlider(-100,100);
        //choose volume
        volumeSlider = new JSlider(0,100,100);

        //Lets make all of the diff panel components
        addButton = new JButton("Add");
        removeButton = new JButton("Remove");
        comboPanel = new JPanel();
        comboPanel.setLayout(new BorderLayout());
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        possiblePanel = new JPanel();
        possiblePanel.setLayout(new BorderLayout());
        possiblePanel.setBorder(new EtchedBorder());
        playingPanel = new JPanel();
        playingPanel.setLayout(new BorderLayout());
        volumeLabel = new JLabel("Volume");
        balanceLabel = new JLabel("Balance");
        possibleLabel = new JLabel("Audio Loops Available:");
        possibleLabel.setBorder(new EtchedBorder());
        playingLabel = new JLabel("Audio Loops Playing:");
        selectionLabel = new JLabel("Current Selection: None");
        centerBox = new Box(BoxLayout.Y_AXIS);
        centerBox.add(Box.createVerticalStrut(50));
        centerBox.add(selectionLabel);

        //add stuff into diff panels, add panels into panels...
        possiblePanel.add(possibleLabel, BorderLayout.NORTH);
        possiblePanel.add(possibleList, BorderLayout.CENTER);
        playingPanel.add(playingLabel, BorderLayout.NORTH);
        playingPanel.add(playingList, BorderLayout.CENTER);

        this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        comboPanel.add(possiblePanel, BorderLayout.WEST);
        comboPanel.add(playingPanel, BorderLayout.EAST);
        comboPanel.add(centerBox, BorderLayout.CENTER);
        buttonPanel.add(addButton,BorderLayout.WEST);
        buttonPanel.add(removeButton, BorderLayout.EAST);
        //add the panels and controls to the main panel
        this.add(comboPanel);
        this.add(buttonPanel);
        this.add(balanceLabel);
        this.add(balanceSlider);
        this.add(volumeLabel);
        this.add(volumeSlider);

        //listen for when we select something from playingList
        playingList.addListSelectionListener(
                new ListSelectionListener(){
                    //track the last select index of this list
                    int lastIndex;
                    {
                        // -1 means no index has been recorded yet.
                        lastIndex = -1;
                    }
                    public void valueChanged(ListSelectionEvent e) {
                        //selecting something which is in the list...
                        if (playingList.getSelectedValue() != null){
                            // Only a non-null selection updates the sliders; clearing the
                            // selection just resets the label.
                            selectionLabel.setText("Current Selection: "+
                                    playingList.getSelectedValue().toString());
                            //update the displayed volume and balance levels
                            int index = getMediaIndex(playingList.getSelectedValue());
                            //update volume
                            int uiVolume = (int) (replay.player.getIndividualPlayer
                                    (index).player.getVolume()*100);
                            // Player volume 0..1 is scaled to the 0..100 slider, so 0.75 becomes
                            // 75.
                            volumeSlider.setValue(uiVolume);
                            //update balance
                            int uiBalance = (int) (replay.player.getIndividualPlayer
                                    (index).player.getBalance()*100);
                            // Player balance -1..1 is scaled to the -100..100 slider, so -0.4
                            // becomes -40.
                            balanceSlider.setValue(uiBalance);
                        }
                        else{
                            selectionLabel.setText("Current Selection: None");
                        }
                    }
                }
        );
        // ADDING ACTION
        addButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        if (possibleList.getSelectedValue() == null) return;//nothing to add
                        // Both lists are copied into fresh DefaultListModels because the initial
                        // model built from the array cannot be edited.
                        DefaultListModel origin = makeDefault
                                (possibleList.getModel());
                        DefaultListModel destination = makeDefault
                                (playingList.getModel());
                        // put the selection in the "destination"
                        destination.addElement(possibleList.getSelectedValue());
                        //and attempt to play the added loop
                        player.appendMedia("file:///" + possibleList.getSelectedValue().getFile());
                        // NOTE: TRIPLE SLASH REQUIRED AS ABSOLUTE PATH
                        System.out.println("AudioPanel passing: file:///" + possibleList.getSelectedValue().getFile());
                        // DELETE FROM OTHER
                        origin.removeElement
                                (possibleList.getSelectedValue());
                        // apply changes
                        possibleList.setModel(origin);
                        playingList.setModel(destination);
                    }
                }
        );
        // REMOVING ACTION
        removeButton.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e)
                    {
                        if (playingList.getSelectedValue() == null) return;//nothing to remove
                        DefaultListModel origin = makeDefault
                                (possibleList.getModel());
                        DefaultListModel destination = makeDefault
                                (playingList.getModel());
                        origin.addElement
                                (playingList.getSelectedValue());
                        //and remove it from the player
                        player.removeMedia("file:///"+ playingList.getSelectedValue().getFile());
                        // NOTE: TRIPLE SLASH REQUIRED AS ABSOLUTE PATH

                        //DELETE FROM OTHER
                        destination.removeElement
                                (playingList.getSelectedValue());
                        // apply changes
                        possibleList.setModel(origin);
                        playingList.setModel(destination);
                    }
                }
        );
        //just for updating
        repaint();
        revalidate();

        //make changing the balance slider change the current balance...
        balanceSlider.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        System.out.println("balance value changed to" + balanceSlider.getValue());
                        Loop select;
                        if (playingList.getModel().getSize() == 0) return;//no loop to set

                        //use the selected loop, or the first playing loop if none is selected
                        if (playingList.getSelectedValue() != null) {
                            select = playingList.getSelectedValue();
                        } else {
                            // With no selection this falls back to the first playing loop.
                            select = playingList.getModel().getElementAt(0);
                        }
                        int mediaIndex = getMediaIndex(select);

                        //SETTING AUDIO STRUCTURE VIA THE AUDIO PANEL
                        replay.player.getIndividualPlayer
                                  (mediaIndex).player
                                  .setBalance(0.01 * balanceSlider.getValue());

                        // PROVIDES INFO FROM AUDIOSOURCE LEVEL
                        System.out.println(replay.player.getIndividualPlayer
                                (mediaIndex).player
                                .getBalance());
                    }
                }
        );
        volumeSlider.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        System.out.println("volume value changed to" + volumeSlider.getValue());
                        Loop select;
                        if (playingList.getModel().getSize() == 0) return;//no loop to set
                        if (playingList.getSelectedValue() != null){
                            select = playingList.getSelectedValue();
                        }
                        else {
                            // Same fallback as the balance listener.
                            select = playingList.getModel().getElementAt(0);
                        }

                        int mediaIndex = getMediaIndex(select);
                        //THIS ACTUALLY SETS AUDIO STRUCTURE VALUES
                        replay.player.getIndividualPlayer
                                (mediaIndex).player
                                .setVolume(0.01 * volumeSlider.getValue()); //scale 0-100 to 0-1
                        //THIS "SEES" THE VALUE
                        System.out.println(replay.player.getIndividualPlayer
                                (mediaIndex).player
                                .getVolume());
                    }
                }
        );

    }

    //helper method to scroll through all the entries and make a shallow copy
    public DefaultListModel makeDefault(ListModel inArray){
        DefaultListModel defaultOut;
        int done = 0; //not done
        if (inArray != null) {
            defaultOut = new DefaultListModel<Loop>();
            // At most 20 entries are copied; the loop ends at the first index the model rejects.
            for (int i = 0; i < 20; i++) { //TODO get rid of array length magic number
                try {
                    defaultOut.addElement(inArray.getElementAt(i));
                } catch (IndexOutOfBoundsException e) {
                    // Reaching the end of a shorter model is detected by the exception, not by
                    // getSize.
                    done = 1; //when we finally hit the end the of the array
                }
                if (done != 0) {
                    break;
                }
            }
            // A null model gives an empty model rather than null.
            return defaultOut;
        }
        else{
            return new DefaultListModel<Loop>();
        }
    }

    //helper to get integer index for a media object
    public int getMediaIndex(Loop lp){
        System.out.println("value changed to" + balanceSlider.getValue());
        //find the media object whose source matches the selection
        String compare = "file:///" + lp.getFile();
        MultiMediaPlayer tempPlayer = this.replay.player;
        int mediaIndex = 0;
        // Twenty player slots are scanned; the first one whose media source equals the file URI
        // wins.
        for (int i = 0; i < 20; i++){
            String foundString = tempPlayer.getIndividualPlayer(i).player.getMedia().getSource();
            System.out.println(foundString);
            if (foundString.equals(compare)){
                System.out.println("please?");
                mediaIndex = tempPlayer.getIndividualPlayer(i).index;
                break;
            }
        }
        // When no source matches, 0 is returned, so changes fall through to slot 0.
        return mediaIndex;
    }

    public void setPlayer(MultiMediaPlayer player){
        this.player = player;
    }

    //inner class for a single object
    public class Loop{
        /**
         * toString returns this, so the lists display the name.
         */
        String name; //the name of the sound
        String file; //the file path associated with it

        public Loop(){

        }
        public String toString(){
            return name;
        }

        public Loop(String n){
            name = n;
        }

        public Loop(String n, String f){
            name = n;
            file = f;
        }

        public void setFile(String f){
            file = f;
        }

        public void setName(String n){
            name = n;
        }
        public String getFile(){
            return file;
        }
    }
}
