/*
 * Builds and maintains a list of leanback header rows held in one ArrayObjectAdapter, which the
 * instance methods read and rewrite. The add*Menu methods append a fixed set of rows for one
 * section. Some also register LiveData observers that later rebuild or extend the list, but only
 * while ActivityMain.restoreState holds the value each observer checks. The expand methods copy
 * the list, insert sub-rows after a chosen row and switch its marker from ic_more to ic_less; the
 * collapse methods copy the list without those sub-rows and switch markers back. Rows are told
 * apart by their HeaderItem2 icon values, names and Pair args, so those values also carry the tree
 * structure.
 */
package team.anterra.player.util;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.DividerRow;
import android.support.v17.leanback.widget.PageRow;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.applications.installed.InstalledAppsLiveData;
import team.anterra.player.applications.recommended.AppSource;
import team.anterra.player.cards.AppInfo;
import team.anterra.player.channels.controllers.ChannelListLiveData;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.controllers.RecentChannels;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channels.model.ChannelGroup;
import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.movie.MovieRepository;
import team.anterra.player.movie.card.MovieSource;
import team.anterra.player.pages.DealRepository;
import team.anterra.player.pages.parser.PageData;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Holds no row state of its own: the adapter passed in is both input and output, so callers see
 * every change through it, and each rebuild replaces its items with setItems.
 */
public class MenuBuilder {
	/**
	 * Holds PageRow and DividerRow items; methods other than addMainRow dereference it without a
	 * check, so it must be non-null.
	 */
	ArrayObjectAdapter rowsAdapter;
	/**
	 * Used for string resources and preference lookups; buildRows falls back to a fixed one-row
	 * list when it is null.
	 */
	Context context;

	public MenuBuilder(Context context, ArrayObjectAdapter rowAdapter) {
		this.rowsAdapter = rowAdapter;
		this.context = context;
	}

	///////////////////////////////////////////////////////////////////////////////
	/////// controllers //////////////////////////////////////////////////////////
	private int findNextRow(int startPos) {
		// Returns the first PageRow at or after startPos whose HeaderItem2 icon is not
		// ic_menu_empty, or size() when none follows, so collapseRows then treats the rest of the
		// list as its range.
		for (int pos = startPos; pos < rowsAdapter.size(); pos++)
			if (rowsAdapter.get(pos) instanceof PageRow && ((PageRow) rowsAdapter.get(pos)).getHeaderItem() instanceof HeaderItem2
					) {
				if (((HeaderItem2) ((PageRow) rowsAdapter.get(pos)).getHeaderItem()).getIconRes() != R.drawable.ic_menu_empty)
					return pos;
			}
		return rowsAdapter.size();
	}

	private int findNextExpandableRow(int startPos) {
		// Scans from startPos for the first HeaderItem2 row with a non-zero state icon and a
		// secondary icon other than ic_menu_empty, skipping the row named like the params string
		// (case-insensitive); size() when none follows.
		for (int pos = startPos; pos < rowsAdapter.size(); pos++)
			if (rowsAdapter.get(pos) instanceof PageRow && ((PageRow) rowsAdapter.get(pos)).getHeaderItem() instanceof HeaderItem2) {
				HeaderItem2 headerItem = (HeaderItem2) ((PageRow) rowsAdapter.get(pos)).getHeaderItem();
				if (headerItem.getStateIcon() != 0 && headerItem.getSecondaryIcon() != R.drawable.ic_menu_empty
						&& !headerItem.getName().equalsIgnoreCase(context.getString(R.string.params))
				) {
					return pos;
				}
			}
		return rowsAdapter.size();
	}

	private int findNextLeafRow(int startPos) {
		// Returns the first row at or after startPos whose secondary icon is none of ic_less,
		// ic_more or ic_menu_empty; the rows it passes over are the ones collapseLeafRows may
		// drop. Returns size() when none follows.
		for (int pos = startPos; pos < rowsAdapter.size(); pos++)
			if (rowsAdapter.get(pos) instanceof PageRow && ((PageRow) rowsAdapter.get(pos)).getHeaderItem() instanceof HeaderItem2) {
				HeaderItem2 headerItem = (HeaderItem2) ((PageRow) rowsAdapter.get(pos)).getHeaderItem();
				if (headerItem.getSecondaryIcon() != R.drawable.ic_less
						&& headerItem.getSecondaryIcon() != R.drawable.ic_more
						&& headerItem.getSecondaryIcon() != R.drawable.ic_menu_empty
				) {
					return pos;
				}
			}
		return rowsAdapter.size();
	}

	public void collapseAll() {
		// With isLastRow true the range end is size(), so every HeaderItem2 row whose icon is
		// ic_menu_empty is removed from the whole list, and secondary icons showing ic_less are
		// reset to ic_more at positions below size() - 1.
		collapseRows(0, true);
	}

	/**
	 * Rebuilds the adapter without the deep rows between currentRow and the next expandable row,
	 * or through the end when collapseAll is true. Inside that range a row survives if it has a
	 * non-zero state icon with a secondary icon other than ic_menu_empty, or if its name matches
	 * the params string or is empty. Rows outside the range and items that are not PageRows are
	 * copied unchanged.
	 */
	public void collapseDeepRows(int currentRow, boolean collapseAll) {
		ArrayList<Object> objects = new ArrayList<>();
		int nextExpandableRow;
		if (collapseAll) nextExpandableRow = rowsAdapter.size();
		else nextExpandableRow = findNextExpandableRow(currentRow + 1);
		for (int pos = 0; pos < rowsAdapter.size(); pos++) {
			if (rowsAdapter.get(pos) instanceof PageRow) {
				if (((PageRow) rowsAdapter.get(pos)).getHeaderItem() instanceof HeaderItem2) {

					HeaderItem2 headerItem = (HeaderItem2) ((PageRow) rowsAdapter.get(pos)).getHeaderItem();

					// A state icon of ic_less becomes ic_more for rows from currentRow up to
					// nextExpandableRow - 2. The state icon stays non-zero, so the keep test below
					// still treats the row as expandable.
					if (headerItem.getStateIcon() == R.drawable.ic_less && pos < nextExpandableRow - 1)
						if (pos >= currentRow)
							headerItem.setStateIcon(R.drawable.ic_more);
					// && binds tighter than ||, so this reads (stateIcon != 0 && secondary !=
					// ic_menu_empty) || pos < currentRow || pos > nextExpandableRow. The row
					// exactly at nextExpandableRow is kept by the first clause, because
					// findNextExpandableRow chose it for matching that clause.
					if (headerItem.getStateIcon() != 0 && headerItem.getSecondaryIcon() != R.drawable.ic_menu_empty
							|| pos < currentRow || pos > nextExpandableRow)
						objects.add(rowsAdapter.get(pos));
					else if (headerItem.getName().equalsIgnoreCase(context.getString(R.string.params)) || headerItem.getName().isEmpty())
						objects.add(rowsAdapter.get(pos));
				}
			} else objects.add(rowsAdapter.get(pos));
		}
		// A null DiffCallback makes setItems replace the whole content and notify one full change
		// instead of computing item moves.
		rowsAdapter.setItems(objects, null);
	}

