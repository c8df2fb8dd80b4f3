/*
 * Builds the leanback settings screens that list, order and edit EPG sources kept in two
 * databases: the epgsources table of EpgDatabase and the sources table of SourceDatabase. The
 * outer fragment builds one row per source, grouped by type and gated by AppConfig switches. A
 * click opens one of four nested editors, chosen by the sign and value of the row id. The editors
 * write changed columns to both tables, and after most saves they clear the checker's stored time
 * and start the EPG checker. The static sourcesChanged flag lets an editor tell the list to
 * rebuild when it resumes. Slow writes run on a plain Thread and return to the UI through
 * runOnUiThread.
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
import android.support.annotation.NonNull;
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

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.UiConstants;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.drawing.ActionStylist;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.FileBrowser;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.SourceSaverWork;
import team.halva.android.stb.tvplayerplus.release.R;

@SuppressWarnings({"ComparatorCombinators", "ConstantConditions"})
public class EpgSourcesFragment extends SettingsGuidedFragment {
  // Shared by all instances. The nested editors set it after a save, delete, reorder or toggle,
  // and onResume reads and clears it. In the apply path of SourceEditFragment it is also written
  // from a worker thread.
  static boolean sourcesChanged = false;

  // Counts the enabled rows returned by queryEnabledEpgSources, and true means at least two, which
  // is when the sort row is offered. getCount does not depend on the cursor position, so the
  // moveToLast call does not change the result. The cursor is closed here.
  public static boolean hasMultipleSources(SQLiteDatabase database) {
    Cursor cursor = queryEnabledEpgSources(database);
    cursor.moveToLast();
    int sourceCount = cursor.getCount();
    boolean result = sourceCount > 1;
    cursor.close();
    return result;
  }

  // Returns an open cursor over every column of the enabled epgsources rows, lowest priority value
  // first. The caller owns it and must close it. Both the sort screen and the two-source check use
  // it.
  public static Cursor queryEnabledEpgSources(SQLiteDatabase database) {
    return database.rawQuery("SELECT * FROM epgsources WHERE enable=1 ORDER BY priority", null);
  }

  // Maps a type code to its icon: build types EB/EBP, operator types EO/EOP and manual types E/EP.
  // Any other code, EDVB included, falls back to the manual icon. A null type throws
  // NullPointerException, as any switch on a null String does. The result is also stored in each
  // row's inputType, and the click handler reads it back to tell operator rows apart.
  public static int sourceTypeIcon(String type) {
    switch (type) {
      case "EB":
      case "EBP":
        return R.drawable.ic_guideaction_source_epg_build;

      case "EO":
      case "EOP":
        return R.drawable.ic_guideaction_source_epg_cloud;

      case "E":
      case "EP":
        return R.drawable.ic_guideaction_source_epg_manual;
    }
    return R.drawable.ic_guideaction_source_epg_manual;
  }

  // Fills the first list with the same rows that onResume rebuilds when sourcesChanged is set.
  @Override
  public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
    actions.addAll(createSourceActions(getActivity()));
  }

  @NonNull
  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    return new GuidanceStylist.Guidance(
      getResources().getString(R.string.setting_sources_epg_title),
      getResources().getString(R.string.setting_sources_epg_title_description),
      getResources().getString(R.string.setting_sources_title),
      AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_epg));
  }

  // Dispatches by the id scheme of createSourceActions. Integer.MAX_VALUE - 1 is the add row and
  // Integer.MAX_VALUE - 2 the sort row. Integer.MAX_VALUE opens ExistingSourceFragment, positive
  // ids are sources-table rows for SourceEditFragment, and negative ids are epgsources rows for
  // OperatorSourceFragment. Header rows are filtered first because Long.MIN_VALUE + 1 cast to int
  // is 1, which would otherwise look like a source id.
  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    if (action.getId() == Long.MIN_VALUE + 1) return; // section header row
    int actionId = (int) action.getId();
    switch (actionId) {
      case Integer.MAX_VALUE - 1:
        // Id 0 marks a new source: SourceEditFragment treats an id_source of 0 as isNew and
        // allocates a real id itself.
        add(
          getFragmentManager(),
          SourceEditFragment.newInstance(
            0, "", "", null,R.drawable.ic_guideaction_source_epg_manual));
        break;

      case Integer.MAX_VALUE - 2:
        add(getFragmentManager(), new SortSourcesFragment());
        break;

      default:
        // Integer.MAX_VALUE has no case of its own in the switch, so the default branch checks for
        // it before the sign tests.
        if (action.getId() == Integer.MAX_VALUE) {
          add(
            getFragmentManager(),
            ExistingSourceFragment.newInstance(
              action.getId(),
              TextUtils.isEmpty(action.getLabel2()) ? null : action.getLabel2().toString(),
              action.getLabel1().toString()));
        } else if (action.getId() > 0) {
          // Positive ids are id_source values from the sources table. getIconUrl is asked for the
          // same id that registerIcon received when the row was built. The row's inputType, which
          // holds its type icon resource, becomes the editor's guidance icon.
          add(
            getFragmentManager(),
            SourceEditFragment.newInstance(
              action.getId(),
              action.getLabel2().toString(),
              action.getLabel1().toString(),
              getIconUrl(Long.valueOf(actionId)),
              action.getInputType()));
        } else {
          // Negative id: it is negated back to the epgsources row id. Label2 is empty when URLs
          // are hidden, so null is passed instead of converting it. Operator rows carry the cloud
          // icon in their inputType.
          OperatorSourceFragment editor = OperatorSourceFragment.newInstance(
              -action.getId(),
              TextUtils.isEmpty(action.getLabel2()) ? null : action.getLabel2().toString(),
              action.getLabel1().toString(),
              getIconUrl(Long.valueOf(actionId)),
              action.getInputType());
          // Only rows whose type icon is the cloud icon, that is EO or EOP, are flagged as
          // operator. The flag makes the editor read the operator AppConfig switches instead of
          // the user ones.
          editor.getArguments().putBoolean("is_operator", action.getInputType() == R.drawable.ic_guideaction_source_epg_cloud);
          add(getFragmentManager(), editor);
        }
    }
  }

  // Because the flag is cleared here, only changes made after this screen was paused cause a
  // rebuild on the next resume, typically changes from an editor opened on top of it.
  @Override
  public void onPause() {
    super.onPause();
    sourcesChanged = false;
  }

  // Rebuilds the whole list only when an editor reported a change, then clears the flag.
  // refreshIcons runs on every resume either way.
  @Override
  public void onResume() {
    super.onResume();
    if (sourcesChanged) {
      setActions(createSourceActions(getActivity()));
    }
    sourcesChanged = false;
    refreshIcons();
  }

  @Override
  public void onStart() {
    super.onStart();
    setDescriptionRes(R.string.setting_sources_epg_content_description);
  }

  // Reports whether any EPG source could supply data. It returns true at once when the user group
  // is shown and user EPG exists. Otherwise it returns true when at least one enabled epgsources
  // row has a type whose feature AppConfig enables.
  public static boolean hasEnabledEpgSource(Context context) {
    boolean enabled = false;
    if (AppConfig.showUserEpgGroup() && AppConfig.hasUserEpg()) {
      return true;
    }

    // A type code is bound only when its AppConfig feature is on. Otherwise an empty string is
    // bound in its place, so rows of that type no longer match the OR chain. For example, with
    // only build EPG available the query matches type EB or EBP.
    String SB =
      AppConfig.hasBuildEpg() ? "EB" : "";
    String SO =
      AppConfig.hasOperatorEpg() ? "EO" : "";
    String SM = AppConfig.hasUserEpg() ? "E" : "";

    String DSB =
      AppConfig.hasBuildEpg() ? "EBP" : "";
    String DSO =
      AppConfig.hasOperatorEpg() ? "EOP" : "";
    String DSM =
      AppConfig.hasUserEpg() ? "EP" : "";
    String DSD =
      AppConfig.hasDvbEpg() ? "EDVB" : "";

    // The seven placeholders are bound in the order SB, SO, SM, DSD, DSB, DSO, DSM. The order does
    // not matter, since every test is an equality in one OR group.
    Cursor cursor =
      EpgDatabase.getInstance(context)
        .getReadableDatabase()
        .rawQuery(
          "SELECT * FROM epgsources WHERE enable=1 AND (type=? OR type=? OR type=? OR type=? OR type=? OR type=? OR type=?)",
          new String[] {SB, SO, SM, DSD, DSB, DSO, DSM});
    if (cursor.getCount() > 0) {
      enabled = true;
    }
    cursor.close();
    return enabled;
  }

  // Builds the main list in a fixed order: the version row, the optional add and sort rows, then
  // the build, operator, user and DVB groups. Row ids record where a source lives: build, operator
  // and EP rows from epgsources get a negated id, while sources rows and DVB rows keep positive
  // ids. Headers use Long.MIN_VALUE + 1. Logo URLs are registered by row id for refreshIcons.
  public List<GuidedAction> createSourceActions(Context context) {
    List<GuidedAction> actions = new ArrayList<>();

    actions.add(ApplicationBase.buildVersionAction(context));
    // Both databases are opened for reading. User sources of type E come from SourceDatabase, and
    // every other group comes from EpgDatabase.
    SQLiteDatabase sourceDatabase = SourceDatabase.getInstance(context).getReadableDatabase();
    SQLiteDatabase database = EpgDatabase.getInstance(context).getReadableDatabase();
    Cursor cursor;

    // The add row appears under the same condition that later builds the user group: the user
    // group is shown and user EPG is available.
    boolean isEnabledEpg = AppConfig.showUserEpgGroup();
    if (isEnabledEpg && AppConfig.hasUserEpg())
      actions.add(
        new GuidedAction.Builder(context)
          .id(Integer.MAX_VALUE - 1)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
          .title(context.getResources().getString(R.string.setting_sources_epg_add_title))
          .description(context.getResources()
            .getString(R.string.setting_sources_epg_add_title_description))
          .editable(false)
          .hasNext(true)
          .build());
    // The sort row depends on the number of enabled epgsources rows, whichever groups are
    // displayed.
    if (hasMultipleSources(database))
      actions.add(
        new GuidedAction.Builder(context)
          .id(Integer.MAX_VALUE - 2)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_sort))
          .title(context.getResources().getString(R.string.setting_sources_epg_sort_title))
          .description(context.getResources()
            .getString(R.string.setting_sources_epg_sort_title_description))
          .editable(false)
          .hasNext(true)
          .build());

    // Build group: only rows with isuse=1 and type EB or EBP, by ascending priority.
    if (AppConfig.showBuildEpgGroup() && AppConfig.hasBuildEpg()) {
      cursor = database.rawQuery(
        "SELECT * FROM epgsources WHERE isuse=1 AND (type='EBP' OR type='EB') ORDER BY priority",
        null);

      // moveToFirst returns false when there are no rows, and then neither the header nor any
      // source row is added. The cursor is still closed below.
      if (cursor.moveToFirst()) {
        actions.add(
          new GuidedAction.Builder(context)
            .id(Long.MIN_VALUE + 1)
            .title(
              context.getResources()
                .getString(R.string.setting_sources_epg_build_group)
                .toUpperCase()
                + ":")
            .editable(false)
            .build());

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          boolean enabledSource = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
          String typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
          String sourceName = cursor.getString(cursor.getColumnIndex("name"));
          // Negated so the click handler can tell epgsources rows from sources rows. For example,
          // id_epgsource 7 becomes row id -7 and is negated back to 7 when the editor opens.
          long sourceId = -cursor.getLong(cursor.getColumnIndex("id_epgsource"));
          String urlIcon = cursor.getString(cursor.getColumnIndex("logo"));
          String sourceType = cursor.getString(cursor.getColumnIndex("type"));
          String idVisual = cursor.getString(cursor.getColumnIndex("id_visual"));
          // When the build URL is hidden, the description is null, and the click handler passes a
          // null url to the editor.
          String sourceUrl =
            AppConfig.showBuildEpgUrl() ? cursor.getString(cursor.getColumnIndex("url")) : null;
          // Provider rows are clickable and show a chevron only when provider EPG is editable.
          // Otherwise they are shown but disabled.
          boolean editable = AppConfig.isProviderEpgEditable();

          actions.add(
            new GuidedAction.Builder(context)
              .id(sourceId)
              .title(formatTitle(idVisual, sourceName))
              .description(sourceUrl)
              .inputType(sourceTypeIcon(sourceType))
              .icon(sourceIcon(context, typeApi, sourceType, enabledSource))
              .enabled(editable)
              .hasNext(editable)
              .build());
          // Registers the logo under the negated row id, the same id getIconUrl receives when the
          // row is opened.
          registerIcon(sourceId, urlIcon, enabledSource);
          cursor.moveToNext();
        }
      }
      cursor.close();
    }

    // Operator group: the same layout as the build group, for types EO and EOP, with its own
    // switch for showing URLs.
    if (AppConfig.showOperatorEpgGroup() && AppConfig.hasOperatorEpg()) {
      cursor = database.rawQuery(
        "SELECT * FROM epgsources WHERE isuse=1 AND (type='EOP' OR type='EO') ORDER BY priority",
        null);

      if (cursor.moveToFirst()) {
        actions.add(
          new GuidedAction.Builder(context)
            .id(Long.MIN_VALUE + 1)
            .title(
              context.getResources()
                .getString(R.string.setting_sources_epg_operators_group)
                .toUpperCase()
                + ":")
            .editable(false)
            .build());

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          boolean enabledSource = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
          String typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
          String sourceName = cursor.getString(cursor.getColumnIndex("name"));
          long sourceId = -cursor.getLong(cursor.getColumnIndex("id_epgsource"));
          String iconUrl = cursor.getString(cursor.getColumnIndex("logo"));
          String sourceType = cursor.getString(cursor.getColumnIndex("type"));
          String idVisual = cursor.getString(cursor.getColumnIndex("id_visual"));
          String sourceUrl =
            AppConfig.showOperatorEpgUrl() ? cursor.getString(cursor.getColumnIndex("url")) : null;

          boolean editable = AppConfig.isProviderEpgEditable();

          actions.add(
            new GuidedAction.Builder(context)
              .id(sourceId)
              .title(formatTitle(idVisual, sourceName))
              .description(sourceUrl)
              .inputType(sourceTypeIcon(sourceType))
              .icon(sourceIcon(context, typeApi, sourceType, enabledSource))
              .enabled(editable)
              .hasNext(editable)
              .build());

          registerIcon(sourceId, iconUrl, enabledSource);
          cursor.moveToNext();
        }
      }
      cursor.close();
    }

    // User group. Rows from the sources table (type E) and from epgsources (type EP) are gathered
    // into one list, sorted together by epgsources priority and appended after the header.
    if (AppConfig.showUserEpgGroup() && AppConfig.hasUserEpg()) {
      List<GuidedAction> userSources = new ArrayList<>();

      // Collects the URL of every disabled user source from both queries, so the comparator can
      // push those rows to the end.
      final HashSet<String> disabledSourceUrls = new HashSet<>();
      boolean editable = AppConfig.isUserEpgEditable();
      cursor =
        sourceDatabase.rawQuery(
          "SELECT * FROM sources WHERE isuse=1 AND type='E' ORDER BY priority", null);

      // The header is added only when the sources query has rows. EP rows alone do not add one.
      if (cursor.moveToFirst()) {
        actions.add(
          new GuidedAction.Builder(context)
            .id(Long.MIN_VALUE + 1)
            .title(
              context.getResources()
                .getString(R.string.setting_sources_epg_users_group)
                .toUpperCase()
                + ":")
            .editable(false)
            .build());
      }

      // On an empty cursor, moveToFirst leaves the cursor after the last row, so the loop body is
      // skipped. The same holds for every loop of this form below.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        if (cursor.getInt(cursor.getColumnIndex("enable")) != 1) {
          disabledSourceUrls.add(cursor.getString(cursor.getColumnIndex("url")));
        }

        boolean enabledSource = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
        String typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
        String sourceName = cursor.getString(cursor.getColumnIndex("name"));
        // Sources-table ids stay positive. They are the id_source values that SourceEditFragment
        // loads.
        long sourceId = cursor.getLong(cursor.getColumnIndex("id_source"));
        String iconUrl = cursor.getString(cursor.getColumnIndex("logo"));
        String sourceType = cursor.getString(cursor.getColumnIndex("type"));
        String idVisual = cursor.getString(cursor.getColumnIndex("id_visual"));
        String sourceUrl =
          AppConfig.showUserEpgUrl() ? cursor.getString(cursor.getColumnIndex("url")) : null;

        userSources.add(
          new GuidedAction.Builder(context)
            .id(sourceId)
            .title(formatTitle(idVisual, sourceName))
            .description(sourceUrl)
            .inputType(sourceTypeIcon(sourceType))
            .icon(sourceIcon(context, typeApi, sourceType, enabledSource))
            .enabled(editable)
            .hasNext(editable)
            .build());
        registerIcon(sourceId, iconUrl, enabledSource);
        cursor.moveToNext();
      }
      cursor.close();

      // EP rows always get their URL as description. The sources rows above get theirs only when
      // showUserEpgUrl is on, and the comparator keys on that description.
      cursor =
        database.rawQuery("SELECT * FROM epgsources WHERE isuse=1 AND type='EP' ORDER BY priority",
          null);

      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        if (cursor.getInt(cursor.getColumnIndex("enable")) != 1) {
          disabledSourceUrls.add(cursor.getString(cursor.getColumnIndex("url")));
        }

        boolean enabledSource = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
        String typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
        String sourceName = cursor.getString(cursor.getColumnIndex("name"));
        // Negated like the build and operator rows, so a click opens OperatorSourceFragment rather
        // than SourceEditFragment.
        long sourceId = -cursor.getLong(cursor.getColumnIndex("id_epgsource"));
        String iconUrl = cursor.getString(cursor.getColumnIndex("logo"));
        String sourceType = cursor.getString(cursor.getColumnIndex("type"));
        String idVisual = cursor.getString(cursor.getColumnIndex("id_visual"));
        String sourceUrl = cursor.getString(cursor.getColumnIndex("url"));

        userSources.add(
          new GuidedAction.Builder(context)
            .id(sourceId)
            .title(formatTitle(idVisual, sourceName))
            .description(sourceUrl)
            .inputType(sourceTypeIcon(sourceType))
            .icon(sourceIcon(context, typeApi, sourceType, enabledSource))
            .enabled(editable)
            .hasNext(editable)
            .build());

        registerIcon(sourceId, iconUrl, enabledSource);
        cursor.moveToNext();
      }
      cursor.close();

      // Maps each epgsources URL to its priority, over all rows whatever their type or enable
      // flag. If two rows share a URL, the one read later, which has the higher priority value,
      // wins.
      final HashMap<String, Integer> sortedSources = new HashMap<>();
      cursor = database.rawQuery("SELECT url, priority FROM epgsources ORDER BY priority", null);

      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        sortedSources.put(cursor.getString(0), cursor.getInt(1));
        cursor.moveToNext();
      }
      cursor.close();

      // Disabled or unknown sources go to the end of the list
      Collections.sort(
        userSources,
        (o1, o2) -> {
          // Compares the priorities stored for the rows' URLs. A row with no URL, with a URL
          // unknown to epgsources, or with a disabled URL sorts as Integer.MAX_VALUE. For example,
          // URLs a=3 and b=1 plus a disabled c give the order b, a, c. Collections.sort is stable,
          // so tied rows keep their insertion order, with sources rows before EP rows.
          if (o1 == null || o2 == null) {
            return 0;
          }
          String url1 = o1.getDescription() == null ? null : o1.getDescription().toString();
          String url2 = o2.getDescription() == null ? null : o2.getDescription().toString();
          Integer index1 = url1 == null ? null : sortedSources.get(url1);
          Integer index2 = url2 == null ? null : sortedSources.get(url2);
          return (index1 == null || disabledSourceUrls.contains(url1)
            ? Integer.valueOf(Integer.MAX_VALUE)
            : index1)
            .compareTo(index2 == null
            || disabledSourceUrls.contains(url2)
            ? Integer.valueOf(Integer.MAX_VALUE)
            : index2);
        });

      // The sorted user rows go after the user header, which is already in actions.
      actions.addAll(userSources);
      disabledSourceUrls.clear();
      sortedSources.clear();
    }

    // DVB group: every EDVB row, whatever its isuse or enable value, collected into its own list
    // with a header. Its ids stay positive and no logo is registered.
    if (AppConfig.showDvbEpgGroup() && AppConfig.hasDvbEpg()) {
      cursor = database.rawQuery(
        "SELECT * FROM epgsources WHERE type='EDVB' ORDER BY priority", null);

      List<GuidedAction> dvbsources = null;
      if (cursor.moveToFirst()) {
        dvbsources = new ArrayList<>();
        dvbsources.add(
          new GuidedAction.Builder(context)
            .id(Long.MIN_VALUE + 1)
            .title(
              context.getResources()
                .getString(R.string.setting_sources_dvbepg_group)
                .toUpperCase()
                + ":")
            .editable(false)
            .build());
        // DVB rows take both their enabled state and their chevron from the DVB editable switch.
        boolean editable = AppConfig.isDvbEpgEditable();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          boolean enabledSource = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
          String typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
          String sourceName = cursor.getString(cursor.getColumnIndex("name"));
          long sourceId = cursor.getLong(cursor.getColumnIndex("id_epgsource"));
          String sourceType = cursor.getString(cursor.getColumnIndex("type"));

          // A null id makes formatTitle return the plain name, so DVB rows never get the debug
          // prefix. The empty description shows no URL.
          dvbsources.add(
            new GuidedAction.Builder(context)
              .id(sourceId)
              .title(formatTitle(null, sourceName))
              .description("")
              .inputType(sourceTypeIcon(sourceType))
              .icon(sourceIcon(context, typeApi, sourceType, enabledSource))
              .enabled(editable)
              .hasNext(editable)
              .build());
          cursor.moveToNext();
        }
      }
      cursor.close();

      if (dvbsources != null) {
        actions.addAll(dvbsources);
      }
    }

    return actions;
  }

  // Picks the icon by API type: for xmltv, the icon of the source type code; for any other API,
  // the DVB icon. A null API type throws, as in any switch on a String. The drawable is then
  // passed through BitmapUtils.withEnabledState with the enabled flag.
  public static Drawable sourceIcon(Context context, String type, String key, boolean enabled) {
    Drawable drawable;

    switch (type) {
      case "xmltv":
        drawable = AppCompatResources.getDrawable(context, sourceTypeIcon(key));
        break;

      default:
        drawable = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_epg_dvb);
    }
    return BitmapUtils.withEnabledState(context, drawable, enabled);
  }

  // Adds the visual id in brackets only when debug messages are on and the id is not empty. An id
  // whose text equals Integer.MAX_VALUE is shown as DVB. For example, id 3 with title Guide gives
  // [3] Guide, and id 2147483647 gives [DVB] Guide.
  static String formatTitle(String sourceId, String sourceTitle) {
    if (AppPreferences.isDebugMessages(ApplicationBase.getAppContext()) && !TextUtils.isEmpty(sourceId))
      return "["
        .concat(sourceId.equals(String.valueOf(Integer.MAX_VALUE)) ? "DVB" : sourceId)
        .concat("] ")
        .concat(sourceTitle);
    return sourceTitle;
  }

  // Editor opened for the row whose id is Integer.MAX_VALUE. It toggles enable and logo use and
  // sets the refresh interval. Each change is written straight to both tables, using the same id
  // as id_epgsource and id_source.
  public static class ExistingSourceFragment extends SettingsGuidedFragment {
    /**
     * Row ids passed to refreshActions on each resume.
     */
    private int[] actionIds = {1, 2};

    /**
     * Stores the row id, URL and name as arguments. The click handler later casts the id to int
     * and uses it in both tables.
     */
    public static ExistingSourceFragment newInstance(long source_id, String source_url, String source_name) {
      ExistingSourceFragment fragment = new ExistingSourceFragment();
      Bundle args = new Bundle();
      args.putLong("id_source", source_id);
      args.putString("url", source_url);
      args.putString("source_name", source_name);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
      actions.addAll(buildEditActions());
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
      return new GuidanceStylist.Guidance(
          getArguments().getString("source_name"),
          getResources().getString(R.string.setting_sources_epg_edit_title_description),
          getResources().getString(R.string.setting_sources_epg_title),
          AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_epg_dvb));
    }

    /**
     * Reads the current enable and isuse_logo values on each click, so each choice dialog opens on
     * the stored state. If no row matches, both default to true.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
      Context context = getActivity();
      int source_id = (int) getArguments().getLong("id_source");
      String name = getGuidanceStylist().getTitleView().getText().toString();
      SQLiteDatabase database = EpgDatabase.getInstance(getActivity()).getReadableDatabase();
      SQLiteDatabase source_database =
          SourceDatabase.getInstance(getActivity()).getWritableDatabase();
      Cursor query =
          database.rawQuery(
              "SELECT enable, isuse_logo, url FROM epgsources WHERE id_epgsource=" + source_id,
              null);

      boolean enable = true;
      boolean use_logo = true;
      if (query.moveToFirst()) {
        enable = query.getInt(query.getColumnIndex("enable")) == 1;
        use_logo = query.getInt(query.getColumnIndex("isuse_logo")) == 1;
      }
      query.close();

      switch ((int) action.getId()) {
        case 1:
          ChoiceFragment choiceFragment =
            ChoiceFragment.newInstance(
              name,
              getResources().getString(R.string.setting_sources_epg_enable_title),
              getResources().getString(R.string.setting_sources_epg_enable_title_description),
              getResources().getString(R.string.setting_sources_epg_enable_content_description),
              R.drawable.ic_guideaction_source_enable,
              null,
              enable,
              null);
          // The code maps which == 0 to on and anything else to off. The writes to both tables and
          // the reparse mark run on a worker thread while a progress dialog shows. The UI-thread
          // part then starts the checker, closes the dialog if the fragment is still attached,
          // updates row 1's text and sets sourcesChanged.
          choiceFragment.setChoiceListener(
            (which, choice) -> {
              ProgressDialog progress =
                DialogHelper.showProgressDialog(
                  getActivity(),
                  getString(R.string.please_wait),
                  getString(R.string.execution),
                  true,
                  false);
              new Thread(
                (Runnable)
                  () -> {
                    ContentValues values2 = new ContentValues();
                    values2.put("enable", which == 0 ? 1 : 0);
                    // last_modifed is reset to 0 together with the enable flag. SourceEditFragment
                    // enables its name row only when that column is above zero, so there the
                    // source counts as never loaded.
                    values2.put("last_modifed", 0);
                    database.update(
                        "epgsources", values2, "id_epgsource=" + source_id, null);
                    source_database.update(
                        "sources", values2, "id_source=" + source_id, null);
                    EpgDatabase.markSourceForReparse(
                        context,
                        source_id,
                        getArguments().getString("url"));
                    // getActivity is checked because the fragment may have been detached while the
                    // thread ran. If it is null, none of the UI-side steps run.
                    if (getActivity() != null) {
                      getActivity()
                          .runOnUiThread(
                            () -> {
                              EpgCheckerWork.clearStoredTime(context);
                              EpgDatabase.startEpgChecker(context);
                              // isAdded guards the dialog and the getString calls, and getString
                              // needs an attached fragment.
                              if (isAdded()
                                  && progress != null
                                  && progress.isShowing()) {
                                try {
                                  progress.cancel();
                                } catch (Exception err) {
                                  err.printStackTrace();
                                }
                              }
                              if (isAdded() && action != null) {
                                action.setDescription(
                                    getString(which == 0 ? R.string.on : R.string.off));
                                notifyActionChanged(findActionPositionById(1));
                              }
                              sourcesChanged = true;
                            });
                    }
                  })
                  .start();
            });
          add(getFragmentManager(), choiceFragment);
          break;

        case 2:
          ChoiceFragment choiceFragment2 =
            ChoiceFragment.newInstance(
              name,
              getResources().getString(R.string.setting_sources_epg_uselogo_title),
              getResources().getString(R.string.setting_sources_epg_uselogo_title_description),
              getResources().getString(R.string.setting_sources_epg_uselogo_content_description),
              R.drawable.ic_guideaction_source_logo,
              null,
              use_logo,
              null);
          // The logo choice is written on the UI thread and then calls reload() on the channel
          // list, where OperatorSourceFragment calls reloadAsync().
          choiceFragment2.setChoiceListener(
            (which, choice) -> {
              ContentValues values = new ContentValues();
              values.put("isuse_logo", which == 0 ? 1 : 0);
              database.update("epgsources", values, "id_epgsource=" + source_id, null);
              source_database.update("sources", values, "id_source=" + source_id, null);
              ChannelListLiveData2.getInstance().reload();
            });
          add(getFragmentManager(), choiceFragment2);
          break;

        case 3:
          // The dialog is prefilled with row 3's current text, which holds hours.
          DialogHelper.showInputDialog(
            context,
            context.getString(R.string.setting_sources_epg_refresh_title),
            context.getString(R.string.setting_sources_epg_refresh_title_description),
            "",
            context.getResources().getString(R.string.save),
            context.getResources().getString(R.string.cancel),
            findActionById(3).getDescription().toString(),
            InputType.TYPE_CLASS_NUMBER,
            new DialogHelper.InputCallback() {
              @Override
              public void submit(String str) {
                try {
                  // The input is in hours and is stored as seconds, so 6 becomes 21600. A
                  // non-number throws before anything is written and is only logged. Values above
                  // 596523 are stored as 596523 hours, the most that fits an int.
                  int intValue = Integer.parseInt(str);
                  ContentValues values = new ContentValues();
                  values.put("refreshDescription", Integer.valueOf(Math.min(intValue, Integer.MAX_VALUE / 3600) * 3600));
                  database.update(
                      "epgsources", values, "id_epgsource=" + source_id, null);
                  source_database.update(
                      "sources", values, "id_source=" + source_id, null);
                  // The row shows the number as typed, while the stored value is the capped one.
                  findActionById(3).setDescription(String.valueOf(intValue));
                  notifyActionChanged(findActionPositionById(3));
                  EpgCheckerWork.scheduleDelayed();
                } catch (Exception err) {
                  err.printStackTrace();
                }
              }

              @Override
              public boolean validate(String value) {
                return true;
              }

              @Override
              public void onCancel() {}
            });
          break;

        default:
          break;
      }
    }

    /**
     * Rebuilds the rows from the database on every resume, so values changed by the choice dialogs
     * show once those dialogs close.
     */
    @Override
    public void onResume() {
      super.onResume();
      setActions(buildEditActions());
      refreshActions(actionIds);
    }

    @Override
    public void onStart() {
      super.onStart();
      setDescriptionRes(R.string.setting_sources_epg_edit_content_description);
    }

    /**
     * Reads enable, isuse_logo and refreshDescription for the id. A missing row leaves enable and
     * logo on and refresh at 0. The enable row exists only when DVB EPG is available, and the logo
     * and refresh rows are enabled only while the source is enabled. Stored seconds are shown as
     * whole hours, so 21600 shows as 6 and 5400 as 1.
     */
    private List<GuidedAction> buildEditActions() {
      // The cast requires the actions stylist to be a TvActionsStylist. Chevrons are set up before
      // the rows are built.
      TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
      stylist.setDefaultChevron(1);
      stylist.mapChevronToActions(0, new int[] {1});

      Context context = getActivity();
      List<GuidedAction> actions = new ArrayList<>();
      actions.add(ApplicationBase.buildVersionAction(context));
      boolean enable = true;
      boolean on_logo = true;
      int refresh = 0;
      long source_id = getArguments().getLong("id_source");
      Cursor query =
          EpgDatabase.getInstance(getActivity())
              .getReadableDatabase()
              .rawQuery(
                  "SELECT enable, isuse_logo, refreshDescription, login, password FROM epgsources WHERE id_epgsource="
                      + source_id,
                  null);
      HttpUtils.parseCredentials(getArguments().getString("url"));
      if (query.moveToFirst()) {

        enable = query.getInt(query.getColumnIndex("enable")) == 1;
        on_logo = query.getInt(query.getColumnIndex("isuse_logo")) == 1;
        refresh = query.getInt(query.getColumnIndex("refreshDescription")) / 3600;
      }
      query.close();
      boolean editable = AppConfig.isDvbEpgEditable();
      if (AppConfig.hasDvbEpg()) {
        actions.add(
          new GuidedAction.Builder(context)
            .id(1)
            .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
            .title(getResources().getString(R.string.setting_sources_epg_enable_title))
            .description(enable ? getString(R.string.on) : getString(R.string.off))
            .enabled(editable)
            .hasNext(editable)
            .build());
      }

      actions.add(
        new GuidedAction.Builder(context)
          .id(2)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_logo))
          .title(getResources().getString(R.string.setting_sources_epg_uselogo_title))
          .description(on_logo ? getString(R.string.on) : getString(R.string.off))
          .hasNext(true)
          .enabled(enable)
          .build());

      actions.add(
        new GuidedAction.Builder(context)
          .id(3)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
          .title(getResources().getString(R.string.setting_sources_epg_refresh_title))
          .description(String.valueOf(refresh))
          .enabled(enable)
          .build());

      return actions;
    }
  }

  // Editor for rows with negated ids, that is epgsources rows. It edits enable, logo use, the
  // refresh interval and, when allowed, login and password. The login and password fields hold the
  // values shown in rows 4 and 5, and buildActions reloads them on every resume.
  public static class OperatorSourceFragment extends SettingsGuidedFragment {
    String login = "";
    String password = "";
    private int[] actionIds = {1, 2};

    public static OperatorSourceFragment newInstance(
        long source_id, String source_url, String source_name, String iconUrl, int iconRes) {
      OperatorSourceFragment fragment = new OperatorSourceFragment();
      Bundle args = new Bundle();
      args.putLong("id_source", source_id);
      args.putString("url", source_url);
      args.putString("source_name", source_name);
      args.putString("logo_url", iconUrl);
      args.putInt("logo_res", iconRes);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
      actions.addAll(buildActions());
    }

    /**
     * Columns are read by position, so the SELECT column order (enable, isuse_logo,
     * refreshDescription, login, password, type) must stay as it is. Credentials parsed from the
     * URL take precedence over the stored login and password, and they lock rows 4 and 5.
     */
    private List<GuidedAction> buildActions() {
      TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
      stylist.setDefaultChevron(1);
      stylist.mapChevronToActions(0, new int[] {1});

      Context context = getActivity();
      List<GuidedAction> actions = new ArrayList<>();
      actions.add(ApplicationBase.buildVersionAction(context));
      boolean enable = true;
      boolean on_logo = true;
      int refresh = 0;
      long source_id = getArguments().getLong("id_source");
      String sourceType = "";
      login = "";
      password = "";
      Cursor query =
          EpgDatabase.getInstance(getActivity())
              .getReadableDatabase()
              .rawQuery(
                  "SELECT enable, isuse_logo, refreshDescription, login, password, type FROM epgsources WHERE id_epgsource="
                      + source_id,
                  null);
      // parseCredentials runs on the url argument, which is null when the list hid the URL.
      Pair<String, String> authValues =
          HttpUtils.parseCredentials(getArguments().getString("url"));
      if (query.moveToFirst()) {

        enable = query.getInt(0) == 1;
        on_logo = query.getInt(1) == 1;
        refresh = query.getInt(2) / 3600;
        login = authValues == null ? query.getString(3) : authValues.first;
        password = authValues == null ? query.getString(4) : authValues.second;
        sourceType = query.getString(query.getColumnIndex("type"));
      }
      query.close();
      boolean showEnable, enableEditable, showAuth;
      // The is_operator flag selects either the operator or the user AppConfig switches. A build
      // type, EB or EBP, overrides either choice with the build switches.
      if (getArguments().getBoolean("is_operator")) {
        showEnable = AppConfig.showOperatorEpgEnable();
        enableEditable = AppConfig.isOperatorEpgEnableEditable();
        showAuth = AppConfig.showOperatorEpgAuth();
      } else {
        showEnable = AppConfig.showUserEpgEnable();
        enableEditable = AppConfig.isUserEpgEnableEditable();
        showAuth = AppConfig.showUserEpgAuth();
      }

      if (sourceType.equals("EB") || sourceType.equals("EBP")) {
        showEnable = AppConfig.showBuildEpgEnable();
        enableEditable = AppConfig.isBuildEpgEnableEditable();
        showAuth = AppConfig.showBuildEpgAuth();
      }

      if (showEnable) {
        actions.add(
          new GuidedAction.Builder(context)
            .id(1)
            .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
            .title(getResources().getString(R.string.setting_sources_epg_enable_title))
            .description(enable ? getString(R.string.on) : getString(R.string.off))
            .enabled(enableEditable)
            .hasNext(enableEditable)
            .build());
      }

      actions.add(
        new GuidedAction.Builder(context)
          .id(2)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_logo))
          .title(getResources().getString(R.string.setting_sources_epg_uselogo_title))
          .description(on_logo ? getString(R.string.on) : getString(R.string.off))
          .hasNext(true)
          .enabled(enable)
          .build());

      actions.add(
        new GuidedAction.Builder(context)
          .id(3)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
          .title(getResources().getString(R.string.setting_sources_epg_refresh_title))
          .description(String.valueOf(refresh))
          .enabled(enable)
          .build());

      // The auth block needs a non-zero id and the matching auth switch. Its type and key rows
      // carry no id and are always disabled. Only rows 4 and 5 can be edited, and only while the
      // source is enabled and its URL has no embedded credentials.
      if (source_id != 0 && showAuth) {
        actions.add(
          new GuidedAction.Builder(context)
            .id(Long.MIN_VALUE + 1)
            .title(
              context.getResources().getString(R.string.setting_auth_group).toUpperCase() + ":")
            .build());

        actions.add(
          new GuidedAction.Builder(context)
            .title(context.getString(R.string.setting_sources_authtype_title))
            .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
            .description(context.getString(R.string.auth_type_base))
            .enabled(false)
            .build());

        actions.add(
          new GuidedAction.Builder(context)
            .id(4)
            .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
            .title(getResources().getString(R.string.setting_sources_authlogin_title))
            .description(getLoginDescription())
            .enabled(enable && authValues == null)
            .build());

        actions.add(
            new GuidedAction.Builder(context)
                .id(5)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                .title(getResources().getString(R.string.setting_sources_authpassword_title))
                .description(getPasswordDescription())
                .enabled(enable && authValues == null)
                .build());

          actions.add(
                  new GuidedAction.Builder(context)
                          .title(context.getString(R.string.setting_sources_authkey_title))
                          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                          .description(getActivity().getResources().getString(R.string.not_define))
                          .enabled(false)
                          .build());
      }
      return actions;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
      // Starts from the generic EPG icon and replaces it with the logo_res drawable when that
      // resolves. A failure is only logged. onResume may later replace the icon again with the
      // image at logo_url.
      Drawable drawable = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_epg);

      if (getArguments() != null && getArguments().containsKey("logo_res")) {
        try {
          Drawable attempt = AppCompatResources.getDrawable(getActivity(), getArguments().getInt("logo_res"));
          if (attempt != null)
            drawable = attempt;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      return new GuidanceStylist.Guidance(getArguments().getString("source_name"),
              getResources().getString(R.string.setting_sources_epg_edit_title_description),
              getResources().getString(R.string.setting_sources_epg_title), drawable);
    }

    /**
     * Follows the same dispatch as ExistingSourceFragment, with rows 4 and 5 added for login and
     * password. The url argument, possibly null, is the one the list passed, and it goes to
     * markSourceForReparse.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
      if (action.getId() == Long.MIN_VALUE + 1) return; // section header row
      Context context = getActivity();
      int source_id = (int) getArguments().getLong("id_source");
      String source_url = getArguments().getString("url");
      String name = getGuidanceStylist().getTitleView().getText().toString();
      SQLiteDatabase database = EpgDatabase.getInstance(getActivity()).getReadableDatabase();
      SQLiteDatabase source_database =
          SourceDatabase.getInstance(getActivity())
              .getWritableDatabase();

      boolean enable = true;
      boolean use_logo = true;
      Cursor query =
          database.rawQuery(
              "SELECT enable, isuse_logo FROM epgsources WHERE id_epgsource=" + source_id, null);
      if (query.moveToFirst()) {
        enable = query.getInt(0) == 1;
        use_logo = query.getInt(1) == 1;
      }
      query.close();

      switch ((int) action.getId()) {
        case 1: {
          ChoiceFragment choiceFragment = ChoiceFragment.newInstance(
                  name,
                  getResources().getString(R.string.setting_sources_epg_enable_title),
                  getResources().getString(R.string.setting_sources_epg_enable_title_description),
                  getResources().getString(R.string.setting_sources_epg_enable_content_description),
                  R.drawable.ic_guideaction_source_enable, null, enable, null);
          choiceFragment.setChoiceListener((which, choice) -> {
            ProgressDialog progress = DialogHelper.showProgressDialog(
                    getActivity(), getString(R.string.please_wait), getString(R.string.execution), true, false);
            new Thread((Runnable) () -> {
              ContentValues values2 = new ContentValues();
              values2.put("enable", which == 0 ? 1 : 0);
              database.update("epgsources", values2, "id_epgsource=" + source_id, null);
              source_database.update("sources", values2, "id_source=" + source_id, null);
              EpgDatabase.markSourceForReparse(context, source_id, source_url);
              if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                  EpgCheckerWork.clearStoredTime(getActivity());
                  EpgDatabase.startEpgChecker(context);
                  if (isAdded() && progress != null && progress.isShowing()) {
                    try {
                      progress.cancel();
                    } catch (Exception err) {
                      err.printStackTrace();
                    }
                  }

                  if (isAdded() && action != null) {
                    action.setDescription(getString(which == 0 ? R.string.on : R.string.off));
                    notifyActionChanged(findActionPositionById(1));
                  }
                  sourcesChanged = true;
                });
              }
            }).start();

            // Runs right after the thread starts, so the list rebuilds on return even if the
            // worker has not finished.
            sourcesChanged = true;
          });
          add(getFragmentManager(), choiceFragment);
        }
        break;

        case 2: {
          ChoiceFragment choiceFragment2 = ChoiceFragment.newInstance(name,
                  getResources().getString(R.string.setting_sources_epg_uselogo_title),
                  getResources().getString(R.string.setting_sources_epg_uselogo_title_description),
                  getResources().getString(R.string.setting_sources_epg_uselogo_content_description),
                  R.drawable.ic_guideaction_source_logo, null, use_logo, null);
          // Written on the UI thread. sourcesChanged makes the main list rebuild on return.
          choiceFragment2.setChoiceListener((which, choice) -> {
            ContentValues values = new ContentValues();
            values.put("isuse_logo", which == 0 ? 1 : 0);
            database.update("epgsources", values, "id_epgsource=" + source_id, null);
            source_database.update("sources", values, "id_source=" + source_id, null);
            ChannelListLiveData2.getInstance().reloadAsync();
            sourcesChanged = true;
          });
          add(getFragmentManager(), choiceFragment2);
        }
        break;

        case 3: {
          DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_epg_refresh_title),
              context.getString(R.string.setting_sources_epg_refresh_title_description),
              "",
              context.getResources().getString(R.string.save),
              context.getResources().getString(R.string.cancel),
              findActionById(3).getDescription().toString(),
              InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback() {
                @Override
                public void submit(String value) {
                  try {
                    // Hours in, seconds stored, as in ExistingSourceFragment; inputs above 596523
                    // are capped there.
                    int refresh = Integer.parseInt(value);
                    ContentValues values = new ContentValues();
                    values.put("refreshDescription", Math.min(refresh, Integer.MAX_VALUE / 3600) * 3600);
                    database.update("epgsources", values, "id_epgsource=" + source_id, null);
                    source_database.update("sources", values, "id_source=" + source_id, null);
                    findActionById(3).setDescription(String.valueOf(refresh));
                    notifyActionChanged(findActionPositionById(3));
                    EpgCheckerWork.scheduleDelayed();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                @Override
                public boolean validate(String value) {
                  return true;
                }

                @Override
                public void onCancel() {
                }
              });
        }
        break;

        case 4: {
          DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_authlogin_title),
                  context.getString(R.string.setting_sources_authlogin_title_description),
                  "",
                  context.getResources().getString(R.string.save),
                  context.getResources().getString(R.string.cancel),
                  getLogin(), new DialogHelper.InputCallback() {
                    // setLogin updates the field and row 4 first, and the value stored is then
                    // read back through getLogin. Afterwards the checker's stored time is cleared
                    // and the checker started, as after an enable change.
                    @Override
                    public void submit(String value) {
                      setLogin(value);
                      ContentValues values = new ContentValues();
                      values.put("login", getLogin());
                      database.update("epgsources", values, "id_epgsource=" + source_id, null);
                      source_database.update("sources", values, "id_source=" + source_id, null);
                      EpgCheckerWork.clearStoredTime(context);
                      EpgDatabase.startEpgChecker(context);
                    }

                    @Override
                    public boolean validate(String str) {
                      return true;
                    }

                    @Override
                    public void onCancel() {
                    }
                  });
        }
        break;

        case 5: {
          DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_authpassword_title),
              context.getString(R.string.setting_sources_authpassword_title_description),
              "",
              context.getResources().getString(R.string.save),
              context.getResources().getString(R.string.cancel),
              getPassword(), new DialogHelper.InputCallback() {
                // Same sequence as the login dialog, for the password and row 5.
                @Override
                public void submit(String value) {
                  setPassword(value);
                  ContentValues values = new ContentValues();
                  values.put("password", getPassword());
                  database.update("epgsources", values, "id_epgsource=" + source_id, null);
                  source_database.update("sources", values, "id_source=" + source_id, null);
                  EpgCheckerWork.clearStoredTime(context);
                  EpgDatabase.startEpgChecker(context);
                }

                @Override
                public boolean validate(String value) {
                  return true;
                }

                @Override
                public void onCancel() {
                }
              });
        }
        break;

        default:
          break;
      }
    }

    /**
     * Updates the field and row 4's text. Row 4 exists only when the auth block was built, and
     * that row is the only place its dialog opens from.
     */
    public void setLogin(String value) {
      login = value;
      findActionById(4).setDescription(getLoginDescription());
      notifyActionChanged(findActionPositionById(4));
    }

    public void setPassword(String value) {
      password = value;
      findActionById(5).setDescription(getPasswordDescription());
      notifyActionChanged(findActionPositionById(5));
    }

    public String getLogin() {
      return login;
    }

    /**
     * Shows the login itself, or the not-defined label when the login is null or empty.
     */
    public String getLoginDescription() {
      return !TextUtils.isEmpty(login) ? login : getActivity().getResources().getString(R.string.not_define);
    }

    public String getPassword() {
      return password;
    }

    /**
     * Returns the password itself as the row text, or the not-defined label when the password is
     * null or empty.
     */
    public String getPasswordDescription() {
      return !TextUtils.isEmpty(password) ? password : getActivity().getResources().getString(R.string.not_define);
    }

    /**
     * Rebuilds the rows from the database, then replaces the guidance icon with the image at
     * logo_url if one was passed.
     */
    @Override
    public void onResume() {
      super.onResume();
      setActions(buildActions());
      refreshActions(actionIds);

      String logo_url = getArguments().getString("logo_url");
      if (!TextUtils.isEmpty(logo_url)) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.load(getGuidanceStylist().getIconView(), logo_url);
      }
    }

    @Override
    public void onStart() {
      super.onStart();
      setDescriptionRes(R.string.setting_sources_epg_edit_content_description);
    }
  }

  // Lets the user reorder enabled EPG sources by hand. A first click picks the focused row, moving
  // focus carries that row step by step through the list, and a second click drops it. The new
  // order is written as priorities when the fragment is destroyed, but only if a drop happened.
  public static class SortSourcesFragment extends SettingsGuidedFragment {
    /**
     * Id of the picked row, or -1 when no row is picked. The click handler toggles between these
     * two states.
     */
    long selectedId = -1;
    /**
     * Last focused position. The focus handler reads 0 as 1, so position 0, the version row, is
     * never the start of a swap.
     */
    int selectedPosition = 0;
    /**
     * Set on each drop. onDestroy writes priorities only when it is true.
     */
    boolean orderChanged = false;
    /**
     * Delivers the delayed reselect of scheduleRefresh. It is created in the constructor, so it
     * runs on the thread that constructs the fragment.
     */
    Handler handler;
    final DiffCallback<GuidedAction> productDiffCallback =
        new DiffCallback<GuidedAction>() {
          @Override
          public boolean areItemsTheSame(
              @NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
            return false;
          }

          @Override
          public boolean areContentsTheSame(
              @NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
            return false;
          }
        };

    /**
     * When message 1 arrives, the handler callback reselects selectedPosition. By then the focus
     * handler has already stored the new position, so focus lands on the moved row.
     */
    public SortSourcesFragment() {
      handler = new Handler();
      handler =
          new Handler(
              message -> {
                setSelectedActionPosition(selectedPosition);
                return true;
              });
    }

    /**
     * Adds one row per enabled epgsources row after the version row, in priority order. Each row
     * keeps its positive id_epgsource as row id, so onDestroy can write priorities back by id. The
     * URL description follows the operator switch for EO and EOP rows and the user switch
     * otherwise, and onDestroy also uses it as the key for the sources table. A null type column
     * would throw at the equals call.
     */
    public List<GuidedAction> buildSortActions() {
      TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
      stylist.setDefaultChevron(9);
      Context context = getActivity();

      List<GuidedAction> actions = new ArrayList<>();
      actions.add(ApplicationBase.buildVersionAction(context));

      Cursor cursor =
          queryEnabledEpgSources(EpgDatabase.getInstance(context).getReadableDatabase());

      if (cursor.moveToFirst()) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          long sourceId = cursor.getLong(cursor.getColumnIndex("id_epgsource"));
          // id_visual is read as an int, so formatTitle always gets a non-empty id here and shows
          // the prefix whenever debug messages are on.
          int idVisual = cursor.getInt(cursor.getColumnIndex("id_visual"));
          boolean isOperator =
              cursor.getString(cursor.getColumnIndex("type")).equals("EO")
                  || cursor.getString(cursor.getColumnIndex("type")).equals("EOP");
          String sourceName = cursor.getString(cursor.getColumnIndex("name"));
          String iconUrl = cursor.getString(cursor.getColumnIndex("logo"));
          String sourceType = cursor.getString(cursor.getColumnIndex("type"));
          boolean enable = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
          String typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
          String url =
              isOperator
                  ? (AppConfig.showOperatorEpgUrl()
                  ? cursor.getString(cursor.getColumnIndex("url"))
                  : null)
                  : (AppConfig.showUserEpgUrl()
                  ? cursor.getString(cursor.getColumnIndex("url"))
                  : null);

          actions.add(
            new GuidedAction.Builder(context)
              .id(sourceId)
              .title(formatTitle(String.valueOf(idVisual), sourceName))
              .description(url)
              .inputType(sourceTypeIcon(sourceType))
              .icon(sourceIcon(context, typeApi, sourceType, enable))
              .checkSetId(1)
              .build());

          // Only sources with a logo URL register an icon, unlike the main list, which registers
          // every source row.
          if (!TextUtils.isEmpty(iconUrl))
            registerIcon(sourceId, iconUrl, enable);
          cursor.moveToNext();
        }
      }

      cursor.close();
      return actions;
    }

    /**
     * The pending message is removed first, so rapid focus moves produce a single reselect, 200 ms
     * after the last move.
     */
    public void scheduleRefresh() {
      handler.removeMessages(1);
      handler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
      actions.addAll(buildSortActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
      return new GuidanceStylist.Guidance(
        getString(R.string.setting_sources_epg_sort_title),
        getString(R.string.setting_sources_epg_sort_title_description),
        getString(R.string.setting_sources_epg_title),
        AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort));
    }

    /**
     * Writes each row's list position as its priority, so rows [version, A, B] give A priority 1
     * and B priority 2. The loop covers every row, including the version row at position 0. The
     * sources table is matched by URL, so for a row whose URL is hidden the description is null
     * and only the epgsources priority changes.
     */
    @Override
    public void onDestroy() {
      super.onDestroy();

      if (orderChanged) {
        SQLiteDatabase database =
            EpgDatabase.getInstance(getActivity()).getWritableDatabase();
        SQLiteDatabase source_database =
            SourceDatabase.getInstance(getActivity())
                .getWritableDatabase();

        for (Integer i = 0; i < getActions().size(); i++) {
          String priority = i.toString();
          database.execSQL(
            "UPDATE epgsources SET priority=? WHERE id_epgsource=?",
            new String[] {priority, String.valueOf(getActions().get(i).getId())});
          if (getActions().get(i).getDescription() != null) {
            source_database.execSQL(
              "UPDATE sources SET priority=? WHERE url=?",
              new String[] {priority, getActions().get(i).getDescription().toString()});
          }
        }
      }
    }

    /**
     * A click with nothing picked picks the row at the selected position and checks it. A click
     * while a row is picked drops it, unchecks it and marks the order as changed. sourcesChanged
     * is set in both cases, so the main list rebuilds on return even after a pick with no move.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
      if (selectedId == -1) {
        selectedId = getActions().get(getSelectedActionPosition()).getId();
        action.setChecked(true);
      } else {
        selectedId = -1;
        action.setChecked(false);
        orderChanged = true;
      }

      notifyActionChanged(findActionPositionById(action.getId()));
      sourcesChanged = true;
    }

    /**
     * While a row is picked and focus moves, the picked row at selectedPosition is swapped with
     * the newly focused position. For example, picking at 1 and moving to 2 swaps rows 1 and 2,
     * and moving on to 3 then swaps 2 and 3, carrying the row down. The full list is then set
     * again, and the selection is restored after the delay.
     */
    @Override
    public void onGuidedActionFocused(GuidedAction action) {
      int newPosition = getSelectedActionPosition();

      if (selectedPosition == 0) {
        selectedPosition = 1;
      }

      if ((selectedId != -1) && selectedPosition != newPosition) {
        List<GuidedAction> actions = getActions();
        Collections.swap(actions, selectedPosition, newPosition);

        // With a null diff callback, setActions replaces every row instead of computing a diff.
        if (getGuidedActionsStylist() != null
            && getGuidedActionsStylist().getActionsGridView() != null) {
          setActionsDiffCallback(null);
        }

        setActions(actions);
        scheduleRefresh();
      }
      selectedPosition = newPosition;
    }

    @Override
    public void onResume() {
      super.onResume();
      refreshIcons();
    }

    @Override
    public void onStart() {
      super.onStart();
      setDescriptionRes(R.string.setting_sources_epg_sort_content_description);
    }
  }

  // Creates or edits a user source of type E. Edits stay in the fields until Apply (id 8) writes
  // both tables on a worker thread, and Delete (id 9) removes the source by URL. Rows: 1 name, 2
  // URL, 3 enable, 4 logo, 5 API type, 6 login, 7 password, 10 refresh hours, 12 pick file and 13
  // copy file. Buttons 14 and 15 paste and reload.
  public static class SourceEditFragment extends SettingsGuidedFragment {
    /**
     * Row id in both tables. For a new source it is allocated when the rows are built and
     * allocated again when Apply inserts.
     */
    Long sourceId;
    String sourceUrl = "";
    String login = "";
    String password = "";
    String typeApi = "xmltv";
    boolean enabled = true;
    boolean useLogo = true;
    /**
     * Refresh interval in hours, as typed. Apply stores it as seconds, capped at 596523 hours.
     */
    Integer refreshInterval = 0;

    /**
     * True when the id_source argument is 0. It decides between insert and update, and whether the
     * file rows, the duplicate-URL check and the Delete or Paste button appear.
     */
    boolean isNew;
    /**
     * Rows refreshed on each resume.
     */
    private int[] actionIds = {3, 4};
    /**
     * True while Apply, Delete or Paste has focus; only onGuidedActionFocused sets it.
     */
    public boolean buttonFocused;

    /**
     * Does nothing unless rows 6 and 7 exist and both login and password are non-empty. In that
     * case, credentials embedded in the URL replace them and lock both rows. Without embedded
     * credentials, both rows are unlocked.
     */
    private void validateCredentials(boolean acceptWrong) {
      GuidedAction action1 = findActionById(6);
      GuidedAction action2 = findActionById(7);
      if (action1 != null && action2 != null && !TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) {
        Pair<String, String> authValues = HttpUtils.parseCredentials(getUrl());
        if (authValues != null) {
          setLogin(authValues.first);
          setPassword(authValues.second);
          action1.setEnabled(false);
          action2.setEnabled(false);
        } else {
          action1.setEnabled(true);
          action2.setEnabled(true);
        }
      }
    }

    /**
     * Builds the rows. Then, on Android 6.0 and later, it asks for the storage write permission if
     * that permission is not granted.
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
      actions.addAll(buildSourceActions());
      buttonFocused = false;
      FragmentActivity activity = getActivity();
      int currentapiVersion = Build.VERSION.SDK_INT;
      if (currentapiVersion > 22
          && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(
          activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
      }
    }

    /**
     * Apply is always added. An existing source gets Delete, and a new one gets Paste when the
     * clipboard has text. Reload appears only for an existing source whose URL is a URL, and only
     * when sources may be saved. Button ids share one id space with the rows, so
     * onGuidedActionClicked handles both.
     */
    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
      actions.add(new GuidedAction.Builder(getActivity()).id(8).title(getString(R.string.apply)).build());
      if (!isNew) {
        actions.add(
          new GuidedAction.Builder(getActivity()).id(9).title(getString(R.string.del)).build());
      } else if (UrlUtils.hasClipboardText(getActivity())) {
        actions.add(
                new GuidedAction.Builder(getActivity()).id(14).title(getString(R.string.paste)).build());
      }

      boolean showReloadButton = !isNew && AppConfig.canSaveSources() && UrlUtils.isUrl(sourceUrl);
      if (showReloadButton)
        actions.add(
            new GuidedAction.Builder(getActivity()).id(15).title(getString(R.string.reload)).build());
    }

    @Override
    public GuidedActionsStylist onCreateButtonActionsStylist() {
      return new ActionStylist();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
      // Id 0 means a new source, matching isNew.
      boolean isAdd = getArguments().getLong("id_source") == 0;

      return new GuidanceStylist.Guidance(
          isAdd
              ? getString(R.string.setting_sources_epg_add_title)
              : getArguments().getString("source_name"),
          getString(
              isAdd
                  ? R.string.setting_sources_epg_add_title_description
                  : R.string.setting_sources_epg_edit_title_description),
          getString(R.string.setting_sources_epg_title),
          AppCompatResources.getDrawable(getActivity(), getArguments().getInt("logo_res")));
    }

    /**
     * Only ids 8, 9 and 14 count as buttons here. Focus on Reload (15) or on any row clears the
     * flag.
     */
    @Override
    public void onGuidedActionFocused(GuidedAction action) {
      super.onGuidedActionFocused(action);

      switch ((int) action.getId()) {
        case 8:
        case 9:
        case 14:
          {
            buttonFocused = true;
        }
        break;

        default:
          buttonFocused = false;
      }
    }

    /**
     * The name and URL are read once per click. The name comes from row 1's text; the URL comes
     * from the field rather than from row 2, whose text is null when URLs are hidden.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
      if (action.getId() == Long.MIN_VALUE + 1) return; // section header row
      Context context = getActivity();
      String name = findActionById(1).getDescription().toString();

      String source_url = getUrl();
      String title = getGuidanceStylist().getTitleView().getText().toString();
      switch ((int) action.getId()) {
        case 1:
          {
            DialogHelper.InputCallback callback =
                new DialogHelper.InputCallback() {
                  @Override
                  public void submit(String value) {

                    // Only row 1's text changes, and Apply reads the name back from that text.
                    findActionById(1).setDescription(value);
                    notifyActionChanged(findActionPositionById(1));
                  }

                  @Override
                  public boolean validate(String str) {

                    if (!UrlUtils.isValidSourceName(str)) {
                      ToastUtils.showError(context, R.string.invalid_source_name);
                      return false;
                    }
                    return true;
                  }

                  @Override
                  public void onCancel() {}
                };

            DialogHelper.showInputDialog(
              context,
              context.getString(R.string.setting_sources_epg_name_title),
              context.getString(R.string.setting_sources_epg_name_title_description),
              "",
              context.getResources().getString(R.string.save),
              context.getResources().getString(R.string.cancel),
              findActionById(1).getDescription().toString(),
              callback);
            break;
          }

        case 2:
          {
            DialogHelper.InputCallback callback =
                new DialogHelper.InputCallback() {
                  @Override
                  public void submit(String str) {
                    if (UrlUtils.isUrl(str)) {
                      StartupChecks.isNetworkAvailable();
                    }

                    // The URL is kept in the field and the credentials are checked again against
                    // it. saveSource then asks for confirmation before queueing SourceSaverWork.
                    setUrl(str);
                    validateCredentials(true);
                    saveSource(str);
                  }

                  @Override
                  public boolean validate(String str) {
                    if (!UrlUtils.isValidUrlOrFile(str)) {
                      ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                      return false;
                    }
                    return true;
                  }

                  @Override
                  public void onCancel() {}
                };

            DialogHelper.showInputDialog(
              context,
              context.getString(R.string.setting_sources_epg_url_title),
              context.getString(R.string.setting_sources_epg_url_title_description),
              "",
              context.getResources().getString(R.string.save),
              context.getResources().getString(R.string.cancel),
              getUrl(),
              InputType.TYPE_CLASS_TEXT
                  | InputType.TYPE_TEXT_VARIATION_URI
                  | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
              callback);
            break;
          }

        case 3:
          {
            ChoiceFragment choiceFragment =
                ChoiceFragment.newInstance(
                    title,
                    getResources().getString(R.string.setting_sources_epg_enable_title),
                    getResources()
                        .getString(R.string.setting_sources_epg_enable_title_description),
                    getResources()
                        .getString(R.string.setting_sources_epg_enable_content_description),
                    R.drawable.ic_guideaction_source_enable,
                    null,
                    enabled,
                    null);
            // Only the field and the enabled state of dependent rows change, and nothing is
            // written until Apply. Rows 1, 2, 4 and 10 are always built, so they are used without
            // null checks. Rows 6, 7, 12 and 13 exist only in some configurations. Turning enable
            // on here also enables the name row, which buildSourceActions enables only after a
            // first load.
            choiceFragment.setChoiceListener(
                (which, args) -> {
                  enabled = which == 0;
                  findActionById(4).setEnabled(enabled);
                  findActionById(1).setEnabled(enabled);
                  findActionById(2).setEnabled(enabled);
                  findActionById(10).setEnabled(enabled);
                  GuidedAction selectFileAction = findActionById(12);
                  if (selectFileAction != null) {
                    selectFileAction.setEnabled(enabled);
                  }
                  GuidedAction copyFileAction = findActionById(13);
                  if (copyFileAction != null) {
                    copyFileAction.setEnabled(enabled);
                  }
                  GuidedAction loginAction = findActionById(6);
                  if (loginAction != null) {
                    loginAction.setEnabled(enabled);
                  }
                  GuidedAction passwordAction = findActionById(7);
                  if (passwordAction != null) {
                    passwordAction.setEnabled(enabled);
                  }
                });
            add(getFragmentManager(), choiceFragment);
          }
          break;

        case 4:
          {
            ChoiceFragment choiceFragment2 =
                ChoiceFragment.newInstance(
                    title,
                    getResources().getString(R.string.setting_sources_epg_uselogo_title),
                    getResources()
                        .getString(R.string.setting_sources_epg_uselogo_title_description),
                    getResources()
                        .getString(R.string.setting_sources_epg_uselogo_content_description),
                    R.drawable.ic_guideaction_source_logo,
                    null,
                    useLogo,
                    null);
            // Only the field changes, and onResume refreshes row 4's text from it.
            choiceFragment2.setChoiceListener((which, args) -> useLogo = which == 0);
            add(getFragmentManager(), choiceFragment2);
          }
          break;

          case 6: {
            DialogHelper.showInputDialog(context, context.getString(R.string.login),
                    context.getString(R.string.login_description),
                    "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    getLogin(), new DialogHelper.InputCallback() {
                      @Override
                      public void submit(String value) {
                        // setLogin updates row 6 only. The value is saved by Apply.
                        setLogin(value);
                      }

                      @Override
                      public boolean validate(String value) { return true; }

                      @Override
                      public void onCancel() {}
                    });
          }
          break;

          case 7: {
            DialogHelper.showInputDialog(context, context.getString(R.string.password),
                    context.getString(R.string.password_description),
                    "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    getPassword(), new DialogHelper.InputCallback() {
                      @Override
                      public void submit(String value) {
                        // setPassword updates row 7 only. The value is saved by Apply.
                        setPassword(value);
                      }

                      @Override
                      public boolean validate(String value) { return true; }

                      @Override
                      public void onCancel() {}
                    });
          }
          break;

        case 8:
          {
            // Checks run in this order: name, url, then a duplicate url for new sources.
            // setSelectedActionPosition takes list positions, so the row's position is looked up.
            if (TextUtils.isEmpty(name)) {
              ToastUtils.showError(getActivity(), R.string.empty_epg_name);
              setSelectedActionPosition(findActionPositionById(1));
              return;
            }

            if (TextUtils.isEmpty(source_url) || source_url.equalsIgnoreCase("")) {
              ToastUtils.showError(getActivity(), R.string.empty_epg_url);
              setSelectedActionPosition(findActionPositionById(2));
              return;
            }

            // The duplicate check applies only to new sources, so an existing source can keep its
            // own URL.
            if (isNew && EpgDatabase.existsInDatabase(getActivity(), source_url)) {
              ToastUtils.showError(getActivity(), R.string.empty_epg_exist);
              setSelectedActionPosition(findActionPositionById(2));
              return;
            }

            ProgressDialog progress =
                DialogHelper.showProgressDialog(
                    getActivity(),
                    getString(R.string.please_wait),
                    getString(R.string.execution),
                    true,
                    false);

            SQLiteDatabase database =
                EpgDatabase.getInstance(getActivity()).getWritableDatabase();
            SQLiteDatabase source_database =
                SourceDatabase.getInstance(getActivity())
                    .getWritableDatabase();

            // Both writes run inside one transaction, opened on the sources database only. If
            // anything throws, setTransactionSuccessful is skipped, endTransaction rolls back the
            // sources write, and the exception leaves the thread. The epgsources write goes to the
            // other database and is not part of that transaction.
            new Thread(
                    () -> {
                      source_database.beginTransactionNonExclusive();

                      try {
                        ContentValues values = new ContentValues();
                        // The visual id is one more than the count from countEpgTypes, and
                        // displayName is built from it.
                        int epgVisualId = EpgSource.countEpgTypes(context) + 1;
                        String displayName = EpgSource.buildDisplayName(context, epgVisualId, "E");

                        values.put("name", name);
                        values.put("url", source_url);

                        if (findActionById(6) != null)
                          values.put("login", getLogin());

                        if (findActionById(7) != null)
                          values.put("password", getPassword());

                        // typeapi comes from row 5's text, which is the typeApi field the row was
                        // built with.
                        values.put("typeapi", findActionById(5).getLabel2().toString());
                        // Booleans go into ContentValues as booleans. Refresh hours become seconds
                        // with the same cap as in the other editors, so 6 becomes 21600.
                        values.put("enable", enabled);
                        values.put("isuse_logo", useLogo);
                        values.put("refreshDescription", Math.min(refreshInterval, Integer.MAX_VALUE / 3600) * 3600);
                        values.put("last_modifed", 0);

                        if (isNew) {
                          // A fresh id is taken again here, so the id allocated when the rows were
                          // built is not the one inserted.
                          sourceId = SourceDatabase.nextSourceId(context);

                          values.put("type", "E");
                          values.put("id_source", sourceId);
                          values.put("id_visual", epgVisualId);
                          values.put("visible", 1);
                          // Priority is the id plus 1000, so source 5 gets 1005.
                          values.put("priority", sourceId + 1000);
                          source_database.insert("sources", null, values);

                          EpgSource epgsource = new EpgSource("E", findActionById(5).getLabel2().toString());
                          epgsource.url = source_url;
                          epgsource.name = displayName;
                          // The same values go to epgsources, minus id_source and plus the fields
                          // of the new EpgSource that the user did not set.
                          values.remove("id_source");
                          ContentValues entered = new ContentValues(values);
                          values.putAll(epgsource.toContentValues(context));
                          values.putAll(entered);
                          values.put("id_visual", epgVisualId);
                          values.put("id_epgsource", sourceId);

                          database.insert("epgsources", null, values);
                        } else {
                          // Updates match both the id and type E, so rows of other types with the
                          // same id are left alone.
                          source_database.update(
                              "sources", values, "id_source=? AND type=?", new String[] {sourceId.toString(), "E"});
                          database.update("epgsources", values, "id_epgsource=? AND type=?",
                                  new String[] {sourceId.toString(), "E"});
                        }
                        source_database.setTransactionSuccessful();
                      } finally {
                        // This log line runs whether or not the save succeeded.
                        Log.w("PLAYER:FSourcesEpg", (isNew ? "New EPG " : "Update EPG ") + sourceId);
                        source_database.endTransaction();
                      }

                      sourcesChanged = true;
                      if (getActivity() != null) {
                        getActivity()
                            .runOnUiThread(
                                () -> {
                                  EpgCheckerWork.clearStoredTime(context);
                                  EpgDatabase.startEpgChecker(context);
                                  if (isAdded() && progress != null && progress.isShowing()) {
                                    try {
                                      progress.cancel();
                                    } catch (Exception err) {
                                      err.printStackTrace();
                                    }
                                  }

                                  sourcesChanged = true;
                                  // Leaves the editor by popping the back stack, or finishes the
                                  // activity when there is nothing to pop.
                                  if (getFragmentManager() != null
                                      && getFragmentManager().getBackStackEntryCount() > 0) {
                                    getFragmentManager().popBackStack();
                                  } else {
                                    getActivity().finish();
                                  }
                                });
                      }
                    })
                .start();
          }
          break;

        case 9:
          {
            ProgressDialog progress =
                DialogHelper.showProgressDialog(
                  getActivity(),
                  getString(R.string.please_wait),
                  getString(R.string.execution),
                  true,
                  false);
            new Thread(
                () -> {

                  // Removes the source by the URL loaded in buildSourceActions, not by id, and
                  // then has EpgDatabase remove sources no longer in use.
                  EpgDatabase.deleteSourceByUrl(context, sourceUrl);
                  EpgDatabase.removeUnusedSources(context);
                  if (getActivity() != null) {
                    getActivity()
                        .runOnUiThread(
                            () -> {
                              if (isAdded()
                                  && progress != null
                                  && progress.isShowing()) {
                                try {
                                  progress.cancel();
                                } catch (Exception err) {
                                  err.printStackTrace();
                                }
                              }

                              sourcesChanged = true;
                              if (getFragmentManager() != null
                                  && getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStack();
                              } else {
                                getActivity().finish();
                              }
                            });
                  }
                })
                .start();
          }
          break;

        case 10:
          {
            DialogHelper.InputCallback callback =
                new DialogHelper.InputCallback() {
                  @Override
                  public void submit(String str) {
                    try {
                      // A non-number is logged and resets the interval to 0. The value stays only
                      // in the field until Apply.
                      refreshInterval = Integer.parseInt(str);
                    } catch (Exception err) {
                      err.printStackTrace();
                      refreshInterval = 0;
                    }
                    findActionById(10).setDescription(String.valueOf(refreshInterval));
                    notifyActionChanged(findActionPositionById(10));
                  }

                  @Override
                  public boolean validate(String value) {
                    return true;
                  }

                  @Override
                  public void onCancel() {}
                };

            DialogHelper.showInputDialog(context,
                    context.getString(R.string.setting_sources_epg_refresh_title),
                    context.getString(R.string.setting_sources_epg_refresh_title_description),
                    "",
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    String.valueOf(refreshInterval),
                    InputType.TYPE_CLASS_NUMBER,
                    callback);
          }
          break;

          case 12: {
            ToastUtils.showWarning(context, R.string.toast_load_from_file);
            // The file browser gets the extension filter zip|gz|xml|xmltv together with the
            // current URL.
            FileBrowserFragment fragment = FileBrowserFragment.newInstance(
                    getGuidanceStylist().getTitleView().getText().toString(),
                    getString(R.string.setting_sources_epg_sourceselectfile_title),
                    getString(R.string.setting_sources_epg_sourceselectfile_title_description),
                    getString(R.string.setting_sources_epg_sourceselectfile_content_description),
                    "zip|gz|xml|xmltv",
                    source_url);
            fragment.setListener(new FileBrowserFragment.FileListener() {
              @Override
              public void onEntryClicked(File dir, FileBrowser.Entry entry) {
                // The path is the directory plus a slash plus the entry name, checked like a typed
                // URL. Only a valid path closes the browser and becomes the URL.
                String s = dir.toString() + "/" + entry.getName();
                if (!UrlUtils.isValidUrlOrFile(s)) {
                  ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                  return;
                }

                getFragmentManager().popBackStack();
                setUrl(s);
              }

              @Override
              public void onEntryChosen(File parent, FileBrowser.Entry entry) { }
            });
            add(getFragmentManager(), fragment);
          }
          break;

        case 13: {
          FileBrowserFragment fragment = FileBrowserFragment.newInstance(
                  getGuidanceStylist().getTitleView().getText().toString(),
                  getString(R.string.setting_sources_epg_sourcecopyfile_title),
                  getString(R.string.setting_sources_epg_sourcecopyfile_title_description),
                  getString(R.string.setting_sources_epg_sourcecopyfile_content_description),
                  "zip|gz|xml|xmltv",
                  source_url);
          fragment.setListener(new FileBrowserFragment.FileListener() {
            @Override
            public void onEntryClicked(File dir, FileBrowser.Entry entry) {
              String filename = dir.toString() + "/" + entry.getName();
              if (!UrlUtils.isValidUrlOrFile(filename)) {
                ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
                return;
              }

              getFragmentManager().popBackStack();
              File file = new File(dir, entry.getName());
              File copyFile = null;

              // The copy name puts -copyN before the extension. For guide.xml the template is
              // guide-copy{s}.xml, so guide-copy1.xml, guide-copy2.xml and so on are tried in
              // FileStorage until one does not exist.
              String extension = StringUtils.getExtension(entry.getName());
              String template = entry.getName().replace("." + extension, "-copy{s}." + extension);

              // Look for the first free "-copyN" name and copy the file there
              boolean b = true;
              for (Integer index = 1; b; index = index + 1) {
                b = false;
                copyFile = FileStorage.getFile(template.replace("{s}", index.toString()));

                if (copyFile.exists()) {
                  b = true;
                } else {
                  UrlUtils.copyFile(file, copyFile);
                }
              }

              // The URL becomes the absolute path of the copy, so the source reads the copy and
              // not the picked file.
              if (copyFile != null) {
                setUrl(copyFile.getAbsolutePath());
              }
            }

            @Override
            public void onEntryChosen(File parent, FileBrowser.Entry entry) { }
          });
          add(getFragmentManager(), fragment);
        }
        break;

        case 14: {
          // Clipboard text is accepted only when it passes the same URL-or-file check as typed
          // input.
          if (UrlUtils.hasClipboardText(context)) {
            String url = UrlUtils.getClipboardText(context);
            if (UrlUtils.isValidUrlOrFile(url)) {
              setUrl(url);
            } else {
              ToastUtils.showError(context, R.string.toast_notvalid_urlorfile);
            }
          }
        }
        break;

        case 15:
          // Reload offers to save the current URL again and changes no field.
          saveSource(sourceUrl);
          break;
      }
    }

    /**
     * Rows 3 and 4 take their text from the fields, because the choice dialogs change only the
     * fields. Index 0 of onOffLabels is on and index 1 is off. Row 3 is absent when the enable row
     * is hidden. The guidance icon is then replaced by the image at logo_url when one was passed.
     */
    @Override
    public void onResume() {
      super.onResume();

      GuidedAction action = findActionById(3);
      if (action != null)
      {
        action.setDescription(UiConstants.onOffLabels()[enabled ? 0 : 1]);
        notifyActionChanged(findActionPositionById(3));
      }

      action = findActionById(4);
      if (action != null) {
        action.setDescription(UiConstants.onOffLabels()[useLogo ? 0 : 1]);
        notifyActionChanged(findActionPositionById(4));
      }

      refreshActions(actionIds);

      String logo_url = getArguments().getString("logo_url");
      if (!TextUtils.isEmpty(logo_url)) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.load(getGuidanceStylist().getIconView(), logo_url);
      }
    }

    /**
     * Credentials are checked against the URL before the screen shows, so embedded credentials
     * fill and lock rows 6 and 7.
     */
    @Override
    public void onStart() {
      super.onStart();
      validateCredentials(false);
      setDescriptionPlain(
          getResources()
              .getString(
                  getArguments().getLong("id_source") == 0
                      ? R.string.setting_sources_epg_add_content_description
                      : R.string.setting_sources_epg_edit_content_description));
    }

    /**
     * Id 0 creates a new source. iconRes is the guidance drawable, and iconUrl, when set, replaces
     * it on resume.
     */
    public static SourceEditFragment newInstance(
        long sourceId, String sourceUrl, String sourceName, String iconUrl, int iconRes) {
      SourceEditFragment fragment = new SourceEditFragment();
      Bundle args = new Bundle();
      args.putLong("id_source", sourceId);
      args.putString("url", sourceUrl);
      args.putString("source_name", sourceName);
      args.putString("logo_url", iconUrl);
      args.putInt("logo_res", iconRes);
      fragment.setArguments(args);
      return fragment;
    }

    /**
     * Resets every field, then loads the fields from the sources row with type E and the given id.
     * A new source gets a fresh id and a default name numbered after the existing E sources. If no
     * row matches, the defaults stay. The refresh column is read as whole hours, or 6 if reading
     * it throws.
     */
    private List<GuidedAction> buildSourceActions() {
      TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
      stylist.setDefaultChevron(1);
      stylist.mapChevronToActions(8, new int[] {3, 4});

      stylist.mapChevronToActions(5, new int[] {12, 13});

      Context context = getActivity();
      List<GuidedAction> actions = new ArrayList<>();
      actions.add(ApplicationBase.buildVersionAction(context));

      SQLiteDatabase sourceDatabase = SourceDatabase.getInstance(context).getReadableDatabase();
      // isNew is taken from the id argument before sourceId is replaced by a newly allocated id.
      isNew = (sourceId = getArguments().getLong("id_source")) == 0;

      String sourceName = "";
      sourceUrl = "";
      login = "";
      password = "";
      enabled = true;
      useLogo = true;
      typeApi = "xmltv";
      refreshInterval = 0;
      boolean hasLastLoad = false;
      if (isNew) {
        sourceId = SourceDatabase.nextSourceId(context);
        sourceName = EpgSource.buildDisplayName(context, EpgSource.countByType(context, "E")+1, "E");
      } else {
        Cursor cursor = sourceDatabase.rawQuery(
                "SELECT * FROM sources WHERE type=? AND id_source=?",
                new String[] {"E", sourceId.toString()});

        if (cursor.moveToFirst()) {
          sourceName = cursor.getString(cursor.getColumnIndex("name"));
          sourceUrl = cursor.getString(cursor.getColumnIndex("url"));
          login = cursor.getString(cursor.getColumnIndex("login"));
          password = cursor.getString(cursor.getColumnIndex("password"));
          typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
          enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
          useLogo = cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1;
          try {
            refreshInterval = cursor.getInt(cursor.getColumnIndex("refreshDescription")) / 3600;
          } catch (Exception e) {
            refreshInterval = 6;
          }
          // A source counts as loaded once last_modifed is above 0, and only then is the name row
          // enabled.
          hasLastLoad = cursor.getLong(cursor.getColumnIndex("last_modifed")) > 0;
        }

        cursor.close();
      }

      // For an existing source, the enable row is hidden when showUserEpgEnable is off. For a new
      // source it is always shown and editable.
      boolean isEnableHide = !isNew && !(AppConfig.showUserEpgEnable());
      boolean isEnableState = isNew || AppConfig.isUserEpgEnableEditable();
      if (!isEnableHide)
        actions.add(
            new GuidedAction.Builder(context)
                .id(3)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                .title(getResources().getString(R.string.setting_sources_epg_enable_title))
                .description(enabled ? getString(R.string.on) : getString(R.string.off))
                .enabled(isEnableState)
                .build());

      actions.add(
        new GuidedAction.Builder(context)
          .id(4)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_logo))
          .title(getResources().getString(R.string.setting_sources_epg_uselogo_title))
          .description(useLogo ? getString(R.string.on) : getString(R.string.off))
          .enabled(enabled)
          .build());

        actions.add(
                new GuidedAction.Builder(context)
                        .id(10)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                        .title(getResources().getString(R.string.setting_sources_epg_refresh_title))
                        .description(refreshInterval.toString())
                        .enabled(enabled)
                        .build());

      actions.add(
        new GuidedAction.Builder(context)
          .id(Long.MIN_VALUE + 1)
          .title(context.getString(R.string.setting_datasource_group).toUpperCase() + ":")
          .build());

      actions.add(
        new GuidedAction.Builder(context)
          .id(5)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_type_epg))
          .title(getResources().getString(R.string.setting_sources_epg_typeapi_title))
          .description(typeApi)
          .enabled(false)
          .build());

      actions.add(
        new GuidedAction.Builder(context)
          .id(1)
          .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_name))
          .title(getResources().getString(R.string.setting_sources_epg_name_title))
          .description(sourceName)
          .enabled(hasLastLoad && enabled)
          .build());

      // The URL row is built enabled whatever the enable state, and its text is null when URLs are
      // hidden.
      actions.add(
          new GuidedAction.Builder(context)
              .id(2)
              .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_url))
              .title(getResources().getString(R.string.setting_sources_epg_url_title))
              .description(getUrlDescription())
              .build());

      // The file pick and file copy rows exist only for new sources.
      if (isNew) {
        actions.add(new GuidedAction.Builder(context)
                .id(12)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file))
                .title(getResources().getString(R.string.setting_sources_epg_sourceselectfile_title))
                .description(getResources()
                        .getString(R.string.setting_sources_epg_sourceselectfile_title_description))
                .enabled(enabled)
                .build());

        actions.add(new GuidedAction.Builder(context)
                .id(13)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file_clone))
                .title(getResources().getString(R.string.setting_sources_epg_sourcecopyfile_title))
                .description(
                        getResources().getString(R.string.setting_sources_epg_sourcecopyfile_title_description))
                .enabled(enabled)
                .build());
      }

        // The auth block appears whenever the user auth switch is on. Its type and key rows have
        // no id and stay disabled.
        if (AppConfig.showUserEpgAuth()) {
          actions.add(
            new GuidedAction.Builder(context)
              .id(Long.MIN_VALUE + 1)
              .title(
                context.getString(R.string.setting_auth_group).toUpperCase() + ":")
              .build());

          actions.add(
            new GuidedAction.Builder(context)
              .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
              .title(context.getString(R.string.setting_sources_authtype_title))
              .description(context.getString(R.string.auth_type_base))
              .enabled(false)
              .build());

          actions.add(
            new GuidedAction.Builder(context)
                .id(6)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                .title(getResources().getString(R.string.setting_sources_authlogin_title))
                .description(getLoginDescription())
                .enabled(enabled)
                .build());

          actions.add(
              new GuidedAction.Builder(context)
                  .id(7)
                  .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                  .title(getResources().getString(R.string.setting_sources_authpassword_title))
                  .enabled(enabled)
                  .description(getPasswordDescription())
                  .build());

          actions.add(
                  new GuidedAction.Builder(context)
                      .title(context.getString(R.string.setting_sources_authkey_title))
                      .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                      .description(getActivity().getResources().getString(R.string.not_define))
                      .enabled(false)
                      .build());
        }

      return actions;
    }

      /**
       * Returns early when the fragment is detached or saving sources is not allowed. Otherwise,
       * on confirmation, it queues SourceSaverWork with the URL, row 1's name and the source type
       * constant.
       */
      public void saveSource(String url) {
      Context context = getActivity();
      if (!isAdded() || context == null || !AppConfig.canSaveSources()) {
        return;
      }

      String name = findActionById(1).getDescription().toString();
      DialogHelper.showDialog(
        context,
        context.getResources().getString(R.string.savesource_title),
        context.getResources().getString(R.string.savesource_title_description),
        context.getResources().getString(R.string.save),
        context.getResources().getString(R.string.cancel),
        new DialogHelper.DialogCallback() {
          @Override
          public void onConfirm() {
            SourceSaverWork.enqueueSave(url, name, UiConstants.typeSource);
          }

          @Override
          public void onCancel() {}

          @Override
          public void onDismiss() {}
        });
    }

    /**
     * Row 2 must exist, and buildSourceActions always builds it.
     */
    public void setUrl(String url) {
      sourceUrl = url;
      findActionById(2).setDescription(getUrlDescription());
      notifyActionChanged(findActionPositionById(2));
    }

    public void setLogin(String value) {
      login = value;
      findActionById(6).setDescription(getLoginDescription());
      notifyActionChanged(findActionPositionById(6));
    }

    public void setPassword(String value) {
      password = value;
      findActionById(7).setDescription(getPasswordDescription());
      notifyActionChanged(findActionPositionById(7));
    }

    public String getUrl() {
      return sourceUrl;
    }

    /**
     * Returning null leaves the URL row without text, and an empty URL shows the not-defined
     * label.
     */
    public String getUrlDescription() {
      if (!AppConfig.showUserEpgUrl()) {
        return null;
      }
      return !TextUtils.isEmpty(sourceUrl)
          ? sourceUrl
          : getActivity().getResources().getString(R.string.not_define);
    }

    public String getLogin() {
      return login;
    }

    public String getLoginDescription() {
      return !TextUtils.isEmpty(login)
          ? login
          : getActivity().getResources().getString(R.string.not_define);
    }

    public String getPassword() {
      return password;
    }

    public String getPasswordDescription() {
      return !TextUtils.isEmpty(password)
          ? password
          : getActivity().getResources().getString(R.string.not_define);
    }
  }
}
