package net.solmedex.sdk.conn.channels;

/** Opens connections to a lock over one kind of channel (see ChannelClient). */
public abstract class AbstractClient {

    protected abstract Connection openConnection();

    public Connection connect() {
        return openConnection();
    }
}
