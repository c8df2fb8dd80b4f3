package team.anterra.player.store.analytics;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * The app's own analytics: records which sections have shown content since the caches were last
 * reset. The main menu offers a section only once it is recorded; null means nothing is recorded
 * yet.
 */
public class Analytics2 {
    private static Analytics2 instance;
    private final MutableLiveData<ArrayList<AnalyticsEvent>> events = new MutableLiveData<>();
    private final ArrayList<AnalyticsEvent> recorded = new ArrayList<>();

    public static synchronized Analytics2 getInstance() {
        if (instance == null) {
            instance = new Analytics2();
        }
        return instance;
    }

    public static LiveData<ArrayList<AnalyticsEvent>> getEvents() {
        return getInstance().events;
    }

    public synchronized void track(AnalyticsEvent event) {
        if (!recorded.contains(event)) {
            recorded.add(event);
            events.postValue(new ArrayList<>(recorded));
        }
    }

    public synchronized void resetEvent(AnalyticsEvent event) {
        if (recorded.remove(event)) {
            events.postValue(new ArrayList<>(recorded));
        }
    }

    public synchronized void flush() {
        recorded.clear();
        events.postValue(new ArrayList<>(recorded));
    }
}
