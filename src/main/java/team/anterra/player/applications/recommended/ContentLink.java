package team.anterra.player.applications.recommended;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

import team.anterra.player.AppConfig;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;

/**
 * One link of an app card or a page card ("item-*" keys): opened with ApplicationBase.openUrl as
 * url, with type as its prefix and target as the text of a dialog showing it.
 */
public class ContentLink implements Serializable {
    public String title;
    public String description;
    public String iconUrl;
    public String url;
    public String type;
    public String target;

    public static ContentLink fromJson(Context context, JSONObject json) {
        ContentLink link = new ContentLink();
        String langCode = DeviceInfo.getLanguage(context);
        link.title = JsonFieldReader.getLocalizedString(json, "item-title", langCode, null);
        link.description = JsonFieldReader.getLocalizedString(json, "item-content_description", langCode, null);
        link.iconUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "item-icon_url", langCode, null));
        link.url = JsonFieldReader.getLocalizedString(json, "item-url_value", langCode, null);
        link.type = JsonFieldReader.getLocalizedString(json, "item-url_value_ref", langCode, null);
        link.target = JsonFieldReader.getLocalizedString(json, "item-url_qr", langCode, null);
        return link;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }

    /**
     * The description, or the link itself when there is none.
     */
    public String getDescription() {
        return !TextUtils.isEmpty(description) ? description : url;
    }
}
