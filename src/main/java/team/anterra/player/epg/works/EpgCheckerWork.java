/*
 * Schedules and runs a repeating WorkManager check that decides which EPG sources need reloading,
 * then chains their refresh jobs. Its state is one long in the default shared preferences under
 * the key "EpgCheckerWork": 0 or missing means no check has run yet, -1 means a check is running,
 * and any other value is the network time of the last finished check. checkInitStatus or
 * scheduleWork get the network time, and enqueueWork builds a one-time request that carries it.
 * doWork then runs processRefreshEpg, stores that time and schedules the next check after
 * getRefreshInterval seconds.
 */
package team.anterra.player.epg.works;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.ntp.NetworkTimeSyncTask;
import team.anterra.player.settings2.RefreshSettingsFragment;
import team.anterra.player.util.AppLogger;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.works.loader.LoaderRegistry;

public class EpgCheckerWork extends Worker {

  public EpgCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  /**
   * Cancels pending checks and refresh chains, clears the loader registry, deletes the EPG file
   * and removes the stored time. After this, getStoredTime returns 0, so the next checkInitStatus
   * treats the app as never checked and schedules at once.
   */
  public static void reset() {
    WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
    WorkManager.getInstance().cancelAllWorkByTag("EpgWork");
    LoaderRegistry.getInstance().clear();

    File xml = FileStorage.getEpgFile();
    if (xml.exists())
      xml.delete();

    clearStoredTime(ApplicationBase.getAppContext());
  }


  /**
   * Decides at startup whether a check is due, using the stored state. At -1 a check is already
   * running and nothing is queued. At 0 it schedules immediately. Otherwise it compares network
   * time with the last check plus the refresh interval.
   */
  public static void checkInitStatus(Context ctx) {
    long status = getStoredTime(ctx);
    Log.w("ANT:EpgCheckerWork", "init status: "+status);
    if (status == -1){
      return;
    }else if (status == 0){//STATUS_NOTINIT
      Log.w("ANT:EpgCheckerWork", "STATUS_NOTINIT");
      scheduleNow();
    }else{
      Log.w("ANT:EpgCheckerWork", "NetworkTime.requestNetworkTime");
      final long storedTime = status;
      NetworkTimeSyncTask.runSync(networkTime -> {
        // getRefreshInterval returns seconds while network time is in milliseconds, hence the *
        // 1000L. For example, with an interval of 86400 and a stored time T, a check is queued
        // only once networkTime exceeds T + 86,400,000.
        long refreshMs = getRefreshInterval() * 1000L;
        Log.w("ANT:EpgCheckerWork", "timeRefreshMs=" + refreshMs);
        if(networkTime > (storedTime + refreshMs)){
            scheduleNow();
        }
      });
    }
  }


  /**
   * Input-data key under which enqueueWork passes the network time to doWork.
   */
  private static String timeKey = "timeutc";

  public static void scheduleNow() {
   EpgCheckerWork.scheduleWork(false);
  }

  /**
   * reset runs first, so the stored time is already cleared and checkInitStatus takes the
   * not-initialised branch and schedules immediately.
   */
  public static void restart() {
    Context ctx = ApplicationBase.getAppContext();
    reset();
    checkInitStatus(ctx);
  }

  @NonNull
  @Override
  public Result doWork() {
    // When AppPreferences.isNeedCheckTime is true, the whole body is skipped and the work still
    // reports success. In that case no next check is scheduled from here.
    Context ctx = getApplicationContext();
    if (!AppPreferences.isNeedCheckTime(ctx)){
      AppPreferences.setLoadingEpg(ctx, true);
      LoaderRegistry.getInstance().start("EpgCheckerWork");

      // Uses the network time captured when the request was enqueued, not the device clock. If the
      // key is missing this is 0, and storing 0 later puts the state back to "not initialised".
      long currentTime = getInputData().getLong(timeKey, 0);
      // While the value is -1, enqueueWork and checkInitStatus both return early, so no second
      // check is queued during this run.
      setStoredTime(ctx, -1);// marks the check as running
      Log.w("ANT:EpgCheckerWork", "Run work at "+ TimeUtils.formatDateTime(System.currentTimeMillis()));
      // The catch lets a failing refresh still reach the lines below, which replace the -1 marker
      // and schedule the next check; otherwise scheduling would stay blocked.
      try {
        processRefreshEpg(getApplicationContext(), currentTime);
      } catch (Exception e) {
        e.printStackTrace();
      }
      AppPreferences.setLoadingEpg(ctx, false);
      setStoredTime(ctx, currentTime);// time of the last completed check
      Log.w("ANT:EpgCheckerWork", "End work");
      LoaderRegistry.getInstance().finish("EpgCheckerWork");

      // Each finished check queues the next one, delayed by the refresh interval, which keeps the
      // check repeating.
      scheduleWork(true);
    }
    Log.e("wtf", LoaderRegistry.getInstance().getValue().toString());

    return Result.success();
  }


