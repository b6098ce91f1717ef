import javafx.scene.media.AudioClip;
import javafx.scene.media.Media;
import javafx.util.Duration;

import javax.media.Controller;
import javax.media.Time;
import javax.media.bean.playerbean.MediaPlayer;

/**
 * Holds up to MAX_CHANNELS JavaFX audio channels plus one separate JMF video player.
 */
public class MultiMediaPlayer
{
	public static void main(String [] args)
	{
		AudioClip clip = new AudioClip("file:///C:/Users/user/Music/iTunes/iTunes%20Media/Music/The%20Strokes/Is%20This%20It/11%20Take%20it%20Or%20Leave%20it.m4a");
		clip.setVolume(1.0);
		clip.play();
		// The main thread waits 10000 ms so the clip can play before exit.
		try{ Thread.sleep(10000); } catch (Exception e){}
	}

	/*
	 * This is the core of the player. The Replay class has a MultiMediaPlayer
	 * object, which handles multiple audio players, but handles video separately.
	 */

	private final int  MAX_CHANNELS       = 20;
	private MediaPlayer            videoPlayer;
	
	//Individual audio channels are represented by SinglePlayer object
	private SinglePlayer     []       players;
	private Duration          []       startTimes;
	private Time               videoStartTime;
	/**
	 * A value of -1 means the video was set last. A value of 0 or more is the audio slot set last.
	 */
	int                       newestIndex;
	boolean                   playing;

	public MultiMediaPlayer()
	{
		videoPlayer = new MediaPlayer();
		videoPlayer.setPlaybackLoop(false);			//I don't seem to need this, but whatever
		videoPlayer.setControlPanelVisible(false);	//This seems to be turned on, somehow, to start with.
		players = new SinglePlayer [MAX_CHANNELS];
		startTimes = new Duration [MAX_CHANNELS];
		playing = false;
	}

	/*
	 * MPEG sources go to the video player (returns -1); any other source is
	 * added as a new audio channel.
	 */

	public int setArbitMedia(String source)
	{
		// The check is case-sensitive and requires ".mpg" after position 0, so a source that
		// starts with ".mpg" goes to audio.
		if (source.indexOf(".mpg") > 0)
		{
			newestIndex = -1;
			videoPlayer.setMediaLocation(source);
			videoPlayer.realize();
			return -1;
		}
		else return appendMedia(source);
	}

	public int appendMedia(String source)
	{
		return appendMedia(new Media(source));
	}

	/**
	 * Fills the first slot that is empty or already holds the same source (a removed loop added
	 * again), so slots stay contiguous, and returns its index, or -2 when all 20 slots are taken.
	 */
	public int appendMedia(Media media)
	{
		for (int i = 0; i < players.length; i ++)
		{
			if (players[i] == null || players[i].player.getMedia().getSource().equals(media.getSource()))
			{
				if (players[i] != null) players[i].player.dispose();
				players[i] = new SinglePlayer(media, i);
				newestIndex = i;
				return i;
			}
		}
		return -2;
	}

	/**
	 * Stops the matching player but leaves its slot occupied. Returns the slot index, or -2 if no
	 * source matches.
	 */
	public int removeMedia (String source) {
		for (int i=0; i < players.length; i++) {
			if (players [i] != null && players[i].player.getMedia().getSource().equals(source)) {
				players [i].stop();
				return i;
			}
		}
		return -2;
	}

	/**
	 * Replaces the slot's player, releasing the one that was there.
	 */
	public void setMediaAt (Media media, int index) {
		newestIndex = index;
		if (players [index] != null) players [index].player.dispose();
		players [index] = new SinglePlayer (media, index);
	}

	/**
	 * Clears everything first. Returns -1 if the last source was video, otherwise the last index,
	 * or -2 for an empty array.
	 */
	public int setAllMedia (String[] sources) {
		int success = -2;
		this.clear();
		for (int i=0; i < sources.length && i < players.length; i++) {
			if (setArbitMedia (sources[i]) == -1)
				success = -1;
			else
				success = i;
		}
		return success;
	}

	/**
	 * medias must have at most MAX_CHANNELS entries, since no other bound is checked.
	 */
	public void setAllAudio (Media[] medias) {

		for (int i=0; i < medias.length; i++) {
			if (players [i] != null) players [i].player.dispose();
			players [i] = new SinglePlayer (medias[i], i);
		}
	}

	//Set the video player to play a new MPEG file
	public void setVideo(String location)
	{
		newestIndex = -1;
		videoPlayer.setMediaLocation(location);
		if (videoPlayer != null) videoPlayer.realize();
	}

	/**
	 * Index -1 stores the video start time. Other negative indices are ignored.
	 */
	public void setStartTime (Duration duration, int i)
	{
		if (i >= 0)
			startTimes[i] = duration;
		else if (i == -1) videoStartTime = new Time(duration.toSeconds());
	}

