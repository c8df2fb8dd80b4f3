/*
 * Builds one channel row for a leanback browse screen and hosts it as a rows fragment. newInstance
 * packs a header id, a header title and a player flag into the arguments. onCreate reads them,
 * creates the row adapter, fills it through buildRows from the shared channel list, then tells the
 * browse host the data is ready and installs the click handler. The row presenter records the grid
 * of the row it last bound, and focusFirstItem and selectGridPosition act on that grid. Both do
 * nothing until a row has been bound.
 */
package team.anterra.player.browse;

import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.cards.ChannelAction;
import team.anterra.player.cards.ChannelCardItem;
import team.anterra.player.leanback.BaseRowPresenter;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.ui.widgets.RowItem;
import team.halva.android.stb.tvplayerplus.release.R;

public class CardFragment extends RowsSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider
{
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static String HEADER_ID_KEY = "header_id";
    private static String HEADER_TITLE_KEY = "header_title";

    CardPresenter cardPresenter;
    /**
     * Grid of the row most recently bound by the row presenter; stays null until a row is bound.
     */
    private HorizontalGridView gridView;
    private int topPadding;
    /**
     * Stays -1, and the title stays empty, when the arguments carry no header.
     */
    private int headerId = -1;
    private String headerTitle = "";
    /**
     * Handed to the click handler; comes from the player_activate argument and is false without
     * arguments.
     */
    private boolean playerActivate= false;
    public ArrayObjectAdapter rowsAdapter;
    private Context context = null;




    /**
     * Selects the first row and focuses the first child of the vertical grid if one is laid out;
     * nothing happens while no row is bound or the fragment is detached.
     */
    public void focusFirstItem () {
        if(gridView !=null && isAdded()) {
            setSelectedPosition(0);
            if(getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null)
                getVerticalGridView().getChildAt(0).requestFocus();
        }

    }

    /**
     * Created once per fragment and returned by every getMainFragmentAdapter call, so the host
     * always gets the same adapter.
     */
    private BrowseSupportFragment.MainFragmentAdapter mainAdapter = new BrowseSupportFragment.MainFragmentAdapter<CardFragment>(
            CardFragment.this);

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return this.mainAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host activity must be an ActivityMain or the cast below fails; its activated state
        // is copied to the card presenter only here.
        cardPresenter=new CardPresenter(getActivity());
        ActivityMain am = (ActivityMain)getActivity();
        cardPresenter.activated=am.isActivated();
        context = getActivity();
        if(getArguments()!= null){
            playerActivate = getArguments().getBoolean("player_activate");
            if (getArguments().containsKey(HEADER_ID_KEY)) {
                headerId = getArguments().getInt(HEADER_ID_KEY);
                headerTitle = getArguments().getString(HEADER_TITLE_KEY);
            }
        }

        // Read only here, so a setAlignment call made before onCreate would pass 0.
        topPadding=getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);

        // Rows are built only while the adapter is unset, so a repeated onCreate on the same
        // instance keeps the existing rows.
        if(rowsAdapter == null) {
            setAdapter(
                    rowsAdapter = new ArrayObjectAdapter(
                            new BaseRowPresenter() {
                                @Override
                                protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                                    super.onBindRowViewHolder(vh,item);
                                    // Each bind overwrites gridView, so it always points at the
                                    // grid of the last bound row.
                                    gridView = ((ListRowPresenter.ViewHolder)vh).getGridView();
                                }
                            }));


            if (headerId == 81){
                buildRows();
            }  else {
                buildRows();
            }


        }


        // Tell the host that the rows are ready.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

        setOnItemViewClickedListener(
                new ItemClickHandler(getActivity(),playerActivate));
    }

    // Rows are always aligned to the fixed top padding.
    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
        super.setAlignment(topPadding);
    }

    public static Fragment newInstance(boolean isCard,  HeaderItem header){
        Fragment fragment = new CardFragment();
        Bundle args = new Bundle();

        args.putBoolean("player_activate", isCard);
        // The long header id is narrowed to int, so ids outside the int range are truncated.
        args.putInt(HEADER_ID_KEY,(int)header.getId());
        args.putString(HEADER_TITLE_KEY,header.getName());
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Collects either group cards or channel actions into one list, then adds a row only when the
     * header title is one of two collection titles.
     */
    private void buildRows() {

        String by_bouquet_channels = context.getString(R.string.collections);
        String by_channel_name = context.getString(R.string.by_channel);
        String channels_by_channels = context.getString(R.string.channels_all);

        ChannelListLiveData2 clData = ChannelListLiveData2.getInstance();

        ArrayList<Object> items = new ArrayList<>();

            // Used only when there are no groups.
            ArrayList<Channel2> listTVchs = clData.getEnabledChannels();

            ArrayList<String> bc = clData.getChannelValues(2, "");
            if(!bc.isEmpty()) {
                for (String groupName : bc) {
                    items.add(new ChannelCardItem(groupName, R.drawable.ic_menu_channels_group));
                }
                // Inserted at the front after the loop, so the all-channels card always comes
                // first.
                items.add(0, new ChannelCardItem(channels_by_channels, R.drawable.ic_menu_channels));
            } else{
                // no groups: show the first channels
                for (int i = 0; i < listTVchs.size() && i <=5; i++){
                    // i runs from 0 to 5, so at most six channels are shown; with ten enabled
                    // channels this gives six actions plus the leading all-channels action, seven
                    // items in all.
                    items.add(new ChannelAction(listTVchs.get(i),true));
                }
                items.add(0, new ChannelAction(channels_by_channels));
            }

        // More than one item means at least one group or channel besides the leading all-channels
        // entry; otherwise no row is added.
        if(items.size()>1) {
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
            adapter.addAll(0, items);
            // With any other header title the cards are built but no row is added.
            if (headerTitle.equalsIgnoreCase(context.getString(R.string.all_collections)) || headerTitle.equalsIgnoreCase(by_bouquet_channels+ " - " + by_channel_name)) {
                rowsAdapter.add(rowsAdapter.size(), new RowItem(new HeaderItem2(clData.getCurrentIndex(), by_bouquet_channels + " - " + by_channel_name, R.drawable.ic_menu_collections_bychannel), adapter, 2, Integer.MAX_VALUE));
            }
            // Notify all rows
            for(int i = 0; i<rowsAdapter.size();i++){
                // Every row must be a ListRow; each one has all of its cards rebound, not only the
                // new row.
                ListRow row = (ListRow)rowsAdapter.get(i);
                if(row!=null){
                    row.getAdapter().notifyItemRangeChanged(0,row.getAdapter().size());
                }
            }
        }
    }



    /**
     * The selection moves only when it differs, so repeated calls with the same position do not
     * reselect.
     */
    public void selectGridPosition(int position){
        if (gridView!=null && gridView.getSelectedPosition()!=position) {
            gridView.setSelectedPosition(position);
        }
    }

}
