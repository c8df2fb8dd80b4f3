/*
 * Runs the main TV browse screen: a leanback header list of menu rows on the left, a page for the
 * selected row on the right, a custom title bar with search, screens and more orbs, and a system
 * entry under the headers. MainFragmentFactory builds each PageRow's page from the header id and
 * arguments and keeps that page's MainFragmentAdapter, which most public methods read to pass
 * keys, focus and selection to the page on screen. The header rows are built by loadMenuForState
 * and rewritten by a channel-source observer that initMenuData registers once, after the network
 * time sync started in onCreate reports back. Delayed runnables on the shared handler debounce
 * showing the headers and the orb bar, so calls that reselect a row act 300–400 ms later. onStart
 * must build the title bar before it wires the header listeners, because the header focus rules
 * wrap the title bar's rule and use its orbs.
 */
package team.anterra.player.details;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.HeadersSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v17.leanback.widget.BrowseRowsFrameLayout;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.PageRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.branding.ContactSource;
import team.anterra.player.channels.controllers.ChannelListLiveData;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.controllers.RecentChannels;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channels.model.ChannelBase;
import team.anterra.player.drawing.ActionOrbs;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.ntp.NetworkTimeSyncTask;
import team.anterra.player.details2.AbstractGridFragment;
import team.anterra.player.browse.CardFragment;
import team.anterra.player.browse.ChannelGridFragment;
import team.anterra.player.browse.DealsRowsFragment;
import team.anterra.player.browse.MainRowsFragment;
import team.anterra.player.browse.MovieRowsFragment;
import team.anterra.player.browse.ParamsRowsFragment;
import team.anterra.player.browse.PosterFragment;
import team.anterra.player.browse.SettingsRowsFragment;
import team.anterra.player.browse.SettingsRowsFragment2;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.cards.settings.ActionListenerHost.RowActionListener;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.leanback.IconHeaderPresenter;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySettingsAccount;
import team.anterra.player.ui.widgets.TimezoneDigitalClock;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.CornerHelper;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.MenuBuilder;
import team.anterra.player.util.ReflectionHelper;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class MainTvBrowseFragment extends BrowseSupportFragment {
    /**
     * Main-thread handler created in onCreate and shared by the delayed runnables; removeCallbacks
     * on it before each post is what debounces refreshRunnable and applyPendingPosition.
     */
    Handler handler;
    /**
     * Header rows shown by BrowseSupportFragment. Positions in it are the same numbers as
     * getSelectedPosition(). It is replaced when null or empty (loadMenuForState, returnToTop) and
     * rewritten by the observer in initMenuData.
     */
    private ArrayObjectAdapter menuAdapter;
    MainFragmentFactory fragmentFactory;
    /**
     * Set by the title orbs' focus callback; while true getFragmentControls returns null, so keys
     * are not routed to a selected channel while an orb holds focus.
     */
    boolean isOrbFocused;

    public SearchOrbView screensOrb;
    public SearchOrbView searchOrb;
    public SearchOrbView moreOrb;
    SearchOrbView accountOrb;
    /**
     * When non-null, back handling, key handling, getFragmentControls and isFragmentAtStart defer
     * to this overlay instead of the current page.
     */
    SettingsRowsFragment2 overlayFragment;
    /**
     * Orb bar built by setupTitleView; showContainer and hideContainer toggle it between VISIBLE
     * and INVISIBLE, so it keeps its space in the layout when hidden.
     */
    ViewGroup contentContainer;
    TextView categoryText;
    TextView marqueeText;
    ImageView infoImage;
    TimezoneDigitalClock clock;
    /**
     * Header background colour chosen in onCreate from the menu transparency preference; stays 0
     * if that preference has an unexpected value.
     */
    int brandColor;
    int activeOrbColor;
    int inactiveOrbColor;
    /**
     * Page position waiting to be applied once the headers finish showing; applyPendingPosition
     * consumes it and clears it.
     */
    Integer pendingPosition;
    /**
     * System entry under the header list, inflated once in setupHeaderListeners; its alpha and
     * scale follow the header selection and its own focus.
     */
    LinearLayout accountLayout;
    TextView accountCaption;

    /**
     * Picks the header row that matches the last watched channel source stored in preferences.
     * Types 1 and 0 map straight to fixed rows; any other type scans the PageRows whose
     * HeaderItem2 carries a Pair argument and returns the first whose type, id and genre all
     * match. Example: stored type 3, id "" and genre "" returns the first row with arguments (3,
     * anything), since an empty id or genre matches any row.
     */
    private int findCurrentRowIndex() {
        int currentType = AppPreferences.getLastChannelTypeId(getContext());
        String currentId = AppPreferences.getLastChannelTypeName(getContext());
        String currentGenre = AppPreferences.getLastChannelTypeSub(getContext());
        Log.w("ANT:FragmentMainTv",
                "mCurrentType : " + currentType + " mCurrentId: " + currentId + " mCurrentGanre: " + currentGenre);
        // Row 2 is chosen only when recent channels exist and their group is shown, because
        // initMenuData inserts that row at index 2; otherwise row 1 is used.
        if (currentType == 1) {
            if (!AppPreferences.getLastChannels(getContext()).isEmpty()
                    && AppPreferences.isShowGroupLast(getContext())) {
                return 2;
            } else {
                return 1;
            }
        } else if (currentType == 0) {
            return 1;
        } else {
            for (int i = 0; i < menuAdapter.size(); i++) {
                if (menuAdapter.get(i) instanceof PageRow) {
                    PageRow row = (PageRow) menuAdapter.get(i);
                    if (row.getHeaderItem() instanceof HeaderItem2) {
                        HeaderItem2 header = (HeaderItem2) row.getHeaderItem();
                        if (header.getArgs() != null) {
                            Pair<Integer, String> rowArgs = (Pair<Integer, String>) header.getArgs();
                            // Types are compared as strings, so stored 3 matches a Pair whose
                            // first value is the Integer 3.
                            boolean isTypeMatch = String.valueOf(currentType).equals(rowArgs.first.toString());
                            // A row whose own id is empty never matches a non-empty stored id; an
                            // empty stored id matches every row.
                            boolean isIdMatch =
                                    currentId.isEmpty() || (!rowArgs.second.toString().isEmpty()
                                            && currentId.equals(rowArgs.second.toString()));
                            // The genre test also passes when the stored genre equals the stored
                            // id, and otherwise compares it to the header's genre ignoring case.
                            boolean isGanreMatch =
                                    currentGenre.isEmpty() || currentGenre.equals(currentId)
                                            || (!header.getGenre().isEmpty()
                                            && header.getGenre().equalsIgnoreCase(currentGenre));
                            if (isTypeMatch && isIdMatch && isGanreMatch) {
                                return i;
                            }
                        }
                    }
                }
            }
            // No row matched, so the same fallback as type 1 applies: the recent-channels row when
            // it exists and is shown, else row 1.
            if (!AppPreferences.getLastChannels(getContext()).isEmpty()
                    && AppPreferences.isShowGroupLast(getContext())) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * True only once a header adapter exists and holds at least one row; used by the focus rules
     * and by loadMenuForState to decide whether to create a new adapter.
     */
    private boolean hasRows() {
        return menuAdapter != null && menuAdapter.size() > 0;
    }

    /**
     * Replaces the header fragment's click and selection listeners and, on the first call, builds
     * the system entry at the bottom of the header panel together with focus rules that connect it
     * to the header list and the search orb. Called from onStart after setupTitleView.
     */
    private void setupHeaderListeners() {
        RelativeLayout layout = (RelativeLayout) getHeadersSupportFragment().getView();
        VerticalGridView vgv = layout.findViewById(R.id.browse_headers);
        // Removes only the start padding of the header list and keeps top, end and bottom as they
        // are.
        vgv.setPaddingRelative(0, vgv.getPaddingTop(), vgv.getPaddingEnd(), vgv.getPaddingBottom());
        HeadersSupportFragment headersFragment = getHeadersSupportFragment();
        // The base click listener is read by reflection before setOnHeaderClickedListener
        // overwrites that field; reversing the order would make the lambda below delegate to
        // itself instead of opening the row's page.
        final HeadersSupportFragment.OnHeaderClickedListener listener = (HeadersSupportFragment.OnHeaderClickedListener) ReflectionHelper.getField(headersFragment, "mOnHeaderClickedListener");
        headersFragment.setOnHeaderClickedListener((vh, s) -> {
            ((ActivityMain) getActivity()).hideTopPanel();
            Fragment frag = getMainFragment();
            if (s.getHeaderItem() instanceof HeaderItem2) {
                int iconId = ((HeaderItem2) s.getHeaderItem()).getIconRes();
                // Rows drawn with the empty icon do nothing but close the headers.
                if (iconId == R.drawable.ic_menu_empty) {
                    hideHeaders();
                    return;
                }
                Pair<Integer, String> rowArgs = (Pair<Integer, String>) ((HeaderItem2) s.getHeaderItem()).getArgs();
                MenuBuilder menuBuilder = new MenuBuilder(getContext(), menuAdapter);
                if (rowArgs != null) {
                    // Argument types 6, 7 and 8 expand channel sub-rows in place with modes 2, 3
                    // and 4; types 5 and 1 expand channel groups; type 22 expands device apps.
                    // Each returns without delegating, so the page on the right is not replaced by
                    // such a click.
                    if (rowArgs.first.toString().equalsIgnoreCase(String.valueOf(6))) {
                        menuBuilder.expandChannels(2, getSelectedPosition(), rowArgs.second.toString());
                        return;
                    }
                    if (rowArgs.first.toString().equalsIgnoreCase(String.valueOf(7))) {
                        menuBuilder.expandChannels(3, getSelectedPosition(), rowArgs.second.toString());
                        return;
                    }
                    if (rowArgs.first.toString().equalsIgnoreCase(String.valueOf(8))) {
                        menuBuilder.expandChannels(4, getSelectedPosition(), rowArgs.second.toString());
                        return;
                    }
                    if (rowArgs.first.toString().equalsIgnoreCase(String.valueOf(5))) {
                        menuBuilder.expandChannelGroups(getSelectedPosition(), rowArgs.second.toString());
                        return;
                    }
                    if (rowArgs.first.toString().equalsIgnoreCase(String.valueOf(1))) {
                        menuBuilder.expandChannelGroups(getSelectedPosition(), rowArgs.second.toString());
                        return;
                    }
                    if (rowArgs.first.toString().equalsIgnoreCase(String.valueOf(22))) {
                        menuBuilder.expandDeviceApps(getSelectedPosition());
                        return;
                    }
                }
            }
            // Opening the page needs the base listener and a current page that already has a view;
            // without them the click only hides the headers.
            if (frag != null && frag.getView() != null && listener != null) {
                listener.onHeaderClicked(vh, s);
            } else {
                hideHeaders();
            }
        });
        // Runs on every header move: updates full-width state of grid pages, drives the activity's
        // top panel from the row's icons, mirrors the system entry's look when row 60 is selected,
        // and fades the entry in near the end of the list.
        vgv.setOnChildSelectedListener((recyclerview, view, position, id) -> {
            updateFragmentHeaderState();
            // No adapter means nothing to inspect yet, but the full-width update above still ran.
            if (getAdapter() == null) {
                return;
            }
            // The adapter handed to setAdapter is menuAdapter in every place this class sets one,
            // so its size bounds positions into menuAdapter too.
            int windowSize = getAdapter().size();
            if (position >= 0 && position < windowSize) {
                if (menuAdapter.get(position) instanceof PageRow) {
                    PageRow row = (PageRow) menuAdapter.get(position);
                    if (row.getHeaderItem() instanceof HeaderItem2) {
                        HeaderItem2 headerItem = (HeaderItem2) row.getHeaderItem();
                        // The row's icons choose the activity behaviour: an empty fallback icon
                        // scrolls the channel strip to the row, a type-0 row with an empty icon
                        // scrolls the TV item with an offset, and any other HeaderItem2 row hides
                        // the top panel.
                        if (headerItem.getFallbackIconRes() == R.drawable.ic_menu_empty) {
                            ((ActivityMain) getActivity()).scrollToChannel(getSelectedPosition());
                        } else if (headerItem.getType() == 0 && headerItem.getIconRes() == R.drawable.ic_menu_empty) {
                            ((ActivityMain) getActivity()).scrollToTvItem(getSelectedPosition(), getResources().getDimensionPixelOffset(R.dimen.arrow_back_x_mini));
                        } else {
                            ((ActivityMain) getActivity()).hideTopPanel();
                        }
                    }
                    // Row id 60 is the one createFragment serves with SettingsRowsFragment2;
                    // selecting it gives the system entry its focused look: active colour, full
                    // alpha, 1.2 scale and the focused corner radius, with children left unclipped
                    // so the scale is not cut off.
                    if (row.getHeaderItem().getId() == 60L) {
                        setCategoryTitle(getString(R.string.system));
                        accountOrb.setOrbColor(activeOrbColor);
                        accountLayout.setAlpha(1.0F);
                        accountOrb.animate().scaleX(1.2F).scaleY(1.2F).setDuration(200L).start();
                        accountCaption.animate().scaleX(1.2F).scaleY(1.2F).setDuration(200L).start();
                        accountOrb.setClipChildren(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CornerHelper.applyCornerRadius(accountOrb,
                                    getResources().getInteger(R.integer.rounded_corner_focused),
                                    getResources().getInteger(R.integer.rounded_corner_unfocused),
                                    getResources().getInteger(R.integer.rounded_corner_radius));
                        }
                    } else {
                        // Any other row restores the entry's idle look (inactive colour, 0.6
                        // alpha, scale 1.0, unfocused radius) and shows the row's name as the
                        // category title.
                        accountOrb.setOrbColor(inactiveOrbColor);
                        accountLayout.setAlpha(0.6F);
                        accountOrb.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200L).start();
                        accountCaption.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200L).start();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CornerHelper.applyCornerRadius(accountOrb,
                                    getResources().getInteger(R.integer.rounded_corner_unfocused));
                        }
                        setCategoryTitle(row.getHeaderItem().getName());
                    }
                }
                if (isAccountEnabled()) {
                    // Fades the system entry to 0.6 alpha when the selection is within five rows
                    // of the end, and out otherwise. Example with 10 rows: position 6 gives 10 - 6
                    // = 4, so it fades in; position 9 gives 1, windowSize drops to 9, it equals
                    // the position and returns with no animation; position 3 gives 7 and fades
                    // out.
                    if (windowSize - position <= 5 || position == windowSize - 1) {
                        --windowSize;
                        if (position == windowSize) {
                            return;
                        }
                        // The animator listeners receive this fragment so they can act on the
                        // entry when the fade starts or ends.
                        accountLayout.animate()
                                .alpha(0.6F)
                                .setDuration(200L)
                                .setListener(new AccountShowAnimatorListener(this))
                                .start();
                    } else {
                        accountLayout.animate()
                                .alpha(0.0F)
                                .setDuration(200L)
                                .setListener(new AccountHideAnimatorListener(this))
                                .start();
                    }
                }
            }
        });
        // Built once per fragment: later onStart calls find accountLayout already set and skip
        // both the view setup and the focus rule below, while the two listeners above are
        // installed again each time.
        if (accountLayout == null && isAccountEnabled()) {
            accountLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_account, null);
            accountCaption = accountLayout.findViewById(R.id.caption);
            accountCaption.setPivotX(0.0F);
            // The caption scales from its left edge and vertical centre, so the 1.2 scale grows it
            // to the right without moving it off the orb.
            accountCaption.setPivotY(getResources().getDimensionPixelOffset(R.dimen.account_caption_text) / 2);
            accountCaption.setText(getString(R.string.system));
            accountCaption.setFocusable(true);
            FontHelper.applyDefaultFont(accountLayout);
            accountOrb = accountLayout.findViewById(R.id.orb);
            accountOrb.setClipToPadding(false);
            accountOrb.setOrbColor(inactiveOrbColor);
            accountOrb.setOrbIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_settings_system));
            // Clicking the entry only hides the headers, which moves focus into the current page.
            accountOrb.setOnOrbClickedListener(v -> hideHeaders());
            accountOrb.setFocusable(true);
            // Own focus gives the same active and idle looks as selecting or leaving row 60 in the
            // header list, minus the orb scale and corner changes.
            accountOrb.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    accountOrb.setOrbColor(activeOrbColor);
                    accountLayout.setAlpha(1.0F);
                    accountCaption.animate().scaleX(1.2F).scaleY(1.2F).setDuration(200L).start();
                } else {
                    accountOrb.setOrbColor(inactiveOrbColor);
                    accountLayout.setAlpha(0.6F);
                    accountCaption.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200L).start();
                }
            });
            RelativeLayout.LayoutParams paramsAccount =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The entry sits at the bottom of the header panel.
            paramsAccount.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Margins are applied only above Jelly Bean; on older releases the entry sits at the
            // bottom-left corner with no offset.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                paramsAccount.setMargins(getResources().getDimensionPixelSize(R.dimen.account_margin_left), 0, 0,
                        getResources().getDimensionPixelSize(
                                android.support.v17.leanback.R.dimen.lb_browse_padding_top));
            }
            // The entry is fully configured either way but attached only when the configuration
            // shows it; the focus rules below still point at accountOrb.
            if (AppConfig.isAccountVisible()) {
                layout.addView(accountLayout, paramsAccount);
            }
            BrowseFrameLayout browseFrameLayout = layout.getRootView().findViewById(R.id.browse_frame);
            // The existing focus-search rule is kept so every case not handled below falls through
            // to it. Because onStart runs setupTitleView first, when this lookup finds the same
            // frame that rule is the title bar's, which sends FOCUS_UP to the search orb.
            android.support.v17.leanback.widget.BrowseFrameLayout.OnFocusSearchListener original = browseFrameLayout.getOnFocusSearchListener();
            browseFrameLayout.setOnFocusSearchListener((focused, direction) -> {
                ViewGroup verticalGridView = vgv;
                Log.w("onFocusSearch", focused.toString() + " - " + direction);
                // 130 is View.FOCUS_DOWN and 33 is View.FOCUS_UP. Down inside the settings root
                // keeps focus there; up from the system entry goes to the header list, or to the
                // search orb when there are no rows; down from a header goes to the entry, as does
                // down from the search orb when there are no rows.
                if (focused.getId() == R.id.root_setting && direction == 130) {
                    return focused;
                }
                if (focused.getId() == accountOrb.getId() && direction == 33) {
                    return (!hasRows()) ? searchOrb : verticalGridView;
                }
                if (focused.getId() == R.id.header_root && direction == 130) {
                    return accountOrb;
                }
                if (!hasRows()
                        && focused.getId() == searchOrb.getId() && direction == 130) {
                    return accountOrb;
                }
                return original.onFocusSearch(focused, direction);
            });
        }
    }

    /**
     * Headers state 1 is BrowseSupportFragment.HEADERS_ENABLED, and back from a page returns to
     * the headers. A non-null search listener makes the title view show its search affordance;
     * clicks on it do nothing here.
     */
    private void setupBrowseState() {
        setHeadersState(1);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(brandColor);
        setOnSearchClickedListener(v -> {
        });
        setBrowseTransitionListener(transitionListener);
    }

    /**
     * Every headers transition start or stop cancels a queued applyPendingPosition; only a
     * finished transition that shows the headers queues it again, 400 ms later, and only while a
     * position is waiting.
     */
    android.support.v17.leanback.app.BrowseSupportFragment.BrowseTransitionListener transitionListener = new android.support.v17.leanback.app.BrowseSupportFragment.BrowseTransitionListener() {
        @Override
        public void onHeadersTransitionStart(boolean startWithHeaders) {
            super.onHeadersTransitionStart(startWithHeaders);
            MainTvBrowseFragment tvMainBrowseFragment = MainTvBrowseFragment.this;
            tvMainBrowseFragment.handler.removeCallbacks(tvMainBrowseFragment.applyPendingPosition);
            // Refreshing full-width state at the start of the transition lets grid pages resize
            // while the headers slide.
            MainTvBrowseFragment.this.updateFragmentHeaderState();
        }

        @Override
        public void onHeadersTransitionStop(boolean startWithHeaders) {
            super.onHeadersTransitionStop(startWithHeaders);
            MainTvBrowseFragment tvMainBrowseFragment = MainTvBrowseFragment.this;
            tvMainBrowseFragment.handler.removeCallbacks(tvMainBrowseFragment.applyPendingPosition);
            if (startWithHeaders && tvMainBrowseFragment.pendingPosition != null) {
                tvMainBrowseFragment.handler.postDelayed(tvMainBrowseFragment.applyPendingPosition, 400L);
            }
        }
    };

    /**
     * Scrolls the current page to pendingPosition while the fragment is still attached, then
     * clears the field whether or not it was applied, so a position is used at most once.
     */
    Runnable applyPendingPosition = new Runnable() {
        @Override
        public void run() {
            if (MainTvBrowseFragment.this.isAdded()) {
                MainTvBrowseFragment tvMainBrowseFragment = MainTvBrowseFragment.this;
                if (tvMainBrowseFragment.pendingPosition != null) {
                    tvMainBrowseFragment.scrollFragmentTo(tvMainBrowseFragment.pendingPosition);
                }
            }

            MainTvBrowseFragment.this.pendingPosition = null;
        }
    };

    /**
     * The id_playing flag is read by readyRunnable 800 ms after onActivityCreated to decide
     * whether the screen starts with the headers hidden.
     */
    public static MainTvBrowseFragment newInstance(boolean isPlaying) {
        MainTvBrowseFragment obj = new MainTvBrowseFragment();
        Bundle args = new Bundle();
        args.putBoolean("id_playing", isPlaying);
        obj.setArguments(args);
        return obj;
    }

    /**
     * Rows 0 and 1 keep the orb bar visible and deeper rows hide it; then
     * startHeadersTransition(true) shows the headers, moving focus from the page to the header
     * list.
     */
    public void onSelectionSettled() {
        if (getSelectedPosition() < 2) {
            showContainer();
        } else {
            hideContainer();
        }
        startHeadersTransition(true);

    }

    public void showContainer() {
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the header adapter and fills it for state 210 when playback is active, or with only
     * the main row otherwise, then observes the channel source list. menuLoaded is set here so the
     * time-sync callback in onCreate calls this at most once.
     */
    public void initMenuData() {
        Log.w("ANT:FragmentMainTv", "startLoadMenu isAdded=" + isAdded());
        setupBrowseState();
        menuLoaded = true;
        menuAdapter = new ArrayObjectAdapter(new TitledRowPresenter(0, true));
        setAdapter(menuAdapter);
        // During playback the menu starts hidden unless the activity asks to keep it open.
        if (isPlayerActive()) {
            if (!((ActivityMain) getActivity()).keepMenuOpen) {
                hideHeaders();
            }
            loadMenuForState(210);
        } else {
            new MenuBuilder(getContext(), menuAdapter).addMainRow();
        }
        // On each change of the channel source list, and only while the static restoreState is 210
        // and the activity is attached, the observer copies the current rows, adjusts the copy and
        // hands it back with setItems.
        ChannelListLiveData.getInstance(getActivity()).observe(this, sources -> {
            if (ActivityMain.restoreState != 210 || getActivity() == null) {
                return;
            }
            ArrayList<Object> rowsKeys = new ArrayList<>();
            int i;
            for (i = 0; i < menuAdapter.size(); ++i) {
                rowsKeys.add(menuAdapter.get(i));
            }
            // The recent-channels row follows RecentChannels: it is inserted at index 2 when there
            // are recent channels and no such row yet, and removed when the list is null or empty
            // and the row exists. Inserting at 2 needs at least two rows already in the copy.
            if (AppPreferences.getLastChannels(getActivity()) != null && AppPreferences.isShowGroupLast(getActivity())) {
                ArrayList<Channel2> recent = RecentChannels.getInstance().getValue();
                int homeIndex = MenuBuilder.indexOfHomeRow(rowsKeys);
                if (recent != null && !recent.isEmpty() && homeIndex == -1) {
                    rowsKeys.add(2, new PageRow(new HeaderItem2(10L,
                            Pair.create(0, ""), CapsUtils.getUpperCaseString(getActivity(), R.string.channels_last),
                            R.drawable.ic_menu_channels_last, 1)
                    ));
                } else if (recent == null && homeIndex > -1) {
                    rowsKeys.remove(rowsKeys.get(homeIndex));
                } else if (recent != null && recent.isEmpty() && homeIndex > -1) {
                    rowsKeys.remove(rowsKeys.get(homeIndex));
                }
            }
            // The loop only tests whether any enabled channel has a stream URL, EPG id or logo: on
            // the first such channel it sets the expand or collapse flag once on the row after the
            // recent-channels row, or on row 1 when that row is absent, and stops.
            ArrayList<Channel2> channels = ChannelListLiveData2.getInstance().getEnabledChannels();
            int rowIndex;
            Iterator<Channel2> iterator;
            ChannelBase ch;
            if (channels != null && !channels.isEmpty()) {
                iterator = channels.iterator();
                while (iterator.hasNext()) {
                    ch = iterator.next();
                    // channels with no stream, EPG id and logo are skipped
                    if (ch.getStreamUrl().isEmpty() && ch.getEpgId().isEmpty() && ch.getLogo().isEmpty()) {
                        continue;
                    }
                    rowIndex = MenuBuilder.indexOfHomeRow(rowsKeys);
                    rowIndex = (rowIndex != -1) ? rowIndex + 1 : 1;
                    // isNextRowLeaf is asked of the live adapter, while the flag is written into
                    // the copy that setItems applies later.
                    if (
                            (new MenuBuilder(getActivity(),
                                    menuAdapter)).isNextRowLeaf(rowIndex)) {
                        MenuBuilder.setRowFlag(rowsKeys, rowIndex, R.drawable.ic_less);
                    } else {
                        MenuBuilder.setRowFlag(rowsKeys, rowIndex, R.drawable.ic_more);
                    }
                    break;
                }
            }
            // Collection rows are managed only when the preference is on and a source list exists.
            // The base insert point i is the channel row with an empty id, else the divider, else
            // the end of the list.
            if (AppPreferences.isShowPartitionCollections(
                    getActivity()) && sources != null) {
                i = MenuBuilder.indexOfChannelRow(rowsKeys, "");
                if (i < 0) {
                    i = MenuBuilder.indexOfDivider(rowsKeys);
                }
                if (i < 0) {
                    i = rowsKeys.size();
                }
                for (int j = 0; j < sources.size(); ++j) {
                    // A source that already has a row gets its icon refreshed and, under the same
                    // channel test as above, its expand or collapse flag.
                    rowIndex = MenuBuilder.indexOfChannelRow(rowsKeys, String.valueOf(sources.get(j).getId()));
                    if (rowIndex > -1) {
                        MenuBuilder.setRowIcon(rowsKeys, rowIndex, sources.get(j).getIconRes());
                        if (channels != null && !channels.isEmpty()) {
                            iterator = channels.iterator();

                            while (iterator.hasNext()) {
                                ch = iterator.next();
                                if (ch.getStreamUrl().isEmpty() && ch.getEpgId().isEmpty()
                                        && ch.getLogo().isEmpty()) {
                                    continue;
                                }
                                if (new MenuBuilder(getActivity(), menuAdapter).isNextRowLeaf(
                                        rowIndex)) {
                                    MenuBuilder.setRowFlag(rowsKeys, rowIndex, R.drawable.ic_less);
                                } else {
                                    MenuBuilder.setRowFlag(rowsKeys, rowIndex, R.drawable.ic_more);
                                }
                                break;
                            }
                        }

                    } else if (rowIndex == -1) {
                        // New source rows go at i + j so sources keep their order, but never after
                        // the divider, which is looked up again each time because every insert
                        // moves it. Example: i = 3, divider at 4: j = 0 inserts at min(4, 3) = 3
                        // and pushes the divider to 5; j = 1 inserts at min(5, 4) = 4.
                        int index = MenuBuilder.indexOfDivider(rowsKeys);
                        if (index < 0) {
                            index = rowsKeys.size();
                        }
                        // Argument type 5 makes a click on the new row expand its channel groups
                        // in setupHeaderListeners instead of opening a page.
                        rowsKeys.add(Math.min(index, i + j),
                                (new PageRow(new HeaderItem2(10L,
                                        Pair.create(5, String.valueOf(sources.get(j).getId())),
                                        CapsUtils.maybeUpperCaseText(getActivity(), sources.get(j).getName()),
                                        String.valueOf(sources.get(j).getId()),
                                        sources.get(j).getIconRes(), sources.get(j).getStateIcon(), 1)
                                ))
                        );
                    }
                }
            }
            // setItems with a DiffCallback lets the adapter apply only the rows that changed
            // instead of resetting the whole list.
            MenuItemsCallback callback = new MenuItemsCallback(this);
            menuAdapter.setItems(rowsKeys, callback);
        });
    }

    /**
     * Returns the view that should take focus when focus leaves the title orbs toward the content:
     * the last position of a wide or grid channel page. Null while headers show or for any other
     * page, and callers then leave focus where it is.
     */
    public View getCurrentFragmentView() {
        if (!this.isShowingHeaders()) {
            BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = this.fragmentFactory.getFragmentAdapter();
            if (mainFragmentAdapter != null) {
                Fragment currentFragment = mainFragmentAdapter.getFragment();
                if (currentFragment instanceof ChannelWideFragment) {
                    currentFragment = (ChannelWideFragment) currentFragment;
                    return ((ChannelWideFragment) currentFragment).scrollToLast();
                }

                if (currentFragment instanceof ChannelGridFragment) {
                    currentFragment = (ChannelGridFragment) currentFragment;
                    return ((ChannelGridFragment) currentFragment).selectLastPosition();
                }
            }
        }

        return null;
    }

    /**
     * Debounced target of selectAndRefresh and returnToTop: shows the headers through
     * onSelectionSettled, then re-evaluates the orb bar. Runs only while attached; exceptions are
     * printed and swallowed.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (MainTvBrowseFragment.this.isAdded()) {
                    MainTvBrowseFragment.this.onSelectionSettled();
                    MainTvBrowseFragment.this.scheduleContainerUpdate();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Posted with zero delay, so it runs after the current message, when isShowingHeaders reflects
     * the latest change. The orb bar shows whenever a page has focus, and while headers show only
     * for rows 0 and 1.
     */
    public void scheduleContainerUpdate() {
        this.handler.postDelayed(() -> {
            if (MainTvBrowseFragment.this.isShowingHeaders()) {
                if (MainTvBrowseFragment.this.getSelectedPosition() < 2) {
                    MainTvBrowseFragment.this.showContainer();
                } else {
                    MainTvBrowseFragment.this.hideContainer();
                }
            } else {
                MainTvBrowseFragment.this.showContainer();
            }

        }, 0L);
    }

    /**
     * Lets the current page handle the key first (its result is ignored), selects row nextId, and
     * restarts the 400 ms refreshRunnable timer so several quick calls show the headers only once.
     */
    public void selectAndRefresh(final int nextId) {
        handleFragmentKey();
        scheduleContainerUpdate();
        setSelectedPosition(nextId);
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 400L);
    }

    /**
     * Passes a position to the current page through whichever selection method its class offers; a
     * missing adapter or an unlisted page type is ignored. AbstractGridFragment is tested first,
     * so any page extending it takes that branch.
     */
    public void scrollFragmentTo(int position) {
        BrowseSupportFragment.MainFragmentAdapter adapter = fragmentFactory.getFragmentAdapter();
        if (adapter != null) {
            Fragment f = adapter.getFragment();
            if (f instanceof AbstractGridFragment) {
                ((AbstractGridFragment) f).setSelectedPosition(position, true);
            } else if (f instanceof ParamsRowsFragment) {
                ((ParamsRowsFragment) f).selectGridPosition(position);
            } else if (f instanceof PosterFragment) {
                ((PosterFragment) f).selectGridPosition(position);
            } else if (f instanceof SettingsRowsFragment2) {
                ((SettingsRowsFragment2) f).selectPosition(position);
            } else if (f instanceof SettingsRowsFragment) {
                ((SettingsRowsFragment) f).selectGridPosition(position);
            } else if (f instanceof MovieRowsFragment) {
                ((MovieRowsFragment) f).selectGridPosition(position);
            } else if (f instanceof CardFragment) {
                ((CardFragment) f).selectGridPosition(position);
            } else if (f instanceof DealsRowsFragment) {
                ((DealsRowsFragment) f).selectGridPosition(position);
            }
        }
    }

    /**
     * Grid pages span the full width exactly when the headers are hidden and their content holds
     * the focus. This runs on every header move and transition start.
     */
    public void updateFragmentHeaderState() {
        try {
            if (fragmentFactory != null) {
                BrowseSupportFragment.MainFragmentAdapter adapter = fragmentFactory.getFragmentAdapter();
                if (adapter != null) {
                    Fragment f = adapter.getFragment();
                    // Grid pages are told whether to span the full width; other page types are
                    // left alone.
                    if (f instanceof AbstractGridFragment) {
                        ((AbstractGridFragment) f).setFullWidth(!isShowingHeaders());
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed so a header move or transition never throws from
            // here.
            UrlUtils.logError("centeredFragmentHost", e);
        }
    }

    /**
     * The screens orb is shown only while playback is active; when it is GONE the search and more
     * orbs' key listeners jump straight to each other.
     */
    public void updateSearchOrbVisibility() {
        if (this.screensOrb != null) {
            if (this.isPlayerActive()) {
                this.screensOrb.setVisibility(View.VISIBLE);
            } else {
                this.screensOrb.setVisibility(View.GONE);
            }
        }
    }

    Transition fragmentTransition;

    /**
     * Picks the page enter transition that createFragment applies: a right-to-left slide while
     * playing, a fade otherwise. Below Lollipop fragmentTransition stays null and createFragment
     * does not touch transitions.
     */
    public void prepareTransitions() {
        if (UrlUtils.isLollipopOrLater()) {
            this.fragmentTransition = this.isPlayerActive() ?
                    TransitionInflater.from(this.getActivity()).inflateTransition(R.transition
                            .fragment_rigth2left) :
                    TransitionInflater.from(this.getActivity()).inflateTransition(R.transition.fragment_fade);
        }
    }

    /**
     * With the headers showing it resets the main rows page to its first row and asks the activity
     * to exit; from a page it goes back toward the headers via selectAndRefresh on the current
     * row. Does nothing before the menu exists.
     */
    public synchronized void handleExit() {
        Log.w("ANT:FragmentMainTv", "exit");
        if (menuAdapter == null) {
            return;
        }
        if (isShowingHeaders()) {
            selectFragmentRow(0);
            ((ActivityMain) getActivity()).exitAppFinal();
        } else {
            selectAndRefresh(getSelectedPosition());
        }
    }

    /**
     * Selects header row 0, rebuilding the adapter with only the main row when it is null or
     * empty, then restarts the refresh timer; when already at row 0 only the timer is restarted.
     */
    public void returnToTop() {
        if (isAdded() && getSelectedPosition() != 0) {
            if (menuAdapter != null && menuAdapter.size() > 0) {
                setSelectedPosition(0);
            } else {
                menuAdapter = new ArrayObjectAdapter(new TitledRowPresenter(0, true));
                setAdapter(menuAdapter);
                new MenuBuilder(getContext(), menuAdapter).addMainRow();
            }

            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 400L);
        } else if (this.isAdded()) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 400L);
        }

    }

    /**
     * Safe to call before onCreate: a null factory is skipped.
     */
    public void clearFragmentCache() {
        if (fragmentFactory != null) {
            fragmentFactory.clearCache();
        }
    }

    /**
     * Overridden with an empty body and no super call, so nothing from this fragment or from
     * BrowseSupportFragment is written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns the channel item selected on a wide or grid channel page, but only while that page
     * holds focus: headers hidden, no title orb focused and no overlay. Null otherwise or for
     * other pages.
     */
    public MediaItem getFragmentControls() {
        if (!isShowingHeaders() && !isOrbFocused && overlayFragment == null) {
            BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = fragmentFactory.getFragmentAdapter();
            if (mainFragmentAdapter != null) {
                Fragment currentFragment = mainFragmentAdapter.getFragment();
                if (currentFragment instanceof ChannelWideFragment) {
                    currentFragment = (ChannelWideFragment) currentFragment;
                    return ((ChannelWideFragment) currentFragment).getSelectedChannel();
                }
                if (currentFragment instanceof ChannelGridFragment) {
                    currentFragment = (ChannelGridFragment) currentFragment;
                    return ((ChannelGridFragment) currentFragment).getSelectedItem();
                }
            }
        }
        return null;
    }

    /**
     * True when any of the three title orbs holds focus; needs setupTitleView to have run, since
     * it reads all three orbs.
     */
    public boolean isSearchFocused() {
        return searchOrb.isFocused() || screensOrb.isFocused() || moreOrb.isFocused();
    }

    /**
     * startHeadersTransition(false) hides the headers and moves focus into the current page; any
     * exception it throws is printed and ignored.
     */
    public void hideHeaders() {
        try {
            startHeadersTransition(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered for PageRow in onCreate; leanback calls createFragment whenever a header's page
     * must be shown. It keeps the adapter of the page it last created, which is how the outer
     * class reaches the current page.
     */
    private class MainFragmentFactory extends android.support.v17.leanback.app.BrowseSupportFragment.FragmentFactory {
        private BrowseSupportFragment mBrowseFragment;
        private BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter;

        /**
         * Pages stored by a key derived from the header id and argument hash; clearCache empties
         * it.
         */
        private Map<Long, Fragment> fragmentCache;

        /**
         * One-shot selection given to the next grid page created; createFragment clears it at the
         * end of every call, whatever page type was built.
         */
        Integer lastPosition;

        MainFragmentFactory(BrowseSupportFragment bf) {
            this.mBrowseFragment = bf;
            fragmentCache = new HashMap<>();
            lastPosition = null;
        }

        public void clearCache() {
            if (fragmentCache != null) fragmentCache.clear();
        }

        public BrowseSupportFragment.MainFragmentAdapter getFragmentAdapter() {
            return mainFragmentAdapter;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;
            // Cleared first so a header id with no page leaves no stale adapter from the previous
            // page.
            this.mainFragmentAdapter = null;
            // Same visibility rule as scheduleContainerUpdate, applied as the page is created.
            if (getSelectedPosition() >= 2 && isShowingHeaders()) {
                hideContainer();
            } else {
                showContainer();
            }
            // The header id chooses the page: 0 main rows; 10 a channel grid from the Pair
            // arguments plus the header's genre when it has one; 20–22 posters; 30–31 deals; 40–42
            // movies; 50 and 60 settings; 70 params; 80–81 cards; any other id gives null.
            int menuType = (int) row.getHeaderItem().getId();
            Fragment browseRowsFragment;
            Object args = ((HeaderItem2) row.getHeaderItem()).getArgs();
            // cache key built from the row id and its arguments
            long hash = Integer.MAX_VALUE + menuType + (args != null ? args.hashCode() : 0);
            switch (menuType) {
                case 0:
                    browseRowsFragment = new MainRowsFragment();
                    break;
                case 10:
                    // Row 10 must carry Pair<Integer, String> arguments, as the rows built in
                    // initMenuData do with Pair(0, "") and Pair(5, source id).
                    Pair<Integer, String> rowArgs = (Pair<Integer, String>) args;
                    if (((HeaderItem2) row.getHeaderItem()).getGenre().isEmpty()) {
                        browseRowsFragment = ChannelGridFragment.newInstance(rowArgs.first, rowArgs.second, 0);
                    } else {
                        browseRowsFragment = ChannelGridFragment.newInstance(rowArgs.first, rowArgs.second, ((HeaderItem2) row.getHeaderItem()).getGenre(), 0);
                    }
                    break;
                case 20:
                    browseRowsFragment = new PosterFragment();
                    break;
                case 21:
                case 22:
                    browseRowsFragment = PosterFragment.newInstance(row.getHeaderItem());
                    break;
                case 30:
                    browseRowsFragment = new DealsRowsFragment();
                    break;
                case 31:
                    browseRowsFragment = DealsRowsFragment.newInstance(row.getHeaderItem());
                    break;
                case 40:
                    browseRowsFragment = MovieRowsFragment.newInstance(isPlayerActive());
                    break;
                case 41:
                case 42:
                    browseRowsFragment = MovieRowsFragment.newInstance(isPlayerActive(), row.getHeaderItem());
                    break;
                case 50:
                    browseRowsFragment = new SettingsRowsFragment();
                    break;
                case 60:
                    browseRowsFragment = new SettingsRowsFragment2();
                    break;
                case 70:
                    browseRowsFragment = new ParamsRowsFragment();
                    break;
                case 80:
                case 81:
                    browseRowsFragment = CardFragment.newInstance(isPlayerActive(), row.getHeaderItem());
                    break;
                default:
                    browseRowsFragment = null;
            }
            // Only the first page created for each key is stored; later pages for the same row do
            // not replace it.
            if (!fragmentCache.containsKey(hash)) {
                fragmentCache.put(hash, browseRowsFragment);
            }
            // Exit and return transitions are cleared, so only entering and re-entering pages
            // animate.
            if (UrlUtils.isLollipopOrLater() && browseRowsFragment != null) {
                browseRowsFragment.setEnterTransition(fragmentTransition);
                browseRowsFragment.setExitTransition(null);
                browseRowsFragment.setReenterTransition(fragmentTransition);
                browseRowsFragment.setReturnTransition(null);
            }

            if (browseRowsFragment != null) {
                // Each listed page type hands over its MainFragmentAdapter, which
                // BrowseSupportFragment needs to host the page and the outer methods use to reach
                // it. Grid pages also receive the pending lastPosition and a callback reporting
                // whether headers show; the main rows page is reset to row 0.
                if (browseRowsFragment instanceof AbstractGridFragment) {
                    AbstractGridFragment abstractGridFragment = (AbstractGridFragment) browseRowsFragment;
                    if (lastPosition != null) abstractGridFragment.setPendingPosition(lastPosition);
                    this.mainFragmentAdapter = abstractGridFragment.getMainFragmentAdapter();
                    abstractGridFragment.setTitleCallback(() -> mBrowseFragment.isShowingHeaders());
                } else if (browseRowsFragment instanceof ParamsRowsFragment) {
                    this.mainFragmentAdapter = ((ParamsRowsFragment) browseRowsFragment).getMainFragmentAdapter();
                } else if (browseRowsFragment instanceof PosterFragment) {
                    this.mainFragmentAdapter = ((PosterFragment) browseRowsFragment).getMainFragmentAdapter();
                } else if (browseRowsFragment instanceof MovieRowsFragment) {
                    this.mainFragmentAdapter = ((MovieRowsFragment) browseRowsFragment).getMainFragmentAdapter();
                } else if (browseRowsFragment instanceof CardFragment) {
                    this.mainFragmentAdapter = ((CardFragment) browseRowsFragment).getMainFragmentAdapter();
                } else if (browseRowsFragment instanceof SettingsRowsFragment2) {
                    this.mainFragmentAdapter = ((SettingsRowsFragment2) browseRowsFragment).getMainFragmentAdapter();
                } else if (browseRowsFragment instanceof SettingsRowsFragment) {
                    this.mainFragmentAdapter = ((SettingsRowsFragment) browseRowsFragment).getMainFragmentAdapter();
                } else if (browseRowsFragment instanceof DealsRowsFragment) {
                    this.mainFragmentAdapter = ((DealsRowsFragment) browseRowsFragment).getMainFragmentAdapter();
                } else if (browseRowsFragment instanceof MainRowsFragment) {
                    ((MainRowsFragment) browseRowsFragment).setSelectedPosition(0);
                    this.mainFragmentAdapter = ((MainRowsFragment) browseRowsFragment).getMainFragmentAdapter();
                }

            }
            lastPosition = null;
            return browseRowsFragment;
        }
    }

    /**
     * Passes the selected position itself, so isPreviousRowAvailable checks the row just above the
     * selection.
     */
    public boolean isSelectedRowAvailable() {
        return isPreviousRowAvailable(this.getSelectedPosition());
    }

    /**
     * Reads ActivityMain's static activation flag, but only while attached; returns false when
     * detached or when anything throws.
     */
    public boolean isPlayerActive() {
        try {
            if (isAdded()) {
                ActivityMain activity = (ActivityMain) this.getActivity();
                return ActivityMain.isActivated();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Reapplies headers state and brand colour once the activity exists, queues readyRunnable for
     * 800 ms later and prepares the page transitions.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeadersState(1);
        setBrandColor(brandColor);
        handler.postDelayed(readyRunnable, 800L);
        prepareTransitions();
    }

    /**
     * Marks the fragment ready 800 ms after activity creation, first hiding the headers if it was
     * created for playback and the activity does not keep the menu open. Any exception, including
     * missing arguments, leaves isReady false.
     */
    Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (MainTvBrowseFragment.this.isAdded() && getArguments().getBoolean("id_playing")
                        && !((ActivityMain) getActivity()).keepMenuOpen) {
                    hideHeaders();
                }
                isReady = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    boolean isReady;

    /**
     * Only a channel grid page reacts, by playing its selected channel; other pages and a missing
     * adapter do nothing.
     */
    public void reloadCurrentFragment() {
        BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = fragmentFactory.getFragmentAdapter();
        if (mainFragmentAdapter != null) {
            Fragment currentFragment = mainFragmentAdapter.getFragment();
            if (currentFragment instanceof ChannelGridFragment) {
                currentFragment = (ChannelGridFragment) currentFragment;
                ((ChannelGridFragment) currentFragment).playSelectedChannel();
            }
        }
    }


    /**
     * Shared with the runnable posted by moveToNextItem and read 300 ms later to choose between
     * collapseDeepRows and collapseRows.
     */
    boolean wrapAround = false;

    /**
     * When builder.isNextRowEmpty(position - 1) holds, moves the selection to findPrevRow's
     * result, or to the previous expandable row when findPrevRow returns the current position; 300
     * ms later it collapses rows around the new selection. Otherwise every row is collapsed at
     * once with collapseAll.
     */
    public void moveToNextItem() {
        MenuBuilder builder = new MenuBuilder(getContext(), menuAdapter);
        if (builder.isNextRowEmpty(getSelectedPosition() - 1)) {
            wrapAround = false;

            if (getSelectedPosition() == builder.findPrevRow(getSelectedPosition())) {
                wrapAround = true;
                setSelectedPosition(builder.findPrevExpandableRow(getSelectedPosition()), true);
            } else {
                setSelectedPosition(builder.findPrevRow(getSelectedPosition()), true);
            }
            // The collapse waits 300 ms so it acts on the selection set above; the posted builder
            // still wraps the same menuAdapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wrapAround) {
                        builder.collapseDeepRows(getSelectedPosition(), false);
                    } else {
                        builder.collapseRows(getSelectedPosition(), false);
                    }
                }
            }, 300L);
        } else {
            builder.collapseAll();
        }
    }

    /**
     * Acts only while a page has focus. With an overlay and a title orb focused, focus goes to the
     * overlay's first row. Otherwise channel pages answer through wrapToFirst or handleDownKey,
     * and row pages return whether their last row is selected, first pulling focus into the grid
     * when they hold one row. False when headers show or no page matches.
     */
    public boolean handleBackPress() {
        if (!isShowingHeaders()) {
            if (overlayFragment != null && isSearchFocused()) {
                overlayFragment.requestFirstRowFocus();
                return true;
            } else {
                BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = fragmentFactory.getFragmentAdapter();
                if (mainFragmentAdapter != null) {
                    Fragment currentFragment = mainFragmentAdapter.getFragment();
                    if (currentFragment instanceof ChannelWideFragment) {
                        return ((ChannelWideFragment) currentFragment).wrapToFirst();
                    }
                    if (currentFragment instanceof ChannelGridFragment) {
                        return ((ChannelGridFragment) currentFragment).handleDownKey();
                    }
                    if (currentFragment instanceof MainRowsFragment) {
                        MainRowsFragment mainRowsFragment = (MainRowsFragment) currentFragment;
                        // A page with no rows list reports false and does not move focus.
                        if (mainRowsFragment.rows == null) {
                            return false;
                        } else {
                            if (mainRowsFragment.rows.size() == 1) {
                                if (mainRowsFragment.getVerticalGridView() != null) {
                                    mainRowsFragment.getVerticalGridView().requestFocus();
                                }
                            }
                            // Example: with 4 rows the key is consumed only when row 3 is
                            // selected.
                            return mainRowsFragment.getSelectedPosition() == mainRowsFragment.rows.size() - 1;
                        }
                    }
                    if (currentFragment instanceof PosterFragment) {
                        PosterFragment posterFragment = (PosterFragment) currentFragment;
                        if (posterFragment.rowsAdapter == null) {
                            return false;
                        } else {
                            if (posterFragment.rowsAdapter.size() == 1) {
                                if (posterFragment.getVerticalGridView() != null) {
                                    posterFragment.getVerticalGridView().requestFocus();
                                }
                            }
                            return posterFragment.getSelectedPosition() == posterFragment.rowsAdapter.size() - 1;
                        }
                    }
                    if (currentFragment instanceof MovieRowsFragment) {
                        MovieRowsFragment movieRowsFragment = (MovieRowsFragment) currentFragment;
                        if (movieRowsFragment.rowsAdapter == null) {
                            return false;
                        } else {
                            if (movieRowsFragment.rowsAdapter.size() == 1) {
                                if (movieRowsFragment.getVerticalGridView() != null) {
                                    movieRowsFragment.getVerticalGridView().requestFocus();
                                }
                            }
                            return movieRowsFragment.getSelectedPosition() == movieRowsFragment.rowsAdapter.size() - 1;
                        }
                    }
                    if (currentFragment instanceof CardFragment) {
                        CardFragment cardFragment = (CardFragment) currentFragment;
                        if (cardFragment.rowsAdapter == null) {
                            return false;
                        } else {
                            if (cardFragment.rowsAdapter.size() == 1) {
                                if (cardFragment.getVerticalGridView() != null) {
                                    cardFragment.getVerticalGridView().requestFocus();
                                }
                            }
                            return cardFragment.getSelectedPosition() == cardFragment.rowsAdapter.size() - 1;
                        }
                    }
                    if (currentFragment instanceof DealsRowsFragment) {
                        DealsRowsFragment dealsRowsFragment = (DealsRowsFragment) currentFragment;
                        if (dealsRowsFragment.rowsAdapter == null) {
                            return false;
                        } else {
                            if (dealsRowsFragment.rowsAdapter.size() == 1) {
                                if (dealsRowsFragment.getVerticalGridView() != null) {
                                    dealsRowsFragment.getVerticalGridView().requestFocus();
                                }
                            }
                            return dealsRowsFragment.getSelectedPosition() == dealsRowsFragment.rowsAdapter.size() - 1;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * With an overlay, focus jumps to the system entry when the overlay's first item is selected
     * and false is returned. Otherwise a channel grid answers through handleBackKey and the main
     * rows page through slideBannerIn; other pages give false.
     */
    public boolean handleFragmentKey() {
        BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = fragmentFactory.getFragmentAdapter();
        if (overlayFragment != null) {
            if (overlayFragment.indexOfSelected() == 0) {
                accountOrb.requestFocus();
            }
        } else if (mainFragmentAdapter != null) {
            Fragment currentFragment = mainFragmentAdapter.getFragment();
            if (currentFragment instanceof ChannelGridFragment) {
                return ((ChannelGridFragment) currentFragment).handleBackKey();
            }
            if (currentFragment instanceof MainRowsFragment) {
                return ((MainRowsFragment) currentFragment).slideBannerIn();
            }
        }
        return false;
    }

    /**
     * Counterpart of handleFragmentKey: a channel grid answers through handleUpKey and the main
     * rows page through slideBannerOut. An overlay, a missing adapter or any other page gives
     * false.
     */
    public boolean isFragmentAtStart() {
        BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = fragmentFactory.getFragmentAdapter();
        if (mainFragmentAdapter != null && overlayFragment == null) {
            Fragment currentFragment = mainFragmentAdapter.getFragment();
            if (currentFragment instanceof ChannelGridFragment) {
                return ((ChannelGridFragment) currentFragment).handleUpKey();
            }
            if (currentFragment instanceof MainRowsFragment) {
                return ((MainRowsFragment) currentFragment).slideBannerOut();
            }
        }
        return false;
    }

    /**
     * Moves focus to the first item of the current page through each class's own method; channel
     * pages and the main rows page are left unchanged. Skipped while the factory is missing or the
     * fragment is detached.
     */
    public void refreshFragment() {
        if (fragmentFactory == null || !isAdded()) {
            return;
        }
        BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = fragmentFactory.getFragmentAdapter();

        if (mainFragmentAdapter != null) {
            Fragment currentFragment = mainFragmentAdapter.getFragment();
            if (currentFragment instanceof ParamsRowsFragment) {
                ((ParamsRowsFragment) currentFragment).focusFirstItem();
                return;
            } else if (currentFragment instanceof PosterFragment) {
                ((PosterFragment) currentFragment).focusFirstItem();
                return;
            } else if (currentFragment instanceof SettingsRowsFragment2) {
                ((SettingsRowsFragment2) currentFragment).requestFirstRowFocus();
                return;
            } else if (currentFragment instanceof SettingsRowsFragment) {
                ((SettingsRowsFragment) currentFragment).focusFirstRow();
                return;
            } else if (currentFragment instanceof MovieRowsFragment) {
                ((MovieRowsFragment) currentFragment).focusFirstItem();
                return;
            } else if (currentFragment instanceof CardFragment) {
                ((CardFragment) currentFragment).focusFirstItem();
                return;
            } else if (currentFragment instanceof DealsRowsFragment) {
                ((DealsRowsFragment) currentFragment).focusFirstItem();
                return;
            }
        }
    }

    /**
     * Starting playback rebuilds the menu for state 210; otherwise, like handleExit, headers
     * showing reset the main rows page and a focused page goes back through selectAndRefresh.
     * Ignored before the menu exists or when detached.
     */
    public synchronized void initPositionInList(boolean isActivatePlayer) {
        Log.w("ANT:FragmentMainTv", "initPositionInList isActivatePlayer: " + isActivatePlayer);
        if (menuAdapter == null || !isAdded()) {
            return;
        }
        if (isActivatePlayer) {
            loadMenuForState(210);
        } else if (isShowingHeaders()) {
            selectFragmentRow(0);
        } else {
            selectAndRefresh(getSelectedPosition());
        }
    }

    /**
     * Rebuilds the header rows for a menu state and chooses the row to select. States 220 to 299
     * clear the list and fill one menu, 200 refreshes the rows, and 210 rebuilds the rows for
     * playback and picks the row of the last channel source.
     */
    public void loadMenuForState(final int state) {
        // restoreState is static on ActivityMain and gates the observer in initMenuData, which
        // rewrites rows only while it is 210.
        ActivityMain.restoreState = state;
        Log.e("ANT:FragmentMainTv", "loadMenu STATE_MENU=" + ActivityMain.restoreState);
        int selection = 0;
        int nextId = 1;
        // A new adapter is created only when there are no rows; otherwise the existing one is
        // reused or cleared below.
        if (!hasRows()) {
            menuAdapter = new ArrayObjectAdapter(new TitledRowPresenter(0, true));
            setAdapter(menuAdapter);
        }
        switch (state) {
            case 200:
                new MenuBuilder(getContext(), menuAdapter).refreshRows();
                break;
            case 210:
                // With the full-list focus preference during playback, the whole list is rebuilt
                // and the last source's row is chosen through findCurrentRowIndex. Otherwise rows
                // are refreshed and row 2 is chosen when recent channels exist, matching where
                // initMenuData puts that row.
                if (AppPreferences.isFocusFullList(getContext()) && this.isPlayerActive()) {
                    int currentType = AppPreferences.getLastChannelTypeId(getContext());
                    // Stored types 1, 0 and 9 build a flat list; example: type 9 gives
                    // buildRows(true), type 3 gives buildRows(false).
                    boolean flat = currentType == 1 || currentType == 0 || currentType == 9;
                    menuAdapter.setItems((new MenuBuilder(getContext(), menuAdapter)).buildRows(flat), null);
                    nextId = findCurrentRowIndex();
                } else {
                    new MenuBuilder(getContext(), menuAdapter).refreshRows();
                    if (AppPreferences.getLastChannels(getContext()) != null && AppPreferences.isShowGroupLast(getContext())) {
                        ArrayList<Channel2> channels = RecentChannels.getInstance().getValue();
                        if (channels != null && !channels.isEmpty()) {
                            nextId = 2;
                        }
                    }
                }
                break;
            case 220:
                // Each of these states clears the list and adds one menu; nextId stays 1.
                menuAdapter.clear();
                (new MenuBuilder(getContext(), menuAdapter)).addAppsMenu();
                break;
            case 230:
                menuAdapter.clear();
                (new MenuBuilder(getContext(), menuAdapter)).addPagesMenu();
                break;
            case 240:
                menuAdapter.clear();
                (new MenuBuilder(getContext(), menuAdapter)).addMoviesMenu();
                break;
            case 250:
                menuAdapter.clear();
                (new MenuBuilder(getContext(), menuAdapter)).addSettingsMenu();
                break;
            case 299:
                menuAdapter.clear();
                (new MenuBuilder(getContext(), menuAdapter)).addCollectionsMenu();
                break;
        }


        // The chosen row is selected only when the menu is not being kept open; otherwise row 0 is
        // selected and the headers stay. Example: state 240 with keepMenuOpen false hides the
        // headers and selects row 1.
        if (getActivity() instanceof ActivityMain && !((ActivityMain) getActivity()).keepMenuOpen) {
            hideHeaders();
            selection = nextId;
        }
        setSelectedPosition(selection);
        final int finalId = selection;
        // Selection is applied again 50 ms later with a page refocus, and the page is refocused
        // once more at 200 ms. These use fresh Handlers on the current looper, so removeCallbacks
        // on the shared handler cannot cancel them.
        new Handler().postDelayed(() -> {
            setSelectedPosition(finalId);
            if (getActivity() instanceof ActivityMain && !((ActivityMain) getActivity()).keepMenuOpen) {
                refreshFragment();
                hideHeaders();
            }
        }, 50L);
        if (getActivity() instanceof ActivityMain && !((ActivityMain) getActivity()).keepMenuOpen) {
            new Handler().postDelayed(() -> refreshFragment(), 200L);
        }
    }

    /**
     * Only the main rows page takes a row selection here; other pages ignore it.
     */
    public void selectFragmentRow(int position) {
        BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = fragmentFactory.getFragmentAdapter();

        if (mainFragmentAdapter != null) {
            Fragment currentFragment = mainFragmentAdapter.getFragment();
            if (currentFragment instanceof MainRowsFragment) {
                ((MainRowsFragment) currentFragment).setSelectedPosition(position);
            }
        }
    }

    /**
     * The guard checks the currently selected header, not id: it must be a PageRow with a
     * HeaderItem2. Then the builder is asked about row id - 1. An out-of-range selection, a plain
     * Row or another header type gives false.
     */
    public boolean isPreviousRowAvailable(int id) {
        if (menuAdapter != null && menuAdapter.size() > this.getSelectedPosition()
                && this.menuAdapter.get(this.getSelectedPosition()) instanceof PageRow) {
            PageRow row = (PageRow) this.menuAdapter.get(this.getSelectedPosition());
            if (row.getHeaderItem() instanceof HeaderItem2) {
                MenuBuilder builder = new MenuBuilder(this.getContext(), this.menuAdapter);
                return builder.isNextRowEmpty(id - 1);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Set by initMenuData; stops the time-sync callback from building the menu twice.
     */
    public boolean menuLoaded = false;

    public void setCategoryTitle(String categoryTitle) {
        categoryText.setText(categoryTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        handler = new Handler();
        // Menu transparency picks the header colour: opaque brand, fully transparent or
        // half-transparent brand; any other value leaves it 0.
        switch (AppPreferences.getMenuTransparent(context)) {
            case off:
                brandColor = context.getResources().getColor(R.color.base_brand);
                break;
            case full:
                brandColor = context.getResources().getColor(android.R.color.transparent);
                break;
            case half:
                brandColor = context.getResources().getColor(R.color.base_brand_transparent);
                break;
            default:
                break;
        }
        ThemeHelper.resolveColor(context, R.attr.colorOrb, R.color.base_brand_secondary);
        // The system entry swaps between these two colours on selection and focus.
        activeOrbColor = ThemeHelper.resolveColor(context, R.attr.colorOrbAccountActive, R.color.red_soft);
        inactiveOrbColor = ThemeHelper.resolveColor(context, R.attr.colorOrbAccountNoactive, R.color.base_brand_secondary);
        isReady = false;
        pendingPosition = null;

        // During playback the headers are hidden from the start unless the activity keeps the menu
        // open.
        if (isPlayerActive()) {
            if (!((ActivityMain) getActivity()).keepMenuOpen) {
                hideHeaders();
            }
        }
        // The menu is built only after the network time sync reports back, and only once because
        // of menuLoaded.
        NetworkTimeSyncTask.runSync(aLong -> {
            if (!menuLoaded) {
                initMenuData();
            }
        });

        fragmentFactory = new MainFragmentFactory(this);
        // Every PageRow page is created by this factory; main-fragment scaling is turned off so
        // pages keep their size while headers show.
        getMainFragmentRegistry().registerFragment(PageRow.class, fragmentFactory);
        enableMainFragmentScaling(false);
        // Handed to every header presenter. When a row's action fires, a row with an empty name
        // opens account settings with argument 7; any other PageRow opens a guided action overlay
        // headed by the row's name and icon.
        RowActionListener rowActionListener = (view, id) -> {
            if (id instanceof PageRow) {
                ActivityMain activity = (ActivityMain) getActivity();
                PageRow row = (PageRow) id;
                int icon = R.drawable.ic_menu_empty;
                if (row.getHeaderItem() instanceof HeaderItem2) {
                    icon = ((HeaderItem2) row.getHeaderItem()).getIconRes();
                    // Expand, collapse and empty icons are only list markers, so the overlay shows
                    // the row's fallback icon instead.
                    if (icon == R.drawable.ic_more || icon == R.drawable.ic_less ||
                            icon == R.drawable.ic_menu_empty) {
                        icon = (((HeaderItem2) row.getHeaderItem()).getFallbackIconRes());
                    }
                    if (row.getHeaderItem().getName().isEmpty()) {
                        ActivitySettingsAccount.start(getActivity(), 7);
                        return;
                    }
                }
                // The list always holds the "on main" action (id 6), plus exit (id 5) when exit is
                // allowed and the app is not the default launcher; the row title and the
                // basic-actions heading are then inserted at index 0 in reverse order so the row
                // title comes first.
                ArrayList<GuidedAction> actions = new ArrayList();
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(6L)
                        .title(getString(R.string.on_main))
                        .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_main)).build());
                if (AppConfig.isExitAllowed() && !DeviceInfo.isDefaultLauncher(getActivity())) {
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(5L)
                            .title(getString(R.string.setting_system_exit))
                            .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_card_setting_exit)).build());
                }
                // Because the "on main" action is always added, this holds every time and the
                // overlay is always shown.
                if (actions.size() > 0) {
                    actions.add(0, new GuidedAction.Builder(getActivity())
                            .id(-9223372036854775806L)
                            .title(getString(R.string.action_basic))
                            .icon(null).build());
                    actions.add(0, new GuidedAction.Builder(getActivity())
                            .id(-9223372036854775806L)
                            .title(row.getHeaderItem().getName())
                            .icon(AppCompatResources.getDrawable(getActivity(), icon)).build());
                    GuidedActionFragment fragment2 = GuidedActionFragment.newInstance(actions);
                    // Id 5 exits the app and id 6 returns to the main screen; the heading entries
                    // have neither id, so choosing them does nothing.
                    fragment2.setActionListener((id1) -> {
                        if (id1.getId() == 5L) {
                            activity.exitAppFinal();
                        } else if (id1.getId() == 6L) {
                            activity.onMainResume();
                        }
                    });
                    activity.setTopOverlayFragment(fragment2);
                }
            }
        };


        // A new presenter is made per call, each sharing rowActionListener and the activity
        // context.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return new IconHeaderPresenter(context, rowActionListener);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // A channel grid page drops its presenter items while hidden and rebuilds its rows when
        // shown again; other pages are not told.
        BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter = fragmentFactory.getFragmentAdapter();
        if (mainFragmentAdapter != null) {
            Fragment currentFragment = mainFragmentAdapter.getFragment();
            if (currentFragment instanceof ChannelGridFragment) {
                if (isHidden) {
                    ((ChannelGridFragment) currentFragment).clearPresenterItems();
                } else {
                    ((ChannelGridFragment) currentFragment).refreshRows(true);
                }
            }
        }
        // The clock reloads its date setting each time the fragment is shown, once setupTitleView
        // has created it.
        if (!isHidden) {
            if (clock != null) {
                clock.loadDateSetting();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Skips super.onStart and all setup when detached. setupTitleView must run before
        // setupHeaderListeners, which wraps the focus-search rule it installs and whose rules use
        // searchOrb.
        if (isAdded())
            super.onStart();
        else
            return;
        setupTitleView();
        setupHeaderListeners();
    }

    public void hideContainer() {
        if (contentContainer != null) {
            contentContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the custom title bar once per fragment, with categoryText as the guard, and overlays
     * it on the browse frame: category text, marquee, clock, optional branding logos and the
     * search, screens and more orb bar placed in the leanback title view.
     */
    public void setupTitleView() {
        if (categoryText != null) {
            return;
        }
        Context context = getActivity();
        RelativeLayout layout =
                (RelativeLayout) getActivity().getLayoutInflater()
                        .inflate(R.layout.title_browsefragment,
                                null);
        categoryText = layout.findViewById(R.id.category);
        marqueeText = layout.findViewById(R.id.marque_text);
        infoImage = layout.findViewById(R.id.info_text);
        clock = layout.findViewById(R.id.time);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Each branding logo loads only when its cached URL is non-empty, so missing logos leave
        // their views untouched.
        if (AppConfig.isBrandingEnabled()) {
            String logoUrlTop = ContactSource.getCachedLogoBadge(context);
            if (!TextUtils.isEmpty(logoUrlTop)) {
                imageLoader.load((ImageView) layout.findViewById(R.id.badge), logoUrlTop);
            }
            String logoUrlBottom = ContactSource.getCachedLogoText(context);
            if (!TextUtils.isEmpty(logoUrlBottom)) {
                imageLoader.load((ImageView) layout.findViewById(R.id.badge_text), logoUrlBottom);
            }
        }
        FontHelper.applyFontStyle(layout.findViewById(R.id.time),
                FontHelper.FontStyle.wide_light);
        FontHelper.applyFontStyle(categoryText, FontHelper.FontStyle.light);
        FontHelper.applyFontStyle(marqueeText, FontHelper.FontStyle.light);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelOffset(R.dimen.custom_title_height)));
        // The title view's own orb container is emptied and gives focus to its children first,
        // with FOCUS_AFTER_DESCENDANTS; an empty placeholder with its layout params is added to
        // the custom bar.
        ViewGroup titleOrbs = getTitleView().findViewById(R.id.title_orb);
        titleOrbs.removeAllViews();
        titleOrbs.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        int color = ThemeHelper.resolveColor(context, R.attr.colorOrb, R.color.base_brand_secondary);
        int colorBig = ApplicationBase.getOrbSearchColor(context);
        RelativeLayout tempLayout = new RelativeLayout(context);
        tempLayout.setLayoutParams(titleOrbs.getLayoutParams());
        layout.addView(tempLayout);
        // Orb ids 1, 2 and 3 are the search, screens and more orbs; onOrbClick switches on these
        // ids and ActionOrbs.getOrb looks them up below.
        contentContainer = ActionOrbs.createOrbBar(context, (ViewGroup) this.getTitleView(), new ActionOrbs.OrbAction[]{
                new ActionOrbs.OrbAction(1, colorBig, AppCompatResources.getDrawable(context, R.drawable.orb_search)),
                new ActionOrbs.OrbAction(2, color, AppCompatResources.getDrawable(context, R.drawable.orb_screens)),
                new ActionOrbs.OrbAction(3, color, AppCompatResources.getDrawable(context, R.drawable.orb_more_horiz))}, new ActionOrbs.OrbListener() {
            @Override
            public void onOrbClick(int id) {
                ActivityMain activity = (ActivityMain) MainTvBrowseFragment.this.getActivity();
                switch (id) {
                    // Sends the broadcast that hides the TV interface, then starts the activity's
                    // search.
                    case 1:
                        ActivityMain.sendHideTvInterfaceBroadcast(MainTvBrowseFragment.this.getContext());
                        activity.onSearchRequested();
                        break;
                    case 2:
                        // Channel and current program are captured when the menu opens, not when
                        // an action is picked, so the actions below use that snapshot.
                        Channel2 channel2 = ChannelListLiveData2.getInstance().getCurrentChannel();
                        EpgProgram epgPlayer = EpgPrograms.getCurrentProgram(channel2, AppPreferences.getLocalEpgLangResolved(context));
                        ArrayList<GuidedAction> actions = new ArrayList();
                        actions.add(new GuidedAction.Builder(MainTvBrowseFragment.this.getActivity())
                                .id(-9223372036854775806L)
                                .title(MainTvBrowseFragment.this.getString(R.string.screens_select))
                                .build());
                        actions.add(new GuidedAction.Builder(MainTvBrowseFragment.this.getActivity())
                                .id(1L)
                                .title(MainTvBrowseFragment.this.getString(R.string.screen_player))
                                .icon(AppCompatResources.getDrawable(MainTvBrowseFragment.this.getActivity(), R.drawable.orb_playercontrols)).build());
                        // Player controls are always offered; the poster EPG list only with the
                        // stored option on, and details only with the extra option on and a
                        // current program that has data.
                        if (AppConfig.isStoredOptionEnabled(context)) {
                            actions.add(new GuidedAction.Builder(MainTvBrowseFragment.this.getActivity())
                                    .id(2L)
                                    .title(MainTvBrowseFragment.this.getString(R.string.screen_poster_card))
                                    .icon(AppCompatResources.getDrawable(MainTvBrowseFragment.this.getActivity(), R.drawable.orb_epg_list)).build());
                        }
                        if (AppConfig.isStoredExtraOptionEnabled(context)) {
                            if (epgPlayer != null) {
                                epgPlayer.loadLocaleSettings(context);
                                if (!epgPlayer.hasNoData()) {
                                    actions.add(new GuidedAction.Builder(MainTvBrowseFragment.this.getActivity())
                                            .id(3L)
                                            .title(MainTvBrowseFragment.this.getString(R.string.screen_details))
                                            .icon(AppCompatResources.getDrawable(MainTvBrowseFragment.this.getActivity(), R.drawable.orb_details)).build());
                                }
                            }
                        }
                        GuidedActionFragment fragment2 = GuidedActionFragment.newInstance(actions);
                        fragment2.setActionListener(action -> {
                            if (action.getId() == 1L) {
                                activity.scheduleAspectHide();
                                activity.requestPlayerControls();
                            } else if (action.getId() == 2L) {
                                activity.scheduleAspectAnimation();
                                // Both card launches first store the last channel type, name and
                                // sub from preferences as pending arguments for the poster
                                // activity.
                                ActivityPoster.setPendingArgs(AppPreferences.getLastChannelTypeId(context), AppPreferences.getLastChannelTypeName(context), AppPreferences.getLastChannelTypeSub(context));
                                ActivityPoster.startEpg(activity, channel2, true, 100, 1006);
                            } else if (action.getId() == 3L && epgPlayer != null) {
                                activity.scheduleAspectAnimation();
                                ActivityPoster.setPendingArgs(AppPreferences.getLastChannelTypeId(context), AppPreferences.getLastChannelTypeName(context), AppPreferences.getLastChannelTypeSub(context));
                                ActivityPoster.startCardWithDefaultResult(activity, channel2, true, ActivityPoster.PosterType.EPGDETAIL);
                            }
                        });
                        activity.setTopOverlayFragment(fragment2);
                        break;
                    case 3:
                        // Same main and exit actions as the header row overlay, with only the
                        // basic-actions heading placed first.
                        ArrayList<GuidedAction> moreActions = new ArrayList<>();
                        moreActions.add(new GuidedAction.Builder(MainTvBrowseFragment.this.getActivity())
                                .id(6L)
                                .title(MainTvBrowseFragment.this.getString(R.string.on_main))
                                .icon(AppCompatResources.getDrawable(MainTvBrowseFragment.this.getActivity(), R.drawable.ic_action_main)).build());
                        if (AppConfig.isExitAllowed() && !DeviceInfo.isDefaultLauncher(MainTvBrowseFragment.this.getActivity())) {
                            moreActions.add(new GuidedAction.Builder(MainTvBrowseFragment.this.getActivity())
                                    .id(5L)
                                    .title(MainTvBrowseFragment.this.getString(R.string.setting_system_exit))
                                    .icon(AppCompatResources.getDrawable(MainTvBrowseFragment.this.getActivity(), R.drawable.ic_card_setting_exit)).build());
                        }
                        if (moreActions.size() > 0) {
                            moreActions.add(0, new GuidedAction.Builder(MainTvBrowseFragment.this.getActivity())
                                    .id(-9223372036854775806L)
                                    .title(MainTvBrowseFragment.this.getString(R.string.action_basic))
                                    .build());
                            GuidedActionFragment moreFragment = GuidedActionFragment.newInstance(moreActions);
                            moreFragment.setActionListener(action -> {
                                if (action.getId() == 5L) {
                                    activity.exitAppFinal();
                                } else if (action.getId() == 6L) {
                                    activity.onMainResume();
                                }
                            });
                            activity.setTopOverlayFragment(moreFragment);
                        }
                        break;
                }

            }

            @Override
            public void onOutLeftFocus() {
            }

            @Override
            public void onOutRightFocus() {
            }

            @Override
            public void onOrbFocus(int orb, boolean focused) {
                // Any orb gaining or losing focus updates isOrbFocused, which getFragmentControls
                // reads.
                MainTvBrowseFragment.this.isOrbFocused = focused;
            }

            @Override
            public void onOutDownFocus() {
                // Leaving the orb bar downward hands focus to the current channel page's last
                // position, if getCurrentFragmentView finds one.
                View view = MainTvBrowseFragment.this.getCurrentFragmentView();
                if (view != null) {
                    view.requestFocus();
                }

            }
        });
        searchOrb = ActionOrbs.getOrb(contentContainer, 1);
        screensOrb = ActionOrbs.getOrb(contentContainer, 2);
        moreOrb = ActionOrbs.getOrb(contentContainer, 3);
        // Right from search skips the screens orb when it is GONE; up sends focus into the current
        // page when getCurrentFragmentView has a target. Both keys are consumed even when no view
        // is found.
        searchOrb.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (screensOrb.getVisibility() == View.GONE) {
                        moreOrb.requestFocus();
                    } else {
                        screensOrb.requestFocus();
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    View fragment = MainTvBrowseFragment.this.getCurrentFragmentView();
                    if (fragment != null) {
                        fragment.requestFocus();
                    }

                    return true;
                }
            }
            return false;
        });
        // Mirror of the search orb's rule: left skips a GONE screens orb and lands on search, and
        // up behaves the same way.
        moreOrb.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (screensOrb.getVisibility() == View.GONE) {
                        searchOrb.requestFocus();
                    } else {
                        screensOrb.requestFocus();
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    View fragment = MainTvBrowseFragment.this.getCurrentFragmentView();
                    if (fragment != null) {
                        fragment.requestFocus();
                    }

                    return true;
                }
            }
            return false;
        });

        BrowseFrameLayout browseFrameLayout = getView().findViewById(R.id
                .browse_frame);
        BrowseRowsFrameLayout rowsFrameLayout = getView()
                .findViewById(R.id.browse_container_dock);
        // The page container is pushed down by the custom title height so pages start below the
        // overlaid bar.
        rowsFrameLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen
                .custom_title_height), 0, 0);
        browseFrameLayout.addView(layout);
        android.support.v17.leanback.widget.BrowseFrameLayout.OnFocusSearchListener original = browseFrameLayout.getOnFocusSearchListener();
        // FOCUS_UP from anywhere in the browse frame lands on the search orb; other directions use
        // the frame's previous rule. setupHeaderListeners later wraps this rule with its own.
        browseFrameLayout.setOnFocusSearchListener((v, direction) -> {
            if (direction == View.FOCUS_UP) {
                return searchOrb;
            }
            return original.onFocusSearch(v, direction);
        });
        // Applies the screens orb visibility for the current playback state as soon as the orbs
        // exist.
        updateSearchOrbVisibility();
    }

    /**
     * Returns true, so the system entry is built on the first onStart and its fade logic runs on
     * every header move.
     */
    private boolean isAccountEnabled() {
        return true;
    }
}
