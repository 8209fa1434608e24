/*
 * Implements the on-touch callback for one command id. It selects "tokn" when the secured object
 * offers it on the channel in use, and otherwise only logs execution start and outcome. No legacy
 * foreground notification is supplied, and discovered devices are ignored.
 */
package net.solmedex.sdk.ontouch;

import android.app.Notification;
import android.content.Context;

import java.util.List;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.ontouch.OnTouchCallback;

public class TokenOnTouchCallback implements OnTouchCallback {
    private static final Logger logger = LoggerFactory.createLogger(TokenOnTouchCallback.class);


    @Override
    public Notification getLegacyForegroundNotification(Context context) {
        return null;
    }

    @Override
    public Command selectCommand(Context context, SecuredObject objectToOpen, Channel channel) {
        Command command = objectToOpen.getCommandById("tokn");
        // The command is returned only if the object maps it to this channel's id. Otherwise the
        // result is null, so no command is selected.
        if(objectToOpen.getChannelForCommand(channel.getId(), command) != null) {
            return command;
        } else {
            return null;
        }
    }

    @Override
    public void commandExecutionResult(Context context, SecuredObject securedObject, Channel channel, Command command, CommandExecutionResponse commandExecutionResponse, Exception e) {
        // Success or failure is judged only by whether an exception was passed. The response
        // object is not read.
        if(e!=null) {
            logger.warn("Execution of command '" + command.getId() + "' on '" + securedObject.getId() + "' failed!", e);
        } else {
            logger.info("Successfully executed command '" + command.getId() + "' on '" + securedObject.getId()+"'");
        }

    }

    @Override
    public void commandExecutionStarted(Context context, SecuredObject securedObject, Channel channel, Command command) {
        logger.info("Executing command '"+command.getId()+"' on '"+securedObject.getId()+"'");
    }

    @Override
    public void devicesDiscovered(Context context, List<DiscoveredDevice> list) {
    }
}
