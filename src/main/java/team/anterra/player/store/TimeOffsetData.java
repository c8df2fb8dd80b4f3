/*
 * Holds one shared live value of whole minutes, seeded from a stored preference. updateMinutes
 * turns milliseconds into minutes and, when they differ from the cache, stores and posts them. The
 * cache is a static field, so a value read from preferences is kept across calls without another
 * read. getInstance builds the single instance lazily under the class lock.
 */
package team.anterra.player.store;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.util.UrlUtils;

public class TimeOffsetData extends MutableLiveData<Long> {
    private static long cachedMinutes;
    private static TimeOffsetData instance;

    private TimeOffsetData() {
        if (cachedMinutes == 0 && ApplicationBase.getAppContext() != null)
            cachedMinutes = AppPreferences.getAppLastTime(ApplicationBase.getAppContext());
        // setValue is allowed only on the main thread, so other threads post the value instead.
        if (UrlUtils.isMainThread())
            setValue(cachedMinutes);
        else
            postValue(cachedMinutes);
    }

    public static synchronized TimeOffsetData getInstance() {
        if (instance == null)
            instance = new TimeOffsetData();
        return instance;
    }

    public synchronized void updateMinutes(Long appStartMillis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(appStartMillis);
        Context ctx = ApplicationBase.getAppContext();
        if (cachedMinutes == 0 && ctx != null)
            cachedMinutes = AppPreferences.getAppLastTime(ctx);

        // Example: 90000 ms truncates to 1 minute; if the cache already holds 1, nothing is stored
        // or posted, but an empty cache of 0 always takes the new value.
        if (cachedMinutes == 0 || cachedMinutes != minutes) {
            cachedMinutes = minutes;
            if (ctx != null)
                AppPreferences.setAppLastTime(ctx, minutes);
            postValue(cachedMinutes);
        }
    }
}
