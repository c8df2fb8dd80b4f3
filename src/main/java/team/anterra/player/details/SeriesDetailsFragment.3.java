package team.anterra.player.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.ItemAlignmentFacet;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.TransitionInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import team.anterra.player.ApplicationBase;
import team.anterra.player.drawing.Badge;
import team.anterra.player.drawing.SharedElementTransition;
import team.anterra.player.epg.DetailRows;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.ChannelCardModel;
import team.anterra.player.cards.CollectionItem;
import team.anterra.player.tv.cards.EpgItem;
import team.anterra.player.cards.EpisodeItem;
import team.anterra.player.cards.EventItem;
import team.anterra.player.cards.ScreenshotItem;
import team.anterra.player.cards.SeasonItem;
import team.anterra.player.cards.UrlItem;
import team.anterra.player.leanback.ActionPresenterSelector;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class SeriesDetailsFragment extends BaseDetailsFragment {
    /**
     * Both keys are written only by the four-argument newInstance. The presence of KEY_Y decides
     * whether onCreate applies the logo translation.
     */
    private static String KEY_X = "x";
    private static String KEY_Y = "y";
    CardItem card;

    private int defaultSeason = 1;

    // Switches to the next available language (wrapping around) and rebuilds the details
    protected void getFirstActionId(){
        if(card.getItem() instanceof MovieCard){
            int lang_index = movieInfo.getKeywords().indexOf(movieInfo.language);
            // If the current language is missing (index -1) or is the last keyword, this wraps to
            // index 0. For keywords [a, b, c] and language c, index 2 + 1 is not below size 3, so
            // a is chosen. get(0) needs a non-empty list; action 400 is only offered when there
            // are at least two keywords.
            if(movieInfo.getKeywords().size() > lang_index + 1 && lang_index != -1)
                movieInfo.setLanguage(movieInfo.getKeywords().get(lang_index+1));
            else movieInfo.setLanguage(movieInfo.getKeywords().get(0));
            Badge badge = movieInfo.buildBadge(getContext());
            if(badge != null) badge.sizeDivisor = 6;
            loadPoster(movieInfo.getPosterUrl(), badge);
            overviewPresenter.bindMovie(movieInfo);
        } else if(card.getItem() instanceof EpgProgram){
            int lang_index = epgInfo.getKeywords().indexOf(epgInfo.language);
            if(epgInfo.getKeywords().size() > lang_index + 1 && lang_index != -1)
                epgInfo.setLanguage(epgInfo.getKeywords().get(lang_index+1));
            else epgInfo.setLanguage(epgInfo.getKeywords().get(0));
            Badge badge = epgInfo.getLiveOrNewBadge();
            if(badge != null) badge.sizeDivisor = 6;
            loadPoster(epgInfo.getOriginalName(), badge);
            overviewPresenter.bindEpgProgram(epgInfo);
        }

        // Remove every row except index 0, the overview row, walking backwards so each removal
        // does not shift the indexes still to visit. buildRows then appends fresh rows for the new
        // language.
        for(int i = rowsAdapter.size() - 1; i > 0; i--) rowsAdapter.remove(rowsAdapter.get(i));
        buildRows();
        setAdapter(rowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments must hold a CardItem under "card"; both factories put it there.
        card = (CardItem) bundle.getSerializable("card");
        keepRowsFocus = true;
        enableTransitions = false;
        setTitleText(getString(R.string.thorough));
        setupRows(card.getItem());

        // movieInfo and epgInfo are assigned only here. shiftItems and getFirstActionId read them,
        // so this branch must run before either.
        if(card.getItem() instanceof MovieCard){
            movieInfo = (MovieCard) card.getItem();
            Badge badge = movieInfo.buildBadge(getContext());
            if(badge != null) badge.sizeDivisor = 6;
            loadPoster(movieInfo.getPosterUrl(), badge);
        } else if(card.getItem() instanceof EpgProgram){
            epgInfo = (EpgProgram) card.getItem();
            Badge badge = epgInfo.getLiveOrNewBadge();
            if(badge != null) badge.sizeDivisor = 6;
            loadPoster(epgInfo.getOriginalName(), badge);
        } else if (card.getItem() instanceof SeasonItem) {
            loadPoster(((SeasonItem) card.getItem()).getPosterUrl(), null);
        } else if(card.getItem() instanceof EventItem) {
            loadPersonImage(((EventItem) card.getItem()).getImageUrl());
        } else if(card.getItem() instanceof ChannelCardModel) {
            loadBackdrop(((ChannelCardModel) card.getItem()).getImageUrl());
        }

        if (bundle.containsKey(KEY_Y)) {
            // An X of 0 leaves the logo unshifted horizontally. Otherwise X is doubled and the
            // left details margin and 164 px are subtracted; with x = 300 and a 100 px margin that
            // gives 600 - 100 - 164 = 336.
            int xTrans =  bundle.getInt(KEY_X) == 0 ? 0 : bundle.getInt(KEY_X) *2  - getResources().getDimensionPixelSize(R.dimen.lb_details_v2_left) - 164;
            int yTrans = bundle.getInt(KEY_Y) * 2 - getResources().getDimensionPixelSize(R.dimen.epgchannel_logo_margin_top);

            overviewPresenter.setLogoTranslation(xTrans, yTrans);
        }

        // Actions are built before the first setAdapter. The more/less action is added only when
        // extended, so none appears at this point.
        shiftItems(false);
        buildRows();
        // Each change of the extended state rebuilds the action list, which adds or drops action
        // 50.
        overviewPresenter.setListener2(new DetailsListener() {
            @Override
            public void onExtendedChanged(boolean extended) {
                shiftItems(extended);
            }
        });
        overviewPresenter.setExtended(false);
        overviewPresenter.setTransitioning(true);
        overviewPresenter.setCompactMode(true);

        setAdapter(rowsAdapter);
        // The lambda can only capture effectively final locals, so the flag lives in this holder.
        // It starts true, so the first remind click shows the reminded icon. It is recreated with
        // the fragment and never stored.
        AtomicBoolean reminded = new AtomicBoolean(true);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Action) {
                Action action = (Action) item;
                // These ids match those built in shiftItems: 50 more/less, 100 watch, 200 remind,
                // 300 search, 400 translate. Ids 100 and 300 have no case, so their clicks do
                // nothing here.
                switch ((int) action.getId()) {
                    case 50:
                        if (overviewPresenter != null) {
                            // The cast holds because shiftItems always installs an
                            // ActionPresenterSelector on the actions adapter.
                            ActionPresenterSelector.ActionViewHolder holder = (ActionPresenterSelector.ActionViewHolder) itemViewHolder;
                            if (overviewPresenter.isExpanded()) {
                                overviewPresenter.setExpanded(false);
                                holder.button.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_more), null, null, null);
                                // The label is stored on the action as well as the button, so a
                                // rebind shows the current text.
                                action.setLabel1(getString(R.string.more));
                                holder.button.setText(getString(R.string.more));
                            } else {
                                overviewPresenter.setExpanded(true);
                                holder.button.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_less), null, null, null);
                                action.setLabel1(getString(R.string.less));
                                holder.button.setText(getString(R.string.less));
                            }
                            holder.view.invalidate();
                            break;
                        }
                        break;
                    case 200:
                        ActionPresenterSelector.ActionViewHolder holder = (ActionPresenterSelector.ActionViewHolder) itemViewHolder;
                        Drawable reminderState = AppCompatResources
                                .getDrawable(getContext(),
                                         R.drawable.ic_action_reminded);
                        Drawable reminderNotSet = AppCompatResources
                                .getDrawable(getContext(),
                                        R.drawable.ic_action_remind);

                        if(reminded.get()){
                            reminded.set(false);
                            holder.button.setCompoundDrawablesWithIntrinsicBounds(reminderState, null, null, null);
                        }
                        else{
                            reminded.set(true);
                            holder.button.setCompoundDrawablesWithIntrinsicBounds(reminderNotSet, null, null, null);
                        }
                        holder.view.invalidate();
                        break;
                    case 400:
                        getFirstActionId();
                        break;
                }
            } else if (item instanceof UrlItem) {
                UrlItem urlItem = (UrlItem) item;
                ApplicationBase.openUrl(getContext(), urlItem.getUrl(), urlItem.getTitle(), "", "");
            } else if (item instanceof SeasonItem || item instanceof ChannelCardModel || item instanceof EventItem) {
                // Season, channel and event items open another screen of this same type, wrapped
                // in a new card.
                Fragment fragment = newInstance(new CardItem(item), useCompactLayout);
                if(titleBar != null) titleBar.hide();
                // commitAllowingStateLoss still commits after the state has been saved, but the
                // change may be lost on restore.
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (item instanceof EpisodeItem) {
                EpisodeFragment fragment = EpisodeFragment.newInstance(getActivity(), card, false);
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if(item instanceof CollectionItem && !(card.getItem() instanceof SeasonItem)){

                Fragment fragment = CollectionBrowseFragment.newInstance(this.card, useCompactLayout);
                // With shared transitions both fragments get the shared-element transitions and
                // this one fades out. Otherwise a plain fade is used.
                if(UrlUtils.supportsSharedTransitions()){
                    setSharedElementReturnTransition(new SharedElementTransition());
                    setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    fragment.setSharedElementEnterTransition(new SharedElementTransition());
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if (item instanceof EpgItem) {
                ArrayList<EpgItem> tempList = DetailRows.reviewSamples();
                // If no sample matches the clicked id, the list opens at index 0. The clicked
                // item's id must be non-null for equals.
                int selectedIndex = 0;

                for (int i = 0; i < tempList.size(); i++) {
                    if (((EpgItem) item).getId().equals(tempList.get(i).getId())) {
                        selectedIndex = i;
                        break;
                    }
                }

                ItemListFragment itemListFragment = ItemListFragment.newInstance(tempList, selectedIndex);

                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, itemListFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (item instanceof ScreenshotItem) {
                ArrayList<String> previews = new ArrayList<>();
                if(card.getItem() instanceof MovieCard) {

                    if(!TextUtils.isEmpty(movieInfo.getFrameUrl())){
                        // A comma-separated frame URL becomes one preview per part, so
                        // "a.jpg,b.jpg" gives two. A single URL is added as is, and an empty one
                        // leaves the list empty.
                        if(movieInfo.getFrameUrl().contains(",")) {
                            Collections.addAll(previews, movieInfo.getFrameUrl().split(","));
                        } else previews.add(movieInfo.getFrameUrl());
                    }


                } else if(card.getItem() instanceof EpgProgram) {
                    previews = new ArrayList<>(epgInfo.getStills());
                }

                // indexOf gives -1 when the clicked URL is not in the list, and that value is
                // passed on unchanged.
                ScreenshotViewerFragment svf = ScreenshotViewerFragment.newInstance(previews, previews.indexOf(((ScreenshotItem) item).getUrl()));
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, svf)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (row instanceof team.anterra.player.guide.EpgItem) {
                // Replaces the current schedule items with generated placeholder entries
                int currentPosition = rowsAdapter.indexOf(items.get(0));
                // Position and count are read before items is replaced, because removeItems takes
                // a start position and an item count from the old list.
                int lastPosition = items.size();
                // More than five current items are replaced by 2 entries; five or fewer are
                // replaced by 8.
                int limit = lastPosition > 5 ? 2 : 8;

                items = new ArrayList<>();

                rowsAdapter.removeItems(currentPosition, lastPosition);

                for (int i = 0; i < limit; i++) {
                    team.anterra.player.guide.EpgItem epgItem = new team.anterra.player.guide.EpgItem();
                    epgItem.setTitle("Replaced " + i);
                    epgItem.setDescription("Desc " + i);
                    epgItem.setTime((i + 1) * 2 + ":00");
                    epgItem.setNumber(i + 1);

                    if (i == (i - 1) / 2) epgItem.setActive(true);

                    items.add(epgItem);
                }

                rowsAdapter.addAll(currentPosition, items);

                new Handler().postDelayed(() -> {
                    // Selection is posted 100 ms after the adapter change instead of being set
                    // right away.
                    setSelectedPosition(currentPosition, true);
                }, 100);
            }
        });
    }

    @Override
    protected void setupDetailsOverviewRowPresenter(FullWidthDetailsOverviewRowPresenter detailsPresenter) {
        // Two alignment rules: the details frame aligns at offset 0, and while the description has
        // focus it is shifted up by the description alignment dimension.
        ItemAlignmentFacet facet = new ItemAlignmentFacet();
        ItemAlignmentFacet.ItemAlignmentDef alignmentDef = new ItemAlignmentFacet.ItemAlignmentDef();
        alignmentDef.setItemAlignmentViewId(R.id.details_frame);
        alignmentDef.setItemAlignmentOffset(0);
        alignmentDef.setItemAlignmentOffsetPercent(0);
        ItemAlignmentFacet.ItemAlignmentDef alignmentDescDef = new ItemAlignmentFacet.ItemAlignmentDef();
        alignmentDescDef.setItemAlignmentViewId(R.id.details_frame);
        alignmentDescDef.setItemAlignmentFocusViewId(R.id.details_overview_description);
        alignmentDescDef.setItemAlignmentOffset(-getResources().getDimensionPixelSize(R.dimen.lb_details_v2_align_pos_for_description));
        alignmentDescDef.setItemAlignmentOffsetPercent(0);
        facet.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{alignmentDef, alignmentDescDef});
        detailsPresenter.setFacet(ItemAlignmentFacet.class, facet);
    }

    public static SeriesDetailsFragment newInstance(CardItem card, boolean useCompactLayout) {
        SeriesDetailsFragment fragment = new SeriesDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        // Both factories store the layout flag under this same key.
        args.putBoolean("player_activate", useCompactLayout);
        fragment.setArguments(args);
        return fragment;
    }

    private void shiftItems(boolean extended) {
        Context context = getActivity();
        ArrayObjectAdapter actionsAdapter = new ArrayObjectAdapter();
        if (extended) {
            if (overviewPresenter != null) {
                if (overviewPresenter.isExpanded()) {
                    // Only shown when extended; the label and icon follow the current expanded
                    // state.
                    actionsAdapter.add(new Action(50, context.getResources().getString(R.string.less), null, AppCompatResources.getDrawable(context, R.drawable.ic_less)));
                } else {
                    actionsAdapter.add(new Action(50, context.getResources().getString(R.string.more), null, AppCompatResources.getDrawable(context, R.drawable.ic_more)));
                }
            }
        }

        if(card.getItem() instanceof MovieCard) {
            // Watch is offered for a movie with a content URL outside the movie store, or for a
            // store movie with a store id. Both strings must be non-null here.
            if ((!movieInfo.contentUrl.isEmpty() && !movieInfo.inMoviestore) || (movieInfo.inMoviestore && !movieInfo.moviestoreId.isEmpty())) {
                actionsAdapter.add(new Action(100, context.getResources().getString(R.string.watch), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square)));
            }
            if(ApplicationBase.getCurrentTime() < movieInfo.showDateStart) actionsAdapter.add(new Action(200, context.getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)));
            actionsAdapter.add(new Action(300, context.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));
            // Translate needs at least two keywords, which keeps the wrap-around in
            // getFirstActionId in range.
            if(movieInfo.getKeywords().size() > 1) actionsAdapter.add(new Action(400, context.getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_translate)));
        } else if(card.getItem() instanceof EpgProgram) {
            // For a program, watch appears once it has started and remind only before the start,
            // so exactly one of the two is offered.
            if(epgInfo.getStartTime() <= ApplicationBase.getCurrentTime()) actionsAdapter.add(new Action(100, context.getResources().getString(R.string.watch), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square)));
            if(ApplicationBase.getCurrentTime() < epgInfo.getStartTime()) actionsAdapter.add(new Action(200, context.getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)));
            actionsAdapter.add(new Action(300, context.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));
            if(epgInfo.getKeywords().size() > 1) actionsAdapter.add(new Action(400, context.getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_translate)));
        } else actionsAdapter.add(new Action(300, context.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));

        // The selector is told whether there are more than two actions.
        actionsAdapter.setPresenterSelector(new ActionPresenterSelector(actionsAdapter.size() > 2));
        overviewRow.setActionsAdapter(actionsAdapter);
    }

    public static SeriesDetailsFragment newInstance(CardItem card, boolean useCompactLayout, int x, int y) {
        SeriesDetailsFragment fragment = new SeriesDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        args.putInt(KEY_X, x);
        args.putInt(KEY_Y, y);
        args.putBoolean("player_activate", useCompactLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindSelectedItem(Object item, Presenter.ViewHolder itemViewHolder) {
        // Rows are refreshed only when a different season number gets selected. Because
        // defaultSeason starts at 1, selecting season 1 first causes no refresh.
        if(item instanceof SeasonItem && defaultSeason != ((SeasonItem) item).getNumber()){
            defaultSeason = ((SeasonItem) item).getNumber();
            refreshRows(defaultSeason);
        }
    }

    @Override
    protected void onRowSelected(Object groupToken, RowPresenter.ViewHolder vh) { }
}
