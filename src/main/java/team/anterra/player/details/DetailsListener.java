package team.anterra.player.details;

/**
 * Told by a details screen or its overview presenter when the description can be extended, and
 * when the enter transition has finished.
 */
public interface DetailsListener {
    void onExtendedChanged(boolean extended);

    default void onTransitionFinished(boolean finished) {
    }
}
