/*
 * One test installs three fake apps through the package manager shadow, a leanback launcher app, a
 * plain launcher app and a launcher app flagged as a game, then builds InstalledAppsLiveData and
 * checks that it sorts them into three groups, keyed -3 for TV apps, -2 for other apps and -1 for
 * games. The singleton is cleared after the installs so that a new instance loads after them, and
 * the test polls until the first value is posted.
 */
package team.anterra.player.applications.installed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import team.anterra.player.TestSupport;
import team.anterra.player.cards.AppInfo;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsLiveDataTest {
    @Test
    public void installedAppsAreGroupedIntoTvAppsOtherAppsAndGames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installApp(context, "com.example.tv", Intent.CATEGORY_LEANBACK_LAUNCHER, 0);
        TestSupport.installApp(context, "com.example.phone", Intent.CATEGORY_LAUNCHER, 0);
        TestSupport.installApp(context, "com.example.game", Intent.CATEGORY_LAUNCHER, ApplicationInfo.FLAG_IS_GAME);
        // Dropping the earlier instance makes getInstance build one that loads the three packages
        // just installed.
        ReflectionHelpers.setStaticField(InstalledAppsLiveData.class, "instance", null);

        InstalledAppsLiveData apps = InstalledAppsLiveData.getInstance(context);
        // At most 100 rounds of 20 ms, about 2 s: the sleep lets the background load run, and idle
        // delivers its post to the main thread.
        for (int i = 0; i < 100 && apps.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        LongSparseArray<Pair<String, ArrayList<AppInfo>>> groups = apps.getValue();
        // Exactly three groups, one package each: -3 holds the leanback app, -2 the phone app, -1
        // the game.
        assertEquals(3, groups.size());
        assertEquals(context.getString(R.string.applications_tv), groups.get(-3).first);
        assertEquals("com.example.tv", groups.get(-3).second.get(0).getPackageName());
        assertEquals("com.example.phone", groups.get(-2).second.get(0).getPackageName());
        assertEquals("com.example.game", groups.get(-1).second.get(0).getPackageName());
    }
}
