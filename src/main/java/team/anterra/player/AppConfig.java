package team.anterra.player;

import android.content.Context;
import android.text.TextUtils;

import player.core.engine.PlayerType;

import team.anterra.player.limits.LimitsRepository;
import team.anterra.player.limits.rules.DeviceFallbackRule;
import team.anterra.player.limits.rules.DeviceRule;
import team.anterra.player.limits.rules.LimitHolder;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.PackageUtils;

/**
 * Static configuration facade. Every member is static and most return constants. Results change
 * only through this class's code or the state it reads: debug mode, the limits holder, installed
 * packages and stored preferences.
 */
public class AppConfig {
    // The feature flags below run the debug check but stay enabled either way.
    public static boolean isFeature1Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature2Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature3Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature4Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature5Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature6Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature7Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature8Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature9Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature10Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature11Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature12Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature13Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature14Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature15Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature16Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature17Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature18Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature19Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Only Exception subclasses are caught. An Error, such as a failure while initializing
     * LocaleUtils, still propagates. Callers must accept null here, unlike the other entry
     * getters, which return the field directly.
     */
    public static String[] getDefaultEntries() { try { return LocaleUtils.DEFAULT_ENTRIES; } catch (Exception e) { return null; } }
    public static boolean isFeature20Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature21Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature22Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature23Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature24Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature25Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature26Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature27Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature28Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature29Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature30Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature31Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature32Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature1Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature33Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature34Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature35Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature36Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature37Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature38Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature39Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature40Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature41Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature42Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature43Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature44Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature45Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature46Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature47Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature48Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature49Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature2Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature50Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature51Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature52Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature53Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature54Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature55Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature56Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature57Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature58Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature59Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature60Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature3Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature61Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature62Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature63Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature64Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature65Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature66Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature67Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature68Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature69Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * This is the exact negation of isDebugMode, queried on every call, so it never disagrees with
     * the isDebugFeature flags that return debug mode alone.
     */
    public static boolean isReleaseMode() { return !DeviceInfo.isDebugMode(); }
    public static boolean isFeature70Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature71Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature72Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature73Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature74Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature75Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature76Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature77Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature4Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isDebugFeature5Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature78Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature79Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature80Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature81Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature82Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature83Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature84Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature85Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature86Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature87Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature6Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature88Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature89Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * All three checks must hold for the label, and any false one gives an empty string, not null.
     * All three return true, so this always yields "PB".
     */
    public static String getPbLabel() { return isPbPrimaryEnabled() && isPbSecondaryEnabled() && isPbFeatureEnabled() ? "PB" : ""; }
    public static boolean isFeature90Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature91Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature92Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * isSetting41Enabled and isSetting39Enabled both return true, so this is true in release mode
     * as well. The debug check decides the result only if both settings turn false.
     */
    public static boolean isDebugFeature7Enabled() { return DeviceInfo.isDebugMode() || isSetting41Enabled() || isSetting39Enabled(); }
    public static boolean isFeature93Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * isPoFeatureEnabled returns the debug mode itself, so "PO" appears only in debug mode and is
     * empty otherwise. The two checks before it are constant true.
     */
    public static String getPoLabel() { return isPoPrimaryEnabled() && isPoSecondaryEnabled() && isPoFeatureEnabled() ? "PO" : ""; }
    public static boolean isFeature94Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature95Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature96Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * isSetting41Enabled returns true, so this also holds in release mode.
     */
    public static boolean isDebugFeature8Enabled() { return DeviceInfo.isDebugMode() || isSetting41Enabled(); }
    public static boolean isFeature97Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * All three checks return true, so this always yields "P"; any one turning false gives an
     * empty string.
     */
    public static String getPLabel() { return isPPrimaryEnabled() && isPSecondaryEnabled() && isPFeatureEnabled() ? "P" : ""; }
    public static boolean isFeature98Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature99Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature100Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature101Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature102Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature103Enabled() { DeviceInfo.isDebugMode(); return true; }

