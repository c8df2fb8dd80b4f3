package team.anterra.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.PageRow;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import team.anterra.player.account.AccountRepository;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.applications.installed.InstalledAppsLiveData;
import team.anterra.player.branding.BrandingLiveData;
import team.anterra.player.browse.ChannelGridFragment;
import team.anterra.player.channels.controllers.ChannelListLiveData;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.controllers.RecentChannels;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.details.MainTvBrowseFragment;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.epg.works.EpgRefreshWork;
import team.anterra.player.events.EventsLiveData;
import team.anterra.player.limits.DeviceLimits;
import team.anterra.player.movie.MovieRepository;
import team.anterra.player.pages.DealRepository;
import team.anterra.player.store.ConnectionLiveData;
import team.anterra.player.store.LabelMapData;
import team.anterra.player.store.TimeOffsetData;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.universalchannels.DatabaseHelper;
import team.anterra.player.updatework.UpdateRepository;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.anterra.player.works.state.CountdownStatus;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * The host's part in tests: the manifest's content providers, and WorkManager running each work
 * on the calling thread (Robolectric runs neither).
 */
public final class TestSupport {
    private static final String AUTHORITY = "team.halva.android.stb.tvplayerplus.release";
    /** The app's singletons, each held in a static "instance". */
    private static final Class<?>[] SINGLETONS = {SourceDatabase.class, EpgDatabase.class, DatabaseHelper.class,
            MovieRepository.class, DealRepository.class, ChannelListLiveData.class, ChannelListLiveData2.class,
            RecentChannels.class, AppFilter.class, InstalledAppsLiveData.class, LoaderRegistry.class, Analytics2.class,
            UpdateRepository.class, DeviceLimits.class, AccountRepository.class, EventsLiveData.class,
            BrandingLiveData.class, ConnectionStateHolder.class, CountdownStatus.class, ConnectionLiveData.class,
            LabelMapData.class, TimeOffsetData.class};

