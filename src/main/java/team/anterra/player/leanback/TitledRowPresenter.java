/*
 * Extends the leanback list row presenter with an icon header, an optional hidden header, title
 * and description text views, and a choice of horizontal alignment for the row's grid. The title
 * and description views are kept in single fields. These are set on the first bind and re-pointed
 * on every selection or select-level change, so setTitle and setDescription affect only the row
 * they currently point at. Selecting a row reveals its non-empty title and description, and
 * deselecting hides them.
 */
package team.anterra.player.leanback;

import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import team.anterra.player.ui.widgets.IconHeaderPresenter;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class TitledRowPresenter extends ListRowPresenter {

    private TextView titleView;
    private TextView descView;
    /**
     * In pixels. Any value above 0 pins the focused item at that offset from the grid's start and
     * takes priority over usePaddingStart.
     */
    private int windowOffset = 0;
    private boolean usePaddingStart;
    private boolean hideHeader;

    /**
     * The convenience constructors enable shadow and select effect unless told otherwise. They use
     * 2 as the zoom index when none is passed and leave usePaddingStart false unless it is given.
     */
    public TitledRowPresenter(boolean hideHeader, int windowOffset, int gridZoomIndex) {
        this(true, true, hideHeader, windowOffset, gridZoomIndex, false);
    }

    public TitledRowPresenter(boolean hideHeader, int gridZoomIndex) {
        this(true, true, hideHeader, 0, gridZoomIndex, false);
    }

    public TitledRowPresenter(int windowOffset, boolean hideHeader) {
        this(true, true, hideHeader, windowOffset, 2, false);
    }

    public TitledRowPresenter(boolean hideHeader) {
        this(true, true, hideHeader, 0, 2, false);
    }

    public TitledRowPresenter(boolean hideHeader, boolean usePaddingStart) {
        this(true, true, hideHeader, 0, 2, usePaddingStart);
    }

    public TitledRowPresenter(boolean enableShadow, boolean selectEffectEnabled, boolean hideHeader) {
        this(enableShadow, selectEffectEnabled, hideHeader, 0, 2, false);
    }

    /**
     * gridZoomIndex is passed to ListRowPresenter as its focus zoom factor.
     */
    public TitledRowPresenter(boolean enableShadow, boolean selectEffectEnabled, boolean hideHeader, int windowOffset, int gridZoomIndex, boolean usePaddingStart) {
        super(gridZoomIndex);

        setShadowEnabled(enableShadow);
        setSelectEffectEnabled(selectEffectEnabled);

        this.hideHeader = hideHeader;
        this.windowOffset = windowOffset;
        this.usePaddingStart = usePaddingStart;

        setHeaderPresenter(new IconHeaderPresenter());
    }

    /**
     * Writes to the currently held description view. A null view or empty text leaves it
     * unchanged, and this method never hides the view.
     */
    public void setDescription(String title) {
        if (descView != null) {
            if (!TextUtils.isEmpty(title)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(title);
            }
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        ListRowPresenter.ViewHolder rowHolder = (ListRowPresenter.ViewHolder) vh;

        // The header is hidden on every bind when hideHeader is set, and nothing here makes it
        // visible again.
        if (hideHeader) rowHolder.getHeaderViewHolder().view.setVisibility(View.GONE);

        // Captured only once. Later binds of other rows keep the earlier views until a selection
        // callback re-points the fields.
        if (titleView == null) {
            titleView = vh.view.findViewById(R.id.row_title);
        }
        if (descView == null) {
            descView = vh.view.findViewById(R.id.row_desc);
        }

        FontHelper.applyDefaultFont(rowHolder.getHeaderViewHolder().view);
        FontHelper.applyRegularCaps(titleView);
        FontHelper.applyLightFont(descView);

        HorizontalGridView gridView = rowHolder.getGridView();

        // Both alignment branches set WINDOW_ALIGN_NO_EDGE with 0 percent offsets, so the absolute
        // pixel offset alone decides where the focused item sits. For example, windowOffset 48
        // keeps it 48 px from the start. With neither option set, the grid keeps its default
        // alignment.
        if (windowOffset > 0) {
            gridView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_NO_EDGE);
            gridView.setWindowAlignmentOffsetPercent(0);
            gridView.setWindowAlignmentOffset(windowOffset);
            gridView.setItemAlignmentOffsetPercent(0);

        } else if (usePaddingStart) {
            gridView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_NO_EDGE);
            gridView.setWindowAlignmentOffsetPercent(0);
            gridView.setWindowAlignmentOffset( //
                    gridView.getContext().getResources().getDimensionPixelOffset(//
                            android.support.v17.leanback.R.dimen.lb_browse_padding_start));
            gridView.setItemAlignmentOffsetPercent(0);
        }
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);

        // The views are looked up again on every selection change, so the fields follow the row
        // most recently selected or deselected.
        titleView = vh.view.findViewById(R.id.row_title);
        descView = vh.view.findViewById(R.id.row_desc);
        if (selected) {
            if (titleView != null) {
                // A title is shown only when it already has text, so a row whose title was never
                // set stays hidden.
                if (!titleView.getText().toString().isEmpty()) titleView.setVisibility(View.VISIBLE);
            }
            if (descView != null) {
                if (!descView.getText().toString().isEmpty()) descView.setVisibility(View.VISIBLE);
            }

        } else {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSelectLevelChanged(RowPresenter.ViewHolder holder) {
        super.onSelectLevelChanged(holder);

        // Keeps the fields pointed at the row whose select level changed last, which is the row
        // setTitle and setDescription then update.
        titleView = holder.view.findViewById(R.id.row_title);
        descView = holder.view.findViewById(R.id.row_desc);
    }
}
