package net.solmedex.sdk.api.ontouch;

/**
 * How OnTouch runs: its channel, whether it executes commands on locks nearby and which locks it
 * reports, the cooldowns after an execution and the signal strength a lock needs.
 */
public class OnTouchConfiguration {

    public enum OnTouchChannel {
        UNDECIDED, NFC, BLUETOOTH
    }

    OnTouchChannel channel = OnTouchChannel.UNDECIDED;
    boolean onTouchExecution;
    boolean scanForBlueIDDevices;
    boolean scanForBlueIDonTouchDevices;
    long delayAfterSuccess = 5000;
    long delayAfterSuccessBackground = 15000;
    long delayAfterFailure = 2000;
    long deviceReportDelay = 0;
    /** dBm a lock must reach with the app in the foreground, and in the background. */
    int rssiThresholdForeground = -80;
    int rssiThresholdBackground = -70;

    public OnTouchConfiguration() {
    }

    public OnTouchChannel getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "OnTouchConfiguration(" + channel + ", execution=" + onTouchExecution + ", scan=" + scanForBlueIDDevices
                + ", scanOnTouch=" + scanForBlueIDonTouchDevices + ")";
    }

    public static class Builder {

        private final OnTouchConfiguration configuration = new OnTouchConfiguration();

        public Builder setOnTouchExecution(boolean enabled) {
            configuration.onTouchExecution = enabled;
            return this;
        }

        public Builder setScanForBlueIDDevicesEnabled(boolean enabled) {
            configuration.scanForBlueIDDevices = enabled;
            return this;
        }

        public Builder setScanForBlueIDonTouchDevicesEnabled(boolean enabled) {
            configuration.scanForBlueIDonTouchDevices = enabled;
            return this;
        }

        public OnTouchConfiguration build() {
            return configuration;
        }
    }
}
