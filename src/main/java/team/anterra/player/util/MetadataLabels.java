/*
 * Maps each MediaData.Field to a localized title by using the field's enum ordinal as an index
 * into a fixed table of string resource ids.
 */
package team.anterra.player.util;

import android.content.Context;

import media.core.model.MediaData;

import team.halva.android.stb.tvplayerplus.release.R;

public class MetadataLabels {
    /**
     * The order must match the declaration order of MediaData.Field: entry n titles the constant
     * with ordinal n. Reordering or inserting constants in that enum shifts every later title.
     */
    private static final int[] METADATA_TITLE_IDS = {
            R.string.virtualmetadata_decodertype_title,
            R.string.virtualmetadata_caption_title,
            R.string.virtualmetadata_language_title,
            R.string.virtualmetadata_ispresentsubtitle_title,
            R.string.virtualmetadata_ispresentteletext_title,
            R.string.virtualmetadata_ispresent3d_title,
            R.string.virtualmetadata_isrecording_title,
            R.string.virtualmetadata_playbackmode_title,
            R.string.virtualmetadata_networkbuffer_title,
            R.string.virtualmetadata_videosize_height_title,
            R.string.virtualmetadata_videosize_width_title,
            R.string.virtualmetadata_videobitrade_title,
            R.string.virtualmetadata_videoformat_title,
            R.string.virtualmetadata_videostreamratio_title,
            R.string.virtualmetadata_videosamplerate_title,
            R.string.virtualmetadata_videoframerate_title,
            R.string.virtualmetadata_videoframeskipped_title,
            R.string.virtualmetadata_audiobitrade_title,
            R.string.virtualmetadata_audioformat_title,
            R.string.virtualmetadata_url_title};

    /**
     * With twenty entries, a constant whose ordinal is 20 or more throws
     * ArrayIndexOutOfBoundsException, and a null type throws NullPointerException.
     */
    public static String getMetadataTitle(Context context, MediaData.Field type) {
        return context.getString(METADATA_TITLE_IDS[type.ordinal()]);
    }
}
