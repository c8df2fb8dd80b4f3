/*
 * Runs the EPG check the way the app does: a loaded playlist enqueues EpgCheckerWork, then the
 * need-check-time flag is cleared and the main activity is started. The check reaches an XMLTV
 * source served gzipped by a local MockWebServer, downloads it and stores its single programme.
 * Work and database are awaited by polling, with the main looper idled between short sleeps. The
 * source row's parse flag and modification time are checked last.
 */
package team.anterra.player.epg.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.WorkManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.ntp.ArchivePrefs;

@RunWith(RobolectricTestRunner.class)
public class EpgCheckerWorkTest {
    /**
     * On start the main screen resumes the EPG check, which finds a source with no channels yet
     * and refreshes it from its served, gzipped XMLTV.
     */
    @Test
    public void servedGzipGuideIsRefreshedIntoTheDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // What the device and the start's time sync leave behind.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ApplicationBase.getInstance().setClock(new ArchivePrefs(System.currentTimeMillis()));
        TestSupport.installProviders();
        // A playlist loaded before the time sync: the check it asks for finds nothing to do yet.
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        // Up to 100 passes of 20 ms, until a work tagged EpgCheckerWork has been enqueued; idling
        // the main looper lets posted work proceed.
        for (int i = 0; i < 100 && WorkManager.getInstance().getWorkInfosByTag("EpgCheckerWork").get().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The flag is cleared only after that first check has been queued.
        AppPreferences.setNeedCheckTime(context, false);

        // The current hour, which the one programme covers up to the next hour.
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv><channel id=\"news\"><display-name>First News</display-name></channel>"
                + "<programme start=\"" + format.format(new Date(hour)) + "\" stop=\"" + format.format(new Date(hour + 3600000)) + "\" channel=\"news\"><title>Midday</title></programme></tv>";
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer before the bytes are used.
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) { out.write(xml.getBytes("UTF-8")); }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            // Every request, whatever its path, gets the same gzip bytes.
            @Override public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(gzip.toByteArray()));
            }
        });
        server.start();
        EpgSource source = new EpgSource("E", "xmltv");
        source.url = server.url("/guide.xml.gz").toString();
        source.name = "Guide";
        // save returns the row id that the query at the end looks up.
        long id = source.save();

        // setup takes the activity through create, start and resume.
        Robolectric.buildActivity(ActivityMain.class).setup();

        Channel2 channel = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).get(0);
        ArrayList<EpgProgram> programs = new ArrayList<>();
        // Polls, as above, until the programme appears for the channel.
        for (int i = 0; i < 100 && programs.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            programs = EpgPrograms.queryProgramsAt(channel.getUid(), null);
        }
        server.shutdown();
        assertEquals(1, programs.size());
        programs.get(0).loadLocaleSettings(context);
        // The title can only be read once locale settings are loaded.
        assertEquals("Midday", programs.get(0).getTitleText());
        assertEquals(hour, (long) programs.get(0).getStartTime());
        // The source row must show the parse done (need_parse 0) and a positive last_modifed.
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT need_parse, last_modifed FROM epgsources WHERE id_epgsource=?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        assertTrue(cursor.getLong(1) > 0);
        cursor.close();
    }
}
