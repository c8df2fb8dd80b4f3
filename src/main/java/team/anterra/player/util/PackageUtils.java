/*
 * Wraps PackageManager lookups and activity starts for an app that lists and starts other
 * installed apps. It lists and sorts launchable packages, loads their labels, icons and banners,
 * and launches them through leanback or regular launch intents. It also opens settings screens,
 * store pages and web pages. Banner lookup chains getPackageBanner through getBannerForPackage and
 * getBannerFromIntent down to getPackageIcon, trying each step only when the previous one returned
 * null. Many methods catch exceptions, print the stack trace and return null, false, an empty
 * string or an empty list. Web links go through openUrl, which picks an external browser or the
 * in-app ActivityWebview based on a preference.
 */
package team.anterra.player.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;
import team.anterra.player.webview.ActivityWebview;
import team.halva.android.stb.tvplayerplus.release.R;

public class PackageUtils {
    /**
     * On API 20 and above it tries, in order, the application banner, the launch activity's banner
     * or logo, and the application logo. If all of these are null, and always below API 20, it
     * falls back to getPackageIcon. It returns null when nothing is found or an exception occurs.
     */
    public static Drawable getPackageBanner(Context context, PackageInfo packageInfo) {
        Drawable banner = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                banner = packageInfo.applicationInfo.loadBanner(context.getPackageManager());
                if (banner != null) return banner;
                else {
                    banner = getBannerForPackage(context, packageInfo.packageName);
                    if (banner != null) return banner;
                    else {
                        banner = packageInfo.applicationInfo.loadLogo(context.getPackageManager());
                    }
                }
            }
            if (banner == null) {
                banner = getPackageIcon(context, packageInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banner;
    }

    /**
     * Returns an empty string rather than null when the label cannot be loaded.
     */
    public static String getAppLabel(Context context, PackageInfo packageInfo) {
        try {
            return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Orders packages by their loaded application label using case-sensitive String.compareTo, so
     * upper-case initials sort before lower-case ones. Labels are reloaded through the
     * PackageManager on every comparison.
     */
    public static class LabelComparator implements Comparator<PackageInfo> {

        Context context;

        public LabelComparator(Context context) {
            this.context = context;
        }

        public int compare(PackageInfo o1, PackageInfo o2) {
            // A null package or a failed label load compares as 0, so such entries are ordered as
            // ties.
            if (o1 != null && o2 != null) {
                try {
                    final String label1 = o1.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    final String label2 = o2.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    return label1.compareTo(label2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
    }

    /**
     * Returns a new list, which is empty when the context or PackageManager is null or the query
     * fails. Otherwise packages are sorted by label first and then filtered, so the output keeps
     * label order.
     */
    public static ArrayList<PackageInfo> getLaunchablePackages(Context context) {
        final ArrayList<PackageInfo> out = new ArrayList<>();
        if (context != null && context.getPackageManager() != null) {
            List<PackageInfo> packageList = null;
            try {
                packageList = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packageList != null) {
                try {
                    // A sort failure is only logged; the packages are still filtered and returned.
                    Collections.sort(packageList, new LabelComparator(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (PackageInfo packageInfo : packageList) {
                    if (isLaunchable(context, packageInfo)) {
                        try {
                            // The app's own package name, compared case-insensitively, is left out
                            // of the result.
                            if (!packageInfo.applicationInfo.packageName.equalsIgnoreCase("team.halva.android.stb.tvplayerplus.release")) {
                                out.add(packageInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * A package counts as launchable when it has a regular launch intent or, on API 21 and above,
     * a leanback launch intent. Any exception leaves the result false.
     */
    static boolean isLaunchable(Context context, PackageInfo packageInfo) {
        boolean result = false;
        if (context != null && context.getPackageManager() != null) {
            try {
                result = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    result |= context.getPackageManager().getLeanbackLaunchIntentForPackage(packageInfo.packageName) != null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Check if package is a game
     */
    public static boolean isGame(Context context, String packageName) {
        // Checks three signals in order: the FLAG_IS_GAME application flag, then meta-data with a
        // games APP_ID key or a true isGame boolean, then a declared gamepad feature. Only
        // NameNotFoundException is caught; other exceptions propagate to the caller.
        try {
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) > 0)
                return true;
            if (applicationInfo.metaData != null) {
                final Bundle metaData = applicationInfo.metaData;
                if (metaData.containsKey("com.google.android.gms.games.APP_ID"))
                    return true;
                if (metaData.getBoolean("isGame"))
                    return true;
            }
            FeatureInfo[] reqFeatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).reqFeatures;
            if (reqFeatures != null) {
                for (FeatureInfo feature : reqFeatures) {
                    if (feature.name != null && feature.name.equals("android.hardware.gamepad")) {
                        // Returns on the first gamepad entry. A required feature has a positive
                        // flags value, so a gamepad declared as optional (flags 0) yields false.
                        return (feature.flags > 0);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check if package exists in system
     */
    public static boolean hasPackage(Context context, String packageName) {
        // Any lookup failure, including an unknown name, reads as not installed.
        return isPackageInstalled(context.getPackageManager(), packageName);
    }

    /**
     * Try to launch leanback package. If it has no leanback launch intent, use launchPackage
     */
    public static boolean launchLeanbackPackage(Context context, String packageName) {
        // Below API 21 there is no leanback intent API, so the regular launch path is used
        // directly; that fallback inherits launchPackage's toast and return value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                final Intent intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
                if (intent != null)
                    context.startActivity(intent);
                else
                    return launchPackage(context, packageName);
                return true;
            } catch (Exception e) {
                // A failed start here returns false without the error toast that launchPackage
                // would show.
                e.printStackTrace();
                return false;
            }
        } else {
            return launchPackage(context, packageName);
        }
    }

    /**
     * Launch package
     */
    public static boolean launchPackage(Context context, String packageName) {
        try {
            // true means no exception was thrown, not that an activity started: a package without
            // a launch intent shows the error toast and still returns true.
            final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            } else {
                ToastUtils.showError(context, R.string.toast_cant_run_app);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showError(context, R.string.toast_cant_run_app);
            return false;
        }
    }

    /**
     * Opens the system app-details screen through a package: URI; returns false only when starting
     * the activity throws.
     */
    public static boolean openAppSettings(Context context, String packageName) {
        try {
            final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openSystemSettings(Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            // NEW_TASK lets this screen start from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get icon for package from resources
     */
    public static Drawable getPackageIcon(Context context, String packageName) {
        try {
            // Looks up a drawable in this app's own resources named after the package with dots
            // replaced by underscores, so a.b.c becomes a_b_c. getIdentifier returns 0 when no
            // such drawable exists, which leads to null.
            final int id = context.getResources().getIdentifier(packageName.replace(".", "_"), "drawable", context.getPackageName());
            if (id > 0) {
                return context.getResources().getDrawable(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void openTvSettings(Context context) {
        try {
            // Targets the TV settings app's main screen by explicit component. If that app is
            // absent or the start fails, the generic settings screen is opened instead.
            final ComponentName cn = new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings");
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openSystemSettings(context);
        }
    }

    /**
     * Lets the user pick the home app.
     */
    public static void openHomeChooser(Context context) {
        // Not wrapped in a try, so a failing start propagates to the caller; the chooser has no
        // title.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean hasLeanbackLauncher(Context context, String packageName) {
        // The version check short-circuits, so the API 21 leanback call is never made on older
        // systems.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName) != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    public static Drawable getBannerFromIntent(Context context, Intent intent) {
        // Banner and logo ids belong to the target package, so they are resolved against that
        // package's Resources, not this app's. The activity banner wins over its logo. A null
        // intent, an intent without a component, or a missing package all give null.
        if (intent != null) {
            try {
                final ComponentName cn = intent.getComponent();
                final Resources resources = context.getPackageManager().getResourcesForApplication(cn.getPackageName());
                final ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(cn, PackageManager.GET_ACTIVITIES);
                if (activityInfo.banner != 0) {
                    return resources.getDrawable(activityInfo.banner);
                } else if (activityInfo.logo != 0) {
                    return resources.getDrawable(activityInfo.logo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean openOwnAppSettings(Context context) {
        return openAppSettings(context, context.getPackageName());
    }

    public static boolean openNetworkSettings(Context context) {
        try {
            // Returns true only when the TV settings network screen was started. In every other
            // case, including a failed start, the generic settings screen is opened and false is
            // returned even if that start succeeds.
            if (AppConfig.hasTvSettingsApp(context)) {
                final ComponentName cn = new ComponentName("com.android.tv.settings", "com.android.tv.settings.connectivity.NetworkActivity");
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(cn);
                context.startActivity(intent);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        openSystemSettings(context);
        return false;
    }

    public static String getApplicationLabel(Context context, String packageName) {
        String label;
        try {
            final PackageManager pm = context.getPackageManager();
            // An uninstalled package yields the literal label "unknown"; other exceptions
            // propagate.
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            label = "unknown";
        }
        return label;
    }

    /**
     * Get banner from the leanback launch activity, falling back to the regular launch activity
     */
    @TargetApi(21)
    public static Drawable getBannerForPackage(Context context, String packageName) {
        // Either launch intent may be null, and getBannerFromIntent then returns null, so a
        // package without a leanback activity falls through to its regular launch activity.
        try {
            final Drawable banner = getBannerFromIntent(context, context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName));
            if (banner != null) {
                return banner;
            }
            return getBannerFromIntent(context, context.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            // Any exception, not only NameNotFoundException, is treated as not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Get application icon
     */
    public static Drawable getAppIcon(Context context, PackageInfo packageInfo) {
        try {
            return packageInfo.applicationInfo.loadIcon(context.getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void openStoreLink(Context context, String link, String title) {
        try {
            // When either of the two named store packages is installed, the link goes to the
            // system via ACTION_VIEW. Otherwise, or when no activity handles it, the link opens as
            // a web page under the app name. Other exceptions propagate.
            if (hasPackage(context, "cm.aptoidetv.pt") || hasPackage(context, "cm.aptoide.pt")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                openWebPage(context, link, title, ApplicationBase.getAppName());
            }
        } catch (ActivityNotFoundException anfe) {
            openWebPage(context, link, title, ApplicationBase.getAppName());
        }
    }

    public static void openAppInStore(Context context, String appPackage, String title) {

        // The first branch starts its store URI without a catch or NEW_TASK flag, so a failure
        // propagates. The second branch tries the market details URI and, when no activity handles
        // it, falls back to the web store page through openWebPage.
        if (DeviceInfo.isAmazonDevice()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("amzn://apps/android?p=" + appPackage)));
        } else {

            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackage));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                openWebPage(context, "http://play.google.com/store/apps/details?id=" + appPackage, title, ApplicationBase.getAppName());
            }
        }
    }

    public static boolean isDefaultLauncher(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Returns true when any activity answering the HOME intent belongs to the app's
            // package. It therefore reports that the app is a home candidate, whichever home app
            // is currently the default.
            final List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
            if (resolveInfo != null) {
                for (ResolveInfo launcherInfo : resolveInfo) {
                    final String pname = launcherInfo.activityInfo.packageName;
                    if (pname.equals("team.halva.android.stb.tvplayerplus.release"))
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean openWebPage(Context context, String url, String title, String groupName) {
        return openUrl(context, url, title, groupName, false);
    }

    public static boolean openUrl(Context context, String url, String title, String groupName, boolean isCustomGroup) {
        // The result is discarded. The only effect here is the no-connection toast StartupChecks
        // may post; the URL is opened anyway.
        StartupChecks.isNetworkAvailable();
        // When the preference selects an external browser, the URL is started with ACTION_VIEW.
        // Otherwise the in-app ActivityWebview is used if DeviceInfo reports a WebView, and if it
        // does not, a toast is shown and false is returned.
        if (AppPreferences.isExternalBrowser(context)) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showError(context, R.string.toast_app_open_url);
                return false;
            }
        } else {
            if (DeviceInfo.hasWebView(context)) {
                ActivityWebview.start(context, title, groupName, url, isCustomGroup);
            } else {
                ToastUtils.showError(context, R.string.toast_webview_missing);
                return false;
            }
        }
        return true;
    }

    /**
     * Get the configured value for the package name suffix
     */
    public static String getBuildFlavor(String packageName) {
        // Maps the package-name suffix to an AppConfig value; for example, x.y.release gives
        // AppConfig.getServiceAppId(). A name without one of the five suffixes gives an empty
        // string, and a null name throws.
        if (packageName.endsWith(".debug")) {
            return AppConfig.getDebugValue();
        } else if (packageName.endsWith(".dev")) {
            return AppConfig.getDevValue();
        } else if (packageName.endsWith(".release")) {
            return AppConfig.getServiceAppId();
        } else if (packageName.endsWith(".stable")) {
            return AppConfig.getStableValue();
        } else if (packageName.endsWith(".test")) {
            return AppConfig.getTestValue();
        }
        return "";
    }
}
