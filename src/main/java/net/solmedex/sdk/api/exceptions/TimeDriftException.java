package net.solmedex.sdk.api.exceptions;

/** The clocks of this device and a server differ too much for its tokens. */
public class TimeDriftException extends RemoteException {

    public TimeDriftException(String message) {
        super(message, null);
    }
}
