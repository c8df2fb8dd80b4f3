package team.anterra.player.cards;

/**
 * A cast or crew member of a program: a person card with the member's name, job, description and
 * photo.
 */
public class ActorItem extends EventItem {

    public ActorItem(String name, String job, String description, String photoUrl) {
        super(name, job, description, photoUrl);
    }
}
