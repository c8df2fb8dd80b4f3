/*
 * Builds a guided-step settings screen that deletes stored data: cached files, EPG data, channel
 * playlists, downloads and events, plus an entry that hands off to PackageUtils.
 * buildDeleteActions lists the entries, most of them gated by AppConfig flags, and
 * onGuidedActionClicked dispatches on their ids. Cache, downloads and events are cleared directly
 * on the click. EPG and channel deletion first ask for confirmation, then run an AsyncTask on the
 * thread pool that shows a progress dialog, deletes files and rows in the background and refreshes
 * shared channel and EPG state afterwards. Both tasks are inner classes and check isAdded before
 * they touch the fragment's UI.
 */
package team.anterra.player.settings2;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.util.Pair;

import androidx.work.WorkManager;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.BaseContentProvider;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.events.Event;
import team.anterra.player.works.loader.LoaderWork;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class DeleteDataFragment extends SettingsGuidedFragment {

    public static DeleteDataFragment newInstance() {
        return new DeleteDataFragment();
    }

    /* ACTIONS */

    private List<GuidedAction> buildDeleteActions() {

        // Returns the actions in display order: version entry, cache, EPG, channels, downloads,
        // events and app data. The channels entry has no config flag and is always listed. Ids
        // follow the click switch rather than display order, so app data has id 1 although it is
        // shown last. Chevron style 3 is set as the default before the actions are built.
        TvActionsStylist tvActionsStylist = (TvActionsStylist) getGuidedActionsStylist();
        tvActionsStylist.setDefaultChevron(3);
        FragmentActivity activity = getActivity();
        List<GuidedAction> actions = new ArrayList<>();

        actions.add(ApplicationBase.buildVersionAction(activity));

        if (AppConfig.isClearCacheEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                    .title(R.string.setting_clear_cache_title)
                    .description(R.string.setting_clear_cache_title_description)
                    .build());
        }

        if (AppConfig.isClearEpgEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(3L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                    .title(R.string.setting_clear_epg_title)
                    .description(R.string.setting_clear_epg_title_description)
                    .build());
        }

        actions.add(new GuidedAction.Builder(activity)
                .id(6L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                .title(R.string.setting_clear_channel_title)
                .description(R.string.setting_clear_channel_title_description)
                .build());

        if (AppConfig.isClearDownloadsEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                    .title(R.string.setting_clear_downloaded_title)
                    .description(R.string.setting_clear_downloaded_title_description)
                    .build());
        }

        if (AppConfig.isDeleteEventsEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(5L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                    .title(R.string.setting_delete_events_title)
                    .description(R.string.setting_delete_events_title_description)
                    .build());
        }

        if (AppConfig.isClearAppDataEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_app))
                    .title(R.string.setting_clear_appdata_title)
                    .description(R.string.setting_clear_appdata_title_description)
                    .build());
        }

        return actions;
    }

    /* CACHE */


    public void clearCacheData() {
        // Clears the file cache and stops LoaderWork, cancelling its scheduled work and emptying
        // its queue, then shows a warning. The click handler adds a separate done notification
        // afterwards.
        FileStorage.clearCache(getActivity());
        LoaderWork.cancelAll(getActivity());
        LoaderWork.clearQueue();
        ToastUtils.showWarning(getActivity(), R.string.toast_deleted_cache_data);
    }

    /* EPG */

    public void confirmClearEpg() {

        // Asks for confirmation before clearing the EPG; the question reuses the action
        // description with a question mark appended. Only onConfirm starts any work, and cancel or
        // dismiss leave everything unchanged. THREAD_POOL_EXECUTOR lets the task run in parallel
        // with other AsyncTasks instead of queuing behind them on the default serial executor.
        final Context context = getActivity();
        DialogHelper.showDialog(context,
                context.getString(R.string.setting_clear_epg_title),
                context.getString(R.string.setting_clear_epg_title_description) + "?", getString(R.string.yes), getString(R.string.no), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {

                        new EpgClearTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }


    /**
     * Deletes cached EPG files and empties the EPG tables in the background. As a non-static inner
     * class, it calls the fragment's isAdded and getActivity in onPostExecute to decide whether UI
     * feedback can be shown. context is the activity passed at construction, and label names the
     * data in the result toasts.
     */
    public class EpgClearTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog;
        Context context;
        String label;

        public EpgClearTask(Context context) {

            this.context = context;
            label = context.getString(R.string.toast_debug_epg);
        }

        /**
         * Files are deleted first, one per source id, and EpgCheckerWork is restarted before the
         * tables are emptied. Only an exception from the table deletion is caught and turned into
         * a false result.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {

            // Each cached file is named from the EPG source id, so id 7 deletes "epg_7.gz".
            Cursor sourceIds = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT id_epgsource FROM epgsources", null);
            while (sourceIds.moveToNext()) {
                FileStorage.deleteFile("epg_" + sourceIds.getLong(0) + ".gz");
            }
            sourceIds.close();
            EpgCheckerWork.restart();

            try {
                SQLiteDatabase epgDb = EpgDatabase.getInstance(context).getWritableDatabase();
                // The three deletes run in one transaction that is marked successful only after
                // all of them have returned.
                epgDb.beginTransaction();
                epgDb.delete("channels", null, null);
                epgDb.delete("multidata", null, null);
                epgDb.delete("programs", null, null);
                epgDb.setTransactionSuccessful();
                epgDb.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the main thread before doInBackground starts and is kept in
            // a field so that onPostExecute can cancel it.
            progressDialog = DialogHelper.showProgressDialog(context,
                    context.getString(R.string.setting_clear_epg_title),
                    context.getString(R.string.execution), true, false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // The dialog is cancelled only while the fragment is still attached; a failure to
            // cancel is logged and otherwise ignored.
            if (isAdded() && context != null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // On success, the shared channel list is reset, the stored EPG sources are cleared and
            // the EPG checker is started again. These steps run even if the fragment has been
            // detached; only the toast depends on isAdded.
            if (success && context != null) {
                if (isAdded())
                    ToastUtils.showWarning(getActivity(), context.getString(R.string.toast_deleted_data, label));
                ChannelListLiveData2.getInstance().resetChannels();
                EpgDatabase.clearEpgSources(context);
                EpgDatabase.startEpgChecker(context);
            } else {
                if (isAdded() && context != null) {
                    ToastUtils.showNotificationText(context, context.getString(R.string.toast_deleted_data_error, label));
                }
            }
        }
    }


    /* CHANNELS */


    public class ChannelClearTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Deletes all stream and channel rows, and every playlist source of the listed types
         * together with its scheduled work and saved playlist file. It mirrors EpgClearTask in its
         * progress dialog and its isAdded checks.
         */
        ProgressDialog progressDialog;
        Context context;
        String label;

        public ChannelClearTask(Context context) {

            this.context = context;
            label = context.getString(R.string.toast_debug_channels);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            ArrayList<Pair<Long, String>> sourceFiles = SourceDatabase.getPlaylistSources(context, "PO", "P", "PB");
            // A null selection deletes every row under STREAMS_URI and CHANNELS_URI.
            context.getContentResolver().delete(BaseContentProvider.STREAMS_URI, null, null);
            context.getContentResolver().delete(BaseContentProvider.CHANNELS_URI, null, null);
            // For each source, work tagged with ChannelWork.tagPrefix plus the id is cancelled,
            // the source is removed by its string value and its playlist file is deleted; a source
            // with id 12 loses the work tagged with the prefix followed by 12, and the file
            // playlist_12.m3u.
            for (Pair<Long, String> sourceFile : sourceFiles) {
                WorkManager.getInstance().cancelAllWorkByTag(ChannelWork.tagPrefix + sourceFile.first);
                SourceDatabase.removeSource(context, sourceFile.second);
                FileStorage.deleteFile("playlist_" + sourceFile.first + ".m3u");
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showProgressDialog(context,
                    context.getString(R.string.setting_clear_channel_title),
                    context.getString(R.string.execution), true, false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (isAdded() && context != null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // On success, the shared channel list is emptied through postValue, and
            // checkAllSources is then called on the same live data.
            if (success) {
                if (isAdded()) ToastUtils.showWarning(getActivity(), context.getString(R.string.toast_deleted_data, label));
                ChannelListLiveData2.getInstance().postValue(new ArrayList<>());
                ChannelListLiveData2.getInstance().checkAllSources();
            } else {
                if (isAdded()) ToastUtils.showNotificationText(getActivity(), context.getString(R.string.toast_deleted_data_error, label));
            }
        }
    }



    /* SYSTEM */

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        actions.addAll(buildDeleteActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        Drawable defaultIcon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_clear_cache);
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_data_delete_title), getResources().getString(R.string.setting_data_delete_title_description), getResources().getString(R.string.setting_data_title), defaultIcon);
    }

    /**
     * Dispatches on the ids from buildDeleteActions; ids that no case matches do nothing and show
     * no toast.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        Context context = getContext();
        int id = (int) action.getId();
        switch (id) {
            case 2:
                clearCacheData();
                ToastUtils.showNotification(context, R.string.done);
                break;
            case 4:
                // Downloaded files are deleted on the click's own thread without confirmation,
                // unlike EPG and channel data.
                File downloadDir = FileStorage.getDownloadDir();
                UrlUtils.deleteFiles(downloadDir);
                ToastUtils.showWarning(getActivity(), R.string.toast_deleted_download_data);
                break;
            case 3:
                confirmClearEpg();
                break;
            case 6:

                // Channel deletion asks first, as confirmClearEpg does, and only onConfirm starts
                // ChannelClearTask.
                DialogHelper.showDialog(context,
                        context.getString(R.string.setting_clear_channel_title),
                        context.getString(R.string.setting_clear_channel_title_description) + "?", getString(R.string.yes), getString(R.string.no), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {

                                new ChannelClearTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                break;

            case 5:
                // Events are cleared at once, without confirmation, followed by a done
                // notification.
                Event.clearAll(getActivity());
                ToastUtils.showNotification(context, R.string.done);
                break;
            case 1:
                // Nothing is deleted in this fragment for id 1; the work is handed to
                // PackageUtils.openOwnAppSettings.
                PackageUtils.openOwnAppSettings(getActivity());
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same content description resource as ClearDataFragment.
        setDescriptionRes(R.string.setting_data_clear_content_description);
    }
}
