/*
 * Checks that the settings cards of SettingsRowsFragment and SettingsRowsFragment2 open the
 * expected pages. The first test clicks, in both fragments, every card whose action id it expects.
 * It starts the activity each click asks for and records the shown GuidedStepSupportFragment's
 * class and title. The second test installs two system settings packages and checks that the last
 * row's cards start them.
 */
package team.anterra.player.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.TestSupport;
import team.anterra.player.cards.ActionItem2;

@RunWith(RobolectricTestRunner.class)
public class SettingsRowsFragmentTest {

    @Test
    public void eachCardOpensItsSettingsPage() throws Exception {
        TestSupport.installProviders();
        // Maps each expected card action id to its page's class simple name and title joined by a
        // space, the same form as the entries built below.
        Map<Long, String> pages = new HashMap<>();
        pages.put(100L, "InterfaceSettingsFragment Base");
        pages.put(104L, "InterfaceSettingsFragment Region");
        pages.put(101L, "InterfaceSettingsFragment Interface");
        pages.put(102L, "InterfaceSettingsFragment Player");
        pages.put(103L, "InterfaceSettingsFragment Navigation");
        pages.put(107L, "InterfaceSettingsFragment Data");
        pages.put(5L, "SourcesSettingsFragment Sources");
        pages.put(7L, "ProfileSettingsFragment Profile");
        pages.put(6L, "AccountSettingsFragment Account");
        pages.put(133L, "ContactFragment ");
        pages.put(4L, "SystemInfoFragment Reference");
        pages.put(105L, "DebugSettingsFragment Debug");

        Map<Long, String> opened = new HashMap<>();
        // Both fragments write into one map, so an id found in either fragment is enough; if both
        // have it, the later fragment's page is recorded.
        for (Fragment page : new Fragment[]{new SettingsRowsFragment(), new SettingsRowsFragment2()}) {
            FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            RowsSupportFragment rows = (RowsSupportFragment) page;
            for (int r = 0; r < rows.getAdapter().size(); r++) {
                ListRow row = (ListRow) rows.getAdapter().get(r);
                for (int i = 0; i < row.getAdapter().size(); i++) {
                    ActionItem2 card = (ActionItem2) row.getAdapter().get(i);
                    long id = card.getAction().getId();
                    // Cards with other ids are skipped, and any expected id missing from both
                    // fragments leaves the maps unequal.
                    if (!pages.containsKey(id)) continue;
                    rows.getOnItemViewClickedListener().onItemClicked(null, card, null, row);
                    Intent intent = shadowOf(main).getNextStartedActivity();
                    // Builds whatever activity the intent names, passing the same intent so its
                    // extras reach it. asSubclass throws if that class is not a FragmentActivity.
                    FragmentActivity host = Robolectric.buildActivity(Class.forName(intent.getComponent()
                            .getClassName()).asSubclass(FragmentActivity.class), intent).setup().get();
                    GuidedStepSupportFragment step = TestSupport.currentStep(host);
                    opened.put(id, step.getClass().getSimpleName() + " " + step.getGuidanceStylist().getTitleView().getText());
                }
            }
        }
        assertEquals(pages, opened);
    }

    @Test
    public void androidCardsOpenTheSystemSettings() {
        // Installs both settings packages in Robolectric's package manager before the fragment is
        // built.
        for (String name : new String[]{"com.android.tv.settings", "com.android.settings"}) {
            PackageInfo settingsApp = new PackageInfo();
            settingsApp.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(settingsApp);
        }
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsRowsFragment2 page = new SettingsRowsFragment2();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The last row is expected to be the Android settings row. Its first card must start an
        // activity in the TV settings package, and its second must start the generic
        // Settings.ACTION_SETTINGS.
        ListRow android = (ListRow) page.getAdapter().get(page.getAdapter().size() - 1);

        page.getOnItemViewClickedListener().onItemClicked(null, android.getAdapter().get(0), null, android);
        assertEquals("com.android.tv.settings", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        page.getOnItemViewClickedListener().onItemClicked(null, android.getAdapter().get(1), null, android);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
