package team.anterra.player.util;

import android.util.Log;

/**
 * Counts the clicks on banners and recommended apps and writes each to the log.
 */
public class ClickTracker {
    private static int clicks;

    public static synchronized void track() {
        clicks++;
        Log.i("ClickTracker", "click " + clicks);
    }
}
