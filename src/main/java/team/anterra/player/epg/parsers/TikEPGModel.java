/*
 * Turns an XMLTV guide file into plain model objects. source opens the file and drops the prolog
 * through the DOCTYPE. ChannelAdapter and ProgrammeAdapter each read their element whole into a
 * Node tree with readNode, which decodes character references with decode, then copy the wanted
 * children into Channel or Programme fields. List fields are created lazily by add, so a channel
 * or programme with no element of a kind keeps null there, not an empty list. Length, episode-num,
 * rating and flag elements are normalised on the way.
 */
package team.anterra.player.epg.parsers;

import android.text.TextUtils;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * The XMLTV document as XmltvParser reads it: the &lt;tv&gt; root with its source-info attributes,
 * &lt;channel&gt; and &lt;programme&gt; elements. ChannelAdapter and ProgrammeAdapter read one
 * element each.
 */
public class TikEPGModel {
    public String sourceLogo;
    public String sourceName;
    public String sourceUrl;
    public List<Channel> channel;
    public List<Programme> programme;

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    /**
     * A text with its attributes: lang, size (desc), system (rating), role (the credit's element).
     */
    public static class LangValue {
        String lang;
        String value;
        String size;
        String role;
        String system;

        public String getLang() {
            return lang;
        }

        public String getValue() {
            return value;
        }

        public String getSize() {
            return size;
        }

        public String getRole() {
            return role;
        }

        public String getSystem() {
            return system;
        }
    }

    public static class Icon {
        String src;
        String type;
        String orientation;
        String lang;

        public String getSrc() {
            return src;
        }

        public String getType() {
            return type;
        }

        public String getOrientation() {
            return orientation;
        }

        public String getLang() {
            return lang;
        }
    }

    public static class Channel {
        String id;
        List<LangValue> displayNames;
        List<Icon> icons;

        public String getId() {
            return id;
        }

        public List<LangValue> getDisplayNames() {
            return displayNames;
        }

        public List<Icon> getIcons() {
            return icons;
        }
    }

    public static class Programme {
        /**
         * Kept as the attribute text, unparsed here.
         */
        String channel, start, stop;
        /**
         * Each list stays null until the first element of its kind is read, so callers must check
         * for null before iterating.
         */
        List<LangValue> titles, subTitles, keywords, directors, descriptions, presenters, genres,
                categories, countries, languages, credits, starRatings;
        List<Icon> icons;
        /**
         * length holds whole minutes when its text was numeric; season and episode hold numbers
         * counted from 1 when taken from an xmltv_ns episode-num, or the element text as given
         * otherwise.
         */
        String date, year, season, episode, episodeNum, length, video, audio, ageLimit, premiere,
                previouslyShown, lastChance, url, studio, imdbId, kinopoiskId, rating;

        public String getChannel() {
            return channel;
        }

        public String getStart() {
            return start;
        }

        public String getStop() {
            return stop;
        }

        public List<LangValue> getTitles() {
            return titles;
        }

        public List<LangValue> getSubTitles() {
            return subTitles;
        }

        public List<LangValue> getKeywords() {
            return keywords;
        }

        public List<LangValue> getDirectors() {
            return directors;
        }

        public List<LangValue> getDescriptions() {
            return descriptions;
        }

        public List<LangValue> getPresenters() {
            return presenters;
        }

        public List<LangValue> getGenres() {
            return genres;
        }

        public List<LangValue> getCategories() {
            return categories;
        }

        public List<LangValue> getCountries() {
            return countries;
        }

        public List<LangValue> getLanguages() {
            return languages;
        }

        public List<LangValue> getCredits() {
            return credits;
        }

        public List<LangValue> getStarRatings() {
            return starRatings;
        }

        public List<Icon> getIcons() {
            return icons;
        }

        public String getDate() {
            return date;
        }

        /**
         * The &lt;year&gt; element, else the first four digits of &lt;date&gt;.
         */
        public String getYear() {
            // TextUtils.isEmpty treats null and "" alike, so an empty year element also falls
            // back; a date shorter than four characters leaves year, null or empty, as the result.
            if (TextUtils.isEmpty(year) && date != null && date.length() >= 4) {
                return date.substring(0, 4);
            }
            return year;
        }

        public String getSeason() {
            return season;
        }

        public String getEpisode() {
            return episode;
        }

        public String getEpisodeNum() {
            return episodeNum;
        }

