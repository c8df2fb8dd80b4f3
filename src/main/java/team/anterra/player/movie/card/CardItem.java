/*
 * Reads one link of a movie card from JSON into a serializable holder, taking each text in the
 * device's language; isValid and hasIcon let the caller tell whether the link is usable and
 * whether it has an icon to load.
 */
package team.anterra.player.movie.card;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

import team.anterra.player.AppConfig;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;

/**
 * One link of a movie card ("movie-item_*" keys of "movie-card_items"): a title, a subtitle, the
 * link and an optional icon.
 */
public class CardItem implements Serializable {
    public String title;
    public String subtitle;
    public String url;
    public String iconUrl;

    /**
     * Each key is read in the device's language with a null fallback, so a missing key leaves its
     * field null; only the icon value also goes through AppConfig.resolveUrl.
     */
    public static CardItem parse(Context context, JSONObject json) {
        CardItem item = new CardItem();
        String langCode = DeviceInfo.getLanguage(context);
        item.title = JsonFieldReader.getLocalizedString(json, "movie-item_title", langCode, null);
        item.subtitle = JsonFieldReader.getLocalizedString(json, "movie-item_content_description", langCode, null);
        item.url = JsonFieldReader.getLocalizedString(json, "movie-item_url_value", langCode, null);
        item.iconUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "movie-item_icon_url", langCode, null));
        return item;
    }

    /**
     * A link counts only when it has both a title and a URL; subtitle and icon are optional.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
    }

    public boolean hasIcon() {
        return !TextUtils.isEmpty(iconUrl);
    }
}
