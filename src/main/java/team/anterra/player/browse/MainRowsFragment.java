/*
 * Builds and keeps the rows of the main TV browse screen: an optional banner row at the top, a
 * sections menu, a row of source labels and a settings row. refreshRows fills the shared rows
 * adapter from preferences, config flags and source-database queries. onResume patches the banner
 * and label rows in place when preferences change, and rebuilds the menu items. A handler task
 * advances the banner grid every five seconds, and slideBannerIn/slideBannerOut animate the grid's
 * horizontal offset. Several paths cast the parent fragment to MainTvBrowseFragment.
 */
package team.anterra.player.browse;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DiffCallback;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.content.res.AppCompatResources;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.SourceDatabase;
import team.anterra.player.drawing.AdapterRow;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.details.MainTvBrowseFragment;
import team.anterra.player.cards.ActionItem2;
import team.anterra.player.cards.Banner;
import team.anterra.player.cards.LabelItem;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.ui.widgets.RowItem;
import team.anterra.player.util.DeviceInfo;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * The browse fragment hosts this fragment as its main content through the adapter returned by
 * getMainFragmentAdapter.
 */
public class MainRowsFragment extends RowsSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Set as this fragment's adapter in onCreate and null until then. When banners are shown,
     * index 0 holds the banner AdapterRow and the settings row is last.
     */
    public ArrayObjectAdapter rows; // основной список Строк

    /**
     * Window alignment offset used in onCreate; always 0 here.
     */
    private int rowAlignment;

    /**
     * Last item reported by the selection listener; slideBannerIn animates only when this is a
     * Banner.
     */
    private Object selectedItem;

    CardPresenter presenter;
    /**
     * Grid of the most recently bound AdapterRow, captured in the banner-row presenter's bind
     * hook. It is null until that row is bound, which is why the scroll task and slide methods
     * check it.
     */
    HorizontalGridView gridView;

    private BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter;


    /**
     * Read from the "player_activate" argument and handed to the click handler.
     */
    private boolean playerActivate = false;

    /**
     * Set to the hosting activity in onCreate, so it is null until then.
     */
    Context context = null;
    /**
     * Replaced in onCreate by an adapter backed by the card presenter; this first instance has no
     * presenter.
     */
    ArrayObjectAdapter menuAdapter = new ArrayObjectAdapter();
    /**
     * Replaced each time the banner row is built; the scroll task reads its size to wrap around.
     */
    ArrayObjectAdapter bannerAdapter = new ArrayObjectAdapter();
    /**
     * The no-arg Handler binds to the creating thread's looper, so the posted tasks run on that
     * thread and can touch views.
     */
    private android.os.Handler handler = new android.os.Handler();
    /**
     * Advances the banner selection by one and wraps around. With 8 banners and position 7
     * selected, next is 8, which is >= 8, so it goes to 0. It reposts itself on every run, even
     * when it made no move, so the loop continues until removeCallbacks stops it.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (gridView != null && bannerAdapter.size() > 0) {

                // Scrolls only while the parent shows its headers; otherwise this run only
                // reschedules.
                if (getParentFragment() instanceof MainTvBrowseFragment && ((MainTvBrowseFragment) getParentFragment()).isShowingHeaders()) {

                    int nextPosition = gridView.getSelectedPosition() + 1;

                    if (nextPosition >= bannerAdapter.size()) {
                        nextPosition = 0;
                    }

                    gridView.setSelectedPositionSmooth(nextPosition);
                }
            }

            // планируем следующий запуск через 5 секунд
            handler.postDelayed(this, 5000);
        }
    };

    public MainRowsFragment() {
        new Runnable() {
            @Override
            public void run() {
                gridView.setSelectedPositionSmooth(0);
            }
        };
        // Wraps this fragment so the parent BrowseSupportFragment can host it as its main
        // fragment.
        mainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<>(this);
    }

    /**
     * Создаём список действий с источниками.
     */
    private ArrayObjectAdapter createSourceActions() {
        // генерация действий (Actions)
        ArrayObjectAdapter actions = new ArrayObjectAdapter(presenter);

        // Each label needs both its config flag and the matching source feature enabled. Every
        // LabelItem carries a title, a subtitle joined by a bullet, a numeric id and a drawable.
        if (AppConfig.isChannelsLabelEnabled() && AppConfig.isPlaylistSourceEnabled()) {
            actions.add(
                    new LabelItem(
                            context.getString(R.string.main_labels_chanels),
                            context.getString(R.string.setting_sources_title) + " " + "\u2022" + " " + context.getString(R.string.setting_sources_playlist_title),
                            100,
                            R.drawable.ic_guideaction_source_channels_manual
                    )
            );
        }

        if (AppConfig.isEpgLabelEnabled() && AppConfig.isEpgSourceEnabled()) {
            actions.add(
                    new LabelItem(
                            context.getString(R.string.setting_sources_epg_add_title) + " EPG",
                            context.getString(R.string.setting_sources_title) + " " + "\u2022" + " " + context.getString(R.string.setting_sources_epg_title),
                            200,
                            R.drawable.ic_guideaction_source_epg_manual
                    )
            );
        }

        // проверка наличия PO и P источников, для отображения "Архив добавление"
        final SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();

        // Each of the two queries only checks whether at least one enabled source of that type
        // exists: moveToFirst returns false on an empty result, and the cursor is closed right
        // after.
        boolean foundPO = false;

        Cursor sourcePO = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='PO'", null);

        if (sourcePO.moveToFirst()) {
            foundPO = true;
        }

        sourcePO.close();

        boolean foundP = false;

        Cursor sourceP = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='P'", null);

        if (sourceP.moveToFirst()) {
            foundP = true;
        }

        sourceP.close();

        // && binds tighter than ||, so this reads (PO primary on and a PO source exists) or (P
        // primary on and a P source exists). Either one alone shows the archive label.
        if (AppConfig.isPoPrimaryEnabled() && foundPO || AppConfig.isPPrimaryEnabled() && foundP) {
            actions.add(
                    new LabelItem(
                            context.getString(R.string.setting_sources_archive_add),
                            context.getString(R.string.setting_sources_title) + " " + "\u2022" + " " + context.getString(R.string.setting_sources_archive_title),
                            300,
                            R.drawable.ic_guideaction_source_catchup_manual
                    )
            );
        }

        if (AppConfig.isNavigationLabelEnabled()) {
            actions.add(
                    new LabelItem(
                            context.getString(R.string.setting_navigation_setting),
                            context.getString(R.string.setting_navigation_title),
                            103,
                            R.drawable.ic_card_setting_navigation
                    )
            );
        }
        // кнопка удаления данных
        if (AppConfig.isDataDeleteLabelEnabled()) {
            actions.add(
                    new LabelItem(
                            context.getString(R.string.setting_data_delete_title),
                            context.getString(R.string.setting_data_delete_title_description),
                            108,
                            R.drawable.ic_guideaction_clear_cache
                    )
            );
        }
        // May return an empty adapter; callers add the row only when its size is above zero.
        return actions;
    }


    /**
     * Создаём список Строк.
     */
    private void refreshRows() {
        // rows is null before onCreate, so the first call from onAttach does nothing.
        if (rows == null) {
            return;
        }
        // After clearing, rows are appended in a fixed order: banner, menu, labels, settings.
        // onResume relies on this order.
        rows.clear();
        // HEADER
        if (AppPreferences.isShowBanners(context)) {
            // A fresh adapter of eight fixed Banner items is built on every rebuild.
            bannerAdapter = new ArrayObjectAdapter(presenter);
            List<MediaItem> items = new ArrayList<MediaItem>() {{
                add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_0));
                add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_1));
                add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_2));
                add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_3));
                add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_4));
                add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_5));
                add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_6));
                add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_7));

            }};

            for (MediaItem item : items) {
                bannerAdapter.add(item);
            }
            rows.add(new AdapterRow(bannerAdapter));
            // Removing before posting keeps at most one pending scroll task, so repeated rebuilds
            // do not stack timers.
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, 5000);
        }

        menuAdapter.clear();
        // In debug mode the menu is built once from the default event list. Otherwise it observes
        // the analytics events with this fragment as lifecycle owner and rebuilds on each change,
        // diffed by action id.
        if (DeviceInfo.isDebugMode()) {
            menuAdapter.setItems(buildMenuItems(null), diffCallback);
        } else {
            Analytics2.getEvents().observe(this, analyticsEvents -> {
                menuAdapter.setItems(buildMenuItems(analyticsEvents), diffCallback);
            });
        }
        // MAIN (верхнее меню)
        if (AppPreferences.isAnyPartitionVisible(context)) {
            // A RowItem row, shown through the rowsNC0Presenter registered in onCreate.
            rows.add(new RowItem(new HeaderItem2(0, getResources().getString(R.string.main_partitions), R.drawable.ic_menu_main), menuAdapter, 2, Integer.MAX_VALUE));
        }
        // ACTIONS (действия с источниками)
        if (AppPreferences.isShowLabels(context)) {
            // The labels row is added only when at least one label passed its checks, so an empty
            // row never shows.
            ArrayObjectAdapter actions = createSourceActions();
            if (actions.size() > 0) {
                rows.add(new ListRow(new HeaderItem2(1, getResources().getString(R.string.main_labels), R.drawable.ic_label), actions));
            }
        }
        // параметры
        ArrayObjectAdapter systemAdapter = new ArrayObjectAdapter(presenter);
        // The settings row holds a single action with id 109. Being added last, it is the row
        // onResume inserts labels in front of.
        if (AppConfig.isSettingsEnabled()) {


            systemAdapter.add(new ActionItem2(
                    new Action(
                            109,
                            getResources().getString(R.string.setting_interface_main_title),
                            null,
                            AppCompatResources.getDrawable(context, R.drawable.ic_label_screens_main)
                    )
            ));
            rows.add(new RowItem(new HeaderItem2(0, getResources().getString(R.string.params), R.drawable.ic_params_main), systemAdapter, 2, Integer.MAX_VALUE));
        }

    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }


    /**
     * Runs only when the banner grid is at position 0. It restarts the scroll timer. If a Banner
     * is selected and the grid sits exactly at the first-banner margin, then after 200 ms it
     * animates the grid to zero over 400 ms, and BannerAnimatorListener then notifies the parent.
     * Always returns false.
     */
    public boolean slideBannerIn(){
        if (gridView != null && gridView.getSelectedPosition() == 0){
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, 5000);
            // translationX equals the margin exactly only when it was set to that value, either by
            // slideBannerOut's end and cancel callbacks or by the selection listener.
            if(selectedItem instanceof Banner && gridView.getTranslationX() == context.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first)){
                handler.postDelayed(() -> {
                    gridView.animate().translationX(0).setDuration(400).setListener(new BannerAnimatorListener(this) ).start();
                }, 200);
            }

        }
        return false;
    }
    /**
     * Reverse of slideBannerIn. When the grid is at position 0, the parent shows headers and the
     * offset is zero, it animates the grid to the first-banner margin over 200 ms. It leaves the
     * scroll timer untouched and always returns false.
     */
    public boolean slideBannerOut(){
        if (gridView != null && gridView.getSelectedPosition() == 0 ){
            if((((MainTvBrowseFragment)getParentFragment())).isShowingHeaders() ) {
                if(gridView.getSelectedPosition() == 0 && gridView.getTranslationX() == 0){
                    gridView.animate().translationX(context.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first)).setDuration(200).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Pins the start to zero; the end and cancel callbacks pin the grid to
                            // the margin, so it lands on the exact value slideBannerIn compares
                            // against.
                            gridView.setTranslationX(0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            gridView.setTranslationX(context.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first));

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            gridView.setTranslationX(context.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                }
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On first attach rows is still null, so this returns at once; rows are built in onCreate.
        refreshRows();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before refreshRows, since every item adapter is built on this presenter.
        presenter = new CardPresenter(getActivity());

        ActivityMain videoCard = (ActivityMain) getActivity();

        presenter.activated = ActivityMain.isActivated();

        menuAdapter = new ArrayObjectAdapter(presenter);


        // Set before refreshRows, which reads preferences and strings through it.
        context = getActivity();
        // генерация строк
        ClassPresenterSelector rowPresenterSelector = new ClassPresenterSelector();
        // Presenters are looked up by row class: RowItem goes to rowsNC0Presenter, ListRow to
        // rowsPresenter and AdapterRow to rowsNCPresenter.
        ListRowPresenter rowsNC0Presenter = new TitledRowPresenter(false, false, false);
        ListRowPresenter rowsPresenter = new TitledRowPresenter(true, false,false);
        ListRowPresenter rowsNCPresenter = new TitledRowPresenter(true, 1) {
            @Override
            protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                super.onBindRowViewHolder(vh, item);
                HorizontalGridView horizontalGridView = ((ListRowPresenter.ViewHolder) vh).getGridView();
                // Rebinding the banner row updates the shared gridView field used by the scroll
                // task and the slide methods.
                gridView = horizontalGridView;
            }
        };
        rowPresenterSelector.addClassPresenter(RowItem.class, rowsNC0Presenter);
        rowPresenterSelector.addClassPresenter(ListRow.class, rowsPresenter);
        rowPresenterSelector.addClassPresenter(AdapterRow.class, rowsNCPresenter);

        if (getArguments() != null) {
            playerActivate = getArguments().getBoolean("player_activate");
        }

        final int alignOffPx = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);
        rowAlignment = 0;
        setAlignment(rowAlignment);
        // Rows are built only once per fragment instance; a later onCreate with rows set keeps the
        // existing adapter.
        if (rows == null) {
            rows = new ArrayObjectAdapter(rowPresenterSelector);
            setAdapter(rows);
            refreshRows();
        }
        // Tells the browse host that data is ready, but only when a host is already attached to
        // the adapter.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() !=null){
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
        setOnItemViewClickedListener(new ItemClickHandler(getActivity(), playerActivate));

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            this.selectedItem = item;

            if (item instanceof Banner){

                // A Banner at position 0 with headers hidden gets the margin offset; any other
                // Banner selection resets it to zero. Banners use a top alignment of 0, and other
                // items use alignOffPx.
                if (gridView.getSelectedPosition() == 0 && (!((MainTvBrowseFragment)getParentFragment()).isShowingHeaders()))
                    gridView.setTranslationX(context.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first));
                else
                    gridView.setTranslationX(0);
                setAlignment(0);
            }else{
                setAlignment(alignOffPx);
            }


        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Syncs rows with preferences that may have changed while the screen was paused, without a
        // full rebuild.
        if (rows != null && rows.size() > 0) {
            // Removes the banner row when banners were turned off; when they were turned on,
            // inserts one at index 0.
            if (rows.get(0) instanceof AdapterRow && !AppPreferences.isShowBanners(context)) {
                rows.remove(rows.get(0));
            }else if (!(rows.get(0) instanceof AdapterRow) && AppPreferences.isShowBanners(context)){
                bannerAdapter = new ArrayObjectAdapter(presenter);
                List<MediaItem> items = new ArrayList<MediaItem>() {{
                    add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_0));
                    add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_1));
                    add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_2));
                    add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_3));
                    add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_4));
                    add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_5));
                    add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_6));
                    add(new Banner("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_7));

                }};

                for (MediaItem item : items) {
                    bannerAdapter.add(item);
                }
                rows.add(0,new AdapterRow(bannerAdapter));
                // Same single-timer rule as in refreshRows.
                handler.removeCallbacks(autoScrollTask);
                handler.postDelayed(autoScrollTask, 5000);
            }
            // Rebuilds the menu from the current analytics value. In debug mode, or while that
            // value is null, buildMenuItems gets null and falls back to its full default list.
            if (menuAdapter!= null)
            menuAdapter.setItems(buildMenuItems(DeviceInfo.isDebugMode() ? null : (ArrayList) Analytics2.getEvents().getValue()), diffCallback);

            // Relies on the order from refreshRows, with settings last and labels second to last.
            // Example: for [banner, menu, labels, settings] the size is 4, so index 2 is checked.
            // A labels row is removed when labels are now off. When the row there is a ListRow
            // with another title and labels are on, a new labels row is inserted before the last
            // row. Titles are compared case-insensitively.
            if (rows.size() - 2 > 0) {
                Object actionRow = rows.get(rows.size() - 2);
                if (actionRow instanceof ListRow) {
                    ListRow listActionRow = (ListRow) actionRow;
                    if (listActionRow.getHeaderItem().getName().equalsIgnoreCase(getString(R.string.main_labels)) && !AppPreferences.isShowLabels(context)) {
                        rows.remove(actionRow);
                    } else if (!listActionRow.getHeaderItem().getName().equalsIgnoreCase(getString(R.string.main_labels)) && AppPreferences.isShowLabels(context)) {
                        ArrayObjectAdapter actions = createSourceActions();
                        if (actions.size() > 0) {
                            rows.add(rows.size() - 1, new ListRow(new HeaderItem2(1, getResources().getString(R.string.main_labels), R.drawable.ic_label), actions));
                        }
                    }
                }
            }

        }
    }

    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
        super.setAlignment(windowAlignOffsetFromTop);
    }

    @Override
    public void onDestroy() {
        // Drops the pending scroll task so the handler does not run it after the fragment is
        // destroyed.
        handler.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }



    /**
     * Both checks compare only the action ids of two ActionItem2 items, so a change of title or
     * icon alone does not count as a change.
     */
    private DiffCallback diffCallback = new DiffCallback() {
        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return oldItem instanceof ActionItem2
                    && newItem instanceof ActionItem2
                    && ((ActionItem2) oldItem).getAction().getId() == ((ActionItem2) newItem).getAction().getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return oldItem instanceof ActionItem2
                    && newItem instanceof ActionItem2
                    && ((ActionItem2) oldItem).getAction().getId() == ((ActionItem2) newItem).getAction().getId();
        }
    };

    /**
     * A null event list becomes a list of all seven events, so only config, preference and
     * database checks then apply. Items keep a fixed order (channels, movies, collections, apps,
     * pages, browser, settings) with ids 210, 240, 299, 220, 230, 270 and 250.
     */
    private ArrayList<ActionItem2> buildMenuItems(ArrayList<AnalyticsEvent> analyticsEvents) {
        if (analyticsEvents == null) {
            analyticsEvents = new ArrayList<AnalyticsEvent>(Arrays.asList(
                    AnalyticsEvent.channels,
                    AnalyticsEvent.movies,
                    AnalyticsEvent.collections,
                    AnalyticsEvent.app,
                    AnalyticsEvent.pages,
                    AnalyticsEvent.webbrowser,
                    AnalyticsEvent.settings
            ));

        }

        ArrayList<ActionItem2> items = new ArrayList<>();
        // Channels need their preference plus, outside debug mode, stored channels; the event list
        // is not checked.
        if (AppPreferences.isShowPartitionChannels(context) && (DeviceInfo.isDebugMode() || SourceDatabase.hasChannels(context))) {
            items.add(new ActionItem2(new Action(
                    210,
                    context.getString(R.string.channels),
                    AnalyticsEvent.channels.name(),
                    AppCompatResources.getDrawable(context,
                            R.drawable.ic_menu_dots_channels)
            )));
        }
        // фильмы
        if (AppConfig.isMoviesEnabled() && AppPreferences.isShowPartitionMovies(context) && (DeviceInfo.isDebugMode() || (SourceDatabase.hasMovies(context) && analyticsEvents.contains(AnalyticsEvent.movies)))) {
            items.add(new ActionItem2(new Action(
                    240,
                    context.getString(R.string.movies),
                    AnalyticsEvent.movies.name(),
                    AppCompatResources.getDrawable(context,
                            R.drawable.ic_menu_dots_movie)
            )));
        }
        // коллекции
        if (AppConfig.isCollectionsEnabled() && AppPreferences.isShowPartitionCollections(context) && (DeviceInfo.isDebugMode() || SourceDatabase.hasChannels(context))) {
            items.add(new ActionItem2(new Action(
                    299,
                    context.getString(R.string.collections),
                    AnalyticsEvent.collections.name(),
                    AppCompatResources.getDrawable(context,
                            R.drawable.ic_menu_dots_collection)
            )));
        }
        // приложения
        if (AppConfig.isAppsEnabled() && AppPreferences.isShowPartitionApps(context) && (DeviceInfo.isDebugMode() || (analyticsEvents.contains(AnalyticsEvent.app)))) {
            items.add(new ActionItem2(new Action(
                    220,
                    context.getString(R.string.apps),
                    AnalyticsEvent.app.name(),
                    AppCompatResources.getDrawable(context,
                            R.drawable.ic_menu_dots_apps)
            )));
        }
        // Страницы
        if (AppConfig.isPagesEnabled() && AppPreferences.isShowPartitionPages(context) && (DeviceInfo.isDebugMode() || (SourceDatabase.hasPages(context) && analyticsEvents.contains(AnalyticsEvent.pages)))) {
            items.add(new ActionItem2(new Action(
                    230,
                    context.getString(R.string.pages),
                    AnalyticsEvent.pages.name(),
                    AppCompatResources.getDrawable(context,
                            R.drawable.ic_menu_dots_page)
            )));
        }
        //web-браузер
        if (AppConfig.isWebBrowserEnabled() && AppPreferences.isShowPartitionBrowser(context)) {
            items.add(new ActionItem2(new Action(
                    270,
                    context.getString(R.string.setting_base_webbrowser_title),
                    "",
                    AppCompatResources.getDrawable(context,
                            R.drawable.ic_menu_dots_browser)
            )));
        }
        // настройки
        if (AppConfig.isSettingsEnabled() && AppPreferences.isShowPartitionSettings(context)) {
            items.add(new ActionItem2(new Action(
                    250,
                    context.getString(R.string.setting_title),
                    AnalyticsEvent.settings.name(),
                    AppCompatResources.getDrawable(context,
                            R.drawable.ic_menu_dots_settings_inverse)
            )));
        }

        // May be empty when every check fails; setItems then leaves the menu row empty.
        return items;
    }

}
