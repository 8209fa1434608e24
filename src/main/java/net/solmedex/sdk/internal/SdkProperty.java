package net.solmedex.sdk.internal;

/**
 * Each constant names a JVM system property, so values are process-wide and shared by every reader
 * and writer.
 */
public enum SdkProperty {

    /**
     * Force the legacy crypto implementation
     */
    FORCE_LEGACY_CRYPTO("net.solmedex.sdk.force43"),

    /**
     * Allow HTTP traffic
     */
    ALLOW_HTTP("net.solmedex.sdk.allowHttp"),

    /**
     * Enabled protocols
     */
    ENABLED_PROTOCOLS("net.solmedex.sdk.protocols.enabled"),

    /**
     * The storage path to be used by the SDK.
     */
    STORE_PATH("net.solmedex.sdk.storePath"),

    /**
     * Connection timeout for sync operations.
     */
    SYNC_TIMEOUT("net.solmedex.sdk.sync.timeout"),

    /**
     * Debug OnTouch activity
     */
    DEBUG_BLE("net.solmedex.sdk.debug.ble"),

    /**
     * Force using the sniffing filter
     */
    FORCE_SNIFFING_FILTER("net.solmedex.sdk.forceSniffingFilter"),

    /**
     * Change logger from debug to info level
     */
    LOG_DEBUG_TO_INFO("net.solmedex.sdk.debug.logInfo"),

    /**
     * Information about the application package
     */
    APP_INFO_PACKAGE("net.solmedex.sdk.app.package"),
    APP_INFO_LABEL("net.solmedex.sdk.app.label"),
    APP_INFO_VERSION("net.solmedex.sdk.app.version"),

    /**
     * Information about the operating system
     */
    OS_INFO_MANUFACTURER("net.solmedex.sdk.os.manufacturer"),
    OS_INFO_MODEL("net.solmedex.sdk.os.model"),
    OS_INFO_RELEASE("net.solmedex.sdk.os.release"),
    OS_INFO_BUILD("net.solmedex.sdk.os.build"),
    OS_INFO_DEVICE("net.solmedex.sdk.os.device"),
    OS_INFO_SDK_LEVEL("net.solmedex.sdk.os.sdklevel"),

    /**
     * disable the collection of health data in general
     */
    DISABLE_HEALTH_DATA("net.solmedex.sdk.health.disable"),

    /**
     * disable the use of BLE scanning
     */
    DISABLE_BLE_SCANNING("net.solmedex.sdk.disableBleScanning"),

    /**
     * defines which keyStore type is used by default
     */
    KEYSTORE_TYPE("net.solmedex.sdk.keyStoreType"),
    DEBUG_HEALTH("net.solmedex.sdk.health.debug"),
    ACCESS_API_VERSION("net.solmedex.sdk.access.apiVersion");


    private final String key;

    SdkProperty(String key) {
        this.key = key;
    }

    /**
     * Returns the literal "unknown" when unset, so callers cannot tell an unset key from that
     * value.
     */
    public String getValue() {
        return System.getProperty(key, "unknown");
    }

    public String getValueOrDefault(String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    /**
     * The change is visible to every later read in the process; a null value throws
     * NullPointerException.
     */
    public void setValue(String value) {
        System.setProperty(key, value);
    }

    /**
     * True only if the property equals "true" ignoring case; unset or any other text gives false.
     */
    public boolean getBoolean() {
        return Boolean.getBoolean(key);
    }
}
