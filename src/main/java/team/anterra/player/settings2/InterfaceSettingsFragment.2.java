package team.anterra.player.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.anterra.virtualmediaplayer.aspect.AspectNames;
import team.halva.android.stb.tvplayerplus.release.R;

public class InterfaceSettingsFragment extends SettingsGuidedFragment {
    /**
     * Every id in this list has a matching case in onGuidedActionClicked. An id added here without
     * a case is silently ignored on click.
     */
    private int[] actionIds = {
            23,
            24,
            6,    // Голос сперва
            13,
            10,    // Локальные языки EPG
            15,
            34,    // Использовать ac3,dts
            14,    // Добавлять скриншот в плеере
            20,
            11,      // Возврат на группу в списке каналов
            52,      // Проверка соединения
            47
    };

    /**
     * The language arrays are used as parallel arrays: the index of a choice in the dialog is used
     * directly as an index into languageValues.
     */
    String[] languageValues;
    String[] languageLabels;
    int[] languageIcons;

    /**
     * The blackScreen arrays must have the same length and order. The chosen row index is used
     * directly on blackScreenValues.
     */
    int[] blackScreenValues;
    String[] blackScreenNames;
    String[] blackScreenDescriptions;
    int[] blackScreenIcons;

    /**
     * first holds the stored values and second the labels shown for them. Both must stay aligned
     * by index.
     */
    Pair<String[], String[]> ageLimitOptions;

