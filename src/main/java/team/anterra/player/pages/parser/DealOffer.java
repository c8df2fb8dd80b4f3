/*
 * Builds one card of a page source from JSON, with its texts and image URLs in the device's
 * language and a list of links. parse gives null on any read error, and isValid tells whether a
 * card that was read has a title.
 */
package team.anterra.player.pages.parser;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import team.anterra.player.AppConfig;
import team.anterra.player.applications.recommended.ContentLink;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;

/**
 * One card of a page source ("page-card_*" keys) with its links.
 */
public class DealOffer implements Serializable {
    public String title;
    public String summary;
    public String description;
    public String imageUrl;
    public String logoUrl;
    public String faviconUrl;
    public String bannerUrl;
    public String badges;
    public ArrayList<ContentLink> links;

    /**
     * Returns null when the card cannot be read.
     */
    public static DealOffer parse(Context context, JSONObject json) {
        DealOffer offer = new DealOffer();
        String langCode = DeviceInfo.getLanguage(context);
        // Any exception in this block drops the whole card instead of leaving it half filled. That
        // includes one thrown by ContentLink.fromJson, or by a page-card_items value that is not
        // an array of objects.
        try {
            offer.title = JsonFieldReader.getLocalizedString(json, "page-card_title", langCode, null);
            offer.summary = JsonFieldReader.getLocalizedString(json, "page-card_title_description", langCode, null);
            offer.description = JsonFieldReader.getLocalizedString(json, "page-card_content_description", langCode, null);
            // The four image URLs go through AppConfig.resolveUrl; the texts, badge included, are
            // kept as read.
            offer.imageUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "page-card_image_url", langCode, null));
            offer.logoUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "page-card_logo_url", langCode, null));
            offer.faviconUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "page-card_favicon_url", langCode, null));
            offer.bannerUrl = AppConfig.resolveUrl(JsonFieldReader.getLocalizedString(json, "page-card_banner_url", langCode, null));
            offer.badges = JsonFieldReader.getLocalizedString(json, "page-card_badge", langCode, null);
            // Without this key, links stays null rather than empty, so a card with no links has
            // null here. With the key, each entry is added in array order.
            if (json.has("page-card_items")) {
                JSONArray items = json.getJSONArray("page-card_items");
                offer.links = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    offer.links.add(ContentLink.fromJson(context, items.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return offer;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }
}
