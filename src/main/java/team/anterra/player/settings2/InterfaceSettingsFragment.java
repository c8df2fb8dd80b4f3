/*
 * Builds the leanback guided-step settings screens of the player. One top-level fragment picks its
 * page from an integer "mode" argument, and nested fragments handle EPG depth, fonts, screens,
 * channels, date and time, web browser, info icons and remote buttons. Every page follows the same
 * cycle. onCreateActions adds a version row and then only the rows that AppConfig allows.
 * onGuidedActionClicked opens a ChoiceFragment, an input dialog or a deeper page, chosen by action
 * id. onResume rewrites row descriptions from AppPreferences, so a value changed on a pushed page
 * shows when the user comes back. Choice listeners write straight to AppPreferences. For yes/no
 * choices, option 0 is stored as true.
 */
package team.anterra.player.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidanceStylist.Guidance;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.UiConstants;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.drawing.AgeLimit;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.settings.ActionMode;
import team.anterra.player.settings.BackButtonMode;
import team.anterra.player.settings.DpadLeftRightMode;
import team.anterra.player.settings.InfoButtonMode;
import team.anterra.player.settings.MenuTransparency;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.anterra.virtualmediaplayer.aspect.AspectNames;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * One class serves six top-level pages, chosen by the "mode" integer in its arguments: 100 base,
 * 101 interface, 102 player, 103 navigation, 104 region and 107 data. An absent or unknown mode
 * falls back to the base page. The same number drives the rows built, the guidance title,
 * description and icon, and the content description. A new page therefore needs the same case
 * number added to each of those switches, or it silently shows base texts with its own rows.
 */
public class InterfaceSettingsFragment extends SettingsGuidedFragment {

