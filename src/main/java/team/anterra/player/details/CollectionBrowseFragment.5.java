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
import java.util.ArrayList;
import java.util.List;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.AdapterRow;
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
 * Browse screen for a collection card passed in the arguments. Channel2 content builds channel
 * type and category rows. Any other content builds a banner, type, category and series rows from
 * that content.
 */
public class CollectionBrowseFragment extends BaseDetailsFragment {

    private static final String CARD = "card";
    private static final String CONTROLS_ACTIVATE = "player_activate";
    private Handler handler;
    private TextView titleView;

    private String selectedCategory;
    CardItem card;
    private int currentPage = 1;
    int categoriesRowIndex = 0;
    /**
     * Set nowhere in this class, so rebuildSeasonRows keeps rows 0..0 unless a subclass or caller
     * changes it.
     */
    int keepRowCount = 0; // Строки с индексом больше этого удаляются при смене сезона

    /**
     * Genres and producers of every program merge into one deduplicated category row, with the
     * "for today" card at the front. Ends by scheduling loadSeriesTask, so handler must already
     * exist.
     */
    private void addCategoryRows() {
        ArrayList<EpgProgram> programs = EpgPrograms.queryProgramsAt(channelInfo.getChannelId(), AppPreferences.getLocalEpgLangResolved(getContext()));
        if (!programs.isEmpty()) {
            ArrayObjectAdapter genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
            List<MediaItem> schedule = new ArrayList<>();
            List<String> groupsCount = new ArrayList<>();
            for (EpgProgram prog : programs) {
                prog.loadLocaleSettings(getContext());
                if (prog.getGenres() != null) {
                    for (String genre : prog.getGenres()) {
                        if (!groupsCount.contains(genre)) {
                            schedule.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, true)));
                            groupsCount.add(genre);
                        }
                    }
                }
                if (prog.getProducers() != null) {
                    for (String genre : prog.getProducers()) {
                        if (!groupsCount.contains(genre)) {
                            schedule.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, false)));
                            groupsCount.add(genre);
                        }
                    }
                }
                // Checked on each program but added only once, and only after some genre or
                // producer was found. With genres A, B it gives [for today, A, B]; with none it is
                // skipped.
                if (!groupsCount.contains(getString(R.string.for_today)) && !groupsCount.isEmpty()) {
                    schedule.add(0, new CategoryCardModel(getString(R.string.for_today), R.drawable.ic_menu_genre_new));
                    groupsCount.add(getString(R.string.for_today));
                }
            }
            for (MediaItem card : schedule) {
                genresAdapter.add(card);
            }
            if (genresAdapter.size() > 0) {
                HeaderItem header = new HeaderItem(getString(R.string.categories));
                rowsAdapter.add(new ListRow(header, genresAdapter));
                // Recorded so refreshCategoryRows knows which rows to keep. If no category row is
                // added, the previous value (initially 0) stays.
                categoriesRowIndex = rowsAdapter.size() - 1;
            }
        }
        // Dropping any pending run before posting means quick repeated calls collapse into one
        // load, 300 ms after the last call.
        handler.removeCallbacks(loadSeriesTask);
        handler.postDelayed(loadSeriesTask, 300);
    }

    private void showCollection() {
        // Callers reach this only after checking that the content is a Channel2, so the cast
        // holds.
        channelInfo = (Channel2) card.getContent();
        rebuildRows();
        setTitleText(getString(R.string.collection));
        showTitle = useCompactLayout;

        // The type row appears only when the channel returns programs. addCategoryRows runs the
        // same query again.
        if (!EpgPrograms.queryProgramsAt(channelInfo.getChannelId(), AppPreferences.getLocalEpgLangResolved(getContext())).isEmpty()) {
            ArrayObjectAdapter genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
            List<MediaItem> schedule = new ArrayList<>();
            schedule.add(new ChannelCardItem2("Фильм", BitmapUtils.getIcon("Фильм", false)));
            schedule.add(new ChannelCardItem2("Сериал", BitmapUtils.getIcon("Сериал", false)));
            schedule.add(new ChannelCardItem2("Телепередача", BitmapUtils.getIcon("Телепередача", false)));
            schedule.add(new ChannelCardItem2("Спорт", BitmapUtils.getIcon("Спорт", false)));
            // The "all types" card goes in front of the four fixed type cards.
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

        // Set only after every row has been added.
        setAdapter(rowsAdapter);
    }

    private void refreshCategoryRows() {
        // Only Channel2 content has a category row built by addCategoryRows to refresh.
        if (card.getContent() instanceof Channel2) {
            // Walks from the end so removals don't shift the indexes still to visit. With 5 rows
            // and categoriesRowIndex 2, rows 4 and 3 go.
            for (int i = rowsAdapter.size() - 1; i > categoriesRowIndex; i--) {
                rowsAdapter.remove(rowsAdapter.get(i));
            }
            handler.removeCallbacks(loadSeriesTask);
            handler.postDelayed(loadSeriesTask, 300);
        }
    }

    public void hideNumber() {
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener
        try {
            // The cast only checks the host's type; the reference is not kept.
            ChannelActionListener mListener = (ChannelActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentChannelControlActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Starts on "for today", so selecting that card first does not refresh the rows.
        selectedCategory = getString(R.string.for_today);
        // Arguments come from newInstance; a fragment created without them fails here.
        card = (CardItem) args.getSerializable(CARD);
        useCompactLayout = args.getBoolean(CONTROLS_ACTIVATE);
        hasOverview = true;
        // Created before showCollection, which posts loadSeriesTask to it.
        handler = new Handler();
        if (card.getContent() instanceof Channel2) {
            showCollection();
        } else {
            loadCardRows(card.getContent());
        }
        View header_bg = null;
        if (getActivity() != null) {
            header_bg = getActivity().findViewById(R.id.header_bg);
        }
        if (header_bg != null) header_bg.setVisibility(View.VISIBLE);

        // The first matching branch wins, so the specific item types must stay ahead of the
        // generic CardItem check.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {

            if (item instanceof SeasonItem || item instanceof ChannelCardModel || item instanceof EventItem) {
                Fragment season = SeriesDetailsFragment.newInstance(new CardItem(item), useCompactLayout);
                if (logoController != null) {
                    logoController.hideContent();
                }
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, season).addToBackStack(null).commitAllowingStateLoss();
            } else if (item instanceof EpisodeItem) {
                // Opens the episode screen with this fragment's own card.
                EpisodeFragment fragment = EpisodeFragment.newInstance(getActivity(), card, false);
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
            } else if (item instanceof CardItem) {
                Fragment season = SeriesDetailsFragment.newInstance((CardItem) item, useCompactLayout);
                if (logoController != null) {
                    logoController.hideContent();
                }

                if (UrlUtils.isTransitionSupported()) {
                    ImageView imageView = itemViewHolder.view.findViewById(R.id.details_overview_poster);

                    setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    season.setSharedElementEnterTransition(new SharedElementTransition());
                    season.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));

                    // The poster gets this transition name so the shared-element transition to the
                    // next fragment can pair it with the matching view.
                    String transactionName = "share";
                    ViewCompat.setTransitionName(imageView, transactionName);
                    // commitAllowingStateLoss commits even after the state is saved; such a
                    // transaction can be lost if the activity is restored.
                    getFragmentManager().beginTransaction().addSharedElement(imageView, transactionName).replace(R.id.content, season).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.content, season).addToBackStack(null).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before super inflates the view, so the inflated views use the transparent style.
        getContext().getTheme().applyStyle(R.style.Theme_Base_Transparent, true);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated into the root view so the number overlay sits above the browse rows.
        getActivity().getLayoutInflater().inflate(R.layout.activity_epgchannel_number, (ViewGroup) v.getRootView(), true);
        titleView = v.findViewById(R.id.number);
        FontHelper.applyFontStyle(titleView, FontHelper.FontStyle.condenced_regular);
        return v;
    }

    public static CollectionBrowseFragment newInstance(CardItem card, boolean useCompactLayout) {
        CollectionBrowseFragment fragment = new CollectionBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable(CARD, card);
        args.putBoolean(CONTROLS_ACTIVATE, useCompactLayout);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void bindRowSelection(Object item, RowPresenter.ViewHolder rowViewHolder) {

    }

    @Override
    protected void bindSelectedItem(Object item, Presenter.ViewHolder itemViewHolder) {
        if (item instanceof SeasonItem) {
            // currentPage starts at 1, so selecting season 1 first does not rebuild. Only a
            // different season rebuilds.
            if (currentPage != ((SeasonItem) item).getSeasonNumber()) {
                currentPage = ((SeasonItem) item).getSeasonNumber();
                rebuildSeasonRows(currentPage);
            }
        } else if (item instanceof CategoryCardModel) {
            // Compared ignoring case, so the same name with other casing does not refresh.
            if (!((CategoryCardModel) item).getName().equalsIgnoreCase(selectedCategory)) {
                selectedCategory = ((CategoryCardModel) item).getName();
                refreshCategoryRows();
            }
        }
        // Only a type card in the first row gets the extra top offset. Every other selection
        // resets it to 0.
        if (item instanceof ChannelCardItem2 && getRowsSupportFragment().getVerticalGridView().getSelectedPosition() == 0) {
            getRowsSupportFragment().getVerticalGridView().setWindowAlignmentOffset(getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big));
        } else {
            getRowsSupportFragment().getVerticalGridView().setWindowAlignmentOffset(0);
        }
    }

    /**
     * titleView exists only after onCreateView; calling earlier throws.
     */
    public void showNumber(String text) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    private void loadCardRows(Object content) {

        // Locale settings load before rows are built from the program.
        if (content instanceof EpgProgram) {
            epgInfo = (EpgProgram) content;
            epgInfo.loadLocaleSettings(getContext());
        }
        if (content instanceof MovieCard) {
            movieInfo = (MovieCard) content;
        }


        rebuildRows();
        setTitleText(getString(R.string.collection));

        ArrayObjectAdapter genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
        List<MediaItem> schedule = new ArrayList<>();
        schedule.add(new Banner("Marvel", "Подборка фильмов о супергероях", "https://i.pinimg.com/originals/c1/84/3a/c1843a7c085a2d5a5802f9cb20127655.png"));
        for (MediaItem card : schedule) {
            genresAdapter.add(card);
        }
        rowsAdapter.add(new AdapterRow(genresAdapter));

        // A new list; the banner row keeps its own adapter.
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

        genresAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
        List<MediaItem> collectionRow = new ArrayList<>();
        // Both entries wrap the same content, so the list is never empty and the genre checks
        // below only dedupe repeats.
        collectionRow.add(new CardItem(content));
        collectionRow.add(new CardItem(content));
        for (MediaItem card : collectionRow) {
            genresAdapter.add(card);
        }

        if (!collectionRow.isEmpty()) {
            ArrayObjectAdapter groupsAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
            List<MediaItem> categories = new ArrayList<>();

            List<String> groupsCount = new ArrayList<>();
            for (MediaItem item : collectionRow) {
                // This local card hides the field card inside the loop.
                CardItem card = (CardItem) item;
                if (card.getContent() instanceof EpgProgram) {
                    EpgProgram ev = (EpgProgram) card.getContent();
                    ev.loadLocaleSettings(getContext());
                    if (ev.getGenres() != null) {
                        for (String genre : ev.getGenres()) {
                            if (!groupsCount.contains(genre)) {
                                categories.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, true)));
                                groupsCount.add(genre);
                            }
                        }
                    }
                    if (ev.getProducers() != null) {
                        for (String genre : ev.getProducers()) {
                            if (!groupsCount.contains(genre)) {
                                categories.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, false)));
                                groupsCount.add(genre);
                            }
                        }
                    }
                    if (!groupsCount.contains(getString(R.string.for_today)) && !groupsCount.isEmpty()) {
                        categories.add(0, new CategoryCardModel(getString(R.string.for_today), R.drawable.ic_menu_genre_new));
                        groupsCount.add(getString(R.string.for_today));
                    }
                } else if (card.getContent() instanceof MovieCard) {
                    MovieCard mc = (MovieCard) card.getContent();
                    if (mc.getGenres() != null) {
                        for (String genre : mc.getGenres()) {
                            if (!groupsCount.contains(genre)) {
                                categories.add(new CategoryCardModel(genre, BitmapUtils.getIcon(genre, true)));
                                groupsCount.add(genre);
                            }
                        }
                    }
                    if (!groupsCount.contains(getString(R.string.for_today)) && !groupsCount.isEmpty()) {
                        categories.add(0, new CategoryCardModel(getString(R.string.for_today), R.drawable.ic_menu_genre_new));
                        groupsCount.add(getString(R.string.for_today));
                    }
                }
            }

            for (MediaItem card : categories) {
                groupsAdapter.add(card);
            }

            if (groupsAdapter.size() > 0) {
                HeaderItem header = new HeaderItem(getString(R.string.categories));
                rowsAdapter.add(new ListRow(header, groupsAdapter));
                categoriesRowIndex = rowsAdapter.size() - 1;
            }
        }


        // Added after the category row, so refreshCategoryRows removes this series row too.
        SeriesRow row = new SeriesRow(new HeaderItem(getString(R.string.series)), genresAdapter);
        rowsAdapter.add(row);


        loadPoster(null, null);
        // setupRows runs before the adapter is attached.
        setupRows();
        setAdapter(rowsAdapter);
    }

    private void rebuildSeasonRows(int seasonNumber) {
        // Row keepRowCount and all rows before it stay. With keepRowCount 0 and 4 rows, rows 3, 2
        // and 1 are removed before the season rows load again.
        for (int i = rowsAdapter.size() - 1; i > keepRowCount; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }

        loadSeason(seasonNumber);
        loadTeams(seasonNumber);
    }
}
