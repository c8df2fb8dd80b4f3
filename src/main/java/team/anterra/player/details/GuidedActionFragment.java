/*
 * Shows a right-hand guided-step panel of actions, filled either from a list handed to the static
 * factory or, in DISPLAY mode, from a card and a player-active flag kept in the fragment
 * arguments. When the view is created the panel slides in from the right while its background
 * fades in, and focus goes to the first action that does not carry one of the two reserved header
 * ids. Clicks, right presses on actions built with hasNext, and keys the host forwards to
 * handleKey all lead to dismissWithAction. It slides the panel out, then notifies a listener,
 * finishes the activity with a result code, or pops the back stack, and finally lets the hosting
 * activity tidy its overlay. A short-lived keysEnabled flag makes an enter or center press that
 * arrives soon after creation only refocus the first action instead of clicking it.
 */
package team.anterra.player.details;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.ThemeHelper;
import team.anterra.player.cards.CardItem;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.ui.activities.ActivitySearch;
import team.halva.android.stb.tvplayerplus.release.R;

public class GuidedActionFragment extends GuidedStepSupportFragment {

    private static String cardArg = "card";
    private static String itemsArg = "items";
    private static String playerActiveArg = "IsPlayerActivate";
    private boolean playerActive;
    /**
     * Shared by every instance: the list factory sets it and the card factory clears it, so
     * whichever factory ran last decides what the next onCreateActions builds.
     */
    private static ArrayList<GuidedAction> pendingActions;
    private View rootView;
    private Fragment callbackFragment;
    private View backgroundView;
    /**
     * True from the start of the exit animation until its end, so dismissWithAction ignores calls
     * while the panel is already sliding out.
     */
    private boolean transitioning = false;
    /**
     * Starts true; it is cleared 200 ms after actions are created or after the last refocus, or by
     * any key that reaches the second switch in handleKey.
     */
    private boolean keysEnabled = true;
    int backgroundColor;
    private Handler handler;
    private GuidedActionListener actionListener;
    // Until this runs, enter/center presses only move focus to the first action
    Runnable disableKeysTask = new Runnable() {
        @Override
        public void run() {
            keysEnabled = false;
        }
    };

    /**
     * rootView is focused first so the panel holds focus even when the grid is not ready. The loop
     * then skips the two reserved ids and selects the first remaining action. For DISPLAY mode
     * actions [header, 400, 200] it selects position 1, the 400 action.
     */
    private void focusFirstAction() {
        if (rootView != null)
            rootView.requestFocus();
        if (!isAdded() || getActions() == null || getGuidedActionsStylist() == null || getGuidedActionsStylist().getActionsGridView() == null) return;
        getGuidedActionsStylist().getActionsGridView().requestFocus();
        for (GuidedAction action : getActions()) {
            if (action.getId() == -Long.MAX_VALUE + 1 || action.getId() == -Long.MAX_VALUE) continue;
            setSelectedActionPosition(getActions().indexOf(action));
            onGuidedActionFocused(action);
            break;
        }
    }

    RightActionsGuidance guidanceStylist;

