/*
 * Tells the leanback action list how to match old and new EPG rows when the task's rows replace
 * the current ones. Rows match by case-insensitive title and description (the time range), or by
 * whichever of the two both rows have.
 */
package team.anterra.player.details;

import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.DiffCallback;
import android.support.v17.leanback.widget.GuidedAction;

class ActionDiffCallback extends DiffCallback<GuidedAction>
{
    private final LoadActionsTask loadTask;
    ActionDiffCallback(LoadActionsTask parent)
    {
        this.loadTask = parent;
    }
    @Override
    public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem)
    {
        // During the filtered load that follows an unfiltered one, every row counts as new, so the
        // whole list is rebound.
        if(loadTask.fragment.pendingRefresh && loadTask.filtered)
        {
            return false;
        }
        boolean sameTime = false;
        boolean sameTitle = false;
        if(oldItem.getDescription() != null && newItem.getDescription() != null && oldItem.getTitle() != null && newItem.getTitle() != null)
        {
            sameTime = oldItem.getDescription().toString().equalsIgnoreCase(newItem.getDescription().toString());
            sameTitle = oldItem.getTitle().toString().equalsIgnoreCase(newItem.getTitle().toString());
            return sameTime && sameTitle;
        }
        if(oldItem.getTitle() != null && newItem.getTitle() != null)
            return oldItem.getTitle().toString().equalsIgnoreCase(newItem.getTitle().toString());
        if(oldItem.getDescription() != null && newItem.getDescription() != null)
            return oldItem.getDescription().toString().equalsIgnoreCase(newItem.getDescription().toString());

        return false;
    }

    @Override
    public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem)
    {
        // Always false, so each matched row is rebound and picks up current styling.
        return false;
    }
}
