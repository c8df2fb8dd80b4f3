package team.anterra.player.drawing;

import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Row of cards without a header (banners, the collection entry).
 */
public class AdapterRow extends ListRow {

    public AdapterRow(ObjectAdapter adapter) {
        super(adapter);
    }
}
