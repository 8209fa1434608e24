package net.solmedex.sdk.api.exceptions;

/** The lock was not found nearby. */
public class DeviceNotFoundException extends Exception {

    public DeviceNotFoundException(String message) {
        super(message);
    }
}
