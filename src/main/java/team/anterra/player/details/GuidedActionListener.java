package team.anterra.player.details;

import android.support.v17.leanback.widget.GuidedAction;

/**
 * Told which action was picked in a GuidedActionFragment or an OrbActionsPanel menu.
 */
public interface GuidedActionListener {
    void onActionSelected(GuidedAction action);
}
