package team.anterra.player.cards;

/**
 * Card that wraps the content a details screen is opened for: an EpgProgram, a MovieCard, a
 * Channel2 or one of the other card models. It travels in fragment arguments, so the content must
 * be Serializable.
 */
public class CardItem extends MediaItem {
    private final Object content;

    public CardItem(Object content) {
        this.content = content;
    }

    public Object getItem() {
        return content;
    }

    public Object getContent() {
        return content;
    }
}
