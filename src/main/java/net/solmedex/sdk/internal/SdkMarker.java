package net.solmedex.sdk.internal;

/**
 * Marker interface.
 */
public interface SdkMarker {
}
