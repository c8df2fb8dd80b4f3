package team.anterra.player.settings2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import java.util.List;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;

/**
 * Interface settings screen. The nested fragments below each build their own list of guided
 * actions, and every action is added only when AppConfig enables its setting.
 */
public class InterfaceSettingsFragment extends SettingsGuidedFragment {
    int[] indexes;
    Pair<String[], String[]> choices;
    /**
     * Action ids listed for this screen; the nested fragments keep their own id arrays.
     */
    private int[] actionIds = {23, 24, 6, 13, 10, 15, 34, 14, 20, 11, 52, 47};

    /**
     * Date and time settings. Action ids are 1 (extended time), 2 (player clock) and 3 (clock
     * angle). Each is present only when its AppConfig flag is set, so every lookup by id in
     * onResume must allow for a null action.
     */
    public static class DateTimeSettingsFragment extends SettingsGuidedFragment {
        /**
         * Ids handed to refreshActions at the end of onResume.
         */
        private int[] actionIds = {1, 2};

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            FragmentActivity context = getActivity();

            // The version action is always added, and always first, before any of the optional
            // settings.
            actions.add(ApplicationBase.buildVersionAction(context));

            if (AppConfig.hasShowExtendedTimeSetting()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_datetime_showdate))
                        .title(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_title))
                        .description(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_title_description))
                        .hasNext(true)
                        .build()
                );
            }

            if (AppConfig.hasPlayerClockSetting()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_playerclock))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_playerclock_title))
                        .hasNext(true)
                        .editable(false)
                        .build()
                );
            }

            if (AppConfig.hasPlayerClockAngleSetting()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_datetime))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_playerclockangle_title))
                        .hasNext(true)
                        .editable(false)
                        .build()
                );
            }
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_datetime_title),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_datetime_title_description),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_title), AppCompatResources.getDrawable(getActivity(), team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_datetime));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction guidedAction) {
            Context context = getActivity();

            // The ids used here are 1 to 3, so narrowing the long id to int loses nothing.
            int actionId = (int) guidedAction.getId();
            ChoiceFragment fragment;

            // Ids with no case, such as the version action, fall through the switch and do
            // nothing.
            switch (actionId) {
                case 1:
                    fragment = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_datetime_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_datetime_showdate,
                            null,
                            AppPreferences.isShowExtendedTime(context),
                            null
                    );
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int i, Bundle savedInstanceState) {
                            // In the on/off choice, index 0 stores true and any other index stores
                            // false.
                            AppPreferences.setShowExtendedTime(context, i == 0);
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                case 2:
                    fragment = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_datetime_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_playerclock_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_playerclock_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_playerclock,
                            null,
                            AppPreferences.isShowExtendedClockOnPlayer(context),
                            null
                    );
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int i, Bundle savedInstanceState) {
                            AppPreferences.setShowExtendedClockOnPlayer(context, i == 0);
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                case 3:
                    // The preselected index comes from indexOf on the angle values. It is -1 when
                    // the stored angle is not in that list.
                    fragment = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_datetime_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_playerclockangle_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_playerclockangle_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_showextendedtime_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_datetime,
                            null,
                            angleNames(context).toArray(new String[angleNames(context).size()]),
                            null,
                            null,
                            angleValues(context).indexOf(AppPreferences.getAngleExtendedClock(context)),
                            null
                    );
                    // The chosen index i is looked up in angleValues while the user picked from
                    // angleNames. Both lists must therefore have the same length and order, so
                    // that the name at position i labels the value at position i.
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int i, Bundle savedInstanceState) {
                            AppPreferences.setAngleExtendedClockOnPlayer(context, angleValues(context).get(i));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            Context context = getActivity();
            GuidedAction action;

            action = findActionById(1L);
            if (action != null) {
                // Label index 0 means on and 1 means off. This matches the choice listeners, where
                // index 0 stores true.
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isShowExtendedTime(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(1L));
            }

            action = findActionById(2L);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isShowExtendedClockOnPlayer(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(2L));
            }

            action = findActionById(3L);
            // The description is only replaced when the stored angle is found among the values and
            // a name exists at that position. Otherwise the row keeps its previous description.
            if (action != null && angleValues(context).indexOf(AppPreferences.getAngleExtendedClock(context)) >= 0) {
                if (angleNames(context).size() > angleValues(context).indexOf(AppPreferences.getAngleExtendedClock(context))) {
                    action.setDescription(angleNames(context).get(angleValues(context).indexOf(AppPreferences.getAngleExtendedClock(context))));
                    notifyActionChanged(findActionPositionById(3L));
                }
            }

            // Runs after all descriptions are set for this resume.
            refreshActions(actionIds);
        }

        @Override
        public void onStart() {
            super.onStart();

            // Applied on every start, not only at creation.
            setDescriptionRes(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_datetime_content_description);
        }
    }

    /**
     * Web browser settings. Action ids are 1 (external browser), 2 (user agent), 3 (homepage) and
     * 4 (stop player), each added only when AppConfig enables it.
     */
    public static class WebBrowserSettingsFragment extends SettingsGuidedFragment {
        /**
         * Ids handed to refreshActions at the end of onResume.
         */
        private int[] actionIds = new int[]{1, 4};

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // The next statement casts the stylist to TvActionsStylist and throws
            // ClassCastException if a different stylist is in use. It ties action 1 to actions 2
            // and 3.
            FragmentActivity context = getActivity();

            ((TvActionsStylist) getGuidedActionsStylist()).mapChevronToActions(1, new int[]{2, 3});

            actions.add(ApplicationBase.buildVersionAction(context));

            if (AppConfig.hasExternalBrowserSetting()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_webbrowser_external))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_externalwebbrowser_title))
                        .hasNext(true)
                        .build()
                );
            }

            if (AppConfig.hasBrowserStopPlayerSetting()) {
                // One flag drives both enabled and hasNext, so a disabled row also shows no next
                // indicator.
                boolean enabled = AppConfig.isBrowserStopPlayerEnabled();

                actions.add(new GuidedAction.Builder(context)
                        .id(4L)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_webbrowser))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowserstopplayer_title))
                        .enabled(enabled)
                        .hasNext(enabled)
                        .build()
                );
            }

            // The user agent and homepage rows set no hasNext. Clicking them opens an input dialog
            // rather than a further step.
            if (AppConfig.hasUserAgentSetting()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_webbrowser_useragent))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowseruseragent_title))
                        .build()
                );
            }

            if (AppConfig.hasHomepageSetting()) {
                // Only enabled is set from the flag here; hasNext stays at the builder default.
                boolean enabled = AppConfig.isHomepageEnabled();

                actions.add(new GuidedAction.Builder(context)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_webbrowser_homepage))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowserhomepage_title))
                        .enabled(enabled)
                        .build()
                );
            }
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowser_title),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowser_title_description),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_title), AppCompatResources.getDrawable(getActivity(), team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_webbrowser));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction guidedAction) {
            Context context = getActivity();

            ChoiceFragment fragment;

            switch ((int) guidedAction.getId()) {
                case 1:
                    fragment = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowser_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_externalwebbrowser_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_externalwebbrowser_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_externalwebbrowser_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_webbrowser_external,
                            null,
                            AppPreferences.isExternalBrowser(context),
                            null
                    );
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int i, Bundle savedInstanceState) {
                            AppPreferences.setExternalBrowser(context, i == 0);
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                case 2:
                    // The dialog is prefilled with the stored user agent.
                    DialogHelper.showInputDialog(context, context.getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowseruseragent_title),
                            context.getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowseruseragent_title_description),
                            "", context.getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.save), context.getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.cancel), AppPreferences.getWebBrowserUserAgent(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String text) {
                                    // Any text is accepted, including an empty string. An empty
                                    // user agent is shown as the by_build label.
                                    return true;
                                }

                                @Override
                                public void submit(String result) {
                                    AppPreferences.setWebBrowserUserAgent(getActivity(), result);
                                    // The description is taken from the stored value rather than
                                    // from result, so it shows what was actually saved.
                                    String useragent = AppPreferences.getWebBrowserUserAgent(getActivity());
                                    guidedAction.setDescription(TextUtils.isEmpty(useragent) ? getString(team.halva.android.stb.tvplayerplus.release.R.string.by_build) : useragent);
                                    // The row position is looked up by id at submit time, not
                                    // captured when the dialog opened.
                                    notifyActionChanged(findActionPositionById(2L));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 3:
                    // The dialog is prefilled with the stored homepage.
                    DialogHelper.showInputDialog(context, context.getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowserhomepage_title),
                            context.getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowserhomepage_title_description),
                            "", context.getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.save), context.getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.cancel), AppPreferences.getWebBrowserHomepage(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String text) {
                                    // An empty string passes validation even though it is not a
                                    // valid URL, so the dialog can close with an empty field.
                                    if (!UrlUtils.isValidUrl(text) && !text.isEmpty()) {
                                        ToastUtils.showErrorText(getActivity(), getString(team.halva.android.stb.tvplayerplus.release.R.string.toast_notvalid_url));
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void submit(String result) {
                                    // Only a valid URL is stored. An empty submission passes
                                    // validate but is dropped here, leaving both the stored
                                    // homepage and the row description unchanged.
                                    if (UrlUtils.isValidUrl(result)) {
                                        AppPreferences.setWebBrowserHomepage(getActivity(), result);
                                        guidedAction.setDescription(result);
                                        notifyActionChanged(findActionPositionById(3L));
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 4:
                    // Same on/off pattern as case 1: index 0 stores true.
                    fragment = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowser_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowserstopplayer_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowserstopplayer_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_externalwebbrowser_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_webbrowser,
                            null,
                            AppPreferences.isExternalBrowserStopPlayer(context),
                            null
                    );
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int i, Bundle savedInstanceState) {
                            AppPreferences.setExternalBrowserStopPlayer(context, i == 0);
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            Context context = getActivity();
            GuidedAction action;

            action = findActionById(1L);
            if (action != null) {
                // Index 0 of the labels is on and 1 is off, matching the listeners above.
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isExternalBrowser(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(1L));
            }

            action = findActionById(2L);
            if (action != null) {
                String useragent = AppPreferences.getWebBrowserUserAgent(getActivity());
                // An empty or null user agent is shown as the by_build label, the same as after a
                // submit.
                action.setDescription(TextUtils.isEmpty(useragent) ? getString(team.halva.android.stb.tvplayerplus.release.R.string.by_build) : useragent);
                notifyActionChanged(findActionPositionById(2L));
            }

            action = findActionById(3L);
            if (action != null) {
                // The stored homepage is shown as is, with no fallback label when it is empty.
                action.setDescription(AppPreferences.getWebBrowserHomepage(getActivity()));
                notifyActionChanged(findActionPositionById(3L));
            }

            action = findActionById(4L);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isExternalBrowserStopPlayer(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(4L));
            }

            // Runs after all descriptions are set for this resume.
            refreshActions(actionIds);
        }

        @Override
        public void onStart() {
            super.onStart();

            // Applied on every start, not only at creation.
            setDescriptionRes(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowser_content_description);
        }
    }
}
