package net.solmedex;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.solmedex.sdk.api.ontouch.OnTouchConfiguration.OnTouchChannel;

/**
 * OnTouch channel decisions.
 */
public class DeviceChannelRegistry {

    /**
     * Created on first use as a plain HashMap without synchronization, keyed by deviceKey().
     */
    private static Map<String, OnTouchChannel> channelsByModel;

    /**
     * @return The upper-case manufacturer and model of the current device.
     */
    static String deviceKey() {
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.getDefault());
        String model = Build.MODEL.toUpperCase(Locale.getDefault());
        // This avoids repeating the manufacturer: "ABC" with model "ABC 5" gives "ABC 5", and with
        // model "5" also gives "ABC 5".
        if (model.startsWith(manufacturer + " ")) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Set current device OnTouch channel.
     * @param channel The channel to use.
     */
    public static void setChannel(OnTouchChannel channel) {
        getChannels().put(DeviceChannelRegistry.deviceKey(), channel);
    }

    /**
     * @return The current device OnTouch channel.
     */
    public static OnTouchChannel getChannel() {
        OnTouchChannel channel = getChannels().get(DeviceChannelRegistry.deviceKey());
        // A device without an entry gets UNDECIDED, never null.
        return channel != null ? channel : OnTouchChannel.UNDECIDED;
    }

    private static Map<String, OnTouchChannel> getChannels() {
        if (channelsByModel == null) {
            channelsByModel = new HashMap<>();
            // Preset entry added on first use; setChannel on that device overwrites it.
            channelsByModel.put("HUAWEI WAS-LX1A", OnTouchChannel.BLUETOOTH);
        }
        return channelsByModel;
    }
}
