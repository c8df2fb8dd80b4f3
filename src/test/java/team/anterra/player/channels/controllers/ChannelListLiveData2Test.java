package team.anterra.player.channels.controllers;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import androidx.work.WorkManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.epg.works.EpgRefreshWork;

@RunWith(RobolectricTestRunner.class)
public class ChannelListLiveData2Test {
    @Test
    public void logosComeOnlyFromEnabledGuidesThatUseLogos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        File xml = new File(context.getFilesDir(), "guide.xml");
        Files.write(xml.toPath(), ("<tv><channel id=\"news\"><display-name>First News</display-name>"
                + "<icon src=\"http://example.test/news.png\"/></channel></tv>").getBytes());
        EpgSource guide = new EpgSource("E", "xmltv");
        guide.url = xml.getPath();
        long id = guide.save();
        WorkManager.getInstance().enqueue(EpgRefreshWork.buildRequest(id));
        assertEquals("http://example.test/news.png", logo(context));

        ContentValues off = new ContentValues();
        off.put("enable", 0);
        off.put("isuse_logo", 0);
        context.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES, off, "id_epgsource=" + id, null);
        assertEquals("", logo(context));
    }

    private static String logo(Context context) {
        ArrayList<Channel2> channels = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P"));
        return channels.get(0).getLogo();
    }
}
