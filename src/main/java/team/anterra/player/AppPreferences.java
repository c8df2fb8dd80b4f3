/*
 * Keeps the app's settings and some state in the default SharedPreferences, mostly as getter and
 * setter pairs whose getters fall back to an AppConfig value or a literal when a key is absent.
 * All stored values pass through the write, get, containsKey and removePref helpers near the end,
 * which skip the store when the context is null and write with a synchronous commit. Per-channel
 * overrides use keys built from a channel's key or uid, and recent channels are kept as three
 * parallel JSON arrays under a fixed prefix. Two flags live only in static fields. Some setters
 * also reschedule background work, reload channels or show a toast.
 */
package team.anterra.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.progdvb.engine.beta.EngineSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import player.core.engine.PlayerType;

import team.anterra.player.channels.ChannelMergeWork;
import team.anterra.player.channels.PlaylistCheckerWork;
import team.anterra.player.channels.controllers.ChannelListLiveData;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.settings.ActionMode;
import team.anterra.player.settings.BackButtonMode;
import team.anterra.player.settings.DpadLeftRightMode;
import team.anterra.player.settings.InfoButtonMode;
import team.anterra.player.settings.MenuTransparency;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.virtualmediaplayer.aspect.AspectNames;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * All members are static and there is no instance state. Every persisted value lives in the app's
 * default SharedPreferences file, so any Context of the same app reaches the same store.
 */
public class AppPreferences {

    /**
     * Raised by setNeedRefreshUI and lowered only by clearUiRefreshPending. It lives in process
     * memory and is never written to the store, so it starts false after every process start.
     */
    private static boolean uiRefreshPending;
    /**
     * Backing value for isCachedFlag and setCachedFlag. Those methods ignore their Context
     * arguments and never touch the store, so the value resets to false whenever the process
     * restarts.
     */
    private static boolean cachedFlag;

    /**
     * Key names used by the EPG depth, empty-EPG and loading accessors further down. They are
     * public and non-final, so reassigning one silently moves both its getter and its setter to a
     * different stored key.
     */
    public static String depthEpgPast = "depth_epg_past";
    public static String depthEpgFuture = "depth_epg_future";
    public static String depthEpgPastPriority = "depth_epg_past_priority";
    public static String depthEpgFuturePriority = "depth_epg_future_priority";
    public static String emptyEpgSec = "empty_epg_sec";
    public static String loadingEpg = "loading_epg";

    /**
     * The default applies only while voice_preffer has never been written. Until then the answer
     * comes from AppConfig.isDeviceRuleDisabled. Once a value is stored, that stored boolean is
     * returned regardless of the rule.
     */
    public static boolean isVoicePreferred(Context context) {

        return getBooleanPref(context, "voice_preffer", AppConfig.isDeviceRuleDisabled(context));
    }

    public static void setVoicePreferred(Context context, boolean voicePreferred) {
        writeBoolean(context, "voice_preffer", voicePreferred);
    }

    /**
     * The stored player is returned only when AppConfig.isEngineAvailable returns true for it. Every
     * other case returns AppConfig.getDefaultEngine, whatever was stored.
     */
    public static PlayerType getDefaultPlayer(Context context) {
        // The AppConfig fallback key is used only when def_player is absent. PlayerType.byKey then
        // turns the key string back into a type before the availability check below.
        PlayerType player = PlayerType.byKey(getStringPref(context, "def_player", AppConfig.defaultTapTvPlayer()));
        if (AppConfig.isEngineAvailable(player)) {
            return player;
        }
        return AppConfig.getDefaultEngine();
    }

    public static void setDefaultPlayer(Context context, PlayerType player) {
        writeString(context, "def_player", player.getKey());
    }

    /**
     * getPlayerPrefKey tolerates a null channel, so this method and removePlayerForChannel do not
     * throw for one. The aspect and user-agent variants do throw, because their key builders
     * dereference the channel.
     */
    public static boolean hasPlayerForChannel(Context context, Channel2 channel) {
        return containsKey(context, getPlayerPrefKey(channel));
    }

    public static boolean removePlayerForChannel(Context context, Channel2 channel) {
        return removePref(context, getPlayerPrefKey(channel));
    }

    /**
     * The channel must be non-null. getAspectKey is evaluated before removePref is entered, so a
     * null channel throws NullPointerException outside removePref's own try block.
     */
    public static boolean removeAspectForChannel(Context context, Channel2 channel) {
        return removePref(context, getAspectKey(channel));
    }

    public static boolean removeUserAgentForChannel(Context context, Channel2 channel) {
        return removePref(context, getUserAgentKey(channel));
    }

    public static void setPlayerForChannel(Context context, Channel2 channel, PlayerType player) {
        writeString(context, getPlayerPrefKey(channel), player.getKey());
    }

    /**
     * Each of the three values is committed separately under a root-prefixed key. The matching
     * getters read them independently, with defaults of 1, the empty string and the empty string.
     */
    public static void setLastChannelType(Context context, int typeId, String typeName, String typeSub) {
        writeInt(context, getProfilePrefix(context) + "_typeid_last_channels", typeId);
        writeString(context, getProfilePrefix(context) + "_typename_last_channels", typeName);
        writeString(context, getProfilePrefix(context) + "_typesub_last_channels", typeSub);
    }

    /**
     * Stores recent channels as three parallel lists of keys, stream URLs and numbers, so index i
     * refers to the same channel in each list. A null entry is skipped in all three at once, which
     * keeps the lists aligned. An empty input still writes three empty JSON arrays, so
     * hasLastChannelsFor reports true afterwards.
     */
    public static void setLastChannels(Context context, ArrayList<Channel2> activeChannelList) {
        ArrayList keys = new ArrayList();
        ArrayList urls = new ArrayList();
        ArrayList numbers = new ArrayList();

        for (Channel2 channel : activeChannelList) {
            if (channel != null) {
                keys.add(channel.getKey());
                urls.add(channel.getStreamUrl());
                numbers.add(channel.getNumber());
            }
        }

        // The raw lists are serialized by Gson using each element's runtime type. The JSON element
        // form therefore follows whatever getKey, getStreamUrl and getNumber return.
        Gson gson = new Gson();
        // hasLastChannelsFor tests only this key. The URL and number getters rely on all three
        // keys having been written together here.
        writeString(context, getProfilePrefix(context) + "_last_channels", gson.toJson(keys));
        writeString(context, getProfilePrefix(context) + "_last_channels_url", gson.toJson(urls));
        writeString(context, getProfilePrefix(context) + "_last_channels_num", gson.toJson(numbers));
    }

    public static void setDefaultAspectMode(Context context, AspectNames aspectMode) {
        writeString(context, "default_aspectmode", aspectMode.getAspecKey());
    }

    /**
     * Reads the key string written by setDefaultAspectMode and converts it back with
     * AspectNames.getInstance. When nothing is stored, AppConfig.defaultAspectMode supplies the
     * key string instead.
     */
    public static AspectNames getAspectMode(Context context) {

        return AspectNames.getInstance(getStringPref(context, "default_aspectmode", AppConfig.defaultAspectMode()));
    }

    /**
     * -1 is the value returned when no aspect is stored. A stored -1 therefore looks the same as
     * absence, whereas hasAspectForChannel checks for the presence of the key.
     */
    public static int getAspectOrdinalForChannel(Context context, Channel2 channel) {
        return getIntPref(context, getAspectKey(channel), -1);
    }

