/*
 * Tests the movie catalogue sources page against a MockWebServer that serves one canned body per
 * test. A catalogue added by URL through addSource is stored in SourceDatabase with type F, parsed
 * into MovieRepository under its source id and listed with the title from its JSON; adding the
 * same URL again is refused with a toast. A body that is not JSON ends in an error toast naming
 * the source. An operator source of type FO, inserted straight into the sources table, is switched
 * off and on again, and its movies return without a second request.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import team.anterra.player.DbSource;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.movie.MovieRepository;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class MovieSourcesFragmentTest {
    @Test
    public void catalogueAddedByUrlIsLoadedAndItsUrlIsNotAddedTwice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        // One response is queued for the one fetch this test expects.
        server.enqueue(new MockResponse().setBody("{\"block_main\": {\"movie-source_title\": \"Cinema\","
                + " \"movie-source_cards\": [{\"movie-card_title\": \"Alpha\"}]}}"));
        server.start();
        // server.url gives a full URL with the server's port; it is both the typed input and the
        // key findSourceId looks up.
        String url = server.url("/movies.json").toString();
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class)).setup().get();

        TestSupport.click(activity, 6);
        addSource(activity, url);
        // Looked up by URL and type F, so this is the id the repository entry and the list row
        // use.
        long id = SourceDatabase.findSourceId(context, url, "F");
        TestSupport.currentStep(activity);
        assertEquals("Cinema", MovieRepository.getInstance(context).getValue().get(id).title);
        assertEquals("Alpha", MovieRepository.getInstance(context).getValue().get(id).cards.get(0).getTitle());
        // The list row's id is the source id, and its title comes from movie-source_title in the
        // served JSON.
        assertEquals("Cinema", TestSupport.currentStep(activity).findActionById(id).getTitle().toString());

        // The same URL a second time.
        addSource(activity, url);
        // The refusal shows as the source_url_exist toast, and the number of F sources stays 1.
        assertEquals(context.getString(R.string.source_url_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SourceDatabase.countSources(context, "F"));
        server.shutdown();
    }

    @Test
    public void catalogueThatIsNotJsonGivesTheErrorToastWithItsName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        // A plain text body, so parsing the catalogue fails.
        server.enqueue(new MockResponse().setBody("not json"));
        server.start();
        String url = server.url("/broken.json").toString();
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class)).setup().get();

        TestSupport.click(activity, 6);
        addSource(activity, url);
        // The name is read back from the stored row, because the toast is expected to end with it
        // after a newline.
        String name = DbSource.loadSource(context, SourceDatabase.findSourceId(context, url, "F")).name;
        TestSupport.currentStep(activity);
        assertEquals("Debug error loading film: \n" + name, ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    public void operatorCatalogueSwitchedOffLeavesTheMoviesAndComesBackFromItsCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"block_main\": {\"movie-source_title\": \"Operator\","
                + " \"movie-source_cards\": [{\"movie-card_title\": \"Beta\"}]}}"));
        server.start();
        // nextSourceId supplies the id, and the row is written with ContentValues straight into
        // the sources table, bypassing the UI.
        long id = SourceDatabase.nextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", "FO");
        values.put("url", server.url("/operator.json").toString());
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        // syncMovies makes the server's first request here, loading the movies before the activity
        // opens.
        DbSource.loadSource(context, id).syncMovies();
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class)).setup().get();

        TestSupport.click(activity, 6);
        TestSupport.click(activity, -id);
        // These two clicks switch the source off; the asserts check both the repository entry and
        // the stored enabled flag.
        TestSupport.click(activity, 1);
        TestSupport.click(activity, 1);
        assertFalse(MovieRepository.getInstance(context).getValue().containsKey(id));
        assertFalse(DbSource.loadSource(context, id).enabled);

        // Switching back on must restore the cards while the server's request count stays 1, so
        // they come from the copy kept by the earlier sync.
        TestSupport.click(activity, 1);
        TestSupport.click(activity, 0);
        assertEquals("Beta", MovieRepository.getInstance(context).getValue().get(id).cards.get(0).getTitle());
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    /** Add, the URL typed in, then Apply. */
    private static void addSource(FragmentActivity activity, String url) {
        // 2147483646L equals Integer.MAX_VALUE - 1, the same id the EPG test clicks before typing
        // a URL.
        TestSupport.click(activity, 2147483646L);
        TestSupport.click(activity, 3);
        TestSupport.submitInput(url);
        GuidedStepSupportFragment editor = TestSupport.currentStep(activity);
        // Button 10 is pressed on the editor directly; nothing here waits for its work to finish.
        editor.onGuidedActionClicked(editor.findButtonActionById(10));
    }
}
