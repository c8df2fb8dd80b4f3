/*
 * Builds a Leanback settings screen with up to two card rows, an information row and an Android
 * system row, whose cards are picked by AppConfig and device checks. onCreate creates the rows
 * adapter once and fills it through buildRows, which calls createRow for each non-empty section.
 * It then tells the hosting browse fragment that the data is ready. A selection listener records
 * the last selected ActionItem2 for indexOfSelected. The row presenter's bind hook keeps a
 * horizontal grid that requestFirstRowFocus and selectPosition use.
 */
package team.anterra.player.browse;

import android.os.Bundle;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;

import java.util.ArrayList;

import team.anterra.player.AppConfig;
import team.anterra.player.cards.ActionItem2;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.tv.rows.SettingsRow;
import team.anterra.player.tv.rows.SettingsSection;
import team.halva.android.stb.tvplayerplus.release.R;

public class SettingsRowsFragment2 extends RowsSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Handed to BrowseSupportFragment through getMainFragmentAdapter, so the browse host reaches
     * this fragment through this one instance.
     */
    private BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter(this);
    private ArrayObjectAdapter rowsAdapter;
    private int topPadding;
    private ArrayList<MediaItem> infoItems;
    private ArrayList<MediaItem> androidItems;
    private HorizontalGridView gridView;
    private ActionItem2 selectedItem;

    /**
     * Needs rowsAdapter to exist already, so it runs only from onCreate after the adapter is set.
     * A section row is added only when at least one of its cards passes its condition, so the
     * screen can end up with zero, one or two rows. Each card is an Action with a numeric id, a
     * localized title and a drawable.
     */
    private void buildRows() {
        FragmentActivity context = getActivity();
        //Информация
        infoItems = new ArrayList<>();

        if (AppConfig.isProfileEnabled()) {
            Action action = new Action(7L, getResources().getString(R.string.profile), null, AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_profile));
            infoItems.add(new ActionItem2(action));
        }

        if (AppConfig.isContactEnabled()) {
            Action action = new Action(133L, getResources().getString(R.string.contact), null, AppCompatResources.getDrawable(context, R.drawable.orb_contact_def));
            infoItems.add(new ActionItem2(action));
        }

        if (AppConfig.isAccountEnabled()) {
            Action action = new Action(6L, getResources().getString(R.string.account), null, AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_account));
            infoItems.add(new ActionItem2(action));
        }

        if (AppConfig.isReferenceEnabled()) {
            Action action = new Action(4L, getResources().getString(R.string.reference), null, AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_info));
            infoItems.add(new ActionItem2(action));
        }

        if (AppConfig.isDebugEnabled()) {
            Action action = new Action(105L, getResources().getString(R.string.setting_debug_title), null, AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_debug));
            infoItems.add(new ActionItem2(action));
        }

        if (!infoItems.isEmpty()) {
            SettingsSection sectionInfo = new SettingsSection(SettingsSection.SectionType.TYPE_DEFAULT, getResources().getString(R.string.information), false, infoItems);
            rowsAdapter.add(createRow(sectionInfo, R.drawable.ic_profile_info));
        }


        //Android
        androidItems = new ArrayList<>();

        // Cards in the Android section use the two-argument ActionItem2 with SETTING_EXTENDED,
        // while the information cards above use the one-argument form.
        if (AppConfig.hasTvSettingsApp(context)) {
            Action action = new Action(12L, getResources().getString(R.string.setting_system_settings_tv), null, AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_system_tv));
            androidItems.add(new ActionItem2(action, MediaItem.ItemType.SETTING_EXTENDED));
        }

        if (AppConfig.hasSettingsApp(context)) {
            Action action = new Action(11L, getResources().getString(R.string.setting_system_settings), null, AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_system));
            androidItems.add(new ActionItem2(action, MediaItem.ItemType.SETTING_EXTENDED));
        }

        if (AppConfig.isEligibleLauncher(context)) {
            Action action = new Action(13L, getResources().getString(R.string.setting_system_home), null, AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_home));
            androidItems.add(new ActionItem2(action, MediaItem.ItemType.SETTING_EXTENDED));
        }

        // The exit card appears only when exit is enabled and the device does not report this app
        // as its default launcher.
        if (AppConfig.isExitEnabled() && !DeviceInfo.isDefaultLauncher(getActivity())) {
            Action action = new Action(10L, getResources().getString(R.string.setting_system_exit), null, AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_exit));
            androidItems.add(new ActionItem2(action, MediaItem.ItemType.SETTING_EXTENDED));
        }

        if (!androidItems.isEmpty()) {
            SettingsSection sectionAndroid = new SettingsSection(SettingsSection.SectionType.TYPE_DEFAULT, getResources().getString(R.string.android), false, androidItems);
            rowsAdapter.add(createRow(sectionAndroid, R.drawable.ic_menu_settings_system));
        }
    }

    /**
     * Checks infoItems first whenever it is non-empty and returns the index from that list alone.
     * androidItems is searched only when infoItems is null or empty. The result is -1 when nothing
     * has been selected yet or when the item is not in the list that was searched.
     */
    public int indexOfSelected(){
        if(selectedItem != null && infoItems != null && !infoItems.isEmpty()) {
            return infoItems.indexOf(selectedItem);
        }
        if(selectedItem != null && androidItems != null && !androidItems.isEmpty()) {
            return androidItems.indexOf(selectedItem);
        }

        return -1;
    }

    /**
     * Acts only once a row has been bound and the fragment is attached. It selects row 0, then
     * gives focus to the vertical grid's first child view, which can be null before layout.
     */
    public void requestFirstRowFocus() {
        if (gridView != null && isAdded()) {
            setSelectedPosition(0);
            if (getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null) {
                getVerticalGridView().getChildAt(0).requestFocus();
            }
        }
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so it is set before setAlignment can use it.
        topPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);
        // The null check keeps the rows from being built a second time if onCreate runs again on
        // an instance that still holds its adapter.
        if (rowsAdapter == null) {
            rowsAdapter = new ArrayObjectAdapter(new TitledRowPresenter(false, false, false) {
                @Override
                protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                    super.onBindRowViewHolder(vh, item);
                    // Every row bind overwrites this field, so it holds the horizontal grid of the
                    // most recently bound row.
                    gridView = ((ListRowPresenter.ViewHolder) vh).getGridView();
                }
            });
            setAdapter(rowsAdapter);
            buildRows();
        }
        // Skipped when no host is attached yet; otherwise the browse fragment learns that the rows
        // can be shown.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

        setOnItemViewClickedListener(new ItemClickHandler(getActivity()));
        // Only ActionItem2 selections are recorded; any other item leaves the previous selection
        // in place.
        setOnItemViewSelectedListener((OnItemViewSelectedListener) (itemViewHolder, item, rowViewHolder, row) ->
        {
            if (item instanceof ActionItem2) {
                selectedItem = (ActionItem2) item;
            }
        });
    }

    /**
     * Ignores the offset it is given and always aligns with the fixed top padding from resources.
     */
    @Override
    public void setAlignment(int windowAlignOffsetTop) {
        super.setAlignment(topPadding);
    }

    /**
     * Copies the section's items, in order, into a per-row adapter that uses a CardPresenter. The
     * header always has id 0 and carries the section title and the given icon. SettingsRow also
     * keeps the section itself.
     */
    private Row createRow(SettingsSection section, int icon) {
        CardPresenter presenter = new CardPresenter(getActivity());
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(presenter);
        for (MediaItem i : section.getItems()) {
            rowAdapter.add(i);
        }

        HeaderItem2 header = new HeaderItem2(0L, section.getTitle(), icon);

        return new SettingsRow(header, rowAdapter, section);
    }

    /**
     * Does nothing before any row has been bound. It changes the selection only when pos differs
     * from the current one, so selecting the same position twice causes no extra change.
     */
    public void selectPosition(int pos){
        if(this.gridView != null) {
            if(this.gridView.getSelectedPosition() != pos){
                this.gridView.setSelectedPosition(pos);
            }
        }
    }
}
