/*
 * Checks deals pages built from a page source whose JSON a MockWebServer serves. setUp queues one
 * copy of PAGE before starting the server, and addPageSource stores a source row that points at
 * it. One test follows a deal from its card through the options screen into the web view. The
 * other checks that synced pages are read back from their cache after the in-memory cache is
 * cleared.
 */
package team.anterra.player.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v4.app.FragmentActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.ActivityMain;
import team.anterra.player.DbSource;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.cards.DealCard;
import team.anterra.player.pages.DealRepository;
import team.anterra.player.ui.activities.ActivityOptions;
import team.anterra.player.webview.ActivityWebview;

@RunWith(RobolectricTestRunner.class)
public class DealsRowsFragmentTest {
    /**
     * One source titled "Deals" with one card, "Offer", whose single item links to a shop URL; the
     * row header and card count checked below come from these fields.
     */
    static final String PAGE = "{\"block_technical\":{},\"block_main\":{\"page-source_title\":\"Deals\","
            + "\"page-source_cards\":[{\"page-card_title\":\"Offer\",\"page-card_items\":"
            + "[{\"item-title\":\"Shop\",\"item-url_value\":\"http://shop.example/offer\"}]}]}}";

    Context context;
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // Only one response is queued, so each test gets a single answer from the server.
        server.enqueue(new MockResponse().setBody(PAGE));
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pagesShowTheirDealsAndADealOpensItsLink() throws Exception {
        // Reports web view support, so the deal's link is expected to open in ActivityWebview
        // below.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        addPageSource("D").syncPages();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        DealsRowsFragment page = (DealsRowsFragment) TestSupport.openPage(activity, 230, 1);

        ListRow deals = (ListRow) page.rowsAdapter.get(0);
        assertEquals("Deals", deals.getHeaderItem().getName());
        assertEquals(1, PosterFragmentTest.cards(page, DealCard.class).size());

        // The click starts ActivityOptions, which the test builds from the captured intent.
        // Clicking its action 0 must then start ActivityWebview with the item's URL in the "url"
        // extra.
        page.getOnItemViewClickedListener().onItemClicked(null, deals.getAdapter().get(0), null, deals);
        Intent options = shadowOf(activity).getNextStartedActivity();
        FragmentActivity dialog = Robolectric.buildActivity(ActivityOptions.class, options).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GuidedStepSupportFragment links = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(dialog.getSupportFragmentManager());
        links.onGuidedActionClicked(links.findActionById(0));
        Intent opened = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://shop.example/offer", opened.getStringExtra("url"));
    }

    @Test
    public void manualPageSourceIsShownAgainFromItsCache() throws Exception {
        DbSource source = addPageSource("D");
        source.syncPages();
        shadowOf(Looper.getMainLooper()).idle();
        // Dropping the in-memory cache means the value read below is whatever loadPagesCache puts
        // back into the repository, keyed by source id.
        DealRepository.clearCache(context);

        assertTrue(DbSource.loadSource(context, source.id).loadPagesCache(context));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offer", DealRepository.getInstance(context).getValue().get(source.id).cards.get(0).title);
    }

    DbSource addPageSource(String type) {
        // Inserts a raw row into the sources table with the given type and the server's URL, then
        // reads it back through DbSource so the caller gets a loaded source.
        long id = SourceDatabase.nextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", type);
        values.put("url", server.url("/deals.json").toString());
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        return DbSource.loadSource(context, id);
    }
}
