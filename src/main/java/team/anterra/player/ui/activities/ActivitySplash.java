/*
 * Runs the startup screen: it sets up crash reporting and update checks, resets per-launch flags
 * and caches, raises warning dialogs for device checks and unread events, and loads the channel
 * list on a background thread. Once the channels are in, pollRunnable waits until at least five
 * seconds have passed since start, then polls for a network and an enabled connection state, and
 * hands over to proceedRunnable either when both are ready or when its retries run out.
 * proceedRunnable syncs time once, then retries every five seconds until canProceed,
 * dialogsDismissed and workCancelled allow it and the activity is still alive. openMainScreen then
 * starts the main activity, or only finishes when one already exists.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.distribute.Distribute;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.ThemeHelper;
import team.anterra.player.account.AccountSource;
import team.anterra.player.applications.installed.InstalledAppsLiveData;
import team.anterra.player.branding.BrandingLiveData;
import team.anterra.player.branding.ContactSource;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channels.ChannelMergeWork;
import team.anterra.player.channels.controllers.ChannelListLiveData;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.mode.ConnectionStatus;
import team.anterra.player.drawing.VolumeMonitor;
import team.anterra.player.events.Event;
import team.anterra.player.events.EventSource;
import team.anterra.player.limits.LimitsLoader;
import team.anterra.player.ntp.NetworkTimeSyncTask;
import team.anterra.player.store.ConnectionLiveData;
import team.anterra.player.update.UpdateDialog;
import team.anterra.player.util.ConnectivityReceiver;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.AdapterRestoreCheckerWork;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.anterra.player.works.loader.LoaderWork;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySplash extends ModalActivity
{
    /**
     * Intent extra key read in onCreate; its int value picks the title colour, and 2 and 3 are the
     * only values handled.
     */
    public static String MODE_EXTRA = "mode";

    /**
     * Main-thread handler that runs pollRunnable and proceedRunnable; onDestroy removes both from
     * it.
     */
    Handler handler3;
    Context context2;
    ActivitySplash activity;
    /**
     * Network-wait counter for pollRunnable: it starts at 5000 and grows by 5000 per failed poll
     * until it reaches 25000.
     */
    long delayMillis = 5 * 1000;
    private VolumeMonitor volumeMonitor;
    View splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        startMainOnCreate = false;
        Log.w("ANT:ActivitySplash", "onCreate");
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(ThemeHelper.getThemeStyle());
        super.onCreate(savedInstanceState);
        handler3 = new Handler();
        context2 = this;
        activity = this;
        LocaleUtils.applyLegacyLocale(this);

        AppPreferences.setSplash(this, true);
        // When a main activity is still alive and this app is the default launcher, the splash is
        // skipped: main is brought forward with SINGLE_TOP, this activity finishes, and main is
        // told to resume. None of the setup below runs in that case.
        if(
                ActivityMain.currentActivity != null && DeviceInfo.isDefaultLauncher(this)
                )
        {
            Log.d("ANT:ActivitySplash", "remove splash - its launcher");
            Intent intent = new Intent(activity, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            ((ActivityMain) ActivityMain.currentActivity).onMainResume();
            return;
        }

        // Window features must be requested before setContentView adds content, so this call stays
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overridePendingTransition(0, 0);

        // A dim drawable is used when the last channel will be replayed; otherwise the dimmed base
        // background is used.
        if (AppPreferences.isPlayLastChannel(context2) && !TextUtils.isEmpty(AppPreferences.getLastChannel(this)))
        {
            getWindow().setBackgroundDrawable(UiConstants.dimDrawable());
        }
        else
        {
            getWindow().setBackgroundDrawable(AppCompatResources.getDrawable(this, R.drawable.background_base_dimmed));
        }

        setContentView(R.layout.activity_poster);

        splashView = findViewById(R.id.splashView);
        splashView.setVisibility(View.VISIBLE);

        View splashRoot = splashView.findViewById(R.id.root_view);
        splashRoot.setBackground(UiConstants.dimDrawable());

        // These per-launch flags are raised on each pass through here; proceedRunnable clears the
        // time flag after its first sync.
        AppPreferences.setNeedCheckIp(context2, true);
        AppPreferences.setNeedCheckTime(context2, true);
        AppPreferences.setCachedFlag(this, false);

        ((TextView) findViewById(R.id.app)).setText(ApplicationBase.getAppName());
        String ver = getString(R.string.version_current) + ":" + " " + DeviceInfo.getVersionName();

        ((TextView) findViewById(R.id.version)).setText(ver);


        // The feedback checks run before SentryAndroid.init, so the flag and the outbox they read
        // come from an earlier run.
        if(AppConfig.isSentryEnabled())
        {
            String email = AppPreferences.getStringPref(this, "email", "");
            String telegram = AppPreferences.getStringPref(this, "telegram", "");

            File cacheDir = getApplicationContext().getCacheDir();
            File sentryDir = new File(cacheDir, "sentry/outbox");

            // The flag was set by the beforeSend hook below during an earlier run; it is cleared
            // first so the dialog shows once per captured event.
            if (AppPreferences.isSentryNeedFeedback(this))
            {
                AppPreferences.setSentryNeedFeedback(context2, false);
                DialogHelper.DialogCallback dialogCallback = new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        dialogsDismissed = true;
                    }

                    @Override
                    public void onCancel() {
                        dialogsDismissed = true;
                    }

                    @Override
                    public void onDismiss() {
                        dialogsDismissed = true;
                    }
                };
                // dialogsDismissed stays false while the dialog is up, which keeps proceedRunnable
                // in its retry loop until any of the three callbacks sets it back.
                dialogsDismissed = false;
                DialogHelper.showFeedbackDialog(activity, dialogCallback);
            }
            else if (sentryDir.exists() && sentryDir.listFiles()!=null && sentryDir.listFiles().length > 0)
            {
                if(Sentry.getLastEventId()!=null && Sentry.getLastEventId().hashCode()!=0)
                {
                    String id = Sentry.getLastEventId().toString();
                    if(!AppPreferences.getSentryLastId(this).equalsIgnoreCase(id))
                        AppPreferences.setSentryLastId(this, id);

                    DialogHelper.DialogCallback dialogCallback = new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            dialogsDismissed = true;
                        }

                        @Override
                        public void onCancel() {
                            dialogsDismissed = true;
                        }

                        @Override
                        public void onDismiss() {
                            dialogsDismissed = true;
                        }
                    };
                    dialogsDismissed = false;
                    DialogHelper.showFeedbackDialog(activity, dialogCallback);
                }
            }

            SentryAndroid.init(this, options -> {
                options.setRelease("team.halva.android.stb.tvplayerplus.release@HalvaPlus_2.8.97");
                options.enableAllAutoBreadcrumbs(true);
                options.setAnrEnabled(true);
                options.setAnrReportInDebug(true);

                // перед отправкой дополняем событие сведениями об устройстве и запоминаем его ID
                options.setBeforeSend((event, hint) -> {

                    // Each sent event gets the device status pairs as extras and tags, plus the
                    // crash time; its id, that time and the feedback flag are saved so the next
                    // launch offers the feedback dialog.
                    if(context2!=null && event!=null && event.hashCode()!=0)
                    {
                        List<Pair<String, String>> data = DeviceInfo.getSoftwareStatusList(context2);
                        for(Pair<String, String> item : data)
                        {
                            event.setExtra(item.first, item.second);
                            Sentry.setTag(item.first, item.second);
                        }
                        event.setExtra("Time-Crash", ((Object)ApplicationBase.getCurrentTime()).toString() );
                        Sentry.setTag("Time-Crash", ((Object)ApplicationBase.getCurrentTime()).toString() );
                        AppPreferences.setSentryLastId(context2, event.getEventId().toString());
                        AppPreferences.setCrashReportTimeSentry(context2, ApplicationBase.getCurrentTime());
                        AppPreferences.setSentryNeedFeedback(context2, true);
                    }
                    // Returning the event lets it be sent, so this hook never drops an event.
                    return event;
                });
            });

            Sentry.startSession();

            // The device's Android id serves as both user id and username; an email is added only
            // when one is saved.
            User user = new User();
            user.setId(DeviceInfo.getAndroidId(this));
            user.setUsername(DeviceInfo.getAndroidId(this));

            if (!TextUtils.isEmpty(email))
            {
                Sentry.setTag("Email", email);
                user.setEmail(email);
            }
            if (!TextUtils.isEmpty(telegram))
                Sentry.setTag("Telegram-Nickname", "https://t.me/" + telegram);

            Sentry.setUser(user);

            Sentry.setTag("environment", "release");
        }
        // App Center starts only when it is not yet configured and getBuildFlavor yields a
        // non-empty value, which is also the value passed to AppCenter.start.
        if (!AppCenter.isConfigured() && !TextUtils.isEmpty(PackageUtils.getBuildFlavor("team.halva.android.stb.tvplayerplus.release")))
        {
            Distribute.setListener(new UpdateDialog(new DialogHelper.ConfirmCallback()
            {
                @Override
                public void onConfirm()
                {
                    // Confirming the update cancels the three tagged background works and sets
                    // workCancelled, which keeps proceedRunnable retrying and so holds the splash
                    // open.
                    WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
                    WorkManager.getInstance().cancelAllWorkByTag("work_deleteonexit");
                    WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");

                    workCancelled = true;
                }

                @Override
                public void onDismiss()
                {
                    // Dismissing clears workCancelled, so the hand-over to the main screen can go
                    // ahead on the next retry.
                    workCancelled = false;
                }
            }));

            AppCenter.start(getApplication(), PackageUtils.getBuildFlavor("team.halva.android.stb.tvplayerplus.release"),
                    Analytics.class, Distribute.class);

            // Automatic update checks are turned on unless self-update is disabled in the app
            // config.
            if (!AppConfig.isSelfUpdateDisabled())
                Distribute.enableAutomaticCheckForUpdate();

            Distribute.setEnabledForDebuggableBuild(true);
        }

        // Caches are reset only on a cold start with no live main instance, and no notice dialog
        // of the earlier run is up any more.
        if(ActivityMain.currentActivity == null)
        {
            LoaderWork.resetCaches(this);
            Event.clearAllShown(this);
        }

        // The splash event flag starts each run as false; showPendingEvents may set it and
        // openMainScreen resets it.
        activity.getSharedPreferences("events", Context.MODE_PRIVATE).edit().putBoolean("splashhasevent", false).apply();

        // Default title colour; mode 2 (with a value chosen by DeviceInfo.useGrayModeColor) and
        // mode 3 replace it with other ARGB values, and any other mode or a missing extra keeps
        // it.
        int color = -1118482;
        Bundle bundle = activity.getIntent().getExtras();
        if(bundle != null && activity.getIntent().getExtras().containsKey(MODE_EXTRA))
        {
            int mode = activity.getIntent().getExtras().getInt(MODE_EXTRA);

            switch (mode)
            {
                case 2: color = DeviceInfo.useGrayModeColor(activity) ? -8355712 : -8573482; break;
                case 3: color = -16746752; break;
            }
        }

        TextView textView = findViewById(R.id.title);
        textView.setTextColor(color);

        // A failed registration is only logged, and the splash goes on without connectivity
        // callbacks.
        try
        {
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The connection state is reset before the volume monitor, the network update and the link
        // check write to it.
        ConnectionStateHolder.getInstance().reset();

        // Each volume change posts the mute state of the music stream into ConnectionLiveData,
        // which setMuteVisibility observes below.
        volumeMonitor = new VolumeMonitor(this, () -> {
            ConnectionLiveData.getInstance(this).postValue(isVolumeMuted());
        });
        volumeMonitor.start();

        loadBranding();
        ApplicationBase.setDebugMode(false);
        ConnectionStateHolder.updateFromNetwork(context2);

        muteIcon = findViewById(R.id.player_mute);
        noConnectionAdapterIcon = findViewById(R.id.noconnection_adapter);
        noConnectionLinkIcon = findViewById(R.id.noconnection_link);

        // With the connection-check preference off, the state is marked enabled at once, so
        // pollRunnable only waits for a network; otherwise a link check is scheduled to decide the
        // state.
        if(!AppPreferences.getCheckConnectionGen(this))
        {
            ConnectionStateHolder.getInstance().setStatus(ConnectionStatus.ConnectionState.enable);
        }
        else
        {
            ConnectionLinkCheckerWork.scheduleCheck();
        }

        ConnectionLiveData.getInstance(this).observe(this, this::setMuteVisibility);
        // LiveData delivers values only once the activity is started, so the current value is
        // applied by hand here.
        setMuteVisibility(ConnectionLiveData.getInstance(this).getValue());

        updateConnectionIcon();

        InstalledAppsLiveData.getInstance(this).reload();

        AppPreferences.setNeedCheck(context2, true);

        // The raw channel build list is copied into file storage, but only when the resource is
        // not empty.
        String buildList = UrlUtils.readRawResource(this, R.raw.build_list_channels);
        if (!TextUtils.isEmpty(buildList))
            FileStorage.writeText("build_list_channels.txt", buildList);


        EventSource event = EventSource.load(this);
        // The list is created before the checks below add to it.
        pendingEvents = new ArrayList<>();

        // The three checks run before showPendingEvents because that method recomputes canProceed
        // from pendingEvents, so any event the checks add still holds the splash.
        checkDeviceIds(this);
        checkTouchscreen(this);
        checkSdCardInstall(this);

        showPendingEvents(this, event);

        LimitsLoader.loadLimits(this);

        EventSource.publish(this);

        ContactSource contact = ContactSource.load(this);
        if (contact != null)
            BrandingLiveData.getInstance().postValue(contact);

        AccountSource.loadAccounts(this);

        long timeStart = System.currentTimeMillis();

        // Channels load off the main thread; only the LiveData update and the timing step go back
        // to the UI thread, because setValue must run there.
        new Thread(()->
                {
                    ChannelListLiveData2 viewModel = ChannelListLiveData2.getInstance();
                    // types holds the source ids of the P, PO and PB kinds, and the sort keys each
                    // channel on the index of its source in that list.
                    ArrayList<Long> types = SourceDatabase.getSourceIdsByType(context2, "P", "PO", "PB");
                    ArrayList<Channel2> channels = viewModel.loadAllChannels(types);
                    // Example: with types [7, 3], a channel of source 3 compared with one of
                    // source 7 gives 1 - 0 = 1, so source 7 comes first. A source id missing from
                    // the list gives -1 and sorts ahead of all others. Collections.sort is stable,
                    // so channels of one source keep their loaded order.
                    Collections.sort(channels, (lhs, rhs) -> types.indexOf(lhs.sourceId) - types.indexOf(rhs.sourceId));
                    runOnUiThread(()->
                            {
                                viewModel.setValue(channels);
                                ChannelListLiveData.getInstance(context2).loadChannels();

                                // Merge work is scheduled only after both channel live data hold
                                // their lists.
                                ChannelMergeWork.schedule();

                                // заставка показывается не меньше 5 секунд с момента старта
                                long timeRemain = 5000L - (System.currentTimeMillis() - timeStart);
                                // Example: if loading took 1200 ms, pollRunnable waits 3800 ms; if
                                // it took 7000 ms, the remainder of -2000 is clamped to 0 and the
                                // poll runs at once.
                                timeRemain = timeRemain < 0 ? 0 : timeRemain;
                                handler3.postDelayed(pollRunnable, timeRemain);
                            });
                }
        ).start();
    }

    /**
     * Events whose dialogs are still open; emptying the list through dismissEvent sets canProceed.
     */
    private ArrayList<Event> pendingEvents;

    /**
     * Gate for openMainScreen that is false while any event or device-check dialog is pending.
     */
    private boolean canProceed = true;
    /**
     * Gate for openMainScreen that is false while the crash feedback dialog is open.
     */
    private boolean dialogsDismissed = true;

    /**
     * Set on proceedRunnable's first run; after that, dismissEvent posts proceedRunnable as soon
     * as the last event closes instead of leaving it to the 5-second retry.
     */
    private boolean timeoutReached = false;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing activity makes a proceedRunnable that is already queued return early; removing
        // the callbacks then stops queued polls and retries.
        activity = null;
        handler3.removeCallbacks(pollRunnable);
        handler3.removeCallbacks(proceedRunnable);
    }

    /**
     * Set by the update dialog's confirm; while it is true, proceedRunnable keeps retrying instead
     * of opening the main screen.
     */
    private boolean workCancelled = false;
    /**
     * Records an onPause, so that onResume restarts only what onPause stopped; the first onResume
     * follows onCreate, which already started the monitor and registered the receiver.
     */
    private boolean listenersPaused = false;

    @Override
    protected void onResume()
    {
        super.onResume();

        if(listenersPaused)
        {
            listenersPaused = false;

            if(volumeMonitor != null)
                volumeMonitor.start();

            try
            {
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        listenersPaused = true;

        if(volumeMonitor != null)
            volumeMonitor.stop();

        if(connectivityReceiver != null)
        {
            try
            {
                unregisterReceiver(connectivityReceiver);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private boolean isVolumeMuted()
    {
        try
        {
            // Muted means the music stream volume is 0; any failure counts as not muted.
            return volumeMonitor.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The connection icons update on both transitions; a reconnect also schedules the adapter
     * restore check work.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(new ConnectivityReceiver.ConnectivityCallbacks()
    {
        @Override
        public void onConnected()
        {
            updateConnectionIcon();
            AdapterRestoreCheckerWork.schedule();
        }

        @Override
        public void onDisconnected()
        {
            updateConnectionIcon();
        }
    });

    /**
     * Matches this device's Android id and its LAN, Wi-Fi and Bluetooth MACs against the keys
     * under androidid, mac_lan, mac_wifi and mac_bluetooth in the limits JSON. Each match adds a
     * pending event, clears canProceed and shows a warning whose confirm or dismiss releases it
     * through dismissEvent.
     */
    private void checkDeviceIds(Context context)
    {
        try
        {
            String limits = LimitsLoader.loadLimits(context);

            // An empty limits string skips all four checks.
            if (!TextUtils.isEmpty(limits))
            {
                JSONObject json = new JSONObject(limits);
                String deviceId = DeviceInfo.getAndroidId(context);
                if (json.has("androidid") && json.getJSONObject("androidid").has(deviceId))
                {
                    Event event = new Event();
                    event.title = "androidid";
                    pendingEvents.add(event);
                    canProceed = false;

                    DialogHelper.showConfirmDialog(context, context.getString(R.string.warning), String.format(context.getString(R.string.checker_deviceid_android), deviceId), new DialogHelper.ConfirmCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            dismissEvent(event, false);
                        }

                        @Override
                        public void onDismiss()
                        {
                            dismissEvent(event, false);
                        }
                    });
                }

                String mac = DeviceInfo.getEthernetMac();
                if (json.has("mac_lan") && json.getJSONObject("mac_lan").has(mac))
                {
                    Event event = new Event();
                    event.title = "mac_lan";
                    pendingEvents.add(event);
                    canProceed = false;

                    DialogHelper.showConfirmDialog(context, context.getString(R.string.warning), String.format(context.getString(R.string.checker_deviceid_maclan), mac), new DialogHelper.ConfirmCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            dismissEvent(event, false);
                        }

                        @Override
                        public void onDismiss()
                        {
                            dismissEvent(event, false);
                        }
                    });
                }

                mac = DeviceInfo.getWifiMac(context);
                if (json.has("mac_wifi") && json.getJSONObject("mac_wifi").has(mac))
                {
                    Event event = new Event();
                    event.title = "mac_wifi";
                    pendingEvents.add(event);
                    canProceed = false;

                    DialogHelper.showConfirmDialog(context, context.getString(R.string.warning), String.format(context.getString(R.string.checker_deviceid_macwifi), mac), new DialogHelper.ConfirmCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            dismissEvent(event, false);
                        }

                        @Override
                        public void onDismiss()
                        {
                            dismissEvent(event, false);
                        }
                    });
                }

                mac = DeviceInfo.getBluetoothMac();
                if (json.has("mac_bluetooth") && json.getJSONObject("mac_bluetooth").has(mac))
                {
                    Event event = new Event();
                    event.title = "mac_bluetooth";
                    pendingEvents.add(event);
                    canProceed = false;

                    DialogHelper.showConfirmDialog(context, context.getString(R.string.warning), String.format(context.getString(R.string.checker_deviceid_macbluetooth), mac), new DialogHelper.ConfirmCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            dismissEvent(event, false);
                        }

                        @Override
                        public void onDismiss()
                        {
                            dismissEvent(event, false);
                        }
                    });
                }
            }
        }
        catch (JSONException e)
        {
            // A parse error, or one of the four keys holding a non-object, ends the remaining
            // checks; events already added stay pending until their dialogs close.
            e.printStackTrace();
        }
    }

    /**
     * When DeviceInfo.isAppSystemApp is true, a warning holds the splash: continuing or dismissing
     * releases it, while the settings button opens this app's settings and ends the process.
     */
    private void checkSdCardInstall(Context context)
    {
        if (DeviceInfo.isAppSystemApp(context))
        {
            Event event = new Event();
            event.title = "SETTING_SDINSTALLED_USECHECKER";
            pendingEvents.add(event);
            canProceed = false;

            String message = context.getString(R.string.toast_installed_inexternal);
            DialogHelper.showDialog(context, context.getString(R.string.warning), message,
                    context.getString(R.string.continue_), context.getString(R.string.app_option_settings), new DialogHelper.DialogCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            dismissEvent(event, false);
                        }

                        @Override
                        public void onCancel()
                        {
                            PackageUtils.openOwnAppSettings(context);
                            System.exit(0);
                        }

                        @Override
                        public void onDismiss()
                        {
                            dismissEvent(event, false);
                        }
                    });
        }
    }

    private void checkTouchscreen(Context context)
    {
        // The touchscreen check runs once, because use_checker is set afterwards whether or not a
        // touchscreen was found, so later launches skip it.
        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_checker", false))
        {
            if (DeviceInfo.hasTouchscreen(context))
            {
                Event event = new Event();
                event.title = "SETTING_TOUCHSCREEN_USECHECKER";

                pendingEvents.add(event);
                canProceed = false;
                // Here the confirm button closes the app and cancel continues, the reverse of the
                // button roles in checkSdCardInstall.
                DialogHelper.showDialog(context, context.getString(R.string.warning), context.getString(R.string.touchchecker_description),
                        context.getString(R.string.touchchecker_close_app), context.getString(R.string.continue_), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm()
                            {
                                System.exit(0);
                            }

                            @Override
                            public void onCancel()
                            {
                                dismissEvent(event, false);
                            }

                            @Override
                            public void onDismiss()
                            {
                                dismissEvent(event, false);
                            }
                        });
            }

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_checker", true).apply();
        }
    }

    /**
     * Restarts the app flow from the splash: the caller finishes, and any live main activity is
     * finished and its static reference cleared, so the new splash takes its cold-start path,
     * including the cache reset.
     */
    public static void restart(Activity activity)
    {
        Log.w("ANT:ActivitySplash", "start");

        Intent intent = new Intent(activity, ActivitySplash.class);
        Bundle bundle = new Bundle();

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent, bundle);
        activity.finish();

        if(ActivityMain.currentActivity != null)
        {
            ActivityMain.currentActivity.finish();
            ActivityMain.currentActivity = null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Queues every event from the source, then drops those that are read or for which shouldShow
     * is true. Each remaining event shows its dialog, in descending order, and stays pending until
     * a callback resolves it.
     */
    private void showPendingEvents(Context context, EventSource event)
    {
        if(event == null || event.events == null)
        {
            // With no event source, canProceed depends only on the events the device checks left
            // pending.
            canProceed = pendingEvents.isEmpty();
            return;
        }

        canProceed = false;

        pendingEvents.addAll(event.events);
        // Sorts by descending order value; for example, orders 1, 5 and 3 show as 5, 3, 1.
        // pendingEvents was filled before sorting, which affects only the display order.
        Collections.sort(event.events, (o1, o2) -> o2.order - o1.order);

        for(Event item : event.events)
        {
            if(!item.isUnread(context) || item.shouldShow(context))
            {
                pendingEvents.remove(item);
                continue;
            }

            // Records in the event's preferences that the splash is showing an event.
            item.getPreferences(context).edit().putBoolean("splashhasevent", true).apply();

            DialogHelper.ConfirmCallback confirm = new DialogHelper.ConfirmCallback()
            {
                @Override
                public void onConfirm()
                {
                    item.applyAction(context);
                    onEventResolved(item);
                }

                @Override
                public void onDismiss()
                {
                    onEventResolved(item);
                }
            };

            DialogHelper.DialogCallback dialogCallback = new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm()
                {
                    item.applyAction(context);
                    onEventResolved(item);
                }

                @Override
                public void onCancel() {
                    // Cancelling a blocking event ends the process; a non-blocking one is marked
                    // read, so the read check above skips it on later launches, and is then
                    // released.
                    if (item.block)
                    {
                        System.exit(0);
                    }
                    else
                    {
                        item.markRead(context);
                        onEventResolved(item);
                    }
                }

                @Override
                public void onDismiss()
                {
                    onEventResolved(item);
                }
            };
            item.showDialog(context, dialogCallback, confirm);
        }

        // When no dialog is left, the flag in the events preferences decides, and onCreate reset
        // that flag to false.
        if (pendingEvents.isEmpty())
        {
            canProceed = !context.getSharedPreferences("events", Context.MODE_PRIVATE).getBoolean("splashhasevent", false);
        }
    }

    /**
     * Event dialogs pass shown as true, while device-check dialogs pass false.
     */
    private void onEventResolved(Event event)
    {
        dismissEvent(event, true);
    }


    /**
     * Clears the event's shown record and removes the event; the last removal sets canProceed and,
     * if the timeout has already passed, posts proceedRunnable at once.
     */
    private void dismissEvent(Event event, boolean shown)
    {
        event.clearShown(this);
        pendingEvents.remove(event);

        if (pendingEvents.isEmpty())
        {
            canProceed = true;

            if (timeoutReached)
                handler3.post(proceedRunnable);
        }
    }

    /**
     * Polls for readiness: with a network and an enabled connection state it refreshes the
     * branding and proceeds at once; otherwise it retries every 5 seconds.
     */
    Runnable pollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(handler3 == null)
                return;

            updateConnectionIcon();

            if(context2 != null && DeviceInfo.isNetworkAvailable(context2) && ConnectionStateHolder.isEnabled())
            {
                loadBranding();
                handler3.postDelayed(proceedRunnable, 0);
            }
            else
            {
                // ждём сеть каждые 5 секунд, не дольше 25 секунд
                if (delayMillis < 25000)
                {
                    // Trace from delayMillis 5000: failed polls raise it to 10000, 15000, 20000
                    // and 25000 while re-posting, and the fifth failed poll goes to
                    // proceedRunnable about 20 seconds after the first poll.
                    delayMillis += 5000;

                    // On the second failed poll, a state that is still unknown is set to disabled
                    // and a fresh link check is scheduled.
                    if (delayMillis == 15000 && ConnectionStateHolder.getInstance().getValue() != null &&
                            ConnectionStateHolder.getInstance().getValue().state == ConnectionStatus.ConnectionState.unknow)
                    {
                        ConnectionStateHolder.getInstance().setStatus(ConnectionStatus.ConnectionState.disable);
                        ConnectionLinkCheckerWork.scheduleCheck();
                    }

                    handler3.postDelayed(this, 5000);
                }
                else
                {
                    handler3.postDelayed(proceedRunnable, 0);
                }
            }
        }
    };

    /**
     * The cached poster is loaded into the logo only when branding is on and the poster URL is not
     * empty; this runs in onCreate and again once pollRunnable sees the network.
     */
    private void loadBranding()
    {
        if (AppConfig.isBrandingEnabled())
        {
            String poster = ContactSource.getCachedLoading(this);

            AppCompatImageView logo = findViewById(R.id.logo);
            if (!TextUtils.isEmpty(poster))
                ImageLoader.getInstance().load(logo, poster);
        }
    }

    /**
     * Runs the final hand-over: it marks the timeout and, if still needed, syncs network time and
     * stores it as the app start time, then opens the main screen or retries every 5 seconds while
     * any gate is closed.
     */
    Runnable proceedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (activity == null)
                return;

            timeoutReached = true;

            if(activity!=null && AppPreferences.isNeedCheckTime(context2))
            {
                // The first sync clears the flag, so later retries take the else branch without
                // syncing again.
                NetworkTimeSyncTask.runSync(time->{
                    AppPreferences.setNeedCheckTime(context2, false);
                    AppPreferences.setTimeAppStart(activity, time);

                    if(activity == null || !canProceed || !dialogsDismissed || workCancelled)
                        handler3.postDelayed(this, 5000);
                    else
                        openMainScreen();
                });
            }
            else
            {
                if(activity == null || !canProceed || !dialogsDismissed || workCancelled)
                    handler3.postDelayed(this, 5000);
                else
                    openMainScreen();
            }
        }
    };

    private void openMainScreen()
    {
        // The gates are checked again here before any state is changed.
        if (activity != null && canProceed && dialogsDismissed && !workCancelled)
        {
            // Clears the splash event flag and detaches the observers bound to this activity
            // before leaving.
            activity.getSharedPreferences("events", Context.MODE_PRIVATE).edit().putBoolean("splashhasevent", false).apply();

            ConnectionLiveData.getInstance(this).removeObservers(this);
            ConnectionStateHolder.getInstance().removeObservers(this);

            // With a main activity still alive, no new one is started: the static reference is
            // cleared and the splash just finishes; otherwise main is started first.
            if(ActivityMain.currentActivity != null)
            {
                Log.w("ANT:ActivitySplash", "Main is Created - finish");
                ActivityMain.currentActivity = null;
            }
            else
            {
                Intent intent = new Intent(activity, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            finish();
        }
    }
}
