/*
 * Stand-in for the video player library's engine list (a renderer, not rebuilt here): the
 * engines a channel can be played with, their stored keys, names and icons.
 */
package player.core.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import team.halva.android.stb.tvplayerplus.release.R;

public enum PlayerType {
    MEDIAPLAYER("mp", "MediaPlayer", "The system media player", R.drawable.ic_engine_mediaplayer),
    EXOPLAYER("exo", "ExoPlayer", "A player for adaptive streams", R.drawable.ic_engine_exoplayer),
    ENGINE_OPENMAX("omx", "OpenMAX", "Hardware decoding through OpenMAX", R.drawable.ic_engine_openmax),
    ENGINE_FFMPEG("ffmpeg", "FFmpeg", "Software decoding", R.drawable.ic_engine_ffmpeg),
    ENGINE_AMCODEC("amcodec", "Amcodec", "Amlogic hardware decoding", R.drawable.ic_engine_amcodec),
    ENGINE_MEDIACODEC("mediacodec", "MediaCodec", "Hardware decoding through MediaCodec", R.drawable.ic_engine_mediacodec),
    ENGINE_MEDIAPLAYERPLUS("mpplus", "MediaPlayer+", "The system media player with its own network layer", R.drawable.ic_engine_mediaplayerplus);

    /** Says which engines to keep in a list. */
    public interface Filter {
        boolean accept(PlayerType el);
    }

    private final String key;
    private final String fullName;
    private final String description;
    private final int iconRes;

    PlayerType(String key, String fullName, String description, int iconRes) {
        this.key = key;
        this.fullName = fullName;
        this.description = description;
        this.iconRes = iconRes;
    }

    /** The engine stored under key, or null for an unknown key. */
    public static PlayerType byKey(String key) {
        for (PlayerType type : values()) {
            if (type.key.equals(key)) return type;
        }
        return null;
    }

    public static PlayerType byOrdinal(int ordinal) {
        return values()[ordinal];
    }

    /** The engines the filter accepts, in declaration order. */
    public static PlayerType[] getActiveListMediaPlayerId(Filter filter) {
        List<PlayerType> list = new ArrayList<>();
        for (PlayerType type : values()) {
            if (filter.accept(type)) list.add(type);
        }
        return list.toArray(new PlayerType[0]);
    }

    public String getKey() {
        return key;
    }

    /** The name shown in the player's small corner label. */
    public String getShortNameMediaPlayer(Context context) {
        return key.toUpperCase();
    }

    public String getFullNameMediaPlayer(Context context) {
        return fullName;
    }

    public String getDescriptionNameMediaPlayer(Context context) {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }
}
