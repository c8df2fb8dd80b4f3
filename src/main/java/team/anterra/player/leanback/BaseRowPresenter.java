package team.anterra.player.leanback;

import android.support.v17.leanback.widget.ListRowPresenter;

import team.anterra.player.ui.widgets.IconHeaderPresenter;

/**
 * Row presenter of the source rows on the apps, pages, movies and collections pages: a
 * ListRowPresenter whose header shows the row's HeaderItem2 icon or favicon.
 */
public class BaseRowPresenter extends ListRowPresenter {
    public BaseRowPresenter() {
        setHeaderPresenter(new IconHeaderPresenter());
    }
}
