/*
 * Collects EPG entries for the currently tuned channel and stores them through the EPG content
 * provider under one fixed source id, 2147483647. addProgram buffers new programmes in programs
 * and extra languages of known programmes in valueUpdates. It checks programIds (start time to id)
 * and savedKeys (id plus language), loaded from the database, so that rows are not written twice.
 * saveAll writes the buffers in one database transaction; it runs from flushTask, debounced on a
 * Handler, or at once when addProgram sees a different channel. Both of those methods are
 * synchronized on the instance, and addProgram does nothing while the source is disabled.
 */
package team.anterra.player.epg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import team.anterra.player.AppConfig;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.BatchInserter;
import team.anterra.player.drawing.TitleNormalizer;
import team.halva.android.stb.tvplayerplus.release.R;

public class EpgSync {
    /**
     * Keys of the form id + "+" + language that are already stored or queued. loadExisting adds to
     * this set without clearing it, so keys from earlier channels stay.
     */
    HashSet<String> savedKeys;
     Context context;
     ArrayList<EpgProgram> programs;
     /**
      * Extra title, genre or subtitle values for programmes that already have an id, written as
      * multidata rows by the next saveAll.
      */
     ArrayList<Pair<Long, MultiKeyValue>> valueUpdates;
     Channel2 channel;

     /**
      * Mirrors the enable column of this source's epgsources row. It is true when no row exists
      * yet and is set from AppConfig when saveAll creates the row.
      */
     boolean enabled;

