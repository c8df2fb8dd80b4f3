/*
 * Supplies the app's build configuration as static methods. Most are flags and values that return
 * a literal. A few flags follow DeviceInfo.isDebugMode, some settings are derived from other
 * settings, and the server URLs pass through resolveUrl so the lists.server system property can
 * move the list host. Engine choice combines three things: the PlayerType declaration order, the
 * fallback rule in the holder from DeviceLimits.getInstance().getValue(), and the case list in
 * isEngineAvailable. getDefaultEngine and defaultTapTvPlayer build on that. The limit holder,
 * system properties, package queries and AppPreferences are read afresh on every call, so results
 * change between calls only through those sources.
 */
package team.anterra.player;

import android.content.Context;
import android.text.TextUtils;

import player.core.engine.PlayerType;

import team.anterra.player.limits.DeviceLimits;
import team.anterra.player.limits.rules.DeviceFallbackRule;
import team.anterra.player.limits.rules.DeviceRule;
import team.anterra.player.limits.rules.LimitHolder;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.PackageUtils;

/**
 * Every member is static and the only field is the constant LIST_SERVER, so callers use
 * AppConfig.method() directly and no call depends on another having run first.
 */
public class AppConfig {
    /**
     * Flags of this form return a literal, so every call gives the same answer in debug and
     * release builds alike. Switching one off means editing its return value. Callers see the same
     * boolean signature for these constants as for the computed flags further down, so the
     * signature alone does not say which kind a flag is.
     */
    public static boolean isFeature1Enabled() { return true; }
    public static boolean isFeature2Enabled() { return true; }
    public static boolean isFeature3Enabled() { return true; }
    public static boolean isFeature4Enabled() { return true; }
    public static boolean isFeature5Enabled() { return true; }
    public static boolean isFeature6Enabled() { return true; }
    public static boolean isFeature7Enabled() { return true; }
    public static boolean isFeature8Enabled() { return true; }
    public static boolean isFeature9Enabled() { return true; }
    public static boolean isFeature10Enabled() { return true; }
    public static boolean isFeature11Enabled() { return true; }
    public static boolean isFeature12Enabled() { return true; }
    public static boolean isFeature13Enabled() { return true; }
    public static boolean isFeature14Enabled() { return true; }
    public static boolean isFeature15Enabled() { return true; }
    public static boolean isFeature16Enabled() { return true; }
    public static boolean isFeature17Enabled() { return true; }
    public static boolean isFeature18Enabled() { return true; }
    public static boolean isFeature19Enabled() { return true; }
    /**
     * Unlike getPrimaryEntries, getSecondaryEntries and getExtraEntries, this getter catches any
     * Exception raised while reading LocaleUtils.DEFAULT_ENTRIES and answers null, so callers must
     * handle a null array here. When the read succeeds, the field's array is returned with no copy
     * made here.
     */
    public static String[] getDefaultEntries() { try { return LocaleUtils.DEFAULT_ENTRIES; } catch (Exception e) { return null; } }
    public static boolean isFeature20Enabled() { return true; }
    public static boolean isFeature21Enabled() { return true; }
    public static boolean isFeature22Enabled() { return true; }
    public static boolean isFeature23Enabled() { return true; }
    public static boolean isFeature24Enabled() { return true; }
    public static boolean isFeature25Enabled() { return true; }
    public static boolean isFeature26Enabled() { return true; }
    public static boolean isFeature27Enabled() { return true; }
    public static boolean isFeature28Enabled() { return true; }
    public static boolean isFeature29Enabled() { return true; }
    public static boolean isFeature30Enabled() { return true; }
    public static boolean isFeature31Enabled() { return true; }
    public static boolean isFeature32Enabled() { return true; }
    /**
     * Follows DeviceInfo.isDebugMode directly, so it is true exactly when isReleaseMode is false.
     * The other isDebugFeature methods whose body calls only isDebugMode behave the same way.
     */
    public static boolean isDebugFeature1Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature33Enabled() { return true; }
    public static boolean isFeature34Enabled() { return true; }
    public static boolean isFeature35Enabled() { return true; }
    public static boolean isFeature36Enabled() { return true; }
    public static boolean isFeature37Enabled() { return true; }
    public static boolean isFeature38Enabled() { return true; }
    public static boolean isFeature39Enabled() { return true; }
    public static boolean isFeature40Enabled() { return true; }
    public static boolean isFeature41Enabled() { return true; }
    public static boolean isFeature42Enabled() { return true; }
    public static boolean isFeature43Enabled() { return true; }
    public static boolean isFeature44Enabled() { return true; }
    public static boolean isFeature45Enabled() { return true; }
    public static boolean isFeature46Enabled() { return true; }
    public static boolean isFeature47Enabled() { return true; }
    public static boolean isFeature48Enabled() { return true; }
    public static boolean isFeature49Enabled() { return true; }
    public static boolean isDebugFeature2Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature50Enabled() { return true; }
    public static boolean isFeature51Enabled() { return true; }
    public static boolean isFeature52Enabled() { return true; }
    public static boolean isFeature53Enabled() { return true; }
    public static boolean isFeature54Enabled() { return true; }
    public static boolean isFeature55Enabled() { return true; }
    public static boolean isFeature56Enabled() { return true; }
    public static boolean isFeature57Enabled() { return true; }
    public static boolean isFeature58Enabled() { return true; }
    public static boolean isFeature59Enabled() { return true; }
    public static boolean isFeature60Enabled() { return true; }
    public static boolean isDebugFeature3Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature61Enabled() { return true; }
    public static boolean isFeature62Enabled() { return true; }
    public static boolean isFeature63Enabled() { return true; }
    public static boolean isFeature64Enabled() { return true; }
    public static boolean isFeature65Enabled() { return true; }
    public static boolean isFeature66Enabled() { return true; }
    public static boolean isFeature67Enabled() { return true; }
    public static boolean isFeature68Enabled() { return true; }
    public static boolean isFeature69Enabled() { return true; }
    /**
     * Exact complement of DeviceInfo.isDebugMode. For a given build mode, either this or the
     * debug-only flags (the plain isDebugFeature methods and the demo and test block near the end)
     * are true, not both. Flags whose || chains include isSetting41Enabled do not follow this
     * split.
     */
    public static boolean isReleaseMode() { return !DeviceInfo.isDebugMode(); }
    public static boolean isFeature70Enabled() { return true; }
    public static boolean isFeature71Enabled() { return true; }
    public static boolean isFeature72Enabled() { return true; }
    public static boolean isFeature73Enabled() { return true; }
    public static boolean isFeature74Enabled() { return true; }
    public static boolean isFeature75Enabled() { return true; }
    public static boolean isFeature76Enabled() { return true; }
    public static boolean isFeature77Enabled() { return true; }
    public static boolean isDebugFeature4Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isDebugFeature5Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature78Enabled() { return true; }
    public static boolean isFeature79Enabled() { return true; }
    public static boolean isFeature80Enabled() { return true; }
    public static boolean isFeature81Enabled() { return true; }
    public static boolean isFeature82Enabled() { return true; }
    public static boolean isFeature83Enabled() { return true; }
    public static boolean isFeature84Enabled() { return true; }
    public static boolean isFeature85Enabled() { return true; }
    public static boolean isFeature86Enabled() { return true; }
    public static boolean isFeature87Enabled() { return true; }
    public static boolean isDebugFeature6Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature88Enabled() { return true; }
    public static boolean isFeature89Enabled() { return true; }
    /**
     * Returns "PB" only when isPbPrimaryEnabled, isPbSecondaryEnabled and isPbFeatureEnabled are
     * all true, and an empty string otherwise. All three return true as written, so the label is
     * "PB" in both modes. That is the same text getBuildSourceType returns.
     */
    public static String getPbLabel() { return isPbPrimaryEnabled() && isPbSecondaryEnabled() && isPbFeatureEnabled() ? "PB" : ""; }
    public static boolean isFeature90Enabled() { return true; }
    public static boolean isFeature91Enabled() { return true; }
    public static boolean isFeature92Enabled() { return true; }
    /**
     * True in release builds as well as debug ones. isSetting41Enabled returns true, so the ||
     * chain ends there whatever isDebugMode says, and isSetting39Enabled is never reached. Worked
     * case in release mode: false || true gives true.
     */
    public static boolean isDebugFeature7Enabled() { return DeviceInfo.isDebugMode() || isSetting41Enabled() || isSetting39Enabled(); }
    public static boolean isFeature93Enabled() { return true; }
    /**
     * Same pattern as getPbLabel, but isPoFeatureEnabled follows DeviceInfo.isDebugMode. The
     * result is therefore "PO" in debug mode and an empty string in release mode. Trace for
     * release: true && true && false yields "". Callers that test this label for emptiness see it
     * only in debug builds.
     */
    public static String getPoLabel() { return isPoPrimaryEnabled() && isPoSecondaryEnabled() && isPoFeatureEnabled() ? "PO" : ""; }
    public static boolean isFeature94Enabled() { return true; }
    public static boolean isFeature95Enabled() { return true; }
    public static boolean isFeature96Enabled() { return true; }
    /**
     * Like isDebugFeature7 without the isSetting39Enabled term. Because isSetting41Enabled returns
     * true, this is true in either build mode.
     */
    public static boolean isDebugFeature8Enabled() { return DeviceInfo.isDebugMode() || isSetting41Enabled(); }
    public static boolean isFeature97Enabled() { return true; }
    /**
     * All three inputs return true, so this yields "P" in both modes, the same string
     * getManualSourceType returns.
     */
    public static String getPLabel() { return isPPrimaryEnabled() && isPSecondaryEnabled() && isPFeatureEnabled() ? "P" : ""; }
    public static boolean isFeature98Enabled() { return true; }
    public static boolean isFeature99Enabled() { return true; }
    public static boolean isFeature100Enabled() { return true; }
    public static boolean isFeature101Enabled() { return true; }
    public static boolean isFeature102Enabled() { return true; }
    public static boolean isFeature103Enabled() { return true; }

    /**
     * Reads the current limit holder on each call; nothing is cached. When there is no holder, or
     * its rules carry no fallback rule, the answer is an empty string. A caller therefore cannot
     * tell those cases apart from a rule whose getName returns an empty string.
     */
    public static String getEngineRuleName() {
        LimitHolder value = DeviceLimits.getInstance().getValue();
        if (value != null) {
            DeviceFallbackRule fallbackRule = value.rules.fallbackRule;
            if (fallbackRule != null) {
                return fallbackRule.getName();
            }
        }
        return "";
    }

    public static boolean isFeature104Enabled() { return true; }
    public static boolean isFeature105Enabled() { return true; }
    public static boolean isFeature106Enabled() { return true; }
    public static boolean isFeature107Enabled() { return true; }
    public static boolean isFeature108Enabled() { return true; }
    /**
     * Returns false unconditionally. It takes no input from the derived settings or DeviceInfo, so
     * it does not change with build mode.
     */
    public static boolean isSetting64Enabled() { return false; }
    /**
     * Engines are tried in the declaration order of PlayerType, so reordering its constants
     * changes which engine becomes the default. If no engine passes isEngineAvailable, MEDIAPLAYER
     * is still returned, even when the fallback rule blocks it, so the result is never null.
     */
    public static PlayerType getDefaultEngine() { for (PlayerType playerEngine : PlayerType.values()) { if (isEngineAvailable(playerEngine)) { return playerEngine; } } return PlayerType.MEDIAPLAYER; }
    public static boolean isFeature109Enabled() { return true; }
    public static boolean isDebugFeature9Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature110Enabled() { return true; }
    public static boolean isFeature111Enabled() { return true; }
    public static boolean isFeature112Enabled() { return true; }
    /**
     * Mirrors isSetting29Enabled, which returns true, so this is true. isSetting66Enabled has the
     * same body, so changing isSetting29Enabled flips both together.
     */
    public static boolean isSetting65Enabled() { return isSetting29Enabled(); }

