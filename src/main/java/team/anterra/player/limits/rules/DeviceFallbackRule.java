package team.anterra.player.limits.rules;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import player.core.engine.PlayerType;

/**
 * The engine rule of a limits entry: a name ("limit-rule_engine_name") and the keys of the player
 * engines this device must not use ("limit-rule_engine_blocked", e.g. ["exo", "ffmpeg"]).
 */
public class DeviceFallbackRule {
    private String name = "";
    private final ArrayList<String> blocked = new ArrayList<>();

    /**
     * Returns null when the rules carry neither key.
     */
    public static DeviceFallbackRule fromJson(JSONObject rules) {
        if (!rules.has("limit-rule_engine_name") && !rules.has("limit-rule_engine_blocked")) return null;
        DeviceFallbackRule rule = new DeviceFallbackRule();
        rule.name = rules.optString("limit-rule_engine_name", "");
        JSONArray keys = rules.optJSONArray("limit-rule_engine_blocked");
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                rule.blocked.add(keys.optString(i));
            }
        }
        return rule;
    }

    public String getName() {
        return name;
    }

    public boolean blocks(PlayerType type) {
        return blocked.contains(type.getKey());
    }
}
