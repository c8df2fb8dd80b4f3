/*
 * Lets the user pick one entry from a list of sources, read from SourceDatabase with an SQL query
 * passed in the arguments. newInstance stores only the non-null settings in the arguments bundle,
 * and every reader checks containsKey. onCreateActions loads the parallel arrays and adds a
 * version action first, then one checkable action per source whose id is its array index. On
 * click, the back stack is popped and the listener receives the values at that index. onResume
 * binds logo icons by the same index ids.
 */
package team.anterra.player.details2;

import android.content.Context;
import android.database.Cursor;
import io.requery.android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import java.util.List;

import team.anterra.player.AppConfig;
import team.anterra.player.ApplicationBase;
import team.anterra.player.SourceDatabase;
import team.anterra.player.settings2.ArchiveSourcesFragment;
import team.anterra.player.settings2.SettingsGuidedFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class SourceChooserStep extends SettingsGuidedFragment {
    /**
     * Parallel arrays filled by loadSources; index i in each one describes the same source and
     * equals the id of its GuidedAction.
     */
    Long[] sourceIds;
    String[] sourceNames,sourceUrls,sourceLogos, sourceTypeApis, sourceTypes;

    public interface OnSourceSelectedListener {
        void onSourceSelected(long id, String name, String urls, int type);
    }

    private OnSourceSelectedListener listener;


    /**
     * Requires the "sql" argument, and the query must return id_source, name, url, logo, typeapi
     * and type columns. All six arrays are sized to the cursor's row count and filled row by row,
     * so an empty result gives zero-length arrays.
     */
    public void loadSources(){
        SQLiteDatabase database = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
        Cursor c = database.rawQuery(getArguments().getString("sql"), null);
        c.moveToLast();
        sourceIds = new Long[c.getCount()];
        sourceNames = new String[c.getCount()];
        sourceUrls = new String[c.getCount()];
        sourceLogos = new String[c.getCount()];
        sourceTypeApis = new String[c.getCount()];
        sourceTypes = new String[c.getCount()];
        int i;
        // The cursor position and array index advance together, keeping each source's values at
        // the same index in every array.
        for (c.moveToFirst(), i=0 ; !c.isAfterLast() ; c.moveToNext(), i++){
            sourceIds[i] = c.getLong( c.getColumnIndex("id_source") );
            sourceNames[i] = c.getString( c.getColumnIndex("name") );
            sourceUrls[i] = c.getString( c.getColumnIndex("url") );
            sourceLogos[i] = c.getString( c.getColumnIndex("logo") );
            sourceTypeApis[i] = c.getString( c.getColumnIndex("typeapi") );
            sourceTypes[i] = c.getString( c.getColumnIndex("type") );
        }
        c.close();
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Context context = getActivity();
        loadSources();
        // The version action comes first, so source i shows at list position i + 1; onStart
        // accounts for this.
        actions.add(ApplicationBase.buildVersionAction(context));
        Bundle in = getArguments();
        // "value" is a source index, defaulting to 0, so the first source is checked when no value
        // is given.
        int checked = in.containsKey("value") ? in.getInt("value") : 0;
        for (int i = 0; i < sourceNames.length; i++) {
            // All sources share check set 1, so checking one clears the others.
            actions.add(new GuidedAction.Builder(context).id(i).checkSetId(1).checked(i == checked).title(sourceNames[i])
                    .icon(iconFor(context, sourceTypeApis[i], sourceTypes[i]))
                    .inputType(ArchiveSourcesFragment.getTypeIconRes(sourceTypes[i]))
                    .description(descriptionFor(sourceTypes[i], sourceUrls[i]))
                    .build()
            );
        }
    }

    /**
     * Runs the same kind of query as loadSources and returns true when it yields at least one row.
     */
    public static boolean hasRows(Context cntx, String sql){
        SQLiteDatabase database = SourceDatabase.getInstance(cntx).getReadableDatabase();
        Cursor c = database.rawQuery(sql, null);
        c.moveToLast();
        boolean hasRows = c.getCount()>0;
        c.close();
        return hasRows;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The -1 default is never used, because getInt runs only when the "icon" key is present.
        Drawable icon = args.containsKey("icon") ? AppCompatResources.getDrawable(getActivity(), args.getInt("icon", -1)) : null;
        String overtitle = args.containsKey("overtitle") ? args.getString("overtitle") : null;
        String title = args.containsKey("title") ? args.getString("title") : null;
        String description = args.containsKey("title_desc") ? args.getString("title_desc") : null;
        return new GuidanceStylist.Guidance(title, description, overtitle, icon);
    }

    /**
     * Casts the action id back to the index in the parallel arrays. setListener must have been
     * called before any click, since listener is used without a null check.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Pops this step off the back stack before the listener runs.
        getFragmentManager().popBackStack();
        listener.onSourceSelected(sourceIds[(int) action.getId()], sourceNames[(int) action.getId()],sourceUrls[(int) action.getId()],  action.getInputType());
    }



    @Override
    public void onResume() {
        super.onResume();
        // Only sources with a non-empty logo are bound; the action id is the same index i used in
        // onCreateActions.
        for (int i = 0; i < sourceLogos.length; i++) {
            String logo = sourceLogos[i];
            if (!TextUtils.isEmpty(logo)){
                bindActionIcon(Long.valueOf(i), logo,true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args.containsKey("value")){
            // Adds 1 to skip the version action; for example, value 2 selects position 3, which is
            // source index 2.
            setSelectedActionPosition(args.getInt("value") + 1);
        }
        else
            setSelectedActionPosition(1); // first item is app version
        if (args.containsKey("content_desc")) {
            setDescriptionPlain(args.getString("content_desc"));
        }
    }


    /**
     * Only non-null parameters become arguments. Callers that omit sql leave loadSources without a
     * query.
     */
    public static SourceChooserStep newInstance(String overtitle, String title, String description, String sub_description, Integer sub_icon, Integer value, String sql) {
        SourceChooserStep f = new SourceChooserStep();
        Bundle args = new Bundle();
        if (overtitle != null)
            args.putString("overtitle", overtitle);
        if (title != null)
            args.putString("title", title);
        if (description != null)
            args.putString("title_desc", description);
        if (sub_description != null)
            args.putString("content_desc", sub_description);
        if (sub_icon != null)
            args.putInt("icon", sub_icon);
        if (value != null)
            args.putInt("value", value);
        if (sql != null)
            args.putString("sql", sql);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns the URL only when its type's visibility flag is on. Because && binds tighter than
     * ||, each type pairs with its own flag; for example, "po" with cloud URLs shown returns url,
     * while "P" with manual URLs hidden returns null. typeArch must not be null.
     */
    public String descriptionFor(String typeArch, String url){
        return (typeArch.equalsIgnoreCase("PB") && AppConfig.isBuildSourceUrlShown())
                || (typeArch.equalsIgnoreCase("PO") && AppConfig.isCloudSourceUrlShown())
                || typeArch.equalsIgnoreCase("P") && AppConfig.isManualSourceUrlShown() ? url : null;
    }

    public void setListener(OnSourceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Matching is case-sensitive here, unlike descriptionFor(). Any other type gets no icon
     * (null).
     */
    public static Drawable iconFor(Context cntx, String typeApi, String typeArch){
        // 0 marks an unknown type, and the return below turns it into a null icon.
        int res = typeArch.equals("PB") ? R.drawable.ic_guideaction_source_channels_build
                : typeArch.equals("PO") ? R.drawable.ic_guideaction_source_channels_cloud
                : typeArch.equals("P") ? R.drawable.ic_guideaction_source_channels_manual
                : 0;
        return res == 0 ? null : AppCompatResources.getDrawable(cntx, res);
    }
}
