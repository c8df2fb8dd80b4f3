package team.anterra.player.cards;

import java.io.Serializable;

/**
 * Base of the card models held by the card rows. A plain item carries only a type, a caption and a
 * number (the placeholder channel list).
 */
public class MediaItem implements Serializable {

    public enum ItemType {
        CHANNEL_WIDE,
        SETTING_EXTENDED
    }

    private ItemType type;
    private String caption;
    private int number;

    public MediaItem() {
    }

    public MediaItem(ItemType type) {
        this.type = type;
    }

    public ItemType getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
