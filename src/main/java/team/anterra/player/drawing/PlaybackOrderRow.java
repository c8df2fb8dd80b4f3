package team.anterra.player.drawing;

import android.support.v17.leanback.widget.Row;

/**
 * Header row above a block of schedule items: a title with optional back and arrow labels.
 */
public class PlaybackOrderRow extends Row {
    public String title;
    public String backLabel;
    public String arrowLabel;

    public PlaybackOrderRow(String title, String backLabel, String arrowLabel) {
        this.title = title;
        this.backLabel = backLabel;
        this.arrowLabel = arrowLabel;
    }
}
