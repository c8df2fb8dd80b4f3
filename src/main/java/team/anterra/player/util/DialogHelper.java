/*
 * Builds and shows platform AlertDialogs and returns them so callers can dismiss them later. The
 * overloads fill in defaults (no icon, cancelable, no fallback, plain input) and forward to one
 * full version each. The input dialogs replace the positive button's click handler once the dialog
 * is shown, which keeps the dialog open while the callback's validate rejects the text. The
 * feedback dialog reuses the input dialog and attaches the typed text to the last Sentry event.
 */
package team.anterra.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.sentry.Sentry;
import io.sentry.UserFeedback;
import io.sentry.protocol.SentryId;

import team.anterra.player.AppPreferences;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * The app's AlertDialogs: messages, confirmations, text input, progress, QR links and crash
 * feedback.
 */
public class DialogHelper {

    /**
     * onConfirm runs on the positive button. onDismiss runs whenever the dialog goes away,
     * including right after onConfirm.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onDismiss();
    }

    /**
     * onConfirm for the positive button, onCancel for the negative one, onDismiss whenever the
     * dialog goes.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();

        void onDismiss();
    }

    /**
     * submit is called, and the dialog closes, only when validate accepts the text.
     */
    public interface InputCallback {
        /**
         * Called on each positive click with the current text. Returning false leaves the dialog
         * open for another try.
         */
        boolean validate(String input);

        void submit(String input);

        /**
         * Runs for the negative button and when the dialog is cancelled.
         */
        void onCancel();
    }

    /**
     * Same contract as InputCallback, with both fields' texts passed in display order.
     */
    public interface TwoInputCallback {
        boolean validate(String in1, String in2);

        void submit(String in1, String in2);

        void onCancel();
    }

