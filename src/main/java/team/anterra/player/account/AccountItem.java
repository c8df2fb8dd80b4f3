package team.anterra.player.account;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;

/**
 * One link of the account source ("account-item_*" keys), opened with ApplicationBase.openUrl as
 * url, with referer as its prefix and userAgent as the text of a dialog showing it.
 */
public class AccountItem {
    public String title;
    public String description;
    public String iconUrl;
    public String url;
    public String referer;
    public String userAgent;

    public static AccountItem parse(Context context, JSONObject json) {
        AccountItem item = new AccountItem();
        String langCode = DeviceInfo.getLanguage(context);
        item.title = JsonFieldReader.getLocalizedString(json, "account-item_title", langCode, null);
        item.description = JsonFieldReader.getLocalizedString(json, "account-item_content_description", langCode, null);
        item.iconUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "account-item_icon_url", langCode, null));
        item.url = JsonFieldReader.getLocalizedString(json, "account-item_url_value", langCode, null);
        item.referer = JsonFieldReader.getLocalizedString(json, "account-item_url_value_ref", langCode, null);
        item.userAgent = JsonFieldReader.getLocalizedString(json, "account-item_url_qr", langCode, null);
        return item;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }

    /**
     * The description, or the link itself when there is none.
     */
    public String getSubtitle() {
        return !TextUtils.isEmpty(description) ? description : url;
    }
}
