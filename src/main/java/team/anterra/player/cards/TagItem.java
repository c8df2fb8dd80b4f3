package team.anterra.player.cards;

/**
 * Tag chip of a program or movie: a title, an optional icon and the kind of tag. Genre and category
 * tags get their own chip colours; other tags have no kind.
 */
public class TagItem extends MediaItem {

    public enum TagKind {
        GENRE,
        CATEGORY
    }

    private final String title;
    private final Integer iconRes;
    private final TagKind kind;

    public TagItem(String title, Integer iconRes, TagKind kind) {
        this.title = title;
        this.iconRes = iconRes;
        this.kind = kind;
    }

    public TagItem(String title, Integer iconRes) {
        this(title, iconRes, null);
    }

    public TagItem(String title) {
        this(title, null, null);
    }

    public String getTitle() {
        return title;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public TagKind getKind() {
        return kind;
    }
}
