package team.anterra.player.ui.widgets;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * A card row of the browse pages (menu, params, apps, pages, movies, collections): a ListRow whose
 * id is its header's id, with the focus zoom of its cards and the most cards it is meant to hold.
 */
public class RowItem extends ListRow {
    public final int zoomFactor;
    public final int maxItems;

    public RowItem(HeaderItem header, ObjectAdapter adapter, int zoomFactor, int maxItems) {
        super(header, adapter);
        this.zoomFactor = zoomFactor;
        this.maxItems = maxItems;
    }
}
