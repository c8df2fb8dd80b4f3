/*
 * Checks movie pages fed by user movie sources. addSource serves a one-movie catalogue from a
 * MockWebServer, stores a type "F" source with a priority and syncs it at once, so the data exists
 * before ActivityMain starts. click walks the shown browse page's rows to trigger a card the way a
 * user would. Launch.texts gathers the visible texts that the assertions search.
 */
package team.anterra.player.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v4.app.FragmentActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.ActivityMain;
import team.anterra.player.DbSource;
import team.anterra.player.Launch;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.cards.ActionItem2;
import team.anterra.player.cards.FlaggedItem;
import team.anterra.player.details.MainTvBrowseFragment;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class MovieRowsFragmentTest {
    @Test
    public void loadedCatalogueShowsOnTheMoviesPageAndAMovieOpensItsDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        server.start();
        // The extra fields mark "Alpha" as a serial with a season label, which the details screen
        // is expected to show.
        addSource(context, server, "Cinema", ", \"movie-card_serial\": true, \"movie-card_season\": \"Season 2\"", 0);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Action 240 on the main page is expected to open the movies page, which must then list
        // both the source title and the movie.
        click(main, ActionItem2.class, 240);
        assertTrue(Launch.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Cinema", "Alpha")));

        // The action id is ignored for types other than ActionItem2, so this clicks the first
        // FlaggedItem found. Its click must start ActivityPoster, which is built here from the
        // captured intent.
        click(main, FlaggedItem.class, 0);
        ActivityPoster poster = Robolectric.buildActivity(ActivityPoster.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> details = Launch.texts(poster.getWindow().getDecorView());
        // The title match ignores case, while the season label must match exactly.
        assertTrue(details.stream().anyMatch("Alpha"::equalsIgnoreCase));
        assertTrue(details.contains("Season 2"));
        server.shutdown();
    }

    @Test
    public void eachSourceHeaderShowsItsOwnRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        server.start();
        addSource(context, server, "Harbor", "", 1);
        addSource(context, server, "Kids", "", 2);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Entry 3 of the movies menu is expected to hold only the row of "Kids", the priority-2
        // source, and not the row of "Harbor".
        MovieRowsFragment page = (MovieRowsFragment) TestSupport.openPage(main, 240, 3);
        assertEquals(1, page.rowsAdapter.size());
        assertEquals("Kids", ((ListRow) page.rowsAdapter.get(0)).getHeaderItem().getName());
        server.shutdown();
    }

    /** A user movie source with one movie "Alpha" (and these more card fields), served, saved and loaded. */
    private static void addSource(Context context, MockWebServer server, String title, String fields, int priority) {
        // fields is spliced in after the title, so it must be empty or start with a comma to keep
        // the JSON valid.
        server.enqueue(new MockResponse().setBody("{\"block_main\": {\"movie-source_title\": \"" + title + "\","
                + " \"movie-source_cards\": [{\"movie-card_title\": \"Alpha\"" + fields + "}]}}"));
        // The queued body answers the sync at the end, since the server's queue hands out
        // responses in order whatever the request path.
        long id = SourceDatabase.nextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", "F");
        values.put("priority", priority);
        values.put("url", server.url("/movies.json").toString());
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        DbSource.loadSource(context, id).syncMovies();
    }

    /** Clicks the first card of this class on the browse page shown (an ActionItem2 by its id). */
    private static void click(FragmentActivity main, Class<?> type, long actionId) {
        // Idles first so the page opened by the previous step has loaded its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainTvBrowseFragment browse = (MainTvBrowseFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_browse);
        RowsSupportFragment page = (RowsSupportFragment) browse.getMainFragment();
        // Scans rows and then cards in order and clicks only the first match. Every row is assumed
        // to be a ListRow, and an ActionItem2 also needs an equal action id to match.
        for (int r = 0; r < page.getAdapter().size(); r++) {
            ListRow row = (ListRow) page.getAdapter().get(r);
            for (int i = 0; i < row.getAdapter().size(); i++) {
                Object item = row.getAdapter().get(i);
                if (type.isInstance(item) && (!(item instanceof ActionItem2) || ((ActionItem2) item).getAction().getId() == actionId)) {
                    page.getOnItemViewClickedListener().onItemClicked(null, item, null, row);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    return;
                }
            }
        }
        // Reached only when no card matched; the test fails with the searched type and the page.
        throw new AssertionError("no " + type.getSimpleName() + " on " + page);
    }
}
