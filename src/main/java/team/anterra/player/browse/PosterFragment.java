/*
 * Shows application rows on a leanback browse screen and keeps them in step with two shared live
 * data sources. Rows with non-negative ids come from the app source map through rebuildRows, and
 * rows with negative ids come from the installed-apps list through applyAppInfo. onCreate creates
 * the row adapter once. Then, depending on the header id and the config flags, it registers one or
 * both observers with observeForever, so they stay attached until onDestroy removes them. A
 * non-empty header title limits which rows get inserted.
 */
package team.anterra.player.browse;

import android.arch.lifecycle.Observer;
import android.content.Context;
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
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.applications.installed.InstalledAppsLiveData;
import team.anterra.player.applications.recommended.AppSource;
import team.anterra.player.cards.ActionItem;
import team.anterra.player.cards.AppInfo;
import team.anterra.player.leanback.BaseRowPresenter;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.ui.widgets.RowItem;
import team.halva.android.stb.tvplayerplus.release.R;

public class PosterFragment extends RowsSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider
{
    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static String HEADER_ID_KEY = "header_id";
    private static String HEADER_TITLE_KEY = "header_title";

    /**
     * Presenter for every card in every row this fragment creates.
     */
    PresenterSelector cardPresenter;
    /**
     * Grid of the row most recently bound; stays null until a row is bound.
     */
    private HorizontalGridView gridView;
    private int topPadding;
    private int headerId = -1;
    /**
     * When empty, every row is inserted; otherwise rows are filtered by their title as they are
     * inserted.
     */
    private String headerTitle = "";
    public ArrayObjectAdapter rowsAdapter;
    private Context context = null;


    public void focusFirstItem () {
        if(gridView!=null && isAdded()) {
            setSelectedPosition(0);
            if(getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null)
                getVerticalGridView().getChildAt(0).requestFocus();
        }

    }

    private BrowseSupportFragment.MainFragmentAdapter mainAdapter = new BrowseSupportFragment.MainFragmentAdapter<PosterFragment>(
            PosterFragment.this);

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return this.mainAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        cardPresenter = new CardPresenter(getActivity());
        context = getActivity();
        if(getArguments()!= null){
            if (getArguments().containsKey(HEADER_ID_KEY)) {
                headerId=getArguments().getInt(HEADER_ID_KEY);
                headerTitle=getArguments().getString(HEADER_TITLE_KEY);
            }
        }

