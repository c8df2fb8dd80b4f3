/*
 * Keeps the recently played channels as LiveData and saves them through AppPreferences. getValue
 * does not return the stored LiveData value: it rebuilds the list each time from
 * ChannelListLiveData2.getChannelsFromSettings. addChannel starts from that list, removes entries
 * for the same channel, trims it to the configured count and puts the new channel first. It then
 * posts the result to observers and saves it. The constructor publishes the saved list only when
 * preferences already hold entries.
 */
package team.anterra.player.channels.controllers;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.AppPreferences;
import team.anterra.player.util.UrlUtils;

public class RecentChannels extends MutableLiveData<ArrayList<Channel2>> {

    private static RecentChannels instance;

    /**
     * Lazily creates the single instance. It uses the application context, so no caller context is
     * kept.
     */
    public static RecentChannels getInstance() {
        if (instance == null)
            instance = new RecentChannels();
        return instance;
    }

    /**
     * setValue may only be called on the main thread, so other threads use postValue for the
     * initial list.
     */
    private RecentChannels() {
        Context context = ApplicationBase.getAppContext();
        ArrayList<String> sources = AppPreferences.getLastChannels(context);
        ChannelListLiveData2 channels = ChannelListLiveData2.getInstance();
        if (!sources.isEmpty()) {
            if (UrlUtils.isMainThread()) {
                this.setValue(channels.getChannelsFromSettings());
            } else {
                this.postValue(channels.getChannelsFromSettings());
            }
        }
    }

    /**
     * Observers receive what addChannel posts, while this method returns a fresh list from
     * ChannelListLiveData2, which may be null.
     */
    @Nullable
    @Override
    public ArrayList<Channel2> getValue() {
        return ChannelListLiveData2.getInstance().getChannelsFromSettings();
    }

    /**
     * Synchronized so two adds cannot interleave their read, trim and save. A null item is
     * ignored.
     */
    public synchronized void addChannel(Channel2 newItem) {
        if (newItem != null) {
            Context context = ApplicationBase.getAppContext();
            ArrayList<Channel2> current = getValue();
            if (current != null) {
                // Changes go to a copy, so the list returned by getValue is never modified.
                ArrayList<Channel2> list = new ArrayList<>(current);
                int maxCount = AppPreferences.getCountLastChannels(context);
                // Removes the first element that equals newItem by Channel2.equals.
                list.remove(newItem);
                // drop earlier entries that refer to the same channel
                for (Channel2 channel : current) {
                    // An entry is dropped when both keys are non-empty, they match ignoring case,
                    // and either the tvg name or the tvg id also matches ignoring case. Iterating
                    // over current while removing from the copy avoids a concurrent modification.
                    if (channel != null && !TextUtils.isEmpty(channel.getKey()) && !TextUtils.isEmpty(newItem.getKey()) &&
                            newItem.getKey().equalsIgnoreCase(channel.getKey())
                            && (newItem.getTvgName().equalsIgnoreCase(channel.getTvgName()) || newItem.getTvgId().equalsIgnoreCase(channel.getTvgId()))
                    ) {
                        list.remove(channel);
                    }
                }
                // A count of zero or less clears the history, and the new channel is not kept
                // either.
                if (maxCount > 0) {
                    // A full list loses its last, oldest entries before the insert, so the size
                    // stays at maxCount. For example, with maxCount 5 and 5 entries, index 4 is
                    // removed and the new item goes to index 0.
                    while (list.size() >= maxCount) {
                        list.remove(list.size() - 1);
                    }
                    list.add(0, newItem);
                    this.postValue(list);
                    AppPreferences.setLastChannels(context, list);
                } else {
                    this.postValue(new ArrayList<>());
                    AppPreferences.setLastChannels(context, new ArrayList<Channel2>());
                }
            } else {
                // With no current list, the new channel is stored alone, whatever the configured
                // count.
                ArrayList<Channel2> list = new ArrayList<>();
                list.add(newItem);
                this.postValue(list);
                AppPreferences.setLastChannels(context, list);
            }
        }
    }
}
