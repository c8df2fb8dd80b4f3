/*
 * Downloads nothing itself: turns the JSON text of one recommended-apps source into an AppSource
 * holding its title, icons and a list of RecommendedApp cards. parseSource reads "block_main",
 * builds each card through RecommendedApp.fromJson and keeps only valid ones, stamping every kept
 * card with the source's enabled flag. getItems then wraps each stored card in an ActionItem for
 * display. Parse failures are reported as an error toast, and the partly filled source is still
 * returned.
 */
package team.anterra.player.applications.recommended;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.cards.ActionItem;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class AppSource {

    public Long id;
    public int period;

    public String title;
    public String faviconUrl;
    public String iconUrl;
    public boolean enabled;

    /**
     * Stays null unless "block_main" has an "app-source_cards" key.
     */
    public ArrayList<RecommendedApp> cards;

    public AppSource(Long sourceId, int period, boolean enabled) {
        this.id = sourceId;
        this.enabled = enabled;
        this.period = period;
    }

    public static AppSource parseSource(
            final Context context, long sourceId, int period
            , boolean enabled, String content, String debugToast, String notifyToast
    ) {
        // Built before parsing starts, so id, period and enabled survive and are returned even if
        // the JSON turns out to be unreadable.
        AppSource result = new AppSource(sourceId, period, enabled);

        try {
            String langCode = DeviceInfo.getLanguage(context);

            JSONObject parseObj = new JSONObject(content);

            JSONObject techBlock = parseObj.getJSONObject("block_technical");
            JSONObject mainBlok = parseObj.getJSONObject("block_main");

            result.title = JsonFieldReader.getLocalizedString(mainBlok,"app-source_title", langCode, null);
            result.faviconUrl = JsonFieldReader.getLocalizedString(mainBlok,"app-source_favicon_url", langCode, null);
            result.iconUrl = JsonFieldReader.getLocalizedString(mainBlok,"app-source_icon_url", langCode, null);
            // Only the icon URL is passed through AppConfig.resolveUrl; the favicon URL is kept as
            // read.
            result.iconUrl = AppConfig.resolveUrl(result.iconUrl);

            //Парсим список приложений
            if (mainBlok.has("app-source_cards")) {
                // The list is created as soon as the key exists, so hasCards reports true even
                // when the array is empty or no card passes isValid.
                result.cards = new ArrayList<>();

                JSONArray itemsArray = mainBlok.getJSONArray("app-source_cards");
                if (itemsArray != null && itemsArray.length() > 0) {
                    for (int i = 0, size = itemsArray.length(); i < size; i++) {
                        JSONObject item = itemsArray.getJSONObject(i);
                        RecommendedApp app = RecommendedApp.fromJson(context, item);

                        if (app != null && app.isValid()) {
                            // The source-level flag replaces whatever enabled value the card
                            // itself had.
                            app.enabled = enabled;
                            result.cards.add(app);
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // The toast text joins the fixed resource message with the caller's debug and notify
            // strings.
            String msg = ToastUtils.buildMessage(context.getString(R.string.toast_deal_apps_processing), debugToast, notifyToast);
            ToastUtils.postErrorText(context, msg);
        }

        return result;
    }

    /**
     * True whenever parsing reached the cards key, not when at least one card was kept.
     */
    public boolean hasCards() {
        return this.cards != null;
    }

    public ArrayList<ActionItem> getItems() {
        ArrayList<ActionItem> result = new ArrayList<>();

        if(cards != null) {
            for (int i = 0; i < this.cards.size(); i++) {
                RecommendedApp cardSource = cards.get(i);

                ActionItem title = new ActionItem(cardSource);

                // Cards whose ActionItem wrapper is not valid are dropped, so the result can be
                // shorter than cards.
                if (title.isValid()) {
                    result.add(title);
                }
            }
        }

        return result;
    }
}