    /**
     * Each test starts as a new process would: none of the app's singletons made yet (an old one's
     * LiveData may wait forever for a post that the last test's looper dropped), no main screen,
     * only this application's ANR watchdog running, empty databases with the providers on them and
     * WorkManager initialized.
     */
    public static void installProviders() {
        for (Class<?> singleton : SINGLETONS) ReflectionHelpers.setStaticField(singleton, "instance", null);
        ReflectionHelpers.setStaticField(UpdateRepository.class, "update", null);
        ReflectionHelpers.setStaticField(EpgDatabase.class, "nextId", null);
        // The network clock (it counts on the looper's clock, new in each test), the time zone and
        // the locale, each read once.
        for (String cached : new String[]{"clock", "timeZone", "locale"})
            ReflectionHelpers.setStaticField(ApplicationBase.class, cached, null);
        ApplicationBase.setNavigatingAway(false);
        ApplicationBase.takeResumePlayback();
        ActivityMain.restoreState = 210;
        ActivityMain.currentActivity = null;
        ReflectionHelpers.setStaticField(ActivityMain.class, "activated", false);
        // FileProvider keeps the folders of the first application it served; each test's are new.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // One ANR watchdog, this application's: an earlier one would report its test's end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread instanceof com.github.anrwatchdog.ANRWatchDog) thread.interrupt();
        if (AppConfig.isAnrWatchdogEnabled()) ApplicationBase.getInstance().startAnrWatchdog();
        Robolectric.setupContentProvider(BaseContentProvider.class, AUTHORITY + ".base");
        Robolectric.setupContentProvider(EPGContentProvider.class, AUTHORITY + ".epg");
        initWorkManager(RuntimeEnvironment.getApplication());
        // Every device has an ANDROID_ID, which the app sends with its requests; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * The WorkManager that the app started gives way to one with the app's configuration that runs
     * the works on the calling thread; the app's one ends its own start first.
     */
    public static void initWorkManager(Context context) {
        WorkManagerImpl app = WorkManagerImpl.getInstance();
        ExecutorService start = ReflectionHelpers.getField(app.getWorkTaskExecutor(), "mBackgroundExecutor");
        start.shutdown();
        ((ExecutorService) app.getConfiguration().getExecutor()).shutdown();
        try {
            start.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Executor direct = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(direct)
                .setMaxSchedulerLimit(app.getConfiguration().getMaxSchedulerLimit()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new TaskExecutor() {
            public void postToMainThread(Runnable runnable) { runnable.run(); }
            public Executor getMainThreadExecutor() { return direct; }
            public void executeOnBackgroundThread(Runnable runnable) { runnable.run(); }
            public Thread getBackgroundExecutorThread() { return Thread.currentThread(); }
            public Executor getBackgroundExecutor() { return direct; }
        }, true));
    }

    /** A user playlist saved as the sources screen saves it, from a local file, then loaded. */
    public static long addPlaylist(Context context, String m3u) throws IOException {
        return addPlaylist(context, "list.m3u", m3u);
    }

    public static long addPlaylist(Context context, String name, String m3u) throws IOException {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), m3u.getBytes(StandardCharsets.UTF_8));
        return addPlaylistSource(context, file.getPath());
    }

    /** A playlist source read from this URL or path, with its channels loaded once. */
    public static long addPlaylistSource(Context context, String url) {
        long id = SourceDatabase.nextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", "P");
        values.put("typeapi", "m3u");
        values.put("url", url);
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        DbSource.loadSource(context, id).syncChannels();
        return id;
    }

    /** An XMLTV source in a local file, channel "news" named as addPlaylist's "First News", refreshed. */
    public static void refreshGuide(Context context, String programmes) throws IOException {
        File file = new File(context.getFilesDir(), "guide.xml");
        Files.write(file.toPath(), ("<tv><channel id=\"news\"><display-name>First News</display-name></channel>"
                + programmes + "</tv>").getBytes(StandardCharsets.UTF_8));
        EpgSource source = new EpgSource("E", "xmltv");
        source.url = file.getPath();
        WorkManager.getInstance().enqueue(EpgRefreshWork.buildRequest(source.save()));
    }

    /** A playlist of one channel, "First News" (with these EXTINF attributes), and that channel. */
    public static Channel2 addNewsChannel(Context context, String attributes) throws IOException {
        addPlaylist(context, "#EXTM3U\n#EXTINF:-1" + attributes + ",First News\nhttp://example.test/one.m3u8\n");
        return ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).get(0);
    }

    /** An installed app whose main activity has this launcher category. */
    public static void installApp(Context context, String packageName, String category, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Hourly programmes "Show -2" to "Show 1" of channel "news", "Show 0" from start. */
    public static String hourlyShows(long start) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        StringBuilder xml = new StringBuilder();
        for (int i = -2; i < 2; i++)
            xml.append("<programme start=\"").append(format.format(new Date(start + i * 3600000L))).append("\" stop=\"")
                    .append(format.format(new Date(start + (i + 1) * 3600000L))).append("\" channel=\"news\"><title>Show ").append(i).append("</title></programme>");
        return xml.toString();
    }

    /** The guided step on top of a settings host, once the main looper has run. */
    public static GuidedStepSupportFragment currentStep(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /** Selects the action (or button) with this id on the step on top, as the remote's OK key does. */
    public static GuidedStepSupportFragment click(FragmentActivity activity, long id) {
        GuidedStepSupportFragment step = currentStep(activity);
        step.onGuidedActionClicked(step.findActionById(id) != null ? step.findActionById(id) : step.findButtonActionById(id));
        return currentStep(activity);
    }

    /** Types the text into the input dialog on screen and presses its positive button. */
    public static void submitInput(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        firstField(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText firstField(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = firstField(((ViewGroup) view).getChildAt(i));
            if (field != null) return field;
        }
        return null;
    }

    /** Runs the enqueued works with this tag now, as the system does once their delay is over. */
    public static void runDelayedWork(String tag) throws Exception {
        for (WorkInfo work : WorkManager.getInstance().getWorkInfosByTag(tag).get()) {
            if (work.getState() == WorkInfo.State.ENQUEUED)
                WorkManagerImpl.getInstance().startWork(work.getId().toString());
        }
    }

    /** The names in the channel list, once the background loads have posted the expected ones. */
    public static String channelNames(String expected) throws InterruptedException {
        String names = "";
        for (int i = 0; i < 100 && !names.equals(expected); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<String> list = new ArrayList<>();
            for (Channel2 channel : ChannelListLiveData2.getInstance().getValue()) list.add(channel.getName());
            names = list.toString();
        }
        return names;
    }

    /** The main screen over the channels, loaded as the splash loads them; destroy it at the end. */
    public static ActivityController<ActivityMain> startMain(Context context) {
        ChannelListLiveData2.getInstance().setValue(ChannelListLiveData2.getInstance()
                .loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P", "PO", "PB")));
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The page at this position of the menu that the main screen's action (a menu card's id) opens. */
    public static Fragment openPage(ActivityMain activity, int action, int position) {
        activity.handleAction(action);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainTvBrowseFragment browse = (MainTvBrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse);
        browse.setSelectedPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return browse.getMainFragment();
    }

    /** The page of the first channel list in the main screen's menu. */
    public static ChannelGridFragment openChannelPage(ActivityMain activity) {
        MainTvBrowseFragment browse = (MainTvBrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse);
        for (int i = 0; i < browse.getAdapter().size(); i++) {
            if (browse.getAdapter().get(i) instanceof PageRow && ((PageRow) browse.getAdapter().get(i)).getHeaderItem().getId() == 10) {
                browse.setSelectedPosition(i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ChannelGridFragment) browse.getMainFragment();
    }
}
