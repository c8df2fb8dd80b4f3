package team.anterra.player.drawing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One region's age rating system: its code, name, the limits it knows and, for each, a label
 * and/or an image. Labels of word-like systems (wordLabels) are found in a text only as whole
 * words, so that "R" is not read out of any word with an R in it.
 */
public class AgeRule {
    public final String code;
    public final int nameRes;
    private final boolean wordLabels;
    private final AgeLimit[] limits;
    private final String[] labels;
    private final int[] imageRes;

    public AgeRule(String code, boolean wordLabels, int nameRes, AgeLimit[] limits, String[] labels, int[] imageRes) {
        this.code = code;
        this.wordLabels = wordLabels;
        this.nameRes = nameRes;
        this.limits = limits;
        this.labels = labels;
        this.imageRes = imageRes;
    }

    private int indexOf(AgeLimit limit) {
        for (int i = 0; i < limits.length; i++)
            if (limits[i] == limit)
                return i;
        return -1;
    }

    /**
     * Null when this system has no image for the limit.
     */
    public Integer getImageRes(AgeLimit limit) {
        int i = indexOf(limit);
        return imageRes != null && i >= 0 && i < imageRes.length ? imageRes[i] : null;
    }

    /**
     * Null when this system has no label for the limit.
     */
    public String getText(AgeLimit limit) {
        int i = indexOf(limit);
        return labels != null && i >= 0 && i < labels.length ? labels[i] : null;
    }

    /**
     * The limit whose label the text is, ignoring case and surrounding blanks; null if none.
     */
    public AgeLimit detect(String text) {
        if (text == null || labels == null)
            return null;
        String s = text.trim();
        for (int i = 0; i < labels.length && i < limits.length; i++)
            if (labels[i].equalsIgnoreCase(s))
                return limits[i];
        return null;
    }

    /**
     * The limit of the first label (in this system's order) found in the text; null if none.
     */
    public AgeLimit detectFromText(String text) {
        if (text == null || labels == null)
            return null;
        for (int i = 0; i < labels.length && i < limits.length; i++) {
            if (wordLabels) {
                Matcher m = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(labels[i]) + "(?![\\p{L}\\p{N}])",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
                if (m.find())
                    return limits[i];
            } else if (text.contains(labels[i])) {
                return limits[i];
            }
        }
        return null;
    }
}
