package team.anterra.player.leanback;

import android.support.v17.leanback.widget.VerticalGridPresenter;

/**
 * Grid presenter of the channel list pages: cards zoom by the given focus zoom factor and are not
 * dimmed.
 */
public class ChannelGridPresenter extends VerticalGridPresenter {
    public ChannelGridPresenter(int focusZoomFactor) {
        super(focusZoomFactor, false);
    }
}
