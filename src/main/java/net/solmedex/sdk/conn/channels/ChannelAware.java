package net.solmedex.sdk.conn.channels;

import net.solmedex.sdk.api.Channel;

public interface ChannelAware {
    void setChannel(Channel channel);
}
