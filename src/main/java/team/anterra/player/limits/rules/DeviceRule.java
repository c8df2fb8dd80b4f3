package team.anterra.player.limits.rules;

import org.json.JSONObject;

/**
 * The device rule of a limits entry: "limit-rule_enabled" in limit-device_rules.
 */
public class DeviceRule {
    public boolean enabled;

    /**
     * Returns null when the rules carry no "limit-rule_enabled" key.
     */
    public static DeviceRule fromJson(JSONObject rules) {
        if (!rules.has("limit-rule_enabled")) return null;
        DeviceRule rule = new DeviceRule();
        rule.enabled = rules.optBoolean("limit-rule_enabled", false);
        return rule;
    }
}
