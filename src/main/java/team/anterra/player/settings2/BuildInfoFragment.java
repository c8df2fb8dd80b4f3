/*
 * Builds a leanback settings screen that reports the build configuration as HTML text in the
 * guidance description area. onCreateActions lists one action per report section. A click cancels
 * any pending report task and shows a loading message. It then either renders a section at once
 * through renderAndSend, which posts each growing HTML snapshot to the handler, or starts
 * FullReportTask or SettingsReportTask, whose onPostExecute renders through renderReport and sets
 * the description directly. Each section method reads AppConfig, AppPreferences or DeviceInfo and
 * turns the values into ReportLine rows through helpers that add '#' prefixes, bold tags and
 * colored font spans. The shared reportBuilder is replaced at the start of every render.
 */
package team.anterra.player.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import player.core.engine.PlayerType;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.AgeLimit;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.virtualmediaplayer.aspect.AspectNames;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Screen whose description area doubles as a report view. Report building in the paths shown runs
 * on the main thread: direct sections inside onGuidedActionClicked, and the two task classes in
 * onPostExecute. That is why the fields below are read and replaced without locking. Every section
 * method reads strings through getActivity(), so sections may only be built while the fragment is
 * attached.
 */
public class BuildInfoFragment extends SettingsGuidedFragment {
    // Shows the HTML text posted while the report is being built.
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // renderAndSend only queues messages and returns, so a snapshot can arrive after the
            // fragment has left its activity; the isAdded check drops such late snapshots instead
            // of touching a detached view.
            if (BuildInfoFragment.this.isAdded()) {
                // Both senders in this class pass a non-null string; a message without obj is
                // ignored and the current description stays as it is.
                if (message.obj != null) {
                    setDescriptionSpanned(Html.fromHtml(message.obj.toString()));
                }
            }
            // Returning true marks every message as handled, including the ignored ones, so the
            // Handler does not fall through to its own handleMessage.
            return true;
        }
    });
    /**
     * The last FullReportTask started by the default branch of onGuidedActionClicked. It is kept
     * so cancelRunningTask can reach it before a new report starts. It is not cleared when the
     * task finishes, so it may refer to a completed task.
     */
    FullReportTask fullTask;
    /**
     * Holds the HTML of the report being rendered. renderAndSend and renderReport each assign a
     * fresh builder before appending, so a new report never inherits text from the previous one.
     * appendText and sendHtmlUpdate dereference it, so they may only run after one of those
     * assignments.
     */
    StringBuilder reportBuilder;
    /**
     * Counterpart of fullTask for the visibility report started by action id 6; also handed to
     * cancelRunningTask on every click.
     */
    SettingsReportTask settingsTask;

    /**
     * Builds the actions in display order, which differs from id order: the version action first,
     * then ids 9, 1, 2, 3, 4, 6, 7, 5, 8 and finally 20. onGuidedActionClicked dispatches on these
     * numeric ids, so changing an id here needs the matching case changed there. Titles are
     * resource strings and carry no mapping of their own.
     */
    private List<GuidedAction> buildInfoActions() {
        Context context = getActivity();
        // Loaded once and passed to all nine section actions; only the full-report action loads a
        // separate icon.
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_build_info);
        List<GuidedAction> actions = new ArrayList<>();
        // The version action is built by ApplicationBase, which also sets its id. A click on it
        // reaches the default branch of onGuidedActionClicked, and so the full report, unless that
        // id equals one of the cases 1 to 9.
        actions.add(ApplicationBase.buildVersionAction(context));
        // Id 9 maps to buildCheckItems, the package, name and mode summary rendered directly.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(9)
                        .icon(drawable)
                        .title(R.string.buildinfo_customerbuild)
                        .build());
        // Id 1 maps to moduleItems, the first section that the full report also starts with.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(1)
                        .icon(drawable)
                        .title(R.string.buildinfo_basis)
                        .build());
        // Id 2 maps to buildParamItems, which the full report does not contain.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(2)
                        .icon(drawable)
                        .title(R.string.buildinfo_basisoptions)
                        .build());
        // Id 3 maps to moduleFlagItems, the per-module and per-source activation flags.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(3)
                        .icon(drawable)
                        .title(R.string.buildinfo_modules)
                        .build());
        // Id 4 maps to sortingItems, the per-source sort and save permissions.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(4)
                        .icon(drawable)
                        .title(R.string.buildinfo_options)
                        .build());
        // Id 6 is the only section started through SettingsReportTask instead of a direct render.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(6)
                        .icon(drawable)
                        .title(R.string.buildinfo_hiding)
                        .build());
        // Id 7 maps to screenSettingsItems, the allowed or forbidden status of editable settings.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(7)
                        .icon(drawable)
                        .title(R.string.buildinfo_changing)
                        .build());
        // Id 5 maps to settingValueItems, the default values of user settings.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(5)
                        .icon(drawable)
                        .title(R.string.buildinfo_defaultparams)
                        .build());
        // Id 8 maps to colorItems, the two brand colors.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(8)
                        .icon(drawable)
                        .title(R.string.buildinfo_custom)
                        .build());
        // Id 20 has no case of its own and falls to the default branch, which starts
        // FullReportTask; it is also the only action with its own icon.
        actions.add(
                new GuidedAction.Builder(context)
                        .id(20)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_build_info_all))
                        .title(R.string.checkconnection_check_all)
                        .build());
        return actions;
    }

    /**
     * Plain constructor call with no arguments bundle; all state is created later in
     * onCreateActions and on clicks.
     */
    public static BuildInfoFragment newInstance() {
        return new BuildInfoFragment();
    }

    /**
     * The handler and both tasks already convert text with Html.fromHtml before calling
     * setDescriptionSpanned, so the report reaches the view as styled spans.
     */
    @Override
    protected boolean isDescriptionHtml() {
        return true;
    }

    /**
     * Called at the start of every click, so a report task still waiting for onPostExecute is
     * passed to UrlUtils.cancelTask before a new report begins. Both fields are passed every time,
     * whichever task was used last, including values that are null or belong to finished tasks.
     */
    private void cancelRunningTask() {
        UrlUtils.cancelTask(this.settingsTask);
        UrlUtils.cancelTask(this.fullTask);
    }

    /**
     * Uppercase variant of hashHeading. For the text Channels at level 4, the line reads CHANNELS
     * framed by the same '#' run on both sides.
     */
    private ReportLine highlightedHashLine(String text, int level) {
        return hashHeading(text, level, true);
    }

    /**
     * The level2 to level6 helpers differ only in the '#' count they pass to levelToggleLine. All
     * of them uppercase the label, unlike showToggleLine, which uses level 1 and keeps the label's
     * case.
     */
    private ReportLine level2ToggleLine(Context context, int stringRes, boolean value) {
        return levelToggleLine(context, stringRes, 2, value, true);
    }

    private ReportLine level3ToggleLine(Context context, int stringRes, boolean value) {
        return levelToggleLine(context, stringRes, 3, value, true);
    }

    private ReportLine level4ToggleLine(Context context, int stringRes, boolean value) {
        return levelToggleLine(context, stringRes, 4, value, true);
    }

    /**
     * Level 6 marks top-level menu and screen entries in settingsItems, the deepest visual weight
     * among the toggle helpers.
     */
    private ReportLine level6ToggleLine(Context context, int stringRes, boolean value) {
        return levelToggleLine(context, stringRes, 6, value, true);
    }

    /**
     * Renders '# ', the label, ': ' and then the allowed string in green or the forbidden string
     * in red. Unlike levelToggleLine it neither uppercases the label nor varies the '#' count, so
     * every status row in screenSettingsItems sits at the same depth under its heading.
     */
    private ReportLine enabledStatusLine(Context context, int stringRes, boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append("# ");
        sb.append(context.getString(stringRes));
        if (enabled) {
            sb.append(": ");
            sb.append(greenText(context.getString(R.string.allowed)));
            return new ReportLine(LineKind.text, sb.toString());
        } else {
            sb.append(": ");
            sb.append(redText(context.getString(R.string.forbidden)));
            return new ReportLine(LineKind.text, sb.toString());
        }
    }

    /**
     * Concatenates six sections in fixed output order. It runs on the main thread from
     * FullReportTask, so every section it calls needs the fragment attached throughout.
     */
    public ArrayList buildAllReport() {
        // Each section is built fresh from the current configuration and appended without
        // separators, so their own level-7 or level-4 headings divide them in the output.
        // buildParamItems, screenSettingsItems and buildCheckItems are not part of this list, so
        // their rows appear only through their own actions.
        ArrayList full = new ArrayList();
        full.addAll(moduleItems());
        full.addAll(moduleFlagItems());
        full.addAll(settingValueItems());
        full.addAll(settingsItems());
        full.addAll(sortingItems());
        full.addAll(colorItems());
        return full;
    }

    /**
     * Top-level module switches, each rendered by activationHeadingLine as an uppercase '### ' row
     * with an activate or deactivate marker. Values are read from AppConfig at call time, so a
     * later click reflects any configuration change since the previous one. Action id 1 shows it
     * alone, and the full report starts with it.
     */
    public ArrayList moduleItems() {
        // getActivity() returns null when the fragment is detached; the context is first
        // dereferenced in activationHeadingLine's getString call, so this method must run only
        // while the fragment is attached.
        FragmentActivity context = getActivity();
        ArrayList items = new ArrayList();
        items.add(activationHeadingLine(context, R.string.module_decoders_standart, AppConfig.isStandardDecodersModuleEnabled()));
        // The engine decoders row reads AppConfig.isEnabledByDefault(). buildParamItems checks the
        // same flag before listing engine decoders, and buildCheckItems prints it for the engine
        // entry.
        items.add(activationHeadingLine(context, R.string.module_decoders_engine, AppConfig.isEnabledByDefault()));
        items.add(activationHeadingLine(context, R.string.module_epg_extended, AppConfig.isExtendedEpgModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_epg_fakedata, AppConfig.isDemoDataEnabled()));
        items.add(activationHeadingLine(context, R.string.module_subtitles, AppConfig.isSubtitlesModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_sendbyemail, AppConfig.isSendByEmailModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_crashbyemail, AppConfig.isCrashByEmailModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_crashbysentry, AppConfig.isCrashBySentryModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_whitelabel, AppConfig.isWhiteLabelModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_webbrowser, AppConfig.isWebBrowserModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_webbrowserdownload, AppConfig.isWebBrowserDownloadModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_ads, AppConfig.isAdsModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_actiovationkeys, AppConfig.isActivationKeysModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_actiovationkeys, AppConfig.isActivationKeysModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_connectionchecker_build, AppConfig.isBuildConnectionCheckerModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_connectionchecker_manual, AppConfig.isManualConnectionCheckerModuleEnabled()));
        return items;
    }

    /**
     * The cast relies on onCreateActionsStylist below returning a TvActionsStylist; replacing that
     * stylist type would make both casts in this class throw ClassCastException.
     */
    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        ((TvActionsStylist) getGuidedActionsStylist())
                .setDefaultChevron(3);
        // Actions come from buildInfoActions on each call, so every list leanback creates gets
        // fresh action objects with the ids that the click switch expects.
        actions.addAll(buildInfoActions());
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Returning a TvActionsStylist is what lets the casts in onCreateActions and
        // onGuidedActionClicked succeed.
        TvActionsStylist stylist = new TvActionsStylist();
        // Registers a single action id for wide rendering; the array has one entry, so no other
        // action is affected.
        stylist.addWideActionIds(new Long[]{-9223372036854775806L});
        return stylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
        // getResources() needs the fragment to be attached; leanback calls onCreateGuidance while
        // building the fragment's view, when that holds.
        String breadcrumb = getResources().getString(R.string.setting_reference_title);
        String title = getResources().getString(R.string.setting_info_buildinfo_title);
        String description;
        // In debug mode the description is a fixed package name followed by a line break instead
        // of the localized connection-check title. Neither branch reads AppConfig.
        if (DeviceInfo.isDebugMode()) {
            description = "team.acme.android.stb.tvplayerplus.release"
                    + "\n"
                    + "";
        } else {
            description =
                    getResources().getString(R.string.checkconnection_title);
        }
        // Resolved with the activity context; AppCompatResources also inflates vector drawables on
        // older platform versions.
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.banner);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Runs before any new rendering, so a task from an earlier click is passed to cancellation
        // before this click's report begins.
        cancelRunningTask();
        // The loading text stays until the first handler message or a task's onPostExecute
        // replaces it. Direct sections replace it only after this method returns, because
        // renderAndSend just queues messages on the handler.
        setDescriptionRes(R.string.loading);
        // The long id is narrowed to int; every id built in buildInfoActions is small, so
        // narrowing keeps it unchanged. Ids 1 to 9 each select one section. Any other id,
        // including 20, builds the full report.
        switch ((int) action.getId()) {
            case 1:
                renderAndSend(moduleItems());
                break;
            case 2:
                renderAndSend(buildParamItems());
                break;
            case 3:
                renderAndSend(moduleFlagItems());
                break;
            case 4:
                renderAndSend(sortingItems());
                break;
            case 5:
                renderAndSend(settingValueItems());
                break;
            case 6:
                // The reference is stored before execution, so a later click can cancel it.
                // THREAD_POOL_EXECUTOR lets it start without waiting behind other AsyncTasks on
                // the serial default executor.
                SettingsReportTask task = new SettingsReportTask();
                this.settingsTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            case 7:
                renderAndSend(screenSettingsItems());
                break;
            case 8:
                renderAndSend(colorItems());
                break;
            case 9:
                renderAndSend(buildCheckItems());
                break;
            default:
                // The full report is started the same way. Neither task does background work; both
                // render in onPostExecute after the click handler has returned.
                FullReportTask fullReportTask = new FullReportTask();
                this.fullTask = fullReportTask;
                fullReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
        }
        ((TvActionsStylist) getGuidedActionsStylist()).setFocusedAction(action.getId(), this);
    }

    /**
     * Build parameters, mostly conditional. The ads interval appears only with the ads module,
     * each decoder group only when its module flag is set, SMTP and Sentry details only in debug
     * mode, and checker URLs only with the build connection checker. With every flag off the
     * section has just the mime type row.
     */
    public ArrayList buildParamItems() {
        Context context = getActivity();
        ArrayList items = new ArrayList();
        // An empty exclusion array shows the not_define text in yellow; a non-empty one is joined
        // with ', '. labelledValueLine adds no color of its own, which lets this row show plain or
        // yellow text.
        items.add(labelledValueLine(context, R.string.build_param_exclude_internalwebbrowser_mimetypes, AppConfig.getExcludedWebBrowserMimeTypes().length > 0 ? StringUtils.join(", ", AppConfig.getExcludedWebBrowserMimeTypes()) : yellowText(context.getString(R.string.not_define))));
        if (AppConfig.isAdsModuleEnabled()) {
            // String.valueOf renders the interval as a decimal, e.g. 30 becomes "30", shown in
            // green by labelledTextLine.
            items.add(labelledTextLine(context, R.string.build_param_ads_period_sec, String.valueOf(AppConfig.adsIntervalSeconds())));
        }
        if (AppConfig.isStandardDecodersModuleEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_decoders_standart), 4));
            // Decoder names come from PlayerType and are localized through the context rather than
            // a string resource, which is why labelledYesNoLine takes a ready String label.
            items.add(labelledYesNoLine(context, PlayerType.MEDIAPLAYER.getFullNameMediaPlayer(context), AppConfig.isMediaPlayerDecoderAllowed()));
            items.add(labelledYesNoLine(context, PlayerType.EXOPLAYER.getFullNameMediaPlayer(context), AppConfig.isExoPlayerDecoderAllowed()));
        }
        if (AppConfig.isEnabledByDefault()) {
            items.add(highlightedHashLine(context.getString(R.string.module_decoders_engine), 4));
            items.add(labelledYesNoLine(context, PlayerType.ENGINE_OPENMAX.getFullNameMediaPlayer(context), AppConfig.isOpenMaxEngineAllowed()));
            items.add(labelledYesNoLine(context, PlayerType.ENGINE_FFMPEG.getFullNameMediaPlayer(context), AppConfig.isFfmpegEngineAllowed()));
            items.add(labelledYesNoLine(context, PlayerType.ENGINE_AMCODEC.getFullNameMediaPlayer(context), AppConfig.isAmcodecEngineAllowed()));
            items.add(labelledYesNoLine(context, PlayerType.ENGINE_MEDIACODEC.getFullNameMediaPlayer(context), AppConfig.isMediaCodecEngineAllowed()));
            items.add(labelledYesNoLine(context, PlayerType.ENGINE_MEDIAPLAYERPLUS.getFullNameMediaPlayer(context), AppConfig.isMediaPlayerPlusEngineAllowed()));
        }
        // The password row always prints a fixed mask and does not read a password from AppConfig.
        // The reply-to row repeats the SMTP user.
        if (DeviceInfo.isDebugMode()) {
            items.add(highlightedHashLine(context.getString(R.string.build_crashbyemail_group), 4));
            items.add(labelledTextLine(context, R.string.build_crashbyemail_smtp, AppConfig.getSmtpHost()));
            // labelledTextLine needs a String, so getSmtpPort() returns one; a null value would
            // print the word null inside the green span through string concatenation.
            items.add(labelledTextLine(context, R.string.build_crashbyemail_port, AppConfig.getSmtpPort()));
            items.add(labelledTextLine(context, R.string.build_crashbyemail_login, AppConfig.getSmtpUser()));
            items.add(labelledTextLine(context, R.string.build_crashbyemail_password, "*****"));
            items.add(labelledTextLine(context, R.string.build_crashbyemail_targetemail, AppConfig.getLogRecipient()));
            items.add(labelledTextLine(context, R.string.build_crashbyemail_replyto, AppConfig.getSmtpUser()));
            items.add(highlightedHashLine(context.getString(R.string.build_crashbysentry_group), 4));
            items.add(labelledTextLine(context, R.string.build_crashbysentry_host, AppConfig.getSentryHost()));
            items.add(labelledTextLine(context, R.string.build_crashbysentry_id, AppConfig.getSentryProjectId()));
        }
        // The checker URLs are joined with ', ' into one green value under the connection checker
        // option heading.
        if (AppConfig.isBuildConnectionCheckerModuleEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_connectionchecker_option), 4));
            items.add(labelledTextLine(context, R.string.module_connectionchecker_build, StringUtils.join(", ", AppConfig.getConnectionCheckerUrls())));
        }
        return items;
    }

    /**
     * Reports, for each editable setting, whether the build lets the user change it, using allowed
     * or forbidden rows. Highlighted headings at levels 7, 6 and 4 frame the settings screen,
     * plain hashHeadingLine calls at levels 3 to 5 mark sub-groups, and source blocks appear only
     * for enabled modules and sources. Action 7 shows it; the full report does not.
     */
    public ArrayList screenSettingsItems() {
        Context context = getActivity();
        ArrayList items = new ArrayList();
        // Opens with the same three highlighted headings as settingValueItems: screen, settings
        // title and base group.
        items.add(highlightedHashLine(context.getString(R.string.build_param_screen_settings), 7));
        items.add(highlightedHashLine(context.getString(R.string.setting_title), 6));
        items.add(highlightedHashLine(context.getString(R.string.setting_base_title), 4));
        items.add(enabledStatusLine(context, R.string.setting_base_webbrowserhomepage_title, AppConfig.canChangeWebBrowserHomePage()));
        items.add(enabledStatusLine(context, R.string.setting_base_webbrowserstopplayer_title, AppConfig.canChangeWebBrowserStopPlayer()));
        items.add(highlightedHashLine(context.getString(R.string.setting_region_title), 4));
        items.add(enabledStatusLine(context, R.string.setting_info_ntptime_title, AppConfig.canChangeNtpTime()));
        items.add(enabledStatusLine(context, R.string.checkconnection_gen_title, AppConfig.canChangeConnectionCheck()));
        items.add(enabledStatusLine(context, R.string.checkconnection_title_url, AppConfig.canChangeConnectionCheckUrl()));
        // From here most group headings use hashHeadingLine, which keeps the label's case, whereas
        // the highlighted ones above are uppercased.
        items.add(hashHeadingLine(context.getString(R.string.setting_interface_title), 4));
        items.add(hashHeadingLine(context.getString(R.string.setting_interface_screens_title), 5));
        items.add(enabledStatusLine(context, R.string.setting_interface_epglist_title, AppConfig.canChangeEpgList()));
        items.add(enabledStatusLine(context, R.string.setting_interface_epgdetails_title, AppConfig.canChangeEpgDetails()));
        items.add(hashHeadingLine(context.getString(R.string.setting_interface_depthepg_title), 5));
        items.add(enabledStatusLine(context, R.string.setting_interface_depthepg_title, AppConfig.canChangeEpgDepth()));
        items.add(enabledStatusLine(context, R.string.setting_interface_depthepgpast_title, AppConfig.canChangeEpgDepthPast()));
        items.add(enabledStatusLine(context, R.string.setting_interface_depthepg_priority_title_past, AppConfig.canChangeEpgPriorityPast()));
        items.add(enabledStatusLine(context, R.string.setting_interface_depthepg_period_title_past, AppConfig.canChangeEpgPeriodPast()));
        items.add(enabledStatusLine(context, R.string.setting_interface_depthepgfuture_title, AppConfig.canChangeEpgDepthFuture()));
        items.add(enabledStatusLine(context, R.string.setting_interface_depthepg_priority_title_future, AppConfig.canChangeEpgPriorityFuture()));
        items.add(enabledStatusLine(context, R.string.setting_interface_depthepg_period_title_future, AppConfig.canChangeEpgPeriodFuture()));
        items.add(enabledStatusLine(context, R.string.setting_interface_epgslicing_title, AppConfig.canChangeEpgSlicing()));
        items.add(enabledStatusLine(context, R.string.setting_interface_showepg_nextepg_channel_title, AppConfig.canChangeNextEpgChannel()));
        items.add(enabledStatusLine(context, R.string.setting_interface_showepg_nextepg_info_title, AppConfig.canChangeNextEpgInfo()));
        // The label is uppercased before formatting, so this heading prints in capitals even
        // though hashHeadingLine itself does not uppercase.
        items.add(hashHeadingLine(context.getString(R.string.setting_sources_title).toUpperCase(), 3));
        // Each channel source adds a level 5 subheading and two status rows only when that source
        // is enabled; with the module on but every source off, only the module heading appears.
        if (AppConfig.isChannelsModuleEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_channels), 4));
            if (AppConfig.isBuildChannelsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_channels_build), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeBuildChannelsSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeBuildChannelsActiveSource()));
            }
            if (AppConfig.isCloudChannelsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_channels_cloud), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeCloudChannelsSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeCloudChannelsActiveSource()));
            }
            if (AppConfig.isManualChannelsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_channels_manual), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeManualChannelsSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeManualChannelsActiveSource()));
            }
        }
        if (AppConfig.isEpgModuleEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_epg), 4));
            if (AppConfig.isBuildEpgSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_epg_build), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeBuildEpgSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeBuildEpgActiveSource()));
            }
            if (AppConfig.isCloudEpgSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_epg_cloud), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeCloudEpgSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeCloudEpgActiveSource()));
            }
            if (AppConfig.isManualEpgSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_epg_manual), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeManualEpgSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeManualEpgActiveSource()));
            }
            if (AppConfig.isDvbEpgSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_epg_dvb), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeDvbEpgSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeDvbEpgActiveSource()));
            }
        }
        // The catchup block adds no module heading of its own; its source subheadings follow
        // directly after whatever the EPG block printed.
        if (AppConfig.isCatchupModuleEnabled()) {
            if (AppConfig.isBuildCatchupSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_catchup_build), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeBuildCatchupSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeBuildCatchupActiveSource()));
            }
            if (AppConfig.isCloudCatchupSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_catchup_cloud), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeCloudCatchupSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeCloudCatchupActiveSource()));
            }
            if (AppConfig.isManualCatchupSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_catchup_manual), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeManualCatchupSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeManualCatchupActiveSource()));
            }
        }
        // The outer condition already requires the cloud apps source, so the inner cloud check is
        // true here. The manual and internal rows therefore appear only in builds that also enable
        // the cloud source.
        if (AppConfig.isAppsModuleEnabled() && AppConfig.isCloudAppsSourceEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_app), 4));
            if (AppConfig.isCloudAppsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_app_cloud), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeCloudAppsSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeCloudAppsActiveSource()));
            }
            if (AppConfig.isManualAppsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_app_manual), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeManualAppsSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeManualAppsActiveSource()));
            }
            if (AppConfig.isInternalAppsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_app_internal), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeInternalAppsSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeInternalAppsActiveSource()));
            }
        }
        // Same rule as apps: pages are listed only when both the module and its cloud source are
        // on, so manual pages alone produce no rows.
        if (AppConfig.isPagesModuleEnabled() && AppConfig.isCloudPagesSourceEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_pages), 4));
            if (AppConfig.isCloudPagesSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_pages_cloud), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeCloudPagesSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeCloudPagesActiveSource()));
            }
            if (AppConfig.isManualPagesSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_pages_manual), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeManualPagesSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeManualPagesActiveSource()));
            }
        }
        // Same rule for movies: the manual movies rows depend on the cloud movies source being
        // enabled as well.
        if (AppConfig.isMoviesModuleEnabled() && AppConfig.isCloudMoviesSourceEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_movies), 4));
            if (AppConfig.isCloudMoviesSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_movies_cloud), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeCloudMoviesSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeCloudMoviesActiveSource()));
            }
            if (AppConfig.isManualMoviesSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_movies_manual), 5));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_sources, AppConfig.canChangeManualMoviesSources()));
                items.add(enabledStatusLine(context, R.string.build_param_option_change_activesource, AppConfig.canChangeManualMoviesActiveSource()));
            }
        }
        // The data refresh group is listed in every build, independent of module flags.
        items.add(hashHeadingLine(context.getString(R.string.setting_data_title), 4));
        items.add(hashHeadingLine(context.getString(R.string.setting_data_refreshing_title), 5));
        items.add(enabledStatusLine(context, R.string.setting_base_refreshplaylist_title, AppConfig.canChangeRefreshPlaylist()));
        items.add(enabledStatusLine(context, R.string.setting_base_refreshepg_title, AppConfig.canChangeRefreshEpg()));
        return items;
    }

    /**
     * Lists two brand colors as RRGGBB hex. It uses getResources(), which throws
     * IllegalStateException on a detached fragment. FullReportTask also builds this section in its
     * onPostExecute.
     */
    public ArrayList colorItems() {
        // The context is used only for the labels; the color values come from getResources().
        FragmentActivity context = getActivity();
        ArrayList items = new ArrayList();
        // getColor returns a packed ARGB int; %x prints it as hex and substring(2) drops the first
        // two digits, the alpha byte. For 0xFFFF9800 the format gives ffff9800 and the row shows
        // ff9800. The cut assumes eight digits, which holds when the alpha byte is 0x10 or more.
        items.add(labelledTextLine(context, R.string.build_param_color_search, String.format("%x", getResources().getColor(R.color.base_brand_orb_search)).substring(2)));
        items.add(labelledTextLine(context, R.string.build_param_color_contact, String.format("%x", getResources().getColor(R.color.orb_account_icon_background_focused)).substring(2)));
        return items;
    }

    /**
     * Key and value rows without '#' prefixes or color, except the two yes/no rows at the end.
     * Package name, brand, mode, product and version type are string literals in this class, so
     * they stay fixed whatever package actually runs.
     */
    public ArrayList buildCheckItems() {
        Context context = getActivity();
        ArrayList items = new ArrayList();
        items.add(keyValueLine(context.getString(R.string.checkbuild_appfilename), DeviceInfo.getApkFileName()));
        items.add(keyValueLine(context.getString(R.string.checkbuild_appname), ApplicationBase.getAppName()));
        items.add(keyValueLine(context.getString(R.string.checkbuild_packagename), "team.acme.android.stb.tvplayerplus.release"));
        items.add(keyValueLine(context.getString(R.string.checkbuild_payername), AppConfig.getPayerName()));
        items.add(keyValueLine(context.getString(R.string.checkbuild_brand), "Acme"));
        items.add(keyValueLine(context.getString(R.string.checkbuild_appmode), "STB"));
        items.add(keyValueLine(context.getString(R.string.checkbuild_product), "TVPlayerPlus"));
        // Uppercasing the literal prints RELEASE.
        items.add(keyValueLine(context.getString(R.string.checkbuild_typeversion), "release".toUpperCase()));
        // The launcher row is evaluated on the device at run time, unlike the literal rows above
        // it.
        items.add(labelledYesNoLine(context, context.getString(R.string.checkbuild_launcher), DeviceInfo.isHomeLauncher(context)));
        items.add(labelledYesNoLine(context, context.getString(R.string.checkbuild_engine), AppConfig.isEnabledByDefault()));
        return items;
    }

    /**
     * Visibility (show or hide) of every screen and setting item. Action 6 builds it on the main
     * thread through SettingsReportTask, and the full report includes it too.
     */
    public ArrayList settingsItems() {
        // Four highlighted level-7 headings split the output: main, settings, system and player
        // screens. Inside them the '#' count shows nesting, from level 6 for screens down to level
        // 1, through showToggleLine, for single items.
        Context context = getActivity();
        ArrayList items = new ArrayList();
        // Highlighted headings are uppercased, so the screen titles print in capitals whatever the
        // resource case.
        items.add(highlightedHashLine(context.getString(R.string.build_param_screen_main), 7));
        items.add(level2ToggleLine(context, R.string.setting_interface_main_banners_title, AppConfig.showMainBanners()));
        items.add(level2ToggleLine(context, R.string.main_partitions, AppConfig.showMainPartitions()));
        items.add(level2ToggleLine(context, R.string.main_labels, AppConfig.showMainLabels()));
        items.add(showToggleLine(context, R.string.setting_interface_main_partitions_channels_title, AppConfig.showChannelsPartition()));
        items.add(showToggleLine(context, R.string.setting_interface_main_partitions_movies_title, AppConfig.showMoviesPartition()));
        items.add(showToggleLine(context, R.string.setting_interface_main_partitions_collections_title, AppConfig.showCollectionsPartition()));
        items.add(showToggleLine(context, R.string.setting_interface_main_partitions_apps_title, AppConfig.showAppsPartition()));
        items.add(showToggleLine(context, R.string.setting_interface_main_partitions_pages_title, AppConfig.showPagesPartition()));
        items.add(showToggleLine(context, R.string.setting_interface_main_partitions_browser_title, AppConfig.showBrowserPartition()));
        items.add(showToggleLine(context, R.string.setting_interface_main_partitions_settings_title, AppConfig.showSettingsPartition()));
        items.add(level6ToggleLine(context, R.string.show_system_button, AppConfig.showSystemButton()));
        items.add(level6ToggleLine(context, R.string.show_menu_channel_params, AppConfig.showChannelParamsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_channel_params_labelsettings, AppConfig.showChannelLabelSettingsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_movie_params, AppConfig.showMovieParamsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_movie_params_labelsettings, AppConfig.showMovieLabelSettingsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_collection_params, AppConfig.showCollectionParamsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_collection_params_labelsettings, AppConfig.showCollectionLabelSettingsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_app_params, AppConfig.showAppParamsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_app_params_labelsettings, AppConfig.showAppLabelSettingsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_page_params, AppConfig.showPageParamsMenu()));
        items.add(level6ToggleLine(context, R.string.show_menu_page_params_labelsettings, AppConfig.showPageLabelSettingsMenu()));
        items.add(highlightedHashLine(context.getString(R.string.build_param_screen_settings), 7));
        items.add(level6ToggleLine(context, R.string.setting_title, AppConfig.showSettingsScreen()));
        items.add(level4ToggleLine(context, R.string.setting_base_title, AppConfig.showBaseSettings()));
        items.add(showToggleLine(context, R.string.setting_base_startonboot_title, AppConfig.showStartOnBoot()));
        items.add(showToggleLine(context, R.string.setting_interface_hidenavigationbar_title, AppConfig.showHideNavigationBar()));
        items.add(showToggleLine(context, R.string.setting_base_voicepreffer_title, AppConfig.showVoicePreference()));
        items.add(level2ToggleLine(context, R.string.setting_base_webbrowser_title, AppConfig.showWebBrowserSettings()));
        items.add(showToggleLine(context, R.string.setting_base_externalwebbrowser_title, AppConfig.showExternalWebBrowser()));
        // The value passed here is a String, so this row prints the value in green rather than a
        // show or hide marker; the same holds for every labelledTextLine row in this method.
        items.add(labelledTextLine(context, R.string.setting_base_webbrowseruseragent_title, AppConfig.showWebBrowserUserAgent()));
        items.add(labelledTextLine(context, R.string.setting_base_webbrowserhomepage_title, AppConfig.showWebBrowserHomePage()));
        items.add(showToggleLine(context, R.string.setting_base_webbrowserstopplayer_title, AppConfig.showWebBrowserStopPlayer()));
        items.add(showToggleLine(context, R.string.setting_base_mergechannels_title, AppConfig.showMergeChannels()));
        // hashLabelLine takes an int level, so showHttpTimeout() supplies the number of '#'
        // characters and the row carries no show or hide marker. The same holds for every other
        // hashLabelLine row fed from AppConfig.
        items.add(hashLabelLine(context, R.string.setting_base_httptimeout_title, AppConfig.showHttpTimeout()));
        items.add(level4ToggleLine(context, R.string.setting_region_title, AppConfig.showRegionSettings()));
        items.add(labelledTextLine(context, R.string.setting_region_applanguage_title, AppConfig.showAppLanguage()));
        items.add(labelledTextLine(context, R.string.setting_region_timezone_title, AppConfig.showTimeZone()));
        items.add(labelledTextLine(context, R.string.setting_region_agelimit_title, AppConfig.showAgeLimit()));
        items.add(labelledTextLine(context, R.string.setting_region_epglanguage_title, AppConfig.showEpgLanguage()));
        items.add(labelledTextLine(context, R.string.setting_info_ntptime_title, AppConfig.showNtpTime()));
        items.add(showToggleLine(context, R.string.checkconnection_gen_title, AppConfig.showConnectionCheck()));
        items.add(labelledTextLine(context, R.string.checkconnection_title_url, AppConfig.showConnectionCheckUrl()));
        items.add(level4ToggleLine(context, R.string.setting_interface_title, AppConfig.showInterfaceSettings()));
        items.add(level3ToggleLine(context, R.string.setting_interface_screens_title, AppConfig.showScreensSettings()));
        items.add(showToggleLine(context, R.string.setting_interface_epglist_title, AppConfig.showEpgList()));
        items.add(showToggleLine(context, R.string.setting_interface_epgdetails_title, AppConfig.showEpgDetails()));
        items.add(level3ToggleLine(context, R.string.setting_interface_transparent_title, AppConfig.showTransparencySettings()));
        items.add(showToggleLine(context, R.string.setting_interface_transparentmenu_title, AppConfig.showTransparentMenu()));
        items.add(hashLabelLine(context, R.string.setting_interface_depthepgpast_title, AppConfig.showEpgDepthPast()));
        items.add(hashLabelLine(context, R.string.setting_interface_depthepg_priority_title_past, AppConfig.showEpgPriorityPast()));
        items.add(hashLabelLine(context, R.string.setting_interface_depthepg_period_title_past, AppConfig.showEpgPeriodPast()));
        items.add(hashLabelLine(context, R.string.setting_interface_depthepgfuture_title, AppConfig.showEpgDepthFuture()));
        items.add(hashLabelLine(context, R.string.setting_interface_depthepg_priority_title_future, AppConfig.showEpgPriorityFuture()));
        items.add(hashLabelLine(context, R.string.setting_interface_depthepg_period_title_future, AppConfig.showEpgPeriodFuture()));
        items.add(hashLabelLine(context, R.string.setting_interface_epgslicing_title, AppConfig.showEpgSlicing()));
        items.add(showToggleLine(context, R.string.setting_interface_showepg_nextepg_channel_title, AppConfig.showNextEpgChannel()));
        items.add(showToggleLine(context, R.string.setting_interface_showepg_nextepg_info_title, AppConfig.showNextEpgInfo()));
        items.add(level3ToggleLine(context, R.string.setting_interface_datetime_title, AppConfig.showDateTimeSettings()));
        items.add(showToggleLine(context, R.string.setting_interface_showextendedtime_title, AppConfig.showExtendedTime()));
        items.add(showToggleLine(context, R.string.setting_interface_showextendedtime_playerclock_title, AppConfig.showPlayerClock()));
        items.add(showToggleLine(context, R.string.setting_interface_showextendedtime_playerclockangle_title, AppConfig.showPlayerClockAngle()));
        items.add(level3ToggleLine(context, R.string.setting_interface_fonts_title, AppConfig.showFontsSettings()));
        items.add(showToggleLine(context, R.string.setting_interface_fonts_interfaceuppercase_title, AppConfig.showInterfaceUppercase()));
        items.add(showToggleLine(context, R.string.setting_interface_fonts_interfacestylewide_title, AppConfig.showInterfaceStyleWide()));
        items.add(showToggleLine(context, R.string.setting_interface_fonts_descriptionuppercase_title, AppConfig.showDescriptionUppercase()));
        items.add(showToggleLine(context, R.string.setting_interface_fonts_descriptionstylewide_title, AppConfig.showDescriptionStyleWide()));
        items.add(level3ToggleLine(context, R.string.setting_interface_infoicon_title, AppConfig.showInfoIconsSettings()));
        items.add(showToggleLine(context, R.string.setting_interface_showdecodername_title, AppConfig.showDecoderName()));
        items.add(showToggleLine(context, R.string.setting_interface_showaudioicon_title, AppConfig.showAudioIcon()));
        items.add(showToggleLine(context, R.string.setting_interface_showsubtitleicon_title, AppConfig.showSubtitleIcon()));
        items.add(showToggleLine(context, R.string.setting_interface_showteletexticon_title, AppConfig.showTeletextIcon()));
        items.add(showToggleLine(context, R.string.setting_interface_showcatchupicon_title, AppConfig.showCatchupIcon()));
        items.add(showToggleLine(context, R.string.setting_interface_showparentcontrol_title, AppConfig.showParentControl()));
        items.add(showToggleLine(context, R.string.setting_interface_showactionicon_title, AppConfig.showActionIcon()));
        items.add(showToggleLine(context, R.string.setting_interface_showadsicon_title, AppConfig.showAdsIcon()));
        items.add(level4ToggleLine(context, R.string.setting_player_title, AppConfig.showPlayerSettings()));
        items.add(showToggleLine(context, R.string.setting_player_playlastchannel_title, AppConfig.showPlayLastChannel()));
        items.add(showToggleLine(context, R.string.setting_player_restartchannel_title, AppConfig.showRestartChannel()));
        items.add(showToggleLine(context, R.string.setting_player_default_title, AppConfig.showDefaultPlayer()));
        items.add(showToggleLine(context, R.string.setting_info_softaudio_title, AppConfig.showSoftAudio()));
        items.add(labelledTextLine(context, R.string.setting_player_aspectdefault_title, AppConfig.showDefaultAspect()));
        items.add(showToggleLine(context, R.string.setting_player_playerscreenshoot_title, AppConfig.showPlayerScreenshot()));
        items.add(hashLabelLine(context, R.string.setting_player_blackscreen_title, AppConfig.showBlackScreen()));
        items.add(labelledTextLine(context, R.string.setting_player_useragent_title, AppConfig.showPlayerUserAgent()));
        items.add(level4ToggleLine(context, R.string.setting_navigation_title, AppConfig.showNavigationSettings()));
        items.add(showToggleLine(context, R.string.setting_interface_focusgenrelist_title, AppConfig.showFocusGenreList()));
        items.add(level2ToggleLine(context, R.string.setting_navigation_remote_title, AppConfig.showRemoteSettings()));
        items.add(showToggleLine(context, R.string.setting_navigation_ok_title, AppConfig.showNavigationOk()));
        items.add(showToggleLine(context, R.string.setting_navigation_back_title, AppConfig.showNavigationBack()));
        items.add(showToggleLine(context, R.string.setting_navigation_menu_title, AppConfig.showNavigationMenu()));
        items.add(showToggleLine(context, R.string.setting_navigation_dpadleftright_title, AppConfig.showNavigationDpadLeftRight()));
        // The sources heading row is added in every build and reports show or hide, while the
        // per-module source blocks below are listed only when that same flag is true.
        items.add(level4ToggleLine(context, R.string.setting_sources_title, AppConfig.showSourcesSettings()));
        // Inside this block, each module adds its rows only when its module flag is on, and each
        // source block only when that source is enabled; the flags checked are the same ones
        // moduleFlagItems reports.
        if (AppConfig.showSourcesSettings()) {
            if (AppConfig.isChannelsModuleEnabled()) {
                items.add(level3ToggleLine(context, R.string.module_channels, AppConfig.showChannelsSources()));
                if (AppConfig.isBuildChannelsSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_channels_build, AppConfig.showBuildChannels()));
                    items.add(showToggleLine(context, R.string.setting_sources_playlist_enable_title, AppConfig.showBuildChannelsEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showBuildChannelsVisibleInfo()));
                    items.add(labelledTextLine(context, R.string.setting_sources_playlist_useragent_title, AppConfig.showBuildChannelsUserAgent()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showBuildChannelsAuth()));
                }
                if (AppConfig.isCloudChannelsSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_channels_cloud, AppConfig.showCloudChannels()));
                    items.add(showToggleLine(context, R.string.setting_sources_playlist_enable_title, AppConfig.showCloudChannelsEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showCloudChannelsVisibleInfo()));
                    items.add(labelledTextLine(context, R.string.setting_sources_playlist_useragent_title, AppConfig.showCloudChannelsUserAgent()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showCloudChannelsAuth()));
                }
                if (AppConfig.isManualChannelsSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_channels_manual, AppConfig.showManualChannels()));
                    items.add(showToggleLine(context, R.string.setting_sources_playlist_enable_title, AppConfig.showManualChannelsEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showManualChannelsVisibleInfo()));
                    items.add(labelledTextLine(context, R.string.setting_sources_playlist_useragent_title, AppConfig.showManualChannelsUserAgent()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showManualChannelsAuth()));
                }
            }
            if (AppConfig.isEpgModuleEnabled()) {
                items.add(level3ToggleLine(context, R.string.module_epg, AppConfig.showEpgSources()));
                if (AppConfig.isBuildEpgSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_epg_build, AppConfig.showBuildEpg()));
                    items.add(showToggleLine(context, R.string.setting_sources_epg_enable_title, AppConfig.showBuildEpgEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showBuildEpgVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showBuildEpgAuth()));
                }
                if (AppConfig.isCloudEpgSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_epg_cloud, AppConfig.showCloudEpg()));
                    items.add(showToggleLine(context, R.string.setting_sources_epg_enable_title, AppConfig.showCloudEpgEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showCloudEpgVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showCloudEpgAuth()));
                }
                if (AppConfig.isManualEpgSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_epg_manual, AppConfig.showManualEpg()));
                    items.add(showToggleLine(context, R.string.setting_sources_epg_enable_title, AppConfig.showManualEpgEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showManualEpgVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showManualEpgAuth()));
                }
                // The DVB EPG source has only a visibility row and an enable row, with no
                // visible-info or auth rows.
                if (AppConfig.isDvbEpgSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_epg_dvb, AppConfig.showDvbEpg()));
                    items.add(showToggleLine(context, R.string.setting_sources_epg_enable_title, AppConfig.showDvbEpgEnable()));
                }
            }
            if (AppConfig.isCatchupModuleEnabled()) {
                // The catchup module row uses level 2, while the other module rows in this block
                // use level 3.
                items.add(level2ToggleLine(context, R.string.module_catchup, AppConfig.showCatchupSources()));
                if (AppConfig.isBuildCatchupSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_catchup_build, AppConfig.showBuildCatchup()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showBuildCatchupVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_sources_playlist_enable_title, AppConfig.showBuildCatchupEnable()));
                    items.add(labelledTextLine(context, R.string.build_param_showtemplate, AppConfig.showBuildCatchupTemplate()));
                }
                if (AppConfig.isCloudCatchupSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_catchup_cloud, AppConfig.showCloudCatchup()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showCloudCatchupVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_sources_playlist_enable_title, AppConfig.showCloudCatchupEnable()));
                    items.add(labelledTextLine(context, R.string.build_param_showtemplate, AppConfig.showCloudCatchupTemplate()));
                }
                if (AppConfig.isManualCatchupSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_catchup_manual, AppConfig.showManualCatchup()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showManualCatchupVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_sources_playlist_enable_title, AppConfig.showManualCatchupEnable()));
                    items.add(labelledTextLine(context, R.string.build_param_showtemplate, AppConfig.showManualCatchupTemplate()));
                }
            }
            if (AppConfig.isMoviesModuleEnabled()) {
                items.add(level3ToggleLine(context, R.string.module_movies, AppConfig.showMoviesSources()));
                if (AppConfig.isCloudMoviesSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_movies_cloud, AppConfig.showCloudMovies()));
                    items.add(showToggleLine(context, R.string.setting_sources_movies_enable_title, AppConfig.showCloudMoviesEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showCloudMoviesVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showCloudMoviesAuth()));
                }
                if (AppConfig.isManualMoviesSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_movies_manual, AppConfig.showManualMovies()));
                    items.add(showToggleLine(context, R.string.setting_sources_movies_enable_title, AppConfig.showManualMoviesEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showManualMoviesVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showManualMoviesAuth()));
                }
            }
            if (AppConfig.isAppsModuleEnabled()) {
                items.add(level3ToggleLine(context, R.string.module_app, AppConfig.showAppsSources()));
                if (AppConfig.isCloudAppsSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_app_cloud, AppConfig.showCloudApps()));
                    items.add(showToggleLine(context, R.string.setting_sources_app_enable_title, AppConfig.showCloudAppsEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showCloudAppsVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showCloudAppsAuth()));
                }
                if (AppConfig.isManualAppsSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_app_manual, AppConfig.showManualApps()));
                    items.add(showToggleLine(context, R.string.setting_sources_app_enable_title, AppConfig.showManualAppsEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showManualAppsVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showManualAppsAuth()));
                }
                // Internal apps report only visibility and enable, like DVB EPG above.
                if (AppConfig.isInternalAppsSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_app_internal, AppConfig.showInternalApps()));
                    items.add(showToggleLine(context, R.string.setting_sources_app_enable_title, AppConfig.showInternalAppsEnable()));
                }
            }
            if (AppConfig.isPagesModuleEnabled()) {
                items.add(level3ToggleLine(context, R.string.module_pages, AppConfig.showPagesSources()));
                if (AppConfig.isCloudPagesSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_pages_cloud, AppConfig.showCloudPages()));
                    items.add(showToggleLine(context, R.string.setting_sources_pages_enable_title, AppConfig.showCloudPagesEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showCloudPagesVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showCloudPagesAuth()));
                }
                if (AppConfig.isManualPagesSourceEnabled()) {
                    items.add(level2ToggleLine(context, R.string.module_pages_manual, AppConfig.showManualPages()));
                    items.add(showToggleLine(context, R.string.setting_sources_pages_enable_title, AppConfig.showManualPagesEnable()));
                    items.add(showToggleLine(context, R.string.build_param_showvisibleinfo, AppConfig.showManualPagesVisibleInfo()));
                    items.add(showToggleLine(context, R.string.setting_auth_group, AppConfig.showManualPagesAuth()));
                }
            }
        }
        // The data group and everything after it is listed regardless of showSourcesSettings.
        items.add(level4ToggleLine(context, R.string.setting_data_title, AppConfig.showDataSettings()));
        items.add(level3ToggleLine(context, R.string.setting_data_refreshing_title, AppConfig.showRefreshingSettings()));
        items.add(showToggleLine(context, R.string.setting_refreshingplaylist_title, AppConfig.showRefreshingPlaylist()));
        items.add(showToggleLine(context, R.string.setting_refreshingepg_title, AppConfig.showRefreshingEpg()));
        items.add(showToggleLine(context, R.string.seting_refreshingmovies_title, AppConfig.showRefreshingMovies()));
        items.add(showToggleLine(context, R.string.seting_refreshingrecomendedapps_title, AppConfig.showRefreshingRecommendedApps()));
        items.add(showToggleLine(context, R.string.seting_refreshingpages_title, AppConfig.showRefreshingPages()));
        items.add(showToggleLine(context, R.string.seting_refreshallsources_title, AppConfig.showRefreshAllSources()));
        items.add(hashLabelLine(context, R.string.setting_base_refreshplaylist_title, AppConfig.showRefreshPlaylistPeriod()));
        items.add(hashLabelLine(context, R.string.setting_base_refreshepg_title, AppConfig.showRefreshEpgPeriod()));
        items.add(level3ToggleLine(context, R.string.setting_data_parser_title, AppConfig.showParserSettings()));
        items.add(showToggleLine(context, R.string.setting_data_parser_ignoreepgerror_title, AppConfig.showIgnoreEpgError()));
        items.add(level3ToggleLine(context, R.string.setting_data_clear_title, AppConfig.showClearSettings()));
        items.add(showToggleLine(context, R.string.setting_clear_decoder_title, AppConfig.showClearDecoder()));
        items.add(showToggleLine(context, R.string.setting_clear_aspect_title, AppConfig.showClearAspect()));
        items.add(showToggleLine(context, R.string.setting_clear_tracks_title, AppConfig.showClearTracks()));
        items.add(showToggleLine(context, R.string.setting_clear_useragent_title, AppConfig.showClearUserAgent()));
        items.add(showToggleLine(context, R.string.setting_clear_all_title, AppConfig.showClearAll()));
        items.add(level3ToggleLine(context, R.string.setting_data_delete_title, AppConfig.showDeleteSettings()));
        items.add(showToggleLine(context, R.string.setting_clear_cache_title, AppConfig.showClearCache()));
        items.add(showToggleLine(context, R.string.setting_clear_epg_title, AppConfig.showClearEpg()));
        items.add(showToggleLine(context, R.string.setting_clear_downloaded_title, AppConfig.showClearDownloaded()));
        items.add(showToggleLine(context, R.string.setting_delete_events_title, AppConfig.showDeleteEvents()));
        items.add(showToggleLine(context, R.string.setting_clear_appdata_title, AppConfig.showClearAppData()));
        // System entries mix AppConfig flags with checks that take the context, so this part of
        // the report depends on the device it runs on.
        items.add(highlightedHashLine(context.getString(R.string.build_param_screen_system), 7));
        items.add(level6ToggleLine(context, R.string.system, AppConfig.isSettingsEntryAllowed(context)));
        items.add(level4ToggleLine(context, R.string.setting_profile_title, AppConfig.showProfile()));
        items.add(level4ToggleLine(context, R.string.contact, AppConfig.showContact()));
        items.add(level4ToggleLine(context, R.string.setting_system_settings_tv, AppConfig.hasTvSettingsApp(context)));
        items.add(level4ToggleLine(context, R.string.setting_system_settings, AppConfig.hasSettingsApp(context)));
        items.add(level4ToggleLine(context, R.string.setting_system_home, AppConfig.isEligibleLauncher(context)));
        items.add(level4ToggleLine(context, R.string.setting_system_exit, AppConfig.showExit()));
        items.add(level4ToggleLine(context, R.string.account, AppConfig.showAccount()));
        items.add(showToggleLine(context, R.string.setting_debug_emaillogcat_email_title, AppConfig.showEmailLogcat()));
        items.add(showToggleLine(context, R.string.setting_debug_emaillogcat_telega_title, AppConfig.showTelegramLogcat()));
        items.add(level4ToggleLine(context, R.string.reference, AppConfig.showReference()));
        items.add(showToggleLine(context, R.string.checkconnection_title, AppConfig.showConnectionCheckScreen()));
        items.add(showToggleLine(context, R.string.setting_info_systemtime_title, AppConfig.showSystemTime()));
        items.add(showToggleLine(context, R.string.setting_info_buildinfo_title, AppConfig.showBuildInfo()));
        items.add(showToggleLine(context, R.string.setting_info_headers_title, AppConfig.showHeaders()));
        items.add(showToggleLine(context, R.string.setting_debug_title, AppConfig.showDebug()));
        // Debug appears twice: the row above reports AppConfig.showDebug() at level 1, this one
        // reports DeviceInfo debug mode at level 4.
        items.add(level4ToggleLine(context, R.string.setting_debug_title, DeviceInfo.isDebugMode()));
        items.add(showToggleLine(context, R.string.setting_debug_dev_title, AppConfig.showDevSettings()));
        items.add(showToggleLine(context, R.string.setting_debug_testwebbrowser_title, AppConfig.showTestWebBrowser()));
        items.add(showToggleLine(context, R.string.setting_info_testads_title, AppConfig.showTestAds()));
        items.add(highlightedHashLine(context.getString(R.string.build_param_screen_player), 7));
        // Here hashLabelLine gets the literal level 4, producing an uppercase '#' heading with no
        // marker for the playback info group.
        items.add(hashLabelLine(context, R.string.setting_playback_info_title, 4));
        // Level 1 without uppercasing, the same output showToggleLine gives.
        items.add(levelToggleLine(context, R.string.virtualmetadata_url_title, 1, AppConfig.showVirtualMetadataUrl(), false));
        items.add(level4ToggleLine(context, R.string.build_param_playercontrol_streaminfo, AppConfig.showStreamInfoControl()));
        items.add(level4ToggleLine(context, R.string.build_param_playercontrol_mute, AppConfig.showMuteControl()));
        items.add(level4ToggleLine(context, R.string.setting_decoder_switch_title, AppConfig.showDecoderSwitchControl()));
        items.add(level4ToggleLine(context, R.string.build_param_playercontrol_aspectscream, AppConfig.showAspectControl()));
        items.add(level4ToggleLine(context, R.string.build_param_playercontrol_audiotrackstream, AppConfig.showAudioTrackControl()));
        items.add(level4ToggleLine(context, R.string.build_param_playercontrol_playeruseragent, AppConfig.showPlayerUserAgentControl()));
        return items;
    }

    /**
     * Per-source sort and save permissions, plus related values: excluded channels and catchup
     * types, account contacts, event refresh interval and the update identifier. Channels enter
     * when any of three flags is on, EPG and catchup on their module flag alone, and movies, apps
     * and pages only when their cloud source is also on. Account and events each need two flags.
     */
    public ArrayList sortingItems() {
        Context context = getActivity();
        ArrayList items = new ArrayList();
        // Because this is an OR, the channels heading and exclusion row can appear with the
        // channels module off, as long as the build or cloud channels source flag is set.
        if (AppConfig.isChannelsModuleEnabled() || AppConfig.isBuildChannelsSourceEnabled() || AppConfig.isCloudChannelsSourceEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_channels), 4));
            if (AppConfig.isBuildChannelsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_channels_build), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowBuildChannelsSort()));
            }
            if (AppConfig.isCloudChannelsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_channels_cloud), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowCloudChannelsSort()));
            }
            if (AppConfig.isManualChannelsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_channels_manual), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowManualChannelsSort()));
                items.add(yesNoLine(context, R.string.allowsave_souce, AppConfig.allowSaveManualChannels()));
            }
            // Printed whenever this block runs, whichever channel sources are enabled.
            items.add(labelledTextLine(context, R.string.build_param_exclude_channel, StringUtils.join(", ", AppConfig.getExcludedChannels())));
        }
        if (AppConfig.isEpgModuleEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_epg), 4));
            if (AppConfig.isBuildEpgSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_epg_build), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowBuildEpgSort()));
                // Both the build and cloud EPG branches add a subheading from
                // module_epg_channels_cloud, so with both sources on that subheading appears
                // twice, each time with its own sort value.
                items.add(hashHeadingLine(context.getString(R.string.module_epg_channels_cloud), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowBuildEpgChannelsSort()));
            }
            if (AppConfig.isCloudEpgSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_epg_cloud), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowCloudEpgSort()));
                items.add(hashHeadingLine(context.getString(R.string.module_epg_channels_cloud), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowCloudEpgChannelsSort()));
            }
            if (AppConfig.isManualEpgSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_epg_manual), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowManualEpgSort()));
                items.add(yesNoLine(context, R.string.allowsave_souce, AppConfig.allowSaveManualEpg()));
                items.add(hashHeadingLine(context.getString(R.string.module_epg_channels_user), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowUserEpgChannelsSort()));
            }
            if (AppConfig.isDvbEpgSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_epg_dvb), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowDvbEpgSort()));
            }
        }
        if (AppConfig.isCatchupModuleEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_catchup), 4));
            // The three selection rows print whenever catchup is on, without checking whether each
            // catchup source is enabled.
            items.add(yesNoLine(context, R.string.build_param_catchup_channelbuild_allowselect, AppConfig.allowSelectBuildCatchupChannel()));
            items.add(yesNoLine(context, R.string.build_param_catchup_channelcloud_allowselect, AppConfig.allowSelectCloudCatchupChannel()));
            items.add(yesNoLine(context, R.string.build_param_catchup_channelmanual_allowselect, AppConfig.allowSelectManualCatchupChannel()));
            items.add(labelledTextLine(context, R.string.build_param_exclude_catchup, StringUtils.join(", ", AppConfig.getExcludedCatchupTypes())));
        }
        if (AppConfig.isMoviesModuleEnabled() && AppConfig.isCloudMoviesSourceEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_movies), 4));
            if (AppConfig.isCloudMoviesSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_movies_cloud), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowCloudMoviesSort()));
            }
            if (AppConfig.isManualMoviesSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_movies_manual), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowManualMoviesSort()));
                items.add(yesNoLine(context, R.string.allowsave_souce, AppConfig.allowSaveManualMovies()));
            }
        }
        if (AppConfig.isAppsModuleEnabled() && AppConfig.isCloudAppsSourceEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_app), 4));
            if (AppConfig.isCloudAppsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_app_cloud), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowCloudAppsSort()));
            }
            if (AppConfig.isManualAppsSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_app_manual), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowManualAppsSort()));
                items.add(yesNoLine(context, R.string.allowsave_souce, AppConfig.allowSaveManualApps()));
            }
        }
        if (AppConfig.isPagesModuleEnabled() && AppConfig.isCloudPagesSourceEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_pages), 4));
            if (AppConfig.isCloudPagesSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_pages_cloud), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowCloudPagesSort()));
            }
            if (AppConfig.isManualPagesSourceEnabled()) {
                items.add(hashHeadingLine(context.getString(R.string.module_pages_manual), 5));
                items.add(yesNoLine(context, R.string.build_param_allow_sort, AppConfig.allowManualPagesSort()));
                items.add(yesNoLine(context, R.string.allowsave_souce, AppConfig.allowSaveManualPages()));
            }
        }
        // Phone and email rows appear only when both the account module and account requests are
        // on; both values are printed green as returned.
        if (AppConfig.isAccountModuleEnabled() && AppConfig.isAccountRequestEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_account), 4));
            items.add(highlightedHashLine(context.getString(R.string.module_account_request), 5));
            items.add(labelledTextLine(context, R.string.contact_byphone_title, AppConfig.getContactPhone()));
            items.add(labelledTextLine(context, R.string.contact_byemail_title, AppConfig.getContactEmail()));
        }
        if (AppConfig.isEventsModuleEnabled() && AppConfig.isCloudEventsSourceEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.module_events), 4));
            // The events refresh interval is printed as a decimal string of seconds from
            // getThirdIntervalSeconds.
            items.add(labelledTextLine(context, R.string.setting_base_refreshevents_title, String.valueOf(AppConfig.getThirdIntervalSeconds())));
        }
        if (AppConfig.isAppCenterUpdateEnabled()) {
            items.add(highlightedHashLine(context.getString(R.string.option_autoupdate_msappcenter), 4));
            // valueOrNotDefined turns a null or empty flavor into the not_define text, and into an
            // empty string if the fragment has lost its activity.
            items.add(labelledTextLine(context, R.string.option_autoupdate_msappcenter_id, valueOrNotDefined(PackageUtils.getBuildFlavor("team.halva.android.stb.tvplayerplus.release"))));
        }
        return items;
    }

    /**
     * Activation flags laid out as module headings in capitals with '### ', each followed by its
     * sources in capitals with '# '. Action 3 shows it, and it is the second section of the full
     * report.
     */
    public ArrayList moduleFlagItems() {
        FragmentActivity context = getActivity();
        ArrayList items = new ArrayList();
        // The first three rows pass true directly, so branding always reads as active in every
        // build.
        items.add(activationHeadingLine(context, R.string.module_brending, true));
        items.add(activationSubheadingLine(context, R.string.source_brending_internal, true));
        items.add(activationSubheadingLine(context, R.string.checkconnection_brand_build_logo, true));
        items.add(activationHeadingLine(context, R.string.module_subbrending, AppConfig.isSubBrandingModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.source_subbrending_cloud, AppConfig.isSubBrandingModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_channels, AppConfig.isChannelsModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_channels_build, AppConfig.isBuildChannelsSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_channels_cloud, AppConfig.isCloudChannelsSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_channels_manual, AppConfig.isManualChannelsSourceEnabled()));
        items.add(activationHeadingLine(context, R.string.module_epg, AppConfig.isEpgModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_epg_build, AppConfig.isBuildEpgSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_epg_cloud, AppConfig.isCloudEpgSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_epg_manual, AppConfig.isManualEpgSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_epg_dvb, AppConfig.isDvbEpgSourceEnabled()));
        items.add(activationHeadingLine(context, R.string.module_catchup, AppConfig.isCatchupModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_catchup_build, AppConfig.isBuildCatchupSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_catchup_cloud, AppConfig.isCloudCatchupSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_catchup_manual, AppConfig.isManualCatchupSourceEnabled()));
        items.add(activationHeadingLine(context, R.string.module_movies, AppConfig.isMoviesModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_movies_cloud, AppConfig.isCloudMoviesSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_movies_manual, AppConfig.isManualMoviesSourceEnabled()));
        items.add(activationHeadingLine(context, R.string.module_collections, AppConfig.isCollectionsModuleEnabled()));
        items.add(activationHeadingLine(context, R.string.module_app, AppConfig.isAppsModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_app_cloud, AppConfig.isCloudAppsSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_app_manual, AppConfig.isManualAppsSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_app_internal, AppConfig.isInternalAppsSourceEnabled()));
        items.add(activationHeadingLine(context, R.string.module_pages, AppConfig.isPagesModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_pages_cloud, AppConfig.isCloudPagesSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_pages_manual, AppConfig.isManualPagesSourceEnabled()));
        items.add(activationHeadingLine(context, R.string.module_account, AppConfig.isAccountModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.source_account_build, AppConfig.isBuildAccountSourceEnabled()));
        // The cloud account row reads isAccountModuleEnabled, the same flag as the account
        // heading, so the two always show the same state.
        items.add(activationSubheadingLine(context, R.string.source_account_cloud, AppConfig.isAccountModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_account_request, AppConfig.isAccountRequestEnabled()));
        items.add(activationHeadingLine(context, R.string.module_events, AppConfig.isEventsModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.source_event_build, AppConfig.isBuildEventsSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.source_event_cloud, AppConfig.isCloudEventsSourceEnabled()));
        items.add(activationHeadingLine(context, R.string.module_limits, AppConfig.isLimitsModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_limits_manual, AppConfig.isManualLimitsSourceEnabled()));
        items.add(activationSubheadingLine(context, R.string.module_limits_cloud, AppConfig.isCloudLimitsSourceEnabled()));
        items.add(activationHeadingLine(context, R.string.module_autoupdate, AppConfig.isAutoUpdateModuleEnabled()));
        items.add(activationSubheadingLine(context, R.string.submodule_autoupdate_cloud, AppConfig.isCloudAutoUpdateEnabled()));
        items.add(activationSubheadingLine(context, R.string.submodule_autoupdate_msappcenter, AppConfig.isAppCenterUpdateEnabled()));
        items.add(activationHeadingLine(context, R.string.module_mainbanners, AppConfig.isMainBannersModuleEnabled()));
        return items;
    }

    /**
     * Default values of user settings, under the same headings as the settings screen. Booleans
     * use on or off markers and numbers go through String.valueOf. Language, time zone,
     * transparency, default player, aspect and player user agent are read through AppPreferences
     * with the context. Third section of the full report and action 5.
     */
    public ArrayList settingValueItems() {
        Context context = getActivity();
        ArrayList items = new ArrayList();
        items.add(highlightedHashLine(context.getString(R.string.build_param_screen_settings), 7));
        items.add(highlightedHashLine(context.getString(R.string.setting_title), 6));
        items.add(highlightedHashLine(context.getString(R.string.setting_base_title), 4));
        items.add(onOffLine(context, R.string.setting_base_startonboot_title, AppConfig.defaultStartBoot()));
        items.add(onOffLine(context, R.string.setting_interface_hidenavigationbar_title, AppConfig.defaultHideNavigationBar()));
        // The voice preference row shows isDeviceRuleDisabled(context), a device-dependent value,
        // under the on or off marker.
        items.add(onOffLine(context, R.string.setting_base_voicepreffer_title, AppConfig.isDeviceRuleDisabled(context)));
        items.add(onOffLine(context, R.string.setting_base_externalwebbrowser_title, AppConfig.defaultExternalBrowserEnabled()));
        items.add(labelledTextLine(context, R.string.setting_base_webbrowseruseragent_title, AppConfig.defaultWebBrowserUserAgent()));
        items.add(labelledTextLine(context, R.string.setting_base_webbrowserhomepage_title, AppConfig.defaultWebBrowserHomepage()));
        items.add(onOffLine(context, R.string.setting_base_webbrowserstopplayer_title, AppConfig.defaultExternalBrowserStopPlayer()));
        items.add(onOffLine(context, R.string.setting_base_mergechannels_title, AppConfig.defaultSplitPlaylist()));
        items.add(labelledTextLine(context, R.string.setting_base_httptimeout_title, String.valueOf(AppConfig.getShortIntervalSeconds())));
        items.add(highlightedHashLine(context.getString(R.string.setting_region_title), 4));
        items.add(labelledTextLine(context, R.string.setting_info_language_title, AppPreferences.getLanguageName(context)));
        items.add(labelledTextLine(context, R.string.setting_region_timezone_title, AppPreferences.getTimeZoneDisplay(context)));
        items.add(labelledTextLine(context, R.string.setting_region_agelimit_title, AgeLimit.getNameAgelimit(context, AppConfig.getDefaultRegion())));
        items.add(onOffLine(context, R.string.setting_region_epglanguage_title, AppConfig.defaultLocalEpg()));
        items.add(labelledTextLine(context, R.string.setting_info_ntptime_title, AppConfig.getNtpServer()));
        items.add(onOffLine(context, R.string.checkconnection_gen_title, AppConfig.defaultCheckConnectionGen()));
        items.add(labelledTextLine(context, R.string.checkconnection_title_url, AppConfig.getConnectivityCheckUrl()));
        items.add(highlightedHashLine(context.getString(R.string.setting_interface_title), 4));
        items.add(onOffLine(context, R.string.setting_interface_epglist_title, AppConfig.defaultEpgList()));
        items.add(onOffLine(context, R.string.setting_interface_epgdetails_title, AppConfig.defaultEpgDetails()));
        items.add(labelledTextLine(context, R.string.setting_interface_transparent_title, AppPreferences.getMenuTransparentName(context)));
        // The past and future period rows both print getDailyPeriodSeconds(); the priority rows
        // differ, alternate sort order for past and default sort order for future.
        items.add(labelledTextLine(context, R.string.setting_interface_depthepg_period_title_past, String.valueOf(AppConfig.getDailyPeriodSeconds())));
        items.add(labelledTextLine(context, R.string.setting_interface_depthepg_priority_title_past, String.valueOf(AppConfig.getAlternateSortOrder())));
        items.add(labelledTextLine(context, R.string.setting_interface_depthepg_period_title_future, String.valueOf(AppConfig.getDailyPeriodSeconds())));
        items.add(labelledTextLine(context, R.string.setting_interface_depthepg_priority_title_future, String.valueOf(AppConfig.getDefaultSortOrder())));
        items.add(labelledTextLine(context, R.string.setting_interface_epgslicing_title, String.valueOf(AppConfig.getHourlyPeriodSeconds())));
        items.add(onOffLine(context, R.string.setting_interface_showepg_nextepg_channel_title, AppConfig.defaultShowChannelNextEpg()));
        items.add(onOffLine(context, R.string.setting_interface_showepg_nextepg_info_title, AppConfig.defaultShowChannelNextEpgInfo()));
        items.add(onOffLine(context, R.string.setting_interface_datetime_title, AppConfig.defaultShowExtendedTime()));
        items.add(onOffLine(context, R.string.setting_interface_showextendedtime_playerclock_title, AppConfig.defaultShowExtendedClockOnPlayer()));
        items.add(labelledTextLine(context, R.string.setting_interface_showextendedtime_playerclockangle_title, AppConfig.getDefaultPosition()));
        items.add(onOffLine(context, R.string.setting_interface_fonts_interfaceuppercase_title, AppConfig.defaultUpperCase()));
        items.add(onOffLine(context, R.string.setting_interface_fonts_interfacestylewide_title, AppConfig.defaultWideText()));
        items.add(onOffLine(context, R.string.setting_interface_fonts_descriptionuppercase_title, AppConfig.defaultDescUpperCase()));
        items.add(onOffLine(context, R.string.setting_interface_fonts_descriptionstylewide_title, AppConfig.defaultDescWideText()));
        items.add(onOffLine(context, R.string.setting_interface_showdecodername_title, AppConfig.defaultShowPlayer()));
        items.add(onOffLine(context, R.string.setting_interface_showaudioicon_title, AppConfig.defaultShowAudioTrackIcon()));
        items.add(onOffLine(context, R.string.setting_interface_showsubtitleicon_title, AppConfig.defaultShowSubtitleIcon()));
        items.add(onOffLine(context, R.string.setting_interface_showteletexticon_title, AppConfig.defaultShowTeletextIcon()));
        items.add(onOffLine(context, R.string.setting_interface_showcatchupicon_title, AppConfig.defaultShowCatchupIcon()));
        items.add(onOffLine(context, R.string.setting_interface_showparentcontrol_title, AppConfig.defaultShowParentControlIcon()));
        items.add(onOffLine(context, R.string.setting_interface_showactionicon_title, AppConfig.defaultShowActionIcon()));
        items.add(onOffLine(context, R.string.setting_interface_showadsicon_title, AppConfig.defaultShowAdsIcon()));
        items.add(highlightedHashLine(context.getString(R.string.setting_player_title), 4));
        items.add(onOffLine(context, R.string.setting_player_playlastchannel_title, AppConfig.defaultPlayLastChannel()));
        items.add(onOffLine(context, R.string.setting_player_restartchannel_title, AppConfig.defaultDefPlayerReconnect()));
        // The full name is taken from the player type that getDefaultPlayer returns; a null return
        // would throw a NullPointerException here and abort the whole section.
        items.add(labelledTextLine(context, R.string.setting_player_default_title, AppPreferences.getDefaultPlayer(context).getFullNameMediaPlayer(context)));
        items.add(onOffLine(context, R.string.setting_info_softaudio_title, AppConfig.defaultEnableAc3()));
        items.add(labelledTextLine(context, R.string.setting_player_aspectdefault_title, AspectNames.getAspectName(context, AppPreferences.getAspectMode(context))));
        items.add(onOffLine(context, R.string.setting_player_playerscreenshoot_title, AppConfig.defaultLcPreference()));
        items.add(labelledTextLine(context, R.string.setting_player_blackscreen_title, String.valueOf(AppConfig.defaultBlackScreen())));
        items.add(labelledTextLine(context, R.string.setting_player_useragent_title, AppPreferences.getPlayerUserAgent(context)));
        items.add(highlightedHashLine(context.getString(R.string.setting_navigation_title), 4));
        items.add(onOffLine(context, R.string.setting_interface_focusgenrelist_title, AppConfig.defaultFocusFullList()));
        // Navigation defaults reuse showToggleLine, so they print show or hide words rather than
        // on or off.
        items.add(showToggleLine(context, R.string.setting_navigation_ok_title, AppConfig.getDefaultNavigationOk()));
        items.add(showToggleLine(context, R.string.setting_navigation_back_title, AppConfig.getDefaultNavigationBack()));
        items.add(showToggleLine(context, R.string.setting_navigation_menu_title, AppConfig.getDefaultNavigationMenu()));
        items.add(showToggleLine(context, R.string.setting_navigation_dpadleftright_title, AppConfig.getDefaultNavigationDpadLeftRight()));
        items.add(highlightedHashLine(context.getString(R.string.setting_sources_title), 4));
        items.add(onOffLine(context, R.string.epg_dvb, AppConfig.getDefaultDvbEpg()));
        items.add(onOffLine(context, R.string.setting_sources_app_internal_title, AppConfig.defaultShowApp()));
        items.add(highlightedHashLine(context.getString(R.string.setting_data_title), 4));
        items.add(labelledTextLine(context, R.string.setting_base_refreshplaylist_title, String.valueOf(AppConfig.getFirstIntervalSeconds())));
        items.add(labelledTextLine(context, R.string.setting_base_refreshepg_title, String.valueOf(AppConfig.getSecondIntervalSeconds())));
        items.add(onOffLine(context, R.string.setting_data_parser_ignoreepgerror_title, AppConfig.defaultIgnoreEpgError()));
        // The account and reference headings are printed with no rows beneath them.
        items.add(highlightedHashLine(context.getString(R.string.account), 4));
        items.add(highlightedHashLine(context.getString(R.string.reference), 4));
        items.add(highlightedHashLine(context.getString(R.string.setting_debug_title), 4));
        // All three debug rows read DeviceInfo.isDebugMode(), so they are either all on or all
        // off.
        items.add(onOffLine(context, R.string.setting_debug_loggingplayer_title, DeviceInfo.isDebugMode()));
        items.add(onOffLine(context, R.string.setting_debug_showmessages_title, DeviceInfo.isDebugMode()));
        items.add(onOffLine(context, R.string.setting_debug_dev_title, DeviceInfo.isDebugMode()));
        return items;
    }

    // Builds the report line by line and posts every intermediate state to the handler.
    private void renderAndSend(ArrayList<ReportLine> items) {
        // Direct sections render here on the main thread. Replacing the builder first discards the
        // previous report. The first message carries only the first row, later ones grow, and the
        // last equals the whole report.
        this.reportBuilder = new StringBuilder();
        Iterator<ReportLine> it = items.iterator();
        while (it.hasNext()) {
            ReportLine line = it.next();
            switch (line.kind) {
                case title:
                    // Titles are framed with '### ' and ' ###' and subtitles prefixed with '# ',
                    // both uppercased. Every line builder in this class creates LineKind.text, so
                    // the text branch is the one taken for the shown sections.
                    appendAndSend(bold("### " + line.text.toUpperCase() + " ###"));
                    // appendAndSend already ended the row with <br> and posted once; this adds a
                    // second <br> and posts again. Each row therefore ends with a blank line, and
                    // n rows send 2n snapshots to the handler.
                    sendHtmlUpdate();
                    break;
                case subtitle:
                    appendAndSend(bold("# " + line.text.toUpperCase()));
                    sendHtmlUpdate();
                    break;
                case text:
                    // Text rows keep their own markup, such as font spans, and only gain the
                    // surrounding bold tags, e.g. <b># Label: <font color='green'>…</font></b>.
                    appendAndSend(bold(line.text));
                    sendHtmlUpdate();
                    break;
            }
        }
        refreshEllipsis();
    }

    /**
     * Plain heading that keeps the text's case; screenSettingsItems and sortingItems use it for
     * sub-group titles.
     */
    private ReportLine hashHeadingLine(String text, int level) {
        return hashHeading(text, level, false);
    }

    /**
     * Frames the text with the same '#' run on both sides. For level 5 and the text Cloud, the
     * result is the run, a space, Cloud, a space and the run again. Uppercasing is applied after
     * concatenation, which leaves '#' and spaces unchanged. hashHeadingLine and
     * highlightedHashLine both come here and differ only in the flag.
     */
    private ReportLine hashHeading(String text, int level, boolean uppercase) {
        String prefix = StringUtils.repeat("#", level);
        String formatedText = prefix.concat(" ").concat(text).concat(" ").concat(prefix);
        if (uppercase) {
            formatedText = formatedText.toUpperCase();
        }
        return new ReportLine(LineKind.text, formatedText);
    }

    /**
     * The int argument is the '#' count, not a value to display; the prefix and label are then
     * uppercased together.
     */
    private ReportLine hashLabelLine(Context context, int stringRes, int level) {
        return uppercaseHashLine(context, context.getString(stringRes), level);
    }

    /**
     * The whole row, prefix included, is uppercased, and no marker follows the label.
     */
    private ReportLine uppercaseHashLine(Context context, String label, int level) {
        String formatedText = StringUtils.repeat("#", level);
        return new ReportLine(LineKind.text, formatedText.concat(" ").concat(label).toUpperCase());
    }

    /**
     * Leaf rows: a single '#' and the label in its own case, followed by a show or hide marker.
     */
    private ReportLine showToggleLine(Context context, int stringRes, boolean visible) {
        return levelToggleLine(context, stringRes, 1, visible, false);
    }

    /**
     * The label part is uppercased before the marker is appended, so the show_on and show_off
     * texts keep their resource case. For level 3, label Fonts and visible true, the row is the
     * level-3 run, FONTS, ': ' and the show_on text in green.
     */
    private ReportLine levelToggleLine(Context context, int stringRes, int level, boolean visible, boolean uppercase) {
        String formatedText = StringUtils.repeat("#", level);
        formatedText = formatedText.concat(" ").concat(context.getString(stringRes));
        if (uppercase) {
            formatedText = formatedText.toUpperCase();
        }
        if (visible) {
            return new ReportLine(LineKind.text, formatedText + ": " + greenText(context.getString(R.string.show_on)));
        }
        return new ReportLine(LineKind.text, formatedText + ": " + redText(context.getString(R.string.show_off)));
    }

    /**
     * Every value is wrapped in green whatever its content. A null text becomes the word null
     * through string concatenation, and an empty one leaves an empty span after the colon.
     */
    private ReportLine labelledTextLine(Context context, int stringRes, String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("# ");
        sb.append(context.getString(stringRes));
        sb.append(": ");
        sb.append(greenText(text));
        return new ReportLine(LineKind.text, sb.toString());
    }

    /**
     * Takes a ready label so callers can pass names that are not resources, such as decoder names;
     * yesNoLine wraps it for resource labels.
     */
    private ReportLine labelledYesNoLine(Context context, String label, boolean enabled) {
        StringBuilder builder = new StringBuilder();
        builder.append("# ");
        builder.append(label);
        builder.append(": ");
        if (enabled) {
            builder.append(greenText(context.getString(R.string.yes)));
            return new ReportLine(LineKind.text, builder.toString());
        } else {
            builder.append(redText(context.getString(R.string.no)));
            return new ReportLine(LineKind.text, builder.toString());
        }
    }

    /**
     * Unlike labelledTextLine it adds no color, so the caller controls the markup of the value.
     */
    private ReportLine labelledValueLine(Context context, int stringRes, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("# ");
        sb.append(context.getString(stringRes));
        sb.append(": ");
        sb.append(value);
        return new ReportLine(LineKind.text, sb.toString());
    }

    /**
     * No '#' prefix and no color; only buildCheckItems uses it, and a null value is appended by
     * StringBuilder as the word null.
     */
    private ReportLine keyValueLine(String label, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(label);
        sb.append(": ");
        sb.append(value);
        return new ReportLine(LineKind.text, sb.toString());
    }

    /**
     * Resolves the resource label and defers to labelledYesNoLine, so both produce the same '#
     * label: yes/no' shape.
     */
    private ReportLine yesNoLine(Context context, int stringRes, boolean enabled) {
        return labelledYesNoLine(context, context.getString(stringRes), enabled);
    }

    /**
     * Module-level row: '### ', the label in capitals, then the activate text in green or the
     * deactivate text in red. There is no closing '###', unlike hashHeading.
     */
    private ReportLine activationHeadingLine(Context context, int stringRes, boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append("### ");
        sb.append(context.getString(stringRes).toUpperCase());
        sb.append(": ");
        if (enabled) {
            sb.append(greenText(context.getString(R.string.activate)));
            return new ReportLine(LineKind.text, sb.toString());
        } else {
            sb.append(redText(context.getString(R.string.deactivate)));
            return new ReportLine(LineKind.text, sb.toString());
        }
    }

    /**
     * Source-level companion of activationHeadingLine with a single '#'; moduleFlagItems places
     * these after the module heading they belong to.
     */
    private ReportLine activationSubheadingLine(Context context, int stringRes, boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append("# ");
        sb.append(context.getString(stringRes).toUpperCase());
        sb.append(": ");
        if (enabled) {
            sb.append(greenText(context.getString(R.string.activate)));
            return new ReportLine(LineKind.text, sb.toString());
        } else {
            sb.append(redText(context.getString(R.string.deactivate)));
            return new ReportLine(LineKind.text, sb.toString());
        }
    }

    /**
     * Used where an empty value should read as not defined instead of leaving a blank green span.
     */
    private String valueOrNotDefined(String value) {
        // Without an activity the not_define string cannot be resolved, so an empty string is
        // returned whatever the value.
        if (getActivity() == null) {
            return "";
        }
        // TextUtils.isEmpty treats null and zero length alike, so both show the not_define text.
        if (TextUtils.isEmpty(value)) {
            return getActivity().getString(R.string.not_define);
        }
        return value;
    }

    /**
     * Runs each time the fragment becomes visible, after guidance and actions exist.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Resets the description to the reference text on every start, so a report shown before
        // the fragment stopped is replaced when it comes back.
        setDescriptionRes(R.string.setting_reference_content_description);
        setAllCaps(false);
        // getDescriptionView is the TextView that shows the reports; turning off all-caps keeps
        // the lower-case parts of each row, and headings rely on explicit toUpperCase calls
        // instead.
        getGuidanceStylist().getDescriptionView().setAllCaps(false);
    }

    /**
     * Appends text, optionally followed by <br>, then posts the whole builder as a new string with
     * what 1; the handler reads only obj. reportBuilder must be non-null, which renderAndSend
     * ensures by assigning it first.
     */
    private void appendText(String text, boolean withNewLine) {
        this.reportBuilder.append(text);
        if (withNewLine) {
            this.reportBuilder.append("<br>");
        }
        // toString copies the current content, so the queued message keeps this exact snapshot
        // even as later rows are appended.
        this.handler.sendMessage(this.handler.obtainMessage(1, 0, 0, this.reportBuilder.toString()));
    }

    /**
     * Always adds the line break; renderAndSend is its only caller and follows it with
     * sendHtmlUpdate.
     */
    private void appendAndSend(String text) {
        appendText(text, true);
    }

    /**
     * Html.fromHtml turns the tag into a bold span, so every rendered row is bold.
     */
    private String bold(String text) {
        return "<b>" + text + "</b>";
    }

    /**
     * Builds a font tag with a named color, which Html.fromHtml turns into a foreground color
     * span. The value is inserted without escaping, so any markup it contains is interpreted as
     * HTML.
     */
    private String colorSpan(String value, String color) {
        return "<font color='" + color + "'>" + value + "</font>";
    }

    /**
     * Green marks positive states and values: shown, allowed, yes, on, activate, and every
     * labelledTextLine value.
     */
    private String greenText(String value) {
        return colorSpan(value, "green");
    }

    private String redText(String value) {
        return colorSpan(value, "red");
    }

    /**
     * Yellow is used only for the undefined mime type exclusion in buildParamItems.
     */
    private String yellowText(String value) {
        return colorSpan(value, "yellow");
    }

    /**
     * Resource-label form of onOffLabelLine, used throughout settingValueItems.
     */
    private ReportLine onOffLine(Context context, int stringRes, boolean enabled) {
        return onOffLabelLine(context, context.getString(stringRes), enabled);
    }

    /**
     * Same '# label: ' shape as labelledYesNoLine, but with the on or off texts as markers.
     */
    private ReportLine onOffLabelLine(Context context, String label, boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append("# ");
        sb.append(label);
        sb.append(": ");
        if (enabled) {
            sb.append(greenText(context.getString(R.string.on)));
            return new ReportLine(LineKind.text, sb.toString());
        } else {
            sb.append(redText(context.getString(R.string.off)));
            return new ReportLine(LineKind.text, sb.toString());
        }
    }

    /**
     * Chooses the decoration in renderAndSend and renderReport: title gets '###' on both sides and
     * subtitle a '# ' prefix, both uppercased, while text is used as given.
     */
    private enum LineKind {
        title,
        subtitle,
        text
    }

    /**
     * Pairs a kind with preformatted HTML text; each builder creates one per row and both render
     * methods read the two fields directly.
     */
    private class ReportLine {
        LineKind kind;
        String text;

        public ReportLine(LineKind kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    /**
     * Builds the full report in onPostExecute on the main thread. Nothing is posted while it runs,
     * and the finished text is shown only in onPostExecute.
     */
    public class FullReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Every section in buildAllReport calls getActivity() and getString(), so the report
            // is built in onPostExecute on the main thread, after the attach check.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The task can finish after the fragment has been detached, and the description must
            // not be set then. The report is rendered into the shared reportBuilder on the main
            // thread just before it is shown.
            if (isAdded() && getContext() != null) {
                // buildAllReport runs only after the attach check, so getActivity() inside every
                // section is non-null at this point.
                renderReport(buildAllReport());
                // The description is set directly rather than through the handler, so the full
                // text appears in one step instead of row by row.
                setDescriptionSpanned(Html.fromHtml(reportBuilder.toString()));
            }
        }
    }

    /**
     * Same as FullReportTask, but for the visibility settings section only. onGuidedActionClicked
     * cancels it on the next click.
     */
    public class SettingsReportTask extends AsyncTask<Void, Void, Void> {
        /**
         * Nothing runs in the background; the task only moves the settings report to a later
         * main-thread turn, after the click handler has returned.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Same attach check as FullReportTask, made before settingsItems reads resources
            // through getActivity().
            if (isAdded() && getContext() != null) {
                renderReport(settingsItems());
                setDescriptionSpanned(Html.fromHtml(reportBuilder.toString()));
            }
        }
    }

    /**
     * Adds the second line break of a row and posts a new snapshot; only renderAndSend calls it,
     * right after appendAndSend.
     */
    private void sendHtmlUpdate() {
        this.reportBuilder.append("<br>");
        this.handler.sendMessage(this.handler.obtainMessage(1, 0, 0, this.reportBuilder.toString()));
    }

    // Builds the whole report without posting intermediate updates; the task shows it when done.
    private void renderReport(ArrayList<ReportLine> lines) {
        // Starts a new builder on the main thread, where renderAndSend also assigns the field, and
        // onPostExecute shows it right after.
        this.reportBuilder = new StringBuilder();
        // Raw iterator with a cast; the list holds ReportLine rows from the section methods, and
        // any other element type would fail the cast.
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            ReportLine line = (ReportLine) it.next();
            switch (line.kind) {
                // Every kind ends with two <br> tags, the same ending renderAndSend leaves after
                // its two appends, so a section renders alike whether it came from a task or from
                // a direct click.
                case title:
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("### ");
                    sb2.append(line.text.toUpperCase());
                    sb2.append(" ###");
                    this.reportBuilder.append(bold(sb2.toString()));
                    this.reportBuilder.append("<br>");
                    this.reportBuilder.append("<br>");
                    break;
                case subtitle:
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("# ");
                    sb5.append(line.text.toUpperCase());
                    this.reportBuilder.append(bold(sb5.toString()));
                    this.reportBuilder.append("<br>");
                    this.reportBuilder.append("<br>");
                    break;
                case text:
                    this.reportBuilder.append(bold(line.text));
                    this.reportBuilder.append("<br>");
                    this.reportBuilder.append("<br>");
                    break;
            }
        }
    }
}
