/*
 * Cycles a channel's logo pictures in one ImageView, treating the channel's tags list as logo
 * URLs. A task posted on the given Handler shows one every 5 seconds through LogoRenderer.loadLogo
 * and wraps to the first after the last. setChannel decides whether the cycle restarts, and start
 * and stop post or remove the task. showPlaceholder stops the cycle and shows a picture-less logo
 * rendered once in the constructor.
 */
package team.anterra.player.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Objects;

import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.model.Channel2;
import team.halva.android.stb.tvplayerplus.release.R;

public class LogoRotator {
    private Handler handler;

    private Context context;

    private Channel2 channel;

    private ImageView logoView;

    private LogoRenderer.LogoStyle logoStyle;

    private int logoWidth;

    private int rotationIndex;

    private Bitmap placeholderBitmap;

    private String lastShownText;

    /**
     * Any pending copy of the task is removed first, so only one run is ever queued. The task
     * reschedules only when the list has more than one entry or reading it threw. A single logo is
     * therefore loaded once, and an index past the end loads nothing and ends the cycle. With
     * three tags the index runs 0, 1, 2, 0 and so on.
     */
    Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(rotateTask);
            String logoURL = null;
            boolean reschedule = false;
            ArrayList<String> tags = channel.getTags();

            if (tags != null && tags.size() > 0 && rotationIndex < tags.size()) {
                try {
                    logoURL = tags.get(rotationIndex);
                    reschedule = tags.size() > 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    reschedule = true;
                }
            }

            if (!TextUtils.isEmpty(logoURL)) {
                LogoRenderer.loadLogo(context, logoView, logoStyle, logoWidth, channel.getTitle(), logoURL, channel.getSingleExtra(), ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft));
            }
            lastShownText = logoURL;

            if (tags == null || rotationIndex >= tags.size() - 1)
                rotationIndex = 0;
            else
                rotationIndex++;
            if (reschedule) {
                handler.postDelayed(rotateTask, 5000);
            }
        }
    };

    public LogoRotator(Context context, Handler handler, ImageView logoView, LogoRenderer.LogoStyle logoStyle, int logoWidth) {
        this.context = context;
        this.logoView = logoView;
        this.logoStyle = logoStyle;
        this.logoWidth = logoWidth;
        this.channel = null;
        this.handler = handler;
        // Drawn once with an empty title, no badge and color 0, so showPlaceholder can reuse it
        // without rendering again.
        this.placeholderBitmap = LogoRenderer.renderLogoBitmap(context, logoStyle, logoWidth, "", null, 0);
    }

    public void showPlaceholder() {
        stop();
        logoView.setTag("empty");
        logoView.setImageBitmap(placeholderBitmap);
    }

    public void start() {
        if (channel != null) {
            logoView.setTag("unknown");
            handler.removeCallbacks(rotateTask);
            rotationIndex = 0;
            handler.post(rotateTask);
        }
    }

    public void stop() {
        logoView.setTag("empty");
        handler.removeCallbacks(rotateTask);
    }

    /**
     * For example, setting the same channel id again with three tags restarts the cycle from the
     * first logo, and a different channel always restarts it. Null only cancels the pending task.
     */
    public void setChannel(Channel2 channel) {
        // restart unless the same channel with at most one logo is set again
        boolean isTagsChanged = !(this.channel != null && channel != null && (this.channel == null || channel == null || Objects.equals(this.channel.getChannelId(), channel.getChannelId())) && (channel == null || channel.getTags() == null || channel.getTags().size() <= 1));

        this.channel = channel;

        if (channel == null) {
            handler.removeCallbacks(rotateTask);
        } else if (isTagsChanged) {
            start();
        }
    }

    public Channel2 getChannel() {
        return channel;
    }
}