        public String getLength() {
            return length;
        }

        public String getVideo() {
            return video;
        }

        public String getAudio() {
            return audio;
        }

        public String getAgeLimit() {
            return ageLimit;
        }

        public String getPremiere() {
            return premiere;
        }

        public String getPreviouslyShown() {
            return previouslyShown;
        }

        public String getLastChance() {
            return lastChance;
        }

        public String getUrl() {
            return url;
        }

        public String getStudio() {
            return studio;
        }

        public String getImdbId() {
            return imdbId;
        }

        public String getKinopoiskId() {
            return kinopoiskId;
        }

        public String getRating() {
            return rating;
        }
    }

    /**
     * One element read whole: its name, attributes, trimmed text and child elements.
     */
    static class Node {
        String name;
        String text;
        /**
         * Both collections are created with the node, so code walking a Node never meets null
         * attributes or children; a repeated attribute name keeps its last value.
         */
        Map<String, String> attributes = new HashMap<>();
        List<Node> children = new ArrayList<>();

        /**
         * The text of the first child element with that name, or null.
         */
        String child(String childName) {
            // With several children of the same name, such as two value elements, only the first
            // one's text is returned.
            for (Node c : children) {
                if (c.name.equals(childName)) {
                    return c.text;
                }
            }
            return null;
        }

        LangValue langValue() {
            // Each call builds a new LangValue, so one child added to two lists gives two separate
            // objects; attributes missing from the element stay null.
            LangValue lv = new LangValue();
            // For a credit the element name is its kind (director, actor ...); for other elements
            // it is just title, desc and so on.
            lv.role = name;
            lv.value = text;
            lv.lang = attributes.get("lang");
            lv.size = attributes.get("size");
            lv.system = attributes.get("system");
            return lv;
        }
    }

    /**
     * Reads the rest of the element just opened (its name already read) into a Node.
     */
    static Node readNode(XmlReader reader, String name) throws IOException {
        Node node = new Node();
        node.name = name;
        // Attributes come straight after the element name, so they are drained before any child or
        // text; each value is decoded like the text.
        while (reader.hasAttribute()) {
            node.attributes.put(reader.nextAttributeName(), decode(reader.nextAttributeValue()));
        }
        StringBuilder text = new StringBuilder();
        // Text pieces between children are joined and each child's text stays in its own node, so
        // for <a>x<b>y</b>z</a> node a gets "xz" and child b gets "y".
        while (true) {
            if (reader.hasElement()) {
                // Each child is opened and closed here around the recursive call, so on return the
                // reader is still inside this element for the caller to close.
                reader.beginElement();
                node.children.add(readNode(reader, reader.nextElementName()));
                reader.endElement();
            } else if (reader.hasTextContent()) {
                text.append(reader.nextTextContent());
            } else {
                break;
            }
        }
        // trim removes surrounding whitespace, so an element holding only indentation between its
        // children ends up with an empty string, never null.
        node.text = decode(text.toString()).trim();
        return node;
    }

