package team.anterra.player.cards.settings;

import android.view.View;

/**
 * Listener types that presenters hand their cards' and headers' secondary actions to.
 */
public interface ActionListenerHost {

    /**
     * Told of a long click on a card or a row header, with the item bound to it.
     */
    interface RowActionListener {
        void onRowAction(View view, Object item);
    }
}
