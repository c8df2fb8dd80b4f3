package team.anterra.player.applications.installed;

import java.util.HashSet;

import team.anterra.player.FileStorage;
import team.anterra.player.applications.DownloadApkWork;

/**
 * Starts APK downloads of recommended apps and remembers which URLs are still downloading.
 * DownloadApkWork hands the finished file to the package installer and clears the URL here.
 */
public class AppInstaller {
    private static final HashSet<String> pending = new HashSet<>();

    public static synchronized boolean isDownloading(String url) {
        return pending.contains(url);
    }

    public static synchronized void clearPending(String url) {
        pending.remove(url);
    }

    /**
     * Makes sure the download folder exists before a download writes into it.
     */
    public static void prepare() {
        FileStorage.getDownloadDir().mkdirs();
    }

    public static synchronized void download(String url, String packageName) {
        pending.add(url);
        DownloadApkWork.enqueue2(url, packageName);
    }
}
