package team.anterra.player.drawing;

import java.util.HashMap;

/**
 * Logo URLs by channel uid or EPG channel name.
 */
public class LogoMap extends HashMap<String, String> {
}
