/*
 * Shows movie sources as leanback rows of movie cards, hosted by a BrowseSupportFragment through
 * the MainFragmentAdapter. onCreate reads the player flag and the optional header from the
 * arguments, builds the row adapter once and registers one or both observers with MovieRepository
 * depending on the header id. rowsObserver feeds rebuildRows, which drops rows of vanished sources
 * and inserts new ones in the repository's sorted order. summaryObserver feeds logRowCounts, which
 * only drops stale rows and logs sizes. focusFirstItem and selectGridPosition act on the grid
 * recorded when a row is bound, and onDestroy removes both observers.
 */
package team.anterra.player.browse;

import android.arch.lifecycle.Observer;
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
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.anterra.player.movie.MovieRepository;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.movie.card.MovieSource;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.ui.widgets.RowItem;
import team.anterra.player.cards.FlaggedItem;
import team.anterra.player.leanback.BaseRowPresenter;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.leanback.CardPresenter;
import team.halva.android.stb.tvplayerplus.release.R;

public class MovieRowsFragment extends RowsSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    
    /**
     * Card presenter shared by all row adapters; its activated flag is copied from ActivityMain
     * when the fragment is created.
     */
    CardPresenter loader;
    /**
     * Passed to the click handler; false unless the arguments set player_activate.
     */
    private boolean playerActivate = false;
    /**
     * Stays -1 when no header was given, and in that case both observers are registered.
     */
    private int headerId = -1;
    /**
     * Empty means every source gets a row; otherwise only sources whose title matches it, ignoring
     * case, are added.
     */
    private String headerTitle = "";
    /**
     * Activity captured in onCreate and used for every repository call, so the observers are
     * registered and removed through the same context.
     */
    private Context context = null;
    private static String HEADER_ID_KEY = "header_id";
    private static String HEADER_TITLE_KEY = "header_title";

    /**
     * Grid of the row most recently bound by the row presenter; it stays null until a row is
     * bound, and while null the focus and selection methods do nothing.
     */
    private HorizontalGridView gridView;
    public ArrayObjectAdapter rowsAdapter;


    /**
     * Full update path: rebuilds rows from each map the repository pushes.
     */
    Observer<HashMap<Long, MovieSource>> rowsObserver= map->{
        rebuildRows(map);
    };

    /**
     * Update path that only removes stale rows and logs counts; it never adds rows.
     */
    Observer<HashMap<Long, MovieSource>> summaryObserver= map->{
       logRowCounts(map);
    };


    private BrowseSupportFragment.MainFragmentAdapter mainAdapter = new BrowseSupportFragment.MainFragmentAdapter<RowsSupportFragment>(this);

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainAdapter;
    }

    /**
     * Writes no header keys, so headerId stays -1 and headerTitle stays empty, and every source is
     * shown.
     */
    public static MovieRowsFragment newInstance(boolean playerActivate) {
        MovieRowsFragment rowsFragment = new MovieRowsFragment();
        Bundle args = new Bundle();
        args.putBoolean("player_activate", playerActivate);
        rowsFragment.setArguments(args);
        return rowsFragment;
    }

    private int topPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loader = new CardPresenter(getActivity());

        ActivityMain mainActivity = (ActivityMain) getActivity();
        loader.activated = ActivityMain.isActivated();

        context = getActivity();
        if(getArguments() != null) {
            // getBoolean gives false when the key is absent.
            playerActivate = getArguments().getBoolean("player_activate");
            if(getArguments().containsKey(HEADER_ID_KEY)){
                headerId = getArguments().getInt(HEADER_ID_KEY);
                headerTitle = getArguments().getString(HEADER_TITLE_KEY);
            }
        }


        topPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);

        // Guarded so a repeated onCreate on the same instance neither rebuilds the adapter nor
        // registers the observers twice. observeForever keeps them registered until onDestroy
        // removes them.
        if(rowsAdapter==null) {
            rowsAdapter = new ArrayObjectAdapter(new BaseRowPresenter(){
                @Override
                protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
                    super.onBindRowViewHolder(holder, item);
                    gridView =  ((ListRowPresenter.ViewHolder)holder).getGridView();
                }
            });
            setAdapter(rowsAdapter);
            // Headers 42 and 41 each observe one kind of update, any other header observes both
            if( headerId==42) {
                MovieRepository.getInstance(context).observeForever(summaryObserver);
            }else if (headerId==41){
                MovieRepository.getInstance(context).observeForever(rowsObserver);
            }else{
                MovieRepository.getInstance(context).observeForever(rowsObserver);
                MovieRepository.getInstance(context).observeForever(summaryObserver);
            }
        }
        // Tells a hosting BrowseSupportFragment the rows can be shown; skipped when no host is
        // attached yet.
        if(getMainFragmentAdapter()!=null && getMainFragmentAdapter().getFragmentHost()!=null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
        
        // The click handler receives the player flag read from the arguments.
        setOnItemViewClickedListener(new ItemClickHandler(getActivity(), playerActivate));
    }

    @Override
    public void onDestroy() {
        // Both observers are removed here, whichever of them onCreate registered.
        MovieRepository.getInstance(context).removeObserver(rowsObserver);
        MovieRepository.getInstance(context).removeObserver(summaryObserver);
        super.onDestroy();
    }


    @Override
    public void setAlignment(int windowAlignOffsetTopPercent) {
        // Ignores the percentage passed in and aligns rows with topPadding, the pixel offset read
        // in onCreate.
        super.setAlignment(topPadding);
    }


    public void focusFirstItem(){
        if(gridView!=null && this.isAdded()){
            setSelectedPosition(0);
            if(getVerticalGridView()!=null && getVerticalGridView().getChildAt(0)!=null){
                getVerticalGridView().getChildAt(0).requestFocus();
            }
        }
    }

    /**
     * Like the one-argument factory, but also stores the header id, narrowed to int, and the
     * title; onCreate uses the id to choose observers and the title to filter rows.
     */
    public static Fragment newInstance(boolean player_activate, HeaderItem item) {
        Fragment movieRowsFragment = new MovieRowsFragment();
        Bundle args = new Bundle();
        args.putBoolean("player_activate", player_activate);
        args.putInt(HEADER_ID_KEY, (int)item.getId());
        args.putString(HEADER_TITLE_KEY, item.getName());
        movieRowsFragment.setArguments(args);
        return movieRowsFragment;
    }
    
    /**
     * Same reconciliation as the deals rows, keyed by the source owner's id: stale rows are
     * removed, new sources are inserted in sorted order, and rows already present keep their
     * adapters.
     */
    private void rebuildRows(HashMap<Long, MovieSource> listMoviePage){
        if(listMoviePage != null && rowsAdapter != null) {
            // r advances only when nothing is removed, since removeItems moves the next row into
            // slot r; rows with a negative id are always kept.
            for (int r = 0; r < rowsAdapter.size();) {
                if(((RowItem) rowsAdapter.get(r)).getId()>=0 && !listMoviePage.containsKey(((RowItem) rowsAdapter.get(r)).getId())){
                    rowsAdapter.removeItems(r, 1);
                }else{
                    r++;
                }
            }

            HashMap<Long, Integer> existsRows = new HashMap<Long, Integer>();
            for (int r = 0; r < rowsAdapter.size(); r++) {
                existsRows.put(((RowItem) rowsAdapter.get(r)).getId(), r);
            }

            Log.w("~~~","RowsAdapter data film " + listMoviePage.size());
            ArrayList<MovieSource> sortedList = MovieRepository.getSortedSources(context, listMoviePage);
            if(sortedList!=null) {
                Log.w("~~~","RowsAdapter sortedList film " + sortedList.size());
                //On separe les resultats entre ceux qui existent deja
                //Et ceux qu'il faut ajouter
                int[] indexalreadyInserted = new int[sortedList.size()];
                int position =0;
                // Entry i is the row index of sorted source i, or -1 if that source still needs a
                // row.
                for (int i=0;i<sortedList.size(); ++i) {
                    Long id = sortedList.get(i).owner.id;
                    if (existsRows.containsKey(id)) {
                        indexalreadyInserted[i] = existsRows.get(id);
                    }else{
                        indexalreadyInserted[i] = -1;
                    }
                }

                // Example: existing ids 5 and 7 with sorted ids 3, 5, 9, 7 give indexes -1, 0, -1,
                // 1. Source 3 is added at 0, source 5 moves position to 2, source 9 is added at 2,
                // and source 7 ends at index 3.
                for (int i=0;i<sortedList.size(); ++i) {
                    if(indexalreadyInserted[i]==-1){
                        MovieSource movieSource=sortedList.get(i);
                        ArrayObjectAdapter rowMovie = new ArrayObjectAdapter(loader);
                        if(movieSource.cards!=null) {
                            ArrayList<FlaggedItem> bunchOf4 = new ArrayList<>();
                            for (MovieCard card : movieSource.cards) {
                                bunchOf4.add(new FlaggedItem(card));
                            }
                            rowMovie.addAll(0, bunchOf4);
                        }
                        if(headerTitle.isEmpty() || headerTitle.equalsIgnoreCase(movieSource.title)) {
                            // Math.min clamps the index to the end, so an insert past the last row
                            // becomes an append; the cloud icon is used for owner type FO and the
                            // manual icon otherwise.
                            rowsAdapter.add(Math.min(position, rowsAdapter.size()), new RowItem(new HeaderItem2(movieSource.owner.id, movieSource.title, movieSource.faviconUrl, (movieSource.owner.type.equals("FO") ? R.drawable.ic_menu_movie_cloud : R.drawable.ic_menu_movie_manual)), rowMovie, 2, Integer.MAX_VALUE));
                        }
                        // Runs for every new source, adding one to the recorded index of each
                        // later source that already has a row.
                        for (int j=i+1; j<sortedList.size(); ++j) {
                            if (indexalreadyInserted[j] > -1) {
                                indexalreadyInserted[j]++;
                            }
                        }
                        position++;
                    }else{

                        // A new source that follows an existing one in sorted order is placed
                        // directly below it.
                        position=indexalreadyInserted[i];
                        position++;

                    }


                }

            }
            

            //Et on affiche
            for (int i=0; i<rowsAdapter.size(); ++i) {
                ListRow row = (ListRow)rowsAdapter.get(i);
                if(row!=null) {
                    // Notifies every card of every row, so rows that kept their adapters also
                    // rebind.
                    row.getAdapter().notifyItemRangeChanged(0, row.getAdapter().size());
                }
            }

            Log.w("~~~","RowsAdapter End build " + rowsAdapter.size());
        }
    }

    /**
     * Uses the same stale-row removal as rebuildRows, then logs the map and adapter sizes; it
     * neither creates nor reorders rows, so with header 42 rows are only ever removed.
     */
    private void logRowCounts(HashMap<Long, MovieSource> listMoviePage){
        if(listMoviePage != null && rowsAdapter != null) {
            for (int r = 0; r < rowsAdapter.size();) {
                if(((RowItem) rowsAdapter.get(r)).getId()>=0 && !listMoviePage.containsKey(((RowItem) rowsAdapter.get(r)).getId())){
                    rowsAdapter.removeItems(r, 1);
                }else{
                    r++;
                }
            }

            HashMap<Long, Integer> existsRows = new HashMap<Long, Integer>();
            for (int r = 0; r < rowsAdapter.size(); r++) {
                existsRows.put(((RowItem) rowsAdapter.get(r)).getId(), r);
            }

            Log.w("~~~","RowsAdapter data film " + listMoviePage.size());
            Log.w("~~~","RowsAdapter End build " + rowsAdapter.size());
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
