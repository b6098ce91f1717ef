/*
 * Builds the replay window for one Apollo mission and keeps all of its views on a single mission
 * clock. The constructor creates the search and transcript panels and hands them, with this
 * window, to Mission. It then lays out the clock controls at the top, the timeline and hour slider
 * on the left, and two tabbed views side by side, with most parts appearing once in each view.
 * Each jump made from the slider, the timeline or a flight plan page goes through shiftClock.
 * shiftClock resets the clock, starts the clip covering the new MET, restarts the mixer and calls
 * metClockTick. metClockTick pushes one MET to every view; the fields inVideo and lastUtterance
 * remember the previous call, so clips and running links change only when the MET enters a new TV
 * region or utterance.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import javafx.application.Platform;

/* The Apollo Mission Replay
 *    REPLAY.JAVA
 * Replay starts a mission, builds its two views and keeps every part on the mission clock.
 * Usage: Replay [mission], mission 11, 14, 15, 16 or 17 (11 when none is given); the data
 * are read from data/aNN/ in the working directory.
 */
public class Replay extends JFrame {

	// JavaFX media refuse to work until the JavaFX runtime is started.
	static {
		// The static block runs once, when the class is initialised, so the JavaFX runtime is
		// started a single time per JVM however many windows are built.
		Platform.startup(new Runnable() { public void run() {} });
	}

	// Filled in by Mission's constructor
	public SearchResults cmSearchResultsPanel, cmSearchResultsPanel2, lmSearchResultsPanel,
			lmSearchResultsPanel2, tecSearchResultsPanel, tecSearchResultsPanel2;
	/**
	 * One transcript page panel per transcript per view; metClockTick passes both panels of a pair
	 * to the same setUtterance call.
	 */
	public ImagePanel cmTrPanel1, cmTrPanel2, lmTrPanel1, lmTrPanel2, tecTrPanel1, tecTrPanel2;

	/**
	 * A single player serves the whole window: the TV tab in view1 and the Loops panel in view2
	 * share it.
	 */
	public MultiMediaPlayer player;
	Mission mission;
	MetClock clock;
	String root;
	String missionFolder;
	int missionNum;

	/**
	 * Shows the MET as printed by Met.printable; it is the one readout of where the clock stands.
	 */
	JLabel metLabel = new JLabel();
	JTabbedPane view1 = new JTabbedPane();
	JTabbedPane view2 = new JTabbedPane();
	JScrollPane cmScroll1, cmScroll2, lmScroll1, lmScroll2, tecScroll1, tecScroll2;
	JScrollPane afjScroll1 = new JScrollPane(), afjScroll2 = new JScrollPane();
	JScrollPane alsjScroll1 = new JScrollPane(), alsjScroll2 = new JScrollPane();
	ImagePanel cmFpPanel1 = new ImagePanel(), cmFpPanel2 = new ImagePanel();
	ImagePanel lmFpPanel1 = new ImagePanel(), lmFpPanel2 = new ImagePanel();
	ImagePanel cdrPanel = new ImagePanel(), lmpPanel = new ImagePanel();
	JProgressBar cdrBar = new JProgressBar(0, 120), lmpBar = new JProgressBar(0, 120);
	MixerPanelList mixer, mixer2;
	InterviewResults interviews;
	RunningPane runningPane;
	RoomPanel room;
	/**
	 * Whether the MET of the previous tick lay in a TV region; a clip is started only on the step
	 * from outside to inside.
	 */
	boolean inVideo = false;
	/**
	 * Starts at -1, so the first utterance index seen counts as new unless that index is itself
	 * -1.
	 */
	int lastUtterance = -1;

