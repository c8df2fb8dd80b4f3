/*
 * Shows the app update screen. On start it schedules an update check, subscribes to the shared
 * update repository and turns each state it receives into guidance text, progress and a list of
 * actions. The observer fills in the title and description for each status, then calls
 * refreshActions, which rebuilds the list only when forced or when the status has changed. Clicks
 * on the install and retry rows start a download or a new check, and item rows open their URL. A
 * forced update shows a countdown dialog that starts the download when the count runs out.
 */
package team.anterra.player.updatework;

import android.Manifest;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.DiffCallback;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import androidx.work.WorkManager;

import com.microsoft.appcenter.distribute.Distribute;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.drawing.CountdownTimer;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.settings2.SettingsGuidedFragment;
import team.anterra.player.update.model.Update;
import team.anterra.player.update.model.UpdateItem;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Fragment для проверки обновлений и установки.
 *
 */
public class UpdateFragment extends SettingsGuidedFragment {
    /**
     * Starts at -1, which no status ordinal equals, so the first refreshActions call always builds
     * the list.
     */
    private int lastStatusOrdinal = -1;
    /**
     * This field is static, so the text set by newInstance or createEmpty is shared by every
     * instance; onCreateGuidance reads it when the guidance is built.
     */
    private static String description = "";
    CountdownTimer countdownTimer;

    public static UpdateFragment newInstance(boolean reset, String description) {

        // When reset is set, pending check and download work is cancelled and the repository is
        // cleared, but only if no update is in progress; otherwise the current state is kept.
        if(reset) {
            if(!UpdateRepository.isUpdateInProgress()) {
                UpdateCheckWork.cancelWork();
                UpdateDownloadWork.cancelDownload();
                UpdateRepository.getInstance().reset();
            }
        }
        UpdateFragment.description = description;
        return new UpdateFragment();
    }

    private void startForceUpdateCountdown() {
        // Skipped while an update is in progress, so no second countdown or download is started.
        if(UpdateRepository.isUpdateInProgress()) {
            return;
        }
        Context context = getActivity();
        final ProgressDialog finalMProgressDialog = showProgressDialog(context, context.getResources().getString(R.string.warning),
                String.format(context.getString(R.string.update_force_sec), "10"), true);
        finalMProgressDialog.show();
        countdownTimer = new CountdownTimer(1, 1 * 1000);
        countdownTimer.setOnTickListener(new CountdownTimer.TickListener() {
            @Override
            public void onTick(int secs) {
                // Ends the countdown once secs passes 10 or the dialog is no longer showing. The
                // download starts only if the dialog is still open at that point, so a dialog that
                // has already closed ends the countdown without downloading.
                if(secs>10 || finalMProgressDialog == null || !finalMProgressDialog.isShowing()) {
                    if(finalMProgressDialog!=null && finalMProgressDialog.isShowing()) {
                        downloadUpdate();
                        finalMProgressDialog.cancel();
                    }
                } else {
                    // Shows the seconds left as 10 minus secs (e.g. secs 3 shows 7), then restarts
                    // the timer for the next tick.
                    finalMProgressDialog.setMessage(String.format(context.getString(R.string.update_force_sec), String.valueOf(10 - secs)));
                    countdownTimer.start();
                }
            }
        });
        countdownTimer.start();
    }

    public static UpdateFragment createEmpty() {
        UpdateFragment.description = "";
        return new UpdateFragment();
    }

    public void showUpdateItems(UpdateState updateState) {
        if (updateState != null && updateState.update != null && updateState.update.mUpdateItems != null) {
            Update update = updateState.update;
            for (int i=0; i<update.mUpdateItems.size(); i++) {
                UpdateItem updateItem = update.mUpdateItems.get(i);
                // The action id passed is the item's index, which is the same id refreshActions
                // gives that item's row, so the icon is bound to the matching row.
                bindActionIcon(Long.valueOf(i), updateItem.iconUrl, true);
            }
        }
    }

