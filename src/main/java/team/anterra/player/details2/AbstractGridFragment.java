/*
 * Hosts a leanback VerticalGridPresenter grid as the main fragment of a BrowseSupportFragment.
 * setGridPresenter must be called before the view is created; onViewCreated then builds the
 * presenter's view holder inside browse_grid_dock and binds the adapter, and setAdapter rebinds it
 * later. A selected position is remembered across rebinds and applied only while it is below the
 * adapter's item count, and pendingPosition defers one such selection to onStart. Each selection
 * event first updates scroll locking and the title, then goes to the caller's listener.
 */
package team.anterra.player.details2;

import android.os.Bundle;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.BaseGridView;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnChildLaidOutListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import team.halva.android.stb.tvplayerplus.release.R;

public class AbstractGridFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    private ObjectAdapter adapter;
    private VerticalGridPresenter gridPresenter;
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    private OnItemViewSelectedListener userItemSelectedListener;
    private OnItemViewClickedListener itemClickedListener;
    /**
     * -1 means no stored selection, and updateAdapter then skips reapplying one.
     */
    private int selectedPosition = -1;
    /**
     * Passes the browse host's entrance-transition state through to the grid presenter.
     */
    private BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter(this) {
        @Override
        public void setEntranceTransitionState(boolean state) {
            AbstractGridFragment.this.setEntranceTransitionState(state);
        }
    };
    /**
     * Applied once in onStart and then cleared, so it only affects the next start.
     */
    Integer pendingPosition;
    ViewGroup gridDock;
    /**
     * Captured from the dock in onViewCreated and restored by setFullWidth(true).
     */
    int initialPaddingLeft;
    int customPadding;

    /**
     * Returns null before onViewCreated, after onDestroyView, or when no presenter was set.
     */
    public VerticalGridView getGridView() {
        if (gridViewHolder != null) {
            return gridViewHolder.getGridView();
        }
        return null;
    }

    public ObjectAdapter getAdapter() {
        return adapter;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abstract_grid, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The holder is dropped with the view, so later calls see null and skip grid work.
        gridViewHolder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pendingPosition!=null) {
            // The true flag also requests focus for the grid.
            setSelectedPosition(pendingPosition,true);
            showOrHideTitle();
        }
        if (titleCallback!=null)
            setFullWidth(!titleCallback.isTitleShown());
        pendingPosition = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridDock = view.findViewById(R.id.browse_grid_dock);
        // Read before setFullWidth or setCustomPadding changes the dock padding, so it keeps the
        // layout's own value.
        initialPaddingLeft = gridDock.getPaddingLeft();
        // Without a presenter no holder is made, the dock stays empty, and updateAdapter does
        // nothing.
        if (gridPresenter != null) {
            gridViewHolder = gridPresenter.onCreateViewHolder(gridDock);
        }

        if (gridViewHolder != null) {
            gridDock.addView(gridViewHolder.view);
            if (gridViewHolder.getGridView()!=null) {
                // Lets the title be re-checked once the first grid item has been laid out.
                gridViewHolder.getGridView().setOnChildLaidOutListener(childLaidOutListener);
            }

        }
        if (mainFragmentAdapter!=null && getMainFragmentAdapter()!=null && getMainFragmentAdapter().getFragmentHost()!=null) {
            // Tells the browse host that this fragment's view is ready.
            getMainFragmentAdapter().getFragmentHost().notifyViewCreated(mainFragmentAdapter);
        }
        // Binds any adapter that was set before the view existed.
        updateAdapter();
    }


    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        updateAdapter();
    }

    void setEntranceTransitionState(boolean state) {
        // Needs both the presenter and a live view holder.
        gridPresenter.setEntranceTransitionState(gridViewHolder, state);
    }

    /**
     * Registers the internal selectionListener, not the caller's, so selection can be handled here
     * first. A click listener stored earlier is applied now, so the two setters can be called in
     * either order.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }
        this.gridPresenter = gridPresenter;
        this.gridPresenter.setOnItemViewSelectedListener(selectionListener);
        if (this.itemClickedListener != null) {
            this.gridPresenter.setOnItemViewClickedListener(itemClickedListener);
        }
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        itemClickedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewClickedListener(listener);
        }
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        // Only stored; selectionListener calls it after its own handling.
        userItemSelectedListener = listener;
    }

    /**
     * The position is stored even when the grid is not ready, so updateAdapter can apply it later.
     * It is applied only if it is below the adapter's item count.
     */
    public void setSelectedPosition(int position, boolean smooth) {
        selectedPosition = position;
        if (gridViewHolder == null || gridViewHolder.getGridView() == null
                || gridViewHolder.getGridView().getAdapter() == null) {
            return;
        }
        VerticalGridView gridView = gridViewHolder.getGridView();
        // For example, with 5 items position 4 is applied but 5 is not; the stored value stays
        // either way.
        if (gridView != null && gridView.getAdapter().getItemCount()>selectedPosition) {
            gridView.setSelectedPosition(position);
            // smooth only adds a focus request; the selection itself is set the same way in both
            // cases.
            if (smooth) {
                gridView.requestFocus();
            }
        }
    }

    public void setFullWidth(boolean fullWidth) {
        if (gridDock==null)
            return;
        // Assumes the dock's parent is a FrameLayout, since its layout params are cast to that
        // type.
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) gridDock.getLayoutParams();
        if (fullWidth) {
            fp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            setDockPaddingLeft(initialPaddingLeft);
        } else {
            fp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            setDockPaddingLeft(customPadding);
        }
        gridDock.setLayoutParams(fp);
        gridDock.requestLayout();
    }

    /**
     * Changes only the left padding and keeps the other three sides.
     */
    private void setDockPaddingLeft(int left) {
        gridDock.setPadding(
                left,
                gridDock.getPaddingTop(),
                gridDock.getPaddingRight(),
                gridDock.getPaddingBottom());
    }

    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    public void setTitleCallback(TitleShownCheck titleCallback) {
        this.titleCallback = titleCallback;
    }

    public interface TitleShownCheck {
        boolean isTitleShown();
    }

    TitleShownCheck titleCallback;

    private final OnItemViewSelectedListener selectionListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (gridViewHolder != null && gridViewHolder.getGridView() != null) {
                BaseGridView grid = gridViewHolder.getGridView();
                int position = grid.getSelectedPosition();
                // Scroll locking applies only after setupGridAlignment has set a lock position. A
                // move counts as forward only when it is exactly one past the previous position.
                // For example, with lock 3, moving 2→3 turns grid scrolling off, 3→4 turns it back
                // on, and any backward move or jump turns it on.
                if (scrollLockPosition!=null) {
                    forwardMove = position-1==previousPosition;
                    previousPosition = position;
                    if (forwardMove) {
                        if (position == scrollLockPosition.intValue()) {
                            grid.setScrollEnabled(false);
                        } else {
                            grid.setScrollEnabled(true);
                        }
                    } else {
                        grid.setScrollEnabled(true);
                    }
                }
                gridOnItemSelected(position);
                if (userItemSelectedListener != null) {
                    userItemSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
                }
            }
        }
    };

    private final OnChildLaidOutListener childLaidOutListener = new OnChildLaidOutListener() {
        @Override
        public void onChildLaidOut(ViewGroup parent, View view, int position, long id) {
            // Re-checks the title once the first item is laid out.
            if (position == 0) {
                showOrHideTitle();
            }
        }
    };

    private void gridOnItemSelected(int position) {
        // The title is re-checked only when the selection actually changes.
        if (position != selectedPosition) {
            selectedPosition = position;
            showOrHideTitle();
        }
    }

    Integer scrollLockPosition = null;

    boolean forwardMove = true;
    int previousPosition = 0;

    private void showOrHideTitle() {
        if (gridViewHolder == null || gridViewHolder.getGridView() == null) {
            return;
        }
        // Returns early until the selected position has a laid-out view holder; otherwise it asks
        // the host to show the title, so a fragment host must be attached.
        if (gridViewHolder.getGridView().findViewHolderForAdapterPosition(selectedPosition) == null) {
            return;
        }
        mainFragmentAdapter.getFragmentHost().showTitleView(true);
    }

    private void updateAdapter() {
        if (gridViewHolder != null) {
            // Rebinds the whole adapter, then reapplies the stored selection if it is still in
            // range.
            gridPresenter.onBindViewHolder(gridViewHolder, adapter);
            VerticalGridView grid = gridViewHolder.getGridView();
            if (grid!=null && selectedPosition!=-1 && grid.getAdapter()!=null
                    && grid.getAdapter().getItemCount()>selectedPosition) {
                grid.setSelectedPosition(selectedPosition);
            }
        }
    }

    /**
     * The lock position is stored even when the grid does not exist yet; the alignment is applied
     * only to a live grid.
     */
    public void setupGridAlignment(final int windowAlignment, final int scrollLockPosition) {
        this.scrollLockPosition = scrollLockPosition;
        final BaseGridView grid = gridViewHolder!=null?gridViewHolder.getGridView():null;
        if (grid!=null) {
            grid.setItemAlignmentOffsetPercent( 0 );

            // With low-edge window alignment and the percent offset disabled, the windowAlignment
            // value is an absolute pixel offset, and item offset percent 0 aligns items by their
            // leading edge.
            grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE);
            grid.setWindowAlignmentOffset(windowAlignment);
            grid.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
            grid.setItemAlignmentOffsetWithPadding(true);
        }
    }

    public void setGridTopOffset(int top) {
        ViewGroup grid = gridViewHolder!=null?(ViewGroup) gridViewHolder.getGridView():null;
        if (grid!=null) {
            // Moves the top offset from the grid to its parent and turns off clipping, so items
            // can still draw inside the padded area.
            grid.setPadding(grid.getPaddingLeft(), 0,grid.getPaddingRight(),grid.getPaddingBottom());
            ViewGroup parent = (ViewGroup) grid.getParent();
            parent.setPadding(parent.getPaddingLeft(), top,parent.getPaddingRight(),parent.getPaddingBottom());
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }
    }

    public void setCustomPadding(int customPadding) {
        this.customPadding = customPadding;
        // Applied to the dock immediately, whatever the full-width state, so the view must already
        // have been created.
        setDockPaddingLeft(customPadding);
    }
}
