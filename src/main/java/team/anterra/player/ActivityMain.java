/*
 * Hosts one VideoPlayer in the player container and layers the browse screen, a channel info
 * panel, the player controls and a top overlay fragment over it, switching between them as
 * playback and keys require. Other screens drive it with local broadcasts whose action is a shared
 * prefix plus a command name; the receiver strips the prefix and onCommand dispatches on the name.
 * Playing goes through startChannelPlayback, playChannelAt or playEpgProgram into play and then
 * playUrl, which record the channel, keep the current channel and archive state in
 * ChannelListLiveData2 and start the player. The player reports back through onStateChanged, which
 * sets the static activated flag, the status labels and the optional retry. Keys reach
 * dispatchKeyEvent, which acts on them itself only while the browse screen is hidden.
 */
package team.anterra.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import media.core.model.MediaData;
import media.player.VideoPlayer;
import player.core.engine.PlayerType;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.controllers.RecentChannels;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.details.ChannelInfoFragment;
import team.anterra.player.details.GuidedActionFragment;
import team.anterra.player.details.MainTvBrowseFragment;
import team.anterra.player.details.PlayerControlsFragment;
import team.anterra.player.drawing.RemoteKeyHandler;
import team.anterra.player.drawing.VolumeMonitor;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.events.EventSource;
import team.anterra.player.events.EventsLiveData;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.settings.DpadLeftRightMode;
import team.anterra.player.store.ConnectionLiveData;
import team.anterra.player.store.LabelMapData;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySearch;
import team.anterra.player.ui.widgets.TimezoneDigitalClock;
import team.anterra.player.updatework.ActivityUpdate;
import team.anterra.player.updatework.UpdateAppcenterWork;
import team.anterra.player.updatework.UpdateCheckWork;
import team.anterra.player.updatework.UpdateRepository;
import team.anterra.player.updatework.UpdateState;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.works.loader.LoaderWork;
import team.anterra.virtualmediaplayer.aspect.AspectNames;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * The main screen: the player surface, the main browse screen (the TV interface) over it, the
 * player controls and a top menu. Overlay screens drive it through the send...Broadcast methods.
 */
public class ActivityMain extends FragmentActivity implements VideoPlayer.Listener {

    /**
     * Every command action is this prefix followed by one of the names below; the receiver ignores
     * any action that does not start with it.
     */
    private static final String ACTION = "team.halva.android.stb.tvplayerplus.release.main.";
    private static final String HIDE_TV_INTERFACE = "hide_tv_interface";
    private static final String RESET_TV_INTERFACE = "reset_tv_interface";
    private static final String SHOW_OVERGROUND = "show_overground";
    private static final String HIDE_OVERGROUND = "hide_overground";
    private static final String HIDE_PLAYER_CONTROLS = "hide_player_controls";
    private static final String STOP_PLAYER = "stop_player";
    private static final String RESET_PLAYER = "reset_player";
    private static final String PLAY_PAUSE = "play_pause";
    private static final String MUTE = "mute";
    private static final String UNMUTE = "unmute";
    private static final String SHOW_INFO = "show_info";
    private static final String SHOW_EPG = "show_epg";
    private static final String EPG_PREV = "epg_prev";
    private static final String EPG_NEXT = "epg_next";
    private static final String SEEK_PREV = "seek_prev";
    private static final String SEEK_NEXT = "seek_next";
    private static final String CHANNEL_NUMBER = "channel_number";
    private static final String SWAP_CHANNELS = "swap_channels";
    private static final String ASPECT = "aspect";
    private static final String AUDIO_TRACK = "audio_track";
    private static final String OPEN_URL = "open_url";
    private static final String MAIN = "main";
    private static final String POSTER_CLOSED = "poster_closed";
    /**
     * Each of these is registered as an action in onCreate, so a new command must be added both
     * here and to onCommand, or its broadcast never arrives.
     */
    private static final String[] COMMANDS = {HIDE_TV_INTERFACE, RESET_TV_INTERFACE, SHOW_OVERGROUND,
            HIDE_OVERGROUND, HIDE_PLAYER_CONTROLS, STOP_PLAYER, RESET_PLAYER, PLAY_PAUSE, MUTE, UNMUTE,
            SHOW_INFO, SHOW_EPG, EPG_PREV, EPG_NEXT, SEEK_PREV, SEEK_NEXT, CHANNEL_NUMBER, SWAP_CHANNELS,
            ASPECT, AUDIO_TRACK, OPEN_URL, MAIN, POSTER_CLOSED};

    /** The running main screen, or null. */
    public static Activity currentActivity;
    /** Colour resource for the loading icon of the overlays; 0 keeps their own. */
    public static int loadingColorRes;
    /** The section of the main browse screen last loaded (200..299: 210 TV, 220 apps, 230 pages, 240 movies). */
    public static int restoreState = 210;
    /**
     * Static, so other screens can read it through isActivated; it is set in onStateChanged and
     * cleared in onDestroy and exitAppFinal.
     */
    private static boolean activated;

    /** While true the browse screen keeps its headers open over the player. */
    public boolean keepMenuOpen;
    /**
     * How the channel lists show the next programmes of the selected channel: 0 in a panel beside
     * the list, 2 the same on a backing that slides in, 1 not at all. Read from the settings each
     * time the browse screen shows.
     */
    public int interfaceMode;

