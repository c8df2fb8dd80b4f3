package team.anterra.player.cards;

import android.support.v17.leanback.widget.Action;

/**
 * Setting or menu card for one action: its id, label and icon. Its item type tells the plain
 * setting cards from the extended ones.
 */
public class ActionItem2 extends MediaItem {
    private final Action action;

    public ActionItem2(Action action) {
        this.action = action;
    }

    public ActionItem2(Action action, ItemType type) {
        super(type);
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