    /**
     * Both animations run for the enter duration plus the extra duration. Focus is moved when the
     * fade starts so the selection shows while the panel slides in. rootView and backgroundView
     * must already be set, which onCreateView does before calling this.
     */
    public void animateEntrance() {
        int enterMs = getResources().getInteger(R.integer.duration_epgchannel_enter);
        int addMs = getResources().getInteger(R.integer.duration_epgchannel_isplaying_additional);
        Animation slideFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_enter_from_right);
        slideFromRight.setDuration(enterMs + addMs);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeIn.setDuration(enterMs + addMs);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                focusFirstAction();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        backgroundView.startAnimation(fadeIn);
        rootView.startAnimation(slideFromRight);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Cleared first so a repeated call rebuilds the list instead of appending to it.
        actions.clear();
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
        // A pending list takes priority and the arguments are never read, so playerActive keeps
        // its default of false on this path.
        if (pendingActions != null) {
            for (Object item : pendingActions) {
                if (item instanceof GuidedAction) {
                    actions.add((GuidedAction) item);
                    stylist.mapChevronToActions(3, new int[]{0});
                }
            }
        } else {
            if (args != null) {
                if (args.containsKey(playerActiveArg))
                    playerActive = args.getBoolean(playerActiveArg);
                else
                    playerActive = false;
                // The card is only dereferenced below when the stored option is enabled, so a
                // missing card matters only in that case.
                CardItem card = (CardItem) args.getSerializable(cardArg);

                // Only DISPLAY adds entries; ITEMS or a missing mode leaves the list empty.
                if (args.getSerializable(itemsArg) == OpenMode.DISPLAY) {
                    // Header row with a reserved id. The stylist lays it out wide, and
                    // focusFirstAction and the initial selection skip it.
                    actions.add(new GuidedAction.Builder(activity)
                            .id(-Long.MAX_VALUE + 1)
                            .title(getString(R.string.screens_select))
                            .build());

                    GuidedAction listChannels = new GuidedAction.Builder(activity)
                            .id(400)
                            .hasNext(false)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_listchannels))
                            .title(getString(R.string.screen_list))
                            .build();
                    actions.add(listChannels);
                    stylist.mapChevronToActions(3, new int[]{400});

                    // The summary action appears only when the stored option is on and the card
                    // holds an EpgProgram, so the order is header, 400, then optionally 200 and
                    // 300.
                    if (AppConfig.isStoredOptionEnabled(activity) && card.getContent() instanceof EpgProgram) {
                        GuidedAction summary = new GuidedAction.Builder(activity)
                                .id(200)
                                .hasNext(false)
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_epg_list))
                                .title(getString(R.string.screen_poster_card))
                                .build();
                        actions.add(summary);
                        stylist.mapChevronToActions(3, new int[]{200});
                    }

                    if (playerActive) {
                        GuidedAction playerControls = new GuidedAction.Builder(activity)
                                .id(300)
                                .hasNext(false)
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_playercontrols))
                                .title(getString(R.string.screen_player))
                                .build();
                        actions.add(playerControls);
                        stylist.mapChevronToActions(3, new int[]{300});
                    }

                }
            }
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Removing the callback before posting it again restarts the 200 ms window instead of
        // queueing a second task.
        handler.removeCallbacks(disableKeysTask);
        handler.postDelayed(disableKeysTask, 200);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist guidedActionsStylist = new TvActionsStylist();
        // Only the header id is marked wide; every other action uses the stylist's default
        // chevron.
        guidedActionsStylist.addWideActionIds(new Long[]{-Long.MAX_VALUE + 1});
        guidedActionsStylist.setDefaultChevron(3);
        guidedActionsStylist.setTitleLayout(R.layout.title_right_actions);
        return guidedActionsStylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // All guidance text is empty; what is visible comes from the custom layout in
        // RightActionsGuidance.
        return new GuidanceStylist.Guidance("", "", "",
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty));
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        guidanceStylist = new RightActionsGuidance();
        return guidanceStylist;
    }


    /**
     * Supplies the guidance layout used for this panel; view creation is left to the base class.
     */
    public class RightActionsGuidance extends GuidanceStylist {

        @Override
        public int onProvideLayoutId() {
            return R.layout.fragment_right_actions;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
            return super.onCreateView(inflater, container, guidance);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView and backgroundView are looked up here and must exist in the inflated layout,
        // because animateEntrance and dismissWithAction animate them.
        View superView = super.onCreateView(inflater, container, savedInstanceState);
        rootView = superView.findViewById(R.id.action_fragment_root);
        ViewCompat.setElevation(superView.findViewById(R.id.action_fragment_background),
                getContext().getResources().getDimensionPixelOffset(R.dimen.details_shadow_height));
        ViewCompat.setElevation(superView.findViewById(R.id.action_fragment),
                getContext().getResources().getDimensionPixelOffset(R.dimen.details_shadow_height));
        backgroundView = superView.findViewById(android.support.v17.leanback.R.id.background);
        backgroundColor = ContextCompat.getColor(getContext(), R.color.base_setting_guidedstep_background_transparent);
        backgroundView.setBackgroundColor(backgroundColor);
        if (handler == null) {
            handler = new Handler();
        }
        // The focus call is posted so it runs after the view hierarchy is attached.
        // animateEntrance then starts both animations, and the fade start requests focus again.
        handler.post(() -> focusFirstAction());
        animateEntrance();
        return superView;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // An action with id 666 is swallowed: clicking it neither dismisses the panel nor notifies
        // anyone.
        if (action.getId() == 666)
            return;
        dismissWithAction(action);
    }

    @Override
    public int onProvideTheme() {
        return ThemeHelper.resolveResourceId(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
    }

    public void setActionListener(GuidedActionListener listener) {
        actionListener = listener;
    }

    public void setCallbackFragment(Fragment callbackFragment) {
        this.callbackFragment = callbackFragment;
    }

    public enum OpenMode {
        DISPLAY,
        ITEMS
    }

    /**
     * Clears the shared pending list so onCreateActions takes the argument path for this instance.
     */
    public static GuidedActionFragment newInstance(CardItem card, OpenMode mode, boolean playerActive) {
        GuidedActionFragment instance =  new GuidedActionFragment();
        Bundle args = new Bundle();
        args.putSerializable(cardArg, card);
        args.putSerializable(itemsArg, mode);
        args.putBoolean(playerActiveArg, playerActive);
        instance.setArguments(args);
        pendingActions = null;
        return instance;
    }

    /**
     * No arguments are set; the actions live only in the static field until an instance runs
     * onCreateActions.
     */
    public static GuidedActionFragment newInstance(ArrayList<GuidedAction> actions) {
        GuidedActionFragment instance = new GuidedActionFragment();
        pendingActions = actions;
        return instance;
    }

    /**
     * Needs a laid-out rootView, because its current width is where the slide ends: from 0 to a
     * width of, say, 600 px moves it fully off the right edge while the background alpha goes from
     * 1 to 0.
     */
    public void dismissWithAction(GuidedAction action) {
        if (transitioning || !isAdded() || getContext() == null) return;
        int enterMs = getContext().getResources().getInteger(R.integer.duration_epgchannel_enter);

        View animatedContainer = rootView;

        ObjectAnimator translateX = ObjectAnimator.ofFloat(animatedContainer, View.TRANSLATION_X, 0, animatedContainer.getWidth());
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(backgroundView, "alpha", 1, 0);
        AnimatorSet itemAnimationSet = new AnimatorSet();
        itemAnimationSet.playTogether(translateX, fadeOut);
        itemAnimationSet.setDuration(enterMs);
        itemAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                transitioning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                transitioning = false;

                // The callback fragment's onResume is called directly once the panel is gone.
                if (callbackFragment != null)
                    callbackFragment.onResume();
                // With a listener, that listener alone handles the action and the panel is popped.
                // Without one, id 200 finishes the activity with result 1007, id 400 with 1002,
                // and any other id just pops. A null action, as sent by the back and left keys,
                // always pops.
                if (action != null && isAdded() && getActivity() != null) {
                    if (actionListener != null) {
                        actionListener.onActionSelected(action);
                        if (getFragmentManager() != null)
                            getFragmentManager().popBackStack();
                    } else {
                        switch ((int) action.getId()) {
                            case 200:
                                getActivity().setResult(1007);
                                getActivity().finish();
                                break;
                            case 400:
                                getActivity().setResult(1002);
                                getActivity().finish();
                                break;
                            default:
                                if (getFragmentManager() != null)
                                    getFragmentManager().popBackStack();
                                break;
                        }
                    }
                } else {
                    if (getFragmentManager() != null)
                        getFragmentManager().popBackStack();
                }
                // Runs on every path above, so the host activity restores its own state whether
                // the panel was popped or the activity is finishing.
                if (getActivity() instanceof ActivityMain) {
                    ((ActivityMain) getActivity()).selectCurrentTvItem();
                    ((ActivityMain) getActivity()).removeOverlayFragment();
                    ((ActivityMain) getActivity()).showTopFragmentAt();
                } else if (getActivity() instanceof ActivitySearch) {
                    ((ActivitySearch) getActivity()).removeOverlay();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        itemAnimationSet.start();
    }

    @Override
    protected void onProvideFragmentTransitions() {
    }

    /**
     * The first switch handles keys that dismiss or refocus. An enter or center press while
     * keysEnabled is false falls through to the second switch, where it clicks the selected
     * action.
     */
    public boolean handleKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BACK:
                // Inside ActivityMain, back only slides the panel out. Elsewhere the activity is
                // finished with result 1001 and the dismissal is still started; its guards stop it
                // once the fragment is no longer added.
                if (getActivity() instanceof ActivityMain) {
                    dismissWithAction(null);
                    return true;
                }

                if (getActivity() != null) {
                    getActivity().setResult(1001);
                    getActivity().finish();
                }
                dismissWithAction(null);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                dismissWithAction(null);
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Consumed here: the 200 ms timer restarts and focus returns to the first real
                // action, so a press that arrives right after creation cannot click.
                if (keysEnabled) {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(disableKeysTask);
                    handler.postDelayed(disableKeysTask, 200);
                    this.focusFirstAction();
                    return true;
                }
        }
        // Any key that gets this far ends the refocus-only window, so the next enter clicks.
        keysEnabled = false;
        GuidedAction action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With fewer than two actions the right, up, down and enter keys are consumed
                // without any effect.
                if (getActions().size() < 2) return true;
                if (!isAdded() || getGuidedActionsStylist() == null || getGuidedActionsStylist().getActionsGridView() == null) {
                    return false;
                }
                int selectedPosition = getSelectedActionPosition();
                // -1 means nothing is selected; a position past the end is also rejected, and
                // false lets the key go on to other handlers.
                if (selectedPosition >= getActions().size() || selectedPosition == -1) {
                    return false;
                }
                action = getActions().get(selectedPosition);
                // All DISPLAY mode actions are built with hasNext false, so a right press on them
                // returns false; only actions from a pending list that set hasNext dismiss this
                // way.
                if (!action.hasNext()) {
                    return false;
                }
                onGuidedActionClicked(action);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                // With two or more actions, up and down go to the grid's own navigation.
                if (getActions().size() < 2) return true;
                return false;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (getActions().size() < 2) return true;
                if (!isAdded() || getGuidedActionsStylist() == null || getGuidedActionsStylist().getActionsGridView() == null) {
                    return false;
                }
                selectedPosition = getSelectedActionPosition();
                if (selectedPosition >= getActions().size() || selectedPosition == -1) {
                    return false;
                }
                // The selected action is clicked even when it is the header; with no listener that
                // goes to the default branch and pops the panel.
                onGuidedActionClicked(getActions().get(selectedPosition));
                return true;
        }
        return false;
    }
}
