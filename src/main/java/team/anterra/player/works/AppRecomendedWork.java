/*
 * Loads one recommended-apps source and parses its JSON into an AppList of AppInfo entries. Remote
 * sources are requested over HTTP with a login pair, and local ones are read with
 * StringUtils.readText. While parsing, it writes the title, refresh period and logo back to the
 * sources table row that has the same url. A non-null list is posted through a new AppListLiveData
 * registered on AppListProvider. Every run, whether it succeeds or fails, enqueues the next one
 * with the same input Data, so each source keeps its own chain of one-time requests.
 */
package team.anterra.player.works;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.ConfigHelper;
import team.anterra.player.util.AppUtils;
import team.anterra.player.DatabaseHelper;
import team.anterra.player.a.AppBadge;
import team.anterra.player.a.HttpResponse;
import team.anterra.player.b.JsonUtils;
import team.anterra.player.g.a.AppInfo;
import team.anterra.player.h.DebugUtils;
import team.anterra.player.h.HttpUtils;
import team.anterra.player.h.InstallUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.h.UrlChecker;
import team.anterra.player.works.a.AppList;
import team.anterra.player.works.a.AppListLiveData;
import team.anterra.player.works.a.AppListProvider;
import team.halva.android.stb.tvplayerplus.release.R;

public class AppRecomendedWork extends Worker {

    /**
     * Delay used when a source's refresh is 0: six hours, 21600 seconds.
     */
    static private long defaultRefreshSeconds = 6 * 60 * 60;

    /**
     * Keys of the input Data; doWork reads back exactly what enqueue writes under them.
     */
    private static String keyName = "name";
    private static String keyIdRow = "id_row";
    private static String keyUrl = "url";
    private static String keyLogin = "login";
    private static String keyPassword = "password";
    private static String keyIsOperator = "is_operator";
    private static String keyRefresh = "refresh";
    private static String keyOrder = "order";

    public static String tag = "app_recomended";

    /**
     * initial is true, so no delay is set and the first load is eligible at once.
     */
    public static void enqueueImmediately(String name, long idRow, int order, String url, String login, String password, long refresh, boolean isOperator) {
        enqueue(true, name, idRow, order, url, login, password, refresh, isOperator);
    }

    public static void enqueue(boolean initial, String name, long idRow, int order, String url, String login, String password, long refresh, boolean isOperator) {

        // Built before the refresh default below, so the stored refresh stays as passed; a source
        // with 0 keeps 0, and every run applies the default again.
        Data dataSet = new Data.Builder()
                .putString(keyName, name)
                .putLong(keyIdRow, idRow)
                .putInt(keyOrder, order)
                .putString(keyUrl, url)
                .putString(keyLogin, login)
                .putString(keyPassword, password)
                .putBoolean(keyIsOperator, isOperator)
                .putLong(keyRefresh, refresh)
                .build();

        // For example, refresh 0 with initial false gives a 21600-second delay, while refresh 600
        // gives 600.
        if (refresh == 0)
            refresh = defaultRefreshSeconds;

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppRecomendedWork.class);

        builder.addTag("work_deleteonexit");
        // No earlier requests are cancelled here, so each call adds another request under this
        // tag.
        builder.addTag(AppRecomendedWork.tag);
        builder.setInputData(dataSet);

        if (!initial)
            builder.setInitialDelay(refresh, TimeUnit.SECONDS);

