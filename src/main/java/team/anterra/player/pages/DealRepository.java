package team.anterra.player.pages;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import team.anterra.player.DbSource;
import team.anterra.player.SourceDatabase;
import team.anterra.player.pages.parser.PageData;

/**
 * Process-wide LiveData of the loaded page sources, keyed by source id. PageWork and the cache
 * load register each source; the settings screens tell it about edits.
 */
public class DealRepository extends MutableLiveData<HashMap<Long, PageData>> {
    private static DealRepository instance;
    private final Context context;
    private final HashMap<Long, PageData> sources = new HashMap<>();

    private DealRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DealRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DealRepository(context);
        }
        return instance;
    }

    /**
     * Sources in the order of their rows' priority.
     */
    public static ArrayList<PageData> getSortedSources(Context context, HashMap<Long, PageData> map) {
        ArrayList<PageData> result = new ArrayList<>(map.values());
        Collections.sort(result, (a, b) -> Integer.compare(a.source.priority, b.source.priority));
        return result;
    }

    public static void clearCache(Context context) {
        DealRepository repository = getInstance(context);
        synchronized (repository) {
            repository.sources.clear();
            repository.publish();
        }
    }

    public synchronized void register(DbSource source, PageData pageData) {
        pageData.source = source;
        sources.put(source.id, pageData);
        publish();
    }

    public synchronized void onSourceDeleted(long sourceId) {
        sources.remove(sourceId);
        publish();
    }

    /**
     * A saved source is dropped and, while enabled, loaded again.
     */
    public void onSourceSaved(long sourceId) {
        onSourceDeleted(sourceId);
        DbSource source = DbSource.loadSource(context, sourceId);
        if (source != null && source.enabled) {
            source.syncPages();
        }
    }

    /**
     * An enabled source shows its cached pages at once, or is loaded when it has none.
     */
    public void onSourceToggled(long sourceId, boolean enabled) {
        onSourceDeleted(sourceId);
        DbSource source = DbSource.loadSource(context, sourceId);
        if (enabled && source != null && !source.loadPagesCache(context)) {
            source.syncPages();
        }
    }

    /**
     * Loads every enabled page source again.
     */
    public void refresh() {
        for (long id : SourceDatabase.getSourceIdsByType(context, "D", "DO")) {
            DbSource source = DbSource.loadSource(context, id);
            if (source != null) {
                source.syncPages();
            }
        }
    }

    private void publish() {
        postValue(new HashMap<>(sources));
    }
}
