/*
 * Background WorkManager job that loads one page source, identified by its database id, and feeds
 * the result into the app. scheduleLoad replaces any queued job for the same source and enqueues a
 * new one; doWork fetches the source text or reads it through StringUtils.readText, saves it to a
 * JSON file, parses it with PageData, updates the source's row and registers the parsed cards with
 * DealRepository. Each run is bracketed by LoaderRegistry start and finish under the same tag, and
 * ends by scheduling SourceCheckerWork with the source's refresh period, clamped.
 */
package team.anterra.player.pages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import team.anterra.player.AppPreferences;
import team.anterra.player.DbSource;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.SourceDatabase;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.pages.parser.PageData;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.halva.android.stb.tvplayerplus.release.R;

public class PageWork extends Worker
{
    /**
     * Joined with the source id, e.g. "page" + 7 gives "page7", to tag the work and to name the
     * run in LoaderRegistry.
     */
    public static   String       tagPrefix         = "page";
    /**
     * Lower bound on the refresh period handed to SourceCheckerWork: 600 seconds, ten minutes.
     */
    public static   int          minIntervalSeconds = 600;
    /**
     * Used when the source's refresh period is zero: 21600 seconds, six hours.
     */
    private static  long         defaultIntervalSeconds = 60 * 60 * 6;
    private static  String       sourceIdKey    = "id_source";

    public PageWork(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    public static void scheduleLoad(DbSource source)
    {
        // Cancelling by the per-source tag first leaves only the newest load for this source
        // queued.
        WorkManager.getInstance().cancelAllWorkByTag(tagPrefix  + source.id);
        OneTimeWorkRequest.Builder B = new OneTimeWorkRequest.Builder(PageWork.class);
        B.addTag(tagPrefix  + source.id);
        B.addTag("work_deleteonexit");
        B.addTag("work_loadsource");
        // The source id is the only input; doWork reads it back under the same key.
        B.setInputData((new Data.Builder()).putLong(sourceIdKey, source.id).build());
        B.setInitialDelay(0, TimeUnit.SECONDS);
        OneTimeWorkRequest work = B.build();
        WorkManager.getInstance().enqueue(work);
    }

    @Override
    public @NonNull Result doWork()
    {
        // A missing id reads as 0.
        final long idSource = getInputData().getLong(sourceIdKey, 0);
        DbSource source = DbSource.loadSource(getApplicationContext(), idSource);

        // Marks the run as started; the matching finish call sits after the try block, so it is
        // also reached after a caught exception.
        LoaderRegistry.getInstance().start(tagPrefix + idSource);
        String name = source.name;
        String url = source.url;
        long period = source.refreshDescription;
        String sourceType = source.type;

        Context ctx = getApplicationContext();
        boolean isDebug = AppPreferences.isDebugMessages(ctx);

        // Without a network or with an empty url nothing is loaded, but the period is still
        // normalised and the next check still scheduled.
        if (StartupChecks.isNetworkAvailable() && !TextUtils.isEmpty(url))
        {
            if (isDebug) ToastUtils.postDebug(ctx, ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_start_loading_deal), name, url));
            try
            {
                String data = null;
                if (UrlUtils.isUrl(url))
                {
                    // The response is cached only on success. A failed fetch leaves the data
                    // null, so the saved file is kept and the debug toast reports a loading error.
                    LoadResult res = HttpUtils.fetchWithAuth(url, Pair.create(source.login, source.password));
                    if (res.isSuccess())
                    {
                        SourceCache.put(ctx, url, res.cacheInfo);
                        data = res.body;
                    } else
                    {
                        data = null;
                    }
                } else
                {
                    // A value that UrlUtils does not treat as a URL goes to StringUtils.readText
                    // instead of being fetched.
                    data = StringUtils.readText(url);
                }
                if (data != null)
                    FileStorage.writeText((sourceType.equalsIgnoreCase("D") ? "manual_" : "") + "pages_" + idSource + ".json", data);

                PageData pageData = null;
                // Null and empty data both skip parsing; the debug branch below tells the two
                // apart.
                if ((!TextUtils.isEmpty(data)))
                {
                    pageData = PageData.parse(ctx, data, name, url);
                    SQLiteDatabase db = SourceDatabase.getInstance(ctx).getWritableDatabase();
                    db.beginTransactionNonExclusive();
                    try
                    {
                        // The name is also replaced only when the title is non-empty and
                        // SourceDatabase.matchesSource accepts this url for these type codes;
                        // otherwise only the logo and the current time in milliseconds are
                        // written.
                        if (!TextUtils.isEmpty(pageData.title) && SourceDatabase.matchesSource(ctx, "DO", "D", url))
                            SourceDatabase.getInstance(getApplicationContext()).getWritableDatabase().execSQL("UPDATE sources SET name=?, logo=?, last_modifed=? WHERE url=?",
                                new String[] { pageData.title, pageData.iconUrl, String.valueOf(System.currentTimeMillis()), url });
                        else
                            SourceDatabase.getInstance(getApplicationContext()).getWritableDatabase().execSQL("UPDATE sources SET logo=?, last_modifed=? WHERE url=?",
                                new String[] { pageData.iconUrl, String.valueOf(System.currentTimeMillis()), url });
                        // Without this call endTransaction rolls the update back.
                        db.setTransactionSuccessful();
                    } finally
                    {
                        db.endTransaction();
                    }
                } else if (isDebug)
                {
                    if (data == null)
                        ToastUtils.postErrorText(ctx,
                            ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_error_loading_deal), name, url));
                    else
                        ToastUtils.postErrorText(ctx,
                            ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_empty_loading_deal), name, url));
                }
                // hasCards only checks that a cards list exists, so a page with an empty card
                // array is still counted in analytics and registered.
                if (pageData != null && pageData.hasCards())
                {
                    Analytics2.getInstance().track(AnalyticsEvent.pages);
                    DealRepository.getInstance(getApplicationContext()).register(source, pageData);
                }
                if (isDebug) ToastUtils.postDebug(ctx, ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_end_loading_deal), name, url));
            } catch (Exception e)
            {
                // Posted even when debug messages are off, unlike the other toasts in this method.
                ToastUtils.postErrorText(ctx, ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_error_loading_deal), name, url));
                e.printStackTrace();
            }
        }

        // The period comes from the source record; 0 becomes 21600, 120 is raised to 600, and 900
        // stays 900.
        if (period == 0)
            period = defaultIntervalSeconds;
        else if (period < minIntervalSeconds)
            period = minIntervalSeconds;

        LoaderRegistry.getInstance().finish(tagPrefix + idSource);
        SourceCheckerWork.schedule(period, Pair.create(url, sourceType));
        // Success is returned on every path that gets here, so WorkManager does not retry this
        // job; the follow-up is left to the SourceCheckerWork scheduled above.
        return Result.success();
    }
}
