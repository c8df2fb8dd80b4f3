package team.anterra.player.movie;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import team.anterra.player.DbSource;
import team.anterra.player.SourceDatabase;
import team.anterra.player.movie.card.MovieSource;

/**
 * Process-wide LiveData of the loaded movie sources, keyed by source id. MovieWork and the cache
 * load register each source; the settings screens tell it about edits.
 */
public class MovieRepository extends MutableLiveData<HashMap<Long, MovieSource>> {
    private static MovieRepository instance;
    private final Context context;
    private final HashMap<Long, MovieSource> sources = new HashMap<>();

    private MovieRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MovieRepository getInstance(Context context) {
        if (instance == null) {
            instance = new MovieRepository(context);
        }
        return instance;
    }

    /**
     * Sources in the order of their rows' priority, then of the source's own order.
     */
    public static ArrayList<MovieSource> getSortedSources(Context context, HashMap<Long, MovieSource> map) {
        ArrayList<MovieSource> result = new ArrayList<>(map.values());
        Collections.sort(result, (a, b) -> a.owner.priority != b.owner.priority
                ? Integer.compare(a.owner.priority, b.owner.priority) : Integer.compare(a.order, b.order));
        return result;
    }

    public static void clearCache(Context context) {
        MovieRepository repository = getInstance(context);
        synchronized (repository) {
            repository.sources.clear();
            repository.publish();
        }
    }

    public synchronized void register(DbSource owner, MovieSource source) {
        source.owner = owner;
        sources.put(owner.id, source);
        publish();
    }

    public synchronized void onSourceRemoved(long sourceId) {
        sources.remove(sourceId);
        publish();
    }

    /**
     * An edited source is dropped and, while enabled, loaded again.
     */
    public void onSourceUpdated(long sourceId) {
        onSourceRemoved(sourceId);
        DbSource source = DbSource.loadSource(context, sourceId);
        if (source != null && source.enabled) {
            source.syncMovies();
        }
    }

    /**
     * An enabled source shows its cached movies at once, or is loaded when it has none.
     */
    public void setSourceEnabled(long sourceId, boolean enabled) {
        onSourceRemoved(sourceId);
        DbSource source = DbSource.loadSource(context, sourceId);
        if (enabled && source != null && !source.loadMoviesCache(context)) {
            source.syncMovies();
        }
    }

    /**
     * Loads every enabled movie source again.
     */
    public void refresh() {
        for (long id : SourceDatabase.getSourceIdsByType(context, "F", "FO")) {
            DbSource source = DbSource.loadSource(context, id);
            if (source != null) {
                source.syncMovies();
            }
        }
    }

    private void publish() {
        postValue(new HashMap<>(sources));
    }
}
