/*
 * Tests the movie and series details screens shown by ActivityPoster. The Watch action returns a
 * result that makes the main activity play the card's content URL, or, for an episode without one,
 * its first item link. Other tests cover a poster arriving after the screen was destroyed, whose
 * late delivery must not fail, and a screenshot click opening the viewer at that index. Choosing a
 * season is expected to replace the single episode row. movie() builds a serial card with two
 * frame URLs, open() builds and settles the screen from an intent, and find() picks the n-th item
 * of a type across ListRows.
 */
package team.anterra.player.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import media.player.VideoPlayer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import team.anterra.player.ActivityMain;
import team.anterra.player.TestSupport;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.EpisodeItem;
import team.anterra.player.cards.ScreenshotItem;
import team.anterra.player.cards.SeasonItem;
import team.anterra.player.drawing.EpisodeRow;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private MovieCard movie() throws Exception {
        // org.json accepts single-quoted JSON. frame_url lists two screenshot URLs, which gives
        // aScreenshotOpensTheViewerAtThatScreenshot a ScreenshotItem at index 1.
        return MovieCard.parse(context, new JSONObject("{'movie-card_title': 'Alpha', 'movie-card_serial': true, 'movie-card_episode': 'Episode 1',"
                + " 'movie-card_content_url': 'http://example.test/alpha.m3u8',"
                + " 'movie-card_frame_url': 'http://example.test/a.jpg, http://example.test/b.jpg'}"));
    }

    /** The poster screen as ActivityPoster.startMovie / startCard launch it, and its content. */
    private BaseDetailsFragment open(Intent intent) {
        ActivityPoster poster = Robolectric.buildActivity(ActivityPoster.class, intent).setup().get();
        // Two seconds of simulated time let posted and delayed setup work run before the fragment
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (BaseDetailsFragment) poster.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Counts matches of the type across all ListRows in order and returns the index-th (from 0),
     * or null. index is decremented only on a match, so find(rows, SeasonItem.class, 1) is the
     * second season card even if it sits in another row.
     */
    private static Object find(ObjectAdapter rows, Class<?> type, int index) {
        for (int r = 0; r < rows.size(); r++)
            if (rows.get(r) instanceof ListRow) {
                ObjectAdapter items = ((ListRow) rows.get(r)).getAdapter();
                for (int i = 0; i < items.size(); i++)
                    if (type.isInstance(items.get(i)) && index-- == 0) return items.get(i);
            }
        return null;
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, so the providers are installed again
        // before every test.
        TestSupport.installProviders();
    }

    @Test
    public void watchPlaysTheMoviesContentUrl() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityPoster.startMovie(main, movie(), false);
        Intent request = shadowOf(main).getNextStartedActivity();
        BaseDetailsFragment details = open(request);
        // Watch is expected as the first action of the overview row.
        Action watch = (Action) details.overviewRow.getActionsAdapter().get(0);
        assertEquals(context.getString(R.string.watch), watch.getLabel1());
        details.getOnItemViewClickedListener().onItemClicked(null, watch, null, details.overviewRow);

        // Robolectric does not pass results between activities, so the poster's result code and
        // intent are handed to the main activity by hand, with the launching intent as the
        // request.
        shadowOf(main).receiveResult(request, shadowOf(details.getActivity()).getResultCode(), shadowOf(details.getActivity()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        VideoPlayer player = ReflectionHelpers.getField(main, "player");
        assertEquals("http://example.test/alpha.m3u8", player.getUrl());
    }

    @Test
    public void watchOnAnEpisodeWithoutContentUrlPlaysItsFirstLink() throws Exception {
        // This card has no content_url, only one item whose url_value is expected to be played.
        MovieCard episode = MovieCard.parse(context, new JSONObject("{'movie-card_title': 'Alpha', 'movie-card_serial': true,"
                + " 'movie-card_episode': 'Episode 1', 'movie-card_items': [{'movie-item_title': 'HD', 'movie-item_url_value': 'http://example.test/e1.m3u8'}]}"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityPoster.startMovie(main, episode, false);
        Intent request = shadowOf(main).getNextStartedActivity();
        BaseDetailsFragment details = open(request);
        Action watch = (Action) details.overviewRow.getActionsAdapter().get(0);
        details.getOnItemViewClickedListener().onItemClicked(null, watch, null, details.overviewRow);

        shadowOf(main).receiveResult(request, shadowOf(details.getActivity()).getResultCode(), shadowOf(details.getActivity()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        VideoPlayer player = ReflectionHelpers.getField(main, "player");
        assertEquals("http://example.test/e1.m3u8", player.getUrl());
    }

    @Test
    public void aPosterArrivingAfterTheUserLeftTheScreenIsDropped() throws Exception {
        // The dispatcher blocks every image request on this latch, holding the poster download
        // until the screen has been closed.
        CountDownLatch left = new CountDownLatch(1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // try-with-resources shuts the server down when the block ends, also on a failed
        // assertion.
        try (MockWebServer images = new MockWebServer()) {
            images.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    left.await(10, TimeUnit.SECONDS);
                    return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
                }
            });
            MovieCard card = MovieCard.parse(context, new JSONObject().put("movie-card_title", "Alpha")
                    .put("movie-card_poster_url", images.url("/alpha.png").toString()));
            ActivityController<ActivityPoster> screen = Robolectric.buildActivity(ActivityPoster.class,
                    new Intent(context, ActivityPoster.class).putExtra("card", card)).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            BaseDetailsFragment details = (BaseDetailsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.content);
            // Waits up to ten seconds, 10 ms apart, for the load to reach the server; exactly one
            // request is expected.
            for (int i = 0; i < 1000 && images.getRequestCount() == 0; i++) Thread.sleep(10);
            assertEquals(1, images.getRequestCount());

            // The back key must finish the screen. The controller then takes it through pause,
            // stop and destroy, so the details fragment is detached before any image bytes are
            // sent.
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
            assertFalse(details.isAdded());

            // The poster arrives; its load task ends once it has posted the listener call.
            left.countDown();
            // The loader's executor is read by reflection. Its active count falling to zero shows
            // the released task has returned.
            ThreadPoolExecutor loads = ReflectionHelpers.getField(ImageLoader.getInstance(), "executor");
            for (int i = 0; i < 1000 && loads.getActiveCount() > 0; i++) Thread.sleep(10);
            assertEquals(0, loads.getActiveCount());
            // Runs the listener call the task posted, now with no fragment attached; the test
            // passes if that does not throw.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aScreenshotOpensTheViewerAtThatScreenshot() throws Exception {
        BaseDetailsFragment details = open(new Intent(context, ActivityPoster.class).putExtra("card", movie()));
        // Clicks the second ScreenshotItem, so the viewer's pos argument must be 1; no view holder
        // or row is passed.
        details.getOnItemViewClickedListener().onItemClicked(null, find(details.getAdapter(), ScreenshotItem.class, 1), null, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The viewer is expected to have replaced the details in R.id.content.
        ScreenshotViewerFragment viewer = (ScreenshotViewerFragment) details.getFragmentManager().findFragmentById(R.id.content);
        assertEquals(1, viewer.getArguments().getInt("pos"));
    }

    @Test
    public void choosingASeasonReplacesTheEpisodes() throws Exception {
        // A CardItem in THOROUGH mode is the setup in which this test finds SeasonItem and
        // EpisodeItem cards.
        BaseDetailsFragment series = open(new Intent(context, ActivityPoster.class).putExtra("card", new CardItem(movie()))
                .putExtra("type", ActivityPoster.PosterType.THOROUGH));
        // Row 2 is taken as the episode row; its size here is the first season's episode count.
        int firstSeason = ((ListRow) series.getAdapter().get(2)).getAdapter().size();
        // Selecting the second season card must rebind the episodes. Afterwards there is exactly
        // one EpisodeRow, and row 2 holds two items fewer, for example 3 where the first season
        // had 5.
        series.bindSelectedItem(find(series.getAdapter(), SeasonItem.class, 1), null);

        int episodeRows = 0;
        for (int r = 0; r < series.getAdapter().size(); r++)
            if (series.getAdapter().get(r) instanceof EpisodeRow) episodeRows++;
        assertEquals(1, episodeRows);
        assertEquals(firstSeason - 2, ((ListRow) series.getAdapter().get(2)).getAdapter().size());
        // The first episode card found must be exactly EpisodeItem, not a subclass.
        assertEquals(EpisodeItem.class, find(series.getAdapter(), EpisodeItem.class, 0).getClass());
    }
}