	/**
	 * Works like collapseRows but keys on the secondary icon. Inside startPos..nextExpandableRow,
	 * HeaderItem2 rows whose secondary icon is ic_more, ic_less or ic_menu_empty are dropped and
	 * other rows are kept. The range ends at findNextLeafRow(startPos + 1), or at size() when
	 * isLastRow is true.
	 */
	public void collapseLeafRows(int startPos, boolean isLastRow) {
		ArrayList<Object> objects = new ArrayList<>();
		int nextExpandableRow;
		if (isLastRow) nextExpandableRow = rowsAdapter.size();
		else nextExpandableRow = findNextLeafRow(startPos + 1);
		for (int pos = 0; pos < rowsAdapter.size(); pos++) {
			if (rowsAdapter.get(pos) instanceof PageRow) {
				if (((PageRow) rowsAdapter.get(pos)).getHeaderItem() instanceof HeaderItem2) {
					HeaderItem2 headerItem = (HeaderItem2) ((PageRow) rowsAdapter.get(pos)).getHeaderItem();
					// Same marker reset as in collapseDeepRows: a state icon of ic_less becomes
					// ic_more for positions startPos through nextExpandableRow - 2.
					if (headerItem.getStateIcon() == R.drawable.ic_less && pos < nextExpandableRow - 1)
						if (pos >= startPos) headerItem.setStateIcon(R.drawable.ic_more);
					if (headerItem.getSecondaryIcon() == R.drawable.ic_more
							|| headerItem.getSecondaryIcon() == R.drawable.ic_less
							|| headerItem.getSecondaryIcon() == R.drawable.ic_menu_empty
					) {
						// Example: with startPos 3 and findNextLeafRow returning 7, qualifying
						// rows at 3 to 6 are dropped. Row 7 fails the icon test and is kept by the
						// else branch, and qualifying rows at 2 or 8 are kept here.
						if (pos < startPos || pos > nextExpandableRow) {
							objects.add(rowsAdapter.get(pos));
						}
					} else {
						objects.add(rowsAdapter.get(pos));
					}
				}
			} else objects.add(rowsAdapter.get(pos));
		}
		rowsAdapter.setItems(objects, null);
	}

	public int findPrevRow(int currentPos) {
		// Walks backwards from currentPos and stops before index 0, so the first row is not
		// examined and 0 doubles as the not-found result. Example: starting at 5, with
		// ic_menu_empty icons at 5 and 4 and another icon at 3, it returns 3.
		for (int pos = currentPos; pos != 0; pos--)
			if (rowsAdapter.get(pos) instanceof PageRow && ((PageRow) rowsAdapter.get(pos)).getHeaderItem() instanceof HeaderItem2
					) {
				if (((HeaderItem2) ((PageRow) rowsAdapter.get(pos)).getHeaderItem()).getIconRes() != R.drawable.ic_menu_empty)
					return pos;
			}
		return 0;
	}

	public int findPrevExpandableRow(int currentPos) {
		// Backward counterpart of findNextExpandableRow, without the params-name exclusion.
		// Returns 0 when no row from currentPos down to 1 has a non-zero state icon and a
		// secondary icon other than ic_menu_empty.
		for (int pos = currentPos; pos != 0; pos--)
			if (rowsAdapter.get(pos) instanceof PageRow && ((PageRow) rowsAdapter.get(pos)).getHeaderItem() instanceof HeaderItem2) {
				HeaderItem2 headerItem = (HeaderItem2) ((PageRow) rowsAdapter.get(pos)).getHeaderItem();
				if (headerItem.getStateIcon() != 0 && headerItem.getSecondaryIcon() != R.drawable.ic_menu_empty) return pos;
			}
		return 0;
	}

	/**
	 * Rebuilds the list without the ic_menu_empty-icon rows between startPos and the next row with
	 * another icon, or through the end when isLastRow is true. Example: rows [A, B, L, L, R],
	 * where both L rows have the ic_menu_empty icon and R has another, with startPos 1.
	 * findNextRow(2) returns 4, positions 2 and 3 fall in 1..4 and are dropped, and the result is
	 * [A, B, R].
	 */
	public void collapseRows(int startPos, boolean isLastRow) {
		ArrayList<Object> objects = new ArrayList<>();
		int nextExpandableRow;
		if (isLastRow) nextExpandableRow = rowsAdapter.size();
		else nextExpandableRow = findNextRow(startPos + 1);
		for (int pos = 0; pos < rowsAdapter.size(); pos++) {
			if (rowsAdapter.get(pos) instanceof PageRow) {
				if (((PageRow) rowsAdapter.get(pos)).getHeaderItem() instanceof HeaderItem2) {
					HeaderItem2 headerItem = (HeaderItem2) ((PageRow) rowsAdapter.get(pos)).getHeaderItem();
					// Only the secondary icon is reset here, for rows from startPos to
					// nextExpandableRow - 2; collapseDeepRows and collapseLeafRows reset the state
					// icon instead.
					if (headerItem.getSecondaryIcon() == R.drawable.ic_less && pos < nextExpandableRow - 1)
						if (pos >= startPos) headerItem.setSecondaryIcon(R.drawable.ic_more);
					// Rows with an icon other than ic_menu_empty are kept wherever they are;
					// ic_menu_empty rows survive only outside startPos..nextExpandableRow.
					if (headerItem.getIconRes() != R.drawable.ic_menu_empty) {
						objects.add(rowsAdapter.get(pos));
					}
					else if (pos < startPos || pos > nextExpandableRow) objects.add(rowsAdapter.get(pos));
				}
			} else objects.add(rowsAdapter.get(pos));
		}
		rowsAdapter.setItems(objects, null);
	}

