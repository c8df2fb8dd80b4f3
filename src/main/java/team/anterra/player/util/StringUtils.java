package team.anterra.player.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import team.anterra.player.FileStorage;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The parts run together; null parts count as empty.
     */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The non-empty parts, separated.
     */
    public static String join(String separator, String[] parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (TextUtils.isEmpty(part)) continue;
                if (sb.length() > 0) sb.append(separator);
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static String join(long[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * "first<inLine>second" for each pair, one pair per newLine. The values are appended as
     * objects: DeviceInfo.getAboutInfoList holds an Integer among them.
     */
    public static String joinPairs(ArrayList<Pair<String, String>> pairs, String inLine, String newLine) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> pair : pairs) {
            if (sb.length() > 0) sb.append(newLine);
            sb.append(pair.first).append(inLine).append((Object) pair.second);
        }
        return sb.toString();
    }

    /**
     * Never null; trimmed.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String repeat(String text, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(text);
        return sb.toString();
    }

    /**
     * The text between the first start and the next end after it; null when either is missing.
     */
    public static String extractBetween(String text, String start, String end) {
        if (text == null) return null;
        int from = text.indexOf(start);
        if (from < 0) return null;
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? null : text.substring(from, to);
    }

    public static ArrayList<String> removeDuplicates(ArrayList<String> values) {
        ArrayList<String> result = new ArrayList<>();
        for (String value : values) {
            if (!result.contains(value)) result.add(value);
        }
        return result;
    }

    /**
     * A colour like "#ff0000" or "red"; the default when it does not parse.
     */
    public static int parseColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public static String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String units = "KMGTPE";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), units.charAt(exp - 1));
    }

    /**
     * The part after the last dot of the name, "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The URL's last path segment, query cut off, with only letters, digits, '.', '-' and '_'.
     */
    public static String sanitizeFileName(String url) {
        if (url == null) return "";
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String getCountryName(String countryCode) {
        return new Locale("", countryCode == null ? "" : countryCode).getDisplayCountry();
    }

    public static String[] getStrings(Context context, int[] resIds) {
        String[] result = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) result[i] = context.getString(resIds[i]);
        return result;
    }

    /**
     * The text of a local file; null when it can't be read.
     */
    public static String readText(String path) {
        return path == null ? null : FileStorage.readText(new File(path));
    }
}
