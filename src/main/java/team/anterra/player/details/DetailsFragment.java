/*
 * Builds the details screen for a MovieCard passed in the fragment arguments. onCreate reads the
 * card, sets its language and loads the poster. It then fills both the overview action row and the
 * title-bar menu through buildActions, and appends content rows after the overview row through
 * populateRows. Action clicks from either place reach handleAction by numeric id. Card clicks open
 * a follow-up fragment in R.id.content, added to the back stack and chosen by the item's type. A
 * language switch or a new season clears every row after index 0 and runs populateRows again, so
 * all steps share the card field and rowsAdapter.
 */
package team.anterra.player.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.AdapterRow2;
import team.anterra.player.drawing.Badge;
import team.anterra.player.drawing.BrowseRow;
import team.anterra.player.drawing.PlaybackOrderRow;
import team.anterra.player.drawing.SharedElementTransition;
import team.anterra.player.epg.DetailRows;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.ChannelCardModel;
import team.anterra.player.cards.CollectionItem;
import team.anterra.player.cards.EpisodeItem;
import team.anterra.player.cards.EventItem;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.cards.ReviewItem;
import team.anterra.player.cards.ScreenshotItem;
import team.anterra.player.cards.SeasonItem;
import team.anterra.player.cards.UrlItem;
import team.anterra.player.leanback.ActionPresenterSelector;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.cards.EpgItem;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.widgets.OrbActionsPanel;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/*
 * Details screen of a movie card: content rows, the action bar and item click handling.
 */
public class DetailsFragment extends BaseDetailsFragment {
    /**
     * Action ids shared by the leanback Action buttons and the GuidedAction menu entries, so both
     * reach handleAction through the same switch; MORE is the translate action.
     */
    private static final int REMIND = 3;
    private static final int WATCH = 4;
    private static final int SEARCH = 2;
    private static final int MORE = 1;
    private static final int EXIT_APP = 5;
    private static final int ON_MAIN = 6;
    /**
     * Reminder icon state for the REMIND button: true while the plain remind icon is shown, false
     * after a press swapped in the reminded icon. Each press flips it.
     */
    AtomicBoolean initialLoad = new AtomicBoolean(true);
    /**
     * Set once in onCreate from the "card" argument and read by every other method; switchLanguage
     * changes its language in place.
     */
    private MovieCard card;

    /**
     * Season number last applied by bindSelectedItem. It starts at 1, so selecting season 1 first
     * causes no refresh.
     */
    private int rowIndex = 1;

    // Rows after the overview are built again; they do not depend on the season.
    private void refreshRows(int season) {
        // Walks backwards and stops before index 0, so the overview row stays and each removal
        // drops the current last row.
        for (int i = rowsAdapter.size() - 1; i > 0; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }
        populateRows();
    }

