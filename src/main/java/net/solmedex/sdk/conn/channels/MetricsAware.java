package net.solmedex.sdk.conn.channels;

/** MetricsReporting under the name NfcConnection uses. */
public interface MetricsAware extends MetricsReporting {
}
