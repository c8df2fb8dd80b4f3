/*
 * Resolves every path the app uses against the application context from ApplicationBase: named
 * files sit in the internal files folder, downloads in the external downloads folder with an
 * internal "download" folder as fallback, log folders under the files folder, and one fixed temp
 * file in the cache folder. getDownloadDir, getLogcatDir and getEngineLogsDir create their folder
 * on each call through folder(), so callers get an existing directory without a setup step; the
 * plain file getters only build paths. readText and writeText move UTF-8 text and report failure
 * as null or false instead of throwing.
 */
package team.anterra.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The app's files: source caches and other data by name in the app's files folder, downloads in
 * its external downloads folder, logs and exports in their own folders, temporary files in the
 * cache folder.
 */
public class FileStorage {

    /**
     * Most helpers resolve paths through the application context, so only prepareStorage and
     * clearCache need one passed in.
     */
    private static Context context() {
        return ApplicationBase.getAppContext();
    }

    private static File folder(File parent, String name) {
        File folder = new File(parent, name);
        // The result of mkdirs is ignored because it is false both when the folder already exists
        // and when creation fails; the File is returned either way, and a failed creation shows up
        // only when something is written into it.
        folder.mkdirs();
        return folder;
    }

    public static File getStorageDir() {
        return context().getFilesDir();
    }

    /**
     * The name is resolved against the files folder, so a name with separators points into
     * subfolders, and those must already exist before a write.
     */
    public static File getFile(String name) {
        return new File(getStorageDir(), name);
    }

    public static boolean exists(String name) {
        return getFile(name).exists();
    }

    public static boolean isLocalFile(String path) {
        // isFile is false for directories and missing paths, so a URL or a folder path gives
        // false.
        return path != null && new File(path).isFile();
    }

    /**
     * Null when the file is missing or can't be read.
     */
    public static String readText(String name) {
        return readText(getFile(name));
    }

    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                // read returns -1 at end of stream, and the loop stops on any count that is not
                // above zero.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Decoding only after the whole file is buffered keeps multi-byte UTF-8 characters
            // that straddle two 8192-byte reads intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null text writes an empty file. False when it can't be written.
     */
    public static boolean writeText(String name, String text) {
        try {
            // FileOutputStream truncates an existing file, so the text replaces the old content
            // rather than being appended.
            FileOutputStream out = new FileOutputStream(getFile(name));
            try {
                out.write((text != null ? text : "").getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String name) {
        return getFile(name).delete();
    }

    public static File getTempFile() {
        // Every call returns the same path, so any two users of the temp file share it.
        return new File(context().getCacheDir(), "temp");
    }

    public static File getEpgFile() {
        return getFile("epg.xml");
    }

    public static File getDownloadDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // "download" folder is used then; the external path is rebuilt through folder() so the
        // directory is created if needed.
        File external = context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return external != null ? folder(external.getParentFile(), external.getName()) : folder(context().getFilesDir(), "download");
    }

    public static File getDownloadFile(String name) {
        return new File(getDownloadDir(), name);
    }

    public static File getUpdateApkFile() {
        return new File(getDownloadDir(), "update.apk");
    }

    public static File getLogcatDir() {
        return folder(context().getFilesDir(), "logcat");
    }

    public static File getLogcatZipFile() {
        return new File(getLogcatDir(), "logcat.zip");
    }

    public static File getEngineLogsDir() {
        return folder(context().getFilesDir(), "enginelogs");
    }

    public static File getEngineLogZipFile() {
        return new File(context().getFilesDir(), "logs.zip");
    }

    public static File getDbExportZipFile() {
        return new File(context().getFilesDir(), "databases.zip");
    }

    /**
     * Makes the downloads folder and asks for the storage permission when it is not granted yet.
     */
    public static void prepareStorage(Activity activity, int requestCode) {
        // Called only for its side effect of creating the downloads folder.
        getDownloadDir();
        // Storage is a runtime permission only from API 23 (M); below that it is granted at
        // install. The answer arrives in the activity's onRequestPermissionsResult with this
        // requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Empties the cache folder.
     */
    public static void clearCache(Context context) {
        // listFiles returns null when the folder is missing or can't be listed, which leaves
        // nothing to delete.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteTree(file);
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; for a plain file
     * listFiles returns null and only the file itself is deleted. Failed deletes are ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
