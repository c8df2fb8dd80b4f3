package team.anterra.player.util;

import android.util.Log;

/**
 * Logs the steps of a job under one tag, each with the milliseconds since the logger was made.
 */
public class AppLogger {
    private final String tag;
    private final long start;

    public AppLogger(String tag) {
        this.tag = tag;
        this.start = System.currentTimeMillis();
    }

    /**
     * Returns the milliseconds since the logger was made.
     */
    public long log(String message) {
        long elapsed = System.currentTimeMillis() - start;
        Log.d(tag, message + " (" + elapsed + " ms)");
        return elapsed;
    }
}
