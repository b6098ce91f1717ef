import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import javax.media.ControllerEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

// Clips, AudioPlayer and the mixer on the sample's data/a11 lists, with the stand-ins of stubs/ (README)
public class MediaTest {
	static String a11;

	@BeforeClass
	public static void setUp() throws Exception {
		Class.forName("Replay");	// its static block starts JavaFX, once per JVM
		a11 = new File("data/a11").getCanonicalPath() + "/";
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
	}

	// Clips: tv2.mpg runs 000:04:40-000:05:10 with offset 10, cc1.wav 000:01:00-000:01:20
	@Test
	public void clipPlaysFromTheClockInItsList() throws Exception {
		Video video = new Video(a11, "video.txt");
		MultiMediaPlayer player = new MultiMediaPlayer();
		MetClock clock = new MetClock(null, null);	// no Replay: stopped before it ticks
		List<ControllerEvent> events = new Vector<ControllerEvent>();
		boolean[] clockRan = {false};
		clock.met = new Met("000:04:50");
		assertEquals(javafx.util.Duration.ZERO, player.getCurrentTime());	// nothing set yet
		SwingUtilities.invokeAndWait(() -> {
			video.setRunning(true);
			video.setVideo(player, clock, true);
			clock.stop();
			player.getVideoPlayer().addControllerListener(e -> {	// called after Video's own
				events.add(e);
				clockRan[0] |= !clock.frozen;
				clock.stop();
			});
		});
		waitFor(() -> events.stream().anyMatch(e -> e instanceof PrefetchCompleteEvent));
		assertTrue(events.stream().anyMatch(e -> e instanceof RealizeCompleteEvent));
		assertTrue(events.stream().anyMatch(e -> e instanceof PrefetchCompleteEvent));
		assertTrue(clockRan[0]);
		assertEquals("tv2.mpg", video.getFileName());
		assertNotNull(player.getVideoPlayer().getVisualComponent());
		double t = player.getVideoPlayer().getMediaTime().getSeconds();
		assertTrue("media time " + t, t >= 20 && t < 23);	// offset 10 + 10 s into the clip
		assertEquals(0, video.checkTime().diff(clock.met), 2);

		clock.met = new Met("000:01:10");
		SwingUtilities.invokeAndWait(() -> {
			video.setVideo(player, clock, true);
			clock.stop();
		});
		assertEquals("cc1.wav", video.getFileName());
		javafx.scene.media.MediaPlayer wav = player.getIndividualPlayer(0).player;
		waitFor(() -> wav.getStatus() == javafx.scene.media.MediaPlayer.Status.PLAYING);
		assertEquals(javafx.scene.media.MediaPlayer.Status.PLAYING, wav.getStatus());
		assertTrue(wav.getCurrentTime().toSeconds() >= 10);	// started 10 s into the clip
		// A player replaced in its slot is released, and so is one that clear drops
		player.setMediaAt(new javafx.scene.media.Media(wav.getMedia().getSource()), 0);
		javafx.scene.media.MediaPlayer again = player.getIndividualPlayer(0).player;
		waitFor(() -> again.getStatus() == javafx.scene.media.MediaPlayer.Status.PLAYING);
		SwingUtilities.invokeAndWait(player::clear);
		waitFor(() -> wav.getStatus() == javafx.scene.media.MediaPlayer.Status.DISPOSED
				&& again.getStatus() == javafx.scene.media.MediaPlayer.Status.DISPOSED);
		assertEquals(javafx.scene.media.MediaPlayer.Status.DISPOSED, wav.getStatus());
		assertEquals(javafx.scene.media.MediaPlayer.Status.DISPOSED, again.getStatus());
	}

