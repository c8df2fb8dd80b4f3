/*
 * Shows a single "params" row in a leanback browse screen. The row holds one settings card for the
 * main-screen section named by ActivityMain.restoreState, and only when AppConfig allows settings
 * for that section. onCreate builds the row presenters and rows adapter, then populateSettings
 * clears and refills both adapters. Row presenters store the horizontal grid of the last bound row
 * in gridView, which focusFirstItem and selectGridPosition need. The browse host learns that data
 * is ready through the MainFragmentAdapter created in the constructor.
 */
package team.anterra.player.browse;

import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.content.res.AppCompatResources;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.cards.ActionItem2;
import team.anterra.player.cards.Banner;
import team.anterra.player.drawing.AdapterRow;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.ui.widgets.RowItem;
import team.halva.android.stb.tvplayerplus.release.R;

public class ParamsRowsFragment extends RowsSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    /**
     * Created once in the constructor and returned by getMainFragmentAdapter, so the browse host
     * and onCreate's notifyDataReady refer to the same adapter.
     */
    private BrowseSupportFragment.MainFragmentAdapter mainAdapter;
    CardPresenter presenter;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Replaced in onCreate by an adapter bound to the card presenter; this initial instance has no
     * presenter.
     */
    ArrayObjectAdapter settingsAdapter = new ArrayObjectAdapter();
    /**
     * Horizontal grid of whichever RowItem or AdapterRow was bound last; it stays null until a row
     * is bound.
     */
    private HorizontalGridView gridView;
    private int rowAlignment;
    private boolean activateOnStart = false;
    /**
     * Set from getActivity() in onCreate; createAction and populateSettings read it to resolve
     * strings and drawables.
     */
    private Context context = null;

    public ParamsRowsFragment() {
        mainAdapter = new BrowseSupportFragment.MainFragmentAdapter(this);
    }

    /**
     * Rebuilds the rows from scratch, so calling it repeatedly never duplicates the params row.
     * For example, with restoreState 220 and apps settings enabled, it adds one action card with
     * id 250 under a header with the apps icon.
     */
    private void populateSettings() {
        // Does nothing until onCreate has created rowsAdapter.
        if (rowsAdapter != null) {
            rowsAdapter.clear();
            settingsAdapter.clear();
            // Stays 0 when restoreState matches no case; in that case settingsAdapter stays empty
            // and no row is added anyway.
            int labelResIcon = 0;
            // section of the main screen that is currently shown
            switch (ActivityMain.restoreState) {
                case 210:
                    labelResIcon = R.drawable.ic_params_channels;
                    if (AppConfig.isChannelsSettingsShown()) {
                        settingsAdapter.add(createAction(250, context.getString(R.string.setting_title), R.drawable.ic_label_settings));
                    }
                    break;
                case 220:
                    labelResIcon = R.drawable.ic_params_apps;
                    if (AppConfig.isAppsSettingsShown()) {
                        settingsAdapter.add(createAction(250, context.getString(R.string.setting_title), R.drawable.ic_label_settings));
                    }
                    break;
                case 230:
                    labelResIcon = R.drawable.ic_params_pages;
                    if (AppConfig.isPagesSettingsShown()) {
                        settingsAdapter.add(createAction(250, context.getString(R.string.setting_title), R.drawable.ic_label_settings));
                    }
                    break;
                case 240:
                    labelResIcon = R.drawable.ic_params_movies;
                    if (AppConfig.isVodSettingsShown()) {
                        settingsAdapter.add(createAction(250, context.getString(R.string.setting_title), R.drawable.ic_label_settings));
                    }
                    break;
                case 299:
                    labelResIcon = R.drawable.ic_params_collections;
                    if (AppConfig.isCollectionsSettingsShown()) {
                        settingsAdapter.add(createAction(250, context.getString(R.string.setting_title), R.drawable.ic_label_settings));
                    }
                    break;
            }
            // The header row is added only when a branch actually added a card. An empty section
            // therefore shows no row at all.
            if (settingsAdapter.size() > 0) {
                rowsAdapter.add(new RowItem(new HeaderItem2(0L,
                        getResources().getString(R.string.params),
                        labelResIcon),
                        settingsAdapter, 2, Integer.MAX_VALUE
                ));
            }
        }
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Refreshes the rows on attach; this has effect only when rowsAdapter already exists.
        populateSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CardPresenter(getActivity());
        ActivityMain activity = (ActivityMain) getActivity();
        // Copies the activation state into the presenter before any card is bound.
        presenter.activated = ActivityMain.isActivated();
        // Cards must be rendered by the same CardPresenter whose activated flag was just set.
        settingsAdapter = new ArrayObjectAdapter(presenter);

        context = getActivity();
        ClassPresenterSelector mPresenterSelector = new ClassPresenterSelector();
        // RowItem rows, which populateSettings produces, get a presenter that records their grid
        // view on bind.
        mPresenterSelector.addClassPresenter(RowItem.class, new TitledRowPresenter(false, false, false) {
            @Override
            protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                super.onBindRowViewHolder(vh, item);
                gridView = ((ListRowPresenter.ViewHolder) vh).getGridView();
            }
        });
        // ListRow rows are rendered without capturing gridView.
        mPresenterSelector.addClassPresenter(ListRow.class, new TitledRowPresenter(true, false, false));
        mPresenterSelector.addClassPresenter(AdapterRow.class, new TitledRowPresenter(true, 1) {
            @Override
            protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                super.onBindRowViewHolder(vh, item);
                gridView = ((ListRowPresenter.ViewHolder) vh).getGridView();
            }

        });

        // Read before the click handler is created, because it is passed into ItemClickHandler.
        if (getArguments() != null) activateOnStart = getArguments().getBoolean("player_activate");
        // Pixel offset captured by the selection listener below and applied whenever a non-banner
        // item is selected.
        int alignmentOffset = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);
        rowAlignment = 0;
        setAlignment(rowAlignment);
        // Builds the adapter and rows only on the first onCreate of this instance; a kept
        // rowsAdapter is reused as is.
        if (rowsAdapter == null) {
            rowsAdapter = new ArrayObjectAdapter(mPresenterSelector);
            setAdapter(rowsAdapter);

            populateSettings();
        }
        // The host exists only when this fragment is hosted by a BrowseSupportFragment; otherwise
        // no ready notice is sent.
        if ((getMainFragmentAdapter() != null) && (getMainFragmentAdapter().getFragmentHost() != null)) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
        setOnItemViewClickedListener(new ItemClickHandler(getActivity(), activateOnStart));
        // Re-aligns rows on every selection: Banner items use alignment 0 and every other item
        // uses alignmentOffset.
        setOnItemViewSelectedListener((vh, item, holder, row) -> {
            if (item instanceof Banner) setAlignment(0);
            else setAlignment(alignmentOffset);
        });
    }

    @Override
    public void setAlignment(int windowAlignmentOffsetPercent) {
        super.setAlignment(windowAlignmentOffsetPercent);
    }

    /**
     * Requires a bound row (gridView set) and an added fragment. It selects row 0 of the vertical
     * grid and moves focus to its first child view, if that view exists.
     */
    public void focusFirstItem() {
        if (gridView != null && isAdded()) {
            setSelectedPosition(0);
            if (getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null)
                getVerticalGridView().getChildAt(0).requestFocus();
        }
    }

    /**
     * Moves the selection within the last bound row's horizontal grid, skipping the call when that
     * position is already selected.
     */
    public void selectGridPosition(int position) {
        if (gridView != null && gridView.getSelectedPosition() != position) {
            gridView.setSelectedPosition(position);
        }
    }

    /**
     * Wraps a leanback Action with no second label into an ActionItem2 card; context must already
     * be set by onCreate.
     */
    private ActionItem2 createAction(int id, String name, int resId) {
        return new ActionItem2(new Action(id, name, null, AppCompatResources.getDrawable(context, resId)));
    }
}
