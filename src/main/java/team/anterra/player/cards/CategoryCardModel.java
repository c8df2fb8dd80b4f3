package team.anterra.player.cards;

/**
 * Category card (a genre or producer of the programs): a name and an icon. An icon of 0 means none.
 */
public class CategoryCardModel extends MediaItem {
    private final String name;
    private final int iconRes;

    public CategoryCardModel(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