    /**
     * Appends rows in a fixed order after whatever rowsAdapter already holds. The order is test
     * EPG items, tags, links, screenshots, EPG detail rows, then the collection row. Each row is
     * added only when its condition holds, so with no data the overview stays the only row.
     */
    private void populateRows() {
        CardPresenter cardPresenter = new CardPresenter(getActivity());
        // In EPG test mode, six EpgItem objects are added directly as rows after a
        // PlaybackOrderRow header, not inside a ListRow. The click listener recognises them by the
        // row being an EpgItem, and the items field lets it find and replace them later.
        if (AppConfig.isEpgEnabled() && AppConfig.isTestMode()) {
            items = new ArrayList<>();
            for (int itemNo = 0; itemNo < 6; itemNo++) {
                EpgItem epgItem = new EpgItem();
                epgItem.setTitle("TEST " + itemNo);
                epgItem.setDescription("Description " + itemNo);
                // Times run 2:00, 4:00 … 12:00 for items 0 to 5, numbered 1 to 6, with item 3
                // highlighted.
                epgItem.setTime(((itemNo + 1) * 2) + ":00");
                epgItem.setNumber(itemNo + 1);
                if (itemNo == 3) {
                    epgItem.setHighlighted(true);
                }
                items.add(epgItem);
            }
            rowsAdapter.add(new PlaybackOrderRow("Порядок просмотра", "Убрать эл.", "Добавить эл."));
            rowsAdapter.addAll(rowsAdapter.size(), items);
        }

        ArrayList<MediaItem> tags = card.getTagChips(getContext());
        // A tags row needs at least two tag chips; a single tag produces no row.
        if (tags.size() > 1) {
            ArrayObjectAdapter tagsAdapter = new ArrayObjectAdapter(cardPresenter);
            for (MediaItem tag : tags) {
                tagsAdapter.add(tag);
            }
            rowsAdapter.add(new BrowseRow(new HeaderItem(CapsUtils.maybeUpperCaseText(getContext(),
                    getContext().getString(R.string.tags))), tagsAdapter));
        }
        // create URLs row
        List<MediaItem> urlItems = new ArrayList<>();
        // Each movie CardItem becomes a UrlItem carrying its title, subtitle and url. The click
        // listener opens that url directly.
        if (card.items != null && !card.items.isEmpty()) {
            for (team.anterra.player.movie.card.CardItem cardItem : card.items) {
                UrlItem urlItem = new UrlItem(cardItem.title, cardItem.subtitle, cardItem.url);
                urlItems.add(urlItem);
            }
            ArrayObjectAdapter urlsAdapter = new ArrayObjectAdapter(cardPresenter);
            for (MediaItem urlItem : urlItems) {
                urlsAdapter.add(urlItem);
            }
            rowsAdapter.add(new ListRow(new HeaderItem(CapsUtils.maybeUpperCaseText(getContext(),
                    getContext().getString(R.string.urls))), urlsAdapter));
        }

        // Create frame urls row
        urlItems = new ArrayList<>();
        // The screenshots row is built only when the frame URL holds a comma, so a single frame
        // gets no row. For "a.jpg, b.jpg" the split gives two items, "a.jpg" and "b.jpg" after
        // trimming.
        if (!TextUtils.isEmpty(card.getFrameUrl()) && card.getFrameUrl().contains(",")) {
            String[] frames = card.getFrameUrl().split(",");
            for (String frame : frames) {
                ScreenshotItem screenshotItem = new ScreenshotItem("", "", frame.trim());
                urlItems.add(screenshotItem);
            }
            ArrayObjectAdapter frameAdapter = new ArrayObjectAdapter(cardPresenter);
            for (MediaItem urlItem : urlItems) {
                frameAdapter.add(urlItem);
            }
            rowsAdapter.add(new ListRow(new HeaderItem(CapsUtils.maybeUpperCaseText(getContext(),
                    getContext().getString(R.string.screenshots))), frameAdapter));
        }

        if (AppConfig.isEpgEnabled()) {
            // DetailRows supplies its own rows, inserted at the current end of the adapter.
            rowsAdapter.addAll(rowsAdapter.size(), DetailRows.buildRows(getActivity(), null, cardPresenter));
        }

        // The collection row holds exactly one CollectionItem titled with the card's title.
        // Clicking it opens CollectionBrowseFragment for this card.
        if (AppConfig.isCollectionEnabled()) {
            ArrayObjectAdapter collectionRowAdapter = new ArrayObjectAdapter(cardPresenter);
            List<CollectionItem> collectionItems = new ArrayList<>();
            CollectionItem collectionItem = new CollectionItem(getString(R.string.screen_collection), card.getTitle(), "");
            collectionItems.add(collectionItem);
            for (MediaItem item : collectionItems) {
                collectionRowAdapter.add(item);
            }
            rowsAdapter.add(new AdapterRow2(collectionRowAdapter));
        }
    }

