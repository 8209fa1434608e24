/*
 * Hands a component the OnTouchManager it should work with.
 */
package net.solmedex.sdk.conn.channels;

import net.solmedex.sdk.ontouch.OnTouchManager;

public interface OnTouchSupport {
    void setOnTouchManager(OnTouchManager onTouchManager);
}
