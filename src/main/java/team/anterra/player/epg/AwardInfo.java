/*
 * Maps award names to icons and inflates one small view per award, showing the icon and a number.
 * EpgProgram.buildRatingView looks each award key up with findByName, and when a match is found it
 * calls buildView on the result.
 */
package team.anterra.player.epg;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halva.android.stb.tvplayerplus.release.R;

public class AwardInfo {
    /**
     * Fixed lookup table that findByName searches in array order. Every entry has an empty alias
     * array, so today only the exact name matches, ignoring case. Only one entry uses a different
     * icon from the rest.
     */
    private static AwardInfo[] knownAwards = {new AwardInfo("MTV Movie Awards", new String[]{}, R.drawable.ic_award_default), new AwardInfo("MTV Russia Movie Awards", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Британская академия", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Оскар", new String[]{}, R.drawable.ic_award_oscar), new AwardInfo("Эмми", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Берлинский кинофестиваль", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Ника", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Кинотавр", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Золотой глобус", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Премия Гильдии актеров", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Жорж", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Золотой орёл", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Сатурн", new String[]{}, R.drawable.ic_award_default), new AwardInfo("Сезар", new String[]{}, R.drawable.ic_award_default)};
    String[] aliases;
    String name;
    int iconRes;

    public AwardInfo(String name, String[] aliases, int iconRes) {
        this.name = name;
        this.aliases = aliases;
        this.iconRes = iconRes;
    }

    /**
     * Inflates a fresh unattached view and sets the icon drawable from iconRes. The passed text
     * goes into the number field.
     */
    public View buildView(Context context, String v) {
        View view = LayoutInflater.from(context).inflate(R.layout.part_award, null);
        ImageView imageView = view.findViewById(androidx.work.R.id.icon);
        imageView.setImageDrawable(AppCompatResources.getDrawable(context, iconRes));
        ((TextView) view.findViewById(R.id.award_number)).setText(v);
        return view;
    }

    /**
     * Checks each award's name, then its aliases, ignoring case, and returns the first hit.
     * Unknown keys yield null, and callers must skip those.
     */
    public static AwardInfo findByName(String key) {
        for (AwardInfo info : knownAwards) {
            if (info.name.equalsIgnoreCase(key)) {
                return info;
            }
            String[] aliases = info.aliases;
            for (String str : aliases) {
                if (str.equalsIgnoreCase(key)) {
                    return info;
                }
            }
        }
        return null;
    }
}
