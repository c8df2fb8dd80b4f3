package team.anterra.player.works.loader;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashSet;

import team.anterra.player.util.UrlUtils;

/**
 * The keys of the loaders (source works) running now, as LiveData: a work starts its key when it
 * begins and finishes it when it ends, and screens show a loading state while the set is not
 * empty.
 */
public class LoaderRegistry extends MutableLiveData<HashSet<String>> {
    private static LoaderRegistry instance;
    private final HashSet<String> keys = new HashSet<>();

    public static synchronized LoaderRegistry getInstance() {
        if (instance == null) {
            instance = new LoaderRegistry();
            instance.publish();
        }
        return instance;
    }

    public void start(String key) {
        synchronized (keys) {
            keys.add(key);
        }
        publish();
    }

    public void finish(String key) {
        synchronized (keys) {
            keys.remove(key);
        }
        publish();
    }

    public void clear() {
        synchronized (keys) {
            keys.clear();
        }
        publish();
    }

    /**
     * True while a key starting with the prefix is running.
     */
    public boolean isRunning(String prefix) {
        synchronized (keys) {
            for (String key : keys) {
                if (key.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * null (after a reset) also forgets the running keys.
     */
    @Override
    public void setValue(HashSet<String> value) {
        if (value == null) {
            synchronized (keys) {
                keys.clear();
            }
        }
        super.setValue(value);
    }

    private void publish() {
        HashSet<String> copy;
        synchronized (keys) {
            copy = new HashSet<>(keys);
        }
        if (UrlUtils.isMainThread()) {
            setValue(copy);
        } else {
            postValue(copy);
        }
    }
}
