/*
 * A debug settings screen for a TV guided-step UI, with nested sub-screens for saving and sending
 * logcat, engine and database logs. Each screen builds numbered GuidedActions, and its
 * onGuidedActionClicked switches on the action id to push another sub-screen, open a dialog or
 * activity, or send a report. The main screen refreshes its action descriptions from
 * AppPreferences in onResume. It also registers a forever-observer on CountdownStatus there and
 * removes it again in onPause, so those two calls must stay paired. The static helpers hasLogFile
 * and isEmailSet check a precondition, optionally show an error toast, and are shared by all the
 * sub-screens.
 */
package team.anterra.player.settings2;

import android.Manifest;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.UiConstants;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.ui.activities.ActivityKeycodes;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.ReportUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.webview.ActivityWebview;
import team.anterra.player.works.AdapterRestoreCheckerWork;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.anterra.player.works.state.CountdownStatus;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Main debug menu. Action ids are plain longs that are shared between onCreateActions, the chevron
 * mapping in onCreateActionsStylist, updateActionStates, onResume and the click switch, so
 * renumbering an action means changing every one of those places.
 */
public class DebugSettingsFragment extends SettingsGuidedFragment {


    /**
     * Ids handed to refreshActions in onResume; only the debug-messages action (6), whose
     * description onResume rewrites just before.
     */
    int[] actionIds = new int[]{
            6
    };


    /**
     * Checks whether the logcat zip exists on storage. The error toast appears only when show is
     * true and the file is missing. EngineLogFragment calls this with show true on every resume,
     * so the toast repeats each time that screen comes back without a zip.
     */
    public static boolean hasLogFile(Context context, boolean show) {
        File logcatZipFile = FileStorage.getLogcatZipFile();
        if (!logcatZipFile.exists() && show) {
            ToastUtils.showError(context, R.string.toast_logcat_zip_empty);
        }
        return logcatZipFile.exists();
    }

