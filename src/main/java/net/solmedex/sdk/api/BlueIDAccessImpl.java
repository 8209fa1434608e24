/*
 * Exposes the access API by passing every call to one BlueIDMobileDeviceImpl, so all state lives
 * in that device, not here. The setup path goes through initialize(), which hands this object to
 * an InitParametersBuilder. createAccess takes such a builder and runs the device's initialization
 * with the builder's invitation code and backend before returning the access mobile. The on-touch
 * controls returned by onTouch() read and change the same shared device state.
 */
package net.solmedex.sdk.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.access.AccessMobile;
import net.solmedex.sdk.api.access.AccessOnTouchCallback;
import net.solmedex.sdk.api.access.OnTouchControl;
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.internal.AccessFactory;

/**
 * Implementation of {@link BlueIDAccess}
 */
public class BlueIDAccessImpl extends BlueIDAccess implements AccessFactory {
    /**
     * Set once by the package-private constructor and never reassigned; every method reads the
     * device through this field.
     */
    private BlueIDMobileDeviceImpl device;

    BlueIDAccessImpl(BlueIDMobileDeviceImpl device) {
        this.device = device;
    }

    public BlueIDMobileDeviceImpl getDevice () {
        return device;
    }

    @Override
    public AccessMobile createAccess(InitParametersBuilder builder) throws RemoteException {
        // Runs the device's initialization chain for access with the builder's invitation code and
        // trust-center backend. If this throws RemoteException, the mobile is not returned.
        device.initialize()
                .forAccess()
                .withInvitationCode(builder.acInvitationCode)
                .onTrustCenter(builder.acBackend)
                .now();
        // Read only after now() has returned, so it reflects the device as this initialization
        // left it.
        return device.getAccessMobile();
    }

    @Override
    public void destroy() {
        device.destroy();
    }

    @Override
    public Map<String, String> getInstanceInformation() {
        return device.getInstanceInformation();
    }

    @Override
    public Date getLastSynchronizationDate() {
        return device.getLastSynchronizationDate();
    }

    @Override
    public AccessLock getLockBySecuredObjectId(String securedObjectId) {
        return device.findAccessLock(securedObjectId);
    }

    @Override
    public List<AccessLock> getLocks() {
        return device.getAccessLocks();
    }

    @Override
    public AccessMobile getMobile() {
        return device.getAccessMobile();
    }

    @Override
    public InitParametersBuilder initialize() {
        // Passes this object, which is the AccessFactory, so the builder is bound to this instance
        // and its device.
        return new InitParametersBuilder(this);
    }

    @Override
    public boolean isInitialized() {
        return device.isInitialized();
    }

    @Override
    public OnTouchControl onTouch() {
        // Builds a new control on each call; it keeps no fields, so separate instances act on the
        // same device.
        return new OnTouchControl() {
            @Override
            public OnTouchConfiguration.OnTouchChannel getChannelType() {
                return BlueIDAccessImpl.this.device.getOnTouchChannelType();
            }

            @Override
            public boolean isStarted() {
                return BlueIDAccessImpl.this.device.isOnTouchStarted();
            }


            @Override
            public void start(Class<? extends AccessOnTouchCallback> callbackClass) throws MissingOnTouchRequirementException {
                // This overload always uses a default configuration with on-touch execution and
                // both device scans enabled.
                final OnTouchConfiguration onTouchConfiguration = new OnTouchConfiguration.Builder()
                        .setOnTouchExecution(true)
                        .setScanForBlueIDDevicesEnabled(true)
                        .setScanForBlueIDonTouchDevicesEnabled(true)
                        .build();
                BlueIDAccessImpl.this.device.startAccessOnTouch(callbackClass, onTouchConfiguration);
            }

            @Override
            public void start(Class<? extends AccessOnTouchCallback> callbackClass, OnTouchConfiguration configuration) throws MissingOnTouchRequirementException {
                // Passes the caller's configuration through unchanged, unlike the one-argument
                // overload.
                BlueIDAccessImpl.this.device.startAccessOnTouch(callbackClass, configuration);
            }

            @Override
            public void stop() {
                BlueIDAccessImpl.this.device.stopOnTouch();
            }
        };
    }

    @Override
    public void synchronize() {
        device.synchronize();
    }
}
