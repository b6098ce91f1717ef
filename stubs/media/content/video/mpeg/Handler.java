package media.content.video.mpeg;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Vector;

import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.GainControl;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.SystemTimeBase;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.TransitionEvent;
import javax.media.protocol.DataSource;
import javax.swing.Timer;

/**
 * STAND-IN, not part of the program: only a build with the Maven profile -Pstubs compiles it (README).
 * The all-Java JMF has no MPEG-1 video decoder (it was in JMF's native packs): an .mpg clip gets
 * no picture and never finishes prefetching. JMF's Manager looks for this class before its own
 * players for content type video.mpeg. It decodes nothing: it shows a blank TV-sized picture and
 * runs the media clock in real time, moving through JMF's states and posting their events.
 * Events reach the listeners later, on the AWT event thread, as JMF's come later from its own.
 */
public class Handler implements Player {
	private Vector<ControllerListener> listeners = new Vector<ControllerListener>();
	private DataSource source;
	private Component visual;
	private int state = Unrealized, target = Unrealized;
	private long mediaNanos, startedAt;	// media time when last set or stopped; System.nanoTime() at start
	private Time stopTime = RESET;
	private Timer stopper = new Timer(0, e -> stopAtTime());

	public Handler() {
		stopper.setRepeats(false);
	}

	public void setSource(DataSource source) {
		this.source = source;
	}

	public synchronized void realize() {
		target = Math.max(target, Realized);
		if (state >= Realized) { post(new RealizeCompleteEvent(this, state, state, target)); return; }
		move(Realizing);
		visual = new Canvas();
		visual.setBackground(Color.black);
		visual.setPreferredSize(new Dimension(320, 240));
		state = Realized;
		post(new RealizeCompleteEvent(this, Realizing, Realized, target));
	}

	public synchronized void prefetch() {
		target = Math.max(target, Prefetched);
		if (state < Realized) realize();
		if (state >= Prefetched) { post(new PrefetchCompleteEvent(this, state, state, target)); return; }
		move(Prefetching);
		state = Prefetched;
		post(new PrefetchCompleteEvent(this, Prefetching, Prefetched, target));
	}

	public synchronized void start() {
		if (state == Started) return;
		target = Started;
		if (state < Prefetched) prefetch();
		startedAt = System.nanoTime();
		state = Started;
		post(new StartEvent(this, Prefetched, Started, Started, getMediaTime(), getTimeBase().getTime()));
		armStopper();
	}

	public void syncStart(Time at) {
		start();
	}

	public synchronized void stop() {
		target = Math.min(target, Prefetched);
		if (state != Started) return;
		halt();
		post(new StopByRequestEvent(this, Started, Prefetched, target, getMediaTime()));
	}

	private synchronized void stopAtTime() {
		if (state != Started || stopTime == RESET) return;
		if (getMediaNanoseconds() < stopTime.getNanoseconds()) { armStopper(); return; }
		halt();
		mediaNanos = stopTime.getNanoseconds();
		stopTime = RESET;
		target = Prefetched;
		post(new StopAtTimeEvent(this, Started, Prefetched, target, getMediaTime()));
	}

	private void halt() {
		mediaNanos = getMediaNanoseconds();
		state = Prefetched;
		stopper.stop();
	}

	public synchronized void deallocate() {
		stop();
		int previous = state;
		if (state > Realized) state = Realized;
		else if (state == Realizing) state = Unrealized;
		target = state;
		post(new DeallocateEvent(this, previous, state, target, getMediaTime()));
	}

	public synchronized void close() {
		deallocate();
		if (source != null) source.disconnect();
		post(new ControllerClosedEvent(this));
	}

	public synchronized void setMediaTime(Time t) {
		mediaNanos = t.getNanoseconds();
		startedAt = System.nanoTime();
		armStopper();
	}

	public synchronized long getMediaNanoseconds() {
		return state == Started ? mediaNanos + System.nanoTime() - startedAt : mediaNanos;
	}

	public Time getMediaTime() {
		return new Time(getMediaNanoseconds());
	}

	public synchronized void setStopTime(Time t) {
		stopTime = t;
		armStopper();
	}

	public Time getStopTime() {
		return stopTime;
	}

	// the stop time is checked when the media clock should reach it
	private void armStopper() {
		stopper.stop();
		if (state != Started || stopTime == RESET) return;
		stopper.setInitialDelay((int) Math.max(0, (stopTime.getNanoseconds() - getMediaNanoseconds()) / 1000000));
		stopper.start();
	}

	private void move(int next) {
		post(new TransitionEvent(this, state, next, target));
		state = next;
	}

	private void post(ControllerEvent event) {
		EventQueue.invokeLater(() -> {
			for (ControllerListener l : listeners.toArray(new ControllerListener[0])) l.controllerUpdate(event);
		});
	}

	public void addControllerListener(ControllerListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void removeControllerListener(ControllerListener l) {
		listeners.remove(l);
	}

	public int getState() {
		return state;
	}

	public int getTargetState() {
		return target;
	}

	public Component getVisualComponent() {
		return visual;
	}

	public GainControl getGainControl() { return null; }
	public Component getControlPanelComponent() { return null; }
	public void addController(Controller c) {}
	public void removeController(Controller c) {}
	public Time getStartLatency() { return LATENCY_UNKNOWN; }
	public Control[] getControls() { return new Control[0]; }
	public Control getControl(String type) { return null; }
	public void setTimeBase(TimeBase base) {}
	public TimeBase getTimeBase() { return new SystemTimeBase(); }
	public Time getSyncTime() { return getMediaTime(); }
	public Time mapToTimeBase(Time t) { return t; }
	public float getRate() { return 1; }
	public float setRate(float rate) { return 1; }
	public Time getDuration() { return DURATION_UNKNOWN; }
}
