package team.anterra.player.cards;

import android.content.pm.PackageInfo;

/**
 * An app installed on the device, shown as an AppCard.
 */
public class AppInfo {
    private final PackageInfo packageInfo;

    public AppInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }
}
