/*
 * Shows the details screen for one programme on a channel and turns the user's choices there into
 * playback, navigation or exits. newInstance packs the channel, programme and layout flag into
 * arguments, and onCreate reads them back before it builds the poster, the actions and the content
 * rows in that order. The same action ids feed two places: leanback Action buttons in the overview
 * row and GuidedAction entries in the side panel, and both routes end in onActionClicked. Row
 * clicks are sorted by item type and usually replace this fragment in R.id.content with a
 * back-stack entry.
 */
package team.anterra.player.details;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.AdapterRow;
import team.anterra.player.drawing.Badge;
import team.anterra.player.drawing.PlaybackOrderRow;
import team.anterra.player.drawing.SharedElementTransition;
import team.anterra.player.epg.DetailRows;
import team.anterra.player.epg.EpgProgram;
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
import team.anterra.player.store.TimeOffsetData;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.widgets.OrbActionsPanel;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Row 0 of rowsAdapter is the overview row and is kept across rebuilds, while every later row
 * comes from buildRows and may be removed and rebuilt.
 */
public class ChannelDetailsFragment extends BaseDetailsFragment {
    /**
     * Starts at 1, so the first season selection only triggers a rebuild if it names a different
     * season number.
     */
    private int currentSeason = 1;
    /**
     * Set in onAttach from the hosting activity and used by the play action to start the programme
     * or the live channel.
     */
    private ChannelActionListener channelListener;
    private TextView numberView;
    /**
     * Kept so the time-offset observer in onCreate can remove this exact instance from
     * actionsAdapter once the programme no longer counts as started.
     */
    Action playAction;
    /**
     * Shared by buildActions, which fills it, the overview row that displays it, and the observer
     * that may later remove the play action.
     */
    ArrayObjectAdapter actionsAdapter;
    /**
     * Holds the reminder button's toggle state: true means the plain remind icon is showing, so
     * the next press switches to the reminded icon and sets it to false.
     */
    AtomicBoolean firstLoad = new AtomicBoolean(true);

    @Override
    protected void bindSelectedRow(Object item, RowPresenter.ViewHolder rowViewHolder) {

    }

    @Override
    protected void bindSelectedItem(Object item, Presenter.ViewHolder holder) {
        // A rebuild happens only when the selected season differs from the current one, so moving
        // focus back onto the same season card does not reset the rows.
        if(item instanceof SeasonItem) {
            if(currentSeason != ((SeasonItem) item).getSeasonNumber()){
                currentSeason = ((SeasonItem) item).getSeasonNumber();
                resetRows(currentSeason);
            }
        }
    }

    /** The programme whose details were shown last; the player controls show it while it is live. */
    public static EpgProgram selectedProgram;

    /**
     * The argument keys written here are the same ones onCreate reads back, and the boolean stored
     * under "player_activate" becomes useCompactLayout there.
     */
    public static ChannelDetailsFragment newInstance(Channel2 channel, EpgProgram program, boolean useCompactLayout) {
        ChannelDetailsFragment fragment = new ChannelDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", channel);
        args.putSerializable("epg_program", program);
        args.putBoolean("player_activate", useCompactLayout);
        fragment.setArguments(args);
        return fragment;
    }

    // Rows after the overview are built again; they do not depend on the season.
    private void resetRows(int season) {
        // Removes from the last row down to index 1, so the overview row survives and the removals
        // don't shift rows not yet visited.
        for (int i = rowsAdapter.size() - 1; i > 0; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }
        buildRows();
    }

