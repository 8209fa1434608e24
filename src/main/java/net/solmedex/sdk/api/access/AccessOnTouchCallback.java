package net.solmedex.sdk.api.access;

import android.app.Notification;
import android.content.Context;

import java.util.List;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.internal.SdkMarker;

/** What the app decides and hears of OnTouch, by access lock; needs a no-argument constructor. */
public interface AccessOnTouchCallback extends SdkMarker {

    /** The notification of the foreground service scanning below Android 8, or null. */
    Notification getLegacyForegroundNotification(Context context);

    /** The id of the command to execute on a lock nearby; null for the default ("tokn"). */
    String selectCommandForLock(Context context, AccessLock lock, Channel channel);

    void devicesDiscovered(Context context, List<DiscoveredDevice> devices);

    void commandExecutionStarted(Context context, AccessLock lock, Channel channel, Command command);

    void commandExecutionResult(Context context, AccessLock lock, Channel channel, Command command,
                                CommandExecutionResponse response, Exception exception);
}
