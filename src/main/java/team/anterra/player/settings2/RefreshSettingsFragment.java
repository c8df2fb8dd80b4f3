/*
 * Settings page that starts manual refreshes for each data source and edits the automatic playlist
 * and EPG refresh periods. The static mark helpers store the current time under one preference key
 * per source. refreshDescriptions reads those keys back into the matching rows and falls back to a
 * default text when a key holds 0 or is missing. buildActions shows each refresh row only when
 * config both shows it and has that source, and the loader observer in onResume checks the same
 * conditions while enabling or disabling those rows. The period rows show hours while preferences
 * hold seconds, converted as hours times 3600 on save and by division on read.
 */
package team.anterra.player.settings2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.movie.MovieRepository;
import team.anterra.player.pages.DealRepository;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.LoaderWork;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.TimeUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class RefreshSettingsFragment extends SettingsGuidedFragment {

    /**
     * Writes ApplicationBase.getCurrentTime under the key; apply saves in the background, and
     * updateDescription reads the value back with 0 as the default.
     */
    public static void setLastUpdate(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(key, ApplicationBase.getCurrentTime())
                .apply();
    }

    /**
     * Key pairs used by refreshDescriptions: app goes to row 4, epg to 2, playlist to 3, movies to
     * 7, and pages to 5.
     */
    public static void markAppUpdated(Context context) {
        setLastUpdate(context, "last_update_app");
    }

    public static void markEpgUpdated(Context context) {
        setLastUpdate(context, "last_update_epg");
    }

    public static void markPlaylistUpdated(Context context) {
        setLastUpdate(context, "last_update_playlist");
    }

    public static void markMoviesUpdated(Context context) {
        setLastUpdate(context, "last_update_movies");
    }

    public static void markPagesUpdated(Context context) {
        setLastUpdate(context, "last_update_pages");
    }

    /**
     * A stored 0 or a missing key shows emptyResId; any other value shows the refreshing-time
     * label followed by TimeUtils.formatDateTime of that time. Rows that are not present are
     * skipped.
     */
    private void updateDescription(int id, String key, int emptyResId) {
        Activity activity = getActivity();
        GuidedAction action = findActionById(id);
        if (action != null) {
            long l = PreferenceManager.getDefaultSharedPreferences(activity).getLong(key, 0);
            action.setDescription((l == 0) ? activity.getResources().getString(emptyResId) : activity.getResources().getString(R.string.setting_refreshing_time_event) + TimeUtils.formatDateTime(l));
            notifyActionChanged(findActionPositionById(id));
        }
    }

    private void enableRefreshActions() {
        Activity activity = getActivity();
        // The isAdded and activity checks skip the update once the fragment is detached.
        if (isAdded() && (activity != null)) {
            // Covers the six one-shot refresh rows 1, 2, 7, 3, 4 and 5, all with the same flags;
            // the period rows 11 and 12 are left alone.
            updateActionAlpha(1, true, false);
            updateActionAlpha(2, true, false);
            updateActionAlpha(7, true, false);
            updateActionAlpha(3, true, false);
            updateActionAlpha(4, true, false);
            updateActionAlpha(5, true, false);
        }
    }


    private List<GuidedAction> buildActions() {
        // The cast relies on the base fragment's stylist being a TvActionsStylist. Rows 12 and 11
        // get chevron 1 and every other row the default 3, set before the rows are built.
        TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
        stylist.setDefaultChevron(3);
        stylist.mapChevronToActions(1, new int[]{12, 11});


        Activity context = getActivity();
        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildVersionAction(getActivity()));
        Drawable iconRefresh = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_refresh_source);

        // Rows appear in the order playlist, EPG, movies, apps, pages, all sources, then the
        // periods; ids do not follow that order, and all lookups go by id.
        if (AppConfig.showSettingRefreshPlaylist() && AppConfig.hasPlaylists()) {
            actions.add(new GuidedAction.Builder(context).id(3).icon(iconRefresh).title(context.getResources().getString(R.string.setting_refreshingplaylist_title)).build());
        }

        if (AppConfig.showSettingRefreshEpg() && AppConfig.hasEpg()) {
            actions.add(new GuidedAction.Builder(context).id(2).icon(iconRefresh).title(context.getResources().getString(R.string.setting_refreshingepg_title)).build());
        }

        if (AppConfig.showSettingRefreshMovies() && AppConfig.hasMovies()) {
            actions.add(new GuidedAction.Builder(context).id(7).icon(iconRefresh).title(context.getResources().getString(R.string.seting_refreshingmovies_title)).build());
        }

        if (AppConfig.showSettingRefreshApps() && AppConfig.hasApps()) {
            actions.add(new GuidedAction.Builder(context).id(4).icon(iconRefresh).title(context.getResources().getString(R.string.seting_refreshingrecomendedapps_title)).build());
        }

        if (AppConfig.showSettingRefreshPages() && AppConfig.hasPages()) {
            actions.add(new GuidedAction.Builder(context).id(5).icon(iconRefresh).title(context.getResources().getString(R.string.seting_refreshingpages_title)).build());
        }

        if (AppConfig.showSettingRefreshAllSources()) {
            actions.add(new GuidedAction.Builder(context).id(1).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_refresh_source_all)).title(R.string.seting_refreshallsources_title).description(R.string.seting_refreshallsources_title_description).build());
        }


        if (AppConfig.showSettingPlaylistRefreshPeriod()) {
            boolean autoUpdatePlaylist = AppConfig.canEditPlaylistRefreshPeriod();
            // The row shows the current hours and is disabled, so it cannot be clicked, when
            // config does not allow editing.
            actions.add(new GuidedAction.Builder(context).id(12).title(getResources().getString(R.string.setting_base_refreshplaylist_title)).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_refresh_channels_time)).description(String.valueOf(getPlaylistUpdateHours(context))).enabled(autoUpdatePlaylist).build());
        }

        if (AppConfig.showSettingEpgRefreshPeriod()) {
            boolean autoUpdateEpg = AppConfig.canEditEpgRefreshPeriod();
            actions.add(new GuidedAction.Builder(context).id(11).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_refresh_epg_time)).title(getResources().getString(R.string.setting_base_refreshepg_title)).description(String.valueOf(getEpgUpdateHours(context))).enabled(autoUpdateEpg).build());
        }

        return actions;
    }


    public static RefreshSettingsFragment newInstance() {
        RefreshSettingsFragment fragment = new RefreshSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshDescriptions() {
        updateDescription(2, "last_update_epg", R.string.setting_refreshingepg_title_description);
        updateDescription(3, "last_update_playlist", R.string.setting_refreshingplaylist_title_description);
        updateDescription(4, "last_update_app", R.string.seting_refreshingrecomendedapps_title_description);
        updateDescription(5, "last_update_pages", R.string.seting_refreshingpages_title_description);
        updateDescription(7, "last_update_movies", R.string.seting_refreshingmovies_title_description);
    }


    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());

    }


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_data_refreshing_title);
        String description = getResources().getString(R.string.setting_data_refreshing_title_description);
        String overTitle = getResources().getString(R.string.setting_data_title);
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_refresh);
        return new GuidanceStylist.Guidance(title, description, overTitle, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Activity activity = getActivity();

        int id = (int) action.getId();

        switch (id) {
            case 1:
                // Each network-bound case checks availability first; without a network the click
                // does nothing except the description refresh after the switch, and no toast is
                // shown.
                if (StartupChecks.isNetworkAvailable()) {
                    EpgCheckerWork.restart();
                    LoaderWork.enqueue();
                    ToastUtils.showWarning(activity, R.string.toast_start_refresh_allsources);
                }

                break;

            case 2:
                if (StartupChecks.isNetworkAvailable()) {
                    // Sets last_modifed to 0 on every epgsources row in one transaction.
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached; otherwise it rolls back and the exception propagates.
                    SQLiteDatabase db = EpgDatabase.getInstance(activity).getWritableDatabase();
                    db.beginTransactionNonExclusive();
                    try {
                        db.execSQL("UPDATE epgsources SET last_modifed=0");
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    // These run only after the reset has been committed.
                    EpgDatabase.clearEpgSources(activity);
                    EpgDatabase.startEpgChecker(activity);

                    ToastUtils.showWarning(activity, R.string.toast_start_refresh_epg);
                }
                break;

            case 3:
                if (StartupChecks.isNetworkAvailable()) {
                    ChannelListLiveData2.getInstance().checkAllSources();
                    ToastUtils.showWarning(activity, R.string.toast_start_refresh_playlist);
                }
                break;

            case 12:
                // The dialog opens with the current hour count as its text and accepts numeric
                // input.
                DialogHelper.showInputDialog(activity, activity.getString(R.string.setting_base_refreshplaylist_title), activity.getString(R.string.setting_base_refreshplaylist_title_description),
                        "", activity.getString(R.string.save), activity.getString(R.string.cancel), String.valueOf(getPlaylistUpdateHours(getActivity())), InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback() {
                            @Override
                            public boolean validate(String input) {
                                try {
                                    int newTimeout = Integer.parseInt(input);
                                    // Accepts only positive hour counts whose seconds fit in an
                                    // int. Zero, negatives, non-numbers and larger values all show
                                    // the same error and keep the dialog input unaccepted.
                                    if (newTimeout > 0 && newTimeout <= Integer.MAX_VALUE / 3600) {
                                        return true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ToastUtils.showError(activity, R.string.update_period_not_zero);
                                return false;
                            }

                            @Override
                            public void submit(String input) {
                                // submit parses the input again instead of reusing the value from
                                // validate; a parse failure is only printed.
                                try {
                                    int newTimeout = Integer.parseInt(input);
                                    // Example: 6 hours is stored as 21600 seconds, and
                                    // getPlaylistUpdateHours turns that back into 6 for the row.
                                    AppPreferences.setPlaylistsRefresh(getActivity(), newTimeout * 3600);
                                    // The row exists because this click came from it.
                                    findActionById(12).setDescription(String.valueOf(getPlaylistUpdateHours(activity)));
                                    notifyActionChanged(findActionPositionById(12));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {}
                        });
                break;

            case 11:
                DialogHelper.showInputDialog(activity, activity.getString(R.string.setting_base_refreshepg_title), activity.getString(R.string.setting_base_refreshepg_title_description),
                        "", activity.getString(R.string.save), activity.getString(R.string.cancel), String.valueOf(getEpgUpdateHours(getActivity())), InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback() {
                            @Override
                            public boolean validate(String input) {
                                try {
                                    int newTimeout = Integer.parseInt(input);
                                    // Integer.MAX_VALUE / 3600 is 596523, the largest hour count
                                    // whose seconds (2147482800) fit in an int; 596524 hours would
                                    // overflow.
                                    if (newTimeout > 0 && newTimeout <= Integer.MAX_VALUE / 3600) {
                                        return true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ToastUtils.showError(activity, R.string.update_period_not_zero);
                                return false;
                            }

                            @Override
                            public void submit(String input) {
                                try {
                                    int newTimeout = Integer.parseInt(input);
                                    // Saved in seconds; the description below is read back through
                                    // getEpgUpdateHours.
                                    AppPreferences.setEpgsRefresh(getActivity(), newTimeout * 3600);
                                    findActionById(11).setDescription(String.valueOf(getEpgUpdateHours(activity)));
                                    notifyActionChanged(findActionPositionById(11));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {}
                        });
                break;
            case 4:
                if (StartupChecks.isNetworkAvailable()) {
                    AppFilter.getInstance(getContext()).refresh();
                    ToastUtils.showWarning(activity, R.string.toast_start_refresh_app);
                }
                break;
            case 5:
                if (StartupChecks.isNetworkAvailable()) {
                    DealRepository.getInstance(getContext()).refresh();
                    ToastUtils.showWarning(activity, R.string.toast_start_refresh_pages);
                }
                break;

            case 7:
                if (StartupChecks.isNetworkAvailable()) {
                    MovieRepository.getInstance(getContext()).refresh();
                    ToastUtils.showWarning(activity, R.string.toast_start_refresh_movies);
                }
                break;

            default:
                break;
        }
        // Runs after every click, including clicks that only open a dialog, so timestamps stored
        // in the meantime appear.
        refreshDescriptions();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDescriptions();
        // All refresh rows are enabled first; the observer below then sets each row from the
        // current loader state.
        enableRefreshActions();


        // Refresh actions stay disabled while any loader work is running
        LoaderRegistry.getInstance().observe(RefreshSettingsFragment.this, loaderWorkInfos -> {
            // Enabled when the list is null or empty; any entry in the list disables the rows.
            boolean isLoad = loaderWorkInfos == null || loaderWorkInfos.isEmpty();

            // Each condition repeats the one in buildActions, so setActionEnabled only targets
            // rows that were built.
            if (AppConfig.showSettingRefreshAllSources()) {
                setActionEnabled(1, isLoad);
            }

            if (AppConfig.showSettingRefreshPlaylist() && AppConfig.hasPlaylists()) {
                setActionEnabled(3, isLoad);
            }

            if (AppConfig.showSettingRefreshEpg() && AppConfig.hasEpg()) {
                setActionEnabled(2, isLoad);
            }

            if (AppConfig.showSettingRefreshMovies() && AppConfig.hasMovies()) {
                setActionEnabled(7, isLoad);
            }

            if (AppConfig.showSettingRefreshApps() && AppConfig.hasApps()) {
                setActionEnabled(4, isLoad);
            }

            if (AppConfig.showSettingRefreshPages() && AppConfig.hasPages()) {
                setActionEnabled(5, isLoad);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_data_refreshing_content_description);
    }

    public static int getPlaylistUpdateHours(Context context) {
        // Integer division truncates: 5400 seconds shows as 1 hour.
        return AppPreferences.getPlaylistsRefresh(context) / 3600;
    }

    public static int getEpgUpdateHours(Context context) {
        return AppPreferences.getEpgsRefresh(context) / 3600;
    }
}
