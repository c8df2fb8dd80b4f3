/*
 * Shows colored toasts for error, warning, notification and debug levels. Each post* variant posts
 * to the main looper through a Handler, so it can be called from background threads. Every path
 * ends in showToast, which uses the application context, tints the view from c.makeText with the
 * level's color, keeps the last made object in the static field toast, and logs the text under a
 * level tag. Error toasts cancel the previous one before appearing; other levels do not.
 * buildMessage assembles a main, detail and extra text for these calls.
 */
package team.anterra.player.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import i.a.a.a.c;

import team.halva.android.stb.tvplayerplus.release.R;

public class ToastUtils {

    /**
     * Shared by all calls and replaced on every shown toast. It is kept so that the next error can
     * cancel whatever is currently showing.
     */
    static c toast;

    public static void showError(Context context, final int msgResId) {
        showErrorText(context, context.getResources().getString(msgResId));
    }

    /**
     * The Runnable captures the caller's context and resource id and resolves the string later, on
     * the main thread.
     */
    public static void postError(final Context context, final int msgResId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showError(context, msgResId);
            }
        });
    }

    public static void showNotification(Context context, final int msgResId) {
        showNotificationText(context, context.getResources().getString(msgResId));
    }

    /**
     * This shows the toast at once on the calling thread.
     */
    public static void showWarning(final Context context, final int msgResId) {
        showWarning(context, context.getResources().getString(msgResId));
    }

    public static void postWarning(final Context context, final int msgResId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showWarning(context, msgResId);
            }
        });
    }
    public static void postNotification(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showNotificationText(context, text);
            }
        });
    }

    public static void showWarning(Context context, final String text) {
        showToast(context, R.color.base_toast_warning, text, "TOAST*WARNING", Toast.LENGTH_SHORT);
    }

    public static void postWarningText(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showWarning(context, text);
            }
        });
    }

    public static void showDebug(Context context, final String text) {
        showToast(context, R.color.base_toast_debug, text, "TOAST*DEBUG", Toast.LENGTH_SHORT);
    }

    public static void postDebug(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDebug(context, text);
            }
        });
    }

    public static void showErrorText(Context context, final String text) {
        showToast(context, R.color.base_toast_error, text, "TOAST*ERROR", Toast.LENGTH_LONG);
    }

    public static void postErrorText(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showErrorText(context, text);
            }
        });
    }

    public static void showNotificationText(Context context, final String text) {
        showToast(context, R.color.base_toast_notification, text, "TOAST*NOTIFICATION", Toast.LENGTH_SHORT);
    }

    /**
     * main must be non-null, because StringBuilder rejects a null String. The extra text is
     * appended only in debug mode. For example, ("Load failed", "timeout", "trace") outside debug
     * mode gives "Load failed: \ntimeout", and ("Load failed", null, null) gives just "Load
     * failed".
     */
    public static String buildMessage(String main, String detail, String moreinfo) {
        StringBuilder sb = new StringBuilder(main);
        boolean needDetails = !TextUtils.isEmpty(detail);
        boolean needTechDetails = DeviceInfo.isDebugMode() && !TextUtils.isEmpty(moreinfo);
        if (needDetails || needTechDetails)
            sb.append(": ");
        if (needDetails) {
            sb.append("\n");
            sb.append(detail);
        }
        if (needTechDetails) {
            sb.append("\n");
            sb.append(moreinfo);
        }
        return sb.toString();
    }

    /**
     * A null context returns at once, without logging. Any exception while showing is printed and
     * swallowed, so callers never see a failure.
     */
    public static void showToast(Context context, int id_color, String text, String tag, int length)
    {
        if (context == null)
            return;

        final Context appcontext = context.getApplicationContext();
        try {
            // The exact text "0" is never displayed, but it is still logged below.
            if (!"0".equalsIgnoreCase(text)) {
                // Only errors cancel the previous toast, so a new error replaces whatever is
                // showing. Warnings and notifications may overlap earlier ones. A failure in
                // cancel() is ignored.
                if (tag.equals("TOAST*ERROR")) {
                    if (toast != null) {
                        try {
                            toast.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                int color = appcontext.getResources().getColor(id_color);
                toast = c.makeText(appcontext, text, length);
                // The view can be null, so tinting is skipped in that case and the toast shows
                // with its default background.
                if (toast.getView() != null)
                    ViewCompat.setBackgroundTintList(toast.getView(), ColorStateList.valueOf(color));
                toast.setDuration(length);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the text is logged even when it was "0" or showing it
        // failed.
        Log.w(tag, text);
    }
}
