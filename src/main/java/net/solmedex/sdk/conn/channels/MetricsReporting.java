/*
 * Hands a component the AndroidSdkMetrics instance to use.
 */
package net.solmedex.sdk.conn.channels;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

public interface MetricsReporting {
    void setMetrics(AndroidSdkMetrics metrics);
}
