/*
 * Shows one DealOffer, passed as the serializable "deal" argument, as a guided step screen. The
 * guidance shows the deal's title, summary, description and image, and there is one row for each
 * valid content link; clicking a row opens that link. onCreateGuidance and onCreateActions both
 * read the deal from the arguments into the shared field, and onStart and the click handler use
 * it. Each row's id is the index of its link in deal.links, which is how a click finds its link.
 */
package team.anterra.player.details;

import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.pages.parser.DealOffer;
import team.anterra.player.applications.recommended.ContentLink;
import team.anterra.player.settings2.SettingsGuidedFragment;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class PagesFragment extends SettingsGuidedFragment {

    DealOffer deal;

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        FragmentActivity context = getActivity();
        Bundle args = getArguments();
        // onCreateGuidance reads the same argument, so whichever runs first has set the field
        // before onStart or a click uses it.
        deal = (DealOffer) args.getSerializable("deal");

        // The cast holds because onCreateActionsStylist returns a TvActionsStylist.
        TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();

        if (deal.links != null) {
            for (int i = 0; i < deal.links.size(); i++) {
                ContentLink item = deal.links.get(i);
                // The id stays the index in deal.links even when earlier links are skipped as
                // invalid. Ids can then have gaps, but each one still points back to its own link.
                long id = i;
                // Called for every link, valid or not, before validity is checked.
                registerIcon(id, item.iconUrl, true);

                if (item.isValid()) {
                    actions.add(new GuidedAction.Builder(context).id(id).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_contenturl))
                            .title(item.title).description(item.getDescription()).build());

                    // Links whose description is a URL get chevron 4, the others 2. The mapping is
                    // keyed by index i, which equals the action id.
                    stylist.mapChevronToActions(UrlUtils.isUrl(item.getDescription()) ? 4 : 2, i);
                }
            }
        }
    }

    @Override
    protected boolean hasCenterVertical() {
        return true;
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        stylist.addWideActionIds(-9223372036854775806L);
        stylist.setDefaultChevron(4);
        return stylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        Bundle args = getArguments();
        deal = (DealOffer) args.getSerializable("deal");

        return new GuidanceStylist.Guidance(
                deal.title, deal.summary,  getString(R.string.pages),
                AppCompatResources.getDrawable(context, R.drawable.ic_option_page));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity context = getActivity();
        // Casting the id back to int gives the link's index in deal.links, as set in
        // onCreateActions.
        ContentLink item = deal.links.get((int) action.getId());
        ApplicationBase.openUrl(context, item.title, item.url, item.type, item.target);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the inherited refreshIcons on every resume, after the registerIcon calls made in
        // onCreateActions.
        refreshIcons();
    }

    @Override
    public void onStart() {
        super.onStart();
        getGuidanceStylist().getTitleView().setAllCaps(false);
        getGuidanceStylist().getDescriptionView().setTag(FontHelper.FontStyle.wide_light);
        getGuidanceStylist().getDescriptionView().setAllCaps(false);
        setDescriptionPlain(deal.description);

        // imageUrl takes precedence, and logoUrl is used only when imageUrl is null or empty. If
        // both are empty, the ic_option_page icon from onCreateGuidance remains.
        if ( !TextUtils.isEmpty(deal.imageUrl ) ){
            ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), deal.imageUrl);
        } else if ( !TextUtils.isEmpty(deal.logoUrl ) ){
            ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), deal.logoUrl);
        }
    }
}
