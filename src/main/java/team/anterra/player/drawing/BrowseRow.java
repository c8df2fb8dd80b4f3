package team.anterra.player.drawing;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Row of tag, link or person cards, drawn without the row header.
 */
public class BrowseRow extends ListRow {

    public BrowseRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

    public BrowseRow(ObjectAdapter adapter) {
        super(adapter);
    }
}
