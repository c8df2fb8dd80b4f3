package team.anterra.player.settings2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import java.util.List;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.settings.ActionMode;
import team.anterra.player.settings.BackButtonMode;
import team.anterra.player.settings.DpadLeftRightMode;
import team.anterra.player.settings.InfoButtonMode;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.util.StringUtils;

/**
 * Settings screen for the player interface. Its two nested steps follow the same pattern.
 * onCreateActions adds a row per enabled feature, a click opens a ChoiceFragment that writes a
 * preference, and onResume rewrites each row's description from the stored preference.
 */
public class InterfaceSettingsFragment extends SettingsGuidedFragment {



    private int[] actionIds = new int[]{23, 24, 6, 13, 10, 15, 34, 14, 20, 11, 52, 47};


    /*
     ****************************************************************************************
     * Class used to handle interface settings
     ****************************************************************************************
     */
    public static class InterfaceSettingsStep extends SettingsGuidedFragment {
        /**
         * Ids handed to refreshActions at the end of onResume. They are the same numeric ids the
         * rows below are built with.
         */
        private int[] ids = new int[]{1, 2, 3, 4};


        /**
         * Builds the rows. The id given to each row is the key that onGuidedActionClicked switches
         * on and that onResume looks up, so the three places must use the same number for the same
         * setting.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final FragmentActivity context = getActivity();

            // The version row is always added first, before any gated row. Every setting row
            // therefore sits at list position 1 or later, and its position depends on which gates
            // above it are on.
            actions.add(ApplicationBase.buildVersionAction(context));
            // Each row exists only when its AppConfig flag is set. A row that is left out is later
            // found as null by findActionById in onResume, and its click case is then never
            // reached.
            if (AppConfig.isDecoderNameEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showdecoder))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showdecodername_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showdecodername_title_description))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
            if (AppConfig.isCatchupIconEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(2)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showcatchup))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showcatchupicon_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showcatchupicon_title_description))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
            if (AppConfig.isAudioIconEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(3)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showaudio))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showaudioicon_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showaudioicon_title_description))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
            if (AppConfig.isParentControlIconEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(4)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showparentcontrol))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showparentcontrol_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showparentcontrol_title_description))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
            // Rows 5 to 8 share this one flag but each has its own check. Turning the flag off
            // removes all four at once, and any one of them can still be moved or regated on its
            // own.
            if (AppConfig.isExtraIconsEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(5)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showsubtitle))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showsubtitleicon_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showsubtitleicon_title_description))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
            if (AppConfig.isExtraIconsEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(6)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showteletext))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showteletexticon_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showteletexticon_title_description))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
            if (AppConfig.isExtraIconsEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(7)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showaction))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showactionicon_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showactionicon_title_description))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
            if (AppConfig.isExtraIconsEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(8)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showads))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showadsicon_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showadsicon_title_description))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
        }

        /**
         * Set guidance object
         */
        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Arguments follow the Leanback Guidance order: title, description, breadcrumb, icon.
            return new GuidanceStylist.Guidance(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title_description),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_title),
                    AppCompatResources.getDrawable(getActivity(), team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_interface_icons));
        }


        /**
         * Opens a two-option choice dialog for the clicked row. Option index 0 means "shown" and
         * any other index means "hidden". This must match onResume, where true maps to
         * onOffLabels()[0]. Swapping either side alone would make the stored value and the
         * displayed label disagree.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Kept final because the anonymous ChoiceListeners below capture it and write
            // preferences through it after the click handler has returned.
            final Context context = getActivity();
            ChoiceFragment dialog;

            // Action ids are longs. The narrowing cast is only exact because every id assigned in
            // onCreateActions is a small int.
            int i = (int) action.getId();
            switch (i) {
                case 1: {
                    // The current preference is passed in so the dialog can open on the stored
                    // state rather than a fixed default.
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showdecodername_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showdecodername_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showdecodername_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showdecoder,
                            null,
                            AppPreferences.isShowPlayer(context), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            // Only index 0 stores true. Any other index, not just 1, stores false.
                            AppPreferences.setShowPlayer(context, (which == 0));
                        }

                    });
                    // The listener only writes the preference. The row's description is not
                    // touched here but in onResume, from the stored value.
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 2: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showcatchupicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showcatchupicon_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showcatchupicon_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showcatchup,
                            null,
                            AppPreferences.isShowCatchupIcon(context), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setShowCatchupIcon(context, (which == 0));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 3: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showaudioicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showaudioicon_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showaudioicon_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showaudio,
                            null,
                            AppPreferences.isShowAudioTrackIcon(context), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setShowAudioTrackIcon(context, (which == 0));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 4: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showparentcontrol_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showparentcontrol_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showparentcontrol_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showparentcontrol,
                            null,
                            AppPreferences.isShowParentControlIcon(context), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setShowParentControlIcon(context, (which == 0));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 5: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showsubtitleicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showsubtitleicon_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showsubtitleicon_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showsubtitle,
                            null,
                            AppPreferences.isShowSubtitleIcon(context), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setShowSubtitleIcon(context, (which == 0));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 6: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showteletexticon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showteletexticon_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showteletexticon_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showteletext,
                            null,
                            AppPreferences.isShowTeletextIcon(context), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setShowTeletextIcon(context, (which == 0));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 7: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showactionicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showactionicon_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showactionicon_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showaction,
                            null,
                            AppPreferences.isShowActionIcon(context), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setShowActionIcon(context, (which == 0));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 8: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showadsicon_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showadsicon_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showadsicon_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_showads,
                            null,
                            AppPreferences.isShowAdsIcon(context), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setShowAdsIcon(context, (which == 0));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                // Any id without a case, including the version row's, does nothing on click.
                default:
                    break;
            }
        }

        /**
         * Rewrites every present row's description from the current preferences. This way a value
         * changed in a choice dialog is shown once this step resumes. Rows that were gated out are
         * skipped by the null checks.
         */
        @Override
        public void onResume() {
            super.onResume();
            final FragmentActivity context = getActivity();

            // Rows are looked up by id, not by position, because the positions shift with which
            // AppConfig flags are on.
            GuidedAction action = findActionById(1);
            if (action != null) {
                // The boolean picks the label index: true gives onOffLabels()[0], false gives
                // onOffLabels()[1]. This is the same 0-means-on rule the choice listeners use when
                // writing.
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPlayer(context) ? 0 : 1]);
                // The position is looked up again for the change notice, since the row's list
                // index differs from its id. For example, with only the decoder-name and audio
                // rows present, id 3 sits at position 2, after the version row at 0.
                notifyActionChanged(findActionPositionById(1));
            }
            action = findActionById(2);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowCatchupIcon(context) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(2));
            }
            action = findActionById(3);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowAudioTrackIcon(context) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(3));
            }
            action = findActionById(4);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowParentControlIcon(context) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(4));
            }
            action = findActionById(5);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowSubtitleIcon(context) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(5));
            }
            action = findActionById(6);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowTeletextIcon(context) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(6));
            }
            action = findActionById(7);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowActionIcon(context) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(7));
            }
            action = findActionById(8);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowAdsIcon(context) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(8));
            }

            // Called after all descriptions have been set, so the refresh sees the updated values.
            refreshActions(ids);
        }

        /**
         * The step's description text is set on every start rather than only at creation.
         */
        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_content_description);
        }
    }

    /*
     ****************************************************************************************
     * Class used to handle navigation settings
     ****************************************************************************************
     */
    public static class NavigationSettingsStep extends SettingsGuidedFragment {
        /**
         * Ids handed to refreshActions in onResume. They match the four navigation rows built
         * below.
         */
        private int[] ids = new int[]{1, 2, 3, 4};

        /**
         * Builds one row per remote button. As in the interface step, each row id ties together
         * its click case and its onResume lookup.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            FragmentActivity context = getActivity();

            // The version row is always at position 0, ahead of the gated button rows.
            actions.add(ApplicationBase.buildVersionAction(context));

            // Each button row appears only when its AppConfig flag is set. An absent row makes its
            // onResume block a no-op.
            if (AppConfig.isOkRemoteEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_ok))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_ok_title))
                        .editable(false)
                        .hasNext(true)
                        .build();
                actions.add(action);
            }

            if (AppConfig.isBackRemoteEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(2)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_back))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_back_title))
                        .hasNext(true)
                        .editable(false)
                        .build();
                actions.add(action);
            }

            if (AppConfig.isMenuRemoteEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(3)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_menu))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_menu_title))
                        .hasNext(true)
                        .editable(false)
                        .build();
                actions.add(action);
            }

            if (AppConfig.isDpadRemoteEnabled()) {
                GuidedAction action = new GuidedAction.Builder(context)
                        .id(4)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_leftright))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_dpadleftright_title))
                        .hasNext(true)
                        .build();
                actions.add(action);
            }
        }

        /**
         * Set guidance object
         */
        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Arguments follow the Leanback Guidance order: title, description, breadcrumb, icon.
            return new GuidanceStylist.Guidance(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_remote_title),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_remote_title_description),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                    AppCompatResources.getDrawable(getActivity(), team.halva.android.stb.tvplayerplus.release.R.drawable.ic_settings_remote));
        }


        /**
         * Opens a multi-option choice for the clicked button. The list of names comes from the
         * mode type's name resources, and the preselected index is the stored mode's ordinal().
         * The chosen index is turned back into a mode with getInstance(which). The name order must
         * therefore follow the enum's ordinal order, or the preselection and the saved value point
         * at different modes.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            ChoiceFragment dialog;

            // Action ids are longs. The cast is exact only because the ids used here are 1 to 4.
            int i = (int) action.getId();
            switch (i) {
                case 1: {
                    // Names and the converter in onChoice come from BackButtonMode. The reader in
                    // the last argument is getNavigationOk, so its ordinal must index the same
                    // list.
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_ok_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_ok_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_ok_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_ok,
                            null,
                            StringUtils.getOptionNames(context, BackButtonMode.getNameRes()),
                            AppPreferences.getNavigationOk(context).ordinal(), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            // Stores whatever getInstance returns for the picked index. The range
                            // check on which is left to getInstance.
                            AppPreferences.setNavigationOk(context, BackButtonMode.getInstance(which));
                        }

                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 2: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_back_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_back_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_back_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_back,
                            null,
                            StringUtils.getOptionNames(context, ActionMode.getNameRes()),
                            AppPreferences.getNavigationBack(context).ordinal(), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setNavigationBack(context, ActionMode.getInstance(which));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                case 3: {
                    dialog = ChoiceFragment.newInstance(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_menu_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_menu_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_menu_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_menu,
                            null,
                            StringUtils.getOptionNames(context, InfoButtonMode.getNameRes()),
                            AppPreferences.getNavigationMenu(context).ordinal(), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setNavigationMenu(context, InfoButtonMode.getInstance(which));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                // Row 4 is built without editable(false), unlike rows 1 to 3. It opens the same
                // kind of choice dialog on click.
                case 4: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_dpadleftright_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_dpadleftright_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_dpadleftright_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_leftright,
                            null,
                            StringUtils.getOptionNames(context, DpadLeftRightMode.getNameRes()),
                            AppPreferences.getNavigationLeftRight(context).ordinal(), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setNavigationLeftRight(context, DpadLeftRightMode.getInstance(which));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), dialog);
                    break;
                }
                // Any other id, including the version row's, does nothing on click.
                default:
                    break;
            }
        }

        /**
         * Rewrites each present button row's description with the display name of its stored mode.
         * A change made in a choice dialog then shows once this step resumes.
         */
        @Override
        public void onResume() {
            super.onResume();
            FragmentActivity context = getActivity();

            // A null result means the row's AppConfig flag kept it out, and the block is skipped.
            if (findActionById(1) != null) {
                // The stored mode supplies its own localized name through getName(context), so the
                // row shows the mode's label rather than an index.
                findActionById(1).setDescription(AppPreferences.getNavigationOk(context).getName(context));
                notifyActionChanged(findActionPositionById(1));
            }
            if (findActionById(2) != null) {
                findActionById(2).setDescription(AppPreferences.getNavigationBack(context).getName(context));
                notifyActionChanged(findActionPositionById(2));
            }
            if (findActionById(3) != null) {
                findActionById(3).setDescription(AppPreferences.getNavigationMenu(context).getName(context));
                notifyActionChanged(findActionPositionById(3));
            }
            if (findActionById(4) != null) {
                findActionById(4).setDescription(AppPreferences.getNavigationLeftRight(context).getName(context));
                notifyActionChanged(findActionPositionById(4));
            }

            // Called after all descriptions have been set, so the refresh sees the updated values.
            refreshActions(ids);
        }

        /**
         * The step's description text is set on every start rather than only at creation.
         */
        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_remote_content_description);
        }
    }

}
