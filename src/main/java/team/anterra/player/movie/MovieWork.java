/*
 * Loads a movie source chosen by database id: fetches its JSON, caches and saves it, updates the
 * source's row in the sources table and registers parsed cards with MovieRepository, then
 * schedules the next source check. scheduleLoad tags the job with "film" plus the source id, so a
 * reload cancels only that source's pending job. doWork reads the source row, fetches over HTTP
 * with the source's login and password when the address is a URL, and clamps the source's refresh
 * period before passing it, with the URL and type, to SourceCheckerWork. LoaderRegistry start and
 * finish bracket the work under the same per-source tag.
 */
package team.anterra.player.movie;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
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
import team.anterra.player.movie.card.MovieSource;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.halva.android.stb.tvplayerplus.release.R;

public class MovieWork extends Worker {
  public static String filmTag = "film";
  public static int minPeriod = 60 * 10;
  /**
   * Used only when the source's refreshDescription is zero.
   */
  private static long defaultPeriod = 60 * 60 * 6; // 6 часов
  private static String idSourceKey = "id_source";

  public MovieWork(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  /**
   * Sources get separate tags, so loads of different sources do not cancel each other.
   */
  public static void scheduleLoad(DbSource source) {
    WorkManager.getInstance().cancelAllWorkByTag(filmTag + source.id);

    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MovieWork.class);
    builder.addTag(filmTag + source.id);
    builder.addTag("work_deleteonexit");
    builder.addTag("work_loadsource");
    builder.setInputData(new Data.Builder().putLong(idSourceKey, source.id).build());
    builder.setInitialDelay(0, TimeUnit.SECONDS);
    OneTimeWorkRequest request = builder.build();
    WorkManager.getInstance().enqueue(request);
  }

  @NonNull
  @Override
  public Result doWork() {
    // An absent id reads as 0.
    Long sourceId = getInputData().getLong(idSourceKey, 0);
    DbSource source = DbSource.loadSource(getApplicationContext(), sourceId);
    LoaderRegistry.getInstance().start(filmTag + sourceId);
    // The source row must exist: its fields are read at once, outside any try block.
    String name = source.name;
    String filmUrl = source.url;
    // The source's own refresh setting becomes the reschedule period and is clamped further down.
    long period = source.refreshDescription;
    String type = source.type;
    Context context = getApplicationContext();
    boolean isDebug = AppPreferences.isDebugMessages(context);

    if (StartupChecks.isNetworkAvailable() && !TextUtils.isEmpty(filmUrl)) {
      if (isDebug) {
        ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_start_loading_film), name, filmUrl));
      }

      try {

        String json = "";

        // URLs are fetched with the login/password pair; anything else is passed to
        // StringUtils.readText.
        if (UrlUtils.isUrl(filmUrl)) {
          LoadResult output = HttpUtils.fetchWithAuth(filmUrl, Pair.create(source.login, source.password));

          if (output.isSuccess()) {
            // сохраняем в кэше
            SourceCache.put(context, filmUrl, output.cacheInfo);

            json = output.body;
          }
        } else {
          json = StringUtils.readText(filmUrl);
        }

        // Сохраняем полученные данные
        if (!TextUtils.isEmpty(json)) {
          // One file per source, so source 7 writes movies_7.json.
          FileStorage.writeText("movies_" + sourceId + ".json", json);
        }

        MovieSource data = null;

        if (!TextUtils.isEmpty(json)) {
          data = MovieSource.parse(context, json, name, filmUrl);

          SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
          // The UPDATE below is committed only if setTransactionSuccessful is reached; an
          // exception ends the transaction without it and falls to the outer catch.
          db.beginTransactionNonExclusive();

          try {

            // если прислали имя фильма, то сохраняем
            if (!TextUtils.isEmpty(data.title) && SourceDatabase.matchesSource(context, "FO", "F", filmUrl)) {
              SourceDatabase.getInstance(this.getApplicationContext())
                .getWritableDatabase()
                .execSQL("UPDATE sources SET name=?, logo=?, last_modifed=? WHERE url=?", new String[]{
                  data.title,
                  data.iconUrl,
                  String.valueOf(System.currentTimeMillis()),
                  filmUrl
                });
            } else {
              // Without a title, or when matchesSource rejects the URL, the stored name is kept
              // and only the logo and the millisecond timestamp change.
              SourceDatabase.getInstance(this.getApplicationContext())
                .getWritableDatabase()
                .execSQL("UPDATE sources SET logo=?, last_modifed=? WHERE url=?", new String[]{
                  data.iconUrl,
                  String.valueOf(System.currentTimeMillis()),
                  filmUrl
                });
            }

            db.setTransactionSuccessful();
          } finally {
            db.endTransaction();
          }

        } else {
          if (isDebug) {

            if (json == null) {
              ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_film), name, filmUrl));
            } else {
              ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_empty_loading_film), name, filmUrl));
            }
          }
        }

        // Cards are registered and the analytics event sent only when parsing produced cards.
        if (data != null && data.hasCards()) {
          Analytics2.getInstance().track(AnalyticsEvent.movies);
          MovieRepository.getInstance(getApplicationContext()).register(source, data);
        }

        if (isDebug) {
          ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_end_loading_film), name, filmUrl));
        }
      } catch (Exception e) {
        // Unlike the other messages, this error toast is shown even when debug messages are off.
        ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_film), name, filmUrl));
        e.printStackTrace();
      }
    }

    // Если period == 0, используем период по умолчанию
    if (period == 0) {
      // Example: a period of 0 becomes 21600, 120 becomes 600, and 3600 is kept.
      period = defaultPeriod;
    } else if (period < minPeriod) {
      // увеличиваем период до минимального
      period = minPeriod;
    }

    // после загрузки фильма планируем проверку источника
    SourceCheckerWork.schedule(period, new Pair<String, String>(filmUrl, type));

    // Finish comes after scheduling here, while LimitWork finishes before it schedules.
    LoaderRegistry.getInstance().finish(filmTag + sourceId);

    // Success is returned on every path, so WorkManager never retries this job.
    return Result.success();
  }
}
