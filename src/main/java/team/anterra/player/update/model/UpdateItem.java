package team.anterra.player.update.model;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

import team.anterra.player.AppConfig;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;

/**
 * One link of an update source's "update-source_items" ("update-item_*" keys), opened with
 * ApplicationBase.openUrl as url, with targetPackage as its prefix and targetClass as the text of
 * a dialog showing it.
 */
public class UpdateItem implements Serializable {
    public String title;
    public String description;
    public String iconUrl;
    public String url;
    public String targetPackage;
    public String targetClass;
    public boolean visible;

    public static UpdateItem fromJson(Context context, JSONObject json) {
        UpdateItem item = new UpdateItem();
        String langCode = DeviceInfo.getLanguage(context);
        item.title = JsonFieldReader.getLocalizedString(json, "update-item_title", langCode, null);
        item.description = JsonFieldReader.getLocalizedString(json, "update-item_content_description", langCode, null);
        item.iconUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "update-item_icon_url", langCode, null));
        item.url = JsonFieldReader.getLocalizedString(json, "update-item_url_value", langCode, null);
        item.targetPackage = JsonFieldReader.getLocalizedString(json, "update-item_url_value_ref", langCode, null);
        item.targetClass = JsonFieldReader.getLocalizedString(json, "update-item_url_qr", langCode, null);
        item.visible = JsonFieldReader.getBoolean(json, "update-item_visible", true);
        return item;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The description, or the link itself when there is none.
     */
    public String getDescription() {
        return !TextUtils.isEmpty(description) ? description : url;
    }
}