    /**
     * Replaces the character references (&amp;amp; &amp;#1055; ...), which tikxml 0.8.13 leaves as
     * they are.
     */
    static String decode(String text) {
        // Text without an ampersand, and null, is returned as the same reference.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            // The reference name runs from the ampersand to the next semicolon; with no semicolon
            // left, every remaining character is copied as is.
            int end = text.indexOf(';', i);
            if (text.charAt(i) != '&' || end < 0) {
                out.append(text.charAt(i++));
                continue;
            }
            String name = text.substring(i + 1, end);
            String c = ENTITIES.get(name);
            try {
                // Named references are looked up first; #x is hexadecimal and # decimal, so
                // "&#x41;" and "&#65;" both give "A".
                if (c == null && name.startsWith("#x")) {
                    c = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                } else if (c == null && name.startsWith("#")) {
                    c = new String(Character.toChars(Integer.parseInt(name.substring(1))));
                }
            } catch (IllegalArgumentException e) {
                // NumberFormatException is an IllegalArgumentException, so "&#zz;", "&#;" and code
                // points past the Unicode range such as "&#x110000;" all end here and the
                // reference stays literal.
                c = null;
            }
            // An unknown reference such as "&nbsp;" copies only the ampersand and scanning resumes
            // at the next character, so its text survives unchanged.
            if (c == null) {
                out.append(text.charAt(i++));
            } else {
                out.append(c);
                // Scanning resumes past the semicolon, so replaced text is not decoded again:
                // "&amp;lt;" becomes "&lt;", not "<".
                i = end + 1;
            }
        }
        return out.toString();
    }

    /**
     * The five references XML predefines; any other name is replaced only when it is numeric.
     */
    private static final Map<String, String> ENTITIES = new HashMap<>();

    static {
        ENTITIES.put("amp", "&");
        ENTITIES.put("lt", "<");
        ENTITIES.put("gt", ">");
        ENTITIES.put("quot", "\"");
        ENTITIES.put("apos", "'");
    }

    /**
     * The file as tikxml reads it. tikxml 0.8.13 takes any "&lt;!" for the start of a comment, so
     * the DOCTYPE declaration that XMLTV files carry in their prolog is skipped, with what precedes
     * it.
     */
    public static BufferedSource source(File file) throws IOException {
        BufferedSource source = Okio.buffer(Okio.source(file));
        // Only bytes already buffered after this request (at least 4096 when the file has that
        // many) are searched, so a DOCTYPE beyond them, or one whose closing '>' lies beyond them,
        // stays in the stream.
        source.request(4096);
        long doctype = source.getBuffer().indexOf(ByteString.encodeUtf8("<!DOCTYPE"));
        if (doctype >= 0) {
            long end = source.getBuffer().indexOf((byte) '>', doctype);
            if (end >= 0) {
                // Everything from the first byte through the '>' is discarded; the caller owns the
                // returned source and must close it.
                source.skip(end + 1);
            }
        }
        return source;
    }

    /**
     * Callers must store the returned list back into their field, because a null list is replaced
     * by a new one here.
     */
    static <T> List<T> add(List<T> list, T item) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        return list;
    }

    /**
     * Reads a &lt;channel&gt;: id, display-name and icon.
     */
    public static class ChannelAdapter implements TypeAdapter<Channel> {
        @Override
        public Channel fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
            Node node = readNode(reader, "channel");
            Channel channel = new Channel();
            channel.id = node.attributes.get("id");
            // Children other than display-name and icon are ignored; repeated ones append in
            // document order.
            for (Node c : node.children) {
                if (c.name.equals("display-name")) {
                    channel.displayNames = add(channel.displayNames, c.langValue());
                } else if (c.name.equals("icon")) {
                    channel.icons = add(channel.icons, icon(c));
                }
            }
            return channel;
        }

        @Override
        public void toXml(XmlWriter writer, TikXmlConfig config, Channel value, String overridingXmlElementTagName) {
        }
    }

    /**
     * Only these four attributes are taken; the element's text and children are ignored, and
     * absent attributes stay null.
     */
    static Icon icon(Node node) {
        Icon icon = new Icon();
        icon.src = node.attributes.get("src");
        icon.type = node.attributes.get("type");
        icon.orientation = node.attributes.get("orientation");
        icon.lang = node.attributes.get("lang");
        return icon;
    }

    /**
     * Reads a &lt;programme&gt;. Each &lt;credits&gt; child becomes a credit whose role is its
     * element name; directors and presenters are also listed apart. &lt;rating&gt; gives the age
     * limit (or the rating, when it names no system), &lt;star-rating&gt; the star ratings by
     * system. An empty flag element (premiere, previously-shown, last-chance) reads as its own
     * name. An xmltv_ns episode-num ("season.episode.part", counted from 0) gives season and
     * episode; another episode-num is kept as text.
     */
    public static class ProgrammeAdapter implements TypeAdapter<Programme> {
        @Override
        public Programme fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
            Node node = readNode(reader, "programme");
            Programme p = new Programme();
            // Missing attributes leave these null.
            p.channel = node.attributes.get("channel");
            p.start = node.attributes.get("start");
            p.stop = node.attributes.get("stop");
            for (Node c : node.children) {
                // Unknown elements fall to default and are dropped. List cases append, and most
                // single-value cases let a later element replace an earlier one, except url, the
                // system rating and a non-xmltv_ns episode-num, where the first wins.
                switch (c.name) {
                    case "title": p.titles = add(p.titles, c.langValue()); break;
                    case "sub-title": p.subTitles = add(p.subTitles, c.langValue()); break;
                    case "desc": p.descriptions = add(p.descriptions, c.langValue()); break;
                    case "keyword": p.keywords = add(p.keywords, c.langValue()); break;
                    case "category": p.categories = add(p.categories, c.langValue()); break;
                    case "genre": p.genres = add(p.genres, c.langValue()); break;
                    case "country": p.countries = add(p.countries, c.langValue()); break;
                    case "language": p.languages = add(p.languages, c.langValue()); break;
                    case "icon": p.icons = add(p.icons, icon(c)); break;
                    case "credits":
                        // Every credit child goes into credits, and a director or presenter also
                        // into its own list as a separate LangValue.
                        for (Node credit : c.children) {
                            p.credits = add(p.credits, credit.langValue());
                            if (credit.name.equals("director")) {
                                p.directors = add(p.directors, credit.langValue());
                            } else if (credit.name.equals("presenter")) {
                                p.presenters = add(p.presenters, credit.langValue());
                            }
                        }
                        break;
                    case "rating":
                        // Without a system each rating overwrites rating, so the last wins; with a
                        // system only the first sets ageLimit. A rating with no value child sets
                        // the chosen field to null.
                        if (TextUtils.isEmpty(c.attributes.get("system"))) {
                            p.rating = c.child("value");
                        } else if (p.ageLimit == null) {
                            p.ageLimit = c.child("value");
                        }
                        break;
                    case "star-rating":
                        LangValue star = c.langValue();
                        // The value comes from the value child, not the element's own text; system
                        // keeps the element's attribute, and a star-rating without a value child
                        // is skipped.
                        star.value = c.child("value");
                        if (star.value != null) {
                            p.starRatings = add(p.starRatings, star);
                        }
                        break;
                    // A video or audio element without that child sets the field to null.
                    case "video": p.video = c.child("quality"); break;
                    case "audio": p.audio = c.child("stereo"); break;
                    // These overwrite, so when both a season element and an xmltv_ns episode-num
                    // are present, whichever comes later decides season.
                    case "date": p.date = c.text; break;
                    case "year": p.year = c.text; break;
                    case "season": p.season = c.text; break;
                    case "episode": p.episode = c.text; break;
                    case "studio": p.studio = c.text; break;
                    case "imdb-id": p.imdbId = c.text; break;
                    case "kinopoisk-id": p.kinopoiskId = c.text; break;
                    case "premiere": p.premiere = flag(c); break;
                    case "previously-shown": p.previouslyShown = flag(c); break;
                    case "last-chance": p.lastChance = flag(c); break;
                    case "url": if (p.url == null) p.url = c.text; break;
                    case "length": p.length = minutes(c.text, c.attributes.get("units")); break;
                    case "episode-num": episodeNum(p, c.text, c.attributes.get("system")); break;
                    default: break;
                }
            }
            return p;
        }

        @Override
        public void toXml(XmlWriter writer, TikXmlConfig config, Programme value, String overridingXmlElementTagName) {
        }
    }

    static String flag(Node node) {
        // An empty premiere element gives "premiere", while one with the text "New" gives "New".
        return TextUtils.isEmpty(node.text) ? node.name : node.text;
    }

    static String minutes(String text, String units) {
        try {
            // Whole numbers only: "5400" seconds gives "90" and "100" seconds truncates to "1",
            // "2" hours gives "120", any other or missing unit leaves the number; "1.5" or null
            // fails to parse and is returned unchanged.
            long value = Long.parseLong(text);
            if ("seconds".equals(units)) {
                value = value / 60;
            } else if ("hours".equals(units)) {
                value = value * 60;
            }
            return String.valueOf(value);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    static void episodeNum(Programme p, String text, String system) {
        if ("xmltv_ns".equals(system)) {
            // The limit -1 keeps empty parts, so ".4." splits into "", "4", "" and sets only
            // episode, to "5"; a third part is never used.
            String[] parts = text.split("\\.", -1);
            p.season = number(parts.length > 0 ? parts[0] : "", p.season);
            p.episode = number(parts.length > 1 ? parts[1] : "", p.episode);
        } else if (p.episodeNum == null) {
            p.episodeNum = text;
        }
    }

    /**
     * "4/10" (counted from 0) gives "5"; an empty part keeps the old value.
     */
    static String number(String part, String old) {
        // Text after a slash is dropped before parsing, so " 0 / 3" gives "1", while "x" or a
        // number too large for int keeps old.
        String n = part.split("/")[0].trim();
        try {
            return n.isEmpty() ? old : String.valueOf(Integer.parseInt(n) + 1);
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
