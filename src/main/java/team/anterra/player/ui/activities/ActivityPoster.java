/*
 * Shows one full-screen detail screen over the player. onCreate picks a single fragment from the
 * launch intent's "type" and "card" extras and adds it to the content container. Every key goes
 * through dispatchKeyEvent, which applies a short start-up key lock and repeat tracking, then
 * offers the key to the remote handler, then to the current fragment, and finally to the
 * activity's own back, left and exit rules. The static start methods build the intents that
 * onCreate reads, and the finish methods report back through result codes; code 1001 also notifies
 * ActivityMain. One shared Handler runs the delayed tasks that release the key lock, reset repeat
 * state, exit and check that the channel still exists.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.cards.CardItem;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.details.BaseDetailsFragment;
import team.anterra.player.details.ChannelActionListener;
import team.anterra.player.details.ChannelDetailsFragment;
import team.anterra.player.details.ChannelGridFragment;
import team.anterra.player.details.CollectionBrowseFragment;
import team.anterra.player.details.DescriptionFragment;
import team.anterra.player.details.DetailsFragment;
import team.anterra.player.details.EpgChannelFragment;
import team.anterra.player.details.EpisodeFragment;
import team.anterra.player.details.GuidedActionFragment;
import team.anterra.player.details.ItemListFragment;
import team.anterra.player.details.PosterDetailFragment;
import team.anterra.player.details.ScreenshotViewerFragment;
import team.anterra.player.details.SeriesDetailsFragment;
import team.anterra.player.drawing.ConnectionChecker;
import team.anterra.player.drawing.RemoteKeyHandler;
import team.anterra.player.epg.DetailRows;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.settings.InfoButtonMode;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Implements ChannelActionListener so that fragments can hand a chosen channel or program back
 * through playChannel and playProgram.
 */
public class ActivityPoster extends ModalActivity implements ChannelActionListener {

    /**
     * Built in onCreate. dispatchKeyEvent resets and advances it on fresh up/down presses and asks
     * canScroll whether a held up/down key may go on.
     */
    ConnectionChecker scroller;
    /**
     * Only written in onCreate, from the "player_activate" extra, for the typed launches.
     */
    boolean playerActivate;
    /**
     * Gets first claim on every ACTION_DOWN key; the callback given to it in onCreate routes
     * entered numbers and selected URLs.
     */
    RemoteKeyHandler remoteKeyHandler;

    /**
     * These are static, so values set by setPendingArgs are shared by every instance and stay
     * until the next call; playChannel and playProgram save them as the last channel type.
     */
    public static String pendingTitle = "";
    public static String pendingSubtitle = "";
    public static int pendingCode = 1;

    private Channel2 channelCard = null;

    /**
     * Starts true, so keys are swallowed until 200 ms after onCreate. While keys keep arriving,
     * dispatchKeyEvent keeps pushing the release back, and handleExit sets the lock again after it
     * opens a program detail.
     */
    private boolean keyEventsDisabled = true;
    Runnable enableKeyEventsTask = () -> keyEventsDisabled = false;

    // Closes the screen once the shown channel is no longer in the channel list
    Runnable checkChannelTask = () -> {
        if (this.channelCard != null && this.channelCard.getKey() != null && ChannelListLiveData2.getInstance().findChannelBySource(channelCard.getKey(), channelCard.getChannelId()) == null) {
            setResult(2003);
            finish();
        }
    };

    /**
     * True when the system reports a key repeat, or when the same key code has arrived more than
     * twice since the last reset. handleExit reads it to tell a repeated menu press from a single
     * one.
     */
    public boolean repeated = false;

    int lastKeyCode = -1;
    int repeatCount = 0;

    /**
     * Posted 600 ms after every key event, so it only runs once keys have paused that long, which
     * ends a repeat sequence.
     */
    Runnable resetKeyStateTask = () -> {
        lastKeyCode = -1;
        repeatCount = 0;
        repeated = false;
    };

