/*
 * Wraps a lock's JSON record as an AccessLock and runs commands on its cylinder through the mobile
 * device. Every executeCommand overload funnels into executeOnChannel with the channel fixed to
 * "btlespp". That method looks up the secured object by the record's cylinderId on each call,
 * picks the command (falling back to "tokn"), then the channel, and hands all of them plus the
 * payload to the device. Nothing is cached beyond the parsed JSON and the device reference.
 */
package net.solmedex.sdk.data;

import net.solmedex.CommandException;
import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.LockNotAssociatedException;
import net.solmedex.sdk.api.exceptions.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessLockData extends JsonAccessDevice implements AccessLock {
    private final static Logger log = LoggerFactory
            .createLogger(AccessLockData.class);
    /**
     * Serves both the secured-object lookup and the actual command execution.
     */
    private final BlueIDMobileDevice mobileDevice;
    /**
     * Used whenever a caller passes a null command id.
     */
    private final static String defaultCommandId = "tokn";

    /**
     * Copies the lock object by re-parsing its text, so later edits to lockObject are not
     * seen here.
     */
    public AccessLockData(JSONObject lockObject, BlueIDMobileDevice mobileDevice) throws JSONException {
        super(lockObject.toString());
        this.mobileDevice = mobileDevice;
    }

    /**
     * Checks run in a fixed order (association, command, then channel), and the first failure
     * throws before the device is asked to execute anything; missing command or channel raises an
     * unchecked IllegalArgumentException.
     */
    private CommandExecutionResponse executeOnChannel(String commandId, String channelId, byte[] payload) throws CommandException, AuthorizationException, LockNotAssociatedException, RemoteException {
        final SecuredObject securedObject = getSecuredObject();

        if (securedObject == null) {
            throw new LockNotAssociatedException("No cylinder associated with this lock!");
        }

        // So executeCommand() and executeCommand(null) send the same command.
        if (commandId == null) {
            commandId = defaultCommandId;
        }

        Command command = securedObject.getCommandById(commandId);
        if (command == null) {
            throw new IllegalArgumentException("No key exists for command '" + commandId + "'");
        }

        Channel channel = securedObject.getChannelForCommand(channelId, command);
        if (channel == null) {
            throw new IllegalArgumentException("No key exists for command '" + commandId + "' and channel '" + channelId + "'");
        }

        return mobileDevice.executeCommand(securedObject, channel, command, payload);
    }

    @Override
    public CommandExecutionResponse executeCommand() throws CommandException, AuthorizationException, LockNotAssociatedException, RemoteException {
        // No command id and no payload, so the default command is sent over btlespp.
        return executeOnChannel(null, "btlespp", null);
    }

    @Override
    public CommandExecutionResponse executeCommand(String commandId) throws CommandException, AuthorizationException, LockNotAssociatedException, RemoteException {
        return executeOnChannel(commandId, "btlespp", null);
    }

    @Override
    public CommandExecutionResponse executeCommand(String commandId, byte[] payload) throws CommandException, AuthorizationException, LockNotAssociatedException, RemoteException {
        return executeOnChannel(commandId, "btlespp", payload);
    }

    @Override
    public String getId() {
        return optString("cylinderId");
    }

    @Override
    public SecuredObject getSecuredObject() {
        // Resolved afresh on every call; a null result is what executeOnChannel reports as
        // LockNotAssociatedException.
        return mobileDevice.getSecuredObjectById(getId());
    }

    @Override
    public String toString() {
        // With logging enabled the full JSON text is returned, otherwise only id, name and
        // description.
        if (log.isEnabled()) {
            return super.toString();
        }
        return "AccessLock {id=" + getId() + ",name=" + getName() + ",description=" + getDescription() + "}";
    }
}