    /**
     * Uses the no-argument constructor, so it posts to the Looper of the thread that builds this
     * object, and that thread must have a Looper.
     */
    Handler handler;
    private long flushDelay;
    /**
     * After its first run, every later debounce waits 20 s instead of the initial 5 s. addProgram
     * resets the delay to 5 s on a channel switch.
     */
    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushDelay = 20000L;
            if (programs.size() > 0) {
                saveAll();
            }
        }
    };

     /**
      * Maps a programme's start time, in the same unit as the dateTimeSec passed to addProgram and
      * stored in time_start, to its multidata id for the current channel. It is cleared on each
      * load.
      */
     HashMap<Long, Long> programIds;

    BatchInserter batchInserter;
    TitleNormalizer titleNormalizer;

    public EpgSync(Context context) {
        this.context = context;
        handler = new Handler();
        programs = new ArrayList<>();
        valueUpdates = new ArrayList<>();
        programIds = new HashMap<>();
        savedKeys = new HashSet<>();
        titleNormalizer = new TitleNormalizer();
        flushDelay = 5000L;

        // The keys given to add are content Uris, so the listener casts them back and passes each
        // batch to bulkInsert for the matching provider table.
        batchInserter = new BatchInserter(10000, new BatchInserter.BulkInsertListener() {
            @Override
            public void onBulkInsert(Object key, ContentValues[] values) {
                Uri uri = (Uri) key;
                context.getContentResolver().bulkInsert(uri, values);
            }
        });
        // Reads the database on the constructing thread.
        loadEnabledState();
    }

    /**
     * Empty until the first addProgram call sets channel.
     */
    private String getChannelId() {
        return channel != null ? channel.getUid() : "";
    }

    /**
     * Loads what is already stored for the current channel under the fixed source: first start
     * time to multidata id, then id+language keys from a join of programs and multidata. It must
     * run after channel is set, because both queries use getChannelId.
     */
    private void loadExisting() {
        programIds.clear();
        String epgChannelId = getChannelId();
        String select = "SELECT time_start, id_multidata FROM programs WHERE id_epgsource=? AND id_epgchannel=?";
        String args[] = new String[]{String.valueOf(2147483647L), epgChannelId};
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(select, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            programIds.put(cursor.getLong(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();
        // чтобы не дублировать значения
        select = "SELECT m.id_multidata||'+'||m.language FROM programs p, multidata m WHERE p.id_multidata=m.id_multidata AND p.id_epgsource=? AND p.id_epgchannel=?";
        cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(select, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            savedKeys.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Runs one non-exclusive transaction. It creates the source row if missing; when enabled, it
     * also maps the channel to the source in crosschannels, queues a channel record if no
     * programme rows exist for it yet, queues every buffered programme and value update, and
     * flushes the batch. An exception is printed and the transaction ends without being marked
     * successful. Both buffers are cleared afterwards in every case.
     */
    private synchronized void saveAll() {
        Log.w("EPG","SAVE ALL!");
        SQLiteDatabase writableDatabase = EpgDatabase.getInstance(context).getWritableDatabase();
        String epgChannelId = getChannelId();
        writableDatabase.beginTransactionNonExclusive();
        try {
            String select = "SELECT _id FROM epgsources WHERE id_epgsource=?";
            String args[] = new String[]{String.valueOf(2147483647L)};
            Cursor exist = writableDatabase.rawQuery(select, args);
            if (!exist.moveToFirst()) {
                // A new source row takes its enable flag from AppConfig, and this instance adopts
                // the same value. A disabled default therefore skips the writes below and makes
                // later addProgram calls return early.
                enabled = AppConfig.isEpgEnabledByDefault();
                String query = "INSERT INTO epgsources (id_epgsource, priority, name, type, isuse, enable) VALUES (?,?,?,?,1,?)";
                String insertArgs[] = new String[]{String.valueOf(2147483647L),
                        String.valueOf(-2147483647),
                        context.getResources().getString(R.string.epg_dvb),
                        "EDVB",
                        enabled ? "1" : "0"};
                writableDatabase.execSQL(query, insertArgs);
            }
            exist.close();
            if (enabled) {
                select = "SELECT uid_channel FROM crosschannels WHERE id_epgsource=? AND value=?";
                args = new String[]{String.valueOf(2147483647L), epgChannelId};
                exist = writableDatabase.rawQuery(select, args);
                if (!exist.moveToFirst()) {
                    String query = "INSERT INTO crosschannels (uid_channel, id_epgsource, field_type, value) VALUES (?,?,?,?)";
                    String insertArgs[] = new String[]{channel.getUid().toString(),
                            String.valueOf(2147483647L),
                            "*",
                            epgChannelId};
                    writableDatabase.execSQL(query, insertArgs);
                }
                exist.close();

                select = "SELECT _id FROM programs WHERE id_epgsource=? AND id_epgchannel=?";
                args = new String[]{String.valueOf(2147483647L), epgChannelId};
                exist = writableDatabase.rawQuery(select, args);
                // The channel record is queued only when the channel has no programme rows yet,
                // which happens on its first save.
                if (!exist.moveToFirst()) {
                    long uid = EpgDatabase.nextId(context);
                    ChannelBuilder channelBuilder = new ChannelBuilder(2147483647L);
                    channelBuilder.addDisplayName("", channel.getUid());
                    channelBuilder.setId(uid);
                    channelBuilder.setChannelId(epgChannelId);
                    batchInserter.add(EPGContentProvider.URI_CHANNELS, EpgDatabase.buildChannelMultiDataValues(channelBuilder));
                    batchInserter.add(EPGContentProvider.URI_MULTIDATA, EpgDatabase.buildListMultiKeyValuesForChannel(channelBuilder));
                }
                exist.close();
                for (EpgProgram program : programs) {
                    batchInserter.add(EPGContentProvider.URI_PROGRAMS, EpgDatabase.toProgramValues(program));
                    batchInserter.add(EPGContentProvider.URI_MULTIDATA, EpgDatabase.buildProgramMultiDataValues(program));
                }
                for (Pair<Long, MultiKeyValue> pairs : valueUpdates) {
                    batchInserter.add(EPGContentProvider.URI_MULTIDATA, EpgDatabase.buildMultiKeyValues(pairs.first, pairs.second));
                }
                batchInserter.flush();
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
        programs.clear();
        valueUpdates.clear();
    }

    /**
     * Buffers one programme in one language. A start time not yet known for the channel becomes a
     * new programme with a fresh id. A known start time only adds the given language's non-empty
     * fields, and only once per id and language.
     */
    public synchronized void addProgram(Channel2 channel, long dateTimeSec, long nextProgramDateTimeSec, int year, String languageCode, String titleValue, String genrValue, String subtitleValue) {
        if (!enabled) {
            return;
        }
        boolean prepareData = this.channel == null;
        // On a switch, the previous channel's buffers are saved before this.channel is replaced,
        // because saveAll reads the channel id from it; flushDelay goes back to 5 s.
        if (this.channel != null && !Objects.equals(channel.getUid(), this.channel.getUid())) { //канал переключили
            saveAll();
            prepareData = true;
            flushDelay = 5000L;
        }
        this.channel = channel;
        // loadExisting runs after the assignment, so its queries use the new channel's id.
        if (prepareData) {

            loadExisting();
        }

        EpgProgram program;
        // Looks up by start time only, so two calls with the same dateTimeSec for one channel
        // refer to the same programme.
        Long programId = programIds.get(dateTimeSec);
        String epgKey;
        String language = titleNormalizer.normalize(languageCode);
        if (programId == null) {
            programId = EpgDatabase.nextId(context);
            program = new EpgProgram(2147483647L);
            program.setChannelName(getChannelId());
            program.setStartTime(dateTimeSec);
            program.setEndTime(nextProgramDateTimeSec);
            program.setEpisodeId(programId);
            program.setTitleValue(language, titleValue);
            program.genres.setValue(language, genrValue);
            program.setSubtitleValue(language, subtitleValue);
            programs.add(program);
            programIds.put(dateTimeSec, program.getEpisodeId());
            // Marks this language as stored, so a later call with the same start time and language
            // adds no value update.
            epgKey = programId + "+" + language;
            savedKeys.add(epgKey);
            //сохранение c обновлениями
            handler.removeCallbacks(flushTask);
            handler.postDelayed(flushTask, flushDelay);

        } else {
            epgKey = programId + "+" + language;
            if(!savedKeys.contains(epgKey)) {
                if (!TextUtils.isEmpty(titleValue)) {
                    // The code pairs 10 with the title, 12 with the genre and 11 with the
                    // subtitle, the same three fields a new programme receives.
                    valueUpdates.add(new Pair<>(programId, new MultiKeyValue(10, language, titleValue)));
                }
                if (!TextUtils.isEmpty(genrValue)) {
                    valueUpdates.add(new Pair<>(programId, new MultiKeyValue(12, language, genrValue)));
                }
                if (!TextUtils.isEmpty(subtitleValue)) {
                    valueUpdates.add(new Pair<>(programId, new MultiKeyValue(11, language, subtitleValue)));
                }
                savedKeys.add(epgKey);
            }
        }
    }

    /**
     * Defaults to enabled when the source row is missing, because saveAll creates it later. When
     * the row exists, only enable = 1 counts as enabled.
     */
    public void loadEnabledState() {
        enabled = true;
        SQLiteDatabase database = EpgDatabase.getInstance(context).getReadableDatabase();
        String select = "SELECT enable FROM epgsources WHERE id_epgsource=?";
        String args[] = new String[]{String.valueOf(2147483647L)};
        Cursor cursor = database.rawQuery(select, args);
        if (cursor.moveToFirst()) {
            enabled = cursor.getInt(0) == 1;
        }
        cursor.close();
    }
}
