package team.anterra.player.tv.rows;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * The row of a settings page: the cards of one section, which it keeps.
 */
public class SettingsRow extends ListRow {
    private final SettingsSection section;

    public SettingsRow(HeaderItem header, ObjectAdapter adapter, SettingsSection section) {
        super(header, adapter);
        this.section = section;
    }
}
