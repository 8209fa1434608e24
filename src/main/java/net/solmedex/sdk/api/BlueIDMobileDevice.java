package net.solmedex.sdk.api;

import java.util.Date;
import java.util.List;

import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.RemoteException;

/**
 * This mobile device as the trust center knows it: initialised with an API key, it holds the
 * secured objects the trust center grants it and executes their commands over their channels.
 */
public interface BlueIDMobileDevice {

    InitParametersBuilder initialize();

    boolean isInitialized();

    /** The id the trust center gave this device, null before initialisation. */
    String getDeviceId();

    /** Fetches the secured objects the trust center grants this device now; a failure is thrown unchecked. */
    void synchronize();

    /** Null before the first synchronisation. */
    Date getLastSynchronizationDate();

    List<SecuredObject> getSecuredObjects();

    /** Null when no secured object with this id is granted to this device. */
    SecuredObject getSecuredObjectById(String securedObjectId);

    CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command)
            throws RemoteException, AuthorizationException;

    /** As above, the payload (if any) sent with the command. */
    CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command, byte[] payload)
            throws RemoteException, AuthorizationException;

    /** Unregisters this device at the trust center (where it can) and forgets everything. */
    void destroy();
}
