/*
 * Holds process-wide app state in static fields and starts shared services when the process is
 * created. onCreate publishes the instance that getAppContext, getAppName and the URL helpers
 * depend on. It then starts WorkManager with a raised scheduler limit and, when AppConfig allows,
 * an ANR watchdog. Time, locale and time zone are read lazily and cached, and clearTimeZone drops
 * the cached zone. The URL helpers send a link either to a web page or to a QR dialog.
 */
package team.anterra.player;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.TextUtils;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.TimeZone;

import team.anterra.player.ntp.ArchivePrefs;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.ReportUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ApplicationBase extends MultiDexApplication {
    /**
     * Null until onCreate runs, so getAppContext, getAppName and the UiConstants label helpers
     * throw NullPointerException if called earlier.
     */
    private static ApplicationBase instance;
    private static boolean debugMode;
    /**
     * Starts false and becomes true in onCreate; initializeSettings can set it back to false when
     * DeviceInfo reports the device as not interactive, and isUninitialized returns the inverse.
     */
    private static boolean initialized;
    private static Locale locale;
    private static TimeZone timeZone;
    /**
     * While this is null, getCurrentTime falls back to the system clock.
     */
    private static ArchivePrefs clock;
    private static boolean navigatingAway;
    private static boolean resumePlayback;

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * Before another app's screen is opened: notes whether the main screen was playing, so that it
     * plays again when the user comes back.
     */
    public static void saveState() {
        resumePlayback = ActivityMain.isActivated();
    }

    /**
     * Whether the main screen was playing when the state was last saved; the note is cleared.
     */
    public static boolean takeResumePlayback() {
        boolean resume = resumePlayback;
        resumePlayback = false;
        return resume;
    }

    /**
     * Set while the app has sent the user to another screen on purpose; the main screen reads it
     * when it stops and when it comes back.
     */
    public static void setNavigatingAway(boolean away) {
        navigatingAway = away;
    }

    public static boolean isNavigatingAway() {
        return navigatingAway;
    }

    public static void initializeSettings(Context context) {
        initialized = DeviceInfo.isInteractive(context);
    }

    public static String getAppName() {
        return getAppContext().getString(R.string.app_name);
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    public static long getCurrentTime() {
        // An ArchivePrefs clock set through setClock takes priority over System.currentTimeMillis,
        // so callers get its time instead of the device's.
        return clock != null ? clock.getTime() : System.currentTimeMillis();
    }

    public static ApplicationBase getInstance() {
        return instance;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isUninitialized() {
        return !initialized;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super attaches it, so resources fetched through this
        // application use the context LocaleUtils builds.
        super.attachBaseContext(LocaleUtils.createLocaleContext(newBase));
    }

    public void clearTimeZone() {
        timeZone = null;
    }

    public void startAnrWatchdog() {
        ANRWatchDog watchdogger = new ANRWatchDog();
        // In ANRWatchDog, true keeps reporting stalls while a debugger is attached.
        watchdogger.setIgnoreDebugger(true);
        watchdogger.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(final ANRError e) {
                // The ANRError itself is not forwarded; ReportUtils gets only the fixed tag.
                ReportUtils.sendReport(true, "ANR", null);
            }
        });
        watchdogger.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // Marks settings as ready before anything reads isUninitialized; initializeSettings can
        // later clear this.
        initialized = true;
        // Each loaded list keeps a delayed re-check, and WorkManager hands new work to its
        // schedulers only while fewer than its limit (20 by default) are pending: the app starts
        // WorkManager itself with the highest limit it takes.
        WorkManager.initialize(this, new Configuration.Builder().setMaxSchedulerLimit(50).build());

        if (AppConfig.isAnrWatchdogEnabled()) {
            startAnrWatchdog();
        }
    }

    public static GuidedAction buildVersionAction(Context context) {
        return new GuidedAction.Builder(context)
                .id(-9223372036854775806L)
                .title(getAppName())
                .description(context.getString(R.string.setting_info_version_title) + ": " + DeviceInfo.getVersionName())
                .icon(R.mipmap.ic_launcher)
                .build();
    }

    public static int getOrbSearchColor(Context context) {
        return ThemeHelper.resolveColor(context, R.attr.colorOrbSearch, R.color.base_brand_orb_search);
    }

    public ArchivePrefs getClock() {
        return clock;
    }

    public Locale getLocale() {
        if (locale == null) {
            // The default locale is captured once, so later changes to it are not picked up by
            // this getter.
            locale = Locale.getDefault();
        }
        return locale;
    }

    public void setClock(ArchivePrefs clock) {
        this.clock = clock;
    }

    public TimeZone getTimeZone(Context context) {
        if (timeZone == null) {
            // A stored zone id takes priority over the device zone, and TimeZone.getTimeZone
            // yields GMT for an id it does not know. The result stays cached until clearTimeZone.
            String timeZoneId = AppPreferences.getTimeZone(context);
            if (TextUtils.isEmpty(timeZoneId)) {
                timeZone = TimeZone.getDefault();
            } else {
                timeZone = TimeZone.getTimeZone(timeZoneId);
            }
        }

        return timeZone;
    }

    @SuppressWarnings("UnusedParameters")
    public static String readLogcat(Context context) {
        StringBuilder builder = new StringBuilder();
        String line;
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // logcat -d dumps the current buffer and exits, so the read loop ends at end of stream
            // instead of blocking.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4096);
            String newLine = System.getProperty("line.separator");
            // Each line gets the platform separator back, because readLine strips it.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append(newLine);
            }
        } catch (Exception e) {
            // On failure the text collected so far is returned, possibly empty.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // Destroying the process in finally ends logcat even when reading failed.
                process.destroy();
            }
        }
        return builder.toString();
    }

    public static void openUrl(Context context, String dialogTitle, String url, String prefix, String title) {
        openResolvedUrl(context, dialogTitle, ApplicationBase.getAppName(), url, prefix, title);
    }

    public static void openUrlWithTitle(Context context, String dialogTitle, String url) {
        // With an empty prefix and title, the link goes straight to the browser or to the plain QR
        // dialog path in openResolvedUrl.
        openResolvedUrl(context, dialogTitle, ApplicationBase.getAppName(), url, "", "");
    }

    public static void openResolvedUrl(Context context, String dialogTitle, String pageTitle, String url, String prefix, String title) {
        // StringUtils.join puts the prefix in front of the url before any check runs.
        url = StringUtils.join(new String[]{prefix, url});
        // A non-empty title always wins: the QR dialog shows the joined link with that title, even
        // when the link is a web address. If both title and joined url are empty, nothing is
        // shown.
        if (!TextUtils.isEmpty(title)) {
            DialogHelper.showQrDialog(context, dialogTitle, url, title, true);
        } else if (!TextUtils.isEmpty(url)) {
            // Text that UrlUtils accepts as a link opens as a web page titled with pageTitle.
            // Other text goes to the QR dialog with an empty link and the text in the title slot.
            if (UrlUtils.isUrl(url)) {
                PackageUtils.openWebPage(context, url, dialogTitle, pageTitle);
            } else {
                DialogHelper.showQrDialog(context, dialogTitle, "", url, true);
            }
        }
    }
}
