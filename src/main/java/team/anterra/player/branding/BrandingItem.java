package team.anterra.player.branding;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;

/**
 * One contact of the branding source ("contact-item_*" keys), opened with ApplicationBase.openUrl
 * as urlPrimary, with urlSecondary as its prefix and urlTertiary as the text of a dialog showing
 * it.
 */
public class BrandingItem {
    public String title;
    public String description;
    public String iconUrl;
    public String urlPrimary;
    public String urlSecondary;
    public String urlTertiary;

    public static BrandingItem fromJson(Context context, JSONObject json) {
        BrandingItem item = new BrandingItem();
        String langCode = DeviceInfo.getLanguage(context);
        item.title = JsonFieldReader.getLocalizedString(json, "contact-item_title", langCode, null);
        item.description = JsonFieldReader.getLocalizedString(json, "contact-item_content_description", langCode, null);
        item.iconUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "contact-item_icon_url", langCode, null));
        item.urlPrimary = JsonFieldReader.getLocalizedString(json, "contact-item_url_value", langCode, null);
        item.urlSecondary = JsonFieldReader.getLocalizedString(json, "contact-item_url_value_ref", langCode, null);
        item.urlTertiary = JsonFieldReader.getLocalizedString(json, "contact-item_url_qr", langCode, null);
        return item;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }

    /**
     * The description, or the link itself when there is none.
     */
    public String getDescription() {
        return !TextUtils.isEmpty(description) ? description : urlPrimary;
    }
}