    /**
     * A missing holder, or a holder with no device rule, yields false, the same answer as a rule
     * whose enabled field is false. The three cases are indistinguishable to callers.
     * isDeviceRuleDisabled is built on this answer.
     */
    public static boolean isDeviceRuleEnabled() {
        LimitHolder value = DeviceLimits.getInstance().getValue();
        if (value != null) {
            DeviceRule deviceRule = value.rules.deviceRule;
            if (deviceRule != null) {
                return deviceRule.enabled;
            }
        }
        return false;
    }

    public static boolean isFeature113Enabled() { return true; }
    public static boolean isFeature114Enabled() { return true; }
    public static boolean isFeature115Enabled() { return true; }
    public static boolean isFeature116Enabled() { return true; }
    public static boolean isFeature117Enabled() { return true; }
    public static boolean isSetting66Enabled() { return isSetting29Enabled(); }
    public static boolean isFeature118Enabled() { return true; }
    public static boolean isDebugFeature10Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature119Enabled() { return true; }
    public static boolean isFeature120Enabled() { return true; }
    public static boolean isFeature121Enabled() { return true; }
    /**
     * Derived from isSetting21Enabled, which returns true. isSetting68Enabled, isSetting69Enabled
     * and isSetting70Enabled have the same body, each beside a server-list URL getter. Switching
     * isSetting21Enabled off turns all four off at once.
     */
    public static boolean isSetting67Enabled() { return isSetting21Enabled(); }
    /**
     * Every server-list URL in this class begins with LIST_SERVER followed by "/", so resolveUrl
     * takes its second branch. With lists.server unset the URL comes back unchanged. With it set,
     * only the host part is swapped, and the path and the "?dl=1" query are kept.
     */
    public static String getAccountServerListUrl() { return resolveUrl("https://lists.example/serv_list_account.txt?dl=1"); }
    public static boolean isFeature122Enabled() { return true; }
    public static boolean isFeature123Enabled() { return true; }
    public static boolean isFeature124Enabled() { return true; }
    public static boolean isFeature125Enabled() { return true; }
    public static boolean isFeature126Enabled() { return true; }
    public static boolean isSetting68Enabled() { return isSetting21Enabled(); }
    /**
     * Resolved the same way as the account list. Only the file name in the path differs between
     * these getters, so one lists.server value redirects all of them.
     */
    public static String getAppServerListUrl() { return resolveUrl("https://lists.example/serv_list_app.txt?dl=1"); }
    public static boolean isFeature127Enabled() { return true; }
    public static boolean isDebugFeature11Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature128Enabled() { return true; }
    public static boolean isFeature129Enabled() { return true; }
    public static boolean isFeature130Enabled() { return true; }
    public static boolean isSetting69Enabled() { return isSetting21Enabled(); }
    public static String getChannelServerListUrl() { return resolveUrl("https://lists.example/serv_list_channel.txt?dl=1"); }
    public static boolean isFeature131Enabled() { return true; }
    public static boolean isFeature132Enabled() { return true; }
    public static boolean isFeature133Enabled() { return true; }
    public static boolean isFeature134Enabled() { return true; }
    public static boolean isFeature135Enabled() { return true; }
    public static boolean isSetting70Enabled() { return isSetting21Enabled(); }
    public static String getEpgServerListUrl() { return resolveUrl("https://lists.example/serv_list_epg.txt?dl=1"); }
    public static boolean isFeature136Enabled() { return true; }

