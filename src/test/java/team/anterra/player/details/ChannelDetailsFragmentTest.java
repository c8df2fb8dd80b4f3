/*
 * Opens the poster screen in EPGDETAIL mode for the programme airing now on a one-channel
 * playlist, and checks what it shows. openCurrentProgramme adds the playlist, refreshes a guide
 * with one programme spanning the present, loads the channel and launches ActivityPoster with it.
 * The first test reads the header text views and the person cards in the rows adapter. The second
 * opens the collection from the last row and waits for the programme's local icon to appear on its
 * card.
 */
package team.anterra.player.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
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
import team.anterra.player.drawing.SeriesRow;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class ChannelDetailsFragmentTest {
    /** The details of the programme airing now: header lines from its fields, cast as card rows. */
    @Test
    public void currentProgrammeDetailsShowItsFieldsAndCast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FragmentActivity poster = openCurrentProgramme(context, "<title>Morning</title><sub-title>Part one</sub-title><credits><director>Jane Roe</director><actor>John Doe</actor></credits>"
                + "<date>2020</date><country>UK</country><episode-num system=\"xmltv_ns\">1.2.</episode-num>");
        ChannelDetailsFragment details = (ChannelDetailsFragment) poster.getSupportFragmentManager().findFragmentById(R.id.content);

        // Compared ignoring case, so a title shown in capitals still passes.
        assertTrue(text(poster, R.id.title).equalsIgnoreCase("Morning"));
        // xmltv_ns numbers count from zero, so "1.2." is season 2, episode 3.
        assertEquals("Season 2, Episode 3", text(poster, R.id.subtitle));
        assertEquals("2020", text(poster, R.id.subtitle2));
        // The sub-title and country are joined with a bullet in the description line, while the
        // date goes to subtitle2.
        assertEquals("Part one • UK", text(poster, R.id.description));
        ArrayList<String> cast = new ArrayList<>();
        for (int i = 0; i < details.rowsAdapter.size(); i++) {
            // Rows that are not ListRows are skipped; only the ActorItem cards in the rest are
            // collected.
            if (!(details.rowsAdapter.get(i) instanceof ListRow)) continue;
            ListRow row = (ListRow) details.rowsAdapter.get(i);
            for (int j = 0; j < row.getAdapter().size(); j++)
                if (row.getAdapter().get(j) instanceof ActorItem) {
                    ActorItem person = (ActorItem) row.getAdapter().get(j);
                    cast.add(person.getTitle() + " (" + person.getSubtitle() + ")");
                }
        }
        // The actor comes before the director, although the director is first in the XML. The
        // actor's role text is a string resource, the director's the literal Director.
        assertEquals("[John Doe (" + context.getString(R.string.actor) + "), Jane Roe (Director)]", cast.toString());
    }

    /** The collection opened from a programme's details shows the programme's XMLTV icon on the programme's card. */
    @Test
    public void collectionCardShowsTheProgrammeIcon() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File icon = new File(context.getFilesDir(), "morning.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            // The 30×40 size lets the loop below recognise this image on the card by its width.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FragmentActivity poster = openCurrentProgramme(context, "<title>Morning</title><icon src=\"" + icon.getPath() + "\"/>");
        ChannelDetailsFragment details = (ChannelDetailsFragment) poster.getSupportFragmentManager().findFragmentById(R.id.content);
        // The collection row is taken to be the last row of the details adapter.
        ListRow collectionRow = (ListRow) details.rowsAdapter.get(details.rowsAdapter.size() - 1);
        // Clicking its first item is expected to put a CollectionBrowseFragment in R.id.content;
        // the looper is idled so that change is done before the lookup.
        details.getOnItemViewClickedListener().onItemClicked(null, collectionRow.getAdapter().get(0), null, collectionRow);
        shadowOf(Looper.getMainLooper()).idle();
        CollectionBrowseFragment collection = (CollectionBrowseFragment) poster.getSupportFragmentManager().findFragmentById(R.id.content);
        int programmes = 0;
        while (!(collection.rowsAdapter.get(programmes) instanceof SeriesRow)) programmes++;
        // Selecting the row without animation and idling lets its view holder and card views exist
        // before they are read.
        collection.getRowsSupportFragment().setSelectedPosition(programmes, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListRowPresenter.ViewHolder row = (ListRowPresenter.ViewHolder) collection.getRowsSupportFragment().getRowViewHolder(programmes);
        ImageView image = row.getGridView().getChildAt(0).findViewById(R.id.details_overview_poster);

        // Polls up to 100 times, 20 ms apart, idling the main looper so a finished load can set
        // the drawable. The cast requires the card to show a BitmapDrawable on every pass.
        for (int i = 0; i < 100 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals("30x40", shown.getWidth() + "x" + shown.getHeight());
    }

    /** The details screen of the programme airing now on "First News", with these XMLTV elements. */
    private static FragmentActivity openCurrentProgramme(Context context, String elements) throws Exception {
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        // The start is the current time cut to whole seconds minus 30 minutes, and the stop an
        // hour after it, so the programme is on now with half an hour left. For 10:00:00.750 that
        // gives 09:30:00 to 10:30:00.
        long start = System.currentTimeMillis() / 1000 * 1000 - 1800000;
        // The XMLTV time layout, local time followed by its zone offset.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        TestSupport.refreshGuide(context, "<programme start=\"" + format.format(new Date(start)) + "\" stop=\"" + format.format(new Date(start + 3600000)) + "\" channel=\"news\">"
                + elements + "</programme>");
        Channel2 channel = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).get(0);

        // The channel goes in as the card extra, and EPGDETAIL selects the programme details mode.
        Intent intent = new Intent(context, ActivityPoster.class).putExtra("card", channel)
                .putExtra("type", ActivityPoster.PosterType.EPGDETAIL).putExtra("player_activate", false).putExtra("result_code", 1001);
        FragmentActivity poster = Robolectric.buildActivity(ActivityPoster.class, intent).setup().get();
        // Idled so work posted during setup is done before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return poster;
    }

    private static String text(FragmentActivity activity, int id) {
        // A view missing from the layout fails here with a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
