/*
 * Checks the apps page, a PosterFragment that shows rows from app catalogues and from apps
 * installed on the device. addCatalogue serves a one-app catalogue from the MockWebServer started
 * in setUp, stores it as a type "AU" source and syncs it. openAppsPage opens the main screen's
 * apps menu and waits for the chosen entry's rows. cards and collect find card views in the page's
 * view tree, and progress uses them to read the download bar of the first recommended card. The
 * download test swaps the server's queue for a dispatcher that holds its reply until released.
 */
package team.anterra.player.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import team.anterra.player.ActivityMain;
import team.anterra.player.DbSource;
import team.anterra.player.Launch;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.cards.ActionItem;
import team.anterra.player.cards.AppCard;
import team.anterra.player.cards.RecommendedAppCard;
import team.anterra.player.details.MainTvBrowseFragment;
import team.anterra.player.ui.activities.ActivityOptions;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class PosterFragmentTest {
    /**
     * The three placeholders take, in order, the catalogue title, the app's package name and its
     * download URL.
     */
    static final String CATALOGUE = "{\"block_technical\":{},\"block_main\":{\"app-source_title\":\"%s\","
            + "\"app-source_cards\":[{\"app-card_title\":\"Tool\",\"app-card_package_name\":\"%s\","
            + "\"app-card_download_url\":\"%s\"}]}}";

    Context context;
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void appsPageShowsCatalogueAndInstalledAppsAndLaunchesThem() throws Exception {
        // One app for the leanback launcher and one for the plain launcher give the two device
        // rows expected after the catalogue row.
        TestSupport.installApp(context, "com.example.player", Intent.CATEGORY_LAUNCHER, 0);
        TestSupport.installApp(context, "com.example.tv", Intent.CATEGORY_LEANBACK_LAUNCHER, 0);
        addCatalogue("com.example.tool");

        // Entry 1 must show three rows: the catalogue's row plus the two device rows.
        PosterFragment page = openAppsPage(1, 3);
        ListRow tools = (ListRow) page.rowsAdapter.get(0);
        assertEquals("Tools", tools.getHeaderItem().getName());
        assertEquals(1, cards(page, RecommendedAppCard.class).size());
        assertEquals(2, cards(page, AppCard.class).size());

        // After the catalogue: the TV apps' row (a leanback launcher only), then the other apps'.
        String[] apps = {"com.example.tv", "com.example.player"};
        for (int r = 0; r < apps.length; r++) {
            ListRow device = (ListRow) page.rowsAdapter.get(r + 1);
            page.getOnItemViewClickedListener().onItemClicked(null, device.getAdapter().get(0), null, device);
            Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
            // Each app is expected to launch its ".Main" activity, so the first device row starts
            // com.example.tv.Main.
            assertEquals(new ComponentName(apps[r], apps[r] + ".Main"), started.getComponent());
        }
    }

    @Test
    public void catalogueWhoseAppsChangedShowsTheNewCardOnItsNextLoad() throws Exception {
        addCatalogue("com.example.tool");
        PosterFragment page = openAppsPage(1, 1);

        // The catalogue now serves another app; the apps refresh (as in the refresh settings) loads it again.
        server.enqueue(new MockResponse().setBody(String.format(CATALOGUE, "Tools", "com.example.other", server.url("/other.apk"))));
        // The refresh fetches the catalogue again and gets the response queued just above.
        AppFilter.getInstance(context).refresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListRow tools = (ListRow) page.rowsAdapter.get(0);
        // The page still holds a single catalogue row, now containing only the new app, so the old
        // card was replaced rather than added to.
        assertEquals(1, page.rowsAdapter.size());
        assertEquals(1, tools.getAdapter().size());
        assertEquals("com.example.other", ((ActionItem) tools.getAdapter().get(0)).app.packageName);
    }

    @Test
    public void appSourceDeletedInSettingsIsGoneFromTheAppsMenuAndPage() throws Exception {
        long id = addCatalogue("com.example.tool");
        ActivitySettingsSources settings = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class).putExtra("mode", 0)).setup().get();
        // Makes three clicks on the sources screen opened in mode 0: item 4, then the new source
        // by its id, then item 11. The test expects this sequence to delete the catalogue.
        TestSupport.click(settings, 4);
        TestSupport.click(settings, id);
        TestSupport.click(settings, 11);

        PosterFragment page = openAppsPage(1, 1);
        assertEquals(0, page.rowsAdapter.size());
        assertFalse(Launch.texts(page.getActivity().getWindow().getDecorView()).stream().anyMatch("Tools"::equalsIgnoreCase));
    }

    @Test
    public void recommendedAppOpensItsOptionsWhoseDownloadShowsProgressAndGoesToTheInstaller() throws Exception {
        // Uses a catalogue that offers this app's own package, whose download is served from the
        // build's resource APK.
        addCatalogue(context.getPackageName());
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        PosterFragment page = openAppsPage(main.get(), 1, 1);
        ListRow tools = (ListRow) page.rowsAdapter.get(0);
        CountDownLatch release = new CountDownLatch(1);
        // The dispatcher replaces the queue for all later requests and holds each reply until
        // release is counted down. The download therefore stays in progress while the test checks
        // the progress bar.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                release.await();
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(resourceApk().toPath())));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });

        page.getOnItemViewClickedListener().onItemClicked(null, tools.getAdapter().get(0), null, tools);
        // Paused as if the options screen had come to the front, which the next started activity
        // then does.
        main.pause();
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        GuidedStepSupportFragment step = TestSupport.currentStep(Robolectric.buildActivity(ActivityOptions.class, request).setup().get());
        // Action 1002 runs on its own thread because it may not return until the held download
        // finishes; click.join below waits for it.
        Thread click = new Thread(() -> step.onGuidedActionClicked(step.findActionById(1002)));
        click.start();
        // The download goes on in the background while the options screen closes on the apps page.
        shadowOf(main.get()).receiveResult(request, 1001, null);
        main.resume();
        // Polls for up to 200 rounds, each a 50 ms sleep plus 100 ms of simulated main-thread
        // time, until the first recommended card shows its progress bar.
        for (int i = 0; i < 200 && progress(page) != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, progress(page));
        // Releases the held reply so the download can finish; after that the bar must be hidden
        // and the installer started.
        release.countDown();
        click.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress(page));

        // The installer intent is started from the application context. Its data URI uses an
        // authority made of the package name plus ".provider".
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals(context.getPackageName() + ".provider", installer.getData().getAuthority());
    }

    @Test
    public void cataloguesAreShownInTheirOrderAndEachOnItsOwnEntry() throws Exception {
        // The priorities are given in reverse, so the page's order must come from priority, lowest
        // first, and not from insertion order.
        addCatalogue("Tools", "com.example.tool", 2);
        addCatalogue("Games", "com.example.game", 1);

        PosterFragment all = openAppsPage(1, 2);
        assertEquals("Games", ((ListRow) all.rowsAdapter.get(0)).getHeaderItem().getName());
        assertEquals("Tools", ((ListRow) all.rowsAdapter.get(1)).getHeaderItem().getName());

        // Entry 3 of the apps menu is expected to hold the Tools catalogue alone.
        PosterFragment tools = openAppsPage(3, 1);
        assertEquals(1, tools.rowsAdapter.size());
        assertEquals("Tools", ((ListRow) tools.rowsAdapter.get(0)).getHeaderItem().getName());
    }

    /**
     * Each loaded catalogue keeps a delayed re-check, and WorkManager hands new work on only while
     * fewer than its limit (20 by default) are pending: the 21st catalogue still loads at once.
     */
    @Test
    public void catalogueAddedAfterTwentyPendingReChecksLoadsAtOnce() throws Exception {
        // The request count is read right after the loop, so all 21 syncs must already have
        // reached the server, the 21st included.
        for (int i = 1; i <= 21; i++) addCatalogue("Tools", "com.example.tool", i);
        assertEquals(21, server.getRequestCount());
    }

    static int progress(PosterFragment page) {
        // Reads only the first recommended card and throws if the page shows none.
        return cards(page, RecommendedAppCard.class).get(0).findViewById(R.id.progress_download).getVisibility();
    }

    /** The build's resource APK, a package archive of this app. */
    File resourceApk() throws Exception {
        Properties config = new Properties();
        // getResourceAsStream gives null when the resource is missing, and Properties.load then
        // throws a NullPointerException.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        return new File(config.getProperty("android_resource_apk"));
    }


    /** A user catalogue with one app, served here, saved and loaded as the sources screen does. */
    long addCatalogue(String packageName) {
        return addCatalogue("Tools", packageName, 0);
    }

    long addCatalogue(String title, String packageName, int priority) {
        // The body is queued just before the sync below and answers it, since the queue replies in
        // order whatever the path.
        server.enqueue(new MockResponse().setBody(String.format(CATALOGUE, title, packageName, server.url("/tool.apk"))));
        long id = SourceDatabase.nextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", "AU");
        values.put("priority", priority);
        // The URL path carries the priority, as in /apps2.json, so catalogues with different
        // priorities get different URLs.
        values.put("url", server.url("/apps" + priority + ".json").toString());
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        DbSource.loadSource(context, id).syncAppRecommended();
        return id;
    }

    /**
     * The main screen's apps menu, opened as its menu card does, and the page of its entry at the
     * given position, once it shows the given number of rows.
     */
    static PosterFragment openAppsPage(int entry, int rows) throws Exception {
        return openAppsPage(Robolectric.buildActivity(ActivityMain.class).setup().get(), entry, rows);
    }

    static PosterFragment openAppsPage(ActivityMain main, int entry, int rows) throws Exception {
        // Action 220 opens the apps menu; one simulated second lets its fragments be created
        // before the browse fragment is looked up.
        main.handleAction(220);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainTvBrowseFragment browse = (MainTvBrowseFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_browse);
        browse.setSelectedPosition(entry);
        // Waits for up to 100 rounds, each 100 ms of simulated time plus a 10 ms sleep, until the
        // main fragment is a PosterFragment with at least the requested number of rows. If that
        // never happens, the return may throw a ClassCastException or give a page with fewer rows.
        for (int i = 0; i < 100 && !(browse.getMainFragment() instanceof PosterFragment
                && ((PosterFragment) browse.getMainFragment()).rowsAdapter.size() >= rows); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // One more simulated second lets rows that arrive after the count was reached settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (PosterFragment) browse.getMainFragment();
    }

    static <T> List<T> cards(android.support.v4.app.Fragment page, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Starts at the page's root view, which is also tested, so the list follows view tree
        // order.
        collect(page.getView(), type, found);
        return found;
    }

    static <T> void collect(View view, Class<T> type, List<T> found) {
        // Depth-first with each view before its children, so get(0) is the first match in tree
        // order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
    }
}
