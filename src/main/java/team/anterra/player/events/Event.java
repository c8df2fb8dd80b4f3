/*
 * Holds one event parsed from the event source JSON and drives how it is shown and handled.
 * fromJson fills the fields from "event-" keys, localized where the text can vary by language, and
 * isValid decides whether the event is kept. showDialog writes a "show_" marker to the "events"
 * preferences before the dialog appears, and each dialog callback removes it, so shouldShow
 * reports a dialog that is still up. Confirming runs applyAction, which stores a "read_" marker,
 * opens the event's URL and may reset the TV interface; isUnread reads that marker back.
 */
package team.anterra.player.events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Window;

import org.json.JSONObject;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class Event {
    public String eventType;
    public int order;

    public String eventId;
    public Boolean refresh;
    public Boolean block;

    public String color;

    public String title;
    public String contentDescription;
    public String buttonPositive;
    public String buttonNegative;
    public String urlValue;
    public String urlValueRef;
    public String urlQr;

    /**
     * An exception stops filling at the failing field, but the event is still returned with later
     * fields left at their defaults; callers rely on isValid to drop incomplete ones.
     */
    public static Event fromJson(Context context, JSONObject jsonItem, String prefix) {
        Event event = new Event();
        String locale = DeviceInfo.getLanguage(context);
        try {
            event.eventType = JsonFieldReader.getString(jsonItem, "event-type", null);
            // The type is namespaced by the source's prefix: prefix "news" and type "promo" give
            // "news-promo", an empty prefix gives "-promo", and a missing type stays null.
            if (!TextUtils.isEmpty(event.eventType)) {
                event.eventType = prefix.concat("-").concat(event.eventType);
            }
            event.order = JsonFieldReader.getInt(jsonItem, "event-order", 0);

            event.eventId = JsonFieldReader.getString(jsonItem, "event-id", null);
            event.refresh = JsonFieldReader.getBoolean(jsonItem, "event-refresh", false);
            event.block = JsonFieldReader.getBoolean(jsonItem, "event-block", false);

            event.color = JsonFieldReader.getLocalizedString(jsonItem, "event-color", locale, null);

            event.title = JsonFieldReader.getLocalizedString(jsonItem, "event-title", locale, null);
            event.contentDescription = JsonFieldReader.getLocalizedString(jsonItem, "event-content_description", locale, null);

            event.buttonPositive = JsonFieldReader.getLocalizedString(jsonItem, "event-button_positive", locale, null);
            event.buttonNegative = JsonFieldReader.getLocalizedString(jsonItem, "event-button_negative", locale, null);
            event.urlValue = JsonFieldReader.getLocalizedString(jsonItem, "event-url_value", locale, null);
            event.urlValueRef = JsonFieldReader.getLocalizedString(jsonItem, "event-url_value_ref", locale, null);
            event.urlQr = JsonFieldReader.getLocalizedString(jsonItem, "event-url_qr", locale, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return event;
    }

    /**
     * Removes both read and shown markers, so every valid event counts as unread again.
     */
    public static void clearAll(Context context) {
        context.getSharedPreferences("events", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Drops the shown markers of every event: no dialog of an earlier run is up any more.
     */
    public static void clearAllShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("events", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("show_")) editor.remove(key);
        }
        editor.apply();
    }

    /**
     * The eventId itself is stored as the value, and shouldShow compares against it rather than
     * only testing for the key.
     */
    private void markShown(Context context) {
        getPreferences(context).edit().putString("show_" + eventId, eventId).apply();
    }

    /**
     * True while the event's dialog is up: markShown stored eventId under "show_" and clearShown
     * has not removed it yet; with no entry the result is false.
     */
    public boolean shouldShow(Context context) {
        boolean shouldShow = false;
        if (isValid()) {
            SharedPreferences sharedPreferences = getPreferences(context);
            if (sharedPreferences.contains("show_".concat(eventId))) {
                shouldShow = sharedPreferences.getString("show_".concat(eventId), "").equals(eventId);
            }
        }

        return shouldShow;
    }

    /**
     * Starts from unread and turns false only when a "read_" entry holds exactly this eventId; an
     * invalid event or a null context yields false.
     */
    public boolean isUnread(Context context) {
        boolean unread = false;
        if (isValid() && context != null) {
            unread = true;
            SharedPreferences sharedPreferences = getPreferences(context);
            if (sharedPreferences.contains("read_".concat(eventId))) {
                unread = !sharedPreferences.getString("read_".concat(eventId), "").equals(eventId);
            }
        }

        return unread;
    }

    /**
     * The event is marked read before the URL is opened. The URL step runs when any of the three
     * URL fields is set, and the QR value falls back to the joined urlValue and urlValueRef when
     * urlQr is empty.
     */
    public void applyAction(Context context) {
        markRead(context);

        if (!TextUtils.isEmpty(urlValue) || !TextUtils.isEmpty(urlValueRef) || !TextUtils.isEmpty(urlQr)) {
            ApplicationBase.openResolvedUrl(context, title, contentDescription, urlValue, urlValueRef,
                    TextUtils.isEmpty(urlQr) ? StringUtils.join(new String[]{urlValue, urlValueRef}): urlQr );
        }
        if (refresh) {
            ActivityMain.sendResetTvInterfaceBroadcast(context);
        }
    }

    public void clearShown(Context context) {
        getPreferences(context).edit().remove("show_" + eventId).apply();
    }

    public void markRead(Context context) {
        getPreferences(context).edit().putString("read_" + eventId, eventId).apply();
    }

    public void show(Context context) {
        showDialog(context, null, null);
    }

    /**
     * Type, id and title are all required; EventSource.parse drops any event missing one of them.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(eventType) && !TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(title);
    }

    /**
     * A null context falls back to the application context, so the markers land in the same
     * "events" file either way.
     */
    public SharedPreferences getPreferences(Context context) {
        if (context != null) {
            return context.getSharedPreferences("events", Context.MODE_PRIVATE);
        } else {
            return ApplicationBase.getAppContext().getSharedPreferences("events", Context.MODE_PRIVATE);
        }
    }

    /**
     * context must be non-null here, because it is used for the default button text before
     * getPreferences could fall back.
     */
    public void showDialog(Context context, DialogHelper.DialogCallback dialogCallback, DialogHelper.ConfirmCallback confirmCallback) {
        String buttonPositiveText = context.getString(R.string.ok);
        if (!TextUtils.isEmpty(buttonPositive)) {
            buttonPositiveText = buttonPositive;
        }
        Event event = this;

        // The shown marker is written before the dialog is built, so shouldShow already reports
        // true while the dialog is on screen.
        markShown(context);
        if (confirmCallback == null) {
            // Default single-button callbacks: confirming applies the action, while dismissing
            // only clears the shown marker and leaves the event unread.
            confirmCallback = new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    event.clearShown(context);
                    applyAction(context);
                }

                @Override
                public void onDismiss() {
                    event.clearShown(context);
                }
            };
        }

        if (dialogCallback == null) {
            dialogCallback = new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    event.clearShown(context);
                    applyAction(context);
                }

                @Override
                public void onCancel() {
                    event.clearShown(context);
                    // A blocking event closes the application when declined
                    if (block) {
                        System.exit(0);
                    } else {
                        // Declining a non-blocking event marks it read without running its action.
                        markRead(context);
                    }
                }

                @Override
                public void onDismiss() {
                    event.clearShown(context);
                }
            };
        }

        AlertDialog alertDialog = null;
        // A negative button label selects the two-button dialog with dialogCallback; otherwise the
        // one-button confirm dialog with confirmCallback is used, so only one callback is attached
        // per call.
        if (!TextUtils.isEmpty(buttonNegative)) {
            alertDialog = DialogHelper.showDialog(context, title, contentDescription, buttonPositiveText, buttonNegative, dialogCallback);
        } else {
            alertDialog = DialogHelper.showConfirmDialog(context, title, contentDescription, buttonPositiveText, confirmCallback);
        }

        Window window = alertDialog.getWindow();
        // Only the four names below change the background; any other color value keeps the
        // dialog's default.
        if (UrlUtils.isLollipopOrLater() && window != null && !TextUtils.isEmpty(color)) {
            switch (color) {
                case "gray":
                    window.setBackgroundDrawableResource(R.color.base_toast_notification);
                    break;
                case "red":
                    window.setBackgroundDrawableResource(R.color.base_toast_error);
                    break;
                case "blue":
                    window.setBackgroundDrawableResource(R.color.base_toast_warning);
                    break;
                case "green":
                    window.setBackgroundDrawableResource(R.color.base_toast_debug);
                    break;
            }
        }

        // A blocking dialog cannot be cancelled by the back key or an outside touch, so the
        // buttons are the only way out.
        if (block) {
            alertDialog.setCancelable(false);
        }
    }
}
