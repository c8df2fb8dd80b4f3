package team.anterra.player.movie.card;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;

/**
 * One award of a movie card ("movie-award_*" keys of "movie-card_awards"): the award's name, which
 * picks its icon, and the label shown beside it.
 */
public class MovieAward implements Serializable {
    public String name;
    public String label;

    public static MovieAward parse(Context context, JSONObject json) {
        MovieAward award = new MovieAward();
        String langCode = DeviceInfo.getLanguage(context);
        award.name = JsonFieldReader.getString(json, "movie-award_name", null);
        award.label = JsonFieldReader.getLocalizedString(json, "movie-award_label", langCode, null);
        return award;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(name);
    }
}
