/*
 * Records one lock that OnTouch's scan saw: its secured object id, signal strength and whether it
 * offers the OnTouch service. Identity depends on the id alone.
 */
package net.solmedex.sdk.api;

/** A secured object's lock seen by OnTouch's scan; equal by secured object id. */
public class DiscoveredDevice {

    private final String securedObjectId;
    private final int rssi;
    private final boolean onTouchService;

    public DiscoveredDevice(String securedObjectId, int rssi, boolean onTouchService) {
        this.securedObjectId = securedObjectId;
        this.rssi = rssi;
        this.onTouchService = onTouchService;
    }

    public String getSecuredObjectId() {
        return securedObjectId;
    }

    @Override
    public String toString() {
        // For example "so1(-60, OnTouch)", or "so1(-60)" without the service.
        return securedObjectId + "(" + rssi + (onTouchService ? ", OnTouch)" : ")");
    }

    @Override
    public boolean equals(Object o) {
        // rssi and onTouchService are ignored, so sightings of one lock are equal.
        return o instanceof DiscoveredDevice && ((DiscoveredDevice) o).securedObjectId.equals(securedObjectId);
    }

    @Override
    public int hashCode() {
        return securedObjectId.hashCode();
    }
}
