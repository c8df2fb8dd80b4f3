/*
 * Downloads a device-limits JSON document in a WorkManager job, saves it to a file and parses it
 * into the shared device-limit rules, then schedules the next source check. scheduleLoad cancels
 * any pending job with the same tag and enqueues a fresh one that carries the URL as input data,
 * and doWork reads the URL back under the same key. The period that parsing returns is clamped to
 * a floor and becomes the delay passed to SourceCheckerWork. LoaderRegistry is told when the job
 * starts and finishes under the same tag.
 */
package team.anterra.player.limits;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.halva.android.stb.tvplayerplus.release.R;

public class LimitWork extends Worker {
  public static String workTag = "limits";
  /**
   * Floor for the reschedule period: any nonzero period below this value, negative ones included,
   * is raised to it in doWork.
   */
  public static int minPeriod = 600;
  /**
   * Kept as the period when the download is skipped, fails or yields empty text, when parsing
   * finds no period key, and when the parsed period is zero.
   */
  public static int defaultPeriod = 60 * 60 * 24;
  /**
   * Key under which scheduleLoad stores the URL and doWork reads it.
   */
  private static String sourceKey = "url_source";

  public LimitWork(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Result doWork() {
    // Paired with finish under the same tag near the end of doWork.
    LoaderRegistry.getInstance().start(workTag);

    Context context = getApplicationContext();
    String url = getInputData().getString(sourceKey);
    long period = defaultPeriod;
    boolean isDebug = AppPreferences.isDebugMessages(context);

    // Without network or URL the load is skipped and period stays at the default, but the source
    // check is still scheduled below.
    if (StartupChecks.isNetworkAvailable() && !TextUtils.isEmpty(url)) {
      if (isDebug) {
        ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_start_loading_limits), "", url));
      }

      try {

        String limits = "";

        if (!TextUtils.isEmpty(url)) {
          LoadResult output = HttpUtils.fetch(url);

          // On a failed fetch limits stays empty, so nothing is written or parsed and only the
          // debug "empty" message can appear.
          if (output.isSuccess()) {
            // сохраняем в кэше
            SourceCache.put(context, url, output.cacheInfo);

            limits = output.body;
          }
        } else {
          limits = StringUtils.readText(url);
        }

        // Сохраняем лимиты в файле
        if (!TextUtils.isEmpty(limits)) {
          // Overwritten on each non-empty load; LimitsLoader.loadLimits reads this file back when
          // stored limits are enabled.
          FileStorage.writeText("limits_devices.json", limits);
        }

        if (!TextUtils.isEmpty(limits)) {
          // A null version makes parseLimits take the version from the document's block_technical
          // section instead of the app's version code.
          period = LimitsLoader.parseLimits(null, limits);
        } else {
          if (isDebug) {

            if (limits == null) {
              ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_limits), "", url));
            } else {
              ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_empty_loading_limits), "", url));
            }
          }
        }

        if (isDebug) {
          ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_end_loading_limits), "", url));
        }

      } catch (Exception e) {
        if (isDebug) {
          ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_limits), "", url));
        }

        e.printStackTrace();
      }
    }

    // Если period == 0, используем период по умолчанию
    if (period == 0) {
      // Example: a parsed 300 is below 600 and becomes 600, 0 becomes 86400, and 7200 is kept.
      period = defaultPeriod;
    } else if (period < minPeriod) {
      // увеличиваем период до минимального
      period = minPeriod;
    }

    LoaderRegistry.getInstance().finish(workTag);

    // после загрузки лимитов планируем проверку источника
    SourceCheckerWork.schedule(period, new Pair<String, String>(url, "RO"));

    // Success is returned on every path, so WorkManager never retries; failures show only as
    // toasts and stack traces.
    return Result.success();
  }

  /**
   * Cancelling by tag first leaves at most one pending limits load; the two extra tags are the
   * same ones MovieWork puts on its requests.
   */
  public static void scheduleLoad(String url) {
    WorkManager.getInstance().cancelAllWorkByTag(workTag);

    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LimitWork.class);
    builder.addTag(workTag);
    builder.addTag("work_deleteonexit");
    builder.addTag("work_loadsource");
    builder.setInputData(new Data.Builder().putString(sourceKey, url).build());
    builder.setInitialDelay(0, TimeUnit.SECONDS);
    OneTimeWorkRequest request = builder.build();
    WorkManager.getInstance().enqueue(request);
  }
}