    /**
     * Row ids that the end of onResume hands to the base class's refreshActions. Most are yes/no
     * rows whose descriptions onResume fills with on/off labels; 20 is the black-screen choice.
     * The array is shared by all modes, so on any one page it names ids that were never built
     * there.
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
     * Get angle names
     * @param context Context
     * @return Angle names list
     */
    private static ArrayList<String> angleNames(Context context) {
        // Builds the display labels for the nine clock positions. The order must match angleValues
        // position for position, because DateTimeSettingsFragment turns a choice index from this
        // list straight into angleValues.get(index). With a null context the list is empty.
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
        // Returns the stored keys for the same nine positions, in angleNames order. For example,
        // index 5 pairs the top-right label with "topright". A null context gives an empty list
        // here too, even though no resource is read, so both lists keep the same length in that
        // case.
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
        // Display labels for the upcoming-EPG priority choice. They are read from the priority
        // _epg, _manual, _max and _min strings, in that order. FutureEpgFragment shows this list
        // and stores epgSortValues.get(choice), so index i here must describe key i there.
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
        // Stored keys paired by index with depthEpgPriorityNames. Picking index 2 stores
        // "bybigger", which describePriority later maps back to the priority_max label. That round
        // trip matches the label at index 2, so the row and the list agree.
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
        // Labels for the past (archive) priority choice. They differ from depthEpgPriorityNames
        // only in the first entry, which uses the archive string. The order must match
        // catchupSortValues, because PastEpgFragment stores catchupSortValues.get(choice).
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
        // Keys paired with depthEpgArchivePriorityNames. Only the first, "bycatchup", differs from
        // epgSortValues. describePriority maps "bycatchup" to the archive label, so the row
        // description matches the first option shown in the list.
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
     * Black-screen option tables filled in onCreateActions. Names, descriptions, values and icons
     * are parallel arrays of six entries, so index i describes one option in all four. The
     * preference holds an entry of blackScreenValues, not an index, so every read goes through a
     * lookup in that array.
     */
    String[] blackScreenDescriptions;
    String[] blackScreenNames;
    int[] blackScreenValues;
    int[] blackScreenIcons;

    /**
     * Language tables. languageLabels and languageValues come from the set_language and
     * set_language_values arrays and are indexed together, so both resources must list the same
     * languages in the same order. languageIcons holds five icons for the choice list.
     */
    String[] languageLabels;
    String[] languageValues;
    int[] languageIcons;

    /**
     * Age limit options
     */
    Pair<String[], String[]> ageLimitOptions;
    int[] indexes;
    Pair<String[], String[]> choices;

    /**
     * Reads the mode and adds rows for that page only. All rows but the version row and the
     * local-EPG row 46 depend on AppConfig flags, so a page can end up showing just the version
     * row. The black-screen, age-limit and language tables are also built here. The click handler
     * and onResume index into them later, so they rely on this method having run first.
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The chevron call just below gives code 1 to ids 22, 38, 51 and 50. Those are exactly the
        // rows that open an input dialog and are built without hasNext. The stylist is cast to
        // TvActionsStylist, which onCreateActionsStylist supplies.
        FragmentActivity activity = getActivity();
        // Actions navigation
        ((TvActionsStylist)getGuidedActionsStylist()).mapChevronToActions(1, new int[]{22, 38, 51, 50});
        // Blackscreen actions
        blackScreenValues = new int[] {1,2,3,4,5, 0};
        // Value 0 comes last and pairs with the "off" name, description and icon; values 1 to 5
        // pair with the sec1 to sec5 entries. Example: a stored 3 is found at index 2 and
        // displayed with the sec3 name.
        blackScreenIcons = new int[] {R.drawable.ic_guideaction_blackscreen_1, R.drawable.ic_guideaction_blackscreen_2, R.drawable.ic_guideaction_blackscreen_3,
                                    R.drawable.ic_guideaction_blackscreen_4, R.drawable.ic_guideaction_blackscreen_5, R.drawable.ic_guideaction_blackscreen_off};
        // Names are read in the same order as blackScreenValues. A single index then picks a
        // consistent name, value and icon, both in the choice list and in the onResume
        // description.
        blackScreenNames = new String[] {getResources().getString(R.string.sec1),
                                         getResources().getString(R.string.sec2),
                                         getResources().getString(R.string.sec3),
                                         getResources().getString(R.string.sec4),
                                         getResources().getString(R.string.sec5),
                                         getResources().getString(R.string.off)};
        // Descriptions follow the same six-entry order. They appear under each option in the
        // ChoiceFragment opened for row 20.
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
        // Five icons for the app-language list, in the order of set_language. languageValues, read
        // next, holds the codes that the click handler and onResume match against
        // AppPreferences.getLang.
        languageIcons = new int[] {R.drawable.ic_guideaction_lang_def, R.drawable.ic_guideaction_lang_eng, R.drawable.ic_guideaction_lang_rus,
                                    R.drawable.ic_guideaction_lang_ukr, R.drawable.ic_guideaction_lang_bul};
        languageValues = getResources().getStringArray(R.array.set_language_values);
        //Version action
        actions.add(ApplicationBase.buildVersionAction(activity));
        // The mode defaults to 100 when the argument is missing. Both 100 and any number without a
        // case land in the default branch and build the base page. This matches the fallbacks in
        // getTitle, getTitleDescription, getIconDrawable and getContentDescriptionRes.
        switch (getArguments().getInt("mode", 100)) {
            default:
                // Base actions building
                if(AppConfig.showStartOnBootSetting()) actions.add(new GuidedAction.Builder(activity).id(23L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_startonboot)).title(getResources().getString(R.string.setting_base_startonboot_title)).hasNext(true).editable(false).build());
                // Hide-navigation-bar row (id 24). Unlike its neighbours, it leaves editable at
                // the builder default.
                if(AppConfig.showHideNavigationBarSetting()) actions.add(new GuidedAction.Builder(activity).id(24L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_navbar)).title(getResources().getString(R.string.setting_interface_hidenavigationbar_title)).hasNext(true).build());
                // The voice row needs both the config flag and a speech recognizer reported by
                // DeviceInfo. On devices without one, id 6 is missing and onResume passes over it
                // through its null check.
                if(AppConfig.showVoicePreferSetting() && DeviceInfo.hasSpeechRecognizer(activity)) actions.add(new GuidedAction.Builder(activity).id(6L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_voicesearch)).title(getResources().getString(R.string.setting_base_voicepreffer_title)).hasNext(true).editable(false).build());
                // Web-browser row (id 8). It opens WebBrowserSettingsFragment and carries a fixed
                // description, which onResume does not touch.
                if(AppConfig.showWebBrowserSetting()) actions.add(new GuidedAction.Builder(activity).id(8L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_webbrowser)).title(getResources().getString(R.string.setting_base_webbrowser_title)).description(getResources().getString(R.string.setting_base_webbrowser_title_description)).hasNext(true).editable(false).build());
                // Merge-channels row (id 13). onResume rewrites its description only when
                // AppConfig.isSplitPlaylistVisible also holds, so otherwise it keeps no value
                // text.
                if(AppConfig.showMergeChannelsSetting()) actions.add(new GuidedAction.Builder(activity).id(13L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_mergechannels)).title(getResources().getString(R.string.setting_base_mergechannels_title)).hasNext(true).editable(false).build());
                // HTTP timeout row (id 22). It shows the current timeout as its description and
                // has no hasNext, since clicking it opens a numeric dialog.
                if(AppConfig.showHttpTimeoutSetting()) actions.add(new GuidedAction.Builder(activity).id(22L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_timeout)).title(getResources().getString(R.string.setting_base_httptimeout_title)).description(AppPreferences.getHttpTimeout(activity).toString()).editable(false).build());
                break;
            // Player page. Rows 2 and 12 pick from lists (decoder engine, aspect mode), and row 38
            // edits the player user agent as text. The other rows are yes/no toggles. The
            // screenshot row needs both showScreenshotSetting and isScreenshotSupported.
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
            // the country name from AppConfig.getDefaultRegion().
            case 104:
                //Region settings
                if(AppConfig.showCountrySetting()) actions.add(new GuidedAction.Builder(activity).id(45L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_country)).title(getResources().getString(R.string.setting_region_country_title)).description(StringUtils.getCountryName(AppConfig.getDefaultRegion())).enabled(false).build());
                // App-language row (id 25). Choosing a language stores its code and restarts the
                // app.
                if(AppConfig.showAppLanguageSetting()) actions.add(new GuidedAction.Builder(activity).id(25L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_language)).title(getResources().getString(R.string.setting_region_applanguage_title)).hasNext(true).build());
                // The time-zone row shows getTimeZoneDisplay when built, and again on each resume,
                // after TimeZoneFragment may have changed the zone.
                if(AppConfig.showTimeZoneSetting()) actions.add(new GuidedAction.Builder(activity).id(18L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_timezone)).title(getResources().getString(R.string.setting_region_timezone_title)).description(AppPreferences.getTimeZoneDisplay(activity)).hasNext(true).build());
                // Age-limit row (id 21). Its description is filled in onResume through
                // ageLimitOptions, which was loaded above.
                if(AppConfig.showAgeLimitSetting()) actions.add(new GuidedAction.Builder(activity).id(21L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_agelimitsystem)).title(getResources().getString(R.string.setting_region_agelimit_title)).hasNext(true).build());
                // EPG language yes/no row (id 10). It is stored through setLocalEpg.
                if(AppConfig.showEpgLanguageSetting()) actions.add(new GuidedAction.Builder(activity).id(10L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_epglanguage)).title(getResources().getString(R.string.setting_region_epglanguage_title)).hasNext(true).editable(false).build());
                // Local-EPG row 46 is the only row on this page with no AppConfig gate, so it is
                // present whenever mode 104 is shown. Clicking it opens RegionSettingsFragment.
                actions.add(new GuidedAction.Builder(activity).id(46L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_epglanguage)).title(getResources().getString(R.string.setting_region_epglocal_title)).hasNext(true).editable(false).build());
                // The NTP row starts with the nodata placeholder, which onResume replaces with the
                // stored server. enabled follows AppConfig.isNtpTimeEnabled, and a click opens a
                // free-text dialog.
                if(AppConfig.showNtpTimeSetting()) actions.add(new GuidedAction.Builder(activity).id(50L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_info)).title(R.string.setting_info_ntptime_title).description(R.string.nodata).enabled(AppConfig.isNtpTimeEnabled()).build());
                // Connection-check toggle (id 52). Choosing on schedules
                // ConnectionLinkCheckerWork; choosing off cancels it.
                if(AppConfig.showCheckConnectionSetting()) actions.add(new GuidedAction.Builder(activity).id(52L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_checkconnection)).title(R.string.checkconnection_gen_title).description(R.string.nodata).hasNext(true).enabled(AppConfig.isCheckConnectionEnabled()).build());
                // Check URL row (id 51). It edits the stored check-connection URL and reschedules
                // the checker after a save. Its enabled state follows the manual checker module
                // flag.
                if(AppConfig.showCheckConnectionUrlSetting()) actions.add(new GuidedAction.Builder(activity).id(51L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_checkconnection)).title(R.string.checkconnection_title_url).description(R.string.nodata).enabled(AppConfig.isManualConnectionCheckerModuleEnabled()).build());
                break;
            // Data page. Each row opens its own fragment (refresh, parser, clear data, delete
            // cache), and none gets a value description in onResume. Row 28 is the one
            // refreshIfAdded passes to updateActionAlpha.
            case 107:
                // Data source actions
                if(AppConfig.showRefreshingSetting()) actions.add(new GuidedAction.Builder(activity).id(28L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_refresh)).title(getResources().getString(R.string.setting_data_refreshing_title)).description(getResources().getString(R.string.setting_data_refreshing_title_description)).hasNext(true).build());
                // Parser row (id 31). It opens ParserSettingsFragment through its factory.
                if(AppConfig.showParserSetting()) actions.add(new GuidedAction.Builder(activity).id(31L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_parsing)).title(getResources().getString(R.string.setting_data_parser_title)).description(getResources().getString(R.string.setting_data_parser_title_description)).hasNext(true).build());
                // Clear-data row (id 29). It opens ClearDataFragment.
                if(AppConfig.showClearDataSetting()) actions.add(new GuidedAction.Builder(activity).id(29L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_clear)).title(getResources().getString(R.string.setting_data_clear_title)).description(getResources().getString(R.string.setting_data_clear_title_description)).hasNext(true).build());
                // Delete-cache row (id 30). It opens DeleteDataFragment.
                if(AppConfig.showDeleteCacheSetting()) actions.add(new GuidedAction.Builder(activity).id(30L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache)).title(getResources().getString(R.string.setting_data_delete_title)).description(getResources().getString(R.string.setting_data_delete_title_description)).hasNext(true).build());
                break;
            // Navigation page. It holds the return-to-group toggle (id 11) and the remote-buttons
            // sub-page (id 19).
            case 103:
                // Navigation settings
                if(AppConfig.showFocusGenreListSetting()) actions.add(new GuidedAction.Builder(activity).id(11L).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_returntogrouplist)).title(getResources().getString(R.string.setting_interface_focusgenrelist_title)).hasNext(true).editable(false).build());
                // The remote row opens NavigationSettingsStep, where a mode is chosen for each
                // remote button.
                if(AppConfig.showRemoteSetting())
                    actions.add(new GuidedAction.Builder(activity).id(19L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_remote))
                            .title(getResources().getString(R.string.setting_navigation_remote_title))
                            .description(getResources().getString(R.string.setting_navigation_remote_title_description))
                            .editable(false)
                            .hasNext(true).build());
                break;
            // Interface page. Each row opens a nested page defined further down in this class. The
            // depth-EPG row ties both hasNext and enabled to AppConfig.isDepthEpgEnabled, so when
            // it is disabled the row shows without a next indicator and cannot be opened.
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
        // Picks the string resource that onStart passes to setDescriptionRes. Mode 100 and any
        // unknown mode get the base description, as in the default branch of onCreateActions.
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
        // Returns the guidance icon for the mode, using the same mapping as the other helpers.
        // Unknown modes get the base settings icon.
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
        Context context = getActivity();
        // Guidance description for the page. The base and fallback cases read through the
        // activity's resources and the others through the fragment's getResources; both resolve
        // the same string table.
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
        Context context = getActivity();
        // Guidance title for the mode. onCreateGuidance combines it with the description above,
        // the shared setting_title breadcrumb and the mode icon.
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
        // Acts only while the fragment is attached and has an activity, since it works on the
        // action list. It passes id 28, the refresh row of the data page, to updateActionAlpha
        // with true and false. On other pages that id is not built.
        FragmentActivity activity = getActivity();
        if(isAdded() && activity != null) {
            updateActionAlpha(28L, true, false);
        }
    }

    /**
     * Get stored email address
     * @return email address
     */
    public String getEmail() {
        // Reads the "email" string preference. An empty or missing value is replaced by the
        // not_define label, so an unset address shows that label rather than nothing. Callers only
        // display the result and never write it back.
        String email = AppPreferences.getStringPref(getActivity(), "email", "");
        return TextUtils.isEmpty(email) ? getActivity().getResources().getString(R.string.not_define) : email;
    }

    /**
     * Supplies the TvActionsStylist that the chevron calls cast getGuidedActionsStylist to. The
     * nested pages make the same cast without overriding this method, so they depend on what
     * SettingsGuidedFragment returns.
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        stylist.addWideActionIds(new Long[]{-9223372036854775806L});
        return stylist;
    }

    /**
     * Assembles the header from the mode-based helpers. The breadcrumb is the same setting_title
     * string for every mode.
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getTitle();
        String description = getTitleDescription();
        String breadcrumb = getString(R.string.setting_title);
        Drawable icon = getIconDrawable();
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    /**
     * Dispatches on the row id cast to int. The context is captured once and used in listeners
     * that run later, after the ChoiceFragment or dialog returns. Ids with no case do nothing.
     * Most cases follow one pattern: build a ChoiceFragment preselected from the current
     * preference, set a listener that writes the pick, then push the fragment.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final Context context = getActivity();
        ChoiceFragment newFragment;

        switch ((int) action.getId()) {
            // Theme choice. ThemeHelper supplies the option names, and getAppTheme fills the slot
            // that other calls use for the preselected index. The chosen int is passed unchanged
            // to setAppTheme.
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
                // BaseGuidedFragment.add pushes the choice page through this fragment's
                // FragmentManager. The listener must be set before this push, as it is here, so
                // the pick is not lost.
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 2:
                // Only engines for which AppConfig.isEngineAvailable is true are listed. Positions
                // in this filtered array, not enum ordinals, are what the choice page reports
                // back.
                player.core.engine.PlayerType[] players = player.core.engine.PlayerType.getActiveListMediaPlayerId(player -> AppConfig.isEngineAvailable(player));

                // Ordinal of the stored default engine. It is compared with each listed engine to
                // find the position to preselect.
                int currentIndex = AppPreferences.getDefaultPlayer(context).ordinal();

                // Three arrays sized to the filtered list feed the choice page. Index i holds the
                // title, description and icon of players[i].
                String[] stringTitles = new String[players.length];
                String[] stringDescription = new String[players.length];
                int[] stringIcons = new int[players.length];
                // If the stored engine is not among the available ones, no position matches and
                // the first entry stays preselected.
                int indexSelected = 0;
                int i = 0;
                for (player.core.engine.PlayerType player : players) {
                    stringTitles[i] = player.getFullNameMediaPlayer(context);
                    stringDescription[i] = player.getDescriptionNameMediaPlayer(context);

                    // Example: with engines of ordinals 0, 2 and 3 listed and ordinal 2 stored,
                    // indexSelected becomes 1.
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
                // The listener receives a position in the filtered list, so players must stay the
                // same array that built the options.
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle more) {
                        // players[value] turns the position back into the engine. After storing
                        // it, a reset-player broadcast is sent through ActivityMain.
                        AppPreferences.setDefaultPlayer(context, players[value]);
                        ActivityMain.sendResetPlayerBroadcast(context);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 6:
                // Voice preference toggle. The current boolean preselects the option, choice 0
                // stores true and any other choice stores false. The on/off label updates in
                // onResume on return.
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
            // Web-browser settings live on a nested page, so nothing is stored from this click.
            case 8:
                BaseGuidedFragment.add(getFragmentManager(), new WebBrowserSettingsFragment());
                break;
            case 10:
                // EPG language toggle. It reads isLocalEpg to preselect and writes the first
                // option as true through setLocalEpg.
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
            // Return-to-group toggle on the navigation page. isFocusFullList provides the
            // preselected state and setFocusFullList stores the pick.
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
            // Aspect mode choice. The options, descriptions and icons come from AspectNames, and
            // the stored mode's ordinal preselects. The list order must follow the aspect enum
            // order for getInstance(value) to map the choice back to the same mode.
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
                        AppPreferences.setDefaultAspectMode(context, AspectNames.getInstance(value));
                        // After saving, an aspect broadcast is sent through ActivityMain, using
                        // the activity current when the choice is made.
                        ActivityMain.sendAspectBroadcast(getActivity());
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            case 13:
                // xsplit records the split-playlist flag when the dialog opens. The listener
                // writes only when the pick differs from it. Example: with the flag true, choice 0
                // writes nothing and choice 1 writes false.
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
                        if (xsplit != (value == 0))
                            AppPreferences.setSplitPlaylist(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            // Screenshot toggle, backed by the LcPreference flag through isLcPreferenceEnabled and
            // setLcPreference.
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
            // Play-last-channel toggle, stored through setPlayLastChannel.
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
            // Time zone uses a dedicated picker instead of a ChoiceFragment. The selected zone
            // string is stored and later shown by onResume through getTimeZoneDisplay.
            case 18:
                TimeZoneFragment pickerFragment = TimeZoneFragment.newInstance();
                pickerFragment.setListener(new TimeZoneFragment.ZoneListener() {
                    @Override
                    public void onSelected(String value) {
                        // getActivity() is read when the zone is picked, not when the picker was
                        // opened.
                        AppPreferences.setTimeZone(getActivity(), value);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), pickerFragment);
                break;
            // Remote-button modes are set on their own page.
            case 19:
                BaseGuidedFragment.add(getFragmentManager(), new NavigationSettingsStep());
                break;
            // AC3 toggle. setEnableAc3 stores true for the first option.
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
            // Black-screen choice. UrlUtils.indexOf, given 0 as its third argument, finds the
            // stored value's position to preselect. The listener maps the picked index back
            // through the same array.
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
                        UrlUtils.indexOf(blackScreenValues, AppPreferences.getBlackScreen(context), 0), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        // Example: picking the last option stores 0, and picking the first stores
                        // 1.
                        AppPreferences.setBlackScreen(context, blackScreenValues[value]);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            // Age-limit choice. It shows ageLimitOptions.second and stores the key at the same
            // position in ageLimitOptions.first, so both arrays must share length and order.
            case 21:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_region_title), getResources().getString(R.string.setting_region_agelimit_title), getResources().getString(R.string.setting_region_agelimit_title_description), getResources().getString(R.string.setting_region_agelimit_content_description),
                        R.drawable.ic_guideaction_agelimitsystem,
                        null,
                        ageLimitOptions.second,
                        UrlUtils.indexOf(ageLimitOptions.first, AppPreferences.getAgeLimitSystem(context), 0), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setAgeLimitSystem(context, ageLimitOptions.first[value]);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            // Player user agent, edited as free text. validate accepts anything, including an
            // empty string.
            case 38:
                final String title = context.getString(R.string.setting_player_useragent_title);
                final String desc = context.getString(R.string.setting_player_useragent_title_description);
                DialogHelper.showInputDialog(context, title, desc, "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), AppPreferences.getPlayerUserAgent(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        // Stores the text, then reads it back to build the description. An empty
                        // value shows the by_build label. The next onResume rewrites this row from
                        // getBuildLabel instead.
                        AppPreferences.setPlayerUserAgent(getActivity(), value);
                        String pref = AppPreferences.getPlayerUserAgent(getActivity());
                        action.setDescription(TextUtils.isEmpty(pref) ? getString(R.string.by_build) : pref);
                        // notifyActionChanged redraws only this row. It is located by id because
                        // its position depends on which rows config allowed.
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
            // HTTP timeout, entered as a number. validate accepts any text, so parsing is checked
            // only in submit.
            case 22:
                final String titleHttpTimeout = context.getString(R.string.setting_base_httptimeout_title);
                final String descHttpTimeout = context.getString(R.string.setting_base_httptimeout_title_desctiption);
                DialogHelper.showInputDialog(context, titleHttpTimeout, descHttpTimeout, "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), AppPreferences.getHttpTimeout(getActivity()).toString(), InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        try {
                            // Text that is non-numeric or outside the int range throws
                            // NumberFormatException here. The catch below prints it and leaves the
                            // stored timeout and the description unchanged.
                            int inputTimeout = Integer.parseInt(value);
                            AppPreferences.setHttpTimeout(context, inputTimeout);

                            // The description is refreshed from the stored value, not the typed
                            // text, so it shows whatever setHttpTimeout kept.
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
            // Data-page rows each open a fragment from its factory. Row 28 also gets
            // updateActionAlpha through refreshIfAdded on each resume.
            case 28:
                BaseGuidedFragment.add(getFragmentManager(), RefreshSettingsFragment.newInstance());
                break;
            case 29:
                BaseGuidedFragment.add(getFragmentManager(), ClearDataFragment.newInstance());
                break;
            case 30:
                BaseGuidedFragment.add(getFragmentManager(), DeleteDataFragment.newInstance());
                break;
            case 31:
                BaseGuidedFragment.add(getFragmentManager(), ParserSettingsFragment.newInstance());
                break;
            // Font settings have their own hub of nested steps.
            case 33:
                BaseGuidedFragment.add(getFragmentManager(), new FontsStep());
                break;
            // Info-icon toggles live in InterfaceSettingsStep.
            case 37:
                BaseGuidedFragment.add(getFragmentManager(), new InterfaceSettingsStep());
                break;
            // Date and time display options.
            case 40:
                BaseGuidedFragment.add(getFragmentManager(), new DateTimeSettingsFragment());
                break;
            // Screens hub, leading to main-screen and channel settings.
            case 42:
                BaseGuidedFragment.add(getFragmentManager(), new ScreensSettingsFragment2());
                break;
            // Menu transparency choice page.
            case 43:
                BaseGuidedFragment.add(getFragmentManager(), new TransparentFragment());
                break;
            // EPG depth hub: past, future, slicing and next EPG.
            case 44:
                BaseGuidedFragment.add(getFragmentManager(), new EpgDepthSettingsFragment());
                break;
            // Local EPG region selection.
            case 46:
                BaseGuidedFragment.add(getFragmentManager(), RegionSettingsFragment.newInstance());
                break;
            // Restart-channel toggle. Its header icon here is ic_settings_player, not the relaunch
            // icon used on the row.
            case 47:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_player_title),
                        getResources().getString(R.string.setting_player_restartchannel_title),
                        getResources().getString(R.string.setting_player_restartchannel_title_description),
                        getResources().getString(R.string.setting_player_restartchannel_content_description),
                        R.drawable.ic_settings_player, null, AppPreferences.isDefPlayerReconnect(context), null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle data) {
                        AppPreferences.setDefPlayerReconnect(context, value == 0);
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            // The stored language code is looked up in languageValues. A negative result is
            // replaced by 0 in the call below, so the first entry is preselected.
            case 25:
                int currentLanguageIndex = UrlUtils.indexOf(languageValues, AppPreferences.getLang(context), 0);
                // Labels and descriptions are loaded again from resources here. The picked index
                // is mapped back through languageValues, so set_language, set_language_description
                // and set_language_values must line up.
                newFragment = ChoiceFragment.newInstance(
                        getString(R.string.setting_region_title),
                        getString(R.string.setting_region_applanguage_title),
                        getString(R.string.setting_region_applanguage_title_description),
                        getString(R.string.setting_region_applanguage_content_description),
                        R.drawable.ic_guideaction_language, null, getResources().getStringArray(R.array.set_language), getResources().getStringArray(R.array.set_language_description), languageIcons, currentLanguageIndex > 0 ? currentLanguageIndex : 0, null);
                newFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int value, Bundle more) {
                        AppPreferences.setLang(context, languageValues[value]);
                        // DeviceInfo.restartApp runs right after the language code is stored, with
                        // the activity current at that moment.
                        DeviceInfo.restartApp(getActivity());
                    }
                });
                BaseGuidedFragment.add(getFragmentManager(), newFragment);
                break;
            // NTP server, as free text with no validation. The typed value becomes the row
            // description directly, without being read back.
            case 50:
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
            // Email entry uses an email keyboard without suggestions and is prefilled from the raw
            // preference, not from getEmail, so an unset address starts empty.
            case 39:
                DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_emaillogcat_email_title), context.getString(R.string.setting_emaillogcat_email_description), "", context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel), AppPreferences.getStringPref(getActivity(), "email", ""), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        // Rejects empty input and anything Patterns.EMAIL_ADDRESS does not match.
                        // It shows an error toast and returns false, keeping the dialog's submit
                        // from running.
                        boolean result = !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
                        if (!result) {
                            ToastUtils.showError(context, R.string.toast_notvalid_email);
                        }
                        return result;
                    }

                    @Override
                    public void submit(String value) {
                        AppPreferences.writeString(getActivity(), "email", value);
                        // The description is rebuilt through getEmail, which reads back the
                        // address just written.
                        findActionById(39L).setDescription(getEmail());
                        notifyActionChanged(findActionPositionById(39L));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // Check-connection URL. validate accepts a URL or an empty string and shows a toast
            // otherwise.
            case 51:
                DialogHelper.showInputDialog(context, context.getString(R.string.checkconnection_title_url), context.getString(R.string.checkconnection_title_url), "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), AppPreferences.getCheckConnectionUrl(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        if (UrlUtils.isUrl(value) || value.isEmpty()) {
                            return true;
                        } else {
                            ToastUtils.showErrorText(getActivity(), getString(R.string.toast_notvalid_url));
                            return false;
                        }
                    }

                    @Override
                    public void submit(String value) {
                        // submit repeats the same test before storing. It then updates the row and
                        // schedules a new ConnectionLinkCheckerWork check; an empty value is
                        // stored and rescheduled too.
                        if (UrlUtils.isUrl(value) || value.isEmpty()) {
                            AppPreferences.setCheckConnectionUrl(getActivity(), value);
                            action.setDescription(value);
                            notifyActionChanged(findActionPositionById(action.getId()));
                            ConnectionLinkCheckerWork.scheduleCheck();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // Connection-check toggle. Choice 0 stores true and schedules the worker. Any other
            // choice stores false and cancels it, so the flag and the scheduled work change
            // together.
            case 52:
                newFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_region_title),
                        getResources().getString(R.string.checkconnection_gen_title),
                        getResources().getString(R.string.checkconnection_gen_title_description),
                        getResources().getString(R.string.checkconnection_content_description),
                        R.drawable.ic_guideaction_checkconnection, null, AppPreferences.getCheckConnectionGen(context), null);
                newFragment.setChoiceListener((value, more) -> {
                    AppPreferences.setCheckConnectionGen(context, value == 0);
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

    /**
     * Rewrites the description of every row this class may have built. Each update sits behind a
     * lookup, so rows absent on the current mode are skipped. It runs on first display and again
     * when the page returns after a pushed choice page, which is how a new value appears here.
     */
    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();

        GuidedAction action;

        // Row 25 exists only on the region page. The index from UrlUtils.indexOf goes straight
        // into languageLabels, so it must fall inside that array.
        if (findActionById(25L) != null) {
            int index = UrlUtils.indexOf(languageValues, AppPreferences.getLang(context), 0);
            findActionById(25L).setDescription(languageLabels[index]);
            notifyActionChanged(findActionPositionById(25L));
        }

        action = findActionById(6L);
        if (action != null) {
            // On/off label pattern, repeated for the toggles below: index 0 when the preference is
            // true and 1 when it is false.
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isVoicePreferred(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(6L));
        }

        action = findActionById(10L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isLocalEpg(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(10L));
        }

        // The local-EPG row shows a fixed explanatory string, not a stored value.
        action = findActionById(46L);
        if (action != null) {
            action.setDescription(getString(R.string.setting_region_epglocal_title_description));
            notifyActionChanged(findActionPositionById(46L));
        }

        action = findActionById(20L);
        if (action != null) {
            // Shows the name at the stored value's position. Example: a stored 0 gives index 5,
            // the off name.
            int index = UrlUtils.indexOf(blackScreenValues, AppPreferences.getBlackScreen(context), 0);
            action.setDescription(blackScreenNames[index]);
            notifyActionChanged(findActionPositionById(20L));
        }

        action = findActionById(11L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isFocusFullList(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(11L));
        }

        // The default-player row shows the full engine name of the stored player. It does not
        // check the available-engine filter used by the click handler.
        action = findActionById(2L);
        if (action != null) {
            action.setDescription(AppPreferences.getDefaultPlayer(context).getFullNameMediaPlayer(context));
            notifyActionChanged(findActionPositionById(2L));
        }

        // The aspect row shows AspectNames' label for the stored mode.
        action = findActionById(12L);
        if (action != null) {
            action.setDescription(AspectNames.getAspectName(context, AppPreferences.getAspectMode(context)));
            notifyActionChanged(findActionPositionById(12L));
        }

        action = findActionById(13L);
        // Refreshed only when AppConfig.isSplitPlaylistVisible holds. Otherwise the row keeps the
        // state it was built with.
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

        // Time zone, displayed through getTimeZoneDisplay, the same text used when the row was
        // built.
        action = findActionById(18L);
        if (action != null) {
            action.setDescription(AppPreferences.getTimeZoneDisplay(context));
            notifyActionChanged(findActionPositionById(18L));
        }

        action = findActionById(21L);
        if (action != null) {
            // Same key-to-label lookup as the choice page: the stored system key is found in
            // ageLimitOptions.first, and the label at that index is shown.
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

        // The player user-agent row shows getBuildLabel on resume. After a save, the submit
        // handler shows the typed agent or by_build instead, until the next resume.
        action = findActionById(38L);
        if (action != null) {
            action.setDescription(AppPreferences.getBuildLabel(context));
            notifyActionChanged(findActionPositionById(38L));
        }
        // Email row, shown only if such a row exists. The text comes from getEmail, so an unset
        // address shows not_define.
        if (findActionById(39L) != null) {
            findActionById(39L).setDescription(getEmail());
            notifyActionChanged(findActionPositionById(39L));
        }
        // The NTP row shows the stored server, replacing the nodata placeholder set at build time.
        action = findActionById(50L);
        if (action != null) {
            action.setDescription(AppPreferences.getNtpServer(getActivity()));
            notifyActionChanged(findActionPositionById(50L));
        }
        action = findActionById(52L);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[!AppPreferences.getCheckConnectionGen(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(52L));
        }
        // The check URL row shows the stored URL, replacing its nodata placeholder.
        action = findActionById(51L);
        if (action != null) {
            action.setDescription(AppPreferences.getCheckConnectionUrl(getActivity()));
            notifyActionChanged(findActionPositionById(51L));
        }

        // These run after all descriptions are set. refreshActions receives the shared id list,
        // and refreshIfAdded handles the data-page refresh row.
        refreshActions(actionIds);
        refreshIfAdded();
    }

    /**
     * The content description is set on each start from the mode, through the same mapping used
     * for the guidance.
     */
    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(getContentDescriptionRes());
    }