    private void buildRows() {
        CardPresenter cardPresenter = new CardPresenter(getActivity());
        // Demo rows are added only when both flags are on: six EpgItem entries numbered 1 to 6
        // with times 2:00, 4:00 and so on up to 12:00, where the entry at index 3 (number 4, 8:00)
        // is highlighted, placed after a PlaybackOrderRow header.
        if (AppConfig.isExtendedActionsEnabled() && AppConfig.isTestRowsEnabled()) {
            items = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                EpgItem epg = new EpgItem();
                epg.setTitle("TEST " + i);
                epg.setDescription("Description " + i);
                epg.setTime(2 * (i + 1) + ":00");
                epg.setNumber((i + 1));
                if (i == 3) {
                    epg.setHighlighted(true);
                }
                items.add(epg);
            }
            rowsAdapter.add(new PlaybackOrderRow("Порядок просмотра", "Убрать эл.", "Добавить эл."));
            // The items list is kept as a field because the EpgItem click branch later finds the
            // first demo row by it and swaps the whole block.
            rowsAdapter.addAll(rowsAdapter.size(), items);
        }
        ArrayList<ListRow> infoRows = DetailRows.buildInfoRows(getActivity(), epgInfo, cardPresenter);
        // Info rows are optional; a null result from DetailRows.buildInfoRows means no such rows
        // are added, and the detail rows still follow.
        if (infoRows != null) {
            rowsAdapter.addAll(rowsAdapter.size(), infoRows);
        }
        rowsAdapter.addAll(rowsAdapter.size(), DetailRows.buildRows(getActivity(), epgInfo, cardPresenter));
        // The collection row holds a single CollectionItem card titled from epgInfo, and clicking
        // it opens CollectionBrowseFragment.
        if (AppConfig.isCollectionEnabled()) {
            ArrayObjectAdapter mediaAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
            List<MediaItem> cards = new ArrayList<>();
            cards.add(new CollectionItem(getString(R.string.screen_collection), epgInfo.getTitleText(), ""));
            for (MediaItem card : cards) {
                mediaAdapter.add(card);
            }
            AdapterRow mediaRow = new AdapterRow(mediaAdapter);
            rowsAdapter.add(mediaRow);
        }
    }

    private void buildActions() {
        // Builds two parallel lists from the same conditions: Action buttons for the overview row
        // and GuidedAction entries for the side panel, each with matching ids.
        Context context = getActivity();
        actionsAdapter = new ArrayObjectAdapter();
        ArrayList<GuidedAction> qactions = new ArrayList<>();
        // Add Play action
        if (epgInfo.getStartTime() <= ApplicationBase.getCurrentTime()) {
            playAction = new Action(4L, context.getResources().getString(R.string.watch), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square));
            actionsAdapter.add(playAction);
            qactions.add(new GuidedAction.Builder(context).id(4L).hasNext(false).icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square)).title(getString(R.string.watch)).build());
        }
        if (AppConfig.isExtendedActionsEnabled()) {
            // The reminder is offered only for programmes that have not started yet, so play and
            // remind never appear together.
            if (ApplicationBase.getCurrentTime() < epgInfo.getStartTime()) {
                actionsAdapter.add(new Action(3L, context.getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)));
                qactions.add(new GuidedAction.Builder(context).id(3L).hasNext(false).icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)).title(getString(R.string.remind)).build());
            }
            actionsAdapter.add(new Action(2L, context.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));
            qactions.add(new GuidedAction.Builder(context).id(2L).hasNext(false).icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_search)).title(getString(R.string.search)).build());
        }
        // Translate appears only with more than one keyword, which also guarantees switchLanguage
        // always has a first keyword to fall back on.
        if (epgInfo.getKeywords().size() > 1) {
            actionsAdapter.add(new Action(1L, context.getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_translate)));
            qactions.add(new GuidedAction.Builder(context).id(1L).hasNext(false).icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_translate)).title(getString(R.string.translate)).build());
        }
        // When there is at least one content action, a heading entry titled action_more goes in
        // front of them, unless the first entry already carries that title.
        if (!qactions.isEmpty() && !qactions.get(0).getTitle().toString().equalsIgnoreCase(getString(R.string.action_more))){
            qactions.add(0, new GuidedAction.Builder(context).id(-9223372036854775806L).title(getString(R.string.action_more)).build());
        }
        // The basic section heading and the home entry are always appended, so the side panel is
        // never empty even when no content action qualifies.
        qactions.add(new GuidedAction.Builder(context).id(-9223372036854775806L).title(getString(R.string.action_basic)).icon(null).build());
        qactions.add(new GuidedAction.Builder(getActivity()).id(6L).title(getString(R.string.on_main)).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_main)).build());
        // The exit entry is skipped when this app is the default launcher.
        if (AppConfig.isExitActionEnabled() && !DeviceInfo.isDefaultLauncher(getActivity()))
            qactions.add(new GuidedAction.Builder(getActivity()).id(5L).title(getString(R.string.setting_system_exit)).icon(AppCompatResources.getDrawable(context, R.drawable.ic_card_setting_exit)).build());


        titleBar.setActions(qactions);
        // Side-panel clicks go through onActionClicked with a null view holder, so the reminder
        // case does nothing from there and only changes the icon when pressed in the overview row.
        titleBar.setActionListener(sideAction -> onActionClicked((int) sideAction.getId(), null));

        // The selector is told whether more than two actions are present, so the button
        // presentation can depend on the action count.
        actionsAdapter.setPresenterSelector(new ActionPresenterSelector(actionsAdapter.size() > 2));
        if (overviewRow != null) {
            overviewRow.setActionsAdapter(actionsAdapter);
        }
    }

    /**
     * Requires onCreateView to have run first, because numberView is only assigned there.
     */
    public void hideNumber() {
        numberView.setVisibility(View.GONE);
    }

    protected void switchLanguage() {
        // Cycles to the next keyword as the language. With keywords [ru, en, de] and language en,
        // the index is 1 and 3 > 2, so de is chosen. From de the index is 2 and 3 > 3 fails, so it
        // wraps to ru. A language not in the list gives -1 and also falls back to the first
        // keyword.
        int currentPos = epgInfo.getKeywords().indexOf(epgInfo.language);
        if (epgInfo.getKeywords().size() > currentPos + 1 && currentPos != -1) {
            String lang = epgInfo.getKeywords().get(currentPos + 1);
            epgInfo.setLanguage(lang);
        } else {
            epgInfo.setLanguage(epgInfo.getKeywords().get(0));
        }
        // The badge divisor is set before loadPoster so the reloaded poster gets the same badge
        // sizing as in onCreate.
        Badge badge = epgInfo.getBadge();
        if (badge != null) {
            badge.sizeDivisor = 6;
        }
        loadPoster(epgInfo.getImageUrl(), badge);
        // The overview is re-bound with the changed programme before the rows below it are
        // rebuilt.
        overviewPresenter.bindEpgProgram(epgInfo);
        // Walks from the end down to index 1 so removals don't shift the rows still to visit, and
        // the row at index 0 is always kept while every later row is rebuilt by buildRows().
        for (int i = rowsAdapter.size() - 1; i > 0; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }
        buildRows();
        setAdapter(rowsAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement ChannelActionListener; otherwise attaching fails
            // with a ClassCastException that names the activity.
            channelListener = (ChannelActionListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentChannelControlActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        channelInfo = (Channel2) args.getSerializable("card");
        useCompactLayout = args.getBoolean("player_activate");
        epgInfo = (EpgProgram) args.getSerializable("epg_program");
        // The static selectedProgram is overwritten by every newly created details fragment, so it
        // always refers to the most recently opened programme.
        selectedProgram = epgInfo;
        if (getActivity() != null && epgInfo != null) {
            // Locale settings are loaded before any text or language handling, because
            // switchLanguage and the rows depend on the programme's language.
            epgInfo.loadLocaleSettings(getActivity());
        }
        rebuildRows();
        setTitleText(getString(R.string.details));
        Badge badge = epgInfo.getBadge();
        if (badge != null) {
            badge.sizeDivisor = 6;
        }
        loadPoster(epgInfo.getImageUrl(), badge);
        // An existing title bar is reused; a new OrbActionsPanel is created only if none was set,
        // and it must exist before buildActions gives it the side actions.
        if (titleBar == null) {
            titleBar = new OrbActionsPanel(getActivity(), useCompactLayout);
        }
        buildActions();
        // The observer is registered with this fragment as owner. On each update it removes the
        // play action again if the start time is at or after the current time.
        TimeOffsetData.getInstance().observe(this, m -> {
            if (actionsAdapter != null && actionsAdapter.size() > 0 && epgInfo.getStartTime() >= ApplicationBase.getCurrentTime()) {
                actionsAdapter.remove(playAction);
            }
        });

        buildRows();
        if (overviewPresenter != null) {
            // With only the overview row present, the overview presenter is switched to its
            // extended form.
            overviewPresenter.setExtended(rowsAdapter.size() == 1);
        }
        setAdapter(rowsAdapter);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Clicks on overview buttons pass their own view holder, which lets the reminder case
            // swap the icon on that button.
            if (item instanceof Action) {
                onActionClicked((int) ((Action) item).getId(), itemViewHolder);
            } else if (item instanceof CollectionItem) {
                Fragment collFragment = CollectionBrowseFragment.newInstance(new CardItem(epgInfo), useCompactLayout);
                // From Lollipop on, shared-element and fade transitions are set on both fragments
                // before the replace; older systems get a plain fragment fade instead.
                if(UrlUtils.isLollipopOrLater()) {
                    setSharedElementReturnTransition(new SharedElementTransition());
                    setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    collFragment.setSharedElementEnterTransition(new SharedElementTransition());
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content, collFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, collFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if (item instanceof CardItem) {
                Fragment cardFragment = SeriesDetailsFragment.newInstance((CardItem) item, useCompactLayout);
                // Title bar content is hidden before the series screen replaces this one.
                if(titleBar != null) {
                    titleBar.hideContent();
                }
                if(UrlUtils.isLollipopOrLater()) {
                    // The poster view inside the clicked item is tagged with the transition name
                    // "share", and addSharedElement uses the same name so it can animate into the
                    // series screen.
                    ImageView image = itemViewHolder.view.findViewById(R.id.details_overview_poster);
                    setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    cardFragment.setSharedElementEnterTransition(new SharedElementTransition());
                    cardFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                    ViewCompat.setTransitionName(image,  "share");
                    getFragmentManager().beginTransaction()
                            .addSharedElement(image, "share")
                            .replace(R.id.content, cardFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, cardFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if (item instanceof SeasonItem || item instanceof ChannelCardModel || item instanceof EventItem) {
                // Seasons, channel cards and events are wrapped in a CardItem and open the same
                // series details screen with a fade, without a shared element.
                Fragment cardFragment = SeriesDetailsFragment.newInstance(new CardItem(item), useCompactLayout);
                if(titleBar != null) {
                    titleBar.hideContent();
                }
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, cardFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (item instanceof EpisodeItem) {
                // Episodes are listed for the current programme, not for the clicked episode card.
                Fragment episodesFragment = EpisodeFragment.newInstance(getActivity(), new CardItem(epgInfo), false);
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, episodesFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (item instanceof ReviewItem) {
                ArrayList<ReviewItem> samples = DetailRows.reviewSamples();
                // The list opens at the review whose id matches the clicked one; if no sample id
                // matches, it opens at index 0.
                int startIndex = 0;
                for (int i = 0; i < samples.size(); i++) {
                    if (((ReviewItem) item).getId().equals(samples.get(i).getId())) {
                        startIndex = i;
                        break;
                    }
                }

                Fragment listFragment = ItemListFragment.newInstance(samples, startIndex);
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, listFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (item instanceof ScreenshotItem) {
                // The stills are copied into a new list for the viewer, and the clicked
                // screenshot's URL gives the start index, which is -1 if the URL is not among the
                // stills.
                ArrayList<String> backgrounds = new ArrayList<>(epgInfo.getStills());
                Fragment screenFragment = ScreenshotViewerFragment.newInstance(backgrounds, backgrounds.indexOf(((ScreenshotItem) item).getUrl()));
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, screenFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (item instanceof UrlItem) {
                PackageUtils.openWebPage(getActivity(), ((UrlItem) item).getUrl(), ((UrlItem) item).getTitle(), ApplicationBase.getAppName());
            } else if (row instanceof EpgItem) {
                // Swaps the block of demo rows in place: a block of more than five becomes 2 rows,
                // anything else becomes 8. The first click on the initial six gives 2 rows, and
                // the next click gives 8.
                int rows = 8;
                int firstPos = rowsAdapter.indexOf(items.get(0));
                int count = items.size();
                if (count > 5) {
                    rows = 2;
                }
                items = new ArrayList<>();
                // The old block is removed from where its first item sits, so the new items go
                // back into the same position.
                rowsAdapter.removeItems(firstPos, count);
                for (int i = 0; i < rows; i++) {
                    EpgItem epg = new EpgItem();
                    epg.setTitle("Replaced " + i);
                    epg.setDescription("Desc " + i);
                    epg.setTime(2 * (i + 1) + ":00");
                    epg.setNumber((i + 1));
                    // The middle entry is highlighted: (2 - 1) / 2 = 0 for two rows and (8 - 1) /
                    // 2 = 3 for eight rows.
                    if (i == (rows - 1) / 2) {
                        epg.setHighlighted(true);
                    }
                    items.add(epg);
                }
                rowsAdapter.addAll(firstPos, items);
                Handler handler = new Handler();
                int i = firstPos;
                Runnable r = () -> {
                    // Selection is moved to the first new row 100 ms later, after the adapter
                    // changes have been posted, rather than right away.
                    setSelectedPosition(i, true);
                };
                handler.postDelayed(r, 100);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle container1) {
        // The transparent style is applied to the container's theme with force set to true before
        // the parent inflates the view, so its values override the current theme.
        container.getContext().getTheme().applyStyle(R.style.Theme_Base_Transparent, true);
        View view = super.onCreateView(inflater, container, container1);
        // The number overlay is inflated into the root view. showNumber and hideNumber
        // toggle its visibility.
        getActivity().getLayoutInflater().inflate(R.layout.activity_epgchannel_number, (ViewGroup) view.getRootView(), true);
        numberView = view.findViewById(R.id.number);
        // The number overlay always uses the condensed regular font, whatever the rest of the
        // screen uses.
        FontHelper.applyFontStyle(numberView, FontHelper.FontStyle.condenced_regular);
        return view;
    }

    private void onActionClicked(int actionId, Presenter.ViewHolder viewHolder) {
        switch (actionId) {
            // The ids match those given in buildActions. Ids with no case here fall through the
            // switch with no effect.
            case 1: {
                switchLanguage();
                break;
            }
            case 3: {
                // The icon swap needs the button's view holder, so a null holder from the side
                // panel does nothing.
                if(viewHolder != null) {
                    ActionPresenterSelector.ActionViewHolder holder = (ActionPresenterSelector.ActionViewHolder) viewHolder;
                    Drawable reminded = AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_reminded);
                    Drawable remind = AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_remind);
                    if(firstLoad.get()) {
                        firstLoad.set(false);
                        holder.button.setCompoundDrawablesWithIntrinsicBounds(reminded, null, null, null);
                    } else {
                        firstLoad.set(true);
                        holder.button.setCompoundDrawablesWithIntrinsicBounds(remind, null, null, null);
                    }
                    // Invalidating redraws the button so the new compound drawable shows at once.
                    holder.view.invalidate();
                }
                break;
            }
            case 4: {
                long currentTime = ApplicationBase.getCurrentTime();
                if(channelInfo != null && epgInfo != null) {
                    // Plays only when the programme has already ended or is strictly between its
                    // start and end. At the exact start or end instant the press does nothing.
                    if (currentTime > epgInfo.getEndTime() || (currentTime > epgInfo.getStartTime() && currentTime < epgInfo.getEndTime())) {
                        // The pending poster selection is saved as the last channel type before
                        // playback begins.
                        AppPreferences.setLastChannelType(getContext(), ActivityPoster.pendingCode, ActivityPoster.pendingTitle, ActivityPoster.pendingSubtitle);
                        // The gap passed in is the current time minus the end time, converted by
                        // TimeUtils.toSeconds. If the channel's archive covers it, the programme
                        // itself is played; otherwise the live channel is played.
                        if (channelInfo.hasArchiveWithin(TimeUtils.toSeconds(currentTime - epgInfo.getEndTime()))) {
                            channelListener.playProgram(channelInfo, epgInfo);
                        } else {
                            channelListener.playChannel(channelInfo);
                        }
                    }
                }
                break;
            }
            case 6: {
                if (getActivity() != null) {
                    // The home action hands result code 4444 back to the calling activity and
                    // closes this one.
                    getActivity().setResult(4444);
                    getActivity().finish();
                }
                break;
            }
            case 5: {
                if(getActivity() != null) {
                    // The exit action hands result code 3333 back to the calling activity and
                    // closes this one.
                    getActivity().setResult(3333);
                    getActivity().finish();
                }
                break;
            }
        }
    }
    /**
     * Like hideNumber, this needs numberView from onCreateView. It makes the overlay visible
     * before setting the given text.
     */
    public void showNumber(String number) {
        numberView.setVisibility(View.VISIBLE);
        numberView.setText(number);
    }
}