  /**
   * Fetches network time through NetworkTimeSyncTask and enqueues from the callback, so the
   * request always carries that time. withDelay false runs the check as soon as WorkManager
   * allows; true waits for the refresh interval.
   */
  public static void scheduleWork(final boolean withDelay) {
    Log.w("ANT:EpgCheckerWork", "start");
    NetworkTimeSyncTask.runSync(networkTime -> {
      enqueueWork(withDelay, networkTime);
    });
  }

  public static void scheduleDelayed(){
    EpgCheckerWork.scheduleWork(true);
  }

  /**
   * Returns without queuing while a check is marked running (-1). Existing requests with the tag
   * are cancelled before enqueueing, so at most one check made here is pending at a time.
   */
  public static void enqueueWork(boolean withDelay, long timeUTC) {
    if (getStoredTime(ApplicationBase.getAppContext()) == -1) {
      return;
    }
    Log.w("ANT:EpgCheckerWork", "requestWork withDelay: " + withDelay+ " timeUTC: " + timeUTC);
    Data data = new Data.Builder().putLong(timeKey, timeUTC).build();
    WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EpgCheckerWork.class);
    builder.addTag("EpgCheckerWork");
    builder.setInputData(data);
    if (withDelay) {
      long delay = getRefreshInterval();
      Log.w("ANT:EpgCheckerWork", "set refreshDescription seconds: " + delay);
      // The interval comes from getRefreshInterval, which replaces values of zero or less with
      // 86400.
      if (delay <= 0) {
        return;
      }
      builder.setInitialDelay(delay, TimeUnit.SECONDS);
    }
    OneTimeWorkRequest request = builder.build();
    WorkManager.getInstance().enqueue(request);
  }

  /**
   * Reads the state value, falling back to the application context when the given one is unusable.
   * It returns 0, the "not initialised" state, when neither context works or the key is absent.
   */
  public static long getStoredTime(Context ctx) {
    if (ctx == null || ctx.getPackageName() == null || PreferenceManager.getDefaultSharedPreferences(ctx) == null) {
      if (ApplicationBase.getAppContext() == null || ApplicationBase.getAppContext().getPackageName() == null || PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()) == null) {
        return 0;
      } else {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()).getLong("EpgCheckerWork", 0);
      }
    }
    return PreferenceManager.getDefaultSharedPreferences(ctx).getLong("EpgCheckerWork", 0);
  }

  /**
   * Same context fallback as getStoredTime. If neither context is usable, the write is silently
   * skipped. apply() writes asynchronously, but later reads through the same preferences see the
   * new value.
   */
  public static void setStoredTime(Context context, long time) {
    if (context == null || context.getPackageName() == null || PreferenceManager.getDefaultSharedPreferences(context) == null) {
      if (ApplicationBase.getAppContext() == null || ApplicationBase.getAppContext().getPackageName() == null || PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()) == null) {
      } else {
        PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()).edit().putLong("EpgCheckerWork", time).apply();
      }
    } else {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("EpgCheckerWork", time).apply();
    }
  }

  /**
   * Removing the key, rather than writing a value, makes later reads return the default 0.
   */
  public static void clearStoredTime(Context context) {
    if (context == null || context.getPackageName() == null || PreferenceManager.getDefaultSharedPreferences(context) == null) {
      if (ApplicationBase.getAppContext() == null || ApplicationBase.getAppContext().getPackageName() == null || PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()) == null) {
      } else {
        PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()).edit().remove("EpgCheckerWork").apply();
      }
    } else {
      PreferenceManager.getDefaultSharedPreferences(context).edit().remove("EpgCheckerWork").apply();
    }
  }

  /**
   * Returns the check interval in seconds: the smaller of the app-wide EPG refresh preference and
   * the shortest positive refreshDescription among enabled sources. For example, sources at 3600
   * and 7200 with a preference of 86400 give 3600. If no source value is positive, the preference
   * alone is used, and 0 or less becomes 86400.
   */
  public static long getRefreshInterval() {
    Context ctx = ApplicationBase.getAppContext();
    int refreshInterval = AppPreferences.getEpgsRefresh(ApplicationBase.getAppContext());
    SQLiteOpenHelper epgDb = EpgDatabase.getInstance(ctx);
    SQLiteDatabase db = epgDb.getReadableDatabase();
    long minRefresh = 0;
    Cursor result = null;
    try {
      result = db.rawQuery("SELECT min(refreshDescription) FROM epgsources WHERE enable=1 AND refreshDescription>0", null);
    } catch (Exception e) {
      e.printStackTrace();
      // If the query fails, the preference value stands in for the per-source minimum.
      minRefresh = refreshInterval;
    }

    if (result != null && result.moveToFirst()) {
      minRefresh = result.getLong(0);
    }
    if (result != null)
      result.close();
    long refresh;
    if (minRefresh > 0) {
      refresh = Math.min(minRefresh, refreshInterval);
    } else {
      refresh = refreshInterval;
    }
    if (refresh <= 0) {
      refresh = 86400;
    }
    return refresh;
  }

  // Chains one refresh request per source between the pre and trash cleanup work, for up to ten
  // sources; past ten, the first ten are chained and the rest wait for the next check
  private void enqueueRefreshChain(ArrayList<EpgSource> list) {
    // A unique work name with KEEP means that while an "EpgWork" chain is still pending or
    // running, a new chain is dropped rather than replacing it. Each then() step starts only after
    // the previous one finishes, so sources are refreshed one at a time.
    switch (list.size()) {
      case 0:
        // With no sources, the pre and trash cleanup steps still run.
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 1:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 2:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 3:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 2 ? EpgRefreshWork.buildRequest(list.get(2).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 4:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 2 ? EpgRefreshWork.buildRequest(list.get(2).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 3 ? EpgRefreshWork.buildRequest(list.get(3).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 5:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 2 ? EpgRefreshWork.buildRequest(list.get(2).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 3 ? EpgRefreshWork.buildRequest(list.get(3).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 4 ? EpgRefreshWork.buildRequest(list.get(4).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 6:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 2 ? EpgRefreshWork.buildRequest(list.get(2).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 3 ? EpgRefreshWork.buildRequest(list.get(3).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 4 ? EpgRefreshWork.buildRequest(list.get(4).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 5 ? EpgRefreshWork.buildRequest(list.get(5).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 7:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 2 ? EpgRefreshWork.buildRequest(list.get(2).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 3 ? EpgRefreshWork.buildRequest(list.get(3).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 4 ? EpgRefreshWork.buildRequest(list.get(4).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 5 ? EpgRefreshWork.buildRequest(list.get(5).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 6 ? EpgRefreshWork.buildRequest(list.get(6).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 8:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 2 ? EpgRefreshWork.buildRequest(list.get(2).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 3 ? EpgRefreshWork.buildRequest(list.get(3).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 4 ? EpgRefreshWork.buildRequest(list.get(4).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 5 ? EpgRefreshWork.buildRequest(list.get(5).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 6 ? EpgRefreshWork.buildRequest(list.get(6).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 7 ? EpgRefreshWork.buildRequest(list.get(7).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 9:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 2 ? EpgRefreshWork.buildRequest(list.get(2).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 3 ? EpgRefreshWork.buildRequest(list.get(3).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 4 ? EpgRefreshWork.buildRequest(list.get(4).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 5 ? EpgRefreshWork.buildRequest(list.get(5).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 6 ? EpgRefreshWork.buildRequest(list.get(6).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 7 ? EpgRefreshWork.buildRequest(list.get(7).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 8 ? EpgRefreshWork.buildRequest(list.get(8).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
      case 10:
      default:
        WorkManager.getInstance().beginUniqueWork("EpgWork", ExistingWorkPolicy.KEEP,
                EpgPreWork.buildRequest()
        ).then(list.size() > 0 ? EpgRefreshWork.buildRequest(list.get(0).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 1 ? EpgRefreshWork.buildRequest(list.get(1).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 2 ? EpgRefreshWork.buildRequest(list.get(2).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 3 ? EpgRefreshWork.buildRequest(list.get(3).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 4 ? EpgRefreshWork.buildRequest(list.get(4).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 5 ? EpgRefreshWork.buildRequest(list.get(5).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 6 ? EpgRefreshWork.buildRequest(list.get(6).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 7 ? EpgRefreshWork.buildRequest(list.get(7).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 8 ? EpgRefreshWork.buildRequest(list.get(8).id) : EpgRefreshWork.buildRequest(-1L))
                .then(list.size() > 9 ? EpgRefreshWork.buildRequest(list.get(9).id) : EpgRefreshWork.buildRequest(-1L))
                .then(EpgDeleteTrashWork.buildRequest())
                .enqueue();
        break;
    }
  }

  /**
   * Collects the ids of sources that need parsing in two passes, filters them against each
   * source's own settings, and passes the survivors to enqueueRefreshChain. The HashSet removes
   * ids found by both passes. Its iteration order is not insertion order, so the chain order is
   * not the order in which sources were found.
   */
  private void processRefreshEpg(Context context, long timeUTC) {
    EpgDatabase.enableWal(context);
    SQLiteOpenHelper epgDbMain = EpgDatabase.getInstance(context);
    HashSet<Long> sourcesToParse = new HashSet<>();
    AppLogger logger = new AppLogger("CHECK REFRESH EPG");

    // The LEFT OUTER JOIN keeps sources with no channels and counts them as 0, so the first pass
    // picks sources that no channel uses yet.
    Cursor cur = epgDbMain.getReadableDatabase().rawQuery("SELECT e.id_epgsource, count(c._id) FROM epgsources e LEFT OUTER JOIN channels c ON e.id_epgsource=c.id_epgsource GROUP BY e.id_epgsource", null);
    cur.moveToFirst();
    while (cur.isAfterLast() == false) {
      long count = cur.getLong(1);
      if (count == 0) {
        sourcesToParse.add(cur.getLong(0));
      }
      cur.moveToNext();
    }
    cur.close();

    logger.log("Step 1, sources: " + sourcesToParse.size());

    // For each channel mapped with field_type '*', the first part gives the latest programme start
    // and the earliest start plus the mapping's archive_time. The UNION part adds mapped channels
    // that have no programmes at all, with both values 0.
    cur = epgDbMain.getReadableDatabase().rawQuery("SELECT p.id_epgsource, p.id_epgchannel, max(p.time_start), min(p.time_start)+cr.archive_time FROM crosschannels cr ,programs p WHERE cr.field_type='*' AND cr.id_epgsource=p.id_epgsource AND cr.value=p.id_epgchannel GROUP BY p.id_epgsource, p.id_epgchannel " +
            "UNION SELECT cr.id_epgsource, cr.value, 0, 0 FROM crosschannels cr WHERE cr.field_type='*' AND cr.id_epgsource||'-'||cr.value NOT IN (SELECT id_epgsource||'-'||id_epgchannel FROM programs GROUP BY id_epgsource||'-'||id_epgchannel)", null);
    cur.moveToFirst();
    while (cur.isAfterLast() == false) {
      long maxTime = cur.getLong(2);
      long minTime = cur.getLong(3);
      // A source is queued if a mapped channel has no programmes, its latest programme starts
      // before the check time (the guide has run out), or its earliest start plus archive time
      // lies after the check time. For example, an earliest start of 1000 plus an archive of 500
      // gives 1500, which is greater than a check time of 1200, so the source is queued.
      if (maxTime == 0 || maxTime < timeUTC || minTime > timeUTC) {
        sourcesToParse.add(cur.getLong(0));
      }
      cur.moveToNext();
    }
    cur.close();
    logger.log("Step 2, sources: " + sourcesToParse.size());
    ArrayList<EpgSource> list = new ArrayList<>();
    for (long id : sourcesToParse) {
      EpgSource wrapper = new EpgSource(id);
      // Only positive ids with a URL that are enabled and whose own refresh period has passed are
      // kept. refreshDescription is in seconds, so with lastModified 1,000,000 and
      // refreshDescription 3600 the source qualifies once timeUTC exceeds 4,600,000.
      if (wrapper.id > 0 && !TextUtils.isEmpty(wrapper.url) && wrapper.enabled && timeUTC > wrapper.lastModified + (wrapper.refreshDescription * 1000L)) {
        list.add(wrapper);
      }
    }
    logger.log("Request, sources for parsing: " + list.size());

    enqueueRefreshChain(list);

    // With nothing to parse, the channel list is refreshed and the loader registry cleared here,
    // because no refresh step will do it.
    if (list.size() <= 0) {
      ChannelListLiveData2.getInstance().notifyChanged();
      LoaderRegistry.getInstance().clear();
    }
    RefreshSettingsFragment.markEpgUpdated(context);
    logger.log("end");
    // Marks the checker finished in the loader registry; doWork also calls finish for the same
    // name after this method returns.
    LoaderRegistry.getInstance().finish("EpgCheckerWork");
    Log.w("ANT:EpgCheckerWork", "End processRefreshEpg");
  }
}
