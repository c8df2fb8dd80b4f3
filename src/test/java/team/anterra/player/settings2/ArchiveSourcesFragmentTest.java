/*
 * Walks the sources settings screen through adding a catch-up scheme, listing it, using it and
 * deleting it. The test moves through the guided steps with TestSupport.click and submitInput and
 * commits with pressButton. It then checks both the listed description and the archive URL a
 * channel builds from the scheme.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.ui.activities.ActivitySettingsSources;

@RunWith(RobolectricTestRunner.class)
public class ArchiveSourcesFragmentTest {
    /**
     * Action id that the assertions treat as the add entry: it is gone once the only playlist has
     * a scheme and back after the scheme is deleted.
     */
    private static final int ADD = 2147483646;

    /**
     * Settings → Sources → Archive: a catch-up scheme is added to a playlist that has none (its
     * type still NULL), listed with its depth, used for the channel's archive URL, then deleted.
     */
    @Test
    public void catchupSourceIsAddedListedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        long id = TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        // The UPDATE has no WHERE clause, so every row in sources loses its catch-up type, not
        // only the new playlist.
        SourceDatabase.getInstance(context).getWritableDatabase().execSQL("UPDATE sources SET catchup_type=NULL");
        Intent intent = new Intent(context, ActivitySettingsSources.class).putExtra("mode", 300);
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsSources.class, intent).setup().get();

        TestSupport.click(activity, ADD);
        TestSupport.click(activity, 0);
        TestSupport.click(activity, 2);
        TestSupport.click(activity, 2);
        TestSupport.click(activity, 3);
        // The value typed here appears after the comma in the listed description.
        TestSupport.submitInput("24");
        GuidedStepSupportFragment list = pressButton(activity, 10);

        assertNull(list.findActionById(ADD));
        assertEquals("Shift 1, 24\n{stream-url}?utc={utc}&lutc={current-utc}", list.findActionById(id).getDescription().toString());
        Channel2 channel = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).get(0);
        // Both millisecond times are divided by 1000 into Unix seconds, so 1000000000000 becomes
        // utc=1000000000 and 1000003600000 becomes lutc=1000003600, both appended to the stream
        // URL.
        assertEquals("http://example.test/one.m3u8?utc=1000000000&lutc=1000003600", channel.buildEpgUrl(1000000000000L, 1000003600000L));

        TestSupport.click(activity, id);
        // Selecting the listed entry and pressing button 11 removes the scheme, which brings the
        // add entry back.
        list = pressButton(activity, 11);

        assertNotNull(list.findActionById(ADD));
        assertNull(list.findActionById(id));
    }

    /**
     * Clicks a button action on the current step and returns whichever step is current afterwards,
     * which may be a different fragment once the editor closes.
     */
    private static GuidedStepSupportFragment pressButton(FragmentActivity activity, long id) {
        GuidedStepSupportFragment editor = TestSupport.currentStep(activity);
        editor.onGuidedActionClicked(editor.findButtonActionById(id));
        return TestSupport.currentStep(activity);
    }
}
