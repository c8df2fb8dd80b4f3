/*
 * Presents the data sources stored in the "sources" table as a leanback settings list and opens a
 * sub-screen for whichever row is clicked. The top-level list holds an add entry, a sort entry,
 * operator sources (type "DO", shown with negated ids) and user sources (type "D", positive ids).
 * OperatorEditFragment writes each change to the database at once. SourceEditFragment keeps edits
 * in its fields and row descriptions until Apply writes them in one transaction. SortFragment
 * reorders rows as focus moves and writes priorities when it is destroyed. Child screens set the
 * static sourcesChanged flag after writing, and the parent rebuilds its list from the database on
 * its next resume while the flag is set.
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
import android.support.v4.app.FragmentManager;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.UiConstants;
import team.anterra.player.drawing.ActionStylist;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.pages.DealRepository;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.FileBrowser;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.SourceSaverWork;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Top-level screen. Its action ids encode the target: 2147483646 opens the add screen, 2147483645
 * opens sorting, a negative id is a negated operator source id, and any other id is a user source
 * id.
 */
public class SourcesPagesFragment extends SettingsGuidedFragment {
    /**
     * Shared across all instances. OperatorEditFragment, SortFragment and SourceEditFragment set
     * it after they change sources. The parent's onResume rebuilds its rows only when it is set,
     * and onPause and onResume both clear it, so only changes made after the parent was left
     * trigger a rebuild.
     */
    public static boolean sourcesChanged;

    /**
     * Edit screen for one operator source, that is, a "DO" row whose positive id arrives in the
     * "id_source" argument. The enable toggle, login and password are each written to the database
     * as soon as the user confirms them, and every onResume rebuilds the rows from the database.
     */
    public static class OperatorEditFragment extends SettingsGuidedFragment {

        /**
         * Id list handed to refreshActions on every resume.
         */
        private int[] checkedIds = {1};
        /**
         * Loaded from the row's enable column. The choice listener does not update it; the next
         * rebuild rereads it from the database.
         */
        private boolean enabled;
        /**
         * Whole hours from refreshDescription, which holds seconds (7200 gives 2). It is shown on
         * a disabled row, so this screen cannot change it.
         */
        private Integer refreshMinutes;
        /**
         * Positive operator id taken from the arguments. It is bound as text in every query and
         * update that targets this row.
         */
        private Long sourceId;
        /**
         * Values shown on the credential rows. When the "url" argument carries credentials, those
         * replace the database values for display.
         */
        String login, password;

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final TvActionsStylist actionsStylist;
            actionsStylist = (TvActionsStylist) getGuidedActionsStylist();
            actionsStylist.setDefaultChevron(1);
            actionsStylist.mapChevronToActions(0, new int[]{1});

            actions.addAll(buildOperatorActions());
        }

        /**
         * Builds the rows from a fresh database read and resets the fields first, so values from
         * an earlier build never leak into this one. Called from onCreateActions and again from
         * every onResume.
         */
        private List<GuidedAction> buildOperatorActions(){
            final Context context = getActivity();
            List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildVersionAction(context));

            // Get source
            sourceId = getArguments().getLong("id_source");
            // Defaults used when no matching row exists: enabled, zero hours, no credentials.
            enabled = true; refreshMinutes = 0; login = ""; password = "";
            final SQLiteDatabase sq = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            // Restricting the match to type "DO" keeps a user source that happens to share the
            // same id_source from being read here.
            final Cursor cSources = sq.rawQuery("SELECT * FROM sources WHERE type=? AND id_source=?",  new String[] {"DO", sourceId.toString()});

            String argsUrl = getArguments().getString("url");
            // Credentials embedded in the URL argument. When this is non-null, they take
            // precedence over the database columns and the login and password rows are locked.
            Pair<String,String> credentials = HttpUtils.parseCredentials(argsUrl);
            // Only the first matching row is read; with no row, the defaults above stay in place.
            if (cSources.moveToFirst()) {
                enabled = cSources.getInt(cSources.getColumnIndex("enable")) == 1;
                // Integer division truncates: 5400 seconds shows as 1.
                refreshMinutes = cSources.getInt(cSources.getColumnIndex("refreshDescription")) / 3600;

                // Display auth from original url if exists, but not db
                login = credentials != null ? credentials.first :  cSources.getString(cSources.getColumnIndex("login"));
                password = credentials != null ? credentials.second : cSources.getString(cSources.getColumnIndex("password"));
            }
            // Closed before any rows are built, since only the copied field values are needed
            // afterwards.
            cSources.close();

            // Two separate switches apply here. The enable row appears only when toggling is
            // allowed, and it is clickable and shows a chevron only when editing is also allowed.
            boolean enableSource = AppConfig.canToggleOperator();
            boolean editSource = AppConfig.canEditOperator();

