package team.anterra.player.details;

import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseGridView;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.details2.AbstractGridFragment;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.ChannelGridPresenter;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelWideFragment extends AbstractGridFragment {

    private ArrayObjectAdapter channelAdapter;
    private ChannelGridPresenter gridPresenter;

    /**
     * Last MediaItem reported by the selection listener; null until a selection arrives.
     */
    MediaItem selectedChannel;

    public MediaItem getSelectedChannel() {
        return selectedChannel;
    }

    public ChannelWideFragment() {


    }

    private void populateItems() {
        ArrayList<Object> allItems = new ArrayList<>();
        // Builds 40 items whose numbers are 1-based, so x = 0 becomes channel 1.
        for ( int x = 0; x < 40; x++ ) {
            MediaItem mediaItem = new MediaItem(MediaItem.ItemType.CHANNEL_WIDE);
            mediaItem.setCaption(getArguments().getString("caption"));
            mediaItem.setNumber(x+1);
            allItems.add(mediaItem);
        }
        channelAdapter.addAll(0, allItems);

    }

    private void setupGrid() {
        gridPresenter = new ChannelGridPresenter(2);

        // One column, so each row holds a single wide card.
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);



        CardPresenter cardPresenter = new CardPresenter(getActivity());


        setAdapter(channelAdapter = new ArrayObjectAdapter(cardPresenter));


            // The click ignores which card was clicked and requires the host activity to be an
            // ActivityMain; the interface fragment is removed before live playback starts.
            setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                          RowPresenter.ViewHolder rowViewHolder, Row row) {
                    ActivityMain activityMain = (ActivityMain) getActivity();
                    activityMain.removeTvInterfaceFragment(false, true);

                    activityMain.playVideoLive();

                }
            });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {



                // Items that are not MediaItem leave the previous selection in place.
                if (item!=null) {
                    if (item instanceof MediaItem) {
                        selectedChannel = (MediaItem)item;

                    }
                }
            }
        });


    }

    /**
     * Returns true only when it moves the selection: at the last card, index size - 1 (39 with 40
     * items), it jumps to 0. Anywhere else, or with no grid view, it returns false and changes
     * nothing.
     */
    public boolean wrapToFirst() {
        BaseGridView gridView = getGridView();
        if (gridView!=null) {
            int pos = gridView.getSelectedPosition();
            if (pos>=channelAdapter.size()-1) {
                gridView.setSelectedPosition(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Selects the last card when the list is non-empty and returns the grid view, which is null
     * when no view exists yet.
     */
    public View scrollToLast() {
        BaseGridView gridView = getGridView();
        if (gridView!=null) {
            if (channelAdapter!=null && channelAdapter.size()>0) {
                gridView.setSelectedPosition(channelAdapter.size() - 1);
            }
        }
        return gridView;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // The adapter check keeps a second onCreate on the same instance from building the grid
        // again and duplicating the 40 items.
        if (channelAdapter == null) {
            setupGrid();
            populateItems();
            int arg = getArguments().getInt("init_channel",-1);
            // Only a position inside the adapter is applied, 0 to 39 for 40 items; the default -1
            // leaves the selection alone.
            if (arg>-1 && arg<getAdapter().size()) {
                setSelectedPosition(arg, false);
            }
        }
        // The host is notified on every onCreate, including when the grid was already built.
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // gridPadding is one card logo height plus one item margin; twice this value is passed to
        // setupGridAlignment below.
        final int gridPadding =  getResources().getDimensionPixelOffset(R.dimen.card_base_logo_height)
                +  getResources().getDimensionPixelOffset(R.dimen.card_base_vertical_item_margin);;
        setGridTopOffset(getResources().getDimensionPixelOffset(R.dimen.abstract_grid_top_padding));
        setCustomPadding(getResources().getDimensionPixelOffset(R.dimen.correct_grid_channel_wide_padding));
        BaseGridView gv = getGridView();
        if (gv!=null) {
            // The same item margin is used as the vertical gap between rows.
            final int p1 = getResources().getDimensionPixelOffset(R.dimen.card_base_vertical_item_margin);
            gv.setVerticalMargin(p1);
        }
        setupGridAlignment(gridPadding*2, 2);

    }


}
