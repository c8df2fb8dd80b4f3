package team.anterra.player.drawing;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Row of season (or team) cards, drawn with the season card padding.
 */
public class SeasonsRow extends ListRow {

    public SeasonsRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
