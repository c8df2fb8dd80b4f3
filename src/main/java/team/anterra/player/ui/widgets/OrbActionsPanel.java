/*
 * Builds the top panel of a content screen: a row of round action buttons (orbs), the current
 * channel's name, logo and feature icons, and a time area. createView inflates the layout and must
 * run first, because buildOrbs, focusOrb, setTitle and the fade methods all work on the view it
 * stores. It calls buildOrbs itself, so showMoreAction and showScreensAction must be set before
 * it. Orb clicks either open GuidedActionFragment menus over the activity's content container or
 * end the activity with a result code; when the host is ActivityMain, they call it directly
 * instead of finishing. resumeLogo and pauseLogo start and stop the logo rotator that createView
 * makes.
 */
package team.anterra.player.ui.widgets;

import android.os.Handler;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.cards.CardItem;
import team.anterra.player.details.GuidedActionFragment;
import team.anterra.player.details.GuidedActionListener;
import team.anterra.player.drawing.ActionOrbs;
import team.anterra.player.drawing.LogoRenderer;
import team.anterra.player.drawing.LogoRotator;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class OrbActionsPanel {
    private View contentView;

    public boolean expanded;

    /**
     * Passed to the details fragment that the screens orb opens when a content item is set.
     */
    private boolean readOnly = false;
    /**
     * While true, showContent does nothing and createView starts the view fully transparent;
     * setHidden(true) also hides an existing view at once.
     */
    private boolean hidden = false;
    private ViewGroup orbView;

    private LogoRotator logoController;
    /**
     * When non-null, the screens orb opens this item in DISPLAY mode instead of building the
     * screens menu from the current channel.
     */
    CardItem contentItem;

    /**
     * Menu shown by the more orb; if both it and actionListener are null at click time, a default
     * menu and listener are built and kept in these fields for later clicks.
     */
    private ArrayList<GuidedAction> actions;
    private GuidedActionListener actionListener;
    private FragmentActivity activity;
    private View arrowBackView;
    private boolean headerPadded = false;

    /**
     * Both flags are read only in buildOrbs, so changing them after createView takes effect only
     * after another buildOrbs call.
     */
    public boolean showMoreAction = true;
    public boolean showScreensAction = true;

    public OrbActionsPanel(FragmentActivity activity, boolean _readOnly) {
        this.activity = activity;
        readOnly = _readOnly;
    }

    /**
     * Does nothing until createView has made the rotator, and the same holds for pauseLogo.
     */
    public void resumeLogo() {
        if (logoController != null)
            logoController.start();
    }

    public void pauseLogo() {
        if (logoController != null)
            logoController.stop();
    }

    /**
     * orbView is only assigned in buildOrbs, so this needs createView to have run.
     */
    public void focusOrb() {
        orbView.requestFocus();
    }

    /**
     * Restores full opacity and the resting position over 200 ms, undoing animateOut; it is
     * skipped while the panel is hidden.
     */
    public void showContent() {
        if (contentView != null && !hidden && contentView.animate() != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.animate().alpha(1f).translationY(0).setStartDelay(0).setDuration(200).start();
            new Handler().postDelayed(() -> {
            }, 200);
        }
    }

    /**
     * Hides the view at once without touching alpha or translation.
     */
    public void hideContent() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the view up by its own height while fading it out; visibility is left unchanged, so
     * the view keeps its layout space.
     */
    public void animateOut() {
        if (contentView != null && contentView.animate() != null) {
            contentView.animate().alpha(0f).translationY(
                    -contentView.getHeight()).setStartDelay(0).setDuration(200).start();
            new Handler().postDelayed(() -> {
            }, 200);
        }
    }

    /**
     * The order in which orbs are added sets their order on screen. Search is always first, then
     * screens, then more. The ids 100, 500 and 200 must match the branches in onOrbClick.
     */
    public void buildOrbs() {
        int orbColor = ThemeHelper.resolveColor(activity, R.attr.colorOrb, R.color.base_brand_secondary);
        int orbSearchColor = ApplicationBase.getOrbSearchColor(activity);

        ArrayList<ActionOrbs.OrbAction> actions = new ArrayList<>();
        actions.add(new ActionOrbs.OrbAction(100, orbSearchColor, AppCompatResources.getDrawable(activity, R.drawable.orb_search)));
        if (showScreensAction)
            actions.add(new ActionOrbs.OrbAction(500, orbColor, AppCompatResources.getDrawable(activity, R.drawable.orb_screens)));
        if (showMoreAction)
            actions.add(new ActionOrbs.OrbAction(200, orbColor, AppCompatResources.getDrawable(activity, R.drawable.orb_more_horiz)));
        // Clears the views of the bar built by a previous call before a new bar is created.
        if (orbView != null)
            orbView.removeAllViews();
        orbView = ActionOrbs.createOrbBar(activity, contentView.findViewById(R.id.orb_complex), actions.toArray(new ActionOrbs.OrbAction[0]), new ActionOrbs.OrbListener() {
            @Override
            public void onOrbClick(int id) {
                // The more and screens branches reach their fragment manager through the fragment
                // in R.id.content, so they need one to be there.
                Fragment contentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
                if (id == 100) {
                    // Search ends the activity with result code 1008 for the starting activity to
                    // handle.
                    activity.setResult(1008);
                    activity.finish();
                } else if (id == 200) {
                    // The default menu is built only when neither setActions nor setActionListener
                    // was called. The list and listener are stored in the fields, so the next
                    // click reuses them. If only one of the two was set, that one is used as it is
                    // and the other stays null.
                    if (OrbActionsPanel.this.actions == null && actionListener == null) {
                        OrbActionsPanel.this.actions = new ArrayList<>();
                        // The first entry has a fixed id and the basic-actions title, with no
                        // icon.
                        OrbActionsPanel.this.actions.add(new GuidedAction.Builder(activity).id(-9223372036854775806L).title(activity.getString(R.string.action_basic)).icon(null).build());
                        OrbActionsPanel.this.actions.add(new GuidedAction.Builder(activity).id(6).title(activity.getString(R.string.on_main)).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_action_main)).build());
                        // Exit is offered only when the config allows it and this app is not the
                        // default launcher.
                        if (AppConfig.isExitEnabled() && !DeviceInfo.isDefaultLauncher(activity))
                            OrbActionsPanel.this.actions.add(new GuidedAction.Builder(activity).id(5).title(activity.getString(R.string.setting_system_exit)).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_card_setting_exit)).build());
                        // Both entries act directly on ActivityMain; from any other activity, they
                        // finish with result 3333 for exit or 4444 for main and leave the starting
                        // activity to act.
                        actionListener = action -> {
                            if (action.getId() == 5) {
                                if (activity instanceof ActivityMain)
                                    ((ActivityMain) activity).exitAppFinal();
                                else {
                                    activity.setResult(3333);
                                    activity.finish();
                                }
                            } else if (action.getId() == 6) {
                                if (activity instanceof ActivityMain)
                                    ((ActivityMain) activity).onMainResume();
                                else {
                                    activity.setResult(4444);
                                    activity.finish();
                                }
                            }
                        };
                    }
                    final GuidedActionFragment guidedFragment = GuidedActionFragment.newInstance(OrbActionsPanel.this.actions);
                    guidedFragment.setActionListener(actionListener);
                    // commitAllowingStateLoss lets the menu open even after the activity state has
                    // been saved, and the back stack entry lets Back close the menu again.
                    contentFragment.getFragmentManager().beginTransaction().add(R.id.content, guidedFragment).addToBackStack(null).commitAllowingStateLoss();
                } else if (id == 500) {
                    // A set content item takes precedence over the channel that is playing.
                    if (contentItem != null) {
                        GuidedActionFragment guidedFragment = GuidedActionFragment.newInstance(contentItem, GuidedActionFragment.OpenMode.DISPLAY, readOnly);
                        contentFragment.getFragmentManager()
                                .beginTransaction()
                                .add(R.id.content, guidedFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    } else {
                        // Without a content item, the menu is built from the current channel and
                        // its current program in the resolved EPG language.
                        Channel2 channel = ChannelListLiveData2.getInstance().getCurrentChannel();
                        EpgProgram program = EpgPrograms.getCurrentProgram(channel, AppPreferences.getLocalEpgLangResolved(activity));
                        ArrayList<GuidedAction> screensActions = new ArrayList<>();
                        screensActions.add(new GuidedAction.Builder(activity).id(-9223372036854775806L).title(activity.getString(R.string.screens_select)).build());
                        // The player screen is always offered; the poster and details entries
                        // depend on stored options.
                        screensActions.add(new GuidedAction.Builder(activity).id(1).title(activity.getString(R.string.screen_player))
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_playercontrols)).build());
                        if (AppConfig.isStoredOptionEnabled(activity))
                            screensActions.add(new GuidedAction.Builder(activity).id(2).title(activity.getString(R.string.screen_poster_card))
                                    .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_epg_list)).build());
                        // Details is offered only when the extra option is on and the current
                        // program still has data after its locale settings are loaded. Example:
                        // with both options on and a program without data, the menu holds the
                        // header, player and poster entries.
                        if (AppConfig.isStoredExtraOptionEnabled(activity) && program != null) {
                            program.loadLocaleSettings(activity);
                            if (!program.hasNoData())
                                screensActions.add(new GuidedAction.Builder(activity).id(3).title(activity.getString(R.string.screen_details))
                                        .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_details)).build());
                        }

                        GuidedActionFragment guidedFragment = GuidedActionFragment.newInstance(screensActions);
                        guidedFragment.setActionListener(action -> {
                            if (action.getId() == 1) {
                                if (activity instanceof ActivityMain)
                                    ((ActivityMain) activity).requestPlayerControls();
                                else {
                                    activity.setResult(1006);
                                    activity.finish();
                                }
                            } else if (action.getId() == 2) {
                                // In ActivityMain, entries 2 and 3 both schedule the aspect
                                // animation and show the player controls. Elsewhere, the activity
                                // finishes and opens either the EPG list or the program details
                                // poster for the same channel.
                                if (activity instanceof ActivityMain) {
                                    ((ActivityMain) activity).scheduleAspectAnimation();
                                    ((ActivityMain) activity).requestPlayerControls();
                                } else {
                                    activity.finish();
                                    ActivityPoster.startEpg(activity, channel, true, 100, 1006);
                                }
                            } else if (action.getId() == 3 && program != null) {
                                if (activity instanceof ActivityMain) {
                                    ((ActivityMain) activity).scheduleAspectAnimation();
                                    ((ActivityMain) activity).requestPlayerControls();
                                } else {
                                    activity.finish();
                                    ActivityPoster.startCardWithDefaultResult(activity, channel, true, ActivityPoster.PosterType.EPGDETAIL);
                                }
                            }
                        });
                        contentFragment.getFragmentManager()
                                .beginTransaction()
                                .add(R.id.content, guidedFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onOutLeftFocus() {
            }

            @Override
            public void onOrbFocus(int i, boolean hasFocus) {
            }
        });
        // Focusable in both key and touch mode so that focusOrb can move focus onto the bar.
        orbView.setFocusable(true);
        orbView.setFocusableInTouchMode(true);
    }

    public void setActions(ArrayList<GuidedAction> actions) {
        this.actions = actions;
    }

    public void setActionListener(GuidedActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Clearing the flag does not show the view again; showContent does that.
     */
    public void setHidden(boolean value) {
        hidden = value;
        if (contentView != null && value) {
            contentView.setAlpha(0f);
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the position of the focused orb among the bar's children, or -1 when none has focus
     * or no bar exists. Example: with the screens orb turned off, focus on more gives 1.
     */
    public int getFocusedIndex() {
        if (orbView != null) {
            for (int i = 0; i < orbView.getChildCount(); i++) {
                if (orbView.getChildAt(i).hasFocus())
                    return i;
            }
        }
        return -1;
    }

    public void setTitle(String title) {
        // A null or empty title leaves the title view as it was; a non-empty one needs createView
        // to have run.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = contentView.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public View createView(LayoutInflater inflater, Channel2 channel) {
        // With a null root the attach flag has no effect, so the inflated layout is returned
        // unattached for the caller to add.
        contentView = inflater.inflate(R.layout.title_poster_description, null, true);
        arrowBackView = contentView.findViewById(R.id.arrow_back);
        AppCompatImageView logoView = contentView.findViewById(R.id.logo);
        AppCompatImageView logoArrow = contentView.findViewById(R.id.arrow_left);
        logoArrow.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        arrowBackView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        FontHelper.applyFontStyle(arrowBackView, FontHelper.FontStyle.light);

        // A negative top padding pulls the content up by the overtitle height.
        if (headerPadded)
            contentView.setPadding(0, -activity.getResources().getDimensionPixelOffset(R.dimen.content_text_overtitle), 0, 0);

        // Set before the view is returned, so a panel marked hidden early is never drawn visible.
        if (hidden)
            contentView.setAlpha(0f);

        // Needs contentView, which is assigned above.
        buildOrbs();

        // A no-argument Handler binds to the calling thread's looper, so createView must run on a
        // thread that has one, normally the UI thread.
        Handler uiHandler = new Handler();
        logoController = new LogoRotator(activity, uiHandler, logoView, LogoRenderer.LogoStyle.logo_complex_icon_channel_shadow, activity.getResources().getDimensionPixelOffset(R.dimen.base_logo_width));
        if (channel != null) {
            TextView channelView = contentView.findViewById(R.id.channel_name);
            channelView.setText(channel.getName());
            FocusHighlighter focusHighlighter = new FocusHighlighter(channelView);
            focusHighlighter.highlight();

            contentView.findViewById(R.id.has_catchup).setVisibility(AppPreferences.showCatchupIconFor(activity, channel) ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.has_audiotrack).setVisibility(AppPreferences.showAudioTrackIconFor(activity, channel) ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.has_parentcontrol).setVisibility(AppPreferences.showParentControlIconFor(activity, channel) ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.has_subtitle).setVisibility(AppPreferences.showSubtitleIconFor(activity, channel) ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.has_teletext).setVisibility(AppPreferences.showTeletextIconFor(activity, channel) ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.has_action).setVisibility(AppPreferences.showActionIconFor(activity, channel) ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.has_ads).setVisibility(AppPreferences.showAdsIconFor(activity, channel) ? View.VISIBLE : View.GONE);

            // The logo is drawn once straight away, before the rotator receives the channel in the
            // posted call below.
            logoView.setImageBitmap(LogoRenderer.renderLogoBitmap(activity, LogoRenderer.LogoStyle.logo_complex_icon_channel_shadow,
                    activity.getResources().getDimensionPixelOffset(R.dimen.base_logo_width), channel.getTitle(), channel.getSingleExtra(),
                    ThemeHelper.resolveColor(activity, R.attr.colorNotSplittedText, R.color.white_soft)));

            // Posted, so the rotator gets the channel only after the current message on this
            // looper, including the rest of createView, has finished.
            uiHandler.post(() -> logoController.setChannel(channel));
        }

        // A zero delay still defers these visibility changes until the current message on this
        // looper has finished.
        new Handler().postDelayed(() -> {
            if (channel != null)
                contentView.findViewById(R.id.channel_view).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.time).setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
        }, 0);

        FontHelper.applyFontStyle(contentView, FontHelper.FontStyle.light);
        FontHelper.applyDefaultFont(contentView.findViewById(R.id.channel_name));
        FontHelper.applyFontStyle(contentView.findViewById(R.id.time), FontHelper.FontStyle.wide_light);

        return contentView;
    }

    /**
     * Read when the screens orb is clicked, so it can be set or changed after createView.
     */
    public void setContentItem(CardItem item) {
        contentItem = item;
    }
}
