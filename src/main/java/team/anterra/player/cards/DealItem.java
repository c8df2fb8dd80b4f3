package team.anterra.player.cards;

import android.app.Activity;

import team.anterra.player.pages.parser.DealOffer;
import team.anterra.player.ui.activities.ActivityOptions;

/**
 * A page card in a deals row; a click opens the card's links.
 */
public class DealItem {
    private final DealOffer offer;

    public DealItem(DealOffer offer) {
        this.offer = offer;
    }

    public DealOffer getOffer() {
        return offer;
    }

    public void perform(Activity activity) {
        ActivityOptions.startDealOptions(activity, offer);
    }
}
