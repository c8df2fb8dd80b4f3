package team.anterra.player.applications.installed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import team.anterra.player.cards.AppInfo;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsLiveDataTest {
    @Test
    public void installedAppsAreGroupedIntoTvAppsOtherAppsAndGames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.tv", Intent.CATEGORY_LEANBACK_LAUNCHER, 0);
        install(context, "com.example.phone", Intent.CATEGORY_LAUNCHER, 0);
        install(context, "com.example.game", Intent.CATEGORY_LAUNCHER, ApplicationInfo.FLAG_IS_GAME);
        ReflectionHelpers.setStaticField(InstalledAppsLiveData.class, "instance", null);

        InstalledAppsLiveData apps = InstalledAppsLiveData.getInstance(context);
        for (int i = 0; i < 100 && apps.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        LongSparseArray<Pair<String, ArrayList<AppInfo>>> groups = apps.getValue();
        assertEquals(3, groups.size());
        assertEquals(context.getString(R.string.applications_tv), groups.get(-3).first);
        assertEquals("com.example.tv", groups.get(-3).second.get(0).getPackageName());
        assertEquals("com.example.phone", groups.get(-2).second.get(0).getPackageName());
        assertEquals("com.example.game", groups.get(-1).second.get(0).getPackageName());
    }

    static void install(Context context, String packageName, String category, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
