/*
 * Drives the channel schedule screen end to end. A catch-up playlist and an hourly guide are
 * stored, the main activity asks for the schedule, and the intent it issues starts the poster
 * activity that holds EpgChannelFragment. The fragment fills its actions asynchronously, so the
 * code polls until a past programme shows up and then presses OK on it. The poster's result is
 * handed back to the main activity, which plays the programme, and the player's URL is checked
 * against the shift_2 archive template.
 */
package team.anterra.player.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;


import java.time.Duration;
import java.util.List;

import media.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.ntp.ArchivePrefs;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class EpgChannelFragmentTest {
    /**
     * The channel's schedule opens on the programme airing now under a day header; OK on a past
     * programme closes it, and the player gets the archive URL of the channel's catch-up type.
     */
    @Test
    public void pastProgrammeIsPlayedFromTheArchive() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The clock is set before anything reads the time, because the last check compares timenow
        // with ApplicationBase.getCurrentTime.
        ApplicationBase.getInstance().setClock(new ArchivePrefs(System.currentTimeMillis()));
        TestSupport.installProviders();
        // catchup-type shift_2 selects the template checked at the end, and catchup-days 1 gives
        // the channel a one-day archive that the hour-old programme falls inside.
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1 catchup-type=\"shift_2\" catchup-days=\"1\",First News\nhttp://example.test/one.m3u8\n");
        // The time is cut to whole seconds and moved half an hour back. For example, now =
        // 7,200,700 ms gives start = 7,200,000 - 1,800,000 = 5,400,000, so a programme that begins
        // at start is airing now.
        long start = System.currentTimeMillis() / 1000 * 1000 - 1800000;
        TestSupport.refreshGuide(context, TestSupport.hourlyShows(start));
        Channel2 channel = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).get(0);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the intent is fetched
        // here and the poster activity is built from it.
        ActivityPoster.startEpg(main, channel, false, 100, 1006);
        Intent request = shadowOf(main).getNextStartedActivity();
        FragmentActivity poster = Robolectric.buildActivity(ActivityPoster.class, request).setup().get();
        EpgChannelFragment schedule = (EpgChannelFragment) poster.getSupportFragmentManager().findFragmentById(R.id.content);
        int past = -1;
        // Each pass sleeps 20 ms of real time for background loading and advances the main looper
        // by 100 ms. After 100 passes without a match, past stays -1.
        for (int i = 0; i < 100 && past < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            past = positionOf(schedule.getActions(), "Show -1");
        }

        // The first action is the header, so programmes start at position 1 or later.
        assertEquals(EpgChannelFragment.ID_NOANSWER, schedule.getActions().get(0).getId());
        assertEquals(positionOf(schedule.getActions(), "Show 0"), schedule.getSelectedActionPosition());

        schedule.setSelectedActionPosition(past);
        // Idling lets the grid bind the newly selected row; before that,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = schedule.getGuidedActionsStylist().getActionsGridView().findViewHolderForAdapterPosition(past).itemView;
        row.requestFocus();
        // OK arrives as a DPAD_CENTER key-up on the focused row.
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The poster's result code and intent are passed to the main activity's result handling by
        // hand, as Robolectric does not route them between activities.
        shadowOf(main).receiveResult(request, shadowOf(poster).getResultCode(), shadowOf(poster).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        VideoPlayer player = ReflectionHelpers.getField(main, "player");
        String url = player.getUrl();
        // Show -1 starts an hour before start, so timeshift is (start - 3,600,000) / 1000 seconds.
        // timenow is masked because it depends on the moment of playback.
        assertEquals("http://example.test/one.m3u8?timeshift=" + (start - 3600000) / 1000 + "&timenow=", url.replaceAll("timenow=\\d+", "timenow="));
        long now = Long.parseLong(url.substring(url.indexOf("timenow=") + 8));
        // timenow, in seconds, must lie within a minute of the app clock.
        assertTrue(Math.abs(now - ApplicationBase.getCurrentTime() / 1000) < 60);
    }

    /**
     * Linear search by title that returns -1 when no action matches, which keeps the polling loop
     * going.
     */
    private static int positionOf(List<GuidedAction> actions, String title) {
        for (int i = 0; i < actions.size(); i++)
            if (title.equals(String.valueOf(actions.get(i).getTitle()))) return i;
        return -1;
    }
}
