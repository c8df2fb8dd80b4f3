/*
 * Settings screens for the movie sources stored in the sources table, where rows of type "FO" are
 * operator sources and rows of type "F" are user sources. The top list builds one row per source,
 * with the positive id_source for user rows and its negation for operator rows. A click opens
 * SourceEditFragment, OperatorSourceEditFragment or SourceSortFragment. The user editor keeps
 * edits in fields until Apply writes them in one transaction, the operator editor writes each
 * change at once, and the sort screen writes row positions as priorities when it is destroyed.
 * Each of them sets the static sourcesChanged flag, and the list rebuilds its rows in onResume
 * when that flag is set.
 */
package team.anterra.player.settings2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.DiffCallback;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.UiConstants;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.drawing.ActionStylist;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.movie.MovieRepository;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.FileBrowser;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Top-level movie sources list. Rows come from the static buildActions, so the same list is built
 * at creation and again in onResume after another screen has changed the table. Clicks are routed
 * by the sign and value of the row id.
 */
public class MovieSourcesFragment extends SettingsGuidedFragment {
    /**
     * Static, so every instance and every editor sees one flag. The editors and the sort screen
     * set it after changing the table. onResume rebuilds the rows when it is true, and both
     * onPause and onResume clear it. Clearing it in onPause means that only changes made while
     * this screen was paused cause a rebuild.
     */
    public static boolean sourcesChanged;

    /**
     * The rows come out in a fixed order: the version row, then Add, then Sort, then an operator
     * header with its rows, then a user header with its rows. Each group depends on AppConfig
     * switches, so with every switch off only the version row is returned. Header rows share one
     * id, user rows carry id_source, and operator rows carry -id_source.
     */
    public static List<GuidedAction> buildActions(Context context) {
        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildVersionAction(context));
        SourceDatabase database = SourceDatabase.getInstance(context);
        SQLiteDatabase db  = database.getReadableDatabase();

        // Add
        if (AppConfig.isMoviesEnabled() && AppConfig.isMoviesUserEnabled()) {
            // Id 2147483646 is Integer.MAX_VALUE - 1, so the int cast in onGuidedActionClicked
            // keeps it exactly and it lands on its own case. The Sort row below uses MAX_VALUE - 2
            // for the same reason.
            actions.add(new GuidedAction.Builder(context)
                .id(2147483646L)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
                .title(context.getResources().getString(R.string.setting_sources_movies_add_title))
                .description(context.getResources().getString(R.string.setting_sources_movies_add_title_description))
                .editable(false)
                .hasNext(true).build());
        }

