package team.anterra.player.epg;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain (language, text) pairs of one multidata field type, for EpgDatabase.buildLocalizedValues.
 */
public class LocalizedTexts {
    public List<Pair<String, String>> items = new ArrayList<>();
    public int fieldType;
}
