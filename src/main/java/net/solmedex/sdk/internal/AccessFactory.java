/*
 * Declares the single factory method that builds an AccessMobile from an init-parameters builder,
 * surfacing failures as RemoteException.
 */
package net.solmedex.sdk.internal;

import net.solmedex.sdk.api.BlueIDAccess;
import net.solmedex.sdk.api.access.AccessMobile;
import net.solmedex.sdk.api.exceptions.RemoteException;

public interface AccessFactory {

    AccessMobile createAccess(BlueIDAccess.InitParametersBuilder builder) throws RemoteException;
}
