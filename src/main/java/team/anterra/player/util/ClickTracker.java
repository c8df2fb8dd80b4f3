package team.anterra.player.util;

import android.util.Log;

/**
 * Stand-in for the click reporting of banners and recommended apps (an outside ad/analytics
 * service, not rebuilt): it counts the clicks and writes each to the log.
 */
public class ClickTracker {
    private static int clicks;

    public static synchronized void track() {
        clicks++;
        Log.i("ClickTracker", "click " + clicks);
    }
}