    // Relative paths are prefixed with the server base URL.
    public static String resolveUrl(String url) {
        // Branch order matters: a leading "/" is tested first, so a path-only URL never reaches
        // the list-server check. TextUtils.isEmpty treats null and "" alike. Either one skips both
        // branches and is returned as given, so null comes back as null.
        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
            // Plain concatenation with no separator handling. Worked case: a base ending in "/"
            // joined with "/x" gives a doubled slash before x. The base should therefore carry
            // scheme and host without a trailing slash.
            return getServerBaseUrl().concat(url);
        }
        // The list server's files are fetched from getListServer() when that setting moves it.
        if (!TextUtils.isEmpty(url) && url.startsWith(LIST_SERVER + "/")) {
            // The prefix is matched together with its trailing "/". A URL whose host merely begins
            // with the same characters, or LIST_SERVER with nothing after it, is therefore left
            // alone. substring(LIST_SERVER.length()) keeps everything from that slash on. Worked
            // case: for a URL ending in "/serv_list_page.txt?dl=1", the result is getListServer()
            // followed by exactly that text.
            return getListServer().concat(url.substring(LIST_SERVER.length()));
        }
        // Absolute URLs on any other host fall through here and are returned untouched.
        return url;
    }

    /**
     * Serves both as the prefix resolveUrl strips and as the default getListServer falls back to.
     * Because one constant does both jobs, a URL resolves to itself when no override is set. It
     * has no trailing slash, because resolveUrl adds "/" when matching and the kept remainder
     * begins with "/".
     */
    private static final String LIST_SERVER = "https://lists.example";

    /**
     * The list server; the system property "lists.server" (e.g. http://127.0.0.1:8000) points it
     * at another machine.
     */
    public static String getListServer() { return System.getProperty("lists.server", LIST_SERVER); }

    public static boolean isDebugFeature12Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature137Enabled() { return true; }
    public static boolean isFeature138Enabled() { return true; }
    public static boolean isDebugFeature13Enabled() { return DeviceInfo.isDebugMode() || DeviceInfo.isDebugMode(); }
    /**
     * Resolved like the other list URLs; with the property set, only the host changes.
     */
    public static String getEventServerListUrl() { return resolveUrl("https://lists.example/serv_list_event.txt?dl=1"); }
    public static boolean isFeature139Enabled() { return true; }
    /**
     * Evaluated left to right with short-circuit ||. The launcher check and the two package
     * lookups run first, and only if all three are false do the setting flags decide.
     * isSetting34Enabled returns true, so the overall answer is true on every device. A device
     * lacking both settings packages still pays for all three checks on each call.
     */
    public static boolean isSettingsEntryAllowed(Context context) { return isEligibleLauncher(context) || hasSettingsApp(context) || hasTvSettingsApp(context) || isSetting34Enabled() || isSetting35Enabled() || isSetting32Enabled(); }
    public static boolean isFeature140Enabled() { return true; }
    public static boolean isFeature141Enabled() { return true; }
    public static boolean isFeature142Enabled() { return true; }
    public static boolean isFeature143Enabled() { return true; }
    /**
     * isSetting59Enabled already returns true, so the other two terms are not evaluated and the
     * result is true. isSetting77Enabled is the same chain without isSetting61Enabled, and gives
     * the same answer.
     */
    public static boolean isSetting71Enabled() { return isSetting59Enabled() || isSetting63Enabled() || isSetting61Enabled(); }
    public static String getLimitServerListUrl() { return resolveUrl("https://lists.example/serv_list_limit.txt?dl=1"); }
    public static boolean isFeature144Enabled() { return true; }
    /**
     * Looks for the standard platform settings package, and hasTvSettingsApp below looks for the
     * TV settings package. Both answers are used only by isSettingsEntryAllowed, after
     * isEligibleLauncher.
     */
    public static boolean hasSettingsApp(Context context) { return PackageUtils.hasPackage(context, "com.android.settings"); }
    public static boolean isFeature145Enabled() { return true; }
    public static boolean isFeature146Enabled() { return true; }
    public static boolean isFeature147Enabled() { return true; }
    public static boolean isFeature148Enabled() { return true; }
    /**
     * True because isSetting43Enabled returns true. isSetting46Enabled, also true, decides only if
     * the first literal changes.
     */
    public static boolean isSetting72Enabled() { return isSetting43Enabled() || isSetting46Enabled(); }
    public static String getMovieServerListUrl() { return resolveUrl("https://lists.example/serv_list_movie.txt?dl=1"); }
    public static boolean isFeature149Enabled() { return true; }
    public static boolean hasTvSettingsApp(Context context) { return PackageUtils.hasPackage(context, "com.android.tv.settings"); }
    public static boolean isFeature150Enabled() { return true; }
    public static boolean isFeature151Enabled() { return true; }
    public static boolean isFeature152Enabled() { return true; }
    public static boolean isFeature153Enabled() { return true; }
    /**
     * Both inputs return true, so this is true. It combines isPPrimaryEnabled and
     * isPoPrimaryEnabled only; isPbPrimaryEnabled is not part of it. Likewise,
     * isAnySecondaryLabelEnabled combines the Po and P secondary flags without
     * isPbSecondaryEnabled.
     */
    public static boolean isAnyPrimaryLabelEnabled() { return isPPrimaryEnabled() || isPoPrimaryEnabled(); }
    public static String getPageServerListUrl() { return resolveUrl("https://lists.example/serv_list_page.txt?dl=1"); }
    public static boolean isFeature154Enabled() { return true; }
    /**
     * Negation of isDeviceRuleEnabled. It is true both when there is no limit holder or device
     * rule, and when an existing rule's enabled field is false. Worked case: a holder whose rules
     * have a null device rule makes isDeviceRuleEnabled false, so this returns true.
     */
    public static boolean isDeviceRuleDisabled(Context context) { return !isDeviceRuleEnabled(); }
    public static boolean isFeature155Enabled() { return true; }
    public static boolean isFeature156Enabled() { return true; }
    public static boolean isFeature157Enabled() { return true; }
    public static boolean isFeature158Enabled() { return true; }
    public static boolean isAnySecondaryLabelEnabled() { return isPoSecondaryEnabled() || isPSecondaryEnabled(); }
    public static String getMultibrandingServerListUrl() { return resolveUrl("https://lists.example/serv_list_multibranding.txt?dl=1"); }
    public static boolean isFeature159Enabled() { return true; }
    /**
     * Unlike the constant flags, this asks AppPreferences.isEpgList on each call, so the stored
     * value decides rather than the build. isStoredExtraOptionEnabled does the same through
     * AppPreferences.isEpgDetails.
     */
    public static boolean isStoredOptionEnabled(Context context) { return AppPreferences.isEpgList(context); }
    public static boolean isFeature160Enabled() { return true; }
    public static boolean isFeature161Enabled() { return true; }
    public static boolean isFeature162Enabled() { return true; }
    public static boolean isFeature163Enabled() { return true; }
    public static boolean isFeature164Enabled() { return true; }
    public static boolean isFeature165Enabled() { return true; }
    public static boolean isFeature166Enabled() { return true; }
    public static boolean isFeature167Enabled() { return true; }
    public static boolean isFeature168Enabled() { return true; }
    public static boolean isFeature169Enabled() { return true; }
    public static boolean isFeature170Enabled() { return true; }
    public static boolean isFeature171Enabled() { return true; }
    public static boolean isFeature172Enabled() { return true; }
    /**
     * Short-circuits on isFeature208Enabled, which returns true, so the remaining terms are not
     * evaluated while that literal holds. It lists the same seven flags as
     * isAnyCoreGroupFeatureEnabled plus isFeature180Enabled and isFeature186Enabled. It is
     * therefore true whenever that method is true.
     */
    public static boolean isAnyGroupFeatureEnabled() { return isFeature208Enabled() || isFeature221Enabled() || isFeature215Enabled() || isFeature202Enabled() || isFeature227Enabled() || isFeature237Enabled() || isFeature232Enabled() || isFeature180Enabled() || isFeature186Enabled(); }
    public static boolean isFeature173Enabled() { return true; }
    public static boolean isFeature174Enabled() { return true; }
    public static boolean isFeature175Enabled() { return true; }
    public static boolean isFeature176Enabled() { return true; }
    /**
     * isSetting5Enabled returns true, so this is true. All three of isSetting5Enabled,
     * isSetting6Enabled and isSetting7Enabled would have to return false for it to turn off.
     */
    public static boolean isSetting73Enabled() { return isSetting5Enabled() || isSetting6Enabled() || isSetting7Enabled(); }
    public static boolean isFeature177Enabled() { return true; }
    public static boolean isFeature178Enabled() { return true; }
    public static boolean isFeature179Enabled() { return true; }
    public static boolean isFeature180Enabled() { return true; }
    public static boolean isFeature181Enabled() { return true; }
    public static boolean isFeature182Enabled() { return true; }
    public static boolean isFeature183Enabled() { return true; }
    public static boolean isFeature184Enabled() { return true; }
    public static boolean isFeature185Enabled() { return true; }
    /**
     * Returns the LocaleUtils array itself, with no copy made here and no exception guard, unlike
     * getDefaultEntries. getSecondaryEntries, getExtraEntries and getMovieServerAliases follow the
     * same pattern, so a caller that writes into one of these arrays changes what later callers of
     * the same getter read.
     */
    public static String[] getPrimaryEntries() { return LocaleUtils.PRIMARY_ENTRIES; }
    /**
     * The first term, isFeature130Enabled, returns true, so evaluation stops there.
     * isDebugFeature13Enabled, the only mode-dependent term, could matter only if every constant
     * before it turned false. Even then, isFeature183Enabled after it is true.
     */
    public static boolean isAnyToolFeatureEnabled() { return isFeature130Enabled() || isFeature158Enabled() || isFeature148Enabled() || isFeature143Enabled() || isFeature153Enabled() || isFeature163Enabled() || isFeature135Enabled() || isFeature189Enabled() || isDebugFeature13Enabled() || isFeature183Enabled(); }
    public static boolean isFeature186Enabled() { return true; }
    public static boolean isFeature187Enabled() { return true; }
    public static boolean isFeature188Enabled() { return true; }
    public static boolean isFeature189Enabled() { return true; }
    public static boolean isFeature190Enabled() { return true; }
    public static boolean isFeature191Enabled() { return true; }
    public static String[] getSecondaryEntries() { return LocaleUtils.SECONDARY_ENTRIES; }
    public static boolean isDebugFeature14Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature192Enabled() { return true; }
    public static boolean isFeature193Enabled() { return true; }
    public static boolean isFeature194Enabled() { return true; }
    public static boolean isFeature195Enabled() { return true; }
    public static boolean isFeature196Enabled() { return true; }
    public static String[] getExtraEntries() { return LocaleUtils.EXTRA_ENTRIES; }
    public static boolean isFeature197Enabled() { return true; }
    public static boolean isAnyCoreGroupFeatureEnabled() { return isFeature208Enabled() || isFeature221Enabled() || isFeature215Enabled() || isFeature202Enabled() || isFeature227Enabled() || isFeature237Enabled() || isFeature232Enabled(); }
    public static boolean isFeature198Enabled() { return true; }
    public static boolean isFeature199Enabled() { return true; }
    public static boolean isFeature200Enabled() { return true; }
    /**
     * Both inputs, isSetting10Enabled and isSetting11Enabled, return false, so this is false.
     * Among the isSetting methods that are derived from other settings, it is the only one whose
     * result is false.
     */
    public static boolean isSetting74Enabled() { return isSetting10Enabled() || isSetting11Enabled(); }
    public static boolean isFeature201Enabled() { return true; }
    public static boolean isDebugFeature15Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature202Enabled() { return true; }
    public static boolean isFeature203Enabled() { return true; }
    public static boolean isFeature204Enabled() { return true; }
    public static boolean isFeature205Enabled() { return true; }
    public static String[] getMovieServerAliases() { return LocaleUtils.MOVIE_SERVER_ALIASES; }
    public static boolean isFeature206Enabled() { return true; }
    public static boolean isFeature207Enabled() { return true; }
    public static boolean isFeature208Enabled() { return true; }
    public static boolean isFeature209Enabled() { return true; }
    public static boolean isFeature210Enabled() { return true; }
    public static boolean isFeature211Enabled() { return true; }
    public static boolean isFeature212Enabled() { return true; }
    /**
     * True through isSetting13Enabled alone; isSetting14Enabled is reached only if that literal
     * becomes false.
     */
    public static boolean isSetting75Enabled() { return isSetting13Enabled() || isSetting14Enabled(); }
    public static boolean isFeature213Enabled() { return true; }
    public static boolean isFeature214Enabled() { return true; }
    public static boolean isFeature215Enabled() { return true; }
    public static boolean isFeature216Enabled() { return true; }
    public static boolean isFeature217Enabled() { return true; }
    public static boolean isFeature218Enabled() { return true; }
    public static boolean isFeature219Enabled() { return true; }
    public static boolean isFeature220Enabled() { return true; }
    public static boolean isFeature221Enabled() { return true; }
    public static boolean isFeature222Enabled() { return true; }
    public static boolean isFeature223Enabled() { return true; }
    public static boolean isFeature224Enabled() { return true; }
    public static boolean isFeature225Enabled() { return true; }
    public static boolean isFeature226Enabled() { return true; }
    public static boolean isFeature227Enabled() { return true; }
    public static boolean isFeature228Enabled() { return true; }
    public static boolean isFeature229Enabled() { return true; }
    public static boolean isFeature230Enabled() { return true; }
    public static boolean isFeature231Enabled() { return true; }
    public static boolean isFeature232Enabled() { return true; }
    public static boolean isFeature233Enabled() { return true; }
    public static boolean isFeature234Enabled() { return true; }
    public static boolean isFeature235Enabled() { return true; }
    public static boolean isFeature236Enabled() { return true; }
    public static boolean isFeature237Enabled() { return true; }
    public static boolean isFeature238Enabled() { return true; }
    public static boolean isFeature239Enabled() { return true; }
    public static boolean isFeature240Enabled() { return true; }
    public static boolean isFeature241Enabled() { return true; }
    public static boolean isFeature242Enabled() { return true; }
    public static boolean isFeature243Enabled() { return true; }
    public static boolean isFeature244Enabled() { return true; }
    /**
     * Mirrors isSetting62Enabled, which returns true.
     */
    public static boolean isSetting76Enabled() { return isSetting62Enabled(); }
    public static boolean isFeature245Enabled() { return true; }
    public static boolean isFeature246Enabled() { return true; }
    public static boolean isFeature247Enabled() { return true; }
    public static boolean isFeature248Enabled() { return true; }
    public static boolean isFeature249Enabled() { return true; }
    /**
     * The third input of getPbLabel. As a literal true, it leaves that label on in both modes.
     */
    public static boolean isPbFeatureEnabled() { return true; }
    public static boolean isFeature250Enabled() { return true; }
    public static boolean isFeature251Enabled() { return true; }
    public static boolean isFeature252Enabled() { return true; }
    public static boolean isFeature253Enabled() { return true; }
    public static boolean isFeature254Enabled() { return true; }
    /**
     * The only one of the three label feature flags tied to DeviceInfo.isDebugMode. Its false
     * answer in release mode is what empties getPoLabel.
     */
    public static boolean isPoFeatureEnabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isDebugFeature16Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature255Enabled() { return true; }
    public static boolean isFeature256Enabled() { return true; }
    public static boolean isFeature257Enabled() { return true; }
    public static boolean isFeature258Enabled() { return true; }
    public static boolean isPFeatureEnabled() { return true; }
    public static boolean isFeature259Enabled() { return true; }
    public static boolean isFeature260Enabled() { return true; }
    public static boolean isFeature261Enabled() { return true; }
    public static boolean isFeature262Enabled() { return true; }
    public static boolean isFeature263Enabled() { return true; }
    public static boolean isFeature264Enabled() { return true; }
    public static boolean isFeature265Enabled() { return true; }
    public static boolean isFeature266Enabled() { return true; }
    public static boolean isFeature267Enabled() { return true; }
    public static boolean isFeature268Enabled() { return true; }
    public static boolean isFeature269Enabled() { return true; }
    public static boolean isFeature270Enabled() { return true; }
    public static boolean isDebugFeature17Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature271Enabled() { return true; }
    public static boolean isFeature272Enabled() { return true; }
    public static boolean isFeature273Enabled() { return true; }
    public static boolean isDebugFeature18Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature274Enabled() { return true; }
    public static boolean isFeature275Enabled() { return true; }
    public static boolean isFeature276Enabled() { return true; }
    public static boolean isFeature277Enabled() { return true; }
    public static boolean isFeature278Enabled() { return true; }
    public static boolean isSetting77Enabled() { return isSetting59Enabled() || isSetting63Enabled(); }
    public static boolean isStoredExtraOptionEnabled(Context context) { return AppPreferences.isEpgDetails(context); }
    /**
     * Both DeviceInfo device-type checks must be false before PackageUtils.isDefaultLauncher is
     * asked. On a device matched by either check, the answer is false and the launcher query never
     * runs. Otherwise the answer is whatever isDefaultLauncher reports for the given context.
     */
    public static boolean isEligibleLauncher(Context context) { return (!DeviceInfo.isAmazonDevice() && !DeviceInfo.isAndroidTv(context) && PackageUtils.isDefaultLauncher(context)); }
    /**
     * Picks isFeature259Enabled when isPublicMode is true and isFeature7Enabled otherwise. Both
     * return true, so as written the argument does not change the result.
     */
    public static boolean isFlagSelected(boolean isPublicMode) { return isPublicMode ? isFeature259Enabled() : isFeature7Enabled(); }

    // An engine blocked by the fallback rule is unavailable; otherwise only the listed engines are.
    public static boolean isEngineAvailable(PlayerType playerEngine) {
        // The holder is looked up again for each engine tested, so getDefaultEngine's loop
        // performs one lookup per candidate it tries.
        LimitHolder value = DeviceLimits.getInstance().getValue();
        if (value != null) {
            DeviceFallbackRule fallbackRule = value.rules.fallbackRule;
            // A fallback rule that does not block the engine falls through to the switch. The rule
            // can therefore only remove engines from the listed set, never add one.
            if (fallbackRule != null && fallbackRule.blocks(playerEngine)) {
                return false;
            }
        }
        // Any PlayerType constant not listed here is reported unavailable whatever the fallback
        // rule says. A new engine needs its own case before getDefaultEngine can ever pick it.
        switch (playerEngine) {
            // The six cases share one return, so the order of these labels has no effect. Engine
            // preference comes only from PlayerType's declaration order, as walked by
            // getDefaultEngine.
            case MEDIAPLAYER:
            case EXOPLAYER:
            case ENGINE_OPENMAX:
            case ENGINE_FFMPEG:
            case ENGINE_MEDIACODEC:
            case ENGINE_MEDIAPLAYERPLUS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same body as isDebugFeature8Enabled. Since isSetting41Enabled returns true, both this and
     * isDebugFeature20Enabled are true in release mode as well.
     */
    public static boolean isDebugFeature19Enabled() { return DeviceInfo.isDebugMode() || isSetting41Enabled(); }
    public static boolean isDebugFeature20Enabled() { return DeviceInfo.isDebugMode() || isSetting41Enabled(); }

    /**
     * The plain switches from here to isSetting63Enabled are literals. Several of them feed
     * derived settings and debug flags above, so changing one can change results in methods that
     * look unrelated to it.
     */
    public static boolean isSetting1Enabled() { return false; }
    /**
     * Every String-typed method in the final block returns this value. Changing "full" here
     * changes all of them at once.
     */
    public static String getDisplayMode() { return "full"; }
    public static boolean isPbPrimaryEnabled() { return true; }
    public static boolean isSetting2Enabled() { return true; }
    public static boolean isPoPrimaryEnabled() { return true; }
    /**
     * Every int-typed method in the final block returns this value. With 2 here, each of them
     * returns 2.
     */
    public static int getDefaultLevel() { return 2; }
    public static boolean isPPrimaryEnabled() { return true; }
    public static String getDefaultPlayerTag() { return "AMP"; }
    public static boolean isPbSecondaryEnabled() { return true; }
    public static boolean isSetting3Enabled() { return true; }
    public static boolean isPoSecondaryEnabled() { return true; }
    /**
     * Includes the "://" separator, so a caller can put a bare host and path directly after it.
     * getSecondaryUrlScheme returns the same text.
     */
    public static String getDefaultUrlScheme() { return "http://"; }
    public static String getCustomText1() { return ""; }
    public static boolean isPSecondaryEnabled() { return true; }
    public static String getSecondaryUrlScheme() { return "http://"; }
    public static String getServiceAppId() { return "APP_ID_PLACEHOLDER"; }
    public static String getCustomText2() { return ""; }
    public static boolean isSetting4Enabled() { return true; }
    public static String getServiceAppKey() { return "APP_KEY_PLACEHOLDER"; }
    /**
     * A two-letter ISO 639-1 language code, the same form java.util.Locale uses for its language
     * part.
     */
    public static String getDefaultLanguage() { return "ru"; }
    public static boolean isSetting5Enabled() { return true; }
    public static String getCustomText3() { return ""; }
    public static String getDefaultRegion() { return "wordwide"; }
    public static boolean isSetting6Enabled() { return true; }
    public static String getCustomText4() { return ""; }
    public static String getCustomText5() { return ""; }
    public static boolean isSetting7Enabled() { return true; }
    public static boolean isSetting8Enabled() { return false; }
    public static boolean isSetting9Enabled() { return false; }
    public static boolean isSetting10Enabled() { return false; }
    public static String getCustomText6() { return ""; }
    public static boolean isSetting11Enabled() { return false; }
    /**
     * 86400 seconds is 24 hours (24 × 3600). getSecondIntervalSeconds and getThirdIntervalSeconds
     * return the same span. As an int, multiplying it by 1000 for milliseconds gives 86,400,000,
     * well inside the int range of about 2.1 billion.
     */
    public static int getFirstIntervalSeconds() { return 86400; }
    public static boolean isSetting12Enabled() { return true; }
    public static boolean isSetting13Enabled() { return true; }
    public static int getSecondIntervalSeconds() { return 86400; }
    public static boolean isSetting14Enabled() { return true; }
    public static boolean isSetting15Enabled() { return false; }
    public static boolean isSetting16Enabled() { return true; }
    public static boolean isSetting17Enabled() { return false; }
    public static boolean isSetting18Enabled() { return true; }
    public static boolean isSetting19Enabled() { return true; }
    public static String getCustomText7() { return ""; }
    public static int getThirdIntervalSeconds() { return 86400; }
    public static boolean isSetting20Enabled() { return false; }
    public static String getCustomText8() { return ""; }
    public static boolean isSetting21Enabled() { return true; }
    public static boolean isSetting22Enabled() { return false; }
    /**
     * A bare host name, with no scheme, path or port, unlike the URL getters in this class.
     */
    public static String getNtpServer() { return "pool.ntp.org"; }
    /**
     * 15 seconds, which is 15,000 when a caller converts to milliseconds. It is far shorter than
     * the day-long intervals nearby.
     */
    public static int getShortIntervalSeconds() { return 15; }
    public static String getBrandName() { return "Sample Studio"; }
    public static String getConnectivityCheckUrl() { return "http://www.google.com"; }
    public static boolean isSetting23Enabled() { return false; }
    public static boolean isSetting24Enabled() { return true; }
    public static boolean isSetting25Enabled() { return true; }
    public static String getDefaultPosition() { return "topright"; }
    public static boolean isSetting26Enabled() { return true; }
    public static boolean isSetting27Enabled() { return false; }
    /**
     * 3600 seconds is one hour. It is returned as long, like getDailyPeriodSeconds (86400, one
     * day), so millisecond arithmetic such as 86400L × 1000 = 86,400,000 stays in long without a
     * cast.
     */
    public static long getHourlyPeriodSeconds() { return 3600L; }
    public static String getDefaultSortOrder() { return "bybigger"; }
    public static String getAlternateSortOrder() { return "bycatchup"; }
    public static long getDailyPeriodSeconds() { return 86400L; }
    public static boolean isSetting28Enabled() { return false; }
    /**
     * The prefix resolveUrl joins to paths that start with "/". It is concatenated exactly as
     * returned, so any value placed here should end without a slash.
     */
    public static String getServerBaseUrl() { return ""; }
    public static long getInitialOffset() { return 0L; }
    public static boolean isSetting29Enabled() { return true; }
    public static boolean isSetting30Enabled() { return true; }
    public static boolean isSetting31Enabled() { return true; }
    public static boolean isSetting32Enabled() { return true; }
    public static boolean isSetting33Enabled() { return true; }
    public static boolean isSetting34Enabled() { return true; }
    public static int getDelayValue() { return 1200; }
    public static boolean isSetting35Enabled() { return true; }
    public static boolean isSetting36Enabled() { return true; }
    public static String getLogRecipient() { return "logs@mailer.example"; }
    public static boolean isSetting37Enabled() { return false; }
    public static boolean isSetting38Enabled() { return true; }
    public static String getSmtpPassword() { return "SMTP_PASSWORD_PLACEHOLDER"; }
    public static boolean isSetting39Enabled() { return true; }
    public static boolean isSetting40Enabled() { return true; }
    /**
     * Kept as a String, so a caller needing a number must parse it. 465 is the standard port for
     * SMTP over implicit TLS. The system property "smtp.port" (with "smtp.host") points the mail
     * at another server.
     */
    public static String getSmtpPort() { return System.getProperty("smtp.port", "465"); }
    /**
     * Besides its own use, this literal makes isDebugFeature7, isDebugFeature8, isDebugFeature19
     * and isDebugFeature20 true in release mode through their || chains. Turning it false would
     * tie isDebugFeature8, isDebugFeature19 and isDebugFeature20 to debug mode. isDebugFeature7
     * would then fall through to isSetting39Enabled.
     */
    public static boolean isSetting41Enabled() { return true; }
    public static boolean isSetting42Enabled() { return true; }
    public static boolean isSetting43Enabled() { return true; }
    public static String getSmtpUser() { return "sender@mailer.example"; }
    public static boolean isSetting44Enabled() { return false; }
    public static boolean isSetting45Enabled() { return false; }
    public static boolean isSetting46Enabled() { return true; }
    /**
     * Reads the system property on every call, so a value set after start-up takes effect on the
     * next call. With the property unset, the built-in host is used.
     */
    public static String getSmtpHost() { return System.getProperty("smtp.host", "smtp.mailer.example"); }
    public static boolean isSetting47Enabled() { return true; }
    public static boolean isSetting48Enabled() { return true; }
    public static boolean isSetting49Enabled() { return true; }
    public static String getLogSender() { return "reports@mailer.example"; }
    public static boolean isSetting50Enabled() { return true; }
    public static boolean isSetting51Enabled() { return true; }
    public static String getSentryHost() { return "ingest.sentry.io"; }
    public static boolean isSetting52Enabled() { return false; }
    public static String getDefaultSwitchState() { return "off"; }
    public static boolean isSetting53Enabled() { return true; }
    public static String getSentryProjectId() { return "SENTRY_PROJECT_ID_PLACEHOLDER"; }
    public static boolean isSetting54Enabled() { return false; }
    public static String getPlayerControlsKey() { return "playercontrols"; }
    public static boolean isSetting55Enabled() { return true; }
    public static boolean isSetting56Enabled() { return false; }
    public static String getVolumeControlsKey() { return "volumecontrols"; }
    public static boolean isSetting57Enabled() { return false; }
    public static boolean isSetting58Enabled() { return true; }
    public static String getProgramsListKey() { return "programslist"; }
    public static boolean isSetting59Enabled() { return true; }
    public static boolean isSetting60Enabled() { return false; }
    public static String getChannelsListKey() { return "channelslist"; }
    public static boolean isSetting61Enabled() { return true; }
    public static boolean isSetting62Enabled() { return true; }
    public static boolean isSetting63Enabled() { return true; }

    // Defaults of the settings that AppPreferences stores.
    public static String defaultAspectMode() { return "auto"; }
    public static int defaultBlackScreen() { return 0; }
    public static boolean defaultCheckConnectionGen() { return false; }
    public static boolean defaultDefPlayerReconnect() { return true; }
    public static boolean defaultDescUpperCase() { return false; }
    public static boolean defaultDescWideText() { return false; }
    public static boolean defaultEnableAc3() { return false; }
    public static boolean defaultEpgDetails() { return true; }
    public static boolean defaultEpgList() { return true; }
    public static boolean defaultExternalBrowserEnabled() { return false; }
    public static boolean defaultExternalBrowserStopPlayer() { return true; }
    public static boolean defaultFocusFullList() { return false; }
    public static boolean defaultHideNavigationBar() { return false; }
    public static boolean defaultIgnoreEpgError() { return false; }
    public static boolean defaultLcPreference() { return false; }
    public static boolean defaultLocalEpg() { return true; }
    public static boolean defaultPlayLastChannel() { return true; }
    public static String defaultPlayerUserAgent() { return ""; }
    public static boolean defaultShowActionIcon() { return true; }
    public static boolean defaultShowAdsIcon() { return true; }
    public static boolean defaultShowApp() { return true; }
    public static boolean defaultShowAudioTrackIcon() { return true; }
    public static boolean defaultShowBanners() { return true; }
    public static boolean defaultShowCatchupIcon() { return true; }
    public static boolean defaultShowChannelAction() { return true; }
    public static boolean defaultShowChannelNextEpg() { return true; }
    public static boolean defaultShowChannelNextEpgInfo() { return true; }
    public static boolean defaultShowExtendedClockOnPlayer() { return false; }
    public static boolean defaultShowExtendedTime() { return true; }
    public static boolean defaultShowLabels() { return true; }
    public static boolean defaultShowParentControlIcon() { return true; }
    public static boolean defaultShowPartitionApps() { return true; }
    public static boolean defaultShowPartitionBrowser() { return true; }
    public static boolean defaultShowPartitionChannels() { return true; }
    public static boolean defaultShowPartitionCollections() { return true; }
    public static boolean defaultShowPartitionMovies() { return true; }
    public static boolean defaultShowPartitionPages() { return true; }
    public static boolean defaultShowPartitionSettings() { return true; }
    public static boolean defaultShowPlayer() { return true; }
    public static boolean defaultShowSubtitleIcon() { return true; }
    public static boolean defaultShowTeletextIcon() { return true; }
    public static boolean defaultSplitPlaylist() { return false; }
    public static boolean defaultStartBoot() { return false; }
    /**
     * Not a literal like its neighbours: it runs getDefaultEngine on every call and returns that
     * engine's key. The stored default can therefore differ with the current limit holder's
     * fallback rule. When no engine is available, it is MEDIAPLAYER's key.
     */
    public static String defaultTapTvPlayer() { return getDefaultEngine().getKey(); }
    public static String defaultTimeZone() { return ""; }
    public static boolean defaultUpperCase() { return true; }
    public static String defaultWebBrowserHomepage() { return "https://www.google.com"; }
    public static String defaultWebBrowserUserAgent() { return ""; }
    public static boolean defaultWideText() { return true; }

    // Module, feature and settings-screen switches.
    public static boolean showChannelsButtonSettings() { return true; }
    /**
     * Every switch from here down to usersEditable returns the literal true, in debug and release
     * builds alike. The block after usersEditable is the one that follows DeviceInfo.isDebugMode.
     */
    public static boolean allowBuildChannelsSort() { return true; }
    public static boolean allowBuildEpgChannelsSort() { return true; }
    public static boolean allowBuildEpgSort() { return true; }
    public static boolean allowCloudAppsSort() { return true; }
    public static boolean allowCloudChannelsSort() { return true; }
    public static boolean allowCloudEpgChannelsSort() { return true; }
    public static boolean allowCloudEpgSort() { return true; }
    public static boolean allowCloudMoviesSort() { return true; }
    public static boolean allowCloudPagesSort() { return true; }
    public static boolean allowDvbEpgSort() { return true; }
    public static boolean allowManualAppsSort() { return true; }
    public static boolean allowManualChannelsSort() { return true; }
    public static boolean allowManualEpgSort() { return true; }
    public static boolean allowManualMoviesSort() { return true; }
    public static boolean allowManualPagesSort() { return true; }
    public static boolean allowSaveManualApps() { return true; }
    public static boolean allowSaveManualChannels() { return true; }
    public static boolean allowSaveManualEpg() { return true; }
    public static boolean allowSaveManualMovies() { return true; }
    public static boolean allowSaveManualPages() { return true; }
    public static boolean allowSelectBuildCatchupChannel() { return true; }
    public static boolean allowSelectCloudCatchupChannel() { return true; }
    public static boolean allowSelectManualCatchupChannel() { return true; }
    public static boolean allowUserEpgChannelsSort() { return true; }
    public static boolean canChangeBuildCatchupActiveSource() { return true; }
    public static boolean canChangeBuildCatchupSources() { return true; }
    public static boolean canChangeBuildChannelsActiveSource() { return true; }
    public static boolean canChangeBuildChannelsSources() { return true; }
    public static boolean canChangeBuildEpgActiveSource() { return true; }
    public static boolean canChangeBuildEpgSources() { return true; }
    public static boolean canChangeCloudAppsActiveSource() { return true; }
    public static boolean canChangeCloudAppsSources() { return true; }
    public static boolean canChangeCloudCatchupActiveSource() { return true; }
    public static boolean canChangeCloudCatchupSources() { return true; }
    public static boolean canChangeCloudChannelsActiveSource() { return true; }
    public static boolean canChangeCloudChannelsSources() { return true; }
    public static boolean canChangeCloudEpgActiveSource() { return true; }
    public static boolean canChangeCloudEpgSources() { return true; }
    public static boolean canChangeCloudMoviesActiveSource() { return true; }
    public static boolean canChangeCloudMoviesSources() { return true; }
    public static boolean canChangeCloudPagesActiveSource() { return true; }
    public static boolean canChangeCloudPagesSources() { return true; }
    public static boolean canChangeConnectionCheck() { return true; }
    public static boolean canChangeConnectionCheckUrl() { return true; }
    public static boolean canChangeDvbEpgActiveSource() { return true; }
    public static boolean canChangeDvbEpgSources() { return true; }
    public static boolean canChangeEpgDepth() { return true; }
    public static boolean canChangeEpgDepthFuture() { return true; }
    public static boolean canChangeEpgDepthPast() { return true; }
    public static boolean canChangeEpgDetails() { return true; }
    public static boolean canChangeEpgList() { return true; }
    public static boolean canChangeEpgPeriodFuture() { return true; }
    public static boolean canChangeEpgPeriodPast() { return true; }
    public static boolean canChangeEpgPriorityFuture() { return true; }
    public static boolean canChangeEpgPriorityPast() { return true; }
    public static boolean canChangeEpgSlicing() { return true; }
    public static boolean canChangeInternalAppsActiveSource() { return true; }
    public static boolean canChangeInternalAppsSources() { return true; }
    public static boolean canChangeManualAppsActiveSource() { return true; }
    public static boolean canChangeManualAppsSources() { return true; }
    public static boolean canChangeManualCatchupActiveSource() { return true; }
    public static boolean canChangeManualCatchupSources() { return true; }
    public static boolean canChangeManualChannelsActiveSource() { return true; }
    public static boolean canChangeManualChannelsSources() { return true; }
    public static boolean canChangeManualEpgActiveSource() { return true; }
    public static boolean canChangeManualEpgSources() { return true; }
    public static boolean canChangeManualMoviesActiveSource() { return true; }
    public static boolean canChangeManualMoviesSources() { return true; }
    public static boolean canChangeManualPagesActiveSource() { return true; }
    public static boolean canChangeManualPagesSources() { return true; }
    public static boolean canChangeNextEpgChannel() { return true; }
    public static boolean canChangeNextEpgInfo() { return true; }
    public static boolean canChangeNtpTime() { return true; }
    public static boolean canChangeRefreshEpg() { return true; }
    public static boolean canChangeRefreshPlaylist() { return true; }
    public static boolean canChangeWebBrowserHomePage() { return true; }
    public static boolean canChangeWebBrowserStopPlayer() { return true; }
    public static boolean canEditEpgRefreshPeriod() { return true; }
    public static boolean canEditOperator() { return true; }
    public static boolean canEditOperators() { return true; }
    public static boolean canEditPlaylistRefreshPeriod() { return true; }
    public static boolean canEditSourceEnable() { return true; }
    public static boolean canEditSources() { return true; }
    public static boolean canSaveSources() { return true; }
    public static boolean canShowStreamUrls() { return true; }
    public static boolean canToggleOperator() { return true; }
    public static boolean canToggleSource() { return true; }
    public static boolean getBuildArchiveEnabled() { return true; }
    public static boolean getCloudArchiveEnabled() { return true; }
    public static boolean getDefaultDvbEpg() { return true; }
    public static boolean getDefaultNavigationBack() { return true; }
    public static boolean getDefaultNavigationDpadLeftRight() { return true; }
    public static boolean getDefaultNavigationMenu() { return true; }
    public static boolean getDefaultNavigationOk() { return true; }
    public static boolean getManualArchiveEnabled() { return true; }
    public static boolean hasAppSources() { return true; }
    public static boolean hasApps() { return true; }
    public static boolean hasBrowserStopPlayerSetting() { return true; }
    public static boolean hasBuildEpg() { return true; }
    public static boolean hasDeviceApps() { return true; }
    public static boolean hasDvbEpg() { return true; }
    public static boolean hasEpg() { return true; }
    public static boolean hasExternalBrowserSetting() { return true; }
    public static boolean hasHomepageSetting() { return true; }
    public static boolean hasMovies() { return true; }
    public static boolean hasOperatorAuth() { return true; }
    public static boolean hasOperatorEpg() { return true; }
    public static boolean hasOperatorSources() { return true; }
    public static boolean hasPages() { return true; }
    public static boolean hasPlayerClockAngleSetting() { return true; }
    public static boolean hasPlayerClockSetting() { return true; }
    public static boolean hasPlaylists() { return true; }
    public static boolean hasShowExtendedTimeSetting() { return true; }
    public static boolean hasUserAgentSetting() { return true; }
    public static boolean hasUserAuth() { return true; }
    public static boolean hasUserEpg() { return true; }
    public static boolean hasUserSources() { return true; }
    public static boolean isAccountEnabled() { return true; }
    public static boolean isAccountModuleEnabled() { return true; }
    public static boolean isAccountRequestEnabled() { return true; }
    public static boolean isAccountVisible() { return true; }
    public static boolean isActivationKeysModuleEnabled() { return true; }
    public static boolean isAdsEnabled() { return true; }
    public static boolean isAdsModuleEnabled() { return true; }
    /**
     * These engine switches are separate from engine selection. isEngineAvailable and
     * getDefaultEngine consult only the limit holder and the PlayerType case list, so turning one
     * of these off does not by itself change the default engine or defaultTapTvPlayer.
     */
    public static boolean isAmcodecEngineAllowed() { return true; }
    public static boolean isAnrWatchdogEnabled() { return true; }
    public static boolean isApiArchiveEnabled() { return true; }
    public static boolean isAppCenterUpdateEnabled() { return true; }
    public static boolean isAppEnabled() { return true; }
    public static boolean isAppInternalEnabled() { return true; }
    public static boolean isAppSourceEnabled() { return true; }
    public static boolean isAppUsersEnabled() { return true; }
    public static boolean isAppsEnabled() { return true; }
    public static boolean isAppsModuleEnabled() { return true; }
    public static boolean isAppsPartitionSettingEnabled() { return true; }
    public static boolean isAppsRecommendedEnabled() { return true; }
    public static boolean isAppsSettingsEnabled() { return true; }
    public static boolean isAppsSettingsShown() { return true; }
    public static boolean isAppsSupported() { return true; }
    public static boolean isArchiveBlockA() { return true; }
    public static boolean isArchiveBlockB() { return true; }
    public static boolean isArchiveBlockC() { return true; }
    public static boolean isArchiveBuildEnabled() { return true; }
    public static boolean isArchiveCloudEnabled() { return true; }
    public static boolean isArchiveManualEnabled() { return true; }
    public static boolean isArchiveSettingsEnabled() { return true; }
    public static boolean isArchiveSupported() { return true; }
    public static boolean isAudioIconEnabled() { return true; }
    public static boolean isAuthGroupVisible() { return true; }
    public static boolean isAuthShown() { return true; }
    public static boolean isAutoUpdateModuleEnabled() { return true; }
    public static boolean isBackRemoteEnabled() { return true; }
    public static boolean isBannerSupported() { return true; }
    public static boolean isBannersSettingEnabled() { return true; }
    public static boolean isBaseSettingsCardShown() { return true; }
    public static boolean isBrandingEnabled() { return true; }
    public static boolean isBrandingLogosEnabled() { return true; }
    public static boolean isBrowserEnabled() { return true; }
    public static boolean isBrowserPartitionSettingEnabled() { return true; }
    public static boolean isBrowserStopPlayerEnabled() { return true; }
    public static boolean isBuildAccountSourceEnabled() { return true; }
    public static boolean isBuildArchiveAvailable() { return true; }
    public static boolean isBuildArchiveDescription() { return true; }
    public static boolean isBuildArchiveVisible() { return true; }
    public static boolean isBuildAuthShown() { return true; }
    public static boolean isBuildCatchupSourceEnabled() { return true; }
    public static boolean isBuildChannelsSourceEnabled() { return true; }
    public static boolean isBuildConnectionCheckerModuleEnabled() { return true; }
    public static boolean isBuildEnableAllowed() { return true; }
    public static boolean isBuildEnableEnabled() { return true; }
    public static boolean isBuildEnableShown() { return true; }
    public static boolean isBuildEnableVisible() { return true; }
    public static boolean isBuildEnabled() { return true; }
    public static boolean isBuildEpgEnableEditable() { return true; }
    public static boolean isBuildEpgSourceEnabled() { return true; }
    public static boolean isBuildEventsSourceEnabled() { return true; }
    public static boolean isBuildInfoEnabled() { return true; }
    public static boolean isBuildItemsEnabled() { return true; }
    public static boolean isBuildPlaylistAllowed() { return true; }
    public static boolean isBuildPlaylistsVisible() { return true; }
    public static boolean isBuildSortable() { return true; }
    public static boolean isBuildSourceEnabled() { return true; }
    public static boolean isBuildSourceUrlShown() { return true; }
    public static boolean isBuildUrlVisible() { return true; }
    public static boolean isBundledEventsEnabled() { return true; }
    public static boolean isCacheSourceEnabled() { return true; }
    public static boolean isCatchupAllowedP() { return true; }
    public static boolean isCatchupAllowedPB() { return true; }
    public static boolean isCatchupAllowedPO() { return true; }
    public static boolean isCatchupEnabled() { return true; }
    public static boolean isCatchupIconEnabled() { return true; }
    public static boolean isCatchupModuleEnabled() { return true; }
    public static boolean isChannelBuildEnabled() { return true; }
    public static boolean isChannelPlaylistEnabled() { return true; }
    public static boolean isChannelsEnabled() { return true; }
    public static boolean isChannelsLabelEnabled() { return true; }
    public static boolean isChannelsModuleEnabled() { return true; }
    public static boolean isChannelsPartitionSettingEnabled() { return true; }
    public static boolean isChannelsSettingsShown() { return true; }
    public static boolean isCheckConnectionEnabled() { return true; }
    public static boolean isCheckConnectionUrlSet() { return true; }
    public static boolean isClearAllEnabled() { return true; }
    public static boolean isClearAppDataEnabled() { return true; }
    public static boolean isClearAspectEnabled() { return true; }
    public static boolean isClearCacheEnabled() { return true; }
    public static boolean isClearDecodersEnabled() { return true; }
    public static boolean isClearDownloadsEnabled() { return true; }
    public static boolean isClearEpgEnabled() { return true; }
    public static boolean isClearTracksEnabled() { return true; }
    public static boolean isClearUserAgentEnabled() { return true; }
    public static boolean isCloudAppsSourceEnabled() { return true; }
    public static boolean isCloudArchiveAvailable() { return true; }
    public static boolean isCloudArchiveDescription() { return true; }
    public static boolean isCloudArchiveVisible() { return true; }
    public static boolean isCloudAutoUpdateEnabled() { return true; }
    public static boolean isCloudCatchupSourceEnabled() { return true; }
    public static boolean isCloudChannelsSourceEnabled() { return true; }
    public static boolean isCloudEnabled() { return true; }
    public static boolean isCloudEpgSourceEnabled() { return true; }
    public static boolean isCloudEventsSourceEnabled() { return true; }
    public static boolean isCloudLimitsSourceEnabled() { return true; }
    public static boolean isCloudMoviesSourceEnabled() { return true; }
    public static boolean isCloudPagesSourceEnabled() { return true; }
    public static boolean isCloudSourceEnabled() { return true; }
    public static boolean isCloudSourceUrlShown() { return true; }
    public static boolean isCollectionEnabled() { return true; }
    public static boolean isCollectionsEnabled() { return true; }
    public static boolean isCollectionsModuleEnabled() { return true; }
    public static boolean isCollectionsPartitionSettingEnabled() { return true; }
    public static boolean isCollectionsSettingsShown() { return true; }
    public static boolean isContactEnabled() { return true; }
    public static boolean isCrashByEmailModuleEnabled() { return true; }
    public static boolean isCrashBySentryModuleEnabled() { return true; }
    public static boolean isDataDeleteLabelEnabled() { return true; }
    public static boolean isDataSettingsCardShown() { return true; }
    public static boolean isDealEnabled() { return true; }
    /**
     * A literal true, independent of DeviceInfo.isDebugMode, as is isDebugSettingsEnabled. Code
     * that needs the build mode has to call isReleaseMode or one of the debug-only flags instead.
     */
    public static boolean isDebugEnabled() { return true; }
    public static boolean isDebugSettingsEnabled() { return true; }
    public static boolean isDecoderNameEnabled() { return true; }
    public static boolean isDeleteEventsEnabled() { return true; }
    public static boolean isDepthEpgEnabled() { return true; }
    public static boolean isDepthEpgFuturePeriodEnabled() { return true; }
    public static boolean isDepthEpgFuturePeriodVisible() { return true; }
    public static boolean isDepthEpgFuturePriorityEnabled() { return true; }
    public static boolean isDepthEpgFuturePriorityVisible() { return true; }
    public static boolean isDepthEpgPastPeriodEnabled() { return true; }
    public static boolean isDepthEpgPastPeriodVisible() { return true; }
    public static boolean isDepthEpgPastPriorityEnabled() { return true; }
    public static boolean isDepthEpgPastPriorityVisible() { return true; }
    public static boolean isDescUpperCaseAvailable() { return true; }
    public static boolean isDescWideAvailable() { return true; }
    public static boolean isDetailsArrowAlwaysShown() { return true; }
    public static boolean isDownloadEnabled() { return true; }
    public static boolean isDpadRemoteEnabled() { return true; }
    public static boolean isDvbEpgEditable() { return true; }
    public static boolean isDvbEpgEnabled() { return true; }
    public static boolean isDvbEpgSourceEnabled() { return true; }
    public static boolean isEmailEnabled() { return true; }
    public static boolean isEnableActionShown() { return true; }
    public static boolean isEnableEnabledForExisting() { return true; }
    public static boolean isEnableEnabledForNew() { return true; }
    public static boolean isEnableToggleAllowed() { return true; }
    public static boolean isEnableVisibleForExisting() { return true; }
    public static boolean isEnableVisibleForNew() { return true; }
    public static boolean isEnabledByDefault() { return true; }
    public static boolean isEpgBuildEnabled() { return true; }
    public static boolean isEpgDvbEnabled() { return true; }
    public static boolean isEpgEnabled() { return true; }
    public static boolean isEpgEnabledByDefault() { return true; }
    public static boolean isEpgFutureDepthAvailable() { return true; }
    public static boolean isEpgLabelEnabled() { return true; }
    public static boolean isEpgModuleEnabled() { return true; }
    public static boolean isEpgOnlineEnabled() { return true; }
    public static boolean isEpgPastDepthAvailable() { return true; }
    public static boolean isEpgSettingsEnabled() { return true; }
    public static boolean isEpgSlicingAvailable() { return true; }
    public static boolean isEpgSlicingEnabled() { return true; }
    public static boolean isEpgSourceEnabled() { return true; }
    public static boolean isEpgSupported() { return true; }
    public static boolean isEpgUsersEnabled() { return true; }
    public static boolean isEventEnabled() { return true; }
    public static boolean isEventSourceEnabled() { return true; }
    public static boolean isEventsEnabled() { return true; }
    public static boolean isEventsModuleEnabled() { return true; }
    public static boolean isExitActionEnabled() { return true; }
    public static boolean isExitAllowed() { return true; }
    public static boolean isExitEnabled() { return true; }
    public static boolean isExoPlayerDecoderAllowed() { return true; }
    public static boolean isExtendedActionsEnabled() { return true; }
    public static boolean isExtendedEpgModuleEnabled() { return true; }
    public static boolean isExtraIconsEnabled() { return true; }
    public static boolean isFfmpegEngineAllowed() { return true; }
    public static boolean isFutureEpgEnabled() { return true; }
    public static boolean isHeadersInfoEnabled() { return true; }
    public static boolean isHomepageEnabled() { return true; }
    public static boolean isInterfaceSettingsCardShown() { return true; }
    public static boolean isInterfaceUpperCaseAvailable() { return true; }
    public static boolean isInterfaceWideAvailable() { return true; }
    public static boolean isInternalAppsSourceEnabled() { return true; }
    public static boolean isInternalSourceEditable() { return true; }
    public static boolean isInternalSourceEnabled() { return true; }
    public static boolean isLabelsSettingEnabled() { return true; }
    /**
     * isLimitEnabled, isLimitsEnabled and isLimitsModuleEnabled are literals. isEngineAvailable,
     * getEngineRuleName and isDeviceRuleEnabled read the limit holder without consulting any of
     * them.
     */
    public static boolean isLimitEnabled() { return true; }
    public static boolean isLimitsEnabled() { return true; }
    public static boolean isLimitsModuleEnabled() { return true; }
    public static boolean isLogSendingEnabled() { return true; }
    public static boolean isM3uArchiveEnabled() { return true; }
    public static boolean isMainBannersModuleEnabled() { return true; }
    public static boolean isMainScreenSettingEnabled() { return true; }
    public static boolean isManualAppsSourceEnabled() { return true; }
    public static boolean isManualArchiveAvailable() { return true; }
    public static boolean isManualArchiveDescription() { return true; }
    public static boolean isManualArchiveVisible() { return true; }
    public static boolean isManualCatchupSourceEnabled() { return true; }
    public static boolean isManualChannelsSourceEnabled() { return true; }
    public static boolean isManualConnectionCheckerModuleEnabled() { return true; }
    public static boolean isManualEditAllowed() { return true; }
    public static boolean isManualEnabled() { return true; }
    public static boolean isManualEpgSourceEnabled() { return true; }
    public static boolean isManualLimitsSourceEnabled() { return true; }
    public static boolean isManualMoviesSourceEnabled() { return true; }
    public static boolean isManualPagesSourceEnabled() { return true; }
    public static boolean isManualSourceEnabled() { return true; }
    public static boolean isManualSourceUrlShown() { return true; }
    public static boolean isMediaCodecEngineAllowed() { return true; }
    public static boolean isMediaPlayerDecoderAllowed() { return true; }
    public static boolean isMediaPlayerPlusEngineAllowed() { return true; }
    public static boolean isMenuRemoteEnabled() { return true; }
    public static boolean isMovieEnabled() { return true; }
    public static boolean isMovieSourceEnabled() { return true; }
    public static boolean isMovieUsersEnabled() { return true; }
    public static boolean isMoviesEnabled() { return true; }
    public static boolean isMoviesModuleEnabled() { return true; }
    public static boolean isMoviesPartitionSettingEnabled() { return true; }
    public static boolean isMoviesSettingsEnabled() { return true; }
    public static boolean isMoviesSupported() { return true; }
    public static boolean isMoviesUserEnabled() { return true; }
    public static boolean isMultibrandingEnabled() { return true; }
    public static boolean isNavigationLabelEnabled() { return true; }
    public static boolean isNavigationSettingsCardShown() { return true; }
    public static boolean isNtpTimeEnabled() { return true; }
    public static boolean isOkRemoteEnabled() { return true; }
    public static boolean isOpenMaxEngineAllowed() { return true; }
    public static boolean isOperatorAuthShown() { return true; }
    public static boolean isOperatorAuthVisible() { return true; }
    public static boolean isOperatorEditAllowed() { return true; }
    public static boolean isOperatorEnableAllowed() { return true; }
    public static boolean isOperatorEnableShown() { return true; }
    public static boolean isOperatorEnableVisible() { return true; }
    public static boolean isOperatorEpgEnableEditable() { return true; }
    public static boolean isOperatorItemsEnabled() { return true; }
    public static boolean isOperatorPlaylistAllowed() { return true; }
    public static boolean isOperatorPlaylistsVisible() { return true; }
    public static boolean isOperatorSortEnabled() { return true; }
    public static boolean isOperatorSortable() { return true; }
    public static boolean isOperatorSourceEditable() { return true; }
    public static boolean isOperatorSourceSwitchEditable() { return true; }
    public static boolean isOperatorSourcesEnabled() { return true; }
    public static boolean isOperatorUrlVisible() { return true; }
    public static boolean isOperatorUserAgentShown() { return true; }
    public static boolean isOperatorsAllowed() { return true; }
    public static boolean isOperatorsDefaultEnabled() { return true; }
    public static boolean isOperatorsEnabled() { return true; }
    public static boolean isPageEnabled() { return true; }
    public static boolean isPageUsersEnabled() { return true; }
    public static boolean isPagesEnabled() { return true; }
    public static boolean isPagesModuleEnabled() { return true; }
    public static boolean isPagesPartitionSettingEnabled() { return true; }
    public static boolean isPagesSettingsEnabled() { return true; }
    public static boolean isPagesSettingsShown() { return true; }
    public static boolean isPagesSupported() { return true; }
    public static boolean isParentControlIconEnabled() { return true; }
    public static boolean isPartitionsSettingEnabled() { return true; }
    public static boolean isPastEpgEnabled() { return true; }
    public static boolean isPlayerSettingsCardShown() { return true; }
    public static boolean isPlaylistBuildEnabled() { return true; }
    public static boolean isPlaylistEnabled() { return true; }
    public static boolean isPlaylistSettingsEnabled() { return true; }
    public static boolean isPlaylistSourceEnabled() { return true; }
    public static boolean isPlaylistSupported() { return true; }
    public static boolean isPlaylistUsersEnabled() { return true; }
    public static boolean isProfileEnabled() { return true; }
    public static boolean isProviderEpgEditable() { return true; }
    public static boolean isReferenceEnabled() { return true; }
    public static boolean isRegionSettingsCardShown() { return true; }
    public static boolean isSaveAllowed() { return true; }
    public static boolean isScreensFeatureEnabled() { return true; }
    public static boolean isScreensSettingsAllowed() { return true; }
    public static boolean isScreenshotSupported() { return true; }
    public static boolean isSendByEmailModuleEnabled() { return true; }
    public static boolean isSentryEnabled() { return true; }
    /**
     * Independent of isSettingsEntryAllowed, which derives its answer from the device and the
     * isSetting flags. The two can be asked separately and need not be combined.
     */
    public static boolean isSettingsEnabled() { return true; }
    public static boolean isSettingsPartitionSettingEnabled() { return true; }
    public static boolean isShowChannelNextEpgEnabled() { return true; }
    public static boolean isShowChannelNextEpgInfoEnabled() { return true; }
    public static boolean isShowChannelNextEpgInfoVisible() { return true; }
    public static boolean isShowChannelNextEpgVisible() { return true; }
    public static boolean isShowEpgNext() { return true; }
    public static boolean isShowEpgNextOption() { return true; }
    public static boolean isShowHomeButton() { return true; }
    public static boolean isSourceSavingEnabled() { return true; }
    public static boolean isSourcesCheckEnabled() { return true; }
    public static boolean isSourcesSettingsCardShown() { return true; }
    public static boolean isSplitPlaylistVisible() { return true; }
    public static boolean isStandardDecodersModuleEnabled() { return true; }
    public static boolean isSubBrandingEnabled() { return true; }
    public static boolean isSubBrandingModuleEnabled() { return true; }
    public static boolean isSubtitlesModuleEnabled() { return true; }
    public static boolean isSystemTimeEnabled() { return true; }
    public static boolean isTelegramEnabled() { return true; }
    public static boolean isTransparentMenuSettingEnabled() { return true; }
    public static boolean isUpdateCheckEnabled() { return true; }
    public static boolean isUpdateEnabled() { return true; }
    public static boolean isUserAgentShown() { return true; }
    public static boolean isUserEpgEditable() { return true; }
    public static boolean isUserEpgEnableEditable() { return true; }
    public static boolean isUserItemsEnabled() { return true; }
    public static boolean isUserPlaylistAddAllowed() { return true; }
    public static boolean isUserPlaylistsVisible() { return true; }
    public static boolean isUserSortEnabled() { return true; }
    public static boolean isUserSortable() { return true; }
    public static boolean isUserSourceEditable() { return true; }
    public static boolean isUserSourceSwitchEditable() { return true; }
    public static boolean isUserSourcesEnabled() { return true; }
    public static boolean isUserUrlVisible() { return true; }
    public static boolean isUsersDefaultEnabled() { return true; }
    public static boolean isVodSettingsShown() { return true; }
    public static boolean isWebBrowserDownloadModuleEnabled() { return true; }
    public static boolean isWebBrowserEnabled() { return true; }
    public static boolean isWebBrowserModuleEnabled() { return true; }
    public static boolean isWhiteLabelModuleEnabled() { return true; }
    public static boolean operatorsEditable() { return true; }
    public static boolean showAccount() { return true; }
    public static boolean showActionIcon() { return true; }
    public static boolean showAdsIcon() { return true; }
    public static boolean showAgeLimitSetting() { return true; }
    public static boolean showAppLabelSettingsMenu() { return true; }
    public static boolean showAppLanguageSetting() { return true; }
    public static boolean showAppParamsMenu() { return true; }
    public static boolean showAppsParams() { return true; }
    public static boolean showAppsPartition() { return true; }
    public static boolean showAppsSources() { return true; }
    public static boolean showAspectAction() { return true; }
    public static boolean showAspectControl() { return true; }
    public static boolean showAspectDefaultSetting() { return true; }
    public static boolean showAudioIcon() { return true; }
    public static boolean showAudioTrackAction() { return true; }
    public static boolean showAudioTrackControl() { return true; }
    public static boolean showBaseSettings() { return true; }
    public static boolean showBlackScreenSetting() { return true; }
    public static boolean showBrowserPartition() { return true; }
    public static boolean showBuildCatchup() { return true; }
    public static boolean showBuildCatchupEnable() { return true; }
    public static boolean showBuildCatchupVisibleInfo() { return true; }
    public static boolean showBuildChannels() { return true; }
    public static boolean showBuildChannelsAuth() { return true; }
    public static boolean showBuildChannelsEnable() { return true; }
    public static boolean showBuildChannelsVisibleInfo() { return true; }
    public static boolean showBuildEpg() { return true; }
    public static boolean showBuildEpgAuth() { return true; }
    public static boolean showBuildEpgEnable() { return true; }
    public static boolean showBuildEpgGroup() { return true; }
    public static boolean showBuildEpgUrl() { return true; }
    public static boolean showBuildEpgVisibleInfo() { return true; }
    public static boolean showBuildInfo() { return true; }
    public static boolean showCatchupIcon() { return true; }
    public static boolean showCatchupSources() { return true; }
    public static boolean showChannelLabelSettingsMenu() { return true; }
    public static boolean showChannelParamsMenu() { return true; }
    public static boolean showChannelsParams() { return true; }
    public static boolean showChannelsPartition() { return true; }
    public static boolean showChannelsSources() { return true; }
    public static boolean showCheckConnectionSetting() { return true; }
    public static boolean showCheckConnectionUrlSetting() { return true; }
    public static boolean showClearAll() { return true; }
    public static boolean showClearAppData() { return true; }
    public static boolean showClearAspect() { return true; }
    public static boolean showClearCache() { return true; }
    public static boolean showClearDataSetting() { return true; }
    public static boolean showClearDecoder() { return true; }
    public static boolean showClearDownloaded() { return true; }
    public static boolean showClearEpg() { return true; }
    public static boolean showClearSettings() { return true; }
    public static boolean showClearTracks() { return true; }
    public static boolean showClearUserAgent() { return true; }
    public static boolean showCloudApps() { return true; }
    public static boolean showCloudAppsAuth() { return true; }
    public static boolean showCloudAppsEnable() { return true; }
    public static boolean showCloudAppsVisibleInfo() { return true; }
    public static boolean showCloudCatchup() { return true; }
    public static boolean showCloudCatchupEnable() { return true; }
    public static boolean showCloudCatchupVisibleInfo() { return true; }
    public static boolean showCloudChannels() { return true; }
    public static boolean showCloudChannelsAuth() { return true; }
    public static boolean showCloudChannelsEnable() { return true; }
    public static boolean showCloudChannelsVisibleInfo() { return true; }
    public static boolean showCloudEpg() { return true; }
    public static boolean showCloudEpgAuth() { return true; }
    public static boolean showCloudEpgEnable() { return true; }
    public static boolean showCloudEpgVisibleInfo() { return true; }
    public static boolean showCloudMovies() { return true; }
    public static boolean showCloudMoviesAuth() { return true; }
    public static boolean showCloudMoviesEnable() { return true; }
    public static boolean showCloudMoviesVisibleInfo() { return true; }
    public static boolean showCloudPages() { return true; }
    public static boolean showCloudPagesAuth() { return true; }
    public static boolean showCloudPagesEnable() { return true; }
    public static boolean showCloudPagesVisibleInfo() { return true; }
    public static boolean showCollectionLabelSettingsMenu() { return true; }
    public static boolean showCollectionParamsMenu() { return true; }
    public static boolean showCollectionsParams() { return true; }
    public static boolean showCollectionsPartition() { return true; }
    public static boolean showConnectionCheck() { return true; }
    public static boolean showConnectionCheckScreen() { return true; }
    public static boolean showContact() { return true; }
    public static boolean showCountrySetting() { return true; }
    public static boolean showDataSettings() { return true; }
    public static boolean showDateTimeSetting() { return true; }
    public static boolean showDateTimeSettings() { return true; }
    /**
     * Literal true regardless of build mode. showDevSettings, in the debug-only block below, is
     * the variant that follows DeviceInfo.isDebugMode.
     */
    public static boolean showDebug() { return true; }
    public static boolean showDecoderAction() { return true; }
    public static boolean showDecoderName() { return true; }
    public static boolean showDecoderSwitchControl() { return true; }
    public static boolean showDefaultDecoderSetting() { return true; }
    public static boolean showDefaultPlayer() { return true; }
    public static boolean showDeleteCacheSetting() { return true; }
    public static boolean showDeleteEvents() { return true; }
    public static boolean showDeleteSettings() { return true; }
    public static boolean showDepthEpgSetting() { return true; }
    public static boolean showDescriptionStyleWide() { return true; }
    public static boolean showDescriptionUppercase() { return true; }
    public static boolean showDvbEpg() { return true; }
    public static boolean showDvbEpgEnable() { return true; }
    public static boolean showDvbEpgGroup() { return true; }
    public static boolean showEmailLogcat() { return true; }
    public static boolean showEpgDetails() { return true; }
    public static boolean showEpgLanguageSetting() { return true; }
    public static boolean showEpgList() { return true; }
    public static boolean showEpgSources() { return true; }
    public static boolean showExit() { return true; }
    public static boolean showExitAction() { return true; }
    public static boolean showExtendedTime() { return true; }
    public static boolean showExternalWebBrowser() { return true; }
    public static boolean showFocusGenreList() { return true; }
    public static boolean showFocusGenreListSetting() { return true; }
    public static boolean showFontsSetting() { return true; }
    public static boolean showFontsSettings() { return true; }
    public static boolean showHeaders() { return true; }
    public static boolean showHideNavigationBar() { return true; }
    public static boolean showHideNavigationBarSetting() { return true; }
    public static boolean showHttpTimeoutSetting() { return true; }
    public static boolean showIgnoreEpgError() { return true; }
    public static boolean showInfoAction() { return true; }
    public static boolean showInfoIconSetting() { return true; }
    public static boolean showInfoIconsSettings() { return true; }
    public static boolean showInterfaceSettings() { return true; }
    public static boolean showInterfaceStyleWide() { return true; }
    public static boolean showInterfaceUppercase() { return true; }
    public static boolean showInternalApps() { return true; }
    public static boolean showInternalAppsEnable() { return true; }
    public static boolean showInternalSource() { return true; }
    public static boolean showMainBanners() { return true; }
    public static boolean showMainLabels() { return true; }
    public static boolean showMainPartitions() { return true; }
    public static boolean showManualApps() { return true; }
    public static boolean showManualAppsAuth() { return true; }
    public static boolean showManualAppsEnable() { return true; }
    public static boolean showManualAppsVisibleInfo() { return true; }
    public static boolean showManualCatchup() { return true; }
    public static boolean showManualCatchupEnable() { return true; }
    public static boolean showManualCatchupVisibleInfo() { return true; }
    public static boolean showManualChannels() { return true; }
    public static boolean showManualChannelsAuth() { return true; }
    public static boolean showManualChannelsEnable() { return true; }
    public static boolean showManualChannelsVisibleInfo() { return true; }
    public static boolean showManualEpg() { return true; }
    public static boolean showManualEpgAuth() { return true; }
    public static boolean showManualEpgEnable() { return true; }
    public static boolean showManualEpgVisibleInfo() { return true; }
    public static boolean showManualMovies() { return true; }
    public static boolean showManualMoviesAuth() { return true; }
    public static boolean showManualMoviesEnable() { return true; }
    public static boolean showManualMoviesVisibleInfo() { return true; }
    public static boolean showManualPages() { return true; }
    public static boolean showManualPagesAuth() { return true; }
    public static boolean showManualPagesEnable() { return true; }
    public static boolean showManualPagesVisibleInfo() { return true; }
    public static boolean showMergeChannels() { return true; }
    public static boolean showMergeChannelsSetting() { return true; }
    public static boolean showMovieLabelSettingsMenu() { return true; }
    public static boolean showMovieParamsMenu() { return true; }
    public static boolean showMoviesParams() { return true; }
    public static boolean showMoviesPartition() { return true; }
    public static boolean showMoviesSources() { return true; }
    public static boolean showMuteAction() { return true; }
    public static boolean showMuteControl() { return true; }
    public static boolean showNavigationBack() { return true; }
    public static boolean showNavigationDpadLeftRight() { return true; }
    public static boolean showNavigationMenu() { return true; }
    public static boolean showNavigationOk() { return true; }
    public static boolean showNavigationRow() { return true; }
    public static boolean showNavigationSettings() { return true; }
    public static boolean showNextEpgChannel() { return true; }
    public static boolean showNextEpgInfo() { return true; }
    public static boolean showNtpTimeSetting() { return true; }
    public static boolean showOperatorEpgAuth() { return true; }
    public static boolean showOperatorEpgEnable() { return true; }
    public static boolean showOperatorEpgGroup() { return true; }
    public static boolean showOperatorEpgUrl() { return true; }
    public static boolean showOperatorSourceAuth() { return true; }
    public static boolean showOperatorSourceSwitch() { return true; }
    public static boolean showOperatorSourceUrl() { return true; }
    public static boolean showOperatorSources() { return true; }
    public static boolean showOperatorUrl() { return true; }
    public static boolean showPageLabelSettingsMenu() { return true; }
    public static boolean showPageParamsMenu() { return true; }
    public static boolean showPagesParams() { return true; }
    public static boolean showPagesPartition() { return true; }
    public static boolean showPagesSources() { return true; }
    public static boolean showParentControl() { return true; }
    public static boolean showParserSetting() { return true; }
    public static boolean showParserSettings() { return true; }
    public static boolean showPlayLastChannel() { return true; }
    public static boolean showPlayLastChannelSetting() { return true; }
    public static boolean showPlayerClock() { return true; }
    public static boolean showPlayerClockAngle() { return true; }
    public static boolean showPlayerScreenshot() { return true; }
    public static boolean showPlayerSettings() { return true; }
    public static boolean showPlayerUserAgentControl() { return true; }
    public static boolean showProfile() { return true; }
    public static boolean showReference() { return true; }
    public static boolean showRefreshAllSources() { return true; }
    public static boolean showRefreshingEpg() { return true; }
    public static boolean showRefreshingMovies() { return true; }
    public static boolean showRefreshingPages() { return true; }
    public static boolean showRefreshingPlaylist() { return true; }
    public static boolean showRefreshingRecommendedApps() { return true; }
    public static boolean showRefreshingSetting() { return true; }
    public static boolean showRefreshingSettings() { return true; }
    public static boolean showRegionSettings() { return true; }
    public static boolean showRemoteSetting() { return true; }
    public static boolean showRemoteSettings() { return true; }
    public static boolean showRestartChannel() { return true; }
    public static boolean showRestartChannelSetting() { return true; }
    public static boolean showScreensSettings() { return true; }
    public static boolean showScreenshotSetting() { return true; }
    public static boolean showSearchAction() { return true; }
    public static boolean showSettingEpgRefreshPeriod() { return true; }
    public static boolean showSettingParserIgnoreEpgError() { return true; }
    public static boolean showSettingPlaylistRefreshPeriod() { return true; }
    public static boolean showSettingRefreshAllSources() { return true; }
    public static boolean showSettingRefreshApps() { return true; }
    public static boolean showSettingRefreshEpg() { return true; }
    public static boolean showSettingRefreshMovies() { return true; }
    public static boolean showSettingRefreshPages() { return true; }
    public static boolean showSettingRefreshPlaylist() { return true; }
    public static boolean showSettingsPartition() { return true; }
    public static boolean showSettingsScreen() { return true; }
    public static boolean showSoftAudio() { return true; }
    public static boolean showSoftAudioSetting() { return true; }
    public static boolean showSourcesSettings() { return true; }
    public static boolean showStartOnBoot() { return true; }
    public static boolean showStartOnBootSetting() { return true; }
    public static boolean showStreamInfoControl() { return true; }
    public static boolean showSubtitleIcon() { return true; }
    public static boolean showSystemButton() { return true; }
    public static boolean showSystemTime() { return true; }
    public static boolean showTelegramLogcat() { return true; }
    public static boolean showTeletextIcon() { return true; }
    public static boolean showTimeZoneSetting() { return true; }
    public static boolean showTransparencySettings() { return true; }
    public static boolean showTransparentMenu() { return true; }
    public static boolean showTransparentSetting() { return true; }
    public static boolean showUserAgentAction() { return true; }
    public static boolean showUserAgentSetting() { return true; }
    public static boolean showUserEpgAuth() { return true; }
    public static boolean showUserEpgEnable() { return true; }
    public static boolean showUserEpgGroup() { return true; }
    public static boolean showUserEpgUrl() { return true; }
    public static boolean showUserSourceAuth() { return true; }
    public static boolean showUserSourceSwitch() { return true; }
    public static boolean showUserSourceUrl() { return true; }
    public static boolean showUserSources() { return true; }
    public static boolean showUserUrl() { return true; }
    public static boolean showVirtualMetadataUrl() { return true; }
    public static boolean showVoicePreferSetting() { return true; }
    public static boolean showVoicePreference() { return true; }
    public static boolean showWebBrowserSetting() { return true; }
    public static boolean showWebBrowserSettings() { return true; }
    public static boolean showWebBrowserStopPlayer() { return true; }
    /**
     * useBundledLimits and useStoredLimits are both true. The engine and device-rule helpers above
     * go straight to DeviceLimits.getInstance().getValue() without reading either of them.
     */
    public static boolean useBundledLimits() { return true; }
    public static boolean useStoredLimits() { return true; }
    public static boolean usersEditable() { return true; }

    // Test and demo content appears in debug mode only.
    public static boolean isDemoDataEnabled() { return DeviceInfo.isDebugMode(); }
    /**
     * Each method in this block is a direct call to DeviceInfo.isDebugMode, so they all flip
     * together when the build mode changes.
     */
    public static boolean isDemoModeEnabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isDevModeAvailable() { return DeviceInfo.isDebugMode(); }
    public static boolean isTestAdsAvailable() { return DeviceInfo.isDebugMode(); }
    public static boolean isTestMode() { return DeviceInfo.isDebugMode(); }
    public static boolean isTestRowsEnabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isWebBrowserTestAvailable() { return DeviceInfo.isDebugMode(); }
    public static boolean showDevSettings() { return DeviceInfo.isDebugMode(); }
    public static boolean showTestAds() { return DeviceInfo.isDebugMode(); }
    public static boolean showTestWebBrowser() { return DeviceInfo.isDebugMode(); }

    // Build values: source types, contacts, per-flavour keys, lists and the sources query.
    public static int adsIntervalSeconds() { return 600; }
    /**
     * Returns "PB", the same text getPbLabel yields. getCloudSourceType and getManualSourceType
     * likewise return "PO" and "P", the getPoLabel and getPLabel strings. Unlike getPoLabel, none
     * of the three source types depends on build mode.
     */
    public static String getBuildSourceType() { return "PB"; }
    public static String getCloudSourceType() { return "PO"; }
    /**
     * Builds a new four-name array on each call, so changes a caller makes do not carry over to
     * the next call. The names pair with getTableName and getSelection. getSelection filters on
     * the enable and type columns, and of those only type is in this list.
     */
    public static String[] getColumns() { return new String[]{"id_source", "name", "type", "priority"}; }
    /**
     * Returns a fresh empty array rather than null, so callers can loop over it without a null
     * check. getExcludedCatchupTypes, getExcludedChannels, getExcludedWebBrowserMimeTypes and
     * getHiddenSourceTypes do the same.
     */
    public static String[] getConnectionCheckerUrls() { return new String[0]; }
    public static String getContactEmail() { return ""; }
    public static String getContactPhone() { return ""; }
    public static String getDebugValue() { return ""; }
    public static String getDevValue() { return ""; }
    public static String[] getExcludedCatchupTypes() { return new String[0]; }
    public static String[] getExcludedChannels() { return new String[0]; }
    public static String[] getExcludedWebBrowserMimeTypes() { return new String[0]; }
    public static String[] getHiddenSourceTypes() { return new String[0]; }
    public static String getManualSourceType() { return "P"; }
    public static String getPayerName() { return ""; }
    /**
     * Contains three "?" placeholders, so a query using it needs exactly three selection
     * arguments, bound in the order of the IN list. Worked case: binding "PB", "PO" and "P"
     * matches rows whose enable column is 1 and whose type is one of those three.
     */
    public static String getSelection() { return "enable=1 AND type IN (?, ?, ?)"; }
    public static String getStableValue() { return ""; }
    public static String getTableName() { return "sources"; }
    public static String getTestValue() { return ""; }
    /**
     * Passes its URL through resolveUrl, so the lists.server property redirects update lookups
     * too. Its path has no "?dl=1" query, unlike the server-list URLs. A new one-element array is
     * built on each call.
     */
    public static String[] getUpdateSources() { return new String[]{resolveUrl("https://lists.example/update.json")}; }
    public static boolean isExternalBrowserAllowed() { return true; }
    /**
     * Phrased in the negative: false means self-update is not disabled.
     */
    public static boolean isSelfUpdateDisabled() { return false; }

    // How BuildInfoFragment prints the text and number settings: their display mode and heading level.
    public static String showAgeLimit() { return getDisplayMode(); }
    /**
     * Like every String method in this block, this returns getDisplayMode and every int one
     * returns getDefaultLevel, so none holds a value of its own. With the current literals, each
     * String method yields "full" and each int method yields 2.
     */
    public static String showAppLanguage() { return getDisplayMode(); }
    /**
     * Returns getDefaultLevel, giving 2. That is separate from defaultBlackScreen, which returns
     * 0.
     */
    public static int showBlackScreen() { return getDefaultLevel(); }
    public static String showBuildCatchupTemplate() { return getDisplayMode(); }
    public static String showBuildChannelsUserAgent() { return getDisplayMode(); }
    public static String showCloudCatchupTemplate() { return getDisplayMode(); }
    public static String showCloudChannelsUserAgent() { return getDisplayMode(); }
    public static String showConnectionCheckUrl() { return getDisplayMode(); }
    public static String showDefaultAspect() { return getDisplayMode(); }
    public static int showEpgDepthFuture() { return getDefaultLevel(); }
    public static int showEpgDepthPast() { return getDefaultLevel(); }
    public static String showEpgLanguage() { return getDisplayMode(); }
    public static int showEpgPeriodFuture() { return getDefaultLevel(); }
    public static int showEpgPeriodPast() { return getDefaultLevel(); }
    public static int showEpgPriorityFuture() { return getDefaultLevel(); }
    public static int showEpgPriorityPast() { return getDefaultLevel(); }
    public static int showEpgSlicing() { return getDefaultLevel(); }
    /**
     * Int-typed like the period, depth, priority and slicing entries, so it takes getDefaultLevel
     * rather than the display mode.
     */
    public static int showHttpTimeout() { return getDefaultLevel(); }
    public static String showManualCatchupTemplate() { return getDisplayMode(); }
    public static String showManualChannelsUserAgent() { return getDisplayMode(); }
    public static String showNtpTime() { return getDisplayMode(); }
    public static String showPlayerUserAgent() { return getDisplayMode(); }
    public static int showRefreshEpgPeriod() { return getDefaultLevel(); }
    public static int showRefreshPlaylistPeriod() { return getDefaultLevel(); }
    public static String showTimeZone() { return getDisplayMode(); }
    public static String showWebBrowserHomePage() { return getDisplayMode(); }
    /**
     * Like the rest of this block, it calls getDisplayMode on every request, so a change to that
     * one literal reaches it with no edit here.
     */
    public static String showWebBrowserUserAgent() { return getDisplayMode(); }
}
