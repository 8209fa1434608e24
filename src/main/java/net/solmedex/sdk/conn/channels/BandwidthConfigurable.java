/*
 * A single flag requests or drops high-bandwidth priority.
 */
package net.solmedex.sdk.conn.channels;

public interface BandwidthConfigurable {
    void setHighPriority(boolean useHighBandwidth);
}
