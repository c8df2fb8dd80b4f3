/*
 * Gathers facts about the device, its build, screen, network adapters, codecs and settings, and
 * turns them into ordered lists of label/value pairs, plain text or a map for display and request
 * headers. It also holds helpers to install or open files, hide system bars, restart the app and
 * classify keys. The pair lists are built by getAboutInfoList, getBuildInfoList, getInfoListFlags
 * and getSoftwareStatusList, then joined by StringUtils.joinPairs or folded into a map by
 * getInfoMapFlags. MAC lookups feed both the lists and getDeviceId, which takes the first
 * non-empty of Ethernet, Wi-Fi and Bluetooth MAC. Everything is static. getBluetoothMac on
 * Marshmallow and later, getAutoTime and getAutoTimeZone read ApplicationBase.getAppContext()
 * rather than a passed context.
 */
package team.anterra.player.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivitySplash;
import team.halva.android.stb.tvplayerplus.release.R;

public class DeviceInfo {
	
	/**
	 * Interface names tried by getEthernetMac in this order. The first one that exists and yields
	 * a non-empty MAC string wins, so eth0 takes priority over usbnet0.
	 */
	static final String[] NETWORK_INTERFACE_NAMES = new String[] { "eth0", "usbnet0" };
	
	/**
	 * Fixed number reported as Version-Code by getInfoListFlags.
	 */
	public static int getVersionCode() {
        return 208097;
    }

    /**
     * Fixed text reported as Version by getInfoListFlags. getApkFileName writes the same text as
     * its own literal, so the two are kept in step by hand.
     */
    public static String getVersionName() {
        return "2.8.97";
    }

    // СВОДНАЯ ИНФОРМАЦИЯ ПО УСТРОЙСТВУ
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList<Pair<String, String>> getAboutInfoList(Context context) {
		// the SDK entry holds an Integer value
		ArrayList list = new ArrayList<Pair<String, String>>();
		// Entries are appended in display order. Labels come from string resources except SERIAL,
		// MANUFACTURER, MODEL and PRODUCT, which use fixed keys.
		list.add(Pair.create(context.getResources().getString(R.string.setting_info_androidtv_title),
						getTvVariantInfo(context)));
		list.add(Pair.create(context.getResources().getString(R.string.setting_info_sdk_title),
						Integer.valueOf(Build.VERSION.SDK_INT)));
		list.add(Pair.create("SERIAL", Build.SERIAL));
		list.add(Pair.create("MANUFACTURER", Build.MANUFACTURER));
		list.add(Pair.create("MODEL", Build.MODEL));
		list.add(Pair.create("PRODUCT", Build.PRODUCT));

		list.add(Pair.create(context.getResources().getString(R.string.setting_info_build_title),
						Build.DISPLAY));
		// The three MAC entries go through formatMacAddress, so an address that could not be read
		// shows as an empty string rather than null, and dashes become colons.
		list.add(Pair.create(context.getResources().getString(R.string.setting_info_macethernet_title),
						formatMacAddress(getEthernetMac())));
		list.add(Pair.create(context.getResources().getString(R.string.setting_info_macwifi_title),
						formatMacAddress(getWifiMac(context))));
		list.add(Pair.create(context.getResources().getString(R.string.setting_info_macbluetooth_title),
						formatMacAddress(getBluetoothMac())));

        list.add(Pair.create(context.getResources().getString(R.string.setting_info_density_title),
                getDensityName(context)));
        list.add(Pair.create(context.getResources().getString(R.string.setting_info_screensize_title),
                getScreenSize()));
        list.add(Pair.create(context.getResources().getString(R.string.setting_info_xfactor_title),
                Float.toString(context.getResources().getDisplayMetrics().density)));

        // yesNoLabels is indexed with 0 for yes and 1 for no, chosen by whether any AC3 decoder is
        // present.
        list.add(Pair.create(context.getResources()
						.getString(R.string.setting_info_enabledac3_title),
						UiConstants.yesNoLabels()[hasAc3Support() ? 0 : 1]));
		
		return list;
	}    

	/**
	 * Produces one "KEY: value" line per build entry, for example "BOARD: x" then "BRAND: y" on
	 * the next line.
	 */
	public static String getSystemInfoText() {
		return joinDeviceInfo(": ", "\n");
	}

	/**
	 * getSystemInfoText passes ": " as nextInline and a newline as nexLine. The pair list comes
	 * fresh from getBuildInfoList on each call.
	 */
	public static String joinDeviceInfo(String nextInline, String nexLine) {
		ArrayList<Pair<String, String>> mapInfo = DeviceInfo.getBuildInfoList();
		return StringUtils.joinPairs(mapInfo, nextInline, nexLine);
	}