            // Id 1 routes clicks to case 1 of onGuidedActionClicked.
            if (enableSource) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_pages_enable_title))
                        .description(getString(enabled ? R.string.on : R.string.off))
                        .enabled(editSource)
                        .hasNext(editSource)
                        .build());
            }

            // Id 2 is never clickable, which is why onGuidedActionClicked has no case for it.
            actions.add(new GuidedAction.Builder(context)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_pages_refresh_title))
                    .description(refreshMinutes.toString())
                    .enabled(false)
                    .build());

            // The whole credentials group, ids 3 and 4 included, exists only with operator auth.
            // setLogin and setPassword are reached only from clicks on those rows, so the rows
            // they look up exist whenever they run.
            if (AppConfig.hasOperatorAuth()) {
                // Header rows share the id -9223372036854775807, which is Long.MIN_VALUE + 1.
                // Click handlers test for it before any int cast.
                actions.add(new GuidedAction.Builder(context)
                                .id(-9223372036854775807L) //Group name
                                .title(getString(R.string.setting_auth_group).toUpperCase()+":")
                                .build());

                // Informational row with no id set. It is always disabled, so it never reaches the
                // click switch.
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(context.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());

                // Editable only while the source is enabled and the URL carries no credentials,
                // because URL credentials would override whatever is typed.
                actions.add(new GuidedAction.Builder(context)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(context,R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginOrDefault())
                        .enabled(enabled && credentials == null)
                        .build());

                actions.add(new GuidedAction.Builder(context)
                        .id(4L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordOrDefault())
                        .enabled(enabled && credentials == null)
                        .build());
                // Fixed text on a disabled row.
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }

            return actions;
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The title comes from the "name" argument supplied by the parent's row title.
            return new GuidanceStylist.Guidance(getArguments().getString("name"), // Source name
                    getString(R.string.setting_sources_pages_operator_edit_title_description),
                    getString(R.string.setting_sources_pages_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_pages_cloud));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Required before the int cast below. (int) of -9223372036854775807 keeps only the low
            // 32 bits, which equal 1, so without this check a header click would open the enable
            // choice of case 1.
            if (action.getId() == -9223372036854775807L) return; // section header row
            final Context context = getActivity();

            // The ids used on this screen are all small, so the int cast keeps them unchanged.
            switch ((int) action.getId()) {
                case 1: {
                    // Snapshot of the state at click time. The listener compares against it so
                    // that the database is written only on a real change.
                    final Boolean wasEnabled = new Boolean(this.enabled);

                    // The current state is passed in as the preselected choice. The listener
                    // treats option 0 as on.
                    ChoiceFragment choiceFragment = ChoiceFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getResources().getString(R.string.setting_sources_pages_enable_title),
                            getResources().getString(R.string.setting_sources_pages_enable_title_description),
                            getResources().getString(R.string.setting_sources_pages_enable_content_description),
                            R.drawable.ic_guideaction_source_enable,
                            null,
                            enabled,
                            null);
                    choiceFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int optionNo, Bundle selectedExtras) {
                            // Option 0 means enabled; any other option means disabled.
                            boolean newState = optionNo == 0;
                            // Choosing the state that is already set does nothing, so there is no
                            // write, no flag and no repository call.
                            if (wasEnabled != newState) {
                                final SQLiteDatabase sq = SourceDatabase.getInstance(getActivity()).getWritableDatabase();

                                final ContentValues updateCv = new ContentValues();
                                // Stored as 1 or 0 to match the enable == 1 test used when rows
                                // are read.
                                updateCv.put("enable", newState ? 1 : 0);
                                // The update is keyed on both id and type "DO", so a user source
                                // with the same id is left untouched.
                                sq.update("sources", updateCv, "id_source=? AND type=?",
                                        new String[] { sourceId.toString(), "DO" });

                                // Makes the parent list rebuild on its next resume so the row icon
                                // reflects the new state.
                                SourcesPagesFragment.sourcesChanged = true;
                                // The repository is told after the write, so it sees the updated
                                // row.
                                DealRepository.getInstance(context).onSourceToggled(sourceId, newState);
                            }
                        }
                    });
                    // This fragment's onResume runs again after the choice screen closes, and that
                    // rebuild shows the new state.
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
                    break;
                }

                // Login edit. Any input is accepted, including empty, which then displays as the
                // not-defined text.
                case 3: {
                    DialogHelper.showInputDialog(context,
                            context.getResources().getString(R.string.login),
                            context.getResources().getString(R.string.login_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }
                                @Override
                                public void submit(String input) {
                                    // Updates the field and the row text first, then persists. The
                                    // screen and the database change together on submit.
                                    setLogin(input);
                                    final ContentValues updateCv = new ContentValues();
                                    updateCv.put("login", input);
                                    final SQLiteDatabase sq = SourceDatabase.getInstance(getActivity()).getWritableDatabase();

                                    // Writes only the login column of this operator row.
                                    sq.update("sources", updateCv, "id_source=? AND type=?",
                                            new String[] { sourceId.toString(), "DO" });
                                }

                                @Override
                                public void onCancel() {}
                            });
                    break;
                }

                // Password edit. It mirrors the login case and writes the password column
                // immediately on submit.
                case 4: {
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.password),
                            context.getString(R.string.password_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getPassword(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }
                                @Override
                                public void submit(String input) {
                                    // Refreshes the row display before the database write.
                                    setPassword(input);
                                    final ContentValues updateCv = new ContentValues();
                                    updateCv.put("password", input);
                                    final SQLiteDatabase sq = SourceDatabase.getInstance(getActivity()).getWritableDatabase();

                                    // Writes only the password column of this operator row.
                                    sq.update("sources", updateCv, "id_source=? AND type=?",
                                            new String[] { sourceId.toString(), "DO" });
                                }

                                @Override
                                public void onCancel() {}
                            });
                    break;
                }

            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilds from the database so that changes made in the choice screen, which this
            // listener never copies into the fields, appear on return.
            setActions(buildOperatorActions());

            // Runs after the rows are replaced, so it applies to the new list.
            refreshActions(checkedIds);

            // Loads a logo into the guidance icon only when one was supplied. Otherwise the
            // drawable set in onCreateGuidance stays.
            String logoUrl = getArguments().getString("logo_url");
            if(!TextUtils.isEmpty(logoUrl)) {
                ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), logoUrl);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Set in onStart, before onResume rebuilds the rows.
            setDescriptionRes(R.string.setting_sources_pages_operator_edit_content_description);
        }


        /**
         * Changes the field and redraws row 3. That row exists only with operator auth; this
         * method is called only from that row's dialog.
         */
        public void setLogin(String login) {
            this.login = login;
            findActionById(3L).setDescription(getLoginOrDefault());
            notifyActionChanged(findActionPositionById(3L));
        }

        /**
         * Raw value, possibly empty, used to prefill the password dialog.
         */
        public String getPassword() {
            return password;
        }

        /**
         * Raw value, possibly empty, used to prefill the login dialog.
         */
        public String getLogin() {
            return login;
        }


        /**
         * Changes the field and redraws row 4, the password row.
         */
        public void setPassword(String password) {
            this.password = password; findActionById(4L).setDescription(getPasswordOrDefault());
            notifyActionChanged(findActionPositionById(4L));
        }
        
        
        /**
         * Empty or null shows the not-defined text instead of a blank description.
         */
        public String getPasswordOrDefault() {
            return TextUtils.isEmpty(password) ? getActivity().getResources().getString(R.string.not_define) : password;
        }

        /**
         * Empty or null shows the not-defined text instead of a blank description.
         */
        public String getLoginOrDefault() {
            return TextUtils.isEmpty(login) ? getActivity().getResources().getString(R.string.not_define) : login;
        }


        /**
         * Expects the positive id; the parent negates its row id before calling. The parent passes
         * the row description as url, which holds the source URL only when operator URLs are
         * shown, and otherwise an empty string.
         */
        public static OperatorEditFragment newInstance(long sourceId, String name, String url, String logoUrl) {
            OperatorEditFragment fragment = new OperatorEditFragment();
            Bundle extras = new Bundle();
            extras.putLong("id_source", sourceId);
            extras.putString("name", name);
            extras.putString("url", url);
            extras.putString("logo_url", logoUrl);
            fragment.setArguments(extras);
            return fragment;
        }

    }

    /**
     * Reorder screen. The first click picks a row, moving focus drags the picked row along by
     * swapping neighbours, and a second click drops it. On destroy, each source's list index is
     * written as its priority.
     */
    public static class SortFragment extends SettingsGuidedFragment {
        /**
         * -1 means nothing is picked. Otherwise it holds the id of the row being dragged.
         */
        long pickedId = -1;
        /**
         * Position focused at the previous focus event. 0 is promoted to 1 because index 0 is the
         * version row added first by buildSortActions.
         */
        int pickedPosition = 0;
        /**
         * Set when a picked row is dropped. Only then does onDestroy write priorities.
         */
        boolean orderChanged;
        /**
         * Maps each source row to its type ("DO" or "D") for the priority update. Identity keys
         * keep an operator row and a user row separate even when they share an id_source. Rows
         * without an entry, such as the version row, are skipped on save.
         */
        Map<GuidedAction, String> actionTypes = new IdentityHashMap<>();

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
        }

        public SortFragment() {}
        /**
         * Builds one row per sortable source, in the order returned by querySortableSources, after
         * the version row. Ids here are not negated, unlike the parent list.
         */
        public List<GuidedAction> buildSortActions(){
            ((TvActionsStylist)getGuidedActionsStylist()).setDefaultChevron(9);
            final FragmentActivity context = getActivity();

            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildVersionAction(context));

            final SQLiteDatabase sq = SourceDatabase.getInstance(context).getReadableDatabase();

            // Which source kinds appear depends on the operator and user visibility switches.
            final Cursor cSources = SourceDatabase.querySortableSources(sq, AppConfig.showOperatorSources(), AppConfig.showUserSources(), "DO", "D");

            for (cSources.moveToFirst(); !cSources.isAfterLast(); cSources.moveToNext()) {
                // Each row is read fresh from the cursor; its icon reflects the stored enable
                // flag.
                boolean enabled = (cSources.getInt(cSources.getColumnIndex("enable")) == 1);
                long sourceId = cSources.getLong(cSources.getColumnIndex("id_source"));
                String logoUrl = cSources.getString(cSources.getColumnIndex("logo"));
                // The URL is shown under a row only when the switch for that row's type allows it.
                boolean showUrl = cSources.getString(cSources.getColumnIndex("type")).equals("DO") ?
                        AppConfig.showOperatorUrl() : AppConfig.showUserUrl();

                // All source rows share one check set, so the checked mark identifies the picked
                // row.
                GuidedAction action = new GuidedAction.Builder(context)
                        .checkSetId(1)
                        .id(sourceId)
                        .icon(sourceIcon(context, false, enabled))
                        .title(displayName(context, cSources.getString(cSources.getColumnIndex("name"))))
                        .description(showUrl ? cSources.getString(cSources.getColumnIndex("url")) : null)
                        .build();

                actions.add(action);
                // Records the type needed later to target the right database row when priorities
                // are saved.
                actionTypes.put(action, cSources.getString(cSources.getColumnIndex("type")));
                // Hands the logo URL and enable state to registerIcon under this row's id;
                // refreshIcons runs on resume.
                registerIcon(Long.valueOf(sourceId), logoUrl, enabled);

            }
            cSources.close();

            return actions;
        }

        /**
         * Despite the name, the handler only restores the selection when this message arrives;
         * nothing is saved here.
         */
        private static final int MSG_SORT_SAVE = 1;

        /**
         * Any message moves the selection back to pickedPosition, which by the time it runs holds
         * the position the dragged row was swapped into.
         */
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                setSelectedActionPosition(pickedPosition);
                return true;
            }
        });

        /**
         * Reports every pair of rows as different items with different contents.
         */
        DiffCallback<GuidedAction> diffCallback = new DiffCallback<GuidedAction>(){
            @Override
            public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                return false;
            }
        };

        /**
         * Debounces selection restoring. Each call cancels the pending message and posts a new one
         * 200 ms later, so a burst of focus moves produces a single restore after the last one.
         */
        public void scheduleOrderSave() {
            handler.removeMessages(MSG_SORT_SAVE);
            handler.sendEmptyMessageDelayed(MSG_SORT_SAVE, 200);
        }

        /**
         * Writes the final order once, when the screen is gone. The priority is the row's index in
         * the action list; with rows [version, A, B, C], A gets 1, B 2 and C 3. The repository is
         * refreshed afterwards so it reads the new order.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (orderChanged) {
                SQLiteDatabase sq = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
                for (Integer idx = 0; idx < getActions().size(); idx++) {
                    GuidedAction action = getActions().get(idx);
                    // Null for the version row, and for any row not created from the database, so
                    // those are skipped.
                    String type = actionTypes.get(action);
                    if (type == null) {
                        continue;
                    }
                    // Keyed on id and type, so an operator row and a user row with the same id
                    // each get their own priority.
                    sq.execSQL("UPDATE sources SET priority=? WHERE id_source=? AND type=?", new String[] {
                            String.valueOf(idx),
                            String.valueOf(action.getId()),
                            type
                    });
                }

                DealRepository.getInstance(getContext()).refresh();
            }
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(buildSortActions());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_pages_user_sort_title),
                    getResources().getString(R.string.setting_sources_pages_user_sort_title_description),
                    getResources().getString(R.string.setting_sources_pages_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort));
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            int currentPosition = getSelectedActionPosition();
            // The first focus event finds the initial 0. Treating it as 1 keeps the swap from ever
            // using the version row's slot as its source.
            if (pickedPosition == 0) { pickedPosition = 1; }

            if (pickedId != -1 && pickedPosition != currentPosition) {
                final List<GuidedAction> actions = getActions();

                // Mutates the list returned by getActions in place; setActions below then
                // publishes that reordered list.
                Collections.swap(actions, pickedPosition, currentPosition);

                if (getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null) {
                    // Clearing the diff callback makes setActions rebind the whole list instead of
                    // diffing old and new rows.
                    setActionsDiffCallback(null);
                }

                // Rebinding the list can move the selection, which is why the restore is scheduled
                // next.
                setActions(actions);

                // restore the selection once the list is rebuilt
                scheduleOrderSave();
            }
            // Remembered for the next focus event and for the delayed selection restore.
            pickedPosition = currentPosition;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            if (pickedId == -1) {
                pickedId = getActions().get(getSelectedActionPosition()).getId();
                action.setChecked(true);
            } else {
                pickedId = -1;
                action.setChecked(false);
                orderChanged = true;
            }
            // Redraws only the clicked row so its check mark updates.
            notifyActionChanged(findActionPositionById(action.getId()));

            // Set on every click, pick included, so the parent list reloads its order on resume
            // even if only a pick happened.
            SourcesPagesFragment.sourcesChanged = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reapplies the icons registered while the rows were built.
            refreshIcons();
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_sources_pages_user_sort_content_description);
        }
    }

    /**
     * Add-or-edit screen for a user source (type "D"); an id_source argument of 0 means a new
     * source. Edits stay in fields and row descriptions until Apply (button 10) validates and
     * writes them; Delete (11) removes the row. Reload (9) and URL edits can queue a background
     * save.
     */
    public static class SourceEditFragment extends SettingsGuidedFragment {

        /**
         * Id list handed to refreshActions on every resume.
         */
        private int[] checkedIds = {1};
        /**
         * Working enable state. Changed by the choice listener without a write and persisted only
         * by Apply.
         */
        boolean enabled;
        /**
         * Whole hours. Loaded as refreshDescription / 3600 and written back multiplied by 3600 on
         * Apply.
         */
        Integer refreshMinutes;
        /**
         * Working values read back by Apply. The source name is kept only in row 2's description,
         * not in a field.
         */
        String url, login, password;
        /**
         * For a new source this is provisional; Apply asks nextSourceId again right before
         * inserting.
         */
        Long sourceId;
        /**
         * True while focus sits on the Apply, Delete or Paste button; reset whenever the rows are
         * created.
         */
        public boolean buttonFocused;

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final TvActionsStylist actionsStylist;
            actionsStylist = (TvActionsStylist) getGuidedActionsStylist();
            actionsStylist.setDefaultChevron(1);
            actionsStylist.mapChevronToActions(8, new int[]{1});
            actionsStylist.mapChevronToActions(5, new int[]{7, 8});

            // Loads the fields from the database; onCreateButtonActions later reads the url loaded
            // here.
            actions.addAll(buildEditActions());
            buttonFocused = false;
        }

        /**
         * Fills the fields either from the stored "D" row or from defaults for a new source, then
         * builds the rows from them. Rows 5 and 6 exist only with user auth, which is why the
         * click and credential code checks for them.
         */
        private List<GuidedAction> buildEditActions(){
            final Context context = getActivity();
            List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildVersionAction(context));

            // Get data
            final SQLiteDatabase sq = SourceDatabase.getInstance(context).getReadableDatabase();

            // Prepare
            enabled = true; sourceId = getArguments().getLong("id_source");
            // Defaults for a new source or for an id with no stored row.
            refreshMinutes = 0; url = ""; login = ""; password = "";
            String name = ""; boolean limitSource = false;

            // A new source gets a suggested name numbered from the current count of user sources:
            // with 3 existing, it reads "<manual label> #3".
            if (isNewSource()) {
                sourceId = SourceDatabase.nextSourceId(context);
                name =  getString(R.string.source_pages_manual)
                        .concat(" #")
                        .concat("" + SourceDatabase.countSources(context, "D"));
            } else {
                // Matches only user rows ("D"), so an operator source with the same id is not
                // read.
                final Cursor cSources = sq.rawQuery("SELECT * from sources WHERE type=? AND id_source=?", new String[]{"D", sourceId.toString()});
                if (cSources.moveToFirst()) {
                    name = cSources.getString(cSources.getColumnIndex("name"));
                    url = cSources.getString(cSources.getColumnIndex("url"));
                    login = cSources.getString(cSources.getColumnIndex("login"));
                    password = cSources.getString(cSources.getColumnIndex("password"));
                    enabled = cSources.getInt(cSources.getColumnIndex("enable")) == 1;
                    // Integer division truncates partial hours: 5400 seconds becomes 1.
                    refreshMinutes = cSources.getInt(cSources.getColumnIndex("refreshDescription")) / 3600;
                    long lastModify = cSources.getLong(cSources.getColumnIndex("last_modifed"));
                    // A positive last_modifed marks a row that has been through an update; this
                    // affects whether the name row starts editable.
                    limitSource = lastModify > 0;
                }
                cSources.close();
            }

            // A new source always shows the enable row; an existing one shows it only when
            // toggling is allowed.
            boolean enableSource = isNewSource() ? true : AppConfig.canToggleSource();

            // Clickability of the enable row follows the same split, using a separate switch.
            boolean enableEnableSource = isNewSource() || AppConfig.canEditSourceEnable();

            // Enabled
            if (enableSource) {
                // Id 1 opens the enable choice in case 1.
                actions.add(new GuidedAction.Builder(context)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_pages_enable_title))
                        .description(getString(enabled ? R.string.on : R.string.off))
                        .enabled(enableEnableSource)
                        .build());
            }

            // Refresh
            actions.add(new GuidedAction.Builder(context)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_pages_refresh_title))
                    .description(refreshMinutes.toString())
                    .enabled(enabled)
                    .build());


            // Group
            actions.add(new GuidedAction.Builder(context)
                    .id(-9223372036854775807L) //Group name
                    .title(getString(R.string.setting_datasource_group).toUpperCase() + ":")
                    .build());

            // Name
            actions.add(new GuidedAction.Builder(context)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_name))
                    .title(getResources().getString(R.string.setting_sources_pages_name_title))
                    .description(name)
                    .enabled(!limitSource || !enabled ? false : true)
                    .build());

            // Url
            actions.add(new GuidedAction.Builder(context)
                    .id(3L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_pages_url_title))
                    .description(getUrlOrDefault())
                    .enabled(enabled)
                    .build());

            // Id 7 picks a json file to use as the source location.
            actions.add(new GuidedAction.Builder(context)
                    .id(7L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file))
                    .title(getResources().getString(R.string.setting_sources_pages_sourceselectfile_title))
                    .description(getResources().getString(R.string.setting_sources_pages_sourceselectfile_title_description))
                    .enabled(enabled)
                    .build());

            // Id 8 copies a chosen json file into app storage and uses the copy.
            actions.add(new GuidedAction.Builder(context)
                    .id(8L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file_clone))
                    .title(getResources().getString(R.string.setting_sources_pages_sourcecopyfile_title))
                    .description(getResources().getString(R.string.setting_sources_pages_sourcecopyfile_title_description))
                    .enabled(enabled)
                    .build());

            // Without user auth, rows 5 and 6 are absent. Apply then leaves the login and password
            // columns unchanged.
            if (AppConfig.hasUserAuth()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L) //Group name
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                // Informational row with no id set; it is always disabled.
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(context.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());

                actions.add(new GuidedAction.Builder(context)
                        .id(5L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginOrDefault())
                        .enabled(enabled)
                        .build());

                actions.add(new GuidedAction.Builder(context)
                        .id(6L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordOrDefault())
                        .enabled(enabled)
                        .build());
                // Fixed text on a disabled row.
                actions.add(new GuidedAction.Builder(context)
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }

            return actions;
        }

        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity())
                            .id(10L)
                            .title(getString(R.string.apply))
                            .build());

            if (!isNewSource()) {
                actions.add(new GuidedAction.Builder(getActivity())
                                .id(11L)
                                .title(getString(R.string.del))
                                .build());
            } else if (UrlUtils.hasClipboardText(getActivity())) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(12L)
                        .title(getString(R.string.paste))
                        .build());
            }

            if (!isNewSource() &&
                    AppConfig.isSaveAllowed() &&
                    UrlUtils.isUrl(url)) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(9L)
                        .title(getString(R.string.reload))
                        .build());
            }
        }
        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            // Buttons use their own stylist, separate from the one configured in onCreateActions.
            return new ActionStylist();
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Same test as isNewSource: id 0 means the add flow, titled generically instead of
            // with the source name.
            boolean isNew = getArguments().getLong("id_source") == 0;
            return new GuidanceStylist.Guidance(
                    isNew ?
                    getString(R.string.setting_sources_pages_user_add_title) : getArguments().getString("source_name"),
                    getString(isNew ? R.string.setting_sources_pages_user_add_title_description : R.string.setting_sources_pages_user_edit_title_description),
                    getString(R.string.setting_sources_pages_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_pages_manual));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // (int) of the header id -9223372036854775807 is 1, so without this check a header
            // click would open the enable choice.
            if (action.getId() == -9223372036854775807L) return; // section header row
            final Context context = getActivity();
            // Obtained for every click, but written only by Apply and Delete.
            final SQLiteDatabase sq = SourceDatabase.getInstance(getActivity()).getWritableDatabase();

            // Current guidance title, reused as the heading of the choice screen.
            String title = getGuidanceStylist().getTitleView().getText().toString();


            switch ((int) action.getId()) {

                // Changes only the working state; nothing is stored until Apply. The choice also
                // locks or unlocks every editable row, and it skips rows 5 and 6 when user auth
                // has left them out.
                case 1: {
                    ChoiceFragment choiceFragment = ChoiceFragment.newInstance(
                            title,
                            getResources().getString(R.string.setting_sources_pages_enable_title),
                            getResources().getString(R.string.setting_sources_pages_enable_title_description),
                            getResources().getString(R.string.setting_sources_pages_enable_content_description),
                            R.drawable.ic_guideaction_source_enable,
                            null,
                            enabled,
                            null);
                    choiceFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                        @Override
                        public void onChoice(int optionNo, Bundle selectedExtras) {
                            // Option 0 means enabled. The enable row's text is refreshed from this
                            // field in onResume, after the choice screen closes.
                            enabled = optionNo == 0;
                            findActionById(2L).setEnabled(enabled);
                            findActionById(3L).setEnabled(enabled);
                            findActionById(4L).setEnabled(enabled);
                            if (findActionById(5L) != null) {
                                findActionById(5L).setEnabled(enabled);
                            }
                            findActionById(7L).setEnabled(enabled);
                            findActionById(8L).setEnabled(enabled);
                            if (findActionById(6L) != null) {
                                findActionById(6L).setEnabled(enabled);
                            }
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), choiceFragment);
                    break;
                }

                // Numeric input prefilled with the current hours.
                case 4: {
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.setting_sources_pages_refresh_title),
                            context.getString(R.string.setting_sources_pages_refresh_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(refreshMinutes),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void submit(String input) {

                                    // Input that is empty or too large for an int, such as
                                    // 99999999999, falls back to 0 instead of failing.
                                    try {
                                        refreshMinutes = Integer.parseInt(input);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        refreshMinutes = 0;
                                    }
                                    setActionDescription(4L, String.valueOf(refreshMinutes));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
                }

                // The name lives only in row 2's description; Apply reads it back from there.
                case 2: {
                        DialogHelper.showInputDialog(context,
                                context.getString(R.string.setting_sources_pages_name_title),
                                context.getString(R.string.setting_sources_pages_name_title_description),
                                "",
                                context.getResources().getString(R.string.save),
                                context.getResources().getString(R.string.cancel),
                                getActionDescription(2L),
                                new DialogHelper.InputCallback() {
                                    @Override
                                    public boolean validate(String input) {
                                        return true;
                                    }

                                    @Override
                                    public void submit(String input) {
                                        setActionDescription(2L, input);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    break;
                }
                // URL or file path entry, with invalid input rejected in validate.
                case 3: {
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.setting_sources_pages_url_title),
                            context.getString(R.string.setting_sources_pages_url_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getUrl(),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String input) {
                                    // Rejects anything that is neither a URL nor a valid file,
                                    // with a toast, so submit only sees accepted values.
                                    if (!UrlUtils.isValidUrlOrFile(input)) {
                                        ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void submit(String input) {
                                    if (UrlUtils.isUrl(input)) {
                                            // The network check runs only for URLs; file paths
                                            // skip it.
                                            StartupChecks.isNetworkAvailable();
                                    }
                                    // Order matters. The url must be set before
                                    // applyUrlCredentials parses it, and the row name must exist
                                    // before confirmSaveSource reads it.
                                    setUrl(input);
                                    applyUrlCredentials();
                                    confirmSaveSource(input);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });

                    break;
                }
                // Opens a json file browser starting at the current url. A click on a valid file
                // closes the browser and puts the file path into the url.
                case 7: {
                    ToastUtils.showWarning(context, R.string.toast_load_from_file);
                    FileBrowserFragment browserFragment = FileBrowserFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_pages_sourceselectfile_title),
                            getString(R.string.setting_sources_pages_sourceselectfile_title_description),
                            getString(R.string.setting_sources_pages_sourceselectfile_content_description),
                            "json",
                            url
                    );

                    browserFragment.setListener(new FileBrowserFragment.FileListener() {
                        @Override
                        public void onEntryClicked(File parentDir, FileBrowser.Entry entry) {
                            // Builds the full path from the folder and entry name.
                            String uri = parentDir.toString() + "/" + entry.getName();
                            // An invalid pick shows an error and leaves the browser open.
                            if (!UrlUtils.isValidFile(uri)) {
                                        ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            // Pops the browser before updating row 3, so the change shows once
                            // this screen is back in front.
                            getFragmentManager().popBackStack();
                            setUrl(uri);
                        }

                        @Override
                        public void onEntryChosen(File parentDir, FileBrowser.Entry entry) {
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), browserFragment);
                    break;
                }


                // Copies a chosen json file into app storage under a free "-copyN" name and points
                // the url at the copy.
                case 8: {
                    FileBrowserFragment browserFragment = FileBrowserFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_pages_sourcecopyfile_title),
                            getString(R.string.setting_sources_pages_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_pages_sourcecopyfile_content_description),
                            "json",
                            ""
                    );

                    browserFragment.setListener(new FileBrowserFragment.FileListener() {
                        @Override
                        public void onEntryClicked(File parentDir, FileBrowser.Entry entry) {
                            // An invalid pick shows an error and leaves the browser open without
                            // copying.
                            if (!UrlUtils.isValidFile(parentDir.toString() + "/" + entry.getName())) {
                                ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            getFragmentManager().popBackStack();

                            // Create copy
                            String filename = entry.getName();
                            File selFile = new File(parentDir, filename);

                            File dstFile = null;

                            String ext = StringUtils.getExtension(filename);
                            // Inserts a numbered marker before the extension: "list.json" with
                            // extension "json" becomes "list-copy{s}.json".
                            String template = filename.replace(".".concat(ext), "-copy{s}.".concat(ext));

                            boolean exists = true;
                            // Tries suffixes 1, 2, 3 and so on. The first name with no existing
                            // file, for example list-copy2.json when list-copy1.json exists,
                            // receives the copy and ends the loop.
                            for (Integer suffix = 1; exists; suffix++) {
                                dstFile = FileStorage.getFile(template.replace("{s}", suffix.toString()));
                                if (!dstFile.exists()) {
                                    exists = false;
                                    UrlUtils.copyFile(selFile, dstFile);
                                }
                            }
                            // Set to source fields
                            if (dstFile != null) {
                                // The copy's absolute path becomes the url, so the source reads
                                // from the copy instead of the original.
                                setUrl(dstFile.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onEntryChosen(File parentDir, FileBrowser.Entry entry) {
                        }
                    });
                    BaseGuidedFragment.add(getFragmentManager(), browserFragment);
                    break;
                }


                // Login is kept in memory only; Apply stores it while row 5 exists.
                case 5: {
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.login),
                            context.getString(R.string.login_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void submit(String input) {
                                    setLogin(input);
                                }

                                @Override
                                public void onCancel() {}
                            });
                    break;
                }

                // Password is kept in memory only; Apply stores it while row 6 exists.
                case 6: {
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.password),
                            context.getString(R.string.password_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                           getPassword(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void submit(String input) {
                                    setPassword(input);
                                }

                                @Override
                                public void onCancel() {}
                            });
                    break;
                }

                // Queues a background save of the stored url, subject to the checks in
                // confirmSaveSource.
                case 9: {
                    confirmSaveSource(url);
                    break;
                }

                // The clipboard is checked again here, since its content may have changed since
                // the button was created.
                case 12: {
                    if (UrlUtils.hasClipboardText(context)) {
                        setUrl(UrlUtils.getClipboardText(context));
                    }
                    break;
                }

                // Validates in order: duplicate URL among both source types (new sources only),
                // empty name, then invalid URL or file. Each failure shows a toast, focuses the
                // offending row and stops without writing.
                case 10: {
                    if (isNewSource() && SourceDatabase.matchesSource(context, "D", "DO", getUrl())) {
                        ToastUtils.showError(getActivity(), R.string.source_url_exist);
                        setSelectedActionPosition(findActionPositionById(3L));
                        return;
                    }

                    if (TextUtils.isEmpty(getActionDescription(2L))) {
                        ToastUtils.showError(getActivity(), R.string.empty_pages_name);
                        setSelectedActionPosition(findActionPositionById(2L));
                        return;
                    }

                    if (!UrlUtils.isValidUrlOrFile(getUrl())) {
                        ToastUtils.showError(getActivity(), R.string.empty_pages_url);
                        setSelectedActionPosition(findActionPositionById(3L));
                        return;
                    }

                    // Insert or update runs inside one transaction. If anything throws, it ends
                    // without being marked successful, so no partial row is kept.
                    sq.beginTransactionNonExclusive();
                    try {
                        final ContentValues updateCv = new ContentValues();
                        updateCv.put("name",getActionDescription(2L));
                        updateCv.put("url",getUrl());
                        updateCv.put("enable", enabled);
                        // Inverse of the division on load: entering 2 stores 7200. Any value above
                        // 596523 is capped there so the product stays in int range.
                        updateCv.put("refreshDescription", Math.min(refreshMinutes, Integer.MAX_VALUE / 3600) * 3600);
                        // Credential columns are included only when their rows exist, so an update
                        // without user auth keeps the stored values.
                        if (findActionById(5L) != null) {
                            updateCv.put("login", getLogin());
                        }
                        if (findActionById(6L) != null) {
                            updateCv.put("password", getPassword());
                        }

                        if (isNewSource()) {
                            // A fresh id is taken at save time, not the one computed when the rows
                            // were built.
                            sourceId = SourceDatabase.nextSourceId(context);
                            updateCv.put("last_modifed", 0);
                            updateCv.put("type","D"); // user source
                            updateCv.put("id_source", sourceId);
                            updateCv.put("visible", 1); // not hidden
                            // A new source goes after sorted ones: id 5 gets priority 1005, while
                            // SortFragment writes list indices starting at 1.
                            updateCv.put("priority", sourceId+1000); // low priority
                            sq.insert("sources", null, updateCv);
                        } else {
                            sq.update("sources", updateCv, "id_source=? AND type=?",
                                    new String[] {sourceId.toString(), "D"});
                        }
                        sq.setTransactionSuccessful();
                    } finally {
                        Log.w("ANTERRA:FSourcesPages", "New/update source Page " + sourceId);
                        sq.endTransaction();
                        if (UrlUtils.isUrl(getUrl())) {
                            StartupChecks.isNetworkAvailable();
                        }
                    }
                    // The repository learns of the saved id, the new one for inserts, after the
                    // transaction ends.
                    DealRepository.getInstance(context).onSourceSaved(sourceId);

                    // Makes the parent list reload so the new or renamed source appears.
                    sourcesChanged = true;
                    // Return to previous menu
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        getActivity().finish();
                    }
                    break;
                }
                // Deletes the user row and its download_checker entries for the current url
                // together. Delete is offered only for existing sources, so sourceId is a stored
                // id.
                case 11: {
                    sq.beginTransactionNonExclusive();
                    try {
                        sq.delete("sources", "id_source=? AND type=?",
                                new String[] {sourceId.toString(), "D"});

                        sq.delete("download_checker", "url=?", new String[] {url});

                        sq.setTransactionSuccessful();
                    } finally {
                        Log.w("ANTERRA:FSourcesPages", "Delete Page: " + sourceId);
                        sq.endTransaction();
                    }

                    sourcesChanged = true;
                    // The repository is told after the deletion is committed.
                    DealRepository.getInstance(context).onSourceDeleted(sourceId);

                    // Return to previous menu
                    getFragmentManager().popBackStack();
                    break;
                }
            }
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);

            long actionId = action.getId();
            buttonFocused = actionId == 10L ||
                actionId == 11L ||
                actionId == 12L;

        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reflects enable changes made in the choice screen, which updates only the field.
            // Index 0 of onOffLabels is the "on" text and index 1 the "off" text. The row may be
            // absent when toggling is not allowed.
            GuidedAction enableAction = findActionById(1L);
            if (enableAction != null) {
                enableAction.setDescription(UiConstants.onOffLabels()[enabled ? 0 : 1]);
                notifyActionChanged(findActionPositionById(1L));
            }
            // Runs after the enable row has been updated.
            refreshActions(checkedIds);

            // Loads a logo into the guidance icon only when one was supplied.
            String logoUrl = getArguments().getString("logo_url");
            if(!TextUtils.isEmpty(logoUrl)) {
                ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), logoUrl);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs after the rows exist, so stored credentials that conflict with URL credentials
            // are replaced before the screen shows.
            applyUrlCredentials();
            setDescriptionPlain(getString((getArguments().getLong("id_source") == 0) ?
                    R.string.setting_sources_pages_user_add_content_description :
                    R.string.setting_sources_pages_user_edit_content_description));
        }

        /**
         * The add flow is signalled by id 0 in the arguments.
         */
        private boolean isNewSource() {
            return getArguments().getLong("id_source") == 0;
        }

        /**
         * Updates a row's text and redraws it. Callers pass ids 2 and 4, whose rows are always
         * built.
         */
        public void setActionDescription(long id, String description) {
            findActionById(id).setDescription(description);
            notifyActionChanged(findActionPositionById(id));
        }

        /**
         * Offers to queue a background save of pendingUrl under the current name. It returns
         * without asking when the fragment is detached, has no activity, or saving is not allowed.
         */
        public void confirmSaveSource(final String pendingUrl) {
            final Context context = getActivity();
            if (!isAdded() || context == null || !AppConfig.isSaveAllowed()) {
                return;
            }

            // The name is read when the dialog opens, so later edits to row 2 do not change what
            // gets saved.
            final String fileName = findActionById(2L).getDescription().toString();
            DialogHelper.showDialog(context,
                    context.getResources().getString(R.string.savesource_title),
                    context.getResources().getString(R.string.savesource_title_description),
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Runs only on confirm; cancel and dismiss do nothing.
                            SourceSaverWork.enqueueSave(pendingUrl, fileName, UiConstants.typeJson);
                        }
                        @Override
                        public void onCancel() {}
                        @Override
                        public void onDismiss() {}
                    });
        }

        /**
         * Changes the field and redraws row 5. Callers reach it only when that row exists.
         */
        public void setLogin(String login) {
            this.login = login; findActionById(5L).setDescription(getLoginOrDefault());
            notifyActionChanged(findActionPositionById(5L));
        }

        /**
         * Raw value, possibly empty, used to prefill the password dialog and written by Apply.
         */
        public String getPassword() {
            return password;
        }

        /**
         * Changes the field and redraws row 6. Callers reach it only when that row exists.
         */
        public void setPassword(String password) {
            this.password = password; findActionById(6L).setDescription(getPasswordOrDefault());
            notifyActionChanged(findActionPositionById(6L));
        }

        /**
         * Syncs the credential rows with credentials embedded in the URL. It acts only when both
         * auth rows exist and both the login and the password are already non-empty. With URL
         * credentials, those replace the fields and the rows lock; without them, the rows unlock.
         * An empty login therefore leaves the rows as they are, even if the URL carries
         * credentials.
         */
        private void applyUrlCredentials() {
            GuidedAction actionLogin = findActionById(5L);
            GuidedAction actionPassword = findActionById(6L);

            if (actionLogin != null && actionPassword != null) { // If auth-actions enabled
                if (!TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) { // If login/password non-empty
                    Pair<String, String> urlCredentials = HttpUtils.parseCredentials(getUrl());
                    if (urlCredentials != null) {
                        setLogin(urlCredentials.first);
                        setPassword(urlCredentials.second);
                        actionLogin.setEnabled(false);
                        actionPassword.setEnabled(false);
                    } else {
                        actionLogin.setEnabled(true);
                        actionPassword.setEnabled(true);
                    }
                }
            }
        }

        /**
         * Stores the url and redraws row 3; the displayed text follows getUrlOrDefault.
         */
        public void setUrl(String url) {
            this.url = url;
            findActionById(3L).setDescription(getUrlOrDefault());
            notifyActionChanged(findActionPositionById(3L));
        }

        /**
         * Raw value, possibly empty, used to prefill the login dialog and written by Apply.
         */
        public String getLogin() {
            return login;
        }

        /**
         * Empty or null shows the not-defined text.
         */
        public String getPasswordOrDefault() {
            return TextUtils.isEmpty(password) ? getActivity().getResources().getString(R.string.not_define) : password;
        }

        /**
         * Empty or null shows the not-defined text.
         */
        public String getLoginOrDefault() {
            return TextUtils.isEmpty(login) ? getActivity().getResources().getString(R.string.not_define) : login;
        }

        /**
         * Working value used by Apply, validation and the credential check, even when row 3 hides
         * it.
         */
        public String getUrl() {
            return url;
        }

        /**
         * A missing description reads as "", which Apply treats as an empty name.
         */
        public String getActionDescription(long id) {
            CharSequence desc = findActionById(id).getDescription();
            return desc != null ?
                    desc.toString() : "";
        }

        /**
         * Null hides the URL under row 3 when user URLs are not shown. Otherwise an empty url
         * shows the not-defined text.
         */
        public String getUrlOrDefault() {
            if (!AppConfig.showUserUrl())
                return null;

            return TextUtils.isEmpty(url) ? getActivity().getResources().getString(R.string.not_define) : url;
        }

        /**
         * Pass 0 to open the add flow; name becomes the guidance title when editing.
         */
        public static SourceEditFragment newInstance(long sourceId, String name, String logoUrl) {
            SourceEditFragment fragment = new SourceEditFragment();
            Bundle extras = new Bundle();
            extras.putLong("id_source", sourceId);
            extras.putString("source_name", name);
            extras.putString("logo_url", logoUrl);
            fragment.setArguments(extras);
            return fragment;
        }

    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle s) {
        actions.addAll(buildActions(getActivity()));
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_pages_title),
                getResources().getString(R.string.setting_sources_pages_title_description),
                getResources().getString(R.string.setting_sources_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_pages));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The full-width id is compared before the int cast, because (int) of -9223372036854775807
        // is 1 and would open user source 1.
        if (action.getId() == -9223372036854775807L) return; // section header row
        int actionId = (int) action.getId();
        String description = "";
        switch (actionId) {
            // Sort entry, Integer.MAX_VALUE - 2. Source ids are not expected to reach this value.
            case 2147483645: {
                BaseGuidedFragment.add(getFragmentManager(), new SortFragment());
                break;
            }
            // Add entry, Integer.MAX_VALUE - 1. Id 0 tells SourceEditFragment to start the add
            // flow.
            case 2147483646: {
                FragmentManager fragmentManager = getFragmentManager();
                BaseGuidedFragment.add(fragmentManager, SourceEditFragment.newInstance(0L, "", null));
                break;
            }
            // Every other id is a source row. Its title and description are passed on; the
            // description holds the URL only when URLs are shown.
            default: {
                String title;
                if (action.getTitle() != null) {
                    title = action.getTitle().toString();
                } else {
                    title = "";
                }
                if (action.getDescription() != null) {
                    description = action.getDescription().toString();
                }
                FragmentManager fragmentManager = getFragmentManager();
                // User sources have positive ids, operator sources negative ones
                if (actionId >= 0) {
                    // A user id is used unchanged. Its icon URL is looked up under the same id
                    // that onResume binds.
                    long sourceId = actionId;
                    BaseGuidedFragment.add(fragmentManager,
                            SourceEditFragment.newInstance(sourceId, title, getIconUrl(Long.valueOf(sourceId))));
                    break;
                }
                // An operator row id is negated back: row -7 opens operator source 7. The icon
                // lookup keeps the negative id, matching the negated ids bound in onResume.
                BaseGuidedFragment.add(fragmentManager,
                        OperatorEditFragment.newInstance(-actionId, title, description, getIconUrl(Long.valueOf(actionId))));
                break;
            }
        }
    }

    /**
     * Builds the top-level rows from the database in this order: version row, add entry, sort
     * entry, then the operator group and the user group. Each group is sorted by priority and
     * headed by a header row only when it has at least one in-use source.
     */
    public static List<GuidedAction> buildActions(Context context) {
        List<GuidedAction> sourceActions = new ArrayList<>();

        sourceActions.add(ApplicationBase.buildVersionAction(context));

        // Get data
        final SQLiteDatabase sq = SourceDatabase.getInstance(context).getReadableDatabase();

        /*
          Add new Page
        */
        if (AppConfig.hasUserSources() && AppConfig.canEditSources()) {
            sourceActions.add(new GuidedAction.Builder(context)
                            .id(2147483646L)
                            .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
                            .title(context.getResources().getString(R.string.setting_sources_pages_add_title))
                            .description(context.getResources().getString(R.string.setting_sources_pages_add_title_description))
                            .editable(false)
                            .hasNext(true)
                            .build());
        }

        /*
          Sort source, if enabled sources are available
        */
        if (SourceDatabase.hasSortableSources(sq, AppConfig.hasOperatorSources(), AppConfig.hasUserSources(),
                AppConfig.showOperatorSources(), AppConfig.showUserSources(), "DO", "D")) {
            sourceActions.add(new GuidedAction.Builder(context)
                    .id(2147483645L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_sort))
                    .title(context.getResources().getString(R.string.setting_sources_pages_user_sort_title))
                    .description(context.getResources().getString(R.string.setting_sources_pages_user_sort_title_description))
                    .editable(false)
                    .hasNext(true)
                    .build());
        }

        //
        // Form operator sources
        //
        if (AppConfig.hasOperatorSources() && AppConfig.canEditOperators()) {

            // Only rows with isuse=1 are listed. Ordering by priority reflects what SortFragment
            // saved.
            Cursor cSources = sq.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority", new String[] { "DO" });

            if (cSources.moveToFirst()) {
                sourceActions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L) //Group name
                        .title(context.getResources().getString(R.string.setting_sources_pages_operators_group).toUpperCase())
                        .editable(false)
                        .build());

                // Read once for the whole group; it decides whether operator rows are clickable
                // and show a chevron.
                boolean editable = AppConfig.operatorsEditable();
                for (cSources.moveToFirst(); !cSources.isAfterLast(); cSources.moveToNext()) {
                    boolean enabled = (cSources.getInt(cSources.getColumnIndex("enable")) == 1);
                    GuidedAction action = new GuidedAction.Builder(context)
                            .id(-cSources.getLong(cSources.getColumnIndex("id_source")))
                            .icon(sourceIcon(context, true, enabled))
                            .title(displayName(context, cSources.getString(cSources.getColumnIndex("name"))))
                            .description(AppConfig.showOperatorUrl() ? cSources.getString(cSources.getColumnIndex("url")) : null)
                            .enabled(editable)
                            .hasNext(editable)
                            .build();

                    sourceActions.add(action);
                }
            }
            cSources.close();

        }

        //
        // Form user sources
        //
        if (AppConfig.hasUserSources() && AppConfig.canEditSources()) {
            // Same filter and ordering as the operator query, for user rows.
            Cursor cSources = sq.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority", new String[] { "D" });

            if (cSources.moveToFirst()) {
                sourceActions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L) //Group name
                        .title(context.getResources().getString(R.string.setting_sources_pages_users_group).toUpperCase())
                        .editable(false)
                        .build());
            }


            // Add exists user-sources
            if (cSources.moveToFirst()) {
                // Read once for the whole group; it decides whether user rows are clickable and
                // show a chevron.
                boolean editUser = AppConfig.usersEditable();
                for (cSources.moveToFirst(); !cSources.isAfterLast(); cSources.moveToNext()) {
                    boolean enabled = (cSources.getInt(cSources.getColumnIndex("enable")) == 1);
                    GuidedAction action = new GuidedAction.Builder(context)
                            .id(cSources.getLong(cSources.getColumnIndex("id_source")))
                            .icon(sourceIcon(context, false, enabled))
                            .title(displayName(context, cSources.getString(cSources.getColumnIndex("name"))))
                            .description(AppConfig.showUserUrl() ?
                                    cSources.getString(cSources.getColumnIndex("url")) : null)
                            .enabled(editUser)
                            .hasNext(editUser)
                            .build();

                    sourceActions.add(action);
                }
            }
            cSources.close();
        }
        return sourceActions;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_sources_pages_content_description);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that only changes made by child screens after this point cause a rebuild.
        sourcesChanged = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds only when a child screen reported a change. The flag is cleared either way.
        if (sourcesChanged) {
            setActions(buildActions(getActivity()));
        }
        sourcesChanged = false;

        final SQLiteDatabase sq = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
        // UNION takes its column names from the first SELECT, so the negated operator ids are also
        // read as "id_source". Those ids match the negated row ids built in buildActions.
        final Cursor cSources = sq.rawQuery(
                "SELECT id_source, logo, enable FROM sources WHERE type=? " +
                "UNION SELECT -id_source, logo, enable FROM sources WHERE type=?", new String[] {"D", "DO"});


        cSources.moveToFirst();
        while (!cSources.isAfterLast()) {
            long sourceId = cSources.getLong(cSources.getColumnIndex("id_source"));
            String logoUrl = cSources.getString(cSources.getColumnIndex("logo"));
            boolean enabled = cSources.getInt(cSources.getColumnIndex("enable")) == 1;
            // Rows without a logo keep the default drawable set by sourceIcon.
            if (!TextUtils.isEmpty(logoUrl)) {
                bindActionIcon(sourceId, logoUrl, enabled);
            }
            cSources.moveToNext();
        }
        cSources.close();
    }


    /**
     * The cloud drawable is used for operator rows and the manual drawable for user rows, then
     * passed through withEnabledState with the row's enable flag.
     */
    public static Drawable sourceIcon(Context context, boolean isCloud, boolean enabled) {
        return BitmapUtils.withEnabledState(context, AppCompatResources.getDrawable(context,
                isCloud ? R.drawable.ic_guideaction_source_pages_cloud : R.drawable.ic_guideaction_source_pages_manual), enabled );
    }


     /**
      * Returns the stored name unchanged.
      */
     static String displayName(Context context, String name) {
        return name;
    }


}
