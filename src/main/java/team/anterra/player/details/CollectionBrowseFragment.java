/*
 * Builds a leanback browse screen for one CardItem passed in through the arguments, filling the
 * inherited rowsAdapter with stacked rows of cards and reacting to focus and clicks on them.
 * onCreate picks one of two paths: channel content goes through showCollection and
 * addCategoryRows, which post loadSeriesTask on a Handler, while other content goes through
 * loadCardRows and builds every row at once. Both paths end in setupRows, which appends the
 * seasons row and hands off to rebuildSeasonRows for the episode and team rows. Two row indexes,
 * categoriesRowIndex and keepRowCount, mark where rows are cut off when the focused category or
 * season changes, so the rows after them are removed and built again rather than updated in place.
 * Clicks on season, episode, event, ChannelCardModel and CardItem entries replace this fragment in
 * R.id.content with a detail screen on the back stack.
 */
package team.anterra.player.details;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.AdapterRow;
import team.anterra.player.drawing.EpisodeRow;
import team.anterra.player.drawing.SeasonsRow;
import team.anterra.player.drawing.SeriesRow;
import team.anterra.player.drawing.SharedElementTransition;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.cards.Banner;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.CategoryCardModel;
import team.anterra.player.cards.ChannelCardItem2;
import team.anterra.player.cards.ChannelCardModel;
import team.anterra.player.cards.EpisodeItem;
import team.anterra.player.cards.EventItem;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.cards.SeasonItem;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Relies on BaseDetailsFragment for rowsAdapter, channelInfo, epgInfo, movieInfo, the layout flags
 * and the rebuildRows, setTitleText, loadPoster and setAdapter calls. Row order on screen follows
 * the order of the add calls made by the methods below, and the two index fields depend on that
 * order, so moving an add call shifts which rows later get removed.
 */
public class CollectionBrowseFragment extends BaseDetailsFragment {

    /**
     * Argument key for the serialized CardItem; newInstance writes it and onCreate reads it back,
     * so both sides must use this same constant or onCreate gets null and fails on the first
     * getContent call.
     */
    private static final String CARD = "card";
    /**
     * Argument key for the compact layout flag, which onCreate copies into useCompactLayout; the
     * flag then sets showTitle on the channel path and is passed on to every SeriesDetailsFragment
     * opened from a click.
     */
    private static final String CONTROLS_ACTIVATE = "player_activate";
    /**
     * Created in onCreate with the Looper of the thread running it, and used only to post,
     * debounce and cancel loadSeriesTask; onDestroy removes pending posts from it so no queued run
     * outlives the fragment.
     */
    private Handler handler;
    /**
     * Number label found in onCreateView; showNumber and hideNumber need that call to have run,
     * since before it this field is still null and either method would throw.
     */
    private TextView titleView;

    /**
     * Category name the series row filters on, compared case-insensitively everywhere it is read.
     * It starts as the for_today string in onCreate, which loadSeriesTask treats as a request for
     * today's programs with no genre or producer filter.
     */
    private String selectedCategory;
    /**
     * The item this screen was opened for, restored from the arguments in onCreate. Its content
     * type picks the channel or non-channel path, refreshCategoryRows checks it again on every
     * category change, and an episode click passes this same card on.
     */
    CardItem card;
    /**
     * Season number whose episode and team rows are shown. It starts at 1, changes only in
     * bindSelectedItem, and is not reset by a category refresh, so when loadSeriesTask calls
     * setupRows again the rows are rebuilt for the season last focused.
     */
    private int currentPage = 1;
    /**
     * Index of the categories row in rowsAdapter, set right after that row is added;
     * refreshCategoryRows removes every row above it. It stays 0 when no categories row was added,
     * and then a refresh would drop everything after the first row.
     */
    int categoriesRowIndex = 0;
    /**
     * setupRows sets this to the seasons row index, so the seasons row itself is kept and only the
     * episode and team rows below it are dropped and rebuilt.
     */
    int keepRowCount = 0; // Строки с индексом больше этого удаляются при смене сезона
    private TextView textView;
    private int currentSeason = 1;

