package net.solmedex.sdk.api;

import net.solmedex.sdk.api.exceptions.RemoteException;

/**
 * initialize().withApiKey(key).onTrustCenter(host).now() registers the device at the trust center.
 */
public class InitParametersBuilder {

    private final BlueIDMobileDeviceImpl device;
    private String apiKey;
    private String trustCenterHost;

    InitParametersBuilder(BlueIDMobileDeviceImpl device) {
        this.device = device;
    }

    public InitParametersBuilder withApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public InitParametersBuilder onTrustCenter(String trustCenterHost) {
        this.trustCenterHost = trustCenterHost;
        return this;
    }

    /** Registers and synchronises; returns the device id the trust center gave. */
    public String now() throws RemoteException {
        if (apiKey == null || trustCenterHost == null) {
            throw new IllegalStateException("an API key and a trust center are needed");
        }
        return device.register(apiKey, trustCenterHost);
    }
}