    public static boolean hasAspectForChannel(Context context, Channel2 channel) {
        return containsKey(context, getAspectKey(channel));
    }

    /**
     * Aspect overrides are keyed by the channel uid, whereas the player override is keyed by the
     * channel key.
     */
    public static void setAspectForChannel(Context context, Channel2 channel, int aspectIndex) {
        writeInt(context, getAspectKey(channel), aspectIndex);
    }

    public static boolean hasUserAgentForChannel(Context context, Channel2 channel) {
        return containsKey(context, getUserAgentKey(channel));
    }

    /**
     * The empty string is returned both when nothing is stored and when an empty agent was stored.
     * Use hasUserAgentForChannel to tell the two apart.
     */
    public static String getUserAgentForChannel(Context context, Channel2 channel) {
        return getStringPref(context, getUserAgentKey(channel), "");
    }

    public static void setUserAgentForChannel(Context context, Channel2 channel, String userAgent) {
        writeString(context, getUserAgentKey(channel), userAgent);
    }


    /**
     * The key combines the movie URL with the channel key, so one channel can remember a different
     * audio track for each URL. -1 means nothing is stored. A null channel or a null URL maps to
     * the shared fallback key from getAudioTrackKey.
     */
    public static int getAudioTrackOrdinal(Context context, Channel2 channel, String movieUrl) {
        return getIntPref(context, getAudioTrackKey(channel, movieUrl), -1);
    }

    public static boolean hasAudioTrackForChannel(Context context, Channel2 channel, String movieUrl) {
        return containsKey(context, getAudioTrackKey(channel, movieUrl));
    }

    public static void setAudioTrackIndex(Context context, Channel2 channel, String movieUrl, int i) {
        writeInt(context, getAudioTrackKey(channel, movieUrl), i);
    }

    /**
     * With no per-channel entry, the global default player's key is used, so the channel follows
     * getDefaultPlayer. A stored per-channel key is returned as PlayerType.byKey maps it, without
     * the availability check that getDefaultPlayer applies.
     */
    public static PlayerType getPlayerForChannel(Context context, Channel2 channel) {
        return PlayerType.byKey(getStringPref(context, getPlayerPrefKey(channel), getDefaultPlayer(context).getKey()));
    }

