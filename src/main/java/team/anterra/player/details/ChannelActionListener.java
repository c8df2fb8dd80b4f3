package team.anterra.player.details;

import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EpgProgram;

/**
 * Implemented by the activity hosting the channel screens: it plays what the user picked.
 */
public interface ChannelActionListener {
    void playChannel(Channel2 channel);

    void playProgram(Channel2 channel, EpgProgram program);
}
