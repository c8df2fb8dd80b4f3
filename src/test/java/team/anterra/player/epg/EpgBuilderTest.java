package team.anterra.player.epg;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.WorkManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.epg.works.EpgRefreshWork;

/** The player overlay's programmes: the epg query from a playback time, limited per channel. */
@RunWith(RobolectricTestRunner.class)
public class EpgBuilderTest {
    @Test
    public void programmesStartAtThePlaybackTimeAndStopAtTheLimit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.initWorkManager(context);
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        long start = System.currentTimeMillis() / 1000 * 1000 - 1800000;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        StringBuilder xml = new StringBuilder("<tv><channel id=\"news\"><display-name>First News</display-name></channel>");
        for (int i = -2; i < 2; i++)
            xml.append("<programme start=\"").append(format.format(new Date(start + i * 3600000L))).append("\" stop=\"")
                    .append(format.format(new Date(start + (i + 1) * 3600000L))).append("\" channel=\"news\"><title>Show ").append(i).append("</title></programme>");
        File guide = new File(context.getFilesDir(), "guide.xml");
        Files.write(guide.toPath(), xml.append("</tv>").toString().getBytes("UTF-8"));
        EpgSource source = new EpgSource("E", "xmltv");
        source.url = guide.getPath();
        WorkManager.getInstance().enqueue(EpgRefreshWork.buildRequest(source.save()));
        long uid = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).get(0).getUid();
        ArrayList<String> titles = new ArrayList<>();
        EpgBuilder builder = new EpgBuilder(context, "en", new long[]{uid}, 2, 30000L, (time, channels, request) -> {
            titles.clear();
            for (EpgProgram program : channels.get(String.valueOf(uid))) titles.add(program.getTitleText());
        });

        builder.buildAndNotify();
        assertEquals("[Show 0, Show 1]", titles.toString());

        builder.setStoreTime(start - 90 * 60000L);
        builder.buildAndNotify();
        assertEquals("[Show -2, Show -1]", titles.toString());
    }
}
