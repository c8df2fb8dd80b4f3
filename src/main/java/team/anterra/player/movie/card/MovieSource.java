/*
 * Parses a JSON response body into a source header, with order, title and three URLs, plus the
 * cards listed under block_main. Texts are localized with the device language from DeviceInfo, and
 * URLs pass through AppConfig.resolveUrl. Any exception makes parse return null and post an error
 * toast naming epgName and epgUrl. Otherwise it returns a source, even when block_main is missing
 * and every field keeps its default.
 */
package team.anterra.player.movie.card;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.DbSource;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class MovieSource {
    public DbSource owner;
    /**
     * Null when block_main lacks movie-source_cards. It is an empty list when that array is empty
     * or when no card has a title.
     */
    public ArrayList<MovieCard> cards;


    public String title;
    public String faviconUrl;
    public String iconUrl;
    public String bannerUrl;
    /**
     * Defaults to 0 when movie-source_order is missing.
     */
    public int order;

    public static MovieSource parse(Context context, String body, String epgName, String epgUrl) {
        MovieSource result = new MovieSource();

        try {
            String lang = DeviceInfo.getLanguage(context);

            JSONObject jsonRoot = new JSONObject(body);

            if (jsonRoot.has("block_technical")) {
                JSONObject jsonTechBlock = jsonRoot.getJSONObject("block_technical");
            }

            if (jsonRoot.has("block_main") ) {
                JSONObject jsonMainBlock = jsonRoot.getJSONObject("block_main");
                result.order = JsonFieldReader.getInt(jsonMainBlock, "movie-source_order", 0);
                // Each text is picked for the device language; null is the fallback when none is
                // found.
                result.title = JsonFieldReader.getLocalizedString(jsonMainBlock, "movie-source_title", lang, null);
                result.faviconUrl = JsonFieldReader.getLocalizedString(jsonMainBlock, "movie-source_favicon_url", lang, null);
                result.iconUrl = JsonFieldReader.getLocalizedString(jsonMainBlock, "movie-source_icon_url", lang, null);
                result.bannerUrl = JsonFieldReader.getLocalizedString(jsonMainBlock, "movie-source_banner_url", lang, null);

                result.faviconUrl = AppConfig.resolveUrl(result.faviconUrl);
                result.iconUrl = AppConfig.resolveUrl(result.iconUrl);
                result.bannerUrl = AppConfig.resolveUrl(result.bannerUrl);

                if (jsonMainBlock.has("movie-source_cards")) {
                    result.cards = new ArrayList<>();
                    JSONArray jsonCards = jsonMainBlock.getJSONArray("movie-source_cards");
                    if (jsonCards != null && jsonCards.length() > 0) {
                        for (int i = 0; i < jsonCards.length(); i++) {
                            JSONObject jsonCard = jsonCards.getJSONObject(i);
                            MovieCard card = MovieCard.parse(context, jsonCard);
                            if (card != null) {
                                // Only cards whose title resolves to non-empty text are kept.
                                // Cards without a title are dropped silently.
                                if (card.hasTitle()) {
                                    result.cards.add(card);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // An error anywhere, including one malformed card element, discards the whole source
            // along with any cards already read.
            result = null;
            ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_film_error_processing), epgName, epgUrl));
        }
        return result;
    }

    /**
     * True as soon as the cards key was present, even if the list is empty.
     */
    public boolean hasCards() {
        return cards != null;
    }
}
