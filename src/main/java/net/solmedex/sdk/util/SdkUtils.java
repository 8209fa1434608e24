package net.solmedex.sdk.util;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.solmedex.CacheEntries;
import net.solmedex.DeviceCache;
import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.BlueIDMobileDeviceImpl;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.ontouch.NFCHandler;

/** What OnTouch needs of the core: the locks' service UUIDs and names, the device cache, NFC. */
public final class SdkUtils {

    private SdkUtils() {}

    /** The GATT service UUIDs of all secured objects granted. */
    public static Set<UUID> getBluetoothServiceUUIDs(BlueIDMobileDevice device) {
        Set<UUID> uuids = new HashSet<>();
        for (SecuredObject securedObject : device.getSecuredObjects()) {
            UUID uuid = getBluetoothServiceUUID(securedObject);
            if (uuid != null) uuids.add(uuid);
        }
        return uuids;
    }

    /** The service UUID of its "btlespp" channel URL (btlespp://ADDRESS/UUID), or null. */
    public static UUID getBluetoothServiceUUID(SecuredObject securedObject) {
        for (Channel channel : securedObject.getChannels()) {
            if (channel.getId().equals("btlespp")) {
                return UUID.fromString(Uri.parse(channel.getUrl()).getPathSegments().get(0));
            }
        }
        return null;
    }

    /** The name its lock advertises. */
    public static String getLocalNameForSecuredObject(BlueIDMobileDevice device, String securedObjectId) {
        SecuredObject securedObject = device.getSecuredObjectById(securedObjectId);
        return securedObject == null ? null : securedObject.getName();
    }

    /** Whether a lock advertising these services offers OnTouch under the lock's service. */
    public static boolean supportsOnTouch(UUID serviceUuid, List<UUID> advertised) {
        if (serviceUuid == null) return false;
        for (UUID uuid : advertised) {
            if (UuidUtils.matches(serviceUuid, uuid)) return true;
        }
        return false;
    }

    /**
     * OnTouch takes over scanning from the core. The core scans only in BleClient, which leaves it
     * to OnTouch while OnTouch is ready (BleClient.shouldScan), so nothing more is switched here;
     * SdkProperty.DISABLE_BLE_SCANNING stays the app's choice.
     */
    public static void disableScanningBySDK(boolean disabled) {
    }

    public static void setNFCHandler(BlueIDMobileDevice device, NFCHandler handler) {
        ((BlueIDMobileDeviceImpl) device).getChannelRegistry().getNfcChannel().setNfcHandler(handler);
    }

    /** A lock OnTouch's scan saw, found by the core under its address without colons. */
    public static void addFoundBluetoothDevice(String name, BluetoothDevice device) {
        DeviceCache.getInstance().put(device.getAddress().replace(":", ""),
                new CacheEntries.CachedDevice(device, System.currentTimeMillis()));
    }

    public static void clearBluetoothCache() {
        DeviceCache.getInstance().clear();
    }
}