	/**
	 * Raw Build fields in a fixed order under their field names. The three SUPPORTED_*_ABIS
	 * entries are added only when UrlUtils.isLollipopOrLater() is true, each as a comma-joined
	 * list.
	 */
	public static ArrayList<Pair<String, String>> getBuildInfoList() {
		
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

		list.add(Pair.create("BOARD", Build.BOARD));
		list.add(Pair.create("BOOTLOADER", Build.BOOTLOADER));
		list.add(Pair.create("BRAND", Build.BRAND));
		list.add(Pair.create("CPU_ABI", Build.CPU_ABI));
		list.add(Pair.create("CPU_ABI2", Build.CPU_ABI2));
		list.add(Pair.create("DEVICE", Build.DEVICE));
		list.add(Pair.create("DISPLAY", Build.DISPLAY));
		list.add(Pair.create("FINGERPRINT", Build.FINGERPRINT));
		list.add(Pair.create("HARDWARE", Build.HARDWARE));
		list.add(Pair.create("HOST", Build.HOST));
		list.add(Pair.create("ID", Build.ID));
		list.add(Pair.create("MANUFACTURER", Build.MANUFACTURER));
		list.add(Pair.create("MODEL", Build.MODEL));
		list.add(Pair.create("PRODUCT", Build.PRODUCT));
		list.add(Pair.create("RADIO*", Build.RADIO));
		list.add(Pair.create("SERIAL", Build.SERIAL));
		
		if (UrlUtils.isLollipopOrLater()) {
			list.add(Pair.create("SUPPORTED_32_BIT_ABIS", StringUtils.join(",", Build.SUPPORTED_32_BIT_ABIS)));
			list.add(Pair.create("SUPPORTED_64_BIT_ABIS", StringUtils.join(",", Build.SUPPORTED_64_BIT_ABIS)));
			list.add(Pair.create("SUPPORTED_ABIS", StringUtils.join(",", Build.SUPPORTED_ABIS)));
		}
		
		list.add(Pair.create("TAGS", Build.TAGS));
		
		// Only this entry is wrapped. If reading TIME throws, the entry is skipped and the list
		// still continues with TYPE and USER.
		try{
			list.add(Pair.create("TIME", String.valueOf(Build.TIME)));
		}catch(Exception e){}
		
		list.add(Pair.create("TYPE", Build.TYPE));
		list.add(Pair.create("USER", Build.USER));
		
		return list;
	}
	