    @NonNull
    public static ArrayList<String> getLastChannels(Context context) {
        // A null context, or a missing root_last_channels key, yields a new empty list rather than
        // null.
        if (context != null && hasLastChannelsFor(context, getProfilePrefix(context))) {
            String lastChannelJson = getStringPref(context, getProfilePrefix(context) + "_last_channels", null);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass carries the generic ArrayList<String> type to Gson
            // at runtime, which erasure would otherwise lose.
            return gson.fromJson(lastChannelJson, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    @NonNull
    public static ArrayList<String> getLastChannelsUrl(Context context) {
        // This is guarded by the _last_channels key, not by the URL key it reads. It therefore
        // depends on setLastChannels having written both keys together.
        if (context != null && hasLastChannelsFor(context, getProfilePrefix(context))) {
            String lastChannelJson = getStringPref(context, getProfilePrefix(context) + "_last_channels_url", null);
            Gson gson = new Gson();
            return gson.fromJson(lastChannelJson, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    @NonNull
    public static ArrayList<String> getLastChannelsNum(Context context) {
        if (context != null && hasLastChannelsFor(context, getProfilePrefix(context))) {
            // The elements come back in the same order as in getLastChannels and
            // getLastChannelsUrl, because one loop in setLastChannels filled all three arrays.
            String lastChannelJson = getStringPref(context, getProfilePrefix(context) + "_last_channels_num", null);
            Gson gson = new Gson();
            return gson.fromJson(lastChannelJson, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    // Prefix of the last-channel keys; the same for every context.
    public static String getProfilePrefix(Context context) {
        return "root";
    }

    /**
     * last_channel holds a single channel key and is separate from the root-prefixed
     * recent-channel arrays. setLastChannel writes it and clearLastChannel removes it.
     */
    public static String getLastChannel(Context context) {
        return getStringPref(context, "last_channel", "");
    }

    public static String getLastChannelTypeName(Context context) {
        return getStringPref(context, getProfilePrefix(context) + "_typename_last_channels", "");
    }

    public static boolean hasLastChannel(Context context) {
        return containsKey(context, "last_channel");
    }

    public static Integer getLastChannelTypeId(Context context) {
        // Returns 1 until setLastChannelType has stored a type id.
        return getIntPref(context, getProfilePrefix(context) + "_typeid_last_channels", 1);
    }


    public static String getLastChannelTypeSub(Context context) {
        return getStringPref(context, getProfilePrefix(context) + "_typesub_last_channels", "");
    }


    public static Integer getCountLastChannels(Context context) {
        // Returns 10 until setLastChannelsCount writes a value. The count is only stored here;
        // setLastChannels does not use it when it writes the arrays.
        return getIntPref(context, getProfilePrefix(context) + "_count_last_channels", 10);
    }

    public static void setLastChannelsCount(Context context, int count) {
        writeInt(context, getProfilePrefix(context) + "_count_last_channels", count);
    }

    /**
     * Any prefix can be passed. Within this class the prefix always comes from getProfilePrefix.
     */
    public static boolean hasLastChannelsFor(Context context, String prefix) {
        return containsKey(context, prefix + "_last_channels");
    }

    public static boolean isLcPreferenceEnabled(Context context) {
        // The key name is taken from EngineSettings.prefKey rather than a local literal.
        // setLcPreference writes under the same name.
        return getBooleanPref(context, EngineSettings.prefKey, AppConfig.defaultLcPreference());
    }

    public static boolean isShowSubtitleIcon(Context context) {

        // Each isShow…Icon getter reads one global switch. The matching show…IconFor method
        // combines that switch with the channel's own capability.
        return getBooleanPref(context, "show_subtitle_icon", AppConfig.defaultShowSubtitleIcon());
    }

    public static boolean isShowTeletextIcon(Context context) {

        return getBooleanPref(context, "show_teletext_icon", AppConfig.defaultShowTeletextIcon());
    }

    public static boolean isShowActionIcon(Context context) {

        return getBooleanPref(context, "show_action_icon", AppConfig.defaultShowActionIcon());
    }

    public static boolean isShowAudioTrackIcon(Context context) {

        return getBooleanPref(context, "show_audiotrack_icon", AppConfig.defaultShowAudioTrackIcon());
    }

    public static boolean isShowParentControlIcon(Context context) {

        return getBooleanPref(context, "show_parentcontrol_icon", AppConfig.defaultShowParentControlIcon());
    }

    public static boolean isShowAdsIcon(Context context) {

        return getBooleanPref(context, "show_ads_icon", AppConfig.defaultShowAdsIcon());
    }

    public static boolean isShowCatchupIcon(Context context) {

        return getBooleanPref(context, "show_catchup_icon", AppConfig.defaultShowCatchupIcon());
    }

    public static boolean showActionIconFor(Context context, Channel2 channel) {
        // Evaluation short-circuits. A null channel returns false without calling hasAction, and
        // the stored switch is read only when the channel has an action. The six sibling methods
        // below follow the same pattern.
        return channel != null && channel.hasAction() && isShowActionIcon(context);
    }

    public static boolean showAdsIconFor(Context context, Channel2 channel) {
        return channel != null && channel.hasAds() && isShowAdsIcon(context);
    }

    public static boolean showAudioTrackIconFor(Context context, Channel2 channel) {
        return channel != null && channel.hasAudioTracks() && isShowAudioTrackIcon(context);
    }

    public static boolean showCatchupIconFor(Context context, Channel2 channel) {
        return channel != null && channel.hasCatchup() && isShowCatchupIcon(context);
    }

    public static boolean showParentControlIconFor(Context context, Channel2 channel) {
        return channel != null && channel.hasParentControl() && isShowParentControlIcon(context);
    }

    public static boolean showSubtitleIconFor(Context context, Channel2 channel) {
        return channel != null && channel.hasSubtitles() && isShowSubtitleIcon(context);
    }

    public static boolean showTeletextIconFor(Context context, Channel2 channel) {
        return channel != null && channel.hasTeletext() && isShowTeletextIcon(context);
    }


    public static boolean isShowBanners(Context context) {

        // Both conditions must hold. A stored true still gives false when
        // AppConfig.isBannerSupported returns false.
        return getBooleanPref(context, "show_banners", AppConfig.defaultShowBanners()) && AppConfig.isBannerSupported();
    }

    public static boolean isHideNavigationBar(Context context) {

        return getBooleanPref(context, "hide_navigation_bar", AppConfig.defaultHideNavigationBar());
    }

    public static boolean isApplicationSplash(Context context) {

        // Returns false until setSplash writes a value.
        return getBooleanPref(context, "issplash", false);
    }

    public static void setSplash(Context context, boolean isSplash) {

        writeBoolean(context, "issplash", isSplash);
    }

    public static int getBlackScreen(Context context) {
        return getIntPref(context, "blackscreen", AppConfig.defaultBlackScreen());
    }

    public static boolean isEnableAc3(Context context) {
        return getBooleanPref(context, "enable_ac3", AppConfig.defaultEnableAc3());
    }

    public static boolean isCachedFlag(Context context) {
        // The context is ignored; the value comes from the static field, never from the store.
        return cachedFlag;
    }

    public static void setCachedFlag(Context context, boolean cached) {
        cachedFlag = cached;
    }


    public static boolean isAnyPartitionVisible(Context context) {
        // Returns true if any one of the seven partition switches is on. Evaluation stops at the
        // first true, so later switches are read only when the earlier ones are off.
        return isShowPartitionChannels(context) || isShowPartitionMovies(context) || isShowPartitionCollections(context)
                || isShowPartitionApps(context) || isShowPartitionPages(context) || isShowPartitionBrowser(context)
                || isShowPartitionSettings(context);
    }

    public static boolean isShowPartitionChannels(Context context) {
        return getBooleanPref(context, "show_partition_channels", AppConfig.defaultShowPartitionChannels());
    }

    public static boolean isShowPartitionCollections(Context context) {
        return getBooleanPref(context, "show_partition_collections", AppConfig.defaultShowPartitionCollections());
    }

    public static boolean isShowPartitionMovies(Context context) {
        return getBooleanPref(context, "show_partition_movies", AppConfig.defaultShowPartitionMovies());
    }

    public static boolean isShowPartitionPages(Context context) {
        return getBooleanPref(context, "show_partition_pages", AppConfig.defaultShowPartitionPages());
    }

    public static boolean isShowPartitionSettings(Context context) {
        return getBooleanPref(context, "show_partition_settings", AppConfig.defaultShowPartitionSettings());
    }

    public static boolean isShowPartitionBrowser(Context context) {
        return getBooleanPref(context, "show_partition_browser", AppConfig.defaultShowPartitionBrowser());
    }

    public static boolean isShowPartitionApps(Context context) {
        return getBooleanPref(context, "show_partition_apps", AppConfig.defaultShowPartitionApps());
    }

    public static boolean isShowExtendedClockOnPlayer(Context context) {
        return getBooleanPref(context, "show_extended_clock_on_player", AppConfig.defaultShowExtendedClockOnPlayer());
    }

    public static boolean isStartBoot(Context context) {
        return getBooleanPref(context, "start_boot", AppConfig.defaultStartBoot());
    }


    public static boolean isExternalBrowser(Context context) {
        // The allowed check only shapes the default. With external_browser absent, both AppConfig
        // values must be true. Once a value is stored, it is returned as is and
        // isExternalBrowserAllowed is no longer consulted.
        return getBooleanPref(context, "external_browser", AppConfig.defaultExternalBrowserEnabled() && AppConfig.isExternalBrowserAllowed());
    }

    public static boolean isExternalBrowserStopPlayer(Context context) {
        return getBooleanPref(context, "external_browser_stopplayer", AppConfig.defaultExternalBrowserStopPlayer());
    }

    public static boolean isSplitPlaylist(Context context) {
        return getBooleanPref(context, "split_playlist", AppConfig.defaultSplitPlaylist());
    }

    public static boolean isShowExtendedTime(Context context) {
        return getBooleanPref(context, "show_extended_time", AppConfig.defaultShowExtendedTime());
    }

    public static MenuTransparency getMenuTransparent(Context context) {
        // A null context, or any exception while reading or parsing the stored key, falls back to
        // MenuTransparency.off rather than to AppConfig.getDefaultSwitchState.
        try {
            if (context != null) {
                return MenuTransparency.getInstance(getStringPref(context, "menu_transparent", AppConfig.getDefaultSwitchState()));
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return MenuTransparency.off;
    }

    public static boolean isEpgList(Context context) {
        return getBooleanPref(context, "epg_list", AppConfig.defaultEpgList());
    }

    public static boolean isEpgDetails(Context context) {
        return getBooleanPref(context, "epg_details", AppConfig.defaultEpgDetails());
    }

    public static boolean isShowGroupLast(Context context) {
        // These two grouping switches default to a literal true instead of an AppConfig value.
        return getBooleanPref(context, "show_groupLast", true);
    }

    public static boolean isShowGroupByChannels(Context context) {
        return getBooleanPref(context, "show_groupbychannels", true);
    }

    public static boolean isShowChannelAction(Context context) {
        return getBooleanPref(context, "show_channelaction", AppConfig.defaultShowChannelAction());
    }

    public static boolean isShowChannelNextEpg(Context context) {
        return getBooleanPref(context, "show_channelnextepg", AppConfig.defaultShowChannelNextEpg());
    }

    public static boolean isShowChannelNextEpgInfo(Context context) {
        return getBooleanPref(context, "show_channelnextepgInfo", AppConfig.defaultShowChannelNextEpgInfo());
    }

    public static boolean isLocalEpg(Context context) {
        return getBooleanPref(context, "local_epg", AppConfig.defaultLocalEpg());
    }

    public static boolean isLocalEpgShowLang(Context context) {
        return getBooleanPref(context, "local_epg_show_lang", true);
    }

    public static boolean isLocalEpgShowNoLang(Context context) {
        return getBooleanPref(context, "local_epg_show_nolang", true);
    }

    public static boolean isShowPlayer(Context context) {

        return getBooleanPref(context, "show_player", AppConfig.defaultShowPlayer());
    }

    public static boolean isPlayLastChannel(Context context) {
        return getBooleanPref(context, "play_last_channel", AppConfig.defaultPlayLastChannel());
    }

    public static boolean isUiRefreshPending() {
        // Reading the flag does not clear it; only clearUiRefreshPending does.
        return uiRefreshPending;
    }

    public static void clearUiRefreshPending() {
        uiRefreshPending = false;
    }

    public static void setUpperCaseTitle(Context context, boolean uppercase) {
        // Writes the value, then raises the refresh flag and requests a warning toast through
        // setNeedRefreshUI. The title, subtitle, description-title, general upper-case and
        // wide-text setters do the same. setDescUpperCase and setDescWideText only write.
        writeBoolean(context, "upper_case_title", uppercase);
        setNeedRefreshUI();
    }

    public static void setUpperCaseSubtitle(Context context, boolean uppercase) {
        writeBoolean(context, "upper_case_subtitle", uppercase);
        setNeedRefreshUI();
    }

    public static void setUpperCaseDescriptionTitle(Context context, boolean uppercase) {
        writeBoolean(context, "upper_case_descriptiontitle", uppercase);
        setNeedRefreshUI();
    }

    public static void setDescUpperCase(Context context, boolean uppercase) {
        writeBoolean(context, "desc_upper_case", uppercase);
    }

    public static void setUpperCase(Context context, boolean uppercase) {
        writeBoolean(context, "upper_case", uppercase);
        setNeedRefreshUI();
    }

    public static void setWideTextTitle(Context context, boolean wide_text) {
        writeBoolean(context, "wide_text_title", wide_text);
        setNeedRefreshUI();
    }

    public static void setWideTextDescriptionTitle(Context context, boolean wide_text) {
        writeBoolean(context, "wide_text_descriptiontitle", wide_text);
        setNeedRefreshUI();
    }

    public static void setWideTextSubtitle(Context context, boolean wide_text) {
        writeBoolean(context, "wide_text_subtitle", wide_text);
        setNeedRefreshUI();
    }

    public static void setDescWideText(Context context, boolean wide_text) {
        writeBoolean(context, "desc_wide_text", wide_text);
    }

    public static void setWideText(Context context, boolean wide_text) {
        writeBoolean(context, "wide_text", wide_text);
        setNeedRefreshUI();
    }

    public static boolean isUpperCaseTitle(Context context) {
        // The title, subtitle and description-title style flags default to true, while the general
        // and desc flags take their defaults from AppConfig.
        return getBooleanPref(context, "upper_case_title", true);
    }

    public static boolean isUpperCaseSubtitle(Context context) {
        return getBooleanPref(context, "upper_case_subtitle", true);
    }

    public static boolean isUpperCaseDescriptionTitle(Context context) {
        return getBooleanPref(context, "upper_case_descriptiontitle", true);
    }

    public static boolean isWideTextDescriptionTitle(Context context) {
        return getBooleanPref(context, "wide_text_descriptiontitle", true);
    }

    public static boolean isDescUpperCase(Context context) {
        return getBooleanPref(context, "desc_upper_case", AppConfig.defaultDescUpperCase());
    }

    public static boolean isDescWideText(Context context) {
        return getBooleanPref(context, "desc_wide_text", AppConfig.defaultDescWideText());
    }

    public static boolean isUpperCase(Context context) {
        return getBooleanPref(context, "upper_case", AppConfig.defaultUpperCase());
    }

    public static boolean isWideText(Context context) {
        return getBooleanPref(context, "wide_text", AppConfig.defaultWideText());
    }

    public static boolean isWideTextSubtitle(Context context) {
        return getBooleanPref(context, "wide_text_subtitle", true);
    }

    public static boolean isWideTextTitle(Context context) {
        return getBooleanPref(context, "wide_text_title", true);
    }

    public static boolean isDebugMessages(Context context) {
        // Follows DeviceInfo.isDebugMode until a value has been stored.
        return getBooleanPref(context, "debug_messages", DeviceInfo.isDebugMode());
    }

    public static void setWebBrowserUserAgent(Context context, String browserUserAgent) {
        writeString(context, "webbrowser_useragent", browserUserAgent);
    }

    public static void setWebBrowserHomepage(Context context, String browserHomePage) {
        writeString(context, "webbrowser_homepage", browserHomePage);
    }

    public static void setPlayerUserAgent(Context context, String playerUserAgent) {
        writeString(context, "player_useragent", playerUserAgent);
    }

    public static int getEpgsRefresh(Context context) {
        // Stored as a plain int, with AppConfig.getSecondIntervalSeconds as the default.
        // setEpgsRefresh is the writer that also reschedules the EPG checker.
        return getIntPref(context, "epgs_refresh", AppConfig.getSecondIntervalSeconds());
    }

    public static int getPlaylistsRefresh(Context context) {
        return getIntPref(context, "playlists_refresh", AppConfig.getFirstIntervalSeconds());
    }

    public static void setHttpTimeout(Context context, Integer httpTimeout) {
        // The Integer is unboxed before writing, so a null timeout throws NullPointerException.
        writeInt(context, "http_timeout", httpTimeout.intValue());
    }

    public static Integer getHttpTimeout(Context context) {
        return getIntPref(context, "http_timeout", AppConfig.getShortIntervalSeconds());
    }

    public static InfoButtonMode getNavigationMenu(Context context) {
        // Each navigation getter stores a mode's key string and rebuilds the mode with that type's
        // getInstance. Keys and types pair exactly as written here; for example, navigation_ok
        // holds a BackButtonMode key.
        return InfoButtonMode.getInstance(getStringPref(context, "navigation_menu", AppConfig.getProgramsListKey()));
    }

    public static DpadLeftRightMode getNavigationLeftRight(Context context) {
        return DpadLeftRightMode.getInstance(getStringPref(context, "navigation_leftright", AppConfig.getVolumeControlsKey()));
    }

    public static BackButtonMode getNavigationOk(Context context) {
        return BackButtonMode.getInstance(getStringPref(context, "navigation_ok", AppConfig.getChannelsListKey()));
    }
    public static ActionMode getNavigationBack(Context context) {
        return ActionMode.getInstance(getStringPref(context, "navigation_back", AppConfig.getPlayerControlsKey()));
    }


    public static boolean isLogging(Context context) {
        return getBooleanPref(context, "is_logging", false);
    }
    public static boolean isLoadingEpg(Context context) {
        // Uses the loadingEpg field as the key, so this getter and setLoadingEpg must see the same
        // field value.
        return getBooleanPref(context, loadingEpg, false);
    }

    public static String getAngleExtendedClock(Context context) {

        // Returns the raw position string that applyExtendedClockPosition matches against its
        // switch cases.
        return getStringPref(context, "angle_extended_clock_on_player", AppConfig.getDefaultPosition());
    }

    public static void applyExtendedClockPosition(Context context, TextView view) {
        // The cast requires the view's layout params to be RelativeLayout.LayoutParams; any other
        // params type throws ClassCastException. The same object is edited in place and then
        // handed back at the end.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Every case sets all four ALIGN_PARENT_* rules to TRUE or 0, so a rule left by an earlier
        // position never carries over. An unknown position string leaves the params as they were.
        switch (getAngleExtendedClock(context)) {
            // top and bottom both produce a full-width strip with centred text. Both side margins
            // are zeroed, so a margin left by a side or corner position does not remain.
            case "top":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setGravity(Gravity.CENTER);
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = 0;
                break;
            case "bottom":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setGravity(Gravity.CENTER);
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = 0;
                break;
            // Produces a full-height column on the right. Only rightMargin takes the
            // custom_title_time_margin_rigth dimension, converted to whole pixels by
            // getDimensionPixelOffset; leftMargin is zeroed.
            case "right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setGravity(Gravity.CENTER);
                layoutParams.rightMargin = context.getResources()
                        .getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
                layoutParams.leftMargin = 0;
                break;
            // Mirror of right: the same dimension is applied as leftMargin, and rightMargin is
            // zeroed.
            case "left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setGravity(Gravity.CENTER);
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = context.getResources()
                        .getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
                break;
            // Aligning to all four parent edges, with MATCH_PARENT in both directions, makes the
            // view fill its parent. CENTER gravity then places the text in the middle.
            case "center":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setGravity(Gravity.CENTER);
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = 0;
                break;
            // Each corner case wraps the text's size and pins two edges. Gravity points at the
            // same corner, and the margin is set only on the pinned horizontal side.
            case "topright":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setGravity(Gravity.TOP | Gravity.END);
                layoutParams.rightMargin = context.getResources()
                        .getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
                layoutParams.leftMargin = 0;
                break;
            case "topleft":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setGravity(Gravity.TOP | Gravity.START);
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = context.getResources()
                        .getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
                break;
            case "bottomright":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setGravity(Gravity.BOTTOM | Gravity.END);
                layoutParams.rightMargin = context.getResources()
                        .getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
                layoutParams.leftMargin = 0;
                break;
            case "bottomleft":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setGravity(Gravity.BOTTOM | Gravity.START);
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = context.getResources()
                        .getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
                break;
            default:
                break;
        }
        // This call is needed even though the params were edited in place, because setLayoutParams
        // makes the view request a new layout. The default branch also reaches it, with the params
        // unchanged.
        view.setLayoutParams(layoutParams);
    }

    public static boolean isFocusFullList(Context context) {
        return getBooleanPref(context, "focus_fulllist", AppConfig.defaultFocusFullList());
    }

    public static void setFocusFullList(Context context, boolean focusFull) {
        writeBoolean(context, "focus_fulllist", focusFull);
    }

    public static boolean isShowLabels(Context context) {
        return getBooleanPref(context, "show_labels", AppConfig.defaultShowLabels());
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        // The guard skips writing when the context is null or reports no package name. commit
        // writes synchronously on the calling thread, and its boolean result is dropped, so a
        // failed write goes unnoticed by callers.
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
        }
    }
    public static void writeString(Context context, String key, String value) {
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
        }
    }
    public static void writeLong(Context context, String key, Long value) {
        // value is a Long that putLong unboxes, so a null value throws NullPointerException once
        // the guard passes.
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
        }
    }
    public static void writeInt(Context context, String key, int value) {
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
        }
    }
    public static boolean containsKey(Context context, String key) {
        // Reports presence only, so a key written with any type counts. A null context reports
        // false.
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
        }
        return false;
    }



    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        // Unlike getIntPref, this does not catch a value stored under the key with another type;
        // SharedPreferences throws ClassCastException for it. getStringPref and getLongPref behave
        // the same way.
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
        }
        return defaultValue;
    }
    public static Long getLongPref(Context context, String key, Long defaultValue) {
        // The Long default is unboxed for getLong, so a null default throws whenever the store is
        // reachable. With a null context, the default is returned as given, even if it is null.
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to the default if the stored value can't be read as int.
            try {
                return prefs.getInt(key, defaultValue);
            } catch (Exception x) {

            }
        }
        return defaultValue;
    }

    public static boolean removePref(Context context, String key) {
        // Returns the result of commit. It returns false when the context guard fails, and false
        // after printing the stack trace of any exception raised inside the try.
        try {
            if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
                return PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
            }
            return false;
        } catch (Exception x) {
            x.printStackTrace();
            return false;
        }
    }


    public static String getPlayerPrefKey(Channel2 channel) {
        // The key is player_ followed by the channel key; for example, key abc gives player_abc. A
        // null channel returns the empty string instead of throwing.
        if (channel != null) {
            return "player_" + channel.getKey();
        }
        return "";
    }

    public static String getAspectKey(Channel2 channel) {
        // Dereferences the channel without a check, so the channel must be non-null. The key is
        // based on the uid; for example, uid 7 gives aspect_7.
        return "aspect_" + channel.getUid();
    }

    public static String getAudioTrackKey(Channel2 channel, String json) {
        // The second argument is the movie URL passed by the audio-track methods. With channel key
        // k and URL u, the result is audiotrack_u_k. A null channel or URL returns the empty
        // string.
        if (channel == null || json == null) {
            return "";
        }
        return "audiotrack_" + json + "_" + channel.getKey();
    }

    public static String getUserAgentKey(Channel2 channel) {
        // Uses the same uid-based scheme and non-null precondition as getAspectKey, but with the
        // useragent_ prefix.
        return "useragent_" + channel.getUid();
    }

    public static void setCrashReport(Context context, long crashReport, String crashReportId) {
        // The report time and the id are written as two separate commits. getCrashReportText reads
        // both.
        writeLong(context, "crashreport", crashReport);
        writeString(context, "crashreport_id", crashReportId);
    }

    public static String getCrashReportText(Context context) {
        long time = getLongPref(context, "crashreport", 0L);
        String id = getStringPref(context, "crashreport_id", "");

        // A time of 0, whether stored or the default, means no report: the never string is
        // returned and the id is not shown. The context must be non-null for this resource lookup.
        if (time == 0) {
            return context.getResources().getString(R.string.never);
        }

        // Builds the formatted time, then " / #", then the id. For example, id 42 produces the
        // formatted time followed by " / #42".
        return TimeUtils.formatDateTime(time) + " / #" + id;
    }

    public static String getCrashReportTimeText(Context context) {
        long crashReportTimeSentry = getLongPref(context, "crashreport_time_sentry", 0L);
        // Applies the same zero-means-never rule as getCrashReportText, but to the separate
        // crashreport_time_sentry value and without an id.
        if (crashReportTimeSentry == 0) {
            return context.getResources().getString(R.string.never);
        }

        return TimeUtils.formatDateTime(crashReportTimeSentry);
    }

    public static String getWebBrowserUserAgent(Context context) {
        return getStringPref(context, "webbrowser_useragent", AppConfig.defaultWebBrowserUserAgent());
    }

    public static String getEffectiveWebBrowserUserAgent(Context context) {
        String userAgent = getWebBrowserUserAgent(context);
        // TextUtils.isEmpty treats null and "" alike, and either one falls back to the fixed
        // built-in string. Any non-empty value is returned as is, even if it is only whitespace.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        return "TVPlayerPlus";
    }

    public static String getWebBrowserHomepage(Context context) {

        return getStringPref(context, "webbrowser_homepage", AppConfig.defaultWebBrowserHomepage());
    }

    public static String getPlayerUserAgent(Context context) {
        return getStringPref(context, "player_useragent", AppConfig.defaultPlayerUserAgent());
    }

    public static String getEffectivePlayerUserAgent(Context context) {
        String userAgent = getPlayerUserAgent(context);
        // Applies the same fallback rule as getEffectiveWebBrowserUserAgent, but to the player
        // user agent.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        return "TVPlayerPlus";
    }

    public static void setTimeAppStart(Context context, long timeAppStart) {
        writeLong(context, "time_app_start", timeAppStart);
        // The commit completes before PlaylistCheckerWork.schedule is called, so the new start
        // time is already stored when the work is scheduled.
        PlaylistCheckerWork.schedule();
    }

    public static Long getAppLastTime(Context context) {
        return getLongPref(context, "app_last_time", 0L);
    }

    public static void setAppLastTime(Context context, long appLastTime) {
        writeLong(context, "app_last_time", appLastTime);
    }

    public static String getTimeZone(Context context) {
        return getStringPref(context, "time_timezone", AppConfig.defaultTimeZone());
    }

    public static void setTimeZone(Context context, String timeZone) {

        // ApplicationBase's time-zone state is cleared before the new id is written. Code that
        // reads the stored zone between the two steps still gets the old value.
        ApplicationBase.getInstance().clearTimeZone();

        writeString(context, "time_timezone", timeZone);
    }

    public static void setNtpServer(Context context, String ntpServer) {
        writeString(context, "ntp_server", ntpServer);
    }

    public static String getLanguageName(Context context) {
        try {
            String[] languages = context.getResources().getStringArray(R.array.set_language_values);
            String[] languagesName = context.getResources().getStringArray(R.array.set_language);


            // The two resource arrays are parallel: the position of the stored code in
            // set_language_values selects the display name in set_language. An index outside
            // languagesName, or any other exception, is printed and ends at the not_define string,
            // which still needs a non-null context.
            int found_idx = UrlUtils.indexOf(languages, AppPreferences.getLang(context), 0);

            return languagesName[found_idx];
        } catch (Exception x) {
            x.printStackTrace();
        }
        return context.getString(R.string.not_define);
    }

    public static void setLang(Context context, String lang) {

        writeString(context, "lang", lang);
    }

    public static String getLang(Context context) {
        // Returns AppConfig.getDefaultLanguage while nothing is stored. getLocalEpgLangResolved
        // treats an empty result as a request for the device language.
        return getStringPref(context, "lang", AppConfig.getDefaultLanguage());
    }

    public static String getNtpServer(Context context) {
        return getStringPref(context, "ntp_server", AppConfig.getNtpServer());
    }

    public static void setMenuTransparent(Context context, MenuTransparency menuTransparentMode) {
        writeString(context, "menu_transparent", menuTransparentMode.getKey());
        setNeedRefreshUI();
    }

    public static String getMenuTransparentName(Context context) {
        return getMenuTransparent(context).getName(context);
    }

    public static void setStartBoot(Context context, boolean startBoot) {
        writeBoolean(context, "start_boot", startBoot);
    }

    public static void setExternalBrowser(Context context, boolean extBrowser) {
        writeBoolean(context, "external_browser", extBrowser);
    }

    public static void setExternalBrowserStopPlayer(Context context, boolean extBrowserStopPlayer) {
        writeBoolean(context, "external_browser_stopplayer", extBrowserStopPlayer);
    }

    public static void setIgnoreEpgError(Context context, boolean value) {
        writeBoolean(context, "ignore_epgerror", value);
    }
    public static boolean isIgnoreEpgError(Context context) {
        return getBooleanPref(context, "ignore_epgerror", AppConfig.defaultIgnoreEpgError());
    }
    public static void setSplitPlaylist(Context context, boolean splitPlayer) {

        writeBoolean(context, "split_playlist", splitPlayer);
        // The toast appears on every call, whatever the new value. Merge work is scheduled only
        // when splitting is turned on. The channel list is reloaded in both cases, after the
        // write.
        ToastUtils.showWarning(context, R.string.toast_mergeplaylist);
        if (splitPlayer) {
            ChannelMergeWork.schedule();
        }

        ChannelListLiveData.getInstance(context).loadChannels();
    }

    public static void setShowParentControlIcon(Context context, boolean showParentControlIcon) {
        writeBoolean(context, "show_parentcontrol_icon", showParentControlIcon);
    }

    public static void setShowPartitionPages(Context context, boolean value) {
        writeBoolean(context, "show_partition_pages", value);
    }

    public static void setShowActionIcon(Context context, boolean showActionIcon) {
        writeBoolean(context, "show_action_icon", showActionIcon);
    }

    public static void setShowAudioTrackIcon(Context context, boolean showAudioTrackIcon) {
        writeBoolean(context, "show_audiotrack_icon", showAudioTrackIcon);
    }

    public static void setShowSubtitleIcon(Context context, boolean showSubtitleIcon) {
        writeBoolean(context, "show_subtitle_icon", showSubtitleIcon);
    }

    public static void setShowTeletextIcon(Context context, boolean showTeletextIcon) {
        writeBoolean(context, "show_teletext_icon", showTeletextIcon);
    }

    public static void setShowAdsIcon(Context context, boolean showAdsIcon) {
        writeBoolean(context, "show_ads_icon", showAdsIcon);
    }

    public static void setShowCatchupIcon(Context context, boolean showCatchupIcon) {
        writeBoolean(context, "show_catchup_icon", showCatchupIcon);
    }

    public static void setShowChannelAction(Context context, boolean show_channelaction) {
        writeBoolean(context, "show_channelaction", show_channelaction);
    }

    public static void setPlayLastChannel(Context context, boolean playLastChannel) {
        writeBoolean(context, "play_last_channel", playLastChannel);
    }

    public static void setShowChannelNextEpg(Context context, boolean showChannelNextEpg) {
        writeBoolean(context, "show_channelnextepg", showChannelNextEpg);
    }

    public static void setShowChannelNextEpgInfo(Context context, boolean showChannelNextEpgInfo) {
        writeBoolean(context, "show_channelnextepgInfo", showChannelNextEpgInfo);
    }

    public static void setCheckConnectionUrl(Context context, String url) {
        writeString(context, "checkconnection_url", url);
    }

    public static String getCheckConnectionUrl(Context context) {
        return getStringPref(context, "checkconnection_url", AppConfig.getConnectivityCheckUrl());
    }

    public static void setCheckConnectionGen(Context context, boolean enabled) {
        writeBoolean(context, "checkconnection_gen", enabled);
    }

    /**
     * getBooleanPref returns a primitive, so this boxed Boolean is never null.
     */
    public static Boolean getCheckConnectionGen(Context context) {
        return getBooleanPref(context, "checkconnection_gen", AppConfig.defaultCheckConnectionGen());
    }

    public static void setPlaylistsRefresh(Context context, int playlistsRefresh) {
        // The new interval is already committed when PlaylistCheckerWork.schedule is called.
        writeInt(context, "playlists_refresh", playlistsRefresh);
        PlaylistCheckerWork.schedule();
    }

    public static void setEpgsRefresh(Context context, int epgsRefresh) {
        // Uses the same write-then-reschedule order, with EpgCheckerWork.scheduleDelayed as the
        // reschedule step.
        writeInt(context, "epgs_refresh", epgsRefresh);
        EpgCheckerWork.scheduleDelayed();
    }

    public static void setBlackScreen(Context context, int black) {
        writeInt(context, "blackscreen", black);
    }

    public static void setDefPlayerReconnect(Context context, boolean defPlayerReconnect) {
        writeBoolean(context, "def_player_reconnect", defPlayerReconnect);
    }
    public static boolean isDefPlayerReconnect(Context context) {
        return getBooleanPref(context, "def_player_reconnect", AppConfig.defaultDefPlayerReconnect());
    }

    public static void setLcPreference(Context context, boolean lcPreference) {
        // Writes under the same EngineSettings.prefKey name that isLcPreferenceEnabled reads.
        writeBoolean(context, EngineSettings.prefKey, lcPreference);
    }

    public static void setAngleExtendedClockOnPlayer(Context context, String angleExtendedClockOnPlayer) {
        // Values are meant to be the position strings matched in applyExtendedClockPosition. Any
        // other string is stored, but it leaves the clock layout unchanged when applied.
        writeString(context, "angle_extended_clock_on_player", angleExtendedClockOnPlayer);
    }

    public static void setShowPartitionChannels(Context context, boolean value) {
        writeBoolean(context, "show_partition_channels", value);
    }

    public static void setShowPartitionCollections(Context context, boolean value) {
        writeBoolean(context, "show_partition_collections", value);
    }

    public static void setShowPartitionMovies(Context context, boolean value) {
        writeBoolean(context, "show_partition_movies", value);
    }

    public static void setShowApp(Context context, boolean value) {
        writeBoolean(context, "show_app", value);
    }

    public static boolean isShowApp(Context context) {
        return getBooleanPref(context, "show_app", AppConfig.defaultShowApp());
    }

    public static void setShowExtendedTime(Context context, boolean showLayoutExtended) {

        writeBoolean(context, "show_extended_time", showLayoutExtended);
    }

    public static void setShowPartitionSettings(Context context, boolean value) {
        writeBoolean(context, "show_partition_settings", value);
    }

    public static void setShowPartitionBrowser(Context context, boolean value) {
        writeBoolean(context, "show_partition_browser", value);
    }

    public static void setShowPartitionApps(Context context, boolean value) {
        writeBoolean(context, "show_partition_apps", value);
    }

    public static void setShowExtendedClockOnPlayer(Context context, boolean showExtendedClockOnPlayer) {

        writeBoolean(context, "show_extended_clock_on_player", showExtendedClockOnPlayer);
    }

    public static void setShowBanners(Context context, boolean show_banners) {
        writeBoolean(context, "show_banners", show_banners);
    }

    public static void setHideNavigationBar(Context context, boolean hide_navigation_bar) {
        writeBoolean(context, "hide_navigation_bar", hide_navigation_bar);
    }

    public static void setEnableAc3(Context context, boolean enableAc3) {
        writeBoolean(context, "enable_ac3", enableAc3);
    }

    public static void setScreenLastActive(Context context, boolean screenLastActive) {
        // Stored as the strings on or off rather than as a boolean. Readers get unknown when
        // nothing has been written, which gives three states.
        writeString(context, "screenlastactive", screenLastActive ? "on" : "off");
    }

    public static void setShowGroupByChannels(Context context, boolean groupByChannel) {
        writeBoolean(context, "show_groupbychannels", groupByChannel);
    }

    public static void setDepthEpgPast(Context context, long value) {
        // getDepthEpgPastMillis multiplies the stored value by 1000, so the value passed here is
        // taken as seconds.
        writeLong(context, depthEpgPast, value);
    }

    public static void setDepthEpgFuture(Context context, long value) {
        writeLong(context, depthEpgFuture, value);
    }

    public static void setEpgList(Context context, boolean epgList) {
        writeBoolean(context, "epg_list", epgList);
    }

    public static void setShowLabels(Context context, boolean showLabels) {
        writeBoolean(context, "show_labels", showLabels);
    }

    public static void setEpgDetails(Context context, boolean epgDetails) {
        writeBoolean(context, "epg_details", epgDetails);
    }

    public static void setShowPlayer(Context context, boolean show_player) {
        writeBoolean(context, "show_player", show_player);
    }

    public static void setDebugMessages(Context context, boolean debugMessages) {
        writeBoolean(context, "debug_messages", debugMessages);
    }

    public static boolean isScreenLastActive(Context context) {
        // True only for on; both off and the unknown default give false. getScreenLastActive
        // exposes all three states.
        return getStringPref(context, "screenlastactive", "unknown").equals("on");
    }

    public static String getScreenLastActive(Context context) {
        return getStringPref(context, "screenlastactive", "unknown");
    }

    public static String getHdmiLastActive(Context context) {
        return getStringPref(context, "hdmilastactive", "unknown");
    }
    public static boolean isHdmiLastActive(Context context) {
        // Follows the same on, off and unknown scheme as the screen flag, with setHdmiLastActive
        // as its writer.
        return getStringPref(context, "hdmilastactive", "unknown").equals("on");
    }
    public static void setHdmiLastActive(Context context, boolean hdmiLastActive) {
        writeString(context, "hdmilastactive", hdmiLastActive ? "on" : "off");
    }

    public static void setNavigationMenu(Context context, InfoButtonMode infoButtonMode) {
        writeString(context, "navigation_menu", infoButtonMode.getKey());
    }

    public static void setNavigationLeftRight(Context context, DpadLeftRightMode dpadLeftRightMode) {
        writeString(context, "navigation_leftright", dpadLeftRightMode.getKey());
    }

    public static void setNavigationOk(Context context, BackButtonMode backButtonMode) {
        writeString(context, "navigation_ok", backButtonMode.getKey());
    }

    public static void setNavigationBack(Context context, ActionMode actionMode) {
        writeString(context, "navigation_back", actionMode.getKey());
    }

    public static void setLogging(Context context, boolean logging) {
        writeBoolean(context, "is_logging", logging);
    }

    public static String getBuildLabel(Context context) {
        // Uses the player user agent, or AppConfig.defaultPlayerUserAgent when none is stored. The
        // by_build string is returned only when that result is null or empty.
        String versionName = AppPreferences.getPlayerUserAgent(context);
        if (TextUtils.isEmpty(versionName)) {
            return context.getString(R.string.by_build);
        } else {
            return versionName;
        }
    }

    public static void setAgeLimitSystem(Context context, String ageLimitSystem) {
        writeString(context, "agelimit_system", ageLimitSystem);
    }

    public static String getAgeLimitSystem(Context context) {
        return getStringPref(context, "agelimit_system", AppConfig.getDefaultRegion());
    }

    public static String getTimeZoneDisplay(Context context) {

        String timezoneTV = getTimeZone(context);

        // An empty or null stored zone is shown as the system_value string. Otherwise
        // TimeZone.getTimeZone resolves the id and falls back to GMT for an id it does not
        // recognise.
        if (!TextUtils.isEmpty(timezoneTV)) {
            TimeZone tz = TimeZone.getTimeZone(timezoneTV);
            long currentTime = Calendar.getInstance().getTimeInMillis();

            // The offset is taken at the current instant, so daylight saving is included. For a
            // zone at +3 h, the display name is followed by TimeUtils' text for 10,800,000 ms.
            return tz.getDisplayName().concat(" ").concat(TimeUtils.formatGmtOffset(tz.getOffset(currentTime)));
        } else {
            return context.getString(R.string.system_value);
        }
    }

    public static void setNeedRefreshUI() {
        // The flag is raised before the toast is requested. The toast uses ApplicationBase's
        // application context, so callers need no context of their own.
        uiRefreshPending = true;
        ToastUtils.postWarning(ApplicationBase.getAppContext(), R.string.toast_need_refresh_UI);
    }

    public static long getEpgPastDepthFloor(Context context, long epgDepthFuture) {
        // Returns the larger of the stored past depth in milliseconds and the given value. For
        // example, a stored 3600 s gives 3,600,000, and with an argument of 7,200,000 the result
        // is 7,200,000.
        return Math.max(getDepthEpgPastMillis(context), epgDepthFuture);
    }

    public static long capPastEpgDepth(Context context, long accountDaysBack) {
        // Returns the smaller of the stored past depth in milliseconds and accountDaysBack, so the
        // result never exceeds the stored depth. For example, 3,600,000 against 1,000,000 gives
        // 1,000,000. Both values must use the same unit for the comparison to hold.
        return Math.min(getDepthEpgPastMillis(context), accountDaysBack);
    }

    public static void clearLastChannel(Context context, Channel2 channel) {
        // Removes last_channel whenever both arguments are non-null. The channel is not compared
        // with the stored key, so passing any channel clears whatever is stored.
        if (channel != null && context != null) {
            removePref(context, "last_channel");
        }
    }

    public static void setLastChannel(Context context, Channel2 channel, boolean isStarting) {
        if (channel != null) {
            // A key that is empty after trimming is not written, and last_channel keeps its
            // previous value. getKey must not return null, because trim is called on it. The key
            // is stored untrimmed.
            if (TextUtils.isEmpty(channel.getKey().trim())) {
                return;
            }

            writeString(context, "last_channel", channel.getKey());
        }
    }

    public static long getDepthEpgFutureMillis(Context context) {
        // The depth is stored in seconds and returned in milliseconds; for example, a stored 7200
        // gives 7,200,000. The multiplication happens in long arithmetic, so large depths do not
        // overflow as an int would.
        return getLongPref(context, depthEpgFuture, AppConfig.getDailyPeriodSeconds()) * 1000;
    }

    public static long getDepthEpgPastMillis(Context context) {
        return getLongPref(context, depthEpgPast, AppConfig.getDailyPeriodSeconds()) * 1000;
    }

    public static String getDepthEpgFuturePriority(Context context) {
        // The future and past priorities default to different AppConfig sort orders.
        return getStringPref(context, depthEpgFuturePriority, AppConfig.getDefaultSortOrder());
    }

    public static String getDepthEpgPastPriority(Context context) {
        return getStringPref(context, depthEpgPastPriority, AppConfig.getAlternateSortOrder());
    }

    public static void setDepthEpgFuturePriority(Context context, String depthEpgPriority) {
        writeString(context, depthEpgFuturePriority, depthEpgPriority);
    }

    public static void setDepthEpgPastPriority(Context context, String depthEpgPriority) {
        writeString(context, depthEpgPastPriority, depthEpgPriority);
    }

    public static void setShowGroupLast(Context context, boolean showGroupLast) {
        writeBoolean(context, "show_groupLast", showGroupLast);
    }

    public static void setLoadingEpg(Context context, boolean showLayoutExtended) {
        writeBoolean(context, loadingEpg, showLayoutExtended);
    }

    public static String getSentryLastId(Context context) {
        // The default is the string "0".
        return getStringPref(context, "sentry_last_id", "0");
    }

    public static void setSentryLastId(Context context, String lastId) {
        writeString(context, "sentry_last_id", lastId);
    }

    public static void setCrashReportTimeSentry(Context context, long crashReportTimeSentry) {
        writeLong(context, "crashreport_time_sentry", crashReportTimeSentry);
    }

    public static Long getCrashReportTimeSentry(Context context) {
        // Returns 0 when the value was never written, and getCrashReportTimeText treats 0 as
        // never.
        return getLongPref(context, "crashreport_time_sentry", 0L);
    }

    public static boolean isSentryNeedFeedback(Context context) {
        return getBooleanPref(context, "sentry_need_feedback", false);
    }
    public static void setSentryNeedFeedback(Context context, boolean sentryNeedFeedback) {
        writeBoolean(context, "sentry_need_feedback", sentryNeedFeedback);
    }
    public static void setLocalEpg(Context context, boolean localEpg) {
        writeBoolean(context, "local_epg", localEpg);
    }
    public static void setLocalEpgShowLang(Context context, boolean localEpgShowLang) {
        writeBoolean(context, "local_epg_show_lang", localEpgShowLang);
    }
    public static void setLocalEpgShowNoLang(Context context, boolean localEpgShowNoLang) {
        writeBoolean(context, "local_epg_show_nolang", localEpgShowNoLang);
    }
    public static String getLocalEpgLang(Context context) {
        // Returns the raw stored choice, which may be the UiConstants.typeApp marker.
        // getLocalEpgLangResolved turns that marker into a language code.
        return getStringPref(context, "local_epg_lang", UiConstants.typeApp);
    }
    public static String getLocalEpgLangResolved(Context context) {
            // Resolution order: the typeApp marker means the app language from getLang, or the
            // device language if that is empty. Any other non-empty value is used directly. An
            // empty stored value also falls back to the device language. For example, typeApp
            // stored with lang de returns de.
            String check = getStringPref(context, "local_epg_lang", UiConstants.typeApp);
        if (check.equals(UiConstants.typeApp)) {
            if (getLang(context).isEmpty()) {
                return DeviceInfo.getLanguage(context);
            } else {
                return getLang(context);
            }
        } else {
            if (check.isEmpty()) {
                return DeviceInfo.getLanguage(context);
            } else {
                return check;
            }
        }
    }
    public static void setLocalEpgLang(Context context, String localEpgLang) {
        writeString(context, "local_epg_lang", localEpgLang);
    }

    public static long getEmptyEpgMillis(Context context) {
        // Uses the same seconds-in, milliseconds-out rule as the EPG depths.
        // AppConfig.getHourlyPeriodSeconds supplies the seconds when nothing is stored.
        return getLongPref(context, emptyEpgSec, AppConfig.getHourlyPeriodSeconds()) * 1000;
    }

    public static void setEmptyEpgSec(Context context, long seconds) {
        writeLong(context, emptyEpgSec, seconds);
    }


    public static boolean isNeedCheck(Context context) {
        // The three check flags return true until their setter stores false.
        return getBooleanPref(context, "isneedcheck", true);
    }
    public static void setNeedCheck(Context context, boolean needCheck) {
        writeBoolean(context, "isneedcheck", needCheck);
    }
    public static boolean isNeedCheckIp(Context context) {
        return getBooleanPref(context, "isneedcheckip", true);
    }
    public static void setNeedCheckIp(Context context, boolean needCheckIp) {
        writeBoolean(context, "isneedcheckip", needCheckIp);
    }
    public static boolean isNeedCheckTime(Context context) {
        return getBooleanPref(context, "isneedchecktime", true);
    }
    public static void setNeedCheckTime(Context context, boolean needCheckTime) {
        writeBoolean(context, "isneedchecktime", needCheckTime);
    }
}
