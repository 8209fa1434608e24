package net.solmedex.sdk.api.access;

import net.solmedex.CommandException;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.LockNotAssociatedException;
import net.solmedex.sdk.api.exceptions.RemoteException;

/** A lock of the access system, executing commands on its secured object. */
public interface AccessLock extends AccessDevice {

    CommandExecutionResponse executeCommand() throws CommandException, AuthorizationException, LockNotAssociatedException, RemoteException;

    CommandExecutionResponse executeCommand(String commandId) throws CommandException, AuthorizationException, LockNotAssociatedException, RemoteException;

    CommandExecutionResponse executeCommand(String commandId, byte[] payload) throws CommandException, AuthorizationException, LockNotAssociatedException, RemoteException;

    /** Null while no secured object is granted for this lock. */
    SecuredObject getSecuredObject();
}