	/**
	 * Returns "" for a null context or resolver, and also when the lookup throws. Otherwise it
	 * returns whatever the secure setting holds, which can itself be null.
	 */
	public static String getAndroidId(Context context){
		
		if(context != null && context.getContentResolver() != null){
			try {
				return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		
		return "";
	}

	/**
	 * Reads the system-wide Resources rather than an activity's, so this is the display size in
	 * pixels, not the size of any window.
	 */
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;

	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Width first, then height, both in pixels, for example "1920x1080".
	 */
	public static String getScreenSize() {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		return width + "x" + height;
	}

	/**
	 * True when the screen shows in grays (accessibility colour correction set to monochromacy),
	 * where coloured text would lose its contrast.
	 */
	public static boolean useGrayModeColor(Context context) {
		// Both settings must match. Their defaults of 0 and -1 make an absent setting count as
		// off, so a device without these keys returns false.
		return Settings.Secure.getInt(context.getContentResolver(), "accessibility_display_daltonizer_enabled", 0) == 1
				&& Settings.Secure.getInt(context.getContentResolver(), "accessibility_display_daltonizer", -1) == 0;
	}

	/**
	 * On Lollipop and later this asks isInteractive, and earlier isScreenOn. A null context, a
	 * missing service or any exception yields false.
	 */
	public static boolean isInteractive(Context context) {
		if (context != null && context.getSystemService(Context.POWER_SERVICE) != null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (powerManager != null) {
				try {
					return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? powerManager.isInteractive() : powerManager.isScreenOn();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Looks only at the Wi-Fi network type, so Ethernet or mobile links return false even when
	 * connected.
	 */
	public static boolean isWifiConnected(Context context) {
		if (context == null || context.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
			return false;
		}

		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			result = mNetworkInfo != null && mNetworkInfo.isConnected();
		}

		return result;
	}

	/**
	 * If the archive cannot be parsed, getPackageArchiveInfo gives null and the field access
	 * throws. That exception is caught, so the method returns null.
	 */
	public static String getApkPackageName(Context context, String apkPath) {
		String packageName;
		try {
			packageName = context.getPackageManager().getPackageArchiveInfo(apkPath, 0).packageName;
		} catch (Exception e) {
			e.printStackTrace();
			packageName = null;
		}
		return packageName;
	}

	/**
	 * Returns the language code of the configuration's locale. It falls back to UiConstants.langRu
	 * when the context, resources or configuration is missing.
	 */
	public static String getLanguage(Context context) {
		if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
			return context.getResources().getConfiguration().locale.getLanguage();
		}
		return UiConstants.langRu;
	}

	/**
	 * On Marshmallow and later it reads the "bluetooth_address" secure setting through the
	 * application context, and earlier it asks the default adapter. The result stays "" when there
	 * is no adapter or the call throws. The setting lookup may also return null, which
	 * formatMacAddress later turns into "".
	 */
	public static String  getBluetoothMac() {
		String result = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				result = Settings.Secure.getString(ApplicationBase.getAppContext().getContentResolver(), "bluetooth_address");
			} else {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter != null) {
					result = bluetoothAdapter.getAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public static final boolean hasWebView(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
	}	

	public static final boolean hasTouchscreen(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	/**
	 * The first line states touchscreen support with a localized yes or no. Then each named system
	 * feature follows on its own line, and entries with a null name are skipped.
	 */
	public static String getFeaturesInfo(Context context) {
		StringBuilder builder = new StringBuilder("Has touchscreen");
		builder.append(": ");
		builder.append(context.getString(hasTouchscreen(context) ? R.string.yes : R.string.no));
		builder.append("\n");
		FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
		for (FeatureInfo info : features) {
			String name = info.name;
			if (name != null) {
				builder.append(name);
				builder.append("\n");
			}
		}
		return builder.toString();
	}
	
	/**
	 * Builds the file name from literals, including the version text, without calling
	 * getVersionName.
	 */
	public static String getApkFileName() {
		return "Halva" + "." + "TVPlayerPlus" + "_" + "2.8.97" + ".apk";
	}	

	/**
	 * True only when an active network exists and reports itself connected. A network that is
	 * still connecting counts as false here, unlike in getNetworkType.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if(context == null){
			return false;
		}
		
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null || connectivity.getActiveNetworkInfo() == null)
			return false;
		try {
			if (connectivity.getActiveNetworkInfo() != null
					&& connectivity.getActiveNetworkInfo().isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	/**
	 * True when at least one activity resolves the speech recognition intent. Any failure of the
	 * query gives false.
	 */
	public static boolean hasSpeechRecognizer(Context context){
		try {
			Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			List<ResolveInfo> speechApps = context.getPackageManager().queryIntentActivities(speechIntent, PackageManager.GET_RESOLVED_FILTER);
			if (speechApps != null && speechApps.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	/**
	 * Always false.
	 */
	public static boolean isDebugMode() {
        return false;
    }	
	
	/**
	 * Case-insensitive match on the manufacturer string. A failure in the comparison is caught and
	 * gives false.
	 */
	public static boolean isAmazonDevice() {
		try{
			return Build.MANUFACTURER.equalsIgnoreCase("amazon");
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Checks run in order: below Marshmallow gives false, a device matched by isAmazonDevice gives
	 * false, and a null context gives false. Otherwise the result is true when the leanback or
	 * live TV system feature is present.
	 */
	public static boolean isAndroidTv(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}

		if (isAmazonDevice()) {
			return false;
		}

		if (context != null) {
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
			if (packageManager != null) {
				try {
					return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) || packageManager.hasSystemFeature(PackageManager.FEATURE_LIVE_TV);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * True only when the current UI mode type is television. The context is not null-checked here.
	 */
	public static boolean isTelevisionMode(Context context){
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		int type = uiModeManager.getCurrentModeType();
		return type == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/**
	 * The first Yes/No comes from isAndroidTv and the second from isTelevisionMode, so the two can
	 * disagree, for example "Yes / ...:No".
	 */
	public static String getTvVariantInfo(Context context) {
		return "" + (isAndroidTv(context) ? "Yes" : "No") + " / Google variant:" + (isTelevisionMode(context) ? "Yes" : "No");
	}

	/**
	 * Below Marshmallow the address comes from WifiManager's connection info. From Marshmallow on
	 * it is read from interface wlan0 through getMacByInterface. Any exception leaves "".
	 */
	public static String getWifiMac(Context context) {
		String result = "";
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				result = wifiInf.getMacAddress();
			} else {
				result = getMacByInterface("wlan0");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Shortcut that includes both the app group and the device group.
	 */
	public static ArrayList<Pair<String, String>> getInfoList(Context context) {
		return getInfoListFlags(context, true, true);
	}

	public static Map<String, String> getInfoMap(Context context) {
		return getInfoMapFlags(context, true, true);
	}

	/**
	 * Builds the map in an instance initializer of an anonymous HashMap subclass. Null pairs and
	 * pairs with an empty key are dropped, and an empty or null value is stored as "none", so an
	 * empty Android-Id becomes "none". If a key repeats, the later pair overwrites the earlier
	 * one.
	 */
	public static Map<String, String> getInfoMapFlags(Context context, boolean appInfo, boolean devInfo) {
		final ArrayList<Pair<String, String>> list = getInfoListFlags(context, appInfo, devInfo);
		return new HashMap<String, String>() {
			{
				for (Pair<String, String> pair : list) {
					if (pair != null && !TextUtils.isEmpty(pair.first)) {
						String value = pair.second;
						if (TextUtils.isEmpty(value)) {
							value = "none";
						}
						put(pair.first, value);
					}
				}
			}
		};
	}

	/**
	 * The app and device groups alternate in four blocks, so with both flags on the order is app,
	 * device, app, device, app. With only appInfo the list starts Brand, AppMode, Product,
	 * Type-Version (value "RELEASE") and continues with Version.
	 */
	public static ArrayList<Pair<String, String>> getInfoListFlags(Context context, boolean appInfo, boolean devInfo) {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

		if (appInfo) {
			list.add(Pair.create("Brand", "Halva"));
			list.add(Pair.create("AppMode", "STB"));
			list.add(Pair.create("Product", "TVPlayerPlus"));
			list.add(Pair.create("Type-Version", "release".toUpperCase()));
		}

		if (devInfo) {
			// Auth-Id is the first non-empty value among the Ethernet, Wi-Fi and Bluetooth MACs,
			// falling back to the Android ID (see getDeviceId).
			list.add(Pair.create("Auth-Id", getDeviceId(context)));
			list.add(Pair.create("Android-Id", getAndroidId(context)));
			list.add(Pair.create("Serial-Id", Build.SERIAL));
			list.add(Pair.create("Mac-Ethernet", formatMacAddress(getEthernetMac())));
			list.add(Pair.create("Mac-Wifi", formatMacAddress(getWifiMac(context))));
			list.add(Pair.create("Mac-Bluetooth", formatMacAddress(getBluetoothMac())));
		}

		if (appInfo) {
			list.add(Pair.create("Version", getVersionName()));
			list.add(Pair.create("Version-Code", "" + getVersionCode()));
			list.add(Pair.create("Web-Browser-User-Agent", AppPreferences.getWebBrowserUserAgent(context)));
			list.add(Pair.create("Player-User-Agent", AppPreferences.getPlayerUserAgent(context)));
			list.add(Pair.create("Device-Api", "" + Build.VERSION.SDK_INT));
			list.add(Pair.create("Device-Serial", Build.SERIAL));
			list.add(Pair.create("Device-Manufacturer", Build.MANUFACTURER));
			list.add(Pair.create("Device-Model", Build.MODEL));
			list.add(Pair.create("Device-Product", Build.PRODUCT));
			list.add(Pair.create("Device-Id", Build.ID));
			list.add(Pair.create("Firmware-Version", Build.DISPLAY));
		}

		if (devInfo) {
			list.add(Pair.create("Local-IP", getLocalIpAddress()));
			list.add(Pair.create("NetAdapter", getNetworkType(context)));
			list.add(Pair.create("Language", getLanguage(context)));
		}

		if (appInfo) {
			list.add(Pair.create("Brand-Id", "Halva"));
			list.add(Pair.create("User-Agent", "TVPlayerPlus"));
			list.add(Pair.create("AndroidTV", isAndroidTv(context) ? "yes" : "no"));
			list.add(Pair.create("Launcher", isDefaultLauncher(context) ? "yes" : "no"));
			list.add(Pair.create("Rooted", isRooted() ? "yes" : "no"));
			list.add(Pair.create("GPS-Support", (hasGpsFeature(context) ? "yes" : "no")));
			list.add(Pair.create("Auto-Time", getAutoTime()));
			list.add(Pair.create("Auto-TimeZone", getAutoTimeZone()));
		}

		return list;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order. On an exception
	 * the exception's text is returned as the value, so Local-IP can hold an error message. It
	 * returns "" when no address qualifies.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return ((Inet4Address) inetAddress).getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
		return "";
	}

	/**
	 * Turns dashes into colons and upper-cases, so "aa-bb-cc-dd-ee-ff" becomes
	 * "AA:BB:CC:DD:EE:FF". Null becomes "".
	 */
	public static String formatMacAddress(final String macAddress) {
		if (macAddress != null) {
			return macAddress.replace("-", ":").toUpperCase();
		}
		return "";
	}

	
	/**
	 * True when findDecoderForMime finds any decoder that lists "audio/ac3".
	 */
	public static boolean hasAc3Support() {
		MediaCodecInfo mediaCodecInfo = findDecoderForMime("audio/ac3");
		if (mediaCodecInfo != null){
			return true;
		}
		
		return false;
	}

	/**
	 * Walks the codec list by index, skips encoders and matches each supported type
	 * case-insensitively. It returns the first matching decoder, or null when none matches or
	 * there are no codecs.
	 */
	public static MediaCodecInfo findDecoderForMime(String mimeType) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (codecInfo.isEncoder()) {
				continue;
			}
			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Resolves the HOME intent limited to default matches. When no default home is chosen, the
	 * resolution is the system chooser, whose package differs, so the result is false. The result
	 * is true only when the resolved package equals the literal package string.
	 */
	public static boolean isDefaultLauncher(Context context){
		if(context != null){
			try{
				final Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (res != null) {
					if("team.halva.android.stb.tvplayerplus.release".equalsIgnoreCase(res.activityInfo.packageName) ){
						return true;
					}else {
						return false;
					}
				}else{
					return false;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike isDefaultLauncher, this lists every HOME handler and compares each with the context's
	 * own package name. It is true when this app can act as a home screen at all, whether or not
	 * it is the default.
	 */
	public static boolean isHomeLauncher(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : list) {
			String packageName = resolveInfo.activityInfo.packageName;
			if (packageName != null && packageName.equalsIgnoreCase(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	// true when the package carries the external storage flag
	public static boolean isSystemApp(final Context context, final String packageName) {
		// A NameNotFoundException for an unknown package is caught and gives false, as does a null
		// context or package manager.
		if (context != null) {
			try {
				if (context.getPackageManager() != null) {
					final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
					if (applicationInfo != null) {
						return ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Applies isSystemApp to this app's own package.
	 */
	public static boolean isAppSystemApp(Context context){
		return isSystemApp(context, context.getPackageName());
	}
	
	/**
	 * File paths checked by isRooted. Any one of them existing is enough to return true.
	 */
	private static final String[] SU_PATHS = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/su/bin", "/system/xbin/daemonsu" };

	/**
	 * The checks run in order and stop at the first hit: a "test-keys" build tag, then any
	 * existing path in SU_PATHS, then running "which su" and requiring exit code 0.
	 */
	public static boolean isRooted() {

		String buildTags = android.os.Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}

		for (String path : SU_PATHS) {
			try {
				if (new File(path).exists()) {
					return true;
				}
			} catch (RuntimeException ignored) {
			}
		}

		return canExecute("/system/xbin/which su");
	}
	
	/**
	 * Runs the command and waits for it to finish, so the calling thread blocks for the command's
	 * lifetime. The result is true only for exit code 0. Any exception gives false, and the
	 * process is destroyed in the finally block either way.
	 */
	private static boolean canExecute(String command) {
		boolean retval = false;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			retval = process.waitFor() == 0;
		} catch (Exception ignored) {
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return retval;
	}

	/**
	 * Returns a raw Pair of available and total memory in bytes, boxed as Long. It returns null if
	 * the service call fails.
	 */
	public static Pair getMemoryInfo(Context context){
		Pair result = null;
		
		try {
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(mi);
			result = Pair.create(mi.availMem, mi.totalMem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}	

	/**
	 * Reports free and total bytes of the filesystem that holds the app's files directory, as a
	 * raw Pair of Longs. It returns null on failure.
	 */
	public static Pair getInternalStorageSpace(Context context){
		Pair result = null;
		
		try {
			File file = new File(context.getFilesDir().getAbsoluteFile().toString());
			result = Pair.create(file.getFreeSpace(), file.getTotalSpace());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same as getInternalStorageSpace but for the external storage directory. It returns null on
	 * failure.
	 */
	public static Pair getExternalStorageSpace(){
		Pair result = null;
		
		try {
			File file = Environment.getExternalStorageDirectory();
			result = Pair.create(file.getFreeSpace(), file.getTotalSpace());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}	

	/**
	 * Scans all interfaces for the first name that matches case-insensitively. %02X on a byte
	 * prints its unsigned form, so bytes {0x00, 0x1A, (byte) 0xFF} give "00:1A:FF". The result is
	 * "" when no interface matches, the interface has no hardware address, or listing throws.
	 */
	public static String getMacByInterface(String interfaceName) {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase(interfaceName))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					res1.append(String.format("%02X:", b));
				}

				if (res1.length() > 0) {
					// Removes the trailing colon left by the loop. The length check keeps an empty
					// address from failing here.
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
		}
		return "";
	}
	
	/**
	 * Tries each name in NETWORK_INTERFACE_NAMES. A missing interface is skipped. An interface
	 * without a hardware address makes macBytesToString return null, which also moves on to the
	 * next name. It returns "" when no name yields a MAC.
	 */
	public static String getEthernetMac() {
		try {
			for (String ifname : NETWORK_INTERFACE_NAMES) {
				NetworkInterface networkInterface = NetworkInterface.getByName(ifname);
				if (networkInterface == null) {
					continue;
				}
				byte[] macBytes = networkInterface.getHardwareAddress();
				final String mac = macBytesToString(macBytes);
				if(!TextUtils.isEmpty(mac)){
					return mac;
				}
			}
		} catch (Exception e) {
		}

		return "";					
	}	

	/**
	 * Masks each byte with 0xFF so it prints unsigned, and pads single digits with a leading 0, so
	 * 0x0A becomes "0A". It drops the final colon with substring. A null or empty array makes that
	 * step throw, and the caught exception turns into a null return.
	 */
	public static String macBytesToString(byte[] macBytes) {
		try {
			StringBuilder res1 = new StringBuilder("");
			for (int i = 0; i < macBytes.length; i++) {
				String b = Integer.toHexString(macBytes[i] & 0xFF).toUpperCase();
				if (b.length() < 2) {
					res1.append(0);
				}

				res1.append(b);
				res1.append(":");
			}

			return res1.substring(0, res1.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * Uses the same formatting as macBytesToString but only for eth0. A missing interface, a null
	 * address or an empty address throws, the error is logged, and the result stays "".
	 */
	public static String getLegacyLanMac() {
		String result = "";
		try {
			byte[] macBytes = NetworkInterface.getByName("eth0").getHardwareAddress();
			StringBuilder res1 = new StringBuilder("");
			for (int i = 0; i < macBytes.length; i++) {
				String b = Integer.toHexString(macBytes[i] & 0xFF).toUpperCase();
				if (b.length() < 2) {
					res1.append(0);
				}

				res1.append(b);
				res1.append(":");
			}

			result = res1.substring(0, res1.length() - 1);
		} catch (Exception e) {
			UrlUtils.logError("getLanMAC2", e);
		}

		return result;
	}	
	
	
	/**
	 * Returns "unknow" without an application context. Otherwise it returns "yes" only when the
	 * setting reads exactly "1", so a missing setting gives "no". getAutoTimeZone instead reports
	 * a missing setting as "unknow".
	 */
	public static String getAutoTime() {
		if (ApplicationBase.getAppContext() == null) {
			return "unknow";
		}

		return ("1".equals(Settings.Global.getString(ApplicationBase.getAppContext().getContentResolver(), Settings.Global.AUTO_TIME))) ? "yes" : "no";
	}

	public static String getAutoTimeZone() {
		if (ApplicationBase.getAppContext() == null || ApplicationBase.getAppContext().getContentResolver() == null) {
			return "unknow";
		}

		// A null value means the setting is absent, which falls through to "unknow" rather than
		// "no".
		String temp = Settings.Global.getString(ApplicationBase.getAppContext().getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
		if (temp != null) {
			return temp.equals("1") ? "yes" : "no";
		}

		return "unknow";
	}

	/**
	 * True when the GPS location feature is declared. A null context or manager, or any exception,
	 * gives false.
	 */
	public static boolean hasGpsFeature(Context context) {

		if (context != null && context.getPackageManager() != null) {
			try {
				return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	
	/**
	 * Status entries read mostly from AppPreferences and AppConfig, in display order.
	 * Players-Disable shows the engine rule name, or "off" when that name is empty.
	 */
	public static ArrayList<Pair<String, String>>getSoftwareStatusList(Context context){

		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		list.add(Pair.create("SoftSound-Enabled", AppPreferences.isEnableAc3(context) ? "yes" : "no"));
		list.add(Pair.create("AC3-Support", DeviceInfo.hasAc3Support() ? "yes" : "no"));
		list.add(Pair.create("Hdmi-State", AppPreferences.isHdmiLastActive(context) ? "on" : "off"));
		list.add(Pair.create("Screen-State", AppPreferences.isScreenLastActive(context) ? "on" : "off"));
		list.add(Pair.create("Debug-Message", AppPreferences.isDebugMessages(context) ? "yes" : "no"));
		list.add(Pair.create("Logging-Player", AppPreferences.isLogging(context) ? "yes" : "no"));
		list.add(Pair.create("Player", AppPreferences.getDefaultPlayer(context).getFullNameMediaPlayer(context)));
		list.add(Pair.create("Players-Disable", TextUtils.isEmpty(AppConfig.getEngineRuleName()) ? "off": AppConfig.getEngineRuleName()));
		list.add(Pair.create("VoiceSearch-Disable", AppConfig.isDeviceRuleEnabled() ? "yes" : "no"));
		list.add(Pair.create("Rooted", isRooted() ? "yes" : "no"));
		
		list.add(Pair.create("Auto-Time", getAutoTime()));
		list.add(Pair.create("Auto-TimeZone", getAutoTimeZone()));
		list.add(Pair.create("GPS-Support", hasGpsFeature(context) ? "yes" : "no"));
		
		return list;
	}
	
    /**
     * Only the five listed buckets are named. Any other dpi, such as 480, falls through and stays
     * "unknow".
     */
    public static String getDensityName(Context context) {
    	String screenDensity = "unknow";
        int density = context.getResources().getDisplayMetrics().densityDpi;
    	switch (density) {
	         case DisplayMetrics.DENSITY_LOW: screenDensity = "LDPI"; break;
	         case DisplayMetrics.DENSITY_MEDIUM: screenDensity = "MDPI"; break;
	         case DisplayMetrics.DENSITY_TV: screenDensity = "TVDPI"; break;
	         case DisplayMetrics.DENSITY_HIGH: screenDensity = "HDPI"; break;
	         case DisplayMetrics.DENSITY_XHIGH: screenDensity = "XHDPI"; break;
        }

    	return screenDensity;
    }
    
    public static int getDensityDpi(Context context) {
    	return context.getResources().getDisplayMetrics().densityDpi;
    }	


	/**
	 * From Nougat on, the file is shared as a content URI from the FileProvider authority, with
	 * read permission granted. That authority has to match a declared provider, or getUriForFile
	 * throws. Older versions pass a file URI with EXTRA_NOT_UNKNOWN_SOURCE. NEW_TASK is set
	 * because the context need not be an activity.
	 */
	public static void installApk(Context context, File outputFile) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri uri = FileProvider.getUriForFile(context, "team.halva.android.stb.tvplayerplus.release.provider", outputFile);
			Intent in = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			in.setDataAndType(uri, "application/vnd.android.package-archive");
			in.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// addFlags keeps the read grant set just above, whereas setFlags there would have
			// replaced it.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		} else {
			Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			installIntent.setData(Uri.fromFile(outputFile));
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
			context.startActivity(installIntent);
		}

	}
	
	/**
	 * A path ending in ".apk" (case-sensitive) goes to installApk outside the try, so its failures
	 * are not turned into a toast. Other files open with ACTION_VIEW and no MIME type. If no
	 * activity handles the intent, or the provider URI cannot be built, an error toast is posted
	 * instead.
	 */
	public static void openFile(final Context context, final File file) {
		if (file.getAbsolutePath().endsWith(".apk")) {
			installApk(context, file);
		} else {
			try {
				final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.setData(FileProvider.getUriForFile(context, "team.halva.android.stb.tvplayerplus.release.provider", file));
				} else {
					intent.setData(Uri.fromFile(file));
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    context.startActivity(intent);
			} catch (Exception e) {
				ToastUtils.postErrorText(context, "No Application found to open this type of file.");
			}
		}
	}


	/**
	 * Applies the flags only when the preference is on. The system clears hide-navigation on user
	 * interaction, so callers repeat this when the bars should stay hidden.
	 */
	public static void hideSystemUi(Activity activity) {
		if (AppPreferences.isHideNavigationBar(activity)) {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * Maps known SDK levels to release numbers. KITKAT and KITKAT_WATCH both give "4.4". Any level
	 * not listed, older or newer, gives "?".
	 */
	public static String getAndroidVersionName() {

		String r = "?";
		switch (Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.JELLY_BEAN_MR1:
			r = "4.2";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR2:
			r = "4.3";
			break;
		case Build.VERSION_CODES.KITKAT:
			r = "4.4";
			break;
		case Build.VERSION_CODES.KITKAT_WATCH:
			r = "4.4";
			break;
		case Build.VERSION_CODES.LOLLIPOP:
			r = "5.0";
			break;
		case Build.VERSION_CODES.LOLLIPOP_MR1:
			r = "5.1";
			break;
		case Build.VERSION_CODES.M:
			r = "6.0";
			break;
		case Build.VERSION_CODES.N:
			r = "7.0";
			break;
		case Build.VERSION_CODES.N_MR1:
			r = "7.1";
			break;
		case Build.VERSION_CODES.O:
			r = "8.0";
			break;
		case Build.VERSION_CODES.O_MR1:
			r = "8.1";
			break;	
		case Build.VERSION_CODES.P:
			r = "9.0";
			break;				
	    }

		return r;
	}	
	
	
	/**
	 * Joins the summary from getAboutInfoList, not just network fields, as "label: value" lines.
	 */
	public static String getNetworkInfoText(Context context) {
		return StringUtils.joinPairs(getAboutInfoList(context), ": ", "\n");
	}
	
	
	/**
	 * Writes one line per interface: the display name, then its MAC as dash-separated hex, or
	 * "Interface has no MAC". An exception partway through one interface drops the rest of that
	 * line, and the loop continues. The block that follows appends the legacy eth0 lookup and the
	 * unformatted values used in headers, for side-by-side comparison.
	 */
	public static String getNetworkInterfacesInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				try {
					sb.append(intf.getDisplayName()).append(": ");
					if (intf.getHardwareAddress() != null) {
						byte[] macBytes = intf.getHardwareAddress();
						for (int i = 0; i < macBytes.length; i++) {
							sb.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? "-" : ""));
						}
                    } else{
                        sb.append("Interface has no MAC");
                    }
						
					sb.append("\n");
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			UrlUtils.logError("getNetworkInterfaces", e);
		}
		
		sb.append("\n").append("Old method for LAN: " + DeviceInfo.getLegacyLanMac()).append("\n\n")
		  .append("In headers: ")
		  .append("\n" + "Mac LAN: " + DeviceInfo.getEthernetMac())
		  .append("\n" + "Mac WiFi: " + DeviceInfo.getWifiMac(context))
		  .append("\n" + "Mac Bluetooth: " +  DeviceInfo.getBluetoothMac());

		return sb.toString();
	}
	

	
	/**
	 * Unlike isNetworkAvailable, this also accepts a network that is still connecting. Known types
	 * map to names, both mobile types give "Mobile", an unlisted type gives "Type " plus its
	 * number, and any exception gives "unknow".
	 */
	public static String getNetworkType(Context context) {
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if(networkInfo == null || !networkInfo.isConnectedOrConnecting()){
				return "No connect";
			}
			
			switch(cm.getActiveNetworkInfo().getType()){
			    case ConnectivityManager.TYPE_BLUETOOTH: return "Bluetooth";
			    case ConnectivityManager.TYPE_ETHERNET: return "Ethernet";
			    case ConnectivityManager.TYPE_MOBILE: return "Mobile";
			    case ConnectivityManager.TYPE_MOBILE_DUN: return "Mobile";
			    case ConnectivityManager.TYPE_VPN: return "VPN";
			    case ConnectivityManager.TYPE_WIFI: return "Wi-Fi";
			    case ConnectivityManager.TYPE_WIMAX: return "WiMax";
			}
			
			final int activeNetworkType = cm.getActiveNetworkInfo().getType();			
			return "Type " + activeNetworkType; //за подробностями см. ConnectivityManager -> TYPE_* и тип MOBILE
		}catch (Exception e){
			e.printStackTrace();
		}
	
		return "unknow";
	}		

	/**
	 * Takes the first non-empty value among the Ethernet, Wi-Fi and Bluetooth MACs. If all are
	 * empty it returns the Android ID as is, without MAC formatting. For example, an empty
	 * Ethernet MAC and a Wi-Fi MAC "aa-bb-cc-dd-ee-ff" give "AA:BB:CC:DD:EE:FF".
	 */
	public static String getDeviceId(final Context context) {
		String result = getEthernetMac();
		if (TextUtils.isEmpty(result)) {
			result = DeviceInfo.getWifiMac(context);
			if (TextUtils.isEmpty(result)) {
				result = DeviceInfo.getBluetoothMac();
				if (TextUtils.isEmpty(result)) {
					return DeviceInfo.getAndroidId(context);
				}
			}
		}
		
		return formatMacAddress(result);
	}		
		
	
	/**
	 * Arms an RTC alarm for the current time that starts the splash activity, then ends the
	 * process with System.exit. The alarm survives the exit and launches a fresh process.
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same id.
	 */
	public static void restartApp(Activity activity) {
		int pendingId = 777777;
		int timeOut = 0;
		Intent mStartActivity = new Intent(activity, ActivitySplash.class);
		PendingIntent mPendingIntent = PendingIntent.getActivity(activity, pendingId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + timeOut, mPendingIntent);
		System.exit(0);
	}	
	
    /**
     * Back, gamepad B and Escape all count as exit keys.
     */
    public static boolean isExitKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE;
    }
}
