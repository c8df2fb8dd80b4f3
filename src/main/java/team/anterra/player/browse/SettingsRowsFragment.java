/*
 * Builds the settings browse page as up to two rows of action cards, each card shown only when its
 * AppConfig check passes. onCreate creates a single row presenter that records the bound row's
 * horizontal grid, attaches the rows adapter, then calls buildRows once. buildRows groups the
 * cards into SettingsSection objects, and createRow turns each section into a SettingsRow with its
 * own card adapter. setAlignment ignores its argument and always applies the pixel offset read in
 * onCreate.
 */
package team.anterra.player.browse;

import android.os.Bundle;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;

import java.util.ArrayList;

import team.anterra.player.AppConfig;
import team.anterra.player.cards.ActionItem2;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.tv.rows.SettingsRow;
import team.anterra.player.tv.rows.SettingsSection;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.leanback.TitledRowPresenter;
import team.halva.android.stb.tvplayerplus.release.R;

public class SettingsRowsFragment extends RowsSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    private BrowseSupportFragment.MainFragmentAdapter mainAdapter;
    private HorizontalGridView gridView;
    /**
     * Read from dimens in onCreate; setAlignment always uses this value.
     */
    private int alignmentOffset;
    /**
     * Null until onCreate; buildRows adds rows to it, so buildRows must not run earlier.
     */
    private ArrayObjectAdapter rowsAdapter;

    public SettingsRowsFragment() {
        mainAdapter = new BrowseSupportFragment.MainFragmentAdapter(this);
    }


    /**
     * Adds the first row when any of the five base cards is enabled, and the second row when
     * either of its two cards is enabled. For example, if only region settings is enabled, the
     * assignment in the first check leaves isRowBase false, and the region branch then sets it to
     * true, so the first row holds that one card.
     */
    private void buildRows() {
        FragmentActivity cx = getActivity();
        ArrayList<MediaItem> settingItemsBase = new ArrayList<>();
        boolean isRowBase = false, isRowBuildSources;

        // The assignment records whether the base card was added, so it is both the test and the
        // first value of the row flag.
        if (isRowBase = AppConfig.isBaseSettingsCardShown())
            settingItemsBase.add(new ActionItem2(new Action(
                    100L,
                    getResources().getString(R.string.setting_base_title),
                    null,
                    AppCompatResources.getDrawable(cx, R.drawable.ic_card_setting_base))));

        // Cards appear in the order they are added here, not in id order: 100, 104, 101, 102, 103.
        if (AppConfig.isRegionSettingsCardShown()) {
            settingItemsBase.add(new ActionItem2(new Action(
                    104L,
                    getResources().getString(R.string.setting_region_title),
                    null,
                    AppCompatResources.getDrawable(cx, R.drawable.ic_card_setting_locale))));
            isRowBase = true;
        }
        if (AppConfig.isInterfaceSettingsCardShown()) {
            settingItemsBase.add(new ActionItem2(new Action(
                    101L,
                    getResources().getString(R.string.setting_interface_title),
                    null,
                    AppCompatResources.getDrawable(cx, R.drawable.ic_card_setting_interface))));
            isRowBase = true;
        }
        if (AppConfig.isPlayerSettingsCardShown()) {
            settingItemsBase.add(new ActionItem2(new Action(
                    102L,
                    getResources().getString(R.string.setting_player_title),
                    null,
                    AppCompatResources.getDrawable(cx, R.drawable.ic_card_setting_player))));
            isRowBase = true;
        }
        if (AppConfig.isNavigationSettingsCardShown()) {
            settingItemsBase.add(new ActionItem2(new Action(
                    103L,
                    getResources().getString(R.string.setting_navigation_title),
                    null,
                    AppCompatResources.getDrawable(cx, R.drawable.ic_card_setting_navigation))));
            isRowBase = true;
        }
        // An empty list never produces a row, so a section with every card disabled disappears
        // entirely.
        if (isRowBase) {
            SettingsSection settingsSectionBase = new SettingsSection(SettingsSection.SectionType.TYPE_DEFAULT,
                    getResources().getString(R.string.setting_title_row1),
                    false,
                    settingItemsBase);
            rowsAdapter.add(createRow(settingsSectionBase));
        }
        ArrayList<MediaItem> settingItemsSources = new ArrayList<>();
        // Same pattern as isRowBase: the flag starts as the first card's check and turns true if
        // the later card is added.
        if (isRowBuildSources = AppConfig.isSourcesSettingsCardShown())
            settingItemsSources.add(new ActionItem2(new Action(
                    5L,
                    getResources().getString(R.string.setting_sources_title),
                    null,
                    AppCompatResources.getDrawable(cx, R.drawable.ic_card_setting_sources))));
        if (AppConfig.isDataSettingsCardShown()) {
            settingItemsSources.add(new ActionItem2(new Action(
                    107L,
                    getResources().getString(R.string.setting_data_title),
                    null,
                    AppCompatResources.getDrawable(cx, R.drawable.ic_card_setting_data))));
            isRowBuildSources = true;
        }
        if (isRowBuildSources) {
            SettingsSection settingsSectionSources = new SettingsSection(
                    SettingsSection.SectionType.TYPE_DEFAULT,
                    getResources().getString(R.string.setting_title_row2),
                    false,
                    settingItemsSources
            );
            rowsAdapter.add(createRow(settingsSectionSources));
        }
    }

    /**
     * Acts only after a row has been bound (gridView set) and while the fragment is added. It
     * selects row 0 and focuses the first child of the vertical grid when one is laid out.
     */
    public void focusFirstRow(){
        if (gridView != null && isAdded()) {
            setSelectedPosition(0);
            if (getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null) {
                getVerticalGridView().getChildAt(0).requestFocus();
            }
        }
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainAdapter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alignmentOffset = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);
        // Ensures the rows are built only once per instance, even if onCreate runs again with
        // rowsAdapter kept.
        if (rowsAdapter == null) {
            // One presenter serves every row; each bind overwrites gridView, so it always points
            // to the most recently bound row.
            rowsAdapter = new ArrayObjectAdapter(new TitledRowPresenter(false, false, false) {
                @Override
                protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                    super.onBindRowViewHolder(vh, item);
                    gridView = ((ListRowPresenter.ViewHolder) vh).getGridView();
                }
            });
            setAdapter(rowsAdapter);

            buildRows();
        }
        // The fragment host is present only under a BrowseSupportFragment, so the ready notice is
        // skipped otherwise.
        if ((getMainFragmentAdapter() != null) && (getMainFragmentAdapter().getFragmentHost() != null)) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
        setOnItemViewClickedListener(new ItemClickHandler(getActivity()));
    }

    /**
     * Any requested percent is ignored; the pixel offset from dimens is always passed to super.
     */
    @Override
    public void setAlignment(int windowAlignmentOffsetPercent) {
        super.setAlignment(alignmentOffset);
    }

    /**
     * Each row gets a fresh CardPresenter and adapter holding the section's items in order. The
     * section itself is kept on the SettingsRow along with a header built from its title.
     */
    private Row createRow(SettingsSection section) {
        CardPresenter presenter = new CardPresenter(getActivity());
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);

        for (MediaItem item : section.getItems()) {
            listRowAdapter.add(item);
        }
        HeaderItem header = new HeaderItem(section.getTitle());
        return new SettingsRow(header, listRowAdapter, section);
    }

    /**
     * Changes the selection in the last bound row's grid only when it differs, so repeated calls
     * with the same position do nothing.
     */
    public void selectGridPosition(int position) {
        if (gridView != null && gridView.getSelectedPosition() != position){
            gridView.setSelectedPosition(position);
        }
    }
}
