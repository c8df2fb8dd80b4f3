/*
 * Loads a JTV archive into the EPG database for one source. The base constructor runs prepare,
 * which deletes the source's old rows as soon as the parser is built. parse then handles each .ndx
 * entry that has a matching .pdt: it writes the channel and its name rows, then decodes the
 * records into programmes and bulk-inserts them, one channel at a time. After the loop it rebuilds
 * the source's cross channels. setParseListener must be called before parse, which calls the
 * listener without a null check.
 */
package team.anterra.player.epg.parsers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.epg.ChannelBuilder;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgSource;

/**
 * Reads a JTV archive: a zip with one NAME.ndx / NAME.pdt pair per channel. The .ndx holds a
 * little-endian count, then 12-byte records (2 unused bytes, the start as a Windows FILETIME in
 * local time, the offset of the title in the .pdt). At that offset the .pdt holds the title's
 * length and its windows-1251 bytes. A programme ends where the next one starts, so the last
 * record only closes the one before it. NAME is both the EPG channel id and its display name.
 */
public class JtvEpgParser extends BaseEpgParser {
    /**
     * Milliseconds from the FILETIME epoch to the Unix epoch.
     */
    private static final long FILETIME_EPOCH_MS = 11644473600000L;

    public JtvEpgParser(File file, EpgSource epgSource) {
        super(file, epgSource);
    }

    /**
     * The source's channels, programmes and '*' rows are replaced by the file's.
     */
    @Override
    protected void prepare() {
        Context appContext = ApplicationBase.getAppContext();
        EpgDatabase.deleteCrossChannelsByFieldAndSource(appContext, "*", epgSource.id);
        EpgDatabase.deleteChannelsForSource(appContext, epgSource.id);
        EpgDatabase.getInstance(appContext).getWritableDatabase().delete(EpgDatabase.PROGRAMS,
                EpgDatabase.programs_id_epgsource + "=?", new String[]{String.valueOf(epgSource.id)});
    }

    @Override
    public boolean parse(Context context, long nowDateTime) {
        // A missing file returns false without notifying the listener.
        if (!sourceFile.exists()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Charset titles = Charset.forName("windows-1251");
        // ZipFile takes a charset only from N on, so entry names are read as IBM866 there and with
        // the platform default before it.
        try (ZipFile zip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ZipFile(sourceFile, Charset.forName("IBM866")) : new ZipFile(sourceFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!name.toLowerCase().endsWith(".ndx")) {
                    continue;
                }
                String base = name.substring(0, name.length() - 4);
                // Only ".pdt" and ".PDT" are tried; any other casing skips the channel.
                ZipEntry pdt = zip.getEntry(base + ".pdt");
                if (pdt == null) {
                    pdt = zip.getEntry(base + ".PDT");
                }
                if (pdt == null) {
                    continue;
                }
                // Drops any folder inside the zip: "tv/ONE.ndx" gives "ONE".
                String channelId = new File(base).getName();
                ChannelBuilder channel = new ChannelBuilder(epgSource.id);
                channel.setId(EpgDatabase.nextId(context));
                channel.setChannelId(channelId);
                channel.addDisplayName("", channelId);
                resolver.bulkInsert(EPGContentProvider.URI_CHANNELS, new ContentValues[]{EpgDatabase.buildChannelMultiDataValues(channel)});
                resolver.bulkInsert(EPGContentProvider.URI_MULTIDATA, EpgDatabase.buildListMultiKeyValuesForChannel(channel).toArray(new ContentValues[0]));

                ByteBuffer index = ByteBuffer.wrap(read(zip, zip.getEntry(name))).order(ByteOrder.LITTLE_ENDIAN);
                ByteBuffer data = ByteBuffer.wrap(read(zip, pdt)).order(ByteOrder.LITTLE_ENDIAN);
                ArrayList<ContentValues> programs = new ArrayList<>();
                ArrayList<ContentValues> multidata = new ArrayList<>();
                // Reads the count as unsigned. The loop also stops when fewer than 12 bytes
                // remain, so a short index ends early instead of throwing.
                int count = index.getShort() & 0xffff;
                long start = 0;
                String title = null;
                for (int i = 0; i < count && index.remaining() >= 12; i++) {
                    index.getShort();
                    // FILETIME counts 100 ns units, so dividing by 10000 gives ms. Example:
                    // 116444736000000000 / 10000 = 11644473600000, minus the epoch gives 0.
                    long time = index.getLong() / 10000 - FILETIME_EPOCH_MS;
                    // The value was local time. For a zone at +3 hours, 12:00 read as UTC becomes
                    // 09:00 UTC.
                    time -= TimeZone.getDefault().getOffset(time);
                    int offset = index.getShort() & 0xffff;
                    // Writes the previous record as a programme ending at this start. The first
                    // record is skipped (no title yet), and so is one that does not move time
                    // forward.
                    if (title != null && time > start) {
                        EpgProgram program = new EpgProgram(epgSource.id, channelId, start, time);
                        program.setEpisodeId(EpgDatabase.nextId(context));
                        program.setTitleValue("", title);
                        programs.add(EpgDatabase.toProgramValues(program));
                        multidata.addAll(EpgDatabase.buildProgramMultiDataValues(program));
                    }
                    start = time;
                    // An absolute read that leaves the buffer position alone. It gives the title's
                    // byte length, and the bytes follow at offset + 2.
                    int length = data.getShort(offset) & 0xffff;
                    title = new String(data.array(), offset + 2, length, titles).trim();
                }
                // Inserting per channel keeps the channels already written when a later one fails.
                resolver.bulkInsert(EPGContentProvider.URI_PROGRAMS, programs.toArray(new ContentValues[0]));
                resolver.bulkInsert(EPGContentProvider.URI_MULTIDATA, multidata.toArray(new ContentValues[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // With the ignore-EPG-errors setting on, the channels read before the fault are kept.
            if (!AppPreferences.isIgnoreEpgError(context)) {
                listener.onError(-1);
                return false;
            }
        }
        // Reached on success, or after an error when errors are ignored.
        EpgDatabase.rebuildCrossChannelsForSource(context, epgSource.id);
        listener.onFinish();
        return true;
    }

    private static byte[] read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the entry, which ends the copy.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