	// AudioPlayer: audio.txt's air1.mp3 covers 002:45:00-002:45:40
	@Test
	public void audioPlayerPlaysTheClipAtTheMet() throws Exception {
		AudioPlayer audio = new AudioPlayer(a11, "audio.txt");
		audio.startPlaying(new Met("002:45:18"));
		Clip clip = audio.getClip();
		assertTrue(clip.isOpen());
		waitFor(() -> clip.getMicrosecondPosition() > 18500000);
		assertTrue(clip.getMicrosecondPosition() > 18500000);	// played on from 18 s
		assertTrue(audio.setBalance(-1));
		audio.setVolume(0.5f);
		// Soft is half the amplitude, about -6 dB
		assertEquals(-6.02, ((FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN)).getValue(), 0.1);
		// Moved within its entry after it ended, the clip plays again from there
		waitFor(() -> !clip.isRunning());
		audio.startPlaying(new Met("002:45:20"));
		waitFor(() -> clip.getMicrosecondPosition() > 20500000);
		assertTrue(clip.getMicrosecondPosition() > 20500000);
		audio.stopPlaying();
		assertFalse(clip.isOpen());
		// Started again after a stop, the clip is read afresh and plays on from 20 s
		audio.startPlaying(new Met("002:45:20"));
		Clip again = audio.getClip();
		waitFor(() -> again.getMicrosecondPosition() > 20500000);
		assertTrue(again.getMicrosecondPosition() > 20500000);
		// A MET that no entry covers stops it, and so does an entry whose clip is missing
		audio.startPlaying(new Met("002:46:00"));
		assertFalse(again.isOpen());
		File dir = Files.createTempDirectory("audio").toFile();
		new File(dir, "lists").mkdir();
		Files.createSymbolicLink(new File(dir, "video").toPath(), Paths.get(a11, "video"));
		Files.write(new File(dir, "lists/audio.txt").toPath(), "000:00:00 000:00:30 air1.mp3\n000:00:30 000:01:00 gone.mp3\n".getBytes());
		AudioPlayer missing = new AudioPlayer(dir + "/", "audio.txt");
		missing.startPlaying(new Met("000:00:10"));
		missing.startPlaying(new Met("000:00:40"));
		assertFalse(missing.getClip().isOpen());
	}

	// Mixer: audio3.txt's air1.mp3 covers 000:04:50-000:05:20 with offset 5
	@Test
	public void mixerPlaysTheTrackFromTheMet() throws Exception {
		MixerPanelList mixer = new MixerPanelList(a11, new String[] {"None", "One", "Two"}, 2);
		mixer.startPlaying(new Met("000:05:00"));
		assertEquals("air1", mixer.currentFile);
		assertTrue(mixer.isPlaying());
		waitFor(() -> mixer.track.done);
		assertTrue(mixer.track.done);
		// from 15 s into the file (offset 5 + 10 s) to the entry's end, 20 s later
		assertEquals(20.0, mixer.track.line.getMicrosecondPosition() / 1e6, 0.2);
		assertEquals(1, mixer.track.changeBalance(-1.0f));
		// After that track's end, a new MET plays: the mono clip from offset 10 to its end at 20 s
		mixer.startPlaying(new Met("000:08:00"));
		waitFor(() -> mixer.track.done);
		assertTrue(mixer.track.done);
		assertEquals(10.0, mixer.track.line.getMicrosecondPosition() / 1e6, 0.2);
		// A track replaced while it drains its line ends, though the drain swallows the interrupt,
		mixer.startPlaying(new Met("000:05:00"));
		Thread draining = mixer.thread;
		waitFor(() -> draining.getState() == Thread.State.TIMED_WAITING);
		mixer.startPlaying(new Met("000:08:00"));
		draining.join(5000);
		assertFalse(draining.isAlive());
		// and one replaced while it still skips to its offset leaves the new one playing
		mixer.startPlaying(new Met("000:05:00"));
		Thread replaced = mixer.thread;
		mixer.startPlaying(new Met("000:08:00"));
		replaced.join(5000);
		assertEquals("mono1", mixer.currentFile);
		waitFor(() -> mixer.track.done);
		assertTrue(mixer.track.done);
		SwingUtilities.invokeAndWait(mixer.thread::interrupt);	// from the event thread, as in the program
		mixer.thread.join(5000);
	}
}
