/*
 * Opens the interface settings page through a mode extra, switches upper-case labels off through a
 * chain of clicks, and checks the stored preference, the page's own row description and a title in
 * a separately built info activity.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.TestSupport;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.ui.activities.ActivitySettingsInfo;

@RunWith(RobolectricTestRunner.class)
public class InterfaceSettingsFragmentTest {

    @Test
    public void interfaceCapsChosenInTheFontStepsChangeTheLabels() {
        Context context = RuntimeEnvironment.getApplication();
        // Providers are installed before the activity is built, as in the other tests of this
        // package.
        TestSupport.installProviders();
        Intent interfacePage = new Intent(context, ActivitySettings.class).putExtra("mode", 101);
        FragmentActivity settings = Robolectric.buildActivity(ActivitySettings.class, interfacePage).setup().get();

        // Each click acts on whatever step is on top after the previous one, so the four clicks
        // must stay in this order.
        TestSupport.click(settings, 33);
        TestSupport.click(settings, 1);
        TestSupport.click(settings, 10);
        TestSupport.click(settings, 1);

        // The preference is read straight from AppPreferences, apart from what the page shows.
        assertFalse(AppPreferences.isUpperCase(context));
        assertEquals("Off", TestSupport.currentStep(settings).findActionById(10).getDescription());
        // A fresh info activity is built after the change, and its title is expected in mixed
        // case.
        FragmentActivity info = Robolectric.buildActivity(ActivitySettingsInfo.class).setup().get();
        assertEquals("Refreshing app", TestSupport.currentStep(info).findActionById(10).getTitle());
    }
}
