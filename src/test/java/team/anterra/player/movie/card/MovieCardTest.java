/*
 * Covers how MovieCard turns a card's JSON into display text and a badge: the meta line, the genre
 * list, the show-date text, the badge colours, and a title that the language setting shows or
 * hides. Every case goes through the parse helper, so each test starts from raw JSON. Fields are
 * left out wherever the code's defaults are being tested.
 */
package team.anterra.player.movie.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.Badge;
import team.anterra.player.util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class MovieCardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private MovieCard parse(String json) throws Exception {
        // org.json accepts single-quoted strings, which lets the fixtures below avoid escaped
        // double quotes.
        return MovieCard.parse(context, new JSONObject(json));
    }

    @Test
    public void metaLineHasTheSeasonAndItsDescriptionOnce() throws Exception {
        MovieCard card = parse("{'movie-card_season': 'Season 2', 'movie-card_episode': 'Episode 5',"
                + " 'movie-card_season_description': 'Finale'}");
        // Season, episode and season description are joined with " • ", and the description
        // appears only once.
        assertEquals("Season 2 • Episode 5 • Finale", card.getMetaLine());
    }

    @Test
    public void genresKeepASingleGenreAndSplitAList() throws Exception {
        assertEquals(Arrays.asList("Drama"), parse("{'movie-card_genre': 'Drama'}").getGenres());
        assertEquals(Arrays.asList("Drama", "Comedy"), parse("{'movie-card_genre': 'Drama,Comedy'}").getGenres());
        // A card with no genre gives an empty list, not null.
        assertTrue(parse("{}").getGenres().isEmpty());
    }

    @Test
    public void showDateFormatsTheBoundsThatAreSet() throws Exception {
        long start = 1700000000000L, end = 1700600000000L;
        assertEquals(TimeUtils.formatWeekdayDate(end), parse("{'movie-card_showdate_end': " + end + "}").getShowDateText());
        assertEquals(TimeUtils.formatWeekdayDate(start), parse("{'movie-card_showdate_start': " + start + "}").getShowDateText());
        // With both bounds set, the text is the start's weekday date followed by the date range;
        // with only one bound set, it is that bound's weekday date alone.
        assertEquals(TimeUtils.formatWeekdayDate(start) + " • " + TimeUtils.formatDateRange(start, end),
                parse("{'movie-card_showdate_start': " + start + ", 'movie-card_showdate_end': " + end + "}").getShowDateText());
    }

    @Test
    public void badgeTakesTheCardsColoursOrTheDefaults() throws Exception {
        Badge badge = parse("{'movie-card_badge_text': 'new', 'movie-card_badge':"
                + " {'movie-card_badge_color': '#ff0000ff', 'movie-card_badge_text_color': '#ff00ff00'}}").buildBadge(context);
        // The badge text is upper-cased, and both colours come from the #AARRGGBB strings in the
        // nested badge object.
        assertEquals("NEW", badge.getText());
        assertEquals(0xff00ff00, badge.getTextColor());
        assertEquals(0xff0000ff, badge.getBackgroundColor());

        badge = parse("{'movie-card_badge_text': 'new', 'movie-card_badge': {}}").buildBadge(context);
        assertEquals(context.getResources().getColor(team.halva.android.stb.tvplayerplus.release.R.color.badge_live), badge.getBackgroundColor());
        // Without badge text no badge is built at all, even when a badge object is present.
        assertNull(parse("{'movie-card_badge': {}}").buildBadge(context));
    }

    @Test
    public void aTitleInAnotherLanguageShowsOnlyWhileTheSettingAllowsIt() throws Exception {
        String json = "{'movie-card_title': {'lang-xx': 'Titel'}}";
        // While the setting has not been touched yet, a title stored only under another language
        // key is still returned.
        assertEquals("Titel", parse(json).getTitle());
        AppPreferences.setLocalEpgShowLang(context, false);
        assertFalse(parse(json).hasTitle());
        assertEquals("Alpha", parse("{'movie-card_title': 'Alpha'}").getTitle());
    }
}
