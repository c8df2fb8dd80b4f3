/*
 * Shows a one-column grid of channel cards inside a browse screen and turns selection, clicks and
 * D-pad keys into playback, menu and overlay actions on the main activity. onCreate reads the list
 * type and names from the arguments, builds the presenters and adapter, and subscribes to either
 * the recent-channel list or the channel store. Each emission goes through reloadData into
 * refreshData, which picks the channels for the list type and diffs them into the adapter. When
 * the list comes out empty, a loader observer registered once drives the shared empty-state text.
 * The Up, Down and Back handlers return whether they consumed the key, and they use the scale of
 * the selected card's epg_more view to tell whether the channel action button is highlighted.
 */
package team.anterra.player.browse;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.DiffCallback;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.SourceDatabase;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.controllers.RecentChannels;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.cards.settings.ActionListenerHost;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.details.GuidedActionFragment;
import team.anterra.player.details.MainTvBrowseFragment;
import team.anterra.player.details2.AbstractGridFragment;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.ChannelGridPresenter;
import team.anterra.player.util.CornerHelper;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelGridFragment extends AbstractGridFragment {
    private ChannelGridPresenter gridPresenter;
    private ArrayObjectAdapter rowAdapter;
    /**
     * Chooses the channel source in refreshData: 0 recent channels, 1 enabled channels, 5 the
     * source named by listName, 9 local channels, and 2 to 4 or 6 to 8 a lookup by type with
     * listName and subListName; any other value leaves the list empty.
     */
    public int listType;
    public String listName;
    public String subListName;
    CardPresenter channelPresenter;
    /**
     * Row asked for through the init_channel argument, or the current channel index in
     * onViewCreated; -1 means no row.
     */
    private int initialPosition = 0;
    /**
     * Row still waiting to be selected until reloadData finds the adapter large enough, then reset
     * to -1. Example: init_channel 5 stays pending while the adapter holds 3 rows, and is selected
     * once a later reload yields 6 or more rows.
     */
    private int pendingPosition = -1;
    /**
     * refreshData runs on every data change, so this flag keeps the loader observer to one
     * registration per fragment instance.
     */
    private boolean loaderObserved = false;
    Handler handler = new Handler();
    MediaItem selectedItem;
    View selectedView;
    /**
     * Shows the activity's top overlay for the grid's selected position. It is posted 600 ms after
     * a selection change and removed before each repost, so during a fast scroll only the last
     * selection fires it. Nothing happens when interfaceMode is 1 or the fragment is no longer
     * added.
     */
    Runnable selectionRunnable = () -> {
        if (getActivity() != null && getActivity() instanceof ActivityMain
                && ((ActivityMain) getActivity()).interfaceMode != 1) {
            if (isAdded() && getGridView() != null) {
                ((ActivityMain)getActivity()).showTopOverlay(getGridView().getSelectedPosition());
            }
        }
    };

    Runnable noSourceRunnable;
    Runnable emptyRunnable;
    {
        // Posted with a one-second delay by the loader observer when nothing loaded and no source
        // exists; the observer removes it on each update, so a newer loading message is not
        // overwritten by a stale one.
        noSourceRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    TextView textView = getActivity().findViewById(R.id.text_empty);
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(getString(R.string.no_channel_source));
                    }
                }
            }
        };

        // Same delayed pattern as noSourceRunnable, used when sources exist but the list stayed
        // empty.
        emptyRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    TextView textView = getActivity().findViewById(R.id.text_empty);
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(getString(R.string.empty));
                    }
                }
            }
        };
    }
    /**
     * Variant without a sublist key; onCreate then sets subListName to an empty string.
     */
    public static ChannelGridFragment newInstance(int type, String uniqueName, int initialPos) {
        ChannelGridFragment f = new ChannelGridFragment();
        Bundle args = new Bundle();
        args.putInt("TYPElist", type);
        args.putString("list", uniqueName);
        args.putInt("init_channel",initialPos);
        f.setArguments(args);
        return f;
    }
    /**
     * Rebuilds the grid for listType from the channel store. It returns early before
     * setupPresenters has created the adapter, or while the fragment is not attached, because it
     * touches both the adapter and the activity's views.
     */
    private void refreshData(){
        if(rowAdapter == null || !isAdded() || isDetached() || isRemoving()){
            return;
        }
        channelPresenter.clear();
        Log.w("FragmentGridListChannel", "refreshData");
        ArrayList<MediaItem> list = new ArrayList<>();
        ArrayList<Channel2> virtualChannelsList = new ArrayList<>();
        switch (listType){
            case 0:
                // recently watched channels are filled separately
                refreshLastChannels(RecentChannels.getInstance().getValue());
                break;
            case 1:
                virtualChannelsList = ChannelListLiveData2.getInstance().getEnabledChannels();
                break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
                virtualChannelsList = ChannelListLiveData2.getInstance().getChannelsByTypeAndValue(listType,listName, subListName);
                break;
            case 5:
                virtualChannelsList = ChannelListLiveData2.getInstance().getChannelsBySource(listName);
                break;
            case 9:
                virtualChannelsList = ChannelListLiveData2.getInstance().getLocalChannels();
                break;
            default:
                break;
        }
        Log.w("FragmentGridListChannel", "refreshData virtualChannelsList=" + virtualChannelsList.size());

        // For type 0 this list is still empty after refreshLastChannels filled the adapter, so the
        // empty-state branch below runs as well; the loader observer then picks the text from the
        // adapter size.
        if(!virtualChannelsList.isEmpty()){
            if(getActivity() != null){
                getActivity().findViewById(R.id.text_empty).setVisibility(View.INVISIBLE);
            }
            // Builds the items from a copy of the returned list rather than walking the store's
            // list directly.
            ArrayList<Channel2> tmpList = new ArrayList<>(virtualChannelsList);
            for (Channel2 ch : tmpList) {
                list.add(new ChannelItem( ch));
            }
            // Items match by channel key; contents also compare the subtitle, so a changed
            // subtitle rebinds that card, while a moved channel is only moved.
            DiffCallback<MediaItem> diffCallback =
                    new DiffCallback<MediaItem>() {
                        @Override
                        public boolean areItemsTheSame(@NonNull MediaItem oldItem,@NonNull MediaItem newItem) {
                            return ((ChannelItem) oldItem).getChannel().getKey().equals(((ChannelItem) newItem).getChannel().getKey());
                        }

                        @Override
                        public boolean areContentsTheSame(
                                @NonNull MediaItem oldItem,@NonNull MediaItem newItem) {
                            return ((ChannelItem) oldItem).getChannel().getKey().equals(
                                    ((ChannelItem) newItem).getChannel().getKey())
                                    && ((ChannelItem) oldItem).getChannel().getSubtitle().equals(
                                    ((ChannelItem) newItem).getChannel().getSubtitle());
                        }
                    };
            rowAdapter.setItems(list,diffCallback);
            // Rebinds every row after the diff, so each card is bound again even when its key and
            // subtitle did not change.
            rowAdapter.notifyArrayItemRangeChanged(0, rowAdapter.size());
        }else{
            if(getActivity() != null){
                TextView textView = getActivity().findViewById(R.id.text_empty);
                textView.setVisibility(View.VISIBLE);
                // For a source list with no channels, starts loading that source only while none
                // of the three loader tags is running, so a load already under way is not started
                // twice.
                if(listType == 5 && !LoaderRegistry.getInstance().isRunning(ChannelWork.tagPrefix) &&
                        !LoaderRegistry.getInstance().isRunning("LoaderWork") && !LoaderRegistry.getInstance().isRunning("SourceCheckerWork")){
                    ChannelListLiveData2.getInstance().loadChannels(listName);
                }


                // The observer keeps the textView found in this first call; later refreshes reuse
                // the same single observer.
                if (!loaderObserved) {
                loaderObserved = true;
                LoaderRegistry.getInstance().observe(this, s -> {
                    // Drops any delayed message still waiting, so only the outcome of the newest
                    // update is shown.
                    handler.removeCallbacks(noSourceRunnable);
                    handler.removeCallbacks(emptyRunnable);
                    if (s != null) {
                        // A non-empty value with no rows shows the loading text; an empty value
                        // with no rows shows the no-source or empty text after one second; once
                        // rows exist the text is hidden.
                        if (!s.isEmpty() && rowAdapter.size() < 1) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(getString(R.string.loading));
                        } else if (s.isEmpty() && rowAdapter.size() < 1) {
                            textView.setVisibility(View.VISIBLE);
                            if (!SourceDatabase.hasSources(getActivity())) {
                                handler.postDelayed(noSourceRunnable, 1000L);
                            } else {
                                handler.postDelayed(emptyRunnable, 1000L);
                            }
                        } else {
                            textView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // A null value shows the no-source text only when the grid is empty and
                        // the database reports no sources; otherwise the text is hidden.
                        if (rowAdapter.size() < 1 && !SourceDatabase.hasSources(getActivity())) {
                            textView.setVisibility(View.VISIBLE);
                            handler.postDelayed(noSourceRunnable, 1000L);
                        } else {
                            textView.setVisibility(View.INVISIBLE);
                        }
                    }

                });
                }
            }
        }

    }
    /**
     * Creates the grid presenter with one column, the card presenter and the adapter, and wires
     * the click and selection listeners; onCreate calls it only while rowAdapter is null.
     */
    private void setupPresenters() {
        gridPresenter = new ChannelGridPresenter(2);
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);

        // Callback from the card presenter's own action, opening the channel menu for channel
        // items.
        ActionListenerHost.RowActionListener l = (presenter1, item1) -> {
            if(item1 instanceof ChannelItem) {
                showChannelMenu((ChannelItem)item1);
            }
        };
        channelPresenter = new CardPresenter(getActivity(),l);

        ActivityMain act = ((ActivityMain) getActivity());
        // The activation flag is copied once here; this class does not read it again on later
        // refreshes.
        channelPresenter.activated = ActivityMain.isActivated();
        rowAdapter = new ArrayObjectAdapter(channelPresenter);
        setAdapter(rowAdapter);

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof ChannelItem) {
                // When the card's epg_more view sits at the 1.1 scale set by handleUpKey, a click
                // opens the channel menu instead of playing. The comparison reads the current
                // scale, which reaches 1.1 only once the 100 ms animation has finished.
                if(selectedView.findViewById(R.id.epg_more).getScaleY() == 1.1f){
                    showChannelMenu((ChannelItem) item);
                }else {
                    final ChannelItem item1 = ((ChannelItem) item);
                    final ActivityMain act1 = ((ActivityMain) getActivity());
                    // Closes the TV interface and starts playback, then stores this list's type
                    // and names as the last channel list and shows the clock when the preference
                    // asks for it.
                    act1.removeTvInterfaceFragment(false,true);
                    act1.scheduleAspectHide();
                    act1.playChannel(item1.getChannel());
                    AppPreferences.setLastChannelType( getActivity(), listType,listName, subListName);
                    if(AppPreferences.isShowExtendedClockOnPlayer(getActivity())){
                        getActivity().findViewById(R.id.time_main).setVisibility(View.VISIBLE);
                    }
                }
                // Focus is cleared from the clicked card after either branch.
                itemViewHolder.view.clearFocus();
            }
        });
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if(item instanceof ChannelItem){
                // Kept for the key handlers and playSelectedChannel, which cast it back to
                // ChannelItem; only channel items are ever stored here.
                selectedItem = (ChannelItem) item;
                if(itemViewHolder != null){
                    selectedView = itemViewHolder.view;
                    handler.removeCallbacks(selectionRunnable);
                    handler.postDelayed(selectionRunnable, 600L);
                }

            }
        });
    }
    public void clearPresenterItems(){
        if(channelPresenter != null){
            channelPresenter.clear();
        }

    }
    public MediaItem getSelectedItem(){
        return selectedItem;
    }
    /**
     * Stores the list arguments for the poster screen, then hands the selected channel to the
     * activity's EPG handler.
     */
    public void playSelectedChannel(){
        ActivityPoster.setPendingArgs(listType,listName, subListName);
        if(getActivity() instanceof ActivityMain){
            final ActivityMain act = ((ActivityMain)getActivity());
            act.onEpgItemSelected(((ChannelItem) selectedItem));
        }
    }
    /**
     * Wraps the selection from the last row to the first and consumes the key. Example: with 10
     * rows, position 9 goes to 0; with an empty adapter the threshold is -1, so any position
     * counts as last. While the parent's search field has focus, Down also jumps to row 0. Focus
     * and the overlay are requested only while headers are hidden, so a visible header list keeps
     * its focus. In all other cases false lets normal navigation run.
     */
    public boolean handleDownKey(){
        VerticalGridView verticalGridView = getGridView();
        if(verticalGridView != null){
            if(verticalGridView.getSelectedPosition() >= rowAdapter.size() - 1){
                verticalGridView.setSelectedPosition(0);
                if(getParentFragment() instanceof MainTvBrowseFragment && !((MainTvBrowseFragment)getParentFragment()).isShowingHeaders()){
                    verticalGridView.requestFocus();
                    handler.removeCallbacks(selectionRunnable);
                    handler.postDelayed(selectionRunnable,  600L);
                }
                return true;

            }else if(getParentFragment() instanceof MainTvBrowseFragment && ((MainTvBrowseFragment)getParentFragment()).isSearchFocused()){
                verticalGridView.setSelectedPosition(0);
                if(!((MainTvBrowseFragment)getParentFragment()).isShowingHeaders()){
                    verticalGridView.requestFocus();
                    handler.removeCallbacks(selectionRunnable);
                    handler.postDelayed(selectionRunnable,  600L);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * With channel actions enabled this returns true: a highlighted epg_more is shrunk back to 0.9
     * with the brand colour, and otherwise the top content is hidden and the parent is told the
     * selection settled. With channel actions off the same hide-and-notify runs, but false is
     * returned, so the caller still handles the key.
     */
    public boolean handleBackKey(){
        if(isAdded() && getContext() != null){
            if(getGridView() != null && selectedView != null && getParentFragment() instanceof MainTvBrowseFragment) {
                if( AppPreferences.isShowChannelAction(getContext())){
                    if(selectedView != null){
                        View more = selectedView.findViewById(R.id.epg_more);
                        if(more.getScaleY() == 1.1f){
                            more.animate().scaleY(0.9f).scaleX(0.9f).setDuration(100).start();
                            int bgColor = ContextCompat.getColor(getContext(), R.color.base_brand_secondary);
                            more.setBackground(ViewBuilders.ovalDrawableWithRadius(bgColor, 0));
                            // The corner radius helper is called only from Lollipop on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                int rad = getResources().getInteger(R.integer.rounded_corner_unfocused);
                                CornerHelper.applyCornerRadius(more, rad);
                            }
                        }else{
                            if(getActivity() != null && getActivity() instanceof ActivityMain){
                                final ActivityMain act = ((ActivityMain)getActivity());
                                act.hideTopFragmentContent();
                            }
                            ((MainTvBrowseFragment)getParentFragment()).onSelectionSettled();
                        }
                        return true;
                    }
                }else{
                    if(getActivity() != null && getActivity() instanceof ActivityMain){
                        final ActivityMain act = ((ActivityMain)getActivity());
                        act.hideTopFragmentContent();
                    }
                    ((MainTvBrowseFragment)getParentFragment()).onSelectionSettled();
                }
            }
        }
        return false;
    }
    /**
     * Consumes Up whenever the fragment is attached under the browse fragment. With headers shown
     * it only re-posts the overlay. With channel actions on, the first Up enlarges epg_more to 1.1
     * with the highlight colour, and a second Up while it is enlarged opens the EPG of a channel
     * that has one. Without channel actions, Up opens the EPG straight away when the channel has
     * one.
     */
    public boolean handleUpKey(){
        if(getGridView() != null && getParentFragment() instanceof MainTvBrowseFragment && isAdded() && getContext() != null){
            if(((MainTvBrowseFragment)getParentFragment()).isShowingHeaders()){
                handler.removeCallbacks(selectionRunnable);
                handler.postDelayed(selectionRunnable, 600L);
            }else if(AppPreferences.isShowChannelAction(getContext())){
                getGridView().requestFocus();
                if(selectedView != null){
                    View more = selectedView.findViewById(R.id.epg_more);
                    // Checked before the animation below, so it sees the state left by the
                    // previous press.
                    if(selectedItem != null && more.getScaleY() == 1.1f && ((ChannelItem)selectedItem).hasEpg()){
                        playSelectedChannel();
                    }

                    more.animate().scaleY(1.1f).scaleX(1.1f).setDuration(100).start();
                    int bgColor = ContextCompat.getColor(getContext(), R.color.base_highlight);
                    more.setBackground(ViewBuilders.ovalDrawableWithRadius(bgColor, 0));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int rad = getResources().getInteger(R.integer.rounded_corner_focused);
                        int defRad = getResources().getInteger(R.integer.rounded_corner_unfocused);
                        int smallRad = getResources().getInteger(R.integer.rounded_corner_radius_small);
                        CornerHelper.applyCornerRadius(more, rad, defRad, smallRad);
                    }
                }
            }
            else{
                if(selectedItem != null && ((ChannelItem)selectedItem).hasEpg()){
                    playSelectedChannel();
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Entry point for both data observers, synchronized on the fragment. pendingPosition is
     * applied after refreshData only when it now falls inside the adapter.
     */
    public synchronized  void reloadData(){
        if(rowAdapter != null){
            refreshData();
            if(pendingPosition > -1 && pendingPosition < rowAdapter.size()){
                setSelectedPosition(pendingPosition,false);
                pendingPosition = -1;
            }
        }
    }
    /**
     * Selects the last row when there is one and returns the grid view, which is null before the
     * view exists.
     */
    public View selectLastPosition() {
        VerticalGridView grid = getGridView();
        if (grid != null) {
        if (rowAdapter != null && rowAdapter.size() > 0) {
            grid.setSelectedPosition(rowAdapter.size() - 1);
        }
    }
        return grid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so the fragment has to be built through one
        // of the newInstance methods.
        listType = getArguments().getInt("TYPElist");
        listName = getArguments().getString("list");
        if(getArguments().containsKey("sublist")){
            subListName = getArguments().getString("sublist");
        }else{
            subListName = "";
        }


        // rowAdapter is null only on the first creation of this instance, so the presenters and
        // the initial position are set up once.
        if (rowAdapter == null) {
            setupPresenters();
            // A missing init_channel gives -1, meaning no initial selection.
            initialPosition = getArguments().getInt("init_channel", -1);
            pendingPosition = initialPosition;
            // The adapter was created just above, so the selection is normally applied later by
            // reloadData through pendingPosition.
            if(initialPosition > -1 && initialPosition < getAdapter().size()){
               setSelectedPosition(initialPosition,false);
            }

        }
        // Recent lists follow RecentChannels and all other types follow the channel store; each
        // emission calls reloadData.
        if(listType == 0){
            RecentChannels.getInstance().observe(this, listRes -> {
                reloadData();
            });
        }else {
            ChannelListLiveData2.getInstance().observe(this, listRes -> {
                reloadData();
            });
        }
        // Tells the browse host the fragment is ready, when a host is attached.
        if(getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Empties the card presenter and hides the empty-state text, which lives in the activity's
        // layout and not in this fragment's view.
        clearPresenterItems();
        if(getActivity() != null){
            getActivity().findViewById(R.id.text_empty).setVisibility(View.INVISIBLE);
        }
        if(channelPresenter != null){
            channelPresenter.clear();
        }

    }
    @Override
    public void onResume(){
        super.onResume();
        refreshRows(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logo height plus item margin; it is doubled below as the offset for setupGridAlignment.
        // Example: an 80 px logo and a 10 px margin give 90, passed as 180.
        int gridPadding = getResources().getDimensionPixelOffset(R.dimen.card_base_logo_height) +
                getResources().getDimensionPixelOffset(R.dimen.card_base_vertical_item_margin);
        setGridTopOffset(getResources().getDimensionPixelOffset(R.dimen.abstract_grid_top_padding));
        setCustomPadding(getResources().getDimensionPixelOffset(R.dimen.correct_grid_channel_wide_padding));

        VerticalGridView verticalGridView = getGridView();
        if(verticalGridView != null){
            verticalGridView.setVerticalMargin(getResources().getDimensionPixelOffset(R.dimen.card_base_vertical_item_margin));
            if(getParentFragment() instanceof MainTvBrowseFragment){
                // With headers hidden and a player active, the playing channel's index is
                // selected. The post runs after the current main-thread message, so the selection
                // lands after view creation returns.
                if(!((MainTvBrowseFragment)getParentFragment()).isShowingHeaders() && ((MainTvBrowseFragment)getParentFragment()).isPlayerActive()){
                    initialPosition = ChannelListLiveData2.getInstance().getCurrentIndex();
                    handler.post(() -> {
                                if(initialPosition > -1){
                                    verticalGridView.setSelectedPosition(initialPosition);
                                    verticalGridView.requestFocus();
                                }
                    });

                }
                else if(!((MainTvBrowseFragment)getParentFragment()).isShowingHeaders() ){
                    handler.post(() -> {
                                if(verticalGridView != null){
                                    verticalGridView.setSelectedPosition(0);
                                    verticalGridView.requestFocus();
                                }

                    });
                }else {
                    handler.post(() -> {
                                if(verticalGridView != null){
                                    verticalGridView.setSelectedPosition(0);

                                }
                    });
                }
            }
        }

        setupGridAlignment(gridPadding * 2, 2);

    }

    /**
     * Rebinds every row when idClear is true; with false the adapter is left as it is.
     */
    public void  refreshRows(boolean idClear){
        if(idClear){
            if(rowAdapter != null){
                rowAdapter.notifyArrayItemRangeChanged(0, rowAdapter.size());
            }
        }
    }
    /**
     * Builds the recent-channel rows by looking up each stored entry in the current store by key,
     * stream URL and number. Entries that are not found, and null entries, are dropped, so a
     * channel removed from the store vanishes from the recent grid. Here contents compare by key
     * only, so unlike refreshData a changed subtitle alone does not count as changed content; the
     * full-range notify still rebinds every row.
     */
    private void refreshLastChannels (ArrayList<Channel2> virtualChannelsList){
        if(listType == 0){
            if(rowAdapter == null || !isAdded() || isDetached() || isRemoving() || getContext() == null){
                return;
            }
            Log.w("FragmentGridListChannel", "refreshLastChannels");
            // The activity's top content is hidden on each rebuild of the recent list.
            if(getActivity() != null && getActivity() instanceof ActivityMain){
                ((ActivityMain)getActivity()).hideTopFragmentContent();
            }
            ArrayList<MediaItem> idsList = new ArrayList<>();
            ArrayList<Channel2> tmpList = new ArrayList<>(virtualChannelsList);
            ArrayList<String> urls = new ArrayList<>();
            for (Channel2 ch : tmpList) {
                if(ch != null){
                    Channel2 channel = ChannelListLiveData2.getInstance().findChannelByKeys(ch.getKey(), ch.getStreamUrl(), ch.getNumber());
                    if(channel != null){
                        idsList.add(new ChannelItem( channel));
                        urls.add(channel.getStreamUrl());
                    }
                }else{
                    if(ch != null){
                        idsList.add(new ChannelItem( ch));
                        urls.add(ch.getStreamUrl());
                    }

                }

            }

            DiffCallback<MediaItem> diffCallback =
                    new DiffCallback<MediaItem>() {
                        @Override
                        public boolean areItemsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
                            return ((ChannelItem) oldItem).getChannel().getKey().equals(
                                    ((ChannelItem) newItem).getChannel().getKey());
                        }

                        @Override
                        public boolean areContentsTheSame(
                                @NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
                            return ((ChannelItem) oldItem).getChannel().getKey().equals(
                                    ((ChannelItem) newItem).getChannel().getKey());
                        }
                    };
            rowAdapter.setItems(idsList,diffCallback);
            rowAdapter.notifyArrayItemRangeChanged(0, rowAdapter.size());
        }
    }
    /**
     * Same as the other newInstance, but also stores the sublist name used by the type-and-value
     * lookups.
     */
    public static ChannelGridFragment newInstance(int type, String uniqueName,String uniqueSubName, int initialPos) {
        ChannelGridFragment f = new ChannelGridFragment();
        Bundle args = new Bundle();
        args.putInt("TYPElist", type);
        args.putString("list", uniqueName);
        args.putString("sublist", uniqueSubName);
        args.putInt("init_channel",initialPos);
        f.setArguments(args);
        return f;
    }
    /**
     * Builds a guided-action menu for the channel and shows it as the activity's top overlay.
     * Three entries share the id -9223372036854775806L, and no branch of the listener matches it,
     * so choosing them does nothing here. Player (1) is added only when activated, poster EPG (2)
     * only with the stored option, details (3) only with the extra option and a current programme
     * that has data, main (6) always, and exit (5) only when exit is allowed and the app is not
     * the default launcher.
     */
    private void showChannelMenu(ChannelItem item){
        final ActivityMain act = (ActivityMain)getActivity();
        ArrayList<GuidedAction> actions = new ArrayList<>();
        actions.add(new GuidedAction.Builder(act)
                .id(-9223372036854775806L).title(item.getChannel().getTitle())
                .icon(AppCompatResources.getDrawable(act,R.drawable.ic_menu_channel))
                .build());
        actions.add(new GuidedAction.Builder(act)
                .id(-9223372036854775806L).title(getString(R.string.screens_select)).build());

        if(act != null &&  ActivityMain.isActivated()){
            actions.add(new GuidedAction.Builder(act)
                    .id(1).title(getString(R.string.screen_player))
                    .icon(AppCompatResources.getDrawable(act,R.drawable.orb_playercontrols))
                    .build());
        }

        if(AppConfig.isStoredOptionEnabled(act)){

            actions.add(new GuidedAction.Builder(act)
                    .id(2).title(getString(R.string.screen_poster_card))
                    .icon(AppCompatResources.getDrawable(act,R.drawable.orb_epg_list))
                    .build());
        }
        // Current programme in the resolved EPG language; loadLocaleSettings runs before hasNoData
        // is checked.
        EpgProgram program = EpgPrograms.getCurrentProgram(item.getChannel(),AppPreferences.getLocalEpgLangResolved(act));
        if(AppConfig.isStoredExtraOptionEnabled(act) && program != null){
            program.loadLocaleSettings(act);
            if(!program.hasNoData()){
                actions.add(new GuidedAction.Builder(act)
                        .id(3).title(getString(R.string.screen_details))
                        .icon(AppCompatResources.getDrawable(act,R.drawable.orb_details))

                        .build());
            }
        }
        actions.add(new GuidedAction.Builder(act)
                .id(-9223372036854775806L)
                .title(getString(R.string.action_basic)).icon(null).build());

        actions.add(new GuidedAction.Builder(act)
                .id(6).title(getString(R.string.on_main))
                .icon(AppCompatResources.getDrawable(act,R.drawable.ic_action_main))
                .build());

        if(AppConfig.isExitAllowed()){
            if(!DeviceInfo.isDefaultLauncher(act)){
                actions.add(new GuidedAction.Builder(act)
                        .id(5).title(getString(R.string.setting_system_exit))
                        .icon(AppCompatResources.getDrawable(act,R.drawable.ic_card_setting_exit))
                        .build());
            }
        }
        GuidedActionFragment fragment = GuidedActionFragment.newInstance(actions);
        // Dispatches on the chosen id; each branch uses the item captured when the menu was
        // opened, not the current selection.
        fragment.setActionListener(action -> {
            if(action.getId() == 1){
                AppPreferences.setLastChannelType(act,listType,listName, subListName);
                act.scheduleAspectHide();
                if(AppPreferences.isShowExtendedClockOnPlayer( getActivity())){
                    getActivity().findViewById(R.id.time_main).setVisibility(View.VISIBLE);
                }
                act.removeTvInterfaceFragment(true,true);
                act.playChannel(item.getChannel());
            }

            else if(action.getId() == 2){
                if(item.getChannel() != null) {
                    act.scheduleAspectAnimation();
                    ActivityPoster.setPendingArgs(listType, listName, subListName);
                    ActivityPoster.startEpg(act, item.getChannel(), ActivityMain.isActivated(), 100,
                            2003);
                }
            }
            else if(action.getId() == 3){
                act.scheduleAspectAnimation();
                ActivityPoster.setPendingArgs(listType,listName, subListName);
                ActivityPoster.startCardWithDefaultResult(act,item.getChannel(), ActivityMain.isActivated(), ActivityPoster.PosterType.EPGDETAIL);
            }
            else if(action.getId() == 5){
                act.exitAppFinal();
            }
            else if(action.getId() == 6){
                act.onMainResume();
            }

        });
        act.setTopOverlayFragment(fragment);
        // Focus is taken off the selected card once the menu overlay is set.
        selectedView.clearFocus();
    }
}
