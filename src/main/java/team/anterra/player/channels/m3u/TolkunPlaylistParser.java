/*
 * Turns a JSON playlist text into Channel objects, one per entry in each group's channels array,
 * each carrying its group's name and a single route built from its url. Numbers run in one
 * sequence across all groups, and catch-up settings come from the source, not from the JSON.
 */
package team.anterra.player.channels.m3u;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import team.anterra.player.DbSource;
import team.anterra.player.channels.model.Channel;
import team.anterra.player.channels.model.ChannelEntry;
import team.anterra.player.epg.CatchupType;

/**
 * Parses a JSON playlist {"groups":[{"name":…,"channels":[{"name":…,"url":…,"logo":…}]}]}. Its
 * streams take the source's catch-up switch with the TOLKUN archive scheme.
 */
public class TolkunPlaylistParser extends BasePlaylistParser {
    public TolkunPlaylistParser(DbSource source) {
        super(source, null);
    }

    @Override
    public ArrayList<Channel> parse(Context context, String text, Integer maxId, boolean playlistSettings) {
        ArrayList<Channel> channels = new ArrayList<>();
        try {
            // Shared by all groups: two groups of 2 and 3 channels get numbers 1, 2, then 3, 4, 5.
            int order = 1;
            for (JsonElement group : new JsonParser().parse(text).getAsJsonObject().getAsJsonArray("groups")) {
                String groupName = getString(group.getAsJsonObject(), "name");
                if (!group.getAsJsonObject().has("channels")) continue;
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("channels")) {
                    JsonObject json = item.getAsJsonObject();
                    // maxId becomes the key prefix of every channel, so all channels of this run
                    // share it.
                    Channel channel = new Channel(source.id, maxId.toString());
                    channel.setName(getString(json, "name"));
                    channel.setLogo(getString(json, "logo"));
                    channel.setGroup(groupName);
                    channel.setNumber(String.valueOf(order++));
                    ChannelEntry entry = new ChannelEntry(getString(json, "url"));
                    if (source.catchupSourceEnable) {
                        entry.setReplay(source.catchupEnable);
                        entry.setCatchupType(CatchupType.TOLKUN.name());
                        // A catch-up time stored on the source wins; otherwise the TOLKUN scheme's
                        // default depth is used.
                        entry.setCatchupTime(source.hasCatchup() ? source.getCatchupTime() : CatchupType.TOLKUN.getDefaultRuleTime());
                    }
                    channel.addEntry(entry);
                    channels.add(channel);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return channels;
    }

    private static String getString(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