    /**
     * Fills two action lists in parallel: leanback Actions for the overview row and GuidedActions
     * for the title-bar menu. The menu list then gets section headers plus On main and,
     * optionally, Exit, which the overview row does not show.
     */
    private void buildActions() {

        final Context context = getActivity();
        ArrayList<GuidedAction> additionalActions = new ArrayList<>();

        ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();

        // watch action
        if (!card.contentUrl.isEmpty() && !card.isSerial || card.isSerial && !card.episode.isEmpty()) {
            actionAdapter.add(new Action(WATCH, context.getResources().getString(R.string.watch), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square)));
            additionalActions.add(new GuidedAction.Builder(context).id(WATCH).hasNext(false).icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square)).title(getString(R.string.watch)).build());

        }

        if (AppConfig.isEpgEnabled()) {
            // Remind is offered only while the show's start time is still ahead of the
            // application's current time; once it has started, only Search is added.
            if (ApplicationBase.getCurrentTime() < card.showDateStart) {
                actionAdapter.add(new Action(REMIND, context.getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)));
                additionalActions.add(new GuidedAction.Builder(context).id(REMIND).hasNext(false).icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)).title(getString(R.string.remind)).build());
            }
            actionAdapter.add(new Action(SEARCH, context.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));
            additionalActions.add(new GuidedAction.Builder(context).id(SEARCH).hasNext(false).icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_search)).title(getString(R.string.search)).build());
        }

        // Translate cycles the card's language through its keywords, so it is offered only when
        // there are at least two to cycle between.
        if (card.getKeywords().size() > 1) {
            actionAdapter.add(new Action(MORE, context.getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_translate)));
            additionalActions.add(new GuidedAction.Builder(context).id(MORE).hasNext(false).icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_translate)).title(getString(R.string.translate)).build());
        }

        // section header entries share this id
        if (!additionalActions.isEmpty()) {
            // Puts the action_more header at the top of the menu unless the first entry is already
            // titled that way, compared ignoring case.
            if (!additionalActions.get(0).getTitle().toString().equalsIgnoreCase(getString(R.string.action_more))) {
                additionalActions.add(0, new GuidedAction.Builder(context).id(-9223372036854775806L).title(getString(R.string.action_more)).build());
            }

        }

        // The basic section always follows, whether or not any content actions were added, so the
        // menu holds at least the basic header and On main.
        additionalActions.add(new GuidedAction.Builder(context).id(-9223372036854775806L).title(getString(R.string.action_basic)).icon(null).build());
        additionalActions.add(new GuidedAction.Builder(getActivity()).id(ON_MAIN).title(getString(R.string.on_main)).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_main)).build());
        // Exit is offered only when configuration allows it and the app is not the device's
        // default launcher.
        if (AppConfig.isExitEnabled() && !DeviceInfo.isDefaultLauncher(getActivity())) {
            additionalActions.add(new GuidedAction.Builder(getActivity()).id(EXIT_APP).title(getString(R.string.setting_system_exit)).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_card_setting_exit)).build());
        }

        titleBar.setActions(additionalActions);
        titleBar.setActionListener((GuidedAction action) -> {
            // Menu clicks pass a null view holder, so the REMIND case in handleAction does not
            // change any icon for them.
            handleAction((int) action.getId(), null);
        });

        // The flag given to ActionPresenterSelector is true only when the overview row holds more
        // than two actions.
        actionAdapter.setPresenterSelector(new ActionPresenterSelector(actionAdapter.size() > 2));
        overviewRow.setActionsAdapter(actionAdapter);
    }

    /*
     * Change the language of localization EPG
     */
    public void switchLanguage() {
        // Cycles to the next keyword after the current language, wrapping to the first. With
        // keywords [ru, en, uk]: en at index 1 becomes uk; uk at index 2 has no successor and
        // becomes ru. A language not in the list (index -1) also becomes ru.
        int languageIndex = card.getKeywords().indexOf(card.language);
        if (card.getKeywords().size() > languageIndex + 1 && languageIndex != -1) {
            card.setLanguage(card.getKeywords().get(languageIndex + 1));
        } else {
            card.setLanguage(card.getKeywords().get(0));
        }
        Badge badge = null;
        // The badge depends on the card's language, so it is rebuilt before the poster reloads;
        // divisor 6 matches the value onCreate uses.
        badge = card.buildBadge(getContext());
        if (badge != null) {
            badge.sizeDivisor = 6;
        }
        loadPoster(card.getPosterUrl(), badge);
        overviewPresenter.bindMovie(card);

        // Removes every row after the overview, as refreshRows does, then repopulates and sets the
        // adapter again so the list shows the new rows.
        for (int i = rowsAdapter.size() - 1; i > 0; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }
        populateRows();
        setAdapter(rowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The card must be present in the arguments, since every later step reads it. movieInfo
        // receives the same object for the base class.
        movieInfo = card = (MovieCard) arguments.getSerializable("card");
        // The language is resolved from preferences before the badge and rows are built, as both
        // read it.
        card.setLanguage(AppPreferences.getLocalEpgLangResolved(getContext()));
        // The "player_activate" flag picks the compact layout for the title bar and is passed on
        // to the SeriesDetailsFragment screens opened from here.
        useCompactLayout = arguments.getBoolean("player_activate");

        rebuildRows();
        setTitleText(getString(R.string.details));

        Badge badge;
        badge = card.buildBadge(getContext());
        if (badge != null) {
            badge.sizeDivisor = 6;
        }
        loadPoster(card.getPosterUrl(), badge);
        // An existing title bar is reused, and buildActions replaces its actions.
        if (titleBar == null) {
            titleBar = new OrbActionsPanel(getActivity(), useCompactLayout);
        }

        // Actions are built before the content rows, after rebuildRows has prepared the rows and
        // overview row for the base class.
        buildActions();
        populateRows();
        // Tells the overview whether it is the only row.
        overviewPresenter.setExtended(rowsAdapter.size() == 1);
        setAdapter(rowsAdapter);
        // Dispatches on the clicked item's type; the EPG test rows are matched on the row instead.
        // Except for url items and EPG rows, each branch replaces R.id.content with a new
        // fragment, adds it to the back stack and commits even if state was already saved.
        setOnItemViewClickedListener((Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) -> {
            if (item instanceof Action) {
                handleAction((int) ((Action) item).getId(), itemViewHolder);
            } else if (item instanceof UrlItem) {
                UrlItem urlItem = (UrlItem) item;
                // The two empty strings fill the last parameters of ApplicationBase.openUrl.
                ApplicationBase.openUrl(getContext(), urlItem.getTitle(), urlItem.getUrl(), "", "");
            } else if (item instanceof CollectionItem) {
                // The CollectionBrowseFragment is built from this screen's card, not from the
                // clicked item.
                Fragment cardDetailsFragment = CollectionBrowseFragment.newInstance(new CardItem(card), true);
                // On Lollipop and later, the shared-element and fade transitions are used; older
                // versions fall back to the built-in fragment fade.
                if (UrlUtils.isLollipopOrLater()) {
                    setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    cardDetailsFragment.setSharedElementEnterTransition(new SharedElementTransition());
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, cardDetailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, cardDetailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if ((item instanceof CardItem)) {
                // Hides the title bar content before the series screen replaces this one.
                Fragment cardDetailsFragment = SeriesDetailsFragment.newInstance((CardItem) item, useCompactLayout);

                if (titleBar != null) {
                    titleBar.hideContent();
                }

                if (UrlUtils.isLollipopOrLater()) {
                    // The poster inside the clicked card view is named "share" and passed as the
                    // shared element, so the transition animates it into the new screen.
                    ImageView imageView = itemViewHolder.view.findViewById(R.id.details_overview_poster);
                    setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    cardDetailsFragment.setSharedElementEnterTransition(new SharedElementTransition());
                    cardDetailsFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    ViewCompat.setTransitionName(imageView, "share");
                    getFragmentManager()
                            .beginTransaction()
                            .addSharedElement(imageView,"share")
                            .replace(R.id.content, cardDetailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, cardDetailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if ((item instanceof SeasonItem) || (item instanceof ChannelCardModel) || (item instanceof EventItem)) {
                Fragment cardDetailsFragment;
                // Seasons, channels and events are all wrapped in a CardItem; only seasons and
                // channels also pass the card's on-screen position.
                CardItem cardItem = new CardItem(item);
                int[] location;

                if (titleBar != null) {
                    titleBar.hideContent();
                }

                if ((item instanceof EventItem)) {
                    cardDetailsFragment = SeriesDetailsFragment.newInstance(cardItem, useCompactLayout);
                    getFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.content, cardDetailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    location = new int[2];
                    // getLocationOnScreen fills x then y; only y is passed on, with season index
                    // 0.
                    itemViewHolder.view.getLocationOnScreen(location);
                    int y = location[1];
                    final int seasonIndex = 0;
                    cardDetailsFragment = SeriesDetailsFragment.newInstance(cardItem, useCompactLayout, seasonIndex, y);
                    getFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.content, cardDetailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if ((item instanceof EpisodeItem)) {
                // EpisodeFragment receives a CardItem built from this screen's card, with
                // fromMedia false.
                CardItem cardItem = new CardItem(card);
                final boolean fromMedia = false;
                Fragment episodeFragment = EpisodeFragment.newInstance(getActivity(), cardItem, fromMedia);
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, episodeFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if ((item instanceof ReviewItem)) {
                // Looks up the clicked review's index in DetailRows.reviewSamples by id, so the
                // list fragment opens on it. Position stays 0 when no id matches.
                int position = 0;
                ArrayList<ReviewItem> reviewItems = DetailRows.reviewSamples();
                for (int i = 0; i < reviewItems.size(); i++) {
                    ReviewItem reviewItem = reviewItems.get(i);
                    if (((ReviewItem) item).getId().equals(reviewItem.getId())) {
                        position = i;
                        break;
                    }
                }
                Fragment episodeListFragment;
                episodeListFragment = ItemListFragment.newInstance(reviewItems, position);

                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, episodeListFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if ((item instanceof ScreenshotItem)) {
                ArrayList<String> frames = new ArrayList<>();
                // Rebuilds the same frame list the screenshots row was built from, trimmed like its
                // items, so that position indexes into it.
                if (!TextUtils.isEmpty(card.getFrameUrl())) {
                    if (card.getFrameUrl().contains(",")) {
                        for (String frame : card.getFrameUrl().split(",")) {
                            frames.add(frame.trim());
                        }
                    } else {
                        frames.add(card.getFrameUrl());
                    }
                }
                // indexOf gives the first matching entry, so duplicate URLs open at their first
                // occurrence; an unmatched URL gives -1.
                int position = frames.indexOf(((ScreenshotItem) item).getUrl());
                Fragment screenShootFragment = ScreenshotViewerFragment.newInstance(frames, position);
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, screenShootFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (row instanceof EpgItem) {
                // Swaps the block of EPG test rows in place, starting where the first current item
                // sits. Six items become two (size above 5), two become eight, and eight become
                // two again.
                int index = rowsAdapter.indexOf(items.get(0));
                int size = items.size();
                int newSize = size > 5 ? 2 : 8;
                items = new ArrayList<>();
                // The old block is removed by position and count before the new items are inserted
                // at the same index, so rows after it keep their order.
                rowsAdapter.removeItems(index, size);
                for (int itemNo = 0; itemNo < newSize; itemNo++) {
                    EpgItem epgItem = new EpgItem();
                    epgItem.setTitle("Replaced " + itemNo);
                    epgItem.setDescription("Desc " + itemNo);
                    epgItem.setTime(((itemNo + 1) * 2) + ":00");
                    epgItem.setNumber(itemNo + 1);
                    // The middle item is highlighted: item 0 of 2, item 3 of 8.
                    if (itemNo == ((newSize - 1) / 2)) {
                        epgItem.setHighlighted(true);
                    }
                    items.add(epgItem);
                }
                rowsAdapter.addAll(index, items);
                final int newSelectedPosition = index;
                // The selection is posted 100 ms later on this thread's looper, after the click
                // handling has returned and the replaced rows are in the adapter.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    setSelectedPosition(newSelectedPosition, true);
                }, 100);

            }
        });
    }

    /**
     * Action clicks from the overview row arrive with their view holder, while title-bar menu
     * clicks arrive with null. Ids with no case, including SEARCH, do nothing.
     */
    private void handleAction(int actionId, Presenter.ViewHolder itemViewHolder) {
        switch (actionId) {
            case EXIT_APP:
                if (getActivity() != null) {
                    // Finishes the activity with result code 3333, distinct from the 4444 that On
                    // main sets.
                    getActivity().setResult(3333);
                    getActivity().finish();
                }
                break;
            case MORE:
                switchLanguage();
                break;
            case WATCH:
                // Same condition as the one that offers Watch in buildActions.
                if (!card.contentUrl.isEmpty() && !card.isSerial || card.isSerial && !card.episode.isEmpty()) {
                    ((ActivityPoster)getActivity()).finishWithCard(card);
                }
                break;
            case REMIND:
                // With no view holder there is no button to change, so a menu-triggered Remind has
                // no visible effect.
                if (itemViewHolder != null) {
                    ActionPresenterSelector.ActionViewHolder viewHolder = (ActionPresenterSelector.ActionViewHolder) itemViewHolder;
                    Drawable reminded = AppCompatResources.getDrawable(getContext(),
                            R.drawable.ic_action_reminded);
                    Drawable remind = AppCompatResources.getDrawable(getContext(),
                            R.drawable.ic_action_remind);
                    // Each press toggles between the reminded and plain remind icons, using
                    // initialLoad as the current state. The view is invalidated afterwards so the
                    // new drawable is redrawn.
                    if (initialLoad.get()) {
                        initialLoad.set(false);
                        viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(reminded, null, null, null);
                    } else {
                        initialLoad.set(true);
                        viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(remind, null, null, null);
                    }
                    viewHolder.view.invalidate();
                }
                break;
            case ON_MAIN:
                if (getActivity() != null) {
                    getActivity().setResult(4444);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    protected void bindSelectedItem(Object item, Presenter.ViewHolder viewHolder) {

        // Only a season selection matters here. Rows are rebuilt only when its number differs from
        // rowIndex, so moving focus within one season does nothing.
        if (item instanceof SeasonItem) {

            int index = ((SeasonItem) item).getSeasonNumber();

            if (rowIndex != index) {
                rowIndex = ((SeasonItem) item).getSeasonNumber();
                refreshRows(rowIndex);
            }
        }

    }

    /**
     * Row selection needs no handling on this screen.
     */
    @Override
    protected void bindSelectedRow(Object item, RowPresenter.ViewHolder viewHolder) {

    }

}
