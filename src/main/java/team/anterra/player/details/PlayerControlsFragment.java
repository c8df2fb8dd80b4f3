/*
 * Builds the playback overlay for the current channel on top of Leanback's
 * PlaybackSupportFragment: a controls row with transport and settings actions, earlier and next
 * guide boxes beside the controls, an orb bar and title at the top, and browse rows below for
 * recent channels, the program description and info rows. onCreateView adds the orb bar, then
 * onViewCreated picks the programs to show, calls setupPresenters (which creates rowsAdapter and
 * then the controls through setupControls) and refreshRows, and starts an EpgBuilder whose
 * callbacks feed applyPrograms and a debounced refreshRows. applyPrograms works out the current,
 * earlier and upcoming programs plus the playable previous and next ones, and refreshActionStates
 * turns actions on or off by switching their ids between the real id and -1, which no click branch
 * matches. A one-second progress ticker, a debounced seek runnable and an auto-hide timer run on
 * their own Handlers, and each of them checks isAdded before it touches views.
 */
package team.anterra.player.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.PlaybackSupportFragment;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.DetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import media.core.model.MediaData;
import player.core.engine.PlayerType;
import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.UiConstants;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.controllers.RecentChannels;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channels.model.ChannelBase;
import team.anterra.player.drawing.ActionOrbs;
import team.anterra.player.drawing.BrowseRow;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.drawing.LogoRenderer;
import team.anterra.player.drawing.LogoRotator;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.drawing.VolumeMonitor;
import team.anterra.player.epg.DetailRows;
import team.anterra.player.epg.EpgBuilder;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.ChannelAction;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.cards.DescriptionRow;
import team.anterra.player.cards.ReviewItem;
import team.anterra.player.cards.EpisodeItem;
import team.anterra.player.cards.EventItem;
import team.anterra.player.cards.ChannelCardModel;
import team.anterra.player.cards.ScreenshotItem;
import team.anterra.player.cards.SeasonItem;
import team.anterra.player.cards.UrlItem;
import team.anterra.player.cards.settings.ActionListenerHost;
import team.anterra.player.leanback.ActionPresenter;
import team.anterra.player.leanback.ButtonRowPresenter;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.DescriptionPresenter;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySearch;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.virtualmediaplayer.aspect.AspectNames;
import team.halva.android.stb.tvplayerplus.release.R;

public class PlayerControlsFragment extends PlaybackSupportFragment {

    /**
     * Debounce delay for seeking. Each rewind or fast-forward press removes and reposts
     * seekRunnable with this delay, so playback restarts only once the presses have stopped for
     * this long.
     */
    public static int seekRepeatDelayMs = 700;
    /**
     * On a repeated key press the seek step is the current program's length divided by this value.
     * For a program running from 0 to 3,600,000 the step is 3,600,000 / 100 = 36,000; a first
     * press uses a fixed step of 10,000 instead.
     */
    public static int seekStepDivisor = 100;

    private PlaybackControlsRow controlsRow;
    private PlaybackControlsRow.PlayPauseAction playPauseAction;
    private PlaybackControlsRow.SkipNextAction skipNextAction;
    private PlaybackControlsRow.SkipPreviousAction skipPreviousAction;
    private PlaybackControlsRow.RewindAction rewindAction;
    private PlaybackControlsRow.FastForwardAction fastForwardAction;

    /**
     * Settings-style actions. Only swapChannelsAction and liveAction go into the primary row; the
     * others are placed in secondaryActions by updateSecondaryActions, and muteAction stays null
     * when no usable volume controller exists.
     */
    private PlaybackControlsRow.MultiAction swapChannelsAction;
    private PlaybackControlsRow.MultiAction bookmarkAction;
    private PlaybackControlsRow.MultiAction aspectAction;
    private PlaybackControlsRow.MultiAction liveAction;
    private PlaybackControlsRow.MultiAction audioTrackAction;
    private PlaybackControlsRow.MultiAction infoAction;
    private PlaybackControlsRow.MultiAction decoderAction;
    private PlaybackControlsRow.MultiAction muteAction;
    private PlaybackControlsRow.MultiAction userAgentAction;

    /**
     * Primary row adapter. Its order is fixed in setupControls, and seek and scrollToPlayAction
     * depend on the positions of rewind, play/pause and fast forward in it.
     */
    private ArrayObjectAdapter primaryActions;
    /**
     * Secondary row adapter. updateSecondaryActions empties and refills it on every playback
     * refresh, so membership changes with the AppConfig flags and the playback state.
     */
    private ArrayObjectAdapter secondaryActions;

    private PlaybackControlsRowPresenter controlsPresenter;
    private EpgDescriptionPresenter descriptionPresenter;
    /**
     * Rows of the whole fragment. The controls row is added first by setupControls and is kept;
     * refreshRows removes only DetailsOverviewRow and ListRow entries before appending new rows.
     */
    private ArrayObjectAdapter rowsAdapter;
    private CardPresenter channelRowPresenter;
    /**
     * Presenter for DetailsOverviewRow rows; the translate menu action reads its bound item and
     * rebinds it after changing the language.
     */
    private DescriptionPresenter overviewModel;

    /**
     * Logo rotator of the description area. onBindDescription stops the old one and creates a new
     * one on each bind, and onDestroy stops the last one.
     */
    private LogoRotator channelLogoLoader;

    /**
     * Channel shown by the overlay. It is re-read from ChannelListLiveData2 in applyPrograms and
     * in the EPG build callback, so it can change between calls.
     */
    private Channel2 currentChannel;
    /**
     * Created in onViewCreated only when a current channel exists, which is why most uses check it
     * for null first.
     */
    EpgBuilder epgBuilder;
    /**
     * Program at the playback time. applyPrograms falls back to a placeholder from
     * EpgProgram.forTime, so after applyPrograms has run it is never null.
     */
    private EpgProgram currentProgram;
    /**
     * earlierProgram and upcomingProgram are what the side boxes display; previousProgram and
     * nextProgram are the same programs kept only when they can be played from the archive, and
     * they drive the prev and next actions.
     */
    private EpgProgram earlierProgram;
    private EpgProgram nextProgram;
    /**
     * Program shown at the last refreshRows call; comparing against it decides whether the browse
     * rows must be rebuilt.
     */
    private EpgProgram lastShownProgram;
    /**
     * Set by seek when a forward step would pass the current time; seekRunnable then returns to
     * live playback instead of starting the archive.
     */
    private boolean atLive;
    /**
     * True when the channel is not within its archive at offset zero. It switches the pause icon
     * to a stop icon, makes getPlaybackPosition use the wall clock, and keeps the EPG updating
     * even while paused.
     */
    private boolean catchupOnly;
    private EpgProgram upcomingProgram;
    private EpgProgram previousProgram;
    /**
     * Pending seek target. While it is non-null it overrides every other source in
     * getPlaybackPosition, so the progress bar follows the target before playback restarts;
     * resetSeek sets it back to null.
     */
    private Long seekPosition;
    private ProgressBar progressBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ButtonRowPresenter actionListPresenter;
    /**
     * Title and subtitle views of the side boxes. They are created in the controls row view holder
     * and stay null until that row is first laid out, which updateEpgInfo checks before writing to
     * them.
     */
    TextView nextTitleView;
    TextView earlierTitleView;
    TextView nextSubtitleView;
    TextView earlierSubtitleView;
    private ViewGroup rootView;
    LinearLayout nextInfoBox;
    LinearLayout earlierInfoBox;
    /**
     * Theme colors and icons resolved once in onCreate, before any presenter builds views that use
     * them.
     */
    private int logoBackgroundColor;
    private int progressBackgroundColor;
    private int backgroundColor;
    private Drawable liveIcon;
    private Drawable futureIcon;
    private Drawable catchupIcon;
    private int epgTextSize;
    private int progressColor;

    /**
     * controlsFocused is true while the selected item is a transport action with an id from PLAY
     * to FAST_FORWARD; updateFocusState shows the orb bar and title only when this or
     * overlayFocused is true.
     */
    private boolean controlsFocused = true;
    private boolean overlayFocused = false;
    /**
     * Last selected Action, or null when a card or other non-action item is selected; the key
     * interceptor consults it for edge stops and seeking.
     */
    Action focusedAction;

    /**
     * Runs focus, auto-hide and refresh callbacks. onCreate creates it and onViewCreated creates
     * it again only if it is still null.
     */
    private Handler controlsHandler;

    /**
     * Orb bar created by addOrbBar in onCreateView. applyPrograms reads its children, so it must
     * exist before programs are applied.
     */
    private ViewGroup controlsContainer;
    private View titleView;
    private Context context;


