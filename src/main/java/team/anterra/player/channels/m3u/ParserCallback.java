package team.anterra.player.channels.m3u;

/**
 * Handed to a playlist parser by the code that starts it.
 */
public interface ParserCallback {
}
