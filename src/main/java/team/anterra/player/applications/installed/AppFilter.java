package team.anterra.player.applications.installed;

import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import team.anterra.player.DbSource;
import team.anterra.player.SourceDatabase;
import team.anterra.player.applications.recommended.AppSource;

/**
 * Process-wide LiveData of the loaded recommended-app sources, keyed by source id. Each load hands
 * its AppSource in through a registered AppGroupsLiveData.
 */
public class AppFilter extends MediatorLiveData<HashMap<Long, AppSource>> {
    private static AppFilter instance;
    private final Context context;
    private final HashMap<Long, AppSource> sources = new HashMap<>();
    private final HashMap<Long, AppGroupsLiveData> groups = new HashMap<>();

    private AppFilter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppFilter getInstance(Context context) {
        if (instance == null) {
            instance = new AppFilter(context);
        }
        return instance;
    }

    /**
     * Sources in the order of their rows' priority, which parseSource keeps in period.
     */
    public static ArrayList<AppSource> getSortedSources(Context context, HashMap<Long, AppSource> map) {
        ArrayList<AppSource> result = new ArrayList<>(map.values());
        Collections.sort(result, (a, b) -> Integer.compare(a.period, b.period));
        return result;
    }

    public static void reset(Context context) {
        AppFilter filter = getInstance(context);
        synchronized (filter) {
            for (Long id : new ArrayList<>(filter.sources.keySet())) {
                filter.removeSource((long) id);
            }
        }
    }

    /**
     * The group is recorded under its source id at once, so removeSource finds it even before
     * anything observes this; the group registered before for that id is let go, and the source's
     * value replaces the entry of its id. Sources are added on the main thread, as LiveData requires.
     */
    public void register(long sourceId, AppGroupsLiveData group) {
        AppGroupsLiveData previous;
        synchronized (this) {
            previous = groups.put(sourceId, group);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (previous != null && previous != group) removeSource(previous);
            addSource(group, appSource -> {
                if (appSource == null) return;
                synchronized (this) {
                    sources.put(appSource.id, appSource);
                    publish();
                }
            });
        });
    }

    public synchronized void removeSource(long sourceId) {
        AppGroupsLiveData group = groups.remove(sourceId);
        if (group != null) {
            new Handler(Looper.getMainLooper()).post(() -> removeSource(group));
        }
        sources.remove(sourceId);
        publish();
    }

    /**
     * An edited source is dropped and, while enabled, loaded again.
     */
    public void updateSource(long sourceId) {
        removeSource(sourceId);
        DbSource source = DbSource.loadSource(context, sourceId);
        if (source != null && source.enabled) {
            source.syncAppRecommended();
        }
    }

    /**
     * An enabled source shows its cached apps at once, or is loaded when it has none.
     */
    public void setSourceEnabled(long sourceId, boolean enabled) {
        removeSource(sourceId);
        DbSource source = DbSource.loadSource(context, sourceId);
        if (enabled && source != null && !source.loadAppCache(context)) {
            source.syncAppRecommended();
        }
    }

    /**
     * Loads every enabled app source again.
     */
    public void refresh() {
        for (long id : SourceDatabase.getSourceIdsByType(context, "AO", "AU")) {
            DbSource source = DbSource.loadSource(context, id);
            if (source != null) {
                source.syncAppRecommended();
            }
        }
    }

    synchronized void publish() {
        postValue(new HashMap<>(sources));
    }
}