    private VideoPlayer player;
    private VolumeMonitor volumeController;
    private RemoteKeyHandler numberInput;
    private Handler handler;
    private FrameLayout playerContainer;
    private TimezoneDigitalClock timeView;
    private TextView channelInfoView;
    /**
     * The channel whose stream is open; null after openStream plays a bare URL, in which case
     * RESET_PLAYER and the resume in onResume do nothing.
     */
    private Channel2 playingChannel;
    /**
     * Mirrors whether the browse screen is shown; while true dispatchKeyEvent passes key-downs to
     * the default handling.
     */
    private boolean tvInterfaceVisible;
    /** The key whose key-down dispatchKeyEvent handled, until its key-up. */
    private int handledKeyCode;
    /**
     * Whether the browse screen was visible when HIDE_TV_INTERFACE hid it, so POSTER_CLOSED or an
     * unhandled activity result can bring it back; removeTvInterfaceFragment clears it.
     */
    private boolean restoreTvInterface;
    /**
     * Set before a poster opens; onResume then refits the surface once and clears it.
     */
    private boolean aspectAnimationPending;

    /**
     * Posted 5000 ms after showChannelInfo; every caller removes it before posting again, so the
     * timer restarts instead of stacking.
     */
    private final Runnable hideChannelInfo = () -> channelInfoView.setVisibility(View.GONE);
    /**
     * Undoes the INVISIBLE that playUrl sets when a black screen delay is configured.
     */
    private final Runnable showPicture = () -> player.getView().setVisibility(View.VISIBLE);
    /** With reconnect on, a stream that failed is opened again. */
    private final Runnable reconnect = () -> {
        // Replays the same URL with the same engine type, and only if the player is still in error
        // when it runs, so a stream that recovered is left alone.
        if (player.getState() == VideoPlayer.State.error) playUrl(player.getUrl(), player.getType());
    };

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For example the prefix followed by "mute" gives the command "mute".
            if (intent.getAction() != null && intent.getAction().startsWith(ACTION))
                onCommand(intent.getAction().substring(ACTION.length()), intent);
        }
    };

    // ---- broadcasts to the running main screen ----

    private static void send(Context context, Intent intent) {
        // With no context nothing is sent.
        if (context == null) return;
        intent.setPackage(context.getPackageName());
        // The local broadcast reaches only receivers registered in this process; with no main
        // screen running the command is lost.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void send(Context context, String command) {
        send(context, new Intent(ACTION + command));
    }

    public static void sendHideTvInterfaceBroadcast(Context context) {
        send(context, HIDE_TV_INTERFACE);
    }

    public static void sendResetTvInterfaceBroadcast(Context context) {
        send(context, RESET_TV_INTERFACE);
    }

    public static void sendShowTvOvergroundBroadcast(Context context) {
        send(context, SHOW_OVERGROUND);
    }

    public static void sendOvergroundHideBroadcast(Context context) {
        send(context, HIDE_OVERGROUND);
    }

    public static void sendHidePlayerControlsBroadcast(Context context) {
        send(context, HIDE_PLAYER_CONTROLS);
    }

    public static void sendStopPlayerBroadcast(Context context) {
        send(context, STOP_PLAYER);
    }

    public static void sendResetPlayerBroadcast(Context context) {
        send(context, RESET_PLAYER);
    }

    public static void sendPlayPauseBroadcast(Context context) {
        send(context, PLAY_PAUSE);
    }

    public static void sendMuteBroadcast(Context context) {
        send(context, MUTE);
    }

    public static void sendUnmuteBroadcast(Context context) {
        send(context, UNMUTE);
    }

    public static void sendShowInfoChannelBroadcast(Context context) {
        send(context, SHOW_INFO);
    }

    public static void sendShowEpgBroadcast(Context context) {
        send(context, SHOW_EPG);
    }

    public static void sendShowEpgPrevBroadcast(Context context) {
        send(context, EPG_PREV);
    }

    public static void sendShowEpgNextBroadcast(Context context) {
        send(context, EPG_NEXT);
    }

    public static void sendShowEpgSeekPrevBroadcast(Context context) {
        send(context, SEEK_PREV);
    }

    public static void sendShowEpgSeekNextBroadcast(Context context) {
        send(context, SEEK_NEXT);
    }

    public static void sendSwapChannelsBroadcast(Context context) {
        send(context, SWAP_CHANNELS);
    }

    public static void sendAspectBroadcast(Context context) {
        send(context, ASPECT);
    }

    public static void sendSwitchChannelNumberBroadcast(Context context, String number) {
        // number is a channel key for findChannelByKey; onCommand ignores it when null or empty.
        send(context, new Intent(ACTION + CHANNEL_NUMBER).putExtra("number", number));
    }

    public static void sendAudioTrackBroadcast(Context context, int track) {
        // onCommand reads the track with 0 as default when the extra is missing.
        send(context, new Intent(ACTION + AUDIO_TRACK).putExtra("track", track));
    }

    /** Plays url in the main screen's player. */
    public static void openUrl(Activity activity, String url) {
        send(activity, new Intent(ACTION + OPEN_URL).putExtra("url", url));
    }

    /** Brings the main screen back with its browse screen shown. */
    public static void returnToMain(Activity activity) {
        send(activity, MAIN);
    }

    /** A poster left to the side: the browse screen it was opened from comes back. */
    public static void onPosterClosed(Activity activity) {
        send(activity, POSTER_CLOSED);
    }

    /** Before another app or system screen is opened: the player stops. */
    public static void prepareForExternalLaunch(Activity activity) {
        // Only stops the player; it does not set the navigating-away flag that onStop and onResume
        // check.
        sendStopPlayerBroadcast(activity);
    }

    /** Queues a check of every playlist source, which reloads those that changed. */
    public static void refreshPlaylists(Context context) {
        ChannelListLiveData2.getInstance().checkAllSources();
    }

    /** True while a stream is open in the player (preparing, playing or paused). */
    public static boolean isActivated() {
        return activated;
    }

    /** The aspect mode of channel: its own when set, else its playlist's aspect-ratio, else the default one. */
    public static AspectNames getAspectModeFor(Context context, Channel2 channel) {
        // A null channel skips both channel checks and gets the default mode.
        if (channel != null && AppPreferences.hasAspectForChannel(context, channel))
            return AspectNames.getInstance(AppPreferences.getAspectOrdinalForChannel(context, channel));
        if (channel != null && channel.getCurrentEntry() != null && AspectNames.isValidTag(channel.getCurrentEntry().getAspectRatio()))
            return AspectNames.getInstance(channel.getCurrentEntry().getAspectRatio());
        return AppPreferences.getAspectMode(context);
    }

    // ---- life cycle ----

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so resources resolve in the locale that LocaleUtils chooses.
        super.attachBaseContext(LocaleUtils.createLocaleContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(ThemeHelper.getThemeStyle());
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // The screen stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Created on the UI thread, so every posted runnable below runs there.
        handler = new Handler();
        playerContainer = findViewById(R.id.player_container);
        timeView = findViewById(R.id.time_main);
        channelInfoView = findViewById(R.id.channel_info);

        player = new VideoPlayer(this);
        player.setListener(this);
        // The surface fills the container and is centred; applyAspect later narrows its width or
        // height.
        playerContainer.addView(player.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Each change the monitor reports posts the current muted state to ConnectionLiveData.
        volumeController = new VolumeMonitor(this, () ->
                ConnectionLiveData.getInstance(this).postValue(volumeController.isMuted()));
        volumeController.start();

        // Digits typed on the remote show in channelInfoView; the pending hide is removed so they
        // stay until onHide, and a chosen URL goes through openStream.
        numberInput = new RemoteKeyHandler(this, new RemoteKeyHandler.Callback() {
            @Override
            public void onUrlSelected(String url) {
                openStream(url);
            }

            @Override
            public void onNumberEntered(String number) {
                handler.removeCallbacks(hideChannelInfo);
                channelInfoView.setText(number);
                channelInfoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                channelInfoView.setVisibility(View.GONE);
            }
        });

        IntentFilter filter = new IntentFilter();
        // All commands are registered on one receiver, which stays registered until onDestroy.
        for (String command : COMMANDS) filter.addAction(ACTION + command);
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, filter);

        StartupChecks.runStartupChecks(this);
        // The splash dropped the loaders' caches and queued checks on a cold start: the cloud lists
        // and every source are checked again.
        if (savedInstanceState == null) LoaderWork.enqueue();
        // The EPG check resumes: at once after none or an overdue one, else at its next period.
        EpgCheckerWork.checkInitStatus(this);
        // Pending events run once from the stored source at start, then again each time
        // EventsLiveData changes.
        StartupChecks.runPendingEvents(this, EventSource.load(this));
        EventsLiveData.getInstance().observe(this, source -> StartupChecks.runPendingEvents(this, source));
        // An update found by a check in the background opens the update screen over the player.
        UpdateRepository.getInstance().observe(this, state -> {
            if (state != null && state.status == UpdateState.Status.finded && state.update != null)
                ActivityUpdate.start(this, false);
        });
        // An update check runs now and is scheduled for later, plus a daily background job.
        UpdateCheckWork.checkAndSchedule(true);
        UpdateAppcenterWork.scheduleDaily();

        Channel2 last = null;
        // The last channel plays only when the setting is on and one is stored; the first channel
        // from getChannelsFromSettings is taken, and with none the browse screen shows instead.
        if (AppPreferences.isPlayLastChannel(this) && !TextUtils.isEmpty(AppPreferences.getLastChannel(this))) {
            ArrayList<Channel2> recent = ChannelListLiveData2.getInstance().getChannelsFromSettings();
            if (!recent.isEmpty()) last = recent.get(0);
        }
        if (last != null) {
            playChannel(last);
            hideTvInterface();
        } else {
            showTvInterface();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so the static reference points at the visible instance.
        currentActivity = this;
        // The flag is cleared on return; playback restarts only when takeResumePlayback reports it
        // and a channel is known, with updateState false so the stored archive position is kept
        // while the live URL plays.
        if (ApplicationBase.isNavigatingAway()) {
            ApplicationBase.setNavigatingAway(false);
            if (ApplicationBase.takeResumePlayback() && playingChannel != null)
                startChannelPlayback(playingChannel, false);
        }
        // A poster opened over the player may have changed the layout, so the surface is refitted
        // once here.
        if (aspectAnimationPending) {
            aspectAnimationPending = false;
            applyAspect();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars are hidden again each time the window regains focus.
        if (hasFocus) DeviceInfo.hideSystemUi(this);
    }

    /** Sent to another screen on purpose: the player stops until the user comes back. */
    @Override
    protected void onStop() {
        super.onStop();
        // Without the navigating-away flag the stream keeps playing after onStop.
        if (ApplicationBase.isNavigatingAway()) player.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver goes first so no command reaches a player that has been stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        volumeController.stop();
        player.stop();
        handler.removeCallbacksAndMessages(null);
        // Cleared only when it still points here, so a newer instance that already set itself is
        // kept.
        if (currentActivity == this) currentActivity = null;
        activated = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not the request code. For 2000 the channel comes from the
        // "virtual_channel" extra, for 1005 from "channel"; a movie card wins over a channel, a
        // channel with a programme plays that programme, a channel alone plays live.
        switch (resultCode) {
            case 2000:
            case 1005: {
                if (data == null) break;
                Object channel = data.getSerializableExtra(resultCode == 2000 ? "virtual_channel" : "channel");
                Object program = data.getSerializableExtra("epg_program");
                Object card = data.getSerializableExtra("card");
                if (card instanceof MovieCard) {
                    playMovie((MovieCard) card);
                } else if (channel instanceof Channel2 && program instanceof EpgProgram) {
                    playEpgProgram((Channel2) channel, (EpgProgram) program);
                } else if (channel instanceof Channel2) {
                    playChannel((Channel2) channel);
                }
                // The browse screen hides and the info shows even when none of the extras matched.
                hideTvInterface();
                showChannelInfo();
                break;
            }
            case 1006:
                // A result of 1006 brings up the player controls.
                requestPlayerControls();
                break;
            case 1002:
            case 2002:
            case 4444:
                // These results restore the main screen with the browse screen shown.
                onMainResume();
                break;
            case 3333:
                // A result of 3333 stops the player and closes the screen.
                exitAppFinal();
                break;
            default:
                // Any other result brings the browse screen back only if HIDE_TV_INTERFACE hid it
                // while visible.
                if (restoreTvInterface) showTvInterface();
                break;
        }
    }

    // ---- commands ----

    private void onCommand(String command, Intent intent) {
        switch (command) {
            case HIDE_TV_INTERFACE:
                // Visibility is recorded before hiding, otherwise it would always read false.
                restoreTvInterface = tvInterfaceVisible;
                hideTvInterface();
                break;
            case RESET_TV_INTERFACE:
                resetTvInterface();
                break;
            case SHOW_OVERGROUND:
                // Another screen is shown over this one: controls go and the clock hides;
                // HIDE_OVERGROUND shows only the clock again.
                removePlayerControls();
                hideTimeView();
                break;
            case HIDE_OVERGROUND:
                showTimeView();
                break;
            case HIDE_PLAYER_CONTROLS:
                removePlayerControls();
                break;
            case STOP_PLAYER:
                player.stop();
                break;
            case RESET_PLAYER:
                // Restarts the live URL of the playing channel, keeping the stored archive
                // position.
                if (playingChannel != null) startChannelPlayback(playingChannel, false);
                break;
            case PLAY_PAUSE:
                togglePlayPause();
                break;
            case MUTE:
                volumeController.setMuted(true);
                break;
            case UNMUTE:
                volumeController.setMuted(false);
                break;
            case SHOW_INFO:
                showChannelInfo();
                break;
            case SHOW_EPG:
                Channel2 current = ChannelListLiveData2.getInstance().getCurrentChannel();
                // Opens the programme list only when a current channel exists, passing the last
                // channel type from the settings to the poster first.
                if (current != null) {
                    ActivityPoster.setPendingArgs(AppPreferences.getLastChannelTypeId(this), AppPreferences.getLastChannelTypeName(this), AppPreferences.getLastChannelTypeSub(this));
                    ActivityPoster.startEpg(this, current, isActivated(), 100, 1006);
                }
                break;
            case EPG_PREV:
                // The previous or next channel of the list; a null result stops at the guard in
                // switchChannel.
                switchChannel(ChannelListLiveData2.getInstance().getPreviousChannel());
                break;
            case EPG_NEXT:
                switchChannel(ChannelListLiveData2.getInstance().getNextChannel());
                break;
            case SEEK_PREV:
                seek(-1);
                break;
            case SEEK_NEXT:
                seek(1);
                break;
            case CHANNEL_NUMBER:
                String number = intent.getStringExtra("number");
                if (!TextUtils.isEmpty(number))
                    switchChannel(ChannelListLiveData2.getInstance().findChannelByKey(number));
                break;
            case SWAP_CHANNELS:
                swapChannels();
                break;
            case ASPECT:
                applyAspect();
                break;
            case AUDIO_TRACK:
                selectAudioTrack(intent.getIntExtra("track", 0));
                break;
            case OPEN_URL:
                // The stream opens and the browse screen hides even when the URL matched no
                // channel.
                openStream(intent.getStringExtra("url"));
                hideTvInterface();
                break;
            case MAIN:
                onMainResume();
                break;
            case POSTER_CLOSED:
                // The browse screen returns only if it was visible when HIDE_TV_INTERFACE hid it.
                if (restoreTvInterface) showTvInterface();
                break;
        }
    }

    // ---- playback ----

    /** Plays url as its channel when one of the channels has it, else as a bare stream. */
    private void openStream(String url) {
        // The first channel whose stream URL equals url wins, so it is recorded as recent and its
        // info shows; a null url matches none and plays as a bare stream with the default engine.
        for (Channel2 channel : ChannelListLiveData2.getInstance().getValue()) {
            if (url != null && url.equals(channel.getStreamUrl())) {
                switchChannel(channel);
                return;
            }
        }
        playingChannel = null;
        playUrl(url, AppPreferences.getDefaultPlayer(this));
    }

    private void playUrl(String url, PlayerType type) {
        String userAgent = playingChannel != null ? playingChannel.getLogoUrl(this)
                : AppPreferences.getEffectivePlayerUserAgent(this);
        // Label 2 holds the error text set in onStateChanged; it is cleared so an old error does
        // not stay over a new stream.
        LabelMapData.getInstance().setLabel(2, "");
        // A pending retry of the previous stream is dropped so it cannot replace the stream
        // started here.
        handler.removeCallbacks(reconnect);
        // The black screen setting: the picture shows only that many seconds after the stream starts.
        int blackSeconds = AppPreferences.getBlackScreen(this);
        // For example a setting of 3 hides the surface and shows it again after 3000 ms; 0 or less
        // leaves the visibility as it is.
        if (blackSeconds > 0) {
            player.getView().setVisibility(View.INVISIBLE);
            handler.removeCallbacks(showPicture);
            handler.postDelayed(showPicture, blackSeconds * 1000L);
        }
        player.play(url, userAgent, type);
        // Posted to the container so the fit runs after layout, when its width and height are
        // known.
        playerContainer.post(this::applyAspect);
    }

    private void play(Channel2 channel, String url) {
        // The recent list and the stored last channel change only when the channel differs by
        // equals, so replaying the same channel does not reorder them.
        if (playingChannel == null || !playingChannel.equals(channel)) {
            RecentChannels.getInstance().addChannel(channel);
            AppPreferences.setLastChannel(this, channel, false);
        }
        playingChannel = channel;
        // The engine type comes from channel.getLiveChannels.
        playUrl(url, channel.getLiveChannels(this));
    }

    /** Plays channel live; with updateState the archive position is dropped here. */
    public void startChannelPlayback(Channel2 channel, boolean updateState) {
        if (channel == null) return;
        ChannelListLiveData2 data = ChannelListLiveData2.getInstance();
        if (updateState) data.clearArchivePosition();
        data.setCurrentChannel(channel);
        play(channel, channel.getStreamUrl());
    }

    /** Plays channel from its archive at position; with updateState the archive state is set here. */
    public void playChannelAt(Channel2 channel, long position, boolean updateState) {
        if (channel == null) return;
        ChannelListLiveData2 data = ChannelListLiveData2.getInstance();
        // Compared by identity, so an equal but distinct instance still replaces the current
        // channel.
        if (data.getCurrentChannel() != channel) data.setCurrentChannel(channel);
        if (updateState) data.startArchive(position);
        // The archive URL is built from position and the current time.
        play(channel, channel.buildEpgUrl(position, ApplicationBase.getCurrentTime()));
    }

    public void playChannel(Channel2 channel) {
        startChannelPlayback(channel, true);
    }

    /** A programme that has ended and lies in the channel's archive plays from its start; else live. */
    public void playEpgProgram(Channel2 channel, EpgProgram program) {
        // For example a programme ending at 1000 with the current time 1500, whose start lies
        // inside the channel's archive, plays from its start; a running or future programme, or a
        // null one, plays live.
        if (program != null && program.getEndTime() <= ApplicationBase.getCurrentTime()
                && channel.isWithinArchive(program.getStartTime())) {
            ChannelListLiveData2 data = ChannelListLiveData2.getInstance();
            data.setCurrentChannel(channel);
            data.startArchive(program.getStartTime());
            play(channel, channel.buildEpgUrl(program.getStartTime(), ApplicationBase.getCurrentTime()));
        } else {
            playChannel(channel);
        }
    }

    /** Plays a movie card's content URL, else its first link. */
    private void playMovie(MovieCard card) {
        // The content URL is picked by language and device flags; when it is empty, the first item
        // with a non-empty url plays, and with none nothing plays.
        String url = card.contentUrl.getValue(card.language, card.isTabletDevice, card.isLargeScreen);
        if (!TextUtils.isEmpty(url)) {
            openStream(url);
            return;
        }
        if (card.items == null) return;
        for (team.anterra.player.movie.card.CardItem item : card.items) {
            if (!TextUtils.isEmpty(item.url)) {
                openStream(item.url);
                return;
            }
        }
    }

    public void playVideoLive() {
        playChannel(ChannelListLiveData2.getInstance().getCurrentChannel());
    }

    /** Plays the channel played before the current one. */
    public void swapChannels() {
        ArrayList<Channel2> recent = RecentChannels.getInstance().getValue();
        // With fewer than two recent entries nothing happens; index 1 is taken as the channel
        // before the current one.
        if (recent != null && recent.size() > 1) {
            switchChannel(recent.get(1));
        }
    }

    private void switchChannel(Channel2 channel) {
        if (channel == null) return;
        playChannel(channel);
        showChannelInfo();
    }

    private void togglePlayPause() {
        // Playing pauses and paused resumes; any other state, such as an error or no stream,
        // restarts the current channel live.
        if (player.getState() == VideoPlayer.State.playing) {
            player.pause();
        } else if (player.getState() == VideoPlayer.State.paused) {
            player.resume();
        } else {
            playVideoLive();
        }
    }

    private void seek(int direction) {
        // Controls are requested first; the seek is posted so the fragment added by that commit
        // can be found, and if it still is not there the seek is dropped.
        requestPlayerControls();
        handler.post(() -> {
            PlayerControlsFragment controls = getPlayerControls();
            if (controls != null) controls.seek(false, direction);
        });
    }

    private void selectAudioTrack(int track) {
        // The track is stored per channel and engine key, so onStateChanged selects it again when
        // that channel plays with that engine.
        player.selectAudioTrack(track);
        Channel2 channel = ChannelListLiveData2.getInstance().getCurrentChannel();
        if (channel != null && player.getType() != null)
            AppPreferences.setAudioTrackIndex(this, channel, player.getType().getKey(), track);
    }

    @Override
    public void onStateChanged(VideoPlayer videoPlayer, VideoPlayer.State state) {
        // Preparing counts as active as well as playing and paused, so the flag turns true as soon
        // as a stream starts to open.
        activated = state == VideoPlayer.State.preparing || state == VideoPlayer.State.playing
                || state == VideoPlayer.State.paused;
        LabelMapData labels = LabelMapData.getInstance();
        // Label 0 holds a drawable resource id as a string: the pause icon while paused, an empty
        // one otherwise.
        labels.setLabel(0, String.valueOf(state == VideoPlayer.State.paused ? R.drawable.ic_action_player_pause : R.drawable.ic_empty));
        labels.setLabel(1, state == VideoPlayer.State.paused ? getString(R.string.player_state_paused)
                : state == VideoPlayer.State.preparing ? getString(R.string.loading) : "");
        labels.setLabel(2, state == VideoPlayer.State.error ? getString(R.string.player_state_error) : "");
        Channel2 channel = ChannelListLiveData2.getInstance().getCurrentChannel();
        // Runs on every change to playing, so the saved track is applied again after each retry or
        // channel switch.
        if (state == VideoPlayer.State.playing && channel != null && player.getType() != null
                && AppPreferences.hasAudioTrackForChannel(this, channel, player.getType().getKey())) {
            player.selectAudioTrack(AppPreferences.getAudioTrackOrdinal(this, channel, player.getType().getKey()));
        }
        if (state == VideoPlayer.State.error) {
            // The info line shows with the error text; with reconnect on, a retry follows 3000 ms
            // later.
            showChannelInfo();
            if (AppPreferences.isDefPlayerReconnect(this)) handler.postDelayed(reconnect, 3000);
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public MediaData getVideoInfo() {
        return player.getMediaData();
    }

    /** The engine the stream plays with. */
    public PlayerType getChannelKey() {
        return player.getType();
    }

    public ArrayList<String> getAudioTracks() {
        return player.getAudioTracks();
    }

    public int getCurrentAudioTrack() {
        return player.getAudioTrack();
    }

    public boolean hasAudioTracks() {
        return !player.getAudioTracks().isEmpty();
    }

    public VolumeMonitor getVolumeController() {
        return volumeController;
    }

    /** Fits the player's surface to the current channel's aspect mode. */
    private void applyAspect() {
        // Worked example: a 1920x1080 container in 4:3 gives 1080 times 4/3 = 1440, less than
        // 1920, so the width becomes 1440 and the height fills. A 1280x1024 container in 16:9
        // gives 1820, more than 1280, so the height becomes 1280 divided by 16/9 = 720. Any other
        // mode, or a container not laid out yet, fills the whole container.
        View view = player.getView();
        int width = playerContainer.getWidth();
        int height = playerContainer.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        AspectNames mode = getAspectModeFor(this, ChannelListLiveData2.getInstance().getCurrentChannel());
        if (width > 0 && height > 0 && (mode == AspectNames.ratio16x9 || mode == AspectNames.ratio4x3)) {
            float ratio = mode == AspectNames.ratio16x9 ? 16f / 9f : 4f / 3f;
            if (width > height * ratio) {
                params.width = Math.round(height * ratio);
            } else {
                params.height = Math.round(width / ratio);
            }
        }
        // The centre gravity set in onCreate keeps a narrowed surface in the middle.
        view.setLayoutParams(params);
    }

    /** Before a poster opens over the player: the surface is fitted again when main comes back. */
    public void scheduleAspectAnimation() {
        aspectAnimationPending = true;
    }

    public void scheduleAspectHide() {
        // Cancels a refit that scheduleAspectAnimation requested.
        aspectAnimationPending = false;
    }

    // ---- screens over the player ----

    /**
     * The main browse screen for the R.id.main_browse container.
     */
    private Fragment newBrowseFragment() {
        // The browse screen receives whether a stream is active at the moment it is built.
        return MainTvBrowseFragment.newInstance(isActivated());
    }

    private ChannelInfoFragment getTopFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.top_fragment);
        return fragment instanceof ChannelInfoFragment ? (ChannelInfoFragment) fragment : null;
    }

    private void showTvInterface() {
        tvInterfaceVisible = true;
        // With next programmes off the mode is 1; with them on it is 2 when the info setting is
        // also on, otherwise 0.
        interfaceMode = !AppPreferences.isShowChannelNextEpg(this) ? 1
                : AppPreferences.isShowChannelNextEpgInfo(this) ? 2 : 0;
        removePlayerControls();
        hideTimeView();
        findViewById(R.id.main_browse).setVisibility(View.VISIBLE);
        // The info fragment in top_fragment is created once and kept; later calls reuse it.
        if (getTopFragment() == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.top_fragment, ChannelInfoFragment.newInstance()).commitAllowingStateLoss();
        Fragment browse = getSupportFragmentManager().findFragmentById(R.id.main_browse);
        // A missing browse screen is added; a hidden one is shown again and its search orb
        // refreshed, which assumes it is a MainTvBrowseFragment.
        if (browse == null) {
            browse = newBrowseFragment();
            if (browse != null)
                getSupportFragmentManager().beginTransaction().add(R.id.main_browse, browse).commitAllowingStateLoss();
        } else if (browse.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(browse).commitAllowingStateLoss();
            ((MainTvBrowseFragment) browse).updateSearchOrbVisibility();
        }
    }

    private void hideTvInterface() {
        tvInterfaceVisible = false;
        // The menu no longer stays open once the player is in front.
        keepMenuOpen = false;
        showTimeView();
        // The top overlay and the info panel go along with the browse screen.
        removeOverlayFragment();
        hideTopPanel();
        Fragment browse = getSupportFragmentManager().findFragmentById(R.id.main_browse);
        if (browse != null)
            getSupportFragmentManager().beginTransaction().hide(browse).commitAllowingStateLoss();
        findViewById(R.id.main_browse).setVisibility(View.GONE);
    }

    /** Builds the browse screen anew, shown again when it was. */
    private void resetTvInterface() {
        Fragment browse = getSupportFragmentManager().findFragmentById(R.id.main_browse);
        if (browse != null)
            getSupportFragmentManager().beginTransaction().remove(browse).commitNowAllowingStateLoss();
        if (tvInterfaceVisible) showTvInterface();
    }

    /**
     * The player comes to the front from the browse screen, which hides with any menu over it
     * (fromMenu tells that the pick came from such a menu). With keepFragment the browse screen
     * comes back as it was, else it is built anew when it shows again.
     */
    public void removeTvInterfaceFragment(boolean fromMenu, boolean keepFragment) {
        // Cleared so that POSTER_CLOSED or an activity result does not bring the browse screen
        // back.
        restoreTvInterface = false;
        hideTvInterface();
        Fragment browse = getSupportFragmentManager().findFragmentById(R.id.main_browse);
        if (!keepFragment && browse != null)
            getSupportFragmentManager().beginTransaction().remove(browse).commitAllowingStateLoss();
    }

    /**
     * The selection of a channel list rests at position: the next programmes of the selected
     * channel show beside its row (rows 0, 1, then 2 for every later one, as the list scrolls).
     */
    public void showTopOverlay(int position) {
        Fragment browse = getSupportFragmentManager().findFragmentById(R.id.main_browse);
        ChannelInfoFragment top = getTopFragment();
        // Nothing shows unless the browse screen is a MainTvBrowseFragment, the info fragment
        // exists and the browse screen is visible.
        if (!(browse instanceof MainTvBrowseFragment) || top == null || !tvInterfaceVisible) return;
        MediaItem item = ((MainTvBrowseFragment) browse).getFragmentControls();
        if (item instanceof ChannelItem && ((ChannelItem) item).getChannel() != null)
            top.showChannelInfo(this, ((ChannelItem) item).getChannel(), Math.min(position, 2));
    }

    /** The next programmes beside the channel list go. */
    public void hideTopFragmentContent() {
        ChannelInfoFragment top = getTopFragment();
        if (top != null) top.hideInfo();
    }

    /** The next programmes and the back arrow over the browse screen go. */
    public void hideTopPanel() {
        ChannelInfoFragment top = getTopFragment();
        if (top != null) {
            top.hideInfo();
            top.clearArrow();
        }
    }

    /** A channel sub-list row at headerPosition is selected in the menu: the arrow back shows. */
    public void scrollToChannel(int headerPosition) {
        scrollToTvItem(headerPosition, 0);
    }

    /**
     * A sub-row at headerPosition is selected in the menu: the channel info goes and the arrow back
     * to its parent row shows, translationX from the start.
     */
    public void scrollToTvItem(int headerPosition, int translationX) {
        ChannelInfoFragment top = getTopFragment();
        if (top != null) {
            top.hideInfo();
            top.showBackArrow(this, translationX);
        }
    }

    /** Opens the programme list of the channel item picked in a channel list. */
    public void onEpgItemSelected(ChannelItem item) {
        // The surface is refitted when this screen resumes after the programme list.
        if (item == null || item.getChannel() == null) return;
        scheduleAspectAnimation();
        ActivityPoster.startEpg(this, item.getChannel(), isActivated(), 100, 2003);
    }

    /** Shows the browse screen over the player. */
    public void requestTvInterface() {
        showTvInterface();
    }

    /** Opens the browse screen at a section (200 the channel list). */
    public void setTvInterfaceIndex(int index) {
        handleAction(index);
    }

    /** The main screen as the user left it: browse shown, overlays and controls gone. */
    public void onMainResume() {
        removeOverlayFragment();
        removePlayerControls();
        // The menu stays open over the player once the browse screen shows again.
        keepMenuOpen = true;
        showTvInterface();
    }

    /** Loads the browse screen's menu of a main-screen section (200..299). */
    public void handleAction(int actionId) {
        Fragment browse = getSupportFragmentManager().findFragmentById(R.id.main_browse);
        // A loaded browse screen switches its menu in place.
        if (browse instanceof MainTvBrowseFragment) {
            ((MainTvBrowseFragment) browse).loadMenuForState(actionId);
            return;
        }
        // Without a browse screen the section is stored in restoreState, and the browse screen is
        // rebuilt and shown.
        restoreState = actionId;
        tvInterfaceVisible = true;
        resetTvInterface();
    }

    public void openChannels() {
        setTvInterfaceIndex(200);
    }

    public void exitAppFinal() {
        player.stop();
        activated = false;
        finish();
    }

    private PlayerControlsFragment getPlayerControls() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.player_controls);
        return fragment instanceof PlayerControlsFragment ? (PlayerControlsFragment) fragment : null;
    }

    public void requestPlayerControls() {
        // Controls are added only when absent, and the browse screen hides first so the keys reach
        // them.
        if (getPlayerControls() == null) {
            hideTvInterface();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.player_controls, new PlayerControlsFragment()).commitAllowingStateLoss();
        }
    }

    public void removePlayerControls() {
        PlayerControlsFragment controls = getPlayerControls();
        if (controls != null)
            getSupportFragmentManager().beginTransaction().remove(controls).commitAllowingStateLoss();
    }

    /** Shows fragment (a menu) above everything else. */
    public void setTopOverlayFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.top_overlay, fragment).commitAllowingStateLoss();
    }

    public void removeOverlayFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.top_overlay);
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /** Puts the play button of the player controls back in view once a menu closes. */
    public void selectCurrentTvItem() {
        PlayerControlsFragment controls = getPlayerControls();
        if (controls != null) controls.ensurePlayActionVisible();
    }

    /** Gives the focus back to what lies under a closed menu. */
    public void showTopFragmentAt() {
        PlayerControlsFragment controls = getPlayerControls();
        // Controls, when present, take focus; otherwise the browse screen takes it only while it
        // is visible.
        if (controls != null && controls.getView() != null) {
            controls.getView().requestFocus();
        } else {
            View browse = findViewById(R.id.main_browse);
            if (browse.getVisibility() == View.VISIBLE) browse.requestFocus();
        }
    }

    public void showTimeView() {
        // The clock shows only when the extended clock setting is on, with the date setting and
        // position reloaded on each call.
        timeView.setVisibility(AppPreferences.isShowExtendedClockOnPlayer(this) ? View.VISIBLE : View.GONE);
        timeView.loadDateSetting();
        AppPreferences.applyExtendedClockPosition(this, timeView);
    }

    public void hideTimeView() {
        timeView.setVisibility(View.GONE);
    }

    /** Number, name and state of the playing channel for a few seconds. */
    private void showChannelInfo() {
        Channel2 channel = ChannelListLiveData2.getInstance().getCurrentChannel();
        if (channel == null) return;
        // For example number 12 and name News give "12  News", with the error text appended while
        // the player is in error.
        String text = channel.getNumber() + "  " + channel.getName();
        if (player.getState() == VideoPlayer.State.error) text += "  " + getString(R.string.player_state_error);
        channelInfoView.setText(text);
        channelInfoView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideChannelInfo);
        handler.postDelayed(hideChannelInfo, 5000);
    }

    // ---- keys ----

    /** The search orb and the search key open the search screen over the player. */
    @Override
    public boolean onSearchRequested() {
        ActivitySearch.launch(this);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key-up of a key handled here goes no further (the player controls would act on it).
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == handledKeyCode) {
            handledKeyCode = KeyEvent.KEYCODE_UNKNOWN;
            return true;
        }
        Fragment overlay = getSupportFragmentManager().findFragmentById(R.id.top_overlay);
        // A guided action menu in the top overlay gets the first chance at each key-down.
        if (event.getAction() == KeyEvent.ACTION_DOWN && overlay instanceof GuidedActionFragment
                && ((GuidedActionFragment) overlay).handleKey(event))
            return true;
        // Key-ups and everything while the browse screen is visible take the default route.
        if (event.getAction() != KeyEvent.ACTION_DOWN || tvInterfaceVisible)
            return super.dispatchKeyEvent(event);
        PlayerControlsFragment controls = getPlayerControls();
        int keyCode = event.getKeyCode();
        // Set before handling, and reset at the end when no case below took the key.
        handledKeyCode = keyCode;
        // Digits and other keys for channel number entry are handled before anything else.
        if (numberInput.handleKey(event))
            return true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BACK:
                // Back closes the top overlay first, then the controls, and only then runs the
                // configured back action.
                if (overlay != null) {
                    removeOverlayFragment();
                } else if (controls != null) {
                    removePlayerControls();
                } else {
                    onNavigationKey(AppPreferences.getNavigationBack(this).getKey());
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                return onNavigationKey(AppPreferences.getNavigationMenu(this).getKey());
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK runs the configured action only over the bare player; otherwise it reaches
                // the controls or the overlay.
                if (controls == null && overlay == null)
                    return onNavigationKey(AppPreferences.getNavigationOk(this).getKey());
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (controls == null && overlay == null) {
                    // Right is +1 and left is -1; the setting picks volume steps or archive seeks,
                    // and any other mode still consumes the key.
                    int direction = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1;
                    DpadLeftRightMode mode = AppPreferences.getNavigationLeftRight(this);
                    if (mode == DpadLeftRightMode.volumecontrols) {
                        volumeController.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                direction > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    } else if (mode == DpadLeftRightMode.catchupstep) {
                        seek(direction);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (controls == null && overlay == null) {
                    // Up and channel up go to the next channel, down and channel down to the
                    // previous, but only over the bare player.
                    onCommand(EPG_NEXT, null);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (controls == null && overlay == null) {
                    onCommand(EPG_PREV, null);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seek(-1);
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seek(1);
                return true;
            case KeyEvent.KEYCODE_INFO:
                showChannelInfo();
                return true;
            case KeyEvent.KEYCODE_GUIDE:
                onCommand(SHOW_EPG, null);
                return true;
            case KeyEvent.KEYCODE_LAST_CHANNEL:
                swapChannels();
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                ActivitySearch.launch(this);
                return true;
        }
        // The key was not taken, so its key-up must pass through as well.
        handledKeyCode = KeyEvent.KEYCODE_UNKNOWN;
        return super.dispatchKeyEvent(event);
    }

    /**
     * What the navigation settings chose for a remote key over the playing stream: mode is the key
     * of a settings/*Mode constant; off does nothing.
     */
    private boolean onNavigationKey(String mode) {
        // An unknown mode does nothing, yet true is returned, so the key is still consumed.
        switch (mode) {
            case "channelslist":
                removeOverlayFragment();
                showTvInterface();
                break;
            case "playercontrols":
                requestPlayerControls();
                break;
            case "programslist":
                onCommand(SHOW_EPG, null);
                break;
            case "lastchannel":
                swapChannels();
                break;
        }
        return true;
    }
}
