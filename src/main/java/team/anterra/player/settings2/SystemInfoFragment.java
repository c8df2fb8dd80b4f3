/*
 * Builds a leanback settings screen of device and network facts, plus four nested screens for
 * storage, memory use and system features. createActions builds rows with fixed ids. onResume
 * fills their descriptions through refreshDescriptions, and an observer registered in onCreate
 * re-runs updateStatuses whenever the connection state changes. Slow values (external IP, NTP
 * time, link probes) come from AsyncTasks whose callbacks find their row by id and call
 * notifyActionChanged. Tapping the version row five times sets developerMode and rebuilds the list
 * with extra rows; the NTP row and its query exist only in that mode.
 */
package team.anterra.player.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.UiConstants;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.ntp.NetworkTimeQueryTask;
import team.anterra.player.externalip.ExternalIpResult;
import team.anterra.player.externalip.ExternalIpTask;
import team.anterra.player.update.UpdateCheckTask;
import team.anterra.player.updatework.UpdateFragment;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class SystemInfoFragment extends SettingsGuidedFragment {
    /**
     * Id of the audio-support row. refreshDescriptions and updateStatuses refer to the same row by
     * the literal 8L, so this constant and those literals must stay equal.
     */
    private static final int AC3_ID = 8;
    /**
     * Set to true by five quick taps on the version row (id 5) and reset to false in onCreate.
     * createActions and refreshNtpTime read it, so a change only shows after
     * setActions(createActions()) rebuilds the list.
     */
    boolean developerMode;
    /**
     * The NTP query last started, kept so that a newer query or onDestroyView can cancel it.
     */
    NetworkTimeQueryTask ntpTimeTask;
    /**
     * Latest step of the link-probe chain. Each step replaces this field through startLinkCheck,
     * so onDestroyView cancels whichever step is current.
     */
    private LinkCheckTask linkCheckTask;

    /**
     * Cancels any running probe before starting a new one at the given link index, so two chains
     * never write row 23 at the same time. Clicks start at index 0; onPostExecute moves to the
     * next index after a failure.
     */
    private void startLinkCheck(int index) {
        UrlUtils.cancelTask(linkCheckTask);
        linkCheckTask = new LinkCheckTask(index);
        linkCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rows are found later by id. Ids 10, 16, 18, 21, 22, 23, 15 and 11 are added only when their
     * AppConfig flag is set, and 21, 22, 17, 18, 12, 14 and 15 only in developer mode, so code
     * that looks them up must allow a null result. Rows 1, 2, 5, 8, 30 and 40 are always added,
     * which is why refreshDescriptions looks those up without a null check.
     */
    private List<GuidedAction> createActions() {
        FragmentActivity context = getActivity();
        Drawable actionInfoIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_info);

        List<GuidedAction> actions = new ArrayList<>();

        actions.add(ApplicationBase.buildVersionAction(context));

        // Device common info
        actions.add(new GuidedAction.Builder(context).id(1L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_authid_title)).build());
        // Android ID and serial share id -1 and are never looked up, so their values are set once
        // here and are not refreshed.
        actions.add(new GuidedAction.Builder(context).id(-1L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_androidid_title)).description(DeviceInfo.getAndroidId(getActivity())).build());
        actions.add(new GuidedAction.Builder(context).id(-1L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_serial_title)).description(Build.SERIAL).build());
        actions.add(new GuidedAction.Builder(context).id(2L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_ip_title)).build());
        actions.add(new GuidedAction.Builder(context).id(3L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_ipexternal_title)).build());
        // The "..." placeholder keeps rows 19 and 20 non-empty, so disableEmptyActions does not
        // disable them before updateStatuses fills in the real text.
        actions.add(new GuidedAction.Builder(context).id(19L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_networkadapter_title)).description("...").build());
        actions.add(new GuidedAction.Builder(context).id(20L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_networkstatus_title)).description("...").build());

        // The connection row starts without a description; refreshDescriptions fills it in from
        // the configured or saved check URL.
        if (AppConfig.isCheckConnectionEnabled()) {
            actions.add(new GuidedAction.Builder(context).id(23L).icon(actionInfoIcon)
                    .title(R.string.checkconnection_con_title)
                    .description(R.string.checkconnection_con_title_description)
                    .build());
        }
        if (AppConfig.isSourcesCheckEnabled()) {
            actions.add(new GuidedAction.Builder(context).id(16L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
                    .title(R.string.checkconnection_title).description(R.string.checkconnection_title_description).hasNext(true).build());
        }

        // Rows built with hasNext(true) open another screen, and disableEmptyActions never
        // disables such rows.
        actions.add(new GuidedAction.Builder(context).id(13L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_devicememory))
                .title(getResources().getString(R.string.setting_info_devicememory_title)).description(getResources().getString(R.string.setting_info_devicememory_title_description)).hasNext(true).build());

        // Built with id AC3_ID; onGuidedActionClicked matches the same constant to show this row's
        // description in a dialog.
        actions.add(new GuidedAction.Builder(context).id(AC3_ID).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_ac3_info)).title(getResources().getString(R.string.setting_info_enabledac3_title)).build());
        actions.add(new GuidedAction.Builder(context).id(30L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_hdmi_info)).title(getResources().getString(R.string.setting_info_enabled_hdmi_title)).build());
        actions.add(new GuidedAction.Builder(context).id(40L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_display_info)).title(getResources().getString(R.string.setting_info_enabled_display_title)).build());

        // The description shows the last update-check text when the list is built;
        // refreshDescriptions replaces it on every resume.
        if (AppConfig.isUpdateCheckEnabled()) {
            actions.add(new GuidedAction.Builder(context).id(10L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_findnewversion))
                    .title(CapsUtils.getUpperCaseString(context, R.string.refreshing_app_title))
                    .description(UpdateCheckTask.getLastCheckText(context))
                    .hasNext(true).build());
        }
        // Version row: the five-tap developer-mode gesture in onGuidedActionClicked is tied to
        // this id 5.
        actions.add(new GuidedAction.Builder(context).id(5L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_version)).title(getResources().getString(R.string.setting_info_version_title)).build());

        //====== developer mode =====
        if (developerMode) {
            if (AppConfig.isNtpTimeEnabled()) {
                // Starts as the nodata text; refreshNtpTime replaces it with the server name and
                // the result once a query runs.
                actions.add(new GuidedAction.Builder(context).id(21L).icon(actionInfoIcon).title(R.string.setting_info_ntptime_title).description(R.string.nodata).build());
            }
            if (AppConfig.isSystemTimeEnabled()) {
                // System time is read once, when the list is built, and is not refreshed
                // afterwards.
                actions.add(new GuidedAction.Builder(context).id(22L).icon(actionInfoIcon).title(R.string.setting_info_systemtime_title).description(TimeUtils.formatDateTime(System.currentTimeMillis())).build());
            }

            actions.add(new GuidedAction.Builder(context).id(17L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_deviceinfo_title)).description(getResources().getString(R.string.setting_info_deviceinfo_title_description)).build());

            if (AppConfig.isBuildInfoEnabled()) {
                actions.add(new GuidedAction.Builder(context).id(18L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_build_info)).title(getResources().getString(R.string.setting_info_buildinfo_title))
                        .description(getResources().getString(R.string.setting_info_buildinfo_title_description))
                        .hasNext(true)
                        .build());

            }

            actions.add(new GuidedAction.Builder(context).id(12L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_buildfull_title))
                    .description(getResources().getString(R.string.setting_info_buildfull_title_description)).build());
            actions.add(new GuidedAction.Builder(context).id(14L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_systemfeature)).title(getResources().getString(R.string.setting_info_systemfeatures_title))
                    .description(getResources().getString(R.string.setting_info_systemfeatures_title_description)).hasNext(true).build());

            if (AppConfig.isHeadersInfoEnabled()) {
                actions.add(new GuidedAction.Builder(context).id(15L).icon(actionInfoIcon).title(getResources().getString(R.string.setting_info_headers_title)).description(getResources().getString(R.string.setting_info_headers_title_description)).build());
            }
        }

        //====== debug mode =====
        if (AppConfig.isDebugSettingsEnabled()) {
            // The debug settings row opens DebugSettingsFragment and depends only on the AppConfig
            // flag, not on developerMode.
            actions.add(new GuidedAction.Builder(context).id(11L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_settings_debug))
                    .title(getResources().getString(R.string.setting_debug_title))
                    .description(getResources().getString(R.string.setting_debug_title_description))
                    .hasNext(true)
                    .build());
        }

        return actions;
    }

    public static SystemInfoFragment newInstance() {
        return new SystemInfoFragment();
    }

    /**
     * Count of version-row taps in the current burst. The handler callback below sets it back to 0
     * when the delayed message arrives.
     */
    int clickCount = 0;
    /**
     * Posted again 700 ms after each version-row tap. A Runnable posted to a Handler runs by
     * itself and is not passed to the Handler's Callback, so this one only writes a log line and
     * does not reset clickCount.
     */
    Runnable clickResetRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w("wtf", "checkMSAppUpdate");
        }
    };
    /**
     * Runs for every plain message this handler delivers, not for posted Runnables. registerDevTap
     * sends what = 1, so the count resets 1500 ms after the last tap.
     */
    Handler clickHandler = new Handler(msg -> {
        clickCount = 0;
        return true;
    });


    /**
     * Counts one tap and pushes the reset back by 1500 ms. Example: taps at 0, 1.0, 2.0 and 3.0 s
     * raise the count to 4, and a fifth tap before 4.5 s enables developer mode. A gap of more
     * than 1500 ms anywhere in the run resets the count and the user starts over.
     */
    private void registerDevTap() {
        int msgWhat = 1;
        clickHandler.removeCallbacks(clickResetRunnable);
        clickHandler.postDelayed(clickResetRunnable, 700);
        clickCount++;
        // Reset the tap counter if no further tap arrives in time
        clickHandler.removeMessages(msgWhat);
        clickHandler.sendEmptyMessageDelayed(msgWhat, 1500);
    }


    /**
     * Disables every row that neither opens a screen (hasNext) nor has a description, so clicking
     * it cannot open an empty dialog. This method only disables rows; the external-IP callback
     * re-enables row 3 on its own.
     */
    private void disableEmptyActions() {
        List<GuidedAction> actions = getActions();

        for (GuidedAction action : actions) {
            if (!action.hasNext() && TextUtils.isEmpty(action.getLabel2())) {
                action.setEnabled(false);
            }
        }
    }

    /**
     * Called from onResume and again after developer mode is turned on. It sets the descriptions,
     * then disables empty rows, then refreshes the status rows.
     */
    public void refreshDescriptions() {
        FragmentActivity context = getActivity();

        findActionById(1L).setDescription(DeviceInfo.getDeviceId(context));
        findActionById(2L).setDescription(DeviceInfo.getLocalIpAddress());

        findActionById(5L).setDescription(DeviceInfo.getVersionName());

        // A boolean picks the index into a two-label array: true selects [0] and false selects
        // [1]. For example, a device with AC3 support gets supportedLabels()[0].
        findActionById(8L).setDescription(UiConstants.supportedLabels()[DeviceInfo.hasAc3Support() ? 0 : 1]);
        findActionById(30L).setDescription(UiConstants.onOffLabels()[AppPreferences.isHdmiLastActive(context) ? 0 : 1]);
        findActionById(40L).setDescription(UiConstants.onOffLabels()[AppPreferences.isScreenLastActive(context) ? 0 : 1]);

        // Each changed row is reported by position so that the list redraws it; setting a
        // description alone does not redraw the row.
        notifyActionChanged(findActionPositionById(1L));
        notifyActionChanged(findActionPositionById(2L));
        notifyActionChanged(findActionPositionById(5L));
        notifyActionChanged(findActionPositionById(8L));
        notifyActionChanged(findActionPositionById(30L));
        notifyActionChanged(findActionPositionById(40L));

        // Row 10 exists only when update checks are enabled, so it is null-checked.
        GuidedAction actionCheckUpdate = findActionById(10L);
        if (actionCheckUpdate != null) {
            actionCheckUpdate.setDescription(UpdateCheckTask.getLastCheckText(context));
            notifyActionChanged(findActionPositionById(10L));
        }

        // The description becomes the first link the probe chain would try: the first non-empty
        // build URL, or else the saved URL from preferences.
        GuidedAction actionCheckConnection = findActionById(23L);
        if (actionCheckConnection != null) {
            String description = "";

            // Stops at the first non-empty configured URL; empty entries in the array are skipped.
            if (AppConfig.isBuildConnectionCheckerModuleEnabled()) {
                for (String url : AppConfig.getConnectionCheckerUrls()) {
                    if (!url.isEmpty()) {
                        description = url;
                        break;
                    }
                }

            }

            // Falls back to the saved URL only when that option is on and the saved value is
            // non-empty.
            if (description.isEmpty()) {
                if (AppConfig.isCheckConnectionUrlSet() && !AppPreferences.getCheckConnectionUrl(context).isEmpty()) {
                    description = AppPreferences.getCheckConnectionUrl(context);
                }
            }

            // Any text other than the saved URL is hidden outside debug mode. With three entries
            // in getConnectionCheckerUrls, a build URL shows as "build_link 1/3". When both
            // sources are empty, the description stays empty because "" equals an empty saved URL,
            // and disableEmptyActions then disables the row.
            if (!description.equalsIgnoreCase(AppPreferences.getCheckConnectionUrl(context)) && !DeviceInfo.isDebugMode())
                description = "build_link 1" + "/" + AppConfig.getConnectionCheckerUrls().length;

            actionCheckConnection.setDescription(description);
            notifyActionChanged(findActionPositionById(23L));
        }

        // This runs after all descriptions are set, so only rows that are still empty get
        // disabled.
        disableEmptyActions();
        updateStatuses();
    }

    public void updateStatuses() {
        // The observer is registered against this fragment; the check skips calls that arrive
        // while it is not added.
        if (isAdded()) {
            Context context = getActivity();
            // Rows 19 and 20 are null-checked even though createActions always adds them.
            GuidedAction actionNetworkType = findActionById(19L);
            if (actionNetworkType != null) {
                actionNetworkType.setDescription(DeviceInfo.getNetworkType(context));
                notifyActionChanged(findActionPositionById(19L));
            }
            GuidedAction actionGuidedNetwork = findActionById(20L);
            if (actionGuidedNetwork != null) {
                actionGuidedNetwork.setDescription(ConnectionStateHolder.getStatusText(context));
                notifyActionChanged(findActionPositionById(20L));
            }
            // Rows 23, 10 and 21 may be absent, depending on AppConfig and developerMode; the ids
            // are passed anyway.
            updateActionAlpha(23L, true, false);
            updateActionAlpha(10L, true, false);
            updateActionAlpha(21L, true, false);


            // Row 19 is matched against a literal English text, while the other rows are matched
            // against string resources in the current locale.
            dimActionIfMatches(19L, "No connect");
            dimActionIfMatches(8L, context.getString(R.string.notsupported));
            dimActionIfMatches(20L, context.getString(R.string.off));
            dimActionIfMatches(40L, context.getString(R.string.off));
            dimActionIfMatches(30L, context.getString(R.string.off));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new instance starts outside developer mode, so the extra rows are not kept across
        // fragment recreation.
        developerMode = false;
        // Observing with this fragment as the lifecycle owner ties the callback to the fragment's
        // lifecycle. Each change re-runs updateStatuses.
        ConnectionStateHolder
                .getInstance()
                .observe(this, (x) -> updateStatuses());
        // Runs before the action rows exist. The callbacks arrive later and check isAdded, and the
        // NTP part does nothing because developerMode is still false.
        loadExternalIp();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // The cast depends on onCreateActionsStylist below returning a TvActionsStylist.
        TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
        // Rows 21 and 23 get chevron style 3, row 5 gets style 7, and every other row gets the
        // default style 2.
        stylist.mapChevronToActions(3, 21, 23);
        stylist.mapChevronToActions(7, 5);
        stylist.setDefaultChevron(2);
        actions.addAll(createActions());
    }


    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist actionsStylist = new TvActionsStylist();
        // This is the same id that MemoryUsageFragment gives its group-header rows. Row 10 is
        // registered as plain.
        actionsStylist.addWideActionIds(-9223372036854775806L);
        actionsStylist.addPlainActionIds(10);
        return actionsStylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_reference_title),
                getResources().getString(R.string.setting_reference_title_description),
                getResources().getString(R.string.system),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_info));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the NTP query and the current link probe when the view goes away. The external-IP
        // task is not stored here; its callbacks check isAdded instead.
        UrlUtils.cancelTask(ntpTimeTask);
        UrlUtils.cancelTask(linkCheckTask);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Activity activity = getActivity();

        // Ids are longs but are switched on as ints; every id this fragment builds fits in an int.
        switch ((int) action.getId()) {
            case AC3_ID:
            case 30:
            case 40:
            case 1000:
                // Status rows show a plain dialog with their current description.
                DialogHelper.showDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
                break;
            case 19:
            case 20:
                DialogHelper.showDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
                break;
            case -1:
            case 1:
            case 2:
            case 3:
            case 6:
                // Identifier rows show a message whose text the user can copy. The -1 case covers
                // both the Android ID row and the serial row.
                DialogHelper.showCopyableMessage(getActivity(), action.getTitle().toString(), action.getDescription().toString());
                break;
            case 5:
                // Developer-mode gesture. The first four taps go to registerDevTap; once
                // clickCount has reached 4, the next tap either turns the mode on or, if it is
                // already on, shows a repeat error.
                Log.w("~~~", "mNumClickDevMode: " + clickCount);
                clickHandler.removeCallbacks(clickResetRunnable);
                clickHandler.postDelayed(clickResetRunnable, 700);
                if (clickCount >= 4) {
                    if (developerMode) {
                        clickHandler.removeCallbacks(clickResetRunnable);
                        ToastUtils.showError(activity, R.string.mode_developer_repeat);
                    } else {
                        ToastUtils.showWarning(activity, R.string.mode_developer_ok);
                        developerMode = true;
                        // The list is rebuilt because createActions reads developerMode.
                        // Descriptions are then reapplied, since new rows start with builder
                        // defaults.
                        setActions(createActions());
                        refreshDescriptions();
                        // Run again so that refreshNtpTime, which is skipped outside developer
                        // mode, now fills the newly added NTP row.
                        loadExternalIp();
                    }

                } else {
                    registerDevTap();
                }
                break;
            case 10:
                if (StartupChecks.isNetworkAvailable()) {
                    // Passes the current guidance title text to the update screen; nothing opens
                    // when StartupChecks reports no network.
                    BaseGuidedFragment.add(getFragmentManager(), UpdateFragment.newInstance(true, getGuidanceStylist().getTitleView().getText().toString()));
                }
                break;
            case 11:
                BaseGuidedFragment.add(getFragmentManager(), DebugSettingsFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString()));
                break;
            case 15:
                // Header info is built from DeviceInfo pairs, each joined as "key: value" on its
                // own line.
                DialogHelper.showCopyableMessage(getActivity(), action.getTitle().toString(), StringUtils.joinPairs(DeviceInfo.getInfoList(activity), ": ", "\n"));
                break;
            case 17:
                DialogHelper.showCopyableMessage(getActivity(), action.getTitle().toString(), DeviceInfo.getNetworkInfoText(activity));
                break;
            case 18:
                BaseGuidedFragment.add(getFragmentManager(), BuildInfoFragment.newInstance());
                break;
            case 12:
                DialogHelper.showCopyableMessage(getActivity(), action.getTitle().toString(), DeviceInfo.joinDeviceInfo(": ", "\n"));
                break;
            case 16:
                BaseGuidedFragment.add(getFragmentManager(), new CheckConnectionFragment());
                break;
            case 14:
                BaseGuidedFragment.add(getFragmentManager(), new SystemFeaturesFragment());
                break;
            case 13:
                BaseGuidedFragment.add(getFragmentManager(), new DeviceMemoryFragment());
                break;
            case 21:
                // A manual refresh passes true, so the no-network check can show its notice to the
                // user.
                refreshNtpTime(true);
                break;
            case 22:
                DialogHelper.showCopyableMessage(getActivity(), action.getTitle().toString(), action.getDescription().toString());
                break;
            case 23:
                // Each click restarts the probe chain from the first link.
                startLinkCheck(0);
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Descriptions are re-read on every resume, so values that changed while a child screen
        // was open are current when the user returns.
        refreshDescriptions();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_reference_content_description);
    }

    /**
     * Starts the external-IP lookup, and through refreshNtpTime an NTP query, only when
     * StartupChecks reports a network. No NTP query is started on the other path.
     */
    public void loadExternalIp() {
        if (StartupChecks.isNetworkAvailable()) {
            // Passes false so that no notice appears; the call does nothing unless developer mode
            // and the NTP option are both on.
            refreshNtpTime(false);
            ExternalIpTask externalIpTask = new ExternalIpTask(getActivity(), new ExternalIpTask.Callback() {
                @Override
                public void onResult(ExternalIpResult externalIpResult) {
                    // The task can finish after the fragment is detached, and findActionById would
                    // then have no list to work on.
                    if (isAdded()) {
                        findActionById(3).setDescription(externalIpResult.getIp());
                        // Re-enables row 3 because disableEmptyActions may have disabled it while
                        // its description was still empty.
                        findActionById(3).setEnabled(true);
                        notifyActionChanged(findActionPositionById(3));
                    }
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        findActionById(3).setDescription("unknow");
                        notifyActionChanged(findActionPositionById(3));
                    }
                }
            });
            externalIpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Requires three conditions: a network (with a notice when alertVisible is true), developer
     * mode, and the NTP option. Any earlier query is cancelled first, so only the newest result
     * writes row 21.
     */
    private void refreshNtpTime(boolean alertVisible) {
        if (StartupChecks.isNetworkAvailableWithNotice(alertVisible) && developerMode && AppConfig.isNtpTimeEnabled()) {
            UrlUtils.cancelTask(ntpTimeTask);
            ntpTimeTask = new NetworkTimeQueryTask(new NetworkTimeQueryTask.QueryCallback() {
                @Override
                public void onStart() {
                    if (isAdded()) {
                        // Shows the server name followed by a "Loading" line while the query runs.
                        findActionById(21L).setDescription(AppPreferences.getNtpServer(getActivity()).concat("\nLoading"));
                        notifyActionChanged(findActionPositionById(21L));
                    }
                }

                @Override
                public void onResult(Long ntpTarget) {
                    if (ntpTarget != null) {
                        // Formats the time in UTC with a 24-hour clock; for example, a result of 0
                        // ms shows as "01.01.1970 00:00 UTC" under the server name.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        findActionById(21L).setDescription(AppPreferences.getNtpServer(getActivity()).concat("\n").concat(sdf.format(ntpTarget)).concat(" UTC"));

                    } else {
                        // A null result means the query failed, and the row shows the server name
                        // followed by ", Error".
                        findActionById(21L).setDescription(AppPreferences.getNtpServer(getActivity()).concat(", Error"));
                    }
                    notifyActionChanged(findActionPositionById(21L));
                }
            });
            ntpTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //====================================
    public static class DeviceMemoryFragment extends SettingsGuidedFragment {

        /**
         * Both rows open another screen: id 1 leads to FreeMemoryFragment and id 2 to
         * MemoryUsageFragment, as handled in onGuidedActionClicked.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Activity context = getActivity();

            actions.add(ApplicationBase.buildVersionAction(context));
            actions.add(new GuidedAction.Builder(context).id(1L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_memory))
                    .title(context.getString(R.string.setting_info_freememory_title))
                    .description(context.getString(R.string.setting_info_freememory_title_description))
                    .hasNext(true)
                    .build());
            actions.add(new GuidedAction.Builder(context).id(2L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_memory_used))
                    .title(context.getString(R.string.setting_info_usedmemory_title))
                    .description(context.getString(R.string.setting_info_usedmemory_title_description))
                    .hasNext(true)
                    .build());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The third guidance text names the parent screen.
            return new GuidanceStylist.Guidance(
                    getString(R.string.setting_info_devicememory_title),
                    getString(R.string.setting_info_devicememory_title_description),
                    getString(R.string.setting_reference_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_devicememory));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Activity context = getActivity();

            // Only ids 1 and 2 react; the version row built by buildVersionAction falls through
            // the switch and does nothing.
            switch ((int) action.getId()) {
                case 1:
                    BaseGuidedFragment.add(getFragmentManager(), new FreeMemoryFragment());
                    break;
                case 2:
                    BaseGuidedFragment.add(getFragmentManager(), new MemoryUsageFragment());
                    break;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_info_devicememory_content_description);
        }
    }

    /**
     * Shows internal storage, external storage and RAM, each as two byte counts read once when the
     * rows are built.
     */
    public static class FreeMemoryFragment extends SettingsGuidedFragment {

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ((TvActionsStylist) getGuidedActionsStylist()).setDefaultChevron(2);
            Activity context = getActivity();

            actions.add(ApplicationBase.buildVersionAction(context));

            // Each Pair is shown as "first / second", both formatted by StringUtils.formatBytes; a
            // null Pair shows "unknow" instead.
            Pair<Long, Long> internalStorage = DeviceInfo.getInternalStorageSpace(context);
            actions.add(new GuidedAction.Builder(context).id(-1L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_memory_internal))
                    .title(R.string.setting_info_freememory_internalspace_title)
                    .description(internalStorage == null ? "unknow" : StringUtils.formatBytes(internalStorage.first) + " / " + StringUtils.formatBytes(internalStorage.second))
                    .build());

            Pair<Long, Long> externalStorage = DeviceInfo.getExternalStorageSpace();
            actions.add(new GuidedAction.Builder(context).id(-1L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_memory_external))
                    .title(R.string.setting_info_freememry_externalspace_title)
                    .description(externalStorage == null ? "unknow" : StringUtils.formatBytes(externalStorage.first) + " / " + StringUtils.formatBytes(externalStorage.second))
                    .build());

            Pair<Long, Long> ram = DeviceInfo.getMemoryInfo(context);
            actions.add(new GuidedAction.Builder(context).id(-1L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_memory_ram))
                    .title(R.string.setting_info_freememory_memory_title)
                    .description(ram == null ? "unknow" : StringUtils.formatBytes(ram.first) + " / " + StringUtils.formatBytes(ram.second))
                    .build());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getResources().getString(R.string.setting_info_freememory_title),
                    getResources().getString(R.string.setting_info_freememory_title_description),
                    getResources().getString(R.string.setting_info_devicememory_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_memory));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Any row shows its title and description in a plain dialog.
            DialogHelper.showDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_info_freememory_content_description);
        }
    }

    /**
     * Lists the sizes and paths of the app's databases, cache files and cache directories, grouped
     * under header rows. All values are read once, when the rows are built.
     */
    public static class MemoryUsageFragment extends SettingsGuidedFragment {

        /**
         * Returns the file size and its canonical path on two lines, or the not-found text when
         * the file is null or missing. The path on the second line is what onGuidedActionClicked
         * offers for copying.
         */
        private String describeFile(Context context, File file) {
            String result = context.getString(R.string.setting_info_usedmemory_notfound);

            try {
                if (file != null && file.exists()) {
                    // If getCanonicalFile throws, the assignment never happens and the not-found
                    // text is returned.
                    result = StringUtils.formatBytes(file.length()) + "\n" + file.getCanonicalFile().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }


        /**
         * Same result format as describeFile, but the size is the recursive total from
         * directorySize.
         */
        private String describeDirectory(Context context, File file) {
            String result = context.getString(R.string.setting_info_usedmemory_notfound);

            try {
                if (file != null && file.exists()) {
                    result = StringUtils.formatBytes(directorySize(file)) + "\n" + file.getCanonicalFile().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ((TvActionsStylist) getGuidedActionsStylist()).setDefaultChevron(2);
            Activity context = getActivity();
            Drawable infoIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_memory_used);
            // Header rows use id -9223372036854775806 and have no description, so
            // onCreateActionsStylist draws them wide and clicking them does nothing.
            actions.add(ApplicationBase.buildVersionAction(context));

            /*
             * DB
             */
            actions.add(new GuidedAction.Builder(context).id(-9223372036854775806L)
                    .title(getString(R.string.setting_info_usedmemory_db_group).toUpperCase())
                    .build());

            // Each file or directory row's description is "size\npath", or the not-found text when
            // it is missing.
            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_dbplaylist_title)
                    .description(describeFile(context, context.getDatabasePath("base.db"))).build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_dbepg_title)
                    .description(describeFile(context, context.getDatabasePath("epg.db"))).build());

            // Cache files group: the compressed and source EPG files, the log and database export
            // archives, the downloaded update APK and the events file.
            actions.add(new GuidedAction.Builder(context).id(-9223372036854775806L)
                    .title(getString(R.string.setting_info_usedmemory_cachefiles_group).toUpperCase())
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachefiles_epgcompressed_title)
                    .description(describeFile(context, FileStorage.getEpgFile())).build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachefiles_epgsource_title)
                    .description(describeFile(context, FileStorage.getTempFile())).build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachefiles_enginelogs_title)
                    .description(describeFile(context, FileStorage.getEngineLogZipFile())).build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachefiles_dblogs_title)
                    .description(describeFile(context, FileStorage.getDbExportZipFile())).build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachefiles_update_title)
                    .description(describeFile(context, FileStorage.getUpdateApkFile())).build());


            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_messages_title)
                    .description(describeFile(context, FileStorage.getFile("events_source.json"))).build());


            // Cache directories group; each size here is a recursive walk done on the calling
            // thread when the rows are built.
            actions.add(new GuidedAction.Builder(context).id(-9223372036854775806L)
                    .title(getString(R.string.setting_info_usedmemory_cachedirs_group).toUpperCase())
                    .build());

            // The cache directory comes from the application context rather than the activity.
            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_cache_title)
                    .description(describeDirectory(context, ApplicationBase.getAppContext().getCacheDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_sources_title)
                    .description(describeDirectory(context, FileStorage.getStorageDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_sources_build_title)
                    .description(describeDirectory(context, FileStorage.getStorageDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_sources_cloud_title)
                    .description(describeDirectory(context, FileStorage.getStorageDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_sources_manual_title)
                    .description(describeDirectory(context, FileStorage.getStorageDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_graphics_title)
                    .description(describeDirectory(context, ImageLoader.getGraphicsCacheDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_logcat_title)
                    .description(describeDirectory(context, FileStorage.getLogcatDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_enginelogs_title)
                    .description(describeDirectory(context, FileStorage.getEngineLogsDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_cachedirs_recomendedapk_title)
                    .description(describeDirectory(context, FileStorage.getDownloadDir()))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(-1L)
                    .icon(infoIcon)
                    .title(R.string.setting_info_usedmemory_downloaded_title)
                    .description(describeDirectory(context, FileStorage.getDownloadDir()))
                    .build());


        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            TvActionsStylist actionsStylist = new TvActionsStylist();
            // Only the group-header id is drawn wide.
            actionsStylist.addWideActionIds(-9223372036854775806L);
            return actionsStylist;
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getResources().getString(
                            R.string.setting_info_usedmemory_title),
                    getResources().getString(
                            R.string.setting_info_usedmemory_title_description),
                    getResources().getString(
                            R.string.setting_info_devicememory_title),
                    AppCompatResources.getDrawable(
                            getActivity(), R.drawable.ic_settings_memory_used));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Header rows have a null description, so clicking one does nothing.
            if (action == null || action.getDescription() == null) return;
            String text = action.getDescription().toString();
            // Splits at the first newline. For "1.2 MB\n/a/b", pathText is "/a/b" and is passed to
            // the copyable message; the not-found text has no newline and gets a plain dialog.
            int index = text.indexOf("\n");
            if (index > -1) {
                String pathText = text.substring(index + 1);
                DialogHelper.showCopyableMessage(getActivity(), action.getTitle().toString(), action.getDescription().toString(), pathText);
            } else {
                DialogHelper.showDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_info_usedmemory_content_description);
        }

        /**
         * Adds up the lengths of all files below the directory, recursing into each entry that is
         * not a file. Returns 0 for null, missing or non-directory input.
         */
        public static long directorySize(File directory) {
            long result = 0;
            try {
                if (directory != null && directory.exists() && directory.isDirectory()) {
                    // listFiles can return null for a folder that cannot be read. The resulting
                    // exception is caught within that call, which returns the sum collected so
                    // far, and the parent call goes on with its other entries.
                    for (File child : directory.listFiles()) {
                        if (child.isFile()) {
                            result += child.length();
                        } else {
                            result += directorySize(child);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    //=====================
    public static class SystemFeaturesFragment extends SettingsGuidedFragment {
        /**
         * Created in onCreateActionsStylist, which must run before onCreateActions because that
         * method calls addWideActionIds on this field.
         */
        TvActionsStylist actionsStylist2;

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Activity context = getActivity();
            Drawable infoIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_systemfeature);
            String yesText = context.getString(R.string.yes);
            String noText = context.getString(R.string.no);

            actions.add(ApplicationBase.buildVersionAction(context));
            // The summary row (id 1) opens a copyable text of all features.
            actions.add(new GuidedAction.Builder(context).id(1L)
                    .icon(infoIcon)
                    .title(context.getString(R.string.summary))
                    .build());

            actions.add(new GuidedAction.Builder(context).id(2L)
                    .icon(infoIcon)
                    .title("Has touchscreen")
                    .description(!DeviceInfo.hasTouchscreen(context) ? noText : yesText)
                    .build());

            // Features are listed in the order the package manager returns them.
            FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();

            // Every feature row shares id 3 and is drawn wide; the rows are told apart only by
            // their titles.
            actionsStylist2.addWideActionIds(3L);
            for (FeatureInfo feature : features) {
                // FeatureInfo entries with a null name, such as the one that reports the OpenGL ES
                // version, are skipped.
                if (feature.name != null) {
                    actions.add(new GuidedAction.Builder(context)
                            .id(3L)
                            .icon(infoIcon)
                            .title(feature.name)
                            .build());
                }
            }
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            actionsStylist2 = new TvActionsStylist();
            // Every row on this screen uses chevron style 2.
            actionsStylist2.setDefaultChevron(2);
            return actionsStylist2;

        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getResources().getString(R.string.setting_info_systemfeatures_title),
                    getResources().getString(R.string.setting_info_systemfeatures_title_description),
                    getResources().getString(R.string.setting_reference_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_systemfeature));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // The summary row shows DeviceInfo.getFeaturesInfo; other rows show their description,
            // or an empty text for feature rows that have none.
            switch ((int) action.getId()) {
                case 1:
                    DialogHelper.showCopyableMessage(getActivity(), action.getTitle().toString(), DeviceInfo.getFeaturesInfo(getActivity()));
                    break;
                default:
                    DialogHelper.showDialog(getActivity(), action.getTitle().toString(), TextUtils.isEmpty(action.getDescription()) ? "" : action.getDescription().toString());
                    break;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_info_systemfeatures_content_description);
        }
    }


    /**
     * One step of a probe chain over the check links: it probes links[linkIndex] and, after a
     * failure, starts a new task for the next index. onPreExecute, onPostExecute and the row
     * updates run on the UI thread; only the probe runs in the background.
     */
    private class LinkCheckTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays empty if the index is out of range, and then onPostExecute changes nothing.
         */
        private String result = "";
        /**
         * Rebuilt in onPreExecute, which AsyncTask runs before doInBackground, so the background
         * thread reads a complete list.
         */
        ArrayList<String> links;
        int linkIndex;

        public LinkCheckTask(int index) {
            linkIndex = index;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An index past the end skips the probe, for example when no links are configured.
            if (links.size() > linkIndex) {
                LoadResult probe = HttpUtils.probeUrl(links.get(linkIndex));
                // Background work is scheduled after every probe, whether it succeeds or fails.
                ConnectionLinkCheckerWork.scheduleCheck();
                if (probe.isSuccess()) {
                    result = "Ok";
                } else {
                    result = probe.getErrorMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same order as refreshDescriptions uses: non-empty build URLs first, then the saved
            // URL, so index 0 matches the description shown before the click.
            links = new ArrayList<>();
            if (AppConfig.isBuildConnectionCheckerModuleEnabled()) {
                for (String link : AppConfig.getConnectionCheckerUrls()) {
                    if (!link.isEmpty())
                        links.add(link);
                }
            }

            if (AppConfig.isCheckConnectionUrlSet() && !AppPreferences.getCheckConnectionUrl(getActivity()).isEmpty()) {
                links.add(AppPreferences.getCheckConnectionUrl(getActivity()));
            }

            if (links.size() > linkIndex) {
                String description = links.get(linkIndex);
                if (!description.equalsIgnoreCase(AppPreferences.getCheckConnectionUrl(getActivity())) && !DeviceInfo.isDebugMode())
                    description = "build_link " + (linkIndex + 1) + "/" + AppConfig.getConnectionCheckerUrls().length;

                description = description + "\nLoading";
                findActionById(23L).setDescription(description);
                notifyActionChanged(findActionPositionById(23L));
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty result, either from an out-of-range index or an empty error message, leaves
            // the "Loading" text in place and ends the chain.
            if (!TextUtils.isEmpty(result)) {
                String description = links.get(linkIndex);
                if (!description.equalsIgnoreCase(AppPreferences.getCheckConnectionUrl(getActivity())) && !DeviceInfo.isDebugMode())
                    description = "build_link " + (linkIndex + 1) + "/" + AppConfig.getConnectionCheckerUrls().length;
                description = description + "\n" + result;
                findActionById(23L).setDescription(description);
                notifyActionChanged(findActionPositionById(23L));

                // Only a failure moves on. With links [a, b, saved], a failing a starts b, and if
                // b returns "Ok" the chain stops there.
                if (!result.equals("Ok")) {
                    if (links.size() > linkIndex + 1) {
                        startLinkCheck(linkIndex + 1);
                    }
                }
            }


        }
    }
}