        topPadding=getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);

        // Observers are registered together with the adapter, so only on the first onCreate of
        // this instance.
        if(rowsAdapter == null) {
            setAdapter(
                    rowsAdapter = new ArrayObjectAdapter(
                            new BaseRowPresenter() {
                                @Override
                                protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                                    super.onBindRowViewHolder(vh,item);
                                    gridView = ((ListRowPresenter.ViewHolder)vh).getGridView();
                                }
                            }));

            // Header 21 gets only the app source rows and 22 only the installed-app rows; any
            // other id gets both, each still gated by its config flags.
            if (headerId == 21){
                if (AppConfig.isAppsEnabled()) {
                    // observeForever is not tied to the fragment lifecycle and delivers the
                    // current value at once if one is set, so rebuildRows can run here before the
                    // host is notified.
                    AppFilter.getInstance(context).observeForever(appSourcesObserver);
                }
            }
            else if (headerId == 22){
                if (AppConfig.isAppsRecommendedEnabled() && AppPreferences.isShowApp(context)) {
                    InstalledAppsLiveData.getInstance(context).observeForever(appInfoObserver);
                }
            }
            else {
                if (AppConfig.isAppsEnabled()) {
                    AppFilter.getInstance(context).observeForever(appSourcesObserver);
                }
                if (AppConfig.isAppsRecommendedEnabled() && AppPreferences.isShowApp(context)){
                    InstalledAppsLiveData.getInstance(context).observeForever(appInfoObserver);
                }
            }
        }


        // Tell the host that the rows are ready.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

        setOnItemViewClickedListener(
                new ItemClickHandler(getActivity()));
    }

    @Override
    public void onDestroy()
    {
        // Removal is gated only on the config flags; removing an observer that was never added has
        // no effect on a LiveData.
        if (AppConfig.isAppsEnabled()) {
            AppFilter.getInstance(context).removeObserver(appSourcesObserver);
        }
        if (AppConfig.isAppsRecommendedEnabled()) {
            InstalledAppsLiveData.getInstance(context).removeObserver(appInfoObserver);
        }
        super.onDestroy();
    }

    // Rows are always aligned to the fixed top padding.
    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
        super.setAlignment(topPadding );
    }

    public static PosterFragment newInstance(HeaderItem header){
        PosterFragment fragment = new PosterFragment();
        Bundle args = new Bundle();
        // The long header id is narrowed to int, so ids outside the int range are truncated.
        args.putInt(HEADER_ID_KEY,(int)header.getId());
        args.putString(HEADER_TITLE_KEY,header.getName());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every change of the app source map; rebuildRows ignores null values.
     */
    Observer<HashMap<Long,AppSource>> appSourcesObserver = new Observer<HashMap<Long, AppSource>>() {
        @Override
        public void onChanged(@Nullable HashMap<Long, AppSource> appSources) {
            rebuildRows(appSources);
        }
    };

    /**
     * Brings the rows in line with the source map in two passes: first it removes rows that are
     * gone or whose cards changed, then it walks the sorted sources and inserts each missing row
     * just after the last existing row seen before it.
     */
    private void rebuildRows(HashMap<Long,AppSource> appSources){
        if (appSources == null || rowsAdapter == null) {
            return;
        }
        // kick out not found
        for (int i =0; i<rowsAdapter.size();){
            RowItem row = (RowItem) rowsAdapter.get(i);
            long id = row.getId();
            // && binds tighter than ||. A row goes if its non-negative id is gone from the map, or
            // if its entry's items no longer match the row's cards, so it is built again below.
            if (id >=0 && !appSources.containsKey(id) || appSources.get(id)!=null && appSources.get(id).id == ((RowItem) rowsAdapter.get(i)).getHeaderItem().getId() && !matchesAdapter(appSources.get(id).getItems(), (ArrayObjectAdapter) ((RowItem) rowsAdapter.get(i)).getAdapter())) {
                // ROW TO DELETE
                rowsAdapter.removeItems(i, 1);
            } else {
                i++;
            }
        }

        // build indexes
        HashMap<Long,Integer> ids = new HashMap<>();
        for (int i =0; i<rowsAdapter.size();i++){
            // Maps each remaining row id to its position after the removals.
            ids.put(((RowItem) rowsAdapter.get(i)).getId(),i);
        }

        ArrayList<AppSource> sources = AppFilter.getSortedSources(getActivity(),appSources);

        if (sources!= null) {
            // nums[i] holds the current row position of the i-th sorted source, or -1 when that
            // source has no row yet.
            int[] nums = new int[sources.size()];

            for (int i = 0; i < sources.size(); i++) {
                AppSource s = sources.get(i);
                if (ids.containsKey(s.id)) {
                    nums[i]=ids.get(s.id);
                } else {
                    // ROW DOES NOT EXIST- ADD IT
                    nums[i]=-1;
                }
            }
            // Marks where the next new row goes, just after the most recent existing row; rows
            // [A,B] with sources sorted [A,X,B] give nums [0,-1,1], A sets last to 1, X is
            // inserted at 1 and B's position rises to 2, then B sets last to 3.
            int last = 0;

            for (int i = 0; i < sources.size(); i++) {

                if (nums[i]==-1){
                    // INSERT
                    AppSource s = sources.get(i);
                    ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
                    ArrayList<ActionItem> items = s.getItems();
                    if (items != null) {
                        adapter.addAll(0, items);
                    }
                    // we know where to insert
                    if (headerTitle.isEmpty() || headerTitle.equalsIgnoreCase(s.title)) {
                        // Appends when last is past the end; the header icon depends on whether
                        // the source is enabled.
                        if (rowsAdapter.size() > last) {
                            rowsAdapter.add(last, new RowItem(new HeaderItem2(s.id, s.title,s.faviconUrl,s.enabled?R.drawable.ic_menu_apps_operator:R.drawable.ic_menu_apps_user), adapter,2,15));
                        } else {
                            rowsAdapter.add(new RowItem(new HeaderItem2(s.id, s.title, s.faviconUrl, s.enabled ? R.drawable.ic_menu_apps_operator : R.drawable.ic_menu_apps_user), adapter, 2, 15));
                        }
                        // Every later source that already has a row was shifted down one place, so
                        // its recorded position is raised to match.
                        for (int j = i+1; j < sources.size();j++){
                           if (nums[j]>-1){
                               nums[j]++;
                           }
                        }
                        // Moving last past the new row makes a following new source land after it;
                        // a source filtered out by title changes neither last nor nums.
                        last++;
                    }
                }  else {
                    // row exists, continue after it
                    last = nums[i]+1;
                }
            }
        }
        // notify all rows
        for(int i = 0; i<rowsAdapter.size();i++){
            // Every row must be a ListRow; each one has all of its cards rebound after the
            // changes.
            ListRow row = (ListRow)rowsAdapter.get(i);
            if(row!=null){
                row.getAdapter().notifyItemRangeChanged(0,row.getAdapter().size());
            }
        }
    }

    /**
     * True only when both lists hold equal items in the same order, so two empty lists match;
     * items must not be null.
     */
    private boolean matchesAdapter(ArrayList<ActionItem> items, ArrayObjectAdapter recommendations_Adapter){
        if(items.size() != recommendations_Adapter.size()){
            return false;
        } else{
            for (int i = 0; i < items.size(); i++) {
                if(!items.get(i).equals(recommendations_Adapter.get(i))){
                    return false;
                }
            }
            return true;
        }



    }

    /**
     * Runs on every change of the installed-apps list; applyAppInfo ignores null values.
     */
    Observer<LongSparseArray<Pair<String,ArrayList<AppInfo>>>> appInfoObserver = new Observer<LongSparseArray<Pair<String,ArrayList<AppInfo>>>>() {
        @Override
        public void onChanged(@Nullable LongSparseArray<Pair<String,ArrayList<AppInfo>>> appInfoList) {
            applyAppInfo(appInfoList);
        }
    };

    /**
     * Updates device rows in place, adds rows for keys that have none, then removes device rows
     * whose key is missing or has no app list; only rows with negative ids count as device rows.
     */
    private void applyAppInfo(LongSparseArray<Pair<String,ArrayList<AppInfo>>> appsList) {
        if (rowsAdapter == null || appsList == null) return;

        HashSet<Long> foundSet = new HashSet<Long>();
        HashSet<Long> notFoundSet = new HashSet<Long>();
        for (int i =0; i<rowsAdapter.size();i++){
            RowItem row = (RowItem) rowsAdapter.get(i);
            long id = row.getId();
            if (id < 0) {
                // LongSparseArray.get returns null for a missing key, so a row without an entry
                // goes into notFoundSet.
                Pair<String,ArrayList<AppInfo>> p = appsList.get(id);

                if ( p!= null && p.second != null) {
                    ArrayObjectAdapter a = (ArrayObjectAdapter) row.getAdapter();
                    // Contents are replaced in place, so the row keeps its position and header.
                    a.clear();
                    a.addAll(0, p.second);
                    foundSet.add(id);
                } else {
                    notFoundSet.add(row.getId());
                }
            }
        }

            // ADD
            for (int i = 0; i<appsList.size();i++){
                long id = appsList.keyAt(i);
                // Keys already updated in place above get no new row.
                if (foundSet.contains(id)){
                    continue;
                }
                Pair <String,ArrayList<AppInfo>> p = appsList.get(id);


                ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
                if (p.second != null) {
                    adapter.addAll(0, p.second);
                }
                // Defaults to the end, and the loop moves it to just after the last device row
                // with a smaller id; with device rows -3 at 0 and -1 at 1, a new id -2 goes in at
                // 1, between them.
                int id2insert = rowsAdapter.size();
                // insert after the device rows with smaller ids
                for(int j=0; j<rowsAdapter.size();j++){
                    long pos_id=((ListRow)rowsAdapter.get(j)).getId();
                    if (pos_id<0 && id>pos_id){
                        id2insert=j+1;
                    }
                }

                // Inserted only when the title is empty, names this row, or is the
                // device-applications title.
                if(headerTitle.isEmpty() || headerTitle.equalsIgnoreCase(p.first) || headerTitle.equalsIgnoreCase(context.getString(R.string.applications_device)))
                    rowsAdapter.add(id2insert,new RowItem(new HeaderItem2(id,p.first, R.drawable.ic_menu_apps_device),adapter,2, 15));
            }
            // REMOVE
            for (int i =0; i<rowsAdapter.size();i++){
                ListRow row = (ListRow) rowsAdapter.get(i);
               if (notFoundSet.contains(row.getId())) {
                    rowsAdapter.removeItems(i, 1);
                    // i steps back so that the row shifted into position i is checked as well.
                    i--;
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
