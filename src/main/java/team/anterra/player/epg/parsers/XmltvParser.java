/*
 * Reads an XMLTV guide file for one EPG source and writes its channels and programmes into the EPG
 * content provider through a batching queue. prepare clears the source's channel and cross-channel
 * rows, records a time period per channel and creates the queue, and parse then attaches the
 * queue's insert listener, so prepare has to run first. parse streams the file through a custom
 * TikXml adapter whose binders turn each channel and programme element into rows as soon as it is
 * read, so the returned model holds only the root's source attributes. On the first programme the
 * queue is flushed and per-channel archive depths are loaded. Each programme is then queued only
 * if it ends inside its channel's archive depth and is not wholly inside the channel's recorded
 * period.
 */
package team.anterra.player.epg.parsers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tickaroo.tikxml.TikXml;
import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okio.Okio;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.BatchInserter;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.ChannelBuilder;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.util.AppLogger;

public class XmltvParser extends BaseEpgParser {
    /**
     * Maps column 0 of the provider's programme-period query to a TimeRange built from columns 1
     * and 2. prepare fills it, and the programme binder reads it to decide whether a programme may
     * be inserted.
     */
    HashMap channelWindows;
    /**
     * Maps the cross-channel "value" column to a ChannelArchive. loadArchive fills it once, and a
     * programme whose channel name has no entry here is never queued.
     */
    HashMap channelArchives;
    /**
     * One builder is reused for every channel element and reset before each, so only one channel
     * is being built at a time.
     */
    private ChannelBuilder channelBuilder;
    /**
     * One builder is reused for every programme element; resetDefaults runs before each is mapped.
     */
    private EpgProgram programmeBuilder;
    /**
     * Created in prepare and given its insert listener in parse. It groups ContentValues by the
     * URI passed to add and hands them to that listener, which bulk-inserts them through the
     * content resolver.
     */
    BatchInserter bulkQueue;
    /**
     * Both formats are handed to the programme builder for start and stop text: this one expects a
     * trailing zone offset, the next one has none.
     */
    private SimpleDateFormat dateFormatZone;
    private SimpleDateFormat dateFormat;
    /**
     * Guards the single flush-and-loadArchive step that the first programme element triggers. It
     * is never reset, so a parser instance loads the archive only once.
     */
    private boolean archiveLoaded = false;
    /**
     * Set at the start of parse. The programme filter uses now minus a channel's archive depth as
     * the cut-off for a programme's end time.
     */
    long now = 0;
    // when not set, the archive time of the channels is taken as 0
    boolean archiveSupported = (epgSource.type.equals("EB") && AppConfig.isArchiveBlockA())||
                                      (epgSource.type.equals("EO") && AppConfig.isArchiveBlockB())||
                                      (epgSource.type.equals("E") && AppConfig.isArchiveBlockC())||

                                      (epgSource.type.equals("PB") && AppConfig.isArchiveBlockA())||
                                      (epgSource.type.equals("PO") && AppConfig.isArchiveBlockB())||
                                      (epgSource.type.equals("P") && AppConfig.isArchiveBlockC())||

                                      (epgSource.type.equals("EBP") && AppConfig.isArchiveBlockA())||
                                      (epgSource.type.equals("EOP") && AppConfig.isArchiveBlockB())||
                                      (epgSource.type.equals("EP") && AppConfig.isArchiveBlockC());

    public XmltvParser(File file, EpgSource epgSource) {
        super(file, epgSource);
    }

    /**
     * Rebuilds this source's cross-channel rows and turns each row whose field_type is '*' into a
     * ChannelArchive keyed by its value column. The depth comes from
     * AppPreferences.getEpgPastDepthFloor applied to the row's archive_time, or applied to 0 when
     * archiveSupported is false for this source's type. It is called only from the programme
     * binder, right after the queue is flushed, so the channel rows queued so far have already
     * been handed to the provider.
     */
    private void loadArchive(){
        Context appContext = ApplicationBase.getAppContext();

        EpgDatabase.deleteCrossChannelsByFieldAndSource(appContext,"*",epgSource.id);
        EpgDatabase.rebuildCrossChannelsForSource(appContext,epgSource.id);
        // The source id is concatenated into the selection. The loop walks from the first row
        // until isAfterLast, so an empty result leaves channelArchives empty, and every programme
        // is then skipped.
        Cursor curCross = ApplicationBase.getAppContext().getContentResolver().query(EPGContentProvider.URI_CROSS_CHANNELS, null, "field_type='*' AND id_epgsource="+epgSource.id, null, null);
        int idxUidChannel = curCross.getColumnIndex("uid_channel");
        int idxCrossValue = curCross.getColumnIndex("value");
        int idxArchiveTime = curCross.getColumnIndex("archive_time");
        curCross.moveToFirst();
        while (!curCross.isAfterLast())
        {
            // Example: with archiveSupported false, the preference floor is computed from 0
            // whatever the row's archive_time holds.
            long archiveDuration = AppPreferences.getEpgPastDepthFloor(appContext,archiveSupported?curCross.getLong(idxArchiveTime):0);

            ChannelArchive channelArchive = new ChannelArchive(curCross.getLong(idxUidChannel),archiveDuration);
            // If two rows share a value, the later row replaces the earlier entry.
            channelArchives.put(curCross.getString(idxCrossValue),channelArchive);
            curCross.moveToNext();
        }
        curCross.close();
    }

