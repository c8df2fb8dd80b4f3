/*
 * Exercises channel search end to end under Robolectric. Both tests load an M3U playlist through
 * TestSupport and post the parsed channels into the ChannelListLiveData2 singleton, then type a
 * query into ActivitySearch's searchFragment. Results arrive asynchronously, so each test polls in
 * a bounded loop that sleeps in real time and advances the main looper. The first test follows the
 * full round trip: main starts the search for a result, a clicked card returns result code 1005,
 * and feeding that result back to main switches the current channel.
 */
package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ListRowPresenter;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import team.anterra.player.ActivityMain;
import team.anterra.player.Launch;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {
    @Test
    public void searchOrbFindsAStoredChannelAndPlaysIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n"
                + "#EXTINF:-1,Cartoons\nhttp://example.test/two.m3u8\n");
        ChannelListLiveData2 channels = ChannelListLiveData2.getInstance();
        // The search reads channels from this shared holder, so it is filled before any activity
        // is built.
        channels.postValue(channels.loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        main.onSearchRequested();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, request.intent).setup().get();
        // Upper-case NEWS still matches First News and leaves out Cartoons, so the match ignores
        // case.
        search.searchFragment.setSearchQuery("NEWS", true);
        // At most 100 rounds of 20 ms sleep plus 100 ms of looper time, so a broken search fails
        // the assertions below instead of hanging.
        for (int i = 0; i < 100 && search.searchFragment.getResultsAdapter().size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ListRowPresenter.ViewHolder row = (ListRowPresenter.ViewHolder) search.searchFragment.getRowsSupportFragment().findRowViewHolderByPosition(0);
        // One card in the first row means the query matched exactly one of the two channels.
        assertEquals(1, row.getGridView().getAdapter().getItemCount());
        ((ItemBridgeAdapter.ViewHolder) row.getGridView().findViewHolderForAdapterPosition(0)).getViewHolder().view.performClick();

        // The clicked card finishes the search with result code 1005, which main expects back.
        assertEquals(1005, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // Delivers the search result to main as the system would, with the same request intent and
        // code.
        shadowOf(main).receiveResult(request.intent, 1005, result);
        assertEquals("First News", ChannelListLiveData2.getInstance().getCurrentChannel().getName());
    }

    /** A query that no channel name holds shows the not-found text, not an empty channel row. */
    @Test
    public void searchWithNoMatchShowsNotFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        ChannelListLiveData2 channels = ChannelListLiveData2.getInstance();
        channels.postValue(channels.loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")));
        // Built without the intent from main, unlike the first test, because only the shown text
        // is checked here.
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();

        search.searchFragment.setSearchQuery("zzzqq", true);
        // Launch.texts returns a snapshot of the view tree's texts, so it is gathered again on
        // each pass.
        List<String> texts = Launch.texts(search.getWindow().getDecorView());
        for (int i = 0; i < 100 && !texts.contains(search.getString(R.string.notfound)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts = Launch.texts(search.getWindow().getDecorView());
        }
        assertTrue(texts.toString(), texts.contains(search.getString(R.string.notfound)));
        // The results adapter stays empty: not-found is shown as text, not as an empty row.
        assertEquals(0, search.searchFragment.getResultsAdapter().size());
    }
}
