/*
 * Turns the joined EPG rows from EPGContentProvider into a map from channel uid to an ordered list
 * of EpgProgram objects and hands it to a BuildCallback. Builds run on an AsyncTask started by a
 * main-looper Handler message. Each finished task notifies the callback and posts the next build
 * after refreshDelay, so builds repeat until stop or cancelScheduled removes the pending message.
 * buildPrograms is synchronized and also guarded by the building flag. It clears and refills the
 * same programsByChannel instance that the callback receives, so receivers hold a live reference.
 */
package team.anterra.player.epg;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ntp.ArchivePrefs;
import team.anterra.player.util.AppLogger;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.UrlUtils;

public class EpgBuilder {

    private static final String LOG_TAG = "ANT:EpgBuilder";

    /**
     * Shared result map; a channel is stored only when its first program spans the archive time.
     */
    private HashMap<String, ArrayList<EpgProgram>> programsByChannel;

    private Handler handler;
    private Long refreshDelay;
    private Integer maxEntries;
    private String selection, channelUid;
    BuildTask task;
    private BuildCallback listener;
    private boolean building;
    private ArchivePrefs store;
    /**
     * Wall-clock millis at which the last build started, 0 before any build; requestUpdate
     * compares against it.
     */
    private long lastUpdateTime;
    private long requestTime;

    /**
     * The ids are joined with commas into selection, which the provider's epg query splits back
     * into channel uids.
     */
    public EpgBuilder(Context appContext, String channelUid, long[] ids, int maxEntries, long refreshDelay, BuildCallback callback){
        String selection = StringUtils.join(ids, ",");
        initialize(appContext, channelUid, selection, maxEntries, refreshDelay, callback);
    }


    private boolean isFeatureEnabled() {
        return AppPreferences.isLocalEpg(ApplicationBase.getAppContext());
    }

    public void cancelScheduled() {
        Log.w(LOG_TAG, "Stop");
        if (handler!=null) {
            handler.removeMessages(0);
        }
    }

