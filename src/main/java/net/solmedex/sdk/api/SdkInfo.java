/*
 * Compile-time constants that turn debug logging options on or off.
 */
package net.solmedex.sdk.api;

/** Build switches of the SDK. */
public final class SdkInfo {
    public static final boolean DEBUG_LOG_BLE = false;
    public static final boolean DEBUG_LOG_CONSOLE = false;
    public static final boolean DEBUG_LOG_IGNORE_LEVELS = false;

    private SdkInfo() {}
}
