package net.solmedex.sdk.api.ontouch;

import android.app.Notification;
import android.content.Context;

import java.util.List;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.internal.SdkMarker;

/** What the app decides and hears of OnTouch, by secured object; needs a no-argument constructor. */
public interface OnTouchCallback extends SdkMarker {

    /** The notification of the foreground service scanning below Android 8, or null. */
    Notification getLegacyForegroundNotification(Context context);

    /** The command to execute on a secured object nearby, or null for none. */
    Command selectCommand(Context context, SecuredObject securedObject, Channel channel);

    void commandExecutionStarted(Context context, SecuredObject securedObject, Channel channel, Command command);

    void commandExecutionResult(Context context, SecuredObject securedObject, Channel channel, Command command,
                                CommandExecutionResponse response, Exception exception);

    void devicesDiscovered(Context context, List<DiscoveredDevice> devices);
}
