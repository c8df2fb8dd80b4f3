package team.anterra.player.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.AgeLimit;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Builds one leanback settings page whose content is chosen by the "mode" argument: 100 base, 101
 * interface, 102 player, 103 navigation, 104 region, 107 data. Any other mode falls back to the
 * base page.
 */
public class InterfaceSettingsFragment extends SettingsGuidedFragment {

    private int[] actionIds = {23, 24, 6, 13, 10, 15, 34, 14, 20, 11, 52, 47};

    /**
     * Get angle names
     * @param context Context
     * @return Angle names list
     */
    private static ArrayList<String> angleNames(Context context) {
        // Index i of this list names the same option as index i of angleValues, so both lists must
        // keep the same order. With a null context the list is empty.
        ArrayList<String> values = new ArrayList<>();
        if(context != null) {
            values.add(context.getString(R.string.setting_interface_angle_top));
            values.add(context.getString(R.string.setting_interface_angle_bottom));
            values.add(context.getString(R.string.setting_interface_angle_right));
            values.add(context.getString(R.string.setting_interface_angle_left));
            values.add(context.getString(R.string.setting_interface_angle_center));
            values.add(context.getString(R.string.setting_interface_angle_top_right));
            values.add(context.getString(R.string.setting_interface_angle_top_left));
            values.add(context.getString(R.string.setting_interface_angle_bottom_right));
            values.add(context.getString(R.string.setting_interface_angle_bottom_left));
        }
        return values;
    }

    /**
     * Get angle values
     * @param context Context
     * @return Angle values list
     */
    private static ArrayList<String> angleValues(Context context) {
        // The context is only checked for null, so this list stays empty exactly when angleNames
        // is empty and the two keep equal length.
        ArrayList<String> values = new ArrayList<>();
        if(context != null) {
            values.add("top");
            values.add("bottom");
            values.add("right");
            values.add("left");
            values.add("center");
            values.add("topright");
            values.add("topleft");
            values.add("bottomright");
            values.add("bottomleft");
        }
        return values;
    }

    /**
     * Get depth epg priority names
     * @param context Context
     * @return priority names list
     */
    private static ArrayList<String> depthEpgPriorityNames(Context context) {
        // Pairs by index with epgSortValues: epg with byepg, manual with byperiod, max with
        // bybigger, min with bysmaller. Reordering either list breaks the pairing.
        ArrayList<String> values = new ArrayList<>();
        if(context != null) {
            values.add(context.getString(R.string.setting_interface_depthepg_priority_epg));
            values.add(context.getString(R.string.setting_interface_depthepg_priority_manual));
            values.add(context.getString(R.string.setting_interface_depthepg_priority_max));
            values.add(context.getString(R.string.setting_interface_depthepg_priority_min));
        }
        return values;
    }


    /**
     * Get depth epg priority values
     * @param context Context
     * @return priority values
     */
    private static ArrayList<String> epgSortValues(Context context) {
        // Order must match depthEpgPriorityNames. This list is empty when the context is null, so
        // both lists stay the same size.
        ArrayList<String> values = new ArrayList<>();
        if(context != null) {
            values.add("byepg");
            values.add("byperiod");
            values.add("bybigger");
            values.add("bysmaller");
        }
        return values;
    }


    /**
     * Get depth epg archive priority names
     * @param context Context
     * @return archive priority names list
     */
    private static ArrayList<String> depthEpgArchivePriorityNames(Context context) {
        // Pairs by index with catchupSortValues: archive with bycatchup, manual with byperiod, max
        // with bybigger, min with bysmaller.
        ArrayList<String> values = new ArrayList<>();
        if(context != null) {
            values.add(context.getString(R.string.setting_interface_depthepg_priority_archive));
            values.add(context.getString(R.string.setting_interface_depthepg_priority_manual));
            values.add(context.getString(R.string.setting_interface_depthepg_priority_max));
            values.add(context.getString(R.string.setting_interface_depthepg_priority_min));
        }
        return values;
    }

    /**
     * Get depth epg archive priority values
     * @param context Context
     * @return archive priority values
     */
    private static ArrayList<String> catchupSortValues(Context context) {
        // Order must match depthEpgArchivePriorityNames, with the same empty result on a null
        // context.
        ArrayList<String> values = new ArrayList<>();
        if(context != null) {
            values.add("bycatchup");
            values.add("byperiod");
            values.add("bybigger");
            values.add("bysmaller");
        }
        return values;
    }