    /**
     * Only the action whose id is listed here is laid out wide. All other actions use the
     * stylist's normal width.
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        // This id is compared against action ids as a long. Through the int cast in
        // onGuidedActionClicked it would map to case 2.
        stylist.addWideActionIds(new Long[]{-9223372036854775806L});
        return stylist;
    }

    /**
     * The breadcrumb is always the general settings title. Title, description and icon come from
     * this fragment's own getters.
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getTitle();
        String description = getTitleDescription();
        String breadcrumb = getString(R.string.setting_title);
        Drawable icon = getIconDrawable();
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final Context context = getActivity();
        ChoiceFragment newFragment;

        // The long id is cast to int, which keeps only its low 32 bits. For example,
        // -9223372036854775806L becomes 2 and lands on the default-player case. There is no
        // default branch, so an id with no case here does nothing when clicked.
        switch ((int) action.getId()) {
            case 1:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_interface_title),
                        getResources().getString(R.string.setting_interface_theme_title),
                        getResources().getString(R.string.setting_interface_theme_title_description),
                        getResources().getString(R.string.setting_interface_theme_content_description),
                        R.drawable.ic_settings_base, null, ThemeHelper.getThemeNames(), ThemeHelper.getAppTheme(), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle more) {
                        ThemeHelper.setAppTheme(value);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 2:
                // Blocked engines are filtered out, so positions in this array are not the enum
                // ordinals.
                player.core.engine.PlayerType[] players = player.core.engine.PlayerType.getActiveListMediaPlayerId(player -> AppConfig.isEngineBlocked(player));

                int currentIndex = AppPreferences.getDefaultPlayer(context).ordinal();

                String[] stringTitles = new String[players.length];
                String[] stringDescription = new String[players.length];
                int[] stringIcons = new int[players.length];
                // Stays 0 when the saved default player is blocked and missing from the filtered
                // list, so the first listed engine is preselected.
                int indexSelected = 0;
                int i = 0;
                for (player.core.engine.PlayerType player : players) {
                    stringTitles[i] = player.getFullNameMediaPlayer(context);
                    stringDescription[i] = player.getDescriptionNameMediaPlayer(context);

                    // Compares ordinals rather than positions, because the saved player's position
                    // in the filtered array is unknown.
                    if (player.ordinal() == currentIndex) {
                        indexSelected = i;
                    }

                    stringIcons[i] = player.getIconRes();

                    i++;
                }
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_player_title),
                        getResources().getString(R.string.setting_player_default_title),
                        getResources().getString(R.string.setting_player_default_title_description),
                        getResources().getString(R.string.setting_player_default_content_description),
                        R.drawable.ic_guideaction_decoder, null, stringTitles, stringDescription, stringIcons, indexSelected, null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle more) {
                        // value is a position in the filtered players array, not an ordinal.
                        // Indexing the enum directly would pick the wrong engine once any engine
                        // is blocked.
                        AppPreferences.setDefaultPlayer(context, players[value]);
                        // The reset broadcast goes out only after the new default is stored, so
                        // anything reacting to it sees the new value.
                        ActivityMain.sendResetPlayerBroadcast(context);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 6:
                // In the boolean choice dialogs, row 0 stands for true. Every listener below
                // therefore stores value == 0.
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_base_title),
                        getResources().getString(R.string.setting_base_voicepreffer_title),
                        getResources().getString(R.string.setting_base_voicepreffer_title_description),
                        getResources().getString(R.string.setting_base_voicepreffer_content_description),
                        R.drawable.ic_guideaction_voicesearch, null, AppPreferences.isVoicePreferred(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setVoicePreferred(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 8:
                BaseGuidedFragment.add(getFragmentManager(), new Action8SettingsFragment());
                break;
            case 10:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_region_title),
                        getResources().getString(R.string.setting_region_epglanguage_title),
                        getResources().getString(R.string.setting_region_epglanguage_title_description),
                        getResources().getString(R.string.setting_region_epglanguage_content_description),
                        R.drawable.ic_guideaction_epglanguage, null, AppPreferences.isLocalEpg(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setLocalEpg(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 11:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_interface_title),
                        getResources().getString(R.string.setting_interface_focusgenrelist_title),
                        getResources().getString(R.string.setting_interface_focusgenrelist_title_description),
                        getResources().getString(R.string.setting_interface_focusgenrelist_content_description),
                        R.drawable.ic_settings_returntogrouplist, null, AppPreferences.isFocusFullList(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setFocusFullList(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            // The stored aspect mode's ordinal is used as the preselected row. The AspectNames
            // lists must stay in enum ordinal order, and getInstance(value) maps the row back.
            case 12:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_player_title),
                        getResources().getString(R.string.setting_player_aspectdefault_title),
                        getResources().getString(R.string.setting_player_aspectdefault_title_description),
                        getResources().getString(R.string.setting_player_aspectdefault_content_description),
                        R.drawable.ic_guideaction_aspectratio, null,
                        AspectNames.getAspectModeStringList(context),
                        AspectNames.getAspectModeDescriptionStringList(context),
                        AspectNames.getIconsRes(), AppPreferences.getAspectMode(context).ordinal(), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setAspectMode(context, AspectNames.getInstance(value));
                        // Applies the new aspect at once after it is stored, rather than waiting
                        // for the next playback.
                        ActivityMain.applyAspectMode(getActivity());
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 13:
                // Captured when the dialog opens, not when the choice is made.
                boolean xsplit = AppPreferences.isSplitPlaylist(context);
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_base_title),
                        getResources().getString(R.string.setting_base_mergechannels_title),
                        getResources().getString(R.string.setting_base_mergechannels_title_description),
                        getResources().getString(R.string.setting_base_mergechannels_content_description),
                        R.drawable.ic_guideaction_mergechannels, null, AppPreferences.isSplitPlaylist(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        // Writes only when the choice differs from the value at open time. Picking
                        // the same option leaves the preference untouched.
                        if (xsplit != (value == 0))
                            AppPreferences.setSplitPlaylist(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 14:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_player_title),
                        getResources().getString(R.string.setting_player_playerscreenshoot_title),
                        getResources().getString(R.string.setting_player_playerscreenshoot_title_description),
                        getResources().getString(R.string.setting_player_playerscreenshoot_content_description),
                        R.drawable.ic_guideaction_playerscreenshoot, null, AppPreferences.isLcPreferenceEnabled(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setLcPreference(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 15:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_player_title),
                        getResources().getString(R.string.setting_player_playlastchannel_title),
                        getResources().getString(R.string.setting_player_playlastchannel_title_description),
                        getResources().getString(R.string.setting_player_playlastchannel_content_description),
                        R.drawable.ic_guideaction_autolanchchannel, null, AppPreferences.isPlayLastChannel(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setPlayLastChannel(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 18:
                // Loads the stored value before the picker is created.
                AppPreferences.loadPickedValue(context);
                ValuePickerFragment pickerFragment = ValuePickerFragment.newInstance();
                pickerFragment.setOnValuePickedListener(new ValuePickerFragment.OnValuePickedListener() {
                    @Override
                    public void onValuePicked(String value) {
                        AppPreferences.setPickedValue(getActivity(), value);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), pickerFragment);
                break;
            case 19:
                BaseGuidedFragment.add(getFragmentManager(), new Action19SettingsFragment());
                break;
            case 34:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_player_title),
                        getResources().getString(R.string.setting_info_softaudio_title),
                        getResources().getString(R.string.setting_info_softaudio_title_description),
                        getResources().getString(R.string.setting_info_softaudio_content_description),
                        R.drawable.ic_guideaction_ac3, null, AppPreferences.isEnableAc3(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setEnableAc3(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 20:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_player_title),
                        getResources().getString(R.string.setting_player_blackscreen_title),
                        getResources().getString(R.string.setting_player_blackscreen_title_description),
                        getResources().getString(R.string.setting_player_blackscreen_content_description),
                        R.drawable.ic_guideaction_blackscreen,
                        null,
                        blackScreenNames,
                        blackScreenDescriptions,
                        blackScreenIcons,
                        UrlUtils.indexOfValue(blackScreenValues, AppPreferences.getBlackScreen(context), 0), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setBlackScreen(context, blackScreenValues[value]);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 21:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_region_title), getResources().getString(R.string.setting_region_agelimit_title), getResources().getString(R.string.setting_region_agelimit_title_description), getResources().getString(R.string.setting_region_agelimit_content_description),
                        R.drawable.ic_guideaction_agelimitsystem,
                        null,
                        ageLimitOptions.second,
                        UrlUtils.indexOfValue(ageLimitOptions.first, AppPreferences.getAgeLimitSystem(context), 0), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        // Stores the value at the chosen row, not the label. This relies on first
                        // and second being in the same order.
                        AppPreferences.setAgeLimitSystem(context, ageLimitOptions.first[value]);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 38:
                final String title = context.getString(R.string.setting_player_useragent_title);
                final String desc = context.getString(R.string.setting_player_useragent_title_description);
                // validate accepts anything, including an empty string.
                DialogHelper.showInputDialog(context, title, desc, "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), AppPreferences.getPlayerUserAgent(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        AppPreferences.setPlayerUserAgent(getActivity(), value);
                        // Reads the preference back instead of showing the raw input, so the row
                        // shows what was actually stored. An empty result shows the by_build text
                        // instead.
                        String pref = AppPreferences.getPlayerUserAgent(getActivity());
                        action.setDescription(TextUtils.isEmpty(pref) ? getString(R.string.by_build) : pref);
                        notifyActionChanged(findActionPositionById(action.getId()));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 24:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_base_title),
                        getResources().getString(R.string.setting_interface_hidenavigationbar_title),
                        getResources().getString(R.string.setting_interface_hidenavigationbar_title_description),
                        getResources().getString(R.string.setting_interface_hidenavigationbar_content_description),
                        R.drawable.ic_guideaction_navbar, null, AppPreferences.isHideNavigationBar(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setHideNavigationBar(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 23:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_base_title),
                        getResources().getString(R.string.setting_base_startonboot_title),
                        getResources().getString(R.string.setting_base_startonboot_title_description),
                        getResources().getString(R.string.setting_base_startonboot_content_description),
                        R.drawable.ic_guideaction_startonboot, null, AppPreferences.isStartBoot(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setStartBoot(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 22:
                final String titleHttpTimeout = context.getString(R.string.setting_base_httptimeout_title);
                final String descHttpTimeout = context.getString(R.string.setting_base_httptimeout_title_desctiption);
                // TYPE_CLASS_NUMBER limits the keyboard but still allows empty input. validate
                // passes everything through to submit.
                DialogHelper.showInputDialog(context, titleHttpTimeout, descHttpTimeout, "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), AppPreferences.getHttpTimeout(getActivity()).toString(), InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        try {
                            // Throws on empty text or digits beyond the int range, for example
                            // 99999999999. The catch then leaves the stored timeout and the row
                            // description unchanged.
                            int inputTimeout = Integer.parseInt(value);
                            AppPreferences.setHttpTimeout(context, inputTimeout);

                            // The description is read back from preferences rather than taken from
                            // inputTimeout, so it shows what setHttpTimeout kept. The action is
                            // looked up by the fixed id 22.
                            findActionById(22L).setDescription(AppPreferences.getHttpTimeout(context).toString());
                            notifyActionChanged(findActionPositionById(22L));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 28:
                BaseGuidedFragment.add(getFragmentManager(), Action28SettingsFragment.newInstance());
                break;
            case 29:
                BaseGuidedFragment.add(getFragmentManager(), Action29SettingsFragment.newInstance());
                break;
            case 30:
                BaseGuidedFragment.add(getFragmentManager(), Action30SettingsFragment.newInstance());
                break;
            case 31:
                BaseGuidedFragment.add(getFragmentManager(), Action31SettingsFragment.newInstance());
                break;
            case 33:
                BaseGuidedFragment.add(getFragmentManager(), new Action33SettingsFragment());
                break;
            case 37:
                BaseGuidedFragment.add(getFragmentManager(), new Action37SettingsFragment());
                break;
            case 40:
                BaseGuidedFragment.add(getFragmentManager(), new Action40SettingsFragment());
                break;
            case 42:
                BaseGuidedFragment.add(getFragmentManager(), new Action42SettingsFragment());
                break;
            case 43:
                BaseGuidedFragment.add(getFragmentManager(), new Action43SettingsFragment());
                break;
            case 44:
                BaseGuidedFragment.add(getFragmentManager(), new Action44SettingsFragment());
                break;
            case 46:
                BaseGuidedFragment.add(getFragmentManager(), Action46SettingsFragment.newInstance());
                break;
            case 47:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_player_title),
                        getResources().getString(R.string.setting_player_restartchannel_title),
                        getResources().getString(R.string.setting_player_restartchannel_title_description),
                        getResources().getString(R.string.setting_player_restartchannel_content_description),
                        R.drawable.ic_settings_player, null, AppPreferences.isRestartChannel(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setRestartChannel(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 25:
                // Labels and descriptions come from the set_language resource arrays, while values
                // come from languageValues. All three must list the languages in the same order.
                int currentLanguageIndex = UrlUtils.indexOfValue(languageValues, AppPreferences.getLang(context), 0);
                newFragment = ChoiceFragment.newInstance(
                        getString(R.string.setting_region_title),
                        getString(R.string.setting_region_applanguage_title),
                        getString(R.string.setting_region_applanguage_title_description),
                        getString(R.string.setting_region_applanguage_content_description),
                        R.drawable.ic_guideaction_language, null, getResources().getStringArray(R.array.set_language), getResources().getStringArray(R.array.set_language_description), languageIcons, currentLanguageIndex > 0 ? currentLanguageIndex : 0, null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle more) {
                        // The language is stored before the restart, so the restarted app starts
                        // with the new choice.
                        AppPreferences.setLang(context, languageValues[value]);
                        DeviceInfo.restartApp(getActivity());
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 50:
                // Any text is accepted, and the row description shows the raw input, including an
                // empty string.
                DialogHelper.showInputDialog(context, context.getString(R.string.setting_info_ntptime_title), context.getString(R.string.setting_info_ntptime_title_description), "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), AppPreferences.getNtpServer(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        AppPreferences.setNtpServer(getActivity(), value);
                        action.setDescription(value);
                        notifyActionChanged(findActionPositionById(action.getId()));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 39:
                DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_emaillogcat_email_title), context.getString(R.string.setting_emaillogcat_email_description), "", context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel), AppPreferences.getStringPref(getActivity(), "email", ""), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        // Empty input and text that fails the platform email pattern are both
                        // rejected with a toast. submit then runs only for a matching address.
                        boolean result = !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
                        if (!result) {
                            ToastUtils.showError(context, R.string.toast_notvalid_email);
                        }
                        return result;
                    }

                    @Override
                    public void submit(String value) {
                        // Stored under the plain key "email", the same key used to prefill the
                        // dialog above. The description is then refreshed through getEmail().
                        AppPreferences.writeString(getActivity(), "email", value);
                        findActionById(39L).setDescription(getEmail());
                        notifyActionChanged(findActionPositionById(39L));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 51:
                DialogHelper.showInputDialog(context, context.getString(R.string.checkconnection_title_url), context.getString(R.string.checkconnection_title_url), "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), AppPreferences.getCheckConnectionUrl(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        // An empty URL is accepted as well as a valid one.
                        if (UrlUtils.isValidUrl(value) || value.isEmpty()) {
                            return true;
                        } else {
                            ToastUtils.showErrorText(getActivity(), getString(R.string.toast_notvalid_url));
                            return false;
                        }
                    }

                    @Override
                    public void submit(String value) {
                        // Repeats the validate check, so only a valid or empty URL is ever stored.
                        if (UrlUtils.isValidUrl(value) || value.isEmpty()) {
                            AppPreferences.setCheckConnectionUrl(getActivity(), value);
                            action.setDescription(value);
                            notifyActionChanged(findActionPositionById(action.getId()));
                            // The check is rescheduled only after the new URL has been stored.
                            ConnectionLinkCheckerWork.scheduleCheck();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 52:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_region_title),
                        getResources().getString(R.string.checkconnection_gen_title),
                        getResources().getString(R.string.checkconnection_gen_title_description),
                        getResources().getString(R.string.checkconnection_content_description),
                        R.drawable.ic_guideaction_checkconnection, null, AppPreferences.getCheckConnectionGen(context), null);
                // Row 0 turns the check on and schedules it. Any other row turns it off and
                // cancels pending checks. The stored flag is written before either call.
                newFragment.setChoiceListener((value, more) -> {
                    AppPreferences.setNeedCheck(context, value == 0);
                    if (value == 0) {
                        ConnectionLinkCheckerWork.scheduleCheck();
                    } else {
                        ConnectionLinkCheckerWork.cancelCheck(context);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
        }
    }
}
