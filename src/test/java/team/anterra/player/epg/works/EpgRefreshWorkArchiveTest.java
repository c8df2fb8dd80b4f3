/*
 * Feeds XMLTV guides packed in archives to EpgRefreshWork through a file-path source and checks
 * what lands in the EPG database for one playlist channel. A zip whose guide is not its first
 * entry is read from that entry. A gzip-named file that cannot be unpacked stores no programmes
 * and leaves the source marked for parsing. Results are read straight after enqueue, so both cases
 * rely on the work having finished by then.
 */
package team.anterra.player.epg.works;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.TestSupport;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgSource;

/** Guide files packed as archives: a zip gives up its xmltv.xml entry, a broken gzip nothing. */
@RunWith(RobolectricTestRunner.class)
public class EpgRefreshWorkArchiveTest {
    private Context context;
    private Long channelUid;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        channelUid = TestSupport.addNewsChannel(context, "").getUid();
    }

    @Test
    public void zipIsReadFromItsGuideEntry() throws Exception {
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        File zip = new File(context.getFilesDir(), "guide.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A non-guide entry comes first, so the guide has to be found by its name, xmltv.xml,
            // not by its position.
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("not a guide".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("xmltv.xml"));
            // One programme covering the current hour.
            out.write(("<tv><channel id=\"news\"><display-name>First News</display-name></channel><programme start=\""
                    + format.format(new Date(hour)) + "\" stop=\"" + format.format(new Date(hour + 3600000)) + "\" channel=\"news\"><title>Zipped</title></programme></tv>").getBytes("UTF-8"));
        }
        long id = refresh(zip);

        assertEquals(1, EpgPrograms.queryProgramsAt(channelUid, null).size());
        // need_parse 0 marks the source as parsed.
        assertEquals(0, needParse(id));
    }

    @Test
    public void brokenGzipStoresNothingAndStaysToParse() throws Exception {
        File gz = new File(context.getFilesDir(), "guide.xml.gz");
        // The file has a gzip name but short content that cannot be unpacked.
        Files.write(gz.toPath(), new byte[]{0x1f, (byte) 0x8b, 1, 2, 3, 4});
        long id = refresh(gz);

        assertEquals(0, EpgPrograms.queryProgramsAt(channelUid, null).size());
        // need_parse stays 1, so the source remains marked for parsing.
        assertEquals(1, needParse(id));
    }

    /**
     * Saves a new source for the file on each call and returns its row id.
     */
    private static long refresh(File file) {
        EpgSource source = new EpgSource("E", "xmltv");
        source.url = file.getPath();
        long id = source.save();
        WorkManager.getInstance().enqueue(EpgRefreshWork.buildRequest(id));
        return id;
    }

    /**
     * Reads need_parse for the source and expects its row to exist.
     */
    private int needParse(long id) {
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT need_parse FROM epgsources WHERE id_epgsource=?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }
}