	// Return the current time of the newest audio player, or of the video player
	// if the video was set last.
	public Duration getCurrentTime()
	{
		if (newestIndex >= 0 && players[newestIndex] != null) return players[newestIndex].getCurrentTime();
		else if (newestIndex == -1 && videoPlayer != null) return Duration.millis(videoPlayer.getMediaNanoseconds()/1E06); //Getting video time is done differently for some reason
		else {
			// An empty newest slot (no media set yet, or cleared) has no time to give yet.
			System.out.println("No media in the newest slot " + newestIndex);
			return Duration.ZERO;
		}
	}

	// Return the status of the first player
	public javafx.scene.media.MediaPlayer.Status getStatus() {
		// Only slot 0 is consulted. The video status is reported as PLAYING only when slot 0 is
		// empty and the video is started; otherwise the result is null.
		if (players[0] != null) {
			return players [0].getStatus();
		} else if (players[0] == null && videoPlayer.getState() == Controller.Started) {
			return javafx.scene.media.MediaPlayer.Status.PLAYING;
		}
		return null;
	}

	public MediaPlayer getVideoPlayer()
	{
		return videoPlayer;
	}

	public Duration getStartTime (int index) {
		return startTimes[index];
	}

	public void stop()
	{
		if (videoPlayer != null) videoPlayer.stop();
		// The loop stops at the first empty slot, relying on slots being filled contiguously from
		// 0.
		for (int i= 0; i < players.length; i++) {
			if (players[i] == null) {
				break;
			}
			players[i].stop();
		}
		playing = false;
	}

	public void play() {
		if (videoPlayer != null) videoPlayer.start();
		for (int i = 0; i < players.length; i++) {
			if (players[i] == null) {
				break;
			}
			players[i].play();
		}
		playing = true;
	}

	public void pause() {
		if (playing) {
			for (int i = 0; i < players.length; i++) {
				// This runs on every loop pass, so the video media time is saved and the video
				// stopped before the audio is paused.
				if (videoPlayer != null) {			//Handle video stuff first -- the way video controls itself is stupid...
					videoStartTime = videoPlayer.getMediaTime();
					videoPlayer.stop();
				}
				if (players[i] == null) {
					break;
				}
				players[i].pause();
			}
			playing = false;
		} else {
			// Acts as a toggle: when not playing, pause resumes playback.
			play();
		}
	}

	public void clear()
	{
		// Old players are released, and their start times dropped with them.
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) players[i].player.dispose();
		}
		players = new SinglePlayer [MAX_CHANNELS];
		startTimes = new Duration [MAX_CHANNELS];
		if (videoPlayer != null)
		{
			videoPlayer.stopAndDeallocate();
			videoPlayer = new MediaPlayer();
			videoPlayer.setControlPanelVisible(false);
		}
	}

	public SinglePlayer getIndividualPlayer (int i) {
		return players[i];
	}

	public class SinglePlayer {

		public javafx.scene.media.MediaPlayer player;
		int index;

		public SinglePlayer(Media media, final int index) {
			this.player = new javafx.scene.media.MediaPlayer(media);
			this.index = index;
			this.player.setOnPlaying(new Runnable() {

				@Override
				public void run() {
					System.out.println("Player is playing");
				}
			});
			this.player.setOnStalled(new Runnable() {

				@Override
				public void run() {
					System.out.println("Player is stalled");
				}
			});
			this.player.setOnHalted(new Runnable() {

				@Override
				public void run() {
					System.out.println("Player is HALTED");
				}
			});
			this.player.setOnStopped(new Runnable() {

				@Override
				public void run() {
					System.out.println("Player has stopped");

				}
			});
			// Once media is ready, the player seeks to the start time registered for its index and
			// starts on its own.
			this.player.setOnReady(new Runnable() {

				@Override
				public void run() {
					player.setStartTime(getStartTime(index));
					player.play();
				}
			});
		}

		public void setPlayer (javafx.scene.media.MediaPlayer player) {
			this.player = player;
		}

		public Duration getCurrentTime() {
			if (this.player != null) {
				return this.player.getCurrentTime();
			} else {
				System.out.println ("Current time requested for null player.");
				return player.getCurrentTime();
			}
		}

		public javafx.scene.media.MediaPlayer.Status getStatus() {
			if (this.player != null) {
				return this.player.getStatus();
			} else {
				System.out.println ("Status requested for null player.");
				return player.getStatus();
			}
		}

		public void stop() {
			if (this.player != null) {
				this.player.stop();
			} else {
				System.out.println ("Stop requested for null player");
				player.stop();
			}
		}

		public void play() {
			if (this.player != null) {
				this.player.play();
			} else {
				System.out.println ("Play requested for null player.");
				player.play();
			}

		}

		public void pause() {
			if (this.player != null) {
				this.player.pause();
			} else {
				System.out.println ("Pause requested for null player.");
				player.pause();
			}
		}



	}
}
