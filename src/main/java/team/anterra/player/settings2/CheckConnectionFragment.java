/*
 * Builds a leanback diagnostics screen that reports on the app's content sources and shows the
 * report as coloured HTML in the guidance description. A click cancels any running work. It then
 * either hands a ready list of CheckItem rows to ReportTask, or first runs SourcesCheckTask to
 * gather rows from configuration, local databases and fetched source lists, and that task's
 * callback starts ReportTask. ReportTask walks the rows on a worker thread, probes URLs and
 * appends HTML to the shared outputBuffer. Each append posts a snapshot of the whole buffer to
 * handler for rendering. Cancelling and appending take the same fragment lock, so a cancelled
 * report stops writing.
 */
package team.anterra.player.settings2;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.DbSource;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.SourceDatabase;
import team.anterra.player.branding.BrandingLiveData;
import team.anterra.player.branding.ContactSource;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.mode.ConnectionStatus;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Guided settings step whose actions each start one check. The description area works as a live
 * log that ReportTask keeps rewriting.
 */
public class CheckConnectionFragment extends SettingsGuidedFragment
{
		/**
		 * The report currently writing to outputBuffer. It is kept so cancelTasks can stop it
		 * before a new click starts another.
		 */
		ReportTask reportTask;
		/**
		 * The most recent gathering task. A new click cancels it so its callback does not start a
		 * report over the new one.
		 */
		SourcesCheckTask checkTask;
		/**
		 * HTML accumulated for the current report. It is replaced by startCheck and by every
		 * ReportTask constructor, so each report starts from empty text.
		 */
		StringBuilder outputBuffer;
		/**
		 * Bound to the looper of the thread that constructs the fragment, so description updates
		 * run there and not on the task threads. Each message carries a full HTML snapshot in obj.
		 */
		Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// A message can arrive after the fragment is detached. It is consumed and ignored
				// then, because touching the guidance views would fail without a host.
				if (!isAdded())
				{
					return true;
				}

