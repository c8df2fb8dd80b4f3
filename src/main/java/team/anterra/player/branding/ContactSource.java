/*
 * Holds the sub-branding and contact data for the screens: logos, contact and legal titles, and
 * BrandingItem entries, parsed from a JSON document. parse fills the fields and, when sub-branding
 * is enabled, stores new logo URLs in preferences and invalidates their images in ImageLoader.
 * load prefers the downloaded "contacts.json", which ContactWork writes, and falls back to the
 * JSON bundled as a raw resource. The static cached-logo getters and clearCache work on the same
 * three preference keys that caching writes.
 */
package team.anterra.player.branding;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ContactSource {
    /**
     * Read from the technical block, with 0 when absent; ContactWork treats it as seconds between
     * refreshes.
     */
    public Long updatePeriod;

    public String location;
    public String mainLogo;
    public String mainLogoText;
    public String loadingLogo;
    public String contactLogo;
    public String contactTitle;
    public String contactTitleDescription;
    public String contactContentDescription;
    public String legalLogo;
    public String legalTitle;
    public String legalTitleDescription;
    public ArrayList<BrandingItem> items;


    /**
     * Unlike the apps parser, any exception makes this return null, which load uses as the signal
     * to try the next source.
     */
    public static ContactSource parse(final Context context, String content) {
        ContactSource source = new ContactSource();

        try {
            String langCode = DeviceInfo.getLanguage(context);

            JSONObject parseObj = new JSONObject(content);

            JSONObject techBlock = parseObj.getJSONObject("block_technical");
            JSONObject mainBlock = parseObj.getJSONObject("block_main");

            source.location = JsonFieldReader.getLocalizedString(techBlock, "contact-source_location", langCode, null);

            source.updatePeriod = JsonFieldReader.getLong(techBlock,"contact-source_period_update", 0L);

            source.mainLogo = JsonFieldReader.getLocalizedString(mainBlock, "contact-source_brand_mainscreen_logo", langCode, null);
            source.mainLogoText = JsonFieldReader.getLocalizedString(mainBlock, "contact-source_brand_mainscreen_logotext", langCode, null);
            source.loadingLogo = JsonFieldReader.getLocalizedString(mainBlock, "contact-source_brand_loadingscreen_logo", langCode, null);

            // The contact and legal logos are read without localization, unlike the other texts.
            source.contactLogo = JsonFieldReader.getString(mainBlock, "contact-source_brandname_contactscreen_logo", null);
            source.contactTitle = JsonFieldReader.getLocalizedString(mainBlock, "contact-source_brandname_contactscreen_title", langCode, null);
            source.contactTitleDescription = JsonFieldReader.getLocalizedString(mainBlock, "contact-source_brandname_contactscreen_title_description", langCode, null);
            source.contactContentDescription = JsonFieldReader.getLocalizedString(mainBlock, "contact-source_brandname_contactscreen_content_description", langCode, null);

            source.legalLogo = JsonFieldReader.getString(mainBlock, "contact-source_legalname_contactscreen_logo", null);
            source.legalTitle = JsonFieldReader.getLocalizedString(mainBlock, "contact-source_legalname_contactscreen_title", langCode, null);
            source.legalTitleDescription = JsonFieldReader.getLocalizedString(mainBlock, "contact-source_legalname_contactscreen_title_description", langCode, null);

            // All five image fields, including the logo text, are passed through
            // AppConfig.resolveUrl before caching compares them.
            source.mainLogo = AppConfig.resolveUrl(source.mainLogo);
            source.mainLogoText = AppConfig.resolveUrl(source.mainLogoText);
            source.loadingLogo = AppConfig.resolveUrl(source.loadingLogo);
            source.contactLogo = AppConfig.resolveUrl(source.contactLogo);
            source.legalLogo = AppConfig.resolveUrl(source.legalLogo);

            //Парсим список контактов
            if (parseObj.has("contact-source_items")) {
                // Contact items are taken from the root object, not from "block_main"; the list
                // stays null when the key is absent or the array is empty.
                JSONArray itemsArray = parseObj.getJSONArray("contact-source_items");
                if (itemsArray != null && itemsArray.length() > 0) {
                    source.items = new ArrayList<>();
                    for (int i = 0, size = itemsArray.length(); i < size; i++) {
                        JSONObject item = itemsArray.getJSONObject(i);
                        BrandingItem setting = BrandingItem.fromJson(context, item);
                        if (setting != null && setting.isValid()) {
                            source.items.add(setting);
                        }
                    }
                }
            }

            // Caching runs only with sub-branding on and at least one of the three screen logos
            // present.
            if(AppConfig.isSubBrandingEnabled() && (!TextUtils.isEmpty(source.mainLogo) || !TextUtils.isEmpty(source.mainLogoText) || !TextUtils.isEmpty(source.loadingLogo))) {
                source.cacheLogos(context);
                if(AppPreferences.isDebugMessages(context)) {
                    ToastUtils.postDebug(context, context.getString(R.string.toast_subbrending_cached));
                }
            }
        } catch (Exception e) {
            source = null;
            e.printStackTrace();

            boolean isDebug = AppPreferences.isDebugMessages(context);
            if(isDebug && AppConfig.isSubBrandingEnabled()) {
                ToastUtils.postErrorText(context, context.getString(R.string.toast_subbrending_error_processing));
            }
        }

        return source;
    }

    /**
     * These return "" when nothing was cached or after clearCache, which cacheLogo relies on to
     * compare without a null check.
     */
    public static String getCachedLogoBadge(Context context) {
        return AppPreferences.getStringPref(context, "cached_logobadge", "");
    }

    public static String getCachedLogoText(Context context) {
        return AppPreferences.getStringPref(context, "cached_logotext", "");
    }

    public static String getCachedLoading(Context context) {
        return AppPreferences.getStringPref(context, "cached_loading", "");
    }

    /**
     * Returns null when sub-branding is disabled or when neither the downloaded file nor the
     * bundled resource parses.
     */
    public static ContactSource load(Context context) {
        ContactSource result = null;

        //Грузим источник если настройка включена
        if(AppConfig.isSubBrandingEnabled()) {
            String content = FileStorage.readText("contacts.json");

            if(!TextUtils.isEmpty(content)) {
                result = ContactSource.parse(context, content);
            }

            // Reached when there is no downloaded file, when it is empty, or when it fails to
            // parse.
            if(result == null) {
                //Проверяем файл сборки с контактами
                content = UrlUtils.readRawResource(context, R.raw.build_contacts_source);
                if(!TextUtils.isEmpty(content)) {
                    result = ContactSource.parse(context, content);
                }
                if(!TextUtils.isEmpty(content)) {
                    // The bundled JSON is copied to "rawcontacts.json" only once, and it is copied
                    // even if it failed to parse.
                    if(!FileStorage.exists("rawcontacts.json")) {
                        FileStorage.writeText("rawcontacts.json", content);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each logo is handled independently, so one unchanged logo does not stop the others from
     * updating.
     */
    private boolean cacheLogos(final Context context) {
        boolean isCached = false;

        cacheLogo(context, "cached_logobadge", this.mainLogo, ContactSource.getCachedLogoBadge(context));
        cacheLogo(context, "cached_logotext", this.mainLogoText, ContactSource.getCachedLogoText(context));
        cacheLogo(context, "cached_loading", this.loadingLogo, ContactSource.getCachedLoading(context));

        return isCached;
    }

    public boolean hasLegalName() {
        return !TextUtils.isEmpty(this.legalTitle);
    }

    private void cacheLogo(Context context, String preference, String newLogo, String oldLogo) {
        // Nothing happens for an empty new URL or one equal to the stored URL; for example, a
        // stored "" and a new "a.png" writes "a.png".
        if(!TextUtils.isEmpty(newLogo) && !oldLogo.equals(newLogo)) {
            AppPreferences.writeString(context, preference, newLogo);
            // Both the old and the new URL are dropped from the image loader, so screens fetch the
            // new logo rather than reuse a stale image.
            ImageLoader.getInstance().invalidate(oldLogo);
            ImageLoader.getInstance().invalidate(newLogo);
        }
    }

    /**
     * After this, the cached getters return "" until the next successful parse stores logos again.
     */
    public static void clearCache(Context context) {
        AppPreferences.removePref(context, "cached_logobadge");
        AppPreferences.removePref(context, "cached_logotext");
        AppPreferences.removePref(context, "cached_loading");
    }
}
