/*
 * Holds one programme-guide entry: channel, start and end times, and many multilingual fields,
 * each held in a MultiKeyValue or ListMultiKeyValue. initFields creates every field object, so it
 * must run through a constructor or resetDefaults before any setter or putField call. Parsers fill
 * the fields through putField, using numeric ids that getField maps to the same ids given to each
 * field's constructor. Most text getters resolve a field with the shared language, adultAllowed
 * and hideRestricted values, which setLanguage or loadLocaleSettings sets. The class also builds
 * the rating, age-limit and badge views.
 */
package team.anterra.player.epg;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.AgeLimit;
import team.anterra.player.drawing.Badge;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class EpgProgram implements Serializable {

    String channelName;
    Long programId;
    Long episodeId;
    MultiKeyValue title;
    MultiKeyValue subtitle;

    Long startTime;
    Long endTime;
    /**
     * Empty until setLanguage or loadLocaleSettings runs. getDurationText treats empty as "not
     * loaded yet".
     */
    public String language = "";

    public MultiKeyValue season;
    public MultiKeyValue episode;
    public MultiKeyValue seriesTitle;
    public MultiKeyValue country;
    public MultiKeyValue studio;
    public MultiKeyValue voiceover;
    public MultiKeyValue dubbing;
    public MultiKeyValue notes;
    public MultiKeyValue liveBadge;
    public MultiKeyValue kinopoiskUrl;
    public MultiKeyValue imdbUrl;
    public MultiKeyValue newBadge;
    public MultiKeyValue ageRestriction;
    public MultiKeyValue synopsis;
    public MultiKeyValue kinopoiskRating;
    public MultiKeyValue imdbRating;
    public ListMultiKeyValue awards;
    public MultiKeyValue posterUrl;
    public MultiKeyValue director;
    public MultiKeyValue writer;
    public MultiKeyValue qualityTag;
    public MultiKeyValue starRating;
    public MultiKeyValue originalName;
    public ListMultiKeyValue stills;
    public MultiKeyValue year;
    public MultiKeyValue duration;
    public MultiKeyValue subgenre;

    /**
     * Passed with language to nearly every field lookup. loadLocaleSettings sets it, together with
     * hideRestricted.
     */
    public boolean adultAllowed;
    public boolean hideRestricted;

    public ListMultiKeyValue genres;
    public ListMultiKeyValue producers;
    public ListMultiKeyValue ageLabels;
    public ListMultiKeyValue tags;
    public ListMultiKeyValue mainImages;
    public ListMultiKeyValue cast;
    public ListMultiKeyValue extras;
    public ListMultiKeyValue photos;
    public ListMultiKeyValue videos;
    public ListMultiKeyValue quotes;
    public ListMultiKeyValue links;
    MultiKeyValue originalTitle;

    /**
     * Placeholder programme whose titles are the same two strings that hasNoData tests for, so it
     * always reports no data.
     */
    public EpgProgram() {
        resetDefaults();
        programId = 0L;
        setTitleValue("ru", "Нет данных");
        setTitleValue("en", "No data");
    }

    /**
     * Calls initFields directly, not resetDefaults, so the given channel and times are kept and
     * not reset to null and zero.
     */
    public EpgProgram(Long programId, String channelName, Long startTime, Long endTime) {
        initFields(channelName, startTime, endTime);
        this.programId = programId;
    }

    public EpgProgram(Long programId) {
        resetDefaults();
        this.programId = programId;
    }

    /**
     * Adds each of the field's languages, cut before its first underscore and lowercased, and skips
     * any already present. For example "en_US" becomes "en".
     */
    private void addKeywords(ArrayList<String> out, MultiKeyValue value) {
        for (String k : value.getValuesList()) {
            String key = k;
            if (key.contains("_")) {
                String[] parts = key.split("_");
                key = parts[0];
            }
            if (!out.contains(key.toLowerCase())) {
                out.add(key.toLowerCase());
            }
        }
    }

    public String getTitleText() {
        // Yields "" when the title has no value for the current language settings. Only the title
        // is normalized; the subtitle and original name getters return raw text.
        return (this.title == null || this.title.getValue(this.language, this.adultAllowed, this.hideRestricted) == null) ? "" : StringUtils.normalize(this.title.getValue(this.language, this.adultAllowed, this.hideRestricted));
    }

    public String getSubtitleText() {
        return (this.subtitle == null || this.subtitle.getValue(this.language, this.adultAllowed, this.hideRestricted) == null) ? "" : this.subtitle.getValue(this.language, this.adultAllowed, this.hideRestricted);
    }

    public String getOriginalName() {
        return (this.originalName == null || this.originalName.getValue(this.language, this.adultAllowed, this.hideRestricted) == null) ? "" : this.originalName.getValue(this.language, this.adultAllowed, this.hideRestricted);
    }

    public String getTitleLine() {
        // The title and subgenre are each resolved to "" when absent before joining with " / ".
        String titleValue = (this.title == null || this.title.getValue(this.language, this.adultAllowed, this.hideRestricted) == null) ? "" : this.title.getValue(this.language, this.adultAllowed, this.hideRestricted);
        String subgenreValue = (this.subgenre == null || this.subgenre.getValue(this.language, this.adultAllowed, this.hideRestricted) == null) ? "" : this.subgenre.getValue(this.language, this.adultAllowed, this.hideRestricted);
        return StringUtils.join(" / ", new String[]{titleValue, subgenreValue});
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public Long getEndTime() {
        return this.endTime;
    }

    public Long getDuration() {
        // End minus start, in whatever unit the times were stored. forTime and parseTime both
        // store epoch milliseconds.
        return Long.valueOf(this.endTime.longValue() - this.startTime.longValue());
    }

    public String getTimeRangeText() {
        return TimeUtils.formatTimeRange(getStartTime().longValue(), getEndTime().longValue());
    }

    public Long getEpisodeId() {
        return this.episodeId;
    }

    public Long getProgramId() {
        return this.programId;
    }

    public String getChannelName() {
        // Calling toString on the stored name means a programme built through resetDefaults, whose
        // channel is null, throws here.
        return this.channelName.toString();
    }

    public String getSeasonEpisodeText(Context context) {
        String s = "";
        String e = "";
        // The season and episode parts get their localized label prefixes only when they are
        // non-empty. The series title is passed through as resolved.
        if (!TextUtils.isEmpty(this.season.getValue(this.language, this.adultAllowed, this.hideRestricted))) {
            s = StringUtils.join(" ", new String[]{context.getString(R.string.season), this.season.getValue(this.language, this.adultAllowed, this.hideRestricted)});
        }
        if (!TextUtils.isEmpty(this.episode.getValue(this.language, this.adultAllowed, this.hideRestricted))) {
            e = StringUtils.join(" ", new String[]{context.getString(R.string.episode), this.episode.getValue(this.language, this.adultAllowed, this.hideRestricted)});
        }
        return StringUtils.join(", ", new String[]{this.seriesTitle.getValue(this.language, this.adultAllowed, this.hideRestricted), s, e});
    }

    public String getSummary() {
        String title = getTitleText();
        String info = getGenresLine();
        // No separator when either part is empty. For example, "News" with no genres gives "News",
        // while "Film" with "Drama • Comedy" gives "Film • Drama • Comedy".
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(info)) {
            return title.concat(info);
        }
        return title.concat(" • ").concat(info);
    }

    public String getGenresLine() {
        // The null check uses the language-resolved list, but the text is built by
        // getDelimeterValue, which gets only the language and not the two flags.
        if (this.genres == null || this.genres.getValue(this.language, this.adultAllowed, this.hideRestricted) == null) {
            return "";
        }
        return StringUtils.normalize(this.genres.getDelimeterValue(" • ", this.language));
    }

    public String getCreditsLine() {
        return StringUtils.join(" • ", new String[]{this.voiceover.getValue(this.language, this.adultAllowed, this.hideRestricted), this.subtitle.getValue(this.language, this.adultAllowed, this.hideRestricted), this.studio.getValue(this.language, this.adultAllowed, this.hideRestricted), this.country.getValue(this.language, this.adultAllowed, this.hideRestricted)});
    }

    /**
     * The languages of title, subtitle, country and studio in that order, with duplicates
     * dropped.
     */
    public ArrayList<String> getKeywords() {
        ArrayList<String> out = new ArrayList<>();
        addKeywords(out, this.title);
        addKeywords(out, this.subtitle);
        addKeywords(out, this.country);
        addKeywords(out, this.studio);
        return out;
    }

    public String getInfoLine() {
        // Same pieces as getDescription, but all on one line separated by " • ", where
        // getDescription puts tags and age labels on their own lines.
        return StringUtils.join(" • ", new String[]{this.notes.getValue(this.language, this.adultAllowed, this.hideRestricted), this.year.getValue(this.language, this.adultAllowed, this.hideRestricted), getDurationText(), this.tags.getDelimeterValue(" • ", this.language), this.ageLabels.getDelimeterValue(" • ", this.language)});
    }

    public String getTimeInfo() {
        return TimeUtils.formatWeekdayDate(getStartTime().longValue()) + " • " + TimeUtils.formatTimeRange(getStartTime().longValue(), getEndTime().longValue());
    }

    public String getDescription() {
        return StringUtils.join("\n", new String[]{this.tags.getDelimeterValue(" • ", this.language), StringUtils.join(" • ", new String[]{this.notes.getValue(this.language, this.adultAllowed, this.hideRestricted), this.year.getValue(this.language, this.adultAllowed, this.hideRestricted), getDurationText()}), this.ageLabels.getDelimeterValue(" • ", this.language)});
    }

    private String getDurationText() {
        String dur = this.duration.getValue(this.language, this.adultAllowed, this.hideRestricted);
        // Lazily pulls language and flags from preferences when no language is set yet, so the
        // minutes suffix has a locale.
        if (this.language.isEmpty()) {
            loadLocaleSettings(ApplicationBase.getAppContext());
        }

        // The suffix is looked up even when the duration is empty. For example, a duration of "90"
        // gives "90" plus a space plus the localized minutes word.
        String min = LocaleUtils.getLocalizedText(new Locale(this.language), R.string.min, ApplicationBase.getAppContext());
        if (!TextUtils.isEmpty(dur)) {
            return dur + " " + min;
        }
        return "";
    }

    public String getSynopsis() {
        return this.synopsis.getValue(this.language, this.adultAllowed, this.hideRestricted);
    }

    public String getImageUrl() {
        return this.posterUrl.getValue(this.language, this.adultAllowed, this.hideRestricted);
    }

    public MultiKeyValue getTitle() {
        return this.title;
    }

    public MultiKeyValue getSubtitle() {
        return this.subtitle;
    }

    public ListMultiKeyValue.ValueList getGenres() {
        return this.genres.getValue(this.language, this.adultAllowed, this.hideRestricted);
    }

    public ListMultiKeyValue.ValueList getStills() {
        return this.stills.getValue(this.language, this.adultAllowed, this.hideRestricted);
    }

    public ListMultiKeyValue.ValueList getProducers() {
        return this.producers.getValue(this.language, this.adultAllowed, this.hideRestricted);
    }

    public ArrayList<CastMember> getActors() {
        ArrayList<CastMember> result = new ArrayList<>();
        // The cast is read with an empty language and both flags true. Each entry is parsed into a
        // CastMember and split by whether its role contains "actor", so getActors and getCrew
        // together cover every entry.
        if (this.cast.mValues != null) {
            ArrayList<String> values = this.cast.getValue("", true, true);
            for (String name : values) {
                CastMember actor = new CastMember(this, name);
                if (actor.role.contains("actor")) {
                    result.add(actor);
                }
            }
        }
        return result;
    }

    public ArrayList<CastMember> getCrew() {
        ArrayList<CastMember> result = new ArrayList<>();
        if (this.cast.mValues != null) {
            ArrayList<String> values = this.cast.getValue("", true, true);
            for (String name : values) {
                CastMember actor = new CastMember(this, name);
                if (!actor.role.contains("actor")) {
                    result.add(actor);
                }
            }
        }
        return result;
    }

    public ListMultiKeyValue.ValueList getMainImages() {
        return this.mainImages.getValue(this.language, this.adultAllowed, this.hideRestricted);
    }

    public ArrayList<String> getLinks() {
        ArrayList<String> list = new ArrayList<>();
        if (this.links.mValues != null) {
            ListMultiKeyValue.ValueList loc = this.links.getValue(this.language, this.adultAllowed, this.hideRestricted);
            for (String l : loc) {
                // Keeps only strings that UrlUtils accepts as URLs. It drops the IMDb and
                // Kinopoisk title links whose id segment is empty.
                if (UrlUtils.isUrl(l) && !l.equalsIgnoreCase("https://www.imdb.com/title//") && !l.equalsIgnoreCase("https://www.kinopoisk.ru/film//")) {
                    list.add(l);
                }
            }
        }
        return list;
    }

    private AgeLimit detectBadge() {
        // The age limit is inferred from the quality tag, title and subtitle text together.
        return AgeLimit.detectFromText(this.qualityTag.getValue(this.language, this.adultAllowed, this.hideRestricted), this.title.getValue(this.language, this.adultAllowed, this.hideRestricted), this.subtitle.getValue(this.language, this.adultAllowed, this.hideRestricted));
    }

    /**
     * Returns null when no age limit is detected, so callers must handle a missing view.
     */
    public View buildView(Context context, ViewGroup parent, int kind) {
        View result = null;
        AgeLimit badge = detectBadge();
        if (badge != null) {
            result = badge.buildView(context, parent, kind);
        }
        return result;
    }

    public View buildRatingView(Context context) {
        float counted;
        LayoutInflater inf = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) inf.inflate(R.layout.include_rating_vertical, null);
        float rating = 0.0f;
        int ratingVoters = 0;
        try {
            // Commas become dots so "7,5" parses, and the result is rounded to one decimal. A
            // missing or non-numeric value lands in the catch, where counted becomes 0 and there
            // are no voters.
            rating = Float.parseFloat(this.kinopoiskRating.getValue(this.language, this.adultAllowed, this.hideRestricted).replace(",", "."));
            rating = UrlUtils.round(rating, 1);
            counted = rating;
            ratingVoters = 1;
        } catch (Exception e) {
            counted = 0.0f;
        }
        // A rating that parses to 0 still counts as a voter, but its container stays hidden.
        if (rating > 0.0f) {
            view.findViewById(R.id.kinopoisk_container).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.kinopoisk)).setText(String.valueOf(rating));
        }
        float karma = 0.0f;
        try {
            karma = Float.parseFloat(this.imdbRating.getValue(this.language, this.adultAllowed, this.hideRestricted).replace(",", "."));
            karma = UrlUtils.round(karma, 1);
            // Failing to parse IMDb leaves counted and ratingVoters as they were after the
            // Kinopoisk step.
            counted += karma;
            ratingVoters++;
        } catch (Exception e2) {
        }
        if (karma > 0.0f) {
            view.findViewById(R.id.imdb_container).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.imdb)).setText(String.valueOf(karma));
        }
        if (ratingVoters > 0) {
            // Average of the available ratings on a five-point scale
            counted /= ratingVoters * 2;
            // Ratings are on a ten-point scale, so dividing the sum by twice the count gives a
            // five-point average. For example, 8.0 and 7.0 give 15 / 4 = 3.75.
            ViewBuilders.applyRating((LinearLayout) view.findViewById(R.id.rating_linear_layout), counted);
        }
        try {
            // The star rating is drawn separately with its own colour and is not part of the
            // average. If it is missing or unparseable, that row is left untouched.
            float para = Float.parseFloat(this.starRating.getValue(this.language, this.adultAllowed, this.hideRestricted).replace(",", "."));
            para = UrlUtils.round(para, 1);
            ViewBuilders.applyRatingColor((LinearLayout) view.findViewById(R.id.rating_star_linear_layout), para, R.color.red_soft);
        } catch (Exception e3) {
        }
        FontHelper.applyFontStyle(view, FontHelper.FontStyle.light);
        LinearLayout awards = view.findViewById(R.id.awards_container);
        awards.removeAllViews();
        // HashMap iteration order is not defined, so the order of the award icons and which ones
        // make the cut can vary.
        HashMap<String, ListMultiKeyValue.ValueList> awardsMap = this.awards.getValues();
        int count = 0;
        boolean create = true;
        LinearLayout layout = null;
        // Awards are laid out two per row
        for (String key : awardsMap.keySet()) {
            // A new horizontal row is added before the award is checked, so a row exists even if
            // this entry turns out empty or unknown.
            if (create) {
                layout = new LinearLayout(context);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                awards.addView(layout);
            }
            ListMultiKeyValue.ValueList strings = awardsMap.get(key);
            if (strings != null && strings.size() > 0) {
                // Allows at most five non-empty awards. The sixth one returns at once, after its
                // row may already have been created.
                if (count > 4) {
                    return view;
                }
                count++;
                // Only the first value of each award's list is shown as the number. Unknown names
                // still count toward the limit of five but add no view.
                String v = strings.get(0);
                AwardInfo info = AwardInfo.findByName(key);
                if (info != null) {
                    layout.addView(info.buildView(context, v));
                }
            }
            // A new row starts only when the current row holds two views. An unknown award adds
            // nothing, so the next award fills the same row.
            create = layout.getChildCount() == 2;
        }
        return view;
    }

    void onTick(long currentMillis) {
    }

    public boolean isAiring(long currentMillis) {
        // Strict on both ends, so a programme is not airing at exactly its start or end
        // millisecond.
        return this.startTime < currentMillis && currentMillis < this.endTime;
    }

    /**
     * Builds a placeholder programme covering the empty-guide slot that contains the time. For
     * example, if truncation gives 14:00 and the slot is 30 minutes, a time of 14:40 steps to
     * 14:30 and then 15:00, giving a slot of 14:30 to 15:00. A time of exactly 14:30 yields the
     * same slot. The slot length from preferences must be positive, or the loop never ends.
     */
    public static EpgProgram forTime(long time) {
        long t = TimeUtils.truncateToHour(time);
        long empty = AppPreferences.getEmptyEpgMillis(ApplicationBase.getAppContext());
        // Step forward to the first slot boundary after the given time
        while (t <= time) {
            t = t + empty;
        }
        EpgProgram epgProgram = new EpgProgram();
        epgProgram.setStartTime(Long.valueOf(t - empty));
        epgProgram.setEndTime(Long.valueOf(t));
        return epgProgram;
    }

    /**
     * These setters need the field objects that initFields creates.
     */
    public void setTitleValue(String key, String value) {
        this.title.setValue(key, value);
    }

    public void setSubtitleValue(String key, String value) {
        this.subtitle.setValue(key, value);
    }

    public void setSubgenreValue(String key, String value) {
        this.subgenre.setValue(key, value);
    }

    /**
     * Replaces every field object with a fresh, empty one and sets the channel to null and both
     * times to zero, discarding any parsed values.
     */
    public void resetDefaults() {
        Long empty = 0L;
        initFields(null, empty, empty);
    }

    public void loadLocaleSettings(Context context) {
        setLanguage(AppPreferences.getLocalEpgLangResolved(context));
        // These two preference flags feed every later language-resolved lookup on this object.
        adultAllowed = AppPreferences.isLocalEpgShowLang(context);
        hideRestricted = AppPreferences.isLocalEpgShowNoLang(context);
    }

    /**
     * The keys are the same ids passed to each field's constructor in initFields. putField relies
     * on this, and any other key returns null.
     */
    public Object getField(int key) {
        switch (key) {
            case 10:
                return this.title;
            case 11:
                return this.subtitle;
            case 12:
                return this.genres;
            case 13:
                return this.originalTitle;
            case 20:
                return this.season;
            case 21:
                return this.episode;
            case 22:
                return this.seriesTitle;
            case 23:
                return this.country;
            case 24:
                return this.studio;
            case 25:
                return this.voiceover;
            case 26:
                return this.dubbing;
            case 27:
                return this.notes;
            case 28:
                return this.liveBadge;
            case 29:
                return this.newBadge;
            case 30:
                return this.ageRestriction;
            case 31:
                return this.synopsis;
            case 32:
                return this.kinopoiskRating;
            case 33:
                return this.imdbRating;
            case 34:
                return this.awards;
            case 35:
                return this.posterUrl;
            case 36:
                return this.director;
            case 37:
                return this.writer;
            case 38:
                return this.qualityTag;
            case 39:
                return this.originalName;
            case 40:
                return this.stills;
            case 41:
                return this.year;
            case 42:
                return this.duration;
            case 43:
                return this.subgenre;
            case 44:
                return this.imdbUrl;
            case 45:
                return this.kinopoiskUrl;
            case 46:
                return this.starRating;
            case 50:
                return this.producers;
            case 51:
                return this.ageLabels;
            case 52:
                return this.tags;
            case 53:
                return this.mainImages;
            case 54:
                return this.cast;
            case 55:
                return this.extras;
            case 56:
                return this.photos;
            case 57:
                return this.videos;
            case 58:
                return this.quotes;
            case 59:
                return this.links;
            default:
                return null;
        }
    }

    public boolean hasNewBadge() {
        // These checks use the field's default value, not the language-resolved one that getBadge
        // uses.
        return !TextUtils.isEmpty(this.newBadge.getDefaultValue());
    }

    public boolean hasImdbUrl() {
        return !TextUtils.isEmpty(this.imdbUrl.getDefaultValue());
    }

    public boolean hasKinopoiskUrl() {
        return !TextUtils.isEmpty(this.kinopoiskUrl.getDefaultValue());
    }

    public boolean hasLiveBadge() {
        return !TextUtils.isEmpty(this.liveBadge.getDefaultValue());
    }

    public Badge getBadge() {
        Resources resources = ApplicationBase.getAppContext().getResources();
        // The live badge takes priority over the new badge. The method returns null when neither
        // has a value for the current language settings.
        if (!TextUtils.isEmpty(this.liveBadge.getValue(this.language, this.adultAllowed, this.hideRestricted))) {
            return new Badge(resources.getString(R.string.epg_badge_live).toUpperCase(), resources.getColor(R.color.white_soft), resources.getColor(R.color.badge_live));
        }
        if (!TextUtils.isEmpty(this.newBadge.getValue(this.language, this.adultAllowed, this.hideRestricted))) {
            return new Badge(resources.getString(R.string.epg_badge_new).toUpperCase(), resources.getColor(R.color.white_soft), resources.getColor(R.color.badge_premiere));
        }
        return null;
    }

    public boolean hasNoData() {
        // Also true when title and genres are both empty, because getSummary is then empty.
        return TextUtils.isEmpty(getSummary()) || getTitleText().equalsIgnoreCase("No data") || getTitleText().equalsIgnoreCase("Нет данных");
    }

    /**
     * Every field object is created here with its getField id. Some get a second true argument,
     * and several are told to show stickers.
     */
    public void initFields(String channelName, Long start, Long end) {
        this.channelName = channelName;
        this.startTime = start;
        this.endTime = end;
        this.title = new MultiKeyValue(10);
        this.title.setShowSticker();
        this.subtitle = new MultiKeyValue(11);
        this.subtitle.setShowSticker();
        this.originalTitle = new MultiKeyValue(13);
        this.season = new MultiKeyValue(20, true);
        this.episode = new MultiKeyValue(21, true);
        this.seriesTitle = new MultiKeyValue(22);
        this.seriesTitle.setShowSticker();
        this.country = new MultiKeyValue(23);
        this.country.setShowSticker();
        this.studio = new MultiKeyValue(24);
        this.studio.setShowSticker();
        this.voiceover = new MultiKeyValue(25);
        this.voiceover.setShowSticker();
        this.dubbing = new MultiKeyValue(26);
        this.dubbing.setShowSticker();
        this.notes = new MultiKeyValue(27, true);
        this.liveBadge = new MultiKeyValue(28, true);
        this.kinopoiskUrl = new MultiKeyValue(45, true);
        this.imdbUrl = new MultiKeyValue(44, true);
        this.newBadge = new MultiKeyValue(29, true);
        this.ageRestriction = new MultiKeyValue(30, true);
        this.synopsis = new MultiKeyValue(31, true);
        this.kinopoiskRating = new MultiKeyValue(32, true);
        this.imdbRating = new MultiKeyValue(33, true);
        this.awards = new ListMultiKeyValue(34, true);
        this.posterUrl = new MultiKeyValue(35, true);
        this.director = new MultiKeyValue(36, true);
        this.writer = new MultiKeyValue(37, true);
        this.qualityTag = new MultiKeyValue(38, true);
        this.starRating = new MultiKeyValue(46, true);
        this.originalName = new MultiKeyValue(39, true);
        this.duration = new MultiKeyValue(42, true);
        this.year = new MultiKeyValue(41, true);
        this.subgenre = new MultiKeyValue(43, true);
        this.genres = new ListMultiKeyValue(12);
        this.genres.showSticker();
        this.producers = new ListMultiKeyValue(50);
        this.producers.showSticker();
        this.ageLabels = new ListMultiKeyValue(51);
        this.ageLabels.showSticker();
        this.tags = new ListMultiKeyValue(52);
        this.tags.showSticker();
        this.mainImages = new ListMultiKeyValue(53);
        this.mainImages.showSticker();
        this.cast = new ListMultiKeyValue(54, true);
        this.extras = new ListMultiKeyValue(55);
        this.photos = new ListMultiKeyValue(56);
        this.videos = new ListMultiKeyValue(57);
        this.quotes = new ListMultiKeyValue(58);
        this.links = new ListMultiKeyValue(59, true);
        this.stills = new ListMultiKeyValue(40, true);
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setEpisodeId(Long episodeId) {
        this.episodeId = episodeId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeFromText(SimpleDateFormat localFull, SimpleDateFormat full, String timeText) {
        setEndTime(parseTime(localFull, full, timeText));
    }

    public void setStartTimeFromText(SimpleDateFormat localFull, SimpleDateFormat full, String timeText) {
        setStartTime(parseTime(localFull, full, timeText));
    }

    public Long parseTime(SimpleDateFormat localFull, SimpleDateFormat full, String timeText) {
        try {
            // Texts longer than 14 characters are parsed with the full format, and shorter ones
            // with localFull. Any failure logs the stack trace and returns 0, which isComplete
            // later rejects.
            if (timeText.length() > 14) {
                return Long.valueOf(full.parse(timeText).getTime());
            }
            return Long.valueOf(localFull.parse(timeText).getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return Long.valueOf(0L);
        }
    }

    /**
     * Returns false only for an unknown key. Otherwise the value is stored and the method returns
     * true.
     */
    public boolean putField(boolean guessKey, String guess, int key, String language, String value, String sticker) {
        Object field = getField(key);
        if (field == null) {
            return false;
        }
        if (field instanceof MultiKeyValue) {
            MultiKeyValue single = (MultiKeyValue) field;
            // For a single-value field with mNoKey set, the first value becomes the default along
            // with its sticker. Otherwise a value is stored only for a language not yet valid, so
            // the first value per language wins and later ones are ignored.
            if (TextUtils.isEmpty(single.getDefaultValue()) && single.mNoKey) {
                single.setDefault(language, value);
                single.setDefaultSticker(sticker);
            } else if (!single.isValidKey(language)) {
                single.setValue(language, value);
                single.setStickerValue(language, sticker);
            }
        } else if (field instanceof ListMultiKeyValue) {
            ListMultiKeyValue list = (ListMultiKeyValue) field;
            String defaultKey = list.getDefaultKey();
            // The list default is set when mNoKey is set or no key is being guessed, and the
            // default key is empty or equals this language. In guess mode it is set only when the
            // language is empty or matches the guess.
            if (list.mNoKey || !guessKey) {
                if (TextUtils.isEmpty(defaultKey) || defaultKey.equalsIgnoreCase(language)) {
                    list.setDefault(language, value);
                }
            } else if (TextUtils.isEmpty(language) || guess.equalsIgnoreCase(language)) {
                list.setDefault(language, value);
            }
            // Each value is appended to its language's list unless it is already there, so
            // repeated parser lines produce no duplicates.
            if (list.isValidKey(language)) {
                if (!list.getValueNoStick(language).contains(value)) {
                    list.setStickerValue(language, sticker);
                    list.setValue(language, value);
                }
            } else {
                list.setStickerValue(language, sticker);
                list.setValue(language, value);
            }
        }
        return true;
    }

    public boolean isComplete() {
        // The channel name and title must be present, both times must be positive, and the end
        // must be after the start. A zero from a failed parseTime therefore makes the programme
        // incomplete.
        return (TextUtils.isEmpty(this.channelName) || this.title == null || this.startTime.longValue() <= 0 || this.endTime.longValue() <= 0 || this.endTime.longValue() <= this.startTime.longValue()) ? false : true;
    }

    public boolean isSameProgram(EpgProgram program) {
        if (program == null) {
            return false;
        }
        // Only start and end times are compared; the channel and title are ignored.
        return this.startTime.equals(program.startTime) && this.endTime.equals(program.endTime);
    }

    @Override
    public String toString() {
        return programId + ":" + channelName + ":" + startTime.toString() + ":" + endTime.toString() + ":" + title + ":" + genres + ":" + subtitle;
    }
}
