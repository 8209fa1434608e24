package net.solmedex;

import net.solmedex.sdk.internal.SdkProperty;

/** How the SDK reaches its servers: the timeouts (SdkProperty.SYNC_TIMEOUT for reading). */
public class SdkContext {

    final int connectTimeout = 15_000;
    final int readTimeout = Integer.parseInt(SdkProperty.SYNC_TIMEOUT.getValueOrDefault("15000"));
}
