package net.solmedex.sdk.conn.channels;

/** A ChannelConnection named by its kind, the name standing for its address. */
public interface Connection extends ChannelConnection {
    String getName();

    @Override
    default String getAddress() {
        return getName();
    }
}
