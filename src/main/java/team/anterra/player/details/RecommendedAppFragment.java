/*
 * Shows a recommended app, passed as the serializable "recomendedcard" argument, as a guided step
 * screen whose rows depend on whether the app's package is installed. buildActions assembles a
 * header row with the title and the installed version. When the app is installed it adds open,
 * settings, download and uninstall rows; otherwise it adds only a download row. One row for each
 * valid content link follows. onCreateActions sets the card field, and the guidance, onStart and
 * the click handler all read it afterwards. Option rows use ids 1000 to 1004 and link rows use
 * their index in card.items, which is how the click handler tells them apart.
 */
package team.anterra.player.details;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.applications.recommended.ContentLink;
import team.anterra.player.applications.recommended.RecommendedApp;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.settings2.SettingsGuidedFragment;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class RecommendedAppFragment extends SettingsGuidedFragment {

    /**
     * Set only in onCreateActions; every other method reads it and relies on that having run
     * first.
     */
    RecommendedApp card;

    private List<GuidedAction> buildActions() {
        List<GuidedAction> actions = new ArrayList<>();
        Context activity = getActivity();
        StringBuilder builder = new StringBuilder();
        BitmapDrawable drawable = null;
        try {
            // The version text and 48 dp icon are filled only when the package is present and the
            // fragment is attached. Otherwise the header row gets an empty description and no
            // icon.
            if (isInstalled() && isAdded() && activity != null) {
                PackageManager pm = activity.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(card.packageName, 0);

                int iconSize48 = UrlUtils.dpToPx(activity, 48.0F);
                Bitmap bmp = BitmapUtils.drawableToBitmap(packageInfo.applicationInfo.loadIcon(activity.getPackageManager()), iconSize48, iconSize48);
                drawable = new BitmapDrawable(ThumbnailUtils.extractThumbnail(bmp, iconSize48, iconSize48));

                String version = packageInfo.versionName;
                String verCode = String.valueOf(packageInfo.versionCode);

                // For versionName "2.1" and versionCode 210, this builds the current-version label
                // followed by ":  2.1 [210]", with two spaces from the separate appends.
                builder.append(activity.getString(R.string.version_current));
                builder.append(": ");
                builder.append(" ");
                builder.append(version);
                builder.append(" [");
                builder.append(verCode);
                builder.append("]");
            }
        } catch (Exception e) {
            // Any failure is only logged, and the header row is still added below.
            e.printStackTrace();
        }

        if ( activity != null) {

            // The header id is Long.MIN_VALUE + 2, which the stylist marks wide and the click
            // handler ignores.
            actions.add(new GuidedAction.Builder(activity).id(-9223372036854775806L)
                    .icon(drawable).title(card.title)
                    .description(builder.toString())
                    .build());


            // The two named store sources replace the generic download description; any other
            // source keeps the resource string.
            String description = activity.getString(R.string.app_option_download_description);
            RecommendedApp.InstallSource sourceType = card.sourceType;
            if (sourceType == RecommendedApp.InstallSource.recomendedGooglePlay) {
                description = "GooglePlay";
            } else if (sourceType == RecommendedApp.InstallSource.recomendedAptoid) {
                description = "Aptoid";
            }

            // When the card has a version label L, the download row shows L, a newline and then
            // the source text, for example L + "\n" + "GooglePlay". When L is empty, the row shows
            // only the source text.
            String longDesc = card.getVersionLabel(activity);
            if (!TextUtils.isEmpty(longDesc)) {
                longDesc = longDesc + "\n" + description;
            }

            if (PackageUtils.hasPackage(activity, card.packageName)) {

                actions.add(new GuidedAction.Builder(activity).id(1000).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_app_launch))
                        .title(R.string.app_option_open).description(R.string.app_option_open_description).build());

                actions.add(new GuidedAction.Builder(activity).id(1003).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_app_setting))
                        .title(R.string.app_option_settings).description(R.string.app_option_settings_description).build());

                actions.add(new GuidedAction.Builder(activity).id(1002).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_download))
                        .title(R.string.app_option_download).description(!TextUtils.isEmpty(longDesc) ? longDesc : (description)).build());

                try {
                    actions.add(new GuidedAction.Builder(activity).id(1004)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_app_uninstall))
                            .title(R.string.app_option_uninstall).description(R.string.app_option_uninstall_description).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                actions.add(new GuidedAction.Builder(activity).id(1002).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_download))
                        .title(R.string.app_option_download).description(!TextUtils.isEmpty(longDesc) ? longDesc : description).build());
            }

            // The cast holds because onCreateActionsStylist builds a TvActionsStylist.
            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();

            // add items
            if (card.items != null) {
                for (int i = 0; i < card.items.size(); i++) {
                    ContentLink item = card.items.get(i);
                    // The item's index in card.items becomes its id, even when earlier items are
                    // invalid, so the default click branch can index card.items directly.
                    long id = i;
                    // Registered for every item, valid or not.
                    registerIcon(id, item.iconUrl, true);

                    if (item.isValid()) {
                        actions.add(new GuidedAction.Builder(activity).id(id).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_contenturl))
                                .title(item.title).description(item.getDescription())
                                .build());

                        stylist.mapChevronToActions(UrlUtils.isUrl(item.getDescription()) ? 4 : 2, i);
                    }
                }
            }
        }

        return actions;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Must be set before buildActions runs, because that method reads card throughout.
        card = (RecommendedApp) args.getSerializable("recomendedcard");
        actions.addAll(buildActions());
        new Handler().postDelayed(this::focusFirstAction, 100);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        stylist.addWideActionIds(-9223372036854775806L);
        stylist.setDefaultChevron(3);
        stylist.mapChevronToActions(4);
        // The open, uninstall and settings ids share one chevron mapping; the download id 1002 is
        // not in it.
        stylist.mapChevronToActions(6, 1000, 1004, 1003);
        return stylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context activity = getActivity();
        String cardTitle = card.title;
        String appId = card.packageName;
        Drawable drawable = null;

        // An installed app shows its own icon at 100 dp. Otherwise a generic apps icon is used,
        // which onStart may replace from card.iconUrl.
        if (isInstalled() && isAdded() && activity != null) {
            try {
                int iconSize100 = UrlUtils.dpToPx(activity, 100.0F);

                Bitmap bmp = BitmapUtils.drawableToBitmap(activity.getPackageManager().
                        getPackageInfo(card.packageName, 0).applicationInfo.loadIcon(activity.getPackageManager()), iconSize100, iconSize100);

                drawable = new BitmapDrawable(ThumbnailUtils.extractThumbnail(bmp, iconSize100, iconSize100));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_settings_apps);
        }   return new GuidanceStylist.Guidance(cardTitle, appId,  getString(R.string.apps), drawable);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity = getActivity();

        if (!isAdded() || activity == null)
            return;

        // The header action only shows the app title and version.
        if (action.getId() == -9223372036854775806L)
            return;

        // The header check above must stay before this cast. The header id Long.MIN_VALUE + 2
        // truncates to int 2, which would otherwise reach the default branch and open card.items
        // index 2.
        switch ((int) action.getId()) {
            case 1000:
                //Open app
                ActivityMain.prepareForExternalLaunch(getActivity());
                PackageUtils.launchLeanbackPackage(activity, card.packageName);
                finishGuidedStepSupportFragments();
                break;
            case 1002:
                //download app
                if (StartupChecks.isNetworkAvailable()) {
                    card.open(getActivity());
                    // Sets result code 1001 on the hosting activity before the guided steps close.
                    getActivity().setResult(1001);
                    finishGuidedStepSupportFragments();
                }
                break;
            case 1004:
                //uninstall
                try {
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + card.packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Finishes the guided steps even when the uninstall intent could not be started.
                finishGuidedStepSupportFragments();
                break;
            case 1003:
                //settings
                try {
                    // Opens the system app details page for the package. Unlike open, download and
                    // uninstall, this case leaves the guided steps open.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + card.packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                // Reached by link rows, whose ids are their indexes in card.items.
                ArrayList<ContentLink> allItems = new ArrayList<>(card.items);
                int id = (int) action.getId();
                // An id of -1, or any id at or beyond the list size, is ignored.
                if (id != -1 && id < allItems.size()) {
                    ContentLink clickItem = allItems.get(id);
                    ApplicationBase.openUrl(activity, clickItem.title, clickItem.url, clickItem.type, clickItem.target);
                }
                break;
        }
    }

    /**
     * A detached fragment, or one without an activity, always reports the package as not
     * installed.
     */
    private boolean isInstalled() {

        if (isAdded() && getActivity() != null)
            return PackageUtils.hasPackage(getActivity(), card.packageName);

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the inherited refreshIcons on every resume, after the registerIcon calls made in
        // buildActions.
        refreshIcons();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only for apps that are not installed, the card's remote icon is loaded over the generic
        // icon set in onCreateGuidance.
        if (!isInstalled() && !TextUtils.isEmpty(card.iconUrl)) {
            ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), card.iconUrl);
        }

        getGuidanceStylist().getTitleView().setAllCaps(false);
        setDescriptionPlain(card.contentDescription);
        getGuidanceStylist().getDescriptionView().setTag(FontHelper.FontStyle.wide_light);
        getGuidanceStylist().getDescriptionView().setAllCaps(false);
    }
}
