/*
 * Tests the region settings page, reached with a mode extra. One test stores an EPG language code
 * the list does not hold and checks that the row shows the app entry until a language is chosen,
 * after which the resolved language is en. The other picks Tokyo from the time zone list and
 * checks both the stored zone and how TimeUtils formats time zero.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.TestSupport;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class RegionSettingsFragmentTest {

    /**
     * Installs providers before building the activity, so the tests need not; a preference set
     * before calling it is in place when the page is built.
     */
    private FragmentActivity regionPage() {
        TestSupport.installProviders();
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ActivitySettings.class,
                new Intent(context, ActivitySettings.class).putExtra("mode", 104)).setup().get();
    }

    @Test
    public void anUnlistedEpgLanguageShowsTheAppEntryUntilOneIsChosen() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the activity is built so the page reads it during setup.
        AppPreferences.setLocalEpgLang(context, "xx");
        FragmentActivity settings = regionPage();

        GuidedStepSupportFragment languages = TestSupport.click(settings, 46);
        // With the unknown code the row's description is System.
        assertEquals("System", languages.findActionById(1).getDescription());
        // The two clicks make a choice; the step returned by the second is checked again.
        TestSupport.click(settings, 1);
        languages = TestSupport.click(settings, 2);

        assertEquals("en", AppPreferences.getLocalEpgLangResolved(context));
        assertEquals("English", languages.findActionById(1).getDescription());
    }

    @Test
    public void theChosenTimeZoneFormatsTheTimes() {
        FragmentActivity settings = regionPage();

        GuidedStepSupportFragment zones = TestSupport.click(settings, 18);
        // Each action titled Tokyo is clicked through the fragment's own callback, not through
        // TestSupport.
        for (GuidedAction zone : zones.getActions()) {
            if ("Tokyo".equals(zone.getTitle())) zones.onGuidedActionClicked(zone);
        }

        assertEquals("Asia/Tokyo", AppPreferences.getTimeZone(settings));
        // Time zero is midnight UTC on 01.01.1970, and Tokyo is nine hours ahead of UTC, hence
        // 09:00.
        assertEquals("01.01.1970 09:00", TimeUtils.formatDateTime(0));
    }
}
