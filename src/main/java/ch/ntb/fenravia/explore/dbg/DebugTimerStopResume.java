package ch.ntb.fenravia.explore.dbg;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeating debug timer. After start(delay) it calls onTick every interval ms on its own timer
 * thread, the first time after delay ms. With a duration of 0 or more it stops once that many ms
 * have passed since the first tick and calls onFinish; with a negative duration it ticks until
 * cancel.
 */
public abstract class DebugTimerStopResume
{
    private final long interval;
    private final long duration;
    private Timer timer;

    public DebugTimerStopResume(long interval, long duration)
    {
        this.interval = interval;
        this.duration = duration;
    }

    /**
     * Starts ticking after delay ms; a running timer is cancelled first.
     */
    public synchronized void start(long delay)
    {
        cancel();
        // endTime counts from the call and includes the delay. For example, start(500) with a
        // duration of 2000 ends 2500 ms after the call, which is 2000 ms after the first tick.
        final long endTime = System.currentTimeMillis() + delay + duration;
        timer = new Timer();
        // At fixed rate, ticks missed after a stall run back to back to catch up. They run on the
        // timer thread, not on the caller's thread.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // The tick that reaches endTime calls onFinish instead of onTick.
                if (duration >= 0 && System.currentTimeMillis() >= endTime) {
                    DebugTimerStopResume.this.cancel();
                    onFinish();
                }
                else {
                    onTick();
                }
            }
        }, delay, interval);
    }

    /**
     * Stops the ticks; onFinish is not called.
     */
    public synchronized void cancel()
    {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected abstract void onTick();

    protected abstract void onFinish();
}
