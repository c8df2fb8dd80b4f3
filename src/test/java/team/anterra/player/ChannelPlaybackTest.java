/*
 * Drives ActivityMain under Robolectric with M3U playlists added through TestSupport. Each test
 * installs the providers, adds playlist text, starts the main screen, clicks the first tile of the
 * channel page and runs the main looper before reading the player through reflection. The tests
 * cover EXTINF attributes, switching by DPAD and digit keys, restoring the last channel on the
 * next start, and the guide's programmes in the player controls.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import media.player.VideoPlayer;
import player.core.engine.PlayerType;
import team.anterra.player.browse.ChannelGridFragment;
import team.anterra.player.channels.controllers.RecentChannels;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.details.MainTvBrowseFragment;
import team.anterra.player.util.TimeUtils;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class ChannelPlaybackTest {
    @Test
    public void clickedChannelPlaysSwitchesAndComesBackOnTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // The first entry sets ch-decoder="exo" (expected as EXOPLAYER), aspect-ratio="4:3"
        // (expected on the surface) and an EXTVLCOPT http-user-agent of Agent/2; the second entry
        // carries no attributes.
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1 ch-decoder=\"exo\" aspect-ratio=\"4:3\",One\n#EXTVLCOPT:http-user-agent=Agent/2\n"
                + "http://example.test/1.m3u8\n#EXTINF:-1,Two\nhttp://example.test/2.m3u8\n");
        ActivityController<ActivityMain> main = TestSupport.startMain(context);
        ActivityMain activity = main.get();
        ChannelGridFragment page = TestSupport.openChannelPage(activity);
        // Tile 0 is channel One, which the URL assertion below confirms.
        page.getGridView().getChildAt(0).performClick();
        idle();
        // player and playingChannel are fields of ActivityMain read by reflection.
        VideoPlayer player = ReflectionHelpers.getField(activity, "player");
        assertEquals("http://example.test/1.m3u8", player.getUrl());
        assertEquals(PlayerType.EXOPLAYER, player.getType());
        // The user agent that playback hands the player with the URL.
        assertEquals("Agent/2", ((Channel2) ReflectionHelpers.getField(activity, "playingChannel")).getLogoUrl(context));
        View surface = player.getView();
        // The surface's width over height must come out near 4/3 ≈ 1.333, within 0.01.
        assertEquals(4f / 3f, (float) surface.getWidth() / surface.getHeight(), 0.01f);
        assertEquals(VideoPlayer.State.playing, player.getState());
        // The channel just played heads the RecentChannels list.
        assertEquals("One", RecentChannels.getInstance().getValue().get(0).getName());

        // From One, DPAD_UP moves to Two; KEYCODE_1 then jumps back to channel number 1, which is
        // One.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        idle();
        assertEquals("http://example.test/2.m3u8", player.getUrl());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        idle();
        assertEquals("http://example.test/1.m3u8", player.getUrl());

        // Up again leaves Two playing, so Two is the channel the next start must bring back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        idle();
        // OK over the stream brings the browse page back, with the screens orb now that a channel plays.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        MainTvBrowseFragment browse = (MainTvBrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse);
        assertEquals(View.VISIBLE, browse.screensOrb.getVisibility());
        // Destroying this screen and building a fresh ActivityMain stands for a new start; its
        // player must resume Two and not One, the channel first clicked.
        main.destroy();
        ActivityController<ActivityMain> next = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        VideoPlayer nextPlayer = ReflectionHelpers.getField(next.get(), "player");
        assertEquals("http://example.test/2.m3u8", nextPlayer.getUrl());
        next.destroy();
    }

    @Test
    public void digitsSwitchWithinTheWatchedGroupWhenSeveralPlaylistsAreEnabled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // Two playlists are enabled: the Sport group of one.m3u holds One and Two, and the News
        // group of two.m3u holds Three.
        TestSupport.addPlaylist(context, "one.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Sport\",One\nhttp://example.test/1.m3u8\n"
                + "#EXTINF:-1 group-title=\"Sport\",Two\nhttp://example.test/2.m3u8\n");
        TestSupport.addPlaylist(context, "two.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Three\nhttp://example.test/3.m3u8\n");
        ActivityController<ActivityMain> main = TestSupport.startMain(context);
        ActivityMain activity = main.get();
        TestSupport.openChannelPage(activity).getGridView().getChildAt(0).performClick();
        idle();
        // Digit 2 followed by DPAD_CENTER selects channel number 2 while One of the Sport group
        // plays, and the expected result is Two's 2.m3u8.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        VideoPlayer player = ReflectionHelpers.getField(activity, "player");
        assertEquals("http://example.test/2.m3u8", player.getUrl());
        main.destroy();
    }

    /** The overlay shows the guide's programmes, also when they have the times of its first placeholders (hour slots). */
    @Test
    public void playerControlsShowTheCurrentAndNextProgrammeOfTheGuide() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        // Not in the last 20 seconds of an hour: the test runs within the hour of Show 0.
        long nextHour = TimeUtils.truncateToHour(System.currentTimeMillis() + 20000L);
        Thread.sleep(Math.max(0L, nextHour - System.currentTimeMillis()));
        // Show 0 starts at the current hour and Show 1 follows it, which is the order the
        // assertions below expect.
        TestSupport.refreshGuide(context, TestSupport.hourlyShows(TimeUtils.truncateToHour(System.currentTimeMillis())));
        ActivityController<ActivityMain> main = TestSupport.startMain(context);
        ActivityMain activity = main.get();
        TestSupport.openChannelPage(activity).getGridView().getChildAt(0).performClick();
        idle();
        activity.requestPlayerControls();
        // The guide is read on a background thread; the controls hide after a few seconds.
        ArrayList<String> texts = new ArrayList<>();
        // Polls at most 40 times, each pass being 50 ms of real sleep plus 50 ms of looper time,
        // so the looper moves at most about 2 s. It stops as soon as Show 1 appears.
        for (int i = 0; i < 40 && !texts.contains("Show 1"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The list is rebuilt on each pass so that texts from an earlier pass do not count.
            texts.clear();
            collectTexts(activity.findViewById(R.id.player_controls), texts);
        }
        // The "Next" label splits current from upcoming: Show 0 must come before it and Show 1
        // right after it; with no "Next" found, next is -1 and subList throws, which fails the
        // test.
        int next = texts.indexOf("Next");
        assertTrue(texts.toString(), texts.subList(0, next).contains("Show 0") && texts.get(next + 1).equals("Show 1"));
        main.destroy();
    }

    private static void collectTexts(View view, ArrayList<String> texts) {
        // Every TextView counts, visible or not and empty or not, in depth-first order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void idle() {
        // Moves the paused main looper 5 s ahead, running the posted and delayed main-thread tasks
        // that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
