/*
 * Fills the device-limit rules held by DeviceLimits from JSON, preferring a stored copy and
 * falling back to a bundled raw resource. loadLimits chooses the source from AppConfig flags and
 * parses it with the app's version code, while LimitWork calls parseLimits with a null version so
 * the document supplies it. parseLimits walks the device list, registers a RuleSet for each entry
 * whose filter applies, and returns the refresh period.
 */
package team.anterra.player.limits;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.FileStorage;
import team.anterra.player.limits.rules.DeviceFallbackRule;
import team.anterra.player.limits.rules.DeviceFilter;
import team.anterra.player.limits.rules.DeviceRule;
import team.anterra.player.limits.rules.LimitHolder;
import team.anterra.player.limits.rules.RuleSet;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class LimitsLoader {

  public static String loadLimits(Context context) {
    String json = "";
    // Stays true unless the stored file gives non-empty text, so the bundled resource is read only
    // when stored limits are disabled, missing or empty.
    boolean isLoadRaw = true;

    if (AppConfig.useStoredLimits()) {
      json = FileStorage.readText("limits_devices.json");

      if (!TextUtils.isEmpty(json)) {
        isLoadRaw = false;
        parseLimits(DeviceInfo.getVersionCode(), json);
      }
    }

    if (isLoadRaw && AppConfig.useBundledLimits()) {
      json = UrlUtils.readRawResource(context, R.raw.limits);

      if (!TextUtils.isEmpty(json)) {
        parseLimits(DeviceInfo.getVersionCode(), json);
      }

      // The bundled copy is written only once; an existing file is never overwritten.
      if (!TextUtils.isEmpty(json) && !FileStorage.exists("rawlimits_devices.json")) {
        FileStorage.writeText("rawlimits_devices.json", json);
      }
    }

    // Returns the text that was last read, which may be empty if neither source was enabled or
    // gave content.
    return json;
  }

  public static long parseLimits(Integer version, String jsonString) {
    DeviceLimits holder = DeviceLimits.getInstance();
    LimitHolder limitHolder = holder.getValue();
    // Returned unchanged when the period key is absent or parsing fails before it is read.
    long period = LimitWork.defaultPeriod;

    try {
      JSONObject json = new JSONObject(jsonString);

      // A missing block_technical throws here, so no rules are registered and the default period
      // is returned; a failure later in the loop keeps rules already stored for earlier devices.
      JSONObject blockTech = json.getJSONObject("block_technical");

      if (blockTech.has("limit-source_period_update")) {
        period = blockTech.getLong("limit-source_period_update");
      }

      if (version == null) {
        version = blockTech.getInt("limit-source_version");
      }

      JSONArray devices = json.getJSONArray("limit-source_devices");

      for (int i = 0; i < devices.length(); i++) {
        JSONObject device = (JSONObject) devices.get(i);

        // Entries lacking either filters or rules are skipped without error.
        if (device.has("limit-device_filters") && device.has("limit-device_rules")) {
          DeviceFilter filter = DeviceFilter.fromJson(device.getJSONObject("limit-device_filters"));

          // Rules are stored only when the filter parses, applies to this device, and the holder
          // accepts this version for it.
          if (filter != null && filter.isApplicable() && holder.canApply(version, filter)) {
            JSONObject rules = device.getJSONObject("limit-device_rules");
            DeviceRule deviceRule = DeviceRule.fromJson(rules);
            DeviceFallbackRule fallbackRule = DeviceFallbackRule.fromJson(rules);

            // Either rule may be null; the set is stored when at least one of them exists.
            if (deviceRule != null || fallbackRule != null) {
              RuleSet ruleSet = new RuleSet();
              ruleSet.setDeviceRule(deviceRule);
              ruleSet.setFallbackRule(fallbackRule);
              holder.putRules(version, filter, ruleSet);
            }
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return period;
  }

}