    /**
     * Builds on the calling thread, then notifies even when the build was skipped or threw,
     * passing whatever the map holds at that point.
     */
    public void buildAndNotify(){
        try {
            buildPrograms();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener !=null) {
            listener.onBuildComplete(store.getTime(), programsByChannel, requestTime);
        }
    }
    /**
     * Handles message 0 on the main looper. An unfinished earlier task is cancelled before a new
     * one starts, so only the newest task reaches onPostExecute, which AsyncTask does not call for
     * a cancelled task.
     */
    Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
            task = new BuildTask();
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }
    };

    /**
     * Does nothing without a listener. Removing message 0 first keeps at most one build pending. A
     * forced build runs after 20 ms, otherwise after refreshDelay.
     */
    private void scheduleBuild(boolean forceNow) {
        Log.w(LOG_TAG, "Start immediately: " + forceNow);
        if (listener !=null) {
            if (handler==null){
                handler = new Handler(Looper.getMainLooper(), messageCallback);
            }
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, forceNow? 20 : refreshDelay);
        }
    }

    public ArchivePrefs getStore() {
        return store;
    }

    public boolean isScheduled() {
        return handler !=null && handler.hasMessages(0);
    }

    public interface BuildCallback{
        void onBuildComplete(long archiveTime, HashMap<String, ArrayList<EpgProgram>> channels, long requestTime);
    }


    /**
     * lastUpdateTime starts at 0, so the first requestUpdate always counts as stale and schedules
     * a build after 20 ms.
     */
    private void initialize(Context appContext, String channelUid, String selection, int maxEntries, long refreshDelay, BuildCallback callback) {
        Log.w(LOG_TAG, "init");
        building =false;
        this.selection = selection;
        this.maxEntries = maxEntries;
        this.refreshDelay =refreshDelay;
        this.channelUid = channelUid;
        listener = callback;
        programsByChannel = new HashMap<>();
        lastUpdateTime = 0;
        store = new ArchivePrefs(ApplicationBase.getCurrentTime());
    }

    /**
     * The map is cleared under the same monitor as the synchronized buildPrograms, so the clear
     * waits for a running build to finish.
     */
    public void stop(){
        Log.w(LOG_TAG, "stop");
        cancelScheduled();
        UrlUtils.cancelTask(task);
        synchronized (this) {
            if (programsByChannel !=null) programsByChannel.clear();
        }
    }

    /**
     * Forces a build when asked or when the last one started more than 30000 ms ago. A call 45 s
     * after the last build runs after 20 ms; one after 10 s waits refreshDelay.
     */
    public void requestUpdate(boolean forceImmediatly){
        final boolean flag = System.currentTimeMillis() - lastUpdateTime > 30000;
        Log.w(LOG_TAG, "update flagTime:" + flag);
        scheduleBuild(forceImmediatly || flag);
    }

    public void setTimeAndUpdate (long time, boolean forceImmediatly){
        store.setTime(time);
        requestUpdate(forceImmediatly);
    }

    public synchronized void buildPrograms(){
        // The building flag turns a re-entrant call into a no-op; synchronization already
        // serialises separate threads.
        if (selection==null || store==null || building){
            Log.w(LOG_TAG, "build skipped");
            return;
        }
        Context context = ApplicationBase.getAppContext();
        boolean debug = AppPreferences.isDebugMessages(context);
        building =true;
        lastUpdateTime = System.currentTimeMillis();
        final boolean fullMode = isFeatureEnabled();

        final long archiveTime = store.getTime();
        AppLogger as = new AppLogger("ANT:EpgBuilder");

        Cursor cursor = null;
        // Builds epg/<archiveTime>/<maxEntries>, for example epg/1000/3, with the joined ids as
        // selection. A failed query leaves cursor null, and the previous map is left untouched.
        Uri uri = ContentUris.withAppendedId(ContentUris.withAppendedId(EPGContentProvider.URI_EPG, archiveTime), maxEntries);
        try {
            cursor = context.getContentResolver().query(uri, null, selection, null, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            int indexIdChannel = cursor.getColumnIndex("uid_channel");
            int indexStart = cursor.getColumnIndex("time_start");
            int indexEnd = cursor.getColumnIndex("time_end");
            int indexFieldType = cursor.getColumnIndex("field_type");
            int indexFieldLang = cursor.getColumnIndex("language");
            int indexFieldValue = cursor.getColumnIndex("value");
            int indexIdSource = cursor.getColumnIndex("id_epgsource");
            int indexIdVisual = cursor.getColumnIndex("id_visual");

            requestTime = as.log("EPB Builder request");
            as.log("Start processing");

            // This local tracks the previous row's channel and shadows the field of the same name;
            // putField still receives the field.
            String channelUid = "";
            EpgProgram item = null;
            ArrayList<EpgProgram> channelItems = null;
            programsByChannel.clear();
            // The previous accepted row's bounds; with channelUid they decide whether a row adds a
            // field to the current program or starts a new one.
            long timeStart = 0, timeEnd = 0;
            int programCount=0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    String cid = cursor.getString(indexIdChannel);
                    long start = cursor.getLong(indexStart);
                    long end = cursor.getLong(indexEnd);
                    // rows of the same channel that share only one bound with the previous program are skipped
                    if (!cid.equals(channelUid) || !((timeStart!=start || timeEnd!= end) && (timeStart==start || timeEnd== end))) {
                        int field = cursor.getInt(indexFieldType);
                        String lang = cursor.getString(indexFieldLang);
                        String value = cursor.getString(indexFieldValue);
                        Long indexSource = cursor.getLong(indexIdSource);
                        int indexVisual = cursor.getInt(indexIdVisual);

                        // The finished program is appended before the channel switch below
                        // replaces channelItems, so it lands in its own channel's list. Programs
                        // past maxEntries for a channel are dropped.
                        if (!cid.equals(channelUid) || timeStart != start || timeEnd != end) {
                            if (item != null && channelItems!=null && (programCount < maxEntries)){
                                item.loadLocaleSettings(context);
                                channelItems.add(item);
                                programCount++;
                            }
                            item = new EpgProgram(indexSource, cid, start, end);
                        }
                        // A channel's list is kept only if the archive time lies strictly inside
                        // its first program. With a first program of 1000–2000, an archive time of
                        // 1500 keeps the list; 2000 or 900 discards it.
                        if (!channelUid.equals(cid)) {
                            if (!TextUtils.isEmpty(channelUid) && channelItems!=null && channelItems.size()>0
                                    && archiveTime > channelItems.get(0).getStartTime()
                                    && archiveTime <channelItems.get(0).getEndTime()) {
                                programsByChannel.put(channelUid, channelItems);
                            }
                            channelItems = new ArrayList<>();
                            programCount=0;
                        }

                        String descr = EpgDatabase.formatSourcePrefix(debug, indexSource, indexVisual);
                        // A null language becomes the text "null" so the debug suffix can
                        // lowercase it; outside debug the source prefix is used alone.
                        if (lang == null) lang = "null";
                        if (debug) {
                            descr = descr + "[" + lang.toLowerCase() + "] ";
                        }

                        item.putField(fullMode, this.channelUid, field, lang, value, descr);
                        channelUid = cid;
                        timeStart = start;
                        timeEnd = end;
                    }
                } catch (Exception ex) {
                    UrlUtils.logError("indexIdChannel: " + indexIdChannel, ex);
                }
                cursor.moveToNext();
            }
            cursor.close();

            // Appends the last program, which no following row closed.
            if (item != null && channelItems!=null && (programCount < maxEntries)){
                item.loadLocaleSettings(context);
                channelItems.add(item);
            }
            // The last channel gets the same archiveTime check applied to the earlier ones.
            if (!TextUtils.isEmpty(channelUid) && channelItems!=null && channelItems.size()>0
                    && archiveTime > channelItems.get(0).getStartTime()
                    && archiveTime <channelItems.get(0).getEndTime()) {
                programsByChannel.put(channelUid, channelItems);
            }
            as.log("End processing size=" + programsByChannel.size());
        }
        building =false;
    }

    /**
     * Builds off the main thread, then on the main thread notifies the listener and posts the next
     * build after refreshDelay, which keeps the refresh cycle going.
     */
    private class BuildTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                buildPrograms();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener !=null) {
                listener.onBuildComplete(store.getTime(), programsByChannel, requestTime);
            }
            scheduleBuild(false);
        }
    }

    /**
     * Changes only the archive time; unlike setTimeAndUpdate it schedules nothing, so the next
     * periodic or requested build picks it up.
     */
    public void setStoreTime(long archiveTime) {
        store.setTime(archiveTime);
    }
}
