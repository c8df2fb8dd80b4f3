/*
 * Builds the Leanback settings screens for archive (catch-up) playback of channel sources, reading
 * and writing the sources, channels and streams tables through SourceDatabase. The outer fragment
 * lists enabled sources that already have a catch-up type, grouped into build, cloud and manual
 * sections, plus an entry for adding archive settings to a source that has none. Clicking a row,
 * or choosing a source from the add entry, opens the nested editor. The editor loads one source
 * row by id, keeps edits in fields, and on apply or delete writes the three tables in one
 * transaction. It then sets the shared static reloadNeeded flag, so the list rebuilds its rows
 * when it resumes, and asks the channel list to reload.
 */
package team.anterra.player.settings2;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.SourceDatabase;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.details2.SourceChooserStep;
import team.anterra.player.drawing.ActionStylist;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.CatchupType;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.ntp.NetworkTimeSyncTask;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Settings list of archive sources. Row ids double as routing keys in onGuidedActionClicked: each
 * source row uses its id_source, every section header uses Long.MIN_VALUE + 1, and the add entry
 * uses 2147483646.
 */
public class ArchiveSourcesFragment extends SettingsGuidedFragment {
    /**
     * Shared between this list and ArchiveSourceFragment. The editor sets it after apply or
     * delete, and onResume rebuilds the rows when it is set. Both onPause and onResume clear it,
     * so only a change made while this list is paused leads to a rebuild.
     */
    static boolean reloadNeeded = false;

    /**
     * Builds the full row list, used both on creation and on rebuild in onResume; it closes each
     * cursor it opens. Row order is the version row, the optional add row, then the build, cloud
     * and manual sections. Each section is gated by its own visible-and-available config pair and
     * sorted by priority.
     */
    public static List<GuidedAction> buildArchiveActions(Context context) {
        List<GuidedAction> actions = new ArrayList<>();

        actions.add(ApplicationBase.buildVersionAction(context));

        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        boolean hasManual;

        // Looks for any enabled source of the three types that has no catch-up type yet. One such
        // row is enough to offer the add entry.
        Cursor cursorc = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND (type=? or type=? or type=?) AND (catchup_type=='' OR catchup_type IS NULL)",
                new String[] {AppConfig.getCloudSourceType(), AppConfig.getManualSourceType(), AppConfig.getBuildSourceType()});
        // The add entry also requires the manual archive to be visible; for example, an
        // unconfigured cloud source alone still shows no add row when the manual archive is
        // hidden.
        hasManual = cursorc.moveToFirst() && AppConfig.isManualArchiveVisible();

        cursorc.close();

