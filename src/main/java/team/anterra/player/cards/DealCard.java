/*
 * Card view that shows one deal offer. The constructor inflates the card_deal layout through
 * initView and caches a fallback icon and the card height. bind then fills the banner, favicon,
 * title and badge row from the DealOffer of a DealItem. Each image or badge block appears only
 * when its source string is non-empty and is hidden or cleared otherwise, so the same card can be
 * bound again to another item.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.drawing.Badge;
import team.anterra.player.pages.parser.DealOffer;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class DealCard extends InfoCard {
    ImageView banner;
    ImageView favicon;
    TextView title;
    ViewGroup badgeContainer;
    Drawable fallbackIcon;
    /**
     * Read once in the constructor from the card_app_height dimension and passed to
     * Badge.renderInto whenever badges are drawn.
     */
    int cardHeight;

    public DealCard(Context context) {
        super(context);

        initView();
        setFocusable(true);
        fallbackIcon = AppCompatResources.getDrawable(context, R.drawable.ic_menu_page);
        cardHeight = context.getResources().getDimensionPixelSize(R.dimen.card_app_height);
    }

    public void bind(DealItem dealItem) {
        Context context = getContext();

        DealOffer offer = dealItem.getOffer();

        // initial state
        banner.setImageDrawable(null);
        // With the banner cleared just above, the favicon starts from fallbackIcon. This way a
        // reused card does not keep the previous offer's images before the new loads are
        // requested.
        favicon.setImageDrawable(fallbackIcon);

        // favicon
        if (!TextUtils.isEmpty(offer.faviconUrl)) {
            // An empty or null faviconUrl hides the favicon, so the fallback icon set above only
            // shows when a URL is present.
            favicon.setVisibility(VISIBLE);
            ImageLoader.getInstance().load(favicon, offer.faviconUrl);
        } else {
            favicon.setVisibility(GONE);
        }

        // banner
        if (!TextUtils.isEmpty(offer.bannerUrl)) {
            banner.setVisibility(VISIBLE);
            ImageLoader.getInstance().load(banner, offer.bannerUrl);
        } else {
            banner.setVisibility(GONE);
        }

        title.setText(offer.title);

        // badges
        if (!TextUtils.isEmpty(offer.badges)) {
            // badges is one string that Badge parses. An empty string clears the container
            // instead, so badge views left from a previous bind do not remain.
            Badge b = new Badge(offer.badges);
            b.renderInto(context, cardHeight, badgeContainer);
        } else {
            badgeContainer.removeAllViews();
        }
    }

    /**
     * Runs from the constructor before setFocusable and before fallbackIcon and cardHeight are
     * set, so nothing here may rely on those two fields.
     */
    public void initView() {
        setCardType(CARD_TYPE_INFO_UNDER);
        setInfoVisibility(CARD_REGION_VISIBLE_ALWAYS);

        LayoutInflater.from(getContext()).inflate(R.layout.card_deal, this);
        banner = findViewById(R.id.banner);
        favicon = findViewById(R.id.favicon);
        title = findViewById(R.id.title);
        badgeContainer = findViewById(R.id.badge_container);
        FontHelper.applyRegularCaps(this);
        // Registers the title and its parent with InfoCard as the card's title region.
        setTitleView(title, (View) title.getParent());
        initFocusHandling();
    }
}