    /**
     * Returns an empty string, never null, when there is no limits holder or it has no fallback
     * rule. An empty result therefore cannot be told apart from a rule whose name is empty.
     * value.rules must be non-null whenever the holder is.
     */
    public static String getEngineRuleName() {
        LimitHolder value = LimitsRepository.getLimits().getValue();
        if (value != null) {
            DeviceFallbackRule fallbackRule = value.rules.fallbackRule;
            if (fallbackRule != null) {
                return fallbackRule.getName();
            }
        }
        return "";
    }

    public static boolean isFeature104Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature105Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature106Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature107Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature108Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * isSetting21Enabled is called and its result discarded, so this flag is always false.
     */
    public static boolean isSetting64Enabled() { isSetting21Enabled(); return false; }
    /**
     * Engines are tried in the declaration order of PlayerType, so reordering its constants
     * changes which engine becomes the default. If no engine passes isEngineAvailable, MEDIAPLAYER
     * is still returned, even when the fallback rule blocks it, so the result is never null.
     */
    public static PlayerType getDefaultEngine() { for (PlayerType playerEngine : PlayerType.values()) { if (isEngineAvailable(playerEngine)) { return playerEngine; } } return PlayerType.MEDIAPLAYER; }
    public static boolean isFeature109Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature9Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature110Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature111Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature112Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Mirrors isSetting29Enabled, so the two always change together. isSetting66Enabled follows
     * the same setting.
     */
    public static boolean isSetting65Enabled() { return isSetting29Enabled(); }

    /**
     * Defaults to false when the holder or its device rule is absent, so a missing rule reads the
     * same as a disabled one.
     */
    public static boolean isDeviceRuleEnabled() {
        LimitHolder value = LimitsRepository.getLimits().getValue();
        if (value != null) {
            DeviceRule deviceRule = value.rules.deviceRule;
            if (deviceRule != null) {
                return deviceRule.enabled;
            }
        }
        return false;
    }

    public static boolean isFeature113Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature114Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature115Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature116Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature117Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isSetting66Enabled() { return isSetting29Enabled(); }
    public static boolean isFeature118Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature10Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature119Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature120Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature121Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Mirrors isSetting21Enabled, as do isSetting68, isSetting69 and isSetting70.
     */
    public static boolean isSetting67Enabled() { return isSetting21Enabled(); }
    /**
     * This literal is already absolute, so resolveUrl returns it as is; only a value starting with
     * "/" would pick up the server base. The other server list getters below behave the same way.
     */
    public static String getAccountServerListUrl() { return resolveUrl("https://lists.example/serv_list_account.txt?dl=1"); }
    public static boolean isFeature122Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature123Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature124Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature125Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature126Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isSetting68Enabled() { return isSetting21Enabled(); }
    public static String getAppServerListUrl() { return resolveUrl("https://lists.example/serv_list_app.txt?dl=1"); }
    public static boolean isFeature127Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature11Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature128Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature129Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature130Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isSetting69Enabled() { return isSetting21Enabled(); }
    public static String getChannelServerListUrl() { return resolveUrl("https://lists.example/serv_list_channel.txt?dl=1"); }
    public static boolean isFeature131Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature132Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature133Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature134Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature135Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isSetting70Enabled() { return isSetting21Enabled(); }
    public static String getEpgServerListUrl() { return resolveUrl("https://lists.example/serv_list_epg.txt?dl=1"); }
    public static boolean isFeature136Enabled() { DeviceInfo.isDebugMode(); return true; }

