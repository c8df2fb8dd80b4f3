package team.anterra.player.cards;

import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.HeaderItem;

import team.anterra.player.epg.EpgProgram;

/**
 * Overview row with a header that shows the description of a program.
 */
public class DescriptionRow extends DetailsOverviewRow {

    public DescriptionRow(HeaderItem header, EpgProgram program) {
        super(program);
        setHeaderItem(header);
    }
}
