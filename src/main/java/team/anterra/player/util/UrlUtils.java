/*
 * Static helpers that share no state and have no required call order. They classify strings as
 * URLs or local files, look up array indexes, convert units, tint drawables, cancel tasks, and
 * read and copy files. They also read and write the clipboard, send key events from a worker
 * thread, and decide whether an overlay screen should close once the app leaves the foreground.
 */
package team.anterra.player.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * URL and file checks, the clipboard, and small helpers for views, tasks and the platform.
 */
public class UrlUtils {

    /**
     * LOLLIPOP is API level 21.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMainThread() {
        // Threads without a Looper get null here, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A URL with a scheme other than file and a host, e.g. http://host/list.m3u.
     */
    public static boolean isUrl(String url) {
        return url != null && url.trim().matches("(?i)^(?!file:)[a-z][a-z0-9+.-]*://[^/\\s]+.*");
    }

    /**
     * An absolute path of the device, not a URL.
     */
    public static boolean isLocalPath(String path) {
        // Only a leading slash is checked; the path need not exist.
        return path != null && path.trim().startsWith("/");
    }

    public static boolean isValidFile(String path) {
        if (path == null) return false;
        File file = new File(path.trim());
        // The trimmed path must be a readable regular file; directories give false.
        return file.isFile() && file.canRead();
    }

    public static boolean isValidPath(String path) {
        // The path is not trimmed, and directories count as valid.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * A URL passes on its form alone, while a local value must be a readable file.
     */
    public static boolean isValidUrlOrFile(String value) {
        return isUrl(value) || isValidFile(value);
    }

    public static boolean isValidSourceName(String name) {
        // Whitespace-only names are rejected.
        return name != null && !name.trim().isEmpty();
    }

    /**
     * The index of the value, or the default when it is not there.
     */
    public static int indexOf(String[] values, String value, int defaultIndex) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // The first match wins, so with duplicates the lowest index is returned.
                if (values[i].equals(value)) return i;
            }
        }
        return defaultIndex;
    }

    public static int indexOf(int[] values, int value, int defaultIndex) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) return i;
            }
        }
        return defaultIndex;
    }

    public static float round(float value, int decimals) {
        float scale = (float) Math.pow(10, decimals);
        // The value is scaled by 10^decimals, rounded, and scaled back; for example,
        // round(1.2345f, 1) computes 12.345, rounds to 12 and gives 1.2.
        return Math.round(value * scale) / scale;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 1.5 dp at density 1.5 is 2.25 px, which becomes 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) return null;
        // mutate keeps the tint off other drawables that share this one's state; callers must use
        // the returned wrapper.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static boolean canScroll(View view) {
        // True if the view can scroll at all, down (1) or up (-1).
        return view.canScrollVertically(1) || view.canScrollVertically(-1);
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            // Passing true interrupts a running task as well as stopping a pending one.
            task.cancel(true);
        }
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, Exception e) {
        // A null exception is logged with the message "null".
        Log.e(tag, String.valueOf(e), e);
    }

    /**
     * The text of a raw resource; null when it can't be read.
     */
    public static String readRawResource(Context context, int resId) {
        try {
            InputStream in = context.getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // All bytes are collected before decoding as UTF-8, so multi-byte characters split
            // across buffer reads stay intact.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean copyFile(File from, File to) {
        try {
            // Both streams close even on failure; an existing destination is overwritten.
            try (FileInputStream in = new FileInputStream(from);
                 FileOutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the files in the folder, the folder stays.
     */
    public static void deleteFiles(File folder) {
        // Subfolders and their contents are left alone, and failed deletes are ignored.
        File[] files = folder != null ? folder.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) file.delete();
            }
        }
    }

    public static boolean hasClipboardText(Context context) {
        return !TextUtils.isEmpty(getClipboardText(context));
    }

    /**
     * The clipboard's text, trimmed; "" when there is none.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is read; coerceToText turns non-text items such as URIs into
        // text.
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
            if (text != null) return text.toString().trim();
        }
        return "";
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Sends the key to the app's focused window, off the main thread as Instrumentation needs.
     */
    public static void sendKeyCode(final int keyCode) {
        // Each call starts its own thread, and sendKeyDownUpSync blocks until the key is handled.
        // Failures such as missing permission to inject are only printed.
        new Thread(() -> {
            try {
                new Instrumentation().sendKeyDownUpSync(keyCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public static boolean isAppInBackground(Application application) {
        // getMyMemoryState fills in this process's importance. Anything other than foreground or
        // visible counts as background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * An overlay screen closes when it stops because the app went to the background or the screen
     * went off.
     */
    public static boolean shouldCloseOnStop(Activity activity) {
        // The screen closes when the app is in the background, or when the device is not
        // interactive, meaning the screen is off.
        return isAppInBackground(activity.getApplication()) || !DeviceInfo.isInteractive(activity);
    }

    /**
     * Gives the guidance texts the app's fonts and caps, as the settings screens have them.
     */
    public static void applyGuidanceStyle(Activity activity, GuidanceStylist stylist) {
        // Each of the three views may be null, so each one is styled on its own.
        if (stylist == null) return;
        if (stylist.getBreadcrumbView() != null) FontHelper.applyDefaultFont(stylist.getBreadcrumbView());
        if (stylist.getTitleView() != null) FontHelper.applyRegularCaps(stylist.getTitleView());
        if (stylist.getDescriptionView() != null) FontHelper.applyLightCaps(stylist.getDescriptionView());
    }
}
