/*
 * Leanback guided-action stylist that lays every action out as a button and, after the standard
 * bind, passes each action's title and description views to CapsUtils with a flag read from
 * AppPreferences.
 */
package team.anterra.player.drawing;

import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.util.CapsUtils;

public class ActionStylist extends GuidedActionsStylist
{
    /**
     * Read once when the stylist is created, so a later preference change only reaches newly
     * created stylists.
     */
    boolean compactLayout = AppPreferences.isUpperCase(ApplicationBase.getAppContext());

    public ActionStylist()
    {
        super.setAsButtonActions();
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, GuidedAction action)
    {
        super.onBindViewHolder(vh, action);
        CapsUtils.upperCaseText(vh.getTitleView(), compactLayout);
        CapsUtils.upperCaseText(vh.getDescriptionView(), compactLayout);
    }
}