    // Relative paths are prefixed with the server base URL.
    public static String resolveUrl(String url) {
        // Null and empty input fall through unchanged, as do absolute URLs. For "/a.txt" the
        // result is the base followed directly by "/a.txt", with no separator added or removed, so
        // a base ending in "/" yields a doubled slash.
        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
            return getServerBaseUrl().concat(url);
        }
        return url;
    }

    public static boolean isDebugFeature12Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature137Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature138Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Both operands are the same call, so the result equals isDebugMode alone.
     */
    public static boolean isDebugFeature13Enabled() { return DeviceInfo.isDebugMode() || DeviceInfo.isDebugMode(); }
    public static String getEventServerListUrl() { return resolveUrl("https://lists.example/serv_list_event.txt?dl=1"); }
    public static boolean isFeature139Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Checks run left to right and stop at the first true one, so the launcher and package lookups
     * run on every call before the constant settings are reached. isSetting34Enabled returns true,
     * so the whole expression is always true. The context matters only to the first three checks.
     */
    public static boolean isSettingsEntryAllowed(Context context) { return isEligibleLauncher(context) || hasSettingsApp(context) || hasTvSettingsApp(context) || isSetting34Enabled() || isSetting35Enabled() || isSetting32Enabled(); }
    public static boolean isFeature140Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature141Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature142Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature143Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Settings 59, 63 and 61 all return true, so only the first is evaluated and the result is
     * true.
     */
    public static boolean isSetting71Enabled() { return isSetting59Enabled() || isSetting63Enabled() || isSetting61Enabled(); }
    public static String getLimitServerListUrl() { return resolveUrl("https://lists.example/serv_list_limit.txt?dl=1"); }
    public static boolean isFeature144Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * This checks only whether the package is present. The result depends on what the device has
     * installed, so it can differ between devices running the same build.
     */
    public static boolean hasSettingsApp(Context context) { return PackageUtils.hasPackage(context, "com.android.settings"); }
    public static boolean isFeature145Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature146Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature147Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature148Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isSetting72Enabled() { return isSetting43Enabled() || isSetting46Enabled(); }
    public static String getMovieServerListUrl() { return resolveUrl("https://lists.example/serv_list_movie.txt?dl=1"); }
    public static boolean isFeature149Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean hasTvSettingsApp(Context context) { return PackageUtils.hasPackage(context, "com.android.tv.settings"); }
    public static boolean isFeature150Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature151Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature152Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature153Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Only the P and Po primary flags count, and isPbPrimaryEnabled is not consulted. Both return
     * true, so this is always true.
     */
    public static boolean isAnyPrimaryLabelEnabled() { return isPPrimaryEnabled() || isPoPrimaryEnabled(); }
    public static String getPageServerListUrl() { return resolveUrl("https://lists.example/serv_list_page.txt?dl=1"); }
    public static boolean isFeature154Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * The context is not used. The result is the plain negation of isDeviceRuleEnabled, so it is
     * true while no device rule is present.
     */
    public static boolean isDeviceRuleDisabled(Context context) { return !isDeviceRuleEnabled(); }
    public static boolean isFeature155Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature156Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature157Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature158Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Only the Po and P secondary flags count, and isPbSecondaryEnabled is not consulted. Both
     * return true, so this is always true.
     */
    public static boolean isAnySecondaryLabelEnabled() { return isPoSecondaryEnabled() || isPSecondaryEnabled(); }
    public static String getMultibrandingServerListUrl() { return resolveUrl("https://lists.example/serv_list_multibranding.txt?dl=1"); }
    public static boolean isFeature159Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Delegates to AppPreferences with the given context. Unlike the constant flags, the result
     * can change at runtime.
     */
    public static boolean isStoredOptionEnabled(Context context) { return AppPreferences.isOptionEnabled(context); }
    public static boolean isFeature160Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature161Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature162Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature163Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature164Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature165Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature166Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature167Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature168Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature169Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature170Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature171Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature172Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Checks a superset of isAnyCoreGroupFeatureEnabled, adding Feature180 and Feature186. Every
     * operand returns true, so evaluation stops at the first one and the result is always true.
     */
    public static boolean isAnyGroupFeatureEnabled() { return isFeature208Enabled() || isFeature221Enabled() || isFeature215Enabled() || isFeature202Enabled() || isFeature227Enabled() || isFeature237Enabled() || isFeature232Enabled() || isFeature180Enabled() || isFeature186Enabled(); }
    public static boolean isFeature173Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature174Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature175Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature176Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Settings 5, 6 and 7 all return true, so this is always true.
     */
    public static boolean isSetting73Enabled() { return isSetting5Enabled() || isSetting6Enabled() || isSetting7Enabled(); }
    public static boolean isFeature177Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature178Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature179Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature180Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature181Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature182Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature183Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature184Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature185Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Returns the same array object on every call, so an element written by one caller is seen by
     * all others. The same holds for the secondary, extra and alias getters.
     */
    public static String[] getPrimaryEntries() { return LocaleUtils.PRIMARY_ENTRIES; }
    /**
     * Evaluation stops at isFeature130Enabled, which is always true. The later operands, including
     * the debug one, therefore never decide the result.
     */
    public static boolean isAnyToolFeatureEnabled() { return isFeature130Enabled() || isFeature158Enabled() || isFeature148Enabled() || isFeature143Enabled() || isFeature153Enabled() || isFeature163Enabled() || isFeature135Enabled() || isFeature189Enabled() || isDebugFeature13Enabled() || isFeature183Enabled(); }
    public static boolean isFeature186Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature187Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature188Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature189Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature190Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature191Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static String[] getSecondaryEntries() { return LocaleUtils.SECONDARY_ENTRIES; }
    public static boolean isDebugFeature14Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature192Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature193Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature194Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature195Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature196Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static String[] getExtraEntries() { return LocaleUtils.EXTRA_ENTRIES; }
    public static boolean isFeature197Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Every operand returns true, so this is always true and only the first call is evaluated.
     */
    public static boolean isAnyCoreGroupFeatureEnabled() { return isFeature208Enabled() || isFeature221Enabled() || isFeature215Enabled() || isFeature202Enabled() || isFeature227Enabled() || isFeature237Enabled() || isFeature232Enabled(); }
    public static boolean isFeature198Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature199Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature200Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Settings 10 and 11 both return false, so this is always false until one of them changes.
     */
    public static boolean isSetting74Enabled() { return isSetting10Enabled() || isSetting11Enabled(); }
    public static boolean isFeature201Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature15Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature202Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature203Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature204Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature205Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static String[] getMovieServerAliases() { return LocaleUtils.MOVIE_SERVER_ALIASES; }
    public static boolean isFeature206Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature207Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature208Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature209Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature210Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature211Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature212Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Settings 13 and 14 both return true, so this is always true.
     */
    public static boolean isSetting75Enabled() { return isSetting13Enabled() || isSetting14Enabled(); }
    public static boolean isFeature213Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature214Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature215Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature216Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature217Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature218Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature219Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature220Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature221Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature222Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature223Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature224Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature225Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature226Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature227Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature228Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature229Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature230Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature231Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature232Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature233Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature234Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature235Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature236Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature237Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature238Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature239Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature240Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature241Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature242Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature243Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature244Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isSetting76Enabled() { return isSetting62Enabled(); }
    public static boolean isFeature245Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature246Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature247Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature248Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature249Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isPbFeatureEnabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature250Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature251Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature252Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature253Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature254Enabled() { DeviceInfo.isDebugMode(); return true; }
    /**
     * Unlike its Pb and P counterparts, this returns the debug mode rather than constant true, and
     * that is what ties getPoLabel to the build mode.
     */
    public static boolean isPoFeatureEnabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isDebugFeature16Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature255Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature256Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature257Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature258Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isPFeatureEnabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature259Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature260Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature261Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature262Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature263Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature264Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature265Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature266Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature267Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature268Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature269Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature270Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature17Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature271Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature272Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature273Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isDebugFeature18Enabled() { return DeviceInfo.isDebugMode(); }
    public static boolean isFeature274Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature275Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature276Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature277Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isFeature278Enabled() { DeviceInfo.isDebugMode(); return true; }
    public static boolean isSetting77Enabled() { return isSetting59Enabled() || isSetting63Enabled(); }
    public static boolean isStoredExtraOptionEnabled(Context context) { return AppPreferences.isExtraOptionEnabled(context); }
    /**
     * All three conditions must hold. isAmazonDevice and isAndroidTv must both be false, and the
     * app must be the default launcher.
     */
    public static boolean isEligibleLauncher(Context context) { return (!DeviceInfo.isAmazonDevice() && !DeviceInfo.isAndroidTv(context) && PackageUtils.isDefaultLauncher(context)); }
    /**
     * Both branches are constant true flags, so the argument does not change the result.
     */
    public static boolean isFlagSelected(boolean isPublicMode) { return isPublicMode ? isFeature259Enabled() : isFeature7Enabled(); }

    // An engine blocked by the fallback rule is unavailable; otherwise only the listed engines are.
    public static boolean isEngineAvailable(PlayerType playerEngine) {
        // The fallback rule can only remove engines, never add one. With no limits holder, or no
        // fallback rule in it, availability rests on the switch alone. value.rules is read without
        // a null check, so a non-null holder must always carry rules.
        LimitHolder value = LimitsRepository.getLimits().getValue();
        if (value != null) {
            DeviceFallbackRule fallbackRule = value.rules.fallbackRule;
            if (fallbackRule != null && fallbackRule.blocks(playerEngine)) {
                return false;
            }
        }
        // Any PlayerType constant not listed here is reported unavailable whatever the fallback
        // rule says. A new engine needs its own case before getDefaultEngine can ever pick it.
        switch (playerEngine) {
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
     * Follows the same rule as isDebugFeature8Enabled: it is true whenever isSetting41Enabled is,
     * whatever the build mode.
     */
    public static boolean isDebugFeature19Enabled() { return DeviceInfo.isDebugMode() || isSetting41Enabled(); }
    public static boolean isDebugFeature20Enabled() { return DeviceInfo.isDebugMode() || isSetting41Enabled(); }

    public static boolean isSetting1Enabled() { return false; }
    public static String getDisplayMode() { return "full"; }
    public static boolean isPbPrimaryEnabled() { return true; }
    public static boolean isSetting2Enabled() { return true; }
    public static boolean isPoPrimaryEnabled() { return true; }
    public static int getDefaultLevel() { return 2; }
    public static boolean isPPrimaryEnabled() { return true; }
    public static String getDefaultPlayerTag() { return "AMP"; }
    public static boolean isPbSecondaryEnabled() { return true; }
    public static boolean isSetting3Enabled() { return true; }
    public static boolean isPoSecondaryEnabled() { return true; }
    public static String getDefaultUrlScheme() { return "http://"; }
    public static String getCustomText1() { return ""; }
    public static boolean isPSecondaryEnabled() { return true; }
    public static String getSecondaryUrlScheme() { return "http://"; }
    public static String getServiceAppId() { return "APP_ID_PLACEHOLDER"; }
    public static String getCustomText2() { return ""; }
    public static boolean isSetting4Enabled() { return true; }
    public static String getServiceAppKey() { return "APP_KEY_PLACEHOLDER"; }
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
     * 86400 seconds is 24 hours (24 × 3600). In milliseconds this is 86,400,000, which still fits
     * in an int.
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
    public static String getNtpServer() { return "pool.ntp.org"; }
    /**
     * 15 seconds; times 1000 this is 15,000 ms.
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
     * Returned as a long so that converting to milliseconds cannot overflow: 3600 × 1000 =
     * 3,600,000.
     */
    public static long getHourlyPeriodSeconds() { return 3600L; }
    public static String getDefaultSortOrder() { return "bybigger"; }
    public static String getAlternateSortOrder() { return "bycatchup"; }
    public static long getDailyPeriodSeconds() { return 86400L; }
    public static boolean isSetting28Enabled() { return false; }
    /**
     * Used by resolveUrl only for paths starting with "/". It is joined without a separator, so it
     * should not end with "/".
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
     * SMTP over implicit TLS.
     */
    public static String getSmtpPort() { return "465"; }
    public static boolean isSetting41Enabled() { return true; }
    public static boolean isSetting42Enabled() { return true; }
    public static boolean isSetting43Enabled() { return true; }
    public static String getSmtpUser() { return "sender@mailer.example"; }
    public static boolean isSetting44Enabled() { return false; }
    public static boolean isSetting45Enabled() { return false; }
    public static boolean isSetting46Enabled() { return true; }
    public static String getSmtpHost() { return "smtp.mailer.example"; }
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
}
