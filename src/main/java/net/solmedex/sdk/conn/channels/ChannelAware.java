package net.solmedex.sdk.conn.channels;

import net.solmedex.sdk.api.Channel;

/** What ChannelClient.setChannel does, under the name NfcConnection uses. */
public interface ChannelAware {
    void setChannel(Channel channel);
}
