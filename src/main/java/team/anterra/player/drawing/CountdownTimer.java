/*
 * Posts a single delayed tick on the main looper, so the listener always runs on the main thread.
 * The tick adds step to a running count and hands the new total to the listener. Nothing resets
 * count, so it keeps growing across starts.
 */
package team.anterra.player.drawing;

import android.os.Handler;
import android.os.Looper;

/**
 * One tick intervalMs after each start(); every tick adds step to the count it reports.
 */
public class CountdownTimer {
    public interface TickListener {
        void onTick(int count);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int step;
    private final int intervalMs;
    private int count;
    private TickListener listener;

    private final Runnable tick = () -> {
        count += step;
        if (listener != null) listener.onTick(count);
    };

    public CountdownTimer(int step, int intervalMs) {
        this.step = step;
        this.intervalMs = intervalMs;
    }

    public CountdownTimer(int intervalMs, TickListener listener) {
        this(1, intervalMs);
        this.listener = listener;
    }

    public void setOnTickListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing a pending tick first makes a second start restart the delay instead of queuing
        // two ticks.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
