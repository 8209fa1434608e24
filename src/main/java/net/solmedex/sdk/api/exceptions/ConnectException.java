package net.solmedex.sdk.api.exceptions;

/** No connection to the lock over its channel. */
public class ConnectException extends RemoteException {

    public ConnectException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }

    public ConnectException(String message) {
        super(message, null);
    }

    public ConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
