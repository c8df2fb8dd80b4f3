/*
 * Robolectric tests that play the first channel of a two-channel playlist on the main screen and
 * check that remote keys, player errors, the black screen and the player clock follow the
 * AppPreferences values. setUp resets the app's shared state through TestSupport and writes the
 * playlist; play() must run before key() or engineError(), since both use the activity and player
 * it stores. Time moves only through idle(), which advances the paused main looper by whole
 * seconds so delayed posts run. tearDown destroys the main screen if one was started.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import media.player.VideoPlayer;
import team.anterra.player.settings.ActionMode;
import team.anterra.player.settings.BackButtonMode;
import team.halva.android.stb.tvplayerplus.release.R;

/** The player and navigation settings, as the playing main screen obeys them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSettingsTest {
    /**
     * The first playlist entry, the one play() clicks; the assertions compare the player's URL
     * with it.
     */
    private static final String ONE = "http://example.test/1.m3u8";
    private Context context;
    private ActivityController<ActivityMain> main;
    private ActivityMain activity;
    private VideoPlayer player;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Resets the app's singletons and databases before the playlist is written, so the
        // playlist goes into fresh ones.
        TestSupport.installProviders();
        // Two entries, so moving off One leaves a last channel for BACK to return to.
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,One\n" + ONE + "\n#EXTINF:-1,Two\nhttp://example.test/2.m3u8\n");
    }

    @After
    public void tearDown() {
        // main stays null when a test fails before play() runs.
        if (main != null) main.destroy();
    }

    /** The main screen with the first channel clicked in the channel page. */
    private void play() {
        main = TestSupport.startMain(context);
        activity = main.get();
        // The channel page is the menu page whose header id is 10; its grid's first child is
        // channel One.
        TestSupport.openChannelPage(activity).getGridView().getChildAt(0).performClick();
        // Five seconds of looper time for the clicked channel to start playing.
        idle(5);
        // The activity keeps its player in a private field, read here by reflection.
        player = ReflectionHelpers.getField(activity, "player");
    }

    @Test
    public void remoteKeysDoWhatTheNavigationSettingsChose() {
        play();
        // Set after play(), so the setting must be read when the key arrives, not at start.
        AppPreferences.setNavigationOk(context, BackButtonMode.playercontrols);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.player_controls));
        key(KeyEvent.KEYCODE_BACK);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.player_controls));
        // BACK's default opens the controls, and its key-up leaves them open.
        key(KeyEvent.KEYCODE_BACK);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.player_controls));
        key(KeyEvent.KEYCODE_BACK);

        // Leaves channel One, so the next BACK under lastchannel has One as its last channel.
        key(KeyEvent.KEYCODE_DPAD_UP);
        AppPreferences.setNavigationBack(context, ActionMode.lastchannel);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(ONE, player.getUrl());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 show no volume UI; starting from 5, one DPAD_RIGHT press (down then up) must
        // give 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With channelslist, OK shows the browse menu over the player.
        AppPreferences.setNavigationOk(context, BackButtonMode.channelslist);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_browse).getVisibility());
    }

    @Test
    public void aPlayerErrorRestartsTheStreamOnlyWithReconnectOn() {
        play();
        // No real engine runs, so the failure is reported by calling the player's private setState
        // with error.
        engineError();
        // With reconnect on by default, five seconds later the same URL is playing again.
        idle(5);
        assertEquals(VideoPlayer.State.playing, player.getState());
        assertEquals(ONE, player.getUrl());

        // With reconnect off, the same error leaves the player in the error state.
        AppPreferences.setDefPlayerReconnect(context, false);
        engineError();
        idle(5);
        assertEquals(VideoPlayer.State.error, player.getState());
    }

    @Test
    public void blackScreenAndPlayerClockFollowTheirSettings() {
        // Set before play(), since the clock and black screen are set up when the main screen
        // starts.
        AppPreferences.setShowExtendedClockOnPlayer(context, true);
        AppPreferences.setAngleExtendedClockOnPlayer(context, "bottomleft");
        AppPreferences.setBlackScreen(context, 3);
        play();
        TextView clock = activity.findViewById(R.id.time_main);
        assertEquals(View.VISIBLE, clock.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clock.getLayoutParams();
        // getRule returns 0 for a rule that is not set, so non-zero values mean the clock is
        // pinned bottom-left.
        assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));

        // Only the key-down is sent, not key(), which would use up two seconds and shift the
        // timing: the view is hidden at 2 s and back by 3 s, matching the black screen value of 3.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        idle(2);
        assertEquals(View.INVISIBLE, player.getView().getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, player.getView().getVisibility());
    }

    /** The engine reports that the stream failed. */
    private void engineError() {
        ReflectionHelpers.callInstanceMethod(player, "setState", ClassParameter.from(VideoPlayer.State.class, VideoPlayer.State.error));
    }

    private void key(int keyCode) {
        // Down and up each take one second of looper time, so every key() moves the clock 2 s.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(1);
    }

    private static void idle(int seconds) {
        // idleFor moves the main looper's clock ahead and runs each task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
