/*
 * Leanback settings screens that list the playlist sources stored in the sources table and let the
 * user add, edit, delete and reorder them. The list screen builds one row per source, grouped by
 * type PB, PO and P. User playlists keep their stored id as the row id, while the other two types
 * get the id negated, so a click can route to PlaylistEditFragment or OperatorEditFragment.
 * PlaylistEditFragment keeps its edits in fields and writes them in one transaction when Apply is
 * pressed, while OperatorEditFragment writes each change to the database as it is made.
 * SortPlaylistsFragment lets a held row be carried by focus and stores the new order as priorities
 * when it is destroyed. The child screens set the static needsRefresh flag, which the list screen
 * checks in onResume to rebuild its rows.
 */
package team.anterra.player.settings2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.DiffCallback;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.DbSource;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.UiConstants;
import team.anterra.player.channels.controllers.ChannelListLiveData;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.drawing.ActionStylist;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.mode.TvgidMode;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.FileBrowser;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.SourceSaverWork;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Top-level list of playlist sources. The rows come from the static buildActions, and a click
 * opens the editor that matches the sign of the row id.
 */
public class SourcesSettingsFragment2 extends SettingsGuidedFragment
{
    /**
     * Shared by all child screens: they set it to true after they change a source, and onResume
     * here rebuilds the rows once and then clears it. Because it is static, it is still set when
     * this fragment resumes after a child screen is popped.
     */
    static boolean needsRefresh = false;

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
    {
        // The row list comes from the static builder, so the rows made here are the same as those
        // made by the rebuild in onResume.
        actions.addAll(buildActions(getActivity()));
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_playlist_title)
                , getResources().getString(R.string.setting_sources_playlist_title_description), getResources().getString(R.string.setting_sources_title)
                , AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_channels));
        return guidance;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilds only after a child screen reported a change, so an ordinary resume keeps the
        // current rows and focus.
        if(SourcesSettingsFragment2.needsRefresh)
        {
            // The analytics event is reset before it is tracked again, so the channels event is
            // counted on every rebuild after a change, not only the first time.
            Analytics2.getInstance().resetEvent(AnalyticsEvent.channels);
            Analytics2.getInstance().track(AnalyticsEvent.channels);
            setActions(buildActions(getActivity()));
        }
        // Cleared on every resume, whether or not a rebuild ran, so one change causes at most one
        // rebuild.
        SourcesSettingsFragment2.needsRefresh = false;

        SQLiteDatabase database = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
        // The UNION returns P sources with their stored id and PO and PB sources with the id
        // negated, which matches the ids buildActions gave those rows. For example, operator
        // source 7 comes back as -7, the id of its row. The three bind values fill the three
        // placeholders in order.
        Cursor cursor = database.rawQuery("SELECT id_source, logo, enable FROM sources WHERE type=? UNION " +
                "SELECT -id_source, logo, enable FROM sources WHERE type=? OR type=?", new String[]{"P", "PO", "PB"});
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            long id = cursor.getLong(0);
            String logoUrl = cursor.getString(1);
            // The enable column is looked up by name even though it is the third selected column;
            // only the value 1 counts as enabled.
            boolean enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
            // Sources with a null or empty logo keep the type icon set in buildActions; the others
            // get their logo bound under the same signed id.
            if(!TextUtils.isEmpty(logoUrl))
                bindActionIcon(id, logoUrl, enabled);
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_sources_playlist_content_description);
    }

    /**
     * Maps a source type, ignoring case, to its icon resource. Any other value falls back to the
     * manual icon, and type must not be null because equalsIgnoreCase is called on it. The same
     * number is stored in each row's inputType, so OperatorEditFragment can show the type icon in
     * its guidance.
     */
    public static int getTypeIconRes(String type)
    {
        int icon = R.drawable.ic_guideaction_source_channels_manual;
        if(type.equalsIgnoreCase("PB"))
            icon = R.drawable.ic_guideaction_source_channels_build;
        else if(type.equalsIgnoreCase("PO"))
            icon = R.drawable.ic_guideaction_source_channels_cloud;
        else if(type.equalsIgnoreCase("P"))
            icon = R.drawable.ic_guideaction_source_channels_manual;
        return icon;
    }

    public static Drawable getTypeIcon(Context context, String type, boolean enabled)
    {
        // Loads the type icon and passes it with the source's enable flag to
        // BitmapUtils.withEnabledState, so the drawn icon follows whether the source is switched
        // on.
        Drawable icon = AppCompatResources.getDrawable(context, getTypeIconRes(type));
        return BitmapUtils.withEnabledState(context, icon, enabled);
    }

    static String formatTitle(String icon, String title)
    {
        String result = title;
        // Adds a prefix only when debug messages are on and a visual number is given. For example,
        // icon "3" and title "News" give "[3] News"; in any other case the title comes back
        // unchanged.
        if(AppPreferences.isDebugMessages(ApplicationBase.getAppContext()) && !TextUtils.isEmpty(icon))
            result = "[".concat(icon).concat("] ").concat(title);
        return result;
    }

    /**
     * Returns the name exactly as given; the build rows pass their name through here before
     * setting the title.
     */
    static String passThrough(Context context, boolean enabled, String name)
    {
        return name;
    }

    /**
     * Builds the whole row list from the sources table and AppConfig flags: the version row, the
     * optional add and sort rows, then the build, operator and user groups, each sorted by
     * priority. Each group shows a header only if it has at least one source, and the group's
     * config flag decides whether its rows can be clicked.
     */
    public static List<GuidedAction> buildActions(Context context)
    {
        List<GuidedAction> actions = new ArrayList<>();

        // The version row is always the first row. SortPlaylistsFragment also puts it at index 0,
        // which is why its focus logic treats position 0 specially.
        actions.add(ApplicationBase.buildVersionAction(context));

        SQLiteDatabase database = SourceDatabase.getInstance(context).getReadableDatabase();

        // PLAYLISTS
        //add
        if(AppConfig.isUserPlaylistsVisible() && AppConfig.isUserPlaylistAddAllowed())
        {
            // The add row's id fits in an int, so the (int) cast in onGuidedActionClicked still
            // matches its case label.
            actions.add(new GuidedAction.Builder(context)
                    .id(2147483646L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
                    .title(context.getResources().getString(R.string.setting_sources_playlist_add_title))
                    .description(context.getResources().getString(R.string.setting_sources_playlist_add_title_description))
                    .editable(false).hasNext(true)
                    .build());
        }

        //sort
        if(SourceDatabase.hasSortableSources(database, AppConfig.isBuildPlaylistsVisible(), AppConfig.isOperatorPlaylistsVisible(), AppConfig.isUserPlaylistsVisible(),
                AppConfig.isBuildSortable(), AppConfig.isOperatorSortable(), AppConfig.isUserSortable(), "PB", "PO", "P"))
        {
            // The sort row is added only when hasSortableSources finds a source that is both
            // visible and sortable under the config flags; its id also fits in an int.
            actions.add(new GuidedAction.Builder(context)
                    .id(2147483645L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_sort))
                    .title(context.getResources().getString(R.string.setting_sources_playlist_sort_title))
                    .description(context.getResources().getString(R.string.setting_sources_playlist_sort_title_description))
                    .editable(false).hasNext(true)
                    .build());
        }

        // BUILD
        if(AppConfig.isBuildPlaylistsVisible() && AppConfig.isBuildPlaylistAllowed())
        {
            // The select order matters: column 0 is id_source, 1 is name and 2 is url, and the
            // loop reads these three by position.
            String selectQuery = "SELECT id_source, name, url, type, typeapi, enable, id_visual FROM sources WHERE type=? ORDER BY priority";
            Cursor cursor = database.rawQuery(selectQuery, new String[] { "PB"});
            // The group header is added only when the query returned a row. Its id is
            // Long.MIN_VALUE + 1, whose low 32 bits are 1, so every click handler that uses that
            // id returns early before its int switch.
            if(cursor.moveToFirst())
            {
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_sources_playlists_build_group).toUpperCase() + ":")
                        .editable(false)
                        .build());

                // One config flag covers the whole group and sets enabled and hasNext for every
                // build row; the source's own enable column only changes how its icon is drawn.
                boolean enabled = AppConfig.isBuildItemsEnabled();
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    boolean isEnabled = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
                    int id_visual = cursor.getInt(cursor.getColumnIndex("id_visual"));

                    // The id is negated so a build source with id_source 12 becomes row -12, which
                    // onGuidedActionClicked sends to OperatorEditFragment. The title is first set
                    // with the debug prefix.
                    GuidedAction.BuilderBase action = new GuidedAction.Builder(context)
                            .id(cursor.getLong(0) * -1)
                            .title(formatTitle(String.valueOf(id_visual), cursor.getString(cursor.getColumnIndex("name"))));

                    // The title is then set again to the plain name from passThrough, so the build
                    // rows show the name without the debug prefix.
                    String sourceName = cursor.getString(1);
                    sourceName = passThrough(context, isEnabled, sourceName);
                    // inputType holds the type icon resource rather than an input type. The click
                    // handler reads it back with getInputType and passes it to
                    // OperatorEditFragment as logo_res.
                    actions.add(
                                            ((GuidedAction.Builder) action.title(sourceName))
                                                    .description(AppConfig.isBuildUrlVisible() ? cursor.getString(2) : null)
                                                    .inputType(getTypeIconRes(cursor.getString(cursor.getColumnIndex("type"))))
                                    .icon(getTypeIcon(context, cursor.getString(cursor.getColumnIndex("type")), isEnabled)).enabled(enabled)
                                    .hasNext(enabled)
                                    .build());

                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        // OPERATOR
        if(AppConfig.isOperatorPlaylistsVisible() && AppConfig.isOperatorPlaylistAllowed())
        {
            // The same columns and priority order as the build group, but for operator sources,
            // which also get negated ids.
            String selectQuery = "SELECT id_source, name, url, type, typeapi, enable, id_visual FROM sources WHERE type=? ORDER BY priority";
            Cursor cursor = database.rawQuery(selectQuery, new String[] { "PO"});
            if(cursor.moveToFirst())
            {
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_sources_playlists_operators_group).toUpperCase() + ":")
                        .editable(false)
                        .build());

                // As with build rows, the group flag alone decides whether operator rows can be
                // clicked.
                boolean enabled = AppConfig.isOperatorItemsEnabled();
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    boolean isEnabled = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
                    int id_visual = cursor.getInt(cursor.getColumnIndex("id_visual"));

                    // Unlike the build group, the title keeps its formatTitle prefix here, and the
                    // URL shows only when operator URLs are visible.
                    actions.add(
                                            new GuidedAction.Builder(context)
                                                    .id(cursor.getLong(0) * -1)
                                            .title(formatTitle(String.valueOf(id_visual), cursor.getString(cursor.getColumnIndex("name"))))
                                            .description(AppConfig.isOperatorUrlVisible() ? cursor.getString(2) : null)
                                            .inputType(getTypeIconRes(cursor.getString(cursor.getColumnIndex("type"))))
                                    .icon(getTypeIcon(context, cursor.getString(cursor.getColumnIndex("type")), isEnabled))
                                            .enabled(enabled)
                                    .hasNext(enabled)
                                    .build());
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        // USER
        if(AppConfig.isUserPlaylistsVisible() && AppConfig.isUserPlaylistAddAllowed())
        {
            // User playlists select every column and read each one by name, so this loop does not
            // depend on column order. The group also needs add permission to be listed at all.
            Cursor cursor = database.rawQuery("SELECT * FROM sources WHERE type=? ORDER BY priority", new String[] { "P"});
            if(cursor.moveToFirst())
            {
                // The user group header uses the same shared header id as the other groups.
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_sources_playlists_users_group).toUpperCase() + ":")
                        .editable(false)
                        .build());
            }
            // moveToFirst again confirms there are rows and rewinds the cursor, which was already
            // on the first row after the header check.
            if(cursor.moveToFirst())
            {
                boolean enabled = AppConfig.isUserItemsEnabled();
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    boolean isEnabled = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
                    int id_visual = cursor.getInt(cursor.getColumnIndex("id_visual"));

                    // User rows keep the positive id_source, so the click handler sends them to
                    // PlaylistEditFragment.
                    actions.add(
                                            new GuidedAction.Builder(context)
                                                    .id(cursor.getLong(cursor.getColumnIndex("id_source")))
                                            .title(formatTitle(String.valueOf(id_visual), cursor.getString(cursor.getColumnIndex("name"))))
                                            .description(AppConfig.isUserUrlVisible() ? cursor.getString(cursor.getColumnIndex("url")) : null)
                                            .inputType(getTypeIconRes(cursor.getString(cursor.getColumnIndex("type")))).icon(getTypeIcon(context,cursor.getString(cursor.getColumnIndex("type"))
                                            , isEnabled)).enabled(enabled)
                                    .hasNext(enabled)
                                    .build());
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return actions;
    }

    /**
     * Sends a click to a child screen. Fixed ids open the add and sort screens; any other id opens
     * an editor chosen by its sign.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action)
    {
        // Without this early return, the header id would reach the default branch as a negative
        // long and open an operator editor for a source id near Long.MAX_VALUE.
        if(action.getId() == -9223372036854775807L) return; // section header row
        // The cast keeps only the low 32 bits. Source ids and the two fixed ids fit in an int, so
        // they match as expected.
        switch((int)action.getId())
        {
            case 0:
                break;

            // PLAYLISTS
            case 2147483646:
                // Source id 0 tells PlaylistEditFragment to create a new playlist. The empty name
                // and null logo leave the guidance on its defaults.
                BaseGuidedFragment.add(getFragmentManager(), PlaylistEditFragment.newInstance(0, "", null));
                break;
            case 2147483645:
                // The sort screen stores the new order itself when it is destroyed.
                BaseGuidedFragment.add(getFragmentManager(), new SortPlaylistsFragment());
                break;

            default:
                // Positive ids are user playlists. Negative ids are operator or build sources, and
                // the id is negated back to the stored id_source; the stored icon resource from
                // inputType is also passed on.
                if(action.getId()>0)
                    // USER
                    BaseGuidedFragment.add(getFragmentManager(), PlaylistEditFragment.newInstance(action.getId(), action.getTitle().toString(), getIconUrl(Long.valueOf((int) action.getId()))));
                else
                    // OPERATOR EPG BUILD
                    BaseGuidedFragment.add(getFragmentManager(), OperatorEditFragment.newInstance(action.getId() * -1, action.getTitle().toString(), getIconUrl(Long.valueOf((int) action.getId())), action.getInputType()));
                break;
        }
    }

    /**
     * Edits one user playlist (type P), either new (id 0) or existing. buildActions loads the
     * source into fields, the row actions and dialogs change those fields, and Apply writes them
     * in one transaction on a worker thread. Delete removes the source with its child rows and EPG
     * links.
     */
    public static class PlaylistEditFragment extends SettingsGuidedFragment
    {
        /**
         * True while the Apply, Delete or Paste button has focus. It is set in
         * onGuidedActionFocused and reset each time the actions are created.
         */
        public boolean buttonFocused;
        /**
         * Comes from the id_source argument, 0 for a new playlist. buildActions replaces it with a
         * reserved id, and Apply asks for a fresh id again before it inserts.
         */
        Long sourceId;
        boolean isNew;
        String sourceUrl;
        String login;
        String password;
        /**
         * Kept in hours; it is stored in the refreshDescription column as seconds, so 2 hours is
         * saved as 7200.
         */
        Integer refreshHours;
        boolean enabled;
        boolean useLogo;
        TvgidMode tvgMode;
        String typeApi;

        String catchupType;
        Long catchupTime;
        String catchupTemplate;
        String userAgent;
        /**
         * Loaded from useragent_items_fromsource and offered as a second value in the user agent
         * dialog. This screen only reads it and saves just useragent_items.
         */
        String userAgentFromSource;

        /**
         * Row ids passed to refreshActions in onResume, so the enable, logo and TVG mode rows are
         * refreshed after a chooser returns.
         */
        private int[] actionsIds = {3, 4, 5};

        /**
         * Stores the login and redraws row 7. Row 7 must exist, which is only the case when the
         * auth group is shown.
         */
        public void setLogin(String userLogin)
        {
            login = userLogin;
            GuidedAction action = findActionById(7L);
            action.setDescription(getLoginDescription());
            notifyActionChanged(findActionPositionById(7L));
        }

        /**
         * Same as setLogin, for the password and row 8.
         */
        public void setPassword(String userPassword)
        {
            password = userPassword;
            GuidedAction action = findActionById(8L);
            action.setDescription(getPasswordDescription());
            notifyActionChanged(findActionPositionById(8L));
        }

        /**
         * Stores the URL and redraws row 2. Apply saves the field, not the row text, so the two
         * are kept in step here.
         */
        public void setSourceUrl(String userUrl)
        {
            sourceUrl = userUrl;

            GuidedAction action = findActionById(2L);
            action.setDescription(getSourceUrlDescription());
            notifyActionChanged(findActionPositionById(2L));
        }

        public String getLogin()
        {
            return this.login;
        }

        /**
         * Shows the not_define text when the login is null or empty; otherwise the login is shown
         * as typed.
         */
        public String getLoginDescription()
        {
            return (!TextUtils.isEmpty(login) ? login : getActivity().getResources().getString(R.string.not_define));
        }

        public String getPassword()
        {
            return this.password;
        }

        public String getPasswordDescription()
        {
            return (!TextUtils.isEmpty(password) ? password : getActivity().getResources().getString(R.string.not_define));
        }

        public String getSourceUrl()
        {
            return this.sourceUrl;
        }

        /**
         * Returns null when user URLs are hidden, so the URL row shows no description. The field
         * itself is still edited and saved.
         */
        public String getSourceUrlDescription()
        {
            if(!AppConfig.isUserUrlVisible())
                return null;

            return (!TextUtils.isEmpty(sourceUrl) ? sourceUrl : getActivity().getResources().getString(R.string.not_define));
        }

        /**
         * Shows the def string when no user agent is set.
         */
        public String getUserAgentDescription()
        {
            return (!TextUtils.isEmpty(userAgent) ? userAgent : getActivity().getResources().getString(R.string.def));
        }

        /**
         * Resets every edit field to its default, then loads the stored values for an existing
         * playlist, and finally builds the rows from the fields and AppConfig. It must run before
         * onCreateButtonActions, because isNew and sourceUrl are set here.
         */
        private List<GuidedAction> buildActions()
        {
            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();

            // Chevron styles are assigned per row id on the custom stylist: style 8 for rows 3 to
            // 6 and style 5 for the two file rows, with 1 for everything else.
            stylist.setDefaultChevron(1);
            stylist.mapChevronToActions(8, new int[]{3, 4, 5, 6});
            stylist.mapChevronToActions(5, new int[]{11, 12});

            Context context = getActivity();

            List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildVersionAction(context));

            SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
            // An id of 0 is the only thing that marks the screen as new.
            this.sourceId = getArguments().getLong("id_source");
            this.isNew = (sourceId == 0);
            // source_url is present only when the screen was made with newInstanceWithUrl;
            // otherwise the URL starts empty.
            if(getArguments().containsKey("source_url"))
                this.sourceUrl = getArguments().getString("source_url");
            else
                this.sourceUrl = "";
            this.login = "";
            this.password = "";
            // Defaults for a new playlist: no auto refresh, enabled, logos used, m3u type and the
            // default TVG mode.
            this.refreshHours = 0;
            this.enabled = true;
            this.useLogo = true;
            this.tvgMode = TvgidMode.getDefault();
            this.typeApi = "m3u";

            this.catchupType = "";
            this.catchupTime = 0l;
            this.catchupTemplate = "";
            this.userAgent = "";
            this.userAgentFromSource = "";

            String sourceName = "";

            // Stays false for a new playlist, so its name row cannot be clicked; at save time its
            // name is generated instead.
            boolean edit = false;
            if(isNew)
            {
                // get next number
                Cursor cursor = db.rawQuery("SELECT count(*) FROM sources WHERE type='P' OR type='PO' OR type='PB'", null);
                Integer num = 1;
                if(cursor.moveToFirst())
                    num = cursor.getInt(0) + 1;
                cursor.close();

                // A source id is reserved for the new playlist here, but the insert at Apply asks
                // for another one.
                sourceId = SourceDatabase.nextSourceId(context);
                sourceName = getString(R.string.source_channels_manual) + " #" + num.toString();
            }
            else
            {
                // Only rows of type P are matched, so an id of another type finds no row and the
                // defaults set above stay.
                Cursor cursor = db.rawQuery("SELECT * from sources WHERE type=? AND id_source=?",
                        new String[]{"P", sourceId.toString()});
                // If no row is found, the name stays empty and every field keeps its default.
                if(cursor.moveToFirst())
                {
                    sourceName = cursor.getString(cursor.getColumnIndex("name"));
                    sourceUrl = cursor.getString(cursor.getColumnIndex("url"));
                    login = cursor.getString(cursor.getColumnIndex("login"));
                    password = cursor.getString(cursor.getColumnIndex("password"));
                    typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
                    enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                    useLogo = cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1;
                    try
                    {
                        // Seconds are turned into hours by integer division, so 5400 becomes 1.
                        // getColumnIndexOrThrow throws when the column is missing, and then the
                        // refresh falls back to 1 hour.
                        refreshHours = cursor.getInt(cursor.getColumnIndexOrThrow("refreshDescription")) / 3600;
                    }
                    catch(Exception e)
                    {
                        refreshHours = 1;
                    }

                    catchupType = cursor.getString(cursor.getColumnIndex("catchup_type"));
                    catchupTime = cursor.getLong(cursor.getColumnIndex("catchup_time"));
                    catchupTemplate = cursor.getString(cursor.getColumnIndex("catchup_template"));
                    // Both user agent values are passed through StringUtils.normalize before they
                    // are kept or shown.
                    userAgent = StringUtils.normalize(cursor.getString(cursor.getColumnIndex("useragent_items")));
                    userAgentFromSource = StringUtils.normalize(cursor.getString(cursor.getColumnIndex("useragent_items_fromsource")));
                    tvgMode = TvgidMode.getInstance(cursor.getString(cursor.getColumnIndex("mode_tvgid")));
                    // The name row can be edited only once the source has a last_modifed value
                    // above 0.
                    edit = cursor.getLong(cursor.getColumnIndex("last_modifed")) > 0;
                }
                cursor.close();
            }

            // A new playlist always shows the enable row and can always toggle it; an existing one
            // follows the two config flags.
            boolean visible = isNew || AppConfig.isEnableActionShown();
            // This local enabled is what makes the enable row clickable. The field this.enabled is
            // the stored on/off state that the description and the other rows use.
            boolean enabled = isNew || AppConfig.isEnableToggleAllowed();

            if(visible)
            {
                //playlist enabled
                actions.add(new GuidedAction.Builder(context)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_playlist_enable_title))
                        .description(this.enabled ? getString(R.string.on) : getString(R.string.off))
                        .enabled(enabled)
                        .build());
            }

            //playlist use logo
            actions.add(new GuidedAction.Builder(context)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_playlist_uselogo_title))
                    .description(this.useLogo ? getString(R.string.on) : getString(R.string.off))
                    .enabled(this.enabled)
                    .build());

            //playlist mode TVG-ID
            if(!isNew)
            {
                // The TVG-ID mode row exists only for existing playlists, so code that looks up
                // row 5 must allow for it being missing.
                actions.add(new GuidedAction.Builder(context)
                        .id(5L)
                        .icon(tvgMode.getIconDrawable(context))
                        .title(getResources().getString(R.string.setting_sources_epg_modetvgid_title))
                        .description(tvgMode.getName(context))
                        .enabled(this.enabled)
                        .build());
            }

            //playlist user agent
            if(AppConfig.isUserAgentShown())
            {
                // The user agent row shows the custom value or the default label, and it can be
                // clicked only while the playlist is enabled.
                actions.add(new GuidedAction.Builder(context)
                        .id(15L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_useragent))
                        .title(getResources().getString(R.string.setting_sources_playlist_useragent_title))
                        .description(getUserAgentDescription())
                        .enabled(this.enabled)
                        .build());
            }

            //playlist refresh interval
            actions.add(new GuidedAction.Builder(context)
                    .id(13L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_notearly))
                    .title(getResources().getString(R.string.setting_sources_playlist_refresh_title))
                    .description(this.refreshHours.toString())
                    .enabled(this.enabled)
                    .build());

            //Auth and datasource type
            actions.add(new GuidedAction.Builder(context)
                    .id(-9223372036854775807L)
                    .title(getString(R.string.setting_datasource_group).toUpperCase() + ":")
                    .build());

            // The type list starts with m3u and tolkun, and each type named in
            // getHiddenSourceTypes is removed by exact name. Row 6 can be clicked only if more
            // than one type is left. Case 6 builds the same list again.
            ArrayList<String> arrSources = new ArrayList<>();
            arrSources.add(DbSource.SourceType.m3u.name());
            arrSources.add(DbSource.SourceType.tolkun.name());

            String[] hiddenSourceTypes = AppConfig.getHiddenSourceTypes();
            for(String hiddenSourceType : hiddenSourceTypes)
            {
                arrSources.remove(hiddenSourceType);
            }

            //playlist datasource type
            actions.add(
                new GuidedAction.Builder(context)
                    .id(6L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_type_channels))
                    .title(getResources().getString(R.string.setting_sources_playlist_typeapi_title))
                    .description(this.typeApi)
                    .enabled(arrSources.size() > 1)
                    .build()
            );

            //playlist name
            actions.add(new GuidedAction.Builder(context)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_name))
                    .title(getResources().getString(R.string.setting_sources_playlist_name_title))
                    .description(sourceName)
                    .enabled(edit && this.enabled)
                    .build());

            //playlist source url
            actions.add(new GuidedAction.Builder(context)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_playlist_sourceurl_title))
                    .description(getSourceUrlDescription())
                    .build());

            // The two file rows (pick a file, and copy a file into app storage) are offered only
            // when creating a playlist.
            if(isNew)
            {
                actions.add(new GuidedAction.Builder(context)
                        .id(11L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file))
                        .title(getResources().getString(R.string.setting_sources_playlist_sourceselectfile_title))
                        .description(getResources().getString(R.string.setting_sources_playlist_sourceselectfile_title_description))
                        .enabled(this.enabled)
                        .build());


                actions.add(new GuidedAction.Builder(context)
                        .id(12L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file_clone))
                        .title(getResources().getString(R.string.setting_sources_playlist_sourcecopyfile_title))
                        .description(getResources().getString(R.string.setting_sources_playlist_sourcecopyfile_title_description))
                        .enabled(this.enabled)
                        .build());
            }

            // The auth type and auth key rows are built with enabled(false) and no id, so they
            // only show information. Only the login and password rows carry ids 7 and 8.
            if(AppConfig.isAuthShown())
            {
                //Auth
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                //auth type
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(context.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());

                //playlist login
                actions.add(new GuidedAction.Builder(context)
                        .id(7L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDescription())
                        .enabled(this.enabled)
                        .build());

                //playlist password
                actions.add(new GuidedAction.Builder(context)
                        .id(8L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDescription())
                        .enabled(this.enabled)
                        .build());

                //authkey
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }

            return actions;
        }

        /**
         * Builds the rows, clears buttonFocused, and on API 23 and above asks for storage write
         * permission if it is missing. The file rows browse storage and copy files into it.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            actions.addAll(buildActions());

            buttonFocused = false;

            FragmentActivity activity = getActivity();
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }


        }

        /**
         * The button column uses its own ActionStylist, separate from the stylist of the row list.
         */
        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist()
        {
            return new ActionStylist();
        }

        /**
         * Leanback calls this after onCreateActions, so isNew and the URL loaded by buildActions
         * are already set. Apply is always added, Delete only for existing playlists, and Paste
         * only for new ones when the clipboard has text.
         */
        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(9L)
                    .title(getString(R.string.apply))
                    .build());

            if(!isNew)
            {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(10L)
                        .title(getString(R.string.del))
                        .build());
            }
            else
            {
                if(UrlUtils.hasClipboardText(getActivity()))
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(14L)
                            .title(getString(R.string.paste))
                            .build());
            }

            // Reload is offered for an existing playlist whose source is a URL (not a file), and
            // only when saving sources is allowed.
            if(!isNew && AppConfig.isSaveAllowed() && UrlUtils.isUrl(getSourceUrl()))
            {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(16L)
                        .title(getString(R.string.reload))
                        .build());
            }
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            // isNew is worked out again from the arguments here rather than read from the field,
            // which buildActions sets.
            boolean isNew = getArguments().getLong("id_source") == 0;

            GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(isNew ? getString(R.string.setting_sources_playlist_add_title) :
                    getArguments().getString("source_name")
                    , isNew ? getString(R.string.setting_sources_playlist_add_title_description) : getString(R.string.setting_sources_playlist_edit_title_description)
                    , getString(R.string.setting_sources_playlist_title)
                    , AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_channels_manual));
            return guidance;
        }

        /**
         * Does nothing unless rows 7 and 8 both exist and a login and a password are both set.
         * Then, if the URL carries credentials, they replace the login and password and both rows
         * are locked; if it does not, both rows are unlocked. The makeFocus flag is not read.
         */
        private void updateAuthActions(boolean makeFocus)
        {
            GuidedAction loginTitle = findActionById(7L);
            GuidedAction passwordTitle = findActionById(8L);
            if(loginTitle == null || passwordTitle == null || (TextUtils.isEmpty(getLogin()) || TextUtils.isEmpty(getPassword())))
                return;

            Pair<String, String> authInfo = HttpUtils.parseCredentials(getSourceUrl());
            if(authInfo != null)
            {
                setLogin(authInfo.first);
                setPassword(authInfo.second);

                loginTitle.setEnabled(false);
                passwordTitle.setEnabled(false);
            }
            else
            {
                loginTitle.setEnabled(true);
                passwordTitle.setEnabled(true);
            }
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            long id = action.getId();
            // Only the Apply, Delete and Paste buttons count as buttons; focus on any row sets the
            // flag to false.
            buttonFocused = id == 9L || id == 10L || id == 14L;
        }

        /**
         * Asks for confirmation and then queues SourceSaverWork with the URL, the name currently
         * shown in row 1 and the m3u type. It returns silently when the fragment is detached or
         * saving is not allowed.
         */
        public void saveSource(String url)
        {
            final Context context = getActivity();
            if(!isAdded() || context == null || !AppConfig.isSaveAllowed())
                return;

            String name = findActionById(1L).getDescription().toString();
            String title = context.getResources().getString(R.string.savesource_title);
            String description = context.getResources().getString(R.string.savesource_title_description);

            DialogHelper.showDialog(context, title, description,
                    context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                    new DialogHelper.DialogCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            // Only the confirm callback does anything; cancel and dismiss leave
                            // the source unchanged.
                            SourceSaverWork.enqueueSave(url, name, UiConstants.typeM3u);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
        }

        /**
         * Handles clicks on both the rows and the buttons. Choice and input rows change fields or
         * row text only; Apply and Delete write the database on a worker thread, then close the
         * screen and flag the list screen for a rebuild.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            // The header id cast to int is 1, so without this early return a header click would
            // open the name dialog.
            if(action.getId() == -9223372036854775807L) return; // section header row
            final Context context = getActivity();
            // The name is read from row 1's text and the URL from the field. Both are captured
            // once here, before any dialog could change them.
            final String name = findActionById(1L).getDescription().toString();
            final String url = getSourceUrl();

            // The current guidance title is passed to each child chooser, which uses it as its own
            // breadcrumb.
            String title = ((GuidedStepSupportFragment)this).getGuidanceStylist().getTitleView().getText().toString();
            // The writable database is opened on the UI thread, and the worker threads below use
            // it inside their transactions.
            final SQLiteDatabase writableDb = SourceDatabase.getInstance(getActivity()).getWritableDatabase();

            switch((int)action.getId())
            {
                case 9:
                    // Checks run in order (name, then URL, then duplicate URL); each failure shows
                    // a toast and moves focus to the field at fault.
                    if(TextUtils.isEmpty(name))
                    {
                        ToastUtils.showError(getActivity(), R.string.empty_playlist_name);
                        setSelectedActionPosition(findActionPositionById(1L));
                        return;
                    }
                    if(TextUtils.isEmpty(url))
                    {
                        ToastUtils.showError(getActivity(), R.string.empty_playlist_url);
                        setSelectedActionPosition(findActionPositionById(2L));
                        return;
                    }
                    // The duplicate check runs only for new playlists, so an existing one can be
                    // saved with its own URL.
                    if(isNew && EpgDatabase.existsInDatabase(getActivity(), url))
                    {
                        ToastUtils.showError(getActivity(), R.string.empty_playlist_exist);
                        setSelectedActionPosition(findActionPositionById(2L));
                        return;
                    }

                    // The progress dialog is shown before the worker starts and is cancelled from
                    // the UI thread when the work ends.
                    final ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), getString(R.string.please_wait), getString(R.string.execution), true, false);
                    new Thread(() -> {
                        // All writes to the source row happen inside one transaction, which is
                        // committed only if setTransactionSuccessful is reached.
                        writableDb.beginTransactionNonExclusive();
                        try
                        {
                            ContentValues values = new ContentValues();
                            values.put("name", name);
                            values.put("url", url);

                            // Login and password are written only when their rows exist. When auth
                            // is hidden, an update leaves the stored values as they are.
                            if(findActionById(7L) != null)
                                values.put("login", getLogin());
                            if(findActionById(8L) != null)
                                values.put("password", getPassword());
                            values.put("typeapi", typeApi);
                            values.put("enable", enabled);
                            // Hours are capped before being turned into seconds so the int product
                            // cannot overflow. Integer.MAX_VALUE / 3600 is 596523, so the largest
                            // value stored is 596523 * 3600 = 2147482800; 3 hours is stored as
                            // 10800.
                            values.put("refreshDescription", Math.min(refreshHours, Integer.MAX_VALUE / 3600) * 3600);
                            values.put("isuse_logo", useLogo);
                            // Add catchup
                            values.put("catchup_type", catchupType);
                            values.put("catchup_time", catchupTime);
                            values.put("catchup_template", catchupTemplate);
                            values.put("mode_tvgid", tvgMode.getKey());
                            values.put("useragent_items", userAgent);

                            // A new playlist gets a fresh id and a new visual number, and its name
                            // is replaced by the generated one. Its priority is the id plus 1000,
                            // so id 42 is stored with priority 1042.
                            if(isNew)
                            {
                                sourceId = SourceDatabase.nextSourceId(context);
                                Cursor cursor = writableDb.rawQuery("SELECT count(*) FROM sources WHERE type='P' OR type='PO' OR type='PB'", null);
                                int id_visual = 1;
                                if(cursor.moveToFirst())
                                    id_visual = cursor.getInt(0) + 1;
                                cursor.close();

                                values.put("name", getString(R.string.source_channels_manual) + " #" + Integer.toString(id_visual));
                                values.put("id_visual", id_visual);
                                values.put("type", "P");
                                values.put("id_source", sourceId);
                                values.put("visible", 1);
                                values.put("priority", sourceId + 1000);

                                writableDb.insert("sources", null, values);
                            }
                            else
                            {
                                // The update matches both the id and type P, so it cannot change a
                                // source of another type. An exception is only printed, and the
                                // transaction is still marked successful.
                                try
                                {
                                    writableDb.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "P"});
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            writableDb.setTransactionSuccessful();
                        }
                        finally
                        {
                            // The finally block always ends the transaction and reloads
                            // ChannelListLiveData2, even when an exception escaped the writes.
                            UrlUtils.log("ANTERRA:FSourcesPL", "New/update PL:" + url);
                            writableDb.endTransaction();

                            ChannelListLiveData2.getInstance().reload();
                        }

                        // After the commit, the channel list is reloaded and checkSource is called
                        // with the saved id, which for a new playlist is the id just inserted.
                        ChannelListLiveData.getInstance(getActivity()).loadChannels();
                        ChannelListLiveData2.getInstance().checkSource(sourceId);

                        // The activity may be gone by the time the worker ends; in that case the
                        // screen is not closed and the list is not flagged.
                        if(getActivity() != null)
                        {
                            getActivity().runOnUiThread(() ->
                            {
                                // The dialog is cancelled only while the fragment is added and the
                                // dialog is showing; any exception from cancel is printed and
                                // ignored.
                                if(isAdded() && progressDialog != null && progressDialog.isShowing())
                                {
                                    try
                                    {
                                        progressDialog.cancel();
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                // Set before leaving, so the list screen's onResume rebuilds the
                                // rows with the saved playlist.
                                SourcesSettingsFragment2.needsRefresh = true;

                                // If there is a back stack this screen is popped; otherwise the
                                // whole activity is finished.
                                if(getFragmentManager()!=null && getFragmentManager().getBackStackEntryCount() > 0)
                                    getFragmentManager().popBackStack();
                                else
                                    getActivity().finish();
                            });
                        }
                    }).start();

                    break;
                case 10:
                    // Deletion uses the same pattern as Apply: progress dialog, worker thread,
                    // transaction, then closing the screen on the UI thread.
                    final ProgressDialog progressDialogForDeletion = DialogHelper.showProgressDialog(getActivity(), getString(R.string.please_wait), getString(R.string.execution), true, false);
                    new Thread(() ->
                    {
                        writableDb.beginTransactionNonExclusive();
                        try
                        {
                            // Removes the playlist row, then every source row whose id_list points
                            // to it, then its download_checker entry, found by the URL loaded with
                            // the playlist.
                            writableDb.delete("sources", "id_source=? AND type=?", new String[]{sourceId.toString(), "P"});
                            writableDb.delete("sources", "id_list=?", new String[]{sourceId.toString()});

                            writableDb.delete("download_checker", "url=?", new String[]{sourceUrl});

                            writableDb.setTransactionSuccessful();
                        }
                        finally
                        {
                            UrlUtils.log("ANTERRA:FSourcesPL", "Delete PL:" + url);
                            writableDb.endTransaction();
                        }

                        // EPG links live in a second database, so they are removed in a separate
                        // transaction after the source transaction has ended.
                        SQLiteDatabase writableEpgDb = EpgDatabase.getInstance(getActivity()).getWritableDatabase();
                        writableEpgDb.beginTransactionNonExclusive();
                        try
                        {
                            writableEpgDb.delete("epgsources", "id_list=?", new String[]{sourceId.toString()});
                            writableEpgDb.setTransactionSuccessful();
                        }
                        finally
                        {
                            writableEpgDb.endTransaction();
                        }
                        // After the links are removed, removeUnusedSources and
                        // removeChannelsOfSource update the EPG sources and the live channel list.
                        EpgDatabase.removeUnusedSources(context);
                        ChannelListLiveData2.getInstance().removeChannelsOfSource(sourceId);
                        ChannelListLiveData.getInstance(getActivity()).loadChannels();

                        if(getActivity() != null)
                        {
                            getActivity().runOnUiThread(() ->
                            {
                                if(isAdded() && progressDialogForDeletion != null && progressDialogForDeletion.isShowing())
                                {
                                    try
                                    {
                                        progressDialogForDeletion.cancel();
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                SourcesSettingsFragment2.needsRefresh = true;

                                if(getFragmentManager()!=null && getFragmentManager().getBackStackEntryCount() > 0)
                                    getFragmentManager().popBackStack();
                                else
                                    getActivity().finish();
                            });
                        }
                    }).start();
                    break;
                // Paste accepts clipboard text only if it is a valid URL or file path; otherwise
                // it shows an error toast and leaves the URL unchanged.
                case 14:
                    if(UrlUtils.hasClipboardText(context))
                    {
                        String url_new = UrlUtils.getClipboardText(context);
                        if(UrlUtils.isValidUrlOrFile(url_new))
                            setSourceUrl(url_new);
                        else
                            ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                    }
                    break;

                // Choice index 0 means on. The listener stores the flag and turns the dependent
                // rows on or off; the enable row's text is updated later in onResume.
                case 3:
                    ChoiceFragment f = ChoiceFragment.newInstance(title, getResources().getString(R.string.setting_sources_playlist_enable_title)
                            , getResources().getString(R.string.setting_sources_playlist_enable_title_description)
                            , getResources().getString(R.string.setting_sources_playlist_enable_content_description)
                            , R.drawable.ic_guideaction_source_enable, null
                            , enabled, null);
                    f.setChoiceListener((which, tag) -> {
                        enabled = which == 0;
                        setActionEnabled(4L, enabled);
                        setActionEnabled(1L, enabled);
                        setActionEnabled(2L, enabled);
                        setActionEnabled(5L, enabled);
                        setActionEnabled(12L, enabled);
                        setActionEnabled(11L, enabled);
                        setActionEnabled(13L, enabled);
                        setActionEnabled(7L, enabled);
                        setActionEnabled(8L, enabled);
                        setActionEnabled(15L, enabled);
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f);
                    break;
                // Only the field changes here; onResume writes the new on/off text into row 4 when
                // the chooser closes.
                case 4:
                    ChoiceFragment f2 = ChoiceFragment.newInstance(title, getResources().getString(R.string.setting_sources_playlist_uselogo_title)
                            , getResources().getString(R.string.setting_sources_playlist_uselogo_title_description)
                            , getResources().getString(R.string.setting_sources_playlist_uselogo_content_description)
                            , R.drawable.ic_guideaction_source_logo, null
                            , useLogo, null);
                    f2.setChoiceListener((which, tag) -> {
                        useLogo = which == 0;
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f2);
                    break;
                // The chooser starts on the current mode's ordinal. The listener maps the chosen
                // index back to a mode and updates row 5's icon and text at once.
                case 5:
                    ChoiceFragment f3 = ChoiceFragment.newInstance(title, getResources().getString(R.string.setting_sources_epg_modetvgid_title),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_title_description),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_content_description),
                            R.drawable.ic_guideaction_source_tvgid, null, tvgMode.getArrNames(context), null, TvgidMode.getIconsRes(), tvgMode.ordinal(), null);
                    f3.setChoiceListener((which, tag) -> {
                        TvgidMode previousTvgMode = tvgMode;
                        tvgMode = TvgidMode.getInstanceByIndex(which);
                        GuidedAction action1 = findActionById(5L);
                        action1.setIcon(tvgMode.getIconDrawable(context));
                        action1.setDescription(tvgMode.getName(context));
                        notifyActionChanged(findActionPositionById(5L));
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f3);
                    break;
                // The type list is built the same way as in buildActions. If the current type is
                // hidden or not in the list, the chooser starts at index 0; the listener reads
                // from the same list, so an index always maps to a shown type.
                case 6:
                    final ArrayList<String> arrSources = new ArrayList<>();
                    arrSources.add(DbSource.SourceType.m3u.name());
                    arrSources.add(DbSource.SourceType.tolkun.name());

                    String[] hiddenSourceTypes = AppConfig.getHiddenSourceTypes();
                    for(String hiddenSourceType : hiddenSourceTypes)
                    {
                        arrSources.remove(hiddenSourceType);
                    }

                    int indx = arrSources.indexOf(typeApi);
                    if(indx == -1) indx = 0;

                    ChoiceFragment f4 = ChoiceFragment.newInstance(title, getResources().getString(R.string.setting_sources_playlist_uselogo_title)
                            , getResources().getString(R.string.setting_sources_playlist_uselogo_title_description)
                            , getResources().getString(R.string.setting_sources_playlist_uselogo_content_description)
                            , R.drawable.ic_guideaction_source_type_channels, null
                            , arrSources.toArray(new String[arrSources.size()]), indx, null);
                    f4.setChoiceListener((which, tag) -> {
                        typeApi = arrSources.get(which);
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f4);
                    break;
                // Any text is accepted. The login is kept in the field and row 7 and reaches the
                // database only when Apply is pressed.
                case 7:
                    DialogHelper.showInputDialog(context, context.getString(R.string.login),
                            context.getString(R.string.login_description), "",
                            context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                            getLogin(), new DialogHelper.InputCallback()
                    {

                        @Override
                        public void submit(String result) {
                            setLogin(result);
                        }

                        @Override
                        public boolean validate(String result) {
                            return true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                // Same as the login dialog, for the password and row 8.
                case 8:
                    DialogHelper.showInputDialog(context, context.getString(R.string.password),
                            context.getString(R.string.password_description), "",
                            context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                            getPassword(), new DialogHelper.InputCallback()
                    {

                        @Override
                        public void submit(String result)
                        {
                            setPassword(result);
                        }

                        @Override
                        public boolean validate(String result) {
                            return true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;

                // Opens a file browser limited to m3u and m3u8 and started from the current URL; a
                // valid pick becomes the playlist URL.
                case 11:
                    ToastUtils.showWarning(context, R.string.toast_load_from_file);

                    FileBrowserFragment f5 = FileBrowserFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_playlist_sourceselectfile_title),
                            getString(R.string.setting_sources_playlist_sourceselectfile_title_description),
                            getString(R.string.setting_sources_playlist_sourceselectfile_content_description),
                            "m3u|m3u8",
                            url);
                    f5.setListener(new FileBrowserFragment.FileListener() {

                        @Override
                        public void onEntryClicked(File parent, FileBrowser.Entry file) {
                            // The path is built as parent plus "/" plus the entry name, and must
                            // pass the URL-or-file check before it is used.
                            String path = parent.toString() + '/' + file.getName();
                            if(UrlUtils.isValidUrlOrFile(path))
                            {
                                // The browser is popped before the URL is set, so row 2 is redrawn
                                // on this screen.
                                getFragmentManager().popBackStack();
                                setSourceUrl(path);
                            }
                            else
                            {
                                ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                            }
                        }

                        @Override
                        public void onEntryChosen(File parent, FileBrowser.Entry file) {
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f5);
                    break;
                // Copies the chosen playlist into app storage under a free name, then uses the
                // copy's path as the URL.
                case 12:
                    FileBrowserFragment f6 = FileBrowserFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_title),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_content_description),
                            "m3u|m3u8",
                            url);
                    f6.setListener(new FileBrowserFragment.FileListener() {

                        @Override
                        public void onEntryClicked(File parent, FileBrowser.Entry file) {
                            String path = parent.toString() + '/' + file.getName();
                            if(UrlUtils.isValidUrlOrFile(path))
                            {
                                getFragmentManager().popBackStack();

                                String fileName = file.getName();
                                File fileFrom = new File(parent, fileName);

                                String ext = StringUtils.getExtension(fileName);
                                // The extension is marked with a counter slot, so "list.m3u"
                                // becomes "list-copy{s}.m3u".
                                String fileNameWithPattern = fileName.replace("." + ext, "-copy{s}." + ext);

                                boolean unique = false;
                                Integer c = 1;
                                File fileTo = null;
                                // The counter starts at 1 and goes up until FileStorage has no
                                // such file: list-copy1.m3u, list-copy2.m3u and so on. The copy is
                                // made only for the first free name.
                                while(!unique)
                                {
                                    fileTo = FileStorage.getFile(fileNameWithPattern.replace("{s}", c.toString()));
                                    if(!fileTo.exists())
                                    {
                                        unique = true;
                                        UrlUtils.copyFile(fileFrom, fileTo);
                                    }
                                    c++;
                                }
                                if(fileTo != null)
                                {
                                    setSourceUrl(fileTo.getAbsolutePath());
                                }
                            }
                            else
                            {
                                ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                            }
                        }

                        @Override
                        public void onEntryChosen(File parent, FileBrowser.Entry file) {
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f6);
                    break;

                // The name dialog starts with row 1's text and rejects names that
                // isValidSourceName refuses. On submit only the row text changes, and Apply reads
                // it from there.
                case 1:
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_playlist_name_title),
                            context.getString(R.string.setting_sources_playlist_name_title_description), "",
                            context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                            findActionById(1L).getDescription().toString(), new DialogHelper.InputCallback()
                    {
                        @Override
                        public void submit(String result)
                        {
                            findActionById(1L).setDescription(result);
                            notifyActionChanged(findActionPositionById(1L));
                        }

                        @Override
                        public boolean validate(String result) {
                            boolean valid = UrlUtils.isValidSourceName(result);
                            if(!valid) ToastUtils.showError(context, R.string.invalid_source_name);
                            return valid;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                // The URL dialog uses a URI keyboard without suggestions and accepts only valid
                // URLs or file paths.
                case 2:
                    DialogHelper.showInputDialog(context, context.getResources().getString(R.string.setting_sources_playlist_sourceurl_title),
                            context.getResources().getString(R.string.setting_sources_playlist_sourceurl_title_description), "",
                            context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                            getSourceUrl(), InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback()
                    {

                        @Override
                        public void submit(String result)
                        {
                            if(UrlUtils.isUrl(result))
                            {
                                StartupChecks.isNetworkAvailable();
                            }
                            // Setting the URL first lets updateAuthActions parse credentials from
                            // the new value; then saveSource offers to queue the source for
                            // saving.
                            setSourceUrl(result);
                            updateAuthActions(true);
                            saveSource(result);
                        }

                        @Override
                        public boolean validate(String result)
                        {
                            boolean valid = UrlUtils.isValidUrlOrFile(result);
                            if(!valid)
                            {
                                ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                            }
                            return valid;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;

                // Refresh hours come from a number keyboard. Text that does not parse as an int
                // sets 0, and row 13 then shows the stored number.
                case 13:
                    DialogHelper.showInputDialog(context, context.getResources().getString(R.string.setting_sources_playlist_refresh_title),
                            context.getResources().getString(R.string.setting_sources_playlist_refresh_title_description), "",
                            context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                            String.valueOf(refreshHours), InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback()
                    {

                        @Override
                        public void submit(String result) {
                            try
                            {
                                refreshHours = Integer.parseInt(result);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                refreshHours = 0;
                            }
                            findActionById(13L).setDescription(String.valueOf(refreshHours));
                            notifyActionChanged(findActionPositionById(13L));
                        }

                        @Override
                        public boolean validate(String result) {
                            return true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;

                // Reload runs the same confirm-and-queue path as after a URL edit, using the
                // current URL.
                case 16:
                    saveSource(getSourceUrl());
                    break;

                // The dialog gets the current label as its hint and offers both the custom user
                // agent and the one read from the source. Only the field and row 15 change until
                // Apply is pressed.
                case 15:
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_playlist_useragent_title),
                            context.getString(R.string.setting_sources_playlist_useragent_title_description), getUserAgentDescription(), // hint
                            context.getString(R.string.save), context.getString(R.string.cancel),
                            userAgent, userAgentFromSource,
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL,
                            new DialogHelper.InputCallback()
                            {

                                @Override
                                public void submit(String result)
                                {
                                    userAgent = result;
                                    findActionById(15L).setDescription(getUserAgentDescription());
                                    notifyActionChanged(findActionPositionById(15L));
                                }

                                @Override
                                public boolean validate(String result)
                                {
                                    return true;
                                }

                                @Override
                                public void onCancel() {}
                            });
                    break;
            }
        }

        /**
         * Choice listeners only change fields, so the on/off, logo and type rows are redrawn here
         * when the chooser closes. The logo URL from the arguments replaces the guidance icon.
         */
        @Override
        public void onResume()
        {
            super.onResume();

            Log.e("wtf", "onResume FragmentSettingsSourcesPlaylistEdit " + SourcesSettingsFragment2.needsRefresh);

            // Row 3 is missing when the enable row is hidden for an existing playlist, so it is
            // checked for null; rows 4 and 6 are always built.
            if (findActionById(3L) != null) {
                findActionById(3L).setDescription(UiConstants.onOffLabels()[enabled ? 0 : 1]);
                notifyActionChanged(findActionPositionById(3L));
            }

            findActionById(4L).setDescription(UiConstants.onOffLabels()[useLogo ? 0 : 1]);
            notifyActionChanged(findActionPositionById(4L));

            findActionById(6L).setDescription(typeApi);
            notifyActionChanged(findActionPositionById(6L));

            refreshActions(actionsIds);

            String logoUrl = getArguments().getString("logo_url");
            if(!TextUtils.isEmpty(logoUrl))
                ImageLoader.getInstance().load(((GuidedStepSupportFragment)this).getGuidanceStylist().getIconView(), logoUrl);
        }

        /**
         * updateAuthActions runs with the rows already built; the description text depends only on
         * whether the id argument is 0.
         */
        @Override
        public void onStart() {
            super.onStart();

            updateAuthActions(false);
            setDescriptionPlain(getString(getArguments().getLong("id_source") == 0
                    ? R.string.setting_sources_playlist_add_content_description
                    : R.string.setting_sources_playlist_edit_content_description));
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // When the screen was opened with a prefilled URL, focus starts on the URL row so it
            // can be checked or changed straight away.
            if(getArguments().containsKey("source_url"))
            {
                setSelectedActionPosition(findActionPositionById(2L));
            }
        }

        /**
         * Pass 0 as sourceId to create a new playlist. The name is used only for the guidance
         * title of an existing playlist.
         */
        public static PlaylistEditFragment newInstance(long sourceId, String sourceName, String logoUrl) {
            PlaylistEditFragment fragment = new PlaylistEditFragment();

            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("source_name", sourceName);
            args.putString("logo_url", logoUrl);

            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Like newInstance, but with a URL that buildActions puts into the URL field;
         * onViewCreated then focuses the URL row.
         */
        public static PlaylistEditFragment newInstanceWithUrl(long sourceId, String sourceName, String sourceUrl, String logoUrl)
        {
            PlaylistEditFragment fragment = new PlaylistEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("source_name", sourceName);
            args.putString("source_url", sourceUrl);
            args.putString("logo_url", logoUrl);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Edits one operator or build source. Every change is written to the sources table at once by
     * id. dirty records changes that need a checkSource call when the screen is destroyed, and
     * onResume rebuilds the rows from the database so they show what was written.
     */
    public static class OperatorEditFragment extends SettingsGuidedFragment
    {
        /**
         * Set from the id_source argument in buildActions and used by onDestroy for checkSource.
         * Click handlers read the id from the arguments instead.
         */
        long sourceId = 0L;
        String login;
        String password;
        String userAgent = "";
        String userAgentFromSource = "";
        /**
         * Row ids passed to refreshActions after each rebuild in onResume.
         */
        private int[] stepIds = {1, 2, 3}; //updatable steps

        /**
         * sourceId is the positive stored id. The name key is name_source, not source_name as in
         * PlaylistEditFragment, and logoRes is the type icon resource taken from the row's
         * inputType.
         */
        public static OperatorEditFragment newInstance(long sourceId, String sourceName, String logoUrl, int logoRes)
        {
            OperatorEditFragment fragment = new OperatorEditFragment();

            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("name_source", sourceName);
            args.putString("logo_url", logoUrl);
            args.putInt("logo_res", logoRes);

            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Stores the login and redraws row 5, which exists only when the auth group is visible.
         */
        public void setLogin(String userLogin)
        {
            login = userLogin;
            GuidedAction action = findActionById(5L);
            action.setDescription(getLoginDescription());
            notifyActionChanged(findActionPositionById(5L));
        }

        /**
         * Stores the password and redraws row 6, which exists only when the auth group is visible.
         */
        public void setPassword(String userPassword)
        {
            password = userPassword;
            GuidedAction action = findActionById(6L);
            action.setDescription(getPasswordDescription());
            notifyActionChanged(findActionPositionById(6L));
        }

        public String getLogin()
        {
            return this.login;
        }

        public String getLoginDescription()
        {
            return (!TextUtils.isEmpty(login) ? login : getActivity().getResources().getString(R.string.not_define));
        }

        public String getPassword()
        {
            return this.password;
        }

        public String getPasswordDescription()
        {
            return (!TextUtils.isEmpty(password) ? password : getActivity().getResources().getString(R.string.not_define));
        }

        public String getUserAgentDescription()
        {
            return (!TextUtils.isEmpty(userAgent) ? userAgent : getActivity().getResources().getString(R.string.def));
        }

        /**
         * Static flag set by the refresh, login, password and user agent edits. It is cleared when
         * guidance is created, and onDestroy calls checkSource once if it is set, however many of
         * those edits were made.
         */
        static boolean dirty;

        /**
         * Reads the source row by id and builds the rows. Type PB switches the enable and auth
         * flags to the build variants; the other rows depend only on the source's enable state.
         */
        private List<GuidedAction> buildActions()
        {
            TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
            stylist.setDefaultChevron(1);
            // The enable row uses chevron style 0 and every other row the default style 1.
            stylist.mapChevronToActions(0, new int[]{1});

            Context context = getActivity();

            List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildVersionAction(context));

            sourceId = getArguments().getLong("id_source", 0);

            // These defaults stay if no source row matches the id.
            boolean enabled = true;
            boolean useLogo = true;
            Integer refreshHours = 0;
            userAgent = "";
            userAgentFromSource = "";
            TvgidMode tvgMode = TvgidMode.getDefault();
            login = "";
            password = "";

            // check basic auth
            String sourceName = getArguments().getString("name_source");
            // Credentials are parsed from the source name, not the URL. When found, they take the
            // place of the stored login and password, and rows 5 and 6 are locked.
            Pair<String, String> authInfo = HttpUtils.parseCredentials(sourceName);

            String type = "";
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            // The query matches by id only, so it finds the source whatever its type; the type
            // read from the row then selects the config flags.
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE id_source=" + sourceId, null);
            if(cursor.moveToFirst())
            {
                enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                useLogo = cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1;
                // Stored seconds become whole hours, so 9000 shows as 2.
                refreshHours = cursor.getInt(cursor.getColumnIndex("refreshDescription")) / 3600;
                login = authInfo == null ? cursor.getString(cursor.getColumnIndex("login")) : authInfo.first;
                password = authInfo == null ? cursor.getString(cursor.getColumnIndex("password")) : authInfo.second;
                tvgMode = TvgidMode.getInstance(cursor.getString(cursor.getColumnIndex("mode_tvgid")));
                userAgent = StringUtils.normalize(cursor.getString(cursor.getColumnIndex("useragent_items")));
                userAgentFromSource = StringUtils.normalize(cursor.getString(cursor.getColumnIndex("useragent_items_fromsource")));
                type = cursor.getString(cursor.getColumnIndex("type"));
            }
            cursor.close();

            boolean visibleEnable = AppConfig.isOperatorEnableShown();
            boolean enableAllowed = AppConfig.isOperatorEnableAllowed();
            boolean visibleAuth = AppConfig.isOperatorAuthShown();
            // An empty type from a missing row keeps the operator flags.
            if(type.equals("PB"))
            {
                visibleEnable = AppConfig.isBuildEnableShown();
                enableAllowed = AppConfig.isBuildEnableAllowed();
                visibleAuth = AppConfig.isBuildAuthShown();
            }

            // The enable row can be shown but locked; enableAllowed sets both enabled and hasNext.
            if(visibleEnable)
            {
                //source enabled
                actions.add(new GuidedAction.Builder(context)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_playlist_enable_title))
                        .description(enabled ? getString(R.string.on) : getString(R.string.off))
                        .enabled(enableAllowed)
                        .hasNext(enableAllowed)
                        .build());
            }

            //source use logo
            actions.add(new GuidedAction.Builder(context)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_playlist_uselogo_title))
                    .description(useLogo ? getString(R.string.on) : getString(R.string.off))
                    .hasNext(true)
                    .enabled(enabled)
                    .build());

            //source mode TVG-ID
            actions.add(new GuidedAction.Builder(context)
                    .id(3L)
                    .icon(tvgMode.getIconDrawable(context))
                    .title(getResources().getString(R.string.setting_sources_epg_modetvgid_title))
                    .description(tvgMode.getName(context))
                    .hasNext(true)
                    .enabled(enabled)
                    .build());

            //source user agent
            if(AppConfig.isOperatorUserAgentShown())
            {
                // Shown only when operator user agents are enabled in config, including for build
                // sources.
                actions.add(new GuidedAction.Builder(context)
                        .id(7L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_useragent))
                        .title(getResources().getString(R.string.setting_sources_playlist_useragent_title))
                        .description(getUserAgentDescription())
                        .enabled(enabled)
                        .build());
            }

            //source refresh interval
            actions.add(new GuidedAction.Builder(context)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_notearly))
                    .title(getResources().getString(R.string.setting_sources_playlist_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(enabled)
                    .build());

            // The auth group follows the operator or build flag chosen above; the two rows without
            // an id are shown but cannot be clicked.
            if(visibleAuth)
            {
                //Auth
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                //auth type
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(context.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());

                //source login
                actions.add(new GuidedAction.Builder(context)
                        .id(5L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDescription())
                        .enabled(enabled && authInfo == null)
                        .build());

                //source password
                actions.add(new GuidedAction.Builder(context)
                        .id(6L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDescription())
                        .enabled(enabled && authInfo == null)
                        .build());

                //authkey
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }

            return actions;
        }

        /**
         * The rows are built here and built again on each onResume.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            actions.addAll(buildActions());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            // Cleared here, at the start of a visit, so a flag left over from an earlier screen
            // does not trigger checkSource.
            OperatorEditFragment.dirty = false;

            Drawable drawable = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_middleware_operator);
            // The type icon passed in newInstance replaces the default operator icon; if loading
            // it fails, the default stays and the error is printed.
            if(getArguments() != null && getArguments().containsKey("logo_res"))
            {
                try
                {
                    drawable = AppCompatResources.getDrawable(getActivity(), getArguments().getInt("logo_res"));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(getArguments().getString("name_source")
                    , getResources().getString(R.string.setting_sources_playlist_edit_title_description)
                    , getResources().getString(R.string.setting_sources_playlist_title)
                    , drawable);
            return guidance;
        }

        /**
         * Calls checkSource for this source only when an edit set dirty, and clears the flag
         * first.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if(OperatorEditFragment.dirty)
            {
                OperatorEditFragment.dirty = false;

                ChannelListLiveData2.getInstance().checkSource(sourceId);
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            // The header id cast to int is 1, so without this early return a header click would
            // open the enable chooser.
            if(action.getId() == -9223372036854775807L) return; // section header row
            Context context = getActivity();
            // Every write below filters by this int id built into the SQL text. The rows are read
            // again here, so each chooser starts from the stored values.
            int id = (int)getArguments().getLong("id_source");
            String title = ((GuidedStepSupportFragment)this).getGuidanceStylist().getTitleView().getText().toString();
            TvgidMode tvgMode = TvgidMode.getDefault();
            boolean enabled = true;
            boolean useLogo = true;
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE id_source=" + id, null);
            if(cursor.moveToFirst())
            {
                enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                useLogo = cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1;
                tvgMode = TvgidMode.getInstance(cursor.getString(cursor.getColumnIndex("mode_tvgid")));
            }
            cursor.close();

            switch((int)action.getId())
            {
                case 1:
                    ChoiceFragment f = ChoiceFragment.newInstance(title, getResources().getString(R.string.setting_sources_playlist_enable_title)
                            , getResources().getString(R.string.setting_sources_playlist_enable_title_description)
                            , getResources().getString(R.string.setting_sources_playlist_enable_content_description)
                            , R.drawable.ic_guideaction_source_enable, null
                            , enabled, null);
                    // The stored state is captured so the listener writes only when the user picks
                    // a different value.
                    final boolean _enabled = enabled;
                    f.setChoiceListener((which, tag) -> {
                        boolean enabled1 = which == 0;
                        if(_enabled != enabled1)
                        {
                            // The update and the channel reload run on a worker thread; the row
                            // text changes on the UI thread after the write.
                            new Thread(() -> {
                                SQLiteDatabase writableDb = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("enable", enabled1 ? 1 : 0);
                                writableDb.update("sources", values, "id_source=" + id, null);
                                // ChannelListLiveData reloads its channels, and
                                // ChannelListLiveData2 is told the new enabled state of this
                                // source id.
                                ChannelListLiveData.getInstance(getActivity()).loadChannels();

                                ChannelListLiveData2.getInstance().setSourceEnabled(id, enabled1);

                                // If the activity is gone, the database keeps the change but the
                                // row text and needsRefresh are not updated.
                                if(getActivity() != null)
                                    getActivity().runOnUiThread(() -> {
                                        findActionById(1L).setDescription(UiConstants.onOffLabels()[enabled1 ? 0 : 1]);
                                        notifyActionChanged(findActionPositionById(1L));
                                        SourcesSettingsFragment2.needsRefresh = true;
                                    });
                            }).start();
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f);
                    break;

                // The logo flag is written straight from the listener, without a worker thread,
                // and then ChannelListLiveData2 is reloaded.
                case 2:
                    ChoiceFragment f3 = ChoiceFragment.newInstance(title, getResources().getString(R.string.setting_sources_playlist_uselogo_title)
                            , getResources().getString(R.string.setting_sources_playlist_uselogo_title_description)
                            , getResources().getString(R.string.setting_sources_playlist_uselogo_content_description)
                            , R.drawable.ic_guideaction_source_logo, null
                            , useLogo, null);
                    f3.setChoiceListener((which, tag) -> {
                        SQLiteDatabase writableDb = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("isuse_logo", which == 0 ? 1 : 0);
                        writableDb.update("sources", values, "id_source=" + id, null);
                        ChannelListLiveData2.getInstance().reload();
                        SourcesSettingsFragment2.needsRefresh = true;
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f3);
                    break;

                // The new mode is written and the icon changed at once; the mode name shows after
                // onResume rebuilds the rows.
                case 3:
                    ChoiceFragment f4 = ChoiceFragment.newInstance(title, getResources().getString(R.string.setting_sources_epg_modetvgid_title),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_title_description),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_content_description),
                            R.drawable.ic_guideaction_source_tvgid, null, tvgMode.getArrNames(context), null, TvgidMode.getIconsRes(), tvgMode.ordinal(), null);
                    f4.setChoiceListener((which, tag) -> {
                        SQLiteDatabase writableDb = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("mode_tvgid", TvgidMode.getInstanceByIndex(which).getKey());
                        writableDb.update("sources", values, "id_source=" + id, null);
                        ChannelListLiveData2.getInstance().reload();
                        findActionById(3L).setIcon(AppCompatResources.getDrawable(context, TvgidMode.getIconRes(which)));
                        notifyActionChanged(findActionPositionById(3L));
                        SourcesSettingsFragment2.needsRefresh = true;
                    });
                    BaseGuidedFragment.add(getFragmentManager(), f4);
                    break;

                // The dialog starts with the hours shown in row 4 and uses a number keyboard.
                case 4:
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_playlist_refresh_title),
                            context.getString(R.string.setting_sources_playlist_refresh_title_description), "",
                            context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                            findActionById(4L).getDescription().toString(), InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback()
                    {

                        @Override
                        public void submit(String result)
                        {
                            SQLiteDatabase writableDb = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                            try
                            {
                                int refreshHours = Integer.parseInt(result);
                                ContentValues values = new ContentValues();
                                // The same overflow cap as in PlaylistEditFragment: 596523 hours
                                // at most, stored as 2147482800 seconds.
                                values.put("refreshDescription", Math.min(refreshHours, Integer.MAX_VALUE / 3600) * 3600);
                                writableDb.update("sources", values, "id_source=" + id, null);
                                findActionById(4L).setDescription(String.valueOf(refreshHours));
                                notifyActionChanged(findActionPositionById(4L));
                                OperatorEditFragment.dirty = true;
                            }
                            catch(Exception e)
                            {
                                // If parsing fails, the database, the row and dirty are left
                                // unchanged.
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public boolean validate(String result)
                        {
                            return true;
                        }
                        @Override
                        public void onCancel() {}
                    });
                    break;

                case 5:
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_authlogin_title),
                            context.getString(R.string.setting_sources_authlogin_title_description), "",
                            context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                            getLogin(), new DialogHelper.InputCallback()
                    {

                        @Override
                        public void submit(String result)
                        {
                            // An unchanged login skips the write and leaves dirty as it was, so an
                            // empty edit does not cause checkSource.
                            if(TextUtils.equals(getLogin(), result))
                                return;

                            setLogin(result);
                            ContentValues values = new ContentValues();
                            values.put("login", result);
                            SQLiteDatabase writableDb = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                            writableDb.update("sources", values, "id_source=" + id, null);
                            OperatorEditFragment.dirty = true;
                        }

                        @Override
                        public boolean validate(String result) {
                            return true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;

                case 6:
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_authpassword_title),
                            context.getString(R.string.setting_sources_authpassword_title_description), "",
                            context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
                            getPassword(), new DialogHelper.InputCallback()
                    {

                        @Override
                        public void submit(String result)
                        {
                            // An unchanged password skips the write and leaves dirty as it was.
                            if(TextUtils.equals(getPassword(), result))
                                return;

                            setPassword(result);
                            ContentValues values = new ContentValues();
                            values.put("password", result);
                            SQLiteDatabase writableDb = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                            writableDb.update("sources", values, "id_source=" + id, null);
                            OperatorEditFragment.dirty = true;
                        }

                        @Override
                        public boolean validate(String result) {
                            return true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case 7:
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_playlist_useragent_title),
                            context.getString(R.string.setting_sources_playlist_useragent_title_description), getUserAgentDescription(), // hint
                            context.getString(R.string.save), context.getString(R.string.cancel),
                            userAgent, userAgentFromSource,
                            InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_NORMAL,
                            new DialogHelper.InputCallback()
                            {

                                @Override
                                public void submit(String result)
                                {
                                    // A value that differs only in case counts as unchanged and is
                                    // not written.
                                    if(userAgent.equalsIgnoreCase(result))
                                        return;

                                    OperatorEditFragment.this.userAgent = result;
                                    SQLiteDatabase writableDb = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("useragent_items", OperatorEditFragment.this.userAgent);
                                    writableDb.update("sources", values, "id_source=" + id, null);
                                    findActionById(7L).setDescription(getUserAgentDescription());
                                    notifyActionChanged(findActionPositionById(7L));
                                    OperatorEditFragment.dirty = true;
                                }

                                @Override
                                public boolean validate(String result)
                                {
                                    return true;
                                }

                                @Override
                                public void onCancel() {}
                            });
                    break;
            }
        }

        /**
         * Rebuilding from the database on each resume shows values that choice listeners wrote
         * while their screen was on top; the guidance icon is then replaced by the logo URL if one
         * was given.
         */
        @Override
        public void onResume()
        {
            super.onResume();

            setActions(buildActions());
            refreshActions(stepIds);

            String logoUrl = getArguments().getString("logo_url");
            if(!TextUtils.isEmpty(logoUrl))
                ImageLoader.getInstance().load(((GuidedStepSupportFragment)this).getGuidanceStylist().getIconView(), logoUrl);
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_sources_playlist_edit_content_description);
        }
    }

    /**
     * Reorders sortable sources by moving a held row with focus. A click picks a row up or puts it
     * down, each focus move while a row is held swaps it with its neighbour, and the final order
     * is written as priorities in onDestroy.
     */
    public static class SortPlaylistsFragment extends SettingsGuidedFragment {

        public SortPlaylistsFragment()
        {
            new DiffCallback<GuidedAction>() {
                @Override
                public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                    return false;
                }

                @Override
                public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                    return false;
                }

            };
        }

        /**
         * -1 while no row is held; otherwise the id of the row picked up by the last click.
         */
        private long pendingActionId = -1;
        /**
         * Created in onCreateActions and used to post the row redraw after each click.
         */
        private Handler handler;
        /**
         * Redraws the selected row so its checked state shows. It is posted, so it runs after the
         * click handler has returned.
         */
        Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {

                int p = getSelectedActionPosition();
                if(p>-1)
                    notifyActionChanged(p);
            }
        };
        /**
         * Set when a held row is put down; only then does onDestroy write priorities.
         */
        boolean orderChanged;
        /**
         * The position focused before the current focus event. Position 0 is the version row, so 0
         * is treated as 1 and that row is never swapped.
         */
        private int lastPosition = 0;

        /**
         * Lists every source that querySortableSources returns for the three sortable flags, in
         * its order. Row ids are the positive stored id_source, which onDestroy uses to write
         * priorities.
         */
        public List<GuidedAction> buildSortActions() {
            final TvActionsStylist stylist = (TvActionsStylist)getGuidedActionsStylist();
            stylist.setDefaultChevron(9);

            Context context = getActivity();

            List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildVersionAction(context));

            SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
            Cursor cursor = SourceDatabase.querySortableSources(db, AppConfig.isBuildSortable(), AppConfig.isOperatorSortable(), AppConfig.isUserSortable(), "PB", "PO", "P");
            if(cursor.moveToFirst())
            {
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    boolean enabled = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
                    long sourceId = cursor.getLong(cursor.getColumnIndex("id_source"));
                    int id_visual = cursor.getInt(cursor.getColumnIndex("id_visual"));
                    String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));

                    String type = cursor.getString(cursor.getColumnIndex("type"));

                    // The URL description follows the visibility flag of the source's own type; PB
                    // is checked last and overrides the default of the ternary.
                    boolean useDescription = type.equals("PO") ? AppConfig.isOperatorUrlVisible() : AppConfig.isUserUrlVisible();
                    if(type.equals("PB"))
                        useDescription = AppConfig.isBuildUrlVisible();

                    // checkSetId 1 gives the rows a check set, so a held row can show as checked.
                    GuidedAction action1 = new GuidedAction.Builder(context)
                            .id(sourceId)
                            .title(formatTitle(String.valueOf(id_visual), cursor.getString(cursor.getColumnIndex("name"))))
                            .description(useDescription ? cursor.getString(cursor.getColumnIndex("url")) : null)
                            .icon(SourcesSettingsFragment2.getTypeIcon(context, cursor.getString(cursor.getColumnIndex("type")), enabled))
                            .checkSetId(1)
                            .build();
                    actions.add(action1);

                    // Only sources with a logo register one; the others keep the type icon, and
                    // onResume refreshes the registered icons.
                    if(!TextUtils.isEmpty(logoUrl))
                        registerIcon(sourceId, logoUrl, enabled);

                    cursor.moveToNext();
                }
            }
            cursor.close();

            return actions;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState)
        {
            handler = new Handler();

            actions.addAll(buildSortActions());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_playlist_sort_title)
                    , getResources().getString(R.string.setting_sources_playlist_sort_title_description)
                    , getResources().getString(R.string.setting_sources_playlist_title)
                    , AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort));
            return guidance;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // The new order is saved only after a row was put down. Each row's list index becomes
            // its priority; the version row takes index 0, so the sources get 1, 2, 3 and so on
            // from top to bottom.
            if(orderChanged)
            {
                // SAVE to DB
                SQLiteDatabase database = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
                for(Integer i=0; i<getActions().size(); i++)
                {
                    String priority = i.toString();
                    String sql = "UPDATE sources SET priority=? WHERE id_source=?";
                    database.execSQL(sql, new String[]{priority, String.valueOf(getActions().get(i).getId())});
                }

                // Both channel lists reload after all priorities are written, so they pick up the
                // new order.
                ChannelListLiveData.getInstance(getActivity()).loadChannels();
                ChannelListLiveData2.getInstance().reload();
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            // The first click holds the selected row and checks it. The next click lets it go,
            // unchecks it and marks the order as changed, whichever row is then selected.
            if(pendingActionId==-1)
            {
                int selectedPosition = getSelectedActionPosition();
                pendingActionId = getActions().get(selectedPosition).getId();
                action.setChecked(true);
            }
            else
            {
                pendingActionId = -1;
                action.setChecked(false);
                orderChanged = true;
            }

            handler.post(notifyRunnable);

            // Any click flags the list screen, even one that only picks a row up.
            SourcesSettingsFragment2.needsRefresh = true;
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {

            // While a row is held, moving focus from one position to another swaps the two rows.
            // For example, with the held row at 3, moving down to 4 swaps 3 and 4, so the held row
            // follows focus.
            int selectedPosition = getSelectedActionPosition();

            if(lastPosition==0)
                lastPosition=1;

            if(pendingActionId!=-1)
            {
                if(lastPosition!=selectedPosition)
                {
                    List<GuidedAction> actions = getActions();
                    // Swaps in the list getActions returned, which is then passed back through
                    // setActions.
                    Collections.swap(actions, lastPosition, selectedPosition);

                    if((getGuidedActionsStylist() != null) && (getGuidedActionsStylist().getActionsGridView() != null)) {
                        // With no diff callback, setActions replaces the whole list instead of
                        // diffing, so the swapped rows are redrawn in their new places.
                        setActionsDiffCallback(null);
                    }
                    setActions(actions);

                    // The rebuilt list can lose focus, so focus is moved back to the new position
                    // shortly afterwards.
                    scheduleSelectionUpdate();

                    ChannelListLiveData.getInstance(getActivity()).loadChannels();
                }
            }
            // Records the current position so the next focus event can tell where the held row
            // came from.
            lastPosition = selectedPosition;
        }

        @Override
        public void onResume()
        {
            super.onResume();
            refreshIcons();
        }

        /**
         * Any earlier pending message is removed first, so quick moves result in one focus change
         * 200 ms after the last move.
         */
        public void scheduleSelectionUpdate()
        {
            selectHandler.removeMessages(1);
            selectHandler.sendEmptyMessageDelayed(1, 200);
        }

        /**
         * Bound to the looper of the thread that creates the fragment. It moves focus to
         * lastPosition and prints any exception.
         */
        Handler selectHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try
                {
                    setSelectedActionPosition(lastPosition);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }
        });


        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_sources_playlist_sort_content_description);
        }
    }

}
