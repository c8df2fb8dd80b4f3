/*
 * Holds one movie or episode card built from a JSON object and turns its fields into display
 * strings, tag chips, a rating view, an age-limit view and a badge. parse fills most text and URL
 * fields as MultiKeyValue holders read from keys named like the field comments. Ratings, ids and
 * badge colours are stored as plain strings, and awards and items are parsed into lists. Each
 * getter resolves a holder through getValue with the same three selectors: language,
 * isTabletDevice and isLargeScreen. parse sets all three from AppPreferences, and setLanguage can
 * change language later. The getters need the holders that parse creates; on a bare new
 * MovieCard() those holders are null.
 */
package team.anterra.player.movie.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.AppPreferences;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.cards.TagItem;
import team.anterra.player.drawing.AgeLimit;
import team.anterra.player.drawing.Badge;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.epg.AwardInfo;
import team.anterra.player.epg.MultiKeyValue;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class MovieCard implements Serializable {
    public MultiKeyValue date = null;              // "movie-card_date"
    /**
     * Read from movie-card_regular; false when the key is missing.
     */
    public boolean isRegular = false;
    /**
     * Read from movie-card_serial; false when the key is missing.
     */
    public boolean isSerial = false;
    public MultiKeyValue title = null;             // "movie-card_title"
    public MultiKeyValue titleDescription = null;  // "movie-card_title_description"
    public MultiKeyValue season = null;            // "movie-card_season"
    public MultiKeyValue seasonFallback = null;    // "movie-card_season_description"
    public MultiKeyValue episode = null;           // "movie-card_episode"
    public MultiKeyValue episodeDescription = null;// "movie-card_episode_description"
    public MultiKeyValue content = null;           // "movie-card_content"
    public MultiKeyValue contentDescription = null;// "movie-card_content_description"
    public MultiKeyValue faviconUrl = null;        // "movie-card_favicon_url"
    public MultiKeyValue bannerUrl = null;         // "movie-card_banner_url"
    public MultiKeyValue posterUrl = null;         // "movie-card_poster_url"
    public MultiKeyValue wallpaperUrl = null;      // "movie-card_wallpaper_url"
    public MultiKeyValue frameUrl = null;          // "movie-card_frame_url"
    public MultiKeyValue trailerUrl = null;        // "movie-card_trailer_url"
    public MultiKeyValue category = null;          // "movie-card_category"
    public MultiKeyValue genre = null;             // "movie-card_genre"
    public MultiKeyValue topic = null;             // "movie-card_topic"
    public MultiKeyValue announcementTitle = null; // "movie-card_announcement_title"
    public MultiKeyValue announcementContent = null; // "movie-card_announcement_content"
    public MultiKeyValue year = null;              // "movie-card_year"
    /**
     * Epoch-based show window read as longs. A value of 0 or less counts as unset in
     * getShowDateText.
     */
    public long showDateStart = 0;
    public long showDateEnd = 0;
    public MultiKeyValue timing = null;            // "movie-card_timming"
    public MultiKeyValue country = null;           // "movie-card_country"
    public MultiKeyValue production = null;        // "movie-card_production"
    public MultiKeyValue ageLimits = null;         // "movie-card_age-limits"
    /**
     * Raw rating strings exactly as sent. buildRatingView parses them and accepts a comma as the
     * decimal separator.
     */
    public String ratingStar = null;               // "movie-card_rating-star"
    public String ratingKp = null;                 // "movie-card_rating-kp"
    public String ratingImdb = null;               // "movie-card_rating-imdb"
    public String ratingTmdb = null;               // "movie-card_rating-tmdb"
    public String ratingRt = null;                 // "movie-card_rating-rt"
    public String moviestoreId = null;             // "movie-card_moviestore-id"
    public boolean inMoviestore = false;           // "movie-card_inmoviestore"
    /**
     * Stays null when movie-card_items is missing or empty. Otherwise it holds only the items that
     * parsed and report isValid, so it can end up empty.
     */
    public ArrayList<CardItem> items;              // "movie-card_items"
    public MultiKeyValue contentUrl;               // "movie-card_content_url"
    public MultiKeyValue badgeText;                // "movie-card_badge_text"
    public String badgeColor;                      // "movie-card_badge_color"
    public String badgeTextColor;                  // "movie-card_badge_text_color"
    /**
     * Always carries the lang- prefix once setLanguage has run. It is the first selector given to
     * every getValue call.
     */
    public String language = null;
    /**
     * Second selector given to every getValue call. parse sets it from
     * AppPreferences.isLocalEpgShowLang.
     */
    public boolean isTabletDevice;
    /**
     * Follows the same rule as items: null when the array is missing or empty, otherwise only
     * valid awards.
     */
    public ArrayList<MovieAward> awards;           // "movie-card_awards"
    /**
     * Third selector given to every getValue call. parse sets it from
     * AppPreferences.isLocalEpgShowNoLang.
     */
    public boolean isLargeScreen;

    /**
     * Never returns null. Any exception inside the try block is printed and the partly filled card
     * is returned, so every field read after the failing step keeps its default.
     */
    public static MovieCard parse(Context context, JSONObject jsonCard) {
        MovieCard result = new MovieCard();
        // The selectors are set before the try block, so even a card that fails partway resolves
        // its values with the current preferences.
        result.setLanguage(AppPreferences.getLocalEpgLangResolved(context));
        result.isTabletDevice = AppPreferences.isLocalEpgShowLang(context);
        result.isLargeScreen = AppPreferences.isLocalEpgShowNoLang(context);

        try {
            result.isRegular = JsonFieldReader.getBoolean(jsonCard, "movie-card_regular", false);
            result.isSerial = JsonFieldReader.getBoolean(jsonCard, "movie-card_serial", false);

            // Each holder gets its own number, and all of them must exist before the reads below,
            // which fill them in place. A holder whose key is absent still exists, so the getters
            // can call it.
            result.title = new MultiKeyValue(1);
            result.titleDescription = new MultiKeyValue(2);
            result.season = new MultiKeyValue(3);
            result.seasonFallback = new MultiKeyValue(4);
            result.episode = new MultiKeyValue(5);
            result.episodeDescription = new MultiKeyValue(6);
            result.content = new MultiKeyValue(7);
            result.contentDescription = new MultiKeyValue(8);
            result.faviconUrl = new MultiKeyValue(9);
            result.bannerUrl = new MultiKeyValue(10);
            result.posterUrl = new MultiKeyValue(11);
            result.wallpaperUrl = new MultiKeyValue(12);
            result.frameUrl = new MultiKeyValue(13);
            result.trailerUrl = new MultiKeyValue(14);
            result.category = new MultiKeyValue(15);
            result.genre = new MultiKeyValue(16);
            result.topic = new MultiKeyValue(17);
            result.contentUrl = new MultiKeyValue(27);
            result.country = new MultiKeyValue(18);
            result.production = new MultiKeyValue(19);
            result.announcementTitle = new MultiKeyValue(20);
            result.announcementContent = new MultiKeyValue(21);
            result.badgeText = new MultiKeyValue(22);
            result.date = new MultiKeyValue(23);
            result.year = new MultiKeyValue(24);
            result.timing = new MultiKeyValue(25);
            result.ageLimits = new MultiKeyValue(26);
            // These five holders are flagged with setShowSticker before they are filled.
            result.title.setShowSticker();
            result.content.setShowSticker();
            result.contentDescription.setShowSticker();
            result.announcementTitle.setShowSticker();
            result.announcementContent.setShowSticker();

            JsonFieldReader.read(result.title, jsonCard, "movie-card_title");
            JsonFieldReader.read(result.titleDescription, jsonCard, "movie-card_title_description");
            JsonFieldReader.read(result.season, jsonCard, "movie-card_season");
            JsonFieldReader.read(result.seasonFallback, jsonCard, "movie-card_season_description");
            JsonFieldReader.read(result.episode, jsonCard, "movie-card_episode");
            JsonFieldReader.read(result.episodeDescription, jsonCard, "movie-card_episode_description");
            JsonFieldReader.read(result.content, jsonCard, "movie-card_content");
            JsonFieldReader.read(result.contentDescription, jsonCard, "movie-card_content_description");
            JsonFieldReader.read(result.faviconUrl, jsonCard, "movie-card_favicon_url");
            JsonFieldReader.read(result.bannerUrl, jsonCard, "movie-card_banner_url");
            JsonFieldReader.read(result.posterUrl, jsonCard, "movie-card_poster_url");
            JsonFieldReader.read(result.wallpaperUrl, jsonCard, "movie-card_wallpaper_url");
            JsonFieldReader.read(result.frameUrl, jsonCard, "movie-card_frame_url");
            JsonFieldReader.read(result.trailerUrl, jsonCard, "movie-card_trailer_url");
            JsonFieldReader.read(result.category, jsonCard, "movie-card_category");
            JsonFieldReader.read(result.genre, jsonCard, "movie-card_genre");
            JsonFieldReader.read(result.topic, jsonCard, "movie-card_topic");
            JsonFieldReader.read(result.date, jsonCard, "movie-card_date");
            JsonFieldReader.read(result.year, jsonCard, "movie-card_year");
            JsonFieldReader.read(result.timing, jsonCard, "movie-card_timming");
            JsonFieldReader.read(result.ageLimits, jsonCard, "movie-card_age-limits");
            JsonFieldReader.read(result.contentUrl, jsonCard, "movie-card_content_url");
            JsonFieldReader.read(result.country, jsonCard, "movie-card_country");
            JsonFieldReader.read(result.production, jsonCard, "movie-card_production");
            JsonFieldReader.read(result.announcementTitle, jsonCard, "movie-card_announcement_title");
            JsonFieldReader.read(result.announcementContent, jsonCard, "movie-card_announcement_content");

            // A missing show date defaults to 0, which getShowDateText treats as unset.
            result.showDateStart = JsonFieldReader.getLong(jsonCard, "movie-card_showdate_start", 0L);
            result.showDateEnd = JsonFieldReader.getLong(jsonCard, "movie-card_showdate_end", 0L);

            result.ratingStar = JsonFieldReader.getString(jsonCard, "movie-card_rating-star", null);
            result.ratingKp = JsonFieldReader.getString(jsonCard, "movie-card_rating-kp", null);
            result.ratingImdb = JsonFieldReader.getString(jsonCard, "movie-card_rating-imdb", null);
            result.ratingTmdb = JsonFieldReader.getString(jsonCard, "movie-card_rating-tmdb", null);
            result.ratingRt = JsonFieldReader.getString(jsonCard, "movie-card_rating-rt", null);
            result.moviestoreId = JsonFieldReader.getString(jsonCard, "movie-card_moviestore-id", null);
            result.inMoviestore = JsonFieldReader.getBoolean(jsonCard, "movie-card_inmoviestore", false);

            // The badge colours come from the nested movie-card_badge object, while the badge text
            // is read from the card object itself, and only when that nested object exists.
            if (jsonCard.has("movie-card_badge")){
                JSONObject jsonBadge = jsonCard.getJSONObject("movie-card_badge");
                JsonFieldReader.read(result.badgeText, jsonCard, "movie-card_badge_text");
                result.badgeColor = JsonFieldReader.getString(jsonBadge, "movie-card_badge_color", null);
                result.badgeTextColor = JsonFieldReader.getString(jsonBadge, "movie-card_badge_text_color", null);
            }

            // Entries that MovieAward.parse returns as null or that fail isValid are dropped.
            if (jsonCard.has("movie-card_awards")){
                JSONArray jsonAwards = jsonCard.getJSONArray("movie-card_awards");
                if (jsonAwards != null && jsonAwards.length() > 0) {
                    result.awards = new ArrayList<>();
                    for (int i = 0; i < jsonAwards.length(); i++) {
                        // getJSONObject throws when an element is not an object. That jumps to the
                        // catch, and later awards and all items stay unread.
                        JSONObject jsonAward = jsonAwards.getJSONObject(i);
                        MovieAward cardItem = MovieAward.parse(context, jsonAward);
                        if (cardItem != null && cardItem.isValid()) {
                            result.awards.add(cardItem);
                        }
                    }
                }
            }

            if (jsonCard.has("movie-card_items")){
                JSONArray jsonCardItems = jsonCard.getJSONArray("movie-card_items");
                if (jsonCardItems != null && jsonCardItems.length() > 0) {
                    result.items = new ArrayList<>();
                    for (int i = 0; i < jsonCardItems.length(); i++) {
                        // A non-object element here also ends parsing early, and the card keeps
                        // the items added so far.
                        JSONObject jsonCardItem = jsonCardItems.getJSONObject(i);
                        CardItem cardItem = CardItem.parse(context, jsonCardItem);
                        if (cardItem != null && cardItem.isValid()) {
                            result.items.add(cardItem);
                        }
                    }
                }
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private AgeLimit detectCardType() {
        // Resolves the age limit, title and title description with the current selectors and hands
        // all three to AgeLimit.detectFromText. buildView relies on its result.
        String ageLimit = ageLimits.getValue(language, isTabletDevice, isLargeScreen);
        String title = this.title.getValue(language, isTabletDevice, isLargeScreen);
        String titleDescription = this.titleDescription.getValue(language, isTabletDevice, isLargeScreen);
        return AgeLimit.detectFromText(ageLimit, title, titleDescription);
    }

    public String getHeaderText(){
        // Puts the announcement title before its content with ": " between them. How empty parts
        // are handled is left to StringUtils.join.
        return StringUtils.join(": ",
                new String[]{
                        announcementTitle.getValue(language, isTabletDevice, isLargeScreen),
                        announcementContent.getValue(language, isTabletDevice, isLargeScreen)});
    }

    public String getBadgeText(){
        return badgeText.getValue(language, isTabletDevice, isLargeScreen);
    }

    public String getContentLine(){
        // The content description comes before the content, joined with the default separator of
        // StringUtils.join.
        return StringUtils.join(new String[]{
                contentDescription.getValue(language, isTabletDevice, isLargeScreen),
                content.getValue(language, isTabletDevice, isLargeScreen)});
    }

    public String getFrameUrl(){
        return frameUrl.getValue(language, isTabletDevice, isLargeScreen);
    }
    /**
     * Splits the resolved genre on commas without trimming, so "Drama, Comedy" gives "Drama" and "
     * Comedy". String.split drops trailing empties, so "Drama," gives only "Drama". An empty value
     * gives an empty list.
     */
    public ArrayList<String> getGenres(){
        ArrayList<String> genres = new ArrayList<>();
        if (this.genre.getValue(language, isTabletDevice, isLargeScreen).contains(",")){
            genres.addAll(Arrays.asList(this.genre.getValue(language, isTabletDevice, isLargeScreen).split(",")));
        } else if (!TextUtils.isEmpty(this.genre.getValue(language, isTabletDevice, isLargeScreen))) {
            genres.add(this.genre.getValue(language, isTabletDevice, isLargeScreen));
        }
        return genres;
    }

    public String getDescription(){
        // The middle line joins date, year and timing with a bare "•" and no spaces. Production
        // goes above it and country below it, each on its own line.
        String shadeText = StringUtils.join("•",
                new String[]{
                        date.getValue(language, isTabletDevice, isLargeScreen),
                        year.getValue(language, isTabletDevice, isLargeScreen),
                        timing.getValue(language, isTabletDevice, isLargeScreen)});
        return StringUtils.join("\n", new String[]{
                production.getValue(language, isTabletDevice, isLargeScreen),
                shadeText,
                country.getValue(language, isTabletDevice, isLargeScreen)});
    }

    public String getPosterUrl(){
        return posterUrl.getValue(language, isTabletDevice, isLargeScreen);
    }

    public View buildRatingView(Context context){
        // Inflates the vertical rating layout and shows each source's container only when its
        // rating parses to a positive number. The number is rounded to one decimal by
        // UrlUtils.round, so "7,456" is read as 7.456 and shown with one decimal.
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout linearLayout =
                (LinearLayout) inflater.inflate(R.layout.include_rating_vertical, null);

        if (!TextUtils.isEmpty(ratingKp)){
            float rating = 0;
            // Text that fails to parse leaves rating at 0. The container then keeps the visibility
            // it has in the layout, and the same rule holds for the IMDb, TMDb and RT blocks
            // below.
            try {
                rating = Float.parseFloat(ratingKp.replace(",", "."));
                rating = UrlUtils.round(rating, 1);
            } catch (Exception e){
            }
            if (rating > 0) {
                linearLayout.findViewById(R.id.kinopoisk_container).setVisibility(View.VISIBLE);
                ((TextView) linearLayout.findViewById(R.id.kinopoisk)).setText(String.valueOf(rating));
            }
        }
        if (!TextUtils.isEmpty(ratingImdb)){
            float rating = 0;
            try {
                rating = Float.parseFloat(ratingImdb.replace(",", "."));
                rating = UrlUtils.round(rating, 1);
            } catch (Exception e){
            }
            if (rating > 0) {
                linearLayout.findViewById(R.id.imdb_container).setVisibility(View.VISIBLE);
                ((TextView) linearLayout.findViewById(R.id.imdb)).setText(String.valueOf(rating));
            }

        }
        if (!TextUtils.isEmpty(ratingTmdb)){
            float rating = 0;
            try {
                rating = Float.parseFloat(ratingTmdb.replace(",", "."));
                rating = UrlUtils.round(rating, 1);
            } catch (Exception e){
            }
            if (rating > 0) {
                linearLayout.findViewById(R.id.tmdb_container).setVisibility(View.VISIBLE);
                ((TextView) linearLayout.findViewById(R.id.tmdb)).setText(String.valueOf(rating));
            }
        }

        if (!TextUtils.isEmpty(ratingRt)){
            float rating = 0;
            try {
                rating = Float.parseFloat(ratingRt.replace(",", "."));
                rating = UrlUtils.round(rating, 1);
            } catch (Exception e){
            }
            if (rating > 0) {
                linearLayout.findViewById(R.id.rt_container).setVisibility(View.VISIBLE);
                ((TextView) linearLayout.findViewById(R.id.rt)).setText(String.valueOf(rating));
            }
        }

        // The star rating is passed to ViewBuilders.applyRating without rounding. If it fails to
        // parse, the stars stay as inflated.
        if (!TextUtils.isEmpty(ratingStar)){
            try {
                float rating = Float.parseFloat(ratingStar.replace(",","."));
                LinearLayout ratingStars = linearLayout.findViewById(R.id.rating_linear_layout);
                ViewBuilders.applyRating(ratingStars, rating);
            } catch (Exception e){
                // NOT SET RATING STARS
            }
        }

        // Runs before the award rows below are added to the layout.
        FontHelper.applyFontStyle(linearLayout, FontHelper.FontStyle.light);

        LinearLayout awardsContainer;
        // Awards are laid out in horizontal rows inside awards_container. A new row starts once
        // the current row holds two views, so five known awards give rows of 2, 2 and 1.
        if (awards != null && !awards.isEmpty()) {
            awardsContainer = linearLayout.findViewById(R.id.awards_container);
            // Clears any children the layout inflated into the container, so only the rows built
            // here remain.
            awardsContainer.removeAllViews();
            LinearLayout activeContainer = null;
            boolean startNewRow = true;
            for (MovieAward award : awards) {
                if (startNewRow) {
                    activeContainer = new LinearLayout(context);
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    activeContainer.setLayoutParams(lp);
                    activeContainer.setOrientation(LinearLayout.HORIZONTAL);
                    awardsContainer.addView(activeContainer);
                }

                // An award with no name, or one that AwardInfo.findByName does not know, adds no
                // view. It takes no slot, so the next award still joins the same row.
                if (!TextUtils.isEmpty(award.name)) {
                    AwardInfo awardInfo = AwardInfo.findByName(award.name);
                    if (awardInfo != null) {
                        activeContainer.addView(awardInfo.buildView(context, award.label));
                    }
                }

                // at most two awards per row
                startNewRow = activeContainer.getChildCount() == 2;
            }
        }

        return linearLayout;
    }
    /**
     * Start only gives the start's weekday date, and end only gives the end's weekday date. With
     * both set, the start's weekday date is followed by " • " and then formatDateRange of start
     * and end. With neither set, the result is an empty string.
     */
    public String getShowDateText(){
        String result = "";
        if (showDateStart > 0){
            result = TimeUtils.formatWeekdayDate(showDateStart);
        }

        if (!result.isEmpty() && showDateEnd > 0){
            result += " • ";
        }

        if (showDateEnd > 0){
            if (!result.isEmpty()){
                result += TimeUtils.formatDateRange(showDateStart, showDateEnd);
            } else {
                result = TimeUtils.formatWeekdayDate(showDateEnd);
            }
        }
        return result;
    }

    /**
     * The order is season, episode, the season description, then the episode description.
     */
    public String getMetaLine(){
        return StringUtils.join(" • ",
                new String[]{
                        season.getValue(language, isTabletDevice, isLargeScreen),
                        episode.getValue(language, isTabletDevice, isLargeScreen),
                        seasonFallback.getValue(language, isTabletDevice, isLargeScreen),
                        episodeDescription.getValue(language, isTabletDevice, isLargeScreen)});
    }

    /**
     * Uses the same date, year and timing as getDescription but puts them on one line with
     * production and country, all separated by " • ".
     */
    public String getFullInfo(){
        return StringUtils.join(" • ", new String[]{
                date.getValue(language, isTabletDevice, isLargeScreen),
                year.getValue(language, isTabletDevice, isLargeScreen),
                timing.getValue(language, isTabletDevice, isLargeScreen),
                production.getValue(language, isTabletDevice, isLargeScreen),
                country.getValue(language, isTabletDevice, isLargeScreen)
        });
    }

    public String getTitle(){
        return title.getValue(language, isTabletDevice, isLargeScreen);
    }

    public String getTitleLine(){
        // The title comes first and then its description, separated by " • ".
        return StringUtils.join(" • ", new String[]{
               title.getValue(language, isTabletDevice, isLargeScreen),
               titleDescription.getValue(language, isTabletDevice, isLargeScreen) });
    }

    /**
     * MovieSource.parse keeps a card only when this is true, resolved with the selectors in force
     * at parse time.
     */
    public boolean hasTitle(){
        return !TextUtils.isEmpty(title.getValue(language, isTabletDevice, isLargeScreen));
    }

    /**
     * Builds an "all tags" chip, then category chips with an icon, then genre chips without one,
     * then topic chips, each value split on commas and trimmed. For example, category "Kids" and
     * genre "Drama, Comedy" give all, Kids, Drama and Comedy. Unlike getGenres, the parts here are
     * trimmed.
     */
    public ArrayList<MediaItem> getTagChips(Context context) {
        ArrayList<MediaItem> result = new ArrayList<>();

        if (!TextUtils.isEmpty(genre.getValue(language, isTabletDevice, isLargeScreen))
                || !TextUtils.isEmpty(topic.getValue(language, isTabletDevice, isLargeScreen))
                || !TextUtils.isEmpty(category.getValue(language, isTabletDevice, isLargeScreen))
        ){
            result.add(new TagItem(context.getString(R.string.tags_all), R.drawable.ic_tag));
            if (!TextUtils.isEmpty(category.getValue(language, isTabletDevice, isLargeScreen))) {
                if (category.getValue(language, isTabletDevice, isLargeScreen).contains(",")) {
                    for (String el : category.getValue(language, isTabletDevice, isLargeScreen).split(",")) {
                        result.add(new TagItem(el.trim(), R.drawable.ic_category, TagItem.TagKind.CATEGORY));
                    }
                } else {
                    result.add(new TagItem(category.getValue(language, isTabletDevice, isLargeScreen).trim(), R.drawable.ic_category, TagItem.TagKind.CATEGORY));
                }
            }

            if (!TextUtils.isEmpty(genre.getValue(language, isTabletDevice, isLargeScreen))) {
                if (genre.getValue(language, isTabletDevice, isLargeScreen).contains(",")) {
                    for (String el : genre.getValue(language, isTabletDevice, isLargeScreen).split(",")) {
                        result.add(new TagItem(el.trim(), null, TagItem.TagKind.GENRE));
                    }
                } else {
                    result.add(new TagItem(genre.getValue(language, isTabletDevice, isLargeScreen).trim(), null, TagItem.TagKind.GENRE));
                }
            }


            if (!TextUtils.isEmpty(topic.getValue(language, isTabletDevice, isLargeScreen))) {
                if (topic.getValue(language, isTabletDevice, isLargeScreen).contains(",")) {
                    for (String el : topic.getValue(language, isTabletDevice, isLargeScreen).split(",")) {
                        result.add(new TagItem(el.trim()));
                    }
                } else {
                    result.add(new TagItem(topic.getValue(language, isTabletDevice, isLargeScreen).trim()));
                }
            }
        }

        // The list is empty when nothing follows the leading chip. That happens when all three
        // values are empty, or when a value such as "," splits into no parts.
        if (result.size() > 1){
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public void setLanguage(String language) {
        // Adds the prefix only when it is absent, so "en" becomes "lang-en" and "lang-en" stays as
        // it is. The argument must not be null.
        if (!language.startsWith("lang-")) {
            this.language = "lang-" + language;
        } else {
            this.language = language;
        }
    }

    /**
     * The languages the title is given in, in the card's order: the choices setLanguage can
     * switch between.
     */
    public ArrayList<String> getLanguages() {
        ArrayList<String> result = new ArrayList<>();
        // Reads the keys of the title holder's mValues map directly and skips the empty key.
        for (String key : title.mValues.keySet()) {
            if (!key.isEmpty()) {
                result.add(key);
            }
        }
        return result;
    }

    public ArrayList<String> getKeywords() {
        // Collects keywords from title, content description, content and title description, in
        // that order. Each source is de-duplicated only within itself, so the same word can appear
        // once per source.
        ArrayList<String> result = new ArrayList<>();
        result.addAll(collectKeywords(title));
        result.addAll(collectKeywords(contentDescription));
        result.addAll(collectKeywords(content));
        result.addAll(collectKeywords(titleDescription));
        return result;
    }

    /**
     * For each value, keeps the text before the first underscore, lowercases it and adds it if it
     * is not already present. For example, "Drama_HD" and "drama" both yield a single "drama".
     */
    private ArrayList<String> collectKeywords(MultiKeyValue collection) {
        ArrayList<String> result = new ArrayList<>();
        for (String string : collection.getValuesList()) {
            if (string.contains("_")) {
                string = string.split("_")[0];
            }
            if (!result.contains(string.toLowerCase())) {
                result.add(string.toLowerCase());
            }
        }
        return result;
    }

    public View buildView(Context context, ViewGroup root, int selectColor){
        // Returns the view built by the detected AgeLimit, passing root and selectColor through
        // unchanged, or null when detectCardType finds none.
        AgeLimit ageLimit = detectCardType();
        if (ageLimit != null) {
            return ageLimit.buildView(context, root, selectColor);
        }
        return null;
    }

    /**
     * Returns null when the resolved badge text is empty. Otherwise the text is upper-cased and
     * starts as white_soft text on a badge_live background.
     */
    public Badge buildBadge(Context context){
        Badge result = null;
        String badge = this.badgeText.getValue(language, isTabletDevice, isLargeScreen);
        if (!TextUtils.isEmpty(badge)){
            result = new Badge(
                    badge.toUpperCase(),
                    context.getResources().getColor(R.color.white_soft),
                    context.getResources().getColor(R.color.badge_live));

            // Each colour string from the JSON replaces its default only when that string is
            // non-empty.
            if (!TextUtils.isEmpty(badgeTextColor)){
                result.setTextColor(badgeTextColor);
            }

            if (!TextUtils.isEmpty(badgeColor)){
                result.setBackgroundColor(badgeColor);
            }
        }
        return result;
    }
}
