package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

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
import team.anterra.player.details.MainTvBrowseFragment;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class ChannelPlaybackTest {
    @Test
    public void clickedChannelPlaysSwitchesAndComesBackOnTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1 ch-decoder=\"exo\",One\n"
                + "http://example.test/1.m3u8\n#EXTINF:-1,Two\nhttp://example.test/2.m3u8\n");
        ActivityController<ActivityMain> main = TestSupport.startMain(context);
        ActivityMain activity = main.get();
        ChannelGridFragment page = TestSupport.openChannelPage(activity);
        page.getGridView().getChildAt(0).performClick();
        idle();
        VideoPlayer player = ReflectionHelpers.getField(activity, "player");
        assertEquals("http://example.test/1.m3u8", player.getUrl());
        assertEquals(PlayerType.EXOPLAYER, player.getType());
        assertEquals(VideoPlayer.State.playing, player.getState());
        assertEquals("One", RecentChannels.getInstance().getValue().get(0).getName());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        idle();
        assertEquals("http://example.test/2.m3u8", player.getUrl());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        idle();
        assertEquals("http://example.test/1.m3u8", player.getUrl());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        idle();
        // OK over the stream brings the browse page back, with the screens orb now that a channel plays.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        MainTvBrowseFragment browse = (MainTvBrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse);
        assertEquals(View.VISIBLE, browse.screensOrb.getVisibility());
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
        TestSupport.addPlaylist(context, "one.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Sport\",One\nhttp://example.test/1.m3u8\n"
                + "#EXTINF:-1 group-title=\"Sport\",Two\nhttp://example.test/2.m3u8\n");
        TestSupport.addPlaylist(context, "two.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Three\nhttp://example.test/3.m3u8\n");
        ActivityController<ActivityMain> main = TestSupport.startMain(context);
        ActivityMain activity = main.get();
        TestSupport.openChannelPage(activity).getGridView().getChildAt(0).performClick();
        idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        VideoPlayer player = ReflectionHelpers.getField(activity, "player");
        assertEquals("http://example.test/2.m3u8", player.getUrl());
        main.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
