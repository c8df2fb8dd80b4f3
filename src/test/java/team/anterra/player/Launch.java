package team.anterra.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/**
 * The start command of the README (`mvn -q test -Dtest=Launch`): does only the host's part of a
 * launch, as Android would. The device is a TV; the manifest's content providers are installed
 * (Robolectric runs none; the app starts WorkManager itself); the launcher activity is resolved
 * from the manifest and started; the main looper runs, the jobs WorkManager scheduled run when
 * due and each activity the app asks for is started in turn. Then
 * the texts on the screen are printed and a screenshot PNG is written into the build folder. It
 * enters no data and clicks nothing. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.TV, instrumentedPackages = Launch.OWN_SANDBOX)
public class Launch {
    /** The device's screen: a 1080p TV. */
    public static final String TV = "w960dp-h540dp-land-television";
    /**
     * Launches run in a Robolectric sandbox of their own (its main thread and statics are a
     * process of their own; the instrumented packages are part of the sandbox's key): what a launch
     * leaves behind (main-thread state, the looper's clock) stays out of the other tests. The
     * package named holds only value types.
     */
    public static final String OWN_SANDBOX = "team.anterra.player.mode";
    /** The wall clock (Robolectric moves System.currentTimeMillis with the main looper). */
    private static final Clock REAL = Clock.systemUTC();
    /** How long (real time) the host waits for the app to open its screens. */
    private static final long LIMIT_MILLIS = 90_000;
    /** How long (real time) a newly started screen runs before its texts are read. */
    private static final long SETTLE_MILLIS = 6_000;
    /** The app's singletons, each held in a static "instance". */
    private static final String[] SINGLETONS = {"SourceDatabase", "epg.EpgDatabase", "universalchannels.DatabaseHelper",
            "channels.controllers.ChannelListLiveData", "channels.controllers.ChannelListLiveData2",
            "channels.controllers.RecentChannels", "limits.DeviceLimits", "util.ImageLoader", "account.AccountRepository",
            "events.EventsLiveData", "branding.BrandingLiveData", "works.state.ConnectionStateHolder",
            "works.state.CountdownStatus", "works.loader.LoaderRegistry", "store.ConnectionLiveData", "store.LabelMapData",
            "store.TimeOffsetData", "store.analytics.Analytics2", "movie.MovieRepository", "updatework.UpdateRepository",
            "pages.DealRepository", "applications.installed.AppFilter", "applications.installed.InstalledAppsLiveData"};
    /** The screens started, destroyed when the process ends. */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();
    /** When each pending job is due, by job id. */
    private static final Map<Integer, Long> JOBS_DUE = new HashMap<>();

    @Test
    public void launch() throws Exception {
        Activity activity = start();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            for (String text : texts(dialog.getWindow().getDecorView())) System.out.println("  " + text);
        }
        File png = screenshot(activity, new File(System.getProperty("build.dir", "target"), "launch.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
        stop();
    }

    /**
     * Ends the process: its screens go, the works still running are interrupted and awaited, and
     * what the process held in memory (its WorkManager too) is gone.
     */
    public static void stop() throws Exception {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        STARTED.clear();
        WorkManagerImpl manager = WorkManagerImpl.getInstance();
        if (manager != null) {
            ExecutorService works = (ExecutorService) manager.getConfiguration().getExecutor();
            works.shutdownNow();
            works.awaitTermination(10, TimeUnit.SECONDS);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread instanceof com.github.anrwatchdog.ANRWatchDog) thread.interrupt();
        clearProcess();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * A process's start: none of the app's singletons (databases, loaded lists, states) made yet,
     * no main screen or player, the network clock unset.
     */
    private static void clearProcess() throws ClassNotFoundException {
        for (String singleton : SINGLETONS)
            ReflectionHelpers.setStaticField(Class.forName("team.anterra.player." + singleton), "instance", null);
        ReflectionHelpers.setStaticField(ApplicationBase.class, "clock", null);
        ActivityMain.currentActivity = null;
        ActivityMain.restoreState = 210;
        ReflectionHelpers.setStaticField(ActivityMain.class, "activated", false);
        JOBS_DUE.clear();
    }

    /** Starts the launcher and returns the screen on top once the app has settled. */
    public static Activity start() throws Exception {
        return run(startLauncher(), LIMIT_MILLIS);
    }

    /**
     * The host's part up to the start of the launcher activity, in a new process: the device is a
     * TV (a leanback UI, a WebView, no touchscreen, an Android ID), the manifest's content
     * providers are installed (after stop(), the application is created again), the launcher is
     * resolved from the manifest and started.
     */
    public static ActivityController<? extends Activity> startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        clearProcess();
        int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
        for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(), flags).providers)
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        if (WorkManagerImpl.getInstance() == null) app.onCreate();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = pm.resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(app, launcher.activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity(intent);
    }

    /**
     * Runs the main looper (and lets the app's threads and scheduled jobs run) for up to
     * limitMillis of real time, starting each activity the app asks for (a single-top start of
     * the screen on top is handed to it as a new intent) and pausing, stopping and, when it
     * finished, destroying the one it covers. It returns once the last started screen has run
     * for a few seconds, or at the limit, with the screen on top.
     */
    public static Activity run(ActivityController<? extends Activity> top, long limitMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = REAL.millis() + limitMillis;
        long settled = Long.MAX_VALUE;
        while (REAL.millis() < Math.min(end, settled)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runDueJobs(app);
            Thread.sleep(5);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && reusesTop(top.get(), next)) {
                top.newIntent(next);
            } else if (next != null && next.getComponent() != null) {
                ActivityController<? extends Activity> previous = top;
                previous.pause();
                top = startActivity(next);
                previous.stop();
                if (previous.get().isFinishing()) previous.destroy();
                settled = REAL.millis() + SETTLE_MILLIS;
            }
        }
        return top.get();
    }

    /**
     * Android's job scheduler, which Robolectric does not run: each job WorkManager scheduled (a
     * work with a delay) is handed back to WorkManager once its delay has passed on the looper's
     * clock.
     */
    private static void runDueJobs(Application app) {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long now = SystemClock.uptimeMillis();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Long due = JOBS_DUE.get(job.getId());
            if (due == null) {
                JOBS_DUE.put(job.getId(), now + job.getMinLatencyMillis());
            } else if (due <= now) {
                JOBS_DUE.remove(job.getId());
                scheduler.cancel(job.getId());
                WorkManagerImpl.getInstance().startWork(job.getExtras().getString("EXTRA_WORK_SPEC_ID"));
            }
        }
    }

    /** A single-top start (by its flag or the manifest's launch mode) of the screen on top. */
    private static boolean reusesTop(Activity top, Intent intent) throws PackageManager.NameNotFoundException {
        if (top.isFinishing() || !intent.getComponent().equals(top.getComponentName())) return false;
        int launchMode = top.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode != ActivityInfo.LAUNCH_MULTIPLE;
    }

    private static ActivityController<? extends Activity> startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        return controller.setup();
    }

    /** The texts of the shown views, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /**
     * Draws the window into a PNG. Robolectric's default (legacy) graphics mode draws only
     * backgrounds and images; -Drobolectric.graphicsMode=NATIVE draws everything, where
     * Robolectric has a native runtime for the machine (see the README).
     */
    private static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