    /**
     * Keeps only the archive depth; the channel uid passed to the constructor is not stored.
     */
    private class ChannelArchive{
        public long archiveDuration;

        public ChannelArchive(long uidChannel, long archiveDuration) {
            this.archiveDuration = archiveDuration;
        }
    }

    /**
     * A start and end pair for one channel, compared directly with the programme builder's start
     * and end times.
     */
    private class TimeRange{
        public long start;
        public long end;

        public TimeRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Clears the '*' cross-channel rows, reads the per-channel periods, deletes the source's
     * channel rows and creates the queue. The periods are read before the channels are deleted,
     * and the channel binder inserts channels again during parse, each with a fresh id.
     */
    @Override
    protected void prepare() {
        Context appContext = ApplicationBase.getAppContext();

        // clear cross table
        EpgDatabase.deleteCrossChannelsByFieldAndSource(appContext,"*",epgSource.id);
        // fill channel time range

        channelWindows = new HashMap();
        channelArchives = new HashMap();


        // The source id is appended to the period URI. Column 0 is used as the channel key, and
        // columns 1 and 2 become the range start and end.
        Uri queryUri = ContentUris.withAppendedId(EPGContentProvider.URI_PROGRAMS_PERIOD, epgSource.id);
        Cursor c = appContext.getContentResolver().query(queryUri, null, null, null, null);

        c.moveToFirst();
        while (!c.isAfterLast())
        {
            // If the same channel key appears twice, the later row wins.
            channelWindows.put(c.getString(0),new TimeRange(c.getLong(1),c.getLong(2)));
            c.moveToNext();
        }
        c.close();

        EpgDatabase.deleteChannelsForSource(appContext,epgSource.id);

        // The queue is created here and not in parse. parse calls setListener on it, so calling
        // parse without prepare fails with a NullPointerException.
        bulkQueue = new BatchInserter(5000);
    }

    /**
     * A hand-written TikXml TypeAdapter for the root element. fromXml dispatches attributes and
     * child elements by name to the binders below. The binders write through the outer parser's
     * builders and queue, so the adapter only works inside parse after prepare.
     */
    public class TikEpgModelAdapter implements TypeAdapter<TikEPGModel> {

        /**
         * Keyed by attribute name. Source name and logo set here are copied to the EpgSource by
         * parse once reading ends.
         */
        private Map<String, AttributeBinder<TikEPGModel>> attributeBinders = new HashMap<>();
        private Map<String, ChildElementBinder<TikEPGModel>> childBinders = new HashMap<>();

        public TikEpgModelAdapter() {

            this.attributeBinders.put("source-info-logo", new AttributeBinder<TikEPGModel>() {
                @Override
                public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel currentValue) throws IOException {
                    currentValue.sourceLogo = reader.nextAttributeValue();
                }
            });
            this.attributeBinders.put("source-info-name", new AttributeBinder<TikEPGModel>() {
                @Override
                public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel currentValue) throws IOException {
                    currentValue.sourceName = reader.nextAttributeValue();
                }
            });
            this.attributeBinders.put("source-info-url", new AttributeBinder<TikEPGModel>() {
                @Override
                public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel currentValue) throws IOException {
                    currentValue.sourceUrl = reader.nextAttributeValue();
                }
            });