        if (hasManual) {
            // 2147483646 fits in an int, so the (int) cast in onGuidedActionClicked keeps it
            // intact and it reaches its own switch case.
            actions.add(new GuidedAction.Builder(context)
                    .id(2147483646)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
                    .title(context.getResources().getString(R.string.setting_archive_add_title))
                    .description(context.getResources().getString(R.string.setting_archive_add_title_description))
                    .hasNext(true)
                    .build()
            );
        }
        // Reused for each of the three section queries below, each closed before the next
        // assignment.
        Cursor cursor = null;
        if (AppConfig.isBuildArchiveVisible() && AppConfig.isBuildArchiveAvailable()) {
            // Only sources with a non-empty catch-up type are listed here; sources without one are
            // reached through the add entry instead.
            cursor = db.rawQuery("SELECT * FROM sources WHERE enable=1 AND type=? AND (catchup_type<>'' AND catchup_type IS NOT NULL) ORDER BY priority",
                    new String[]{AppConfig.getBuildSourceType()});
            // The section header is added only when the query returned at least one row, so an
            // empty section leaves no header.
            if (cursor.moveToFirst()) {
                // Headers share id Long.MIN_VALUE + 1 and are not editable. The click handler
                // tests for this id before narrowing to int, because the cast would yield 1 and
                // otherwise fall into the default branch as if it were a source.
                actions.add(new GuidedAction.Builder(context)
                        .id(Long.MIN_VALUE + 1)
                        .title(context.getResources().getString(R.string.setting_archive_build).toUpperCase() + ":")
                        .editable(false)
                        .build()
                );
                // One config flag enables or disables every row of the section, and also decides
                // whether each row shows a next chevron.
                boolean enabled = AppConfig.getBuildArchiveEnabled();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id_source"));
                    String logo = cursor.getString(cursor.getColumnIndex("logo"));
                    // The row id is the source id, which the default click branch passes to the
                    // editor. inputType is not used for text entry here: it carries the drawable
                    // resource from getTypeIconRes, so the click handler can hand it to the editor
                    // as icon_res. The icon is drawn in its on or off state from
                    // source_catchup_enable, independent of the section-wide enabled flag.
                    actions.add(new GuidedAction.Builder(context)
                            .id(id)
                            .title(cursor.getString(cursor.getColumnIndex("name")))
                            .description(!AppConfig.isBuildArchiveDescription() ? null : CatchupType.getArchiveDescription(context,
                                    cursor.getString(cursor.getColumnIndex("catchup_type")),
                                    cursor.getLong(cursor.getColumnIndex("catchup_time")),
                                    cursor.getString(cursor.getColumnIndex("catchup_template"))))
                            .inputType(getTypeIconRes(cursor.getString(cursor.getColumnIndex("type"))))
                            .icon(getTypeIcon(context, cursor.getString(cursor.getColumnIndex("type")),
                                    cursor.getInt(cursor.getColumnIndex("source_catchup_enable")) == 1
                            ))
                            .enabled(enabled)
                            .hasNext(enabled)
                            .build()
                    );
                }
            }
            cursor.close();
        }
        // Same layout as the build section, with the cloud source type and the cloud config flags.
        if (AppConfig.isCloudArchiveVisible() && AppConfig.isCloudArchiveAvailable()) {
            cursor = db.rawQuery("SELECT * FROM sources WHERE enable=1 AND type=? AND (catchup_type<>'' AND catchup_type IS NOT NULL) ORDER BY priority",
                    new String[]{AppConfig.getCloudSourceType()});
            if (cursor.moveToFirst()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(Long.MIN_VALUE + 1)
                        .title(context.getResources().getString(R.string.setting_archive_cloud).toUpperCase() + ":")
                        .editable(false)
                        .build()
                );
                boolean enabled = AppConfig.getCloudArchiveEnabled();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id_source"));
                    String logo = cursor.getString(cursor.getColumnIndex("logo"));
                    actions.add(new GuidedAction.Builder(context)
                            .id(id)
                            .title(cursor.getString(cursor.getColumnIndex("name")))
                            .description(!AppConfig.isCloudArchiveDescription() ? null : CatchupType.getArchiveDescription(context,
                                    cursor.getString(cursor.getColumnIndex("catchup_type")),
                                    cursor.getLong(cursor.getColumnIndex("catchup_time")),
                                    cursor.getString(cursor.getColumnIndex("catchup_template"))))
                            .inputType(getTypeIconRes(cursor.getString(cursor.getColumnIndex("type"))))
                            .icon(getTypeIcon(context, cursor.getString(cursor.getColumnIndex("type")),
                                    cursor.getInt(cursor.getColumnIndex("source_catchup_enable")) == 1
                            ))
                            .enabled(enabled)
                            .hasNext(enabled)
                            .build()
                    );
                }
            }
            cursor.close();
        }
        // Same layout again for manual sources. Here the header check is separate from the loop,
        // and on an empty cursor the loop body never runs, so no rows are added.
        if (AppConfig.isManualArchiveVisible() && AppConfig.isManualArchiveAvailable()){
            cursor = db.rawQuery("SELECT * FROM sources WHERE enable=1 AND type=? AND (catchup_type<>'' AND catchup_type IS NOT NULL) ORDER BY priority",
                    new String[]{AppConfig.getManualSourceType()});
            if (cursor.moveToFirst()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(Long.MIN_VALUE + 1)
                        .title(context.getResources().getString(R.string.setting_archive_manual).toUpperCase() + ":")
                        .editable(false)
                        .build()
                );
            }
            boolean enabled = AppConfig.getManualArchiveEnabled();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("id_source"));
                String logo = cursor.getString(cursor.getColumnIndex("logo"));
                actions.add(new GuidedAction.Builder(context)
                        .id(id)
                        .title(cursor.getString(cursor.getColumnIndex("name")))
                        .description(!AppConfig.isManualArchiveDescription() ? null : CatchupType.getArchiveDescription(context,
                                cursor.getString(cursor.getColumnIndex("catchup_type")),
                                cursor.getLong(cursor.getColumnIndex("catchup_time")),
                                cursor.getString(cursor.getColumnIndex("catchup_template"))))
                        .inputType(getTypeIconRes(cursor.getString(cursor.getColumnIndex("type"))))
                        .icon(getTypeIcon(context, cursor.getString(cursor.getColumnIndex("type")),
                                cursor.getInt(cursor.getColumnIndex("source_catchup_enable")) == 1
                        ))
                        .enabled(enabled)
                        .hasNext(enabled)
                        .build()
                );
            }
            cursor.close();
        }
        return actions;
    }

    /**
     * Maps a source type code to its catch-up drawable: "PB", "PO" and "P" each get their own
     * icon, and any other code falls back to the manual icon. The argument must be non-null, since
     * equals is called on it.
     */
    public static int getTypeIconRes(String type) {
        if (type.equals("PB"))
            return R.drawable.ic_guideaction_source_catchup_build;
        if (type.equals("PO"))
            return R.drawable.ic_guideaction_source_catchup_cloud;
        if (type.equals("P"))
        return R.drawable.ic_guideaction_source_catchup_manual;
        return R.drawable.ic_guideaction_source_catchup_manual;
    }

    /**
     * Loads the type drawable and passes it with the enabled flag to BitmapUtils.withEnabledState,
     * which gives each row its per-source on or off look.
     */
    public static Drawable getTypeIcon(Context context, String type, boolean enabled) {
        return BitmapUtils.withEnabledState(context, AppCompatResources.getDrawable(context, getTypeIconRes(type)), enabled);
    }

    /**
     * Builds the chooser query for the add entry: sources of the enabled kinds whose catch-up type
     * is 'no', empty or null. Each placeholder gets the type code when that source kind is enabled
     * and an empty string otherwise, so a disabled kind matches no row through its slot. For
     * example, with only the cloud and build kinds enabled, the filter reads type='<cloud>' OR
     * type='' OR type='<build>'.
     */
    private String buildSourcesQuery(){
        return "SELECT * FROM sources WHERE enable=1 AND (type='{s1}' OR type='{s2}' OR type='{s3}') AND (catchup_type='no' OR catchup_type='' OR catchup_type IS NULL) ORDER BY priority"
                .replace("{s1}", AppConfig.isCloudSourceEnabled()  ? AppConfig.getCloudSourceType()  : "")
                .replace("{s2}", AppConfig.isManualSourceEnabled() ? AppConfig.getManualSourceType() : "")
                .replace("{s3}", AppConfig.isBuildSourceEnabled()  ? AppConfig.getBuildSourceType()  : "")
                ;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The rows are added first; the storage permission request that follows does not hold up
        // building the list.
        actions.addAll(buildArchiveActions(getActivity()));
        FragmentActivity activity = getActivity();
        // Runtime permission checks apply only above Lollipop MR1 (API 22), so older devices skip
        // the request; the request is made with code 0.
        if ((android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
                && (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                    activity
                    , new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                    , 0);
        }


    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Title, description, breadcrumb and icon for the list screen's guidance panel.
        return new GuidanceStylist.Guidance(
                getString(R.string.setting_sources_archive_title),
                getString(R.string.setting_sources_archive_title_description),
                getString(R.string.setting_sources_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_catchup)
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final FragmentActivity activity = getActivity();
        // This check must stay before the switch. The header id Long.MIN_VALUE + 1 narrows to 1 as
        // an int, which would otherwise reach the default branch and open an editor for a source
        // that does not exist.
        if (action.getId() == Long.MIN_VALUE + 1) return; // section header row
        // Narrowing to int lets the large add-entry id match its case; source ids end up in the
        // default branch.
        switch ((int) action.getId()) {
            case 0: {
                break;
            }
            // Shows a chooser of sources that have no archive yet, or an error toast when the
            // query finds nothing.
            case 2147483646: { // "add archive" action
                String query = buildSourcesQuery();
                if (SourceChooserStep.hasRows(activity, query)) {

                    // The same query string is passed to the chooser that hasRows used above, so
                    // the toast and the chooser agree on whether any source qualifies.
                    SourceChooserStep sourceChooserStep = SourceChooserStep.newInstance(
                            getString(R.string.setting_sources_archive_title),
                            getString(R.string.setting_archive_add_title),
                            getString(R.string.setting_archive_add_title_description),
                            getString(R.string.setting_archive_add_content_description),
                            R.drawable.ic_guideaction_source_add,
                            0,
                            //SQL-запрос из buildSourcesQuery()
                            query
                    );

                    // The chosen source opens the editor with flag_new true, which hides the
                    // delete button and picks the enable-row config for new sources.
                    // inputTypeSource is forwarded as icon_res.
                    sourceChooserStep.setListener(new SourceChooserStep.OnSourceSelectedListener() {
                        @Override
                        public void onSourceSelected(long sourceUid, String name, String logo, int inputTypeSource) {
                            add(getFragmentManager()
                                    , ArchiveSourceFragment.newInstance(sourceUid, name, true, getIconUrl(sourceUid), inputTypeSource));
                        }
                    });
                    add(getFragmentManager(), sourceChooserStep);
                } else {
                    ToastUtils.showError(getActivity(), R.string.empty_archive_playlist);
                }
                break;
            }
            default: {
                // Opens the editor for an existing archive source. The row title becomes the
                // guidance title, and the row inputType, set from getTypeIconRes in
                // buildArchiveActions, becomes the guidance icon resource.
                add(getFragmentManager()
                        , ArchiveSourceFragment.newInstance(
                                action.getId()
                                , action.getTitle().toString()
                                , false
                                , getIconUrl(action.getId())
                                , action.getInputType()
                        )
                );
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so a stale flag from an earlier visit cannot trigger a rebuild; the editor
        // sets it again after this point.
        ArchiveSourcesFragment.reloadNeeded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor sets this flag after apply or delete; rebuilding picks up changed types,
        // depths and enable states.
        if (ArchiveSourcesFragment.reloadNeeded)
            setActions(buildArchiveActions(getActivity()));

        ArchiveSourcesFragment.reloadNeeded = false;

        SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
        // Covers every source of the three type codes, regardless of enable state or catch-up
        // type, so it includes sources that have no row in the list. Each icon is bound by source
        // id, which matches the row ids.
        Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE type='P' OR type='PO' OR type='PB'", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id_source"));
            String iconUrl = cursor.getString(cursor.getColumnIndex("logo"));
            boolean enabled = cursor.getInt(cursor.getColumnIndex("source_catchup_enable")) == 1;

            // Only sources with a logo URL get a remote icon; the rest keep the type drawable from
            // buildArchiveActions. The enabled flag keeps the dimmed look for sources whose
            // catch-up is off.
            if (!TextUtils.isEmpty(iconUrl))
                bindActionIcon(id, iconUrl, enabled);
        }
        cursor.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the screen's content description each time it starts.
        setDescriptionRes(R.string.setting_sources_archive_content_description);
    }

    /**
     * Editor for one source's archive settings, created through newInstance. The arguments
     * id_source, name, flag_new, logo_url and icon_res drive it. The fields below hold the edited
     * values in memory until Apply writes them, so nothing is stored while the user changes rows.
     */
    public static class ArchiveSourceFragment extends SettingsGuidedFragment {

        /**
         * True when the loaded source's type is "PO". Used to pick the enable-row config and to
         * gate the template row.
         */
        boolean cloudType;
        /**
         * Tracks whether Apply or Delete has focus; reset on creation and updated on each focus
         * change.
         */
        public boolean buttonsFocused;

        String sourceType;
        boolean catchupEnabled;
        String catchupType;
        /**
         * Archive depth in hours. The database stores seconds, so loading divides by 3600 and
         * saving multiplies back.
         */
        Long catchupHours;
        String template;
        /**
         * Action ids handed to refreshActions on every resume.
         */
        private int initialIds[] = { 1 } ;

        /**
         * Rebuilds the editable rows from the current fields, so callers change a field and then
         * pass the result to setActions. Chevrons are hidden by default and mapped for rows 3 and
         * 4 before the rows are built. Row ids 1 to 4 are the keys used by the click and edit
         * handlers.
         */
        private List<GuidedAction> buildActions() {

            ((TvActionsStylist) getGuidedActionsStylist()).setDefaultChevron(View.GONE);
            TvActionsStylist actionsStylist = (TvActionsStylist) getGuidedActionsStylist();
            actionsStylist.mapChevronToActions(1, new int[]{3, 4});

            FragmentActivity activity = getActivity();

            List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildVersionAction(activity));

            boolean newSource = getArguments().getBoolean("flag_new");
            // Existing non-cloud sources use the existing-source config, while new sources and any
            // cloud source use the new-source config; for example, opening an existing "PO" source
            // reads the new-source pair.
            boolean enableVisible = !newSource && !cloudType ? AppConfig.isEnableVisibleForExisting() : AppConfig.isEnableVisibleForNew();
            boolean enableEnabled = !newSource && !cloudType ? AppConfig.isEnableEnabledForExisting() : AppConfig.isEnableEnabledForNew();

            // Build sources ignore the choice above and always use the build-specific pair.
            if (sourceType.equals("PB")){
                enableVisible = AppConfig.isBuildEnableVisible();
                enableEnabled = AppConfig.isBuildEnableEnabled();
            }
            if (enableVisible) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_archive_enable_title))
                        .description(getString(catchupEnabled ? R.string.on : R.string.off))
                        .enabled(enableEnabled)
                        .build()
                );
            }
            // The type and depth rows are greyed out while catch-up is off, and they follow
            // catchupEnabled on each rebuild.
            actions.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_type_catchup))
                    .title(getResources().getString(R.string.setting_sources_archive_type_title))
                    .description(CatchupType.getNormilizeName(catchupType))
                    .enabled(catchupEnabled)
                    .build()
            );
            CatchupType type = CatchupType.getInstance(catchupType);
            actions.add(new GuidedAction.Builder(activity)
                    .id(3)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_catchup_period))
                    .title(getResources().getString(R.string.setting_sources_archive_time_title))
                    .description(catchupHours == null ? "0" : catchupHours.toString())
                    .enabled(catchupEnabled)
                    .build()
            );
            // The template row exists only when the config flag for this source kind is selected
            // and the current type shows a template, so changing the type can add or remove it.
            // Its description prefers the type's default rule template. Only a custom-template
            // type lets the user edit it.
            if (AppConfig.isFlagSelected(cloudType) && type.hasShowedTemplate()) {
                String defaultT = type.getDefaultRuleTemplate();
                actions.add(new GuidedAction.Builder(activity)
                        .id(4)
                        .icon(AppCompatResources.getDrawable(activity,
                                R.drawable.ic_guideaction_source_catchup_template))
                        .title(getResources()
                                .getString(R.string.setting_sources_archive_template_title))
                        .description(TextUtils.isEmpty(defaultT) ? template : defaultT)
                        .enabled(
                                catchupEnabled &&
                                        type.isCustomTemplate()
                        )
                        .build());
            }
            return actions;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // These defaults cover a missing row. With no match, sourceType stays "" so
            // buildActions can compare it without a null, and catchupEnabled keeps its field
            // default, false.
            this.catchupType = CatchupType.NO.name();
            this.catchupHours = 0L;
            this.template = "";
            this.sourceType = "";
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            // Loads the single source row named by the id_source argument; the list passes that id
            // from its row id or from the chooser.
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE id_source=" + getArguments().getLong("id_source"), null);
            if (cursor.moveToFirst()) {
                cloudType = cursor.getString(cursor.getColumnIndex("type")).equals("PO");
                this.catchupType = cursor.getString(cursor.getColumnIndex("catchup_type"));
                // Integer division drops partial hours: 5400 seconds becomes 1 hour, and 7200
                // seconds becomes 2.
                this.catchupHours = cursor.getLong(cursor.getColumnIndex("catchup_time")) / 3600;
                this.template = cursor.getString(cursor.getColumnIndex("catchup_template"));
                this.catchupEnabled = cursor.getInt(cursor.getColumnIndex("source_catchup_enable")) == 1;
                this.sourceType = cursor.getString(cursor.getColumnIndex("type"));

            }
            cursor.close();
            // Rows are built only after the fields are loaded, because every row reads them.
            actions.addAll(buildActions());
            buttonsFocused = false;
        }

        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions,
                                          Bundle savedInstanceState) {
            // Apply (id 10) is always shown. Delete (id 11) is shown only when editing an existing
            // archive.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(10)
                    .title(getString(R.string.apply))
                    .build());
            if (!getArguments().getBoolean("flag_new", false))
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(11)
                        .title(getString(R.string.del))
                        .build());
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            return new ActionStylist();
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Falls back to the generic catch-up drawable; the icon_res argument replaces it when
            // it resolves, and a failed lookup keeps the fallback. onResume later loads logo_url
            // into the same icon view.
            Drawable image = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_catchup);
            if (getArguments()!= null && getArguments().containsKey("icon_res"))
                try{
                    Drawable drawable = AppCompatResources
                            .getDrawable(getActivity(), getArguments().getInt("icon_res"));
                    if (drawable != null) image = drawable;
                }catch (Exception e){
                    e.printStackTrace();
                }
            return new GuidanceStylist.Guidance(
                    getArguments().getString("name"),
                    getString(R.string.setting_sources_archive_title_description),
                    getString(R.string.setting_sources_archive_title),
                    image
            );
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // The pair gives the choice labels and the matching CatchupType values, index for
            // index; the type row's listener relies on that alignment.
            final Pair<String[], CatchupType[]> available = CatchupType.getAvailable();
            int selectedId = 0;
            try {
                // Preselects the current type in the type chooser. indexOf returns -1 when the
                // current type is not in the available list, and an exception leaves the index at
                // 0.
                selectedId = Arrays.asList(available.second)
                        .indexOf(CatchupType.getInstance(catchupType));
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch ((int) action.getId()) {
                case 1: {
                    // A two-way choice built from the current enable state; the listener treats
                    // value 0 as on.
                    ChoiceFragment fragment = ChoiceFragment
                            .newInstance(
                                    getGuidanceStylist().getTitleView().getText().toString(),
                                    getResources().getString(R.string.setting_archive_enable_title),
                                    getResources().getString(R.string.setting_archive_enable_title_description),
                                    getResources().getString(R.string.setting_archive_enable_content_description),
                                    R.drawable.ic_guideaction_source_enable,
                                    null,
                                    catchupEnabled,
                                    null
                            );
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                                @Override
                                public void onChoice(int value, Bundle bundle) {
                                    // Rebuilds all rows rather than updating one, because the
                                    // enable state changes which rows are enabled.
                                    catchupEnabled = value == 0;
                                    setActions(buildActions());
                                }
                            });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 2: {
                    ChoiceFragment fragment = ChoiceFragment
                            .newInstance(
                                    getGuidanceStylist().getTitleView().getText().toString(),
                                    getResources().getString(R.string.setting_sources_archive_type_title),
                                    getResources().getString(R.string.setting_sources_archive_type_title_description),
                                    getResources().getString(R.string.setting_sources_archive_type_content_description),
                                    R.drawable.ic_guideaction_source_type_catchup,
                                    null,
                                    available.first,
                                    selectedId,
                                    null
                            );
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                                @Override
                                public void onChoice(int whichButton, Bundle bundle) {
                                    CatchupType type = available.second[whichButton];
                                    // Choosing a type resets the template to that type's default
                                    // and rebuilds, since the template row's presence and
                                    // editability depend on the type. The depth is kept.
                                    catchupType = type.name();
                                    template = type.getDefaultRuleTemplate();
                                    setActions(buildActions());
                                }
                            });
                    BaseGuidedFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 3: {
                    // A numeric dialog prefilled with the current row description. Validation
                    // accepts everything, and submit handles bad input.
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.setting_sources_archive_time_title),
                            context.getString(R.string.setting_sources_archive_time_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            findActionById(3).getDescription().toString(),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public void submit(String text) {
                                    try {
                                        // Unparseable text, such as an empty entry, becomes 0
                                        // hours, which Apply then rejects with the empty-time
                                        // error.
                                        catchupHours = Long.parseLong(text);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        catchupHours = 0L;
                                    }
                                    // Only row 3 is refreshed in place; no rebuild is needed,
                                    // since no other row depends on the depth.
                                    findActionById(3).setDescription(catchupHours.toString());
                                    notifyActionChanged(findActionPositionById(3));
                                }

                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
                }
                case 4: {
                    String title = context.getString(R.string.setting_sources_archive_template_title);
                    String content = context.getString(R.string.setting_sources_archive_template_title_description);
                    String value = "";
                    String caption = context.getResources().getString(R.string.save);
                    String cancel = context.getResources().getString(R.string.cancel);
                    // A free-text dialog prefilled with the template row's description. Any text
                    // is accepted; an empty template is rejected at Apply when the type shows a
                    // template.
                    DialogHelper.showInputDialog(context,
                            title,
                            content,
                            value,
                            caption,
                            cancel,
                            findActionById(4).getDescription().toString(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public void submit(String text) {
                                    template = text;
                                    findActionById(4).setDescription(text);
                                    notifyActionChanged(findActionPositionById(4));
                                }

                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
                }
                case 10: {
                    // Validation runs in order and stops at the first failing rule: type set,
                    // depth not 0, depth at most 336 hours (14 days), and a template present when
                    // the type shows one. For example, 400 hours fails with the max-time error
                    // before the template is checked.
                    GuidedAction ca = findActionById(3);
                    CatchupType type = CatchupType.getInstance(catchupType);
                    if (TextUtils.isEmpty(catchupType)) {
                        ToastUtils.showError(getActivity(), R.string.empty_archive_type);
                    } else if (ca != null && catchupHours == 0L) {
                        ToastUtils.showError(getActivity(), R.string.empty_archive_time);
                    } else if (ca != null && catchupHours > 336L) {
                        ToastUtils.showError(getActivity(), R.string.empty_archive_maxtime);
                    } else if (type.hasShowedTemplate() && TextUtils.isEmpty(template)) {
                        ToastUtils.showError(getActivity(), R.string.empty_archive_template);
                    } else {
                        // All three tables change in one transaction; if any update throws,
                        // endTransaction runs without success being marked, so none of the changes
                        // are kept.
                        SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                        db.beginTransactionNonExclusive();
                        try {
                            ContentValues values = new ContentValues();
                            values.put("source_catchup_enable", catchupEnabled ? 1 : 0);
                            values.put("catchup_type", catchupType);
                            // Units differ by table: sources and streams store seconds, while
                            // channels store milliseconds. For 48 hours that is 172800 seconds and
                            // 172800000 milliseconds.
                            values.put("catchup_time", catchupHours * 3600);
                            values.put("catchup_template", template);
                            // catchup_edited is set to 1 here and back to 0 on delete.
                            values.put("catchup_edited", 1);
                            db.update("sources", values, "id_source='" + getArguments().getLong("id_source") + "'", null);

                            values = new ContentValues();
                            values.put("have_archive", catchupEnabled);
                            values.put("archive_past_duration", catchupHours * 3600 * 1000);
                            db.update("channels", values, "id_source='" + getArguments().getLong("id_source") + "'", null);

                            values = new ContentValues();
                            values.put("catchup_type", catchupType);
                            values.put("catchup_seconds", catchupHours * 3600);
                            // Streams are matched through the channels that belong to this source.
                            db.update("streams", values, "uid_channel IN (SELECT _id FROM channels WHERE id_source='" + getArguments().getLong("id_source") + "')", null);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        // When the archive depth in seconds exceeds the stored program-guide
                        // depth, the guide sources are cleared and the checker is restarted. The
                        // check is skipped while a guide load is running. For example, 48 hours
                        // gives 172800 seconds, which is compared against the guide depth in
                        // milliseconds divided by 1000. The immediate schedule is added only when
                        // the loader registry holds no entries.
                        if (!AppPreferences.isLoadingEpg(context) && catchupHours * 3600 > AppPreferences.getDepthEpgPastMillis(context) / 1000) {
                            EpgDatabase.clearEpgSources(context);
                            EpgCheckerWork.restart();
                            if (LoaderRegistry.getInstance().getValue().isEmpty()) {
                                EpgCheckerWork.scheduleNow();
                            }
                        }
                        // Makes the list rebuild its rows when it resumes after this editor
                        // closes.
                        reloadNeeded = true;
                        ChannelListLiveData2.getInstance().reloadAsync();
                        // Returns to the previous screen when there is a back stack; otherwise the
                        // activity is finished.
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                            getFragmentManager().popBackStack();
                        else
                            getActivity().finish();
                    }
                    break;
                }
                case 11: {
                    // Delete resets the source's archive columns, the channels' archive flag and
                    // duration, and the streams' catch-up fields in one transaction. This returns
                    // the source to the set offered by the add entry, whose query accepts an empty
                    // catch-up type. last_modifed is zeroed on the source and on every guide
                    // source.
                    SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                    db.beginTransactionNonExclusive();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("last_modifed", 0);
                        values.put("catchup_type", "");
                        values.put("catchup_time", 0);
                        values.put("catchup_template", "");
                        values.put("catchup_edited", 0);
                        db.update("sources", values, "id_source=" + getArguments().getLong("id_source"), null);

                        values = new ContentValues();
                        values.put("have_archive", 0);
                        values.put("archive_past_duration", 0);
                        db.update("channels", values, "id_source=" + getArguments().getLong("id_source"), null);

                        values = new ContentValues();
                        values.put("catchup_type", "");
                        values.put("catchup_seconds", 0);
                        db.update("streams", values, "uid_channel IN (SELECT _id FROM channels WHERE id_source='" + getArguments().getLong("id_source") + "')", null);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // The guide database is updated in its own transaction after the source
                    // transaction has ended, so the two are committed separately.
                    SQLiteDatabase dbEpg = EpgDatabase.getInstance(getActivity()).getWritableDatabase();
                    dbEpg.beginTransactionNonExclusive();
                    try {
                        dbEpg.execSQL("UPDATE epgsources SET last_modifed=0");
                        dbEpg.setTransactionSuccessful();
                    } finally {
                        dbEpg.endTransaction();
                    }
                    reloadNeeded = true;
                    if (!AppPreferences.isLoadingEpg(context)) {
                        // Old programs are purged after a network time sync, and only when no
                        // guide load is in progress; the purge gets whatever the sync passes to
                        // its callback.
                        NetworkTimeSyncTask.runSync(r -> EpgDatabase.purgeOldPrograms(context, r));
                    }
                    ChannelListLiveData2.getInstance().reloadAsync();
                    // Unlike Apply, Delete always pops the back stack.
                    getFragmentManager().popBackStack();
                    break;
                }
            }
        }
        /**
         * Handles inline edits of rows 3 and 4; returning ACTION_ID_CURRENT keeps focus on the
         * edited row.
         */
        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            switch ((int) action.getId()) {
                case 3: {
                    try {
                        // The depth comes from label1. Bad text becomes 0 and is written back, so
                        // the row shows the stored value.
                        catchupHours = Long.parseLong(action.getLabel1().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        catchupHours = 0L;
                    }
                    action.setLabel1(catchupHours.toString());
                    notifyActionChanged(findActionPositionById(action.getId()));
                    break;
                }
                case 4: {
                    // The template takes the row title after the edit.
                    template = action.getTitle().toString();
                    break;
                }
            }
            return GuidedAction.ACTION_ID_CURRENT;
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            // Only the Apply and Delete button ids count as buttons.
            buttonsFocused = action.getId() == 10 || action.getId() == 11;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The logo URL, when present, is loaded into the guidance icon view; refreshActions
            // then runs for the ids in initialIds.
            String logoUrl = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(logoUrl))
                ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), logoUrl);
            refreshActions(initialIds);
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_sources_archive_content_description);
        }

        /**
         * Packs the editor arguments. inputType is stored as icon_res and read back as a drawable
         * resource in onCreateGuidance. id must be non-null, because putLong unboxes it.
         */
        public static ArchiveSourceFragment newInstance(Long id, String title, boolean newSource, String icon, int inputType) {
            ArchiveSourceFragment fragment = new ArchiveSourceFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", id);
            args.putString("name", title);
            args.putBoolean("flag_new", newSource);
            args.putString("logo_url", icon);
            args.putInt("icon_res", inputType);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