    private Handler seekHandler;
    /**
     * Fires once after the seek debounce. At live it clears the archive position, restarts the
     * channel live and refocuses play; otherwise it starts the archive at seekPosition and plays
     * from there. Afterwards seekAllowed stays false, so rewind and fast-forward presses are
     * ignored until resetSeek runs.
     */
    Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && seekPosition != null && getActivity() instanceof ActivityMain) {
                ActivityMain act = (ActivityMain) getActivity();

                ChannelListLiveData2 data = ChannelListLiveData2.getInstance();
                if (atLive) {
                    data.clearArchivePosition();
                    act.startChannelPlayback(data.getCurrentChannel(), false);
                    controlsHandler.post(scrollToPlayAction);
                } else {
                    data.startArchive(seekPosition.longValue());
                    act.playChannelAt(data.getCurrentChannel(), seekPosition.longValue(), false);
                }
                seekAllowed = false;
            }
        }
    };
    private Handler progressHandler;
    /**
     * Progress ticker. It removes its own pending copies first, so repeated scheduleProgressUpdate
     * posts do not stack up, and it reposts itself every 1000 ms only while the EPG builder has a
     * scheduled update.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) return;
            progressHandler.removeCallbacks(this);
            updateProgress();
            if (epgBuilder.isScheduled()) {
                progressHandler.postDelayed(this, 1000L);
            }
        }
    };
    /**
     * Moves focus to play/pause by looking up its current index, which is 3 in the order built by
     * setupControls. Any exception raised while focusing is printed and ignored.
     */
    private Runnable scrollToPlayAction = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) return;
            try {
                if (primaryActions != null) {
                    int position = primaryActions.indexOf(playPauseAction);
                    if (position > -1 && actionListPresenter != null) {
                        actionListPresenter.focusChild(position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Auto-hide target posted by scheduleHideControls; it hides the overlay with animation while
     * the fragment is still added.
     */
    private Runnable hideControlsRunnable = () -> {
        if (isAdded()) {
            hideControlsOverlay(true);
        }
    };

    /**
     * Set when a settings action opens ActivityGuidestepModes, so onDestroyView does not show the
     * time view while that screen is open.
     */
    boolean actionLaunched = false;
    /**
     * Posted 50 ms after each EPG build, and removed before each post, so a burst of build
     * callbacks leads to a single refreshRows.
     */
    Runnable refreshRunnable = () -> {
        if (isAdded()) {
            refreshRows();
        }
    };


    /**
     * Plain cast of the host activity; it returns null once the fragment is detached and throws
     * ClassCastException if the host is another activity type.
     */
    private ActivityMain getMainActivity() {
        return (ActivityMain)getActivity();
    }

    private void cancelHideControls() {
        if (controlsHandler != null) controlsHandler.removeCallbacks(hideControlsRunnable);

    }

    private boolean seekAllowed ;

    /**
     * Precedence: a pending seek target first, then the wall clock for catch-up-only channels, and
     * otherwise the playback time kept by ChannelListLiveData2.
     */
    private long getPlaybackPosition() {
        if (seekPosition != null) return seekPosition;
        if (catchupOnly) {
            return ApplicationBase.getCurrentTime();
        }
        return ChannelListLiveData2.getInstance().getPlaybackTime();
    }

    /**
     * Requires rowsAdapter to exist, which setupPresenters guarantees by creating it right before
     * the call. Builds both action adapters, adds the controls row as the first row, then creates
     * every action and sets up the secondary row.
     */
    private void setupControls() {
        ActivityMain mainActivity = getMainActivity();

        actionListPresenter = new ButtonRowPresenter(R.layout.lb_control_button_primary);
        primaryActions = new ArrayObjectAdapter(actionListPresenter);
        secondaryActions = new ArrayObjectAdapter(new ActionPresenter(R.layout.lb_control_button_secondary_custom));
        controlsRow = new PlaybackControlsRow(new Action(0L));
        controlsRow.setPrimaryActionsAdapter(primaryActions);
        controlsRow.setSecondaryActionsAdapter(secondaryActions);
        // Starts the row at 0 of 100 until updateProgress has a real program to measure.
        resetProgress();



        rowsAdapter.add(controlsRow);

        playPauseAction = new PlaybackControlsRow.PlayPauseAction(mainActivity);
        Drawable play = playPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PLAY);
        // Index PLAY shows the stock play icon; index PAUSE shows a pause icon, or a stop icon for
        // catch-up-only channels.
        Drawable pause = AppCompatResources.getDrawable(context, catchupOnly ? R.drawable.ic_action_player_stop : R.drawable.ic_action_player_pause);
        playPauseAction.setDrawables(new Drawable[]{play, pause});
        playPauseAction.setId(PLAY);
        playPauseAction.setIndex(isPlaybackActive() ? PlaybackControlsRow.PlayPauseAction.PAUSE : PlaybackControlsRow.PlayPauseAction.PLAY);


        skipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(mainActivity);
        skipPreviousAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_action_player_prev));
        rewindAction = new PlaybackControlsRow.RewindAction(mainActivity);
        fastForwardAction = new PlaybackControlsRow.FastForwardAction(mainActivity);
        skipNextAction = new PlaybackControlsRow.SkipNextAction(mainActivity);
        skipNextAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_action_player_next));

        swapChannelsAction = new CustomMultiAction(SWAP_CHANNELS);
        swapChannelsAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_player_swap_channels));

        liveAction = new CustomMultiAction(LIVE);
        liveAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_epg_live));

        skipPreviousAction.setId(PREV);
        rewindAction.setId(REWIND);
        skipNextAction.setId(NEXT);
        fastForwardAction.setId(FAST_FORWARD);


        // Fixed order: swap 0, previous 1, rewind 2, play/pause 3, fast forward 4, next 5, live 6.
        // seek refocuses index 2 or 4 after each step, so inserting an action in front of these
        // shifts that focus.
        primaryActions.add(swapChannelsAction);
        primaryActions.add(skipPreviousAction);
        primaryActions.add(rewindAction);
        primaryActions.add(playPauseAction);
        primaryActions.add(fastForwardAction);
        primaryActions.add(skipNextAction);
        primaryActions.add(liveAction);

        // Called with false, so next and fast forward start disabled, while rewind and previous
        // depend only on the channel and previousProgram until refreshActionStates runs after
        // applyPrograms.
        setChannelActions(false);


        infoAction = new CustomMultiAction(INFO);
        infoAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_player_info));
        infoAction.setLabel1(context.getResources().getString(R.string.player_action_label_streaminfo));

        decoderAction = new CustomMultiAction(DECODER);
        decoderAction.setIcon(getDecoderIcon());
        decoderAction.setLabel1(context.getResources().getString(R.string.player_action_label_switchdecoder));


        // The mute action exists only with an enabled volume controller; with a null muteAction,
        // updateSecondaryActions leaves it out and updateMuteAction returns early.
        VolumeMonitor volumeController = getMainActivity().getVolumeController();
        if (volumeController != null && !volumeController.isDisabled()) {
            muteAction = new CustomMultiAction(MUTE);
            muteAction.setDrawables(new Drawable[]{
                    AppCompatResources.getDrawable(context, R.drawable.ic_player_volume_off),
                    AppCompatResources.getDrawable(context, R.drawable.ic_player_volume_on)
            });
            muteAction.setLabels(new String[]{
                    context.getResources().getString(R.string.player_action_label_mute_on),
                    context.getResources().getString(R.string.player_action_label_mute_off),
            });
            // Index 1 is the unmuted state (volume-on icon with the mute-off label);
            // updateMuteAction corrects it from the real mute state afterwards.
            muteAction.setIndex(1);
        } else {
            muteAction = null;
        }

        aspectAction = new CustomMultiAction(ASPECT);
        aspectAction.setIcon(getAspectIcon());
        aspectAction.setLabel1(context.getResources().getString(R.string.player_action_label_aspect));

        audioTrackAction = new CustomMultiAction(TRACKS);
        Drawable audiotrackIcon = getAudioTrackIcon();
        if (audiotrackIcon != null) {
            audioTrackAction.setIcon(audiotrackIcon);
        }
        audioTrackAction.setLabel1(context.getResources().getString(R.string.player_action_label_audiotrack));

        // Index 0 shows the bookmark-on icon and index 1 the bookmark-off icon; the click handler
        // only flips the index and redraws the action.
        bookmarkAction = new CustomMultiAction(FAVORITE);
        bookmarkAction.setDrawables(new Drawable[]{
                AppCompatResources.getDrawable(context, R.drawable.ic_player_bookmark_on),
                AppCompatResources.getDrawable(context, R.drawable.ic_player_bookmark_off)
        });

        bookmarkAction.setLabels(new String[]{
                context.getResources().getString(R.string.player_action_label_bookmarks_off),
                context.getResources().getString(R.string.player_action_label_bookmarks_on)});


        // Index 0 is shown when the channel has its own user agent and index 1 otherwise, as set
        // by updateUserAgentAction.
        userAgentAction = new CustomMultiAction(USER_AGENT);
        userAgentAction.setDrawables(new Drawable[]{
                AppCompatResources.getDrawable(context, R.drawable.ic_player_useragent_stream),
                AppCompatResources.getDrawable(context, R.drawable.ic_player_useragent),
        });
        userAgentAction.setLabel1(context.getResources().getString(R.string.player_action_label_useragent));


        // Posted rather than run directly, so focusing happens on a later turn of the main loop,
        // after setupPresenters has called setAdapter.
        controlsHandler.post(scrollToPlayAction);


        // Fills the secondary row only after every action field above has been assigned, because
        // it adds those fields to the adapter.
        updateSecondaryActions();
    }

    /**
     * Reports false when no activity is attached, which makes the hide timer and the info action
     * treat a detached fragment as paused.
     */
    private boolean isPlaybackActive() {
        ActivityMain mainActivity = getMainActivity();
        if (mainActivity != null) return mainActivity.isPlaying();
        return false;
    }

    /**
     * The live action is disabled by giving it id -1 while the player is already live, and gets
     * its LIVE id back in archive mode.
     */
    private void refreshLiveAction() {
        if (liveAction != null) {
            boolean live = isLive();
            if (!live) {
                liveAction.setId(LIVE);
            } else {
                liveAction.setId(-1);
            }
            refreshAction(liveAction);
        }
    }

    /**
     * Derives every primary action's enabled state from the current programs. Next and fast
     * forward are enabled when nextProgram has already started or the player is not live, but
     * setNextActions still requires the channel to be within its archive. Previous and rewind
     * follow previousProgram.
     */
    private void refreshActionStates() {
        if (!isAdded()) return;
        long curTime = ApplicationBase.getCurrentTime();
        if (playPauseAction != null) {
            playPauseAction.setIndex(isPlaybackActive() ? PlaybackControlsRow.PlayPauseAction.PAUSE : PlaybackControlsRow.PlayPauseAction.PLAY);
            refreshAction(playPauseAction);
        }

        if (nextProgram != null && nextProgram.getStartTime() < curTime) {
            setNextActions(true);
        } else {
            setNextActions(!isLive());
        }

        if (previousProgram != null) {
            setPrevActions(true);
        } else {
            setPrevActions(false);
        }
        refreshLiveAction();
        updateSwapChannelsAction();
    }

    /**
     * Rebuilds the secondary row from scratch in a fixed order, each action gated by its AppConfig
     * flag. Info appears only while playing and audio tracks only when the activity reports some.
     * Mute and user-agent states are refreshed after the adds because notifyActionChanged redraws
     * only actions present in the adapter.
     */
    private void updateSecondaryActions() {
        ActivityMain mainActivity = getMainActivity();
        if (!isAdded()) return;

        if (secondaryActions == null) return;
        if (secondaryActions.size() > 0) secondaryActions.clear();

        if (AppConfig.showInfoAction() && isPlaybackActive()) secondaryActions.add(infoAction);
        if (AppConfig.showMuteAction() && muteAction != null) secondaryActions.add(muteAction);
        if (AppConfig.showDecoderAction()) secondaryActions.add(decoderAction);
        if (AppConfig.showAspectAction()) secondaryActions.add(aspectAction);
        if (AppConfig.showAudioTrackAction() && mainActivity.hasAudioTracks()) secondaryActions.add(audioTrackAction);
        if (AppConfig.showUserAgentAction()) secondaryActions.add(userAgentAction);
        updateMuteAction();
        updateUserAgentAction();
    }

    /**
     * Index 1 of the last-channels list is taken as the channel to swap to. Swap is enabled when
     * that entry exists and differs from the current channel, or when the settings channel list
     * has more than one channel. Example: last channels [A, B] while playing A enables it; [A]
     * with a single settings channel disables it.
     */
    private void updateSwapChannelsAction() {
        ArrayList<String> lastChannels = AppPreferences.getLastChannels(context);
        String lastChannel;
        if (lastChannels.size() > 1) lastChannel = lastChannels.get(1);
        else lastChannel = "";
        ArrayList<Channel2> favorites = ChannelListLiveData2.getInstance().getChannelsFromSettings();
        if (swapChannelsAction != null) {
            if (!TextUtils.isEmpty(lastChannel) && currentChannel != null && !lastChannel.equals(currentChannel.getKey())) {
                swapChannelsAction.setId(SWAP_CHANNELS);
            } else if (favorites.size() > 1) {
                swapChannelsAction.setId(SWAP_CHANNELS);
            } else {
                swapChannelsAction.setId(-1);
            }
            refreshAction(swapChannelsAction);
        }
    }


    /**
     * Aligns the EPG builder with the playback position. When paused on a channel that is not
     * catch-up-only, scheduled EPG updates stop and one build is done; otherwise an update is
     * requested and the progress ticker restarts. Action states and the secondary row are
     * refreshed in both cases.
     */
    private void refreshPlayback() {
        if (epgBuilder ==null ) return;
        epgBuilder.setStoreTime(getPlaybackPosition());
        if (!isPlaybackActive() && !catchupOnly) {
            epgBuilder.cancelScheduled();
            epgBuilder.buildAndNotify();
        } else {
            epgBuilder.requestUpdate(true);
            this.scheduleProgressUpdate();
        }
        refreshActionStates();
        updateSecondaryActions();
    }

    /**
     * Always cancels any pending hide first, so at most one is queued; while paused nothing new is
     * queued and the overlay stays up. The delay is Leanback's standard show time for playback
     * controls.
     */
    private void scheduleHideControls() {
        cancelHideControls();
        if (!isPlaybackActive()) return;
        if (controlsHandler != null) {
            controlsHandler.postDelayed(
                    hideControlsRunnable,
                    getResources().getInteger(R.integer.lb_playback_controls_show_time_ms));
        }
    }

    /**
     * Builds the description and controls presenters, registers the click, selection and key
     * listeners, maps row classes to presenters, and only then creates rowsAdapter, builds the
     * controls and attaches the adapter. setupControls must come after rowsAdapter is created and
     * before setAdapter.
     */
    private void setupPresenters() {

        descriptionPresenter = new EpgDescriptionPresenter(getActivity());

        // Extends the stock controls row view: after the parent inflates it, the override grabs
        // the progress and time views, hides the stock image, colors the controls dock and inserts
        // the earlier and next guide boxes into the controls container.
        controlsPresenter =  new PlaybackControlsRowPresenter(descriptionPresenter) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                final Context context = parent.getContext();
                ViewHolder ret = (ViewHolder)super.createRowViewHolder(parent);
                View playbackView = ret.view;

                progressBar = playbackView.getRootView().findViewById(R.id.playback_progress);

                playbackView.findViewById(R.id.image).setVisibility(View.GONE);
                LinearLayout controlDock = (LinearLayout) ((FrameLayout)playbackView.findViewById(R.id.controls_dock)).getParent();
                controlDock.setBackgroundColor(backgroundColor);

                totalTimeView = playbackView.getRootView().findViewById(R.id.total_time);
                currentTimeView = playbackView.getRootView().findViewById(R.id.current_time);


                int color =  context.getResources().getColor(R.color.base_brand_third_text);

                ViewGroup conteiner = playbackView.findViewById(R.id.controls_container);

                // Each side box is 102 dp wide, with 5 dp of padding on its outer edge.
                int epgPadding = UrlUtils.dpToPx(context, 102.0F);
                int wide = UrlUtils.dpToPx(context, 5.0F);

                earlierInfoBox = new LinearLayout(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(epgPadding, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
                earlierInfoBox.setLayoutParams(layoutParams);
                earlierInfoBox.setOrientation(LinearLayout.VERTICAL);
                earlierInfoBox.setPadding(wide, 0, 0, 0);


                TextView infoView = createEpgTextView(context, context.getString(R.string.earlier), epgTextSize, View.TEXT_ALIGNMENT_TEXT_END);
                infoView.setTextColor(color);

                earlierTitleView = createEpgTextView(context, "", epgTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                earlierSubtitleView = createEpgTextView(context, "", epgTextSize, View.TEXT_ALIGNMENT_TEXT_END);
                // The earlier box stacks a label, a title and a subtitle; updateEpgInfo fills the
                // title and subtitle later.
                FocusHighlighter focusHighlighter = new FocusHighlighter(earlierTitleView);
                focusHighlighter.highlight();

                earlierInfoBox.addView(infoView);
                earlierInfoBox.addView(earlierTitleView);
                earlierInfoBox.addView(earlierSubtitleView);

                // The earlier box starts hidden unless the channel has an archive span;
                // updateEpgInfo makes it visible once an earlier program exists.
                if (currentChannel != null && currentChannel.getArchiveSpan() > 0) {
                    earlierInfoBox.setVisibility(View.VISIBLE);
                } else {
                    earlierInfoBox.setVisibility(View.GONE);
                }

                conteiner.addView(earlierInfoBox);

                nextInfoBox = new LinearLayout(context);
                layoutParams = new FrameLayout.LayoutParams(epgPadding, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                nextInfoBox.setLayoutParams(layoutParams);
                nextInfoBox.setOrientation(LinearLayout.VERTICAL);
                nextInfoBox.setPadding(0, 0, wide, 0);

                infoView = createEpgTextView(context,  context.getString(R.string.next), epgTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                infoView.setTextColor(color);

                nextTitleView = createEpgTextView(context, "", epgTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                nextSubtitleView = createEpgTextView(context, "", epgTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                // Letter spacing on TextView is only available from Lollipop on, hence the version
                // check.
                if (UrlUtils.isLollipopOrLater()) {
                    nextSubtitleView.setLetterSpacing(0.1f);
                    earlierSubtitleView.setLetterSpacing(0.1f);
                }
                focusHighlighter = new FocusHighlighter(nextTitleView);

                focusHighlighter.highlight();

                nextInfoBox.addView(infoView);
                nextInfoBox.addView(nextTitleView);
                nextInfoBox.addView(nextSubtitleView);

                conteiner.addView(nextInfoBox);

                FontHelper.applyDefaultFont(playbackView);
                FontHelper.applyRegularCaps(nextTitleView);
                FontHelper.applyRegularCaps(earlierSubtitleView);
                FontHelper.applyLightCaps(totalTimeView);
                FontHelper.applyLightCaps(currentTimeView);

                // The boxes exist only from this point, so the guide texts are filled in here as
                // well as in later refreshes.
                updateEpgInfo();
                return ret;
            }
        };
        // Dispatches by action id. A disabled action carries id -1 and matches no branch, so
        // clicking it does nothing.
        controlsPresenter.setOnActionClickedListener(action -> {
            ActivityMain mainActivity = getMainActivity();
            if (isAdded()) {
                Context context = requireContext();

                // Play/pause goes out as a broadcast. Seeking is blocked until resetSeek runs, and
                // auto-hide is switched off for the overlay.
                if (action.getId() == PLAY) {
                    seekAllowed = false;
                    ActivityMain.sendPlayPauseBroadcast(context);
                    setControlsOverlayAutoHideEnabled(false);
                } else if (action.getId() == LIVE) {
                    mainActivity.startChannelPlayback(currentChannel, true);
                    ActivityMain.sendHideTvInterfaceBroadcast(context);
                    ActivityMain.sendShowInfoChannelBroadcast(context);
                } else if (action.getId() == SWAP_CHANNELS) {
                    mainActivity.swapChannels();
                    ActivityMain.sendHideTvInterfaceBroadcast(context);
                } else if (action.getId() == PREV) {
                    if (previousProgram != null) {
                        // The builder time is set one unit after the program's start, so that time
                        // falls inside the previous program, and the archive position is cleared
                        // before the program is played.
                        epgBuilder.setTimeAndUpdate(previousProgram.getStartTime() + 1L, true);
                        ChannelListLiveData2.getInstance().clearArchivePosition();
                        mainActivity.playEpgProgram(currentChannel, previousProgram);
                        ActivityMain.sendHideTvInterfaceBroadcast(context);
                        ActivityMain.sendShowInfoChannelBroadcast(context);
                    }
                } else if (action.getId() == NEXT) {
                    if (nextProgram != null) {
                        epgBuilder.setTimeAndUpdate(nextProgram.getStartTime() + 1L, true);
                        ChannelListLiveData2.getInstance().clearArchivePosition();
                        mainActivity.playEpgProgram(currentChannel, nextProgram);
                    } else {
                        mainActivity.playVideoLive();
                    }
                    ActivityMain.sendHideTvInterfaceBroadcast(context);
                    ActivityMain.sendShowInfoChannelBroadcast(context);
                } else if (action.getId() == MUTE) {
                    mainActivity.getVolumeController().toggleMute();
                    updateMuteAction();
                } else if (action.getId() == FAVORITE) {
                    // Flips between the two bookmark states; notifyActionChanged then redraws it
                    // in the secondary row.
                    bookmarkAction.setIndex(bookmarkAction.getIndex() == 0 ? 1 : 0);
                    notifyActionChanged(bookmarkAction);
                } else if (action.getId() == INFO ) {
                    // Each settings action opens ActivityGuidestepModes and sets actionLaunched,
                    // so onDestroyView leaves the time view hidden. Info needs both a channel and
                    // video info, and decoder, aspect and user agent need a channel.
                    MediaData activeVideoInfoCard = mainActivity.getVideoInfo();
                    if (currentChannel != null && activeVideoInfoCard != null) {
                        actionLaunched = true;
                        ActivityGuidestepModes.startWithSecondary(getActivity(), 1, activeVideoInfoCard, currentChannel, 1006);
                    }
                } else if (action.getId() == DECODER ) {
                    if (currentChannel != null) {
                        actionLaunched = true;
                        ActivityGuidestepModes.start(getActivity(), 2, currentChannel, 1006);
                    }
                } else if (action.getId() == ASPECT ) {
                    if (currentChannel != null) {
                        actionLaunched = true;
                        ActivityGuidestepModes.start(getActivity(), 4, currentChannel, 1006);
                    }
                } else if (action.getId() == TRACKS ) {
                    actionLaunched = true;
                    ActivityGuidestepModes.startWithList(
                        getActivity(),
                        mainActivity.getAudioTracks(),
                        mainActivity.getCurrentAudioTrack(),
                        currentChannel,
                        1006);
                } else if (action.getId() == USER_AGENT && currentChannel != null) {
                    actionLaunched = true;
                    ActivityGuidestepModes.start(getActivity(), 6, currentChannel, 1006);
                }
            }
        });

        // Selection drives focus and auto-hide. Only ids 100 to 106 (PLAY through FAST_FORWARD,
        // which includes LIVE and SWAP_CHANNELS) count as transport controls; USER_AGENT, the 2xx
        // settings ids and disabled actions with id -1 do not.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            controlsFocused = false;
            if (item instanceof Action) {
                Action action = (Action)item;
                if (action.getId() >= PLAY && action.getId() <= FAST_FORWARD) {
                    controlsFocused = true;
                }
                focusedAction = action;
            } else {
                focusedAction = null;
            }
            updateFocusState();
            // Browsing cards below keeps the overlay up by cancelling auto-hide, while landing on
            // an action restarts the hide timer.
            if (!(item instanceof Action)) {
                cancelHideControls();
            } else scheduleHideControls();
            // For the details overview row: with the extra option enabled, focus goes to the
            // details button, which opens the EPG detail poster; otherwise that button is removed
            // and focus moves to the more-actions button.
            if (row instanceof DetailsOverviewRow) {
                Button details = rowViewHolder.view.findViewById(R.id.more);
                if (details != null) {
                    if (AppConfig.isStoredExtraOptionEnabled(getActivity())) {
                        details.requestFocus();
                        details.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityMain activity = getMainActivity();
                                activity.scheduleAspectAnimation();
                                ActivityPoster.setPendingArgs(AppPreferences.getLastChannelTypeId(context), AppPreferences.getLastChannelTypeName(context), AppPreferences.getLastChannelTypeSub(context));
                                ActivityPoster.startCardWithResult(activity, currentChannel, true, ActivityPoster.PosterType.EPGDETAIL, 1006);
                            }
                        });
                    } else {
                        details.setVisibility(View.GONE);
                        Button more = rowViewHolder.view.findViewById(R.id.moreActions);
                        if (more != null) more.requestFocus();
                    }
                }
                // The more-actions button opens a guided menu: a title header with the program
                // title, optional search and translate entries, a section header, a main-screen
                // entry and an optional exit entry.
                Button more = rowViewHolder.view.findViewById(R.id.moreActions);
                if (more != null) {
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityMain activity = getMainActivity();
                            ArrayList<GuidedAction> actions = new ArrayList<>();
                            GuidedAction.Builder builder;

                            builder = new GuidedAction.Builder(getActivity())
                                    .id(-9223372036854775806L)
                                    .title(currentProgram.getTitleText());

                                actions.add(builder.build());

                            if (AppConfig.showSearchAction() && !currentProgram.hasNoData()) {
                                builder = new GuidedAction.Builder(activity)
                                        .id(2L)
                                        .hasNext(false)
                                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_action_search))
                                        .title(getString(R.string.search));

                                actions.add(builder.build());
                            }
                            // Translate is offered only when the program lists more than one
                            // keyword (the list the translate branch cycles through as languages)
                            // and has guide data.
                            if (currentProgram.getKeywords().size() > 1 && !currentProgram.hasNoData()) {
                                builder = new GuidedAction.Builder(activity)
                                        .id(1L)
                                        .hasNext(false)
                                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_action_translate))
                                        .title(getString(R.string.translate));

                                actions.add(builder.build());
                            }
                            // Inserts the more-actions header below the title when a second entry
                            // exists and is not already that header. Example: [title, search]
                            // becomes [title, more, search]; a list with only the title is left
                            // unchanged.
                            if (actions.size() > 1 && !actions.get(1).getTitle().toString().equalsIgnoreCase(getString(R.string.action_more))) {
                                actions.add(1, new GuidedAction.Builder(activity)
                                        .id(-9223372036854775806L)
                                        .title(getString(R.string.action_more))
                                        .build());
                            }
                            actions.add(new GuidedAction.Builder(activity)
                                    .id(-9223372036854775806L)
                                    .title(getString(R.string.action_basic))
                                    .icon(null)
                                    .build());

                            actions.add(new GuidedAction.Builder(activity)
                                    .id(6L)
                                    .title(getString(R.string.on_main))
                                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_action_main))
                                    .build());

                            if (AppConfig.showExitAction() && !DeviceInfo.isDefaultLauncher(activity)) {
                                actions.add(new GuidedAction.Builder(activity)
                                        .id(5L)
                                        .title(getString(R.string.setting_system_exit))
                                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_card_setting_exit))
                                        .build());
                            }

                            GuidedActionFragment fragment = GuidedActionFragment.newInstance(actions);
                            fragment.setActionListener(new GuidedActionListener() {
                                @Override
                                public void onActionSelected(GuidedAction guidedAction) {
                                    // Ids 5, 6 and 1 are handled here: 5 sets a result and
                                    // finishes the activity, 6 returns to the main screen, and 1
                                    // changes the displayed language.
                                    switch ((int) guidedAction.getId()) {
                                        case 5:
                                            if (getActivity() != null) {
                                                getActivity().setResult(3333);
                                                getActivity().finish();
                                            }
                                            break;
                                        case 6:
                                            activity.onMainResume();
                                            break;
                                        case 1: {
                                            // Prefers the item currently bound in the details
                                            // presenter, so repeated presses keep cycling from the
                                            // last language shown; currentProgram is used when
                                            // nothing is bound.
                                            EpgProgram translatableCard = overviewModel.getDetailsItem();
                                            if (translatableCard == null) {
                                                translatableCard = currentProgram;
                                            }
                                            String current = translatableCard.language;
                                            // Cycles through the languages. It moves to the one
                                            // after the current language and wraps to the first
                                            // when at the end or when it is not found. For
                                            // languages [a, b, c]: b gives c, and c gives a.
                                            int index = translatableCard.getKeywords().indexOf(current);
                                            int next = index + 1;
                                            if (translatableCard.getKeywords().size() > next && index != -1) {
                                                translatableCard.setLanguage(translatableCard.getKeywords().get(next));
                                            } else {
                                                translatableCard.setLanguage(translatableCard.getKeywords().get(0));
                                            }
                                            // Rebinding makes the details row show the text for
                                            // the new language.
                                            overviewModel.bindItem(translatableCard);
                                            break;
                                        }
                                    }
                                }
                            });
                            activity.setTopOverlayFragment(fragment);
                        }
                    });
                }
            }
        });
        // Clicks: the details overview row opens the EPG poster, and items are dispatched by type.
        // A playable channel starts playback and hides the TV interface, screenshots and reviews
        // open program details at a position, URLs open a web page, and seasons, channel cards and
        // events open a card poster.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            ActivityMain activity = getMainActivity();

            if (row instanceof DetailsOverviewRow) {
                activity.scheduleAspectAnimation();
                ActivityPoster.setPendingArgs(AppPreferences.getLastChannelTypeId(context), AppPreferences.getLastChannelTypeName(context), AppPreferences.getLastChannelTypeSub(context));
                ActivityPoster.startEpg(activity, currentChannel, true, 100, 1006);
            }
            if (item instanceof ChannelAction) {
                // Clears the stored last channel type before switching, so the new channel is not
                // tied to a previous group.
                AppPreferences.setLastChannelType(activity, 0, "", "");
                activity.playChannel(((ChannelAction)item).getChannel());
                ActivityMain.sendHideTvInterfaceBroadcast(activity);
            } else if (item instanceof ScreenshotItem) {
                // The position is the screenshot URL's index among the program stills; indexOf
                // gives -1 when the URL is not among them.
                int position = new ArrayList<>(currentProgram.getStills()).indexOf(((ScreenshotItem) item).getUrl());
                ActivityPoster.startProgramDetail(getActivity(), currentProgram, position, ActivityPoster.PosterType.SCREENSHOT, 1006);
            } else if (item instanceof UrlItem) {
                UrlItem urlItem = (UrlItem)item;
                PackageUtils.openWebPage(getActivity(), urlItem.getTitle(), urlItem.getUrl(), ApplicationBase.getAppName());
            } else if (item instanceof SeasonItem || item instanceof ChannelCardModel || item instanceof EventItem ) {
                ActivityPoster.startCard(activity, new CardItem(item), true, ActivityPoster.PosterType.THOROUGH, 1006);
            } else if (item instanceof EpisodeItem) {
                // Episode cards open a card for the current program, not for the clicked item.
                ActivityPoster.startCard(activity, new CardItem(currentProgram), true, ActivityPoster.PosterType.EPISODE, 1006);
            } else if (item instanceof ReviewItem) {
                ArrayList<ReviewItem> reviewItems = DetailRows.reviewSamples();
                int selected = 0;
                // Review items are matched by id, and the first entry is used when none matches.
                for (int i = 0; i < reviewItems.size(); i++) {
                    if (((ReviewItem) item).getId().equals(reviewItems.get(i).getId())) {
                        selected = i;
                        break;
                    }
                }
                ActivityPoster.startProgramDetail(getActivity(), currentProgram, selected, ActivityPoster.PosterType.REVIEW, 1006);
            }
        });

        // Intercepts keys while an action is focused. Left on the first enabled action and right
        // on the last one are consumed, so focus cannot leave the row sideways. A center or enter
        // key-down on fast forward or rewind seeks while seeking is allowed, with a held key
        // (repeat count above zero) taking the long step; everything else returns false so
        // Leanback handles it too.
        setOnKeyInterceptListener((view, keyCode, event) -> {
            if (focusedAction != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && focusedAction.getId() == getFirstFocusableAction().getId() ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && focusedAction.getId() == getLastFocusableAction().getId()) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN  && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (focusedAction.getId() == FAST_FORWARD && seekAllowed) {
                        seek(event.getRepeatCount() > 0, 1);
                    }  else if (focusedAction.getId() == REWIND && seekAllowed) {
                        seek(event.getRepeatCount() > 0, -1);
                    }
                }
            }
            return false;
        });


        // Row classes map to presenters: the controls row, plain and browse list rows with titled
        // presenters, and the details overview row with a large-style presenter on a transparent
        // background.
        controlsPresenter.setProgressColor(progressColor);
        overviewModel = new DescriptionPresenter(true);
        DetailsOverviewRowPresenter detailsPresenter =
                new DetailsOverviewRowPresenter(overviewModel);
        detailsPresenter.setStyleLarge(true);
        detailsPresenter.setBackgroundColor(getResources().getColor(R.color.base_brand_transparent));

        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        classPresenterSelector.addClassPresenter(PlaybackControlsRow.class, controlsPresenter);
        classPresenterSelector.addClassPresenter(ListRow.class, new TitledRowPresenter(false));
        classPresenterSelector.addClassPresenter(BrowseRow.class, new TitledRowPresenter(false, false, false));
        classPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);

        rowsAdapter = new ArrayObjectAdapter(classPresenterSelector);
        channelRowPresenter = new CardPresenter(getActivity());

        // setupControls needs rowsAdapter and adds the controls row to it, so it has to run after
        // the adapter is created and before setAdapter.
        setupControls();
        setAdapter(rowsAdapter);
    }

    /**
     * Posts the ticker rather than calling it, and the ticker removes its own duplicates, so
     * calling this often is harmless.
     */
    private void scheduleProgressUpdate() {
        progressHandler.post(progressUpdater);
    }

    /**
     * Progress within the current program. pass = position - start and left = end - position +
     * 1000. Example: start 1,000, end 5,000, position 2,000 gives pass 1,000 and left 4,000. Once
     * the position is more than 1,000 past the end, left turns negative, the bar resets, the
     * timers hide and a fresh EPG build is requested.
     */
    private void updateProgress() {
        long playbackPos = getPlaybackPosition();
        if (currentProgram != null) {
            long pass = (playbackPos - currentProgram.getStartTime());
            long left = (currentProgram.getEndTime() - playbackPos) + 1000L;
            if (left >= 0) {
                controlsRow.setTotalTime(currentProgram.getDuration().intValue());
                controlsRow.setCurrentTime((int)pass);
                if (progressBar != null) {
                    progressBar.setMax(currentProgram.getDuration().intValue());
                    progressBar.setProgress((int)pass);
                }
                // The stock time labels stay hidden because pass and left are shown in the
                // description's timers instead.
                if (totalTimeView != null) {
                   totalTimeView.setVisibility(View.GONE);
                }
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(View.GONE);
                }
                descriptionPresenter.showPassInfo(TimeUtils.formatHms(pass), TimeUtils.formatHms(left));
            } else {
                resetProgress();
                clearProgress();
                if (epgBuilder != null) epgBuilder.requestUpdate(true);
            }
        } else {
            clearProgress();
        }

    }

    /**
     * Rebuilds the browse rows below the controls. The controls row is kept, the old detail and
     * list rows are removed, then recent channels, the description, info rows and general rows are
     * appended in that order. The progress ticker is rescheduled on every call, whether or not the
     * rows were rebuilt.
     */
    private void refreshRows() {
        if (rowsAdapter == null) return;
        ChannelListLiveData2 channelListController = ChannelListLiveData2.getInstance();

        // A full rebuild happens on the first call, when the program is unknown, or when the shown
        // program changed, or a placeholder gave way to a guide entry of the same times. Otherwise
        // only progress is rescheduled.
        boolean needFullUpdate;
        if (lastShownProgram == null) {
            lastShownProgram = currentProgram;
            needFullUpdate = true;
        } else if (currentProgram != null) {
            needFullUpdate = !currentProgram.isSameProgram(lastShownProgram) || currentProgram.hasNoData() != lastShownProgram.hasNoData();
        } else {
            needFullUpdate = true;
        }
        if (channelListController != null && needFullUpdate && isAdded()) {

            if (rowsAdapter != null && rowsAdapter.size() > 0) {
                int i = 0;
                // removed rows shift the next one into the same index
                while (i < rowsAdapter.size()) {
                    if (rowsAdapter.size() > i) {
                        Object row = rowsAdapter.get(i);
                        if (!(row instanceof DetailsOverviewRow) && !(row instanceof ListRow)) {
                            i++;
                            continue;
                        }
                        rowsAdapter.removeItems(i, 1);
                    }
                }
            }


            // The recent-channels row appears only when last channels exist and the user has
            // enabled showing that group.
            if (!AppPreferences.getLastChannels(context).isEmpty() && AppPreferences.isShowGroupLast(context)) {
                ArrayList<Channel2> recentChannels = RecentChannels.getInstance().getValue();
                // Row action handler for recent-channel cards. It opens a guided menu to play the
                // channel in the player (1), open the channel list (0), open the EPG poster (2,
                // when the stored option is on) or open program details (3, when the extra option
                // is on and the channel has a current program).
                ActionListenerHost.RowActionListener actionListener = new ActionListenerHost.RowActionListener() {
                    @Override
                    public void onRowAction(View card, Object item) {
                        if (item instanceof ChannelAction) {
                            ActivityMain activityMain = getMainActivity();
                            ArrayList<GuidedAction> actions = new ArrayList<>();
                            actions.add(new GuidedAction.Builder(activityMain)
                                    .id(-9223372036854775806L)
                                    .title(((ChannelAction) item).getChannel().getName())
                                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_channel))
                                    .build());


                            actions.add(new GuidedAction.Builder(activityMain)
                                    .id(-9223372036854775806L)
                                    .title(getString(R.string.screens_select))
                                    .build());

                            actions.add(new GuidedAction.Builder(activityMain)
                                    .id(1L)
                                    .title(getString(R.string.screen_player))
                                    .icon(AppCompatResources.getDrawable(context, R.drawable.orb_playercontrols))
                                    .build());

                            actions.add(new GuidedAction.Builder(getActivity())
                                    .id(0L)
                                    .title(getString(R.string.screen_list))
                                    .icon(AppCompatResources.getDrawable(context, R.drawable.orb_listchannels))
                                    .build());

                            if (AppConfig.isStoredOptionEnabled(activityMain)) {
                                actions.add(new GuidedAction.Builder(activityMain)
                                        .id(2L)
                                        .title(getString(R.string.screen_poster_card))
                                        .icon(AppCompatResources.getDrawable(context, R.drawable.orb_epg_list))
                                        .build());
                            }
                            // Current program of that channel in the resolved EPG language;
                            // without it the details entry is neither offered nor acted on.
                            EpgProgram entryProgram = EpgPrograms.getCurrentProgram(((ChannelAction) item).getChannel(), AppPreferences.getLocalEpgLangResolved(activityMain));

                            if (AppConfig.isStoredExtraOptionEnabled(activityMain) && entryProgram != null) {
                                actions.add(new GuidedAction.Builder(activityMain)
                                        .id(3L)
                                        .title(getString(R.string.screen_details))
                                        .icon(AppCompatResources.getDrawable(context, R.drawable.orb_details))
                                        .build());
                            }

                            GuidedActionFragment fragment = GuidedActionFragment.newInstance(actions);
                            fragment.setActionListener(new GuidedActionListener() {
                                @Override
                                public void onActionSelected(GuidedAction guidedAction) {
                                    // Id 0 opens the TV interface, id 1 plays the channel, id 2
                                    // opens the EPG poster and id 3 opens the detail card for that
                                    // channel.
                                    if (guidedAction.getId() == 0L) {
                                        activityMain.requestTvInterface();
                                        activityMain.setTvInterfaceIndex(200);
                                    } else if (guidedAction.getId() == 1L) {
                                        AppPreferences.setLastChannelType(activityMain, 0, "", "");
                                        activityMain.playChannel(((ChannelAction) item).getChannel());
                                    } else if (guidedAction.getId() == 2L) {
                                        activityMain.scheduleAspectAnimation();
                                        ActivityPoster.setPendingArgs(0, "", "");
                                        ActivityPoster.startEpg(activityMain, ((ChannelAction) item).getChannel(), ActivityMain.isActivated(), 100, 1006);
                                    } else if (guidedAction.getId() == 3L && entryProgram != null) {
                                        activityMain.scheduleAspectAnimation();
                                        ActivityPoster.setPendingArgs(0, "", "");
                                        ActivityPoster.startCardWithResult(activityMain, ((ChannelAction) item).getChannel(), ActivityMain.isActivated(), ActivityPoster.PosterType.EPGDETAIL, 1006);
                                    }
                                }
                            });
                            activityMain.setTopOverlayFragment(fragment);
                        }
                    }
                };
                ArrayObjectAdapter listRowAdapterFavorites = new ArrayObjectAdapter(new CardPresenter(getActivity(), actionListener));
                if (recentChannels != null && !recentChannels.isEmpty()) {
                    // Each recent channel is matched against the live channel list by key, stream
                    // URL and number. A match becomes a playable ChannelAction; a channel with no
                    // match is shown as a plain ChannelItem, which the click handler does not
                    // play.
                    for (Channel2 recentChannel: recentChannels) {
                        Channel2 realChannel = channelListController.findChannelByKeys(recentChannel.getKey(), recentChannel.getStreamUrl(), recentChannel.getNumber());
                        if (realChannel != null) {
                            listRowAdapterFavorites.add(new ChannelAction(realChannel));
                        } else {
                            listRowAdapterFavorites.add(new ChannelItem(recentChannel));
                        }
                    }

                    HeaderItem header = new HeaderItem(CapsUtils.getUpperCaseString(context, R.string.channels_last));
                    rowsAdapter.add(new ListRow(0L, header, listRowAdapterFavorites));

                }
            }


            // The description row needs a non-empty synopsis, and info rows are built only when a
            // current program exists; the general rows after them are always added.
            if (currentProgram != null) {
                if (!TextUtils.isEmpty(currentProgram.getSynopsis())) {
                    HeaderItem header = new HeaderItem(CapsUtils.getUpperCaseString(context, R.string.description));
                    rowsAdapter.add(new DescriptionRow(header, currentProgram));
                }

                ArrayList<ListRow> rows = DetailRows.buildInfoRows(getActivity(), currentProgram, channelRowPresenter);
                if (rows != null) {
                    rowsAdapter.addAll(rowsAdapter.size(), rows);
                }
            }
            rowsAdapter.addAll(rowsAdapter.size(), DetailRows.buildRows(getActivity(),  currentProgram, channelRowPresenter));
            updateEpgInfo();
        }

        // Only non-null programs are remembered, so a null program forces a full rebuild on the
        // next call as well.
        if (currentProgram != null) lastShownProgram = currentProgram;

        scheduleProgressUpdate();

    }

    /**
     * Refocuses play/pause only when nothing in the primary row already has focus.
     */
    public void ensurePlayActionVisible(){
        if (actionListPresenter != null && !actionListPresenter.hasFocusedChild()) {
            controlsHandler.post(scrollToPlayAction);

        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the overlay has faded out, the activity removes the controls, the orb bar is
        // detached from the root view and the clock is shown again.
        setFadeCompleteListener(
                new PlaybackSupportFragment.OnFadeCompleteListener() {
                    @Override
                    public void onFadeOutComplete() {
                        ActivityMain activity = getMainActivity();
                        if (activity == null) return;
                        activity.removePlayerControls();
                        rootView.removeView(controlsContainer);
                        if (getMainActivity() != null) {
                            getMainActivity().showTimeView();
                        }
                    }

                    @Override
                    public void onFadeInComplete() {
                    }
                });

        // Auto-hide is on only while playing, so a paused overlay stays on screen.
        if (isPlaybackActive()) {
            setControlsOverlayAutoHideEnabled(true);
        } else {
            setControlsOverlayAutoHideEnabled(false);
        }
    }

    /**
     * Captures the context, creates the three Handlers, resets the seek state and resolves theme
     * colors, text size and guide icons before any view is built. The activity's time view is
     * hidden while the overlay is up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = requireContext();
        ActivityMain activityMain = getMainActivity();
        if (activityMain != null) {
            activityMain.hideTimeView();

        }
        setBackgroundType(0);

        seekHandler = new Handler();
        progressHandler = new Handler();
        controlsHandler = new Handler();
        seekAllowed = true;
        seekPosition = null;

        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorPlayerBackground, R.color.base_brand);
        progressBackgroundColor = context.getResources().getColor(R.color.base_brand_secondary);
        logoBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorLogoChannelBackground, R.color.base_brand);
        progressColor = ThemeHelper.resolveColor(context, R.attr.colorPlayerProgress, R.color.base_highlight);
        epgTextSize  = context.getResources().getDimensionPixelSize(R.dimen.player_epg_info_text);

        futureIcon = AppCompatResources.getDrawable(context, R.drawable.ic_controls_epg_future);
        catchupIcon = AppCompatResources.getDrawable(context, R.drawable.ic_controls_epg_catchup);
        liveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_controls_epg_live);
        currentChannel = ChannelListLiveData2.getInstance().getCurrentChannel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view comes from PlaybackSupportFragment; addOrbBar adds the orb bar and title
        // view to it. This must happen before onViewCreated, because applyPrograms reads the orb
        // bar.
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        addOrbBar(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops background work that would otherwise keep calling into a dead fragment.
        if (epgBuilder != null) epgBuilder.stop();
        if (channelLogoLoader != null) channelLogoLoader.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The clock comes back when the overlay goes away, unless a settings screen was launched
        // from it.
        if (getMainActivity() != null && !actionLaunched) {
            getMainActivity().showTimeView();
        } else {
            actionLaunched = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the progress ticker and pending EPG updates; onResume restarts both through
        // refreshPlayback.
        progressHandler.removeCallbacks(progressUpdater);
        if (epgBuilder != null) epgBuilder.cancelScheduled();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activityMain = (ActivityMain)getActivity();
        if (activityMain != null) {
            activityMain.hideTimeView();

        }
        // Re-reads playback state, so actions and progress are current after returning from
        // another screen.
        refreshPlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus lands on play/pause each time the fragment becomes visible.
        controlsHandler.post(scrollToPlayAction);
    }

    /**
     * Clears all program fields, then chooses the starting programs. A preset program with data
     * outside archive mode is applied as the only entry at the current time; otherwise the
     * programs around the playback time are scanned for the airing one and applied with
     * forceBuild, which skips the controller lookups in applyPrograms.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ChannelListLiveData2 channelsController = ChannelListLiveData2.getInstance();
        if (channelsController.getCurrentChannel() != null) {
            currentChannel = channelsController.getCurrentChannel();
        }
        if (controlsHandler == null) {
            controlsHandler = new Handler();
        }

        currentProgram = null;
        nextProgram = null;
        previousProgram = null;
        upcomingProgram = null;
        earlierProgram = null;

        ArrayList<EpgProgram> programs = new ArrayList<>();
        EpgProgram presetProgram = ChannelDetailsFragment.selectedProgram;
        // A program preset by ChannelDetailsFragment is used only when it has data and the player
        // is not in archive mode. Otherwise programs are built around the playback time.
        if (presetProgram == null || presetProgram.hasNoData() || channelsController.getMode() == ChannelListLiveData2.Mode.archive) {
            ArrayList<EpgProgram> windowPrograms = EpgPrograms.buildProgramsForWindow(currentChannel, channelsController.getPlaybackTime().longValue());
            int index = -1;
            for (int i = 0; i < windowPrograms.size(); i++) {
                if (windowPrograms.get(i).isAiring(channelsController.getPlaybackTime().longValue())) {
                    currentProgram = windowPrograms.get(i);
                    index = i;
                    break;
                }
            }
            // Earlier and upcoming entries are taken from the window only when the airing program
            // is not its first entry; applyPrograms then recomputes them from the same list.
            if (index > 0) {
                earlierProgram = windowPrograms.get(index - 1);
                earlierProgram.loadLocaleSettings(getActivity());
                previousProgram = earlierProgram;
            }
            if (index > 0 && windowPrograms.size() > index + 1) {
                upcomingProgram =  windowPrograms.get(index + 1);
                upcomingProgram.loadLocaleSettings(getActivity());
                nextProgram = upcomingProgram;
            }
            applyPrograms(channelsController.getPlaybackTime().longValue(), windowPrograms, true);
        } else  {
            programs.add(ChannelDetailsFragment.selectedProgram);
            applyPrograms(ApplicationBase.getCurrentTime(), programs, false);
        }
        // Presenters, rows and the EPG builder are set up only when a current channel exists;
        // without one the fragment shows no rows.
        if (currentChannel != null) {
            // A channel not within its archive at offset zero is treated as catch-up only; this
            // has to be set before setupPresenters, which picks the stop or pause icon from it.
            catchupOnly = !currentChannel.isWithinArchive(0L);
            setupPresenters();
            refreshRows();
            // Each completed build re-reads the current channel, applies that channel's programs
            // from the result map (keyed by its uid as a string) and queues a debounced row
            // refresh.
            epgBuilder = new EpgBuilder(context, UiConstants.langRu, new long[]{currentChannel.getUid()},  1, 30000L, new EpgBuilder.BuildCallback() {
                @Override
                public void onBuildComplete(long base, HashMap<String, ArrayList<EpgProgram>> storedCached, long elapsed) {
                    currentChannel = ChannelListLiveData2.getInstance().getCurrentChannel();
                    if (currentChannel != null && isAdded()) {
                        applyPrograms(base, storedCached.get(currentChannel.getUid().toString()), false);
                        controlsHandler.removeCallbacks(refreshRunnable);
                        controlsHandler.postDelayed(refreshRunnable, 50L);
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the orb bar and title together with a fade and switches their focusability.
     * It relies on controlsContainer and titleView, which addOrbBar creates in onCreateView.
     */
    public void updateFocusState() {
        if (overlayFocused || controlsFocused) {
            setControlsFocusable(true);
            controlsContainer.animate().alpha(1f).start();
            titleView.animate().alpha(1f).start();
        } else {
            setControlsFocusable(false);
            controlsContainer.animate().alpha(0f).start();
            titleView.animate().alpha(0f).start();
        }
    }
    /**
     * Sets the back and forward action pairs from one flag.
     */
    private void setChannelActions(boolean favorite) {
        setPrevActions(favorite);
        setNextActions(favorite);
    }

    /**
     * Fast forward and next are enabled only when the flag is true and the channel is within its
     * archive at offset zero; otherwise both get id -1. Both are redrawn either way.
     */
    private void setNextActions(boolean favorite) {
        if (skipNextAction == null || fastForwardAction == null) return;
        if (currentChannel != null && favorite && currentChannel.isWithinArchive(0L)) {
            fastForwardAction.setId(FAST_FORWARD);
            skipNextAction.setId(NEXT);
        } else {
            fastForwardAction.setId(-1);
            skipNextAction.setId(-1);
        }

        refreshAction(fastForwardAction);
        refreshAction(skipNextAction);
    }

    /**
     * Rewind needs an archived channel plus either a previous program with the flag set or a
     * positive archive span. Previous needs a previous program on an archived channel.
     */
    private void setPrevActions(boolean favorite) {
        if (rewindAction == null || skipPreviousAction == null) return;

        ChannelBase channel = currentChannel;
        if (channel != null && channel.isArchived() && ((previousProgram != null && favorite) || (currentChannel.getArchiveSpan() > 0))) {
            rewindAction.setId(REWIND);
        } else {
            rewindAction.setId(-1);
        }


        skipPreviousAction.setId(previousProgram != null ? PREV : -1);
        ChannelBase channelBase = currentChannel;
        if (channelBase != null && !channelBase.isArchived()) skipPreviousAction.setId(-1);

        refreshAction(rewindAction);
        refreshAction(skipPreviousAction);
    }

    /**
     * Neutral progress of 0 out of 100, used until a program can be measured.
     */
    public void resetProgress() {
        controlsRow.setTotalTime(100);
        controlsRow.setCurrentTime(0);

    }

    /**
     * Hides the pass and left timers of the description area; the bar itself is reset separately
     * by resetProgress.
     */
    public void clearProgress() {

        descriptionPresenter.hideTimers();
    }


    /**
     * Public entry point for the activity; it does nothing when detached or before a Handler
     * exists.
     */
    public void scrollToPlayAction() {
        if (!isAdded() || controlsHandler == null) return;
        controlsHandler.post(scrollToPlayAction);
    }

    /**
     * A per-channel aspect setting is shown with its own icon tinted in the highlight color;
     * otherwise the global aspect mode icon is shown untinted, so the tint marks a channel
     * override.
     */
    public Drawable getAspectIcon() {
        FragmentActivity activity = getActivity();
        if (AppPreferences.hasAspectForChannel(activity, currentChannel)) {
            Integer channelIcon = AspectNames.getIconRes(ActivityMain.getAspectModeFor(getActivity(), currentChannel));
            if (channelIcon != null) {
                Drawable drawable = AppCompatResources.getDrawable(activity, channelIcon.intValue());
                return UrlUtils.tintDrawable(drawable, getResources().getColor(R.color.base_highlight));
            }
        }
        return AppCompatResources.getDrawable(activity, AspectNames.getIconRes(AppPreferences.getAspectMode(activity)));
    }

    /**
     * Same scheme as the aspect icon: a channel-specific player gets its icon tinted in the
     * highlight color, and the default player gets its plain icon.
     */
    public Drawable getDecoderIcon() {
        FragmentActivity activity = getActivity();
        if (AppPreferences.hasPlayerForChannel(activity, currentChannel)) {
            Drawable drawable = AppCompatResources.getDrawable(activity, AppPreferences.getPlayerForChannel(activity, currentChannel).getIconRes());
            return UrlUtils.tintDrawable(drawable, getResources().getColor(R.color.base_highlight));
        }
        return AppCompatResources.getDrawable(activity, AppPreferences.getDefaultPlayer(activity).getIconRes());
    }

    /**
     * Applies focusability to the container and its direct children only, not to deeper
     * descendants.
     */
    public void setControlsFocusable(boolean focasable) {
        if (controlsContainer == null) return;
        controlsContainer.setFocusable(focasable);
        for (int i = 0; i < controlsContainer.getChildCount(); i++) {
            controlsContainer.getChildAt(i).setFocusable(focasable);
        }
    }

    /**
     * Used by the key interceptor to stop left presses at the first action whose id is not -1.
     */
    public Action getFirstFocusableAction() {
        for (int i = 0; i < primaryActions.size() - 1; i++) {
            Action action = (Action)primaryActions.get(i);
            if (action.getId() != -1) return action;
        }
        return null;
    }

    /**
     * The audio track icon is tinted when the channel has a saved audio track for the active
     * player key. That key comes from the activity when it reports one, and from the default
     * player otherwise.
     */
    public Drawable getAudioTrackIcon() {
        ActivityMain mainActivity = getMainActivity();
        if (mainActivity == null) return null;
        Drawable drawable = AppCompatResources.getDrawable(mainActivity, R.drawable.ic_player_audiotrack);
        String key = AppPreferences.getDefaultPlayer(mainActivity).getKey();
        PlayerType sourceKey = mainActivity.getChannelKey();
        if (sourceKey != null) key = sourceKey.getKey();
        if (drawable != null && currentChannel != null && AppPreferences.hasAudioTrackForChannel(mainActivity, currentChannel, key)) {
            drawable = UrlUtils.tintDrawable(drawable, mainActivity.getResources().getColor(R.color.base_highlight));
        }
        return drawable;
    }

    /**
     * Scans from the end for the first action whose id is not -1; the key interceptor stops right
     * presses there.
     */
    public Action getLastFocusableAction() {
        for (int i = primaryActions.size() - 1; i >= 0; i--) {
            Action action = (Action)primaryActions.get(i);
            if (action.getId() != -1) return action;
        }
        return null;
    }

    public boolean isLive() {
        return ChannelListLiveData2.getInstance().getMode() == ChannelListLiveData2.Mode.live;
    }

    /**
     * Returns true when the overlay held focus and focus was reset, letting the caller treat the
     * key as handled.
     */
    @SuppressLint("RestrictedApi")
    public boolean resetOverlayFocus() {
        if (overlayFocused) {
            resetFocus();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a transport control was focused and the orb bar could be asked to
     * take focus.
     */
    public boolean focusControlsContainer() {
        if (controlsFocused && controlsContainer != null) {
            controlsContainer.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Builds a single-line guide label; the size is taken in raw pixels because epgTextSize is
     * already a pixel dimension.
     */
    private TextView createEpgTextView(Context context, String text, int epgTextSize, int textAlignmentCenter) {
        TextView channelText = new TextView(context);
        channelText.setSingleLine();
        channelText.setTextAlignment(textAlignmentCenter);
        channelText.setText(text);
        channelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, epgTextSize);
        return channelText;
    }

    /**
     * Moves the pending seek target by one step in the given direction. If the position is older
     * than the catch-up window, the target first jumps to 1000 after the oldest archive point.
     * Steps are 10,000 or, on a held key, program length / seekStepDivisor. A valid step reposts
     * the debounced seekRunnable and updates progress and the live action, and the hide timer
     * restarts after every step taken within the archive.
     */
    public void seek(boolean repeat, int direction) {
        if (currentChannel != null && !currentChannel.isWithinArchive(getPlaybackPosition())
                && currentChannel.secondsSince(getPlaybackPosition()) > currentChannel.getCatchupSeconds()) {
            seekPosition = ApplicationBase.getCurrentTime() - currentChannel.getArchiveSpan() + 1000L;
        }
        if (currentChannel != null && currentChannel.isWithinArchive(getPlaybackPosition())) {
            if (seekPosition == null) seekPosition = getPlaybackPosition();
            boolean plausible = false;
            atLive = false;
            long interval = 10000L;
            if (repeat && currentProgram != null) {
                interval = (currentProgram.getEndTime() - currentProgram.getStartTime()) / seekStepDivisor;
            }
            // Forward: a target beyond now marks atLive and pins the target to now, but leaves
            // plausible false, so this press does not repost seekRunnable. Otherwise the target is
            // capped at the program end. Example: target 11,000 with now 5,000 sets atLive; target
            // 4,000 with the program ending at 3,500 becomes 3,500.
            if (direction > 0) {
                long target = seekPosition + interval;
                long now = ApplicationBase.getCurrentTime();
                if (target > now) {
                    atLive = true;
                    seekPosition = now;
                } else if (currentProgram != null) {
                    seekPosition = target > currentProgram.getEndTime().longValue() ? currentProgram.getEndTime().longValue() : target;
                    plausible = true;
                }
                // Keeps focus on fast forward (index 4) while stepping.
                actionListPresenter.focusChild(4);
            } else {
                // Backward: the target is raised to one after the archive start when it would fall
                // before it, and otherwise clamped to the program start. Example: position 55,000
                // with a step of 10,000 and a program starting at 50,000 gives 50,000 when the
                // archive reaches that far back.
                long target = seekPosition - interval;
                if (currentProgram != null) {
                    if (currentChannel != null && ApplicationBase.getCurrentTime() - currentChannel.getArchiveSpan() > target) {
                        target = ApplicationBase.getCurrentTime() - currentChannel.getArchiveSpan() + 1L;
                    } else if (target < currentProgram.getStartTime()) {
                        target = currentProgram.getStartTime();
                    }
                    seekPosition = target;
                    plausible = true;
                }
                // Keeps focus on rewind (index 2) while stepping.
                actionListPresenter.focusChild(2);
            }
            if (plausible) {
                seekHandler.removeCallbacks(seekRunnable);
                seekHandler.postDelayed(seekRunnable, seekRepeatDelayMs);
                updateProgress();
                refreshLiveAction();
            }
            scheduleHideControls();
        }
    }

    /**
     * Index 1 shows the unmuted state and index 0 the muted one; a missing volume controller
     * counts as not muted.
     */
    public void updateMuteAction() {
        if (muteAction == null || getMainActivity() == null) return;
        boolean muted = getMainActivity().getVolumeController() != null ? getMainActivity().getVolumeController().isMuted() : false;

        muteAction.setIndex(!muted ? 1 : 0);
        notifyActionChanged(muteAction);
    }


    /**
     * Ends a seek: refreshes playback state, re-allows seeking and drops the pending target.
     * Auto-hide is cancelled while paused.
     */
    public void resetSeek() {
        refreshPlayback();
        seekAllowed = true;
        seekPosition = null;
        if (!isPlaybackActive()) cancelHideControls();

    }

    /**
     * Transport ids run contiguously from 100 to 107, and the selection listener treats 100 to 106
     * as transport controls; settings actions use the 2xx range. Any action set to -1 counts as
     * disabled.
     */
    private static final int PLAY = 100;
    private static final int PREV = 101;
    private static final int REWIND = 102;
    private static final int NEXT = 103;
    private static final int LIVE = 104;
    private static final int SWAP_CHANNELS = 105;
    private static final int FAST_FORWARD = 106;
    private static final int USER_AGENT = 107;
    private static final int MUTE = 201;
    private static final int TRACKS = 202;
    private static final int ASPECT = 203;
    private static final int FAVORITE = 204;
    private static final int INFO = 206;
    private static final int DECODER = 207;


    /**
     * Index 0 marks a channel with its own user agent and index 1 the default; the variable name
     * notwithstanding, this reads the user-agent setting, not mute.
     */
    public void updateUserAgentAction() {
        if (userAgentAction == null || getMainActivity() == null || currentChannel == null) return;
        boolean muted = AppPreferences.hasUserAgentForChannel(getActivity(), currentChannel);

        userAgentAction.setIndex(!muted ? 1 : 0);
        notifyActionChanged(userAgentAction);
    }

    /**
     * Pushes channel and program data into the description, then fills the side boxes. A box
     * becomes visible once its program and views exist; this method never hides a box.
     */
    public void updateEpgInfo() {

        if (descriptionPresenter!= null) descriptionPresenter.bindInfo();

        if (earlierProgram != null && earlierTitleView != null) {
            earlierInfoBox.setVisibility(View.VISIBLE);
            earlierTitleView.setText(earlierProgram.getSummary());
            earlierSubtitleView.setText(earlierProgram.getSubtitleText());
            // The status icon sits on the left for the earlier program and on the right for the
            // next one.
            earlierSubtitleView.setCompoundDrawablesWithIntrinsicBounds(getProgressIcon(earlierProgram), null, null, null);
        }
        if (upcomingProgram != null && nextTitleView != null) {
            nextInfoBox.setVisibility(View.VISIBLE);
            nextTitleView.setText(upcomingProgram.getSummary());
            nextSubtitleView.setText(upcomingProgram.getSubtitleText());
            nextSubtitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getProgressIcon(upcomingProgram), null);
        }

    }

    /**
     * Redraws an action only when it is in the secondary row; refreshAction does the same for the
     * primary row.
     */
    private void notifyActionChanged(Action action) {
        if (secondaryActions != null && secondaryActions.indexOf(action) >= 0) {
            secondaryActions.notifyArrayItemRangeChanged(secondaryActions.indexOf(action), 1);
        }
    }

    /**
     * Resolves the programs around the time base. The current program is the list entry airing
     * then, or, when no entry airs and the previous current one no longer fits, a controller
     * lookup (unless forceBuild) and finally a placeholder from EpgProgram.forTime. Neighbours
     * come from the list and, unless forceBuild, from controller lookups; placeholders are trimmed
     * to meet real programs. The playable previous and next programs are chosen last, then action
     * states refresh.
     */
    private void applyPrograms(long base, ArrayList<EpgProgram> programs, boolean forceBuild) {
        ChannelListLiveData2 channelsController = ChannelListLiveData2.getInstance();
        currentChannel= channelsController.getCurrentChannel();
        if (!isAdded()) return;
        previousProgram = null;
        nextProgram = null;
        earlierProgram = null;
        upcomingProgram = null;

        // Time base: base when non-zero, else the EPG builder's store time, else the wall clock.
        long curTime = base != 0 ? base : epgBuilder != null ? epgBuilder.getStore().getTime() : ApplicationBase.getCurrentTime();
        if (programs == null) programs = null;
        int index = -1;
        if (programs != null && !programs.isEmpty()) {
            for (int i = 0; i < programs.size(); i++) {
                if (programs.get(i).isAiring(curTime)) {
                    index = i;
                    currentProgram = programs.get(index);
                    break;
                }
            }
        }
        // A current program kept from an earlier call stays in place when it still airs at curTime
        // and no list entry matched.
        if (currentProgram == null || !currentProgram.isAiring(curTime)){
            if (!forceBuild) {
                currentProgram = channelsController.getProgramAt(currentChannel, curTime);
            }
            if (currentProgram == null || !currentProgram.isAiring(curTime)) {
                currentProgram = EpgProgram.forTime(curTime);
            }
        }

        currentProgram.loadLocaleSettings(getContext());
        // The orb bar's fourth child, when it exists, is hidden for programs without guide data.
        if (controlsContainer.getChildCount() > 3) {
            View detailsOrb = controlsContainer.getChildAt(3);
            if (detailsOrb != null) detailsOrb.setVisibility(currentProgram.hasNoData() ? View.GONE : View.VISIBLE);
        }
        if (index != -1) {
            if (index + 1 < programs.size()) {
                upcomingProgram = programs.get(index + 1);
                if (upcomingProgram != null) upcomingProgram.loadLocaleSettings(getContext());
                // If the next listed entry has data and starts before the current one ends, it
                // overlaps, and the entry after it is taken instead, when the list has one.
                if (upcomingProgram != null && !upcomingProgram.hasNoData() && upcomingProgram.getStartTime().longValue() < currentProgram.getEndTime().longValue()) {
                    upcomingProgram = index + 2 < programs.size() ? programs.get(index + 2) : null;
                }
            }
            // After the decrement, index >= 0 requires the current entry to sit at position 1 or
            // later. The entry just before the current one is taken as the earlier program.
            index--;
            if (index >= 0) {
                earlierProgram = programs.get(index);
            }
        }

        // Unless forceBuild, a missing upcoming program is looked up just after the current one
        // ends; when that lookup returns a real program starting before the current end, the one
        // after it is taken instead.
        if (upcomingProgram == null && !forceBuild) {
            upcomingProgram = channelsController.getProgramAt(currentChannel, currentProgram.getEndTime() + 1L);
            if (upcomingProgram != null) upcomingProgram.loadLocaleSettings(getContext());
            if (upcomingProgram != null && !upcomingProgram.hasNoData() && upcomingProgram.getStartTime().longValue() < currentProgram.getEndTime().longValue()) {
                upcomingProgram = channelsController.getProgramAt(currentChannel, upcomingProgram.getEndTime() + 1L);
            }
        }

        // Unless forceBuild, a missing earlier program is looked up just before the current one
        // starts.
        if (earlierProgram == null && !forceBuild) {
             earlierProgram = channelsController.getProgramAt(currentChannel, currentProgram.getStartTime() - 1L);
        }

        // Closes gaps around placeholders by moving only the placeholder's edge. Example: current
        // real 1,000 to 2,000 and upcoming placeholder starting at 2,100 gives the placeholder a
        // start of 2,000; a placeholder current program instead has its end moved to the real
        // upcoming start.
        if (upcomingProgram != null && !forceBuild) {
            upcomingProgram.loadLocaleSettings(getContext());
            if (upcomingProgram.hasNoData() && upcomingProgram.getStartTime().intValue() != currentProgram.getEndTime().intValue()) {
                upcomingProgram.setStartTime(currentProgram.getEndTime());
            } else if (currentProgram.hasNoData() && upcomingProgram.getStartTime().intValue() != currentProgram.getEndTime().intValue()) {
                currentProgram.setEndTime(upcomingProgram.getStartTime());
            }
        }

        // Same gap closing on the earlier side: a placeholder earlier program ends at the current
        // start, or a placeholder current program starts where the real earlier one ends.
        if (earlierProgram != null && !forceBuild) {
            earlierProgram.loadLocaleSettings(getContext());
            if (earlierProgram.hasNoData() && earlierProgram.getEndTime().intValue() != currentProgram.getStartTime().intValue()) {
                earlierProgram.setEndTime(currentProgram.getStartTime());
            } else if (currentProgram.hasNoData() && earlierProgram.getEndTime().intValue() != currentProgram.getStartTime().intValue()) {
                currentProgram.setStartTime(earlierProgram.getEndTime());
            }
        }

        // An upcoming program becomes playable only when its start lies within the channel's
        // archive.
        if (upcomingProgram != null && currentChannel != null && currentChannel.isWithinArchive(upcomingProgram.getStartTime())) {
            nextProgram = upcomingProgram;
        }

        // An earlier program becomes playable only when it ended fewer catch-up seconds ago than
        // the channel allows.
        if (earlierProgram != null && currentChannel != null && currentChannel.secondsSince(earlierProgram.getEndTime()) < currentChannel.getCatchupSeconds()) {
            previousProgram = earlierProgram;
        }

        ChannelBase channel = currentChannel;
        // A channel without catch-up never shows or plays an earlier program.
        if (channel == null || channel.getCatchupSeconds() == 0) {
            this.earlierProgram = null;
            this.previousProgram = null;
        }

        refreshActionStates();
    }

    /**
     * Redraws one primary action in place when it is in the row; exceptions from the adapter are
     * printed and ignored.
     */
    private void refreshAction(Action action) {
        if (primaryActions != null) {
            int index = primaryActions.indexOf(action);
            if (index >= 0) {
                try {
                    primaryActions.notifyArrayItemRangeChanged(index, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the top orb bar with search (1), screens (2) and more (3), plus the title view, to the
     * root view. Clicks open guided menus set as the activity's top overlay, and focus on any orb
     * restarts the hide timer.
     */
    public void addOrbBar(ViewGroup root) {
        int colorInfoBackgroundRes = ThemeHelper.resolveColor(context, R.attr.colorOrb, R.color.base_brand_secondary);
        int color = ApplicationBase.getOrbSearchColor(getActivity());
        ArrayList<ActionOrbs.OrbAction> orbs = new ArrayList<>();
        orbs.add(new ActionOrbs.OrbAction(1, color, AppCompatResources.getDrawable(context, R.drawable.orb_search)));
        orbs.add(new ActionOrbs.OrbAction(2, colorInfoBackgroundRes, AppCompatResources.getDrawable(context, R.drawable.orb_screens)));
        orbs.add(new ActionOrbs.OrbAction(3, colorInfoBackgroundRes, AppCompatResources.getDrawable(context, R.drawable.orb_more_horiz)));
        controlsContainer = ActionOrbs.createOrbBar(context, root, orbs.toArray(new ActionOrbs.OrbAction[0]), new ActionOrbs.OrbListener() {
            @Override
            public void onOutUpFocus() {
                Log.w("onOutUpFocus", "onOutUpFocus");
            }

            @Override
            public void onOutLeftFocus() {
            }

            @Override
            public void onOutDownFocus() {
            }

            @Override
            public void onOrbFocus(int action, boolean gainFocus) {
                scheduleHideControls();
            }

            @Override
            public void onOrbClick(int action) {
                ActivityMain activity = getMainActivity();
                // Screens menu: channel list (1), EPG poster (2, when the stored option is on) and
                // program details (3, when the extra option is on and the current program has
                // data).
                if (action == 2) {
                    ArrayList<GuidedAction> actions = new ArrayList<>();

                    actions.add(new GuidedAction.Builder(context)
                            .id(-9223372036854775806L)
                            .title(getString(R.string.screens_select))
                            .build());

                    actions.add(new GuidedAction.Builder(context)
                            .id(1L)
                            .title(getString(R.string.screen_list))
                            .icon(AppCompatResources.getDrawable(context, R.drawable.orb_listchannels))
                            .build());

                    if (AppConfig.isStoredOptionEnabled(context)) {
                        actions.add(new GuidedAction.Builder(context)
                                .id(2L)
                                .title(getString(R.string.screen_poster_card))
                                .icon(AppCompatResources.getDrawable(context, R.drawable.orb_epg_list))
                                .build());
                    }

                    if (AppConfig.isStoredExtraOptionEnabled(context) && currentProgram != null) {
                        currentProgram.loadLocaleSettings(context);
                        if (!currentProgram.hasNoData()) {
                            actions.add(new GuidedAction.Builder(context)
                                    .id(3L)
                                    .title(getString(R.string.screen_details))
                                    .icon(AppCompatResources.getDrawable(context, R.drawable.orb_details))
                                    .build());
                        }
                    }


                    GuidedActionFragment fragment = GuidedActionFragment.newInstance(actions);
                    fragment.setActionListener(new GuidedActionListener() {
                        @Override
                        public void onActionSelected(GuidedAction guidedAction) {
                            if (guidedAction.getId() == 1L) {
                                activity.requestTvInterface();
                            }  else if (guidedAction.getId() == 2L) {
                                activity.scheduleAspectAnimation();
                                ActivityPoster.setPendingArgs(AppPreferences.getLastChannelTypeId(context), AppPreferences.getLastChannelTypeName(context), AppPreferences.getLastChannelTypeSub(context));

                                ActivityPoster.startEpg(activity, currentChannel, true, 100, 1006);
                            } else if (guidedAction.getId() == 3L && currentProgram != null) {
                                activity.scheduleAspectAnimation();
                                ActivityPoster.setPendingArgs(AppPreferences.getLastChannelTypeId(context), AppPreferences.getLastChannelTypeName(context), AppPreferences.getLastChannelTypeSub(context));

                                ActivityPoster.startCardWithResult(activity, currentChannel, true, ActivityPoster.PosterType.EPGDETAIL, 1006);
                            }
                        }
                    });
                    activity.setTopOverlayFragment(fragment);
                } else if (action == 3) {

                    ArrayList<GuidedAction> actions = new ArrayList<>();
                    GuidedAction.Builder builder;

                    builder = new GuidedAction.Builder(activity)
                            .id(-9223372036854775806L)
                            .title(getString(R.string.action_basic))
                            .icon(null);

                    actions.add(builder.build());

                    actions.add(new GuidedAction.Builder(activity)
                            .id(6L)
                            .title(getString(R.string.on_main))
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_action_main))
                            .build());

                    if (AppConfig.showExitAction() && !DeviceInfo.isDefaultLauncher(activity)) {
                        actions.add(new GuidedAction.Builder(activity)
                                .id(5L)
                                .title(getString(R.string.setting_system_exit))
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_card_setting_exit))
                                .build());
                    }

                    GuidedActionFragment fragment = GuidedActionFragment.newInstance(actions);
                    fragment.setActionListener(new GuidedActionListener() {
                        @Override
                        public void onActionSelected(GuidedAction guidedAction) {
                            if (guidedAction.getId() == 5L) {
                                activity.exitAppFinal();
                            } else if (guidedAction.getId() == 6L) {
                                activity.onMainResume();
                            }
                        }
                    });
                    activity.setTopOverlayFragment(fragment);
                } else if (action == 1) {
                    ActivitySearch.launch(getActivity());
                }
            }
        });

        // Only the left and top padding are replaced; the right and bottom padding are kept.
        controlsContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.orb_complex_margin_left), getResources().getDimensionPixelSize(R.dimen.orb_complex_margin_top_poster), controlsContainer.getPaddingRight(), controlsContainer.getPaddingBottom());
        // Inflated without a parent and then added to the root, so it overlays the playback view.
        titleView = getActivity().getLayoutInflater().inflate(R.layout.title_playercontorl, null);
        FontHelper.applyFontStyle(titleView, FontHelper.FontStyle.wide_light);
        root.addView(titleView);
    }

    /**
     * Future before the start, live from start through end inclusive, catch-up after the end.
     * Example: start 100 and end 200 give future at 50, live at 150 or 200, and catch-up at 201.
     */
    public Drawable getProgressIcon(EpgProgram program) {
        Drawable icon  = futureIcon;
        long cur = ApplicationBase.getCurrentTime();
        if (cur >= program.getStartTime()) {
            if (cur > program.getEndTime()) {
                icon = catchupIcon;
            } else {
                icon = liveIcon;
            }
        }
        return icon;
    }

    /**
     * Description area of the controls row. onBindDescription looks up and keeps its views, and
     * bindInfo refreshes them from the fragment's current channel and program, so bindInfo and the
     * timer methods do nothing until the first bind.
     */
    class EpgDescriptionPresenter extends AbstractDetailsDescriptionPresenter {
        TextView titleView;
        TextView subtitleSpacingView;
        TextView subtitleView;
        TextView dayView;
        TextView leftView;
        TextView passView;
        TextView playerNameView;
        ImageView logoChannelView;
        ImageView catchupIconView;
        ImageView audioTrackIconView;
        ImageView parentControlIconView;
        ImageView subtitleIconView;
        ImageView teletextIconView;
        ImageView actionIconView;
        ImageView adsIconView;

        FrameLayout ageLimitContainer;
        ViewHolder viewHolder;
        View timersView;
        Context context;

        public EpgDescriptionPresenter(Context context) {
            this.context = context;
        }

        /**
         * Writes the pass and left labels only after the timers view has been found by a bind.
         */
        public void showPassInfo(String pass, String left) {
            if (timersView != null) {
                timersView.setVisibility(View.VISIBLE);
                passView.setText(pass);
                leftView.setText(left);
            }
        }

        public void bindInfo() {
            if (viewHolder != null) {
                this.titleView.setText(currentChannel.getName());
                if (AppPreferences.isShowPlayer(context)) {

                    // The player label is sized at 60 percent of the card title dimension.
                    playerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.card_inc_title) * 0.6F);
                    playerNameView.setText(currentChannel.getLiveChannels(context).getShortNameMediaPlayer(context));
                    FontHelper.applyRegularCaps(playerNameView);
                    playerNameView.setVisibility(View.VISIBLE);
                } else {
                    playerNameView.setVisibility(View.GONE);
                }

                // Each feature badge is shown or hidden per channel from preferences.
                catchupIconView.setVisibility(AppPreferences.showCatchupIconFor(context, currentChannel) ? View.VISIBLE : View.GONE);
                audioTrackIconView.setVisibility(AppPreferences.showAudioTrackIconFor(context, currentChannel) ? View.VISIBLE : View.GONE);
                parentControlIconView.setVisibility(AppPreferences.showParentControlIconFor(context, currentChannel) ? View.VISIBLE : View.GONE);
                subtitleIconView.setVisibility(AppPreferences.showSubtitleIconFor(context, currentChannel) ? View.VISIBLE : View.GONE);
                teletextIconView.setVisibility(AppPreferences.showTeletextIconFor(context, currentChannel) ? View.VISIBLE : View.GONE);
                actionIconView.setVisibility(AppPreferences.showActionIconFor(context, currentChannel) ? View.VISIBLE : View.GONE);
                adsIconView.setVisibility(AppPreferences.showAdsIconFor(context, currentChannel) ? View.VISIBLE : View.GONE);

                if (currentProgram != null) {
                    this.subtitleView.setText(currentProgram.getSummary());
                    // The weekday and date are followed by a bullet separator.
                    dayView.setText(TimeUtils.formatWeekdayDate(currentProgram.getStartTime().longValue()) + " \u2022");
                    this.subtitleSpacingView.setText(currentProgram.getSubtitleText());

                    FontHelper.applyLightCaps(subtitleView);
                    FontHelper.applyLightCaps(dayView);
                    FontHelper.applyLightCaps(subtitleSpacingView);


                    // The age-limit badge is rebuilt on each bind; the container is hidden when
                    // the program has no badge view.
                    if (ageLimitContainer != null) {
                        View ageLimitViewNew = currentProgram.buildView(getActivity(), ageLimitContainer, getResources().getDimensionPixelOffset(R.dimen.card_inc_subtitle));
                        ageLimitContainer.removeAllViews();
                        if (ageLimitViewNew != null) {
                            ageLimitContainer.addView(ageLimitViewNew);
                            ageLimitContainer.setVisibility(View.VISIBLE);
                        } else {
                            ageLimitContainer.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }

        @Override
        protected void onBindDescription(ViewHolder viewHolder, Object item) {
            this.viewHolder = viewHolder;
            ViewGroup root = (ViewGroup) viewHolder.getTitle().getRootView();
            logoChannelView = root.findViewById(R.id.logo_channel);
            titleView = root.findViewById(R.id.title);
            subtitleView = root.findViewById(R.id.subtitle);
            subtitleSpacingView = root.findViewById(R.id.subtitle_spacing);
            dayView = root.findViewById(R.id.day);
            leftView = root.findViewById(R.id.left);
            passView = root.findViewById(R.id.pass);
            timersView = root.findViewById(R.id.timers);
            root.findViewById(R.id.controls_container).setBackgroundColor(backgroundColor);
            root.findViewById(R.id.playback_progress).setBackgroundColor(progressBackgroundColor);
            ((LinearLayout)root.findViewById(R.id.control_bar)).setBackgroundColor(logoBackgroundColor);

            ageLimitContainer = root.findViewById(R.id.agelimit_container);
            playerNameView = root.findViewById(R.id.player_name);
            playerNameView.setBackground(ViewBuilders.roundedRectDrawable(ContextCompat.getColor(getContext(), R.color.inverseinfo_background), 2));

            catchupIconView = root.findViewById(R.id.has_catchup);
            audioTrackIconView = root.findViewById(R.id.has_audiotrack);
            parentControlIconView = root.findViewById(R.id.has_parentcontrol);
            subtitleIconView = root.findViewById(R.id.has_subtitle);
            teletextIconView = root.findViewById(R.id.has_teletext);
            actionIconView = root.findViewById(R.id.has_action);
            adsIconView = root.findViewById(R.id.has_ads);

            bindInfo();
            FocusHighlighter focusHighlighter = new FocusHighlighter(titleView);
            focusHighlighter.highlight();
            focusHighlighter = new FocusHighlighter(subtitleView);
            focusHighlighter.highlight();
            focusHighlighter = new FocusHighlighter(subtitleSpacingView);
            focusHighlighter.highlight();

            FontHelper.applyRegularCaps(titleView);
            FontHelper.applyLightCaps(subtitleSpacingView);
            FontHelper.applyLightCaps(subtitleView);
            this.logoChannelView.setImageBitmap(LogoRenderer.renderLogoBitmap(context, LogoRenderer.LogoStyle.logo_complex_icon_channel, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width), currentChannel.getTitle(), currentChannel.getSingleExtra(), ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft)));


            // A new logo rotator is created on each bind, and the previous one is stopped first.
            if (channelLogoLoader != null) channelLogoLoader.stop();
            channelLogoLoader = new LogoRotator(context, new Handler(), this.logoChannelView, LogoRenderer.LogoStyle.logo_complex_icon_channel, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width));
            channelLogoLoader.setChannel(currentChannel);

            // Clears the stock padding and margins of the description dock so it fills its slot.
            ViewGroup details = root.findViewById(R.id.description_dock);
            details.setPadding(0,0,0,0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) details.getLayoutParams();
            lp.setMarginEnd(0);
            lp.setMarginStart(0);
            lp.setMargins(0,0,0,0);
            details.setLayoutParams(lp);

        }

        /**
         * Hides the pass and left labels; showPassInfo makes them visible again.
         */
        public void hideTimers() {
            if (timersView != null) {
                timersView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Thin subclass that only fixes the id; all behavior comes from MultiAction.
     */
    private class CustomMultiAction extends PlaybackControlsRow.MultiAction{
        public CustomMultiAction(int id) {
            super(id);
        }
    }
}
