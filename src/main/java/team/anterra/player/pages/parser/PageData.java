/*
 * Parsed form of a page-source JSON document: the refresh period from block_technical, title and
 * image URLs picked for the device language from block_main, and the deal cards that pass
 * validation. parse returns null instead of throwing when the document cannot be read, after
 * posting an error toast naming the source.
 */
package team.anterra.player.pages.parser;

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

public class PageData
{
    public DbSource source;
    public ArrayList<DealOffer> cards;
    public long updatePeriod;
    public int priority;
    public String title;
    public String iconUrl;
    public String faviconUrl;
    public String bannerUrl;

    public static PageData parse(Context context, String jsonText, String localeName, String localeUrl)
    {
        PageData result = new PageData();
        try
        {
            String locale = DeviceInfo.getLanguage(context);
            JSONObject json = new JSONObject(jsonText);
            // Both blocks are required: getJSONObject throws when either is missing, which lands
            // in the catch and makes the result null.
            JSONObject blockTechnical = json.getJSONObject("block_technical");
            JSONObject blockMain = json.getJSONObject("block_main");

            // Read with 0 as the default.
            result.updatePeriod = JsonFieldReader.getLong(blockTechnical, "page-source_period_update", 0L);

            // Each string is picked for the device language with null as the default, then each
            // URL is passed through AppConfig.resolveUrl.
            result.title = JsonFieldReader.getLocalizedString(blockMain, "page-source_title", locale, null);
            result.faviconUrl = JsonFieldReader.getLocalizedString(blockMain, "page-source_favicon_url", locale, null);
            result.iconUrl = JsonFieldReader.getLocalizedString(blockMain, "page-source_icon_url", locale, null);
            result.bannerUrl = JsonFieldReader.getLocalizedString(blockMain, "page-source_banner_url", locale, null);

            result.faviconUrl = AppConfig.resolveUrl(result.faviconUrl);
            result.iconUrl = AppConfig.resolveUrl(result.iconUrl);
            result.bannerUrl = AppConfig.resolveUrl(result.bannerUrl);

            // Without the cards key, cards stays null; with it, cards is created even if no card
            // survives.
            if (blockMain.has("page-source_cards"))
            {
                result.cards = new ArrayList<>();
                JSONArray cardsJson = blockMain.getJSONArray("page-source_cards");
                if (cardsJson != null && cardsJson.length() > 0)
                {
                    for (int i = 0; i < cardsJson.length(); i++)
                    {
                        DealOffer offer = DealOffer.parse(context, cardsJson.getJSONObject(i));
                        // Null offers and ones that fail isValid are dropped.
                        if (offer != null && offer.isValid())
                            result.cards.add(offer);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            ToastUtils.postErrorText(context,
                ToastUtils.buildMessage(context.getString(R.string.toast_deal_error_processing), localeName, localeUrl));
            // Callers get null rather than a partly filled object.
            result = null;
        }
        return result;
    }

    public boolean hasCards()
    {
        // True whenever the cards key was present, even if the list is empty.
        return cards != null;
    }
}
