package team.anterra.player.limits.rules;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Which devices a limits entry is for: "limit-filter_manufacturer" and "limit-filter_model",
 * compared ignoring case with the device's; an absent or empty key matches every device.
 */
public class DeviceFilter {
    private String manufacturer;
    private String model;

    public static DeviceFilter fromJson(JSONObject filters) {
        DeviceFilter filter = new DeviceFilter();
        filter.manufacturer = filters.optString("limit-filter_manufacturer", "");
        filter.model = filters.optString("limit-filter_model", "");
        return filter;
    }

    public boolean isApplicable() {
        return matches(manufacturer, Build.MANUFACTURER) && matches(model, Build.MODEL);
    }

    /**
     * The number of keys the filter sets, so a model filter outweighs a manufacturer-only one.
     */
    public int weight() {
        return (TextUtils.isEmpty(manufacturer) ? 0 : 1) + (TextUtils.isEmpty(model) ? 0 : 1);
    }

    private static boolean matches(String expected, String actual) {
        return TextUtils.isEmpty(expected) || expected.equalsIgnoreCase(actual);
    }
}
