package team.anterra.player.ntp;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * A clock set to a given time that runs on from there with the device's monotonic clock, so it
 * keeps the offset of network time (or of an archive position) to the device's clock. It counts
 * as expired a day after it was set.
 */
public class ArchivePrefs {
    private static final long MAX_AGE_MS = TimeUnit.DAYS.toMillis(1);

    private long time;
    private long setAt;

    public ArchivePrefs(long time) {
        setTime(time);
    }

    public synchronized void setTime(long time) {
        this.time = time;
        this.setAt = SystemClock.elapsedRealtime();
    }

    /**
     * The time set plus the time passed since.
     */
    public synchronized long getTime() {
        return time + (SystemClock.elapsedRealtime() - setAt);
    }

    public synchronized boolean isExpired() {
        return SystemClock.elapsedRealtime() - setAt > MAX_AGE_MS;
    }
}