    /**
     * Call this before playChannel or playProgram so the wanted code, title and subtitle get
     * stored; otherwise the last values set are saved, or 1 and two empty strings if none were
     * set.
     */
    public static void setPendingArgs(int code, String title, String subtitle) {
        pendingCode = code;
        pendingTitle = title;
        pendingSubtitle = subtitle;
    }

    /**
     * Returns whatever fragment sits in the content container. It is null until the transaction
     * from onCreate runs, and then every instanceof check below is false, so keys reach the
     * generic branch.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the ACTION_DOWN and ACTION_UP events of one press arrive here, so one press counts
        // twice. First press: down 0, up 1; a quick second press: down 2, up 3, which makes
        // repeated true on that up event.
        if (lastKeyCode == event.getKeyCode()) {
            repeatCount++;
        }
        repeated = (event.getRepeatCount() != 0) || repeatCount > 2;
        lastKeyCode = event.getKeyCode();
        // Restarting the 600 ms reset on each key keeps the count alive only while keys follow
        // each other closely.
        handler.removeCallbacks(resetKeyStateTask);
        handler.postDelayed(resetKeyStateTask, 600);
        Log.w("ANT:ActivityPoster", "dispatchKeyEvent code: " + event.getKeyCode() + " repeated: " + event.getRepeatCount() + " mRepeated: " + repeated + " mFlagDisableKeyEvent:" + keyEventsDisabled);
        // While keys are locked, every further key swallows the event and extends the lock
        if (keyEventsDisabled) {
            handler.removeCallbacks(enableKeyEventsTask);
            handler.postDelayed(enableKeyEventsTask, 200);
            return true;
        }

        // A fresh up/down press restarts the scroller and advances it. A held key advances only
        // while canScroll allows; otherwise the key is consumed here and no fragment sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getRepeatCount() == 0) {
                scroller.reset();
                scroller.scroll();
            } else {
                if (scroller.canScroll()) {
                    scroller.scroll();
                } else {
                    return true;
                }
            }
        }
        // The screenshot viewer gets both down and up events and skips every rule below, including
        // the back and exit keys, unless it declines the key.
        if (getCurrentFragment() instanceof ScreenshotViewerFragment) {
            if (((ScreenshotViewerFragment) getCurrentFragment()).handleKey(event)) {
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        // Everything below acts on ACTION_DOWN only; up events fall through to the default
        // dispatch at the end.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (remoteKeyHandler.handleKey(event)) {
                return true;
            }
            switch (event.getKeyCode()) {
                // DEL, F4 and LAST_CHANNEL close this screen without setting a result and return
                // to the main screen.
                case KeyEvent.KEYCODE_DEL: {
                    finish();
                    ActivityMain.returnToMain(this);
                    return true;
                }
                case KeyEvent.KEYCODE_F4: {
                    finish();
                    ActivityMain.returnToMain(this);
                    return true;
                }
                case KeyEvent.KEYCODE_LAST_CHANNEL:
                    finish();
                    ActivityMain.returnToMain(this);
                    return true;
                // Menu keys do not exit at once. A single press schedules handleExit 600 ms later,
                // and each new press cancels and reschedules it. A repeated press runs it on the
                // next loop, while repeated is still true because the reset fires only 600 ms
                // after the last key.
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_CTRL_RIGHT: {
                    handler.removeCallbacks(exitTask);
                    if (repeated) {
                        handler.post(exitTask);
                    } else {
                        handler.postDelayed(exitTask, 600);
                    }
                    return true;
                }

                // Yellow cancels from any screen, since no fragment handler has been asked yet.
                case KeyEvent.KEYCODE_PROG_YELLOW: {
                    finishCancelled();
                    return true;
                }
            }

            // Each of these fragment types may consume the key; if it does not, the key goes on to
            // the checks below. For the channel grid, an unconsumed left goes straight to default
            // dispatch, so the exit rules below never close the screen from it.
            if (getCurrentFragment() instanceof EpisodeFragment) {
                if (((EpisodeFragment) getCurrentFragment()).handleKey(event)) {
                    return true;
                }
            } else if (getCurrentFragment() instanceof EpgChannelFragment) {
                if (((EpgChannelFragment) getCurrentFragment()).handleKey(event)) {
                    return true;
                }
            } else if (getCurrentFragment() instanceof DescriptionFragment) {
                if (((DescriptionFragment) getCurrentFragment()).handleKeyEvent(event)) {
                    return true;
                }
            } else if (getCurrentFragment() instanceof GuidedActionFragment) {
                if (((GuidedActionFragment) getCurrentFragment()).handleKey(event)) {
                    return true;
                }
            } else if (getCurrentFragment() instanceof ChannelGridFragment) {
                if (((ChannelGridFragment) getCurrentFragment()).handleKeyEvent(event)) {
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return super.dispatchKeyEvent(event);
                }
            }

            // While the poster's intro is pending, left and back are swallowed so the screen
            // cannot leave mid-animation. Other keys go to default dispatch, so the generic rules
            // below never apply to this fragment.
            if (getCurrentFragment() instanceof PosterDetailFragment) {
                PosterDetailFragment posterDetail = (PosterDetailFragment) getCurrentFragment();

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (posterDetail.isIntroPending()) {
                            return true;
                        }

                        // Left first pops a pushed fragment. Only at the root does it exit,
                        // returning the launch's result_code (1001 when absent) and notifying
                        // ActivityMain only for 1001. For example, startMovie sets no result_code,
                        // so its screens report 1001 and call onPosterClosed.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            if (!posterDetail.isIntroPending()) {
                                setResult(getIntent().getIntExtra("result_code", 1001));
                                posterDetail.animateExit(true);
                                if (getIntent().getIntExtra("result_code", 1001) == 1001) {
                                    ActivityMain.onPosterClosed(this);
                                }
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_ESCAPE:
                    // Back-type keys report 2001, the same code as finishCancelled, but leave
                    // closing to the fragment's exit animation instead of calling finish here.
                    case KeyEvent.KEYCODE_BACK:
                        if (!posterDetail.isIntroPending()) {
                            setResult(2001);
                            posterDetail.animateExit(true);
                        }
                        return true;
                    default:
                        return super.dispatchKeyEvent(event);
                }
            }

            // The item list handles only left here; any other key skips the generic rules and
            // reaches default dispatch.
            if (getCurrentFragment() instanceof ItemListFragment) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        setResult(getIntent().getIntExtra("result_code", 1001));
                        finish();
                        if (getIntent().getIntExtra("result_code", 1001) == 1001) {
                            ActivityMain.onPosterClosed(this);
                        }
                    }
                    return true;
                }
            } else if (getCurrentFragment() instanceof BaseDetailsFragment) {
                BaseDetailsFragment detailsFragment = (BaseDetailsFragment) getCurrentFragment();
                // The details fragment sees the key first. Left closes or pops only when the first
                // row is selected; otherwise break sends the key to the default dispatch at the
                // end.
                if (detailsFragment.handleKey(event)) {
                    return true;
                }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        finishCancelled();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (detailsFragment.isFirstRowSelected()) {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getSupportFragmentManager().popBackStack();
                            } else {
                                setResult(getIntent().getIntExtra("result_code", 1001));
                                finish();
                                if (getIntent().getIntExtra("result_code", 1001) == 1001) {
                                    ActivityMain.onPosterClosed(this);
                                }
                            }
                            return true;
                        } else {
                            break;
                        }
                    }
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_ESCAPE: {
                        finishCancelled();
                        return true;
                    }
                }
            } else {
                // Covers any other fragment, or no fragment yet. Back, B and escape cancel, and
                // left pops the back stack or exits with the launch result code.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        finishCancelled();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            setResult(getIntent().getIntExtra("result_code", 1001));
                            finish();
                            if (getIntent().getIntExtra("result_code", 1001) == 1001) {
                                ActivityMain.onPosterClosed(this);
                            }
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_ESCAPE: {
                        finishCancelled();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reports 2001 and closes. Below Lollipop a fade replaces the default transition, like the
     * fade onPause applies to other finishing paths.
     */
    public void finishCancelled() {
        setResult(2001);
        finish();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Kept as a field so that removeCallbacks can cancel the exact instance the menu key posted.
     */
    Runnable exitTask = this::handleExit;

    /**
     * Runs from exitTask after a menu press. In programslist mode, on an EPG channel screen with
     * the stored option on, a repeated press opens the current program's detail and a single press
     * tries openNextLevel. In all other cases the screen closes if keys are unlocked. For example,
     * a repeated press on a program with data sets keyEventsDisabled, so the final check fails and
     * the screen stays open; with no data, keys stay unlocked and the screen finishes with
     * result_code.
     */
    public void handleExit() {
        if (AppPreferences.getNavigationMenu(this) == InfoButtonMode.programslist) {
            if (getCurrentFragment() instanceof EpgChannelFragment && AppConfig.isStoredOptionEnabled(this)) {
                Channel2 ch = ((EpgChannelFragment) getCurrentFragment()).channel;
                if (ch != null) {
                    if (repeated) {
                        // The program is looked up in the resolved local EPG language, and
                        // loadLocaleSettings runs before hasNoData is checked.
                        EpgProgram epgProgram = EpgPrograms.getCurrentProgram(ch, AppPreferences.getLocalEpgLangResolved(this));
                        epgProgram.loadLocaleSettings(this);
                        if (!epgProgram.hasNoData()) {
                            ((EpgChannelFragment) getCurrentFragment()).openProgramDetail(epgProgram);
                            // Only the next key event releases this lock: that event is swallowed
                            // and schedules the release 200 ms later.
                            keyEventsDisabled = true;
                        }
                    } else {
                        // If openNextLevel returns false, control falls through to the final close
                        // with the launch result code.
                        if (((EpgChannelFragment) getCurrentFragment()).openNextLevel()) {
                            return;
                        }
                    }
                }
            }
        } else {
            // Outside programslist mode, a menu press closes with 2002 instead of the launch code,
            // but only once the key lock has lifted.
            if (keyEventsDisabled == false) {
                finishWithResult(2002);
                return;
            }
        }

        if (keyEventsDisabled == false) {
            finishWithResult(getIntent().getIntExtra("result_code", 1001));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the inflated layout
        // to use it.
        setTheme(ThemeHelper.resolveResourceId(this, R.attr.styleEpgChoice, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, which Android enforces.
        // overridePendingTransition(0, 0) removes the opening animation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_poster);
        context = this;
        // All delayed tasks share this handler. dispatchKeyEvent and the channel observer post to
        // it, so it must exist before keys or list updates arrive.
        handler = new Handler();
        if (keyEventsDisabled) {
            handler.removeCallbacks(enableKeyEventsTask);
            handler.postDelayed(enableKeyEventsTask, 200);
        }
        // The scroller starts at twice the fast scroll duration. Its callback switches to the fast
        // value once getCount exceeds 9 while the channel list is empty.
        int fast = getResources().getInteger(R.integer.duration_scroll_list_fast);
        scroller = new ConnectionChecker(0, fast * 2, (t) -> {
            if (scroller.getCount() > 9) {
                if (ChannelListLiveData2.getInstance().getValue().isEmpty()) {
                    scroller.setSpeed(fast);
                }
            }
        });

        Fragment content = null;

        // Typed launches pick the fragment by PosterType. Untyped launches pick it by card class:
        // a MovieCard opens its details and a Channel2 opens a collection browser.
        if (getIntent().getSerializableExtra("type") instanceof PosterType) {

            PosterType type = (PosterType) getIntent().getSerializableExtra("type");

            // Relies on the "category" extra that startCategory puts in. The all-channels label
            // lists every enabled channel; any other label filters channels by that value.
            if (type == PosterType.GRID_CHANNEL) {
                ArrayList<Channel2> streams;

                String title = getIntent().getStringExtra("category");
                if (title.equalsIgnoreCase(getString(R.string.channels_all)))
                    streams = ChannelListLiveData2.getInstance().getEnabledChannels();
                else
                    streams = ChannelListLiveData2.getInstance().getChannelsByTypeAndValue(2, "", getIntent().getStringExtra("category"));

                // The title joins the collections label and the category, with the all-channels
                // label replaced by the by-channel label and the whole result lowercased.
                content = ChannelGridFragment.newInstance(getString(R.string.collections) + " - " + getIntent().getStringExtra("category").replace(getString(R.string.channels_all), getString(R.string.by_channel)).toLowerCase(), streams, getIntent().getBooleanExtra("player_activate", false));

            } else if (type == PosterType.EPG) {
                playerActivate = getIntent().getBooleanExtra("player_activate", false);
                // Storing channelCard lets checkChannelTask close this screen when the channel
                // leaves the list.
                channelCard = (Channel2) getIntent().getSerializableExtra("card");
                content = EpgChannelFragment.newInstance(this, channelCard, playerActivate);
            } else if (type == PosterType.EPGDETAIL) {
                playerActivate = getIntent().getBooleanExtra("player_activate", false);
                Channel2 channel = (Channel2) getIntent().getSerializableExtra("card");
                channelCard = channel;
                // The channel's current program is fetched once here, so the detail fragment gets
                // the program that is current at launch.
                content = ChannelDetailsFragment.newInstance(channel, EpgPrograms.getCurrentProgram(channel, AppPreferences.getLocalEpgLangResolved(this)), playerActivate);
            } else if (type == PosterType.SCREENSHOT) {
                playerActivate = getIntent().getBooleanExtra("player_activate", false);
                EpgProgram epg = (EpgProgram) getIntent().getSerializableExtra("card");
                // The stills are copied into a new list and opened at the "position" extra, which
                // is 0 when absent.
                content = ScreenshotViewerFragment.newInstance(new ArrayList<>(epg.getStills()), getIntent().getIntExtra("position", 0));
            } else if (type == PosterType.REVIEW) {
                playerActivate = getIntent().getBooleanExtra("player_activate", false);
                EpgProgram epg = (EpgProgram) getIntent().getSerializableExtra("card");
                content = ItemListFragment.newInstance(DetailRows.reviewSamples(), getIntent().getIntExtra("position", 0));
            } else if (type == PosterType.THOROUGH) {
                playerActivate = getIntent().getBooleanExtra("player_activate", false);
                content = SeriesDetailsFragment.newInstance((CardItem) getIntent().getSerializableExtra("card"), true);
            }else if (type == PosterType.EPISODE) {
                playerActivate = getIntent().getBooleanExtra("player_activate", false);
                content = EpisodeFragment.newInstance(this, (CardItem) getIntent().getSerializableExtra("card"), false);
            }
        } else {
            // startMovie and startChannelTransition send no type, so their launches are chosen
            // here by card class.
            if (getIntent().getSerializableExtra("card") instanceof MovieCard) {
                // The movie's details read the launch extras "card" and "player_activate".
                content = new DetailsFragment();
                content.setArguments(getIntent().getExtras());
            } else if (getIntent().getSerializableExtra("card") instanceof Channel2) {
                channelCard = (Channel2) getIntent().getSerializableExtra("card");
                content = CollectionBrowseFragment.newInstance(new CardItem(channelCard), getIntent().getBooleanExtra("player_activate", false));
            }
        }
        // Any launch whose card is a Channel2, typed or not, gets channelCard set, so
        // checkChannelTask covers it. GRID_CHANNEL launches from startCategory carry no card, so
        // channelCard stays null and they are never auto-closed.
        if (getIntent().hasExtra("card")){
            if (getIntent().getSerializableExtra("card") instanceof Channel2) {
                channelCard = (Channel2) getIntent().getSerializableExtra("card");
            }
        }

        remoteKeyHandler = new RemoteKeyHandler(this, new RemoteKeyHandler.Callback() {
            @Override
            public void onUrlSelected(String url) {
                // Any number on screen is hidden before the URL goes to the player.
                onHide();
                openPlayer(url);
            }

            @Override
            public void onNumberEntered(String number) {
                // Numbers are shown only when the back stack holds 0 or 1 entries; with two or
                // more pushed entries the entry is ignored.
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    int entryCount = manager.getBackStackEntryCount();
                    if (entryCount != 0 && entryCount != 1)
                        return;

                    if (getCurrentFragment() instanceof ChannelDetailsFragment) {
                        ((ChannelDetailsFragment) getCurrentFragment()).showNumber(number);
                    }
                    if (getCurrentFragment() instanceof EpgChannelFragment) {
                        ((EpgChannelFragment) getCurrentFragment()).setChannelNumber(number);
                    }
                    if (getCurrentFragment() instanceof CollectionBrowseFragment) {
                        ((CollectionBrowseFragment) getCurrentFragment()).showNumber(number);
                    }
                }
            }

            @Override
            public void onHide() {
                // Uses the same depth rule as number entry, so hiding reaches the same fragments
                // that showing did.
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    int entryCount = manager.getBackStackEntryCount();
                    if (entryCount != 0 && entryCount != 1)
                        return;

                    if (getCurrentFragment() instanceof ChannelDetailsFragment) {
                        ((ChannelDetailsFragment) getCurrentFragment()).hideNumber();
                    }
                    if (getCurrentFragment() instanceof CollectionBrowseFragment) {
                        ((CollectionBrowseFragment) getCurrentFragment()).hideNumber();
                    }
                    if (getCurrentFragment() instanceof EpgChannelFragment) {
                        ((EpgChannelFragment) getCurrentFragment()).hideChannelNumber();
                    }
                }
            }
        });

        // content stays null when type and card match no branch, and the container is then left
        // empty. commitAllowingStateLoss does not throw if state has already been saved.
        if (content != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, content)
                    .commitAllowingStateLoss();
        }

        // Each channel list update cancels a pending check. A new check is scheduled 1.5 s later
        // whenever the updated list is not null.
        ChannelListLiveData2.getInstance().observe(this, channelItems -> {
            // Cancelling first means a burst of updates yields one check, 1.5 s after the last
            // non-null list.
            handler.removeCallbacks(checkChannelTask);
            if (channelItems != null) {
                handler.postDelayed(checkChannelTask, 1500);
            }
        });

        bindViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Below Lollipop, a finishing screen fades out; this also covers the paths that call
        // finish directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (isFinishing()) {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        finish();
        ActivitySearch.launch(this);
        return true;
    }

    /**
     * Sent as the Serializable "type" extra. onCreate maps each constant to one fragment; an
     * absent type makes it choose by card class instead.
     */
    public enum PosterType {
        GRID_CHANNEL,
        EPGDETAIL,
        EPG,
        THOROUGH,
        EPISODE,
        SCREENSHOT,
        REVIEW
    }

    // open Activity
    public static void startEpg(Activity activity, Channel2 channel, boolean play, int code, int resultCode) {
        Intent intent = new Intent(activity, ActivityPoster.class);
        intent.putExtra("card", channel);
        intent.putExtra("type", PosterType.EPG);
        intent.putExtra("player_activate", play);
        intent.putExtra("result_code", resultCode);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Sets no "player_activate", so these typed launches read false.
     */
    public static void startProgramDetail(Activity activity, EpgProgram epgProgram, int index, PosterType type, int result_code) {
        Intent intent = new Intent(activity, ActivityPoster.class);
        intent.putExtra("card", epgProgram);
        intent.putExtra("type", type);
        intent.putExtra("position", index);
        intent.putExtra("result_code", result_code);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Typed launch with a CardItem card, used by the THOROUGH and EPISODE branches of onCreate.
     */
    public static void startCard(Activity activity, CardItem card, boolean active, PosterType type, int result_code) {
        Intent intent = new Intent(activity, ActivityPoster.class);
        intent.putExtra("card", card);
        intent.putExtra("type", type);
        intent.putExtra("player_activate", active);
        intent.putExtra("result_code", result_code);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Same as startCardWithResult with code 1001, so root-level exits also notify ActivityMain.
     */
    public static void startCardWithDefaultResult(Activity activity, Channel2 card, boolean active, PosterType type) {
        Intent intent = new Intent(activity, ActivityPoster.class);
        intent.putExtra("card", card);
        intent.putExtra("type", type);
        intent.putExtra("player_activate", active);
        intent.putExtra("result_code", 1001);
        activity.startActivityForResult(intent, 100);
    }

    public static void startCardWithResult(Activity activity, Channel2 card, boolean active, PosterType type, int result) {
        Intent intent = new Intent(activity, ActivityPoster.class);
        intent.putExtra("card", card);
        intent.putExtra("type", type);
        intent.putExtra("player_activate", active);
        intent.putExtra("result_code", result);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Untyped launch with a scene transition. Below Lollipop, where scene transitions do not run,
     * a slide animation is set instead.
     */
    public static void startMovie(Activity activity, MovieCard card, boolean play) {
        Intent intent = new Intent(activity, ActivityPoster.class);
        intent.putExtra("card", card);
        intent.putExtra("player_activate", play);
        activity.startActivityForResult(intent, 108, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Untyped launch, so onCreate opens a collection browser, and the missing result_code makes
     * exits report 1001.
     */
    public static void startChannelTransition(Activity activity, Channel2 card, boolean play) {
        Intent intent = new Intent(activity, ActivityPoster.class);
        intent.putExtra("card", card);
        intent.putExtra("player_activate", play);
        activity.startActivityForResult(intent, 108, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * No card and no result_code, so channelCard stays null and exits report 1001.
     */
    public static void startCategory(Activity activity, PosterType type, String category) {
        Intent intent = new Intent(activity, ActivityPoster.class);
        intent.putExtra("type", type);
        intent.putExtra("category", category);
        activity.startActivityForResult(intent, 108, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    // RESULT
    public void finishWithCard(MovieCard card) {
        Intent data = new Intent();
        data.putExtra("card", card);

        setResult(2000, data);
        finish();
    }

    @Override
    public void playChannel(Channel2 channel) {
        // Saves the values from setPendingArgs before handing the channel back to the caller.
        AppPreferences.setLastChannelType(this, pendingCode, pendingTitle, pendingSubtitle);
        Intent data = new Intent();
        data.putExtra("virtual_channel", channel);

        setResult(2000, data);
        finish();
    }

    @Override
    public void playProgram(Channel2 channel, EpgProgram program) {
        // Returns the program together with its channel, under the same 2000 code as playChannel.
        AppPreferences.setLastChannelType(this, pendingCode, pendingTitle, pendingSubtitle);
        Intent data = new Intent();
        data.putExtra("virtual_channel", channel);
        data.putExtra("epg_program", program);

        setResult(2000, data);
        finish();
    }

    /**
     * Only code 1001 also notifies ActivityMain, matching the left-key exits in dispatchKeyEvent.
     */
    private void finishWithResult(int statusCode) {
        setResult(statusCode);
        finish();
        if (statusCode == 1001) {
            ActivityMain.onPosterClosed(this);
        }
    }

    public void openPlayer(String url) {
        // A poster detail runs its exit animation before the URL opens; the broadcast then asks
        // the TV interface to hide.
        if (getCurrentFragment() instanceof PosterDetailFragment) {
            ((PosterDetailFragment) getCurrentFragment()).animateExit(true);
        }
        ActivityMain.openUrl(this, url);
        ActivityMain.sendHideTvInterfaceBroadcast(this);
    }
}
