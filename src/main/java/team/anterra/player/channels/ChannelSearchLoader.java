package team.anterra.player.channels;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;

/**
 * Finds the enabled channels whose name holds the query, ignoring case. The result is an
 * ArrayList of Channel2, typed Object for the search screen's shared loader callbacks, or null
 * when nothing matched (the search screen then shows not-found instead of an empty row).
 */
public class ChannelSearchLoader extends AsyncTaskLoader<Object> {
    private String query;

    public ChannelSearchLoader(Context context) {
        super(context);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public Object loadInBackground() {
        ArrayList<Channel2> found = new ArrayList<>();
        if (TextUtils.isEmpty(query)) return found;
        String needle = query.toLowerCase(Locale.getDefault());
        for (Channel2 channel : ChannelListLiveData2.getInstance().getEnabledChannels()) {
            if (channel.getName() != null && channel.getName().toLowerCase(Locale.getDefault()).contains(needle)) {
                found.add(channel);
            }
        }
        return found.isEmpty() ? null : found;
    }
}
