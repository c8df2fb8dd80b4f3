/*
 * Turns M3U playlist text into Channel objects, each holding one ChannelEntry per stream URL line.
 * parse feeds every line to parseLine, which sends #EXTM3U to parseHeader and #EXTINF to
 * parseExtInf. Tags such as #EXTGRP, #EXTBADGE and #EXTVLCOPT set either playlist defaults or the
 * current channel's state, and plain lines become entries of the current channel. Per-channel
 * settings live in parser fields between one #EXTINF and the next; commitChannel writes them to
 * the pending channel, appends it and opens a new one, and resetChannelState reloads the defaults.
 * The header also writes playlist-wide values into the DbSource and registers new EPG URLs in the
 * sources database and the EPG content provider.
 */
package team.anterra.player.channels.m3u;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.DbSource;
import team.anterra.player.SourceDatabase;
import team.anterra.player.channels.model.Channel;
import team.anterra.player.channels.model.ChannelEntry;
import team.anterra.player.drawing.Badge;
import team.anterra.player.epg.CatchupType;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.virtualmediaplayer.aspect.AspectNames;

public class PlaylistParser extends BasePlaylistParser
{


	private String channelDecoder;
	private Integer playlistId;
	private boolean playlistLevel;

	/**
	 * parse returns this same list, and it is never cleared, so a second parse on the same parser
	 * appends to it.
	 */
	private ArrayList<Channel> channels = new ArrayList<>();
	private Channel currentChannel;
	/**
	 * Default number for the next channel, counted from 1 and raised by one for each committed
	 * channel.
	 */
	private Integer channelOrder = 1;
	private String groupTitle;
	private String classTitle;
	private String groupTag;
	/**
	 * These default fields hold values from the #EXTM3U header or from tags seen before the first
	 * #EXTINF; resetChannelState copies them into the per-channel fields.
	 */
	private String defaultGroupTitle = null;
	private String defaultClassTitle = null;
	private String defaultGroupTag = null;
	private String aspectRatio;
	private String defaultAspectRatio = null;
	private String defaultChannelDecoder = null;
	private String userAgent;
	/**
	 * For the per-channel overrides below, null means the channel gave no value, and parseLine
	 * then falls back to the matching field on source.
	 */
	private Boolean recordEnabled;
	private String catchupHost;
	private String catchupType;
	private Integer catchupTime;
	private String catchupSource;
	private String channelId;
	private Integer catchupIcon;
	private String catchupUrl;
	private Integer audiotrackIcon;
	private Integer parentControlIcon;
	private Integer subtitleIcon;
	private Integer actionIcon;
	private Integer teletextIcon;
	private Integer adsIcon;
	private Badge badge = null;
	private Badge defaultBadge = null;
	/**
	 * Set by the first #EXTINF and never cleared, so from then on #EXTBADGE, #EXTGRP and
	 * #EXTVLCOPT lines apply to the current channel, not the defaults.
	 */
	private boolean inExtinf = false;
	/**
	 * Id of the last EPG source inserted from url-tvg; stays 0 when none was added, and
	 * commitChannel stamps it on every channel.
	 */
	private long epgSourceId = 0;


	public PlaylistParser(DbSource s)
	{
		this(s, null);
	}


	public PlaylistParser(DbSource source, ParserCallback callback)
	{
		super(source, callback);

	}

	@Override
	public ArrayList<Channel> parse(Context context, String origM3uString, Integer originalId, boolean playlistSettings)
	{

		playlistLevel = playlistSettings;

		playlistId = originalId;

		String[] lines;
		if(!TextUtils.isEmpty(origM3uString))
		{
			// Splitting on \n and removing \r below makes CRLF and LF files parse alike.
			lines = origM3uString.split("\n");
			if(lines != null)
			{
				for(String line : lines)
				{
					parseLine(line.replace("\r", ""));
				}

				// The last channel has no following #EXTINF to commit it, so it is committed here;
				// this also opens one more Channel that is never added. Empty input skips all of
				// this and returns the list unchanged.
				commitChannel();

			}
		}

		return channels;

	}


