/*
 * Builds the list of channel groups from a configured database query and publishes it as LiveData.
 * loadChannels walks the cursor once and makes one ChannelGroup per row with its source id, name,
 * type and priority. Each row also gets a numbered icon chosen by how many earlier rows share its
 * type, and an info icon when any of that source's channels from ChannelListLiveData2 has audio
 * languages, subtitle languages or video tags. The constructor loads at once, and getInstance
 * hands out one shared object built on its first call.
 */
package team.anterra.player.channels.controllers;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import team.anterra.player.channels.model.ChannelGroup;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.SourceDatabase;
import team.anterra.player.AppConfig;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelListLiveData extends MutableLiveData<ArrayList<ChannelGroup>> {
    /**
     * Created on the first getInstance call; the context given then is used for every later
     * reload.
     */
    private static ChannelListLiveData instance;
    private Context context;

    /**
     * The constructor is public, so separate objects can exist beside the shared one, and each
     * runs a full load when built.
     */
    public ChannelListLiveData(Context cx) {
        context = cx;
        loadChannels();
    }

    /**
     * Once the instance exists, the context argument of later calls is ignored.
     */
    public static ChannelListLiveData getInstance(Context context) {
        if (instance == null)
            instance = new ChannelListLiveData(context);
        return instance;
    }

    @NonNull
    @Override
    public ArrayList<ChannelGroup> getValue() {
        // Before anything is posted this returns a new empty list that is not stored, so callers
        // never get null but changes to that list are lost.
        if (super.getValue()==null)
            return new ArrayList<ChannelGroup>();
        return super.getValue();
    }

    /**
     * Synchronized so reloads on one object run one at a time. The result goes out through
     * postValue, so getValue may still return the old list right after this returns.
     */
    public synchronized void loadChannels() {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        // Each icon table holds nine entries. Rows of any type after the ninth keep icon 0.
        int[] bIconIds = new int[]{R.drawable.ic_menu_channels_b_s1, R.drawable.ic_menu_channels_b_s2,
                R.drawable.ic_menu_channels_b_s3, R.drawable.ic_menu_channels_b_s4,
                R.drawable.ic_menu_channels_b_s5, R.drawable.ic_menu_channels_b_s6,
                R.drawable.ic_menu_channels_b_s7, R.drawable.ic_menu_channels_b_s8,
                R.drawable.ic_menu_channels_b_s9};
        int[] clIconIds = new int[]{R.drawable.ic_menu_channels_cl_s1, R.drawable.ic_menu_channels_cl_s2,
                R.drawable.ic_menu_channels_cl_s3, R.drawable.ic_menu_channels_cl_s4,
                R.drawable.ic_menu_channels_cl_s5, R.drawable.ic_menu_channels_cl_s6,
                R.drawable.ic_menu_channels_cl_s7, R.drawable.ic_menu_channels_cl_s8,
                R.drawable.ic_menu_channels_cl_s9};
        int[] uIconIds = new int[]{R.drawable.ic_menu_channels_u_s1, R.drawable.ic_menu_channels_u_s2,
                R.drawable.ic_menu_channels_u_s3, R.drawable.ic_menu_channels_u_s4,
                R.drawable.ic_menu_channels_u_s5, R.drawable.ic_menu_channels_u_s6,
                R.drawable.ic_menu_channels_u_s7, R.drawable.ic_menu_channels_u_s8,
                R.drawable.ic_menu_channels_u_s9};

        // The three trailing strings go to SourceDatabase.query along with the configured table,
        // columns and selection. Rows are handled in cursor order, and that order sets the icon
        // numbering.
        Cursor cursor = SourceDatabase.query(db, AppConfig.getTableName(), AppConfig.getColumns(), AppConfig.getSelection(),
                "PB", "PO", "P");
        ArrayList<ChannelGroup> result = new ArrayList<>();
        ChannelGroup item;
        // On an empty cursor the loop does not run, and an empty list is posted.
        cursor.moveToFirst();
        // Each counter is both the number of icons already handed out for its type and the index
        // of the next one.
        int countB = 0;
        int countCL = 0;
        int countU = 0;
        while (!cursor.isAfterLast()) {
            int iconId = 0;
            long sourceId = cursor.getLong(cursor.getColumnIndex("id_source"));
            boolean hasUrls = false;
            // The lookup is keyed by the source id as a string. A null or empty result means no
            // info icon.
            ArrayList<Channel2> channels = ChannelListLiveData2.getInstance().getChannelsBySource(String.valueOf(sourceId));
            if (channels != null && !channels.isEmpty()) {
                for (Channel2 channel : channels) {
                    // Stops at the first channel that has any audio language, subtitle language or
                    // video tag.
                    if (!channel.getAudioLangs().isEmpty() || !channel.getSubtitleLangs().isEmpty() || !channel.getVideoTags().isEmpty()) {
                        hasUrls = true;
                        break;
                    }
                }
            }


            // ic_more appears only when at least one looked-up channel has groups, classes or
            // #EXTGRP groups to expand. 0 means the group shows no info icon.
            int infoIconId = hasUrls? R.drawable.ic_more : 0;

            // each source type has its own set of numbered icons
            String strType = cursor.getString(cursor.getColumnIndex("type"));
            // PB uses the b table and PO uses the cl table. Every other type, P included, uses the
            // u table.
            if (strType.equals("PB")) {
                // For example, the third PB row sees countB 2, gets bIconIds[2] and leaves countB
                // at 3.
                if (9 > countB) {
                    iconId = bIconIds[countB];
                    countB++;
                }
            } else if (strType.equals("PO")) {
                if (9 > countCL) {
                    iconId = clIconIds[countCL];
                    countCL++;
                }
            } else {
                if (9 > countU) {
                    iconId = uIconIds[countU];
                    countU++;
                }
            }
            // id_source is read again here and gives the same value as sourceId above.
            item = new ChannelGroup(
                    cursor.getLong(cursor.getColumnIndex("id_source")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    strType,
                    iconId,
                    infoIconId);
            // Priority is stored on the group only. The list keeps cursor order and is not sorted
            // by it.
            item.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
            result.add(item);
            cursor.moveToNext();
        }
        // Only the cursor is closed here; the database from SourceDatabase is left open.
        cursor.close();
        this.postValue(result);
    }
}
