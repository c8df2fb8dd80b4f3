package team.anterra.player.drawing;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The image URLs requested for guided actions, each with the ids of the actions that show it, so
 * that one download serves every action with the same URL.
 */
public class ImageRequestRegistry extends LinkedHashMap<String, LinkedHashSet<Long>> {

    public void register(String url, long actionId) {
        LinkedHashSet<Long> ids = get(url);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            put(url, ids);
        }
        ids.add(actionId);
    }

    public LinkedHashSet<Long> getActionIds(String url) {
        return get(url);
    }

    public String getUrl(long actionId) {
        for (Map.Entry<String, LinkedHashSet<Long>> entry : entrySet()) {
            if (entry.getValue().contains(actionId))
                return entry.getKey();
        }
        return null;
    }
}
