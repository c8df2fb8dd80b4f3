/*
 * Base for leanback details screens that shows an overview row above typed content rows and moves
 * D-pad focus between a title bar, the overview and those rows. setupRows starts the flow: it
 * calls prepareEntranceTransition, builds the overview row and presenter unless hasOverview is
 * set, and maps each row class to its presenter in a fresh rowsAdapter. One of loadPoster,
 * loadBackdrop or loadPersonImage should follow, because they are what call
 * startEntranceTransition. The selection listener keeps firstRowSelected, selectedItem and
 * selectedRowItem current, and handleKey reads them. The listener also shows or hides the header
 * toolbar, the overview arrows and the title bar, then ends with the subclass hooks.
 */
package team.anterra.player.details;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.DetailsSupportFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.drawing.AdapterRow;
import team.anterra.player.drawing.Badge;
import team.anterra.player.drawing.AdapterRow2;
import team.anterra.player.drawing.EpisodeRow;
import team.anterra.player.drawing.ImageShadows;
import team.anterra.player.drawing.BrowseRow;
import team.anterra.player.drawing.SeasonsRow;
import team.anterra.player.drawing.SeriesRow;
import team.anterra.player.drawing.PlaybackOrderRow;
import team.anterra.player.ui.widgets.OrbActionsPanel;
import team.anterra.player.cards.EpgItem;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.EpisodeItem;
import team.anterra.player.details2.EpgDetailsOverviewPresenter;
import team.anterra.player.leanback.BreadcrumbHeaderPresenter;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.leanback.MediaDetailsPresenter;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public abstract class BaseDetailsFragment extends DetailsSupportFragment {

    /**
     * Replaced on every setupRows call; when an overview row exists it is the first entry.
     */
    protected ArrayObjectAdapter rowsAdapter;
    /**
     * Stays null while hasOverview is true and no earlier call set it; the image loaders then only
     * start the entrance transition.
     */
    protected DetailsOverviewRow overviewRow;
    /**
     * Created only in setupRows when hasOverview is false, so every use elsewhere first checks it
     * for null.
     */
    protected EpgDetailsOverviewPresenter overviewPresenter = null;
    protected Channel2 channelInfo = null;
    protected EpgProgram epgInfo = null;
    protected boolean useCompactLayout = false;
    protected MovieCard movieInfo = null;
    protected OrbActionsPanel titleBar;
    /**
     * Kept so that onInflateTitleView can apply a title that was set before the title bar existed.
     */
    private String titleText;
    /**
     * Last item and row reported by the selection listener; handleKey uses them to tell action
     * buttons and EPG rows apart.
     */
    private Object selectedItem;
    private Object selectedRowItem;
    /**
     * EPG items that currently sit in rowsAdapter as one contiguous run; shiftItems finds the run
     * through its first element, so the list must not be empty when a shift happens.
     */
    public List<EpgItem> items;
    /**
     * Set to true in onCreate, so isFirstRowSelected reports the top row before any selection
     * arrives.
     */
    private boolean firstRowSelected;
    private TitledRowPresenter infoPresenter;
    protected ImageView logoView;
    /**
     * Stays -1 until an Action is selected while the overview presenter is busy, or while there is
     * no presenter.
     */
    private long selectedActionId = -1;
    protected boolean hideTitle = false;
    protected boolean hasOverview = false;
    protected boolean showHeader = true;
    protected boolean showTitle = true;
    /**
     * When true, selection leaves the overview arrows and description alone, the title bar follows
     * the vertical position, and DPAD_UP or DPAD_LEFT are handled differently.
     */
    protected boolean keepRowsFocus = false;
    protected boolean enableTransitions = true;


    /**
     * Called at the end of every selection, after the base class has updated its own state, so
     * implementations can read firstRowSelected and the stored selection.
     */
    protected abstract void bindSelectedItem(Object item, Presenter.ViewHolder itemViewHolder);
    protected abstract void bindSelectedRow(Object row, RowPresenter.ViewHolder rowViewHolder);


    /**
     * Returns the id of the first action in the overview row, or -1 when there is no row or it has
     * no actions. The listener compares a selected action's id against it to decide whether the
     * selection counts as the first row.
     */
    private long getFirstActionId() {
        if (overviewRow != null && overviewRow.getActionsAdapter().size() > 0) {
            return ((Action) overviewRow.getActionsAdapter().get(0)).getId();
        }
        return -1;
    }

    /**
     * Fills the description area of the overview presenter from the poster_description_details
     * layout. Binding goes to overviewPresenter, which takes epgInfo first, then movieInfo, and
     * otherwise the row item itself, but only when hasOverview is false.
     */
    public class PosterPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.poster_description_details, parent, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (epgInfo != null) {
                overviewPresenter.bindEpgProgram(epgInfo);
            } else if (movieInfo != null) {
                overviewPresenter.bindMovie(movieInfo);
            } else if (!hasOverview) {
                overviewPresenter.bindItem(item);
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    /**
     * Shows the person placeholder at alpha 200 of 255 at once and again when loading starts.
     * Every path, including a missing overview row or an empty URL, ends in
     * startEntranceTransition(), unless the fragment has left its activity before the load ends.
     */
    protected void loadPersonImage(final String imageUrl) {
        if (overviewRow == null) {
            startEntranceTransition();
            return;
        }

        final Drawable default_image = AppCompatResources.getDrawable(getContext(), R.drawable.person);
        default_image.setAlpha(200);
        overviewRow.setImageDrawable(default_image);

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().load(imageUrl, new ImageLoader.ImageLoadListener() {

                @Override
                public void onLoadStarted(String imageUrl, View view) {
                    // Resets the placeholder each time a load begins, so a stale bitmap from an
                    // earlier load is replaced before the new one arrives.
                    Drawable default_image = AppCompatResources.getDrawable(getContext(), R.drawable.person);
                    default_image.setAlpha(200);
                    overviewRow.setImageDrawable(default_image);
                }

                @Override
                public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                    // After detach getActivity() is null, so the callback stops here; in that case
                    // the transition is not started.
                    if (!isAdded()) return;
                    // Unlike the backdrop, the bitmap goes through BitmapUtils.prepareBitmap
                    // before the squad shadow is drawn.
                    overviewRow.setImageBitmap(getActivity(), ImageShadows.applyShadow(getActivity(), ImageShadows.ShadowType.logo_squad_shadow, BitmapUtils.prepareBitmap(bitmap)));
                    startEntranceTransition();
                }

                @Override
                public void onLoadFailed(String imageUrl, View view) {
                    if (!isAdded()) return;
                    Drawable default_image = AppCompatResources.getDrawable(getContext(), R.drawable.person);
                    default_image.setAlpha(200);
                    overviewRow.setImageDrawable(default_image);
                    startEntranceTransition();
                }
            });
        } else {
            startEntranceTransition();
        }
    }

    /**
     * Works like loadPersonImage but with background_default_thumb as the placeholder, and it
     * shadows the loaded bitmap unchanged. On failure the placeholder stays, and the transition
     * starts without an isAdded check.
     */
    protected void loadBackdrop(String imageUrl) {
        if (overviewRow == null){
            startEntranceTransition();
            return;
        }

        overviewRow.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.background_default_thumb));

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().load(imageUrl, new ImageLoader.ImageLoadListener() {

                @Override
                public void onLoadStarted(String imageUrl, View view) {
                }

                @Override
                public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                    if (!isAdded()) return;
                    overviewRow.setImageBitmap(getActivity(), ImageShadows.applyShadow(getActivity(), ImageShadows.ShadowType.logo_squad_shadow, bitmap));
                    startEntranceTransition();
                }

                @Override
                public void onLoadFailed(String imageUrl, View view) {
                    startEntranceTransition();
                }
            });
        } else {
            startEntranceTransition();
        }
    }

    /**
     * Focus in the title bar wins over the stored flag. A focused index of 0 means true and any
     * other index of 0 or more means false. For example, index 2 gives false even if
     * firstRowSelected is true. Only -1, meaning the title bar has no focus, falls back to the
     * flag from the last selection.
     */
    public boolean isFirstRowSelected() {
        if (titleBar != null){
            int focusIndex = titleBar.getFocusedIndex();
            if (focusIndex > -1){
                return focusIndex == 0;
            }
        }
        return firstRowSelected;
    }

    /**
     * Rebuilds with no explicit item, so the overview row comes from channelInfo and then
     * movieInfo, and all row presenters and rowsAdapter are created again.
     */
    protected void rebuildRows(){
        setupRows(null);
    }

    /**
     * Order matters: the flag is reset, then the toolbar, arrows and title bar are set from the
     * vertical position, then Action and ListRow selections refine firstRowSelected, and the
     * subclass hooks run last.
     */
    private class ItemViewSelectedListener implements OnItemViewSelectedListener {

        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {

            firstRowSelected = false;
            selectedItem = item;
            selectedRowItem = row;
            View toolbar = null;
            TextView back = null;
            // Looks up the header_bg view in the host activity and the back label inside it.
            // Without an activity, both stay null and the toolbar branches below are skipped.
            if (getActivity() != null) {
                toolbar = getActivity().findViewById(R.id.header_bg);
                back = toolbar.findViewById(R.id.back);
                FontHelper.applyDefaultFont(back);
            }
            // Vertical position 0 is the top row. Only there does the logo carry the shared
            // transition name "share" and the toolbar become visible, and that happens only when
            // hasOverview is set. Other rows rename the logo to "null" and hide the toolbar.
            if (getRowsSupportFragment().getVerticalGridView().getSelectedPosition() == 0){
                firstRowSelected = true;
                if (toolbar != null && hasOverview){
                    toolbar.setVisibility(View.VISIBLE);
                }
                if (UrlUtils.isLollipopOrLater() && logoView != null) {
                    logoView.setTransitionName("share");
                }
                if (overviewPresenter != null && !keepRowsFocus) {
                    overviewPresenter.hideTopArrows();
                }
            } else {
                firstRowSelected = false;
                if (UrlUtils.isLollipopOrLater() && logoView != null) {
                    logoView.setTransitionName("null");
                }
                if (overviewPresenter != null && !keepRowsFocus){
                    overviewPresenter.showTopArrows();
                }
                if (toolbar != null){
                    toolbar.setVisibility(View.GONE);
                }
            }

            // Normally the description is relaid for the busy state, and the title bar is shown
            // only while busy. With keepRowsFocus, or with no presenter, the title bar follows the
            // vertical position instead: it is shown at 0, animated out above 0, and the up arrow
            // is shown off the top row.
            if (overviewPresenter != null && !keepRowsFocus) {
                overviewPresenter.updateDescriptionLines(overviewPresenter.isBusy());
                if (overviewPresenter.isBusy()){
                    titleBar.showContent();
                } else {
                    titleBar.animateOut();
                }
            } else {
                if (overviewPresenter != null) {
                    overviewPresenter.setArrowUp(getRowsSupportFragment().getVerticalGridView().getSelectedPosition() != 0);
                }
                if (getRowsSupportFragment().getVerticalGridView().getSelectedPosition() == 0) {
                    titleBar.showContent();
                } else if (getRowsSupportFragment().getVerticalGridView().getSelectedPosition() > 0) {
                    titleBar.animateOut();
                }
            }

            // Episode selections write "title • subtitle" into the EpisodeRow header through the
            // infoPresenter kept by setupRows, along with the episode description.
            if (item instanceof EpisodeItem) {
                EpisodeItem epg = ((EpisodeItem) item);
                infoPresenter.setTitle(StringUtils.join(" \u2022 ", new String[]{epg.getTitle(), epg.getSubtitle()}));
                infoPresenter.setDescription(epg.getDescription());
            }

            // For action buttons, only the first action counts as the first row while the
            // presenter is busy or absent. For example, with actions 1, 2 and 3, selecting 2 gives
            // false. When the presenter is not busy, any action counts.
            if (item instanceof Action) {
                if (overviewPresenter != null ) {
                    if (overviewPresenter.isBusy()) {
                        selectedActionId = ((Action) item).getId();
                        firstRowSelected = selectedActionId == getFirstActionId();
                    } else {
                        firstRowSelected = true;
                    }
                } else {
                    selectedActionId = ((Action) item).getId();
                    firstRowSelected = selectedActionId == getFirstActionId();
                }
            } else if (!(row instanceof DetailsOverviewRow) && row instanceof ListRow) {
                int index = ((ListRowPresenter.ViewHolder) rowViewHolder).getGridView().getSelectedPosition();
                firstRowSelected = false;
                if (toolbar != null && hasOverview) {
                    if (index == 0 && getRowsSupportFragment().getVerticalGridView().getSelectedPosition() == 0) {
                        back.setText(getString(R.string.back));
                        firstRowSelected = true;
                    } else {
                        back.setText(getString(R.string.toleft));
                    }
                }
            }
            bindSelectedItem(item, itemViewHolder);
            bindSelectedRow(row, rowViewHolder);
        }
    }

    /**
     * Registers the single selection listener that the rest of the class relies on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.firstRowSelected =true;
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent style is applied over the host context's theme, with force set to true,
        // before super inflates the details views.
        Context context = getContext();
        Theme theme = context.getTheme();
        theme.applyStyle(R.style.Theme_Base_Transparent, true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The title bar is created once and reused when the view is recreated, but its flags are
     * copied from the fields on every inflation. Those fields must therefore be set before the
     * view is created. The panel view is added to parent directly, and super's own title view is
     * still returned.
     */
    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (titleBar == null) {
            titleBar = new OrbActionsPanel(getActivity(), useCompactLayout);
        }
        titleBar.setHidden(hideTitle);
        titleBar.expanded = enableTransitions;
        titleBar.showMoreAction = showHeader;
        titleBar.showScreensAction = showTitle;
        // The content card is built from epgInfo when present, and from movieInfo otherwise.
        titleBar.setContentItem(new CardItem(epgInfo != null ? epgInfo : movieInfo));
        parent.addView(titleBar.createView(inflater, channelInfo));
        if (!TextUtils.isEmpty(titleText)) {
            titleBar.setTitle(titleText);
        }
        return super.onInflateTitleView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (titleBar != null){
            titleBar.pauseLogo();
        }
    }

    /**
     * A title bar returning off the top row has its content hidden again. Language settings are
     * re-read into the movie or EPG model on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (titleBar != null){
            if (getRowsSupportFragment().getSelectedPosition() != 0){
                titleBar.hideContent();
            }
            titleBar.resumeLogo();
        }

        if (movieInfo != null) {
            movieInfo.setLanguage(AppPreferences.getLocalEpgLangResolved(getContext()));
        }
        if (epgInfo != null) {
            epgInfo.loadLocaleSettings(getContext());
        }
    }

    @Override
    protected void onSetRowStatus(RowPresenter rowPresenter, RowPresenter.ViewHolder vh, int position, int selectPosition, int position2) {
        super.onSetRowStatus(rowPresenter, vh, position, selectPosition, position2);
    }

    /**
     * Stores the title for a later inflation and applies it at once if the title bar already
     * exists.
     */
    protected void setTitleText(String title) {
        this.titleText = title;
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * The badged placeholder poster is drawn at once, with card_badge_width reserved for the
     * badge. The same badge is reused on the loaded bitmap, and every path starts the entrance
     * transition, except an image that arrives after the fragment has left its activity.
     */
    protected void loadPoster(String img, final Badge badge) {
        if (overviewRow == null){
            startEntranceTransition();
            return;
        }

        final Drawable poster = AppCompatResources.getDrawable(getContext(), R.drawable.ic_movie_empty);
        // The placeholder is converted to a bitmap so it receives the same poster shadow and badge
        // width as the real image.
        overviewRow.setImageBitmap(getActivity(),
                ImageShadows.applyShadow(getActivity(), ImageShadows.ShadowType.logo_poster_shadow,
                        getResources().getDimensionPixelOffset(R.dimen.card_badge_width),
                        ImageShadows.toBitmap(poster), badge));

        if (!TextUtils.isEmpty(img)) {
            ImageLoader.getInstance().load(img, new ImageLoader.ImageLoadListener() {

                @Override
                public void onLoadStarted(String imageUrl, View view) {
                }

                @Override
                public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                    if (!isAdded()) return;
                    overviewRow.setImageBitmap(getActivity(),
                            ImageShadows.applyShadow(getActivity(), ImageShadows.ShadowType.logo_poster_shadow,
                                    getResources().getDimensionPixelOffset(R.dimen.card_badge_width),
                                    bitmap, badge));
                    startEntranceTransition();
                }

                @Override
                public void onLoadFailed(String imageUrl, View view) {
                    // On failure the badged placeholder stays in place, and the transition starts
                    // without an isAdded check.
                    startEntranceTransition();
                }
            });
        } else {
            startEntranceTransition();
        }
    }

    /**
     * prepareEntranceTransition runs first, so a later loader call must start the transition. The
     * overview row source is tried in the order item, channelInfo, movieInfo. If none is given,
     * overviewRow is not cleared and keeps whatever it held, and the method still adds it below.
     */
    protected void setupRows(Object item) {
        prepareEntranceTransition();

        if (!hasOverview) {
            if (item != null) {
                overviewRow = new DetailsOverviewRow(item);
            } else if (channelInfo != null) {
                overviewRow = new DetailsOverviewRow(channelInfo);
            } else if (movieInfo != null)  {
                overviewRow = new DetailsOverviewRow(movieInfo);
            }
            // The logo presenter stores the bound logo view so the selection listener can switch
            // its transition name later.
            overviewPresenter = new EpgDetailsOverviewPresenter(getActivity(), new PosterPresenter(), new DetailsOverviewLogoPresenter() {
                @Override
                public void onBindViewHolder(final Presenter.ViewHolder vh, final Object item) {
                    super.onBindViewHolder(vh, item);
                    logoView = (ImageView) vh.view;
                    if (UrlUtils.isLollipopOrLater()) {
                        logoView.setTransitionName("share");
                    }
                }
            });
        }
        // Each row class gets its own TitledRowPresenter configuration. The DetailsOverviewRow
        // presenter is registered only when this class built it.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

        if (!hasOverview) {
            presenterSelector.addClassPresenter(DetailsOverviewRow.class, overviewPresenter);
        }
        presenterSelector.addClassPresenter(ListRow.class, new TitledRowPresenter(false));
        presenterSelector.addClassPresenter(BrowseRow.class, new TitledRowPresenter(false, false, false));
        // The EpisodeRow presenter is kept in a field so the listener can change its title and
        // description as episodes are selected.
        infoPresenter = new TitledRowPresenter(false, true);
        presenterSelector.addClassPresenter(EpisodeRow.class, infoPresenter);
        presenterSelector.addClassPresenter(SeasonsRow.class, new TitledRowPresenter(false, getContext().getResources().getDimensionPixelOffset(R.dimen.season_card_padding_start), 0));
        presenterSelector.addClassPresenter(AdapterRow2.class, new TitledRowPresenter(getContext().getResources().getDimensionPixelOffset(R.dimen.dossier_card_padding_start), true));
        presenterSelector.addClassPresenter(SeriesRow.class, new TitledRowPresenter(false, getContext().getResources().getDimensionPixelOffset(R.dimen.short_desc_padding_start), 0));
        presenterSelector.addClassPresenter(AdapterRow.class, new TitledRowPresenter(true, getContext().getResources().getDimensionPixelOffset(R.dimen.short_desc_padding_start), 2));
        // EpgItem rows are drawn by MediaDetailsPresenter; these are the rows that shiftItems
        // replaces.
        presenterSelector.addClassPresenter(EpgItem.class, new MediaDetailsPresenter());
        presenterSelector.addClassPresenter(PlaybackOrderRow.class, new BreadcrumbHeaderPresenter());
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        if (overviewRow != null) {
            rowsAdapter.add(overviewRow);
        }
    }

    /**
     * Returns true when the key was consumed and false to let default handling run. On an EPG row,
     * LEFT and RIGHT always resize the EPG block, before the per-key checks below.
     */
    public boolean handleKey(KeyEvent event) {
        int mSelectedPosition = getRowsSupportFragment().getSelectedPosition();
        int selectedIndex = -1;
        if (titleBar != null){
            selectedIndex = titleBar.getFocusedIndex();
        }
        if (selectedRowItem instanceof EpgItem) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                shiftItems(false);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                shiftItems(true);
                return true;
            }
        }
        switch (event.getKeyCode()) {
            // UP goes first to an expanded overview. With hideTitle, it is swallowed on actions
            // and on the top row unless the more button is both shown and focused. From row 1, or
            // row 2 on an EPG row, it jumps back to row 0 when the more button is hidden. From the
            // top row with an unfocused title bar and a busy presenter, it moves focus to the orb.
            case KeyEvent.KEYCODE_DPAD_UP :

                if (overviewPresenter != null) {

                    if (overviewPresenter.isExpanded()) {
                        if (overviewPresenter.handleKey(event)) {
                            return true;
                        }
                    }
                    if (hideTitle && selectedItem instanceof Action) {
                        return true;
                    }
                    if (hideTitle && mSelectedPosition == 0 && overviewPresenter.isMoreButtonHidden()) {
                        return true;
                    }
                    if (hideTitle && mSelectedPosition == 0 && !overviewPresenter.isMoreButtonHidden()
                            && !overviewPresenter.isMoreButtonFocused()) {
                        return true;
                    }

                    if (
                            (hideTitle || keepRowsFocus) && (
                                    (mSelectedPosition == 1) || (mSelectedPosition == 2 && selectedRowItem instanceof EpgItem))
                                    && overviewPresenter.isMoreButtonHidden()) {
                        setSelectedPosition(0, true);
                        getRowsSupportFragment().getVerticalGridView().requestFocus();
                        return true;
                    }

                    if (!overviewPresenter.isExpanded() && selectedIndex == -1 && mSelectedPosition == 0 && overviewPresenter.isBusy()) {
                        titleBar.focusOrb();
                        return true;
                    }
                } else {
                    if (selectedIndex == -1 && mSelectedPosition == 0 && !hideTitle) {
                        titleBar.focusOrb();
                        return true;
                    }
                }
                break;
            // DOWN goes first to an expanded overview. It is swallowed when the description fits,
            // the title bar is unfocused and rowsAdapter holds only the overview. From a focused
            // title bar it returns to row 0. With hideTitle on the top row and the more button
            // hidden, it jumps to row 1 if one exists.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (overviewPresenter != null){
                    if (overviewPresenter.isExpanded()) {
                        if (overviewPresenter.handleKey(event)) {
                            return true;
                        }
                    }
                    if (!overviewPresenter.isDescriptionOverflowing() && selectedIndex == -1) {
                        if (rowsAdapter.size() == 1) {
                            return true;
                        }
                    }
                    if (!overviewPresenter.isExpanded() && selectedIndex > -1) {
                        setSelectedPosition(0);
                        getRowsSupportFragment().getVerticalGridView().requestFocus();
                        return true;
                    }
                    if (hideTitle && mSelectedPosition == 0 && overviewPresenter.isMoreButtonHidden()) {
                        if (rowsAdapter.size() > 1) {
                            setSelectedPosition(1, true);
                        }
                        return true;
                    }
                } else if (selectedIndex > -1) {
                    setSelectedPosition(0);
                    getRowsSupportFragment().getVerticalGridView().requestFocus();
                    return true;
                }
                break;
            // LEFT only collapses an expanded overview; with keepRowsFocus it does so only while
            // the first row is selected.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (overviewPresenter != null) {
                    if (overviewPresenter.isExpanded()) {
                        if (keepRowsFocus && firstRowSelected) {
                            overviewPresenter.setExpanded(false);
                            return true;
                        }
                        if (!keepRowsFocus) {
                            overviewPresenter.setExpanded(false);
                            return true;
                        }
                    }
                }
                break;
        }
        return false;
    }

    // Replaces the EPG rows with generated placeholder items, one more or one fewer than before.
    private void shiftItems(boolean toRight) {
        // The run of EPG rows starts where the first current item sits, and it is `size` entries
        // long.
        int index = rowsAdapter.indexOf(items.get(0));
        int size = items.size();
        // The new count is one more or one fewer than before, with a floor of 1. The middle item
        // is highlighted. For example, with 3 items a right shift gives 4 items highlighting index
        // 1, and a left shift gives 2 items highlighting index 0.
        int range = toRight ? size + 1 : size - 1;
        if (range < 1) {
            range = 1;
        }
        int mid = (range - 1) / 2;
        // The old run is removed before the new items are inserted at the same index, so rows
        // after the block keep their order.
        items = new ArrayList<>();
        rowsAdapter.removeItems(index, size);
        for (int i = 0; i < range; i++) {
            EpgItem item = new EpgItem();
            item.setTitle("Replaced " + i);
            if (toRight) {
                item.setDescription("Plus");
            } else {
                item.setDescription("Minus");
            }
            // Start times run "2:00", "4:00", …; numbers start at 1.
            item.setTime((i + 1) * 2 + ":00");
            item.setNumber(i + 1);
            if (i == mid) {
                item.setHighlighted(true);
            }
            items.add(item);
        }
        rowsAdapter.addAll(index, items);
        // Selection is posted 100 ms later so that it runs after the adapter change has been
        // processed.
        new Handler().postDelayed(() -> setSelectedPosition(index, true), 100);
    }
}
