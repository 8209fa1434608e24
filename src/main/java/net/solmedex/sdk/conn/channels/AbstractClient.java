package net.solmedex.sdk.conn.channels;

/** A ChannelClient whose connections are named by their kind (NfcConnection). */
public abstract class AbstractClient extends ChannelClient {

    @Override
    protected abstract Connection openConnection();

    /** The connection lasts as long as the other side keeps it; no timeout of its own. */
    @Override
    public void setTimeout(long timeout) {
    }
}
