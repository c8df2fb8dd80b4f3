package team.anterra.player.drawing;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Row of episode cards; the details screens give it a presenter that shows the selected episode's title and description.
 */
public class EpisodeRow extends ListRow {

    public EpisodeRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
