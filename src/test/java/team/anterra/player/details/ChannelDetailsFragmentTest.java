package team.anterra.player.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.widget.ListRow;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.cards.ActorItem;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class ChannelDetailsFragmentTest {
    /** The details of the programme airing now: header lines from its fields, cast as card rows. */
    @Test
    public void currentProgrammeDetailsShowItsFieldsAndCast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        long start = System.currentTimeMillis() / 1000 * 1000 - 1800000;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        TestSupport.refreshGuide(context, "<programme start=\"" + format.format(new Date(start)) + "\" stop=\"" + format.format(new Date(start + 3600000)) + "\" channel=\"news\">"
                + "<title>Morning</title><sub-title>Part one</sub-title><credits><director>Jane Roe</director><actor>John Doe</actor></credits>"
                + "<date>2020</date><country>UK</country><episode-num system=\"xmltv_ns\">1.2.</episode-num></programme>");
        Channel2 channel = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).get(0);

        Intent intent = new Intent(context, ActivityPoster.class).putExtra("card", channel)
                .putExtra("type", ActivityPoster.PosterType.EPGDETAIL).putExtra("player_activate", false).putExtra("result_code", 1001);
        FragmentActivity poster = Robolectric.buildActivity(ActivityPoster.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelDetailsFragment details = (ChannelDetailsFragment) poster.getSupportFragmentManager().findFragmentById(R.id.content);

        assertTrue(text(poster, R.id.title).equalsIgnoreCase("Morning"));
        assertEquals("Season 2, Episode 3", text(poster, R.id.subtitle));
        assertEquals("2020", text(poster, R.id.subtitle2));
        assertEquals("Part one • UK", text(poster, R.id.description));
        ArrayList<String> cast = new ArrayList<>();
        for (int i = 0; i < details.rowsAdapter.size(); i++) {
            if (!(details.rowsAdapter.get(i) instanceof ListRow)) continue;
            ListRow row = (ListRow) details.rowsAdapter.get(i);
            for (int j = 0; j < row.getAdapter().size(); j++)
                if (row.getAdapter().get(j) instanceof ActorItem) {
                    ActorItem person = (ActorItem) row.getAdapter().get(j);
                    cast.add(person.getTitle() + " (" + person.getSubtitle() + ")");
                }
        }
        assertEquals("[John Doe (" + context.getString(R.string.actor) + "), Jane Roe (Director)]", cast.toString());
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