				// The whole report so far is re-parsed and replaces the description. Nothing is
				// appended to the view incrementally.
				if (msg.obj != null)
				{
					Spanned text = Html.fromHtml(msg.obj.toString());
					setDescriptionSpanned(text);
				}
				return true;
			}
		});

		/**
		 * Shared callback for the single-section checks: whatever rows the gathering task produced
		 * go straight into a new report.
		 */
		ResultCallback cb = new ResultCallback()
		{
			@Override
			public void onResult(ArrayList<CheckItem> items)
			{
				startReport(items);
			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);

				// Bound to this fragment's lifecycle, so the action refresh only runs while the
				// fragment is at least started and stops at destroy.
				ConnectionStateHolder.getInstance().observe(this, new Observer<ConnectionStatus>()
				{
					@Override
					public void onChanged(@Nullable final ConnectionStatus cstatus)
					{
							CheckConnectionFragment.this.refreshActions();
					}
				});
		}

		@Override
		public void onStart()
		{
				super.onStart();
				// Replaces the description from onCreateGuidance with a fixed resource text. It
				// stays until the first report message overwrites it.
				setDescriptionRes(R.string.setting_reference_content_description);
				setAllCaps(false);
				getGuidanceStylist().getDescriptionView().setAllCaps(false);
		}

		@Override
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
		{
				String title = getResources().getString(R.string.checkconnection_title);
				String description;
				// In debug builds the description shows the package name followed by a newline.
				// Other builds repeat the title string.
				if (DeviceInfo.isDebugMode())
				{
						String pkgname = ApplicationBase.getAppContext().getApplicationInfo().packageName;
						description = pkgname + "\n";
				}
				else
				{
						description = getResources().getString(R.string.checkconnection_title);
				}
				String breadcrumb = getResources().getString(R.string.setting_reference_title);

				return new GuidanceStylist.Guidance(title, description, breadcrumb, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_info));
		}

		@Override
		protected boolean hasCenterVertical()
		{
				return true;
		}

		@Override
		public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState)
		{
				((TvActionsStylist) getGuidedActionsStylist()).setDefaultChevron(3);
				// setDefaultChevron must run before the actions are added so the stylist applies
				// it as they are bound.
				actions.addAll(buildSourceActions());
		}

		@Override
		public GuidedActionsStylist onCreateActionsStylist()
		{
				GuidedActionsStylist as = new TvActionsStylist();
				// Registers this single id with the custom stylist as a wide action. No action
				// built in buildSourceActions uses this id.
				Long[] ids = new Long[] { -9223372036854775806L };
				((TvActionsStylist) as).addWideActionIds(ids);
				return as;
		}

		@Override
		public void onGuidedActionClicked(GuidedAction action)
		{
				// Without a network, no check starts, and running tasks are not cancelled either.
				// That includes the contacts and archive checks, which do not fetch anything
				// themselves.
				if (!StartupChecks.isNetworkAvailable())
				{
						return;
				}

				// Stops any report or gathering task first, so two reports never write into
				// outputBuffer at once.
				cancelTasks();

				Long id = action.getId();
				// Action ids here are small positive longs (1 to 20), so narrowing to int keeps
				// them intact for the switch.
				int prid = (int) (long) id;

				switch (prid)
				{
						// Update check: builds the server row directly and reports it, skipping
						// the gathering task.
						case 1:
								if (StartupChecks.isNetworkAvailable())
								{
										startReport(buildUpdateItems());
								}
								break;

						case 3:
								if (StartupChecks.isNetworkAvailable())
								{
										startReport(buildSourceItems());
								}
								break;

						// Built-in branding report: assembled synchronously from local files and
						// then probed by ReportTask.
						case 4:
								startReport(buildContactsItems());
								break;

						// Each case below enables exactly one section flag of SourcesCheckTask.
						// The argument order is playlists, epg, archive, pages, apps, limits,
						// accounts, events, contacts, the ignored tenth flag, then movies. Here
						// only contacts is true, so only the cloud branding section is gathered.
						case 5:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(false, false, false, false, false, false, false, false, true, false, false, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// Only the playlists flag is set.
						case 6:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(true, false, false, false, false, false, false, false, false, false, false, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// Only the epg flag is set.
						case 7:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(false, true, false, false, false, false, false, false, false, false, false, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// Only the archive flag is set. Unlike the other cases there is no second
						// network test, since the first one already passed.
						case 8:
								checkTask = new SourcesCheckTask(false, false, true, false, false, false, false, false, false, false, false, cb);
								checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								break;

						// The eleventh argument is movies, so only the movie section runs.
						case 9:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(false, false, false, false, false, false, false, false, false, false, true, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// The fifth argument is apps, so only the application sources section
						// runs.
						case 10:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(false, false, false, false, true, false, false, false, false, false, false, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// The fourth argument is pages, and action 11 runs the page section.
						case 11:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(false, false, false, true, false, false, false, false, false, false, false, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// The seventh argument is accounts.
						case 12:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(false, false, false, false, false, false, true, false, false, false, false, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// The eighth argument is events.
						case 13:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(false, false, false, false, false, false, false, true, false, false, false, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// The sixth argument is limits.
						case 14:
								if (StartupChecks.isNetworkAvailable())
								{
										checkTask = new SourcesCheckTask(false, false, false, false, false, true, false, false, false, false, false, cb);
										checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								break;

						// Id 20 and any other id both run the full check over every enabled
						// section.
						case 20:
								startCheck();
								break;
						default:
								startCheck();
								break;
				}

				// Keeps focus on the clicked action after the description changes, which can
				// otherwise move the layout.
				TvActionsStylist st = (TvActionsStylist) getGuidedActionsStylist();
				st.setFocusedAction(action.getId(), this);
		}

		@Override
		public void onResume()
		{
				super.onResume();
				// Re-applies the action states each time the screen returns, in addition to the
				// connection status observer.
				refreshActions();
		}

		@Override
		public void onDestroy()
		{
				// Tasks are cancelled before the fragment is torn down so that no background
				// append keeps posting snapshots for a dead view.
				cancelTasks();
				super.onDestroy();
		}

		/**
		 * Runs only while attached, because updateActionAlpha works on the action views of the
		 * current activity.
		 */
		private void refreshActions()
		{
				FragmentActivity a = getActivity();
				if (isAdded() && a != null)
				{
						boolean iseanbled = true;
						if (iseanbled)
						{
								// Calls updateActionAlpha for this fixed list of ids with the
								// enabled flag set to true. Ids 4, 8 and 12 are not in the list.
								updateActionAlpha((long) 3, iseanbled, false);
								updateActionAlpha((long) 5, iseanbled, false);
								updateActionAlpha((long) 6, iseanbled, false);
								updateActionAlpha((long) 7, iseanbled, false);

								updateActionAlpha((long) 9, iseanbled, false);
								updateActionAlpha((long) 10, iseanbled, false);
								updateActionAlpha((long) 11, iseanbled, false);
								updateActionAlpha((long) 13, iseanbled, false);
								updateActionAlpha((long) 14, iseanbled, false);

								updateActionAlpha((long) 1, iseanbled, false);
								updateActionAlpha((long) 20, iseanbled, false);
						}
				}
		}

		/**
		 * Synchronized on the fragment, the same monitor ReportTask takes around each append. A
		 * cancel therefore cannot land between the isCancelled test and the write that follows it.
		 */
		private synchronized void cancelTasks()
		{
				UrlUtils.cancelTask(reportTask);
				UrlUtils.cancelTask(checkTask);
		}

		/**
		 * Wraps text in an HTML font tag that Html.fromHtml renders as a coloured span. The text
		 * is inserted without escaping.
		 */
		private String fontColor(String text, String color)
		{
				return "<font color='" + color + "'>" + text + "</font>";
		}

		private String wrapRed(String text)
		{
				return fontColor(text, "red");
		}

		private String wrapGreen(String text)
		{
				return fontColor(text, "green");
		}

		private String wrapYellow(String text)
		{
				return fontColor(text, "yellow");
		}

		private String wrapGray(String text)
		{
				return fontColor(text, "gray");
		}

		private String bold(String label)
		{
				return "<b>" + label + "</b>";
		}

		/**
		 * lcr adds a line break after the text. Example: appendText("Ok", true) adds "Ok<br>" to
		 * the buffer.
		 */
		private void appendText(String text, boolean lcr)
		{
				// Pending messages hold older snapshots of the same buffer, so they are dropped
				// and only the newest full text is rendered.
				handler.removeCallbacksAndMessages(null);

				outputBuffer.append(text);
				if (lcr)
				{
						outputBuffer.append("<br>");
				}
				// Sends a fresh String copy of the buffer, so later appends on the worker thread
				// do not change a message already queued.
				handler.sendMessage(handler.obtainMessage(1, 0, 0, outputBuffer.toString()));
		}

		/**
		 * Unlike appendText it does not clear queued messages, so an older snapshot may be
		 * rendered just before this one.
		 */
		private void appendBreak()
		{
				outputBuffer.append("<br>");

				handler.sendMessage(handler.obtainMessage(1, 0, 0, outputBuffer.toString()));
		}

		private void appendLine(String value)
		{
				appendText(value, true);
		}

		/**
		 * Yellow bullet row for a group that has no entries or no data.
		 */
		private CheckItem notDefinedItem(Context context)
		{
				return new CheckItem(ItemType.text, wrapYellow(" • ".concat(context.getString(R.string.notdefine_group_source))));
		}

		/**
		 * Gray bullet row for a group that is switched off in the app configuration.
		 */
		private CheckItem notAllowedItem(Context context)
		{
				return new CheckItem(ItemType.text, wrapGray(" • ".concat(context.getString(R.string.notallow_source))));
		}

		private CheckItem onStatusItem(Context context)
		{
				return new CheckItem(ItemType.text, wrapGreen(" • ".concat(context.getString(R.string.on))));
		}

		/**
		 * Renders a textvalue row whose value is the localized on or off string. value must not be
		 * null because it is unboxed for the choice.
		 */
		public static CheckItem valueItem(Context context, String label, Boolean value)
		{
				return new CheckItem(ItemType.textvalue, label, new String[] { context.getString(value ? R.string.on : R.string.off) });
		}

		/**
		 * A newline item makes ReportTask emit one extra break, spacing out grouped rows.
		 */
		public static CheckItem newlineItem()
		{
				return new CheckItem(ItemType.newline, "");
		}

		/**
		 * Wraps a single value so ReportTask prints it as label, colon and a green value.
		 */
		public static CheckItem textValueItem(String label, String value)
		{
				return new CheckItem(ItemType.textvalue, label, new String[] { value });
		}

		/**
		 * Chooses how ReportTask formats a row: title and subtitle print upper-case bold headers,
		 * text prints the bold label, textvalue prints label and first value, delimetertext prints
		 * a bullet header and the joined values, url and urlOne probe each value, and newline adds
		 * a break.
		 */
		public enum ItemType
		{
			title,
			subtitle,
			text,
			textvalue,
			delimetertext,
			url,
			urlOne,
			newline,
		}

		/**
		 * Describes a local file as HTML. A missing file gives ": file not exists" in red. An
		 * existing file gives two lines with its byte length and its lastModified value in epoch
		 * milliseconds, both in green.
		 */
		private String fileInfo(File file)
		{
				String result = "";
				if (!file.exists()) result = result.concat(": " + wrapRed("file not exists"));

				if (file.exists())
				{
						result = result.concat("<br>").concat(" Content length: ").concat(wrapGreen(String.valueOf(file.length()))).concat("<br>").concat("Last modified: ").concat(wrapGreen(String.valueOf(file.lastModified())));
				}

				return result;
		}

		/**
		 * Debug builds show the real path or name. Other builds replace it with one fixed resource
		 * string, so release reports do not reveal file locations.
		 */
		private String buildLabel(Context context, String label)
		{
				if (DeviceInfo.isDebugMode())
				{
						return label;
				}
				else
				{
						return context.getString(R.string.by_build);
				}
		}

		/**
		 * Returns an empty string for a null or missing file. When canonical resolution throws
		 * IOException, it falls back to the absolute path.
		 */
		private String canonicalPath(File file)
		{
				if (file != null && file.exists())
				{
						try
						{
								return file.getCanonicalPath();
						}
						catch (IOException e)
						{
								return file.getAbsolutePath();
						}
				}
				else
				{
						return "";
				}
		}

		/**
		 * Does not cancel the previous report. Callers rely on onGuidedActionClicked having
		 * cancelled it first.
		 */
		private void startReport(ArrayList items)
		{
				reportTask = new ReportTask(items);
				reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Builds the action list in a fixed order: version, source lists (3), built-in branding
		 * (4), then one action per enabled feature, updates (1), and check-all (20) last. The ids
		 * match the switch in onGuidedActionClicked.
		 */
		private List<GuidedAction> buildSourceActions()
		{
				Context context = getActivity();
				List<GuidedAction> actions = new ArrayList<>();
				String noSource = context.getString(R.string.notallow_source);

				// The version action comes from ApplicationBase, and its id reaches the default
				// branch, which runs the full check.
				actions.add(ApplicationBase.buildVersionAction(context));
				actions.add(new GuidedAction.Builder(context).id((long) 3).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_list_sources)).title(R.string.checkconnection_check_sources).build());

				actions.add(new GuidedAction.Builder(context).id((long) 4).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).title(R.string.checkconnection_check_internalbranding).build());
				// Each optional action is only added when its feature is on, so the enabled and
				// description expressions inside always see that feature on.
				if (AppConfig.isSubBrandingEnabled())
				{
					actions.add(new GuidedAction.Builder(context).id((long) 5).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).title(R.string.checkconnection_check_subbranding).description(AppConfig.isSubBrandingEnabled() ? null : noSource).enabled(AppConfig.isSubBrandingEnabled()).build());
				}

				if (AppConfig.isPlaylistEnabled())
				{
				 	actions.add(new GuidedAction.Builder(context).id((long) 6).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).enabled(AppConfig.isPlaylistEnabled()).title(R.string.checkconnection_check_playlists).description(AppConfig.isPlaylistEnabled() ? null : noSource).build());
				}

				// The EPG action is shown only when playlists are enabled, and it is greyed out
				// with the not-allowed text when EPG itself is off.
				if (AppConfig.isPlaylistEnabled())
				{
					actions.add(new GuidedAction.Builder(context).id((long) 7).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).enabled(AppConfig.isEpgEnabled()).title(R.string.checkconnection_check_epg).description(AppConfig.isEpgEnabled() ? null : noSource).build());
				}

				if (AppConfig.isCatchupEnabled())
				{
				  actions.add(new GuidedAction.Builder(context).id((long) 8).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).title(R.string.checkconnection_check_catchup).build());
				}

				if (AppConfig.isMovieEnabled())
     	        {
				  actions.add(new GuidedAction.Builder(context).id((long) 9).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).title(R.string.checkconnection_check_movie).build());
				}

				if (AppConfig.isAppEnabled())
				{
		        	actions.add(new GuidedAction.Builder(context).id((long) 10).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).enabled(AppConfig.isAppEnabled()).title(R.string.checkconnection_check_app).description(AppConfig.isAppEnabled() ? null : noSource).build());
				}

				if (AppConfig.isDealEnabled())
				{
		        	actions.add(new GuidedAction.Builder(context).id((long) 11).enabled(AppConfig.isDealEnabled()).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).title(R.string.checkconnection_check_deals).description(AppConfig.isDealEnabled() ? null : noSource).build());
				}

				if (AppConfig.isAccountEnabled())
				{
		        	actions.add(new GuidedAction.Builder(context).id((long)12).enabled(AppConfig.isAccountEnabled()).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).title(R.string.checkconnection_check_accounts).description(AppConfig.isAccountEnabled() ? null : noSource).build());
				}

				if (AppConfig.isEventEnabled())
				{
		        	actions.add(new GuidedAction.Builder(context).id((long)13).enabled(AppConfig.isEventEnabled()).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).title(R.string.checkconnection_check_events).description(AppConfig.isEventEnabled() ? null : noSource).build());
				}

				if (AppConfig.isLimitEnabled())
				{
		        	actions.add(new GuidedAction.Builder(context).id((long)14).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).enabled(AppConfig.isLimitEnabled()).title(R.string.checkconnection_check_limits).description(AppConfig.isLimitEnabled() ? null : noSource).build());
				}

				if (AppConfig.isUpdateEnabled())
				{
		        	actions.add(new GuidedAction.Builder(context).id((long) 1)
							.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check)).title(R.string.checkconnection_check_updates).build());
				}

				// Check-all is added unconditionally and starts startCheck with every enabled
				// section.
				actions.add(new GuidedAction.Builder(context).id((long) 20).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check_all)).title(R.string.checkconnection_check_all).build());
				return actions;
		}

		/**
		 * Produces a title row plus one url row per enabled server-list URL. ReportTask then
		 * probes each URL and compares it with the source cache.
		 */
		public ArrayList buildSourceItems()
		{
				Context context = getActivity();
				ArrayList<CheckItem> sourceItems = new ArrayList<>();

				// Returns an empty list when detached. startCheck still runs the gathering task
				// and adds that output to this list.
				if (context == null || !isAdded())
				{
						return sourceItems;
				}

				sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_sources)));
				
				// Each row holds the server-list URL itself, not the entries listed inside it. The
				// entries are expanded only by SourcesCheckTask.
				if (AppConfig.isSubBrandingEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_subbrending), AppConfig.getMultibrandingServerListUrl())); 
				if (AppConfig.isPlaylistSourceEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_playlist), AppConfig.getChannelServerListUrl()));
				if (AppConfig.isEpgSourceEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_epg), AppConfig.getEpgServerListUrl()));
				if (AppConfig.isMovieSourceEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_movie), AppConfig.getMovieServerListUrl()));
				if (AppConfig.isAppSourceEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_app), AppConfig.getAppServerListUrl()));
				if (AppConfig.isPageEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_deals), AppConfig.getPageServerListUrl()));

				if (AppConfig.isAccountEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_account), AppConfig.getAccountServerListUrl()));
				if (AppConfig.isEventEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_event), AppConfig.getEventServerListUrl()));
				if (AppConfig.isLimitEnabled()) sourceItems.add(new CheckItem(context.getString(R.string.checkconnection_check_source_limits), AppConfig.getLimitServerListUrl()));
	
				return sourceItems;
		}

		/**
		 * Produces nothing when updates are disabled, there is no context, or no base server URL
		 * is configured. Otherwise it returns a title and one url row for the base URL.
		 */
		public ArrayList buildUpdateItems()
		{
				Context context = getActivity();
				ArrayList<CheckItem> items = new ArrayList<>();
				if (!AppConfig.isUpdateEnabled() || context == null || AppConfig.getServerBaseUrl() == null)
				{
						return items;
				}

				items.add(new CheckItem(context.getString(R.string.checkconnection_check_updates)));
				items.add(new CheckItem(context.getString(R.string.checkconnection_server), AppConfig.getServerBaseUrl()));

				return items;
		}

		/**
		 * Reports the built-in branding: the packaged raw contacts file, then one row per logo
		 * from ContactSource.
		 */
		public ArrayList buildContactsItems()
		{
				Context context = getActivity();
				ArrayList<CheckItem> items = new ArrayList<>();
				if (!isAdded() || context == null)
				{
						return items;
				}
				items.add(new CheckItem(context.getString(R.string.checkconnection_contacts)));
				// When FileStorage returns null, the file row is left out entirely. An existing
				// but missing file still gets a row, with the red marker from fileInfo.
				File file = FileStorage.getFile("rawcontacts.json");
				if (file != null)
				{
					CheckItem item = new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_contacts_build), new String[] {buildLabel(context, canonicalPath(file)) + fileInfo(file)});
					items.add(item);
				}
				items.add(new CheckItem(context.getString(R.string.checkconnection_contacts_build_branding_logos)));
				// When load returns null, a single not-defined row replaces all five logo rows.
				ContactSource source = ContactSource.load(context);
				if (source != null)
				{
					// An empty logo field means the bundled image is used, so a delimetertext row
					// names the packaged file in debug builds. A set field becomes a url row that
					// ReportTask will probe.
					if (TextUtils.isEmpty(source.loadingLogo))
					{
						items.add(new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_build_brand_loading), new String[] {buildLabel(context, "\\build_brand_loadingscreen_logo.png")}));
					}
					else
					{
						items.add(new CheckItem(context.getString(R.string.checkconnection_build_brand_loading), source.loadingLogo));
					}
					if (TextUtils.isEmpty(source.contactLogo))
					{
						items.add(new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_build_brandname_logo), new String[] {buildLabel(context, "\\build_brandname_contactscreen_logo.png")}));
					}
					else
					{
						items.add(new CheckItem(context.getString(R.string.checkconnection_build_brandname_logo), source.contactLogo));
					}
					if (TextUtils.isEmpty(source.legalLogo))
					{
						items.add(new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_build_legalname_logo), new String[] {buildLabel(context, "\\build_legalname_contactscreen_logo.png")}));
					}
					else
					{
						items.add(new CheckItem(context.getString(R.string.checkconnection_build_legalname_logo), source.legalLogo));
					}
					if (TextUtils.isEmpty(source.mainLogo))
					{
						items.add(new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_build_brand_logo), new String[] {buildLabel(context, "\\build_brand_mainscreen_logo.png")}));
					}
					else
					{
						items.add(new CheckItem(context.getString(R.string.checkconnection_build_brand_logo), source.mainLogo));
					}
					if (TextUtils.isEmpty(source.mainLogoText))
					{
						items.add(new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_build_brand_text_logo), new String[] {buildLabel(context, "\\build_brand_mainscreen_logotext.png")}));
					}
					else
					{
						items.add(new CheckItem(context.getString(R.string.checkconnection_build_brand_text_logo), source.mainLogoText));
					}
				}
				else
				{
					// Shown after the logos subtitle when no branding source could be loaded.
					items.add(notDefinedItem(context));
				}
				return items;
		}

		/**
		 * Full check. The final report lists the source-list rows first, then the gathered section
		 * rows, then the update rows.
		 */
		public void startCheck()
		{
				if (isAdded())
				{
						// Starts a new buffer and shows a loading line while gathering runs. The
						// ReportTask constructor later clears it again.
						outputBuffer = new StringBuilder();
						appendLine(ApplicationBase.getAppContext().getString(R.string.loading).toUpperCase());

						final ArrayList<CheckItem> sourceItems = new ArrayList<>();
						// Built on the calling thread before the gathering task starts, so its
						// rows always come first in the report.
						sourceItems.addAll(buildSourceItems());

						// Section flags follow the current configuration. Contacts follows
						// sub-branding, and the tenth flag is passed as false.
						checkTask = new SourcesCheckTask(
								AppConfig.isPlaylistEnabled(),
								AppConfig.isEpgEnabled(),
								AppConfig.isCatchupEnabled(),
								AppConfig.isDealEnabled(),
								AppConfig.isAppEnabled(),
								AppConfig.isLimitEnabled(),
								AppConfig.isAccountEnabled(),
								AppConfig.isEventEnabled(),
								AppConfig.isSubBrandingEnabled(),
								false,
								AppConfig.isMovieEnabled(),
								new ResultCallback()
								{
										@Override
										public void onResult(ArrayList<CheckItem> output)
										{
												// Runs in onPostExecute on the looper thread. The
												// final list is built there, and only then does the
												// report task start.
												sourceItems.addAll(output);
												sourceItems.addAll(buildUpdateItems());
												startReport(sourceItems);
										}
								});
						checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
		}

		/**
		 * Delivery point for gathered rows. SourcesCheckTask calls it from onPostExecute, which
		 * AsyncTask skips when the task was cancelled.
		 */
		interface ResultCallback
		{
			void onResult(ArrayList<CheckItem> output);
		}

		/**
		 * One report row: a format type, a label, and the values the format uses. isUrl and
		 * decodeUrl only affect the url and urlOne formats.
		 */
		private static class CheckItem
		{
			ItemType type;
			String label;
			String[] values;
			boolean isUrl;
			boolean decodeUrl;

			/**
			 * Base constructor. It leaves both flags false, and every other constructor delegates
			 * here first.
			 */
			public CheckItem(ItemType type, String label, String[] values)
			{
					this.type = type;
					this.label = label;
					this.values = values;
					this.isUrl = false;
					this.decodeUrl = false;
			}

			public CheckItem(ItemType type, String label)
			{
					this(type, label, null);
			}

			/**
			 * A label alone becomes a title row, printed as a bold "### LABEL ###" header.
			 */
			public CheckItem(String label)
			{
					this(ItemType.title, label, null);
			}

			/**
			 * A single URL row. With isUrl set, ReportTask prints the upper-case label instead of
			 * a running number.
			 */
			public CheckItem(String label, String multiValues)
			{
					this(ItemType.url, label, new String[] { multiValues });
					this.isUrl = true;
			}

			/**
			 * Like the two-string form, but decodeUrl makes ReportTask pass the value through
			 * AppConfig.resolveUrl before the URL test.
			 */
			public CheckItem(String label, String multiValues, boolean decodeUrl)
			{
					this(ItemType.url, label, new String[] { multiValues });
					this.isUrl = true;
					this.decodeUrl = decodeUrl;
			}

			/**
			 * Uses the urlOne format, whose output shows only the new header values and a yellow
			 * status.
			 */
			public CheckItem(String label, String multiValues, int massiveUrl)
			{
					this(ItemType.urlOne, label, new String[] { multiValues });
					this.isUrl = true;
					// Only the value 1 enables decoding. Any other int leaves decodeUrl false.
					this.decodeUrl = massiveUrl == 1;
			}

			/**
			 * A multi-value url row with isUrl left false. ReportTask then labels entries by URL
			 * in debug builds, or as "label 1", "label 2" in other builds.
			 */
			public CheckItem(String label, String[] multiValues)
			{
					this(ItemType.url, label, multiValues);
			}
		}

		/**
		 * Renders a list of rows into outputBuffer on a thread-pool worker and probes URL rows
		 * over the network as it goes. It has no result handling, and all output happens through
		 * appends.
		 */
		public class ReportTask extends AsyncTask<Void, Void, Boolean>
		{
				ArrayList<CheckItem> items;

				/**
				 * Runs on the calling thread. Replacing the fragment's buffer here means the
				 * report overwrites any loading text.
				 */
				public ReportTask(ArrayList<CheckItem> items)
				{
						this.items = items;
						// The shared buffer is reset at construction, not at start, so creating a
						// task already clears the current text.
						outputBuffer = new StringBuilder();
				}

				/**
				 * Every append checks isCancelled under the fragment lock. Once cancelTasks has
				 * run, no further text reaches the buffer.
				 */
				private void appendText(String text, boolean lcr)
				{
						synchronized (CheckConnectionFragment.this)
						{
								if (!isCancelled()) CheckConnectionFragment.this.appendText(text, lcr);
						}
				}

				private void appendLine(String value)
				{
						appendText(value, true);
				}

				private void appendBreak()
				{
						synchronized (CheckConnectionFragment.this)
						{
								if (!isCancelled()) CheckConnectionFragment.this.appendBreak();
						}
				}

				@Override
				protected void onPreExecute()
				{
						super.onPreExecute();
				}

				/**
				 * Walks the rows in order and appends formatted HTML for each. A cancel check
				 * before each row, and inside URL loops, stops the walk early. The return value is
				 * always true.
				 */
				@Override
				protected Boolean doInBackground(Void... proc)
				{
						Context context = ApplicationBase.getAppContext();
						LoadResult loadResult;
						// Read once per report. In debug builds raw URLs are printed, and in other
						// builds only labels and counters appear.
						boolean debug = DeviceInfo.isDebugMode();
						for (CheckItem item : items)
						{
							// Checked before each row so a cancelled report stops between rows,
							// not only inside URL probes.
							if (isCancelled())
							{
									break;
							}

							switch (item.type)
							{
									// Example: label "Cache" with values {"/a","/b"} prints " •
									// CACHE", then "/a, /b", then a blank line.
									case delimetertext:
											appendLine(" • " + item.label.toUpperCase());
											appendLine(StringUtils.join(", ", item.values));
											appendBreak();
											break;
									// Example: "Sources" becomes a bold "### SOURCES ###" line
									// followed by an extra break.
									case title:
										appendLine(bold("### " + item.label.toUpperCase() + " ###"));
										appendBreak();
										break;

									case newline:
										appendBreak();
										break;

									case subtitle:
										appendLine(bold("# " + item.label.toUpperCase()));
										appendBreak();
										break;

									case text:
										appendLine(bold(item.label));
										appendBreak();
										break;

									// Only values[0] is printed, so the array must hold at least
									// one element.
									case textvalue:
										appendText(bold(item.label), false);
										appendText(": ", false);
										appendText(wrapGreen(item.values[0]), false);
										appendBreak();
										break;

									// Probes each value, prints Ok with the new Content-Length and
									// Last-Modified values coloured against the cache, and adds a
									// yellow status line.
									case urlOne:
										String[] urls = item.values;
										if (urls != null)
										{
												String url;
												boolean hasUrl;
												int count = 1;
												for (int i = 0, c = urls.length; i < c; i++)
												{
														if (isCancelled())
														{
																break;
														}

														url = urls[i];
														// Empty or null entries are not probed. They produce
														// the missing-source text after the label.
														hasUrl = !TextUtils.isEmpty(url);

														appendText(" • ", false);
														// For isUrl rows the upper-case label heads the
														// line. In debug builds the URL follows on its own
														// line.
														if (item.isUrl)
														{
																appendText(item.label.toUpperCase(), false);
																if (hasUrl && debug)
																{
																		appendBreak();
																		appendText(url, false);
																}
														}
														else if (hasUrl)
														{
															// For rows without isUrl, debug builds print the
															// URL, while other builds print "label n", with n
															// counting only non-empty entries.
															if (debug)
															 appendText(url, false);
															else
															{
																appendText(item.label.concat(" ").concat(String.valueOf(count)), false);
																count += 1;
															}
														}

														// Every result, whether Ok, error, unknown or
														// missing, is appended after this colon.
														appendText(": " , false);
														if (hasUrl)
														{
																// When decodeUrl is set, the value passes through
																// AppConfig.resolveUrl once here, and the probe
																// below resolves it again before fetching.
																if (item.decodeUrl)
																{
																		url = AppConfig.resolveUrl(url);
																}

																// Three outcomes: a URL is probed over HTTP, a local
																// path is checked with isValidFile, and anything
																// else prints a red unknow.
																if (UrlUtils.isUrl(url))
																{
																		String resolved = AppConfig.resolveUrl(url);
																		// A blocking network call. A cancel during it is
																		// only noticed afterwards, by the check below.
																		loadResult = HttpUtils.probeUrl(resolved);

																		// Leaves the entry loop without printing a result.
																		// The trailing break after the loop is suppressed
																		// because the task is cancelled.
																		if (isCancelled())
																		{
																				break;
																		}
																		if (loadResult.isSuccess())
																		{
																			appendLine(wrapGreen(bold("Ok")));
																			// Without headers, only Ok and the status line are
																			// printed.
																			if (loadResult.headers != null)
																			{
																					// Cache info is looked up with the URL before the
																					// second resolve. The pair's first value is compared
																					// with Content-Length and its second with
																					// Last-Modified. A missing pair or missing members
																					// count as 0.
																					Pair<Long, Long> cachedValues = SourceCache.getCacheInfo(context, url);
																					Long capacity = 0L;
																					Long modified = 0L;
																					if (cachedValues != null)
																					{
																						capacity = cachedValues.first != null ? cachedValues.first : 0L;
																						modified = cachedValues.second != null ? cachedValues.second : 0L;
																					}

																					Long cacheCapacity = 0L;
																					Long cacheModified = 0L;

																					// A missing or non-numeric header leaves the value
																					// at 0, and a failure is swallowed so the row still
																					// completes.
																					try
																					{
																						cacheCapacity = Long.parseLong(loadResult.headers.get("Content-Length"));
																					}
																					catch(Exception e)
																					{

																					}

																					try
																					{
																						// Parses the HTTP date format in Locale.US to epoch
																						// milliseconds. A missing or differently formatted
																						// header leaves 0.
																						cacheModified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(loadResult.headers.get("Last-Modified")).getTime();
																					}
																					catch(Exception e)
																					{

																					}

																					String capacityString;
																				String modifiedString;

																				// Green when the header value equals the cached one,
																				// red otherwise. Example: cached 1024 with header
																				// 1024 prints a green 1024. A missing header prints
																				// a red 0 unless the cache also holds 0.
																				if (capacity.equals(cacheCapacity))
																				{
																						capacityString = wrapGreen(cacheCapacity.toString());
																				}
																				else
																				{
																						capacityString = wrapRed(cacheCapacity.toString());
																				}

																				if (modified.equals(cacheModified))
																				{
																					modifiedString = wrapGreen(cacheModified.toString());
																				}
																				else
																				{
																					modifiedString = wrapRed(cacheModified.toString());
																				}

																				appendLine("Content length: ".concat(capacityString));

																				appendLine("Last modified: ".concat(modifiedString));
																			}

																			String status;
																			// The status reads "need update" whenever
																			// SourceCache has any entry for the URL, and "no
																			// need update" otherwise. In this format both are
																			// yellow.
																			if (SourceCache.getCacheInfo(context, url) != null)
																			{
																				status = wrapYellow("need update");
																			}
																			else
																			{
																				status = wrapYellow("no need update");
																			}

																			appendLine("<br>Status : ".concat(status));
																		}
																		else
																		{
																		 	appendLine(wrapRed(bold(loadResult.getErrorMessage())));
																		}
																}
																else if (UrlUtils.isLocalPath(url))
																{
																	// Local paths are only checked for validity. No size
																	// or date comparison is made.
																	if (UrlUtils.isValidFile(url))
																	{
																		 appendLine(wrapGreen(bold("Ok")));
																	}
																	else
																	{
																		 appendLine(wrapRed(bold("Error")));
																	}
																}
																else
																{
																	appendLine(wrapRed(bold("unknow")));
																}
														}
														else
														{
														 // Printed for an empty entry in place of a probe
														 // result.
														 appendLine(wrapYellow(context.getString(R.string.missing_source)));
														}
												}

												// Separates this row's entries from the next row
												// with one blank line.
												appendBreak();
										}
										else
										{
											// When the row has no values, the label part is
											// upper-cased before the yellow not-defined text is
											// appended, so only the label changes case.
											String m = " • ".concat(item.label).concat(": ").toUpperCase().concat(wrapYellow(context.getString(R.string.not_define)));
											appendText(m, true);
										}
										break;

									// Same probing as urlOne, but it prints both the cached (old)
									// and header (new) values, and the status is red or green.
									case url:
										String[] uris = item.values;
										if (uris != null)
										{
												String url;
												boolean hasUrl;
												int count = 1;

												for (int i = 0, c = uris.length; i < c; i++)
												{
														if (isCancelled())
														{
																break;
														}

														url = uris[i];
														hasUrl = !TextUtils.isEmpty(url);

														appendText(" • ", false);
														if (item.isUrl)
														{
																appendText(item.label.toUpperCase(), false);
																if (hasUrl && debug)
																{
																		appendBreak();
																		appendText(url, false);
																}
														}
														else if (hasUrl)
														{
															if (debug)
															 	appendText(url, false);
															else
															{
																appendText(item.label.concat(" ").concat(String.valueOf(count)), false);
																count += 1;
															}
														}

														appendText(": ", false);
														if (hasUrl)
														{
																if (item.decodeUrl)
																{
																		url = AppConfig.resolveUrl(url);
																}

																if (UrlUtils.isUrl(url))
																{
																		String resolved = AppConfig.resolveUrl(url);
																		loadResult = HttpUtils.probeUrl(resolved);

																		if (isCancelled())
																		{
																				break;
																		}

																		if (loadResult.isSuccess())
																		{
																			appendLine(wrapGreen(bold("Ok")));
																			if (loadResult.headers != null)
																			{
																					Pair<Long, Long> cachedValues = SourceCache.getCacheInfo(context, url);
																					Long capacity = 0L;
																					Long modified = 0L;
																					if (cachedValues != null)
																					{
																						capacity = cachedValues.first != null ? cachedValues.first : 0L;
																						modified = cachedValues.second != null ? cachedValues.second : 0L;
																					}

																					Long cacheCapacity = 0L;
																					Long cacheModified = 0L;

																					try
																					{
																						cacheCapacity = Long.parseLong(loadResult.headers.get("Content-Length"));
																					}
																					catch(Exception e)
																					{

																					}

																					try
																					{
																						cacheModified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(loadResult.headers.get("Last-Modified")).getTime();
																					}
																					catch(Exception e)
																					{

																					}

																					String capacityString;
																				String modifiedString;

																				if (capacity.equals(cacheCapacity))
																				{
																						capacityString = wrapGreen(cacheCapacity.toString());
																				}
																				else
																				{
																						capacityString = wrapRed(cacheCapacity.toString());
																				}

																				if (modified.equals(cacheModified))
																				{
																					modifiedString = wrapGreen(cacheModified.toString());
																				}
																				else
																				{
																					modifiedString = wrapRed(cacheModified.toString());
																				}

																				// Example output: "Content length old: 1024 new:
																				// 2048", with old always green and new red because
																				// the values differ.
																				String oldStr = bold("old: ");
																				String newStr = bold(" new: ");

																				appendLine("Content length ".concat(oldStr)
																						.concat(wrapGreen(capacity.toString())).concat(newStr)
																						.concat(capacityString));

																				appendLine("Last modified ".concat(oldStr)
																						.concat(wrapGreen(modified.toString())).concat(newStr)
																						.concat(modifiedString));
																			}

																			String status;
																			// Same cache-presence test as in urlOne, but
																			// coloured: red "need update" when an entry exists,
																			// green "no need update" when none does.
																			if (SourceCache.getCacheInfo(context, url) != null)
																			{
																				status = wrapRed("need update");
																			}
																			else
																			{
																				status = wrapGreen("no need update");
																			}

																			appendLine("Status : ".concat(status));
																		}
																		else
																		{
																		 	appendLine(wrapRed(bold(loadResult.getErrorMessage())));
																		}
																}
																else if (UrlUtils.isLocalPath(url))
																{
																		if (UrlUtils.isValidFile(url))
																		{
																				appendLine(wrapGreen(bold("Ok")));
																		}
																		else
																		{
																				appendLine(wrapRed(bold("Error")));
																		}
																}
																else
																{
																		appendLine(wrapRed(bold("unknow")));
																}
														}
														else
														{
													     appendLine(wrapYellow(context.getString(R.string.missing_source)));
														}
												}
												appendBreak();
										}
										else
										{
											String m = " • ".concat(item.label).concat(": ").toUpperCase().concat(wrapYellow(context.getString(R.string.not_define)));
											appendText(m, true);
										}
										break;
							}
						}

						return true;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
						super.onPostExecute(result);
				}
		}

		/**
		 * Gathers report rows for the selected sections on a worker thread. Sections run in a
		 * fixed order: contacts, playlists, epg, archive, movies, apps, pages, accounts, events,
		 * limits. The rows then reach the callback in onPostExecute.
		 */
		public class SourcesCheckTask extends AsyncTask<Void, Void, ArrayList<CheckItem>>
		{
				boolean playlists;
				boolean epg;
				boolean movies;
				boolean apps;
				boolean limits;
				boolean archive;
				boolean contacts;
				boolean pages;
				boolean accounts;
				boolean events;
				ResultCallback resultCallback;

				/**
				 * Parameter order is not the field order. Callers pass archive third and movies
				 * last. The tenth boolean is accepted and not stored.
				 */
				public SourcesCheckTask(boolean playlists, boolean epg, boolean archive
					, boolean pages, boolean apps, boolean limites, boolean accounts
					, boolean events, boolean contacts, boolean pins, boolean movies, ResultCallback resultCallback)
				{
						super();

						this.playlists = playlists;
						this.epg = epg;
						this.archive = archive;
						this.movies = movies;
						this.apps = apps;
						this.pages = pages;
						this.limits = limites;
						this.accounts = accounts;
						this.events = events;
						this.contacts = contacts;
						this.resultCallback = resultCallback;
				}

				@Override
				protected void onPreExecute()
				{
						super.onPreExecute();
				}

				/**
				 * Queries databases, files and remote list URLs synchronously, so this may take
				 * several network round trips.
				 */
				@Override
				protected ArrayList<CheckItem> doInBackground(Void... proc)
				{
						ArrayList<CheckItem> items = new ArrayList<>();
						// The activity is read once, from the worker thread. A null here means the
						// fragment was detached before the task ran.
						Context context = getActivity();

						// Each section repeats the null-context check. Cancelling makes AsyncTask
						// skip onPostExecute, so no report starts and the partial rows are
						// discarded.
						if (contacts)
						{
								if(context == null)
								{
									cancel(true);
									return items;
								}

								String label = context.getString(R.string.checkconnection_contacts);
								items.add(new CheckItem(label));
								// The cached contacts file is described through cacheInfo. When it
								// is absent, cacheInfo falls back to database info for the
								// sub-branding list.
								File file = FileStorage.getFile("contacts.json");
								if (file != null)
								{
										CheckItem item = new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_contacts_cache), new String[] {
											buildLabel(context, canonicalPath(file)) + cacheInfo(context, file, AppConfig.getMultibrandingServerListUrl())});
										items.add(item);
								}

								if (AppConfig.isSubBrandingEnabled())
								{
										// Fetches the sub-branding list and turns each non-empty
										// line into a numbered urlOne row. A failed fetch adds
										// nothing.
										ArrayList<CheckItem> cloudItems = singleLinks(AppConfig.getMultibrandingServerListUrl(), context.getString(R.string.source_subbrending_cloud));

										if (!cloudItems.isEmpty())
										{
												items.addAll(cloudItems);
										}

										label = context.getString(R.string.checkconnection_contacts_cloud_branding_logos);
										items.add(new CheckItem(label));
										// Reads the current value of the shared branding LiveData
										// from the worker thread. Each logo becomes a url row that
										// ReportTask probes.
										ContactSource sbr = BrandingLiveData.getInstance().getValue();
										if (sbr != null)
										{
												items.add(new CheckItem(context.getString(R.string.checkconnection_cloud_brand_loading), sbr.loadingLogo));
												items.add(new CheckItem(context.getString(R.string.checkconnection_cloud_brandname_logo), sbr.contactLogo));
												items.add(new CheckItem(context.getString(R.string.checkconnection_cloud_legalname_logo), sbr.legalLogo));
												items.add(new CheckItem(context.getString(R.string.checkconnection_cloud_brand_logo), sbr.mainLogo));
												items.add(new CheckItem(context.getString(R.string.checkconnection_cloud_brand_text_logo), sbr.mainLogoText));
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}
								else
								{
										// With sub-branding off, the section gets a subtitle and a
										// gray not-allowed row in place of the cloud rows.
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.checkconnection_check_subbranding)));
										items.add(notAllowedItem(context));
								}
						}

						// Playlist section: built-in sources from the database, operator sources
						// from the fetched channel server list, and user sources from the
						// database. Each group has its own subtitle.
						if (playlists)
						{
								if(context == null)
								{
									cancel(true);
									return items;
								}

								String label = context.getString(R.string.setting_sources_playlist_title);
								items.add(new CheckItem(label));

								// Each database pair becomes a url row whose label is the pair's
								// first value and whose URL is the second.
								if (AppConfig.isPlaylistBuildEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_playlists_build_group)));

										// The string argument is a type key for the source query.
										// Different keys select different groups of stored
										// sources.
										ArrayList<Pair<String, String>> cached = SourceDatabase.querySourceNames(context, "PB");

										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, items);
												}
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}

								// cloudTypeItems adds the fetched entries, or one not-defined row
								// when the list could not be fetched or is empty.
								if (AppConfig.isPlaylistSourceEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_playlists_operators_group)));
										cloudTypeItems(items, sourceLinks(AppConfig.getChannelServerListUrl(), context.getString(R.string.source_channels_cloud)), context);
								}

								if (AppConfig.isPlaylistUsersEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_playlists_users_group)));
										ArrayList<Pair<String, String>> cached = SourceDatabase.querySourceNames(context, "P");
										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, items);
												}
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}
						}

						// EPG section: every group merges the EPG database sources with the source
						// database entries before deciding whether to show them or the not-defined
						// row.
						if (epg)
						{
								if(context == null)
								{
									cancel(true);
									return items;
								}
								String label = context.getString(R.string.setting_sources_epg_title);
								items.add(new CheckItem(label));

								if (AppConfig.isEpgBuildEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_epg_build_group)));
										ArrayList<CheckItem> builtinItems = new ArrayList<>();
										// Rows from both queries collect in builtinItems first.
										// The not-defined row appears only when both are empty.
										ArrayList<Pair<String, String>> cached = EpgDatabase.getSourcesByType(context, "EBP");
										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, builtinItems);
												}
										}

										cached = SourceDatabase.querySourceNames(context, "EB");

										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, builtinItems);
												}
										}

										// Example: 2 EPG database sources and 0 source database
										// entries still yield 2 rows and no not-defined row.
										if (builtinItems.size() > 0)
										{
												items.addAll(builtinItems);
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}

								if (AppConfig.isEpgSourceEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_epg_operators_group)));

										ArrayList<CheckItem> builtinItems = new ArrayList<>();
										ArrayList<Pair<String, String>> cached = EpgDatabase.getSourcesByType(context, "EOP");
										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, builtinItems);
												}
										}

										cached = SourceDatabase.querySourceNames(context, "EO");
										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, builtinItems);
												}
										}

										if (builtinItems.size() > 0)
										{
												items.addAll(builtinItems);
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}

								if (AppConfig.isEpgUsersEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_epg_users_group)));

										ArrayList<CheckItem> builtinItems = new ArrayList<>();

										ArrayList<Pair<String, String>> cached = EpgDatabase.getSourcesByType(context, "EP");
										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, builtinItems);
												}
										}

										cached = SourceDatabase.querySourceNames(context, "E");

										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, builtinItems);
												}
										}

										if (builtinItems.size() > 0)
										{
												items.addAll(builtinItems);
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}

								// DVB EPG has no URLs. It reports only whether the EPG database
								// holds a DVB source.
								if (AppConfig.isDvbEpgEnabled())
								{
										String nodeLabel = context.getString(R.string.setting_sources_dvbepg_group);
										items.add(new CheckItem(ItemType.subtitle, nodeLabel));
										if (EpgDatabase.hasDvbSource(context))
										{
												items.add(new CheckItem(ItemType.text, wrapGreen(" • ".concat(context.getString(R.string.in_db)))));
										}
										else
										{
												items.add(new CheckItem(ItemType.text, wrapYellow(" • ".concat(context.getString(R.string.not_in_db)))));
										}
								}
						}

						// Archive section: for each enabled kind it lists every stored source's
						// catchup settings via archiveItems.
						if (archive)
						{
							if(context == null)
							{
								cancel(true);
								return items;
							}
							String label = context.getString(R.string.setting_sources_archive_title);
							items.add(new CheckItem(label));
							if (AppConfig.isArchiveBuildEnabled())
							{
									items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_archive_build)));
									items.addAll(archiveItems(context, "PB"));
							}

							if (AppConfig.isArchiveCloudEnabled())
							{
									items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_archive_cloud)));
									items.addAll(archiveItems(context, "PO"));
							}

							if (AppConfig.isArchiveManualEnabled())
							{
									items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_archive_manual)));
									items.addAll(archiveItems(context, "P"));
							}
						}

						// Movie section: operator entries from the fetched movie list and user
						// entries from the database.
						if (movies)
						{
								if(context == null)
								{
									cancel(true);
									return items;
								}
								String label = context.getString(R.string.setting_sources_movies_title);
								items.add(new CheckItem(label));

								if (AppConfig.isMovieSourceEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_movies_operators_group)));
										cloudTypeItems(items, sourceLinks(AppConfig.getMovieServerListUrl(), context.getString(R.string.source_movies_cloud)), context);
								}

								if (AppConfig.isMovieUsersEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_movies_users_group)));
										ArrayList<Pair<String, String>> cached = SourceDatabase.querySourceNames(context, "F");
										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, items);
												}
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}
						}

						// Application section: operator list, user sources, and a fixed on row
						// when internal apps are enabled.
						if (apps)
						{
								if(context == null)
								{
									cancel(true);
									return items;
								}
								String label = context.getString(R.string.setting_sources_app_title);
								items.add(new CheckItem(label));

								if (AppConfig.isAppSourceEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_app_operators_group)));
										cloudTypeItems(items, sourceLinks(AppConfig.getAppServerListUrl(), context.getString(R.string.source_app_cloud)), context);
								}

								if (AppConfig.isAppUsersEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_app_users_group)));
										ArrayList<Pair<String, String>> cached = SourceDatabase.querySourceNames(context, "AU");
										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, items);
												}
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}

								// The internal group has no sources to probe, so a green on row
								// stands in for it.
								if (AppConfig.isAppInternalEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_app_internal_title)));
										items.add(onStatusItem(context));
								}
						}

						// Page section, using the page server list and the user page sources.
						if (pages)
						{
								if(context == null)
								{
									cancel(true);
									return items;
								}
								String label = context.getString(R.string.setting_sources_pages_title);
								items.add(new CheckItem(label));

								if (AppConfig.isPageEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_pages_operators_group)));
										cloudTypeItems(items, sourceLinks(AppConfig.getPageServerListUrl(), context.getString(R.string.source_pages_cloud)), context);
								}

								if (AppConfig.isPageUsersEnabled())
								{
										items.add(new CheckItem(ItemType.subtitle, context.getString(R.string.setting_sources_pages_users_group)));
										ArrayList<Pair<String, String>> cached = SourceDatabase.querySourceNames(context, "D");
										if (cached.size() > 0)
										{
												for (Pair<String, String> item : cached)
												{
														aliasNameValueItems(item, items);
												}
										}
										else
										{
												items.add(notDefinedItem(context));
										}
								}
						}

						// Accounts section: the packaged raw file, the downloaded cache file, then
						// the cloud list entries when accounts are enabled.
						if (accounts)
						{
								if(context == null)
								{
									cancel(true);
									return items;
								}
								String label = context.getString(R.string.checkconnection_check_accounts);
								items.add(new CheckItem(label));
								// The raw file is described by fileInfo, which covers only
								// existence, size and modification time.
								File file = FileStorage.getFile("rawaccounts_source.json");
								if (file != null)
								{
										CheckItem item = new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_account_build), new String[] {buildLabel(context, canonicalPath(file)) + fileInfo(file)});
										items.add(item);
								}

								// The cache file goes through cacheInfo, which falls back to
								// database info from the account list when the file is absent.
								file = FileStorage.getFile("accounts_source.json");
								if (file != null)
								{
										CheckItem item = new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_account_cache), new String[] {buildLabel(context, canonicalPath(file)) + cacheInfo(context, file, AppConfig.getAccountServerListUrl())});
										items.add(item);
								}

								if (AppConfig.isAccountEnabled())
								{
										ArrayList<CheckItem> cloudItems = singleLinks(AppConfig.getAccountServerListUrl(), context.getString(R.string.source_account_cloud));
										if (cloudItems != null && cloudItems.size() > 0)
										{
												items.addAll(cloudItems);
										}
								}
						}

						// Events section, with the same file, cache and cloud layout as accounts.
						if (events)
						{
								if(context == null)
								{
									cancel(true);
									return items;
								}

								String label = context.getString(R.string.checkconnection_check_events);
								items.add(new CheckItem(label));
								File file = FileStorage.getFile("rawevents_source.json");
								if (file != null)
								{
										CheckItem item = new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_event_build), new String[] {buildLabel(context, canonicalPath(file)) + fileInfo(file)});
										items.add(item);
								}

								file = FileStorage.getFile("events_source.json");
								if (file != null)
								{
										CheckItem item = new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_event_cache), new String[] {buildLabel(context, canonicalPath(file)) + cacheInfo(context, file, AppConfig.getEventServerListUrl())});
										items.add(item);
								}

								if (AppConfig.isEventEnabled())
								{
										ArrayList<CheckItem> cloudItems = singleLinks(AppConfig.getEventServerListUrl(), context.getString(R.string.source_event_cloud));
										if (cloudItems != null && cloudItems.size() > 0)
										{
												items.addAll(cloudItems);
										}
								}
						}

						// Limits section, with the same file, cache and cloud layout as accounts.
						if (limits)
						{
							if(context == null)
							{
								cancel(true);
								return items;
							}

							String label = context.getString(R.string.checkconnection_check_limits);
							items.add(new CheckItem(label));
							File file = FileStorage.getFile("rawlimits_devices.json");
							if (file != null)
							{
									CheckItem item = new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_limits_build), new String[] {buildLabel(context, canonicalPath(file)) + fileInfo(file)});
									items.add(item);
							}

							file = FileStorage.getFile("limits_devices.json");
							if (file != null)
							{
									CheckItem item = new CheckItem(ItemType.delimetertext, context.getString(R.string.checkconnection_limits_cache), new String[] {buildLabel(context, canonicalPath(file)) + cacheInfo(context, file, AppConfig.getLimitServerListUrl())});
									items.add(item);
							}

							if (AppConfig.isLimitEnabled())
							{
									ArrayList<CheckItem> cloudItems = singleLinks(AppConfig.getLimitServerListUrl(), context.getString(R.string.source_limits_cloud));
									if (cloudItems != null && cloudItems.size() > 0)
									{
											items.addAll(cloudItems);
									}
							}
						}
							// Reached only when no section hit a null context. The list may still
							// be empty if no flag was set.
							return items;
				}

				/**
				 * Maps a pair to a url row: first as the label, second as the URL that ReportTask
				 * probes.
				 */
				private void aliasNameValueItems(Pair<String, String> item, ArrayList<CheckItem> items)
				{
					items.add(new CheckItem(item.first, item.second));
				}

				@Override
				protected void onPostExecute(ArrayList<CheckItem> output)
				{
						super.onPostExecute(output);
						// Runs on the looper thread, so the callback can safely start ReportTask
						// from here.
						resultCallback.onResult(output);
				}

				// When the cache file is missing, the database info of the first reachable source url is shown
				private String cacheInfo(Context context, File cacheFile, String url)
				{
					// A missing file starts the text with a red marker, and database values follow
					// it.
					String result = "";
					if (!cacheFile.exists()) result = result.concat(": " + wrapRed("file not exists"));
					
					Pair entry;
					if(!cacheFile.exists())
					{
						// The cache is looked up under the first URL-like line of the fetched
						// list, not under the list URL itself. If the fetch fails or no line
						// qualifies, the list URL is used.
						String realUrl = firstValidUrl(url);
						entry = SourceCache.getCacheInfo(context, realUrl);
					}
					else
					{
					 entry = SourceCache.getCacheInfo(context, url);
					}
					Long capacity = 0L;
					Long modified = 0L;

					if(entry != null)
					{
						capacity = entry.first != null ? (Long) entry.first : 0L;
						modified = entry.second != null ? (Long) entry.second : 0L;
					}

						// An existing file reports its own size and modification time. Otherwise
						// the cache pair is shown, with 0 for any missing value.
						if (cacheFile.exists())
						{
								result = result.concat("<br>").concat(" Content length: ").concat(wrapGreen(String.valueOf(cacheFile.length()))).concat("<br>").concat("Last modified: ").concat(wrapGreen(String.valueOf(cacheFile.lastModified())));
						}
						else
						{
							result = result.concat("<br>").concat(" Database info ").concat("<br>Content length: ").concat(wrapGreen(String.valueOf(capacity))).concat("<br>").concat("Last modified: ").concat(wrapGreen(String.valueOf(modified)));
						}

						return result;
				}
				
				/**
				 * Numbering starts at 1, so the first entry is labelled "prefix #1".
				 */
				private ArrayList<CheckItem> singleLinks(String url, String prefix)
				{
						return numberedSingleLinks(1, url, prefix);	
				}
				
				/**
				 * Same as singleLinks but produces url rows with decoding, so ReportTask prints
				 * old and new values.
				 */
				private ArrayList<CheckItem> sourceLinks(String url, String prefix)
				{
					return numberedLinks(1, url, prefix);
				}

				/**
				 * Loads each stored source of the given kind and emits six rows plus a newline row
				 * per source. With no stored sources, a single not-defined row is emitted.
				 */
				private ArrayList<CheckItem> archiveItems(Context context, String retrive)
				{
						ArrayList<CheckItem> items = new ArrayList<>();
						final ArrayList<Pair<Long, String>> cached = SourceDatabase.querySourceIdNames(context, retrive);

						if (cached.size() > 0)
						{
								for (Pair<Long, String> item : cached)
								{
										// One DbSource load per listed id, done on the worker
										// thread.
										final DbSource source = DbSource.loadSource(context, item.first);
										items.add(valueItem(context, item.second.toUpperCase(), source.catchupSourceEnable));
										items.add(valueItem(context, context.getString(R.string.setting_archive_enable_title), source.catchupEnable));
										items.add(textValueItem(context.getString(R.string.setting_sources_archive_type_title), String.valueOf(source.catchupType)));
										// Integer division by 3600, so 5400 prints as 1 and 3599
										// prints as 0.
										items.add(textValueItem(context.getString(R.string.setting_sources_archive_time_title), String.valueOf(source.getCatchupTime() / 3600)));
										items.add(textValueItem(context.getString(R.string.setting_sources_archive_host), String.valueOf(source.catchupHost)));
										items.add(textValueItem(context.getString(R.string.setting_sources_archive_template_title), String.valueOf(source.catchupTemplate)));
										items.add(newlineItem());
								}
						}
						else
						{
								items.add(notDefinedItem(context));
						}

						return items;
				}

				/**
				 * Fetches url and turns each non-empty line of the body into a url row with
				 * decoding enabled. A failed fetch returns an empty list.
				 */
				private ArrayList<CheckItem> numberedLinks(int startOffset, String url, String label)
				{
					
						LoadResult result = HttpUtils.fetch(url);
						if (result.isSuccess())
						{
								// Lines are split on newline only and are not trimmed, so a
								// carriage return stays in the entry.
								String[] splitted = result.body.split("\n");
								if (splitted != null)
								{
										ArrayList<CheckItem> items = new ArrayList<>();
										int index = startOffset;
										for (String item : splitted)
										{
												// Blank lines are skipped without using up a number.
												// Example: body "a\n\nb" with offset 1 gives "#1"
												// for a and "#2" for b.
												if (!TextUtils.isEmpty(item))
												{
												// The three-argument form with true yields a url row
												// with decodeUrl set.
												items.add(new CheckItem(label.concat(" #").concat(String.valueOf(index)), item, true));
												index++;
												}
										}
										return items;
								}
						}
						return new ArrayList<>();
				}
				
				/**
				 * Same expansion as numberedLinks, but the rows use the urlOne format.
				 */
				private ArrayList<CheckItem> numberedSingleLinks(int startOffset, String url, String label)
				{
					
						LoadResult result = HttpUtils.fetch(url);
						if (result.isSuccess())
						{
								String[] splitted = result.body.split("\n");
								if (splitted != null)
								{
										ArrayList<CheckItem> items = new ArrayList<>();
										int index = startOffset;
										for (String item : splitted)
										{
												if (!TextUtils.isEmpty(item))
												{
														// Passing 1 turns on decodeUrl in the urlOne
														// constructor.
														items.add(new CheckItem(label.concat(" #").concat(String.valueOf(index)), item, 1));
														index += 1;
												}
										}
										return items;
								}
						}
						return new ArrayList<>();
				}

				/**
				 * Fetches the list and returns its first line that, once trimmed, passes
				 * UrlUtils.isUrl.
				 */
				private String firstValidUrl(String url)
				{
					LoadResult loadResult = HttpUtils.fetch(url);
					if (loadResult.isSuccess())
					{
							for (String rawnext : loadResult.body.split("\n"))
							{
									// Lines are trimmed before the URL test, unlike in the
									// numbered link builders.
									if (!TextUtils.isEmpty(rawnext) && UrlUtils.isUrl(rawnext.trim()))
									{
											return rawnext.trim();
									}
							}
					}

					// If the fetch fails or no line qualifies, the list URL itself is returned, so
					// the cache lookup still gets a key.
					return url;
				}

				/**
				 * Copies the fetched rows into the section. An empty or null result becomes one
				 * yellow not-defined row, so the group is never silently blank.
				 */
				private void cloudTypeItems(ArrayList<CheckItem> items, ArrayList<CheckItem> values, Context context)
				{
					if (values != null && values.size() > 0)
					{
							for (CheckItem val : values)
							{
									items.add(val);
							}
					}
					else
					{
						items.add(notDefinedItem(context));
					}
				}
		}
}
