package net.solmedex.sdk.api.exceptions;

/** A server of the SDK (the trust center) could not be reached or refused. */
public class RemoteException extends Exception {

    public RemoteException() {}

    public RemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
