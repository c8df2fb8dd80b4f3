package team.anterra.player.drawing;

import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Row of dossier cards without a header, drawn with the dossier card padding.
 */
public class AdapterRow2 extends ListRow {

    public AdapterRow2(ObjectAdapter adapter) {
        super(adapter);
    }
}
