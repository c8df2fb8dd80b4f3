/*
 * Shows the sources settings page: a version row followed by rows for playlists, EPG, archive,
 * movies, apps and pages, each gated by AppConfig flags. Each row's state is taken from the
 * matching sub-page's own action builder or source check. Clicking a row opens that sub-page.
 * onResume rebuilds the whole list, so changes made on a sub-page show up as soon as the user
 * comes back. The archive row also checks the sources database at click time before opening its
 * page.
 */
package team.anterra.player.settings2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.SourceDatabase;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * The class represents sources settings page.
 */
public class SourcesSettingsFragment extends SettingsGuidedFragment {

    public static SourcesSettingsFragment newInstance() {
        return new SourcesSettingsFragment();
    }

    /**
     * Row ids are 1 playlists, 2 EPG, 3 archive, 4 apps, 5 pages and 6 movies, matching the cases
     * in onGuidedActionClicked. The movies row is built before apps and pages, so ids do not
     * follow display order.
     */
    public List<GuidedAction> buildActions() {
        Context context = getActivity();

        List<GuidedAction> actions = new ArrayList<>();

        actions.add(ApplicationBase.buildVersionAction(context));
        // A row is built only when its feature is both supported and has settings enabled.
        if (AppConfig.isPlaylistSupported() && AppConfig.isPlaylistSettingsEnabled()) {
            boolean enabled = hasPlaylists(context);
            // Playlist and EPG rows are always shown when allowed. With nothing configured they
            // appear greyed out and without the next arrow.
            actions.add(new GuidedAction.Builder(context)
                    .id(1).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_channels))
                    .title(getResources().getString(R.string.setting_sources_playlist_title))
                    .description(getResources().getString(R.string.setting_sources_playlist_title_description)).hasNext(enabled).enabled(enabled).build());
        }
        if (AppConfig.isEpgSupported() && AppConfig.isEpgSettingsEnabled()) {
            boolean enabled = hasEpg(context);
            actions.add(new GuidedAction.Builder(context)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_epg)).id(2)
                    .title(getResources().getString(R.string.setting_sources_epg_title))
                    .description(getResources().getString(R.string.setting_sources_epg_title_description)).hasNext(enabled).enabled(enabled).build());
        }
        if (AppConfig.isArchiveSupported() && AppConfig.isArchiveSettingsEnabled()) {
            boolean enabled = hasArchive(context);
            // The archive row always shows the next arrow, but it can still be disabled when
            // hasArchive finds nothing.
            actions.add(new GuidedAction.Builder(context)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_catchup)).id(3)
                    .title(getResources().getString(R.string.setting_sources_archive_title))
                    .description(getResources().getString(R.string.setting_sources_archive_title_description)).hasNext(true).enabled(enabled).build());
        }
        if (AppConfig.isMoviesSupported() && AppConfig.isMoviesSettingsEnabled()) {
            boolean enabled = hasMovies(context);
            // Movies, apps and pages rows are left out entirely when they have no content, instead
            // of being shown disabled.
            if (enabled) {
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_movie)).id(6)
                        .title(getResources().getString(R.string.setting_sources_movies_title))
                        .description(getResources().getString(R.string.setting_sources_movies_title_description)).hasNext(enabled).enabled(enabled).build());
            }
        }
        if (AppConfig.isAppsSupported() && AppConfig.isAppsSettingsEnabled()) {
            boolean enabled = hasApps(context);
            if (hasApps(context)) {
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_apps)).id(4)
                        .title(getResources().getString(R.string.setting_sources_app_title))
                        .description(getResources().getString(R.string.setting_sources_app_title_description)).hasNext(enabled).enabled(enabled).build());
            }
        }
        if (AppConfig.isPagesSupported() && AppConfig.isPagesSettingsEnabled()) {
            boolean enabled = hasPages(context);
            if (enabled) {
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_pages)).id(5)
                        .title(getResources().getString(R.string.setting_sources_pages_title))
                        .description(getResources().getString(R.string.setting_sources_pages_title_description)).hasNext(enabled).enabled(enabled).build());
            }
        }
        return actions;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Before adding the rows, asks for storage write permission at runtime on API levels above
        // LOLLIPOP_MR1 when it is not yet granted. Request code 0 is used.
        actions.addAll(buildActions());
        FragmentActivity activity = getActivity();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        // Marks the action with this fixed id as a wide row in the stylist.
        stylist.addWideActionIds(new Long[]{Long.valueOf(-9223372036854775806L)});
        return stylist;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_title),
                getResources().getString(R.string.setting_sources_title_description), getResources().getString(R.string.setting_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_sources));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Each case opens the sub-page matching the ids set in buildActions. Unknown ids, such as
        // the version row's, do nothing.
        switch ((int) action.getId()) {
            case 1:
                add(getFragmentManager(), new SourcesSettingsFragment2());
                break;
            case 2:
                add(getFragmentManager(), new EpgSourcesFragment());
                break;
            case 3:
                // Checks the database again on click, since the row's enabled state dates from the
                // last buildActions call.
                SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
                Cursor apiCursor = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='PO'", null);
                // moveToFirst is true when at least one enabled source of the type exists. Each
                // cursor is closed right away because only that flag is needed.
                boolean hasApiSources = apiCursor.moveToFirst();
                apiCursor.close();
                Cursor m3uCursor = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='P'", null);
                boolean hasM3uSources = m3uCursor.moveToFirst();
                m3uCursor.close();
                // The archive page opens if either kind of source has both archive enabled in
                // AppConfig and at least one enabled source. For example, API archive enabled with
                // one enabled 'PO' source is enough even when M3U archive is off. Otherwise an
                // error toast is shown.
                if ((AppConfig.isApiArchiveEnabled() && hasApiSources) || (AppConfig.isM3uArchiveEnabled() && hasM3uSources)) {
                    add(getFragmentManager(), new ArchiveSourcesFragment());
                } else {
                    ToastUtils.showError(getActivity(), R.string.toast_archive_error_exist);
                }
                break;
            case 4:
                add(getFragmentManager(), new SourcesAppsFragment());
                break;
            case 5:
                add(getFragmentManager(), new SourcesPagesFragment());
                break;
            case 6:
                add(getFragmentManager(), new MovieSourcesFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces all rows so the enabled flags and which rows are shown reflect sources changed
        // on sub-pages.
        setActions(buildActions());
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_sources_content_description);
    }

    /**
     * Each has* helper treats a null list, or one holding only a single action, as having no
     * entries; two or more actions count as content.
     */
    private boolean hasPlaylists(Context context) {
        List<GuidedAction> actions = SourcesSettingsFragment2.buildActions(context);
        return actions != null && actions.size() > 1;
    }

    private boolean hasEpg(Context context) {
        // Unlike the other checks, EPG asks the EPG page directly whether any EPG source is
        // enabled.
        return EpgSourcesFragment.hasEnabledEpgSource(context);
    }

    private boolean hasArchive(Context context) {
        List<GuidedAction> actions = ArchiveSourcesFragment.buildArchiveActions(context);
        return actions != null && actions.size() > 1;
    }

    private boolean hasApps(Context context) {
        List<GuidedAction> actions = SourcesAppsFragment.buildActions(context);
        return actions != null && actions.size() > 1;
    }

    private boolean hasMovies(Context context) {
        List<GuidedAction> actions = MovieSourcesFragment.buildActions(context);
        return actions != null && actions.size() > 1;
    }

    private boolean hasPages(Context context) {
        List<GuidedAction> actions = SourcesPagesFragment.buildActions(context);
        return actions != null && actions.size() > 1;
    }
}