    // Maps a stored EPG priority key to its display label; unknown keys are returned as they are.
    private static String describePriority(Context context, String str) {
        // A null context returns the key unchanged. The first switch turns a key into a number and
        // the second picks the label. Keys not listed keep -1, fall out of the second switch and
        // are returned raw. Example: "bysmaller" gives 4 and the priority_min label. With a
        // non-null context, a null key throws NullPointerException, because a switch on a String
        // dereferences it.
        if (context != null) {
            int i2 = -1;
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

    /**
     * Factory that stores the page number under "mode", the key every helper here reads with a
     * default of 100. A number without a case, such as 105, produces the base page.
     */
    public static InterfaceSettingsFragment newInstance(int i) {
        InterfaceSettingsFragment settingsInterfaceFragment = new InterfaceSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", i);
        settingsInterfaceFragment.setArguments(bundle);
        return settingsInterfaceFragment;
    }

    /**
     * Next-EPG sub-page with two yes/no rows: id 1 for the channel option and id 2 for the info
     * option. Each row is shown by one AppConfig flag and enabled by another.
     */
    public static class NextEpgFragment extends SettingsGuidedFragment {

        /**
         * Both toggle ids, handed to refreshActions after the descriptions are set.
         */
        private int[] actionIds = new int[]{1, 2};

        /**
         * Sets each row's on/off label from AppPreferences when the row exists, then refreshes
         * both ids. Only onResume calls it, so a choice shows once this page resumes.
         */
        private void updateDescriptions() {

            Context context = getActivity();

            GuidedAction action;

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

            // Default chevron code 0 for every row on this page; no per-id mapping is made.
            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
            stylist.setDefaultChevron(0);

            actions.add(ApplicationBase.buildVersionAction(context));

            // A row can be visible but disabled. hasNext and enabled both follow the enabled flag,
            // so a disabled row shows no next indicator and ignores clicks.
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

            // Each listener below stores choice 0 as true. Descriptions wait for onResume on
            // return.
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

                    // Writes the channel next-EPG flag; any choice other than 0 stores false.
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

                    // Same pattern for the info next-EPG flag.
                    choiceFragment.setChoiceListener(((choice, _bundle) -> AppPreferences.setShowChannelNextEpgInfo(context, choice == 0)));
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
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

            setDescriptionRes(R.string.setting_interface_showepg_next_content_description);
        }
    }

    /**
     * Future EPG window page. Row 1 picks the priority key and row 2 edits the window length in
     * hours. The preference is read in milliseconds and written in seconds, so the hour value is
     * converted both ways.
     */
    public static class FutureEpgFragment extends SettingsGuidedFragment {

        /**
         * Row 2 shows whole hours by integer division of the stored milliseconds: 259200000 ms
         * shows 72, and any part of an hour is dropped. Row 1 shows the label describePriority
         * finds for the stored key.
         */
        private void updateDescriptions() {

            Context context = getActivity();

            GuidedAction action;

            action = findActionById(2);
            if (action != null) {
                action.setDescription(String.valueOf(AppPreferences.getDepthEpgFutureMillis(context) / 3600000L));
                notifyActionChanged(findActionPositionById(2));
            }
            action = findActionById(1);
            if (action != null) {
                action.setDescription(describePriority(context, AppPreferences.getDepthEpgFuturePriority(context)));
                notifyActionChanged(findActionPositionById(1));
            }
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            Context context = getActivity();

            // Default chevron code 1 covers row 2, the dialog row. Row 1, which opens a choice
            // page, is mapped to 0 just below.
            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
            stylist.setDefaultChevron(1);
            stylist.mapChevronToActions(0, new int[]{1});

            actions.add(ApplicationBase.buildVersionAction(context));

            // The priority row is shown and enabled by separate flags. hasNext follows enabled, so
            // a disabled row shows no next indicator.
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
                    // Shows depthEpgPriorityNames and preselects the stored key's position in
                    // epgSortValues. A key outside that list gives -1. The lambda rebuilds
                    // epgSortValues and stores the entry at the chosen position.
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
                        AppPreferences.setDepthEpgFuturePriority(context, epgSortValues(context).get(choice));
                        // updateDescriptions runs at once, so the row changes without waiting for
                        // onResume.
                        updateDescriptions();
                    }));
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
                    break;
                case 2:
                    // The dialog opens with the current window in whole hours, the same number row
                    // 2 displays.
                    DialogHelper.showInputDialog(context,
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
                                    try {
                                        // Example: 48 gives 172800000 ms, and 172800 seconds are
                                        // stored. Text that fails Long.parseLong is caught below
                                        // and nothing is stored.
                                        long period = Long.parseLong(value);
                                        long millis = period * 3600000L;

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

    /**
     * Past (archive) EPG window page, built like FutureEpgFragment but with the archive labels and
     * catchupSortValues. When the window grows, its period handler can also clear EPG sources and
     * restart the EPG checker.
     */
    public static class PastEpgFragment extends SettingsGuidedFragment {

        /**
         * Row 2 shows whole hours of the stored past window, and row 1 the label for the stored
         * archive priority key.
         */
        private void updateDescriptions() {

            Context context = getActivity();

            GuidedAction action;

            action = findActionById(2);
            if (action != null) {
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
            // Same chevron layout as the future page: default 1, and 0 for the priority row.
            stylist.setDefaultChevron(1);
            stylist.mapChevronToActions(0, new int[]{1});

            actions.add(ApplicationBase.buildVersionAction(context));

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
                    // Shows the archive labels and preselects the stored key's position in
                    // catchupSortValues, which is -1 when absent. The listener stores the key at
                    // the chosen position and refreshes the rows at once.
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
                        AppPreferences.setDepthEpgPastPriority(context, catchupSortValues(context).get(choice));
                        updateDescriptions();
                    }));
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);

                    break;
                case 2:
                    DialogHelper.showInputDialog(context,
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
                                    try {
                                        // The value equals the hours times 3600; for example, 24
                                        // gives 86400.
                                        long period = Long.parseLong(value);
                                        long seconds = period * 3600000L / 1000L;

                                        // A reload happens only when the window gets longer and no
                                        // EPG load is running. Example: stored 24 hours (86400 s),
                                        // typed 48: 172800 > 86400, so sources are cleared and the
                                        // checker is started. Shortening the window only stores
                                        // the new value.
                                        if (seconds > AppPreferences.getDepthEpgPastMillis(context) / 1000 && !AppPreferences.isLoadingEpg(context)) {
                                            /** redownload epg with changed timings. */
                                            EpgDatabase.clearEpgSources(context);
                                            EpgDatabase.startEpgChecker(getActivity());
                                        }
                                        // The save comes after the comparison, so the test above
                                        // reads the old window. Swapping the two would make the
                                        // growth check compare the new value with itself.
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

    /**
     * EPG depth hub. Rows open the past page (1) and the future page (2), edit slicing minutes in
     * a dialog (3), and open the next-EPG page (4). Rows 1 to 3 are shown by availability flags
     * and enabled by separate enabled flags.
     */
    public static class EpgDepthSettingsFragment extends SettingsGuidedFragment {

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final FragmentActivity context = getActivity();
            TvActionsStylist guidedActionsStylist = (TvActionsStylist) getGuidedActionsStylist();
            // Default chevron code 1 applies to rows 3 and 4; rows 1 and 2 are given code 0 in two
            // separate calls.
            guidedActionsStylist.setDefaultChevron(1);
            guidedActionsStylist.mapChevronToActions(0, new int[]{1});
            guidedActionsStylist.mapChevronToActions(0, new int[]{2});
            actions.add(
                    ApplicationBase.buildVersionAction(context)
            );
            if (AppConfig.isEpgPastDepthAvailable()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg_past))
                        .title(getResources().getString(R.string.setting_interface_depthepgpast_title))
                        .hasNext(AppConfig.isPastEpgEnabled())
                        .enabled(AppConfig.isPastEpgEnabled())
                        .build());
            }

            if (AppConfig.isEpgFutureDepthAvailable()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg_future))
                        .title(getResources().getString(R.string.setting_interface_depthepgfuture_title))
                        .hasNext(AppConfig.isFutureEpgEnabled())
                        .enabled(AppConfig.isFutureEpgEnabled())
                        .build());
            }
            if (AppConfig.isEpgSlicingAvailable()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_epg_slicing))
                        .title(getResources().getString(R.string.setting_interface_epgslicing_title))
                        .hasNext(AppConfig.isEpgSlicingEnabled())
                        .enabled(AppConfig.isEpgSlicingEnabled())
                        .build());
            }
            // Row 4 appears when either next-EPG flag is set, and it is always enabled.
            if (AppConfig.isShowEpgNext() || AppConfig.isShowEpgNextOption()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(4L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg))
                        .title(getResources().getString(R.string.setting_interface_showepg_next_title))
                        .hasNext(true)
                        .enabled(true)
                        .build());
            }
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getString(R.string.setting_interface_depthepg_title),
                    getString(R.string.setting_interface_depthepg_title_description),
                    getString(R.string.setting_interface_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_depth_epg)
            );
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            switch ((int) action.getId()) {
                case 1:
                    BaseGuidedFragment.add(getFragmentManager(), new PastEpgFragment());
                    break;
                case 2:
                    BaseGuidedFragment.add(getFragmentManager(), new FutureEpgFragment());
                    break;
                case 3:
                    // The slicing value is edited in minutes: the stored milliseconds are divided
                    // by 60000 for display.
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_interface_epgslicing_title),
                            context.getString(R.string.setting_interface_epgslicing_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(AppPreferences.getEmptyEpgMillis(context) / 60000L),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public void submit(String value) {
                                    try {
                                        long val = Long.parseLong(value);
                                        // val * 60 * 1000 / 1000 equals val * 60, so 30 minutes
                                        // stores 1800 seconds. onResume is then called directly to
                                        // redraw row 3 without waiting for the lifecycle.
                                        AppPreferences.setEmptyEpgSec(context, val * 60 * 1000 / 1000L);
                                        onResume();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }
                            });
                    break;
                case 4:
                    BaseGuidedFragment.add(getFragmentManager(), new NextEpgFragment());
                    break;
            }
        }

        /**
         * Only row 3 gets a value description here; the other rows keep their built state.
         */
        @Override
        public void onResume() {
            super.onResume();
            Context context = getActivity();

            GuidedAction action;

            findActionById(1L);
            action = findActionById(3L);
            if (action != null) {
                action.setDescription(String.valueOf(AppPreferences.getEmptyEpgMillis(context) / 60000L));
                notifyActionChanged(findActionPositionById(3L));
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_interface_depthepg_content_description);
        }
    }

    /**
     * Fonts hub with up to five rows, each opening a nested step: interface (1), title (2),
     * subtitle (3), description title (4) and description (5). Rows 1 and 5 appear when either of
     * their two AppConfig flags is set. Their nested steps then build only the rows each flag
     * allows.
     */
    public static class FontsStep extends SettingsGuidedFragment {
        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_interface_fonts_content_description);
        }

        @Override
        @NonNull
        public Guidance onCreateGuidance(Bundle savedInstanceState) {
            Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_title), getString(R.string.setting_interface_fonts_title_description),
                    getString(R.string.setting_interface_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts));
            return mainGuidance;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            actions.add(ApplicationBase.buildVersionAction(activity));

            // Row 1 is built if uppercase or wide is available for interface text, so the nested
            // step is never empty of toggles.
            if (AppConfig.isInterfaceUpperCaseAvailable() || AppConfig.isInterfaceWideAvailable()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_interface))
                        .title(getResources().getString(R.string.setting_interface_fonts_interface_title))
                        .description(getResources().getString(R.string.setting_interface_fonts_interface_title_description))
                        .hasNext(true)
                        .build()
                );
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_interface))
                    .title(getResources().getString(R.string.setting_interface_fonts_title_title))
                    .description(getResources().getString(R.string.setting_interface_fonts_title_title_description))
                    .hasNext(true)
                    .build()
            );

            actions.add(new GuidedAction.Builder(activity)
                    .id(3L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_interface))
                    .title(getResources().getString(R.string.setting_interface_fonts_subtitle_title))
                    .description(getResources().getString(R.string.setting_interface_fonts_subtitle_title_description))
                    .hasNext(true)
                    .build()
            );

            actions.add(new GuidedAction.Builder(activity)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_description))
                    .title(getResources().getString(R.string.setting_interface_fonts_desctitle_title))
                    .description(getResources().getString(R.string.setting_interface_fonts_desctitle_title_description))
                    .hasNext(true)
                    .build()
            );

            if (AppConfig.isDescWideAvailable() || AppConfig.isDescUpperCaseAvailable()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(5L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_description))
                        .title(getResources().getString(R.string.setting_interface_fonts_description_title))
                        .description(getResources().getString(R.string.setting_interface_fonts_description_title_description))
                        .hasNext(true)
                        .build()
                );
            }
        }

        /**
         * Each id pushes a fresh nested step, and that step reads its own preferences on resume.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            switch ((int)action.getId()) {
                case 1:
                    BaseGuidedFragment.add(getFragmentManager(), new InterfaceFontsStep());
                    break;
                case 2:
                    BaseGuidedFragment.add(getFragmentManager(), new TitleFontsStep());
                    break;
                case 3:
                    BaseGuidedFragment.add(getFragmentManager(), new SubtitleFontsStep());
                    break;
                case 4:
                    BaseGuidedFragment.add(getFragmentManager(), new DescriptionTitleFontsStep());
                    break;
                case 5:
                    BaseGuidedFragment.add(getFragmentManager(), new DescriptionFontsStep());
                    break;
            }
        }

        /**
         * Interface-text toggles, uppercase (10) and wide (11). Each is built only when its
         * AppConfig flag is set, so onResume null-checks both.
         */
        public static class InterfaceFontsStep extends SettingsGuidedFragment {
            /**
             * Both toggle ids, passed to refreshActions after the labels are set.
             */
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                setDescriptionRes(R.string.setting_interface_fonts_interface_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_interface_title), getString(R.string.setting_interface_fonts_interface_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_interface));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                if (AppConfig.isInterfaceUpperCaseAvailable())
                    actions.add(new GuidedAction.Builder(activity)
                            .id(10L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                            .title(getResources().getString(R.string.setting_interface_fonts_interfaceuppercase_title))
                            .hasNext(true)
                            .build()
                    );

                if (AppConfig.isInterfaceWideAvailable())
                    actions.add(new GuidedAction.Builder(activity)
                            .id(11L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                            .title(getResources().getString(R.string.setting_interface_fonts_interfacestylewide_title))
                            .hasNext(true)
                            .build()
                    );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                final Context context = getActivity();

                switch ((int)action.getId()) {
                    case 10:
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_interface_title),
                                getResources().getString(R.string.setting_interface_fonts_interfaceuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_interfaceuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_interfaceuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isUpperCase(context),
                                null
                        );
                        uppercaseFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle arguments) {
                                // 0 == choice stores true for the first option, as in the other
                                // yes/no listeners.
                                AppPreferences.setUpperCase(context, 0 == choice);
                            }
                        });
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                        break;

                    case 11:
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_interface_title),
                                getResources().getString(R.string.setting_interface_fonts_interfacestylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_interfacestylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_interfacestylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isWideText(context),
                                null
                        );
                        widestyleFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle arguments) {
                                AppPreferences.setWideText(context, 0 == choice);
                            }
                        });
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                        break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                if (findActionById(10L) != null) {
                    // Label index 0 for true and 1 for false, written here as flag ? 0 : 1.
                    findActionById(10L).setDescription(UiConstants.onOffLabels()[AppPreferences.isUpperCase(activity) ? 0 : 1]);
                    notifyActionChanged(findActionPositionById(10L));
                }

                if (findActionById(11L) != null) {
                    findActionById(11L).setDescription(UiConstants.onOffLabels()[AppPreferences.isWideText(activity) ? 0 : 1]);
                    notifyActionChanged(findActionPositionById(11L));
                }

                refreshActions(optionIds);
            }
        }

        /**
         * Title-text toggles, uppercase (10) and wide (11), built with no config gates.
         */
        public static class TitleFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                setDescriptionRes(R.string.setting_interface_fonts_title_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_title_title), getString(R.string.setting_interface_fonts_title_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_interface));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                actions.add(new GuidedAction.Builder(activity)
                        .id(10L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                        .title(getResources().getString(R.string.setting_interface_fonts_titleuppercase_title))
                        .hasNext(true)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(11L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                        .title(getResources().getString(R.string.setting_interface_fonts_titlestylewide_title))
                        .hasNext(true)
                        .build()
                );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                final Context context = getActivity();

                switch ((int)action.getId()) {
                    case 10: {
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_title_title),
                                getResources().getString(R.string.setting_interface_fonts_titleuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_titleuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_titleuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isUpperCaseTitle(context),
                                null
                        );
                        uppercaseFragment.setChoiceListener((choice, arguments) -> AppPreferences.setUpperCaseTitle(context, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                    }
                    break;

                    case 11: {
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_title_title),
                                getResources().getString(R.string.setting_interface_fonts_titlestylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_titlestylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_titlestylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isWideTextTitle(context),
                                null
                        );
                        widestyleFragment.setChoiceListener((choice, arguments) -> AppPreferences.setWideTextTitle(context, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                    }
                    break;
                }
            }

            /**
             * onCreateActions adds rows 10 and 11 on every build, so these lookups find them
             * without null checks.
             */
            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                findActionById(10L).setDescription(UiConstants.onOffLabels()[AppPreferences.isUpperCaseTitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));

                findActionById(11L).setDescription(UiConstants.onOffLabels()[AppPreferences.isWideTextTitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(11L));

                refreshActions(optionIds);
            }
        }

        /**
         * Subtitle-text toggles, uppercase (10) and wide (11), built on every build. onResume
         * therefore reads both rows directly.
         */
        public static class SubtitleFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                setDescriptionRes(R.string.setting_interface_fonts_title_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_subtitle_title), getString(R.string.setting_interface_fonts_subtitle_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_interface));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                actions.add(new GuidedAction.Builder(activity)
                        .id(10L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                        .title(getResources().getString(R.string.setting_interface_fonts_subtitleuppercase_title))
                        .hasNext(true)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(11L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                        .title(getResources().getString(R.string.setting_interface_fonts_subtitlestylewide_title))
                        .hasNext(true)
                        .build()
                );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                final Context context = getActivity();

                switch ((int)action.getId()) {
                    case 10: {
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_subtitle_title),
                                getResources().getString(R.string.setting_interface_fonts_subtitleuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_subtitleuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_subtitleuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isUpperCaseSubtitle(context),
                                null
                        );
                        // Stores the subtitle uppercase flag; choice 0 means true.
                        uppercaseFragment.setChoiceListener((choice, arguments) -> AppPreferences.setUpperCaseSubtitle(context, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                    }
                    break;

                    case 11: {
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_subtitle_title),
                                getResources().getString(R.string.setting_interface_fonts_subtitlestylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_subtitlestylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_subtitlestylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isWideTextSubtitle(context),
                                null
                        );
                        widestyleFragment.setChoiceListener((choice, arguments) -> AppPreferences.setWideTextSubtitle(context, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                    }
                    break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                findActionById(10L).setDescription(UiConstants.onOffLabels()[AppPreferences.isUpperCaseSubtitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));

                findActionById(11L).setDescription(UiConstants.onOffLabels()[AppPreferences.isWideTextSubtitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(11L));

                refreshActions(optionIds);
            }
        }

        /**
         * Description-title toggles, uppercase (10) and wide (11), always built. onResume relies
         * on their presence.
         */
        public static class DescriptionTitleFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                setDescriptionRes(R.string.setting_interface_fonts_title_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_desctitle_title), getString(R.string.setting_interface_fonts_desctitle_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_interface));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                actions.add(new GuidedAction.Builder(activity)
                        .id(10L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                        .title(getResources().getString(R.string.setting_interface_fonts_desctitleuppercase_title))
                        .hasNext(true)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(11L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                        .title(getResources().getString(R.string.setting_interface_fonts_desctitlestylewide_title))
                        .hasNext(true)
                        .build()
                );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                final Context activity = getActivity();

                switch ((int)action.getId()) {
                    case 10: {
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_desctitle_title),
                                getResources().getString(R.string.setting_interface_fonts_desctitleuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_desctitleuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_desctitleuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isUpperCaseDescriptionTitle(activity),
                                null
                        );
                        // The context variable is named activity here; the first option stores
                        // true.
                        uppercaseFragment.setChoiceListener((choice, arguments) -> AppPreferences.setUpperCaseDescriptionTitle(activity, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                    }
                    break;

                    case 11: {
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_desctitle_title),
                                getResources().getString(R.string.setting_interface_fonts_desctitlestylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_desctitlestylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_desctitlestylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isWideTextDescriptionTitle(activity),
                                null
                        );
                        widestyleFragment.setChoiceListener((choice, arguments) -> AppPreferences.setWideTextDescriptionTitle(activity, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                    }
                    break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                findActionById(10L).setDescription(UiConstants.onOffLabels()[AppPreferences.isUpperCaseDescriptionTitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));

                findActionById(11L).setDescription(UiConstants.onOffLabels()[AppPreferences.isWideTextDescriptionTitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(11L));

                refreshActions(optionIds);
            }
        }

        /**
         * Description-text toggles, each gated by its AppConfig flag, which is why onResume checks
         * for null.
         */
        public static class DescriptionFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                setDescriptionRes(R.string.setting_interface_fonts_description_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_description_title), getString(R.string.setting_interface_fonts_description_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_description));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                if (AppConfig.isDescUpperCaseAvailable())
                    actions.add(new GuidedAction.Builder(activity)
                            .id(10L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                            .title(getResources().getString(R.string.setting_interface_fonts_descriptionuppercase_title))
                            .hasNext(true)
                            .build()
                    );

                if (AppConfig.isDescWideAvailable())
                    actions.add(new GuidedAction.Builder(activity)
                            .id(11L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                            .title(getResources().getString(R.string.setting_interface_fonts_descriptionstylewide_title))
                            .hasNext(true)
                            .build()
                    );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                final Context context = getActivity();

                switch ((int)action.getId()) {
                    case 10: {
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_description_title),
                                getResources().getString(R.string.setting_interface_fonts_descriptionuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_descriptionuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_descriptionuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isDescUpperCase(context),
                                null
                        );
                        uppercaseFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle arguments) {
                                // Stores the description uppercase flag, with 0 as true.
                                AppPreferences.setDescUpperCase(context, 0 == choice);
                            }
                        });
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                    }
                    break;

                    case 11: {
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_description_title),
                                getResources().getString(R.string.setting_interface_fonts_descriptionstylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_descriptionstylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_descriptionstylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isDescWideText(context),
                                null
                        );
                        widestyleFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle arguments) {
                                AppPreferences.setDescWideText(context, 0 == choice);
                            }
                        });
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                    }
                    break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                if (findActionById(10L) != null) {
                    findActionById(10L).setDescription(UiConstants.onOffLabels()[AppPreferences.isDescUpperCase(activity) ? 0 : 1]);
                    notifyActionChanged(findActionPositionById(10L));
                }

                if (findActionById(11L) != null) {
                    findActionById(11L).setDescription(UiConstants.onOffLabels()[AppPreferences.isDescWideText(activity) ? 0 : 1]);
                    notifyActionChanged(findActionPositionById(11L));
                }

                refreshActions(optionIds);
            }
        }
    }

	/**
	 * Two yes/no rows for screen layouts: the EPG list (id 3) and EPG details (id 2). Each
	 * listener stores choice 0 as true, and onResume turns the flags back into on/off labels.
	 */
	public static class ScreensSettingsFragment extends SettingsGuidedFragment {

		/**
		 * Ids of both toggles, handed to refreshActions at the end of onResume.
		 */
		private int[] actionIds = new int[]{2, 3};

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			final Context context = getActivity();

			actions.add(ApplicationBase.buildVersionAction(context));

			// The row appears only when showEpgList is set. canChangeEpgList decides whether it can
			// be opened, and hasNext follows it so a disabled row shows no chevron.
			if (AppConfig.showEpgList()) {
				boolean enabled = AppConfig.canChangeEpgList();
				actions.add(new GuidedAction.Builder(context)
					.id(3L)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_listchannels))
					.title(getResources().getString(R.string.setting_interface_epglist_title))
					.hasNext(enabled)
					.enabled(enabled)
					.build());
			}

			// Same pattern as the list row: showEpgDetails shows it and canChangeEpgDetails enables
			// it. Because it is added second, the list row comes first even though its id is higher.
			if (AppConfig.showEpgDetails()) {
				boolean enabled = AppConfig.canChangeEpgDetails();
				actions.add(new GuidedAction.Builder(context)
					.id(2L)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_cardchannels))
					.title(getResources().getString(R.string.setting_interface_epgdetails_title))
					.hasNext(enabled)
					.enabled(enabled)
					.build());
			}
		}

		@Override
		@NonNull
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			return new GuidanceStylist.Guidance(
				getString(R.string.setting_interface_screens_title),
				getString(R.string.setting_interface_screens_title_description),
				getString(R.string.setting_interface_channels_title),
				AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_screens));
		}

		/**
		 * Each case builds a yes/no page preselected from the matching AppPreferences flag.
		 */
		@Override
		public void onGuidedActionClicked(GuidedAction action) {
			final Context context = getActivity();

			int id = (int) action.getId();

			switch (id) {
				case 3:
					ChoiceFragment listFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_screens_title),
						getResources().getString(R.string.setting_interface_epglist_title),
						getResources().getString(R.string.setting_interface_epglist_title_description),
						getResources().getString(R.string.setting_interface_epglist_content_description),
						R.drawable.ic_guideaction_listchannels, null, AppPreferences.isEpgList(context), null
					);
					listFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
						@Override
						public void onChoice(int choice, Bundle args) {
							AppPreferences.setEpgList(context, choice == 0);
						}
					});
					BaseGuidedFragment.add(getFragmentManager(), listFragment);
					break;
				case 2:
					ChoiceFragment slideshowFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_screens_title),
						getResources().getString(R.string.setting_interface_epgdetails_title),
						getResources().getString(R.string.setting_interface_epgdetails_title_description),
						getResources().getString(R.string.setting_interface_epgdetails_content_description),
						R.drawable.ic_guideaction_cardchannels, null, AppPreferences.isEpgDetails(context), null
					);
					slideshowFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
						@Override
						public void onChoice(int choice, Bundle args) {
							AppPreferences.setEpgDetails(context, choice == 0);
						}
					});
					BaseGuidedFragment.add(getFragmentManager(), slideshowFragment);
					break;
			}
		}

		/**
		 * Each label appears only if its row was built, matching the visibility flags used in
		 * onCreateActions.
		 */
		@Override
		public void onResume() {
			super.onResume();

			final Context context = getActivity();

			GuidedAction listAction = findActionById(3L);
			if (listAction != null) {
				listAction.setDescription(UiConstants.onOffLabels()[AppPreferences.isEpgList(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(3L));
			}

			GuidedAction slideshowAction = findActionById(2L);
			if (slideshowAction != null) {
				slideshowAction.setDescription(UiConstants.onOffLabels()[AppPreferences.isEpgDetails(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(2L));
			}

			refreshActions(actionIds);
		}

		@Override
		public void onStart() {
			super.onStart();
			setDescriptionRes(R.string.setting_interface_screens_content_description);
		}


	}

	/**
	 * Group-control page. It has toggles for grouping by source (2) and for showing the
	 * last-channels group (3), and a count (4) edited in a numeric dialog. All three rows are
	 * built without conditions.
	 */
	public static class ChannelGroupsFragment extends SettingsGuidedFragment {

		/**
		 * The two toggle ids; the count row 4 is redrawn separately in onResume.
		 */
		private int[] actionIds = new int[]{2, 3};

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			final Context context = getActivity();

			TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
			// Only the count row, which opens a dialog, gets chevron code 1.
			stylist.mapChevronToActions(1, new int[]{4});

			actions.add(ApplicationBase.buildVersionAction(context));

			actions.add(new GuidedAction.Builder(context)
				.id(2L)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_dots_channels))
				.title(getResources().getString(R.string.setting_interface_channels_groupsource_title))
				.hasNext(true)
				.build());

			actions.add(new GuidedAction.Builder(context)
				.id(3L)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_channels_last))
				.title(getResources().getString(R.string.setting_interface_channels_grouplast_title))
				.hasNext(true)
				.build());

			actions.add(new GuidedAction.Builder(context)
				.id(4L)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_channels_last))
				.title(getResources().getString(R.string.setting_interface_channels_grouplast_count_title))
				.editable(false)
				.build());
		}

		@Override
		@NonNull
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			return new GuidanceStylist.Guidance(
				getString(R.string.setting_interface_channels_groupcontrol_title),
				getString(R.string.setting_interface_channels_groupcontrol_title_description),
				getString(R.string.setting_interface_channels_title),
				AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_dots_channels));
		}

		@Override
		public void onGuidedActionClicked(GuidedAction action) {
			final Context context = getActivity();

			int id = (int) action.getId();
			switch (id) {
				case 3:
					ChoiceFragment groupControlFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_channels_groupcontrol_title),
						getResources().getString(R.string.setting_interface_channels_grouplast_title),
						getResources().getString(R.string.setting_interface_channels_grouplast_title_description),
						getResources().getString(R.string.setting_interface_channels_grouplast_content_description),
						R.drawable.ic_menu_channels_last, null, AppPreferences.isShowGroupLast(context), null
					);
					// Stores the last-group flag, with choice 0 as true.
					groupControlFragment.setChoiceListener((choice, args) -> AppPreferences.setShowGroupLast(context, choice == 0));
					BaseGuidedFragment.add(getFragmentManager(), groupControlFragment);
					break;
				case 2:
					ChoiceFragment groupSourceFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_channels_groupcontrol_title),
						getResources().getString(R.string.setting_interface_channels_groupsource_title),
						getResources().getString(R.string.setting_interface_channels_groupsource_title_description),
						getResources().getString(R.string.setting_interface_channels_groupsource_content_description),
						R.drawable.ic_menu_dots_channels, null, AppPreferences.isShowGroupByChannels(context), null
					);
					// Stores the group-by-channels flag, with choice 0 as true.
					groupSourceFragment.setChoiceListener((choice, args) -> AppPreferences.setShowGroupByChannels(context, choice == 0));
					BaseGuidedFragment.add(getFragmentManager(), groupSourceFragment);
					break;
				case 4:
					editGroupLastCount(context);
					break;
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			final Context context = getActivity();

			GuidedAction listAction = findActionById(3L);
			if (listAction != null) {
				listAction.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowGroupLast(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(3L));
			}

			GuidedAction slideshowAction = findActionById(2L);
			if (slideshowAction != null) {
				slideshowAction.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowGroupByChannels(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(2L));
			}

			GuidedAction groupLastCountAction = findActionById(4L);
			if (groupLastCountAction != null) {
				// The count is shown as its decimal string.
				groupLastCountAction.setDescription(String.valueOf(AppPreferences.getCountLastChannels(context)));
				notifyActionChanged(findActionPositionById(4L));
			}

			refreshActions(actionIds);
		}

		@Override
		public void onStart() {
			super.onStart();
			setDescriptionRes(R.string.setting_interface_screens_content_description);
		}

		/**
		 * Opens a numeric dialog prefilled with the current count. A value up to 100 is stored and
		 * shown. A larger number reopens the same dialog, so the user stays in it until entering
		 * an accepted value or cancelling. Text that does not parse as an int is caught, and
		 * nothing changes.
		 */
		private void editGroupLastCount(Context context) {
			DialogHelper.showInputDialog(
				context,
				context.getString(R.string.setting_interface_channels_grouplast_count_title),
				context.getString(R.string.setting_interface_channels_grouplast_count_title_description),
				"",
				context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
				AppPreferences.getCountLastChannels(getActivity()).toString(),//default value
				InputType.TYPE_CLASS_NUMBER,
				new DialogHelper.InputCallback() {
					@Override
					public void submit(String text) {
						try {
							int value = Integer.parseInt(text);
							// The check is an upper bound only: 100 is accepted and 101 reopens
							// the dialog. Zero and negative numbers pass it too.
							if (value <= 100) {
								AppPreferences.setLastChannelsCount(context, value);
								// The description is re-read from AppPreferences, so it shows
								// whatever setLastChannelsCount kept.
								findActionById(4L).setDescription(AppPreferences.getCountLastChannels(context).toString());
								notifyActionChanged(findActionPositionById(4L));
							} else {
								editGroupLastCount(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public boolean validate(String text) {
						return true;
					}

					@Override
					public void onCancel() {
					}
				}
			);
		}
	}

	/**
	 * Channels hub. It holds the screens page (2), the group-control page (1) and a toggle for the
	 * channel action button (3). Only the toggle has a value to show, so actionIds and onResume
	 * cover id 3 alone.
	 */
	public static class ChannelsFragment extends SettingsGuidedFragment {

		private int[] actionIds = new int[]{3};

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			final Context context = getActivity();

			actions.add(ApplicationBase.buildVersionAction(context));

			// The screens entry exists only when showScreensSettings is set, so id 2 may be absent
			// from this list.
			if (AppConfig.showScreensSettings()) {
				actions.add(new GuidedAction.Builder(context)
					.id(2L)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_screens))
					.title(getResources().getString(R.string.setting_interface_screens_title))
					.description(getResources().getString(R.string.setting_interface_screens_title_description))
					.hasNext(true)
					.build());
			}

			// The group-control row is built without conditions and comes after the optional
			// screens row.
			actions.add(new GuidedAction.Builder(context)
				.id(1L)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_dots_channels))
				.title(getResources().getString(R.string.setting_interface_channels_groupcontrol_title))
				.description(getResources().getString(R.string.setting_interface_channels_groupcontrol_title_description))
				.hasNext(true)
				.build());

			if (AppConfig.showChannelsButtonSettings()) {
				actions.add(new GuidedAction.Builder(context)
					.id(3L)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_dots_channels))
					.title(getResources().getString(R.string.setting_interface_channels_button_title))
					.description(getResources().getString(R.string.setting_interface_channels_button_title_description))
					.hasNext(true)
					.build());
			}
		}

		@Override
		@NonNull
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			return new GuidanceStylist.Guidance(
				getString(R.string.setting_interface_channels_title),
				getString(R.string.setting_interface_channels_title_description),
				getString(R.string.setting_interface_screens_settings_title),
				AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_dots_channels));
		}

		@Override
		public void onGuidedActionClicked(GuidedAction action) {
			final Context context = getActivity();

			int id = (int) action.getId();
			switch (id) {
				case 2:
					BaseGuidedFragment.add(getFragmentManager(), new ScreensSettingsFragment());
					break;
				case 1:
					BaseGuidedFragment.add(getFragmentManager(), new ChannelGroupsFragment());
					break;
				case 3:
					ChoiceFragment buttonFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_channels_title),
						getResources().getString(R.string.setting_interface_channels_button_title),
						getResources().getString(R.string.setting_interface_channels_button_title_description),
						getResources().getString(R.string.setting_interface_channels_button_content_description),
						R.drawable.ic_menu_dots_channels, null, AppPreferences.isShowChannelAction(context), null
					);
					// Stores the channel-action flag, with choice 0 as true.
					buttonFragment.setChoiceListener((choice, args) -> AppPreferences.setShowChannelAction(context, choice == 0));
					BaseGuidedFragment.add(getFragmentManager(), buttonFragment);
					break;
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			final Context context = getActivity();

			GuidedAction buttonAction = findActionById(3L);
			if (buttonAction != null) {
				buttonAction.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowChannelAction(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(3L));
			}

			refreshActions(actionIds);
		}

		@Override
		public void onStart() {
			super.onStart();
			setDescriptionRes(R.string.setting_interface_channels_content_description);
		}
	}

    /**
     * Screens hub opened from the interface page. Row 1 leads to MainSettingsFragment and row 2 to
     * ChannelsFragment, each shown only when its AppConfig flag is set. It shows no values, so it
     * has no onResume.
     */
    public static class ScreensSettingsFragment2 extends SettingsGuidedFragment
    {
        @Override
        public void onStart()
        {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_screens_settings_content_description);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            actions.add(ApplicationBase.buildVersionAction(activity));

            if (AppConfig.isMainScreenSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_main))
                        .title(getResources().getString(R.string.setting_interface_main_title))
                        .description(getResources().getString(R.string.setting_interface_main_title_description))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }
            if (AppConfig.isChannelsEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_channels))
                        .title(getResources().getString(R.string.setting_interface_channels_title))
                        .description(getResources().getString(R.string.setting_interface_channels_title_description))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            switch ((int) action.getId()) {
                case 1: {
                    BaseGuidedFragment.add(getFragmentManager(), new MainSettingsFragment());
                    break;
                }
                case 2: {
                    BaseGuidedFragment.add(getFragmentManager(), new ChannelsFragment());
                    break;
                }
            }
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            return new GuidanceStylist.Guidance(getString(R.string.setting_interface_screens_settings_title),
                    getString(R.string.setting_interface_screens_settings_title_description),
                    getString(R.string.setting_interface_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_screens)
            );
        }
    }

    /**
     * Main-screen settings: a banner toggle (1), a partitions page (2) and a labels toggle (3).
     */
    public static class MainSettingsFragment extends SettingsGuidedFragment
    {
        /**
         * Only the two toggle ids; row 2 opens a page and has no value.
         */
        private int[] mainIds = {
                1,
                3};

        @Override
        public void onStart()
        {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_main_content_description);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            actions.add(ApplicationBase.buildVersionAction(activity));


            if (AppConfig.isBannersSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_screens_main_banners))
                        .title(getResources().getString(R.string.setting_interface_main_banners_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isPartitionsSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_screens_main_sections))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_title))
                        .description(getResources().getString(R.string.setting_interface_main_partitions_title_description))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }


            if (AppConfig.isLabelsSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_screens_main_labels))
                        .title(getResources().getString(R.string.setting_interface_main_labels_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            final Context activity = getActivity();

            switch ((int) action.getId()) {
                case 1: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_title),
                            getResources().getString(R.string.setting_interface_main_banners_title),
                            getResources().getString(R.string.setting_interface_main_banners_title_description),
                            getResources().getString(R.string.setting_interface_main_banners_content_description),
                            R.drawable.ic_guideaction_screens_main_banners,
                            null,
                            AppPreferences.isShowBanners(activity),
                            null);
                    // choice 0 means "on"
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowBanners(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 3: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_title),
                            getResources().getString(R.string.setting_interface_main_labels_title),
                            getResources().getString(R.string.setting_interface_main_labels_title_description),
                            getResources().getString(R.string.setting_interface_main_labels_content_description),
                            R.drawable.ic_guideaction_screens_main_labels,
                            null,
                            AppPreferences.isShowLabels(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowLabels(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 2: {
                    BaseGuidedFragment.add(getFragmentManager(), new PartitionsFragment());
                    break;
                }
            }
        }

        @Override
        public void onResume()
        {
            super.onResume();

            FragmentActivity activity = getActivity();

            GuidedAction action;

            // The assignment inside the condition keeps the lookup and its null check in one step.
            if ((action = findActionById(1L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowBanners(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(1L));
            }

            if ((action = findActionById(3L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowLabels(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(3L));
            }

            refreshActions(mainIds);
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            return new GuidanceStylist.Guidance(getString(R.string.setting_interface_main_title),
                    getString(R.string.setting_interface_main_title_description),
                    getString(R.string.setting_interface_screens_settings_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_dots_main)
            );
        }
    }


    /**
     * Toggles for which partitions appear on the main screen. Each row needs both its section and
     * its partition setting enabled in AppConfig, except the settings partition. That row needs
     * only its setting flag and is built disabled.
     */
    public static class PartitionsFragment extends SettingsGuidedFragment
    {
        /**
         * Ids in the order the rows are added: channels 10, movies 20, collections 70, then apps
         * 30, pages 40, browser 50 and settings 60. They are not in numeric order, so rows must be
         * found by id, never by position.
         */
        private int[] partitionIds = {
                10,
                20,
                70,

                30,
                40,
                50,

                60};

        @Override
        public void onStart()
        {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_main_content_description);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            actions.add(ApplicationBase.buildVersionAction(activity));


            if (AppConfig.isChannelsEnabled() && AppConfig.isChannelsPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(10L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_channels2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_channels_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isMoviesEnabled() && AppConfig.isMoviesPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(20L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_movie2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_movies_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isCollectionsEnabled() && AppConfig.isCollectionsPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(70L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_collection2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_collections_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isAppsEnabled() && AppConfig.isAppsPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(30L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_apps2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_apps_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isPagesEnabled() && AppConfig.isPagesPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(40L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_page2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_pages_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isBrowserEnabled() && AppConfig.isBrowserPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(50L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_browser2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_browser_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            // The settings partition row is added with enabled(false), so it is listed but not
            // clickable.
            if (AppConfig.isSettingsPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(60L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_settings_inverse2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_settings_title))
                        .hasNext(true)
                        .enabled(false)
                        .build()
                );
            }
        }


        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            final Context activity = getActivity();

            // Every case writes its partition flag with choice 0 as true. The listeners differ
            // only in which flag they touch.
            switch ((int) action.getId()) {
                case 10: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_channels_title),
                            getResources().getString(R.string.setting_interface_main_partitions_channels_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_channels_content_description),
                            R.drawable.ic_menu_dots_channels2,
                            null,
                            AppPreferences.isShowPartitionChannels(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowPartitionChannels(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 20: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_movies_title),
                            getResources().getString(R.string.setting_interface_main_partitions_movies_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_movies_content_description),
                            R.drawable.ic_menu_dots_movie2,
                            null,
                            AppPreferences.isShowPartitionMovies(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowPartitionMovies(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 70: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_collections_title),
                            getResources().getString(R.string.setting_interface_main_partitions_collections_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_collections_content_description),
                            R.drawable.ic_menu_dots_collection2,
                            null,
                            AppPreferences.isShowPartitionCollections(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowPartitionCollections(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }

                case 40: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_pages_title),
                            getResources().getString(R.string.setting_interface_main_partitions_pages_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_pages_content_description),
                            R.drawable.ic_menu_dots_page2,
                            null,
                            AppPreferences.isShowPartitionPages(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowPartitionPages(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }

                case 30: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_apps_title),
                            getResources().getString(R.string.setting_interface_main_partitions_apps_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_apps_content_description),
                            R.drawable.ic_menu_dots_apps2,
                            null,
                            AppPreferences.isShowPartitionApps(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowPartitionApps(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 50: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_browser_title),
                            getResources().getString(R.string.setting_interface_main_partitions_browser_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_browser_content_description),
                            R.drawable.ic_menu_dots_browser2,
                            null,
                            AppPreferences.isShowPartitionBrowser(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowPartitionBrowser(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }

                case 60: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_settings_title),
                            getResources().getString(R.string.setting_interface_main_partitions_settings_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_settings_content_description),
                            R.drawable.ic_menu_dots_settings_inverse2,
                            null,
                            AppPreferences.isShowPartitionSettings(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setShowPartitionSettings(activity, (choice == 0));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
            }
        }


        @Override
        public void onResume()
        {
            super.onResume();

            FragmentActivity activity = getActivity();

            GuidedAction action;

            if ((action = findActionById(10L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPartitionChannels(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));
            }

            if ((action = findActionById(20L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPartitionMovies(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(20L));
            }

            if ((action = findActionById(70L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPartitionCollections(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(70L));
            }

            if ((action = findActionById(30L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPartitionApps(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(30L));
            }
            if ((action = findActionById(40L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPartitionPages(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(40L));
            }
            if ((action = findActionById(50L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPartitionBrowser(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(50L));
            }
            // The row is disabled again on each resume before its label is written, so a redraw
            // keeps it read-only.
            if ((action = findActionById(60L)) != null) {
                action.setEnabled(false);
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPartitionSettings(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(60L));
            }

            refreshActions(partitionIds);
        }


        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            return new GuidanceStylist.Guidance(getString(R.string.setting_interface_main_partitions_title),
                    getString(R.string.setting_interface_main_partitions_title_description),
                    getString(R.string.setting_interface_main_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_screens_main_sections)
            );
        }
    }

    /**
     * A single menu-transparency choice (id 1), shown when AppConfig allows it. The options and
     * icons come from MenuTransparency, and the stored value's ordinal preselects, so the enum
     * order is the list order.
     */
    public static class TransparentFragment extends SettingsGuidedFragment
    {
        /**
         * An empty id list handed to refreshActions.
         */
        private int[] emptyIds = {};

        @Override
        public void onStart()
        {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_screens_content_description);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            actions.add(ApplicationBase.buildVersionAction(activity));

            if (AppConfig.isTransparentMenuSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_transparentmenu))
                        .title(getResources().getString(R.string.setting_interface_transparentmenu_title))
                        .hasNext(true)
                        .editable(false)
                        .build()
                );
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            final Context activity = getActivity();

            switch ((int) action.getId()) {
                case 1: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_transparent_title),
                            getResources().getString(R.string.setting_interface_transparentmenu_title),
                            getResources().getString(R.string.setting_interface_transparentmenu_title_description),
                            getResources().getString(R.string.setting_interface_transparentmenu_content_description),
                            R.drawable.ic_guideaction_transparentmenu,
                            null,
                            StringUtils.getStrings(activity, MenuTransparency.getNameRes()),
                            null,
                            MenuTransparency.getIconRes(),
                            AppPreferences.getMenuTransparent(activity).ordinal(),
                            null);
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener()
                    {
                        @Override
                        public void onChoice(int choice, Bundle data)
                        {
                            // getInstance(choice) maps the list position back to the enum
                            // constant.
                            AppPreferences.setMenuTransparent(activity, MenuTransparency.getInstance(choice));
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
            }
        }


        @Override
        public void onResume()
        {
            super.onResume();

            FragmentActivity activity = getActivity();

            if (findActionById(1L) != null) {
                // The description is the enum's own name for the stored value.
                findActionById(1L).setDescription(AppPreferences.getMenuTransparent(activity).getName(activity));
                notifyActionChanged(findActionPositionById(1L));
            }

            refreshActions(emptyIds);
        }


        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            return new GuidanceStylist.Guidance(getString(R.string.setting_interface_transparent_title),
                    getString(R.string.setting_interface_transparent_title_description),
                    getString(R.string.setting_interface_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_transparent)
            );
        }
    }

    /**
     * Date and time display settings: an extended-time toggle (1), a player-clock toggle (2) and a
     * clock-position choice (3), each gated by its own AppConfig check. The position is stored as
     * a key from angleValues and shown as the matching label from angleNames. The fully qualified
     * R used here is the same class as the imported R.
     */
    public static class DateTimeSettingsFragment extends SettingsGuidedFragment {
        /**
         * The two toggle ids; row 3 is redrawn in onResume without being listed here.
         */
        private int[] actionIds = {1, 2};

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            FragmentActivity context = getActivity();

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

            int actionId = (int) guidedAction.getId();
            ChoiceFragment fragment;

            switch (actionId) {
                // Extended-time toggle, stored with choice 0 as true.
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
                            AppPreferences.setShowExtendedTime(context, i == 0);
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                // Player-clock toggle. It reuses the extended-time content description.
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
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                case 3:
                    // Builds the nine labels and preselects the stored key's position in
                    // angleValues, which is -1 if the key is not one of the nine. The listener
                    // stores angleValues.get(i).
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
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int i, Bundle savedInstanceState) {
                            AppPreferences.setAngleExtendedClockOnPlayer(context, angleValues(context).get(i));
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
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
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isShowExtendedTime(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(1L));
            }

            action = findActionById(2L);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isShowExtendedClockOnPlayer(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(2L));
            }

            action = findActionById(3L);
            // Guarded twice: the stored key must be in angleValues, and its index must fit inside
            // angleNames. Otherwise the description is left as it was. Example: "bottomleft" is
            // found at 8 and shows the bottom-left label.
            if (action != null && angleValues(context).indexOf(AppPreferences.getAngleExtendedClock(context)) >= 0) {
                if (angleNames(context).size() > angleValues(context).indexOf(AppPreferences.getAngleExtendedClock(context))) {
                    action.setDescription(angleNames(context).get(angleValues(context).indexOf(AppPreferences.getAngleExtendedClock(context))));
                    notifyActionChanged(findActionPositionById(3L));
                }
            }

            refreshActions(actionIds);
        }

        @Override
        public void onStart() {
            super.onStart();

            setDescriptionRes(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_datetime_content_description);
        }
    }

    /**
     * Browser settings: an external-browser toggle (1), a stop-player toggle (4), the user agent
     * as text (2) and the homepage URL (3). Rows 4 and 3 can be visible but disabled through their
     * enabled flags; only row 4 also drops hasNext.
     */
    public static class WebBrowserSettingsFragment extends SettingsGuidedFragment {
        /**
         * The two toggles. The text rows 2 and 3 are redrawn in onResume but not passed to
         * refreshActions.
         */
        private int[] actionIds = new int[]{1, 4};

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // The chevron call below gives code 1 to the text-entry rows 2 and 3; the toggles keep
            // the default.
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

            if (AppConfig.hasUserAgentSetting()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(context, team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_webbrowser_useragent))
                        .title(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowseruseragent_title))
                        .build()
                );
            }

            if (AppConfig.hasHomepageSetting()) {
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
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                case 2:
                    // The submit handler stores the agent, reads it back and shows by_build when
                    // it is empty. onResume applies the same rule, so the two agree.
                    DialogHelper.showInputDialog(context, context.getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowseruseragent_title),
                            context.getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowseruseragent_title_description),
                            "", context.getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.save), context.getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.cancel), AppPreferences.getWebBrowserUserAgent(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }

                                @Override
                                public void submit(String result) {
                                    AppPreferences.setWebBrowserUserAgent(getActivity(), result);
                                    String useragent = AppPreferences.getWebBrowserUserAgent(getActivity());
                                    guidedAction.setDescription(TextUtils.isEmpty(useragent) ? getString(team.halva.android.stb.tvplayerplus.release.R.string.by_build) : useragent);
                                    notifyActionChanged(findActionPositionById(2L));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 3:
                    DialogHelper.showInputDialog(context, context.getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowserhomepage_title),
                            context.getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowserhomepage_title_description),
                            "", context.getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.save), context.getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.cancel), AppPreferences.getWebBrowserHomepage(getActivity()), InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String text) {
                                    // Accepts a URL or empty text, and shows a toast for anything
                                    // else.
                                    if (!UrlUtils.isUrl(text) && !text.isEmpty()) {
                                        ToastUtils.showErrorText(getActivity(), getString(team.halva.android.stb.tvplayerplus.release.R.string.toast_notvalid_url));
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void submit(String result) {
                                    // Stores only text that UrlUtils.isUrl accepts. Empty text
                                    // passes validate but is not stored here, so the earlier
                                    // homepage and description stay.
                                    if (UrlUtils.isUrl(result)) {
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
                // Stop-player toggle. It reuses the external-browser content description.
                case 4:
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
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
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
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isExternalBrowser(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(1L));
            }

            action = findActionById(2L);
            if (action != null) {
                String useragent = AppPreferences.getWebBrowserUserAgent(getActivity());
                action.setDescription(TextUtils.isEmpty(useragent) ? getString(team.halva.android.stb.tvplayerplus.release.R.string.by_build) : useragent);
                notifyActionChanged(findActionPositionById(2L));
            }

            action = findActionById(3L);
            if (action != null) {
                action.setDescription(AppPreferences.getWebBrowserHomepage(getActivity()));
                notifyActionChanged(findActionPositionById(3L));
            }

            action = findActionById(4L);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[!AppPreferences.isExternalBrowserStopPlayer(context) ? 1 : 0]);
                notifyActionChanged(findActionPositionById(4L));
            }

            refreshActions(actionIds);
        }

        @Override
        public void onStart() {
            super.onStart();

            setDescriptionRes(team.halva.android.stb.tvplayerplus.release.R.string.setting_base_webbrowser_content_description);
        }
    }

    /*
     ****************************************************************************************
     * Class used to handle interface settings
     ****************************************************************************************
     */
    public static class InterfaceSettingsStep extends SettingsGuidedFragment {
        /**
         * Ids handed to refreshActions. Rows 5 to 8 also get on/off labels in onResume but are not
         * in this list.
         */
        private int[] ids = new int[]{1, 2, 3, 4};


        /**
         * Rows 1 to 4 each have their own AppConfig flag. Rows 5 to 8 (subtitle, teletext, action
         * and ads icons) all share isExtraIconsEnabled, so they appear or vanish together.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final FragmentActivity context = getActivity();

            actions.add(ApplicationBase.buildVersionAction(context));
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
            return new GuidanceStylist.Guidance(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_infoicon_title_description),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_interface_title),
                    AppCompatResources.getDrawable(getActivity(), team.halva.android.stb.tvplayerplus.release.R.drawable.ic_guideaction_interface_icons));
        }


        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            ChoiceFragment dialog;

            // All eight cases share one shape: preselect from the matching isShow preference, then
            // store choice 0 as true through the matching setter.
            int i = (int) action.getId();
            switch (i) {
                case 1: {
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
                            AppPreferences.setShowPlayer(context, (which == 0));
                        }

                    });
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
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
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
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
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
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
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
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
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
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
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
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
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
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
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Eight lookups, one per possible row. Missing rows are skipped because each row depends
         * on a config flag.
         */
        @Override
        public void onResume() {
            super.onResume();
            final FragmentActivity context = getActivity();

            GuidedAction action = findActionById(1);
            if (action != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isShowPlayer(context) ? 0 : 1]);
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

            refreshActions(ids);
        }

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
         * Ids of the four button rows, handed to refreshActions after their labels are set.
         */
        private int[] ids = new int[]{1, 2, 3, 4};

        /**
         * One row per remote button, each gated by its own AppConfig flag.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            FragmentActivity context = getActivity();

            actions.add(ApplicationBase.buildVersionAction(context));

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
            return new GuidanceStylist.Guidance(getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_remote_title),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_remote_title_description),
                    getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                    AppCompatResources.getDrawable(getActivity(), team.halva.android.stb.tvplayerplus.release.R.drawable.ic_settings_remote));
        }


        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            ChoiceFragment dialog;

            int i = (int) action.getId();
            switch (i) {
                // OK-button modes come from BackButtonMode. Its names build the list, the stored
                // mode's ordinal preselects, and getInstance maps the pick back, so the enum order
                // is the list order.
                case 1: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_ok_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_ok_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_ok_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_ok,
                            null,
                            StringUtils.getStrings(context, BackButtonMode.getNameRes()),
                            AppPreferences.getNavigationOk(context).ordinal(), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setNavigationOk(context, BackButtonMode.getInstance(which));
                        }

                    });
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
                    break;
                }
                // The back button uses ActionMode in the same way, with ordinal in and getInstance
                // out.
                case 2: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_back_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_back_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_back_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_back,
                            null,
                            StringUtils.getStrings(context, ActionMode.getNameRes()),
                            AppPreferences.getNavigationBack(context).ordinal(), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setNavigationBack(context, ActionMode.getInstance(which));
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
                    break;
                }
                // The menu button uses InfoButtonMode.
                case 3: {
                    dialog = ChoiceFragment.newInstance(getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_menu_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_menu_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_menu_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_menu,
                            null,
                            StringUtils.getStrings(context, InfoButtonMode.getNameRes()),
                            AppPreferences.getNavigationMenu(context).ordinal(), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setNavigationMenu(context, InfoButtonMode.getInstance(which));
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
                    break;
                }
                // D-pad left/right uses DpadLeftRightMode.
                case 4: {
                    dialog = ChoiceFragment.newInstance(
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_dpadleftright_title),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_dpadleftright_title_description),
                            getResources().getString(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_dpadleftright_content_description),
                            team.halva.android.stb.tvplayerplus.release.R.drawable.ic_setings_remote_leftright,
                            null,
                            StringUtils.getStrings(context, DpadLeftRightMode.getNameRes()),
                            AppPreferences.getNavigationLeftRight(context).ordinal(), null);
                    dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            AppPreferences.setNavigationLeftRight(context, DpadLeftRightMode.getInstance(which));
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), dialog);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Each row shows the getName label of its stored mode, so the text matches the option
         * names in the choice lists.
         */
        @Override
        public void onResume() {
            super.onResume();
            FragmentActivity context = getActivity();

            if (findActionById(1) != null) {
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

            refreshActions(ids);
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(team.halva.android.stb.tvplayerplus.release.R.string.setting_navigation_remote_content_description);
        }
    }
}
