package team.anterra.player.drawing;

import android.os.SystemClock;

/**
 * Limits how fast a held key scrolls: a repeat may scroll only when speed milliseconds have passed
 * since the last scroll. Each scroll is counted and reported.
 */
public class ConnectionChecker {
    public interface Callback {
        void onScroll(int count);
    }

    private final int startCount;
    private final int startSpeed;
    private final Callback callback;
    private int count;
    private int speed;
    private long lastScroll;

    public ConnectionChecker(int startCount, int speed, Callback callback) {
        this.startCount = startCount;
        this.startSpeed = speed;
        this.callback = callback;
        reset();
    }

    public void reset() {
        count = startCount;
        speed = startSpeed;
        lastScroll = 0;
    }

    public void scroll() {
        lastScroll = SystemClock.uptimeMillis();
        count++;
        if (callback != null) callback.onScroll(count);
    }

    public boolean canScroll() {
        return SystemClock.uptimeMillis() - lastScroll >= speed;
    }

    public int getCount() {
        return count;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
