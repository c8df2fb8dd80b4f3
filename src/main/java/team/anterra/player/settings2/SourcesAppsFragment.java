/*
 * Builds the Leanback settings screens for playlist sources. The top fragment lists operator
 * ("AO") and user ("AU") rows from the sources table plus an internal entry. Nested fragments edit
 * a user source, show an operator source, reorder sources and toggle the internal source.
 * buildActions encodes each row's target in its id: fixed ids near the int maximum for add, sort
 * and internal, positive ids for user sources, negated ids for operator sources, and one shared
 * header id. onGuidedActionClicked decodes these ids to push the matching nested fragment. Nested
 * screens write to the sources table, directly or through AppFilter, and raise the static
 * sourcesChanged flag; the top fragment checks it in onResume to rebuild its list.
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
import android.support.v4.app.FragmentActivity;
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
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.UiConstants;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.drawing.ActionStylist;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgDatabase;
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

public class SourcesAppsFragment extends SettingsGuidedFragment {
    /**
     * Shared by every screen in this file. Nested fragments set it after they change a source, and
     * the top fragment rebuilds its rows in onResume only when it is set, then clears it. onPause
     * also clears it, so the top screen only reacts to changes flagged after it last paused.
     */
    public static boolean sourcesChanged;

    /**
     * One-row screen for the internal source. Row id 1 opens a two-choice dialog, and the answer
     * is stored as the show-app preference in AppPreferences rather than in the sources table.
     */
    public static class InternalSourceFragment extends SettingsGuidedFragment {
        /**
         * Passed to refreshActions on every resume.
         */
        private int[] checkedSetIds = new int[] {1};

        /**
         * The title goes into the fragment arguments, so it survives the fragment being recreated
         * by the framework.
         */
        public static InternalSourceFragment newInstance(String sourceName) {
            InternalSourceFragment f = new InternalSourceFragment();
            Bundle args = new Bundle();
            args.putString("source_name", sourceName);
            f.setArguments(args);
            return f;
        }

        /**
         * The version row comes first, then the enable row with id 1. isInternalSourceEditable
         * controls both whether that row is enabled and whether it shows the next-chevron, so when
         * editing is off the row is visible but cannot be clicked. No description is set here;
         * onResume fills it in from the preference.
         */
        private List<GuidedAction> internalActions() {
            FragmentActivity a = getActivity();

            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildVersionAction(a));

            boolean fenabled = AppConfig.isInternalSourceEditable();

            actions.add(new GuidedAction.Builder(a)
                    .id(1)
                    .icon(AppCompatResources.getDrawable(a, R.drawable.ic_guideaction_source_enable))
                    .title(R.string.setting_sources_app_enable_title)
                    .enabled(fenabled)
                    .hasNext(fenabled)
                    .build());
            return actions;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every resume. It uses index 0 of the on/off label pair when the preference
            // is on and index 1 when it is off. That way a choice made in the ChoiceFragment shows
            // up once that dialog is popped and this screen resumes.
            findActionById(1).setDescription(UiConstants.onOffLabels()[(AppPreferences.isShowApp(getActivity()))?0:1]);
            refreshActions(checkedSetIds);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ((TvActionsStylist)getGuidedActionsStylist()).setDefaultChevron(4);
            actions.addAll(internalActions());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getResources().getString(R.string.setting_sources_app_internal_title),
                    getResources().getString(R.string.setting_sources_app_internal_title_description),
                    getResources().getString(R.string.setting_sources_app_title),
                    AppCompatResources.getDrawable(getActivity(),R.drawable.ic_guideaction_source_apps_internal));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Context c = getActivity();
            // Only row id 1 is handled; clicks on the version row fall through the switch and do
            // nothing.
            switch ((int) action.getId()) {
                case 1:
                    // The dialog opens with the current show-app preference as its initial choice,
                    // and the clicked row's title is reused as its heading.
                    ChoiceFragment choiceShowFragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_sources_app_internal_title),
                            action.getTitle().toString(),
                            getResources().getString(R.string.setting_sources_app_internal_title_description),
                            getResources().getString(R.string.setting_sources_app_internal_content_description),
                            R.drawable.ic_guideaction_source_enable, null,AppPreferences.isShowApp(c),
                            null);
                    choiceShowFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int choice, Bundle data) {
                            // Choice 0 means on, which matches label index 0 in onResume. Raising
                            // sourcesChanged makes the top list rebuild, so its internal-source
                            // icon picks up the new enabled state.
                            AppPreferences.setShowApp(c,choice == 0);
                            sourcesChanged = true;
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), choiceShowFragment);
                    break;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_sources_app_internal_content_description);
        }
    }

    /**
     * Reorders sources with a pick-and-carry gesture. The first click picks up the focused row,
     * each focus move swaps the carried row with the newly focused one, and a second click drops
     * it. The new order reaches the database only when the fragment is destroyed, and only if at
     * least one drop happened.
     */
    public static class UserSourceSortFragment extends SettingsGuidedFragment {
        /**
         * -1 means no row is being carried; otherwise it holds the id of the carried row.
         */
        long selectedId = -1L;
        /**
         * Index of the row that last had focus, which is also where the carried row currently
         * sits. 0 is treated as unset and mapped to 1 on the first focus event.
         */
        int lastPosition = 0;
        /**
         * Set on every drop; it gates the priority rewrite in onDestroy, so picking a row up and
         * never dropping it writes nothing.
         */
        boolean sortChanged;

        // restores the focus after the list was rebuilt by a swap
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // By the time this delayed message runs, onGuidedActionFocused has already updated
                // lastPosition to the carried row's new index, so focus lands back on the moved
                // row.
                setSelectedActionPosition(lastPosition);
                return true;
            }
        });
        public UserSourceSortFragment() {
            super();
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
         * Removing any pending message first makes a burst of quick moves produce a single focus
         * restore, 200 ms after the last swap, instead of one restore per swap.
         */
        public void scheduleSelectionRestore() {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 200);
        }
        /**
         * Builds the version row and then one row per source returned by querySortableSources,
         * filtered by the operator and user sort flags. Each row keeps its raw id_source, not
         * negated as on the top screen, so onDestroy can write priorities by that id. All rows
         * share check set 1, so the carried row is the only one shown as checked. Non-empty logos
         * go to registerIcon; onResume calls refreshIcons.
         */
        public List<GuidedAction> loadUserSources() {
            ((TvActionsStylist)getGuidedActionsStylist()).setDefaultChevron(9);

            FragmentActivity c = getActivity();

            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildVersionAction(c));

            Cursor cursor = SourceDatabase.querySortableSources(SourceDatabase.getInstance(c).getReadableDatabase(), AppConfig.isOperatorSortEnabled(), AppConfig.isUserSortEnabled(), "AO", "AU");
            // On an empty cursor, moveToFirst leaves it after the last row, so isAfterLast is true
            // right away and the loop adds no rows.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                boolean renable = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                long rid = cursor.getLong(cursor.getColumnIndex("id_source"));
                String rlogo = cursor.getString(cursor.getColumnIndex("logo"));
                String rtype = cursor.getString(cursor.getColumnIndex("type"));

                String rname = cursor.getString(cursor.getColumnIndex("name"));
                // Type "AO" uses the operator URL-visibility flag; any other type uses the user
                // flag. When the chosen flag is off, the row has no description.
                boolean fshowurl = (rtype.equals("AO"))?AppConfig.showOperatorSourceUrl():AppConfig.showUserSourceUrl();
                actions.add(
                        new GuidedAction.Builder(c)
                                .checkSetId(1)
                                .id(rid)
                                .icon(sourceIcon(c,false,cursor.getInt(cursor.getColumnIndex("enable"))==1))
                                .title(displayName(c,rname))
                                .description(fshowurl?cursor.getString(cursor.getColumnIndex("url")):null)
                                .editable(false)
                                .build());
                if(!TextUtils.isEmpty(rlogo)) {
                    registerIcon(rid, rlogo, renable);
                }
                cursor.moveToNext();
            }
            cursor.close();

            return actions;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(loadUserSources());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getResources().getString(R.string.setting_sources_app_user_sort_title),
                    getResources().getString(R.string.setting_sources_app_user_sort_title_description),
                    getResources().getString(R.string.setting_sources_app_title),
                    AppCompatResources.getDrawable(getActivity(),R.drawable.ic_guideaction_source_sort));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Writes each row's current list index as its priority. For example, the list
            // [version, B, A] gives B priority 1 and A priority 2. The top list orders by
            // priority, so it shows the same order. AppFilter is refreshed afterwards so it sees
            // the new order.
            if (sortChanged) {
                SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
                for (Integer i = 0; i < getActions().size(); i++) {
                    db.execSQL("UPDATE sources SET priority=? WHERE id_source=?", new String[]{String.valueOf(i), String.valueOf(getActions().get(i).getId())});
                }
                AppFilter.getInstance(getContext()).refresh();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_sources_app_user_sort_content_description);
        }

        @Override
    	public void onGuidedActionClicked(GuidedAction action) {
            // A first click stores the id of the selected row, which is the clicked one, and
            // checks it. A second click drops the carried row, unchecks it and marks the order as
            // changed. sourcesChanged is raised on both clicks, so the top screen rebuilds even
            // when a row is only picked up.
            if (selectedId == -1l) {
                selectedId = getActions().get(getSelectedActionPosition()).getId();
                action.setChecked(true);
            } else {
                selectedId = -1l;
                action.setChecked(false);
                sortChanged = true;
            }
            // Redraws only the clicked row so its check mark updates without rebuilding the list.
            notifyActionChanged(findActionPositionById(action.getId()));
            sourcesChanged = true;
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            // pos is the index of the row that has just received focus.
            int pos = getSelectedActionPosition();

            // Without this mapping, the first swap after opening the screen would use index 0 and
            // move the version row.
            if (lastPosition == 0) {
                lastPosition = 1;
            }

            // While a row is carried, it is swapped with the newly focused row. Example: [version,
            // A, B, C] with A picked at index 1 and focus moved to index 2 gives [version, B, A,
            // C]. lastPosition then becomes 2, and the delayed restore refocuses index 2, where A
            // now sits.
            if (selectedId != -1l && lastPosition!=pos) {
                List<GuidedAction> actions = getActions();
                Collections.swap(actions, lastPosition, pos);
                if (getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null) {
                    // Clearing the diff callback makes setActions replace the list outright rather
                    // than diff it. This is only done once the grid view exists.
                    setActionsDiffCallback(null);
                }
                setActions(actions);
                // The focus restore is delayed so that it runs after the rebuilt list has been
                // laid out.
                scheduleSelectionRestore();
            }
            lastPosition = pos;
        }

        @Override
    	public void onResume() {
            super.onResume();
            // Loads the logos that loadUserSources registered for each row.
            refreshIcons();
        }
    }

    /**
     * Add or edit form for a single user ("AU") source; an id_source of 0 in the arguments means a
     * new source. Form state lives in the fields below and in row descriptions; the name exists
     * only as row 2's description. Nothing is written to the database until Apply (id 10) or
     * Delete (id 11) is clicked.
     */
    public static class SourceEditFragment extends SettingsGuidedFragment {
        private int[] checkedSetIds = new int[] {1};
        /**
         * True while focus is on one of the bottom buttons (10, 11 or 12). It is reset to false
         * whenever the actions are recreated.
         */
        public boolean buttonFocused;

        boolean enabled;
        /**
         * Stored in hours here; the database column holds seconds, so loading divides by 3600 and
         * saving multiplies by 3600.
         */
        Integer refreshHours;
        String url;
        String login;
        String password;
        /**
         * Provisional for a new source: Apply recomputes it with nextSourceId just before
         * inserting.
         */
        Long sourceId;

        /**
         * Reads the arguments on every call, so a new source is still treated as new after
         * sourceId has been assigned.
         */
        private boolean isNewSource() {
            return getArguments().getLong("id_source")==0l;
        }

        /**
         * Resets every form field, then fills it with defaults for a new source or from the
         * matching "AU" row. If that row is missing, the defaults stay. Row ids are 1 enable, 4
         * refresh, 2 name, 3 URL, 7 select file, 8 copy file, 5 login and 6 password. The
         * auth-type and key rows have no id and are always disabled.
         */
        private List<GuidedAction> buildSourceActions() {
            Context activity = getActivity();

            List<GuidedAction> sourceActions = new ArrayList<>();
            sourceActions.add(ApplicationBase.buildVersionAction(activity));
            SQLiteDatabase db = SourceDatabase.getInstance(activity).getReadableDatabase();

            enabled = true;
            sourceId = getArguments().getLong("id_source");
            refreshHours = 0;
            String fname = "";
            url = "";
            login = "";
            password = "";
            boolean canRename = false;

            if(isNewSource()) {
                // The default name is the localized manual label, then " #", then the current
                // count of user sources. For example, with three existing user sources the name
                // ends in " #3".
                sourceId = SourceDatabase.nextSourceId(activity);
                fname = getString(R.string.source_app_manual).concat(" #");
                fname = fname.concat("" + SourceDatabase.countSources(activity, "AU"));
                canRename = false;
            } else {
                Cursor sourcesCursor = db.rawQuery("SELECT * from sources WHERE type=? AND id_source=?",
                        new String[]{"AU", sourceId.toString()});
                if (sourcesCursor.moveToFirst()) {
                    fname = sourcesCursor.getString(sourcesCursor.getColumnIndex("name"));
                    url = sourcesCursor.getString(sourcesCursor.getColumnIndex("url"));
                    login = sourcesCursor.getString(sourcesCursor.getColumnIndex("login"));
                    password = sourcesCursor.getString(sourcesCursor.getColumnIndex("password"));
                    enabled = sourcesCursor.getInt(sourcesCursor.getColumnIndex("enable")) == 1;
                    // Seconds become whole hours by integer division; for example 5400 seconds
                    // shows as 1.
                    refreshHours = sourcesCursor.getInt(sourcesCursor.getColumnIndex("refreshDescription")) / 3600;
                    // Renaming is allowed only when last_modifed is positive. Apply inserts new
                    // sources with last_modifed 0, so a source saved from this form reopens with
                    // its name row disabled while that column stays 0.
                    canRename = sourcesCursor.getLong(sourcesCursor.getColumnIndex("last_modifed")) > 0;
                }
                sourcesCursor.close();
            }
            // For a new source the enable row is always shown and editable; for an existing one,
            // the two user-source switch flags decide.
            boolean showActiveButton = (isNewSource() || AppConfig.showUserSourceSwitch());
            boolean fenabled = (isNewSource() || AppConfig.isUserSourceSwitchEditable());

            if(showActiveButton) {
                sourceActions.add(new GuidedAction.Builder(activity)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_app_enable_title))
                        .description(getString(enabled ? R.string.on : R.string.off))
                        .enabled(fenabled).hasNext(fenabled).build());
            }
            sourceActions.add(new GuidedAction.Builder(activity)
                    .id(4)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_app_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(enabled).build());

            // Non-clickable section header; onGuidedActionClicked ignores its id.
            sourceActions.add(new GuidedAction.Builder(activity)
                    .id(-9223372036854775807L)
                    .title(getString(R.string.setting_datasource_group).toUpperCase()+":").build());

            // The name row is editable only when renaming is allowed and the source is enabled.
            sourceActions.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_name))
                    .title(getResources().getString(R.string.setting_sources_app_name_title))
                    .description(fname)
                    .enabled((canRename && enabled)?true:false).build());

            // getUrlDisplay returns null when URL display is off, so the row then has no
            // description even though url holds a value.
            sourceActions.add(new GuidedAction.Builder(activity)
                    .id(3)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_app_url_title))
                    .description(getUrlDisplay())
                    .enabled(enabled).build());
            sourceActions.add(new GuidedAction.Builder(activity)
                    .id(7)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_file))
                    .title(getResources().getString(R.string.setting_sources_app_sourceselectfile_title))
                    .description(getResources().getString(R.string.setting_sources_app_sourceselectfile_title_description))
                    .enabled(enabled).build());
            sourceActions.add(new GuidedAction.Builder(activity)
                    .id(8)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_file_clone))
                    .title(getResources().getString(R.string.setting_sources_app_sourcecopyfile_title))
                    .description(getResources().getString(R.string.setting_sources_app_sourcecopyfile_title_description))
                    .enabled(enabled).build());
            // The auth block is optional. Without it, rows 5 and 6 do not exist, which is why the
            // enable handler, Apply and updateAuthState all check them for null.
            if(AppConfig.showUserSourceAuth()) {
                sourceActions.add(new GuidedAction.Builder(activity)
                        .id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase()+":").build());
                sourceActions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_type))
                        .title(activity.getString(R.string.setting_sources_authtype_title))
                        .description(activity.getString(R.string.auth_type_base))
                        .enabled(false).build());

                sourceActions.add(new GuidedAction.Builder(activity)
                        .id(5)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDisplay())
                        .enabled(enabled).build());

                sourceActions.add(new GuidedAction.Builder(activity)
                        .id(6)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDisplay())
                        .enabled(enabled).build());
                sourceActions.add(new GuidedAction.Builder(activity)
                        .title(activity.getString(R.string.setting_sources_authkey_title))
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_key))
                        .description(getActivity().getResources().getString((R.string.not_define)))
                        .enabled(false).build());
            }

            return sourceActions;
        }

        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(10)
                    .title(getString(R.string.apply))
                    .build());

            if(!isNewSource()) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(11)
                        .title(getString(R.string.del))
                        .build());
            } else {
                if(UrlUtils.hasClipboardText(getActivity())) {
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(12)
                            .title(getString(R.string.paste))
                            .build());
                }
            }
            if(!isNewSource() && AppConfig.isSourceSavingEnabled() && UrlUtils.isUrl(url)) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(9)
                        .title(getString(R.string.reload))
                        .build());
            }
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // Sets the default chevron style, then gives row 1 and rows 7 and 8 their own chevron
            // styles, before the rows are added.
            TvActionsStylist stylist = ((TvActionsStylist)getGuidedActionsStylist());
            stylist.setDefaultChevron(1);
            stylist.mapChevronToActions(8, new int[]{1});
            stylist.mapChevronToActions(5, new int[]{7,8});
            actions.addAll(buildSourceActions());
            buttonFocused = false;
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            // Tracks whether focus is on a bottom button; all other rows clear the flag.
            buttonFocused = (action.getId()==10 || action.getId()==11 || action.getId()==12);
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            return new ActionStylist();
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Repeats the new-source test: new sources get the fixed "add" title, and existing
            // ones show the name passed in the arguments.
            boolean isNew = getArguments().getLong("id_source")==0l;
            return new GuidanceStylist.Guidance(
                    isNew?getString(R.string.setting_sources_app_user_add_title):getArguments().getString("source_name"),
                    getString(isNew?R.string.setting_sources_app_user_add_title_description:
                            R.string.setting_sources_app_user_edit_title_description),
                    getString(R.string.setting_sources_app_title),
                    AppCompatResources.getDrawable(getActivity(),R.drawable.ic_guideaction_source_apps_manual));
        }

        @Override
        public void onStart() {
            super.onStart();
            // At start, credentials found in the URL can replace the login and password and lock
            // their rows; see updateAuthState for the conditions.
            updateAuthState(false);
            setDescriptionPlain(getString(getArguments().getLong("id_source")==0l?
                    R.string.setting_sources_app_user_add_content_description:
                    R.string.setting_sources_app_user_edit_content_description));
        }

        public static SourceEditFragment newInstance(long id_source, String source_name, String logo) {
            SourceEditFragment f = new SourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", id_source);
            args.putString("source_name", source_name);
            args.putString("logo_url", logo);
            f.setArguments(args);
            return f;
        }

        /**
         * Returns an empty string when the row has no description, so Apply's empty-name check
         * also catches a name that was never set.
         */
        public String getActionText(long actionId) {
            CharSequence description = findActionById(actionId).getDescription();
            return (description != null) ? description.toString():"";
        }

        @Override
    	public void onGuidedActionClicked(GuidedAction action) {
            if (action.getId() == -9223372036854775807L) return; // section header row
            Context a = getActivity();
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
            // The current guidance title becomes the heading of any dialog opened from this form.
            CharSequence guideTitle = getGuidanceStylist().getTitleView().getText();
            // The cast to int keeps only the low 32 bits, and the header id would become 1, the
            // enable row; that is why headers return early above. Every row id handled here fits
            // in an int.
            switch ((int) action.getId()) {
                case 1:
                    ChoiceFragment choiceFragment = ChoiceFragment.newInstance(guideTitle.toString(),
                        getResources().getString(R.string.setting_sources_app_enable_title),
                        getResources().getString(R.string.setting_sources_app_enable_title_description),
                        getResources().getString(R.string.setting_sources_app_enable_content_description),
                        R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    choiceFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int value, Bundle extras) {
                            // Choice 0 means enabled. The rows that depend on the switch are
                            // enabled or disabled to match, and rows 5 and 6 are null-checked
                            // because the auth block may be absent. Row 1's own label is refreshed
                            // from enabled in onResume.
                            enabled = value == 0;
                            findActionById(2).setEnabled(enabled);
                            findActionById(3).setEnabled(enabled);
                            findActionById(4).setEnabled(enabled);
                            if(findActionById(5) != null) findActionById(5).setEnabled(enabled);
                            findActionById(7).setEnabled(enabled);
                            findActionById(8).setEnabled(enabled);
                            if(findActionById(6) != null) findActionById(6).setEnabled(enabled);
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
                    break;
                case 2:
                    // The name is changed only in row 2's description. validate accepts anything,
                    // so an empty name is caught later by Apply.
                    DialogHelper.showInputDialog(a, a.getString(R.string.setting_sources_app_name_title),
                            a.getString(R.string.setting_sources_app_name_title_description),
                            "",
                            a.getResources().getString(R.string.save),
                            a.getResources().getString(R.string.cancel),
                            getActionText(2), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void submit(String value) {
                                    setActionDescription(2, value);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 3:
                    DialogHelper.showInputDialog(a, a.getString(R.string.setting_sources_app_url_title),
                            a.getString(R.string.setting_sources_app_url_title_description),
                            "",
                            a.getResources().getString(R.string.save),
                            a.getResources().getString(R.string.cancel),
                            getUrl(),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    // Input that UrlUtils accepts as neither a URL nor a file gets
                                    // an error toast, and validate returns false for it.
                                    if(!UrlUtils.isValidUrlOrFile(value)) {
                                        ToastUtils.showError(a,R.string.toast_notvalid_urlorfile);
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void submit(String value) {
                                    if(UrlUtils.isUrl(value)) {
                                        StartupChecks.isNetworkAvailable();
                                    }
                                    // setUrl updates the field and row 3. updateAuthState may then
                                    // take credentials out of the new URL, and confirmSave offers
                                    // to queue a save of it, but only when source saving is
                                    // enabled.
                                    setUrl(value);
                                    updateAuthState(true);
                                    confirmSave(url);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 4:
                    DialogHelper.showInputDialog(a, a.getString(R.string.setting_sources_app_refresh_title),
                            a.getString(R.string.setting_sources_app_refresh_title_description),
                            "",
                            a.getResources().getString(R.string.save),
                            a.getResources().getString(R.string.cancel),
                            String.valueOf(refreshHours),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void submit(String value) {
                                    try {
                                        // Input that is not a valid int, such as "99999999999",
                                        // throws and resets the value to 0. Row 4 is then updated
                                        // with the parsed number, not the raw text.
                                        refreshHours = Integer.parseInt(value);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                        refreshHours = 0;
                                    }
                                    setActionDescription(4, String.valueOf(refreshHours));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 5:
                    DialogHelper.showInputDialog(a,
                            a.getResources().getString(R.string.login),
                            a.getResources().getString(R.string.login_description),
                            "",
                            a.getResources().getString(R.string.save),
                            a.getResources().getString(R.string.cancel),
                            getLogin(), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void submit(String value) {
                                    setLogin(value);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 6:
                    DialogHelper.showInputDialog(a,
                            a.getString(R.string.password),
                            a.getString(R.string.password_description),
                            "",
                            a.getResources().getString(R.string.save),
                            a.getResources().getString(R.string.cancel),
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
                                public void onCancel() {

                                }
                            });
                    break;
                case 7:
                    // Opens a file browser filtered to "json" that starts from the current URL.
                    ToastUtils.showWarning(a, R.string.toast_load_from_file);
                    FileBrowserFragment selectFragment = FileBrowserFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_app_sourceselectfile_title),
                            getString(R.string.setting_sources_app_sourceselectfile_title_description),
                            getString(R.string.setting_sources_app_sourceselectfile_content_description),
                            "json",
                            url);
                    selectFragment.setListener(new FileBrowserFragment.FileListener() {
                        @Override
                        public void onEntryClicked(File path, FileBrowser.Entry entry) {
                            // The picked file's full path is the browser's directory, then "/",
                            // then the entry name.
                            String furl = path.toString().concat("/").concat(entry.getName());
                            if(!UrlUtils.isValidFile(furl)) {
                                ToastUtils.showError(a,R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            // The browser is popped before setUrl, so this form is visible again
                            // when row 3 changes.
                            getFragmentManager().popBackStack();
                            setUrl(furl);
                        }

                        @Override
                        public void onEntryChosen(File path, FileBrowser.Entry entry) {

                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), selectFragment);
                    break;
                case 8:
                    // Same browser as row 7 but starting from an empty path. The picked file is
                    // copied to a new name, and the URL then points at the copy, not the original.
                    FileBrowserFragment copyFragment = FileBrowserFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_app_sourcecopyfile_title),
                            getString(R.string.setting_sources_app_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_app_sourcecopyfile_content_description),
                            "json",
                            "");
                    copyFragment.setListener(new FileBrowserFragment.FileListener() {
                        @Override
                        public void onEntryClicked(File path, FileBrowser.Entry entry) {
                            String furl = path.toString().concat("/").concat(entry.getName());
                            if(!UrlUtils.isValidFile(furl)) {
                                ToastUtils.showError(a,R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            getFragmentManager().popBackStack();
                            String fname = entry.getName();
                            File old = new File(path, fname);
                            File q = null;
                            String ext = StringUtils.getExtension(fname);
                            // A "-copy{s}" marker is inserted before the extension. For example,
                            // "list.json" becomes "list-copy{s}.json", and the loop tries
                            // "list-copy1.json", then "list-copy2.json", and so on.
                            String dst_name = fname.replace(".".concat(ext),"-copy{s}"+".".concat(ext));
                            boolean okname = false;
                            Integer seconds = 1;
                            // find the first free "-copyN" name and copy the file there
                            while(!okname) {
                                // Each candidate is resolved through FileStorage. The first name
                                // that does not exist gets the copy, and okname then ends the
                                // loop.
                                q = FileStorage.getFile(dst_name.replace("{s}",seconds.toString()));
                                if(!q.exists()) {
                                    okname = true;
                                    UrlUtils.copyFile(old, q);
                                }
                                seconds++;
                            }
                            if(q!=null) {
                                setUrl(q.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onEntryChosen(File path, FileBrowser.Entry entry) {

                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), copyFragment);
                    break;
                case 9:
                    // Reload offers to queue a save of the URL currently in the form, which may
                    // differ from the stored one.
                    confirmSave(url);
                    break;
                case 10:
                    // The duplicate-URL check in EpgDatabase runs only for new sources; editing an
                    // existing source skips it.
                    boolean urlExist = isNewSource()?EpgDatabase.existsInDatabase(a,getUrl()):false;
                    if(urlExist) {
                        ToastUtils.showError(getActivity(),R.string.source_url_exist);
                        setSelectedActionPosition(findActionPositionById(3));
                        return;
                    }
                    // Checks run in order: duplicate URL, empty name, invalid URL. Each failure
                    // shows a toast, moves focus to the row at fault and returns without writing
                    // anything.
                    if(TextUtils.isEmpty(getActionText(2))) {
                        ToastUtils.showError(getActivity(), R.string.empty_app_name);
                        setSelectedActionPosition(findActionPositionById(2));
                        return;
                    }
                    if(!UrlUtils.isValidUrlOrFile(getUrl())) {
                        ToastUtils.showError(getActivity(),R.string.empty_app_url);
                        setSelectedActionPosition(findActionPositionById(3));
                        return;
                    }
                    // The insert or update runs in a transaction; endTransaction in the finally
                    // block commits only if setTransactionSuccessful was reached.
                    db.beginTransactionNonExclusive();
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("name", getActionText(2));
                        cv.put("url", getUrl());
                        cv.put("enable", enabled);
                        // Hours are clamped before converting to seconds, so the int product
                        // cannot overflow. Integer.MAX_VALUE / 3600 is 596523, so an entry of
                        // 1000000 hours is stored as 596523 × 3600 = 2147482800 seconds.
                        cv.put("refreshDescription", Math.min(refreshHours, Integer.MAX_VALUE / 3600) * 3600);
                        // Credentials are written only when their rows exist. When the auth block
                        // is hidden, an update leaves the stored login and password unchanged.
                        if (findActionById(5) != null) {
                            cv.put("login", getLogin());
                        }
                        if (findActionById(6) != null) {
                            cv.put("password", getPassword());
                        }
                        // A new source gets a fresh id at save time and is marked as a user source
                        // with last_modifed 0. Its priority is the id plus 1000, which places it
                        // after sources whose priorities the sort screen rewrote as small list
                        // indexes.
                        if (isNewSource()) {
                            sourceId = SourceDatabase.nextSourceId(a);
                            cv.put("last_modifed", 0);
                            cv.put("type", "AU");
                            cv.put("id_source", sourceId);
                            cv.put("visible", 1);
                            cv.put("priority", sourceId + 1000l);
                            db.insert("sources", null, cv);
                        } else {
                            // The update is limited to the "AU" row with this id.
                            db.update("sources", cv, "id_source=? AND type=?", new String[]{sourceId.toString(), "AU"});
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        Log.w("ANTERRA:FSourcesApp", "New/update source APP " + sourceId);
                        db.endTransaction();
                        if(UrlUtils.isUrl(getUrl())) {
                            StartupChecks.isNetworkAvailable();
                        }
                    }
                    // Runs only after the transaction has ended without an exception. AppFilter is
                    // told about the source, the top list is flagged for rebuild and the form
                    // closes.
                    AppFilter.getInstance(a).updateSource(sourceId);
                    sourcesChanged = true;
                    getFragmentManager().popBackStack();
                    break;
                case 11:
                    // Deletes the source row and the download_checker rows keyed by its URL in one
                    // transaction, so either both deletes are kept or neither is.
                    db.beginTransactionNonExclusive();
                    try {
                        db.delete("sources", "id_source=? AND type=?", new String[]{sourceId.toString(), "AU"});
                        db.delete("download_checker", "url=?", new String[]{String.valueOf(url)});
                        db.setTransactionSuccessful();
                    } finally {
                        Log.w("ANTERRA:FSourcesApp", "Delete EPG: " + sourceId);
                        db.endTransaction();
                    }
                    sourcesChanged = true;
                    AppFilter.getInstance(a).removeSource(sourceId);
                    getFragmentManager().popBackStack();
                    break;
                case 12:
                    // The clipboard is checked again because its content may have changed since
                    // the Paste button was built.
                    if(UrlUtils.hasClipboardText(a)) {
                        setUrl(UrlUtils.getClipboardText(a));
                    }
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Row 1 exists only when the enable switch is shown. Its label is taken from enabled,
            // so a choice made in the ChoiceFragment appears here after that dialog is popped.
            GuidedAction eaction =  findActionById(1);
            if(eaction != null) {
                eaction.setDescription(UiConstants.onOffLabels()[(enabled) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(1));
            }
            refreshActions(checkedSetIds);
            // The logo URL from the arguments, if any, is loaded into the guidance icon on every
            // resume.
            String logo = getArguments().getString("logo_url");
            if(!TextUtils.isEmpty(logo)) {
                ImageLoader.getInstance().load(this.getGuidanceStylist().getIconView(), logo);
            }
        }

        /**
         * Does nothing if either auth row is missing, or if the login or password is empty.
         * Otherwise, credentials parsed from the URL overwrite both fields and lock their rows;
         * when the URL carries none, the rows are unlocked for editing.
         */
        private void updateAuthState(boolean reset) {
            GuidedAction login = findActionById(5);
            GuidedAction pass = findActionById(6);
            if(login==null || pass==null)
                return;
            if(TextUtils.isEmpty(getLogin()) || TextUtils.isEmpty(getPassword()))
                return;

            Pair<String, String> pair_cred = HttpUtils.parseCredentials(getUrl());
            if (pair_cred!=null) {
                setLogin(pair_cred.first);
                setPassword(pair_cred.second);
                login.setEnabled(false);
                pass.setEnabled(false);
            } else {
                login.setEnabled(true);
                pass.setEnabled(true);
            }
        }

        public String getPassword() {
            return password;
        }

        /**
         * Falls back to the localized "not defined" text when the password is null or empty.
         */
        public String getPasswordDisplay() {
            return (!TextUtils.isEmpty(password))?password: getActivity().getResources().getString((R.string.not_define));
        }

        public String getUrl() {
            return url;
        }

        public String getUrlDisplay() {
            // Returns null while user-source URLs are hidden by configuration; otherwise it gives
            // the URL or the "not defined" text.
            if (!AppConfig.showUserSourceUrl()) return null;
            return (!TextUtils.isEmpty(url))?url: getActivity().getResources().getString((R.string.not_define));
        }

        public String getLogin() {
            return login;
        }

        public String getLoginDisplay() {
            return (!TextUtils.isEmpty(login))?login: getActivity().getResources().getString((R.string.not_define));
        }

        /**
         * Keeps the field and row 5 in step. Row 5 must exist, because findActionById is
         * dereferenced without a check; updateAuthState checks for it before calling.
         */
        public void setLogin(String login) {
            this.login = login;
            findActionById(5).setDescription(getLoginDisplay());
            notifyActionChanged(findActionPositionById(5));
        }

        /**
         * Same as setLogin but for row 6; row 6 must exist.
         */
        public void setPassword(String password) {
            this.password = password;
            findActionById(6).setDescription(getPasswordDisplay());
            notifyActionChanged(findActionPositionById(6));
        }

        /**
         * Row 3 is always built, so this can be called whenever the actions exist.
         */
        public void setUrl(String url) {
            this.url = url;
            findActionById(3).setDescription(getUrlDisplay());
            notifyActionChanged(findActionPositionById(3));
        }

        /**
         * Changes only the row's text and redraws it; no form field is touched, which is how the
         * name is held.
         */
        public void setActionDescription(long actionId, String description) {
            findActionById(actionId).setDescription(description);
            notifyActionChanged(findActionPositionById(actionId));
        }

        /**
         * Returns quietly if the fragment is detached or source saving is off. Otherwise it asks
         * for confirmation and, on confirm, queues SourceSaverWork with the given URL, the current
         * name from row 2 and the JSON type. The name is read before the dialog opens, so later
         * renames do not affect it.
         */
        public void confirmSave(String url) {
            Context c = getActivity();
            if(!isAdded() || c==null)
                return;
            if(!AppConfig.isSourceSavingEnabled())
                return;

            final String name = findActionById(2).getDescription().toString();
            DialogHelper.showDialog(c,
                    c.getResources().getString(R.string.savesource_title),
                    c.getResources().getString(R.string.savesource_title_description),
                    c.getResources().getString(R.string.save),
                    c.getResources().getString(R.string.cancel),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            SourceSaverWork.enqueueSave(url, name, UiConstants.typeJson);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
        }
    }

    /**
     * Mostly read-only view of an operator ("AO") source. Only the enable switch and the
     * credentials can change, and each is written to the database as soon as it is chosen, with no
     * Apply step.
     */
    public static class OperatorSourceFragment extends SettingsGuidedFragment {
        private int[] checkedSetIds = new int[] {1};

        private Long sourceId;
        private boolean enabled;
        private Integer refreshHours;
        String login;
        String password;

        /**
         * Receives the positive id_source, after the top list has undone the negation of the row
         * id. The URL argument is whatever the row's description held.
         */
        public static OperatorSourceFragment newInstance(long sourceId, String name, String url, String logo) {
            OperatorSourceFragment f = new OperatorSourceFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("name", name);
            args.putString("url", url);
            args.putString("logo_url", logo);
            f.setArguments(args);
            return f;
        }

        /**
         * Resets the fields, then reads the enable flag, refresh interval and credentials of the
         * "AO" row with this id. Credentials parsed from the URL argument take the place of the
         * stored ones, and the login and password rows are then locked.
         */
        private List<GuidedAction> buildOperatorActions() {
            Context activity = getActivity();

            List<GuidedAction> sourceActions = new ArrayList<>();
            sourceActions.add(ApplicationBase.buildVersionAction(activity));
            sourceId = getArguments().getLong("id_source");
            enabled = true;
            refreshHours = 0;
            login = "";
            password = "";
            // credentials embedded in the URL take precedence over the stored ones
            Pair<String, String> upair = HttpUtils.parseCredentials(getArguments().getString("url"));
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            // Columns are read by position, so indexes 0 to 3 must follow the order of the select
            // list.
            Cursor cursor = db.rawQuery("SELECT enable, refreshDescription, login, password FROM sources WHERE type='AO' AND id_source=?",
                    new String[]{sourceId.toString()});
            if(cursor.moveToFirst()) {
                enabled = cursor.getInt(0)==1;
                // Seconds become whole hours by integer division, as in the user form.
                refreshHours = cursor.getInt(1) / 3600;
                login = (upair==null)?cursor.getString(2):upair.first;
                password = (upair==null)?cursor.getString(3):upair.second;
            }
            cursor.close();

            boolean showActiveButton = AppConfig.showOperatorSourceSwitch();
            // Controls only whether the enable row can be clicked; unlike the user form, its
            // chevron is not changed here.
            final boolean fenabled = AppConfig.isOperatorSourceSwitchEditable();

            if(showActiveButton) {
                sourceActions.add(new GuidedAction.Builder(activity)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_app_enable_title))
                        .description(getString(enabled ? R.string.on : R.string.off))
                        .enabled(fenabled).build());
            }
            // Display only: the refresh interval of an operator source cannot be edited on this
            // screen.
            sourceActions.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_app_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(false).build());

            if(AppConfig.showOperatorSourceAuth()) {
                sourceActions.add(new GuidedAction.Builder(activity)
                        .id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":").build());

                sourceActions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_type))
                        .title(activity.getString(R.string.setting_sources_authtype_title))
                        .description(activity.getString(R.string.auth_type_base))
                        .enabled(false).build());

                sourceActions.add(new GuidedAction.Builder(activity)
                        .id(3)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDisplay())
                        .enabled(enabled && upair == null).build());

                sourceActions.add(new GuidedAction.Builder(activity)
                        .id(4)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDisplay())
                        .enabled(enabled && upair == null).build());
                sourceActions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_key))
                        .title(activity.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString((R.string.not_define)))
                        .enabled(false).build());
            }
            return sourceActions;
        }

        /**
         * Keeps the field and row 3 in step; row 3 exists only when the auth block is shown.
         */
        public void setLogin(String login) {
            this.login = login;
            findActionById(3).setDescription(getLoginDisplay());
            notifyActionChanged(findActionPositionById(3));
        }

        public String getLogin() {
            return login;
        }

        public String getLoginDisplay() {
            return (!TextUtils.isEmpty(login))?login: getActivity().getResources().getString((R.string.not_define));
        }

        /**
         * Keeps the field and row 4 in step; row 4 exists only when the auth block is shown.
         */
        public void setPassword(String password) {
            this.password = password;
            findActionById(4).setDescription(getPasswordDisplay());
            notifyActionChanged(findActionPositionById(4));
        }

        public String getPassword() {
            return password;
        }

        public String getPasswordDisplay() {
            return (!TextUtils.isEmpty(password))?password: getActivity().getResources().getString((R.string.not_define));
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            TvActionsStylist stylist = ((TvActionsStylist)getGuidedActionsStylist());
            stylist.setDefaultChevron(1);
            // Sets the default chevron style and gives row 1 its own style.
            stylist.mapChevronToActions(0, new int[]{1});
            actions.addAll(buildOperatorActions());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getArguments().getString("name"),
                    getString(R.string.setting_sources_app_operator_edit_title_description),
                    getString(R.string.setting_sources_app_title),
                    AppCompatResources.getDrawable(getActivity(),R.drawable.ic_guideaction_source_apps_cloud));
        }

        @Override
    	public void onGuidedActionClicked(GuidedAction action) {
            // Headers are skipped before the cast to int below, which would otherwise turn the
            // header id into 1, the enable row.
            if (action.getId() == -9223372036854775807L) return; // section header row
            Context a = getActivity();
            switch ((int) action.getId()) {
                case 1:
                    // Snapshot of the enable state at click time. The database is written only
                    // when the choice differs from it. Example: enabled is true (1) and choice 1
                    // gives value 0, which differs, so enable=0 is stored and AppFilter is told.
                    // The enabled field is not changed here; onResume rebuilds it from the
                    // database.
                    Boolean pvalue = new Boolean(enabled);
                    ChoiceFragment choiceFragment = ChoiceFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                            getResources().getString(R.string.setting_sources_app_enable_title),
                            getResources().getString(R.string.setting_sources_app_enable_title_description),
                            getResources().getString(R.string.setting_sources_app_enable_content_description),
                            R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    choiceFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int which, Bundle extras) {
                            int value = (which==0)?1:0;
                            if((pvalue.booleanValue() ? 1 : 0)!=value) {
                                SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("enable",value);
                                db.update("sources", cv,"id_source=? AND type='AO'",new String[]{sourceId.toString()});
                                sourcesChanged = true;
                                AppFilter.getInstance(a).setSourceEnabled(sourceId, value!=0);
                            }
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
                    break;
                case 3:
                    DialogHelper.showInputDialog(a,
                            a.getString(R.string.login),
                            a.getString(R.string.login_description),
                            "",
                            a.getResources().getString(R.string.save),
                            a.getResources().getString(R.string.cancel),
                            getLogin(), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void submit(String value) {
                                    // The row and the database are updated right away on submit.
                                    // An empty login is stored as an empty string.
                                    setLogin(value);
                                    ContentValues cv = new ContentValues();
                                    cv.put("login",value);
                                    SourceDatabase.getInstance(getActivity()).getWritableDatabase().
                                            update("sources", cv,"id_source="+String.valueOf(sourceId),null);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 4:
                    DialogHelper.showInputDialog(a,
                            a.getString(R.string.password),
                            a.getString(R.string.password_description),
                            "",
                            a.getResources().getString(R.string.save),
                            a.getResources().getString(R.string.cancel),
                            getPassword(), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void submit(String value) {
                                    // Same immediate write as the login, for the password column.
                                    setPassword(value);
                                    ContentValues cv = new ContentValues();
                                    cv.put("password",value);
                                    SourceDatabase.getInstance(getActivity()).getWritableDatabase().
                                            update("sources", cv,"id_source="+String.valueOf(sourceId),null);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilds every row from the database on each resume, so an enable change written by
            // the dialog appears when this screen returns.
            setActions(buildOperatorActions());
            refreshActions(checkedSetIds);
            String logo = getArguments().getString("logo_url");
            if(!TextUtils.isEmpty(logo)) {
                ImageLoader.getInstance().load(this.getGuidanceStylist().getIconView(), logo);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_sources_app_operator_edit_content_description);
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
    	// The top list is built by the static buildActions so that onResume can rebuild it the
    	// same way.
    	actions.addAll(buildActions(getActivity()));
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_sources_app_title),
                getResources().getString(R.string.setting_sources_app_title_description),
                getResources().getString(R.string.setting_sources_title),
                AppCompatResources.getDrawable(getActivity(),R.drawable.ic_guideaction_sources_apps));
    }

    /**
     * Row order is version, add, sort, then the operator header and rows, then the user header and
     * rows, then the internal header and row. The add and user rows need user sources to be both
     * enabled and shown. The sort row needs hasSortableSources to find something. Each group
     * header is added only when its query returns at least one row.
     */
    public static List<GuidedAction> buildActions(Context c) {
        List<GuidedAction> actions = new ArrayList<GuidedAction>();

        actions.add(ApplicationBase.buildVersionAction(c));

        SQLiteDatabase db = SourceDatabase.getInstance(c).getReadableDatabase();

        if(AppConfig.isUserSourcesEnabled() && AppConfig.showUserSources()) {
            actions.add(new GuidedAction.Builder(c)
                    .id(2147483646)
                    .icon(AppCompatResources.getDrawable(c, R.drawable.ic_guideaction_source_add))
                    .title(c.getResources().getString(R.string.setting_sources_app_add_title))
                    .description(c.getResources().getString(R.string.setting_sources_app_add_title_description))
                    .editable(false).hasNext(true).build());
        }

        if (SourceDatabase.hasSortableSources(db, AppConfig.isOperatorSourcesEnabled(), AppConfig.isUserSourcesEnabled(), AppConfig.isOperatorSortEnabled(), AppConfig.isUserSortEnabled(), "AO", "AU")) {
            actions.add(new GuidedAction.Builder(c)
                    .id(2147483645)
                    .icon(AppCompatResources.getDrawable(c, R.drawable.ic_guideaction_source_sort))
                    .title(c.getResources().getString(R.string.setting_sources_app_user_sort_title))
                    .description(c.getResources().getString(R.string.setting_sources_app_user_sort_title_description))
                    .editable(false).hasNext(true).build());
        }

        if(AppConfig.isOperatorSourcesEnabled() && AppConfig.showOperatorSources()) {
            // Only rows with isuse=1 are listed, ordered by priority, so the sort screen's writes
            // set the order here.
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority", new String[]{"AO"});
            if (cursor.moveToFirst()) {
                actions.add(new GuidedAction.Builder(c)
                        .id(-9223372036854775807L)
                        .title(c.getResources().getString(R.string.setting_sources_app_operators_group).toUpperCase())
                        .editable(false)
                        .build());

                boolean fenabled = AppConfig.isOperatorSourceEditable();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // operator sources are listed under negated ids
                    GuidedAction.Builder builder = new GuidedAction.Builder(c)
                            .id(-cursor.getLong(cursor.getColumnIndex("id_source")))
                            .icon(sourceIcon(c,true,cursor.getInt(cursor.getColumnIndex("enable"))==1));
                    String rname = cursor.getString(cursor.getColumnIndex("name"));
                    builder.title(displayName(c, rname));
                    // The URL is shown only when configured. The click handler passes this
                    // description on as the operator URL, so when it is hidden
                    // OperatorSourceFragment gets null.
                    builder.description(AppConfig.showOperatorSourceUrl() ? cursor.getString(cursor.getColumnIndex("url")) : null)
                            .enabled(fenabled).hasNext(fenabled);
                    actions.add(builder.build());
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        if(AppConfig.isUserSourcesEnabled() && AppConfig.showUserSources()) {
            // Same query as for operator sources, with the user type code; user rows keep positive
            // ids.
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority", new String[]{"AU"});
            if (cursor.moveToFirst()) {
                actions.add(new GuidedAction.Builder(c)
                        .id(-9223372036854775807L)
                        .title(c.getResources().getString(R.string.setting_sources_app_users_group).toUpperCase())
                        .editable(false)
                        .build());
            }
            if (cursor.moveToFirst()) {
                boolean fenabled = AppConfig.isUserSourceEditable();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GuidedAction.Builder builder = new GuidedAction.Builder(c)
                            .id(cursor.getLong(cursor.getColumnIndex("id_source")))
                            .icon(sourceIcon(c,false,cursor.getInt(cursor.getColumnIndex("enable")) == 1));
                    String rname = cursor.getString(cursor.getColumnIndex("name"));
                    builder.title(displayName(c, rname));
                    builder.description(AppConfig.showUserSourceUrl() ? cursor.getString(cursor.getColumnIndex("url")) : null)
                            .enabled(fenabled).hasNext(fenabled);
                    actions.add(builder.build());
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        if (AppConfig.isInternalSourceEnabled() && AppConfig.showInternalSource()) {
            actions.add(new GuidedAction.Builder(c)
                    .id(-9223372036854775807L)
                    .title(c.getResources().getString(R.string.setting_sources_app_internal_title).toUpperCase())
                    .editable(false)
                    .build());

            boolean fenabled = AppConfig.isInternalSourceEditable();
            // The fixed id routes clicks to InternalSourceFragment, and the icon's enabled state
            // follows the show-app preference.
            actions.add(new GuidedAction.Builder(c)
                    .id(2147483644)
                    .icon(internalIcon(c, AppPreferences.isShowApp(c)))
                    .title(R.string.setting_sources_app_internal_title)
                    .description(c.getResources().getString(R.string.setting_sources_app_internal_title_description))
                    .hasNext(fenabled)
                    .enabled(fenabled)
                    .build());
        }
        return actions;
    }

    static String displayName(Context c, String name) {
        // Returns the stored name unchanged; every source row title in this file goes through it.
        return name;
    }

    /**
     * Picks the cloud drawable for operator sources and the manual drawable for user sources, then
     * passes it through BitmapUtils with the enabled flag so the icon reflects the source's state.
     */
    public static Drawable sourceIcon(Context c, boolean iscloud, boolean enabled) {
        return BitmapUtils.withEnabledState(c, AppCompatResources
                        .getDrawable(c,(iscloud)?R.drawable.ic_guideaction_source_apps_cloud:R.drawable.ic_guideaction_source_apps_manual),
                enabled);
    }

    public static Drawable internalIcon(Context c, boolean enabled) {
        return BitmapUtils.withEnabledState(c, AppCompatResources.getDrawable(c,R.drawable.ic_guideaction_source_apps_internal), enabled);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Headers return before the int cast below, which would turn the header id into 1 and
        // route it as a user source.
        if (action.getId() == -9223372036854775807L) return; // section header row
    	String title = "";
    	String description = "";
        // The fixed ids fit in an int; source ids must fit too, since the cast keeps only the low
        // 32 bits.
        int actionId = (int) action.getId();

        switch (actionId) {
        case 2147483646:
            // An id of 0 opens the edit form in new-source mode, and an empty name and null logo
            // go with it.
            BaseGuidedFragment.add(getFragmentManager(), SourceEditFragment.newInstance(0,"",null));
            break;
        case 2147483645:
            BaseGuidedFragment.add(getFragmentManager(), new UserSourceSortFragment());
            break;
        case 2147483644:
            BaseGuidedFragment.add(getFragmentManager(), InternalSourceFragment.newInstance(action.getTitle().toString()));
            break;
        default:
            if(action.getTitle() != null) title = action.getTitle().toString();
            if(action.getDescription() != null) description = action.getDescription().toString();

            // The sign of the id picks the screen. For example, a user source with id 7 opens
            // SourceEditFragment(7), while an operator row with id -7 opens
            // OperatorSourceFragment(7). The title and description are passed along as the name
            // and URL, and getIconUrl gets the signed row id.
            if(actionId>=0) {
                BaseGuidedFragment.add(getFragmentManager(), SourceEditFragment.newInstance(actionId, title, getIconUrl((long) actionId)));
            } else {
                BaseGuidedFragment.add(getFragmentManager(), OperatorSourceFragment.newInstance(-actionId, title, description, getIconUrl((long) actionId)));
            }
            break;
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
        // The list is rebuilt only when a nested screen flagged a change; clearing the flag
        // afterwards stops repeat rebuilds on later resumes.
        if(sourcesChanged) {
            setActions(buildActions(getActivity()));
        }
        sourcesChanged = false;
    	SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
        // Operator ids are negated in the second SELECT so each result id equals the row id built
        // by buildActions. That lets bindActionIcon find the right row for every non-empty logo.
        Cursor cursor = db.rawQuery("SELECT id_source, logo, enable FROM sources WHERE type=? UNION" +
                        " SELECT -id_source, logo, enable FROM sources WHERE type=?",
                new String[]{"AU", "AO"});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            long id = cursor.getLong(0);
            String logo = cursor.getString(1);
            boolean enabled = cursor.getInt(2)==1;
            if(!TextUtils.isEmpty(logo))
        	    bindActionIcon(id, logo, enabled);
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here means only changes flagged while this screen is paused cause a
        // rebuild on the next resume.
        sourcesChanged = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_sources_app_content_description);
    }
}
