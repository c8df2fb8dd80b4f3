/*
 * Adds the same page source URL twice through the sources settings and expects one stored source
 * of type D, with the page's card loaded into DealRepository. It also checks that the page's
 * guidance text is the pages description string.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.pages.DealRepository;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class SourcesPagesFragmentTest {
    static final String PAGE = "{\"block_technical\":{},\"block_main\":{\"page-source_title\":\"Deals\","
            + "\"page-source_cards\":[{\"page-card_title\":\"Offer\"}]}}";

    @Test
    public void userPageSourceAddedInSettingsIsSavedAndLoadedButNotTwice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(PAGE));
        // A single response is queued on the server.
        server.start();
        String url = server.url("/deals.json").toString();

        ActivitySettingsSources activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class).putExtra("mode", 0)).setup().get();
        TestSupport.click(activity, 5);
        // The guidance view of the step on top holds the description once the page opens.
        TextView description = activity.findViewById(R.id.guidance_description_content);
        assertEquals(context.getString(R.string.setting_sources_pages_content_description), description.getText().toString());
        // Each round repeats the clicks, types the same URL, declines the dialog with its negative
        // button and clicks 10; the count at the end shows the second round did not store another
        // source.
        for (int attempt = 0; attempt < 2; attempt++) {
            TestSupport.click(activity, 2147483646);
            TestSupport.click(activity, 3);
            TestSupport.submitInput(url);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestSupport.click(activity, 10);
        }
        // Lets work posted to the main looper finish before the repository is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, SourceDatabase.countSources(context, "D"));
        // The first entry's first card title comes from page-card_title in PAGE.
        assertEquals("Offer", DealRepository.getInstance(context).getValue().values().iterator().next().cards.get(0).title);
        server.shutdown();
    }
}