    /**
     * Rebuilds the list only when force is set or the status changed since the last build. The diff
     * callback is set only for this call, so every row is replaced here and later setActions calls
     * use the default diffing.
     */
    public void refreshActions(boolean force) {
        final FragmentActivity activity = getActivity();
        setActionsDiffCallback(actionsDiffCallback);
        UpdateState updateState = UpdateRepository.getInstance().getValue();
        // Example: the observer's finded case calls refreshActions(true); the trailing
        // refreshActions(false) then sees the same ordinal and leaves the list as it is.
        if (force || lastStatusOrdinal!=updateState.status.ordinal()) {
            lastStatusOrdinal = updateState.status.ordinal();
            List<GuidedAction> actions = new ArrayList<>();
            // The header row always comes first, so position 1, selected below, is the first row
            // after it. Its negative id never equals an item index.
            actions.add(new GuidedAction.Builder(activity)
                    .id(-9223372036854775806L)
                    .title(ApplicationBase.getAppName())
                    .description(getString(R.string.setting_info_version_title) + ": "+DeviceInfo.getVersionName())
                    .icon(R.mipmap.ic_launcher)
                    .build());
            // idle and downloaded add no rows here, and checked is not listed, so in those states
            // the list shows only the header and any item rows.
            switch (updateState.status) {
                case idle:
                    break;
                case error:
                case noupdate:
                    actions.add(new GuidedAction.Builder(activity)
                            .id(-12L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_update_retry))
                            .title(R.string.update_app_action_repear)
                            .description(R.string.update_app_action_check_description)
                            .build());
                    break;
                case finded:
                    // The install and retry rows appear only when the found state carries an
                    // update.
                    if (updateState.update != null) {
                        actions.add(new GuidedAction.Builder(activity)
                                .id(-13L)
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_update_install))
                                .title(R.string.update_app_action_install)
                                .description(R.string.update_app_action_install_description)
                                .build());
                        actions.add(new GuidedAction.Builder(activity)
                                .id(-12L)
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_update_retry))
                                .title(R.string.update_app_action_repear)
                                .description(R.string.update_app_action_check_description)
                                .build());
                    }
                    break;
                case downloaded:
                    break;
            }
            if (updateState != null && updateState.update != null) {
                TvActionsStylist tvActionsStylist = (TvActionsStylist) getGuidedActionsStylist();
                Update update = updateState.update;
                if (update != null && update.mUpdateItems != null) {
                    for (int i=0; i<update.mUpdateItems.size(); i++) {
                        UpdateItem updateItem = update.mUpdateItems.get(i);
                        if (updateItem.isVisible()) {
                            actions.add(new GuidedAction.Builder(activity)
                                    .id(i)
                                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_contenturl))
                                    .title(updateItem.title)
                                    .description(updateItem.getDescription())
                                    .build());
                            // Passes 4 when the description is a URL and 2 otherwise, applied only
                            // to this row's id.
                            tvActionsStylist.mapChevronToActions(UrlUtils.isUrl(updateItem.getDescription()) ? 4 : 2, new int[]{i});
                        }
                    }
                }
            }
            setActions(actions);
            Handler refreshFocusHandler = new Handler();
            // Posted so it runs after setActions has been handled. Any exception while selecting
            // position 1 is printed and ignored.
            refreshFocusHandler.post(() -> {
                try {
                setSelectedActionPosition(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }
        setActionsDiffCallback(null);
    }

    /**
     * Reports every pair of items as different, so setActions replaces all rows instead of keeping
     * matching ones.
     */
    DiffCallback actionsDiffCallback = new DiffCallback<GuidedAction>() {
        @Override
        public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull GuidedAction itemForResting1, @NonNull GuidedAction itemForResting2) {
            return false;
        }
    };

    Observer<UpdateState> stateObserver = updateState -> {
        FragmentActivity activity = getActivity();
        setFocusable(false); // По умолчанию говорим что на текстовых полях фокус спрятать
        // The section text is refreshed with the last check time on every state change.
        setSectionText(UpdateState.lastCheckTimeText(activity));
        switch(updateState.status) {
            case idle:
                hideProgress();
                break;
            case checked:
                hideProgress();
                setTitleRes(R.string.update_app_check);
                setDescriptionText(getString(R.string.update_app_check));
                setDescriptionHtml(updateState.message);
                break;
            case finded:
                hideProgress();
                if (updateState.update != null) {
                    setTitleRes(R.string.update_app_found);
                    setDescriptionText(updateState.update.getUpdateTitle(activity));
                    setDescriptionHtml(updateState.update.getUpdateDescription(activity));
                    refreshActions(true);
                    // The countdown for a forced update starts only after the action rows have
                    // been built.
                    if (updateState.update.isForceUpdate()) {
                        startForceUpdateCountdown();
                    }
                    showUpdateItems(updateState);
                }
                focusFirstAction();
                break;
            case noupdate:
                hideProgress();
                setTitleRes(R.string.update_app_notfound);
                setDescriptionText("");
                setDescriptionHtml(updateState.message);
                focusFirstAction();
                break;
            case downloaded: {
                if (updateState.update != null) {
                    setFocusable(true);
                    focusDescription();
                    setDescriptionHtml(updateState.update.getUpdateDescription(activity));
                }
                // A downloaded state that carries a file closes the activity. Without a file, the
                // screen keeps showing the title and description, and shows the progress bar only
                // when a progress value is present.
                if (updateState.file != null) {
                    getActivity().finish();
                } else {
                    setTitleRes(R.string.update_app_download);
                    if (updateState.update != null) {
                        setDescriptionText(updateState.update.getUpdateTitle(activity));
                    } else {
                        hideDescription();
                    }
                    if (updateState.progress != null) {
                        setProgress(updateState.progress);
                    } else {
                        hideProgress();
                    }
                }
                break;
            }
            case error:
                hideProgress();
                setTitleRes(R.string.update_app_error);
                setDescriptionText(updateState.message);
                break;
            default:
                hideProgress();
                break;
        }
        // Runs after every state, but it changes nothing unless the status differs from the one
        // used for the last build.
        refreshActions(false);
    };

    public void downloadUpdate() {
        UpdateState updateState = UpdateRepository.getInstance().getValue();
        // Only a found update can be downloaded; in any other state, or when there is no download
        // URL, the call does nothing.
        if(updateState==null || updateState.status!= UpdateState.Status.finded) {
            return;
        }
        if(updateState.update!=null && !TextUtils.isEmpty(updateState.update.update_download_url)) {
            UpdateDownloadWork.enqueueDownload(updateState.update.update_download_url);
        }

    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                "", // title
                "", // breadcrumb
                description, // description
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_findnewversion)
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity = getActivity();
        UpdateState updateState = UpdateRepository.getInstance().getValue();
        // The long id is cast to int for the switch, so a large negative id can land in the
        // default branch; the long comparison there stops such rows from opening an item.
        switch ((int)action.getId()) {
            case -13:
                // Cancels background work under these three tags before the download is queued.
                WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
                WorkManager.getInstance().cancelAllWorkByTag("work_deleteonexit");
                WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");
                downloadUpdate();
                break;
            case -12:
                // Without a network connection the retry does nothing and the current state stays.
                if (StartupChecks.isNetworkAvailable()) {
                    UpdateRepository.getInstance().reset();
                    UpdateCheckWork.checkAndSchedule(true);
                }
                break;
            case -10:
                getActivity().finish();
                break;
            default:
                if (updateState != null) {
                    if (updateState.update != null) {
                        // Item ids are non-negative list indexes; the header's id is negative.
                        if (updateState.update.mUpdateItems != null && action.getId() >= 0 && updateState.update.mUpdateItems.size()>action.getId()) {
                            UpdateItem updateItem = updateState.update.mUpdateItems.get((int) action.getId());
                            ApplicationBase.openUrl(activity, updateItem.title, updateItem.url, updateItem.targetPackage, updateItem.targetClass);
                        }
                    }
                }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer so no tick fires while the fragment is paused.
        if(countdownTimer!=null) {
            countdownTimer.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityUpdate.setActive(true);
        // A new check is scheduled on every start unless a download or install is running, so
        // returning to the screen does not interrupt them.
        if (!UpdateRepository.isDownloading() && !UpdateRepository.isInstalling()) {
            UpdateCheckWork.checkAndSchedule(true);
        }
        // Observer привязывается и убирается когда фрагмент становится полностью видимым
        UpdateRepository.getInstance().observeForever(stateObserver);

        // Write storage permission is requested only above API 22, where Android grants such
        // permissions at runtime.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0 );
            }
        }
        focusFirstAction();

        // App Center Distribute is asked to check for an update only when the network check
        // passes.
        if (StartupChecks.isNetworkAvailableWithNotice(false)) {
            Distribute.checkForUpdate();
        }
    }

    // Убирается при переходе в фоновый режим
    @Override
    public void onStop() {
        super.onStop();
        // Marks the update activity inactive and removes the same observer that onStart
        // registered, so states are applied only while the fragment is started.
        ActivityUpdate.setActive(false);
        UpdateRepository.getInstance().removeObserver(stateObserver);
    }

    @Override
    protected boolean hasCenterVertical() {
        return true;
    }

    /**
     * Passes cancelable to ProgressDialog.show, then makes the dialog non-cancelable and closed
     * neither by back nor by an outside touch, so only code such as cancel() in the countdown ends
     * it.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean cancelable) {

        ProgressDialog progressDialog = ProgressDialog.show(context, title,
                message, cancelable);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.red_soft);

        return progressDialog;
    }


}
