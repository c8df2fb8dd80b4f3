/*
 * Holds one snapshot of the update process: a status plus optional progress, downloaded file,
 * message and update data. Factories build the states that carry only a message, and a helper
 * formats the last check time from preferences.
 */
package team.anterra.player.updatework;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

import team.anterra.player.update.model.Update;
import team.anterra.player.util.TimeUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Состояние обновления приложения
 *
 */
public class UpdateState {
    public enum Status {
        idle,
        checked,
        finded,
        downloaded,
        noupdate,
        error
    }

    public Status status;
    public Integer progress;
    public String message;
    public Update update;
    public File file;

    /**
     * Arguments are stored as given, and any of progress, file, message or update may be null; the
     * factories set every field except message to null.
     */
    public UpdateState(Status status, Integer progress, File file, String message, Update update) {
        this.status = status;
        this.progress = progress;
        this.file = file;
        this.message = message;
        this.update = update;
    }

    public static UpdateState ofChecked(String message) {
        return new UpdateState(Status.checked, null, null, message, null);
    }

    public static UpdateState ofError(String message) {
        return new UpdateState(Status.error, null, null, message, null);
    }

    public static UpdateState ofIdle(String message) {
        return new UpdateState(Status.idle, null, null, message, null);
    }

    public static UpdateState empty() {
        return ofIdle(null);
    }

    public boolean isChecked() {
        return status == Status.checked;
    }

    public boolean isDownloaded() {
        return status == Status.downloaded;
    }

    /**
     * Returns true only for checked, finded and downloaded, and every call also writes the status
     * to the log.
     */
    public boolean isActive() {
        Log.w("ANT:UpdateState","state: "+status.name());
        return (
                status != Status.idle
                        && status != Status.noupdate
                        && status != Status.error
        );
    }

    public static String lastCheckTimeText(Context context) {
        Long lastCheckTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("update_app_time", 0L);
        String text = context.getResources().getString(R.string.update_last_check_time);
        // A stored time of 0, the default when the preference is absent, appends the never string
        // in lowercase; otherwise the formatted time is appended to the label.
        text += (lastCheckTime==0) ? context.getResources().getString(R.string.never).toLowerCase() : TimeUtils.formatDateTime(lastCheckTime);
        return text;
    }

}
