package net.solmedex.sdk.api.exceptions;

/** The lock has no secured object granted to this device. */
public class LockNotAssociatedException extends Exception {

    public LockNotAssociatedException(String message) {
        super(message);
    }
}
