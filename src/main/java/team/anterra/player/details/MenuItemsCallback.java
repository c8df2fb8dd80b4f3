package team.anterra.player.details;

import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.DiffCallback;
import android.support.v17.leanback.widget.Row;
import android.text.TextUtils;

import team.anterra.player.leanback.HeaderItem2;

/**
 * Diff of the main menu's rows when the channel sources change: a row stays in place when it is
 * the same row, or of the same kind with the same header id, name and arguments. Its icons are set
 * on the header in place before the diff, so every kept row is bound again.
 */
class MenuItemsCallback extends DiffCallback<Object> {
    final MainTvBrowseFragment fragment;

    MenuItemsCallback(MainTvBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        if (oldItem == newItem)
            return true;
        if (oldItem.getClass() != newItem.getClass() || !(oldItem instanceof Row))
            return false;
        Row oldRow = (Row) oldItem;
        Row newRow = (Row) newItem;
        if (oldRow.getHeaderItem() == null || newRow.getHeaderItem() == null)
            return oldRow.getHeaderItem() == newRow.getHeaderItem();
        if (oldRow.getHeaderItem().getId() != newRow.getHeaderItem().getId()
                || !TextUtils.equals(oldRow.getHeaderItem().getName(), newRow.getHeaderItem().getName()))
            return false;
        Object oldArgs = oldRow.getHeaderItem() instanceof HeaderItem2 ? ((HeaderItem2) oldRow.getHeaderItem()).getArgs() : null;
        Object newArgs = newRow.getHeaderItem() instanceof HeaderItem2 ? ((HeaderItem2) newRow.getHeaderItem()).getArgs() : null;
        return oldArgs == null ? newArgs == null : oldArgs.equals(newArgs);
    }

    @Override
    public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        return false;
    }
}
