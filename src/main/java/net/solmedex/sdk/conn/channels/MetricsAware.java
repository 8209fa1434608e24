package net.solmedex.sdk.conn.channels;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

public interface MetricsAware {
    void setMetrics(AndroidSdkMetrics metrics);
}
