package net.solmedex;

/**
 * If the SDK has not been initialized via BlueIDMobileDeviceImpl.initialize().
 */
public class NotInitializedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public NotInitializedException() {
        super("Call BlueIDMobileDeviceImpl.initialize() before usage!");
    }
}
