package team.anterra.player.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import team.anterra.player.epg.MultiKeyValue;

/**
 * Reads fields of the sources' JSON with a default for a missing or mistyped field. A localized
 * field is either plain text or an object of texts by language code, e.g.
 * {"title": {"ru": "…", "en": "…"}}.
 */
public class JsonFieldReader {

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json != null ? json.optInt(key, defaultValue) : defaultValue;
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        return json != null ? json.optLong(key, defaultValue) : defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return json != null ? json.optBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * The text in the language, else the first text of the object, else the default.
     */
    public static String getLocalizedString(JSONObject json, String key, String language, String defaultValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        JSONObject texts = json.optJSONObject(key);
        if (texts == null) {
            return json.optString(key, defaultValue);
        }
        if (language != null && texts.has(language) && !texts.isNull(language)) {
            return texts.optString(language, defaultValue);
        }
        Iterator<String> keys = texts.keys();
        return keys.hasNext() ? texts.optString(keys.next(), defaultValue) : defaultValue;
    }

    /**
     * Puts the field's texts into the value: each language of an object, the first text of an
     * array (language-free, also the default), or plain text as the language-free default.
     */
    public static void read(MultiKeyValue value, JSONObject json, String key) {
        if (value == null || json == null || !json.has(key) || json.isNull(key)) {
            return;
        }
        JSONObject texts = json.optJSONObject(key);
        JSONArray list = json.optJSONArray(key);
        if (texts != null) {
            Iterator<String> keys = texts.keys();
            while (keys.hasNext()) {
                String language = keys.next();
                value.setValue(language, texts.optString(language));
            }
        } else if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                String text = list.optString(i);
                if (!value.isValidKey("")) {
                    value.setValue("", text);
                    value.setDefault("", text);
                }
            }
        } else {
            String text = json.optString(key);
            value.setValue("", text);
            value.setDefault("", text);
        }
    }
}