            // Reads each channel element with the Channel adapter and turns it straight into
            // queued rows. The model's channel list is created but nothing is added to it.
            this.childBinders.put("channel", new ChildElementBinder<TikEPGModel>() {
                @Override
                public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel currentValue) throws IOException {
                    if (currentValue.channel == null){
                        currentValue.channel = new ArrayList<>();
                    }

                    TypeAdapter<TikEPGModel.Channel> typeAdapter = config.getTypeAdapter(TikEPGModel.Channel.class);
                    TikEPGModel.Channel channel = typeAdapter.fromXml(reader, config);

                    channelBuilder.reset();
                    // Each channel gets a fresh id from EpgDatabase.nextId before its names and
                    // icons are added.
                    channelBuilder.setId(EpgDatabase.nextId(ApplicationBase.getAppContext()));

                    // A null list means the element had no such children, and the loop is skipped.
                    if (channel.getDisplayNames()!=null) {
                        for (TikEPGModel.LangValue xmlValue : channel.getDisplayNames()) {
                            channelBuilder.addDisplayName(xmlValue.getLang(), xmlValue.getValue());
                        }
                    }

                    if (channel.getIcons()!=null) {
                        for (TikEPGModel.Icon xmlValue : channel.getIcons()) {
                            channelBuilder.addIcon(xmlValue.getSrc());
                        }
                    }

                    channelBuilder.setChannelId(channel.getId());

                    // Each channel queues two entries: its row on URI_CHANNELS and its key/value
                    // list on URI_MULTIDATA.
                    bulkQueue.add(EPGContentProvider.URI_CHANNELS, EpgDatabase.buildChannelMultiDataValues(channelBuilder));
                    bulkQueue.add(EPGContentProvider.URI_MULTIDATA, EpgDatabase.buildListMultiKeyValuesForChannel(channelBuilder));

                }
            });

            // Parses one programme element, maps it field by field onto the shared
            // programmeBuilder, filters it and queues it. The model's programme list is replaced
            // by a new empty list each time and never filled.
            this.childBinders.put("programme", (reader, config, currentValue) -> {
                if (currentValue.programme == null) {
                    currentValue.programme = new ArrayList<>();
                }

                TypeAdapter typeAdapter = config.getTypeAdapter(TikEPGModel.Programme.class);
                TikEPGModel.Programme programme = ((TikEPGModel.Programme) typeAdapter.fromXml(reader, config));

                currentValue.programme = new ArrayList<>();

                // Runs on the first programme only. This assumes channels come before programmes
                // in the file: a channel read after this point gets no archive entry, so its
                // programmes are skipped.
                if (!archiveLoaded){
                    archiveLoaded=true;
                    bulkQueue.flush();
                    loadArchive();
                }

                programmeBuilder.resetDefaults();
                programmeBuilder.setChannelName(programme.getChannel());
                // Each programme gets a fresh episode id.
                programmeBuilder.setEpisodeId(EpgDatabase.nextId(ApplicationBase.getAppContext()));
                // The builder receives both formats. SimpleDateFormat reads the pattern without a
                // zone in the device's default time zone.
                programmeBuilder.setStartTimeFromText(dateFormat, dateFormatZone, programme.getStart());
                programmeBuilder.setEndTimeFromText(dateFormat, dateFormatZone, programme.getStop());

                if(programme.getTitles()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getTitles()) {
                        programmeBuilder.setTitleValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                if(programme.getSubTitles()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getSubTitles()) {
                        programmeBuilder.setSubtitleValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                if(programme.getKeywords()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getKeywords()) {
                        programmeBuilder.tags.setValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                if(programme.getDirectors()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getDirectors()) {
                        programmeBuilder.director.setValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                if(programme.getSubTitles()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getSubTitles()) {
                        programmeBuilder.setSubtitleValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                // Every description is stored in synopsis under its lang, whatever its size
                // attribute says, because each switch branch makes the same call.
                if(programme.getDescriptions()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getDescriptions()) {
                        if (!TextUtils.isEmpty(xmlValue.getSize())) {

                            switch (xmlValue.getSize()){
                                case "short":programmeBuilder.synopsis.setValue(xmlValue.getLang(), xmlValue.getValue());
                                    break;
                                case "large":programmeBuilder.synopsis.setValue(xmlValue.getLang(), xmlValue.getValue());;
                                    break;
                                case "normal":programmeBuilder.synopsis.setValue(xmlValue.getLang(), xmlValue.getValue());;
                                    break;
                                default:programmeBuilder.synopsis.setValue(xmlValue.getLang(), xmlValue.getValue());
                                    break;
                            }
                        } else {
                            programmeBuilder.synopsis.setValue(xmlValue.getLang(), xmlValue.getValue());
                        }
                    }
                }

                if(programme.getPresenters()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getPresenters()) {
                        // Presenters, and credits further down, are keyed by their role, not by
                        // lang.
                        programmeBuilder.cast.setValue(xmlValue.getRole(), xmlValue.getValue());
                    }
                }

                if(programme.getGenres()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getGenres()) {
                        programmeBuilder.genres.setValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                if(programme.getCategories()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getCategories()) {
                        // Categories go into the same genres field as genres.
                        programmeBuilder.genres.setValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                if(programme.getCountries()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getCountries()) {
                        programmeBuilder.country.setValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                if(programme.getLanguages()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getLanguages()) {
                        // The programme's languages are stored as voiceover values.
                        programmeBuilder.voiceover.setValue(xmlValue.getLang(), xmlValue.getValue());
                    }
                }

                if(programme.getCredits()!=null) {
                    for (TikEPGModel.LangValue xmlValue : programme.getCredits()) {
                        programmeBuilder.cast.setValue(xmlValue.getRole(), xmlValue.getValue());
                    }
                }

                // An icon with type, src and orientation all set and orientation "vertical" goes
                // to the else branch. There, type "poster" always sets posterUrl, and any other
                // type sets it only while posterUrl is still empty. Every other icon takes the
                // first branch: "frame" goes to stills, "face" is dropped, and the rest are
                // handled below.
                if(programme.getIcons()!=null) {
                    for (TikEPGModel.Icon xmlValue : programme.getIcons()) {
                        if (TextUtils.isEmpty(xmlValue.getType())||TextUtils.isEmpty(xmlValue.getSrc())||TextUtils.isEmpty(xmlValue.getOrientation())||!xmlValue.getOrientation().equalsIgnoreCase("vertical")) {
                            if (!TextUtils.isEmpty(xmlValue.getType()) && xmlValue.getType().equalsIgnoreCase("frame")) {
                                programmeBuilder.stills.setValue("", xmlValue.getSrc());
                            } else {
                                if (!TextUtils.isEmpty(xmlValue.getType())&&xmlValue.getType().equalsIgnoreCase("face")) {
                                    // face icons are skipped
                                } else {
                                    if (!TextUtils.isEmpty(xmlValue.getType())) {

                                        // Example: src "p/film_small/12/12_34_56.jpg" becomes
                                        // "p/film/12/12_34_56.jpg", anyfix is "12/12_34_56.jpg",
                                        // removing "/12_" gives "p/film/12/34_56.jpg", and
                                        // replacing "_" gives "p/film/12/34/56.jpg" in stills. If
                                        // nothing after "/film/" contains a slash, this branch
                                        // stores nothing.
                                        if (!TextUtils.isEmpty(xmlValue.getSrc())&&xmlValue.getSrc().contains("/film_small/")){
                                            String fix = xmlValue.getSrc().replace("/film_small/","/film/");
                                            String anyfix = fix.split("/film/")[1];
                                            if (anyfix.contains("/")) {
                                                fix = fix.replace("/" + anyfix.split("/")[0] + "_", "/");
                                                fix = fix.replace("_","/");
                                                programmeBuilder.stills.setValue("", fix);
                                            }
                                        } else {
                                            programmeBuilder.posterUrl.setValue("", xmlValue.getSrc());
                                        }
                                    }
                                    // Runs for every icon in this branch that is neither frame nor
                                    // face, including those with an empty type, so the original
                                    // src is also stored under the icon's lang.
                                    programmeBuilder.posterUrl.setValue(xmlValue.getLang(), xmlValue.getSrc());
                                }
                            }
                        } else {
                            if (xmlValue.getType().equalsIgnoreCase("poster")) {
                                programmeBuilder.posterUrl.setValue("", xmlValue.getSrc());
                            } else {
                                if (programmeBuilder.posterUrl.isEmpty()) {
                                    programmeBuilder.posterUrl.setValue("", xmlValue.getSrc());
                                }
                            }
                        }
                    }
                }

                // These values are copied unchanged under the empty key. Date and year both go to
                // year; video, audio, previously-shown, last-chance and the IMDb id all go to
                // extras.
                programmeBuilder.year.setValue("",programme.getDate());
                programmeBuilder.year.setValue("",programme.getYear());

                programmeBuilder.season.setValue("",programme.getSeason());

                programmeBuilder.episode.setValue("",programme.getEpisode());
                programmeBuilder.notes.setValue("",programme.getEpisodeNum());
                programmeBuilder.duration.setValue("",programme.getLength());
                programmeBuilder.extras.setValue("",programme.getVideo());
                programmeBuilder.extras.setValue("",programme.getAudio());
                programmeBuilder.qualityTag.setValue("",programme.getAgeLimit());
                programmeBuilder.newBadge.setValue("",programme.getPremiere());
                programmeBuilder.extras.setValue("",programme.getPreviouslyShown());
                programmeBuilder.extras.setValue("",programme.getLastChance());
                programmeBuilder.links.setValue("",programme.getUrl());
                programmeBuilder.studio.setValue("",programme.getStudio());
                programmeBuilder.extras.setValue("",programme.getImdbId());

                // An IMDb id and a Kinopoisk id each add their page to the links, after the
                // programme's url.
                if (!TextUtils.isEmpty(programme.getImdbId())) {
                    programmeBuilder.links.setValue("","https://www.imdb.com/title/"+programme.getImdbId()+"/");
                    programmeBuilder.extras.setValue("",programme.getImdbId());
                }

                if (!TextUtils.isEmpty(programme.getKinopoiskId())) {
                    programmeBuilder.links.setValue("","https://www.kinopoisk.ru/film/"+programme.getKinopoiskId()+"/");
                    programmeBuilder.extras.setValue("",programme.getKinopoiskId());
                }

                if (!TextUtils.isEmpty(programme.getRating())){
                    programmeBuilder.qualityTag.setValue("", programme.getRating());
                }

                if (programme.getStarRatings() != null){
                    for (TikEPGModel.LangValue xmlValue : programme.getStarRatings()){
                        // Example: value "7.5/10" with system "imdb" stores "7,5" in starRating
                        // under "imdb". A value without "/10" goes to qualityTag, and only when a
                        // system is given.
                        if (xmlValue.getValue().contains("/10")){
                            programmeBuilder.starRating.setValue(xmlValue.getSystem(), xmlValue.getValue().replace("/10","").replace(".",","));
                        } else {
                            if (!TextUtils.isEmpty(xmlValue.getSystem())){
                            programmeBuilder.qualityTag.setValue(xmlValue.getSystem(), xmlValue.getValue());
                            }
                        }
                    }
                }

                    // Only programmes that the builder reports as complete are checked and queued.
                    if (programmeBuilder.isComplete()) {
                        // skip programmes that ended before the channel's archive depth
                        ChannelArchive channelArchive = (ChannelArchive) channelArchives.get(programmeBuilder.getChannelName());
                        // Example: with now 1000 and depth 300, the programme must end after 700,
                        // so one ending at exactly 700 is dropped.
                        if (channelArchive != null && programmeBuilder.getEndTime() > (now-channelArchive.archiveDuration)){
                            // Example: with a recorded range of 100 to 200, a programme from 120
                            // to 180 lies wholly inside and is skipped, while 90 to 150 or 150 to
                            // 210 is inserted. A channel with no recorded range always passes.
                            TimeRange timeRange = (TimeRange) channelWindows.get(programmeBuilder.getChannelName());
                            boolean canInsert = true;
                            if (timeRange!=null){
                                if (programmeBuilder.getStartTime() < timeRange.start || programmeBuilder.getEndTime() > timeRange.end){
                                    canInsert = true;
                                } else {
                                    canInsert = false;
                                }
                            }
                            if (canInsert) {
                                bulkQueue.add(EPGContentProvider.URI_PROGRAMS, EpgDatabase.toProgramValues(programmeBuilder));
                                bulkQueue.add(EPGContentProvider.URI_MULTIDATA, EpgDatabase.buildProgramMultiDataValues(programmeBuilder));
                            }
                        }
                    }
            });
        }

        /**
         * Writes nothing; this adapter is only used for reading.
         */
        @Override public void toXml(XmlWriter writer, TikXmlConfig config, TikEPGModel value, String tagName)
            throws IOException {

        }

        /**
         * Reads the root attributes first, then loops over child elements and text until neither
         * remains. Unknown names are skipped; parse builds TikXml with
         * exceptionOnUnreadXml(false), so the throw branches do not fire there.
         */
        @Override public TikEPGModel fromXml(XmlReader reader, TikXmlConfig config)
            throws IOException {

            TikEPGModel currentValue = new TikEPGModel();

            /* Attributes data */
            while (reader.hasAttribute()) {
                String attrName = reader.nextAttributeName();
                AttributeBinder<TikEPGModel> binder = attributeBinders.get(attrName);

                if (binder != null) {
                    binder.fromXml(reader, config, currentValue);
                } else {
                    if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                        throw new IOException("Could not map the xml attribute with the name '" + attrName + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                    }

                    reader.skipAttributeValue();
                }
            }

            /* Elements */
            while (true) {
                if (reader.hasElement()) {
                    reader.beginElement();

                    String elementTagName = reader.nextElementName();

                    ChildElementBinder<TikEPGModel> binder = childBinders.get(elementTagName);

                    if (binder != null) {
                        binder.fromXml(reader, config, currentValue);
                        // The binder has consumed the child's content, and endElement then closes
                        // that child before the loop looks for the next one.
                        reader.endElement();
                    } else {
                        if (config.exceptionOnUnreadXml()) {
                            throw new IOException("Could not map the xml element with the tag name <" + elementTagName + "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                        }

                        reader.skipRemainingElement();
                    }
                } else if (reader.hasTextContent()) {
                    if (config.exceptionOnUnreadXml()) {
                        throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                    }

                    reader.skipTextContent();
                } else {
                    break;
                }
            }

            return currentValue;
        }
    }

    @Override
    public boolean parse(Context context, long nowDateTime) {

        now = nowDateTime;

        if (!sourceFile.exists()) {
            return false;
        }

        // New builders are made for each parse, bound to this source's id.
        channelBuilder = new ChannelBuilder(epgSource.id);
        programmeBuilder = new EpgProgram(epgSource.id);

        dateFormatZone = new SimpleDateFormat("yyyyMMddHHmmss Z");
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        AppLogger logger = new AppLogger("ANT:PARCER");

        // A failed bulk insert is printed and dropped, so parsing goes on and parse can still
        // return true.
        bulkQueue.setListener(new BatchInserter.BulkInsertListener() {
            @Override
            public void onBulkInsert(Object tag, ContentValues[] values) {
                Uri uri = (Uri) tag;
                try {
                    context.getContentResolver().bulkInsert(uri, values);
                } catch (Exception excp) {
                    excp.printStackTrace();
                }
            }
        });

        logger.log("Start parsing...");

        // Three adapters are registered: the root model uses TikEpgModelAdapter, and channel and
        // programme elements use the model's own adapters from inside the binders.
        TikXml tikXml = new TikXml.Builder()
                .exceptionOnUnreadXml(false)
                .addTypeAdapter(TikEPGModel.class, new TikEpgModelAdapter())
                .addTypeAdapter(TikEPGModel.Channel.class, new TikEPGModel.ChannelAdapter())
                .addTypeAdapter(TikEPGModel.Programme.class, new TikEPGModel.ProgrammeAdapter())
                .build();

        // When read throws and the error is ignored, this empty model stays in place, so the
        // source's name and logo are left unchanged.
        TikEPGModel tikEPGModel = new TikEPGModel();
        tikEPGModel.channel = new ArrayList<>();
        tikEPGModel.programme = new ArrayList<>();

        // An OutOfMemoryError is reported as -999 and any other exception as -1, and both return
        // false. Rows already flushed stay in the provider, while the rest of the queue is not
        // flushed. With the ignore-EPG-errors setting on, a broken file is not an error: what was
        // read before the fault is kept and the parse counts as done.
        try {
            tikEPGModel = tikXml.read(TikEPGModel.source(sourceFile), TikEPGModel.class);
        } catch (OutOfMemoryError excpo) {
            listener.onError(-999);
            excpo.printStackTrace();
            return false;
        } catch (Exception excp) {
            excp.printStackTrace();
            if (!AppPreferences.isIgnoreEpgError(context)) {
                listener.onError(-1);
                return false;
            }
        }

        logger.log("End parsing...");

        // Only non-empty values from the file replace the source's name and logo.
        if (!TextUtils.isEmpty(tikEPGModel.getSourceName()))
            epgSource.name = tikEPGModel.getSourceName();

        if (!TextUtils.isEmpty(tikEPGModel.getSourceLogo()))
            epgSource.logo = tikEPGModel.getSourceLogo();

        // Writes the rows still queued. This must happen before onFinish so listeners see the
        // complete data.
        bulkQueue.flush();
        logger.log("Flush All");

        listener.onFinish();
        return true;
    }
}