	// collections menu
	public void addCollectionsMenu() {
		// Appends to whatever the adapter already holds: the Main row, collection rows with ids 80
		// and 81, then the optional params and navigation rows.
		rowsAdapter.add(new PageRow(new HeaderItem2(0, context.getString(R.string.main), R.drawable.ic_menu_main,

				true, 1)));
		rowsAdapter.add(new PageRow(new HeaderItem2(80, context.getString(R.string.all_collections),
				R.drawable.ic_menu_collections, 1)));
		rowsAdapter.add(new PageRow(new HeaderItem2(81, context.getString(R.string.collections) + " - " + context.getString(R.string.by_channel),
				R.drawable.ic_menu_collections_bychannel, 1)));

		// As in every menu built in this class, the params row (id 70) follows a DividerRow.
		if (AppConfig.showCollectionsParams()) {
			rowsAdapter.add(new DividerRow());
			rowsAdapter.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_collections, 1)));
		}
		// The navigation row has id 60 and an empty name; hasRowNamed("") relies on that empty
		// name to detect it.
		if (AppConfig.showNavigationRow()) rowsAdapter.add(new PageRow(new HeaderItem2(60, "", 0)));
	}

	/**
	 * Replaces the whole list with the movies menu only when ActivityMain.restoreState is 240 and
	 * a map arrives. An operator source (type "FO") gets the cloud icon, and any other gets the
	 * manual one.
	 */
	Observer<HashMap<Long, MovieSource>> moviesObserver = moviesHashMap -> {
		if (ActivityMain.restoreState == 240 && moviesHashMap != null) {
			// getSortedSources decides the order; a null result leaves only Main, All movies and
			// the trailing rows.
			ArrayList<MovieSource> movieSources = MovieRepository.getSortedSources(context, moviesHashMap);
			ArrayList<Object> rowsArray = new ArrayList<>();
			rowsArray.add(new PageRow(new HeaderItem2(0, context.getString(R.string.main), R.drawable.ic_menu_main, true, 1)));
			rowsArray.add(new PageRow(new HeaderItem2(40, context.getString(R.string.all_movies), R.drawable.ic_menu_movie,
					1)));
			if (movieSources != null)
				for (int i = 0; i < movieSources.size(); i++) {
					MovieSource movieObject = movieSources.get(i);
					if (ActivityMain.restoreState == 240) {
						HeaderItem2 headerItem2 = new HeaderItem2(41, CapsUtils.maybeUpperCaseText(context, movieObject.title), movieObject.owner.type.equals("FO")
								? R.drawable.ic_menu_movie_cloud : R.drawable.ic_menu_movie_manual
								, 1);
						rowsArray.add(new PageRow(headerItem2));
					}
				}
			if (AppConfig.showMoviesParams()) {
				rowsArray.add(new DividerRow());
				rowsArray.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_movies, 1)));
			}
			if (AppConfig.showNavigationRow()) rowsArray.add(new PageRow(new HeaderItem2(60, "", 0)));
			// Replaces the whole adapter content, including the rows addMoviesMenu appended, so
			// repeated deliveries rebuild the list instead of growing it.
			rowsAdapter.setItems(rowsArray, null);
		}
	};

	// movies menu
	public void addMoviesMenu() {
		rowsAdapter.add(new PageRow(new HeaderItem2(0, context.getString(R.string.main), R.drawable.ic_menu_main, true, 1)));
		rowsAdapter.add(new PageRow(new HeaderItem2(40, context.getString(R.string.all_movies), R.drawable.ic_menu_movie,
				1)));
		// observeForever registers moviesObserver without a lifecycle owner, so it keeps receiving
		// repository updates regardless of any screen lifecycle.
		MovieRepository.getInstance(context).observeForever(moviesObserver);
		// The count equals 2 only when the adapter was empty before this call and moviesObserver
		// has not yet rebuilt it with more rows; in that case the trailing rows are appended here.
		if (rowsAdapter.size() == 2) {
			if (AppConfig.showMoviesParams()) {
				rowsAdapter.add(new DividerRow());
				rowsAdapter.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_movies, 1)));
			}
			if (AppConfig.showNavigationRow()) rowsAdapter.add(new PageRow(new HeaderItem2(60, "", 0)));
		}
	}

	/**
	 * Same scheme as moviesObserver for the pages section. It acts only when restoreState is 230
	 * and a map arrives, then replaces the list with Main, All pages (id 30), one row per sorted
	 * source (id 31) and the trailing rows.
	 */
	Observer<HashMap<Long, PageData>> pagesObserver = pagesHashMap -> {
		if (ActivityMain.restoreState == 230 && pagesHashMap != null) {
			ArrayList<PageData> dealSources = DealRepository.getSortedSources(context, pagesHashMap);
			ArrayList<Object> rowsArray = new ArrayList<>();
			rowsArray.add(new PageRow(new HeaderItem2(0, context.getString(R.string.main), R.drawable.ic_menu_main, true,
					1)));
			rowsArray.add(new PageRow(new HeaderItem2(30, context.getString(R.string.all_pages), R.drawable.ic_menu_page,
					1)));
			if (dealSources != null)
				for (int i = 0; i < dealSources.size(); i++) {
					PageData dealObject = dealSources.get(i);

					if (ActivityMain.restoreState == 230) {

						// A source of type "DO" gets the cloud icon and any other type the manual
						// one; dealObject.source and its type must be non-null.
						HeaderItem2 headerItem2 = new HeaderItem2(31, CapsUtils.maybeUpperCaseText(context, dealObject.title), dealObject.source.type.equals("DO")
								? R.drawable.ic_menu_deals_cloud : R.drawable.ic_menu_deals_manual

						, 1);
						rowsArray.add(new PageRow(headerItem2));
					}
				}
			if (AppConfig.showPagesParams()) {
				rowsArray.add(new DividerRow());
				rowsArray.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_pages, 1)));
			}
			if (AppConfig.showNavigationRow()) rowsArray.add(new PageRow(new HeaderItem2(60, "", 0)));
			rowsAdapter.setItems(rowsArray, null);
		}
	};

	// pages menu
	public void addPagesMenu() {
		rowsAdapter.add(new PageRow(new HeaderItem2(0, context.getString(R.string.main), R.drawable.ic_menu_main, true, 1)));
		rowsAdapter.add(new PageRow(new HeaderItem2(30, context.getString(R.string.all_pages), R.drawable.ic_menu_page, 1)));
		// Mirrors addMoviesMenu over DealRepository and pagesObserver; the same size() == 2 test
		// decides whether the trailing rows are appended here.
		DealRepository.getInstance(context).observeForever(pagesObserver);
		if (rowsAdapter.size() == 2) {
			if (AppConfig.showPagesParams()) {
				rowsAdapter.add(new DividerRow());
				rowsAdapter.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_pages, 1)));
			}
			if (AppConfig.showNavigationRow()) rowsAdapter.add(new PageRow(new HeaderItem2(60, "", 0)));
		}
	}

	/**
	 * Unlike the movie and page observers, this one extends the list instead of replacing it.
	 * Source rows are inserted after the first two rows and the trailing rows are appended, each
	 * guarded by hasRowNamed so that repeated deliveries do not add the same title, params or
	 * navigation row twice.
	 */
	Observer<HashMap<Long, AppSource>> appsObserver = new Observer<HashMap<Long, AppSource>>() {
		@Override
		public void onChanged(HashMap<Long, AppSource> appSources) {
			if (ActivityMain.restoreState != 220) return;
			if (AppConfig.hasAppSources()) {
				ArrayList<AppSource> appFilters = AppFilter.getSortedSources(context, appSources);

				ArrayList<Object> rowsArray = new ArrayList<>();
				for (int i = 0; i < appFilters.size(); i++) {
					AppSource appSource = appFilters.get(i);
					// hasRowNamed compares the raw title, case-insensitively, with rows already in
					// the adapter; the row itself is named with the CapsUtils text.
					if (!hasRowNamed(appSource.title)
							&& ActivityMain.restoreState == 220) {
						String category = CapsUtils.maybeUpperCaseText(context, appSource.title);
						// The enabled flag selects the operator icon; otherwise the user icon is
						// used.
						int icon = appSource.enabled ? R.drawable.ic_menu_apps_operator
								: R.drawable.ic_menu_apps_user;
						HeaderItem2 headerItem2 = new HeaderItem2(21
								, category, icon, 1
						);
						PageRow pageRow = new PageRow(headerItem2);
						if (!rowsArray.contains(pageRow)) {
							rowsArray.add(pageRow);
						}
					}
				}
				// Index 2 places the new rows right after Main and All apps, ahead of any divider,
				// params or navigation rows already present. Titles from a later delivery land
				// before earlier ones, and the adapter must already hold at least two rows.
				rowsAdapter.addAll(2, rowsArray);
			}
			// When device apps are shown, deviceObserver appends the trailing rows after its own
			// row, so this observer adds them only otherwise.
			if (!AppConfig.hasDeviceApps() || !AppPreferences.isShowApp(context)) {
				if (AppConfig.showAppsParams() && !hasRowNamed(context.getString(R.string.params))) { //add params
					rowsAdapter.add(new DividerRow());
					rowsAdapter.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_apps, 1)));
				}
				if (AppConfig.showNavigationRow() && !hasRowNamed("")) //add navigation params
					rowsAdapter.add(new PageRow(new HeaderItem2(60, "", 0))
					);
			}
		}
	};
	/**
	 * Appends one device-applications row (id 22, Pair(22, "")) marked ic_more once the data is
	 * non-null, then adds the params and navigation rows if missing; expandDeviceApps later fills
	 * in one sub-row per entry.
	 */
	Observer<LongSparseArray<Pair<String, ArrayList<AppInfo>>>> deviceObserver = new Observer<LongSparseArray<Pair<String, ArrayList<AppInfo>>>>() {
		@Override
		public void onChanged(LongSparseArray<Pair<String, ArrayList<AppInfo>>> pairLongSparseArray) {
			if (ActivityMain.restoreState != 220) return;

			if (AppConfig.hasDeviceApps() && AppPreferences.isShowApp(context)) {
				String deviceTitle = CapsUtils.maybeUpperCaseText(context, context.getString(R.string.applications_device));
				// The title check prevents a second device row when the LiveData delivers again.
				if (pairLongSparseArray != null && !hasRowNamed(deviceTitle)) {
					int iconEnd = R.drawable.ic_more;
					rowsAdapter.add(new PageRow(new HeaderItem2(22, Pair.create(Integer.valueOf(22), ""), deviceTitle, R.drawable.ic_menu_apps_device, iconEnd, 1)));
				}
			}
			if (AppConfig.showAppsParams() && !hasRowNamed(context.getString(R.string.params))) { //add params
				rowsAdapter.add(new DividerRow());
				rowsAdapter.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_apps, 1)));
			}
			if (AppConfig.showNavigationRow() && !hasRowNamed("")) //add navigation params
				rowsAdapter.add(new PageRow(new HeaderItem2(60
						, "", 0)));
		}
	};

	// applications menu
	public void addAppsMenu() {
		rowsAdapter.add(new PageRow(new HeaderItem2(0, context.getString(R.string.main), R.drawable.ic_menu_main, true, 1)));
		rowsAdapter.add(new PageRow(new HeaderItem2(20, context.getString(R.string.all_apps), R.drawable.ic_menu_apps, 1)));
		// Observers are registered only for the enabled sources. When neither source is enabled,
		// no observer was registered to add the trailing rows, so they are appended here directly.
		if (AppConfig.hasAppSources()) AppFilter.getInstance(context).observeForever(appsObserver);
		if (AppConfig.hasDeviceApps() && AppPreferences.isShowApp(context))
			InstalledAppsLiveData.getInstance(context).observeForever(deviceObserver);
		if (!AppConfig.hasAppSources() && !(AppConfig.hasDeviceApps() && AppPreferences.isShowApp(context))) {
			if (AppConfig.showAppsParams()) { //add params
				rowsAdapter.add(new DividerRow());
				rowsAdapter.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_apps, 1)));
			}
			if (AppConfig.showNavigationRow()) //add navigation params
				rowsAdapter.add(new PageRow(new HeaderItem2(60, "", 0)));
		}
	}

	// settings menu
	public void addSettingsMenu() {
		// Settings has no params row: only Main, the all-settings row (id 50) and the optional
		// navigation row.
		rowsAdapter.add(new PageRow(new HeaderItem2(0, context.getString(R.string.main), R.drawable.ic_menu_main, true, 1)));
		rowsAdapter.add(new PageRow(new HeaderItem2(50, context.getString(R.string.setting_title_all), R.drawable.ic_menu_settings_inverse, 1)));
		if (AppConfig.showNavigationRow()) //add navigation params
			rowsAdapter.add(new PageRow(new HeaderItem2(60, "", 0)));
	}

	public void addMainRow() {
		// With a null adapter or context nothing is added, and the log states which of the two is
		// null.
		if (rowsAdapter != null && context != null) {
			rowsAdapter.add(new PageRow(new HeaderItem2(0, context.getString(R.string.main), R.drawable.ic_menu_main, 1)));
			if (AppConfig.showNavigationRow()) //add navigation params
				rowsAdapter.add(new PageRow(new HeaderItem2(60, "", 0)));
		} else
			Log.e("UtilsMenuList", "mRowsAdapter is null:" + (rowsAdapter == null) + " context is null:" + (context == null));
	}

	/**
	 * Toggles the sub-list under the row at currentPos. If the next row passes isNextRowEmpty,
	 * collapseRows removes the sub-list and nothing is inserted. Otherwise one leaf row per value
	 * from getChannelValues(headerViewType, groupType) is inserted right after currentPos,
	 * carrying Pair(headerViewType, groupType) as args and the raw value beside its display name.
	 */
	public void expandChannels(int headerViewType, int currentPos, String groupType) {
		ArrayList<Object> subrows = new ArrayList<>();
		ArrayList<String> channelClasses = new ArrayList<>();
		if (isNextRowEmpty(currentPos)) collapseRows(currentPos, false);
		else {
			ChannelListLiveData2 channelListLiveData2 = ChannelListLiveData2.getInstance();
			channelClasses = channelListLiveData2.getChannelValues(headerViewType, groupType);

			for (int i = 0; i < channelClasses.size(); i++) {
				HeaderItem2 headerItem2 = new HeaderItem2(10, Pair.create(headerViewType, groupType), CapsUtils.maybeUpperCaseText(context,

						channelClasses.get(i)),
						channelClasses.get(i), R.drawable.ic_menu_empty, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty
						, 1);
				subrows.add(new PageRow(headerItem2));
			}
		}

		int startPos = currentPos + 1;

		ArrayList<Object> objects = new ArrayList<>();
		for (int pos = 0; pos < rowsAdapter.size(); pos++) {
			objects.add(rowsAdapter.get(pos));
		}
		// Inserting an empty list changes nothing, so in the collapse branch the isEmpty test
		// below leaves this copy unused.
		objects.addAll(startPos, subrows);
		if (!subrows.isEmpty()) {
			// The row at currentPos is cast to PageRow and HeaderItem2 without a check. Its
			// secondary icon switches from ic_more to ic_less to mark it expanded, which
			// collapseRows reverses.
			if (((HeaderItem2) ((PageRow) objects.get(currentPos)).getHeaderItem()).getSecondaryIcon() == R.drawable.ic_more)
				((HeaderItem2) ((PageRow) objects.get(currentPos)).getHeaderItem()).setSecondaryIcon(R.drawable.ic_less);
			rowsAdapter.setItems(objects, null);
		}
	}

	/**
	 * Toggles the grouping sub-menu under row: it collapses when isNextRowLeaf(row) is true.
	 * Otherwise up to four rows are inserted in this order: merged (Pair 9), by group (6), by grp
	 * (8) and by class (7). The last three appear only when getChannelValues type 2, 4 or 3
	 * respectively has values for classValue. Merged needs an empty classValue, local channels and
	 * the split-playlist preference.
	 */
	public void expandChannelGroups(int row, String classValue) {
		ArrayList<Object> subrows = new ArrayList<>();

		ChannelListLiveData2 channelListLiveData2 = ChannelListLiveData2.getInstance();
		if (isNextRowLeaf(row))
			collapseLeafRows(row, false);
		else {
			if (classValue.isEmpty() && !channelListLiveData2.getLocalChannels().isEmpty() && AppPreferences.isSplitPlaylist(context)) {
				HeaderItem2 headerItem2 = new HeaderItem2(10, Pair.create(Integer.valueOf(9), classValue), CapsUtils.getUpperCaseString(context, R.string.merged),

						"", R.drawable.ic_menu_channels_merged, R.drawable.ic_menu_empty, 0, 1);
				subrows.add(new PageRow(headerItem2));
			}
			if (!channelListLiveData2.getChannelValues(2, classValue).isEmpty()) {
				HeaderItem2 headerItem2 = new HeaderItem2(10, Pair.create(Integer.valueOf(6), classValue), CapsUtils.getUpperCaseString(context, R.string.by_group),
						"", R.drawable.ic_menu_channels_group, R.drawable.ic_more, 0, 1);
				subrows.add(new PageRow(headerItem2));
			}
			if (!channelListLiveData2.getChannelValues(4, classValue).isEmpty()) {
				HeaderItem2 headerItem2 = new HeaderItem2(10, Pair.create(Integer.valueOf(8), classValue), CapsUtils.getUpperCaseString(context, R.string.by_grp),
						"", R.drawable.ic_menu_channels_group, R.drawable.ic_more, 0, 1);
				subrows.add(new PageRow(headerItem2));
			}

			if (!channelListLiveData2.getChannelValues(3, classValue).isEmpty()) {
				HeaderItem2 headerItem2 = new HeaderItem2(10, Pair.create(Integer.valueOf(7), classValue), CapsUtils.getUpperCaseString(context, R.string.by_class),
						"", R.drawable.ic_menu_channels_group, R.drawable.ic_more, 0, 1);
				subrows.add(new PageRow(headerItem2));
			}
		}

		int startPos = row + 1;

		ArrayList<Object> objects = new ArrayList<>();
		for (int pos = 0; pos < rowsAdapter.size(); pos++) {
			objects.add(rowsAdapter.get(pos));
		}
		objects.addAll(startPos, subrows);
		if (!subrows.isEmpty()) {
			// Here the state icon, not the secondary icon, switches from ic_more to ic_less; the
			// header is cast to HeaderItem2 after only a PageRow check.
			if (objects.get(row) instanceof PageRow
					&& ((HeaderItem2) ((PageRow) objects.get(row)).getHeaderItem()).getStateIcon() == R.drawable.ic_more)
				((HeaderItem2) ((PageRow) objects.get(row)).getHeaderItem()).setStateIcon(R.drawable.ic_less);
			rowsAdapter.setItems(objects, null);
		}
	}

	/**
	 * Returns false when there is no next row or it is not a PageRow, so the callers expand.
	 * Otherwise the next header is cast to HeaderItem2 without a check.
	 */
	public boolean isNextRowLeaf(int currentPosition) {
		boolean isLeaf = true;
		int nextPos = currentPosition + 1;
		if (rowsAdapter.size() > nextPos && rowsAdapter.get(nextPos) instanceof PageRow) {
			// By De Morgan, !(s != more && s != less && s != empty) equals s == ic_more || s ==
			// ic_less || s == ic_menu_empty.
			isLeaf = !(((HeaderItem2) ((PageRow) rowsAdapter.get(nextPos)).getHeaderItem()).getSecondaryIcon() != R.drawable.ic_more
					&& ((HeaderItem2) ((PageRow) rowsAdapter.get(nextPos)).getHeaderItem()).getSecondaryIcon() != R.drawable.ic_less
					&& ((HeaderItem2) ((PageRow) rowsAdapter.get(nextPos)).getHeaderItem()).getSecondaryIcon() != R.drawable.ic_menu_empty);
		} else return false;
		return isLeaf;
	}

	/**
	 * Returns false when there is no next PageRow; otherwise its header is cast to HeaderItem2
	 * without a check.
	 */
	public boolean isNextRowEmpty(int currentPosition) {
		boolean isEmpty = true;
		int nextPos = currentPosition + 1;
		if (rowsAdapter.size() > nextPos && rowsAdapter.get(nextPos) instanceof PageRow) {
			HeaderItem2 headerItem = ((HeaderItem2) ((PageRow) rowsAdapter.get(nextPos)).getHeaderItem());
			// True when the next row's icon is ic_menu_empty, or when its state icon is 0 and its
			// secondary icon is ic_menu_empty. Example: an ic_menu_empty icon gives true whatever
			// the markers are; another icon with state 0 and secondary ic_more gives false.
			isEmpty = !(headerItem.getIconRes() != R.drawable.ic_menu_empty
					&& (headerItem.getStateIcon() != 0 || headerItem.getSecondaryIcon() != R.drawable.ic_menu_empty));
		} else return false;
		return isEmpty;
	}

	/**
	 * Sets the secondary icon of the row at position in a plain list, not the adapter; position
	 * must be a valid index, and items that are not HeaderItem2 PageRows are left unchanged.
	 */
	public static void setRowFlagA(ArrayList<Object> rowsHeaders, int position, int flag) {
		if (rowsHeaders.get(position) instanceof PageRow
				&& ((PageRow) rowsHeaders.get(position)).getHeaderItem() instanceof HeaderItem2)
			((HeaderItem2) ((PageRow) rowsHeaders.get(position)).getHeaderItem()).setSecondaryIcon(flag);
	}

	/**
	 * Sets the row's icon; position must be a valid index.
	 */
	public static void setRowIcon(ArrayList<Object> rowsHeaders, int position, int icon) {
		if (rowsHeaders.get(position) instanceof PageRow
				&& ((PageRow) rowsHeaders.get(position)).getHeaderItem() instanceof HeaderItem2)
			((HeaderItem2) ((PageRow) rowsHeaders.get(position)).getHeaderItem()).iconRes = icon;
	}

	/**
	 * Sets the state icon while tolerating bad positions: an index at or past size() and -1 are
	 * skipped, and any other exception, such as from an index below -1, is printed instead of
	 * thrown.
	 */
	public static void setRowFlag(ArrayList<Object> rowsHeaders, int position, int flag) {
		try {
			if (rowsHeaders.size() > position) {
				if (position != -1 && rowsHeaders.get(position) instanceof PageRow) {
					PageRow rowA = ((PageRow) rowsHeaders.get(position));
					if (rowA.getHeaderItem() instanceof HeaderItem2)
						((HeaderItem2) rowA.getHeaderItem()).setStateIcon(flag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches header names across the adapter case-insensitively, skipping null entries,
	 * DividerRows and rows without a header. Passing "" matches a row with an empty name, which is
	 * how the navigation row is detected.
	 */
	private boolean hasRowNamed(String name) {
		boolean hasRow = false;
		for (int i = 0; i < rowsAdapter.size(); i++) {
			if (rowsAdapter.get(i) != null && rowsAdapter.get(i) instanceof PageRow) {
				PageRow rowA = (PageRow) rowsAdapter.get(i);
				if (rowA.getHeaderItem() != null) {
					hasRow = rowA.getHeaderItem().getName().equalsIgnoreCase(name);
					if (hasRow) break;
				}
			}
		}
		return hasRow;
	}

	public void refreshRows() {
		// buildRows(true) first collapses the adapter through collapseAll, which already calls
		// setItems, and then the newly built list replaces that content.
		rowsAdapter.setItems(buildRows(true), null);
	}

	/**
	 * Returns the first HeaderItem2 row whose args is a Pair with first value 0, or -1; in
	 * buildRows the recent-channels row is created with Pair.create(0, ""). The first value is
	 * unboxed as an Integer.
	 */
	public static int indexOfHomeRow(ArrayList<Object> rowsHeaders) {
		int result = -1;
		for (int i = 0; i < rowsHeaders.size(); i++) {
			if (rowsHeaders.get(i) instanceof PageRow
					&& ((PageRow) rowsHeaders.get(i)).getHeaderItem() instanceof HeaderItem2
					&& ((HeaderItem2) ((PageRow) rowsHeaders.get(i)).getHeaderItem()).getArgs() instanceof Pair

					&& (((Pair<Integer, String>) ((HeaderItem2) ((PageRow) rowsHeaders.get(i)).getHeaderItem())
					.getArgs()).first == 0)
			) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Builds a fresh channels menu list and returns it; apart from collapseAll, the adapter is not
	 * changed here. isAll forces sections open. Otherwise the saved last view type and sub-value
	 * from AppPreferences decide which section is shown expanded with its leaf rows.
	 */
	public ArrayList<Object> buildRows(boolean isAll) {
		// Without a context no strings or preferences can be read, so a single Main row with a
		// literal name is returned.
		if (context == null) {
			ArrayList<Object> rowsArray = new ArrayList<Object>();
			rowsArray.add(new PageRow(new HeaderItem2(0l, "Main", R.drawable.ic_menu_main, true, 1
			)));
			return rowsArray;
		} else {
			// collapse every expanded row before the list is rebuilt
			collapseAll();
			ArrayList<Object> rows = new ArrayList<Object>();
			rows.add(new PageRow(new HeaderItem2(0l, context.getString(R.string.main), R.drawable.ic_menu_main,
					true, 1)));

			// recent channels row
			if (!AppPreferences.getLastChannels(context).isEmpty() && AppPreferences.isShowGroupLast(context)) {
				// Needs a non-empty saved last-channels preference, the group-last preference
				// switched on, and a non-empty live RecentChannels value.
				ArrayList<Channel2> recentChannels = RecentChannels.getInstance().getValue();
				if (recentChannels != null && !recentChannels.isEmpty()) {
					HeaderItem2 headerItem = new HeaderItem2(10, Pair.create(0, ""), CapsUtils.getUpperCaseString(context, R.string.channels_last),
							R.drawable.ic_menu_channels_last,

							1
					);
					rows.add(new PageRow(headerItem));
				}
			}

			ChannelListLiveData2 channelList = ChannelListLiveData2.getInstance();
			int channelImageState = 0;
			ArrayList<String> groups = new ArrayList<>();

			ArrayList<String> classes = new ArrayList<>();
			ArrayList<String> classes2 = new ArrayList<>();

			int classImageState = 0;


			int groupImageState = 0;
			int grpImageState2 = 0;

			boolean _isAll = isAll;

			int prevViewType = AppPreferences.getLastChannelTypeId(context);
			String prevParamGroupValue = AppPreferences.getLastChannelTypeSub(context);
			// isRestrictedView is true when the saved type is 2, 3, 4, 6, 7 or 8.
			boolean isRestrictedView = prevViewType == 2 || prevViewType == 6
					|| prevViewType == 3 || prevViewType == 7
					|| prevViewType == 4 || prevViewType == 8
					|| prevViewType == 6
			;

			if (!channelList.getValue().isEmpty()) {
				// With a current channel and isAll false, the sections are opened only for a
				// restricted view saved with an empty sub-value. Example: type 3 with "" gives
				// true, while type 3 with a group id, or type 1, gives false. Without a current
				// channel, _isAll keeps the argument's value.
				if (channelList.getCurrentChannel() != null && !_isAll)
					_isAll = isRestrictedView && TextUtils.isEmpty(prevParamGroupValue);

				groups = channelList.getChannelValues(2, "");
				classes = channelList.getChannelValues(3, "");
				classes2 = channelList.getChannelValues(4, ""); // grp

				// The All channels row gets marker 0, meaning not expandable, when none of the
				// three value lists has entries or the channel list is empty; otherwise it gets
				// ic_less when open and ic_more when closed.
				if (groups.isEmpty() && classes.isEmpty() && classes2.isEmpty()) channelImageState = 0;
				else channelImageState = _isAll ? R.drawable.ic_less : R.drawable.ic_more;
			}

			// Pair(1, "") marks the All channels row. Section headers below carry 9, 6, 8 or 7 and
			// leaves carry 2, 4 or 3, with the second value holding the channel group id, or ""
			// for the full list.
			HeaderItem2 headerItem2 = new HeaderItem2(10, Pair.create(1, ""), CapsUtils.getUpperCaseString(context, R.string.channels_all),
					R.drawable.ic_menu_channels, channelImageState, 1
			);
			rows.add(new PageRow(headerItem2));

			// The merged row appears only when the list is open, local channels exist and the
			// split-playlist preference is on.
			if (!channelList.getLocalChannels().isEmpty() && _isAll && AppPreferences.isSplitPlaylist(context)) {
				HeaderItem2 headerItem24 = new HeaderItem2(10, Pair.create(Integer.valueOf(9), ""), CapsUtils.getUpperCaseString(context, R.string.merged),

						"", R.drawable.ic_menu_channels_merged, R.drawable.ic_menu_empty, 0, 1);
				rows.add(new PageRow(headerItem24));
			}

			// The by-group section is visible when the list is open or when the focus-full-list
			// preference is off.
			if (!groups.isEmpty() && (_isAll || !AppPreferences.isFocusFullList(context))) {
				boolean showActive = prevViewType == 2 || prevViewType == 6;
				// This tests the isAll argument, not _isAll. The section opens when isAll is true,
				// the saved type is 2 or 6, focus-full-list is off, or no channel is current. The
				// leaf-loop condition below is the same expression, since && binds before ||.
				groupImageState = isAll || showActive || !AppPreferences.isFocusFullList(context) || (AppPreferences.isFocusFullList(context)
						&& channelList.getCurrentChannel() == null)
						?
						R.drawable.ic_less : R.drawable.ic_more;

				HeaderItem2 headerItem21 = new HeaderItem2(10, Pair.create(Integer.valueOf(6), ""), CapsUtils.getUpperCaseString(context, R.string.by_group),
						R.drawable.ic_menu_channels_group, groupImageState, 0, 1);
				rows.add(new PageRow(headerItem21));

				if (isAll || showActive || !AppPreferences.isFocusFullList(context) || AppPreferences.isFocusFullList(context)
						&& channelList.getCurrentChannel() == null) {
					for (int c = 0; c < groups.size(); c++) {
						HeaderItem2 headerItem2A = new HeaderItem2(10, Pair.create(Integer.valueOf(2), ""), CapsUtils.maybeUpperCaseText(context, groups.get(c)),
								groups.get(c)
								, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty
								, 1);
						rows.add(new PageRow(headerItem2A));
					}
				}
			}

			// The by-grp (type 4) and by-class (type 3) sections need _isAll, and their leaves are
			// listed only when the saved type is 4 or 8, or 3 or 7, respectively.
			if (!classes2.isEmpty() && _isAll) {
				boolean showActive = prevViewType == 4 || prevViewType == 8;
				grpImageState2 = showActive ? R.drawable.ic_less
						: R.drawable.ic_more;
				HeaderItem2 headerItem2B = new HeaderItem2(10, Pair.create(Integer.valueOf(8), ""), CapsUtils.getUpperCaseString(context, R.string.by_grp),
						R.drawable.ic_menu_channels_group, grpImageState2, 0
						, 1);
				rows.add(new PageRow(headerItem2B));
				if (showActive) {
					for (int c = 0; c < classes2.size(); c++) {
						HeaderItem2 headerItem2A = new HeaderItem2(10, Pair.create(Integer.valueOf(4), ""), CapsUtils.maybeUpperCaseText(context, classes2.get(c)),
								classes2.get(c)
								, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty
								, 1);
						rows.add(new PageRow(headerItem2A));
					}
				}
			}

			if (!classes.isEmpty() && _isAll) {
				boolean showActive = prevViewType == 3 || prevViewType == 7;
				classImageState = showActive ? R.drawable.ic_less : R.drawable.ic_more;

				HeaderItem2 headerItem20 = new HeaderItem2(10, Pair.create(Integer.valueOf(7), ""), CapsUtils.getUpperCaseString(context, R.string.by_class),
						R.drawable.ic_menu_channels_group, classImageState, 0
						, 1);
				rows.add(new PageRow(headerItem20));
				if (showActive) {
					for (int c = 0; c < classes.size(); c++) {
						HeaderItem2 headerItem2A = new HeaderItem2(10, Pair.create(Integer.valueOf(3), ""), CapsUtils.maybeUpperCaseText(context, classes.get(c)),
								classes.get(c)
								, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty
								, 1);
						rows.add(new PageRow(headerItem2A));
					}
				}
			}

			// With the group-by-channels preference on, one row per ChannelGroup follows, carrying
			// Pair(5, group id). Only the group matching the saved sub-value in a restricted view
			// is opened into its own by-group, by-grp and by-class sections.
			if (AppPreferences.isShowGroupByChannels(context)) {
				ChannelListLiveData items = ChannelListLiveData.getInstance(context);
				for (ChannelGroup group : items.getValue()) {
					ArrayList<String> groupsA = new ArrayList<>();
					ArrayList<String> classesA = new ArrayList<>();
					ArrayList<String> grpsA = new ArrayList<>();
					// Example: saved type 7 with sub-value "12" makes the group whose id prints as
					// "12" active; with an empty sub-value no group is active.
					boolean isActive = isRestrictedView && !prevParamGroupValue.isEmpty() && group.getId().toString().
							equalsIgnoreCase(prevParamGroupValue);

					groupsA = channelList.getChannelValues(2, group.getId().toString());
					classesA = channelList.getChannelValues(3, group.getId().toString());
					grpsA = channelList.getChannelValues(4, group.getId().toString());


					// channelImageState is reused for each group. When the group has no values,
					// the group's own state icon is used instead of 0.
					if (groupsA.isEmpty() && classesA.isEmpty() && grpsA.isEmpty()) channelImageState = 0;
					else
						channelImageState = !isActive ? R.drawable.ic_more : R.drawable.ic_less;

					HeaderItem2 headerMergedItem = new HeaderItem2(10, Pair.create(5, String.valueOf(group.getId())),
							CapsUtils.maybeUpperCaseText(context, group.getName()),
							""
							, group.getIconRes(), channelImageState == 0 ? group.getStateIcon() : channelImageState
							, 1);
					rows.add(new PageRow(headerMergedItem));
					if (!groupsA.isEmpty() && isActive) {
						boolean showActive = prevViewType == 2 || prevViewType == 6;
						// For an active group with values, channelImageState is ic_less at this
						// point, so a saved type of 2 or 6 keeps ic_less and lists the leaves; any
						// other saved type shows ic_more.
						channelImageState = showActive ? channelImageState : R.drawable.ic_more;

						HeaderItem2 headerItem21 = new HeaderItem2(10, Pair.create(Integer.valueOf(6), group.getId().toString()), CapsUtils.getUpperCaseString(context, R.string.by_group),
								""
								, R.drawable.ic_menu_channels_group, channelImageState, 0, 1);
						rows.add(new PageRow(headerItem21));
						if (showActive) {
							for (int c = 0; c < groupsA.size(); c++) {
								HeaderItem2 headerItem2A = new HeaderItem2(10, Pair.create(Integer.valueOf(2), group.getId().toString()), CapsUtils.maybeUpperCaseText(context, groupsA.get(c)),
										groupsA.get(c)
										, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty
										, 1);
								rows.add(new PageRow(headerItem2A));
							}
						}
					}

					// Same pattern as the by-group section above, opened when the saved type is 4
					// or 8; the by-class section below uses 3 or 7.
					if (!grpsA.isEmpty() && isActive) {
						boolean showActive = prevViewType == 4 || prevViewType == 8;
						channelImageState = showActive ? R.drawable.ic_less : R.drawable.ic_more;

						HeaderItem2 headerItem2C = new HeaderItem2(10, Pair.create(Integer.valueOf(8), group.getId().toString()), CapsUtils.getUpperCaseString(context, R.string.by_grp),
								""
								, R.drawable.ic_menu_channels_group, channelImageState, 0, 1);
						rows.add(new PageRow(headerItem2C));
						if (showActive) {
							for (int c = 0; c < grpsA.size(); c++) {
								HeaderItem2 headerItem2B = new HeaderItem2(10, Pair.create(Integer.valueOf(4), group.getId().toString()), CapsUtils.maybeUpperCaseText(context, grpsA.get(c)),
										grpsA.get(c)
										, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty
										, 1);
								rows.add(new PageRow(headerItem2B));
							}
						}
					}

					if (!classesA.isEmpty() && isActive) {
						boolean showActive = prevViewType == 3 || prevViewType == 7;
						channelImageState = showActive ? R.drawable.ic_less : R.drawable.ic_more;

						HeaderItem2 headerItem20 = new HeaderItem2(10, Pair.create(Integer.valueOf(7), group.getId().toString()), CapsUtils.getUpperCaseString(context, R.string.by_class),
								""
								, R.drawable.ic_menu_channels_group, channelImageState, 0, 1);
						rows.add(new PageRow(headerItem20));
						if (showActive) {
							for (int c = 0; c < classesA.size(); c++) {
								HeaderItem2 headerItem2A = new HeaderItem2(10, Pair.create(Integer.valueOf(3), group.getId().toString()), CapsUtils.maybeUpperCaseText(context, classesA.get(c)),
										classesA.get(c)
										, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty, R.drawable.ic_menu_empty
										, 1);
								rows.add(new PageRow(headerItem2A));
							}
						}
					}
				}
			}
			// As in the other menus, the params and navigation rows end the channels list.
			if (AppConfig.showChannelsParams()) {
				rows.add(new DividerRow());
				rows.add(new PageRow(new HeaderItem2(70l, context.getString(R.string.params), R.drawable.ic_params_channels, 1)));

			}
			if (AppConfig.showNavigationRow())
				rows.add(new PageRow(new HeaderItem2(60
						, "", 0)));
			return rows;
		}
	}

	public static int indexOfDivider(ArrayList<Object> rowsHeaders) {
		int result = -1;
		// Scans from the end down to index 1 and returns the last DividerRow's position, or -1; a
		// divider at index 0 is not found.
		for (int i = rowsHeaders.size() - 1; i > 0; i--) {
			if (rowsHeaders.get(i) instanceof DividerRow) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Finds the first row whose args Pair has first value 5. An empty or null groupType matches
	 * the first such row; otherwise the second value must equal groupType ignoring case. Example:
	 * with rows Pair(5, "12") and Pair(5, "7"), groupType "7" returns the second row's index.
	 */
	public static int indexOfChannelRow(ArrayList<Object> rowsHeaders, String groupType) {
		int result = -1;
		for (int i = 0; i < rowsHeaders.size(); i++) {
			if (rowsHeaders.get(i) instanceof PageRow

					&& ((PageRow) rowsHeaders.get(i)).getHeaderItem() instanceof HeaderItem2
					&& ((HeaderItem2) ((PageRow) rowsHeaders.get(i)).getHeaderItem()).getArgs() instanceof Pair
			) {
				Pair pair = (Pair) ((HeaderItem2) ((PageRow) rowsHeaders.get(i)).getHeaderItem()).getArgs();
				if ((int) pair.first == 5 && TextUtils.isEmpty(groupType)

				) {
					result = i;
					break;
				}
				if ((int) pair.first == 5 && ((String) pair.second).equalsIgnoreCase(groupType)) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	// device applications submenu
	public void expandDeviceApps(int row) {
		// Toggles the device-apps sub-list under row. When isNextRowLeaf(row) holds, the row's
		// state icon goes from ic_less to ic_more and the sub-rows are removed starting at row +
		// 1. Otherwise, while restoreState is 220, one row (id 22, null args) is built per
		// installed-apps entry, named after the pair's first value.
		if (isNextRowLeaf(row)) {
			if (rowsAdapter.get(row) instanceof PageRow && ((PageRow) rowsAdapter.get(row)).getHeaderItem() instanceof HeaderItem2
					&& ((HeaderItem2) ((PageRow) rowsAdapter.get(row)).getHeaderItem()).getStateIcon() == R.drawable.ic_less)
				((HeaderItem2) ((PageRow) rowsAdapter.get(row)).getHeaderItem()).setStateIcon(R.drawable.ic_more);
			collapseLeafRows(row + 1, false);
			return;
		}
		ArrayList<Object> subrows = new ArrayList<>();
		LongSparseArray<Pair<String, ArrayList<AppInfo>>> deviceApps = (LongSparseArray) InstalledAppsLiveData.getInstance(context)
				.getValue();
		if (ActivityMain.restoreState == 220 && deviceApps != null) {
			// LongSparseArray.keyAt walks keys in ascending order, so the sub-rows follow the key
			// order of the installed-apps data.
			for (int i = 0; i < deviceApps.size(); i++) {
				Pair pair = deviceApps.get(deviceApps.keyAt(i));
				if (ActivityMain.restoreState == 220) {
					HeaderItem2 headerItem2 = new HeaderItem2(22, null, CapsUtils.maybeUpperCaseText(context, (String) pair.first),
							R.drawable.ic_menu_apps_device, R.drawable.ic_menu_empty, 0, 1);
					subrows.add(new PageRow(headerItem2));
				}
			}
		}

		ArrayList<Object> objects = new ArrayList<>();
		for (int pos = 0; pos < rowsAdapter.size(); pos++) {
			objects.add(rowsAdapter.get(pos));
		}
		objects.addAll(row + 1, subrows);
		// Nothing is written back when no sub-rows were built, so a null value or a different
		// restoreState leaves the adapter unchanged; otherwise the row's state icon switches from
		// ic_more to ic_less.
		if (!subrows.isEmpty()) {
			if (objects.get(row) instanceof PageRow && ((PageRow) rowsAdapter.get(row)).getHeaderItem() instanceof HeaderItem2
					&& ((HeaderItem2) ((PageRow) objects.get(row)).getHeaderItem()).getStateIcon() == R.drawable.ic_more)
				((HeaderItem2) ((PageRow) objects.get(row)).getHeaderItem()).setStateIcon(R.drawable.ic_less);
			rowsAdapter.setItems(objects, null);
		}
	}
}
