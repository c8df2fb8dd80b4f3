/*
 * Shows an episode as a thumbnail-only card: init() inflates card_episode and finds the thumb, and
 * bind() loads the item's image into it with ic_movie_empty as the placeholder.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class EpisodeCardView extends InfoCard {
    private ImageView thumb;

    public EpisodeCardView(Context context) {
        super(context);
            setFocusable(true);
            init();
    }

    public void bind(EpisodeItem item) {
        if (thumb != null) {
            // CENTER draws the image unscaled in the middle of the thumb. bind skips loading only
            // if init() found no thumb view.
            thumb.setScaleType(ImageView.ScaleType.CENTER);
            ImageLoader.getInstance().load(thumb, R.drawable.ic_movie_empty, item.getImageUrl());
        }
    }

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.card_episode, this);
        thumb = root.findViewById(R.id.thumb);
    }
}
