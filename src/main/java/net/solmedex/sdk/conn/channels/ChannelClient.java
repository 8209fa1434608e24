/*
 * connect only delegates to openConnection, so each subclass decides how a connection opens, and
 * both checked exceptions pass to the caller unchanged. Subclasses also supply the timeout and
 * channel setters.
 */
package net.solmedex.sdk.conn.channels;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.DeviceNotFoundException;

/** Opens connections to a lock over one kind of channel. */
public abstract class ChannelClient {

    public abstract void setTimeout(long timeout);

    public abstract void setChannel(Channel channel);

    protected abstract ChannelConnection openConnection() throws ConnectException, DeviceNotFoundException;

    public ChannelConnection connect() throws ConnectException, DeviceNotFoundException {
        return openConnection();
    }
}
