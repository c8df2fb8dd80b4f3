package team.anterra.player.applications.installed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import team.anterra.player.ApplicationBase;
import team.anterra.player.FileStorage;
import team.anterra.player.applications.DownloadApkWork;

/**
 * Starts APK downloads of recommended apps and remembers which URLs are still downloading.
 * DownloadApkWork hands the finished file to the package installer and clears the URL here. Each
 * change has the app rows bind their cards again, so a card shows its progress only while its app
 * downloads.
 */
public class AppInstaller {
    private static final Set<String> pending = Collections.synchronizedSet(new HashSet<>());

    public static boolean isDownloading(String url) {
        return pending.contains(url);
    }

    public static void clearPending(String url) {
        pending.remove(url);
        AppFilter.getInstance(ApplicationBase.getAppContext()).publish();
    }

    /**
     * Makes sure the download folder exists before a download writes into it.
     */
    public static void prepare() {
        FileStorage.getDownloadDir().mkdirs();
    }

    public static void download(String url, String packageName) {
        pending.add(url);
        AppFilter.getInstance(ApplicationBase.getAppContext()).publish();
        DownloadApkWork.enqueue(url, packageName);
    }
}