        androidx.work.OneTimeWorkRequest request = builder.build();
        androidx.work.WorkManager.getInstance().enqueue(request);
    }

    public AppRecomendedWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {

        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        String name = getInputData().getString(keyName);
        // Missing values read back as 0 or false; the strings may be null.
        Long idRow = getInputData().getLong(keyIdRow, 0);
        Integer order = getInputData().getInt(keyOrder, 0);
        String url = getInputData().getString(keyUrl);
        String login = getInputData().getString(keyLogin);
        String password = getInputData().getString(keyPassword);
        Boolean isOperator = getInputData().getBoolean(keyIsOperator, false);
        Long refresh = getInputData().getLong(keyRefresh, 0);

        Context context = getApplicationContext();

        boolean isDebug = AppUtils.isDebug(context);

        if (isDebug) {
            DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_app), name, url));
        }

        String builderAgent = InstallUtils.getUserAgent(getApplicationContext());
        AppList result = null;
        String text = null;

        try {
            // Remote sources send the stored login and password. A response that is not successful
            // leaves text null, which is later reported as an error rather than as empty.
            if (UrlChecker.isRemote(url)) {
                HttpResponse response = HttpUtils.requestWithLogin(url, Pair.create(login, password));
                text = response.isSuccess() ? response.body : null;
            } else {
                text = StringUtils.readText(url);
            }

            if (!TextUtils.isEmpty(text)) {
                ArrayList<AppInfo> items = new ArrayList<>();

                // Malformed JSON or a missing applist_items array throws here or below and ends in
                // the catch block, which reschedules and returns failure.
                JSONObject jsonRoot = new JSONObject(text);
                String title = JsonUtils.getString(jsonRoot, "applist_title", builderAgent, "");
                String iconApplistUrl = JsonUtils.getString(jsonRoot, "applist_favicon_url", builderAgent, "");
                String logoApplistUrl = JsonUtils.getString(jsonRoot, "applist_icon_url", "");

                JSONArray array = jsonRoot.getJSONArray("applist_items");

                // Only operator sources get their name and refresh updated from the list. A
                // missing or non-numeric applist_period_update is logged and skipped, so parsing
                // continues.
                if(isOperator)
                try {
                        String l_period_update = jsonRoot.getString("applist_period_update");
                        int n_period_update = Integer.parseInt(l_period_update);

                        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                        // The new refresh is written to the table row, not to this work's input,
                        // so the next enqueue below still uses the input value.
                        db.getWritableDatabase().execSQL("UPDATE sources SET name=?, refresh=? WHERE url=?", new String[]{title, String.valueOf(n_period_update), url});
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                // The logo column is updated for every source whose JSON parsed, operator or not.
                db.getWritableDatabase().execSQL("UPDATE sources SET logo=? WHERE url=?", new String[]{logoApplistUrl, url});

                // An empty item array leaves result null, so nothing is published for this run.
                if (array != null && array.length() > 0) {

                    // The list is created before the loop, and items is filled afterwards.
                    result = new AppList(isOperator, idRow, order, title, iconApplistUrl, items);

                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = (JSONObject) array.get(i);
                        String appColorText = JsonUtils.getString(item, "app_badge", builderAgent, "");
                        // No badge object is made when app_badge is empty.
                        AppBadge badge = TextUtils.isEmpty(appColorText) ? null : new AppBadge(appColorText);
                        String appTitle = JsonUtils.getString(item, "app_title", builderAgent, "");
                        String appDesription = JsonUtils.getString(item, "app_content_description", builderAgent, "");
                        String appPackageName = JsonUtils.getString(item, "app_package_name", builderAgent, "");
                        String appVersion = JsonUtils.getString(item, "app_version", builderAgent, "");
                        String appDate = JsonUtils.getString(item, "app_date", builderAgent, "");
                        String appPosterUrl = JsonUtils.getString(item, "app_banner_url", builderAgent, "");
                        String appThumbUrl = JsonUtils.getString(item, "app_icon_url", builderAgent, "");
                        String appIconUrl = JsonUtils.getString(item, "app_favicon_url", builderAgent, "");
                        String appDownloadUrl = JsonUtils.getString(item, "app_download_url", builderAgent, "");
                        Boolean appInStoreUrl = JsonUtils.getBoolean(item, "app_inappstore", false);
                        String appReleaselUrl = JsonUtils.getString(item, "app_releasenote_url", builderAgent, "");
                        String appReleaselUrlRef = JsonUtils.getString(item, "app_releasenote_url_ref", builderAgent, "");
                        String appReleaselUrlQr = JsonUtils.getString(item, "app_releasenote_url_qr", builderAgent, "");
                        String appContentUrl = JsonUtils.getString(item, "app_content_url", builderAgent, "");
                        String appContentUrlRef = JsonUtils.getString(item, "app_content_url_ref", builderAgent, "");
                        String appContentUrlQr = JsonUtils.getString(item, "app_content_url_qr", builderAgent, "");

                        // Only these four URLs go through buildSubbrandingUrl; the release-note
                        // and content URLs are kept as read.
                        appPosterUrl = ConfigHelper.buildSubbrandingUrl(appPosterUrl);
                        appThumbUrl = ConfigHelper.buildSubbrandingUrl(appThumbUrl);
                        appIconUrl = ConfigHelper.buildSubbrandingUrl(appIconUrl);
                        appDownloadUrl = ConfigHelper.buildSubbrandingUrl(appDownloadUrl);

                        // app_inappstore true selects recomendedGooglePlay, otherwise
                        // recomendedDownload.
                        AppInfo app = new AppInfo(
                                (appInStoreUrl.booleanValue() ? AppInfo.AppSourceType.recomendedGooglePlay : AppInfo.AppSourceType.recomendedDownload),
                                appTitle, appDesription, appPackageName, appVersion, appDate,
                                appPosterUrl, appThumbUrl, appDownloadUrl, appIconUrl, badge, isOperator,
                                appReleaselUrl, appReleaselUrlRef, appReleaselUrlQr,
                                appContentUrl, appContentUrlRef, appContentUrlQr
                        );

                        // Entries that fail isValid are dropped, so a published list can hold zero
                        // apps.
                        if (app.isValid()) {
                            items.add(app);
                        }
                    }
                }
            } else {
                if (isDebug) {
                    // Null text means the load failed; an empty string means the source returned
                    // nothing.
                    String msg = (text == null) ? context.getString(R.string.toast_debug_error_loading_app) : context.getString(R.string.toast_debug_empty_loading_app);
                    DebugUtils.showError(context, DebugUtils.formatMessage(msg, name, url));
                }
            }

            if (isDebug) {
                DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_end_loading_app), name, url));
            }
        } catch (Exception e) {
            DebugUtils.showError(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_error_loading_app), name, url));
            e.printStackTrace();
            AppRecomendedWork.enqueue(false, name, idRow, order, url, login, password, refresh, isOperator);
            return Result.failure();
        }

        if (result != null) {
            // A new live data object is registered for each published list.
            AppListLiveData data = new AppListLiveData();
            AppListProvider.getInstance(getApplicationContext()).setLiveData(data);
            data.postValue(result);
        }

        // Rescheduled with initial false, so the next load waits the refresh delay.
        AppRecomendedWork.enqueue(false, name, idRow, order, url, login, password, refresh, isOperator);

        return Result.success();
    }
}
