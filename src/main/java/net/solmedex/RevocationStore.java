/*
 * Receives revocation bytes through ResponseCallback and stores them encoded in Storage, under the
 * alias passed with the response. Each response is handled on a new thread, so onResponse returns
 * before anything is stored. Failures are logged and reported to metrics rather than propagated.
 * Threads are not ordered, so two responses for one alias may be stored in either order.
 */
package net.solmedex;

import net.solmedex.sdk.data.ResponseCallback;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

public class RevocationStore implements ResponseCallback {

    private static final Logger LOG = LoggerFactory.createLogger(RevocationStore.class);
    private Storage store;
    private AndroidSdkMetrics metrics;


    public RevocationStore(Storage store, AndroidSdkMetrics metrics) {
        this.store = store;
        this.metrics = metrics;
    }

//-----------------------------------------------------------------------------

    @Override
    public void onResponse(final byte[] revocations, final String mdIdAlias) {

        // encode and store on a separate thread
        new Thread() {
            public void run() {
                try {
                    // A later response for the same alias overwrites the earlier one, if
                    // Storage.put replaces existing values.
                    store.put(mdIdAlias, Codec.encode(revocations));

                    LOG.info("revocation data for " + mdIdAlias + " stored");
                } catch(Exception e) {
                    LOG.warn("failed to save revocations", e);
                    // Metrics receive only the exception's string form, not its stack trace.
                    metrics.addMessage(e.toString());
                }
            }
        }.start();

    }
}
