package net.solmedex.sdk.api.exceptions;

/** The connection to a server broke off. */
public class ConnectionIOException extends RemoteException {

    public ConnectionIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
