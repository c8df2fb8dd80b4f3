/*
 * Shows deal sources as leanback rows, one row of deal cards per source, inside a
 * BrowseSupportFragment that reaches it through the MainFragmentAdapter. onCreate builds the row
 * adapter once, registers dealsObserver with DealRepository and tells the host its data is ready.
 * Each map the repository pushes goes to rebuildRows, which drops rows whose source is gone and
 * inserts rows for new sources in the repository's sorted order, leaving existing rows in place.
 * The row presenter records the grid of each row it binds, and focusFirstItem and
 * selectGridPosition act on that grid. onDestroy unregisters the observer.
 */
package team.anterra.player.browse;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.pages.DealRepository;
import team.anterra.player.pages.parser.DealOffer;
import team.anterra.player.pages.parser.PageData;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.ui.widgets.RowItem;
import team.anterra.player.cards.DealItem;
import team.anterra.player.leanback.BaseRowPresenter;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.leanback.CardPresenter;
import team.halva.android.stb.tvplayerplus.release.R;

public class DealsRowsFragment extends RowsSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    
    /**
     * Card presenter shared by every row adapter built in rebuildRows; it is set in onCreate
     * before the observer is registered, so it is ready before any row is built.
     */
    PresenterSelector loader;


    /**
     * Horizontal grid of the row most recently bound by the row presenter; it stays null until a
     * row is bound, and while null focusFirstItem and selectGridPosition do nothing.
     */
    private HorizontalGridView gridView;

    private BrowseSupportFragment.MainFragmentAdapter mainAdapter = new BrowseSupportFragment.MainFragmentAdapter<RowsSupportFragment>(this);
    public ArrayObjectAdapter rowsAdapter;
    private static String HEADER_ID_KEY="header_id";
    private static String HEADER_TITLE_KEY="header_title";

    /**
     * Empty means every source gets a row; otherwise only sources whose title matches it, ignoring
     * case, are added.
     */
    private String headerTitle = "";
    Observer<HashMap<Long, PageData>> dealsObserver= new Observer<HashMap<Long, PageData>>(){

        @Override
        public void onChanged(@Nullable HashMap<Long, PageData> longPageDataHashMap) {
            // Every repository update goes to rebuildRows, which does nothing for a null map.
            rebuildRows(longPageDataHashMap);
        }
    };

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainAdapter;
    }

    private int topPadding;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loader = new CardPresenter(getActivity());

        FragmentActivity activity = getActivity();
        // The title is read only when the header id key is present; newInstance always writes both
        // keys together.
        if (getArguments() != null && getArguments().containsKey(HEADER_ID_KEY)) {
            headerTitle = getArguments().getString(HEADER_TITLE_KEY);
        }

        topPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);

        // Built once per instance, and the observer is registered in the same branch so it is
        // added only once; observeForever keeps it registered until onDestroy removes it.
        if(rowsAdapter==null) {
            rowsAdapter = new ArrayObjectAdapter(new BaseRowPresenter(){
                @Override
                protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
                    super.onBindRowViewHolder(holder, item);
                    gridView =  ((ListRowPresenter.ViewHolder)holder).getGridView();
                }
            });
            setAdapter(rowsAdapter);
            DealRepository.getInstance(activity).observeForever(dealsObserver);
        }
        // Tells a hosting BrowseSupportFragment the rows can be shown; skipped when no host is
        // attached yet.
        if(getMainFragmentAdapter()!=null && getMainFragmentAdapter().getFragmentHost()!=null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }



        setOnItemViewClickedListener(new ItemClickHandler(getActivity()));
    }

    @Override
    public void onDestroy() {
        DealRepository.getInstance(getActivity()).removeObserver(dealsObserver);
        super.onDestroy();
    }

    @Override
    public void setAlignment(int windowAlignOffsetTopPercent) {
        // Ignores the percentage passed in and aligns rows with topPadding, the pixel offset read
        // from resources in onCreate.
        super.setAlignment(topPadding);
    }

    public void focusFirstItem(){
        if(gridView!=null&& this.isAdded()){
            // Selects the first row, then gives focus to its view if that view is laid out.
            setSelectedPosition(0);
            if(getVerticalGridView()!=null && getVerticalGridView().getChildAt(0)!=null){
                getVerticalGridView().getChildAt(0).requestFocus();
            }
        }
    }


    public static DealsRowsFragment newInstance(HeaderItem item) {
        DealsRowsFragment rowsFragment = new DealsRowsFragment();
        Bundle args = new Bundle();
        // The long header id is narrowed to int; onCreate only checks that this key exists before
        // reading the title.
        args.putInt(HEADER_ID_KEY, (int)item.getId());
        args.putString(HEADER_TITLE_KEY, item.getName());
        rowsFragment.setArguments(args);

        return rowsFragment;
    }
    /**
     * Reconciles rowsAdapter with the latest map keyed by source id: removes stale rows, inserts
     * rows for new sources in sorted order, then refreshes every row. Rows already present keep
     * their card adapters, so their cards are not rebuilt here.
     */
    private void rebuildRows(HashMap<Long, PageData> listDealPage){
        if(listDealPage != null && rowsAdapter != null) {
            // r advances only when nothing is removed, since removeItems moves the next row into
            // slot r; rows with a negative id are never removed.
            for (int r = 0; r < rowsAdapter.size();) {
                if(((RowItem) rowsAdapter.get(r)).getId()>=0 && !listDealPage.containsKey(((RowItem) rowsAdapter.get(r)).getId())){
                    rowsAdapter.removeItems(r, 1);
                }else{
                    r++;
                }
            }

            // Maps each remaining row's id to its current index so sorted sources can be matched
            // to rows.
            HashMap<Long, Integer> existsRows = new HashMap<Long, Integer>();
            for (int r = 0; r < rowsAdapter.size(); r++) {
                existsRows.put(((RowItem) rowsAdapter.get(r)).getId(), r);
            }

            ArrayList<PageData> sortedList = DealRepository.getSortedSources(getActivity(), listDealPage);
            if (sortedList != null) {
                //On separe les resultats entre ceux qui existent deja
                //Et ceux qu'il faut ajouter
                int[] indexalreadyInserted = new int[sortedList.size()];
                // Entry i holds the adapter index of sorted source i if it already has a row, or
                // -1 when a row must be created.
                for (int i = 0; i < sortedList.size(); ++i) {
                    Long id = sortedList.get(i).source.id;
                    if (existsRows.containsKey(id)) {
                        indexalreadyInserted[i] = existsRows.get(id);
                    } else {
                        indexalreadyInserted[i] = -1;
                    }
                }


                int position = 0;
                // Example: rows with ids 5 and 7 and sorted ids 3, 5, 9, 7 give indexes -1, 0, -1,
                // 1. Source 3 goes in at 0 and bumps the others to 1 and 2, source 5 sets position
                // to 2, and source 9 goes in at 2 and bumps 7 to 3, leaving rows 3, 5, 9, 7.
                for (int i = 0; i < sortedList.size(); ++i) {
                    if (indexalreadyInserted[i] == -1) {
                        PageData pageData = sortedList.get(i);
                        ArrayObjectAdapter rowDeal = new ArrayObjectAdapter(loader);
                        if (pageData.cards != null) {
                            ArrayList<DealItem> bunchOf4 = new ArrayList<>();
                            for (DealOffer offer : pageData.cards) {
                                bunchOf4.add(new DealItem(offer));
                            }
                            rowDeal.addAll(0, bunchOf4);
                        }
                        if(headerTitle.isEmpty() || headerTitle.equalsIgnoreCase(pageData.title)) {
                            // Appends when position is at the end, so the indexed add stays
                            // within bounds.
                            if (rowsAdapter.size() > position) {
                                // Cloud icon for source type DO, manual icon for any other type.
                                rowsAdapter.add(position, new RowItem(new HeaderItem2(pageData.source.id, pageData.title, pageData.faviconUrl, (pageData.source.type.equals("DO") ? R.drawable.ic_menu_deals_cloud : R.drawable.ic_menu_deals_manual)), rowDeal, 2, 15));
                            } else {
                                rowsAdapter.add(new RowItem(new HeaderItem2(pageData.source.id, pageData.title, pageData.faviconUrl, (pageData.source.type.equals("DO") ? R.drawable.ic_menu_deals_cloud : R.drawable.ic_menu_deals_manual)), rowDeal, 2, 15));
                            }
                            // Each insert pushes every later existing row down one, so their
                            // recorded indexes are bumped to keep pointing at the right rows.
                            for (int j = i + 1; j < sortedList.size(); ++j) {
                                if (indexalreadyInserted[j] > -1) {
                                    indexalreadyInserted[j]++;
                                }
                            }
                            position++;
                        }
                    } else {
                        // A new source that follows an existing one in sorted order is placed
                        // directly below it.
                        position = indexalreadyInserted[i];
                        position++;
                    }
                }
            }
            //Et on affiche
            for (int i=0; i<rowsAdapter.size(); ++i) {
                ListRow row = (ListRow)rowsAdapter.get(i);
                if(row!=null) {
                    // Notifies every card of every row, so rows that kept their adapters still
                    // rebind their cards.
                    row.getAdapter().notifyItemRangeChanged(0, row.getAdapter().size());
                }
            }
            Log.w("~~~","End build");
        }
    }


    public void selectGridPosition(int position) {
       // Moves the selection only when it differs, and only in the grid of the most recently bound
       // row.
       if(gridView!=null && gridView.getSelectedPosition()!=position){
           gridView.setSelectedPosition(position);
       }
    }
}
