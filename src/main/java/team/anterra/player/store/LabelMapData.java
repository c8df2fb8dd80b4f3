/*
 * Holds one shared live map from slot number to label text. Each setLabel call copies the latest
 * map, or starts a map with slots 0, 1 and 2 when there is none, then replaces one slot and posts
 * the copy to observers.
 */
package team.anterra.player.store;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;

import team.halva.android.stb.tvplayerplus.release.R;

public class LabelMapData extends MutableLiveData<HashMap<Integer, String>> {
    private static LabelMapData instance;
    private HashMap<Integer, String> latest;

    public static LabelMapData getInstance() {
        if (instance == null)
            instance = new LabelMapData();
        return instance;
    }

    public synchronized void setLabel(int i, String label) {
        // The map this object last built is read before getValue because postValue delivers later,
        // so two quick calls would otherwise both start from the older value.
        HashMap<Integer, String> v = latest != null ? latest : getValue();
        if (v == null)
            v = new HashMap<Integer, String>() {{
                put(0, String.valueOf(R.drawable.ic_empty));
                put(1, "");
                put(2, "");
            }};
        else
            v = new HashMap<Integer, String>(v);
        v.remove(i);
        v.put(i, label);
        latest = v;
        // A fresh copy of the map is posted each time. postValue lets this run from any
        // thread.
        postValue(v);
    }
}
