/*
 * Drives a Met forward once a second with a Swing Timer and reports each new time to its Replay.
 * It starts frozen; start, stop and toggle run or pause the timer, and reset swaps in a new Met
 * and passes it to the Timeline.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.Timer;

public class MetClock implements ActionListener, Serializable
{
    Met met;
    Timer timer;
    boolean frozen;
    Replay owner;
    Timeline timeline;

    public MetClock(Replay replay, Timeline timeline)
    {
        frozen = true;
        met = new Met("00000000");
        timer = new Timer(1000, this);
        // Ticks that back up are merged into one, so the clock can fall behind wall time rather
        // than fire bursts.
        timer.setCoalesce(true);
        timer.stop();
        owner = replay;
        this.timeline = timeline;
    }

    public void toggle()
    {
        if(frozen)
        {
            timer.start();
            frozen = false;
        } else
        {
            timer.stop();
            frozen = true;
        }
    }

    public void stop()
    {
        timer.stop();
        frozen = true;
    }

    public void start()
    {
        timer.start();
        frozen = false;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // Runs on the Swing event thread; each tick adds one second, then hands the same Met to
        // the owner.
        met.increment();
        owner.metClockTick(met);
    }

    public void reset(Met met)
    {
        // The caller's Met itself is kept, not copied, so later ticks advance that instance in
        // place.
        this.met = met;
        timeline.setMet(met);
    }

    public void adjust(int seconds)
    {
        met.adjust(seconds);
    }
}
