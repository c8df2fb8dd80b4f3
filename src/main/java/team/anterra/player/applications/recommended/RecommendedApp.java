/*
 * Represents one recommended application card read from JSON, with localized texts, image and
 * download URLs, and optional ContentLink items. fromJson fills the fields and picks an
 * InstallSource from the shape of the download URL. open later uses that InstallSource to choose
 * the route: an in-app download through AppInstaller, or a store page opened by package name or by
 * direct link. getVersionLabel formats the version and date for display, and equals compares cards
 * by title, package, banner and download URL.
 */
package team.anterra.player.applications.recommended;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.applications.installed.AppInstaller;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.PackageUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class RecommendedApp implements Serializable {
    public String title;
    public String contentDescription;
    public String packageName;
    public String version;
    public String date;
    public String bannerUrl;
    public String faviconUrl;
    public String iconUrl;
    public String downloadUrl;
    public String badge;
    public ArrayList<ContentLink> items;
    /**
     * Set only by fromJson and read by open to pick the install route.
     */
    public RecommendedApp.InstallSource sourceType;
    public boolean enabled;

    public RecommendedApp() {
    }

    public static RecommendedApp fromJson(Context context, JSONObject json) {
        // Never returns null; on a parse error the caller gets whatever fields were filled before
        // the exception.
        RecommendedApp app = new RecommendedApp();
        String langCode = DeviceInfo.getLanguage(context);

        try {
            app.title = JsonFieldReader.getLocalizedString(json, "app-card_title", langCode, (String)null);
            app.contentDescription = JsonFieldReader.getLocalizedString(json, "app-card_content_description", langCode, (String)null);
            app.packageName = JsonFieldReader.getLocalizedString(json, "app-card_package_name", langCode, (String)null);
            app.version = JsonFieldReader.getLocalizedString(json, "app-card_version", langCode, (String)null);
            app.date = JsonFieldReader.getLocalizedString(json, "app-card_date", langCode, (String)null);
            app.bannerUrl = JsonFieldReader.getLocalizedString(json, "app-card_banner_url", langCode, (String)null);
            app.faviconUrl = JsonFieldReader.getLocalizedString(json, "app-card_favicon_url", langCode, (String)null);
            app.iconUrl = JsonFieldReader.getLocalizedString(json, "app-card_icon_url", langCode, (String)null);
            app.downloadUrl = JsonFieldReader.getLocalizedString(json, "app-card_download_url", langCode, (String)null);
            app.badge = JsonFieldReader.getLocalizedString(json, "app-card_badge", langCode, (String)null);
            if (app.downloadUrl != null && !app.downloadUrl.contains("play.google.com/store/apps/details?id=") && !app.downloadUrl.contains("market://details?id=")) {
                if (app.downloadUrl.contains(".aptoide.com/download")) {
                    app.sourceType = RecommendedApp.InstallSource.recomendedAptoid;
                } else {
                    app.sourceType = RecommendedApp.InstallSource.recomendedDownload;
                }
            } else {
                app.sourceType = RecommendedApp.InstallSource.recomendedGooglePlay;
            }

            // URLs are resolved only after the classification above, so the rule never sees the
            // resolved form.
            app.bannerUrl = AppConfig.resolveUrl(app.bannerUrl);
            app.faviconUrl = AppConfig.resolveUrl(app.faviconUrl);
            app.iconUrl = AppConfig.resolveUrl(app.iconUrl);
            app.downloadUrl = AppConfig.resolveUrl(app.downloadUrl);
            if (json.has("app-card_items")) {
                JSONArray itemsArray = json.getJSONArray("app-card_items");
                if (itemsArray != null && itemsArray.length() > 0) {
                    // Created only for a non-empty array, so items is null both when the key is
                    // missing and when the array is empty.
                    app.items = new ArrayList();
                    int i = 0;

                    JSONObject item;
                    for(int size = itemsArray.length(); i < size; ++i) {
                        item = itemsArray.getJSONObject(i);
                        ContentLink link = ContentLink.fromJson(context, item);
                        if (link != null && link.isValid()) {
                            app.items.add(link);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return app;
    }

    /**
     * Returns an empty string when version is empty, even if date is set. Version "2.1" with date
     * "X" gives the version label, ":  2.1", the "from" label, then " X"; the colon is followed by
     * two spaces.
     */
    public String getVersionLabel(Context context) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(this.version)) {
            builder.append(context.getString(R.string.version));
            builder.append(": ");
            builder.append(" ");
            builder.append(this.version);
            if (!TextUtils.isEmpty(this.date)) {
                builder.append(" ");
                builder.append(context.getString(R.string.from));
                builder.append(" ");
                builder.append(this.date);
            }
        }

        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Two cards are equal when title, packageName, bannerUrl and downloadUrl all match, with
        // null equal only to null; other types fall back to identity.
        if (o instanceof RecommendedApp) {
            RecommendedApp other = (RecommendedApp)o;
            return this.sameValue(this.title, other.title) && this.sameValue(this.packageName, other.packageName) && this.sameValue(this.bannerUrl, other.bannerUrl) && this.sameValue(this.downloadUrl, other.downloadUrl);
        } else {
            return super.equals(o);
        }
    }

    /**
     * A card without a title or a package name is rejected by the parsers that build lists of
     * cards.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.packageName);
    }

    public boolean sameValue(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public void open(Context context) {
        Log.d("AppRecomended", "mDownloadUrl=" + this.downloadUrl + " mPackageName=" + this.packageName + " mTypeAppSource=" + this.sourceType);
        // A second call for a URL that is already downloading does nothing, so repeated clicks do
        // not start duplicate downloads.
        if (this.sourceType == RecommendedApp.InstallSource.recomendedDownload && !TextUtils.isEmpty(this.downloadUrl)) {
            if (!AppInstaller.isDownloading(this.downloadUrl)) {
                AppInstaller.prepare();
                AppInstaller.download(this.downloadUrl, this.packageName);
            }
        } else if (this.sourceType == RecommendedApp.InstallSource.recomendedGooglePlay) {
            if (!TextUtils.isEmpty(this.packageName)) {
                // Stops playback before handing control to the store.
                ActivityMain.sendStopPlayerBroadcast(context);
                PackageUtils.openAppInStore(context, this.packageName, this.title);
            }
        } else if (this.sourceType == RecommendedApp.InstallSource.recomendedAptoid) {
            // The direct Aptoide link is preferred; if it is empty, the card falls back to a store
            // lookup by package name.
            if (!TextUtils.isEmpty(this.downloadUrl)) {
                ActivityMain.sendStopPlayerBroadcast(context);
                PackageUtils.openStoreLink(context, this.downloadUrl, this.title);
            } else if (!TextUtils.isEmpty(this.packageName)) {
                ActivityMain.sendStopPlayerBroadcast(context);
                PackageUtils.openAppInStore(context, this.packageName, this.title);
            }
        }

    }

    public static enum InstallSource {
        recomendedGooglePlay,
        recomendedAptoid,
        recomendedDownload;

        private InstallSource() {
        }
    }
}
