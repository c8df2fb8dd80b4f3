/*
 * Shows a leanback playback-controls overlay with a primary row of navigation buttons, a secondary
 * row for QR code, close and share, and an optional row of screenshot cards. The host sets
 * compact, setCallback and setScreenshots before onCreate, which calls setupPresenters to create
 * the presenters and row adapter, fill it once through buildControls and install it. Clicks are
 * dispatched by action id to the PlayerCallback. The callback also supplies the title, subtitle
 * and whether back and forward are enabled, and receives the fade notifications set up in
 * onActivityCreated.
 */
package team.anterra.player.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.PlaybackSupportFragment;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import team.anterra.player.AppConfig;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.leanback.ActionPresenter;
import team.anterra.player.leanback.ButtonRowPresenter;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class PlayerControlsFragment extends PlaybackSupportFragment {
    private DescriptionPresenter descriptionPresenter;
    /**
     * Holds the controls row first, then the screenshots row when present; it must exist before
     * buildControls runs because that method adds to it.
     */
    private ArrayObjectAdapter rowAdapter;
    private PlaybackControlsRowPresenter controlsPresenter;

    private ButtonRowPresenter primaryPresenter;
    private ActionPresenter secondaryPresenter;
    /**
     * Primary buttons are added in the order back, home (non-compact and enabled in AppConfig),
     * refresh, edit (non-compact), forward.
     */
    private ArrayObjectAdapter primaryActions;
    private ArrayObjectAdapter secondaryActions;

    private PlaybackControlsRow controlsRow;
    private ActionItem forwardAction;
    private ActionItem backAction;
    private ActionItem refreshAction;
    /**
     * editAction and homeAction stay null when compact is set, since buildControls then never
     * creates them.
     */
    private ActionItem editAction;
    private ActionItem homeAction;

    private ViewGroup rootView;
    /**
     * Set from getActivity() in onCreate before setupPresenters, because buildControls loads the
     * icons and labels through it.
     */
    private Context context;


    /**
     * Read once while building the controls, so a callback set after onCreate never decides
     * whether back and forward are enabled, though the click and fade handlers read this field
     * each time.
     */
    private PlayerCallback callback;
    /**
     * Only a non-null list adds the screenshots row; an empty list still adds a header with no
     * cards.
     */
    private List<MediaItem> screenshots;

    /**
     * Hides the home and edit buttons and makes focusControls pick the second child; it only takes
     * effect if set before onCreate.
     */
    public boolean compact = false;

    /**
     * Fills rowAdapter once; the controls row's item is the callback itself, which
     * DescriptionPresenter later casts back to PlayerCallback to show the title and subtitle.
     */
    private void buildControls() {

        primaryPresenter = new ButtonRowPresenter(R.layout.lb_control_button_primary);
        primaryActions = new ArrayObjectAdapter(primaryPresenter);

        secondaryPresenter = new ActionPresenter(R.layout.lb_control_button_secondary_custom);
        secondaryActions = new ArrayObjectAdapter(secondaryPresenter);

        controlsRow = new PlaybackControlsRow(callback);

        controlsRow.setPrimaryActionsAdapter(primaryActions);
        controlsRow.setSecondaryActionsAdapter(secondaryActions);

        backAction = new ActionItem(110);
        backAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_action_player_back));
        // A disabled back button gets id -1, which matches no case in the click switch, so
        // pressing it does nothing; a null callback also disables it, and forward below follows
        // the same rule.
        backAction.setId(callback != null && callback.isBackEnabled() ? 110L : -1L);
        primaryActions.add(backAction);

        if(!compact && AppConfig.isShowHomeButton()) {
            homeAction = new ActionItem(150);
            homeAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_chevron_home));
            homeAction.setId(150L);
            primaryActions.add(homeAction);
        }

        refreshAction = new ActionItem(130);
        refreshAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_action_player_refresh));
        // Refresh keeps the id 130 passed to its constructor, as the three secondary actions keep
        // 200, 201 and 202.
        primaryActions.add(refreshAction);

        if(!compact) {
            editAction = new ActionItem(140);
            editAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_chevron_edit));
            editAction.setId(140L);
            primaryActions.add(editAction);
        }

        forwardAction = new ActionItem(120);
        forwardAction.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_action_player_forward));
        forwardAction.setId(callback != null && callback.isForwardEnabled() ? 120L : -1L);
        primaryActions.add(forwardAction);

        Action qrcode = new ActionItem(200);
        qrcode.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_action_player_qrcode));
        qrcode.setLabel1(context.getResources().getString(R.string.qrcode));
        secondaryActions.add(qrcode);

        Action close = new ActionItem(201);
        close.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_action_player_close));
        close.setLabel1(context.getResources().getString(R.string.close));
        secondaryActions.add(close);

        Action share = new ActionItem(202);
        share.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_action_player_share));
        share.setLabel1(context.getResources().getString(R.string.share));
        secondaryActions.add(share);

        rowAdapter.add(controlsRow);

        if (screenshots != null) {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
            for (MediaItem m : screenshots) {
                listRowAdapter.add(m);
            }
            HeaderItem header = new HeaderItem(CapsUtils.maybeUpperCaseText(getContext(), getContext().getString(R.string.screenshots)));
            rowAdapter.add(new ListRow(header, listRowAdapter));
        }
    }

    /**
     * Order matters: the selector is needed to create rowAdapter, and rowAdapter must exist before
     * buildControls adds rows and before setAdapter installs it.
     */
    private void setupPresenters() {

        descriptionPresenter = new DescriptionPresenter(getActivity());

        // Subclassed only to hide the current_time view, looked up from the root view of each
        // newly created controls row.
        controlsPresenter = new PlaybackControlsRowPresenter(descriptionPresenter) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                ViewHolder vh = (ViewHolder) super.createRowViewHolder(parent);
                vh.view.getRootView().findViewById(R.id.current_time).setVisibility(View.GONE);
                return vh;
            }
        };

        controlsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Ids come from the ActionItems built in buildControls; -1 or any other unknown id
                // falls through with no effect. Every case needs the fragment attached and a
                // callback, and share, QR code and home also need an Activity.
                switch ((int)action.getId()) {
                    case 202: // share
                        if (getActivity() != null && isAdded() && callback != null) {
                            ApplicationBase.openUrlWithTitle(getActivity(), callback.getTitle(), callback.getSubtitle());
                        }
                        break;
                    case 110: // back
                        if (isAdded() && callback != null) {
                            callback.onBack();
                        }
                        break;
                    case 120: // forward
                        if (isAdded() && callback != null) {
                            callback.onForward();
                        }
                        break;
                    case 201: // close
                        if (isAdded() && callback != null) {
                            callback.close();
                        }
                        break;
                    case 200: // qr code
                        if (getActivity() != null && isAdded() && callback != null) {
                            DialogHelper.showQrDialog(getActivity(), callback.getTitle(), callback.getSubtitle(), callback.getSubtitle(), true);
                        }
                        break;
                    case 130: // refresh
                        if (isAdded() && callback != null) {
                            callback.onRefresh();
                        }
                        break;
                    case 140: // edit
                        if (isAdded() && callback != null) {
                            callback.onEdit();
                        }
                        break;
                    case 150: // home
                        if (getActivity() != null && isAdded() && callback != null) {
                            // Home goes to the browser homepage stored in AppPreferences, not to a
                            // value from the callback.
                            callback.onHome(AppPreferences.getWebBrowserHomepage(getActivity()));
                        }
                        break;
                }
            }
        });

        // Chooses the presenter by row class: the custom controls presenter for the controls row
        // and a TitledRowPresenter for the screenshots ListRow.
        ClassPresenterSelector primaryPresenterSelector = new ClassPresenterSelector();
        primaryPresenterSelector.addClassPresenter(PlaybackControlsRow.class, controlsPresenter);
        primaryPresenterSelector.addClassPresenter(ListRow.class, new TitledRowPresenter(false));

        rowAdapter = new ArrayObjectAdapter(primaryPresenterSelector);

        buildControls();

        setAdapter(rowAdapter);

    }

    /**
     * Focuses the third child of the primary button container when not compact and it has more
     * than two, otherwise the second when it has more than one. For example, a non-compact
     * container with two children focuses child 1. Nothing is focused before the container exists
     * or with fewer than two children.
     */
    public void focusControls() {
        if (primaryPresenter != null) {
            final LinearLayout layout = primaryPresenter.container;
            if (layout != null) {
                if(!compact && layout.getChildCount() > 2)
                    layout.getChildAt(2).requestFocus();
                else if(layout.getChildCount() > 1)
                    layout.getChildAt(1).requestFocus();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fade events reach the callback only while the fragment is attached, so a fade that
        // finishes after detach is dropped.
        setFadeCompleteListener(new OnFadeCompleteListener() {
            @Override
            public void onFadeInComplete() {
                if (isAdded() && callback != null) {
                    callback.onFadeIn();
                }
            }

            @Override
            public void onFadeOutComplete() {
                if (isAdded() && callback != null) {
                    callback.onFadeOut();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        Handler mHandler = new Handler();

        setupPresenters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Must be called before onCreate to affect the enabled buttons and the description; later
     * calls only change where clicks and fades go.
     */
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be set before onCreate, since the list is read once when buildControls builds the
     * screenshots row.
     */
    public void setScreenshots(List<MediaItem> screenshots) {
        this.screenshots = screenshots;
    }

    /**
     * isBackEnabled and isForwardEnabled are read once at build time; getTitle and getSubtitle are
     * read at bind time and again for share and QR code.
     */
    public interface PlayerCallback {
        void onBack();

        void close();

        void onRefresh();

        void onForward();

        void onFadeIn();

        void onFadeOut();

        void onEdit();

        void onHome(String url);

        String getTitle();

        String getSubtitle();

        boolean isBackEnabled();

        boolean isForwardEnabled();
    }


    /**
     * Binds the callback stored as the controls row item: the title goes on a single line with
     * focus highlighting and the default font, and the subtitle in a light font with caps. The
     * constructor argument is ignored.
     */
    class DescriptionPresenter extends AbstractDetailsDescriptionPresenter {

        public DescriptionPresenter(Context context2) {
        }

        @Override
        protected void onBindDescription(ViewHolder vh, Object item) {
            PlayerCallback data = (PlayerCallback) item;
            if (vh != null) {
                vh.getTitle().setText(data.getTitle());
                vh.getSubtitle().setText(data.getSubtitle());
                vh.getTitle().setSingleLine();
                new FocusHighlighter(vh.getTitle()).highlight();
                FontHelper.applyDefaultFont(vh.getTitle());
                FontHelper.applyLightFontWithCaps(vh.getSubtitle(), true);
            }
        }
    }

    /**
     * Action used for the buttons of the controls row
     */
    private class ActionItem extends PlaybackControlsRow.MultiAction {
        /**
         * The id set here is what the click switch reads unless setId later replaces it, as it
         * does for back and forward.
         */
        public ActionItem(int id) {
            super(id);
        }
    }
}
