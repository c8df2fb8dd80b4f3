/*
 * Dispatches clicks on leanback cards by testing the clicked item's type in a fixed order and, for
 * some types, its numeric id. ActionItem2 and LabelItem ids map to settings screens, system
 * settings, a dialog or ActivityMain handlers. Other card types either perform themselves with the
 * activity or start a poster screen. Before the system settings jumps it saves application state
 * and marks it as navigating away, and it also sets that flag before starting a channel poster.
 * The keepOpen flag chosen at construction is passed to flagged items and channel transitions.
 */
package team.anterra.player.leanback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.cards.ActionItem;
import team.anterra.player.cards.ActionItem2;
import team.anterra.player.cards.AppInfo;
import team.anterra.player.cards.Banner;
import team.anterra.player.cards.ChannelAction;
import team.anterra.player.cards.ChannelCardItem;
import team.anterra.player.cards.DealItem;
import team.anterra.player.cards.FlaggedItem;
import team.anterra.player.cards.LabelItem;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.ui.activities.ActivitySettingsAccount;
import team.anterra.player.ui.activities.ActivitySettingsContact;
import team.anterra.player.ui.activities.ActivitySettingsDebug;
import team.anterra.player.ui.activities.ActivitySettingsInfo;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.anterra.player.util.ClickTracker;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ItemClickHandler implements OnItemViewClickedListener {

    /**
     * Passed unchanged to FlaggedItem.perform and ActivityPoster.startChannelTransition. It is
     * false unless the two-argument constructor is used.
     */
    boolean keepOpen = false;

    /**
     * Used as the context for every launch and dialog. Some ids cast it to ActivityMain.
     */
    Activity activity;

    public ItemClickHandler(Activity activity) {
        this.activity = activity;
    }

    public ItemClickHandler(Activity activity, boolean keepOpen) {
        this.activity = activity;
        this.keepOpen = keepOpen;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder handler, Row row) {
        // Only the first matching instanceof branch runs, so an item matching several of these
        // types is handled by the earliest one in the chain.
        if (item instanceof ActionItem2) {
            // The long action id is narrowed to int before comparison. Ids not listed below do
            // nothing.
            int actionId = (int) ((ActionItem2) item).getAction().getId();

            if (actionId == 2) {
                // The dialog shows the device's network interface text with a single button whose
                // listener is empty, so tapping it only closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity)//
                        .setTitle("Network Interfaces")//
                        .setMessage(DeviceInfo.getNetworkInterfacesInfo(activity.getApplicationContext()))//
                        .setNegativeButton(android.R.string.no, (dialog1, which) -> {
                        });
                dialog.show();

            } else if (actionId == 4) {
                ActivitySettingsInfo.start(activity);

            } else if (actionId == 13) {
                // When UrlUtils reports Lollipop or later, state is saved and the main activity
                // prepared before the HOME_SETTINGS intent is fired. Otherwise the home chooser is
                // opened instead. Any exception, such as no activity resolving the intent, is only
                // printed.
                try {
                    if (UrlUtils.isLollipopOrLater()) {
                        ApplicationBase.saveState();
                        ApplicationBase.setNavigatingAway(true);
                        ActivityMain.prepareForExternalLaunch(activity);
                        Intent settings = new Intent();
                        settings.setAction("android.settings.HOME_SETTINGS");
                        activity.startActivity(settings);
                    } else {
                        PackageUtils.openHomeChooser(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (actionId == 12) {
                ApplicationBase.saveState();
                ApplicationBase.setNavigatingAway(true);
                PackageUtils.openTvSettings(activity);

            } else if (actionId == 11) {
                ApplicationBase.saveState();
                ApplicationBase.setNavigatingAway(true);
                PackageUtils.openSystemSettings(activity);

            } else if (actionId == 270) {
                PackageUtils.openUrl(activity, AppPreferences.getWebBrowserHomepage(activity), activity.getString(R.string.setting_base_webbrowser_title), ApplicationBase.getAppName(), true);

            } else if (actionId == 133) {
                ActivitySettingsContact.start(activity);

            } else if (actionId == 5) {
                ActivitySettingsSources.start(activity, 0);

            } else if (actionId == 210 || //
                    actionId == 220 || //
                    actionId == 230 || //
                    actionId == 240 || //
                    actionId == 250 || //
                    actionId == 260 || //
                    actionId == 299) {

                // These ids and id 10 require the handler's activity to be an ActivityMain, or the
                // cast throws.
                ActivityMain mainActivity = (ActivityMain) activity;
                mainActivity.handleAction(actionId);

            } else if (actionId == 10) {
                ActivityMain mainActivity = (ActivityMain) activity;
                mainActivity.exitAppFinal();

            } else if (actionId == 100 || //
                    actionId == 101 || //
                    actionId == 102 || //
                    actionId == 103 || //
                    actionId == 104 || //
                    actionId == 107 || //
                    actionId == 109 || //
                    actionId == 110) {
                // The action id itself is passed to the settings screen, so each listed id must be
                // one that screen accepts.
                ActivitySettings.start(activity, actionId);

            } else if (actionId == 3) {
                ActivityGuidestepModes.start(activity, 3, null, 1001);

            } else if (actionId == 6 || //
                    actionId == 7) {
                ActivitySettingsAccount.start(activity, actionId);

            } else if (actionId == 105) {
                ActivitySettingsDebug.start(activity);

            }

        } else if (item instanceof LabelItem) {
            // LabelItem ids are read separately from ActionItem2 ids. Here 100 opens the sources
            // screen, while ActionItem2 id 100 opens the settings screen.
            int actionId = ((LabelItem) item).getId();

            if (actionId == 90) {
                ChannelListLiveData2.getInstance().reload();

            } else if (actionId == 100 || //
                    actionId == 200 || //
                    actionId == 300) {
                ActivitySettingsSources.start(activity, actionId);

            } else if (actionId == 103 || //
                    actionId == 108) {
                ActivitySettings.start(activity, actionId);
            }

        } else if (item instanceof AppInfo) {
            AppInfo info = (AppInfo) item;

            // The main activity is prepared and the cached flag is set before the package named by
            // the card is launched.
            ActivityMain.prepareForExternalLaunch(activity);
            AppPreferences.setCachedFlag(activity, true);

            PackageUtils.launchLeanbackPackage(activity, info.getPackageName());

        } else if (item instanceof Banner) {
            // Every banner click is tracked, including one with an empty URL that then does
            // nothing more.
            ClickTracker.track();

            Banner bcard = (Banner) item;

            if (!TextUtils.isEmpty(bcard.getUrl())) {
                String title = bcard.getTitle();
                String desc = bcard.getDescription();


                // A missing title falls back to the web browser title string and a missing
                // description to the app name before the URL is opened.
                if (TextUtils.isEmpty(title)) title = activity.getString(R.string.setting_base_webbrowser_title);
                if (TextUtils.isEmpty(desc)) desc = ApplicationBase.getAppName();

                PackageUtils.openUrl(activity, bcard.getUrl(), title, desc, false);
            }

        } else if (item instanceof ActionItem) {
            ClickTracker.track();

            ActionItem actionItem = (ActionItem) item;
            actionItem.perform(activity);

        } else if (item instanceof DealItem) {
            DealItem dealItem = (DealItem) item;
            dealItem.perform(activity);

        } else if (item instanceof FlaggedItem) {
            FlaggedItem flaggedItem = (FlaggedItem) item;
            flaggedItem.perform(activity, this.keepOpen);

        } else if (item instanceof ChannelAction) {
            ChannelAction cardItem = (ChannelAction) item;

            // A non-empty channel id opens the channel category grid. Failing that, a channel with
            // at least one programme for the resolved EPG language opens the channel transition. A
            // null channel, or one without programmes, makes the click do nothing.
            if (!TextUtils.isEmpty(cardItem.getChannelId())) {
                ApplicationBase.setNavigatingAway(true);
                ActivityPoster.startCategory(activity, ActivityPoster.PosterType.GRID_CHANNEL, cardItem.getChannelId());

            } else if (cardItem.getChannel() != null
                    && !EpgPrograms.queryProgramsAt(cardItem.getChannel().getUid(), AppPreferences.getLocalEpgLangResolved(activity)).isEmpty()) {
                ApplicationBase.setNavigatingAway(true);
                ActivityPoster.startChannelTransition(activity, cardItem.getChannel(), this.keepOpen);
            }

        } else if (item instanceof ChannelCardItem) {
            ChannelCardItem cci = (ChannelCardItem) item;

            // Unlike ChannelAction, a card with an empty channel id has no fallback, and the click
            // is ignored.
            if (!TextUtils.isEmpty(cci.getChannelId())) {
                ApplicationBase.setNavigatingAway(true);
                ActivityPoster.startCategory(activity, ActivityPoster.PosterType.GRID_CHANNEL, cci.getChannelId());
            }
        }
    }
}
