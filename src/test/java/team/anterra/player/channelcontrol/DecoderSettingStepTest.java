/*
 * Drives the whole path of switching a channel's decoder under Robolectric. A one-channel playlist
 * is added, the main screen starts and plays that channel, and the OK key with the playercontrols
 * mode shows the player controls. The switch-decoder control there launches the guided-step screen
 * for a result. Choosing the FFmpeg action is expected to finish that screen with code 1006, store
 * FFmpeg as the current channel's player, and leave the main activity's player on FFmpeg with the
 * same stream URL. The helper find locates the control in the controls' view tree by content
 * description.
 */
package team.anterra.player.channelcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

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
import team.anterra.player.ActivityMain;
import team.anterra.player.AppPreferences;
import team.anterra.player.TestSupport;
import team.anterra.player.browse.ChannelGridFragment;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.settings.BackButtonMode;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class DecoderSettingStepTest {
    @Test
    public void decoderChosenInTheOverlayIsStoredAndPlaysTheChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,One\nhttp://example.test/1.m3u8\n");
        ActivityController<ActivityMain> main = TestSupport.startMain(context);
        ActivityMain activity = main.get();
        ChannelGridFragment page = TestSupport.openChannelPage(activity);
        page.getGridView().getChildAt(0).performClick();
        // Set before the DPAD_CENTER key below, which is expected to bring up the player controls
        // fragment looked up next.
        AppPreferences.setNavigationOk(context, BackButtonMode.playercontrols);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Runs the queued main-looper tasks, so anything the key press posted has happened before
        // the controls fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View controls = activity.getSupportFragmentManager().findFragmentById(R.id.player_controls).getView();
        find(controls, context.getString(R.string.player_action_label_switchdecoder)).performClick();

        // Robolectric does not start the activity by itself, so the intent the controls started
        // for a result is used to build the modes screen here.
        Intent step = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityGuidestepModes modes = Robolectric.buildActivity(ActivityGuidestepModes.class, step).setup().get();
        GuidedStepSupportFragment decoders = TestSupport.currentStep(modes);
        // Action ids are PlayerType ordinals, so the FFmpeg action is found by ENGINE_FFMPEG's
        // ordinal.
        decoders.onGuidedActionClicked(decoders.findActionById(PlayerType.ENGINE_FFMPEG.ordinal()));
        // Advances the main looper by one second of simulated time, so posted and delayed tasks
        // due in that span run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1006, shadowOf(modes).getResultCode());
        assertEquals(PlayerType.ENGINE_FFMPEG, AppPreferences.getPlayerForChannel(context, ChannelListLiveData2.getInstance().getCurrentChannel()));
        // The main activity's player field is read by reflection.
        VideoPlayer player = ReflectionHelpers.getField(activity, "player");
        assertEquals(PlayerType.ENGINE_FFMPEG, player.getType());
        assertEquals("http://example.test/1.m3u8", player.getUrl());
        // Ends the main activity's lifecycle once the assertions have passed.
        main.destroy();
    }

    /** The control whose label (its content description) is label. */
    private static View find(View view, String label) {
        // Depth-first search: the view itself is checked first, then each child in order, and the
        // first match is returned. Null means no view in the tree carries the label.
        // String.valueOf turns a missing description into the text "null", so such a view matches
        // only a label of that exact text.
        if (label.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
        // only groups are descended into.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }
}
