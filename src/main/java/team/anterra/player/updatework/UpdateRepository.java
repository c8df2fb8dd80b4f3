package team.anterra.player.updatework;

import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

import java.io.File;

import team.anterra.player.ApplicationBase;
import team.anterra.player.update.model.Update;
import team.anterra.player.util.DeviceInfo;

/**
 * Process-wide LiveData of the update flow's state. The update found by the last check is kept
 * beside it, so every state posted afterwards carries it; a downloaded file goes to the installer.
 */
public class UpdateRepository extends MutableLiveData<UpdateState> {
    private static UpdateRepository instance;
    private static volatile Update update;

    private UpdateRepository() {
        publish(UpdateState.empty());
    }

    public static synchronized UpdateRepository getInstance() {
        if (instance == null) {
            instance = new UpdateRepository();
        }
        return instance;
    }

    /**
     * Back to idle, forgetting the update found.
     */
    public void reset() {
        update = null;
        publish(UpdateState.empty());
    }

    private void publish(UpdateState state) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(state);
        } else {
            postValue(state);
        }
    }

    public static boolean hasUpdate() {
        return update != null;
    }

    public static void setUpdate(Update newUpdate) {
        update = newUpdate;
    }

    public static void postStatusMessage(UpdateState.Status status, String message) {
        getInstance().postValue(new UpdateState(status, null, null, message, update));
    }

    public static void postStatus(UpdateState.Status status) {
        postStatusMessage(status, null);
    }

    public static void postProgress(UpdateState.Status status, int progress) {
        getInstance().postValue(new UpdateState(status, progress, null, null, update));
    }

    /**
     * Posts the finished download and hands the file to the package installer.
     */
    public static void setDownloadedFile(File file) {
        getInstance().postValue(new UpdateState(UpdateState.Status.downloaded, null, file, null, update));
        DeviceInfo.installApk(ApplicationBase.getAppContext(), file);
    }

    /**
     * A download runs while the state is downloaded without a file.
     */
    public static boolean isDownloading() {
        UpdateState state = getInstance().getValue();
        return state != null && state.status == UpdateState.Status.downloaded && state.file == null;
    }

    /**
     * The file went to the installer.
     */
    public static boolean isInstalling() {
        UpdateState state = getInstance().getValue();
        return state != null && state.status == UpdateState.Status.downloaded && state.file != null;
    }

    public static boolean isUpdateInProgress() {
        return isDownloading() || isInstalling();
    }
}