    /**
     * The breadcrumb is stored under "param_overtitle" and read back by onCreateGuidance through
     * getArguments(). The fragment therefore needs these arguments and should be created through
     * this factory.
     */
    public static DebugSettingsFragment newInstance(String breadcrumb) {
        DebugSettingsFragment fragment = new DebugSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_overtitle", breadcrumb);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reapplies the visual state of actions 1, 8 and 5. It returns early when the fragment is
     * detached or has no activity, because it is also reached from LiveData callbacks that can
     * fire outside the visible lifecycle. Actions 1 and 8 exist only under their AppConfig flags,
     * so updateActionAlpha may be asked for ids that are absent from the list.
     */
    private void updateActionStates() {
        Context context = getActivity();
        if (!isAdded() || context == null) {
            return;
        }
        updateActionAlpha(1L, true, true);

        updateActionAlpha(8L, true, false);

        // Action 5 is tested against the localized "never" text, the same string
        // onGuidedActionClicked compares with to choose the plain dialog.
        dimActionIfMatches(5L, context.getString(R.string.never));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Observed with this fragment as lifecycle owner, so the callback stops when the fragment
        // is destroyed. The connection status value itself is ignored; any change just re-runs
        // updateActionStates.
        ConnectionStateHolder.getInstance().observe(this, connectionStatus -> {
            updateActionStates();
        });
    }

    /**
     * The order of list.add calls is the display order. Actions 1, 3, 20, 8, 10 and 30 are added
     * only under AppConfig flags. Actions 6 and 5 are added unconditionally, which is why onResume
     * can call findActionById on them without a null check.
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> list, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        list.add(ApplicationBase.buildVersionAction(activity));

        // The send-device-info action (id 1) exists only when log sending is enabled; the click
        // handler for case 1 is then unreachable.
        if(AppConfig.isLogSendingEnabled())
        list.add(new GuidedAction.Builder(activity)
                .id(1L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug_sendinfo))
                .title(getResources().getString(R.string.setting_debug_sendinfo_title))
                .description(getResources().getString(R.string.setting_debug_sendinfo_title_description))
                .build());

        list.add(new GuidedAction.Builder(activity)
                .id(2L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug_logcat))
                .title(getResources().getString(R.string.setting_debug_logcat_title))
                .description(getResources().getString(R.string.setting_debug_logcat_title_description))
                .hasNext(true)
                .build());

        if(AppConfig.isEnabledByDefault())
        list.add(new GuidedAction.Builder(activity)
                .id(3L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_engine))
                .title(getResources().getString(R.string.setting_debug_enginelog_title))
                .description(getResources().getString(R.string.setting_debug_enginelog_title_description))
                .hasNext(true)
                .build());


        list.add(new GuidedAction.Builder(activity)
                .id(4L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug_db))
                .title(getResources().getString(R.string.setting_debug_dblog_title))
                .description(getResources().getString(R.string.setting_debug_dblog_title_description))
                .hasNext(true)
                .build());


        // Built without a description; onResume fills it with the on/off label for the current
        // debug-messages preference.
        list.add(new GuidedAction.Builder(activity)
                .id(6L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_showinfo))
                .title(getResources().getString(R.string.setting_debug_showmessages_title))
                .hasNext(true)
                .build());

        // Index 0 of onOffLabels is picked when debug mode is on and 1 when off; the same
        // convention is used for actions 6 and 1 elsewhere in this file. Clicking shows this title
        // and description in a dialog and does not toggle anything.
        if (AppConfig.isDevModeAvailable()) {
            list.add(new GuidedAction.Builder(activity)
                    .id(20L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_full_info))
                    .title(getResources().getString(R.string.setting_debug_dev_title))
                    .description(UiConstants.onOffLabels()[DeviceInfo.isDebugMode() ? 0 : 1])
                    .build());
        }

        list.add(new GuidedAction.Builder(activity)
                .id(7L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_testkeys))
                .title(getString( R.string.setting_debug_keycode_title))
                .description(getString(R.string.setting_debug_keycode_title_description))
                .build());



        if (AppConfig.isWebBrowserTestAvailable()) {
            list.add(new GuidedAction.Builder(activity)
                    .id(8L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_testbrowser))
                    .title(getString(R.string.setting_debug_testwebbrowser_title))
                    .description(getString(R.string.setting_debug_testwebbrowser_title_description))
                    .build());
        }


        // The adapter-check action (id 9) has a static description here. sendStateObserver
        // replaces it with the formatted CountdownStatus value once that observer is registered in
        // onResume.
        list.add(new GuidedAction.Builder(activity)
                .id(9L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_testadapter))
                .title(R.string.checkadapter_title)
                .description(R.string.checkadapter_title_description)
                .build());


        // Added already disabled, and no case in onGuidedActionClicked handles id 10.
        if (AppConfig.isTestAdsAvailable()) {
            list.add(new GuidedAction.Builder(activity)
                    .id(10L)
                    .enabled(false)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_ads))
                    .title(getResources().getString(R.string.setting_info_testads_title))
                    .description(getResources().getString(R.string.setting_info_testads_title_description))
                    .build());
        }

        // No description at build time; onResume sets it from getCrashReportText, and case 1
        // updates it after a successful send.
        list.add(new GuidedAction.Builder(activity)
                .id(5L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_reporttime))
                .title(getResources().getString(R.string.setting_debug_emaillogcat_crashreport_title))
                .build());

        // A stored Sentry id of "0" means no report id is known. In that case the action shows a
        // "no report" text and is disabled. Otherwise it shows the id and the time text on two
        // lines, for example "abc" and "time" become "abc\ntime". onResume later rewrites this
        // description but never touches the enabled flag.
        if (AppConfig.isSentryEnabled()) {
            String crashReportId = AppPreferences.getSentryLastId(activity);
            String crashReportTimestampText = AppPreferences.getCrashReportTimeText(activity);
            String description = "";
            if (!crashReportId.equals("0")) {
                description = crashReportId + "\n" + crashReportTimestampText;
            } else {
                description = getResources().getString(R.string.setting_info_crash_sentry_no);
            }

            list.add(new GuidedAction.Builder(activity)
                    .id(30L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_sended_last))
                    .title(getResources().getString(R.string.setting_info_crash_sentry_id))
                    .description(description)
                    .enabled(!crashReportId.equals("0"))
                    .build());
        }

        // Runs only on API levels above LOLLIPOP_MR1, where permissions are granted at runtime. If
        // either permission is missing, both are requested together with request code 0, and the
        // menu is built regardless of the outcome.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

    }

    /**
     * TvActionsStylist takes a chevron kind number and the action ids drawn with it. Id 7 is
     * listed under kinds 1, 4 and 5, so the kind it finally gets depends on how that stylist
     * resolves repeated ids.
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        stylist.addWideActionIds(new Long[]{
                -9223372036854775806L
        });
        stylist.mapChevronToActions(2, new int[]{

                5,
                20
        });
        stylist.mapChevronToActions(1, new int[]{

                7,
                8
        });

        stylist.mapChevronToActions(3, new int[]{
                1,
                9
        });

        stylist.mapChevronToActions(4, new int[]{
                7
        });


        stylist.mapChevronToActions(5, new int[]{
                7
        });

        return stylist;
    }

    /**
     * The breadcrumb comes from the "param_overtitle" argument set in newInstance. The icon is
     * resolved against the current activity, so this needs the fragment to be attached.
     */
    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_debug_title),
                getResources().getString(R.string.setting_debug_title_description),
                getArguments().getString("param_overtitle"),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug));
    }

    /**
     * Sub-screen opened by action 2 of the main menu. Action 1 dumps logcat to storage, and action
     * 2, present only when log sending is enabled, leads to LogTypeFragment to pick a report
     * category before sending.
     */
    public static class LogcatSaveFragment extends SettingsGuidedFragment {


        @Override
        public void onCreateActions(@NonNull List<GuidedAction> list, Bundle savedInstanceState) {
            // The cast requires the inherited actions stylist to be a TvActionsStylist. The
            // chevron mapping is set before the actions are added to the list.
            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();

            stylist.mapChevronToActions(3, new int[]{
                    1
            });
            FragmentActivity activity = getActivity();


            list.add(ApplicationBase.buildVersionAction(activity));
            list.add(new GuidedAction.Builder(activity)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_save))
                    .title(getResources().getString(R.string.setting_debug_log_save_title))
                    .description(getResources().getString(R.string.setting_debug_log_save_title_description))
                    .build());

            if (AppConfig.isLogSendingEnabled()) {
                list.add(new GuidedAction.Builder(activity)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_send))
                        .title(getResources().getString(R.string.setting_debug_log_email_title))
                        .description(getResources().getString(R.string.setting_debug_log_email_title_description))
                        .hasNext(true)
                        .build());
            }
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_debug_logcat_title),
                    getResources().getString(R.string.setting_debug_logcat_title_description),
                    getResources().getString(R.string.setting_debug_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug_logcat));
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_debug_typelog_content_description);
        }

        /**
         * Action 1 on API 23 and above first checks the storage permission. If it is missing, the
         * permission is requested and the click ends without dumping, so the user has to click
         * again after granting it. Below API 23 the dump runs directly.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            FragmentActivity fragmentActivity = getActivity();
            switch ((int) action.getId()) {
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                            return;
                        }

                        ReportUtils.dumpLogcat(fragmentActivity, true);

                        return;
                    }

                    ReportUtils.dumpLogcat(fragmentActivity, true);
                    break;
                case 2:
                    // isEmailSet runs first and shows its own toast when no email is stored. If
                    // the email is set but the network is down, the click does nothing and shows
                    // no message.
                    if (DebugSettingsFragment.isEmailSet(fragmentActivity) && StartupChecks.isNetworkAvailable()) {
                        BaseGuidedFragment.add(getFragmentManager(), new LogTypeFragment());
                        break;
                    }
                    return;
                default:
                    return;

            }

        }


        /**
         * Reapplies the alpha of the send action on every resume, so its look follows state that
         * may have changed while another screen was on top.
         */
        @Override
        public void onResume() {
            super.onResume();
            updateActionAlpha(2L, true, true);
        }
    }

    /**
     * Category picker for a logcat report. Every action opens the same input dialog, and the
     * clicked action's title is used as the category label.
     */
    public static class LogTypeFragment extends SettingsGuidedFragment {

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> list, Bundle savedInstanceState) {
            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();

            // One default chevron for every action instead of per-id mapping.
            stylist.setDefaultChevron(1);

            FragmentActivity activity = getActivity();


            list.add(ApplicationBase.buildVersionAction(activity));

            list.add(new GuidedAction.Builder(activity)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_logcat_bug))
                    .title(getResources().getString(R.string.setting_debug_typelog_bug_title))
                    .description(getResources().getString(R.string.setting_debug_typelog_bug_title_description))
                    .build());
            list.add(new GuidedAction.Builder(activity)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_logcat_offer))
                    .title(getResources().getString(R.string.setting_debug_typelog_offer_title))
                    .description(getResources().getString(R.string.setting_debug_typelog_offer_title_description))
                    .build());
            list.add(new GuidedAction.Builder(activity)
                    .id(3L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_logcat_question))
                    .title(getResources().getString(R.string.setting_debug_typelog_question_title))
                    .description(getResources().getString(R.string.setting_debug_typelog_question_title_description))
                    .build());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_debug_log_email_title),
                    getResources().getString(R.string.setting_debug_typelog_title_description),
                    getResources().getString(R.string.setting_debug_logcat_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug_logcat));
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_debug_logcat_content_description);
        }

        /**
         * There is no id check here, so any clicked action in this list, whatever its id, opens
         * the input dialog with its own title as category.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            String type = action.getTitle().toString();
            final String titleString = type;
            DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_log_email_title), action.getTitle().toString(),
                    context.getString(R.string.setting_emaillogcat_problem), context.getString(R.string.send),
                    context.getString(R.string.cancel), "", -1, new DialogHelper.InputCallback() {
                        public void onCancel() {

                        }

                        @Override
                        public void submit(String editable) {
                            // The parenthesised category is joined with the typed text, for
                            // example the parts "(Bug) " and "no sound". The report is sent
                            // without an attachment, and the returned id is shown after "#" in the
                            // toast.
                            final String reportId = ReportUtils.sendReport(false, StringUtils.join(new String[]{"(" + titleString + ") ", editable}), null);
                            ToastUtils.showWarning(context, context.getString(R.string.toast_log_sended) + " #" + reportId);
                        }

                        @Override
                        public boolean validate(String editable) {

                            return true;
                        }

                    });
        }
    }

    /**
     * Engine log screen. Its actions are built in onResume through createActionList, not in
     * onCreateActions, so the enabled flags and the on/off text follow the logging preference each
     * time the screen resumes.
     */
    public static class EngineLogFragment extends SettingsGuidedFragment {
        /**
         * Ids passed to refreshActions after the list is replaced in onResume: the logging toggle
         * (1), whose description carries the on/off state.
         */
        int[] actionIds = new int[]{1};

        /**
         * Builds a fresh list from the logging preference. i is 1 when logging is on and 0 when
         * off. Save (2) and send (3) are enabled only when i is nonzero.
         */
        public List<GuidedAction> createActionList() {
            FragmentActivity context = getActivity();
            List<GuidedAction> list = new ArrayList<>();
            int i = AppPreferences.isLogging(getActivity()) ? 1 : 0;



            list.add( ApplicationBase.buildVersionAction( context) );

            list.add(new GuidedAction.Builder(context)
                    .id(1L)
                    .title(getResources().getString(R.string.setting_debug_loggingplayer_title))
                    .description(UiConstants.onOffLabels()[i ^ 1])
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_engine_enable))
                    .hasNext(true)
                    .build());
            list.add(new GuidedAction.Builder(context)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_log_save))
                    .title(getResources().getString(R.string.setting_debug_log_save_title))
                    .description(getResources().getString(R.string.setting_debug_log_save_title_description))
                    .enabled(i != 0)
                    .build());
            // Send exists only when log sending is enabled. onResume still refers to id 3 without
            // checking whether it is present.
            if (AppConfig.isLogSendingEnabled()) {
                list.add(new GuidedAction.Builder(context)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_log_send))
                        .title(getResources().getString(R.string.setting_debug_log_email_title))
                        .description(getResources().getString(R.string.setting_debug_log_email_title_description))
                        .enabled(i != 0)
                        .build());
            }
            return list;
        }

        /**
         * Adds nothing to the list, because the actions are installed later by setActions in
         * onResume. It only registers the chevrons for ids 2 and 3.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> list, Bundle savedInstanceState) {
            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();

            stylist.mapChevronToActions(3, new int[]{
                    2
            });
            stylist.mapChevronToActions(1, new int[]{
                    3
            });

        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_debug_enginelog_title),
                    getResources().getString(R.string.setting_debug_enginelog_title_description),
                    getResources().getString(R.string.setting_debug_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug_engine));
        }

        /**
         * The order matters here: first the list is replaced, then the refresh and alpha update
         * apply to the new actions, and finally both save and send are dimmed when no logcat zip
         * exists. hasLogFile shows its error toast in that case.
         */
        @Override
        public void onResume() {
            super.onResume();
            Context context = getActivity();

            setActions(createActionList());
            refreshActions(actionIds);

            updateActionAlpha(3L, true, true);
            if (!DebugSettingsFragment.hasLogFile(context, true)) {
                dimAction(3L);
                dimAction(2L);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_debug_typelog_content_description);
        }

        /**
         * Dispatch on id: 3 sends, 2 saves and 1 opens the logging on/off choice. Any other id
         * falls through without action.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            int i = (int) action.getId();
            if (i != 3) {
                if (i != 2) {
                    if (i == 1) {
                        // The permission request does not block the choice screen from opening.
                        // The listener checks the permission again when a choice is made.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        }
                        ChoiceFragment guidedStepFragment = ChoiceFragment.newInstance(getResources().getString(R.string.setting_debug_enginelog_title),
                                getResources().getString(R.string.setting_debug_loggingplayer_title),
                                getResources().getString(R.string.setting_debug_loggingplayer_title_description),
                                getResources().getString(R.string.setting_debug_loggingplayer_content_description), Integer.valueOf(R.drawable.ic_guideaction_engine_enable),
                                null, AppPreferences.isLogging(context), null);

                        guidedStepFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle data) {
                                // Choice 0 means enable, matching the current isLogging value
                                // passed to ChoiceFragment. Without the storage permission on API
                                // 23 and above, enable is forced to false, so logging cannot be
                                // switched on until it is granted.
                                boolean enable = choice == 0;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    enable = false;
                                }
                                if (enable) {
                                    ToastUtils.showError(context, R.string.toast_enabledplayerlogs_warning);
                                }
                                AppPreferences.setLogging(context, enable);
                                return;
                            }


                        });
                        BaseGuidedFragment.add(getFragmentManager(), guidedStepFragment);
                        return;
                    }
                } else if (ReportUtils.exportLogcatZip(context) != null) {
                    ToastUtils.showWarning(context, context.getString(R.string.toast_log_saved) + "\n" + FileStorage.getEngineLogZipFile().getAbsolutePath());
                    return;
                } else {
                    ToastUtils.showError(context, R.string.toast_logcat_zip_error);
                    return;
                }
            } else if (DebugSettingsFragment.isEmailSet(context) && DebugSettingsFragment.hasLogFile(context, true) && StartupChecks.isNetworkAvailable()) {
                DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_enginelog_title), context.getString(R.string.setting_debug_enginelog_title_description), context.getResources().getString(R.string.setting_emaillogcat_problem), context.getResources().getString(R.string.send), context.getResources().getString(R.string.cancel), "",
                        new DialogHelper.InputCallback() {
                            public void onCancel() {

                            }

                            @Override
                            public void submit(String editable) {
                                // The zip is exported again at submit time, so the attachment
                                // reflects the logs at the moment the message is sent, not when
                                // the dialog opened.
                                File logcatZip = ReportUtils.exportLogcatZip(context);
                                if (logcatZip != null) {
                                    final String reportId = ReportUtils.sendReport(false, editable, logcatZip);
                                    ToastUtils.showWarning(context, context.getString(R.string.toast_log_sended) + " #" + reportId);
                                    return;
                                }
                                ToastUtils.showError(context, R.string.toast_logcat_zip_error);
                            }

                            @Override
                            public boolean validate(String editable) {
                                return true;
                            }

                        });

            }
        }
    }

    /**
     * Database log screen. Save (1) and send (2, present only when log sending is enabled) both
     * run an ExportDbTask on the thread pool; only the send path asks for a message first.
     */
    public static class DbLogFragment extends SettingsGuidedFragment {
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> list, Bundle savedInstanceState) {

            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
            stylist.mapChevronToActions(3, new int[]{
                    1
            });
            stylist.mapChevronToActions(1, new int[]{
                    2
            });
            FragmentActivity activity = getActivity();


            list.add(ApplicationBase.buildVersionAction(activity));

            list.add(new GuidedAction.Builder(activity)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_save))
                    .title(getResources().getString(R.string.setting_debug_log_save_title))
                    .description(getResources().getString(R.string.setting_debug_log_save_title_description))
                    .build());
            if (AppConfig.isLogSendingEnabled()) {
                list.add(new GuidedAction.Builder(activity)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_send))
                        .title(getResources().getString(R.string.setting_debug_log_email_title))
                        .description(getResources().getString(R.string.setting_debug_log_email_title_description))
                        .build());
            }
        }


        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_debug_dblog_title),
                    getResources().getString(R.string.setting_debug_dblog_title_description),
                    getResources().getString(R.string.setting_debug_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug_db));
        }

        @Override
        public void onResume() {
            super.onResume();
            updateActionAlpha(2L, true, true);
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_debug_dblog_content_description);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            boolean sendClicked = (int) action.getId() == 2;
            Context context = getActivity();
            if (sendClicked) {
                // isEmailSet shows a toast when the email is missing. If only the network is
                // missing, the click returns with no message.
                if (!DebugSettingsFragment.isEmailSet(context) || !StartupChecks.isNetworkAvailable()) {
                    return;
                }

                DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_dblog_title), context.getString(R.string.setting_debug_dblog_title_description), context.getResources().getString(R.string.setting_emaillogcat_problem), context.getResources().getString(R.string.send), context.getResources().getString(R.string.cancel), "", new DialogHelper.InputCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void submit(String editable) {
                        // sendRequested is true and the typed text becomes the report subject.
                        new ExportDbTask(getActivity(), true, editable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }

                    @Override
                    public boolean validate(String editable) {
                        return true;
                    }
                });
            } else if ((int) action.getId() == 1) {
                // A plain save has sendRequested false and an empty subject; the subject is used
                // only when sending.
                new ExportDbTask(getActivity(), false, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }

        /**
         * Non-static inner class so onPostExecute can check DbLogFragment.this.isAdded().
         * onPreExecute shows a progress dialog on the UI thread, doInBackground exports and, if
         * requested, sends off the UI thread, and onPostExecute closes the dialog and reports the
         * result.
         */
        public class ExportDbTask extends AsyncTask<Void, Void, String> {
            Context context;
            ProgressDialog progressDialog;
            boolean sendRequested;
            String subject;

            public ExportDbTask(Context context, boolean sendRequested, String subject) {
                this.context = context;
                this.sendRequested = sendRequested;
                this.subject = subject;
            }

            @Override
            protected String doInBackground(Void... params) {
                File exportDatabases = ReportUtils.exportDatabases(this.context);
                // Yields the report id when sending was requested, and the zip's path for a plain
                // save; null when the export produced no file, which never triggers a send.
                if (exportDatabases == null) return null;
                return this.sendRequested ? ReportUtils.sendReport(false, this.subject, exportDatabases) : exportDatabases.getPath();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress text is the "execution" label followed by the export zip path on a
                // new line. The dialog is created here so that onPostExecute has one to close.
                this.progressDialog = DialogHelper.showProgressDialog(this.context, this.context.getString(R.string.dialog_exportdb_title), this.context.getString(R.string.execution) + '\n' + FileStorage.getDbExportZipFile().getAbsolutePath(), true, false);
            }


            /**
             * The dialog is cancelled only when the context and dialog exist, the dialog is
             * showing and the fragment is still added. Any exception from cancel is printed and
             * ignored.
             */
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!(this.context == null || this.progressDialog == null || !this.progressDialog.isShowing() || !DbLogFragment.this.isAdded())) {


                    try {
                        this.progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Null and empty results are both treated as failure, which shows an error only
                // for a send; a failed plain save shows nothing. A successful save toasts the
                // fixed export path rather than the returned result.
                if (TextUtils.isEmpty(result)) {
                    if (this.sendRequested) {
                        ToastUtils.showError(this.context, R.string.toast_logcat_zip_error);
                    }
                } else if (this.sendRequested) {
                    ToastUtils.showWarning(this.context, this.context.getString(R.string.toast_log_sended) + " #" + result);
                } else {
                    ToastUtils.showWarning(this.context, this.context.getString(R.string.toast_log_saved) + "\n" + FileStorage.getDbExportZipFile().getAbsolutePath());
                }
            }
        }
    }

    /**
     * Registered forever in onResume and removed in onPause. Between those calls it rewrites the
     * description of action 9 from each CountdownStatus value. It skips updates while detached,
     * dims the action when the formatted text equals the localized "off", and then reapplies the
     * other action states.
     */
    Observer sendStateObserver = new Observer<Pair<Integer, Boolean>>() {
        @Override
        public void onChanged(@Nullable Pair<Integer, Boolean> i) {
            if (isAdded()) {
                GuidedAction action = findActionById(9L);
                if (action != null) {
                    action.setDescription(CountdownStatus.formatStatus(getActivity(), i));
                    notifyActionChanged(findActionPositionById(9L));

                    dimActionIfMatches(9L, getContext().getString(R.string.off));

                    updateActionStates();
                }
            }
        }
    };

    /**
     * Single dispatch point for the main menu: ids 2, 3 and 4 push sub-screens, 6 opens a choice,
     * 7 and 8 start activities, 1 sends a report, 9 may schedule work, and 5, 20 and 30 show
     * dialogs.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {


        Context context = getActivity();
        switch ((int) action.getId()) {
            case 6:
                // The choice screen opens preset to the current debug-messages preference. Choice
                // 0 stores true, and onResume later shows the new on/off label.
                ChoiceFragment choiceFragment = ChoiceFragment.newInstance(getResources().
                                getString(R.string.setting_debug_title),
                        getResources().getString(R.string.setting_debug_showmessages_title),
                        getResources().getString(R.string.setting_debug_showmessages_title_description),
                        getResources().getString(R.string.setting_debug_showmessages_content_description),
                        R.drawable.ic_guideaction_debug_showinfo, null,
                        AppPreferences.isDebugMessages(context),
                        null);

                choiceFragment.setChoiceListener(((choice, data) -> {
                    AppPreferences.setDebugMessages(context, choice == 0);
                }));

                BaseGuidedFragment.add(getFragmentManager(), choiceFragment);

                break;
            case 20:
                DialogHelper.showDialog(context, action.getTitle().toString(), action.getDescription().toString());
                break;
            case 4:
                BaseGuidedFragment.add(getFragmentManager(), new DbLogFragment());
                break;
            case 3:
                BaseGuidedFragment.add(getFragmentManager(), new EngineLogFragment());
                break;
            case 2:
                BaseGuidedFragment.add(getFragmentManager(), new LogcatSaveFragment());
                break;
            case 1:

                // The network is checked first, so when offline no email toast appears. After a
                // send the crash-report description (action 5) is refreshed at once instead of
                // waiting for onResume.
                if (StartupChecks.isNetworkAvailable() && isEmailSet(context)) {
                    String reportId = ReportUtils.sendReport(false, DeviceInfo.joinDeviceInfo(": ", "\n"), null);
                    ToastUtils.showWarning(context, context.getString(R.string.toast_log_sended) + " #" + reportId);


                    findActionById(5L).setDescription(AppPreferences.getCrashReportText(context));
                    notifyActionChanged(findActionPositionById(5L));

                }
                break;
            case 5:

                // The "never" text, compared ignoring case, gets a plain dialog. Any other
                // description gets OK and Copy buttons, with the copy done in onCancel.
                if (action.getDescription().toString().equalsIgnoreCase(context.getString(R.string.never))) {

                    DialogHelper.showDialog(context, action.getTitle().toString(), action.getDescription().toString());
                } else {

                    DialogHelper.showDialog(
                            context,
                            action.getTitle().toString(),
                            action.getDescription().toString(), getString(R.string.ok), getString(R.string.copy),
                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {
                                    // Copies the action's description as it stands when the button
                                    // is pressed.
                                    UrlUtils.copyText(context, action.getDescription().toString());
                                    ToastUtils.showWarning(context, R.string.copied);
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                }

                break;
            case 8:
                // Needs a network and an attached activity. If the device has no WebView, only an
                // error toast is shown, and the browser opens on the homepage stored in
                // preferences.
                if (StartupChecks.isNetworkAvailable() && context != null) {
                    if (!DeviceInfo.hasWebView(context)) {
                        ToastUtils.showError(context, R.string.toast_webview_missing);
                    } else {

                        ActivityWebview.start(context, context.getString(R.string.setting_debug_testwebbrowser_title),
                                ApplicationBase.getAppName(),
                                AppPreferences.getWebBrowserHomepage(context), true);
                    }
                }
                break;

            case 7:
                ActivityKeycodes.start(getActivity());
                break;
            case 9:
                if (isAdded() && context != null) {

                    // A click schedules the restore check only when the device is offline; when
                    // connected it does nothing. The visible status comes from sendStateObserver.
                    boolean connected = DeviceInfo.isNetworkAvailable(context);

                    if (!connected) {
                        AdapterRestoreCheckerWork.schedule();
                    }

                }
                break;
            // For example, a crash stored 10 minutes ago gives 600000 ms, which is below 1800000,
            // so the feedback dialog opens. An older crash gets the OK/Copy dialog, where copy
            // takes the stored Sentry id rather than the displayed description.
            case 30:

                if (isAdded() && getActivity() != null) {
                    long crashSentryTimestamp = AppPreferences.getCrashReportTimeSentry(context);
                    // Both times are in milliseconds. A crash within the last 30 minutes gets the
                    // feedback dialog instead of the copy dialog.
                    if (ApplicationBase.getCurrentTime() - crashSentryTimestamp < 30 * 60 * 1000) {
                        DialogHelper.showFeedbackDialog(getActivity(), null);
                    } else {
                        DialogHelper.showDialog(
                                context,
                                action.getTitle().toString(),
                                action.getDescription().toString(), getString(R.string.ok), getString(R.string.copy),
                                new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onCancel() {
                                        if (isAdded() && context != null) {
                                            UrlUtils.copyText(context, AppPreferences.getSentryLastId(context));
                                            ToastUtils.showWarning(context, R.string.copied);
                                        }
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                    }
                }
                break;

        }
    }

    /**
     * Pairs with observeForever in onResume. A forever-observer is not removed by the lifecycle,
     * so without this it would keep calling into a paused fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        CountdownStatus.getInstance().removeObserver(sendStateObserver);
    }

    /**
     * Actions 6 and 5 are always built, so their lookups are not null-checked. Action 30 exists
     * only when Sentry is enabled, hence the check. The observer is added last, after the
     * descriptions and states it touches are in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity context = getActivity();


        // The debug-messages preference maps on to index 0 and off to index 1 of onOffLabels.
        int priorityIndex = AppPreferences.isDebugMessages(context) ? 0 : 1;

        findActionById(6L).setDescription(UiConstants.onOffLabels()[priorityIndex]);
        notifyActionChanged(findActionPositionById(6L));


        findActionById(5L).setDescription(AppPreferences.getCrashReportText(context));
        notifyActionChanged(findActionPositionById(5L));

        // Unlike onCreateActions, a stored id of "0" here yields the timestamp text alone,
        // replacing the "no report" text shown at build time.
        String crashReportId = AppPreferences.getSentryLastId(context);
        String crashReportTimestampText = AppPreferences.getCrashReportTimeText(context);
        String description = "";
        if (!crashReportId.equals("0")) {
            description = crashReportId + "\n" + crashReportTimestampText;
        } else {
            description = crashReportTimestampText;
        }

        GuidedAction crashAction = findActionById(30L);
        if (crashAction != null) {
            crashAction.setDescription(description);
            notifyActionChanged(findActionPositionById(30L));
        }


        refreshActions(actionIds);
        updateActionStates();


        CountdownStatus.getInstance().observeForever(sendStateObserver);


    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_debug_content_description);
    }

    /**
     * Shows the missing-email toast, which is the behaviour every click handler in this file
     * relies on.
     */
    public static boolean isEmailSet(Context context) {
        return isEmailSet(context, true);
    }

    /**
     * Reads the "email" preference with "" as default. Null and empty both count as not set, and
     * the toast appears only when show is true.
     */
    public static boolean isEmailSet(Context context, boolean show) {
        boolean isset = !TextUtils.isEmpty(AppPreferences.getStringPref(context, "email", ""));
        if (!isset && show) {
            ToastUtils.showError(context, R.string.toast_email_notexist);
        }
        return isset;
    }
}
