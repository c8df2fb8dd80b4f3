/*
 * Stand-in for the video player engine's stream information (a renderer, not rebuilt here):
 * the engine stand-in fills it with what it knows of the playing stream.
 */
package media.core.model;

import android.content.Context;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MediaData implements Serializable {
    /** The stream's metadata fields, in the order the app's label table expects. */
    public enum Field {
        DECODER_TYPE, CAPTION, LANGUAGE, IS_PRESENT_SUBTITLE, IS_PRESENT_TELETEXT, IS_PRESENT_3D,
        IS_RECORDING, PLAYBACK_MODE, NETWORK_BUFFER, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_BITRATE,
        VIDEO_FORMAT, VIDEO_STREAM_RATIO, VIDEO_SAMPLE_RATE, VIDEO_FRAME_RATE, VIDEO_FRAMES_SKIPPED,
        AUDIO_BITRATE, AUDIO_FORMAT, URL
    }

    private final EnumMap<Field, String> values = new EnumMap<>(Field.class);

    public void put(Field field, String value) {
        values.put(field, value);
    }

    /** The known fields, in field order. */
    public List<Pair<Field, String>> getEntries(Context context) {
        List<Pair<Field, String>> list = new ArrayList<>();
        for (Map.Entry<Field, String> e : values.entrySet()) list.add(new Pair<>(e.getKey(), e.getValue()));
        return list;
    }
}
