/*
 * The abstract interface of the access system. initialize() gives a builder that collects the
 * invitation code and the backend. Its now() hands the builder itself to an AccessFactory, which
 * creates the AccessMobile. The remaining methods cover the locks, synchronization, OnTouch and
 * teardown of the access.
 */
package net.solmedex.sdk.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.access.AccessMobile;
import net.solmedex.sdk.api.access.OnTouchControl;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.internal.AccessFactory;

/**
 * The access system's view of this device (SdkForAndroid.getAccessInstance): the mobile, its locks
 * and OnTouch.
 */
public abstract class BlueIDAccess {

    /** initialize().withInvitationCode(code).onBackend(url).now() creates the access. */
    public static class InitParametersBuilder {

        private final AccessFactory factory;
        /**
         * Both fields stay null unless set, and the factory gets them through the builder itself,
         * not as copies.
         */
        String acInvitationCode;
        String acBackend;

        InitParametersBuilder(AccessFactory factory) {
            this.factory = factory;
        }

        public InitParametersBuilder withInvitationCode(String invitationCode) {
            acInvitationCode = invitationCode;
            return this;
        }

        public InitParametersBuilder onBackend(String backend) {
            acBackend = backend;
            return this;
        }

        /**
         * Each call to now() calls createAccess again with the builder's current values and may
         * throw a RemoteException.
         */
        public AccessMobile now() throws RemoteException {
            return factory.createAccess(this);
        }
    }

    public abstract void destroy();

    public abstract Map<String, String> getInstanceInformation();

    public abstract Date getLastSynchronizationDate();

    public abstract AccessLock getLockBySecuredObjectId(String securedObjectId);

    public abstract List<AccessLock> getLocks();

    public abstract AccessMobile getMobile();

    public abstract InitParametersBuilder initialize();

    public abstract boolean isInitialized();

    public abstract OnTouchControl onTouch();

    public abstract void synchronize();
}
