/*
 * Holds one EventsLiveData for the whole process, created on first request; synchronization keeps
 * concurrent first calls from creating two.
 */
package team.anterra.player.events;

import android.arch.lifecycle.MutableLiveData;

/**
 * Process-wide LiveData of the latest event source.
 */
public class EventsLiveData extends MutableLiveData<EventSource> {
    private static EventsLiveData instance;

    public static synchronized EventsLiveData getInstance() {
        if (instance == null) {
            instance = new EventsLiveData();
        }
        return instance;
    }
}
