package team.anterra.player.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.util.Pair;
import java.util.List;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.UrlUtils;
import team.anterra.virtualmediaplayer.aspect.AspectNames;
import team.halva.android.stb.tvplayerplus.release.R;

public class InterfaceSettingsFragment extends SettingsGuidedFragment {

    /**
     * languageLabels and languageValues are parallel arrays: the entry at the same index describes
     * the same language.
     */
    String[] languageLabels;
    String[] languageValues;
    /**
     * blackScreenNames is parallel to blackScreenValues and is read at the index found there.
     */
    String[] blackScreenNames;

    int[] languageIcons;
    int[] blackScreenValues;
    int[] blackScreenIcons;

    /**
     * first holds the stored age-limit values and second holds their labels, paired by index.
     */
    Pair<String[], String[]> ageLimitOptions;

    /**
     * These are the ids handed to refreshActions at the end of onResume. They are the toggle rows
     * plus the black-screen row (20). Rows such as 25, 2, 12, 18 and 21 get descriptions in
     * onResume but are not listed here.
     */
    private int[] actionIds = new int[]{23, 24, 6, 13, 10, 15, 34, 14, 20, 11, 52, 47};

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();

        GuidedAction action;

        // Any row may be absent, so each one is null-checked before its description is set and its
        // position is notified.
        if (findActionById(25L) != null) {
            // The index found in languageValues is used directly on languageLabels, so the two
            // arrays must have the same length and order.
            int index = UrlUtils.indexOf(languageValues, AppPreferences.getLang(context), 0);
            findActionById(25L).setDescription(languageLabels[index]);
            notifyActionChanged(findActionPositionById(25L));
        }

        action = findActionById(6L);
        if (action != null) {
            // onOffLabels is indexed 0 when the preference is on and 1 when it is off. Every
            // toggle row below uses the same pattern.
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isVoicePreferred(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(6L));
        }

        action = findActionById(10L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isLocalEpg(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(10L));
        }

        action = findActionById(46L);
        if (action != null) {
            action.setDescription(getString(R.string.setting_region_epglocal_title_description));
            notifyActionChanged(findActionPositionById(46L));
        }

        action = findActionById(20L);
        if (action != null) {
            // The index found in blackScreenValues is used directly on blackScreenNames, so the
            // two arrays must have the same length and order.
            int index = UrlUtils.indexOf(blackScreenValues, AppPreferences.getBlackScreen(context), 0);
            action.setDescription(blackScreenNames[index]);
            notifyActionChanged(findActionPositionById(20L));
        }

        action = findActionById(11L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isFocusFullList(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(11L));
        }

        action = findActionById(2L);
        if (action != null) {
            action.setDescription(AppPreferences.getDefaultPlayer(context).getFullNameMediaPlayer(context));
            notifyActionChanged(findActionPositionById(2L));
        }

        action = findActionById(12L);
        if (action != null) {
            action.setDescription(AspectNames.getAspectName(context, AppPreferences.getAspectMode(context)));
            notifyActionChanged(findActionPositionById(12L));
        }

