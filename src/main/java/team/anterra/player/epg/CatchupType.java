/*
 * Maps a catch-up type string stored per channel to an enum constant, and turns a channel's stream
 * URL plus a start and end time into an archive playback URL. getInstance resolves strings and
 * skips types excluded by AppConfig, and unknown, empty or excluded values resolve to NO. buildUrl
 * then picks a path: the fixed-rule types fill their built-in template, DEFAULT and CUSTOM fill
 * the channel's own template, one type builds its URL from the host part of the stream URL, and NO
 * returns the stream URL unchanged. Display labels come from sNames by ordinal, so that array must
 * follow the declaration order of the constants.
 */
package team.anterra.player.epg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.channels.model.ChannelEntry;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.TimeUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public enum CatchupType {
    DEFAULT, CUSTOM,
    SHIFT_1, SHIFT_2, SHIFT_3, SHIFT_4,
    OFFSET_SEC, OFFSET_MIN,
    X_STREAM,
    NIMBLE, NIMBLE_DURATION,
    TELEBREEZE, WOWZA, STALKER,
    FLUSSONIC,
    FLUSSONIC_TS, FLUSSONIC_HLS,
    TOLKUN,
    NO;


    /**
     * Entry i is the label for the constant with ordinal i. getName replaces the first and last
     * entries with localized strings, so only the middle entries are shown as written.
     */
    private static String[] sNames = {"Default", "Custom", "Shift 1", "Shift 2", "Shift 3", "Shift 4", "Offset Sec", "Offset Min", "X-Stream", "Nimble", "Nimble Duration", "Telebreeze", "Wowza", "Stalker", "(TEMP) Flussonic", "Flussonic TS", "Flussonic HLS", "Tolkun", "No"};
    /**
     * Lowercased excluded type names. The first isExclude call fills it lazily and later calls
     * reuse it, so later changes to the configured list are not seen.
     */
    private static HashSet<String> sExcludeCatchupType;

    /**
     * Placeholders for the two pieces getUrlParts splits a URL into. The STREAM pair is filled
     * from the channel's stream URL and the CATCHUP pair from its catch-up URL.
     */
    final static String TEMPLATE_STREAM_URL_PART_BASE = "{stream-url-part-base}";
    final static String TEMPLATE_STREAM_URL_PART_EXT = "{stream-url-part-ext}";
    final static String TEMPLATE_CATCHUP_URL_PART_BASE = "{catchup-url-part-base}";
    final static String TEMPLATE_CATCHUP_URL_PART_EXT = "{catchup-url-part-ext}";

    /**
     * Builds the archive text for a channel. It starts with the normalized type label; for any
     * type but NO it adds archiveHours divided by 3600 in integer division (259200 gives 72, 5400
     * gives 1), then the template actually used on a new line. When that template is empty, the
     * localized not_define text is added only for DEFAULT and CUSTOM, because hasShowedTemplate is
     * false for every other type whose rule is empty.
     */
    public static String getArchiveDescription(Context context, String catchup, Long archiveHours, String catchupTemplate) {
        StringBuilder builder = new StringBuilder(CatchupType.getNormilizeName(catchup));
        CatchupType catchupType = CatchupType.getInstance(catchup);
        if (catchupType != NO) {
            if (archiveHours != null) {
                builder.append(", ");
                builder.append(String.valueOf(archiveHours / 3600));
            }
            String rule = catchupType.getRealCatchupTemplate(catchupTemplate);
            if (!TextUtils.isEmpty(rule)) {
                builder.append("\n");
                builder.append(rule);
            } else if (catchupType.hasShowedTemplate()) {
                builder.append("\n");
                builder.append(context.getString(R.string.not_define));
            }
        }
        return builder.toString();
    }

    /**
     * Returns parallel arrays of labels and constants for a chooser, leaving out types whose
     * lowercased name appears in AppConfig's excluded list. The counter i advances for every
     * constant, kept or not, so getName(i) stays aligned with the ordinal. Unlike isExclude, this
     * compares the entries exactly as configured, so only lowercase entries match here.
     */
    public static Pair<String[], CatchupType[]> getAvailable() {
        List<String> available = new ArrayList<>();
        List<CatchupType> types = new ArrayList<>();
        int i = 0;
        List<String> excludes = Arrays.asList(AppConfig.getExcludedCatchupTypes());
        for (CatchupType type : CatchupType.values()) {
            if (excludes.indexOf(type.name().toLowerCase()) == -1) {
                available.add(getName(i));
                types.add(type);
            }
            i++;
        }
        // The second loop copies the kept constants into an array as long as names, so index k of
        // both arrays describes the same type.
        String[] names = available.toArray(new String[available.size()]);
        CatchupType[] items = new CatchupType[names.length];
        i = 0;
        for (CatchupType type : types) {
            items[i] = type;
            i++;
        }
        return Pair.create(names, items);
    }

    /**
     * Matching ignores case and commas, so "shift_1", "SHIFT_1" and "shift_,1" all resolve to
     * SHIFT_1. A label with a space in place of the underscore resolves to NO, as do null, empty
     * and excluded values.
     */
    public static CatchupType getInstance(String value) {
        if (value != null && !value.isEmpty()) {
            value = value.toLowerCase().replace(",", "");
            for (CatchupType type : CatchupType.values()) {
                if (value.equalsIgnoreCase(type.name()) && !isExclude(type.name())) {
                    return type;
                }
            }
        }
        return CatchupType.NO;
    }


    /**
     * Returns the label for an ordinal: 0 (DEFAULT) gives the localized from_channels string, the
     * last position (NO) the localized missing string, and any other position the raw sNames
     * entry. A position outside the array throws ArrayIndexOutOfBoundsException, and the
     * application context must already exist.
     */
    public static String getName(int pos) {
        Context context = ApplicationBase.getAppContext();
        if (pos == 0) {
            return context.getResources().getString(R.string.from_channels);
        } else if (pos == sNames.length - 1) {
            return context.getResources().getString(R.string.missing);
        } else {
            return sNames[pos];

        }
    }

    /**
     * Goes through getInstance, so unknown or excluded values get the label of NO.
     */
    public static String getNormilizeName(String value) {
        return CatchupType.getName(CatchupType.getInstance(value).ordinal());
    }




    /**
     * Only NO lacks an archive. Excluded types coming from getInstance already arrive here as NO.
     */
    public boolean hasArchive() {
        return this != NO;
    }

    /**
     * DEFAULT and CUSTOM take their template from the channel entry instead of a built-in rule.
     * isFixedTemplate is the inverse, so it is also true for NO and for the type whose URL is
     * built separately.
     */
    public boolean isCustomTemplate() {
        return this == CUSTOM || this == DEFAULT;
    }

    public boolean isFixedTemplate() {
        return !isCustomTemplate();
    }

    /**
     * Falls back to defaultValue only when the rule time is not positive. getDefaultRuleTime
     * returns a fixed 259200 seconds, so every constant gets 259200.
     */
    public int getArchiveTime(int defaultValue) {
        int time = getDefaultRuleTime();
        return time > 0 ? time : defaultValue;
    }


    public int getDefaultRuleTime() {
        int period = 259200;//3 дня
        return period;
    }







    /**
     * Default and Custom use the user template; other types show their default rule, if they have one.
     */
    public boolean hasShowedTemplate() {
        return this.isCustomTemplate() || !TextUtils.isEmpty(getDefaultRuleTemplate());
    }

/**
 * A non-empty built-in rule takes precedence over the passed template. DEFAULT, CUSTOM, NO and the
 * separately built type have no rule, so the argument comes back as is, possibly null or empty.
 */
public String getRealCatchupTemplate(String catchuoTemplate) {
    String defaultRule = getDefaultRuleTemplate();
    return !TextUtils.isEmpty(defaultRule) ? defaultRule : catchuoTemplate;
}

    /**
     * Rules use the placeholders that buildUrlDefault substitutes. Types that split the stream URL
     * put their marker between base and extension: for a stream ending in "/ch.m3u8?k=1" and an
     * offset that converts to 5400 seconds, the offset-seconds rule gives ".../ch_5400.m3u8?k=1".
     * Rules that open a query with '?' get it rewritten to '&' when the stream URL already has
     * one.
     */
    public String getDefaultRuleTemplate() {
        switch (this) {
            case SHIFT_1:
                return "{stream-url}?utc={utc}&lutc={current-utc}";
            case SHIFT_2:
                return "{stream-url}?timeshift={utc}&timenow={current-utc}";
            case SHIFT_3:
                return "{stream-url}?utcstart={utc}&utcend={current-utc}";
            case SHIFT_4:
                return "{stream-url}?offset=-{offset}&utcstart={timestamp}";
            case OFFSET_SEC:
                return TEMPLATE_STREAM_URL_PART_BASE+"_{offset-sec}"+TEMPLATE_STREAM_URL_PART_EXT;
            case OFFSET_MIN:
                return TEMPLATE_STREAM_URL_PART_BASE+"_{offset-min}"+TEMPLATE_STREAM_URL_PART_EXT;
            case X_STREAM:
                return "{stream-url}&start={YYYY}-{MM}-{DD}:{hh}-{mm}&duration={program-duration-min}";
            case NIMBLE:
                return TEMPLATE_STREAM_URL_PART_BASE+"_dvr_timeshift-{utc}"+TEMPLATE_STREAM_URL_PART_EXT;
            case NIMBLE_DURATION:
                return TEMPLATE_STREAM_URL_PART_BASE+"_dvr_timeshift-{utc}-{program-duration-sec}"+TEMPLATE_STREAM_URL_PART_EXT;
            case TELEBREEZE:
                return "{stream-url}&shift={offset-sec}";
            case WOWZA:
                return "{stream-url}?DVR&wowzadvrplayliststart={YYYY}{MM}{DD}{hh}{mm}&wowzadvrplaylistduration={program-duration-sec}";
            case STALKER:
                return "{catchup-url}/archive/{ch-id}/{YYYY}{MM}{DD}-{hh}.mpg";
            case FLUSSONIC:
            case FLUSSONIC_HLS:
                return TEMPLATE_STREAM_URL_PART_BASE+"-{utc}-{program-duration-sec}"+TEMPLATE_STREAM_URL_PART_EXT;
            case FLUSSONIC_TS:
                return TEMPLATE_STREAM_URL_PART_BASE+"-timeshift_abs-{utc}"+TEMPLATE_STREAM_URL_PART_EXT;

            default:
        }
        return "";
    }

    public int getProgramDurationSec() {
        int duration = 7200;//2 часа
        return duration;
    }

    /**
     * Integer division: 7200 / 60 = 120.
     */
    public int getProgramDurationMin() {
        return getProgramDurationSec() / 60;
    }

    // получение базовой части URL и расширения медиа стрима
//    example http://192.168.1.200:1234/video.ts?auth -> base=http://192.168.1.200:1234/video extension=.ts?auth;
    private Pair<String,String> getUrlParts(String url) {
        // The dot is searched for only after the last slash of the part before '?', so dots in the
        // host are ignored, and it must also come before the '?'. With no such dot but a query,
        // the split happens at '?'. With neither, the whole URL is the base and the extension is
        // empty. A null url throws inside the try and also ends in (url, "").
        try{
            String tmp = url;
            int qp = tmp.indexOf("?");
            if (qp > -1 ) {
                tmp = tmp.substring(0,qp);
            }
            int bp = tmp.lastIndexOf("/");
            if (bp > -1) {
                int dp = url.indexOf(".",bp);
                if (dp > -1 && (qp == -1 || (qp >-1 && dp <qp))) {
                    return Pair.create(url.substring(0,dp),url.substring(dp));
                }
            }
            if (qp > -1 ) {
                return Pair.create(url.substring(0,qp),url.substring(qp));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Pair.create(url,"");
    }

    /**
     * Fills one template for one programme: the given template if it is non-empty, otherwise the
     * channel's custom template. start and end are epoch milliseconds, as getFormatTime treats
     * them. end minus start, clamped at zero, supplies every offset placeholder.
     */
    private String buildUrlDefault(ChannelEntry entry, Long start, Long end, String catchupTemplate) {
        String streamUrl = entry.getStreamUrl();
        String catchupUrl = entry.getCatchupUrl();
        String url;
        if (!TextUtils.isEmpty(catchupTemplate)) {
            // When the stream URL already carries a query, every '?' in the template becomes '&'.
            // For example, a stream ".../live?t=1" with the SHIFT_1 rule yields
            // ".../live?t=1&utc=...&lutc=..." instead of a second '?'.
            if (streamUrl.contains("?") && catchupTemplate.contains("?")) {
                url = catchupTemplate.replace("?", "&");
            } else {
                url = catchupTemplate;
            }
        } else {
            if (streamUrl.contains("?") && entry.getCustomTemplate().contains("?")) {
                url = entry.getCustomTemplate().replace("?", "&");
            } else {
                url = entry.getCustomTemplate();
            }
        }
        if (!TextUtils.isEmpty(url)) {

            // The duration is the fixed 7200 from getProgramDurationSec, not the length of the
            // actual programme.
            Long programDurationSec = (long) getProgramDurationSec();
            Long offsetSec = end - start;
            if (offsetSec < 0) {
                offsetSec = 0L;
            }
            // Split placeholders are filled before the general replacements, using the two pieces
            // getUrlParts returns for the stream URL or the catch-up URL.
            if (url.contains(TEMPLATE_STREAM_URL_PART_BASE) || url.contains(TEMPLATE_STREAM_URL_PART_EXT)) {
                Pair<String, String> urlPairs = getUrlParts(streamUrl);
                url = url.replace(TEMPLATE_STREAM_URL_PART_BASE,urlPairs.first).replace(TEMPLATE_STREAM_URL_PART_EXT,urlPairs.second);
            }
            if (url.contains(TEMPLATE_CATCHUP_URL_PART_BASE) || url.contains(TEMPLATE_CATCHUP_URL_PART_EXT)) {
                Pair<String, String> urlPairs = getUrlParts(catchupUrl);
                url = url.replace(TEMPLATE_CATCHUP_URL_PART_BASE,urlPairs.first).replace(TEMPLATE_CATCHUP_URL_PART_EXT,urlPairs.second);
            }

            // "${" is turned into "{" first, so templates that use a dollar prefix match the same
            // keys. replace is case-sensitive, so {mm} is minutes and {MM} is the month.
            // {duration} and {program-duration-sec} both give 7200, {offset} and {offset-sec} give
            // the same seconds value, and {start}, {timestamp} and {utc} give the same start
            // value.
            url = url.replace("${", "{")
                    .replace("{stream-url}", streamUrl)
                    .replace("{catchup-url}", catchupUrl)
                    .replace("{catchup-host}", entry.getCatchupHost())
                    .replace("{ch-id}", entry.getChannelId())
                    .replace("{current-utc}", TimeUtils.toSeconds(end).toString())
                    .replace("{utc}", TimeUtils.toSeconds(start).toString())
                    .replace("{offset-sec}", TimeUtils.toSeconds(offsetSec).toString())
                    .replace("{offset-min}", TimeUtils.toMinutes(offsetSec).toString())
                    .replace("{start}", TimeUtils.toSeconds(start).toString())
                    .replace("{duration}", String.valueOf(programDurationSec))
                    .replace("{offset}", TimeUtils.toSeconds(offsetSec).toString())
                    .replace("{timestamp}", TimeUtils.toSeconds(start).toString())
                    .replace("{program-duration-sec}", String.valueOf(getProgramDurationSec()))
                    .replace("{program-duration-min}", String.valueOf(getProgramDurationMin()))
                    .replace("{YYYY}", getFormatTime(start, "yyyy"))
                    .replace("{YY}", getFormatTime(start, "yy"))
                    .replace("{MM}", getFormatTime(start, "MM"))
                    .replace("{DD}", getFormatTime(start, "dd"))
                    .replace("{hh}", getFormatTime(start, "HH"))
                    .replace("{mm}", getFormatTime(start, "mm"))
                    .replace("{ss}", getFormatTime(start, "ss"));
        }
        Log.e("wtf",url);
        return url;
    }

    /**
     * Creates a new formatter on each call, pinned to UTC so date fields do not depend on the
     * device time zone. For example, "HH" applied to 3,600,000 ms gives "01".
     */
    public String getFormatTime(long millis, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(millis);
    }


    private String buildUrlFlusonic(ChannelEntry entry, Long start) {
        String url = entry.getStreamUrl();
        try {
            String tmp = url;
            String query = null;
            String extension = null;
            int qp = tmp.indexOf("?");
            if (qp > -1) {
                query = tmp.substring(qp);
                tmp = tmp.substring(0, qp);
            }
            int bp = tmp.lastIndexOf("/");
            if (bp > -1) {
                int dp = tmp.indexOf(".", bp);
                if (dp > -1) {
                    extension = tmp.substring(dp);
                    tmp = url.substring(0, dp);
                }
            }

            StringBuilder builder = new StringBuilder(tmp);

            CharSequence startSeq = TimeUtils.toSeconds(start).toString();

            builder.append("-{utc}-7200".replace("{utc}", startSeq));

            if (!TextUtils.isEmpty(extension)) {
                builder.append(extension);
            }
            if (!TextUtils.isEmpty(query)) {
                builder.append(query);
            }
            return builder.toString();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private String buildUrlTolkun(ChannelEntry entry, Long start, Long end) {
        String url = entry.getStreamUrl();
        try {
            StringBuilder builder = new StringBuilder("http://edge.tolkun.tv/timeshift/");
            String host = StringUtils.extractBetween(url, "://@", ":");
            if (!TextUtils.isEmpty(host)) {
                String arr[] = host.split("\\.");
                if (arr != null && arr.length == 4) {
                    String id = arr[3];
                    long offset = (end - start) / 1000;
                    offset /= 10;
                    return builder.append(id).append("_").append(String.valueOf(offset)).append(".m3u8").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Fixed-rule types pass their built-in rule, which is never empty for these cases, so the
     * channel template is ignored. DEFAULT and CUSTOM pass the channel's template. NO has no case
     * here and falls through to the plain stream URL.
     */
    public String buildUrl(ChannelEntry entry, Long start, Long end) {
        switch (this) {
            case SHIFT_1:
            case SHIFT_2:
            case SHIFT_3:
            case SHIFT_4:
            case OFFSET_SEC:
            case OFFSET_MIN:
            case X_STREAM:
            case NIMBLE:
            case NIMBLE_DURATION:
            case TELEBREEZE:
            case WOWZA:
            case STALKER:
            case FLUSSONIC:
            case FLUSSONIC_HLS:
            case FLUSSONIC_TS:
                return buildUrlDefault(entry, start, end, getDefaultRuleTemplate());
            case DEFAULT:
            case CUSTOM:
                return buildUrlDefault(entry, start, end, entry.getCustomTemplate());
            case TOLKUN:
                return buildUrlTolkun(entry, start, end);
        }
        return entry.getStreamUrl();
    }

    /**
     * Case-insensitive membership test against the cached lowercase set. AppConfig is read only on
     * the first call.
     */
    public static boolean isExclude(String type) {
        if (sExcludeCatchupType == null) {
            sExcludeCatchupType = new HashSet<>();
            List<String> excludes = Arrays.asList(AppConfig.getExcludedCatchupTypes());
            for (String ex : excludes) {
                sExcludeCatchupType.add(ex.toLowerCase());
            }
        }
        return sExcludeCatchupType.contains(type.toLowerCase());
    }

    /**
     * Lowercase constant name, which getInstance maps back to this constant unless the type is
     * excluded.
     */
    public String getName() {
        return this.name().toLowerCase();
    }
}
