package net.solmedex.sdk.api.ontouch;

/**
 * Between the NFC reader and a command's connection: what the connection sends goes to sendData,
 * what the reader writes goes to the callback handler the connection set.
 */
public abstract class NFCHandler {

    /** The open connection's side. */
    public interface CallbackHandler {
        void closeConnection();

        void dataReceived(byte[] data);
    }

    private volatile CallbackHandler connection;

    public abstract void sendData(byte[] bytes);

    public void send(byte[] bytes) {
        sendData(bytes);
    }

    public void setCallbackHandler(CallbackHandler connection) {
        this.connection = connection;
    }

    /** Null until a command's connection opens. */
    public CallbackHandler getConnection() {
        return connection;
    }
}