    /**
     * These four black screen arrays are parallel and are filled in onCreateActions. Index i in
     * each describes one option, so they are null before that call and must keep equal length and
     * order.
     */
    String[] blackScreenDescriptions;
    String[] blackScreenNames;
    int[] blackScreenValues;
    int[] blackScreenIcons;

    /**
     * Language arrays are also filled in onCreateActions and read by index together.
     */
    String[] languageLabels;
    String[] languageValues;
    int[] languageIcons;

    /**
     * Age limit options
     */
    Pair<String[], String[]> ageLimitOptions;

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The ids passed for chevrons below (22, 38, 51, 50) are the timeout, user agent, check
        // connection URL and NTP actions. Those are built without hasNext(true).
        FragmentActivity activity = getActivity();
        // Actions navigation
        ((TvActionsStylist)getGuidedActionsStylist()).mapChevronToActions(1, new int[]{22, 38, 51, 50});
        // Blackscreen actions
        blackScreenValues = new int[] {1,2,3,4,5, 0};
        // Values {1,2,3,4,5,0} pair by index with these icons, names and descriptions. The last
        // slot, value 0, is the off choice and lines up with the off icon, the off name and the
        // secOff description.
        blackScreenIcons = new int[] {R.drawable.ic_guideaction_blackscreen_1, R.drawable.ic_guideaction_blackscreen_2, R.drawable.ic_guideaction_blackscreen_3,
                                    R.drawable.ic_guideaction_blackscreen_4, R.drawable.ic_guideaction_blackscreen_5, R.drawable.ic_guideaction_blackscreen_off};
        blackScreenNames = new String[] {getResources().getString(R.string.sec1),
                                         getResources().getString(R.string.sec2),
                                         getResources().getString(R.string.sec3),
                                         getResources().getString(R.string.sec4),
                                         getResources().getString(R.string.sec5),
                                         getResources().getString(R.string.off)};
        blackScreenDescriptions = new String[] {getResources().getString(R.string.blackscreen_sec1_description),
                                                getResources().getString(R.string.blackscreen_sec2_description),
                                                getResources().getString(R.string.blackscreen_sec3_description),
                                                getResources().getString(R.string.blackscreen_sec4_description),
                                                getResources().getString(R.string.blackscreen_sec5_description),
                                                getResources().getString(R.string.blackscreen_secOff_description)};
        //Age limit options
        ageLimitOptions = AgeLimit.getNames(activity);
        // Language values
        languageLabels = getResources().getStringArray(R.array.set_language);
        // Labels and values come from resource arrays but these icons are listed in code and
        // matched by index. Their order has to follow set_language and set_language_values.
        languageIcons = new int[] {R.drawable.ic_guideaction_lang_def, R.drawable.ic_guideaction_lang_eng, R.drawable.ic_guideaction_lang_rus,
                                    R.drawable.ic_guideaction_lang_ukr, R.drawable.ic_guideaction_lang_bul};
        languageValues = getResources().getStringArray(R.array.set_language_values);
        //Version action
        actions.add(ApplicationBase.buildVersionAction(activity));
        // The version action is added before this switch, so it heads the list in every mode.
        // getArguments() must be non-null here, or reading the mode throws.
        switch (getArguments().getInt("mode", 100)) {
            // The default branch serves mode 100 and any unknown mode alike.
            default:
                // Base actions building
                if(AppConfig.showStartOnBootSetting()) actions.add(new GuidedAction.Builder(activity).id(23L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_startonboot)).title(getResources().getString(R.string.setting_base_startonboot_title)).hasNext(true).editable(false).build());
                if(AppConfig.showHideNavigationBarSetting()) actions.add(new GuidedAction.Builder(activity).id(24L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_navbar)).title(getResources().getString(R.string.setting_interface_hidenavigationbar_title)).hasNext(true).build());
                // Voice preference is shown only when it is configured and the device reports a
                // speech recognizer.
                if(AppConfig.showVoicePreferSetting() && DeviceInfo.hasSpeechRecognizer(activity)) actions.add(new GuidedAction.Builder(activity).id(6L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_voicesearch)).title(getResources().getString(R.string.setting_base_voicepreffer_title)).hasNext(true).editable(false).build());
                if(AppConfig.showWebBrowserSetting()) actions.add(new GuidedAction.Builder(activity).id(8L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_webbrowser)).title(getResources().getString(R.string.setting_base_webbrowser_title)).description(getResources().getString(R.string.setting_base_webbrowser_title_description)).hasNext(true).editable(false).build());
                if(AppConfig.showMergeChannelsSetting()) actions.add(new GuidedAction.Builder(activity).id(13L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_mergechannels)).title(getResources().getString(R.string.setting_base_mergechannels_title)).hasNext(true).editable(false).build());
                // The current HTTP timeout appears as the description, and this action has no
                // hasNext.
                if(AppConfig.showHttpTimeoutSetting()) actions.add(new GuidedAction.Builder(activity).id(22L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_timeout)).title(getResources().getString(R.string.setting_base_httptimeout_title)).description(AppPreferences.getHttpTimeout(activity).toString()).editable(false).build());
                break;
            // Each gate below is a separate AppConfig flag, so any of these actions can be absent.
            case 102:
                // Player actions building
                // Autolanch last player
                if(AppConfig.showPlayLastChannelSetting()) actions.add(new GuidedAction.Builder(activity).id(15L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_autolanchchannel)).title(getResources().getString(R.string.setting_player_playlastchannel_title)).hasNext(true).editable(false).build());
                // Restart channel
                if(AppConfig.showRestartChannelSetting()) actions.add(new GuidedAction.Builder(activity).id(47L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_relanchchannel)).title(getResources().getString(R.string.setting_player_restartchannel_title)).hasNext(true).editable(false).build());
                // Default decoder
                if(AppConfig.showDefaultDecoderSetting()) actions.add(new GuidedAction.Builder(activity).id(2L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_decoder)).title(getResources().getString(R.string.setting_player_default_title)).editable(false).hasNext(true).build());
                // AC3 SW decoder
                if(AppConfig.showSoftAudioSetting()) actions.add(new GuidedAction.Builder(activity).id(34L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_ac3)).title(getResources().getString(R.string.setting_info_softaudio_title)).description(getResources().getString(R.string.setting_info_softaudio_title_description)).hasNext(true).build());
                // Default aspect ratio
                if(AppConfig.showAspectDefaultSetting()) actions.add(new GuidedAction.Builder(activity).id(12L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_aspectratio)).title(getResources().getString(R.string.setting_player_aspectdefault_title)).editable(false).hasNext(true).build());
                // Player screenshot
                if(AppConfig.showScreenshotSetting() && AppConfig.isScreenshotSupported()) actions.add(new GuidedAction.Builder(activity).id(14L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_playerscreenshoot)).title(getResources().getString(R.string.setting_player_playerscreenshoot_title)).hasNext(true).editable(false).build());
                // Blackscreen
                if(AppConfig.showBlackScreenSetting()) actions.add(new GuidedAction.Builder(activity).id(20L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_blackscreen)).title(getResources().getString(R.string.setting_player_blackscreen_title)).hasNext(true).editable(false).build());
                // User agent action
                if(AppConfig.showUserAgentSetting()) actions.add(new GuidedAction.Builder(activity).id(38L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_useragent)).title(getResources().getString(R.string.setting_player_useragent_title)).editable(false).build());
                break;
            // Region page. The country action is built with enabled(false), so it only displays
            // the country name from AppConfig.getCountryCode().
            case 104:
                //Region settings
                if(AppConfig.showCountrySetting()) actions.add(new GuidedAction.Builder(activity).id(45L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_country)).title(getResources().getString(R.string.setting_region_country_title)).description(StringUtils.getCountryName(AppConfig.getCountryCode())).enabled(false).build());
                if(AppConfig.showAppLanguageSetting()) actions.add(new GuidedAction.Builder(activity).id(25L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_language)).title(getResources().getString(R.string.setting_region_applanguage_title)).hasNext(true).build());
                if(AppConfig.showTimeZoneSetting()) actions.add(new GuidedAction.Builder(activity).id(18L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_timezone)).title(getResources().getString(R.string.setting_region_timezone_title)).description(AppPreferences.getTimeZoneDisplay(activity)).hasNext(true).build());
                if(AppConfig.showAgeLimitSetting()) actions.add(new GuidedAction.Builder(activity).id(21L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_agelimitsystem)).title(getResources().getString(R.string.setting_region_agelimit_title)).hasNext(true).build());
                if(AppConfig.showEpgLanguageSetting()) actions.add(new GuidedAction.Builder(activity).id(10L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_epglanguage)).title(getResources().getString(R.string.setting_region_epglanguage_title)).hasNext(true).editable(false).build());
                // This EPG locale action has no AppConfig gate and is always present on the region
                // page.
                actions.add(new GuidedAction.Builder(activity).id(46L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_epglanguage)).title(getResources().getString(R.string.setting_region_epglocal_title)).hasNext(true).editable(false).build());
                // NTP and both connection actions start with the nodata description. Their enabled
                // state follows the matching AppConfig flag, so they can be shown yet greyed out.
                if(AppConfig.showNtpTimeSetting()) actions.add(new GuidedAction.Builder(activity).id(50L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_info)).title(R.string.setting_info_ntptime_title).description(R.string.nodata).enabled(AppConfig.isNtpTimeEnabled()).build());
                if(AppConfig.showCheckConnectionSetting()) actions.add(new GuidedAction.Builder(activity).id(52L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_checkconnection)).title(R.string.checkconnection_gen_title).description(R.string.nodata).hasNext(true).enabled(AppConfig.isCheckConnectionEnabled()).build());
                if(AppConfig.showCheckConnectionUrlSetting()) actions.add(new GuidedAction.Builder(activity).id(51L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_checkconnection)).title(R.string.checkconnection_title_url).description(R.string.nodata).enabled(AppConfig.isCheckConnectionUrlEnabled()).build());
                break;
            // Data source page: refreshing, parser, clear data and delete cache, each with its own
            // flag.
            case 107:
                // Data source actions
                if(AppConfig.showRefreshingSetting()) actions.add(new GuidedAction.Builder(activity).id(28L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_refresh)).title(getResources().getString(R.string.setting_data_refreshing_title)).description(getResources().getString(R.string.setting_data_refreshing_title_description)).hasNext(true).build());
                if(AppConfig.showParserSetting()) actions.add(new GuidedAction.Builder(activity).id(31L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_parsing)).title(getResources().getString(R.string.setting_data_parser_title)).description(getResources().getString(R.string.setting_data_parser_title_description)).hasNext(true).build());
                if(AppConfig.showClearDataSetting()) actions.add(new GuidedAction.Builder(activity).id(29L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_clear)).title(getResources().getString(R.string.setting_data_clear_title)).description(getResources().getString(R.string.setting_data_clear_title_description)).hasNext(true).build());
                if(AppConfig.showDeleteCacheSetting()) actions.add(new GuidedAction.Builder(activity).id(30L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache)).title(getResources().getString(R.string.setting_data_delete_title)).description(getResources().getString(R.string.setting_data_delete_title_description)).hasNext(true).build());
                break;
            // Navigation page.
            case 103:
                // Navigation settings
                if(AppConfig.showFocusGenreListSetting()) actions.add(new GuidedAction.Builder(activity).id(11L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_returntogrouplist)).title(getResources().getString(R.string.setting_interface_focusgenrelist_title)).hasNext(true).editable(false).build());
                // The remote action appears only when showRemoteSetting allows it.
                if(AppConfig.showRemoteSetting())
                    actions.add(new GuidedAction.Builder(activity).id(19L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_remote))
                            .title(getResources().getString(R.string.setting_navigation_remote_title))
                            .description(getResources().getString(R.string.setting_navigation_remote_title_description))
                            .editable(false)
                            .hasNext(true).build());
                break;
            // Interface page. The screens action needs both the feature flag and the settings
            // permission.
            case 101:
                // Interface settings
                if(AppConfig.isScreensFeatureEnabled() && AppConfig.isScreensSettingsAllowed()) actions.add(new GuidedAction.Builder(activity).id(42L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_screens)).title(getResources().getString(R.string.setting_interface_screens_settings_title)).description(getResources().getString(R.string.setting_interface_screens_settings_title_description)).hasNext(true).build());
                // OSD transparent
                if(AppConfig.showTransparentSetting()) actions.add(new GuidedAction.Builder(activity).id(43L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_transparent)).title(getString(R.string.setting_interface_transparent_title)).description(getString(R.string.setting_interface_transparent_title_description)).hasNext(true).build());
                // Depth EPG
                if(AppConfig.showDepthEpgSetting()) actions.add(new GuidedAction.Builder(activity).id(44L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_depth_epg)).title(getString(R.string.setting_interface_depthepg_title)).description(getString(R.string.setting_interface_depthepg_title_description)).hasNext(AppConfig.isDepthEpgEnabled()).enabled(AppConfig.isDepthEpgEnabled()).build());
                // Date time
                if(AppConfig.showDateTimeSetting()) actions.add(new GuidedAction.Builder(activity).id(40L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_datetime)).title(getString(R.string.setting_interface_datetime_title)).description(getString(R.string.setting_interface_datetime_title_description)).hasNext(true).build());
                // Fonts
                if(AppConfig.showFontsSetting()) actions.add(new GuidedAction.Builder(activity).id(33L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts)).title(getString(R.string.setting_interface_fonts_title)).description(getString(R.string.setting_interface_fonts_title_description)).hasNext(true).build());
                // Info icons
                if(AppConfig.showInfoIconSetting()) actions.add(new GuidedAction.Builder(activity).id(37L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_interface_icons)).title(getString(R.string.setting_interface_infoicon_title)).description(getString(R.string.setting_interface_infoicon_title_description)).hasNext(true).build());
                break;
        }
    }

    /**
     * Get fragment content description res
     * @return R.string id
     */
    private int getContentDescriptionRes() {
        // Must cover the same modes as onCreateActions. An unknown mode gets the base description,
        // just as it gets base actions.
        switch (getArguments().getInt("mode", 100)) {
            case 100:
                return R.string.setting_base_content_description;
            case 107:
                return R.string.setting_data_content_description;
            case 101:
                return R.string.setting_interface_content_description;
            case 103:
                return R.string.setting_navigation_content_description_;
            case 102:
                return R.string.setting_player_content_description;
            case 104:
                return R.string.setting_region_content_description;
        }
        return R.string.setting_base_content_description;
    }

    /**
     * Get fragment icon drawable
     * @return {@link Drawable}
     */
    private Drawable getIconDrawable() {
        FragmentActivity activity = getActivity();
        // The mode-to-icon mapping mirrors getContentDescriptionRes, with the base icon as
        // fallback.
        switch (getArguments().getInt("mode", 100)) {
            case 100:
                return AppCompatResources.getDrawable(activity, R.drawable.ic_settings_base);
            case 107:
                return AppCompatResources.getDrawable(activity, R.drawable.ic_settings_data);
            case 101:
                return AppCompatResources.getDrawable(activity, R.drawable.ic_settings_interface);
            case 103:
                return AppCompatResources.getDrawable(activity, R.drawable.ic_settings_navigation);
            case 102:
                return AppCompatResources.getDrawable(activity, R.drawable.ic_settings_player);
            case 104:
                return AppCompatResources.getDrawable(activity, R.drawable.ic_settings_region);
        }
        return AppCompatResources.getDrawable(activity, R.drawable.ic_settings_base);
    }

    /**
     * Get fragment title description
     * @return Title description
     */
    private String getTitleDescription() {
        // Mode 100 and the fallback read strings through the activity context, so getActivity()
        // must be non-null for them.
        Context context = getActivity();
        switch (getArguments().getInt("mode", 100)) {
            case 100:
                return context.getResources().getString(R.string.setting_base_title_description);
            case 107:
                return getResources().getString(R.string.setting_data_title_description);
            case 101:
                return getResources().getString(R.string.setting_interface_title_description);
            case 103:
                return getResources().getString(R.string.setting_navigation_title_description);
            case 102:
                return getResources().getString(R.string.setting_player_title_description);
            case 104:
                return getResources().getString(R.string.setting_region_title_description);
        }
        return context.getResources().getString(R.string.setting_base_title_description);
    }


    /**
     * Get fragment title
     * @return Title
     */
    private String getTitle() {
        // Same mode mapping as getTitleDescription, with the base title for unknown modes.
        Context context = getActivity();
        switch (getArguments().getInt("mode", 100)) {
            case 100:
                return context.getResources().getString(R.string.setting_base_title);
            case 107:
                return getResources().getString(R.string.setting_data_title);
            case 101:
                return getResources().getString(R.string.setting_interface_title);
            case 103:
                return getResources().getString(R.string.setting_navigation_title);
            case 102:
                return getResources().getString(R.string.setting_player_title);
            case 104:
                return getResources().getString(R.string.setting_region_title);
        }
        return context.getResources().getString(R.string.setting_base_title);
    }

    /**
     * Refresh leanback action info if fragment added to activity
     */
    private void refreshIfAdded() {
        FragmentActivity activity = getActivity();
        // Skips work when the fragment is detached or has no activity. Only the refreshing action,
        // id 28, is updated.
        if(isAdded() && activity != null) {
            updateActionAlpha(28L, true, false);
        }
    }

    /**
     * Get stored email address
     * @return email address
     */
    public String getEmail() {
        // The stored value defaults to an empty string when the key is absent.
        String email = AppPreferences.getStringPref(getActivity(), "email", "");
        // TextUtils.isEmpty is true for both null and "", so either case shows the not_define text
        // instead of a blank field.
        return TextUtils.isEmpty(email) ? getActivity().getResources().getString(R.string.not_define) : email;
    }
}