    /**
     * A plain message with an OK button that only closes it; nothing is notified.
     */
    public static AlertDialog showDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Defaults to no icon and a cancelable dialog.
     */
    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative, DialogCallback callback) {
        return showDialog(context, title, message, positive, negative, 0, true, callback);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative, boolean cancelable, DialogCallback callback) {
        return showDialog(context, title, message, positive, negative, 0, cancelable, callback);
    }

    /**
     * A null callback is allowed, since each listener checks for it.
     */
    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative,
                                         int iconRes, boolean cancelable, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (dialog, which) -> {
                    if (callback != null) callback.onConfirm();
                });
        // An empty or null label leaves only the positive button. onCancel is tied to the negative
        // button alone, so a cancel by back press reports just onDismiss.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (callback != null) callback.onCancel();
            });
        }
        // 0 is never a valid resource id, so it serves as "no icon".
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        // This also fires after either button, because a button click dismisses the dialog.
        // Callers therefore get onConfirm or onCancel, followed by onDismiss.
        builder.setOnDismissListener(dialog -> {
            if (callback != null) callback.onDismiss();
        });
        return builder.show();
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, ConfirmCallback callback) {
        // Uses the platform OK label as the button text.
        return showConfirmDialog(context, title, message, context.getString(android.R.string.ok), callback);
    }

    /**
     * There is only a positive button. onDismiss follows onConfirm, and it also fires alone when
     * the dialog is cancelled.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive, final ConfirmCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    if (callback != null) callback.onConfirm();
                })
                .setOnDismissListener(dialog -> {
                    if (callback != null) callback.onDismiss();
                })
                .show();
    }

    /**
     * A message with a button that copies copyText to the clipboard.
     */
    public static AlertDialog showCopyableMessage(Context context, String title, String message) {
        // Copies exactly the text that is shown.
        return showCopyableMessage(context, title, message, message);
    }

    public static AlertDialog showCopyableMessage(final Context context, String title, String message, final String copyText) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.copy, (dialog, which) -> {
                    // The neutral button also closes the dialog after copying.
                    UrlUtils.copyText(context, copyText);
                    ToastUtils.showWarning(context, R.string.copied);
                })
                .show();
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    /**
     * Shows the message and the link text to scan or type on another device.
     */
    public static AlertDialog showQrDialog(Context context, String title, String link, String message, boolean cancelable) {
        // The link is added after a blank line unless it is empty or equal to the message, in
        // which case the message alone is shown.
        String text = TextUtils.isEmpty(link) || link.equals(message) ? message : message + "\n\n" + link;
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static AlertDialog showInputDialog(Context context, String title, String description, String hint,
                                              String positive, String negative, String value, InputCallback callback) {
        // Passes no fallback and inputType 0, so the field stays plain text.
        return showInputDialog(context, title, description, hint, positive, negative, value, null, 0, callback);
    }

    public static AlertDialog showInputDialog(Context context, String title, String description, String hint,
                                              String positive, String negative, String value, int inputType, InputCallback callback) {
        return showInputDialog(context, title, description, hint, positive, negative, value, null, inputType, callback);
    }

    /**
     * fallbackValue, the value that applies when the field is left empty, is shown as the hint in
     * place of hint. An inputType of 0 or less keeps the plain text input.
     */
    public static AlertDialog showInputDialog(Context context, String title, String description, String hint,
                                              String positive, String negative, String value, String fallbackValue,
                                              int inputType, final InputCallback callback) {
        final EditText input = createInput(context, TextUtils.isEmpty(fallbackValue) ? hint : fallbackValue, value, inputType);
        LinearLayout layout = createLayout(context);
        layout.addView(input);
        // The positive button gets no listener here because a builder listener always dismisses;
        // its real handler is set in the show listener below. callback must not be null, since
        // every path calls it unchecked.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setView(layout)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .create();
        // The buttons exist only once the dialog is shown, hence the show listener.
        dialog.setOnShowListener(d -> {
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                String text = input.getText().toString();
                if (callback.validate(text)) {
                    // Dismiss runs before submit, so the dialog is already closing when submit
                    // runs.
                    dialog.dismiss();
                    callback.submit(text);
                }
            });
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog showTwoInputDialog(Context context, String title, String description, String hint1, String hint2,
                                                 String positive, String negative, String value1, String value2,
                                                 int inputType1, int inputType2, final TwoInputCallback callback) {
        // Each field takes its own hint, value and input type; there is no fallback form here.
        final EditText input1 = createInput(context, hint1, value1, inputType1);
        final EditText input2 = createInput(context, hint2, value2, inputType2);
        LinearLayout layout = createLayout(context);
        layout.addView(input1);
        layout.addView(input2);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setView(layout)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .create();
        // Uses the same deferred handler as the single-input dialog: both texts are read on each
        // click, and the dialog stays open until validate accepts the pair.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text1 = input1.getText().toString();
            String text2 = input2.getText().toString();
            if (callback.validate(text1, text2)) {
                dialog.dismiss();
                callback.submit(text1, text2);
            }
        }));
        dialog.show();
        return dialog;
    }

    /**
     * Asks what happened before the last crash and sends it as user feedback on the crash report.
     * The callback may be null.
     */
    public static AlertDialog showFeedbackDialog(final Activity activity, final DialogCallback callback) {
        // A multi-line text field, empty to start, with the problem prompt as its hint. validate
        // always accepts, so even empty text closes the dialog.
        return showInputDialog(activity, activity.getString(R.string.setting_debug_emaillogcat_crashreport_title), null,
                activity.getString(R.string.setting_emaillogcat_problem), activity.getString(R.string.send),
                activity.getString(R.string.cancel), "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                new InputCallback() {
                    @Override
                    public boolean validate(String input) {
                        return true;
                    }

                    @Override
                    public void submit(String input) {
                        // Sentry's last event id from this process is preferred. When there is
                        // none, the id kept in preferences is used instead.
                        SentryId id = Sentry.getLastEventId();
                        String lastId = AppPreferences.getSentryLastId(activity);
                        if ((id == null || SentryId.EMPTY_ID.equals(id)) && !TextUtils.isEmpty(lastId)) {
                            id = new SentryId(lastId);
                        }
                        // Feedback is sent only with a real event id and some text. The email
                        // preference goes along with it, empty when unset.
                        if (id != null && !SentryId.EMPTY_ID.equals(id) && !TextUtils.isEmpty(input)) {
                            UserFeedback feedback = new UserFeedback(id);
                            feedback.setComments(input);
                            feedback.setEmail(AppPreferences.getStringPref(activity, "email", ""));
                            Sentry.captureUserFeedback(feedback);
                        }
                        // The callback hears onConfirm then onDismiss, whether or not anything was
                        // sent.
                        if (callback != null) {
                            callback.onConfirm();
                            callback.onDismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is reported as onCancel then onDismiss, mirroring submit.
                        if (callback != null) {
                            callback.onCancel();
                            callback.onDismiss();
                        }
                    }
                });
    }

    /**
     * A vertical stack with 20 dp of side padding, converted to pixels through UrlUtils.dpToPx.
     */
    private static LinearLayout createLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = UrlUtils.dpToPx(context, 20);
        layout.setPadding(padding, 0, padding, 0);
        return layout;
    }

    private static EditText createInput(Context context, String hint, String value, int inputType) {
        EditText input = new EditText(context);
        // The field is single-line unless the type carries the multi-line flag. A type of 0 or
        // less is not applied, leaving the EditText's default input type.
        input.setSingleLine((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        if (inputType > 0) {
            input.setInputType(inputType);
        }
        input.setHint(hint);
        input.setText(value);
        // Moves the cursor to the end of the prefilled text; a null value leaves the cursor unset.
        if (value != null) {
            input.setSelection(value.length());
        }
        return input;
    }
}
