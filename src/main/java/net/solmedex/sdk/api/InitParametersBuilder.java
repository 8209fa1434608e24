/*
 * Collects registration parameters through chained setters, and now() sends them to one of the
 * device's two registration methods. Which credential is required depends on whether forAccess()
 * was called.
 */
package net.solmedex.sdk.api;

import net.solmedex.sdk.api.exceptions.RemoteException;

/**
 * initialize().withApiKey(key).onTrustCenter(host).now() registers the device at the trust center;
 * initialize().forAccess().withInvitationCode(code).onTrustCenter(host).now() registers it for the
 * access system.
 */
public class InitParametersBuilder {

    private final BlueIDMobileDeviceImpl device;
    private String apiKey;
    private String trustCenterHost;
    /**
     * Once set, the API key is ignored and the invitation code is required instead.
     */
    private boolean forAccess;
    private String invitationCode;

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

    public InitParametersBuilder forAccess() {
        forAccess = true;
        return this;
    }

    public InitParametersBuilder withInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
        return this;
    }

    /** Registers and synchronises; returns the device id the trust center gave. */
    public String now() throws RemoteException {
        // With forAccess set, a missing invitation code or host fails; otherwise a missing API key
        // or host fails. Values that are set but not needed are ignored.
        if ((forAccess ? invitationCode : apiKey) == null || trustCenterHost == null) {
            throw new IllegalStateException(forAccess ? "an invitation code and a trust center are needed"
                    : "an API key and a trust center are needed");
        }
        // Both paths register and then synchronise, and return the stored device id.
        return forAccess ? device.registerForAccess(invitationCode, trustCenterHost) : device.register(apiKey, trustCenterHost);
    }
}
