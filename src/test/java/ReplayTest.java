/*
 * Starts one Apollo 11 replay window for all tests after writing a loops list and building the
 * interview index. Each test drives that window through shiftClock, buttons, synthetic clicks,
 * direct clock ticks and reflection, then checks the MET label, the images panels show, rendered
 * pixels and player state. The tests share the single window and its clock, so each one sets its
 * own MET first instead of relying on where the previous test left it. Most actions and checks run
 * inside onEdt, so that no clock tick falls between them. After the last test the loops list is
 * deleted and the window disposed.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts Replay on the Apollo 11 sample (data/a11) and checks what each view shows after an action. */
public class ReplayTest {

	/**
	 * Shared by every test; built once in start.
	 */
	static Replay replay;
	/**
	 * Written in start with two loops and deleted in end.
	 */
	static File loops = new File("data/a11/lists/flightloops.txt");

	interface Action { void run() throws Exception; }

	// Runs on the event thread, where the clock ticks, so no tick falls between an action and its checks
	static void onEdt(final Action a) throws Exception {
		// A failed assertion is an AssertionError, so Errors are rethrown as Errors and checked
		// exceptions as Exceptions, and the test fails on the calling thread.
		final Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try { a.run(); } catch (Throwable t) { thrown[0] = t; }
			}
		});
		if (thrown[0] instanceof Exception) throw (Exception) thrown[0];
		if (thrown[0] != null) throw (Error) thrown[0];
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up the class chain, so a field declared in a superclass is found too; at Object
		// the NoSuchFieldException propagates.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c == Object.class) throw e;
			}
	}

	static void shift(String met) {
		replay.shiftClock(new Met(met));
	}

	static String label() {
		return replay.metLabel.getText();
	}

	static BufferedImage render(Component c) {
		// Paints at the component's current size; a component not yet laid out has width 0, and
		// BufferedImage throws on that, which is one reason start shows the window and waits.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(image.getGraphics());
		return image;
	}

	static boolean rowHas(BufferedImage image, int y, Color color) {
		for (int x = 0; x < image.getWidth(); x++)
			if (image.getRGB(x, y) == color.getRGB()) return true;
		return false;
	}

	// Whether this process holds a file of that name open (Linux)
	static boolean open(String name) throws Exception {
		// Each entry in /proc/self/fd resolves to the file that descriptor holds open, so this
		// works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().endsWith("/" + name)) return true;
		return false;
	}

	static void click(Component c, int x, int y) {
		// Calls the listeners directly instead of posting to the event queue, so the handler has
		// finished when this returns.
		for (java.awt.event.MouseListener l : c.getMouseListeners())
			l.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
	}

	static <T extends Component> T find(Component root, Class<T> type, String text) {
		// Text is compared only for buttons: with a non-null text, a component of any other type
		// never matches.
		if (type.isInstance(root) && (text == null || (root instanceof JButton && text.equals(((JButton) root).getText()))))
			return type.cast(root);
		if (root instanceof java.awt.Container)
			for (Component c : ((java.awt.Container) root).getComponents()) {
				T found = find(c, type, text);
				if (found != null) return found;
			}
		return null;
	}

	static Image shown(ImagePanel panel) throws Exception {
		return (Boolean) field(panel, "imagePresent") ? (Image) field(panel, "image") : null;
	}

	static Image file(String name) {
		// assertSame with this image depends on the toolkit returning its cached Image for the
		// same path the application loaded.
		return Toolkit.getDefaultToolkit().getImage(new File("data/a11/" + name).getAbsolutePath());
	}

	@BeforeClass
	public static void start() throws Exception {
		String video = new File("data/a11/video/").getAbsolutePath();
		FileWriter w = new FileWriter(loops);
		// One loop per line as "name, path", with the path made absolute.
		w.write("Outboard, " + video + "/ob1.wav\nCapcom, " + video + "/cc1.wav\n");
		w.close();
		// The index is built before the window, so the interview and running-link searches have
		// data.
		new Index();
		replay = new Replay(11);
		replay.setVisible(true);
		// Gives the shown window time to lay out, so components have real sizes before render.
		Thread.sleep(1000);
	}

	@AfterClass
	public static void end() {
		loops.delete();
		replay.dispose();
	}

	@Test
	public void startShowsEveryPartAtMetZero() throws Exception {
		assertEquals("Apollo 11 Replay", replay.getTitle());
		for (String tab : new String[] { "CM", "PAO", "TEC", "CM search", "PAO search", "CM FP", "LM FP", "AFJ", "ALSJ", "Map", "Mixer", "TV", "Photos" })
			assertTrue(tab, replay.view1.indexOfTab(tab) >= 0);
		for (String tab : new String[] { "Interviews", "Running links", "Loops", "Control room" })
			assertTrue(tab, replay.view2.indexOfTab(tab) >= 0);
		assertFalse(replay.mission.tecScanned.exists());
	}

	@Test
	public void playAndPauseRunTheClock() throws Exception {
		onEdt(() -> {
			shift("000:01:00");
			// The clock is toggled only if frozen, so it runs whatever state the previous test
			// left it in.
			if (replay.clock.frozen) replay.clock.toggle();
		});
		Thread.sleep(2500);
		onEdt(() -> {
			// After 2.5 s of real time, at least 2 s of MET must have passed from 000:01:00.
			assertTrue(new Met(label()).diff(new Met("000:01:00")) >= 2);
			find(replay.getContentPane(), JButton.class, "Play/Pause").doClick();
			assertTrue(replay.clock.frozen);
		});
		// Read after the pause; 1.5 s later the label must be unchanged.
		String paused = label();
		Thread.sleep(1500);
		assertEquals(paused, label());
	}

	@Test
	public void sliderTimelineAndNextClipJump() throws Exception {
		onEdt(() -> {
			JSlider slider = find(replay.getContentPane(), JSlider.class, null);
			// setValue outside a drag fires the change listener at once, so the label already
			// reads 001:00:00.
			slider.setValue(1);
			assertEquals("001:00:00", label());
			shift("000:00:00");
			// 10 pixels below the axis at 30 seconds a pixel
			click(replay.mission.timeline, 0, 29);
			assertEquals("000:05:00", label());
			JButton next = find(replay.getContentPane(), JButton.class, "Next clip");
			next.doClick();
			assertEquals("000:00:00", label());
			assertEquals("tv1.mpg", replay.mission.video.getFileName());
			// Stands in for one tick of the clock.
			replay.clock.actionPerformed(null);
			next.doClick();
			assertEquals("000:01:00", label());
			assertEquals("cc1.wav", replay.mission.video.getFileName());
			// The clip list wraps, so two more clips after cc1.wav bring it back to tv1.mpg at
			// 000:00:00.
			next.doClick();
			next.doClick();
			assertEquals("000:00:00", label());
			assertEquals("tv1.mpg", replay.mission.video.getFileName());
		});
	}

	@Test
	public void transcriptPagesBoxTheCurrentUtteranceInBothViews() throws Exception {
		onEdt(() -> {
			shift("000:04:35");
			// The 000:04:30 utterance starts at 1680 on page 1; page coordinates are scaled by 0.35
			for (ImagePanel panel : new ImagePanel[] { replay.cmTrPanel1, replay.cmTrPanel2 }) {
				assertSame(file("transcript/cm/images/0001.jpg"), shown(panel));
				// 1680 × 35 / 100 = 588, and the row checked is 7 above it, 581.
				assertTrue(rowHas(render(panel), 1680 * 35 / 100 - 7, Color.blue));
			}
			Rectangle view = replay.cmScroll2.getViewport().getViewRect();
			// The second view must be scrolled so that y 588 is visible.
			assertTrue(view.contains(view.x, 1680 * 35 / 100));
			shift("000:05:00");
			assertSame(file("transcript/cm/images/0002.jpg"), shown(replay.cmTrPanel1));
			// On page 2 the utterance starts at 300, so the row checked is 300 × 35 / 100 − 7 =
			// 98.
			assertTrue(rowHas(render(replay.cmTrPanel2), 300 * 35 / 100 - 7, Color.blue));
			assertSame(file("transcript/pao/images/0002.jpg"), shown(replay.lmTrPanel1));
		});
	}

	@Test
	public void searchRowsSortAndMoveTheClock() throws Exception {
		onEdt(() -> {
			// A second load of the same mission must not index the utterances twice
			new Mission(replay.root, "a11/", "Apollo 11", replay, 0.35, 0.35, 0.35);
			SearchResults cm = replay.cmSearchResultsPanel;
			cm.show("smoother");
			assertEquals(1, cm.getRowCount());
			assertEquals("000:00:45", cm.getValueAt(0, 0));
			assertEquals("CDR", cm.getValueAt(0, 1));
			cm.show("checklist");
			assertTrue(cm.getRowCount() > 1);
			// METs are fixed-width strings, so string order is time order; rows come ascending.
			assertTrue(((String) cm.getValueAt(0, 0)).compareTo((String) cm.getValueAt(1, 0)) < 0);
			// A click on the MET header reverses the order
			click(cm.getTableHeader(), 5, 5);
			assertTrue(((String) cm.getValueAt(0, 0)).compareTo((String) cm.getValueAt(1, 0)) > 0);
			String latest = (String) cm.getValueAt(0, 0);
			// Selecting a row moves the clock to that row's MET.
			cm.setRowSelectionInterval(0, 0);
			assertEquals(latest, label());
			// Apollo 11's LM tab searches the PAO transcript
			replay.lmSearchResultsPanel2.show("telemetry");
			assertEquals("PAO", replay.lmSearchResultsPanel2.getValueAt(0, 1));
			// The last utterance of a transcript is indexed at its own MET
			cm.show("quiet");
			assertEquals("000:09:40", cm.getValueAt(0, 0));
			// The not-found row keeps nothing of the previous search
			cm.show("zebra");
			// The not-found row leaves both cells null.
			assertNull(cm.getValueAt(0, 0));
			assertNull(cm.getValueAt(0, 1));
		});
	}

	@Test
	public void flightPlanPageFollowsClicksAndFlips() throws Exception {
		onEdt(() -> {
			shift("000:04:50");
			assertSame(file("flightplan/cmfp2.jpg"), shown(replay.cmFpPanel1));
			assertSame(file("flightplan/cmfp2.jpg"), shown(replay.cmFpPanel2));
			// Page 2 runs 000:04:00 to 000:08:00 over its left (x 60) then right (x 400) timeline, y 80 to 840
			click(replay.cmFpPanel1, 60, 460);
			assertEquals("000:05:00", label());
			click(replay.cmFpPanel2, 400, 80);
			assertEquals("000:06:00", label());
			// Three steps up: the viewport, its scroll pane, then the panel that also holds the
			// Flip button.
			JButton flip = find(replay.cmFpPanel1.getParent().getParent().getParent(), JButton.class, "Flip");
			flip.doClick();
			assertSame(file("flightplan/cmfp3.jpg"), shown(replay.cmFpPanel1));
			flip.doClick();
			// Flipping past page 3 wraps to page 1.
			assertSame(file("flightplan/cmfp1.jpg"), shown(replay.cmFpPanel1));
		});
	}

	@Test
	public void photosShowTheLastTwoMinutes() throws Exception {
		onEdt(() -> {
			shift("000:04:50");
			// cdr2 has no time of its own: it falls halfway between cdr1 (000:04:20) and cdr3 (000:05:20)
			assertSame(file("photos/cdr2.jpg"), shown(replay.cdrPanel));
			// cdr2 is placed at 000:04:50, exactly the clock's MET, so its bar reads 0.
			assertEquals(0, replay.cdrBar.getValue());
			assertSame(file("photos/lmp2.jpg"), shown(replay.lmpPanel));
			assertEquals(5, replay.lmpBar.getValue());
			// The last photo of a list shows with its own age
			shift("000:07:05");
			assertSame(file("photos/cdr7.jpg"), shown(replay.cdrPanel));
			assertEquals(5, replay.cdrBar.getValue());
			shift("000:02:00");
			// At 000:02:00 neither list has a photo to show.
			assertNull(shown(replay.cdrPanel));
			assertNull(shown(replay.lmpPanel));
		});
	}

	@Test
	public void journalsHighlightTheMetInBothViews() throws Exception {
		// The shift and the checks run as separate event-thread tasks, so anything the shift
		// queued on that thread runs in between.
		onEdt(() -> shift("000:04:55"));
		onEdt(() -> {
			for (JEditorPane pane : new JEditorPane[] { (JEditorPane) replay.afjScroll1.getViewport().getView(),
					(JEditorPane) replay.afjScroll2.getViewport().getView() }) {
				Highlighter.Highlight[] h = pane.getHighlighter().getHighlights();
				assertEquals(1, h.length);
				// Nine characters, the length of a printed MET such as 000:04:55.
				assertEquals("000:04:55", pane.getDocument().getText(h[0].getStartOffset(), 9));
				assertTrue(pane.getVisibleRect().contains(0, pane.modelToView(h[0].getStartOffset()).y));
			}
		});
		// An Apollo 16 flight journal page whose only MET wrapped past its bold paragraph loads unhighlighted
		File root = new File("target/journal").getAbsoluteFile();
		new File(root, "a16/lists").mkdirs();
		new File(root, "a16/journals").mkdirs();
		write(new File(root, "a16/lists/alj.txt"), "alj1.htm 000:00:00\n");
		// The page's only MET follows a line break inside the bold tag.
		write(new File(root, "a16/journals/alj1.htm"), "<p class=\"ob\"><b>\n100 00 00</b> The crew wakes.</p>\n");
		onEdt(() -> {
			Journal afj = new Journal("Apollo Flight Journal", "a16/");
			afj.findUtterances(root + "/a16/", "alj", 1);
			JEditorPane pane = new JEditorPane();
			JScrollPane scroll = new JScrollPane();
			afj.readHtml(scroll, root + "/", "alj1.htm", pane);
			afj.highlight(new Met("100:00:00"), scroll.getVerticalScrollBar(), scroll.getVerticalScrollBar());
			assertEquals(0, pane.getHighlighter().getHighlights().length);
		});
	}

	static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	@Test
	public void mapPlotsTheCrewOnAndBetweenStops() throws Exception {
		onEdt(() -> {
			shift("000:04:50");
			// At 000:04:50 the crew is past Ridge (000:04:30), so the point stays on Ridge at 350,
			// 300.
			assertEquals(350, field(replay.mission.map1.ip, "x"));
			assertEquals(300, field(replay.mission.map2.ip, "y"));
			// Halfway from Tower (000:03:00, 200 400) to Ridge (000:04:30, 350 300)
			shift("000:03:45");
			// Halfway: x = 200 + (350 − 200) / 2 = 275 and y = 400 + (300 − 400) / 2 = 350.
			assertEquals(275, field(replay.mission.map2.ip, "x"));
			assertEquals(350, field(replay.mission.map1.ip, "y"));
			assertTrue((Boolean) field(replay.mission.map1.ip, "point"));
		});
	}

	@Test
	public void timelineBarMarksTheMet() throws Exception {
		onEdt(() -> {
			shift("000:05:00");
			BufferedImage strip = render(replay.mission.timeline);
			// 19 pixels of margin, then 30 seconds a pixel
			assertTrue(rowHas(strip, 19 + 300 / 30, Color.red));
			assertFalse(rowHas(strip, 19 + 600 / 30, Color.red));
		});
	}

	@Test
	public void enteringATvRegionStartsItsClip() throws Exception {
		onEdt(() -> {
			shift("000:04:38");
			// 000:04:38 lies before tv2's region, so no clip is set yet.
			assertEquals("N/A", replay.mission.video.getFileName());
			for (int i = 0; i < 3; i++)
				replay.clock.actionPerformed(null);
			assertEquals("tv2.mpg", replay.mission.video.getFileName());
			// The TV tab must hold the player's newest component, which showTv puts there.
			assertSame(replay.player.getVideoPlayer(), replay.view1.getComponentAt(replay.view1.indexOfTab("TV")));
		});
	}

	@Test
	public void loopsPlayWithTheirOwnVolume() throws Exception {
		AudioPanel panel = (AudioPanel) replay.view2.getComponentAt(replay.view2.indexOfTab("Loops"));
		JList<?> possible = (JList<?>) field(panel, "possibleList");
		JList<?> playing = (JList<?>) field(panel, "playingList");
		onEdt(() -> {
			shift("000:01:10");	// cc1.wav from 10 s in; a loop added later starts at its own beginning
			shift("000:03:00");
			possible.setSelectedIndex(0);
			find(panel, JButton.class, "Add").doClick();
			assertEquals(1, playing.getModel().getSize());
		});
		Thread.sleep(2000);
		onEdt(() -> {
			javafx.scene.media.MediaPlayer loop = replay.player.getIndividualPlayer(0).player;
			assertTrue(loop.getMedia().getSource().endsWith("ob1.wav"));
			assertEquals(javafx.scene.media.MediaPlayer.Status.PLAYING, loop.getStatus());
			// Null means the loop plays from its own start.
			assertNull(loop.getStartTime());	// not cc1.wav's 10 s
			((JSlider) field(panel, "volumeSlider")).setValue(40);
			((JSlider) field(panel, "balanceSlider")).setValue(-50);
			// Slider values are hundredths: 40 gives volume 0.4 and −50 gives balance −0.5.
			assertEquals(0.4, loop.getVolume(), 1e-9);
			assertEquals(-0.5, loop.getBalance(), 1e-9);
			playing.setSelectedIndex(0);	// the sliders take the loop's own levels
			// Selecting the loop loads its own levels into the sliders, so its balance stays −0.5.
			assertEquals(-0.5, loop.getBalance(), 1e-9);
			// Removed and added again, the loop heard is the one the sliders set
			find(panel, JButton.class, "Remove").doClick();
			possible.setSelectedIndex(possible.getModel().getSize() - 1);
			find(panel, JButton.class, "Add").doClick();
			((JSlider) field(panel, "volumeSlider")).setValue(30);
			// The volume change must reach the loop just added, found by newestIndex.
			assertEquals(0.3, replay.player.getIndividualPlayer(replay.player.newestIndex).player.getVolume(), 1e-9);
		});
	}

	@Test
	public void mixerPlaysTheChosenTrackInBothViews() throws Exception {
		onEdt(() -> {
			shift("000:04:35");
			find(replay.mixer, JComboBox.class, null).setSelectedIndex(1);
			// One tick lets metClockTick see the selected track and start it.
			replay.clock.actionPerformed(null);
			assertTrue(replay.mixer.isPlaying());
			// The second view's mixer follows the first: it shows Playing, and its soft-left
			// button selects the first mixer's too.
			assertEquals("Playing", ((javax.swing.JLabel) field(replay.mixer2, "label")).getText());
			replay.mixer2.softLeft.doClick();
			assertTrue(replay.mixer.softLeft.isSelected());
			// Outside the track's entries Play/Pause does not bring back the old fragment
			shift("000:04:10");
			JButton play = find(replay.getContentPane(), JButton.class, "Play/Pause");
			// A pause then a resume at 000:04:10, where the track has no entry, must leave the
			// mixer silent.
			play.doClick();
			play.doClick();
			assertFalse(replay.mixer.isPlaying());
			// Next clip moves the mixer to each clip's MET: only tv2's 000:04:40 lies in air1
			shift("000:04:35");
			JButton next = find(replay.getContentPane(), JButton.class, "Next clip");
			for (int i = 0; i < 3; i++) {	// a full round leaves the clip list where it was
				next.doClick();
				// At each clip's MET the mixer plays only if that MET is 000:04:40.
				assertEquals(label().equals("000:04:40"), replay.mixer.isPlaying());
			}
		});
	}

	@Test
	public void controlRoomBoxesTheSpeaker() throws Exception {
		onEdt(() -> {
			shift("000:04:35");
			// At 000:04:35 the speaker is CMP, the only person boxed.
			assertEquals("CMP", replay.room.people[0]);
			assertNull(replay.room.people[1]);
			int[] box = replay.room.getDimensions("CMP");
			// The room list must be closed once it has been read.
			assertFalse("the room list stays open", open("controlroom.txt"));
			// Painting the boxes asks for no further paint
			final boolean[] again = new boolean[1];
			RepaintManager manager = RepaintManager.currentManager(replay.room);
			// The temporary manager records any repaint asked for the room while it renders; the
			// old manager is restored right after.
			RepaintManager.setCurrentManager(new RepaintManager() {
				public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
					again[0] |= c == replay.room;
				}
			});
			BufferedImage room = render(replay.room);
			RepaintManager.setCurrentManager(manager);
			// The box is read as x, y, width, height, so this row runs through its vertical
			// middle.
			assertTrue(rowHas(room, box[1] + box[3] / 2, Color.yellow));
			assertFalse(again[0]);
		});
	}

	@Test
	public void runningLinksFollowTheUtterance() throws Exception {
		onEdt(() -> {
			shift("000:00:50");
			RunningPane links = replay.runningPane;
			assertEquals(8, links.getRowCount());
			// The newest answer is on top, under the interviewee's full name from names.txt
			String answer = String.valueOf(links.getValueAt(1, 0));
			// (?s) lets the dot match line breaks, so the name may sit on any line of the cell.
			assertTrue(answer, answer.matches("(?s).*(Hollis Brandt \\(Recovery technician\\)|Nadine Esposito):.*"));
			assertTrue(answer, answer.toLowerCase().contains("redstone"));
		});
	}
}
