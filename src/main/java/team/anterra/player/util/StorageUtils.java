package team.anterra.player.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's storage roots for the file browser: the primary shared storage and any removable
 * card.
 */
public class StorageUtils {
    public static String primarySdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String secondarySdCardPath = System.getenv("SECONDARY_STORAGE");

    /**
     * The root of each mounted storage volume, found from the app's own folder on it.
     */
    public static ArrayList<String> getStorageDirectories(Context context) {
        ArrayList<String> result = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            int android = path.indexOf("/Android/data/");
            String root = android > 0 ? path.substring(0, android) : path;
            if (new File(root).canRead() && !result.contains(root)) {
                result.add(root);
            }
        }
        return result;
    }
}
