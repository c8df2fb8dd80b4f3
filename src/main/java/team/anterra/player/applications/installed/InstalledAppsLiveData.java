/*
 * Holds the launchable apps on the device, grouped into TV apps, other apps and games, as a
 * process-wide singleton LiveData. The first getInstance call creates it with the application
 * context and starts a background reload. While the LiveData has active observers, a broadcast
 * receiver for package add, install and remove events triggers a reload; it is unregistered when
 * the LiveData goes inactive. Each reload builds the groups on a new thread and delivers them with
 * postValue.
 */
package team.anterra.player.applications.installed;

import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;

import team.anterra.player.cards.AppInfo;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.util.PackageUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class InstalledAppsLiveData extends LiveData<LongSparseArray<Pair<String, ArrayList<AppInfo>>>> {
    private static InstalledAppsLiveData instance;
    private Context appContext;
    private boolean receiverRegistered;

    public static void init(Context ctx) {
    }
    /**
     * The first call creates the instance and starts a reload; later calls return that instance
     * and ignore ctx.
     */
    public static InstalledAppsLiveData getInstance(Context ctx) {
        if (instance == null) {
            instance = new InstalledAppsLiveData(ctx.getApplicationContext());
            instance.reload();
        }
        return instance;
    }

    private InstalledAppsLiveData(Context ctx) {
        // Storing the application context keeps the long-lived singleton from holding an activity.
        appContext = ctx.getApplicationContext();
        receiverRegistered = false;
    }

    /**
     * Any matching broadcast rebuilds the whole list; exceptions from reload are printed rather
     * than thrown.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                reload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unregisters only when the flag says registration happened; any exception from the unregister
     * call is printed.
     */
    private void unregisterPackageReceiver() {
        if (packageReceiver != null && receiverRegistered) {
            try {
                appContext.unregisterReceiver(packageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActive() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: data URIs, so the filter needs this scheme to match
        // them.
        intentFilter.addDataScheme("package");
        appContext.registerReceiver(packageReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    protected void onInactive() {
        unregisterPackageReceiver();
        // Clearing the flag lets the next onActive register the receiver again.
        receiverRegistered = false;
    }

    public void reload() {
        // Each call starts its own thread, so overlapping reloads each post a value.
        new Thread(reloadTask).start();
    }

    Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            // postValue is used because this runs off the main thread; an analytics event is
            // tracked on every reload.
            postValue(buildGroups());
            Analytics2.getInstance().track(AnalyticsEvent.app);
        }
    };

    private ArrayList<AppInfo> toAppItems(ArrayList<PackageInfo> packages) {
        ArrayList<AppInfo> items = new ArrayList<>();
        for (PackageInfo pi: packages)
            items.add(new AppInfo(pi));
        return items;
    }

    /**
     * Games are checked first, so a game that also has a leanback launcher goes to games. Empty
     * groups are left out, and because LongSparseArray keeps its keys sorted, the groups iterate
     * as TV (-3), non-TV (-2), then games (-1).
     */
    private LongSparseArray<Pair<String, ArrayList<AppInfo>>> buildGroups() {
        LongSparseArray<Pair<String, ArrayList<AppInfo>>> groups = new LongSparseArray<>();
        ArrayList<PackageInfo> apps = PackageUtils.getLaunchablePackages(appContext);

        ArrayList<PackageInfo> other = new ArrayList<>();
        ArrayList<PackageInfo> games = new ArrayList<>();
        ArrayList<PackageInfo> tvApps = new ArrayList<>();

        for (PackageInfo pi: apps) {
            if (PackageUtils.isGame(appContext, pi.packageName)) {
                games.add(pi);
            } else {
                if (PackageUtils.hasLeanbackLauncher(appContext, pi.packageName))
                    tvApps.add(pi);
                else
                    other.add(pi);
            }
        }
        if (tvApps.size() > 0) groups.put(-3, Pair.create(appContext.getResources().getString(R.string.applications_tv), toAppItems(tvApps)));
        if (other.size() > 0) groups.put(-2, Pair.create(appContext.getResources().getString(R.string.applications_nontv), toAppItems(other)));
        if (games.size() > 0) groups.put(-1, Pair.create(appContext.getResources().getString(R.string.applications_games), toAppItems(games)));
        return groups;
    }


}
