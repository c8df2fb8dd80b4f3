/*
 * Formats timestamps for display and does small time arithmetic. Date and time formatting goes
 * through formatDate, which builds a new SimpleDateFormat per call with ApplicationBase's locale
 * and time zone; only formatUtcDateTime uses UTC instead. The weekday helpers pass their result
 * through CapsUtils.maybeUpperCaseText. truncateToHour clears fields on a Calendar in the device's
 * default zone.
 */
package team.anterra.player.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;

public class TimeUtils {
    /**
     * Clearing these fields keeps only the hour, so 10:47:12.345 becomes 10:00:00.000.
     */
    static final int[] TIME_FIELDS = new int[] {
            Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};

    public static String formatDate(long timetick, String format) {
        final ApplicationBase application = ApplicationBase.getInstance();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, application.getLocale());
        simpleDateFormat.setTimeZone(application.getTimeZone(application.getApplicationContext()));
        return simpleDateFormat.format(timetick);
    }

    public static String formatTime(long timetick) {
        return formatDate(timetick, "HH:mm");
    }

    public static String formatDateTime(long timetick) {
        return formatDate(timetick, "dd.MM.yyyy HH:mm");
    }

    public static long truncateToHour(long timestamp) {
        // Works in Calendar.getInstance()'s default time zone, which may differ from the app zone
        // used by formatDate.
        return clearFields(timestamp, TIME_FIELDS);
    }

    public static String formatUtcDateTime(long timetick) {
        SimpleDateFormat utcDateFormat =
                new SimpleDateFormat("dd.MM.yyyy HH:mm", ApplicationBase.getInstance().getLocale());
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcDateFormat.format(timetick);
    }

    public static String formatGmtOffset(long offset) {
        long hours = TimeUnit.MILLISECONDS.toHours(offset);
        // toHours truncates toward zero. So 19800000 ms gives hours 5 and minutes 330 - 300 = 30,
        // printed as (GMT+5:30). -12600000 ms gives hours -3 and minutes |-210 + 180| = 30,
        // printed as (GMT-3:30), where the minus sign comes from the hours value itself.
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(offset)
                - TimeUnit.HOURS.toMinutes(hours));

        return hours > 0 ? String.format("(GMT+%d:%02d)", hours, minutes)
                : String.format("(GMT%d:%02d)", hours, minutes);

    }

    /**
     * Integer division truncates, so 119999 ms gives 1 minute.
     */
    public static Long toMinutes(long milliseconds) {
        return milliseconds / 60000;
    }

    public static Long toSeconds(long milliseconds) {
        return milliseconds / 1000;
    }

    public static String formatWeekdayDateWithSeparator(long timetick, String separator) {
        final Context appContext = ApplicationBase.getAppContext();
        try {
            // Abbreviations are cut to two and three characters. A shorter abbreviation makes
            // substring throw, and the code below then repeats the formatting without cutting. For
            // example, Monday 5 January in an English locale gives Mo • 05 Jan, upper-cased when
            // the preference is on.
            final String week = formatDate(timetick, "EE").substring(0, 2);
            final String day = formatDate(timetick, "dd");
            final String month = formatDate(timetick, "MMM").substring(0, 3);
            final String result = ((StringUtils.capitalize(week)) +
                    separator) +
                    day +
                    " " +
                    month;
            return CapsUtils.maybeUpperCaseText(appContext, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String week = formatDate(timetick, "EE");
        final String day = formatDate(timetick, "dd");
        final String month = formatDate(timetick, "MMM");
        final String result = ((StringUtils.capitalize(week)) +
                separator) +
                day +
                " " +
                month;
        return CapsUtils.maybeUpperCaseText(appContext, result);
    }

    public static String formatWeekdayDate(long timetick) {
        return formatWeekdayDateWithSeparator(timetick, " • ");
    }

    public static String formatDateRange(long startDate, long endDate) {
        // The result looks like Mo • 05 Jan • 10:00 - 11:30, with both times in the app time zone.
        return formatWeekdayDate(startDate)
                .concat(" • ")
                .concat(formatTime(startDate))
                .concat(" - ")
                .concat(formatTime(endDate));
    }

    public static Calendar newCalendar() {
        return Calendar.getInstance();
    }

    public static long clearFields(long timestamp, int[] fields) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(timestamp);
        for (int field : fields) {
            calendar.clear(field);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Takes seconds, not milliseconds. Example: 3725 gives hours 1 and minutes 125/60 rounded up
     * to 3, so "01:03".
     */
    public static String formatDuration(Long duration) {
        // Adding 59 before dividing rounds partial minutes up, so 1 second gives 00:01 and 0 gives
        // 00:00. A null duration throws on unboxing.
        long totalMinutes = (duration + 59) / 60;
        int hours = (int) (totalMinutes / 60);
        int minutes = (int) (totalMinutes % 60);
        return String.format("%02d:%02d", hours, minutes);
    }

    public static String formatTimeRange(long start, long end) {
        return formatTime(start).concat(" - ").concat(formatTime(end));
    }

    /**
     * Takes milliseconds, unlike formatDuration, so 3725000 gives 01:02:05. Hours are not wrapped,
     * so 100 hours prints 100:00:00.
     */
    public static String formatHms(Long curuntPos) {
        return String.format("%02d:%02d:%02d",
            curuntPos/3600000,
            (curuntPos/60000)%60,
            (curuntPos/1000)%60);
    }
}
