/*
 * Drives the main activity under Robolectric to check channel cards and the collections page,
 * built from an M3U playlist and a programme guide that TestSupport loads into the app's
 * providers. Each test installs the providers, adds its data, starts ActivityMain and pumps the
 * main looper by hand, because the UI fills in asynchronously. openCollections is shared by both
 * tests to reach the collections page.
 */
package team.anterra.player.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.PageRow;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import team.anterra.player.ActivityMain;
import team.anterra.player.TestSupport;
import team.anterra.player.cards.ChannelAction;
import team.anterra.player.cards.ChannelCardItem;
import team.anterra.player.details.GuidedActionFragment;
import team.anterra.player.details.MainTvBrowseFragment;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class ChannelGridFragmentTest {
    @Test
    public void channelPagesShowCardsWithLogoAndCurrentProgramme() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1 group-title=\"News\",First News\nhttp://example.test/one.m3u8\n");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        // Rounds the current time down to the start of the hour, so 10:37:12 becomes 10:00:00. The
        // one-hour programme from here to the next hour therefore always covers the moment the
        // test runs.
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        TestSupport.refreshGuide(context, "<programme start=\"" + format.format(new Date(hour)) + "\" stop=\"" + format.format(new Date(hour + 3600000))
                + "\" channel=\"news\"><title>Morning</title></programme>");

        ActivityController<ActivityMain> main = TestSupport.startMain(context);
        ChannelGridFragment page = TestSupport.openChannelPage(main.get());
        View card = page.getGridView().getChildAt(0);
        TextView programme = card.findViewById(R.id.epg_title);
        // The programme title arrives after the card is bound. This polls for up to 100 rounds of
        // 50 ms, running queued main-thread work each round, and the assertions below report the
        // failure if the title never shows.
        for (int i = 0; i < 100 && !"Morning".equals(programme.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On this card the channel_number view carries the playlist name, not a number.
        assertEquals("First News", ((TextView) card.findViewById(R.id.channel_number)).getText().toString());
        assertEquals("Morning", programme.getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.channel_logo)).getDrawable());

        ActivityMain activity = main.get();
        page.getGridView().setSelectedPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The long click is expected to open a GuidedActionFragment in top_overlay; the cast below
        // throws if something else, or nothing, is there.
        card.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        GuidedActionFragment menu = (GuidedActionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.top_overlay);
        // Clicking action 6 is expected to close the overlay and leave no fragment in top_overlay.
        menu.onGuidedActionClicked(menu.findActionById(6));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.top_overlay));

        ListRow collections = (ListRow) openCollections(activity).getAdapter().get(0);
        // Index 1 of the first collections row is expected to be a card titled after the
        // playlist's group-title, "News".
        assertEquals("News", ((ChannelCardItem) collections.getAdapter().get(1)).getTitle());
        main.destroy();
    }

    @Test
    public void collectionsPageWithoutGroupsShowsTheOnlyChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // This playlist entry has no group-title, so the collections page is expected to show a
        // single row holding the channel at index 1.
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");

        ActivityController<ActivityMain> main = TestSupport.startMain(context);
        CardFragment page = openCollections(main.get());
        assertEquals(1, page.getAdapter().size());
        ListRow row = (ListRow) page.getAdapter().get(0);
        assertEquals("First News", ((ChannelAction) row.getAdapter().get(1)).getChannel().getName());
        main.destroy();
    }

    /** The collections page (menu header 80), opened from the menu of action 299. */
    private static CardFragment openCollections(ActivityMain activity) {
        activity.handleAction(299);
        // Leaves one simulated second for the menu's fragments to be created before the browse
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainTvBrowseFragment browse = (MainTvBrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse);
        // Selects each PageRow whose header id is 80. If several match, the last one wins; if none
        // matches, the selection stays put and the cast to CardFragment may fail.
        for (int i = 0; i < browse.getAdapter().size(); i++)
            if (browse.getAdapter().get(i) instanceof PageRow && ((PageRow) browse.getAdapter().get(i)).getHeaderItem().getId() == 80)
                browse.setSelectedPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (CardFragment) browse.getMainFragment();
    }
}