        // Sort
        if (SourceDatabase.hasSortableSources(
                db,
                AppConfig.isOperatorsEnabled(),
                AppConfig.isMoviesEnabled(),
                AppConfig.isOperatorSortEnabled(),
                AppConfig.isUserSortEnabled(),
                "FO",
                "F"))
            actions.add(new GuidedAction.Builder(context)
                    .id(2147483645L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_sort))
                    .title(context.getResources().getString(R.string.setting_sources_movies_user_sort_title))
                    .description(context.getResources().getString(R.string.setting_sources_movies_user_sort_title_description))
                    .editable(false)
                    .hasNext(true).build());

        // Operator
        if (AppConfig.isOperatorsEnabled() && AppConfig.isOperatorsAllowed()) {
            // Only rows with isuse=1 are listed, ordered by priority, so the order saved by the
            // sort screen shows up here.
            Cursor e = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority",
                    new String[]{"FO"});
            if (e.moveToFirst()) {
                // -9223372036854775807 is Long.MIN_VALUE + 1. Every header row in these screens
                // uses it, and each click handler returns early on it.
                actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
                    .title(context.getResources().getString(R.string.setting_sources_movies_operators_group).toUpperCase()).editable(false).build());
                // The config flag read here applies to every operator row: when it is false the
                // rows are still shown but are disabled and lose their next arrow, so they cannot
                // be opened.
                boolean opEnabled = AppConfig.isOperatorsDefaultEnabled();
                for (e.moveToFirst(); !e.isAfterLast(); e.moveToNext()) {
                    // The id is negated so that operator rows never share an id with user rows.
                    // Operator source 3 becomes -3 here, and onGuidedActionClicked negates it back
                    // to 3 before it opens the editor.
                    GuidedAction.Builder builder = new GuidedAction.Builder(context)
                        .id(-(e.getLong(e.getColumnIndex("id_source"))))
                        .icon(sourceIcon(context, true, e.getInt(e.getColumnIndex("enable")) == 1));
                    String name = displayName(context, e.getString(e.getColumnIndex("name")));
                    // When the operator URL is hidden the description is null. The click handler
                    // turns a null description into "", and that value is passed on to the
                    // operator editor as its URL.
                    actions.add(builder.title(name)
                            .description(AppConfig.isOperatorUrlVisible() ? e.getString(e.getColumnIndex("url")) : null)
                            .enabled(opEnabled)
                            .hasNext(opEnabled).build());
                }
            }
            // The cursor is closed whether or not it had rows, because the close sits outside the
            // moveToFirst test.
            e.close();
        }

        // User
        if (AppConfig.isMoviesEnabled() && AppConfig.isMoviesUserEnabled()) {
            // Same query as for operators but with type "F". The user group is gated by the same
            // two switches as the Add row.
            Cursor e = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority",
                    new String[]{"F"});
            // The header is added only when at least one user source exists, so an empty group
            // gets no heading.
            if (e.moveToFirst()) {
                actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
                    .title(context.getResources().getString(R.string.setting_sources_movies_users_group).toUpperCase()).editable(false).build());
            }
            if (e.moveToFirst()) {
                // All user rows share this enabled state. When it is false they are listed but
                // cannot be opened.
                boolean userEnabled = AppConfig.isUsersDefaultEnabled();
                for (e.moveToFirst(); !e.isAfterLast(); e.moveToNext()) {
                    // User rows keep the positive id_source, which onGuidedActionClicked passes
                    // straight to SourceEditFragment.
                    GuidedAction.Builder builder = new GuidedAction.Builder(context)
                        .id(e.getLong(e.getColumnIndex("id_source")))
                        .icon(sourceIcon(context, false, e.getInt(e.getColumnIndex("enable")) == 1));
                    String name = displayName(context, e.getString(e.getColumnIndex("name")));
                    actions.add(builder.title(name)
                            .description(AppConfig.isUserUrlVisible() ? e.getString(e.getColumnIndex("url")) : null)
                            .enabled(userEnabled)
                            .hasNext(userEnabled).build());
                }
            }
            e.close();
        }
        return actions;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> dstActions, Bundle savedInstanceState) {
        // The activity is the context for every resource and database lookup in buildActions.
        dstActions.addAll(buildActions(getActivity()));
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
            getResources().getString(R.string.setting_sources_movies_title),
            getResources().getString(R.string.setting_sources_movies_title_description),
            getResources().getString(R.string.setting_sources_title),
            AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_movie));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The return is needed because casting this id to int keeps only the low 32 bits, which
        // equal 1. Without it a header click would reach the default branch and open
        // SourceEditFragment for source 1.
        if (action.getId() == -9223372036854775807L) return; // section header row
        // The cast keeps small signed ids as they are, so operator row -3 stays -3 and user row 3
        // stays 3. Both special row ids fit in an int.
        int id = (int) action.getId();
        // Null titles and descriptions become "". A hidden operator URL therefore reaches the
        // operator editor as an empty string.
        String title = action.getTitle() != null ? action.getTitle().toString() : "";
        String description = action.getDescription() != null ? action.getDescription().toString() : "";
        switch (id) {
            case 2147483646:
                // Source id 0 is how SourceEditFragment tells a new source from an existing one.
                // The logo URL is null, so the editor loads no logo.
                BaseGuidedFragment.add(getFragmentManager(), SourceEditFragment.newInstance(0L, "", null));
                break;
            case 2147483645:
                BaseGuidedFragment.add(getFragmentManager(), new SourceSortFragment());
                break;
            default:
                // The sign of the id picks the editor: zero or more means a user source, a
                // negative id means an operator source.
                if (id >= 0) {
                    BaseGuidedFragment.add(getFragmentManager(),
                        SourceEditFragment.newInstance((long) id, title, getIconUrl((long) id)));
                } else {
                    // -id turns the row id back into the operator's id_source. The row description
                    // is passed as the URL argument, from which the editor parses credentials.
                    // getIconUrl still receives the signed row id.
                    BaseGuidedFragment.add(getFragmentManager(),
                        OperatorSourceEditFragment.newInstance(-id, title, description, getIconUrl((long) id)));
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared as this screen goes to the background, so only changes that editors
        // make after this point trigger a rebuild on return.
        sourcesChanged = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are replaced from the database only when an editor reported a change. Otherwise
        // the existing rows stay as they are.
        if (sourcesChanged) {
            setActions(buildActions(getActivity()));
        }
        sourcesChanged = false;
        SourceDatabase database = SourceDatabase.getInstance(getActivity());
        SQLiteDatabase db = database.getReadableDatabase();
        // The second SELECT negates id_source so that operator ids match the negative row ids
        // built in buildActions. A UNION takes its column names from the first SELECT, so
        // "id_source" resolves for both halves.
        Cursor c = db.rawQuery("SELECT id_source, logo, enable FROM sources WHERE type=? UNION SELECT -id_source, logo, enable FROM sources WHERE type=?",
                new String[]{"F", "FO"});
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            final long id = c.getLong(c.getColumnIndex("id_source"));
            final String logo = c.getString(c.getColumnIndex("logo"));
            final boolean isEnabled = c.getInt(c.getColumnIndex("enable")) == 1;
            // Sources with no logo keep the default drawable set by sourceIcon. Each row with a
            // logo is handed to bindActionIcon under the same id as its row.
            if (!TextUtils.isEmpty(logo)) {
                bindActionIcon(id, logo, isEnabled);
            }
        }
        c.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The content description is set on every start, so it is back in place after returning
        // from an editor.
        setDescriptionRes(R.string.setting_sources_movies_content_description);
    }

    /**
     * One helper serves the list and the sort screen. The operator flag picks the cloud drawable
     * rather than the manual one, and the enabled flag is passed to BitmapUtils.withEnabledState
     * together with it.
     */
    public static Drawable sourceIcon(Context context, boolean isOperator, boolean isEnabled) {
        return BitmapUtils.withEnabledState(
                context,
                AppCompatResources.getDrawable(context,
                (isOperator ? R.drawable.ic_guideaction_source_movie_cloud : R.drawable.ic_guideaction_source_movie_manual)),
            isEnabled);
    }

    // Name shown for a source; currently returned unchanged
    static String displayName(Context context, String name) {
        return name;
    }

    /**
     * Editor for one user ("F") source. The fields hold a working copy that buildActions loads,
     * the dialogs change and Apply (button 10) writes. Row ids: 1 enable, 2 name, 3 URL, 4 refresh
     * hours, 5 login, 6 password, 7 select file, 8 copy file. Button ids: 10 apply, 11 delete, 12
     * paste.
     */
    public static class SourceEditFragment extends SettingsGuidedFragment {
        /**
         * For a new source this holds a provisional id from nextSourceId, and Save asks for a
         * fresh id before inserting.
         */
        Long sourceId;
        boolean enabled;
        /**
         * Kept in hours. The column stores seconds, and the value is divided on load and
         * multiplied on save.
         */
        Integer refreshHours;
        String url;
        String login;
        String password;
        /**
         * True while one of the button rows (10, 11 or 12) has focus. onGuidedActionFocused keeps
         * it current.
         */
        public boolean buttonFocused;
        /**
         * Passed to refreshActions in onResume.
         */
        private int[] checkSetIds = new int[] {1};

        /**
         * Every field is reset and then reloaded from the database, so any unsaved edit would be
         * lost if this ran again. In the shown code it runs only from onCreateActions.
         */
        private List<GuidedAction> buildActions() {
            final Context context = getActivity();
            final List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildVersionAction(context));

            SourceDatabase database = SourceDatabase.getInstance(context);
            SQLiteDatabase db  = database.getReadableDatabase();

            enabled = true;
            // A stored id of 0 means a new source. isNewSource reads the argument rather than this
            // field, because the field is replaced below.
            sourceId = getArguments().getLong("id_source");
            refreshHours = 0;
            url = "";
            login = "";
            password = "";
            String sourceName = "";
            boolean modified = false;

            // Obtain params
            if (isNewSource()) {
                // The default name counts the existing "F" sources. With three user sources, it is
                // the manual-source label followed by " #4".
                sourceId = SourceDatabase.nextSourceId(context);
                sourceName = getString(R.string.source_movies_manual).concat(" #").concat(""+ (SourceDatabase.countSources(context, "F") + 1));
            } else {
                // When no row matches the id and type, the defaults set above stay in place: empty
                // name, URL and credentials, enabled, and 0 hours.
                Cursor c = db.rawQuery("SELECT * from sources WHERE type=? AND id_source=?",
                        new String[]{"F", sourceId.toString()});
                if (c.moveToFirst()) {
                    sourceName = c.getString(c.getColumnIndex("name"));
                    url = c.getString(c.getColumnIndex("url"));
                    login = c.getString(c.getColumnIndex("login"));
                    password = c.getString(c.getColumnIndex("password"));
                    enabled = c.getInt(c.getColumnIndex("enable")) == 1;
                    // Integer division drops partial hours, so 5400 seconds shows as 1 and 1800
                    // seconds shows as 0.
                    refreshHours = c.getInt(c.getColumnIndex("refreshDescription"))/3600;
                    // A positive last_modifed value is what allows the name row to be edited. New
                    // sources are saved with 0, so they keep the name they were created with.
                    modified = c.getLong(c.getColumnIndex("last_modifed")) > 0;
                }
                c.close();
            }

            // Build enabled group
            boolean showEnableToggle = !isNewSource() && !AppConfig.isEnableToggleAllowed() ? false : true;
            // The enable toggle is shown for a new source, or for an existing one when the config
            // allows it. It can be changed only for a new source or when manual edits are allowed.
            boolean userEnabled = isNewSource() || AppConfig.isManualEditAllowed();

            // Enable switch only if allowed, always shown for new sources
            if (showEnableToggle)
                actions.add(new GuidedAction.Builder(context).id(1)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_movies_enable_title))
                        .description(getString(enabled ? R.string.on : R.string.off))
                        .enabled(userEnabled).build());

            // Source name
            actions.add(new GuidedAction.Builder(context).id(2)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_name))
                .title(getResources().getString(R.string.setting_sources_movies_name_title))
                .description(sourceName)
                .enabled(modified && enabled)
                .build());

            // Source URL
            actions.add(new GuidedAction.Builder(context).id(3)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_url))
                .title(getResources().getString(R.string.setting_sources_movies_url_title))
                .description(getUrlDescription())
                .enabled(enabled ? true : false)
                .build());

            // The file-select and file-copy rows follow the enable switch like the URL row, and
            // both lead to a file browser filtered to "json".
            actions.add(new GuidedAction.Builder(context).id(7)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file))
                    .title(getResources().getString(R.string.setting_sources_movies_sourceselectfile_title))
                    .description(getResources().getString(R.string.setting_sources_movies_sourceselectfile_title_description))
                    .enabled(enabled)
                    .build());
            actions.add(new GuidedAction.Builder(context).id(8)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file_clone))
                    .title(getResources().getString(R.string.setting_sources_movies_sourcecopyfile_title))
                    .description(getResources().getString(R.string.setting_sources_movies_sourcecopyfile_title_description))
                    .enabled(enabled)
                    .build());

            // Refresh interval
            actions.add(new GuidedAction.Builder(context).id(4)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_movies_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(enabled ? true : false)
                    .build());

            // Auth info
            if (AppConfig.isAuthGroupVisible()) {
                // The auth rows exist only when this config switch is on. Any code that touches
                // rows 5 or 6 must handle their absence, as updateAuthState and Save do.
                actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                // A fixed, disabled row with no explicit id that only shows the auth type text.
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(context.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());

                // Auth login
                actions.add(new GuidedAction.Builder(context).id(5)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDescription())
                        .enabled(enabled ? true : false)
                        .build());

                // Auth password
                actions.add(new GuidedAction.Builder(context).id(6)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDescription())
                        .enabled(enabled ? true : false)
                        .build());

                // A disabled row that always shows the not-defined text and stores nothing.
                actions.add(new GuidedAction.Builder(context)
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }

            return actions;
        }

        /**
         * Does nothing unless both auth rows exist and the stored login and password are both
         * non-empty. In that case, credentials parsed from the URL replace them and lock both
         * rows. If the URL carries none, both rows are unlocked. It runs on start and after each
         * URL edit.
         */
        private void updateAuthState() {
            final GuidedAction loginAction = findActionById(5);
            final GuidedAction passwordAction = findActionById(6);
            if (loginAction != null && passwordAction != null) {
                if (!TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) {
                    Pair<String, String> credentials = HttpUtils.parseCredentials(getUrl());
                    if (credentials != null) {
                        setLogin(credentials.first);
                        setPassword(credentials.second);
                        loginAction.setEnabled(false);
                        passwordAction.setEnabled(false);
                    } else {
                        loginAction.setEnabled(true);
                        passwordAction.setEnabled(true);
                    }
                }
            }
        }

        /**
         * Reads the argument, not sourceId, because buildActions replaces sourceId with a
         * provisional id for new sources, and a test on the field would then never see 0.
         */
        private boolean isNewSource() {
            return getArguments().getLong("id_source") == 0L;
        }

        /**
         * An id of 0 opens the editor for a new source. logoUrl may be null, in which case
         * onResume loads no logo.
         */
        public static SourceEditFragment newInstance(long id, String sourceName, String logoUrl) {
            SourceEditFragment f = new SourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", id);
            args.putString("source_name", sourceName);
            args.putString("logo_url", logoUrl);
            f.setArguments(args);
            return f;
        }

        /**
         * The row must exist, because the result of findActionById is used without a check. The
         * source name lives only in row 2's description, so Save reads it back through this
         * method.
         */
        public String getDescriptionById(long id) {
            final GuidedAction action = findActionById(id);
            final CharSequence text = action.getDescription();
            return text != null ? text.toString() : "";
        }

        /**
         * Updates the row and tells the list to rebind it at its current position, which makes the
         * new text visible right away.
         */
        public void setDescriptionById(long id, String value) {
            final GuidedAction action = findActionById(id);
            action.setDescription(value);
            notifyActionChanged(findActionPositionById(id));
        }

        /**
         * Stores the login and redraws row 5, so row 5 must exist. updateAuthState calls this only
         * after finding it.
         */
        public void setLogin(String login) {
            this.login = login;
            final GuidedAction action = findActionById(5);
            action.setDescription(getLoginDescription());
            notifyActionChanged(findActionPositionById(5));
        }

        public void setPassword(String password) {
            this.password = password;
            final GuidedAction action = findActionById(6);
            action.setDescription(getPasswordDescription());
            notifyActionChanged(findActionPositionById(6));
        }

        /**
         * Keeps the field and the URL row in step. getUrlDescription may hide the text, but the
         * field always holds the value that Save uses.
         */
        public void setUrl(String url) {
            this.url = url;
            final GuidedAction action = findActionById(3);
            action.setDescription(getUrlDescription());
            notifyActionChanged(findActionPositionById(3));
        }

        public String getLogin() {
            return login;
        }

        /**
         * An empty or null login shows the not-defined text. The field itself is not changed.
         */
        public String getLoginDescription() {
            return !TextUtils.isEmpty(login) ? login : getActivity().getResources().getString(R.string.not_define);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> rawActions, Bundle savedInstanceState) {
            // The cast requires the fragment's actions stylist to be a TvActionsStylist. The
            // stylist is configured before the rows are added.
            final TvActionsStylist stylist = ((TvActionsStylist) getGuidedActionsStylist());
            stylist.setDefaultChevron(1);
            stylist.mapChevronToActions(8, new int[]{1});
            stylist.mapChevronToActions(5, new int[]{7, 8});
            rawActions.addAll(buildActions());
            // A rebuilt action list starts with no button focused.
            buttonFocused = false;
        }

        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // Apply is always present. Delete appears only for an existing source, and Paste only
            // for a new source while the clipboard holds text, so the two never appear together.
            actions.add(new GuidedAction.Builder(getActivity()).id(10).title(getString(R.string.apply)).build());
            if (!isNewSource()) {
                actions.add(new GuidedAction.Builder(getActivity()).id(11).title(getString(R.string.del)).build());
            } else if (UrlUtils.hasClipboardText(getActivity())) {
                actions.add(new GuidedAction.Builder(getActivity()).id(12).title(getString(R.string.paste)).build());
            }
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            // The button column uses its own stylist, separate from the TvActionsStylist used for
            // the rows.
            return new ActionStylist();
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Same test as isNewSource. An existing source is titled with the name passed to
            // newInstance, not the name read from the database.
            boolean newSource = getArguments().getLong("id_source") == 0L;
            return new GuidanceStylist.Guidance(
                newSource ? getString(R.string.setting_sources_movies_user_add_title) : getArguments().getString("source_name"),
                getString(newSource ? R.string.setting_sources_movies_user_add_title_description : R.string.setting_sources_movies_user_edit_title_description),
                getString(R.string.setting_sources_movies_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_movie_manual));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Needed because the int cast of the header id is 1, which would otherwise open the
            // enable chooser.
            if (action.getId() == -9223372036854775807L) return; // section header row
            final Context context = getActivity();
            final SourceDatabase database = SourceDatabase.getInstance(getActivity());
            // A writable database is opened on every click, though only the Save and Delete cases
            // use it.
            final SQLiteDatabase db = database.getWritableDatabase();
            // The current guidance title is handed on to the chooser and the file browsers as
            // their breadcrumb text.
            final String activityTitle = getGuidanceStylist().getTitleView().getText().toString();
            switch ((int) action.getId()) {
                case 1:
                    // The chooser opens with the current value of the enabled field. Choosing does
                    // not write to the database; the value is stored on Apply.
                    ChoiceFragment enableFragment =  ChoiceFragment.newInstance(activityTitle,
                    getResources().getString(R.string.setting_sources_movies_enable_title),
                    getResources().getString(R.string.setting_sources_movies_enable_title_description),
                    getResources().getString(R.string.setting_sources_movies_enable_content_description),
                    R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    enableFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int choice, Bundle args) {
                        // Choice 0 means on. Rows 2, 3, 4, 7 and 8 always exist and are toggled
                        // directly, while rows 5 and 6 are null-checked because the auth group is
                        // optional. From here on, the name row follows the switch alone, without
                        // the last_modifed test used in buildActions.
                        enabled = choice == 0;
                        findActionById(2).setEnabled(enabled);
                        findActionById(3).setEnabled(enabled);
                        findActionById(4).setEnabled(enabled);
                        if (findActionById(5) != null) {
                            findActionById(5).setEnabled(enabled);
                        }
                        findActionById(7).setEnabled(enabled);
                        findActionById(8).setEnabled(enabled);
                        if (findActionById(6) != null) {
                            findActionById(6).setEnabled(enabled);
                        }
                    }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), enableFragment);
                    break;
                case 2:
                    // The dialog starts from the name row's current text, and a submitted value
                    // becomes that row's description.
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_movies_name_title),
                        context.getString(R.string.setting_sources_movies_name_title_description), "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                        getDescriptionById(2), new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        // Any name is accepted here. An empty name is rejected only when Save
                        // runs.
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        setDescriptionById(2, value);
                    }

                    @Override
                    public void onCancel() {}
                    });
                    break;
                case 3:
                    // The URL dialog uses a URI keyboard without suggestions and starts from the
                    // stored URL, even when the row hides it.
                    DialogHelper.showInputDialog(context,
                    context.getString(R.string.setting_sources_movies_url_title),
                    context.getString(R.string.setting_sources_movies_url_title_description), "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    getUrl(),
                    InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_URI |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        // A value that is neither a valid URL nor a valid file shows an error
                        // toast and is reported as not valid.
                        if (!UrlUtils.isValidUrlOrFile(value)) {
                            ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        // For values that UrlUtils.isUrl accepts, a network check runs before the
                        // value is stored.
                        if (UrlUtils.isUrl(value)) {
                            StartupChecks.isNetworkAvailable();
                        }
                        setUrl(value);
                        // Runs after setUrl so that credentials embedded in the new URL are parsed
                        // from it.
                        updateAuthState();
                    }

                    @Override
                    public void onCancel() {}
                    });
                    break;
                case 4:
                    // A number keyboard is used and the dialog starts from the current hour count.
                    DialogHelper.showInputDialog(context,
                    context.getString(R.string.setting_sources_movies_refresh_title),
                        context.getString(R.string.setting_sources_movies_refresh_title_description), "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    String.valueOf(refreshHours),
                    InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        int refreshTime;
                        try {
                            // Input that does not parse, such as "" or "3000000000" (beyond int
                            // range), is logged and stored as 0 hours.
                            refreshTime = Integer.parseInt(value);
                        } catch(Exception e) {
                            e.printStackTrace();
                            refreshTime = 0;
                        }
                        // The field stays in hours. Save multiplies it by 3600.
                        refreshHours = refreshTime;
                        setDescriptionById(4, String.valueOf(refreshHours));
                    }

                    @Override
                    public void onCancel() {}
                    });
                        break;
                case 5:
                    // The login is only held in the field until Save writes it.
                    DialogHelper.showInputDialog(context,
                        context.getString(R.string.login),
                        context.getString(R.string.login_description), "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                        getLogin(), new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        // setLogin redraws row 5, which exists because this case is reached from a
                        // click on row 5.
                        setLogin(value);
                    }

                    @Override
                    public void onCancel() {}
                    });
                    break;
                case 6:
                    // Like the login dialog, this only changes the field until Save writes it.
                    DialogHelper.showInputDialog(context,
                        context.getString(R.string.password),
                        context.getString(R.string.password_description), "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                        getPassword(), new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {
                        return true;
                    }

                    @Override
                    public void submit(String value) {
                        setPassword(value);
                    }

                    @Override
                    public void onCancel() {}
                    });
                    break;
                case 7:
                    // The warning toast appears before the file browser opens.
                    ToastUtils.showWarning(context, R.string.toast_load_from_file);
                    // The browser lists "json" files and is given the current URL as its starting
                    // value.
                    FileBrowserFragment fragment = FileBrowserFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_movies_sourceselectfile_title),
                            getString(R.string.setting_sources_movies_sourceselectfile_title_description),
                            getString(R.string.setting_sources_movies_sourceselectfile_content_description),
                            "json", url);
                    fragment.setListener(new FileBrowserFragment.FileListener() {
                        @Override
                        public void onEntryClicked(File directory, FileBrowser.Entry entry) {
                            // The path is the directory joined with the entry name by "/", so
                            // list.json in /sdcard/Movies becomes /sdcard/Movies/list.json.
                            final String filePath = directory.toString() + "/" + entry.getName();
                            if (!UrlUtils.isValidFile(filePath)) {
                                ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            // The browser is popped before the URL row is updated, so the editor
                            // shows the new URL when it comes back.
                            getFragmentManager().popBackStack();
                            setUrl(filePath);
                        }

                        @Override
                        public void onEntryChosen(File directory, FileBrowser.Entry entry) {}
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                case 8:
                    // Unlike the select browser, this one starts from an empty path.
                    FileBrowserFragment fileClone =FileBrowserFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_movies_sourcecopyfile_title),
                            getString(R.string.setting_sources_movies_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_movies_sourcecopyfile_content_description),
                            "json", "");
                    fileClone.setListener(new FileBrowserFragment.FileListener() {
                        @Override
                        public void onEntryChosen(File directory, FileBrowser.Entry entry) {
                            // Only a click on an entry makes a copy. Choosing an entry does
                            // nothing.
                            return;
                        }

                        @Override
                        public void onEntryClicked(File directory, FileBrowser.Entry entry) {
                            final String filePath = directory.toString() + "/" + entry.getName();
                            if (!UrlUtils.isValidFile(filePath)) {
                                ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            getFragmentManager().popBackStack();
                            final String srcPath = entry.getName();
                            final File srcFile = new File(directory, srcPath);
                            final String ext = StringUtils.getExtension(srcPath);
                            // The extension with its dot is replaced by a copy marker, so
                            // "movies.json" becomes "movies-copy{s}.json", and {s} is later filled
                            // with a number.
                            final String dstPath = srcPath.replace(".".concat(ext), "-copy{s}.".concat(ext));
                            boolean hasFile = true;
                            File dstFile = null;
                            Integer i = 1;
                            // Numbers are tried from 1 upward. The first name that does not exist
                            // in FileStorage receives the copy, and the loop ends after that
                            // attempt. If movies-copy1.json and movies-copy2.json exist, the copy
                            // goes to movies-copy3.json.
                            while (hasFile) {
                                dstFile = FileStorage.getFile(dstPath.replace("{s}", i.toString()));
                                hasFile = dstFile.exists();

                                if (!hasFile) {
                                    UrlUtils.copyFile(srcFile, dstFile);
                                }
                                i++;
                            }
                            // The source is pointed at the copy's absolute path, not at the file
                            // that was picked.
                            if (dstFile != null) {
                                setUrl(dstFile.getAbsolutePath());
                            }
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), fileClone);
                    break;
                case 10: // Save
                    // Checks run in order (a new source's URL already stored, empty name,
                    // invalid URL), and the first failure selects the row of the failing field.
                    if (isNewSource() && SourceDatabase.matchesSource(context, "F", "FO", getUrl())) {
                        ToastUtils.showError(getActivity(), R.string.source_url_exist);
                        setSelectedActionPosition(findActionPositionById(3));
                    } else if (TextUtils.isEmpty(getDescriptionById(2))) {
                        ToastUtils.showError(getActivity(), R.string.empty_movies_name);
                        setSelectedActionPosition(findActionPositionById(2));
                    } else if (!UrlUtils.isValidUrlOrFile(getUrl())) {
                        ToastUtils.showError(getActivity(), R.string.empty_movies_url);
                        setSelectedActionPosition(findActionPositionById(3));
                    } else {
                        // All writes for one save share a transaction, so the row is inserted or
                        // updated as a whole.
                        db.beginTransactionNonExclusive();
                        try {
                            ContentValues values = new ContentValues();
                            values.put("name", getDescriptionById(2));
                            values.put("url", getUrl());
                            // The boolean is stored as the enable column that the lists compare
                            // with 1.
                            values.put("enable", enabled);
                            // The hours are converted back to seconds, so 2 is stored as 7200.
                            // Values above 596523 hours are capped so the int does not wrap.
                            values.put("refreshDescription", Math.min(refreshHours, Integer.MAX_VALUE / 3600) * 3600);
                            // Login and password are written only when their rows exist. Otherwise
                            // they are left out of the values, and an update keeps the stored
                            // ones.
                            if (findActionById(5) != null) {
                                values.put("login", getLogin());
                            }
                            if (findActionById(6) != null) {
                                values.put("password", getPassword());
                            }

                            if (isNewSource()) {
                                // A fresh id is taken at save time rather than reusing the
                                // provisional one from buildActions.
                                sourceId = SourceDatabase.nextSourceId(context);
                                // Because last_modifed starts at 0, the name row of this source is
                                // disabled when it is opened again.
                                values.put("last_modifed", 0);
                                values.put("type", "F");
                                values.put("id_source", sourceId);
                                values.put("visible", 1);
                                // Id 7 gets priority 1007, which is larger than any list position
                                // the sort screen writes for fewer than 1000 rows, so new sources
                                // sort after already sorted ones.
                                values.put("priority", sourceId + 1000L);
                                db.insert("sources", null, values);
                            } else {
                                // The update matches both id and type "F", so an operator row with
                                // the same id_source is not touched.
                                db.update(
                                    "sources",
                                    values,
                                    "id_source=? AND type=?",
                                    new String[]{sourceId.toString(), "F"});
                            }
                            // If any step above throws, this line is skipped and endTransaction in
                            // the finally block rolls the writes back, and the exception then
                            // skips the steps after the block.
                            db.setTransactionSuccessful();
                        } finally {
                            // The log line is written even when the transaction failed.
                            Log.w("TVAPP:FSourcesMovies", "New/update source Movies "+sourceId);
                            db.endTransaction();
                            if (UrlUtils.isUrl(getUrl())) {
                                StartupChecks.isNetworkAvailable();
                            }
                        }
                        // The repository is told only after the transaction has ended.
                        MovieRepository.getInstance(context).onSourceUpdated(sourceId);
                        MovieSourcesFragment.sourcesChanged = true;
                        // When the editor is the only entry, there is nothing to pop and the
                        // activity is finished instead.
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStack();
                        } else {
                            getActivity().finish();
                        }
                    }
                    break;
                case 11: // Delete
                    // The source row and any download_checker rows for its URL are removed
                    // together. String.valueOf turns a null URL into the text "null".
                    db.beginTransactionNonExclusive();
                    try {
                        db.delete("sources", "id_source=? AND type=?",
                            new String[]{sourceId.toString(), "F"});
                        db.delete("download_checker", "url=?", new String[]{String.valueOf(url)});
                        db.setTransactionSuccessful();
                    }
                    finally {
                        Log.w("TVAPP:FSourcesMovies", "Delete Movies: "+sourceId);
                        db.endTransaction();
                    }
                    // The list is flagged for a rebuild and the repository is told, and then the
                    // editor closes.
                    MovieSourcesFragment.sourcesChanged = true;
                    MovieRepository.getInstance(context).onSourceRemoved(sourceId);
                    getFragmentManager().popBackStack();
                    break;
                case 12: // Paste
                    // The clipboard is checked again because its contents may have changed since
                    // the Paste button was built.
                    if (UrlUtils.hasClipboardText(context)) {
                        setUrl(UrlUtils.getClipboardText(context));
                    }
                    break;
            }
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            final long id = action.getId();
            // Only the three button ids count. Every other row clears the flag.
            buttonFocused = id == 10 || id == 11 || id == 12;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            final GuidedAction enableAction = findActionById(1);
            if (enableAction != null) {
                // Index 0 of the labels is on and 1 is off. The text is refreshed here because the
                // chooser may have changed the enabled field while this screen was hidden.
                enableAction.setDescription(UiConstants.onOffLabels()[enabled ? 0 : 1]);
                notifyActionChanged(findActionPositionById(1));
            }
            // Called on every resume with checkSetIds.
            refreshActions(checkSetIds);
            final String logoUrl = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(logoUrl)) {
                // Only runs when newInstance received a logo URL, which the Add path never passes.
                ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), logoUrl);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs before the description is set, so URL credentials can lock the auth rows as
            // soon as the screen starts.
            updateAuthState();
            setDescriptionPlain(getString(getArguments().getLong("id_source") == 0L ?
                    R.string.setting_sources_movies_user_add_content_description :
                    R.string.setting_sources_movies_user_edit_content_description));
        }

        public String getPassword() {
            return password;
        }

        public String getPasswordDescription() {
            return !TextUtils.isEmpty(password) ? password : getActivity().getResources().getString(R.string.not_define);
        }

        public String getUrl() {
            return url;
        }

        public String getUrlDescription() {
            // Returns null when user URLs are hidden, so the URL row shows no description.
            // Otherwise an empty URL shows the not-defined text.
            return !AppConfig.isUserUrlVisible() ? null :
                    !TextUtils.isEmpty(url) ? url : getActivity().getResources().getString(R.string.not_define);
        }
    }

    /**
     * Editor for one operator ("FO") source. Unlike the user editor there is no Apply: the enable
     * choice, login and password are each written to the database as soon as they are chosen. Row
     * ids: 1 enable, 2 refresh (read-only), 3 login, 4 password.
     */
    public static class OperatorSourceEditFragment extends SettingsGuidedFragment {
        private Long sourceId;
        private boolean enabled;
        private Integer refreshHours;
        String login;
        String password;
        private int[] checkSetIds = new int[] {1};

        private List<GuidedAction> buildActions() {
            final Context context = getActivity();
            final List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildVersionAction(context));

            sourceId = getArguments().getLong("id_source");
            enabled = true;
            refreshHours = 0;
            login = "";
            password = "";

            // Credentials come from the URL argument, which is the list row's description and
            // therefore empty when operator URLs are hidden.
            Pair<String, String> credentials = HttpUtils.parseCredentials(getArguments().getString("url"));
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            // The row is looked up by the positive id_source and type "FO". If none is found, the
            // defaults above remain.
            Cursor c = db.rawQuery("SELECT * FROM sources WHERE type=? AND id_source=?",
                new String[]{"FO", sourceId.toString()});
            if (c.moveToFirst()) {
                enabled = c.getInt(c.getColumnIndex("enable")) == 1;
                // Stored seconds become whole hours, so 7200 shows as 2.
                refreshHours = c.getInt(c.getColumnIndex("refreshDescription"))/3600;
                // Credentials embedded in the URL take precedence over stored ones
                login = credentials != null ? credentials.first : c.getString(c.getColumnIndex("login"));
                password = credentials != null ? credentials.second : c.getString(c.getColumnIndex("password"));
            }
            c.close();

            // Build enabled group
            boolean enableVisible = AppConfig.isOperatorEnableVisible();
            // Whether the enable row can be used depends only on the config, not on the source's
            // own state.
            boolean userEnabled = AppConfig.isOperatorEditAllowed();

            // Enable switch only if visible
            if (enableVisible)
                actions.add(new GuidedAction.Builder(context).id(1)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                    .title(getResources().getString(R.string.setting_sources_movies_enable_title))
                    .description(getString(enabled ? R.string.on : R.string.off))
                    .hasNext(userEnabled)
                    .enabled(userEnabled).build());

            // Refresh interval (read-only)
            actions.add(new GuidedAction.Builder(context).id(2)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                .title(getResources().getString(R.string.setting_sources_movies_refresh_title))
                .description(refreshHours.toString())
                .enabled(false)
                .build());

            // Auth info
            if (AppConfig.isOperatorAuthVisible()) {
                actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
                    .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                    .build());

                actions.add(new GuidedAction.Builder(context)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                    .title(context.getString(R.string.setting_sources_authtype_title))
                    .description(context.getString(R.string.auth_type_base))
                    .enabled(false)
                    .build());

                // Auth login
                actions.add(new GuidedAction.Builder(context).id(3)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                    .title(getResources().getString(R.string.setting_sources_authlogin_title))
                    .description(getLoginDescription())
                    .enabled(enabled && credentials == null ? true : false).build());

                // Auth password
                actions.add(new GuidedAction.Builder(context).id(4)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                    .title(getResources().getString(R.string.setting_sources_authpassword_title))
                    .description(getPasswordDescription())
                    .enabled(enabled && credentials == null ? true : false).build());

                actions.add(new GuidedAction.Builder(context)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                    .title(context.getString(R.string.setting_sources_authkey_title))
                    .description(getActivity().getResources().getString(R.string.not_define))
                    .enabled(false).build());
            }
            // onResume calls this on every resume, so the rows always reflect the database.
            return actions;
        }

        /**
         * id must be the positive id_source. MovieSourcesFragment negates the row id before
         * calling this.
         */
        public static OperatorSourceEditFragment newInstance(long id, String sourceName, String sourceURL, String logoUrl) {
            OperatorSourceEditFragment f = new OperatorSourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", id);
            args.putString("name", sourceName);
            args.putString("url", sourceURL);
            args.putString("logo_url", logoUrl);
            f.setArguments(args);
            return f;
        }

        public void setLogin(String login) {
            this.login = login;
            final GuidedAction action = findActionById(3);
            action.setDescription(getLoginDescription());
            notifyActionChanged(findActionPositionById(3));
        }

        public void setPassword(String password) {
            this.password = password;
            final GuidedAction action = findActionById(4);
            action.setDescription(getPasswordDescription());
            notifyActionChanged(findActionPositionById(4));
        }

        public String getLogin() {
            return login;
        }

        public String getLoginDescription() {
            return !TextUtils.isEmpty(login) ? login : getActivity().getResources().getString(R.string.not_define);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> rawActions, Bundle savedInstanceState) {
            final TvActionsStylist stylist = ((TvActionsStylist) getGuidedActionsStylist());
            stylist.setDefaultChevron(1);
            // The stylist is configured before the rows are added, as in the user editor.
            stylist.mapChevronToActions(0, new int[]{1});
            rawActions.addAll(buildActions());
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The title is the source name from the arguments.
            return new GuidanceStylist.Guidance(
                getArguments().getString("name"),
                getString(R.string.setting_sources_movies_operator_edit_title_description),
                getString(R.string.setting_sources_movies_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_movie_cloud));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // As in the other editors, the int cast of the header id is 1, which would otherwise
            // open the enable chooser.
            if (action.getId() == -9223372036854775807L) return; // section header row
            final Context context = getActivity();

            int id = (int)action.getId();
            switch (id) {
                case 1:
                    // Enabled switch
                    final Boolean wasEnabled = new Boolean(enabled);
                    // wasEnabled keeps the state from before the chooser opened. The chooser
                    // writes to the database only when the choice differs from it.
                    ChoiceFragment choice =  ChoiceFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                        getResources().getString(R.string.setting_sources_movies_enable_title),
                        getResources().getString(R.string.setting_sources_movies_enable_title_description),
                        getResources().getString(R.string.setting_sources_movies_enable_content_description),
                        R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    choice.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int choice, Bundle args) {
                            // This local shadows the field, which stays unchanged. onResume
                            // rebuilds the rows from the database, and that is how the new value
                            // reaches the screen.
                            final boolean enabled = choice == 0;
                            if (wasEnabled != enabled) {
                                final SourceDatabase database = SourceDatabase.getInstance(getActivity());
                                final SQLiteDatabase db = database.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("enable", enabled ? 1 : 0);
                                // Written at once, matching the operator row by id and type.
                                db.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "FO"});
                                MovieSourcesFragment.sourcesChanged = true;
                                // The flag and the repository are both updated so that the list
                                // and the loaded movies follow the change.
                                MovieRepository.getInstance(context).setSourceEnabled(sourceId, enabled);
                            }
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), choice);
                    break;
                case 3:
                // A login entered here is shown at once and stored right away, with no separate
                // save step.
                DialogHelper.showInputDialog(context,
                    context.getResources().getString(R.string.login),
                    context.getResources().getString(R.string.login_description), "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    getLogin(), new DialogHelper.InputCallback() {
                        @Override
                        public boolean validate(String value) {
                            return true;
                        }

                        @Override
                        public void submit(String value) {
                            setLogin(value);
                            ContentValues values = new ContentValues();
                            values.put("login", value);
                            final SourceDatabase database = SourceDatabase.getInstance(getActivity());
                            final SQLiteDatabase db = database.getWritableDatabase();
                            // The new value is written to the row with this id_source as soon as
                            // it is submitted.
                            db.update("sources", values, "id_source="+sourceId, null);
                        }

                        @Override
                        public void onCancel() {}
                    });
                    break;
                case 4:
                // Mirrors the login case for the password.
                DialogHelper.showInputDialog(context,
                    context.getString(R.string.password),
                    context.getString(R.string.password_description), "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    getPassword(), new DialogHelper.InputCallback() {
                        @Override
                        public boolean validate(String value) {
                            return true;
                        }

                        @Override
                        public void submit(String value) {
                            setPassword(value);
                            ContentValues values = new ContentValues();
                            values.put("password", value);
                            final SourceDatabase database = SourceDatabase.getInstance(getActivity());
                            final SQLiteDatabase db = database.getWritableDatabase();
                            // Stored immediately, like the login.
                            db.update("sources", values, "id_source="+sourceId, null);
                        }
                        @Override
                        public void onCancel() {}
                    });
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The rows are rebuilt from the database on every resume, which picks up an enable
            // change made through the chooser.
            setActions(buildActions());
            refreshActions(checkSetIds);
            final String logoUrl = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), logoUrl);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The content description is set again on each start.
            setDescriptionRes(R.string.setting_sources_movies_operator_edit_content_description);
        }

        public String getPassword() {
            return password;
        }

        public String getPasswordDescription() {
            return !TextUtils.isEmpty(password) ? password : getActivity().getResources().getString(R.string.not_define);
        }
    }

    /**
     * Reorders sources by pick and move. A first click picks the focused row, moving focus swaps
     * it along the list, and a second click drops it. The final list positions are written as
     * priorities when the fragment is destroyed.
     */
    public static class SourceSortFragment extends SettingsGuidedFragment {
        /**
         * -1 means no row is picked. Otherwise this holds the picked row's id.
         */
        long selectedId = -1;
        /**
         * The position that focus last left. onGuidedActionFocused swaps the rows at this position
         * and the newly focused one.
         */
        int lastPosition = 0;
        /**
         * Set only when a picked row is dropped. onDestroy writes priorities only when it is true.
         */
        boolean sortChanged;
        /**
         * Each message puts the selection back on lastPosition after the list has been replaced by
         * setActions.
         */
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                setSelectedActionPosition(lastPosition);
                return true;
            }
        });

        public SourceSortFragment() {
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
         * Rows are built from querySortableSources. Every row uses checkSetId 1 and the raw
         * id_source as its id, without negating operators, which matches the id_source lookup in
         * onDestroy.
         */
        public List<GuidedAction> buildSortedActions() {
            ((TvActionsStylist)getGuidedActionsStylist()).setDefaultChevron(9);

            final Context context = getActivity();
            SourceDatabase database = SourceDatabase.getInstance(context);
            SQLiteDatabase db  = database.getReadableDatabase();
            final List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildVersionAction(context));

            Cursor c = SourceDatabase.querySortableSources(
                db,
                AppConfig.isOperatorSortEnabled(),
                AppConfig.isUserSortEnabled(),
                "FO",
                "F");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                boolean enabled = c.getInt(c.getColumnIndex("enable")) == 1;
                final long id = c.getLong(c.getColumnIndex("id_source"));
                final String logo = c.getString(c.getColumnIndex("logo"));
                // Whether the URL is shown depends on the row type: operator rows follow the
                // operator switch, all others the user switch.
                boolean isUrlVisible = c.getString(c.getColumnIndex("type")).equals("FO") ?
                    AppConfig.isOperatorUrlVisible() : AppConfig.isUserUrlVisible();
                actions.add(new GuidedAction.Builder(context)
                    .checkSetId(1)
                    .id(id)
                    .icon(MovieSourcesFragment.sourceIcon(context, c.getString(c.getColumnIndex("type")).equals("FO"), enabled))
                    .title(displayName(context, c.getString(c.getColumnIndex("name"))))
                    .description(isUrlVisible ? c.getString(c.getColumnIndex("url")) : null)
                    .build());
                // Every row's logo and enabled state are registered, and refreshIcons uses them in
                // onResume.
                registerIcon(id, logo, enabled);
            }
            c.close();

            return actions;
        }

        /**
         * Removing pending messages first means a quick run of moves restores the selection only
         * once, 200 ms after the last move.
         */
        public void scheduleReorder() {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 200);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // The rows are built once at creation. Reordering changes this list in place.
            actions.addAll(buildSortedActions());
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_sources_movies_user_sort_title),
                getResources().getString(R.string.setting_sources_movies_user_sort_title_description),
                getResources().getString(R.string.setting_sources_movies_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Nothing is written unless at least one pick was dropped. Swaps made while a row is
            // still picked are lost if the screen closes first.
            if (sortChanged) {
                final SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
                // Each row's index becomes the priority of the source whose id_source equals the
                // row id. The version row sits at index 0, so the sources get 1, 2, 3 and so on.
                for (Integer i = 0; i < getActions().size(); i++) {
                    GuidedAction action = getActions().get(i);
                    db.execSQL("UPDATE sources SET priority=? WHERE id_source=?", new String[]{String.valueOf(i), String.valueOf(action.getId())});
                }
                // The repository is refreshed once, after all the updates.
                MovieRepository.getInstance(getContext()).refresh();
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            if (selectedId == -1) {
                // The picked id comes from the selected position, not from the clicked action.
                selectedId = getActions().get(getSelectedActionPosition()).getId();
                action.setChecked(true);
            } else {
                selectedId = -1;
                action.setChecked(false);
                // Dropping a row unchecks it and marks the order as changed.
                sortChanged = true;
            }
            notifyActionChanged(findActionPositionById(action.getId()));
            // The list is flagged on every pick and drop, even though priorities are written only
            // later.
            MovieSourcesFragment.sourcesChanged = true;
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            // The newly focused position is compared with the position focus came from.
            final int position = getSelectedActionPosition();
            // A stored 0 becomes 1, so the first move swaps from the first source row rather than
            // the version row at index 0.
            if (lastPosition == 0) {
                // Skip initial position
                lastPosition = 1;
            }
            // Rows swap only while one is picked and focus has moved. With the row at 2 picked,
            // moving down to 3 swaps positions 2 and 3, so the picked row moves with the focus.
            if (selectedId != -1 && lastPosition != position) {
                final List<GuidedAction> actions = getActions();
                Collections.swap(actions, lastPosition, position);

                // Without a diff callback the swapped list is rebound in full
                if (getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null) {
                    // With the diff callback cleared, setActions rebinds the whole swapped list.
                    setActionsDiffCallback(null);
                }
                setActions(actions);
                // The selection is put back on the moved row after the rebind.
                scheduleReorder();
            }
            // The position is recorded whether or not a swap happened, so the next move starts
            // from here.
            lastPosition = position;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The icons registered in buildSortedActions are refreshed on every resume.
            refreshIcons();
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_sources_movies_user_sort_content_description);
        }
    }
}
