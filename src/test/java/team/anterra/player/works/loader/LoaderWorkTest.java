/*
 * Runs LoaderWork through WorkManager in Robolectric, with a MockWebServer dispatcher standing in
 * for the lists server; the "lists.server" system property carries that server's base URL. The
 * first test imports an operator list. It checks the stored playlist row and its channel, then
 * reruns the work with a changed list body and expects every source row's ids and type to stay the
 * same. The second test lets the list's GET fail on the second run and expects the single list row
 * to survive. The third test runs with the time check pending and expects success and no running
 * mark. runLoader clears that time-check flag before each enqueue in the first two tests.
 */
package team.anterra.player.works.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoaderWorkTest {
    @Test
    public void operatorListFromTheListServerBringsItsChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // A one-element array lets the anonymous dispatcher read a value the test changes later,
        // because Java lets it capture only effectively final locals.
        String[] listTail = {""};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // startsWith also accepts the list path with a query string attached. The list
                // names one playlist on the lists.example host, followed by whatever listTail
                // holds.
                if (request.getPath().startsWith("/serv_list_channel.txt"))
                    return new MockResponse().setBody("https://lists.example/operator.m3u\n" + listTail[0]);
                if (request.getPath().equals("/operator.m3u"))
                    return new MockResponse().setBody("#EXTM3U\n#EXTINF:-1,Operator One\nhttp://example.test/1.m3u8\n");
                // Any other path, including unknown files, gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("lists.server", server.url("/").toString().replaceAll("/$", ""));
        try {
            runLoader(context);
            // get(0) takes the first WorkInfo tagged LoaderWork; the run must have ended
            // SUCCEEDED, not merely been enqueued.
            assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance().getWorkInfosByTag("LoaderWork").get().get(0).getState());

            // The first 'PO' row must hold the playlist at the mock server's address rather than
            // at the lists.example host named in the list.
            Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase()
                    .rawQuery("SELECT url FROM sources WHERE type='PO'", null);
            cursor.moveToFirst();
            assertEquals(server.url("/operator.m3u").toString(), cursor.getString(0));
            cursor.close();
            assertEquals("[Operator One]", TestSupport.channelNames("[Operator One]"));

            // A changed list is imported again into its own list row, and its streams keep theirs.
            String rows = sourceRows(context);
            // A newline makes the list body differ while it names the same playlist. sourceRows
            // must then return exactly the same string as before the rerun.
            listTail[0] = "\n";
            runLoader(context);
            assertEquals(rows, sourceRows(context));
        } finally {
            System.clearProperty("lists.server");
            server.shutdown();
        }
    }

    @Test
    public void failedFetchOfTheOperatorListKeepsTheListRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        boolean[] listFails = {false};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the list file is served here; the playlist path gets 404 in this test.
                if (!request.getPath().startsWith("/serv_list_channel.txt")) return new MockResponse().setResponseCode(404);
                // Once failing, the header check still reports a changed list, but its download fails.
                if (listFails[0] && request.getMethod().equals("GET")) return new MockResponse().setResponseCode(500);
                // Once failing, the body gains a newline so it differs from the first run's body.
                // GET requests never see it, because they fail with 500 above.
                return new MockResponse().setBody("https://lists.example/operator.m3u\n" + (listFails[0] ? "\n" : ""));
            }
        });
        server.start();
        System.setProperty("lists.server", server.url("/").toString().replaceAll("/$", ""));
        try {
            runLoader(context);
            listFails[0] = true;
            runLoader(context);

            Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase()
                    .rawQuery("SELECT url FROM sources WHERE type='POL'", null);
            assertEquals(1, cursor.getCount());
            cursor.close();
        } finally {
            System.clearProperty("lists.server");
            server.shutdown();
        }
    }

    @Test
    public void runSkippedForTheTimeCheckEndsItsLoadingState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // No lists.server property is set here. The test expects the time check to end the run
        // early, yet the work still ends SUCCEEDED and LoaderRegistry no longer marks it running.
        AppPreferences.setNeedCheckTime(context, true);
        LoaderWork.enqueue();
        TestSupport.runDelayedWork("LoaderWork");
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance().getWorkInfosByTag("LoaderWork").get().get(0).getState());
        assertFalse(LoaderRegistry.getInstance().isRunning("LoaderWork"));
    }

    /**
     * Clearing the time-check flag keeps the run from ending early, as it does in the third test.
     * TestSupport then runs the delayed work tagged LoaderWork.
     */
    private static void runLoader(Context context) throws Exception {
        AppPreferences.setNeedCheckTime(context, false);
        LoaderWork.enqueue();
        TestSupport.runDelayedWork("LoaderWork");
    }

    /**
     * Dumps every source row in id_source order as id_source/id_list/type, each followed by a
     * space (e.g. "5/3/PO "), so two dumps compare as plain strings.
     */
    private static String sourceRows(Context context) {
        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT id_source, id_list, type FROM sources ORDER BY id_source", null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext())
            rows.append(cursor.getLong(0)).append('/').append(cursor.getLong(1)).append('/').append(cursor.getString(2)).append(' ');
        cursor.close();
        return rows.toString();
    }
}
