/*
 * Supplies the update prompt for App Center Distribute in place of the SDK's own dialog. When
 * Distribute reports a release, onReleaseAvailable builds a non-cancelable AlertDialog whose
 * message text depends on whether the update is mandatory. Its buttons report the user's choice
 * back through Distribute.notifyUpdateAction. The optional ConfirmCallback hears onConfirm just
 * before the dialog is shown and onDismiss only when the user postpones. Release notes open in a
 * separate DialogHelper dialog without closing the prompt.
 */
package team.anterra.player.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;

import androidx.work.WorkManager;

import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.DistributeListener;
import com.microsoft.appcenter.distribute.ReleaseDetails;

import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.DialogHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class UpdateDialog implements DistributeListener {

    /**
     * Optional callback; when null, both notification points are skipped.
     */
    DialogHelper.ConfirmCallback dismissListener;

    public UpdateDialog(DialogHelper.ConfirmCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public boolean onReleaseAvailable(final Activity activity, final ReleaseDetails details) {
        final String version = details.getShortVersion();
        final String releaseNotes = details.getReleaseNotes();

        /* Build dialog. */
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(CapsUtils.maybeUpperCaseText(activity, activity.getString(R.string.appcenter_distribute_update_dialog_title)));
        String messageFormat = details.isMandatoryUpdate() ? activity.getString(R.string.appcenter_distribute_update_dialog_message_mandatory) : activity.getString(R.string.appcenter_distribute_update_dialog_message_optional);
        builder.setMessage(CapsUtils.maybeUpperCase(activity, formatMessage(messageFormat, activity, details)));
        // Before the download starts, background jobs queued under these three WorkManager tags
        // are cancelled. Then the download choice is handed to Distribute.
        builder.setPositiveButton(R.string.appcenter_distribute_update_dialog_download, (dialog, which) -> {
            WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
            WorkManager.getInstance().cancelAllWorkByTag("work_deleteonexit");
            WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");
            Distribute.notifyUpdateAction(-1);
        });
        // Only optional updates get a postpone button. For a mandatory one, download is the only
        // way out, because setCancelable(false) also blocks back and outside taps.
        if (!details.isMandatoryUpdate()) {
            builder.setNegativeButton(R.string.appcenter_distribute_update_dialog_postpone, (dialog, which) -> {
                Distribute.notifyUpdateAction(-2);
                if (dismissListener != null)
                    dismissListener.onDismiss();
            });
        }
        if (!TextUtils.isEmpty(releaseNotes) && details.getReleaseNotesUrl() != null) {
            // The listener given here is empty on purpose. The real handler is attached to the
            // button after show(), because a builder listener would close the prompt when the
            // notes are opened.
            builder.setNeutralButton(R.string.appcenter_distribute_update_dialog_view_release_notes, (dialog, which) -> {
            });
        }
        builder.setCancelable(false);

        /* Show dialog. */
        AlertDialog alertDialog = null;
        // onConfirm runs before the dialog is built, so it fires even if showing then fails. A
        // BadTokenException from show(), raised when the activity's window is no longer usable, is
        // only logged.
        try {
            if (dismissListener != null)
                dismissListener.onConfirm();
            alertDialog = builder.create();
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

        // AlertDialog buttons exist only once the dialog has been shown. Setting the neutral
        // button's OnClickListener directly replaces the builder's auto-dismissing handler, so the
        // notes dialog opens on top of the still-visible prompt.
        if (alertDialog != null && !TextUtils.isEmpty(releaseNotes) && details.getReleaseNotesUrl() != null) {
            Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(v -> DialogHelper.showDialog(activity, activity.getString(R.string.version) + " " + version, releaseNotes));
        }

        // Returning true tells Distribute that this listener has taken over the release UI, so the
        // SDK shows no default dialog.
        return true;
    }

    /**
     * The app name comes from App Center's AppNameHelper. The chosen format string decides which
     * of the three arguments it uses, and String.format ignores any extra ones.
     */
    private String formatMessage(String messageFormat, Activity activity, ReleaseDetails details) {
        String appName = com.microsoft.appcenter.utils.AppNameHelper.getAppName(activity);
        // Placeholders are filled in this order: app name, then details.getShortVersion(), then details.getVersion().
        return String.format(messageFormat, appName, details.getShortVersion(), details.getVersion());
    }

}
