/*
 * Holds one device found in a scan, together with its enabled and deferred flags and a priority.
 * The receiver sorts these candidates and picks from them by priority.
 */
package net.solmedex.sdk.ontouch;

import net.solmedex.sdk.api.SecuredObject;

public class OnTouchCandidate implements Comparable {

    private SecuredObject device;
    private boolean enabled;
    private boolean deferred;
    private int priority;

    public OnTouchCandidate(SecuredObject device, boolean enabled, boolean deferred, int priority) {
        this.device = device;
        this.enabled = enabled;
        this.deferred = deferred;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public SecuredObject getDevice() {
        return device;
    }

    public boolean isDeferred() {
        return deferred;
    }

    @Override
    public int compareTo(Object o) {
        // The arguments are swapped so that higher priorities sort first. For priorities 3 and 7,
        // compare(7, 3) gives 1, which places 7 ahead of 3. Collections.min therefore returns the
        // highest priority.
        return Integer.compare(((OnTouchCandidate) o).priority,this.priority);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