	public Replay(int missionNum) throws Exception {
		super("Apollo " + missionNum + " Replay");
		this.missionNum = missionNum;
		// The canonical working directory with backslashes turned to slashes, so every later path
		// can be joined with "/"; for example C:\replay becomes C:/replay/data/.
		root = new File("").getCanonicalPath().replace('\\', '/') + "/data/";
		// For mission 11 this is root + "a11/".
		missionFolder = root + "a" + missionNum + "/";

		cmSearchResultsPanel = new SearchResults(root, "cm", this);
		cmSearchResultsPanel2 = new SearchResults(root, "cm", this);
		lmSearchResultsPanel = new SearchResults(root, "lm", this);
		lmSearchResultsPanel2 = new SearchResults(root, "lm", this);
		tecSearchResultsPanel = new SearchResults(root, "tec", this);
		tecSearchResultsPanel2 = new SearchResults(root, "tec", this);
		cmTrPanel1 = new ImagePanel();
		cmTrPanel2 = new ImagePanel();
		lmTrPanel1 = new ImagePanel();
		lmTrPanel2 = new ImagePanel();
		tecTrPanel1 = new ImagePanel();
		tecTrPanel2 = new ImagePanel();

		// Mission receives this window only after the six search panels and six transcript panels
		// above exist.
		mission = new Mission(root, "a" + missionNum + "/", "Apollo " + missionNum, this, 0.35, 0.35, 0.35);
		player = new MultiMediaPlayer();
		// The clock is built after the mission because it takes the mission's timeline.
		clock = new MetClock(this, mission.timeline);

		// North: the clock's controls
		JPanel controls = new JPanel();
		JButton play = new JButton("Play/Pause");
		play.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				togglePlay();
			}
		});
		JButton next = new JButton("Next clip");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The clip is marked running before nextVideo picks the next clip. showTv follows
				// because the player's video component is replaced, and the mixer restarts at
				// clock.met, which nextVideo may have moved to the new clip's MET.
				mission.video.setRunning(true);
				mission.video.nextVideo(null, clock);
				showTv();
				mixer.startPlaying(clock.met);
				metClockTick(clock.met);
			}
		});
		controls.add(play);
		controls.add(next);
		controls.add(metLabel);

		// West: the timeline strip and the hours slider
		final JSlider slider = mission.timeline.createSlider();
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Acts only once a drag ends, so a drag moves the clock once rather than at every
				// step; the value is whole hours, so 1 gives 001:00:00.
				if (!slider.getValueIsAdjusting())
					shiftClock(new Met(slider.getValue()));
			}
		});
		mission.timeline.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				shiftClock(mission.timeline.clickMet(e.getX(), e.getY()));
			}
		});
		JPanel west = new JPanel(new BorderLayout());
		west.add(mission.timeline, BorderLayout.CENTER);
		west.add(slider, BorderLayout.EAST);

		// Centre: two views, each with its own instance of every part
		String lm = missionNum == 11 ? "PAO" : "LM";
		// Tabs appear in the order of these addTab calls, which fixes the tab order in each view.
		cmScroll1 = page(view1, "CM", cmTrPanel1);
		cmScroll2 = page(view2, "CM", cmTrPanel2);
		lmScroll1 = page(view1, lm, lmTrPanel1);
		lmScroll2 = page(view2, lm, lmTrPanel2);
		tecScroll1 = page(view1, "TEC", tecTrPanel1);
		tecScroll2 = page(view2, "TEC", tecTrPanel2);
		search(view1, "CM search", cmSearchResultsPanel);
		search(view2, "CM search", cmSearchResultsPanel2);
		search(view1, lm + " search", lmSearchResultsPanel);
		search(view2, lm + " search", lmSearchResultsPanel2);
		search(view1, "TEC search", tecSearchResultsPanel);
		search(view2, "TEC search", tecSearchResultsPanel2);
		flightPlan(view1, "CM FP", mission.cmFp, cmFpPanel1);
		flightPlan(view2, "CM FP", mission.cmFp, cmFpPanel2);
		flightPlan(view1, "LM FP", mission.lmFp, lmFpPanel1);
		flightPlan(view2, "LM FP", mission.lmFp, lmFpPanel2);
		// The second view's pane is read first so it can be given to afj1, whose highlight later
		// receives the scroll bars of both views; the ALSJ pair below follows the same order.
		JEditorPane afjPane2 = mission.afj2.readHtml(afjScroll2, root, "alj1.htm", null);
		mission.afj1.readHtml(afjScroll1, root, "alj1.htm", afjPane2);
		JEditorPane alsjPane2 = mission.alsj2.readHtml(alsjScroll2, root, "alsj1.htm", null);
		mission.alsj1.readHtml(alsjScroll1, root, "alsj1.htm", alsjPane2);
		view1.addTab("AFJ", afjScroll1);
		view2.addTab("AFJ", afjScroll2);
		view1.addTab("ALSJ", alsjScroll1);
		view2.addTab("ALSJ", alsjScroll2);
		view1.addTab("Map", new JScrollPane(mission.map1.ip));
		view2.addTab("Map", new JScrollPane(mission.map2.ip));
		photoSize(mission.map1.ip, missionFolder + "maps/traverse.jpg");
		photoSize(mission.map2.ip, missionFolder + "maps/traverse.jpg");

		// Mixer tracks: "None", then lists/audio.txt, lists/audio3.txt, audio4.txt, ...
		ArrayList<String> tracks = new ArrayList<String>();
		tracks.add("None");
		String list = "audio.txt";
		while (new File(missionFolder + "lists/" + list).exists()) {
			tracks.add(list);
			// The next name comes from the list length; for example, once audio.txt is added the
			// size is 2 and the loop tries audio3.txt, so audio2.txt is never checked and the
			// search stops at the first missing file.
			list = "audio" + (tracks.size() + 1) + ".txt";
		}
		mixer = new MixerPanelList(missionFolder, tracks.toArray(new String[0]), 0);
		// Only mixer is started, paused and polled by this class; mixer2 is made from it by copy.
		mixer2 = mixer.copy();
		view1.addTab("Mixer", mixer);
		view2.addTab("Mixer", mixer2);

		// Parts shown in one view only
		view1.addTab("TV", player.getVideoPlayer());
		JPanel photos = new JPanel(new GridLayout(1, 2));
		photos.add(photo(cdrPanel, cdrBar));
		photos.add(photo(lmpPanel, lmpBar));
		view1.addTab("Photos", photos);
		interviews = new InterviewResults(this);
		search(view2, "Interviews", interviews);
		runningPane = new RunningPane(this);
		view2.addTab("Running links", new JScrollPane(runningPane));
		view2.addTab("Loops", new AudioPanel(missionFolder, this, player));
		// The control room exists only for Apollo 11; room stays null otherwise, and metClockTick
		// checks for that.
		if (missionNum == 11) {
			room = new RoomPanel(root);
			photoSize(room, missionFolder + "photos/controlroom.png");
			view2.addTab("Control room", new JScrollPane(room));
		}

		JPanel views = new JPanel(new GridLayout(1, 2));
		views.add(view1);
		views.add(view2);
		getContentPane().add(controls, BorderLayout.NORTH);
		getContentPane().add(west, BorderLayout.WEST);
		getContentPane().add(views, BorderLayout.CENTER);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(1500, 950);

		// Runs last, when every view exists, so the first tick reaches all of them at 000:00:00.
		shiftClock(new Met(0));
	}

	// The map's stops and the consoles' boxes are in their photo's own pixels, so the panel takes the photo's size
	private void photoSize(ImagePanel panel, String file) {
		Image photo = new ImageIcon(file).getImage();
		// ImageIcon waits for the image to load, so the photo's width and height are known here.
		panel.setPreferredSize(new Dimension(photo.getWidth(null), photo.getHeight(null)));
	}

	// A transcript page view: the panel at the page image's size in its scroll pane
	private JScrollPane page(JTabbedPane view, String title, ImagePanel panel) {
		// Transcript pages and flight plan pages both use this fixed 707 by 881 size.
		panel.setPreferredSize(new Dimension(707, 881));
		JScrollPane scroll = new JScrollPane(panel);
		view.addTab(title, scroll);
		return scroll;
	}

	// A search view: a query field above the results; Enter runs the query
	private void search(JTabbedPane view, String title, final SearchResults results) {
		final JTextField query = new JTextField();
		query.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				results.show(query.getText());
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(query, BorderLayout.NORTH);
		panel.add(new JScrollPane(results), BorderLayout.CENTER);
		view.addTab(title, panel);
	}

	// A flight plan view: a click on the page moves the clock, Flip turns to the next page
	private void flightPlan(JTabbedPane view, String title, final FlightPlan plan, final ImagePanel panel) {
		panel.setPreferredSize(new Dimension(707, 881));
		panel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The flight plan turns the click position into a MET.
				shiftClock(plan.clickMet(e.getX(), e.getY()));
			}
		});
		JButton flip = new JButton("Flip");
		flip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Flip changes only the panel of this view.
				plan.flip(null, panel, false);
			}
		});
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JScrollPane(panel), BorderLayout.CENTER);
		p.add(flip, BorderLayout.SOUTH);
		view.addTab(title, p);
	}

	private JPanel photo(ImagePanel panel, JProgressBar bar) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(panel, BorderLayout.CENTER);
		p.add(bar, BorderLayout.SOUTH);
		return p;
	}

	// MultiMediaPlayer.clear() makes a new video component at every setVideo
	private void showTv() {
		// The tab is looked up by title each time, so its position in view1 does not matter.
		view1.setComponentAt(view1.indexOfTab("TV"), player.getVideoPlayer());
	}

	private void togglePlay() {
		// The clock toggles first, so clock.frozen already holds the new state when it sets the
		// clip's running flag and chooses between pausing and resuming the mixer.
		clock.toggle();
		mission.video.setRunning(!clock.frozen);
		player.pause();
		if (clock.frozen)
			mixer.pause();
		else
			mixer.resume();
	}

	// Plays the clip that covers the clock's MET; setVideo restarts the clock
	private void startClip() {
		// The clip is marked running before setVideo, and the TV tab is refreshed afterwards
		// because setVideo gives the player a new component.
		mission.video.setRunning(true);
		mission.video.setVideo(player, clock, true);
		showTv();
	}

	public void shiftClock(Met met) {
		// The clock is reset before startClip, because setVideo reads the clock to choose the
		// clip. The mixer and the tick then use the same MET.
		clock.reset(new Met(met));
		startClip();
		mixer.startPlaying(met);
		metClockTick(clock.met);
	}

	public void metClockTick(Met met) {
		metLabel.setText(met.printable());
		mission.timeline.setMet(met);
		mission.cdrPhotos.setPhoto(met, cdrPanel, cdrBar);
		mission.lmpPhotos.setPhoto(met, lmpPanel, lmpBar);
		mission.cmFp.setPage(met, cmFpPanel1, cmFpPanel2);
		mission.lmFp.setPage(met, lmFpPanel1, lmFpPanel2);
		// A transcript with no scanned pages is skipped; Apollo 11 has no TEC pages.
		if (mission.cmScanned.exists())
			mission.cmScanned.setUtterance(met, cmTrPanel1, cmTrPanel2, cmScroll1, cmScroll2);
		if (mission.lmScanned.exists())
			mission.lmScanned.setUtterance(met, lmTrPanel1, lmTrPanel2, lmScroll1, lmScroll2);
		if (mission.tecScanned.exists())
			mission.tecScanned.setUtterance(met, tecTrPanel1, tecTrPanel2, tecScroll1, tecScroll2);
		// The first journal of each pair holds both panes, so one call with both scroll bars
		// updates both views.
		mission.afj1.highlight(met, afjScroll2.getVerticalScrollBar(), afjScroll1.getVerticalScrollBar());
		mission.alsj1.highlight(met, alsjScroll2.getVerticalScrollBar(), alsjScroll1.getVerticalScrollBar());
		mission.map1.plotLocation(met);
		mission.map2.plotLocation(met);

		// Entering a TV region starts the clip that covers it
		boolean nowInVideo = mission.timeline.inVideoRegion(met);
		if (nowInVideo && !inVideo)
			startClip();
		inVideo = nowInVideo;

		// A chosen mixer track plays from the clock's MET
		if (mixer.getSelected() > 0 && !mixer.isPlaying())
			mixer.startPlaying(met);

		// A new CM utterance brings its running links and, for Apollo 11, its speaker's console
		if (mission.cmScanned.exists()) {
			// The running links and the console box change only when the utterance index changes,
			// not at every tick inside the same utterance.
			int u = mission.cmScanned.getUtteranceIndex(met);
			if (u != lastUtterance) {
				lastUtterance = u;
				ScannedUtterance utterance = mission.cmScanned.getUtterance(u);
				runningPane.display(Link.internalSearch(utterance.words()), utterance.words());
				if (room != null) {
					// The room is cleared first, so only the current speaker is boxed.
					room.clearPeople();
					room.addPerson(utterance.ocrSpeaker());
					room.repaint();
				}
			}
		}
	}

	public int getMissionNum() {
		return missionNum;
	}

	public static void main(String[] args) throws Exception {
		// With no argument the mission is 11; an argument that is not a number makes parseInt
		// throw before any window is built.
		new Replay(args.length > 0 ? Integer.parseInt(args[0]) : 11).setVisible(true);
	}
}