        action = findActionById(13L);
        // Row 13 is updated only while the split-playlist option is visible, even if the row
        // itself exists.
        if (action != null && AppConfig.isSplitPlaylistVisible()) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isSplitPlaylist(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(13L));
        }

        action = findActionById(14L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isLcPreferenceEnabled(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(14L));
        }

        action = findActionById(15L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isPlayLastChannel(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(15L));
        }

        action = findActionById(47L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isDefPlayerReconnect(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(47L));
        }

        action = findActionById(24L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isHideNavigationBar(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(24L));
        }

        action = findActionById(18L);
        if (action != null) {
            action.setDescription(AppPreferences.getTimeZoneDisplay(context));
            notifyActionChanged(findActionPositionById(18L));
        }

        action = findActionById(21L);
        if (action != null) {
            // The index found in ageLimitOptions.first is used directly on ageLimitOptions.second,
            // so both arrays must have the same length and order.
            int index = UrlUtils.indexOf(ageLimitOptions.first, AppPreferences.getAgeLimitSystem(context), 0);
            action.setDescription(ageLimitOptions.second[index]);
            notifyActionChanged(findActionPositionById(21L));
        }

        action = findActionById(23L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isStartBoot(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(23L));
        }

        action = findActionById(34L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isEnableAc3(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(34L));
        }

        action = findActionById(38L);
        if (action != null) {
            action.setDescription(AppPreferences.getBuildLabel(context));
            notifyActionChanged(findActionPositionById(38L));
        }
        if (findActionById(39L) != null) {
            findActionById(39L).setDescription(getEmail());
            notifyActionChanged(findActionPositionById(39L));
        }
        action = findActionById(50L);
        if (action != null) {
            action.setDescription(AppPreferences.getNtpServer(getActivity()));
            notifyActionChanged(findActionPositionById(50L));
        }
        action = findActionById(52L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isShowLabels(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(52L));
        }
        action = findActionById(51L);
        if (action != null) {
            action.setDescription(AppPreferences.getCheckConnectionUrl(getActivity()));
            notifyActionChanged(findActionPositionById(51L));
        }

        // This runs after all descriptions are set, so the listed rows are refreshed with their
        // current values.
        refreshActions(actionIds);
        refreshIfAdded();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(getContentDescriptionRes());
    }

    // Maps a stored EPG priority key to its display label; unknown keys are returned as they are.
    private static String describePriority(Context context, String str) {
        // With a null context the key comes back unchanged. With a non-null context the key must
        // not be null, since a switch on a null String throws NullPointerException.
        if (context != null) {
            int i2 = -1;
            // First the key is mapped to a slot, then the slot to a label. A key that matches no
            // case leaves -1, which also matches no label case, so the key itself falls through to
            // the return below.
            switch (str) {
                case "byperiod":
                    i2 = 2;
                    break;
                case "bycatchup":
                    i2 = 0;
                    break;
                case "byepg":
                    i2 = 1;
                    break;
                case "bysmaller":
                    i2 = 4;
                    break;
                case "bybigger":
                    i2 = 3;
                    break;
                default:
                    break;
            }
            switch (i2) {
                case 0:
                    return context.getString(R.string.setting_interface_depthepg_priority_archive);
                case 1:
                    return context.getString(R.string.setting_interface_depthepg_priority_epg);
                case 2:
                    return context.getString(R.string.setting_interface_depthepg_priority_manual);
                case 3:
                    return context.getString(R.string.setting_interface_depthepg_priority_max);
                case 4:
                    return context.getString(R.string.setting_interface_depthepg_priority_min);
            }
        }
        return str;
    }

    public static InterfaceSettingsFragment newInstance(int i) {
        InterfaceSettingsFragment settingsInterfaceFragment = new InterfaceSettingsFragment();
        Bundle bundle = new Bundle();
        // The mode travels in the arguments Bundle under the key "mode". Fragment arguments are
        // kept when the system re-creates the fragment.
        bundle.putInt("mode", i);
        settingsInterfaceFragment.setArguments(bundle);
        return settingsInterfaceFragment;
    }

    public static class NextEpgFragment extends SettingsGuidedFragment {

        /**
         * These must match the two row ids created in onCreateActions.
         */
        private int[] actionIds = new int[]{1, 2};

        private void updateDescriptions() {

            Context context = getActivity();

            GuidedAction action;

            // Each row is added only when its AppConfig visibility flag holds, so either lookup
            // may return null.
            action = findActionById(1);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isShowChannelNextEpg(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(1));
            }
            action = findActionById(2);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isShowChannelNextEpgInfo(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(2));
            }

            refreshActions(actionIds);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            Context context = getActivity();

            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
            // All rows here use chevron 0. FutureEpgFragment and PastEpgFragment default to 1 and
            // give 0 only to the priority row.
            stylist.setDefaultChevron(0);

            actions.add(ApplicationBase.build(context));

            // hasNext and enabled read the same flag, so a visible but disabled row also shows no
            // next indicator.
            if(AppConfig.isShowChannelNextEpgVisible()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg))
                        .title(getResources().getString(R.string.setting_interface_showepg_nextepg_channel_title))
                        .description(getResources().getString(R.string.setting_interface_showepg_nextepg_channel_title_description))
                        .hasNext(AppConfig.isShowChannelNextEpgEnabled())
                        .enabled(AppConfig.isShowChannelNextEpgEnabled())
                        .build());
            }
            if(AppConfig.isShowChannelNextEpgInfoVisible()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(2)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg))
                        .title(getResources().getString(R.string.setting_interface_showepg_nextepg_info_title))
                        .description(getResources().getString(R.string.setting_interface_showepg_nextepg_info_title_description))
                        .hasNext(AppConfig.isShowChannelNextEpgInfoEnabled())
                        .enabled(AppConfig.isShowChannelNextEpgInfoEnabled())
                        .build());
            }
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            String title = getString(R.string.setting_interface_showepg_next_title);
            String breadcrumb = getString(R.string.setting_interface_depthepg_title);
            String description = getString(R.string.setting_interface_showepg_next_title_description);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_depth_epg);

            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            Context context = getActivity();

            int id = (int) action.getId();
            switch (id) {
                case 1:

                    ChoiceFragment choiceFragment = ChoiceFragment.newInstance(getResources()
                            .getString(R.string.setting_interface_showepg_next_title),
                            getResources().getString(R.string.setting_interface_showepg_nextepg_channel_title),
                            getResources().getString(R.string.setting_interface_showepg_nextepg_channel_title_description),
                            getResources().getString(R.string.setting_interface_showepg_nextepg_content_description),
                            R.drawable.ic_guideaction_depth_epg,
                            null,
                            AppPreferences.isShowChannelNextEpg(context),
                            null);

                    // Choice 0 stores true. This matches onOffLabels, where index 0 is the label
                    // shown for an enabled flag.
                    choiceFragment.setChoiceListener(((choice, _bundle) -> AppPreferences.setShowChannelNextEpg(context, choice == 0)));
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
                    break;

                case 2:
                    choiceFragment = ChoiceFragment.newInstance(getResources()
                            .getString(R.string.setting_interface_showepg_next_title),
                            getResources().getString(R.string.setting_interface_showepg_nextepg_info_title),
                            getResources().getString(R.string.setting_interface_showepg_nextepg_info_title_description),
                            getResources().getString(R.string.setting_interface_showepg_nextepg_content_description),
                            R.drawable.ic_guideaction_depth_epg,
                            null,
                            AppPreferences.isShowChannelNextEpgInfo(context),
                            null);

                    // Choice 0 stores true, the same mapping as the row above.
                    choiceFragment.setChoiceListener(((choice, _bundle) -> AppPreferences.setShowChannelNextEpgInfo(context, choice == 0)));
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Descriptions are recomputed on every resume. The choice listeners in this class only
            // store the value, so the rows show a new setting once this screen resumes.
            updateDescriptions();
        }

        @Override
        public void onStart() {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_showepg_next_content_description);
        }
    }

    public static class FutureEpgFragment extends SettingsGuidedFragment {

        private void updateDescriptions() {

            Context context = getActivity();

            GuidedAction action;

            // Both rows are added only when their AppConfig visibility flag holds, so either
            // lookup may return null.
            action = findActionById(2);
            if (action != null) {
                // The stored depth is shown in whole hours. Integer division drops the remainder,
                // so 5400000 ms shows as "1".
                action.setDescription(String.valueOf(AppPreferences.getDepthEpgFutureMillis(context) / 3600000L));
                notifyActionChanged(findActionPositionById(2));
            }
            action = findActionById(1);
            if (action != null) {
                // Priority keys that describePriority does not know are shown as the raw stored
                // string.
                action.setDescription(describePriority(context, AppPreferences.getDepthEpgFuturePriority(context)));
                notifyActionChanged(findActionPositionById(1));
            }
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            Context context = getActivity();

            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
            stylist.setDefaultChevron(1);
            // The priority row (id 1) gets chevron 0; every other row keeps the default 1.
            stylist.mapChevronToActions(0, new int[]{1});

            actions.add(ApplicationBase.build(context));

            if(AppConfig.isDepthEpgFuturePriorityVisible()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg_future))
                        .title(getResources().getString(R.string.setting_interface_depthepg_priority_title))
                        .hasNext(AppConfig.isDepthEpgFuturePriorityEnabled())
                        .enabled(AppConfig.isDepthEpgFuturePriorityEnabled())
                        .build());
            }
            if(AppConfig.isDepthEpgFuturePeriodVisible()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(2)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg_future))
                        .title(getResources().getString(R.string.setting_interface_depthepg_period_title))
                        .hasNext(AppConfig.isDepthEpgFuturePeriodEnabled())
                        .enabled(AppConfig.isDepthEpgFuturePeriodEnabled())
                        .build());
            }
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            String title = getString(R.string.setting_interface_depthepgfuture_title);
            String breadcrumb = getString(R.string.setting_interface_depthepg_title);
            String description = getString(R.string.setting_interface_depthepgfuture_title_description);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_depth_epg_future);

            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            Context context = getActivity();

            int id = (int) action.getId();
            switch (id) {
                case 1:
                    // The names list and epgSortValues must hold matching entries in the same
                    // order, because the listener maps the chosen index back through
                    // epgSortValues. indexOf gives -1 when the stored priority is not among those
                    // values.
                    ChoiceFragment choiceFragment = ChoiceFragment.newInstance(
                            getString(R.string.setting_interface_depthepgfuture_title),
                            getResources().getString(R.string.setting_interface_depthepg_priority_title),
                            getResources().getString(R.string.setting_interface_depthepg_priority_title_description),
                            getResources().getString(R.string.setting_interface_depthepg_priority_content_description),
                            R.drawable.ic_guideaction_depth_epg_future,
                            null,
                            depthEpgPriorityNames(context).toArray(new String[depthEpgPriorityNames(context).size()]),
                            null,
                            null,
                            epgSortValues(context).indexOf(AppPreferences.getDepthEpgFuturePriority(context)),
                            null);

                    choiceFragment.setChoiceListener(((choice, _bundle) -> {
                        // choice is used directly as an index into epgSortValues, so it must stay
                        // below that list's size.
                        AppPreferences.setDepthEpgFuturePriority(context, epgSortValues(context).get(choice));
                        // Redraws the priority label at once rather than waiting for the next
                        // onResume.
                        updateDescriptions();
                    }));
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
                    break;
                case 2:
                    // The prefilled text is the truncated hour count. A stored 5400000 ms (1.5 h)
                    // is offered as "1", and saving it unchanged writes 3600 s.
                    DialogHelper.DialogInt(context,
                            context.getString(R.string.setting_interface_depthepgfuture_title),
                            context.getString(R.string.setting_interface_depthepgfuture_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(AppPreferences.getDepthEpgFutureMillis(context) / 3600000L),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public void submit(String value) {
                                    // validate accepts every string, so empty or non-numeric text
                                    // still arrives here. Long.parseLong throws
                                    // NumberFormatException, which is caught below, and the stored
                                    // future depth is left unchanged.
                                    try {
                                        long period = Long.parseLong(value);
                                        long millis = period * 3600000L;

                                        // The setter takes seconds. For example, 24 h is 86400000
                                        // ms here and 86400 s after the divide.
                                        AppPreferences.setDepthEpgFuture(context, millis / 1000);

                                        updateDescriptions();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            updateDescriptions();
        }

        @Override
        public void onStart() {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_depthepgfuture_content_description);
        }
    }

    public static class PastEpgFragment extends SettingsGuidedFragment {

        private void updateDescriptions() {

            Context context = getActivity();

            GuidedAction action;

            // Both rows are added only when their AppConfig visibility flag holds, so either
            // lookup may return null.
            action = findActionById(2);
            if (action != null) {
                // The stored depth is shown in whole hours. Integer division drops the remainder,
                // so 5400000 ms shows as "1".
                action.setDescription(String.valueOf(AppPreferences.getDepthEpgPastMillis(context) / 3600000L));
                notifyActionChanged(findActionPositionById(2));
            }
            action = findActionById(1);
            if (action != null) {
                action.setDescription(describePriority(context, AppPreferences.getDepthEpgPastPriority(context)));
                notifyActionChanged(findActionPositionById(1));
            }
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            Context context = getActivity();

            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
            stylist.setDefaultChevron(1);
            // The priority row (id 1) gets chevron 0; every other row keeps the default 1.
            stylist.mapChevronToActions(0, new int[]{1});

            actions.add(ApplicationBase.build(context));

            if(AppConfig.isDepthEpgPastPriorityVisible()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg_past))
                        .title(getResources().getString(R.string.setting_interface_depthepg_priority_title))
                        .hasNext(AppConfig.isDepthEpgPastPriorityEnabled())
                        .enabled(AppConfig.isDepthEpgPastPriorityEnabled())
                        .build());
            }
            if(AppConfig.isDepthEpgPastPeriodVisible()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(2)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg_past))
                        .title(getResources().getString(R.string.setting_interface_depthepg_period_title))
                        .hasNext(AppConfig.isDepthEpgPastPeriodEnabled())
                        .enabled(AppConfig.isDepthEpgPastPeriodEnabled())
                        .build());
            }
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            String title = getString(R.string.setting_interface_depthepgpast_title);
            String breadcrumb = getString(R.string.setting_interface_depthepg_title);
            String description = getString(R.string.setting_interface_depthepgpast_title_description);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_depth_epg_past);

            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            Context context = getActivity();

            int id = (int) action.getId();
            switch (id) {
                case 1:
                    // The archive names list and catchupSortValues must hold matching entries in
                    // the same order, because the listener maps the chosen index back through
                    // catchupSortValues. indexOf gives -1 when the stored priority is not among
                    // those values.
                    ChoiceFragment choiceFragment = ChoiceFragment.newInstance(
                            getString(R.string.setting_interface_depthepgpast_title),
                            getResources().getString(R.string.setting_interface_depthepg_priority_title),
                            getResources().getString(R.string.setting_interface_depthepg_priority_title_description),
                            getResources().getString(R.string.setting_interface_depthepg_priority_content_description),
                            R.drawable.ic_guideaction_depth_epg_past,
                            null,
                            depthEpgArchivePriorityNames(context).toArray(new String[depthEpgArchivePriorityNames(context).size()]),
                            null,
                            null,
                            catchupSortValues(context).indexOf(AppPreferences.getDepthEpgPastPriority(context)),
                            null);

                    choiceFragment.setChoiceListener(((choice, _bundle) -> {
                        // choice is used directly as an index into catchupSortValues, so it must
                        // stay below that list's size.
                        AppPreferences.setDepthEpgPastPriority(context, catchupSortValues(context).get(choice));
                        updateDescriptions();
                    }));
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);

                    break;
                case 2:
                    DialogHelper.DialogInt(context,
                            context.getString(R.string.setting_interface_depthepgpast_title),
                            context.getString(R.string.setting_interface_depthepgpast_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(AppPreferences.getDepthEpgPastMillis(context) / 3600000L),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public void submit(String value) {
                                    // validate accepts every string, so empty or non-numeric text
                                    // still reaches this point. Long.parseLong then throws
                                    // NumberFormatException, which is caught below, and the stored
                                    // depth and EPG sources stay as they were.
                                    try {
                                        long period = Long.parseLong(value);
                                        // Converts hours to seconds with integer math. The
                                        // multiply runs before the divide, so 72 h becomes
                                        // 259200000 ms and then 259200 s.
                                        long seconds = period * 3600000L / 1000L;

                                        // A reparse is started only when the new past depth is
                                        // longer than the stored one and no EPG load is running;
                                        // an equal or shorter value skips it. Both sides are in
                                        // seconds: a stored 48 h is 172800000 ms / 1000 = 172800
                                        // s, and entering 72 gives 259200 s, which is larger and
                                        // so starts the checker.
                                        if (seconds > AppPreferences.getDepthEpgPastMillis(context) / 1000 && !AppPreferences.isLoadingEpg(context)) {
                                            /** redownload epg with changed timings. */
                                            EpgDatabase.markSourcesForReparse(context);
                                            EpgDatabase.startEpgChecker(getActivity());
                                        }
                                        // This must stay after the comparison above, because that
                                        // comparison reads the previous depth through
                                        // getDepthEpgPastMillis and would see the new value
                                        // otherwise.
                                        AppPreferences.setDepthEpgPast(context, seconds);

                                        updateDescriptions();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            updateDescriptions();
        }

        @Override
        public void onStart() {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_depthepgpast_content_description);
        }
    }

}