	public String extractValue(String s)
	{
		String value = null;


		// This returns null while groupTag holds the channel's own value, so a later #EXTGRP does
		// not replace it; the playlist default can be. "#EXTGRP:Sports" yields "Sports".
		if(TextUtils.isEmpty(groupTag) || groupTag.equals(defaultGroupTag))
		{
			// Without a ':' the result is null and parseLine ignores the tag.
			int pos = s.indexOf(':');
			if(pos > -1)
			{
				value = s.substring(pos + 1);
			}
		}

		return value;
	}


	/**
	 * Commits the previous channel, names the new one and records its attributes, either directly
	 * on currentChannel or in fields that parseLine and commitChannel apply later.
	 */
	public void parseExtInf(String line)
	{


		// attributes come first, the channel name follows the comma after them


		String attrs = "";
		if(line.contains("\""))
		{
			// The separator comma is looked for after the last quote so commas inside quoted
			// values are passed over: in #EXTINF:-1 group-title="A,B",News, attrs ends before
			// ",News" and the name is News.
			int pos1 = line.lastIndexOf("\"");
			if(pos1 > -1)
			{
				int pos2 = line.indexOf(",", pos1);
				if(pos2 > -1)
				{
					attrs = line.substring(0, pos2);
				}
			}
		}

		if(TextUtils.isEmpty(attrs))
		{
			int pos2 = line.indexOf(",");
			if(pos2 > -1)
			{
				attrs = line.substring(0, pos2);
			}
		}


		if(TextUtils.isEmpty(attrs))
		{
			// can't get names
			return;
		}

		// A line without a separator returns before this point, so stream lines after it still
		// attach to the previous channel.
		commitChannel();

		currentChannel.setName(line.substring(attrs.length() + 1).trim());

		// The leading "#EXTINF:-1" token has no '=' and is dropped by splitAttributes; empty
		// values are skipped below.
		for(Pair<String, String> attr : splitAttributes(attrs))
		{
			if(TextUtils.isEmpty(attr.second))
			{
				continue;
			}

			if(attr.first.equalsIgnoreCase("tvg-name"))
			{
				currentChannel.setTvgName(attr.second);
			}
			else if(attr.first.equalsIgnoreCase("tvg-id"))
			{
				currentChannel.setTvgId(attr.second);
			}
			else if(attr.first.equalsIgnoreCase("tvg-logo"))
			{
				currentChannel.setLogo(attr.second);
			}
			else if(attr.first.equalsIgnoreCase("group-title"))
			{
				groupTitle = attr.second;
			}
			else if(attr.first.equalsIgnoreCase("class-title"))
			{
				classTitle = attr.second;
			}
			else if(attr.first.equalsIgnoreCase("catchup-enable") || attr.first.equalsIgnoreCase("tvg-rec"))
			{
				// An unparsable value leaves recordEnabled unset, so the entry falls back to
				// source.catchupEnable.
				try
				{
					recordEnabled = Integer.parseInt(attr.second) > 0;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			else if(attr.first.equalsIgnoreCase("catchup-icon"))
			{
				// For every icon attribute an unparsable value becomes 0, which turns the icon off
				// for this channel instead of falling back to the playlist setting.
				try
				{
					catchupIcon = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					catchupIcon = 0;
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("audiotrack-icon"))
			{
				try
				{
					audiotrackIcon = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					audiotrackIcon = 0;
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("parentcontrol-icon"))
			{
				try
				{
					parentControlIcon = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					parentControlIcon = 0;
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("subtitle-icon"))
			{
				try
				{
					subtitleIcon = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					subtitleIcon = 0;
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("action-icon"))
			{
				try
				{
					actionIcon = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					actionIcon = 0;
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("teletext-icon"))
			{
				try
				{
					teletextIcon = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					teletextIcon = 0;
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("ads-icon"))
			{
				try
				{
					adsIcon = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					adsIcon = 0;
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("catchup-host"))
			{
				catchupHost = attr.second;
			}
			else if(attr.first.equalsIgnoreCase("catchup-type"))
			{
				if(!CatchupType.isExclude(attr.second))
				{
					catchupType = attr.second;
				}
			}
			else if(attr.first.equalsIgnoreCase("catchup-template"))
			{
				// catchup-template wins over catchup-source in either order: it always overwrites,
				// while catchup-source is only taken when catchupSource is still empty.
				catchupSource = attr.second;
			}
			else if(attr.first.equalsIgnoreCase("catchup-source"))
			{
				if(TextUtils.isEmpty(catchupSource))
				{
					String second = attr.second;
					// A bare query becomes a template on the stream URL: "a=1" and "?a=1" give
					// "{stream-url}?a=1", and "&a=1" gives "{stream-url}&a=1", turned into
					// "{stream-url}?a=1" by the replace below. Values holding "://" or
					// "{stream-url}" get no prefix, but the replace still applies to them.
					if(!(second.contains("{stream-url}") || second.contains("://")))
					{
						if(second.startsWith("&") || second.startsWith("?"))
						{
							second = "{stream-url}" + second;
						}
						else
						{
							second = "{stream-url}?" + second;
						}
					}

					catchupSource = second.replace("{stream-url}&", "{stream-url}?");
				}
			}
			else if(attr.first.equalsIgnoreCase("catchup-time"))
			{
				try
				{
					catchupTime = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					catchupTime = 0;
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("catchup-days"))
			{
				// Fills only an unset or zero time, converting days to seconds (7 gives 604800); a
				// later nonzero catchup-time overwrites it, so catchup-time wins in either order.
				if(catchupTime == null || catchupTime == 0)
				{
					try
					{
						catchupTime = Integer.parseInt(attr.second) * 24 * 60 * 60;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if(attr.first.equalsIgnoreCase("ch-number"))
			{
				try
				{
					// Replaces the number commitChannel gave from channelOrder.
					currentChannel.setNumber(attr.second);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("ch-order"))
			{
				try
				{
					int order = Integer.parseInt(attr.second);

					currentChannel.setOrder(order);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("ch-decoder"))
			{
				try
				{
					channelDecoder = attr.second;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(attr.first.equalsIgnoreCase("aspect-ratio"))
			{
				// Invalid tags are ignored, leaving the playlist default from resetChannelState.
				if(AspectNames.isValidTag(attr.second))
				{
					aspectRatio = attr.second;
				}
			}
			else if(attr.first.equalsIgnoreCase("ch-id"))
			{
				channelId = attr.second;
			}
			else if(attr.first.equalsIgnoreCase("catchup-url"))
			{
				catchupUrl = attr.second;
			}
		}
	}


	// reads playlist-wide attributes from the #EXTM3U line
	public void parseHeader(String line)
	{
		// Each attribute goes to the first matching branch; when a catchup branch's guard fails,
		// the attribute falls through to branches for other names and is ignored.
		for(Pair<String, String> attr : splitAttributes(line))
		{
			// url-tvg may list several comma-separated URLs; only those not yet in SourceDatabase
			// are registered.
			if(isEnabled() && attr.first.equalsIgnoreCase("url-tvg"))
			{

				String[] epgs = attr.second.split(",");
				for(String epgURL : epgs)
				{
					Context context = ApplicationBase.getAppContext();
					if(!SourceDatabase.hasEpgUrl(context, epgURL.trim()))
					{
						setRefreshRequired(true);
						// The EPG type follows the source type: PB gives EBP, PO gives EOP, P
						// gives EP, anything else EO.
						String epgType = "EO";
						if(source.type.equals("PB"))
						{
							epgType = "EBP";
						}
						else
							if(source.type.equals("PO"))
						{
							epgType = "EOP";
						}
						else
							if(source.type.equals("P"))
						{
							epgType = "EP";
						}

						int countEpg = EpgSource.countEpgTypes(context) + 1; // each new epg is greater 1 in position
						EpgSource epgSource = new EpgSource(epgType, "xmltv");
						epgSource.refreshDescription = EpgSource.dayInSeconds;
						epgSource.url = epgURL.trim();
						epgSource.enabled = true;
						// The row goes into the local sources table first; the same id then
						// becomes id_epgsource in the provider so both records match.
						SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
						Long sourceId = SourceDatabase.nextSourceId(context);
						String name = EpgSource.buildDisplayName(context, countEpg, epgType);
						ContentValues values = new ContentValues();
						values.put("id_list", source.id);
						values.put("id_source", sourceId);
						values.put("id_visual", countEpg);
						values.put("refreshDescription", epgSource.refreshDescription);
						values.put("url", epgSource.url);
						values.put("name", name);
						values.put("typeapi", epgSource.apiType.name());
						values.put("enable", 1);
						values.put("type", epgType);
						values.put("visible", 1);
						values.put("priority", DbSource.adjustEpgTime(epgType, sourceId));
						db.insert("sources", null, values);

						// With several new URLs this ends as the last one inserted.
						epgSourceId = sourceId;

						epgSource.priority = DbSource.adjustEpgTime(epgType, sourceId);
						// values still holds the sources row; toContentValues is merged in and
						// id_source is swapped for id_epgsource before the provider insert.
						values.putAll(epgSource.toContentValues(context));
						values.remove("id_source");
						values.put("id_epgsource", epgSourceId);
						values.put("name", name);
						values.put("id_visual", countEpg);
						context.getContentResolver().insert(EPGContentProvider.URI_EPG_SOURCES, values);

						// order epg sources
						String query = "SELECT id_source, name, type FROM sources WHERE type='E' OR type='EP' OR type='EO' OR type='EOP' OR type='EDVB' ORDER BY type DESC, priority";
						// Rows come ordered by type descending, which as strings is EP, EOP, EO,
						// EDVB, E, then by priority, and id_visual is renumbered 1, 2, 3 in that
						// order.
						Cursor sources = db.rawQuery(query, null);
						sources.moveToFirst();

						int visual = 1;
						// Matches a space, '#' and one digit ending a word, as in "Guide #3"; only
						// such names are rebuilt for their new position.
						Pattern p = Pattern.compile("\\s#\\d\\b");
						while(!sources.isAfterLast())
						{
							long sid = sources.getLong(sources.getColumnIndex("id_source"));
							String epgTypeCurrent = sources.getString(sources.getColumnIndex("type"));
							String nameEpg = sources.getString(sources.getColumnIndex("name"));
							Matcher matcher = p.matcher(nameEpg);

							values = new ContentValues();
							values.put("id_visual", visual);

							// names with a "#N" suffix are rebuilt for the new position
							if(matcher.find())
							{
								nameEpg = DbSource.buildSourceName(context, nameEpg, epgTypeCurrent, visual);
								values.put("priority", DbSource.adjustEpgTime(epgTypeCurrent, sid));
								values.put("name", nameEpg);
							}

							// The provider row is matched by id_epgsource equal to this id_source,
							// as the insert above sets it.
							db.update("sources", values, "id_source=" + sid, null);

							values.put("id_visual", visual);
							context.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES, values, "id_epgsource=" + sid, null);

							visual++;
							sources.moveToNext();
						}

						sources.close();

						// Restarted once for each newly added URL, after renumbering.
						EpgCheckerWork.restart();
					}
				}
			}
			else
				if(attr.first.equalsIgnoreCase("playlist-logo"))
			{
				source.logo = attr.second;
			}
			else
				if(attr.first.equalsIgnoreCase("playlist-name"))
			{
				playlistName = attr.second;
			}
			else
				if(attr.first.equalsIgnoreCase("group-title"))
			{
				defaultGroupTitle = attr.second;
			}
			else
				if(attr.first.equalsIgnoreCase("class-title"))
			{
				defaultClassTitle = attr.second;
			}
			else
				if(attr.first.equalsIgnoreCase("playlist-refreshtime"))
			{
				try
				{
					refreshTime = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(attr.first.equalsIgnoreCase("catchup-icon"))
			{
				// These header icon values are stored in source.fetchedTotal, source.fetchedNew
				// and source.fetchedUpdated, which parseLine reads back as fallbacks when a
				// channel lacks catchup-icon, audiotrack-icon or parentcontrol-icon.
				try
				{
					source.fetchedTotal = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(attr.first.equalsIgnoreCase("audiotrack-icon"))
			{
				try
				{
					source.fetchedNew = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(attr.first.equalsIgnoreCase("parentcontrol-icon"))
			{
				try
				{
					source.fetchedUpdated = Integer.parseInt(attr.second);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(attr.first.equalsIgnoreCase("catchup-enable") || attr.first.equalsIgnoreCase("tvg-rec"))
			{
				try
				{
					source.catchupEnable = Integer.parseInt(attr.second) > 0;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(attr.first.equalsIgnoreCase("catchup-host") && (TextUtils.isEmpty(source.catchupHost) || !source.catchupEdited))
			{
				// Header catchup values only replace source fields that are empty or not marked
				// catchupEdited, so edited values survive a reload; empty values are never
				// written.
				if(!TextUtils.isEmpty(attr.second))
				{
					source.catchupHost = attr.second;
				}
			}
			else
				if(attr.first.equalsIgnoreCase("catchup-type") && (TextUtils.isEmpty(source.catchupType) || !source.catchupEdited))
			{
				if(!CatchupType.isExclude(attr.second) && !TextUtils.isEmpty(attr.second))
				{
					source.catchupType = attr.second;
				}
			}
			else if(attr.first.equalsIgnoreCase("catchup-template") && (TextUtils.isEmpty(source.catchupTemplate) || !source.catchupEdited))
			{
				if(!TextUtils.isEmpty(attr.second))
				{
					source.catchupTemplate = attr.second;
				}
			}
			else
				if(attr.first.equalsIgnoreCase("catchup-source") && (TextUtils.isEmpty(source.catchupTemplate) || !source.catchupEdited))
			{
				if(!TextUtils.isEmpty(attr.second))
				{
					// Normalized like the channel-level catchup-source, then stored as the
					// playlist template.
					String second = attr.second;
					if(!(second.contains("{stream-url}") || second.contains("://")))
					{
						if(second.startsWith("&") || second.startsWith("?"))
						{
							second = "{stream-url}" + second;
						}
						else
						{
							second = "{stream-url}?" + second;
						}
					}

					source.catchupTemplate = second.replace("{stream-url}&", "{stream-url}?");
				}
			}
			else
				if(attr.first.equalsIgnoreCase("catchup-days") && (!source.hasCatchup() || source.getCatchupTime() == 0 || !source.catchupEdited))
			{
				// When catchup-days and catchup-time both pass their guards, whichever comes later
				// on the line sets the time.
				try
				{
					source.setCatchupTime(Integer.parseInt(attr.second) * 24 * 60 * 60);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(attr.first.equalsIgnoreCase("catchup-time") && (!source.hasCatchup() || !source.catchupEdited))
			{
				try
				{
					source.setCatchupTime(Integer.parseInt(attr.second));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(attr.first.equalsIgnoreCase("aspect-ratio"))
			{
				if(AspectNames.isValidTag(attr.second))
				{
					defaultAspectRatio = attr.second;
				}
			}
			else
				if(attr.first.equalsIgnoreCase("ch-decoder"))
			{
				defaultChannelDecoder = attr.second;
			}
		}

		// Copies the new defaults into the per-channel fields, which also drops channel values
		// gathered so far for the pending channel.
		resetChannelState();
	}


	/**
	 * "#EXTVLCOPT:http-user-agent=Foo" gives (http-user-agent, Foo) with quotes removed; text from
	 * a second '=' on is lost, and null is returned without ':' or '='.
	 */
	public Pair<String, String> parseKeyValue(String str)
	{
		Pair<String, String> pair = null;
		int pos = str.indexOf(':');
		if(pos > -1)
		{
			String[] values = str.substring(pos + 1).split("=");
			if(values != null && values.length >= 2)
			{
				pair = Pair.create(values[0], values[1].replace("\"", ""));
			}
		}

		return pair;
	}


	/**
	 * Lines starting with '#' set playlist or channel state and unknown tags are ignored; other
	 * non-empty lines become entries of the current channel.
	 */
	public void parseLine(String line)
	{
		String newLine = line.trim();

		try
		{

			if(newLine.startsWith("#"))
			{
				if(newLine.startsWith("#EXTINF"))
				{
					inExtinf = true;
					parseExtInf(newLine);
				}
				else
					if(newLine.startsWith("#EXTM3U"))
				{
					parseHeader(newLine);
				}
				else
					if(newLine.startsWith("#EXTBADGE"))
				{
					// Before the first #EXTINF this sets the playlist default; after it, the
					// current channel's badge, which commitChannel clears.
					if(inExtinf)
					{
						badge = parseBadge(newLine);
					}
					else
					{
						defaultBadge = parseBadge(newLine);
					}
				}
				else
					if(newLine.startsWith("#EXTGRP"))
				{
					String s = extractValue(newLine);
					if(!TextUtils.isEmpty(s))
					{
						if(inExtinf)
						{
							groupTag = s;
						}
						else
						{
							defaultGroupTag = s;
						}
					}
				}

				if(newLine.startsWith("#EXTVLCOPT"))
				{
					Pair<String, String> pair = parseKeyValue(newLine);
					if(pair != null && pair.first.equalsIgnoreCase("http-user-agent"))
					{
						// Before the first #EXTINF the agent always goes to
						// source.userAgentFromSource and, when parse got playlistSettings, also to
						// source.userAgentItems, which resetChannelState hands to later channels.
						if(inExtinf)
						{
							userAgent = pair.second;
						}
						else
						{
							if(playlistLevel)
							{
								source.userAgentItems = pair.second;
							}
							source.userAgentFromSource = pair.second;
						}
					}
				}

			}
			else
			{
				// Stream lines before the first #EXTINF are dropped since currentChannel is null;
				// several URLs after one #EXTINF each become an entry with the same settings.
				if(currentChannel != null && !TextUtils.isEmpty(newLine))
				{
					ChannelEntry ch = new ChannelEntry(newLine);

					// Catchup is kept only when the source enables it and, for PB, PO and P
					// sources, AppConfig allows that type; other types pass these checks.
					// Otherwise cleanCatchup blanks it.
					if(source.catchupSourceEnable)
					{
						if(!source.type.equals("PB") || AppConfig.isCatchupAllowedPB())
						{
							if(!source.type.equals("PO") || AppConfig.isCatchupAllowedPO())
							{
								if(!source.type.equals("P") || AppConfig.isCatchupAllowedP())
								{
									// Each catchup field takes the channel value when set, else
									// the source value; an empty catchupType also falls back.
									if(recordEnabled != null)
									{
										ch.setReplay(recordEnabled);
									}
									else
									{
										ch.setReplay(source.catchupEnable);
									}
									if(catchupSource != null)
									{
										ch.setCatchup(catchupSource);
									}
									else
									{
										ch.setCatchup(source.catchupTemplate);
									}
									if(catchupHost != null)
									{
										ch.setCatchupHost(catchupHost);
									}
									else
									{
										ch.setCatchupHost(source.catchupHost);
									}
									if(catchupType != null && !catchupType.isEmpty())
									{
										ch.setCatchupType(catchupType);
									}
									else
									{
										ch.setCatchupType(source.catchupType);
									}
									if(catchupTime != null)
									{
										ch.setCatchupTime(catchupTime);
									}
									else
									{
										// With no time on the channel or the source, the entry's
										// catchup rule gives its default time.
										if(source.hasCatchup())
										{
											ch.setCatchupTime(source.getCatchupTime());
										}
										else
										{
											ch.setCatchupTime(ch.getCatchupRule().getDefaultRuleTime());
										}
									}
								}
								else
								{
									cleanCatchup(ch);
								}
							}
							else
							{
								cleanCatchup(ch);
							}
						}
						else
						{
							cleanCatchup(ch);
						}
					}
					else
					{
						cleanCatchup(ch);
					}

					// A channel value above 0 turns an icon on and 0 turns it off; with no channel
					// value, the matching source field above 0 decides.
					if(catchupIcon != null)
					{
						ch.setCatchupIcon(catchupIcon > 0);
					}
					else
					{
						ch.setCatchupIcon(source.fetchedTotal > 0);
					}
					if(audiotrackIcon != null)
					{
						ch.setAudiotrackIcon(audiotrackIcon > 0);
					}
					else
					{
						ch.setAudiotrackIcon(source.fetchedNew > 0);
					}
					if(parentControlIcon != null)
					{
						ch.setParentControlIcon(parentControlIcon > 0);
					}
					else
					{
						ch.setParentControlIcon(source.fetchedUpdated > 0);
					}
					if(subtitleIcon != null)
					{
						ch.setSubtitleIcon(subtitleIcon > 0);
					}
					else
					{
						ch.setSubtitleIcon(source.fetchedRemoved > 0);
					}
					if(actionIcon != null)
					{
						ch.setActionIcon(actionIcon > 0);
					}
					else
					{
						ch.setActionIcon(source.failCount > 0);
					}
					if(teletextIcon != null)
					{
						ch.setTeletextIcon(teletextIcon > 0);
					}
					else
					{
						ch.setTeletextIcon(source.retryCount > 0);
					}
					if(adsIcon != null)
					{
						ch.setAdsIcon(adsIcon > 0);
					}
					else
					{
						ch.setAdsIcon(source.errorCount > 0);
					}
					// These are set only when present, so otherwise the entry keeps what it had.
					if(userAgent != null)
					{
						ch.setUserAgent(userAgent);
					}

					if(channelDecoder != null)
					{
						ch.setDecoder(channelDecoder);
					}
					if(!TextUtils.isEmpty(aspectRatio))
					{
						ch.setAspectRatio(aspectRatio);
					}
					if(!TextUtils.isEmpty(channelId))
					{
						ch.setChannelId(channelId);
					}
					if(!TextUtils.isEmpty(catchupUrl))
					{
						ch.setCatchupUrl(catchupUrl);
					}
					currentChannel.addEntry(ch);
				}

			}
		}
		catch(Exception e)
		{
			// A failure skips only the rest of this line; the next line is still parsed.
			e.printStackTrace();
		}
	}


	private void cleanCatchup(ChannelEntry ch)
	{
		// Catchup is blanked with empty strings and 0, not null.
		ch.setReplay(false);
		ch.setCatchupHost("");
		ch.setCatchup("");
		ch.setCatchupType("");
		ch.setCatchupTime(0);
	}


	public void commitChannel()
	{

		// Group, class and group tag are only written when non-empty; after resetChannelState they
		// hold the defaults, so channels without their own value get those.
		if(currentChannel != null)
		{
			currentChannel.setEpgSourceId(epgSourceId);

            if(badge != null)
            {
                currentChannel.setBadge(badge);
            }
            else
            {
            	// Falls back to the playlist default, which may be null.
            	currentChannel.setBadge(defaultBadge);
            }

			if(!TextUtils.isEmpty(groupTitle))
			{
				currentChannel.setGroup(groupTitle);
			}

			if(!TextUtils.isEmpty(classTitle))
			{
				currentChannel.setClassTitle(classTitle);
			}

			if(!TextUtils.isEmpty(groupTag))
			{
				currentChannel.setGroupTag(groupTag);
			}

            channels.add(currentChannel);

            // Only the channel badge is cleared; defaultBadge carries over to later channels.
            badge = null;

			channelOrder += 1;

		}

		// The first #EXTINF commits nothing and opens channel 1, the second adds it and opens
		// channel 2, and so on.
		currentChannel = new Channel(source.id, playlistId.toString());

		if(!TextUtils.isEmpty(currentChannel.getKey()))
		{
			currentChannel.setNumber(channelOrder.toString());
		}

		resetChannelState();
	}


	/**
	 * Fields with playlist defaults reload them and every other per-channel field becomes null, so
	 * parseLine falls back to source values.
	 */
	public void resetChannelState()
	{
		groupTitle = defaultGroupTitle;
		classTitle = defaultClassTitle;
		groupTag = defaultGroupTag;
		aspectRatio = defaultAspectRatio;
		userAgent = source.userAgentItems;
		catchupHost = null;
		recordEnabled = null;
		catchupType = null;
		catchupTime = null;
		catchupSource = null;
		channelId = null;
		catchupIcon = null;
		catchupUrl = null;
		audiotrackIcon = null;
		parentControlIcon = null;
		subtitleIcon = null;
		actionIcon = null;
		teletextIcon = null;
		adsIcon = null;
		channelDecoder = defaultChannelDecoder;
	}



	public Badge parseBadge(String line)  // parse a #EXTBADGE line into a badge
	{
		Badge b = null;
		if(!TextUtils.isEmpty(line))
		{
			// #EXTBADGE background="Red",HD
			String[] split = line.split(",");
			if(split != null)
			{
				// With a comma, the label is the text after the first comma and colors come from
				// attributes before it; text after a second comma is ignored.
				if(split.length > 1)
				{
					String attrs = split[0];
					b = new Badge(split[1].trim());
					for(Pair<String, String> pair : splitAttributes(attrs))
					{
						if(!TextUtils.isEmpty(pair.second))
						{
							if(pair.first.equalsIgnoreCase("color"))
							{
								b.setTextColor(pair.second);
							}
							else
								if(pair.first.equalsIgnoreCase("background"))
							{
								b.setBackgroundColor(pair.second);
							}
						}
					}
				}
				else
					if(split.length == 1)
				{
					// Without a comma the label is the text after the first space, else after the
					// first ':', so "#EXTBADGE:HD" gives HD; with neither, null is returned.
					int pos1 = split[0].indexOf(' ');
					if(pos1 > -1)
					{
						b = new Badge(split[0].substring(pos1).trim());
					}
					else
					{
						pos1 = split[0].indexOf(':');
						if(pos1 > -1)
						{
							b = new Badge(split[0].substring(pos1 + 1).trim());
						}
					}
				}
			}
		}

		return b;
	}


	/**
	 * 'tvg-id=x group-title="News HD"' gives (tvg-id, x) and (group-title, News HD). Tokens
	 * without '=' and empty tokens from repeated spaces are dropped; an unclosed quote keeps the
	 * rest of the line in one token.
	 */
	public ArrayList<Pair<String, String>> splitAttributes(String line)
	{
		// Pairs name value (parse key="value")
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

		StringBuilder buf = new StringBuilder();
		boolean inQuotes = false;
		char quoteChar = '"';
		for(int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			// Both ' and " toggle quoting and are dropped from the value. A quote of the other
			// kind inside a quoted value is kept as part of the value.
			if((c == '"' || c == '\'') && (!inQuotes || c == quoteChar))
			{
				quoteChar = c;
				inQuotes = !inQuotes;
			}
			else
				if(c == ' ')
			{
				if(inQuotes)
				{
					buf.append(c);
				}
				else
				{
					Pair<String, String> p = makeAttributePair(buf.toString());
					if(p != null)
					{
						pairs.add(p);
					}
					buf = new StringBuilder();
					inQuotes = false;
				}
			}
			else
			{
				buf.append(c);
			}
		}

		Pair<String, String> p = makeAttributePair(buf.toString());
		if(p != null)
		{
			pairs.add(p);
		}

		return pairs;
	}



	/**
	 * Splits at the first '=' only, so "a=b=c" gives (a, b=c); a token starting with '=' or
	 * lacking one yields null, and the value may be empty.
	 */
	private Pair<String, String> makeAttributePair(String str)
	{
		Pair<String, String> p = null;
		int pos = str.indexOf('=');

		if(pos > 0)
		{
			String name = str.substring(0, pos).trim();
			String value = str.substring(pos + 1).trim();
			p = Pair.create(name, value);
		}

		return p;
	}


}