    // Builds the series row from EPG programs whose genres or producers match the selected category.
    Runnable loadSeriesTask = new Runnable() {
        // Runs on the Handler's thread 300 ms after addCategoryRows or refreshCategoryRows posts
        // it, and reads selectedCategory only when it runs, so the category focused last before
        // the delay ends is the one that gets built.
        @Override
        public void run() {
            // Formatting the current time with the default locale and parsing it back with the US
            // locale gives midnight at the start of today in the default time zone. For example, a
            // run at 15:42 formats to that day's yyyy-MM-dd string, which parses back to 00:00 of
            // the same day, and date1 holds that instant.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = format.format(new Date());
            Date date1 = null;
            try {
                date1 = s.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ArrayList<EpgProgram> programs = null;

            // The for_today choice passes today's midnight in milliseconds to queryPrograms as a
            // third argument; any other category uses queryProgramsAt with only the channel uid
            // and EPG language. Both calls use the language AppPreferences resolves for this
            // context, and both need channelInfo, which only showCollection sets.
            if(selectedCategory.equalsIgnoreCase(getString(R.string.for_today))) {
                programs = EpgPrograms.queryPrograms(
                        channelInfo.getUid(),
                        AppPreferences.getLocalEpgLangResolved(getContext()),
                        date1.getTime());
            } else {
                programs = EpgPrograms.queryProgramsAt(
                        channelInfo.getUid(),
                        AppPreferences.getLocalEpgLangResolved(getContext()));
            }

            // An empty result adds no series row, but setupRows further down still runs, so the
            // seasons, episode and team rows appear whether or not any program was found.
            if (!programs.isEmpty()) {

                // rowAdapter2 feeds the series row; list collects the cards in query order and
                // titles keeps the program titles already taken, used only to drop repeats.
                ArrayObjectAdapter rowAdapter2 = new ArrayObjectAdapter(new CardPresenter(getActivity()));
                List<MediaItem> list = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                for (EpgProgram i : programs) {
                    boolean yep = false;
                    // Locale settings are loaded on each program before its genres and producers
                    // are read, in the same order addCategoryRows uses when it builds the category
                    // names that selectedCategory is later taken from.
                    i.loadLocaleSettings(getContext());

                    // Genres are checked first and the first case-insensitive match ends the loop;
                    // a null genre list is skipped rather than treated as no match for a different
                    // reason.
                    if(i.getGenres() != null) {
                        for(String q: i.getGenres()) {
                            if(q.equalsIgnoreCase(selectedCategory)) {
                                yep = true;
                                break;
                            }
                        }
                    }

                    // Producers are searched only when no genre matched, with the same
                    // case-insensitive rule, so a program matching in both lists is still counted
                    // once.
                    if(!yep && i.getProducers() != null) {
                        for(String q: i.getProducers()) {
                            if(q.equalsIgnoreCase(selectedCategory)) {
                                yep = true;
                                break;
                            }
                        }
                    }

                    // Programs that matched neither list are dropped unless the category is
                    // for_today, where every program from the date query passes on to the title
                    // check.
                    if(!yep && !selectedCategory.equalsIgnoreCase(getString(R.string.for_today)))
                        continue;

                    // Only the first program with a given title is kept. Example: titles A, A, B
                    // in query order give two cards, A and B, with A built from the first of the
                    // two A programs.
                    if(titles.contains(i.getTitleText()))
                        continue;

                    titles.add(i.getTitleText());
                    list.add(new CardItem(i));

                }

                for (MediaItem card : list) {
                    rowAdapter2.add(card);
                }
                // The row is added only when at least one card survived filtering, so a category
                // with no matching programs shows no series row and the seasons row follows the
                // categories row directly.
                if(rowAdapter2.size() > 0)
                    rowsAdapter.add(new SeriesRow(new HeaderItem(getString(R.string.series)), rowAdapter2));
            }
            // setupRows appends the seasons row after the series row when there is one, which is
            // why keepRowCount ends up past it and season changes leave the series row alone.
            setupRows();
        }
    };


    /**
     * Queries the channel's current EPG programs and builds one categories row from their distinct
     * genre and producer names, then schedules loadSeriesTask. It needs channelInfo set, as
     * showCollection does before calling it.
     */
    private void addCategoryRows() {
        ArrayList<EpgProgram> programs = EpgPrograms.queryProgramsAt(channelInfo.getUid(), AppPreferences.getLocalEpgLangResolved(getContext()));
        if (!programs.isEmpty()) {
            ArrayObjectAdapter genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
            List<MediaItem> schedule = new ArrayList<>();
            List<String> groups = new ArrayList<>();
            // Names are collected in first-seen order across all programs; groups records the
            // names already added so each appears once, even when the same name turns up as both a
            // genre and a producer.
            for (EpgProgram prog : programs) {
                prog.loadLocaleSettings(getContext());
                if (prog.getGenres() != null) {
                    for (String genre : prog.getGenres()) {
                        if (!groups.contains(genre)) {
                            // Genre cards get their icon from getIcon(name, true) and producer
                            // cards from getIcon(name, false); a name first met as a genre keeps
                            // its genre icon because the producer pass skips it.
                            schedule.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, true)));
                            groups.add(genre);
                        }
                    }
                }
                if (prog.getProducers() != null) {
                    for (String genre : prog.getProducers()) {
                        if (!groups.contains(genre)) {
                            schedule.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, false)));
                            groups.add(genre);
                        }
                    }
                }
                // This check sits inside the program loop, but groups lets for_today be inserted
                // only once, at index 0, as soon as any name exists. Example: genres X then Y give
                // for_today, X, Y. If no program has any genre or producer, no for_today card is
                // added, the adapter stays empty and the row is skipped.
                if (!groups.contains(getString(R.string.for_today)) && !groups.isEmpty()) {
                    schedule.add(0, new CategoryCardModel(getString(R.string.for_today), R.drawable.ic_menu_genre_new));
                    groups.add(getString(R.string.for_today));
                }
            }
            for (MediaItem card : schedule) {
                genresAdapter.add(card);
            }
            // categoriesRowIndex is taken as the last index right after the add, which is correct
            // only because rows are appended at the end and nothing is inserted before them.
            if (genresAdapter.size() > 0) {
                HeaderItem header = new HeaderItem(getString(R.string.categories));
                rowsAdapter.add(new ListRow(header, genresAdapter));
                categoriesRowIndex = rowsAdapter.size() - 1;
            }
        }
        // Removing before posting keeps at most one pending run; a new call restarts the 300 ms
        // wait instead of queueing a second series build on top of the first.
        handler.removeCallbacks(loadSeriesTask);
        handler.postDelayed(loadSeriesTask, 300);
    }

    /**
     * Channel path: stores the channel from the card, resets rows through rebuildRows, adds the
     * types row and the categories row, then attaches rowsAdapter. The series, seasons, episode
     * and team rows arrive later from loadSeriesTask, 300 ms after addCategoryRows posts it.
     */
    private void showCollection() {
        // The cast holds because onCreate only calls this method when getContent() returns a
        // Channel2.
        channelInfo = (Channel2) card.getContent();
        rebuildRows();
        setTitleText(getString(R.string.collection));
        // Title visibility follows the compact layout flag read from the arguments.
        showTitle = useCompactLayout;

        // The types row appears only when the channel has at least one current program;
        // addCategoryRows runs the same query again for its own row.
        if (!EpgPrograms.queryProgramsAt(channelInfo.getUid(), AppPreferences.getLocalEpgLangResolved(getContext())).isEmpty()) {
            ArrayObjectAdapter genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
            List<MediaItem> schedule = new ArrayList<>();
            // Four fixed type cards, each with its icon from getIcon(name, false); the all_types
            // card is then inserted at index 0, so it comes first of five.
            schedule.add(new ChannelCardItem2("Фильм", BitmapUtils.getIcon("Фильм", false)));
            schedule.add(new ChannelCardItem2("Сериал", BitmapUtils.getIcon("Сериал", false)));
            schedule.add(new ChannelCardItem2("Телепередача", BitmapUtils.getIcon("Телепередача", false)));
            schedule.add(new ChannelCardItem2("Спорт", BitmapUtils.getIcon("Спорт", false)));
            schedule.add(0, new ChannelCardItem2(getString(R.string.all_types), R.drawable.ic_tag));
            for (MediaItem card : schedule) {
                genresAdapter.add(card);
            }
            if (genresAdapter.size() > 0) {
                HeaderItem header = new HeaderItem(getString(R.string.types));
                rowsAdapter.add(new ListRow(header, genresAdapter));
                rowsAdapter.size();
            }
        }

        // Жанры
        addCategoryRows();
        loadPoster(null, null);

        // setAdapter runs once the synchronous rows exist; rows the posted task adds later go into
        // this same rowsAdapter instance and show up without another setAdapter call.
        setAdapter(rowsAdapter);
    }

    /**
     * Called when a different category gets focus. It acts only on channel content, drops every
     * row above categoriesRowIndex (series, seasons, episodes and teams) and reposts
     * loadSeriesTask so those rows are rebuilt for the new selectedCategory.
     */
    private void refreshCategoryRows() {
        if (card.getContent() instanceof Channel2) {
            // Removing from the last index down keeps the indexes of rows still to be removed
            // valid. Example: with six rows and categoriesRowIndex 2, rows 5, 4 and 3 are removed
            // in that order and rows 0 to 2 stay.
            for (int i = rowsAdapter.size() - 1; i > categoriesRowIndex; i--) {
                rowsAdapter.remove(rowsAdapter.get(i));
            }
            handler.removeCallbacks(loadSeriesTask);
            handler.postDelayed(loadSeriesTask, 300);
        }
    }

    /**
     * Hides the number label; needs titleView from onCreateView.
     */
    public void hideNumber() {
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener
        try {
            ChannelActionListener mListener = (ChannelActionListener) activity;
        } catch (ClassCastException e) {
            // The rethrown exception keeps the ClassCastException type but adds the activity's
            // toString to the message, so a host of the wrong type fails during attach rather than
            // later.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentChannelControlActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments assumes the fragment was made by newInstance; getArguments() is
        // null for an instance created any other way, and the next lines would then throw.
        Bundle args = getArguments();
        // for_today is the starting category, so the first series build lists today's programs
        // with no genre or producer filter.
        selectedCategory = getString(R.string.for_today);
        card = (CardItem) args.getSerializable(CARD);
        useCompactLayout = args.getBoolean(CONTROLS_ACTIVATE);
        hasOverview = true;
        // The Handler has to exist before showCollection runs, because addCategoryRows posts
        // loadSeriesTask to it.
        handler = new Handler();
        // Channel content builds its rows through showCollection and the delayed task; any other
        // content builds them all at once in loadCardRows.
        if (card.getContent() instanceof Channel2) {
            showCollection();
        } else {
            loadCardRows(card.getContent());
        }
        View header_bg = null;
        // header_bg belongs to the host activity's layout; the lookup is skipped when no activity
        // is attached, and the view is left alone when the layout does not have it.
        if (getActivity() != null) {
            header_bg = getActivity().findViewById(R.id.header_bg);
        }
        if (header_bg != null) header_bg.setVisibility(View.VISIBLE);

        // The first matching instanceof branch wins, so the order of these checks decides which
        // screen opens for an item that matches more than one type; items of other types do
        // nothing on click.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {

            if (item instanceof SeasonItem || item instanceof ChannelCardModel || item instanceof EventItem) {
                // These three item types are wrapped in a new CardItem before being handed to
                // SeriesDetailsFragment together with the compact layout flag.
                Fragment season = SeriesDetailsFragment.newInstance(new CardItem(item), useCompactLayout);
                if (titleBar != null) {
                    titleBar.hideContent();
                }
                // The new fragment replaces whatever sits in R.id.content and is added to the back
                // stack, so Back returns to this screen. commitAllowingStateLoss lets the commit
                // go through even after the activity has saved its state, at the cost of that
                // change not being part of the saved state.
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, season).addToBackStack(null).commitAllowingStateLoss();
            } else if (item instanceof EpisodeItem) {
                // The episode screen is opened for this fragment's own card, not for the clicked
                // EpisodeItem.
                EpisodeFragment fragment = EpisodeFragment.newInstance(getActivity(), card, false);
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
            } else if (item instanceof CardItem) {
                // A CardItem is passed on as it is, without being wrapped again.
                Fragment season = SeriesDetailsFragment.newInstance((CardItem) item, useCompactLayout);
                if (titleBar != null) {
                    titleBar.hideContent();
                }

                // On Lollipop and later the poster view from the clicked card becomes a shared
                // element with fades around it; earlier versions fall back to a plain fade
                // transaction with no shared element.
                if (UrlUtils.isLollipopOrLater()) {
                    ImageView imageView = itemViewHolder.view.findViewById(R.id.details_overview_poster);

                    setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    season.setSharedElementEnterTransition(new SharedElementTransition());
                    season.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));

                    String transactionName = "share";
                    // The transition name is set on the view right before addSharedElement, which
                    // uses it to pair this view with a view in the opened fragment.
                    ViewCompat.setTransitionName(imageView, transactionName);
                    getFragmentManager().beginTransaction().addSharedElement(imageView, transactionName).replace(R.id.content, season).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.content, season).addToBackStack(null).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent style is applied to the theme with force true before super inflates, so
        // its attributes override the current theme for the views created next.
        getContext().getTheme().applyStyle(R.style.Theme_Base_Transparent, true);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The number label layout is attached to the root of the view super returned; titleView is
        // then looked up from v and given the condensed font.
        getActivity().getLayoutInflater().inflate(R.layout.activity_epgchannel_number, (ViewGroup) v.getRootView(), true);
        titleView = v.findViewById(R.id.number);
        FontHelper.applyFontStyle(titleView, FontHelper.FontStyle.condenced_regular);
        return v;
    }

    @Override
    public void onDestroy() {
        // Pending loadSeriesTask runs are removed before the fragment is destroyed, so a queued
        // run never touches rowsAdapter or resources afterwards.
        handler.removeCallbacks(loadSeriesTask);
        super.onDestroy();
    }

    /**
     * Intended way to create this fragment: onCreate reads both values from this Bundle. The card
     * travels through putSerializable, so its content has to survive serialization for onCreate to
     * find it.
     */
    public static CollectionBrowseFragment newInstance(CardItem card, boolean useCompactLayout) {
        CollectionBrowseFragment fragment = new CollectionBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable(CARD, card);
        args.putBoolean(CONTROLS_ACTIVATE, useCompactLayout);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Row selection needs no handling here; item focus in bindSelectedItem drives every row
     * update.
     */
    @Override
    protected void bindSelectedRow(Object item, RowPresenter.ViewHolder rowViewHolder) {

    }

    @Override
    protected void bindSelectedItem(Object item, Presenter.ViewHolder itemViewHolder) {
        // Focus, not a click, on a season card switches seasons: a different season number updates
        // currentPage and rebuilds the rows below keepRowCount. Focusing the season already shown
        // does nothing.
        if (item instanceof SeasonItem) {
            if (currentPage != ((SeasonItem) item).getSeasonNumber()) {
                currentPage = ((SeasonItem) item).getSeasonNumber();
                rebuildSeasonRows(currentPage);
            }
        } else if (item instanceof CategoryCardModel) {
            // Category names compare case-insensitively, so focusing a card whose name differs
            // only in case keeps the current rows.
            if (!((CategoryCardModel) item).getName().equalsIgnoreCase(selectedCategory)) {
                selectedCategory = ((CategoryCardModel) item).getName();
                refreshCategoryRows();
            }
        }
        // The vertical grid's alignment offset is raised to base_internal_padding_big only while a
        // ChannelCardItem2 is focused and the grid's selected row is the first one; every other
        // focus resets it to 0.
        if (item instanceof ChannelCardItem2 && getRowsSupportFragment().getVerticalGridView().getSelectedPosition() == 0) {
            getRowsSupportFragment().getVerticalGridView().setWindowAlignmentOffset(getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big));
        } else {
            getRowsSupportFragment().getVerticalGridView().setWindowAlignmentOffset(0);
        }
    }

    /**
     * Sets the number label text and makes it visible; needs titleView from onCreateView.
     */
    public void showNumber(String text) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    /**
     * Non-channel path: builds banner, types, categories and series rows at once from the card's
     * content, then the seasons row and the rows below it through setupRows, and attaches
     * rowsAdapter last.
     */
    private void loadCardRows(Object content) {

        // EpgProgram and MovieCard content are stored in the inherited epgInfo or movieInfo; other
        // content types set neither and only shape the collection cards below.
        if (content instanceof EpgProgram) {
            epgInfo = (EpgProgram) content;
            epgInfo.loadLocaleSettings(getContext());
        }
        if (content instanceof MovieCard) {
            movieInfo = (MovieCard) content;
        }


        rebuildRows();
        setTitleText(getString(R.string.collection));

        // The first row is an AdapterRow holding one Banner built from fixed strings, and it has
        // no header.
        ArrayObjectAdapter genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
        List<MediaItem> schedule = new ArrayList<>();
        schedule.add(new Banner("Marvel", "Подборка фильмов о супергероях", "https://i.pinimg.com/originals/c1/84/3a/c1843a7c085a2d5a5802f9cb20127655.png"));
        for (MediaItem card : schedule) {
            genresAdapter.add(card);
        }
        rowsAdapter.add(new AdapterRow(genresAdapter));

        // The types row uses the same five cards as in showCollection, but here it is added
        // without checking any EPG data first.
        schedule = new ArrayList<>();
        schedule.add(new ChannelCardItem2("Фильм", BitmapUtils.getIcon("Фильм", false)));
        schedule.add(new ChannelCardItem2("Сериал", BitmapUtils.getIcon("Сериал", false)));
        schedule.add(new ChannelCardItem2("Телепередача", BitmapUtils.getIcon("Телепередача", false)));
        schedule.add(new ChannelCardItem2("Спорт", BitmapUtils.getIcon("Спорт", false)));
        schedule.add(0, new ChannelCardItem2(getString(R.string.all_types), R.drawable.ic_tag));

        genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));

        for (MediaItem card : schedule) {
            genresAdapter.add(card);
        }
        if (genresAdapter.size() > 0) {
            HeaderItem header = new HeaderItem(getString(R.string.types));
            rowsAdapter.add(new ListRow(header, genresAdapter));
            rowsAdapter.size();
        }

        // genresAdapter is reused for the series row added at the end; it holds two CardItems that
        // wrap the same content object.
        genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
        List<MediaItem> collectionRow = new ArrayList<>();
        collectionRow.add(new CardItem(content));
        collectionRow.add(new CardItem(content));
        for (MediaItem card : collectionRow) {
            genresAdapter.add(card);
        }

        // collectionRow holds its two entries at this point, so this block runs and takes
        // categories from the content of each entry.
        if (!collectionRow.isEmpty()) {
            ArrayObjectAdapter groupsAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
            List<MediaItem> categories = new ArrayList<>();

            List<String> groups = new ArrayList<>();
            // Both entries wrap the same content, so the second pass finds every name already in
            // groups and adds nothing. EpgProgram content gives genres and producers as in
            // addCategoryRows, MovieCard content gives genres only, and other content gives no
            // names, which leaves the categories row out.
            for (MediaItem item : collectionRow) {
                CardItem card = (CardItem) item;
                if (card.getContent() instanceof EpgProgram) {
                    EpgProgram ev = (EpgProgram) card.getContent();
                    ev.loadLocaleSettings(getContext());
                    if (ev.getGenres() != null) {
                        for (String genre : ev.getGenres()) {
                            if (!groups.contains(genre)) {
                                categories.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, true)));
                                groups.add(genre);
                            }
                        }
                    }
                    if (ev.getProducers() != null) {
                        for (String genre : ev.getProducers()) {
                            if (!groups.contains(genre)) {
                                categories.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, false)));
                                groups.add(genre);
                            }
                        }
                    }
                    // for_today goes to the front once any name exists, as in addCategoryRows; a
                    // MovieCard gets the same treatment below.
                    if (!groups.contains(getString(R.string.for_today)) && !groups.isEmpty()) {
                        categories.add(0, new CategoryCardModel(getString(R.string.for_today), R.drawable.ic_menu_genre_new));
                        groups.add(getString(R.string.for_today));
                    }
                } else if (card.getContent() instanceof MovieCard) {
                    MovieCard mc = (MovieCard) card.getContent();
                    if (mc.getGenres() != null) {
                        for (String genre : mc.getGenres()) {
                            if (!groups.contains(genre)) {
                                categories.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, true)));
                                groups.add(genre);
                            }
                        }
                    }
                    if (!groups.contains(getString(R.string.for_today)) && !groups.isEmpty()) {
                        categories.add(0, new CategoryCardModel(getString(R.string.for_today), R.drawable.ic_menu_genre_new));
                        groups.add(getString(R.string.for_today));
                    }
                }
            }

            for (MediaItem card : categories) {
                groupsAdapter.add(card);
            }

            // categoriesRowIndex is recorded here too, but refreshCategoryRows ignores non-channel
            // cards, so on this path focusing a category only changes selectedCategory.
            if (groupsAdapter.size() > 0) {
                HeaderItem header = new HeaderItem(getString(R.string.categories));
                rowsAdapter.add(new ListRow(header, groupsAdapter));
                categoriesRowIndex = rowsAdapter.size() - 1;
            }
        }


        // The series row follows the categories row; setupRows then adds the seasons row below it,
        // so keepRowCount points past the series row and season changes keep it.
        SeriesRow row = new SeriesRow(new HeaderItem(getString(R.string.series)), genresAdapter);
        rowsAdapter.add(row);


        loadPoster(null, null);
        // setupRows runs before setAdapter here, so the seasons, episode and team rows already
        // exist when the adapter is attached.
        setupRows();
        setAdapter(rowsAdapter);
    }

    /**
     * Drops every row after the seasons row from the end back, then appends the episode row and
     * the team row for the given number. Example: with the seasons row at index 3 and seven rows,
     * indexes 6, 5 and 4 go, and the new rows are appended from index 4.
     */
    private void rebuildSeasonRows(int seasonNumber) {
        for (int i = rowsAdapter.size() - 1; i > keepRowCount; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }

        // Episodes are added before teams, so the episode row sits directly under the seasons row
        // and the teams row under it.
        loadSeason(seasonNumber);
        loadTeams(seasonNumber);
    }

    private void loadSeason(int season) {
        // Builds the episode row for the given season number: season 1 gives nine entries, 2 gives
        // seven, 3 gives one and any other number none.
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));

        List<EpisodeItem> episodes = new ArrayList<>();
        if (season == 1){
            episodes.add(new EpisodeItem("Эпизод 1", "Rites of Passage", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BNjQwNTI5MzkyM15BMl5BanBnXkFtZTgwMjMxODc3MjE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 2", "Wrath of the Northmen", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMjI4NTk2MTAyNF5BMl5BanBnXkFtZTcwNDg3MDIyOQ@@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 3", "Dispossessed", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMjI0ODUzMzMwMV5BMl5BanBnXkFtZTcwNDk4MzQyOQ@@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 4", "Trial", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMTg1MzM1MTY2OF5BMl5BanBnXkFtZTgwOTkyNjg3MjE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 5", "Raid", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMTgxNDY3MTA0Nl5BMl5BanBnXkFtZTcwODc2MTgxOQ@@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 6", "Burial of the Dead", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMjMyMzY2NTQ5MV5BMl5BanBnXkFtZTcwNDExOTMzOQ@@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 7", "A King's Ransom", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMTUyMTY5MTUxMV5BMl5BanBnXkFtZTcwMTcwOTczOQ@@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 8", "Sacrifice", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMzYzODgyMTA1Nl5BMl5BanBnXkFtZTcwNDI4MzA0OQ@@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 9", "All Change", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMjE4NDcwMDc0N15BMl5BanBnXkFtZTcwMDQ1NDM0OQ@@._V1_UX200_CR0,0,200,112_AL_.jpg"));

        }
        else if (season == 2) {
            episodes.add(new EpisodeItem("Эпизод 1", "Brother's War", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMjM4MjM3ODg0Ml5BMl5BanBnXkFtZTgwMTEyMTMyMTE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 2", "Invasion", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMTkyMDE4NzM1NF5BMl5BanBnXkFtZTgwNzM1OTc3MjE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 3", "Treachery", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMjA4NjkzNjA4NV5BMl5BanBnXkFtZTgwMzA3NDgzMTE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 4", "Eye for an Eye", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMzAzMTQyMzkwNF5BMl5BanBnXkFtZTgwMzUyNzI0MTE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 5", "Answers in Blood", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMzk4MTM3ODU2OV5BMl5BanBnXkFtZTgwOTg1Njc0MTE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 6", "Unforgiven", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMTQxMzI0MjkwOV5BMl5BanBnXkFtZTgwMTU2Njg3MjE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
            episodes.add(new EpisodeItem("Эпизод 7", "Blood Eagle", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BMTY2MjE5ODQyNl5BMl5BanBnXkFtZTgwODA3NzE2MTE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
        }
        else if (season == 3) {
            episodes.add(new EpisodeItem("Эпизод 1", "Rites of Passage", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://images-na.ssl-images-amazon.com/images/M/MV5BNjQwNTI5MzkyM15BMl5BanBnXkFtZTgwMjMxODc3MjE@._V1_UX200_CR0,0,200,112_AL_.jpg"));
        }
    // With no entries no episode row is added, so for season 4 the seasons row is followed only by
    // what loadTeams adds, which is nothing for that number.
    if(!episodes.isEmpty()) {
        // addAll at position 0 into the new, empty adapter keeps the list order, the same as
        // appending.
        adapter.addAll(0, episodes);
        rowsAdapter.add(new EpisodeRow(new HeaderItem(getString(R.string.episodes)), adapter));
    }
    }

    // Adds a row of sample team cards for the given category (1, 2 or 3).
    private void loadTeams(int category) {
        // The argument is the season number from rebuildSeasonRows; each of 1, 2 and 3 gives two
        // ChannelCardModel cards in a SeasonsRow under the teams header.
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
        ArrayList<ChannelCardModel> list = new ArrayList<>();
        if (category == 1) {
            list.add(new ChannelCardModel("Football",
                    "Страна • Город",
                    "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://st2.depositphotos.com/4035913/6124/i/450/depositphotos_61244113-stock-photo-soccer-team-logo.jpg"));
            list.add(new ChannelCardModel("Пионер",
                    "Страна • Город",
                    "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://pioner.ucoz.ua/klub/pioner_logo.jpg"));
        } else if (category == 2) {
            list.add(new ChannelCardModel("Manchester",
                    "Страна • Город",
                    "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://upload.wikimedia.org/wikipedia/ru/thumb/7/7a/Manchester_United_FC_crest.svg/1200px-Manchester_United_FC_crest.svg.png"));
            list.add(new ChannelCardModel("C\u0421\u0421\u0420",
                    "Страна • Город",
                    "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://upload.wikimedia.org/wikipedia/ru/thumb/a/a7/Soviet_Union_Football_Federation_Logo.svg/1200px-Soviet_Union_Football_Federation_Logo.svg.png"));
        } else if (category == 3) {
            list.add(new ChannelCardModel("XXX",
                    "Страна • Город",
                    "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://thumbs.dreamstime.com/b/%D1%8D%D0%BC%D0%B1-%D0%B5%D0%BC%D0%B0-%D1%84%D1%83%D1%82%D0%B1%D0%BE-%D0%B0-31570117.jpg"));
            list.add(new ChannelCardModel("YYY (1885)",
                    "Страна • Город",
                    "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://thumbs.dreamstime.com/b/%D0%B7%D0%BD%D0%B0%D1%87%D0%BE%D0%BA-%D1%88%D0%B0%D1%80%D0%B8%D0%BA%D0%B0-%D0%BE%D0%B3%D0%BD%D1%8F-%D0%B2%D0%B5%D0%BA%D1%82%D0%BE%D1%80%D0%B0-%D0%B7%D0%BD%D0%B0%D1%87%D0%BA%D0%B0-%D1%84%D1%83%D1%82%D0%B1%D0%BE%D0%BB%D1%8C%D0%BD%D0%BE%D0%B3%D0%BE-%D0%BA%D0%BB%D1%83%D0%B1%D0%B0-%D1%84%D1%83%D1%82%D0%B1%D0%BE%D0%BB%D0%B0-101483063.jpg"));
        }

        // An empty list adds no row, so any number other than 1, 2 or 3 leaves no teams row.
        if (!list.isEmpty()) {
            adapter.addAll(0, list);
            rowsAdapter.add(new SeasonsRow(new HeaderItem(getString(R.string.teams)), adapter));
        }
    }

    // Adds a row of sample season cards, remembers its index and shows the current season.
    private void setupRows() {
        CardPresenter cardPresenter = new  CardPresenter(getActivity());
        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(cardPresenter);
        // The four SeasonItem cards carry season numbers 1 to 4, and bindSelectedItem compares
        // those numbers with currentPage to decide whether to rebuild.
        gridRowAdapter.add(new SeasonItem(1, "Season 1", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур." +
                " Иус пробатус цонсулату темпорибус еи." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур." +
                " Иус пробатус цонсулату темпорибус еи." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере."
                , "https://image.tmdb.org/t/p/w130_and_h195_bestv2/8mNCZKeGMjaoPb6qng1w8gcyoXW.jpg"));
        gridRowAdapter.add(new SeasonItem(2, "Season 2", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур." +
                " Иус пробатус цонсулату темпорибус еи." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур." +
                " Иус пробатус цонсулату темпорибус еи." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере."
                , "https://image.tmdb.org/t/p/w130_and_h195_bestv2/9k8oRhiSXOJj1UtB8IzFAY1ANxm.jpg"));
        gridRowAdapter.add(new SeasonItem(3, "Season 3", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур." +
                " Иус пробатус цонсулату темпорибус еи." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур." +
                " Иус пробатус цонсулату темпорибус еи." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере."
                , "https://image.tmdb.org/t/p/w130_and_h195_bestv2/99DzamcasdtHUtzj6iq2xP1Q4sG.jpg"));
        gridRowAdapter.add(new SeasonItem(4, "Season 4", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур." +
                " Иус пробатус цонсулату темпорибус еи." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере." +
                " Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур." +
                " Иус пробатус цонсулату темпорибус еи." +
                " Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид." +
                " Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос." +
                " Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа." +
                " Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере."
                , "https://mamaluk.ua/content/images/22/38841534659112_small11.jpeg"));
        // The seasons row is appended after whatever rows exist, so its index depends on the path:
        // after the series row when one was added, otherwise after the categories or types row.
        rowsAdapter.add(new SeasonsRow(new HeaderItem(getString(R.string.seasons)), gridRowAdapter));
        // Taken right after the add, so it is the seasons row's index; rebuildSeasonRows removes
        // only rows beyond it and keeps this row in place.
        keepRowCount = rowsAdapter.size() - 1;
        // keepRowCount is assigned first, so anything rebuildRows() reads from it already holds
        // the seasons row index. The call uses currentPage, the season last selected, which
        // starts at 1.
        rebuildSeasonRows(currentPage);
    }
}
