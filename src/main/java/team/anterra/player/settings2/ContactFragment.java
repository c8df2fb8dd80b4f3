/*
 * Shows contact and legal details from shared branding data as a guided-step screen, with a wide
 * header row followed by one action per branding item. The constructor subscribes to
 * BrandingLiveData, so a later non-null value replaces branding and rebuilds the actions, while
 * onCreateActions reads whatever value is already held and falls back to a single error row. Each
 * item's action id equals its index in branding.items, and onGuidedActionClicked uses that index
 * to find the URLs to open. Logos and the guidance description are applied in onResume, once the
 * views exist.
 */
package team.anterra.player.settings2;

import android.arch.lifecycle.Observer;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.ThemeHelper;
import team.anterra.player.branding.BrandingItem;
import team.anterra.player.branding.BrandingLiveData;
import team.anterra.player.branding.ContactSource;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ContactFragment extends SettingsGuidedFragment {

    /**
     * Latest branding data. While it is null, the guidance is empty and only the error row is
     * shown.
     */
    ContactSource branding;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    public ContactFragment() {

        // Null emissions are ignored, so the current actions stay on screen until a real value
        // arrives.
        Observer<ContactSource> contactBrandingObserver = brandingItems -> {

            if (brandingItems != null) {

                branding = brandingItems;
                setActions(buildBrandingActions());
            }
        };
        // Observing with the fragment as lifecycle owner ties delivery to the fragment's
        // lifecycle, and the observer is removed when the fragment is destroyed.
        BrandingLiveData.getInstance().observe(this, contactBrandingObserver);
    }


    /**
     * Builds the header, then one action per item, with ids that start at 0 and match each item's
     * list index. Icons are registered under the same index so that refreshIcons can attach them.
     * Items whose description is not a URL get chevron style 2; the rest keep the default style 4
     * set in onCreateActions.
     */
    private List<GuidedAction> buildBrandingActions() {

        FragmentActivity context = getActivity();
        TvActionsStylist tvActionsStylist = (TvActionsStylist) getGuidedActionsStylist();
        List<GuidedAction> actions = new ArrayList<>();

        if (branding != null) {

            GuidedAction header = buildBrandingHeader();
            if (header != null) actions.add(header);

            if (branding.items != null) {

                for (int i = 0; i < branding.items.size(); i++) {

                    BrandingItem item = branding.items.get(i);
                    String description = item.getDescription();
                    registerIcon((long) i, item.iconUrl, true);
                    actions.add(new GuidedAction.Builder(context)
                                .id(i)
                                .title(item.title)
                                .description(description)
                                .build());
                    if (!TextUtils.isEmpty(item.iconUrl)) {
                        registerIcon((long) i, item.iconUrl, true);
                    }

                    boolean isWebUrl = UrlUtils.isUrl(description);
                    if (!isWebUrl) {
                        tvActionsStylist.mapChevronToActions(2, new int[]{i});
                    }
                }
            }
        }

        return actions;
    }


    /**
     * A single placeholder row. onGuidedActionClicked ignores its id 10000, so clicking it does
     * nothing.
     */
    private List<GuidedAction> buildErrorActions() {

        FragmentActivity context = getActivity();
        List<GuidedAction> actions = new ArrayList<>();

        GuidedAction action = new GuidedAction.Builder(context)
                .id(10000L)
                .title("ERROR LOADING CONTACT")
                .build();
        actions.add(action);

        return actions;
    }

    /**
     * Builds the wide top row from the legal name, with an empty title and description when
     * branding has none. Its id is Long.MIN_VALUE + 2, which is negative and so cannot clash with
     * item ids, since those start at 0.
     */
    private GuidedAction buildBrandingHeader() {

        String headerAction = "";
        String legalDescription = "";
        if (branding != null && branding.hasLegalName()) {
            headerAction = branding.legalTitle;
            legalDescription = branding.legalTitleDescription;
        }

        Drawable defaultIcon = AppCompatResources.getDrawable(getActivity(), R.drawable.build_legalname_contactscreen_logo);
        
        return new GuidedAction.Builder(getActivity())
                    .id(-9223372036854775806L)
                    .title(headerAction)
                    .description(legalDescription)
                    .icon(defaultIcon)
                    .build();
    }


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        if (branding != null) {
            Drawable defaultIcon = AppCompatResources.getDrawable(getActivity(), R.drawable.build_brandname_contactscreen_logo);
            return new GuidanceStylist.Guidance(
                    branding.contactTitle,
                    branding.contactTitleDescription,
                    "",
                    defaultIcon);
        } else
            return new GuidanceStylist.Guidance("", "", "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // Reads the live data directly because the observer may not have delivered a value yet; if
        // nothing is loaded, the error row is shown instead.
        branding = BrandingLiveData.getInstance().getValue();
        TvActionsStylist tvActionsStylist = (TvActionsStylist) getGuidedActionsStylist();
        tvActionsStylist.setDefaultChevron(4);
        if (branding != null) {
            actions.addAll(buildBrandingActions());
        } else {
            actions.addAll(buildErrorActions());
        }

        // Moving focus is deferred by 100 ms on a Handler for the current thread, so it runs after
        // this method has returned and the actions have been added.
        new Handler().postDelayed(this::focusFirstAction, 100);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        int id = (int) action.getId();
        // Rejects ids that do not fit in an int. The header id Long.MIN_VALUE + 2 truncates to 2,
        // so without this check a click on the header would open item 2.
        if (action.getId() != id) return;
        if (id == 10000 || branding == null) return;
        // Ids at or beyond the item count are ignored, so only rows built from branding.items open
        // URLs.
        if (id >= branding.items.size()) return;
        
        // The row's title is passed as the app name, together with the item's primary, secondary
        // and tertiary URLs.
        String appName = action.getTitle().toString();
        BrandingItem brandingItem = branding.items.get(id);
        ApplicationBase.openUrl(getActivity(), appName, brandingItem.urlPrimary, brandingItem.urlSecondary, brandingItem.urlTertiary);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logos are loaded only when branding logos are enabled and the URL is non-empty;
        // otherwise the bundled drawables set in buildBrandingHeader and onCreateGuidance remain.
        if (branding != null) {
            if (AppConfig.isBrandingLogosEnabled()) {
                if (!TextUtils.isEmpty(branding.legalLogo)) {
                    bindActionIcon(-9223372036854775806L, branding.legalLogo, true);
                }
                if (!TextUtils.isEmpty(branding.contactLogo)) {
                    ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), branding.contactLogo);
                }
            }
            refreshIcons();
            guidanceStylist.setDescriptionText(branding.contactContentDescription);
            guidanceStylist.hideProgress();
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {

        TvActionsStylist tvActionsStylist = new TvActionsStylist();
        // Registers the header id as wide, so the stylist lays out that row differently from the
        // item rows.
        tvActionsStylist.addWideActionIds(new Long[] {-9223372036854775806L});

        return tvActionsStylist;
    }

    @Override
    protected boolean hasSection() {
        return true;
    }

    @Override
    public int onProvideTheme() {

        return ThemeHelper.resolveResourceId(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the wide-light font to the description and turns off all-caps on both the title
        // and the description, so branding text keeps its own casing.
        FontHelper.applyFontStyle(getGuidanceStylist().getDescriptionView(), FontHelper.FontStyle.wide_light);
        getGuidanceStylist().getTitleView().setAllCaps(false);
        getGuidanceStylist().getDescriptionView().setAllCaps(false);
    }
}
