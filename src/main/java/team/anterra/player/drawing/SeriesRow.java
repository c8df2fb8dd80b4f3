/*
 * Adds no behaviour to ListRow. Only the type differs, so code can tell a series row apart from
 * other list rows.
 */
package team.anterra.player.drawing;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Row of series cards in a collection.
 */
public class SeriesRow extends ListRow {

    public SeriesRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
