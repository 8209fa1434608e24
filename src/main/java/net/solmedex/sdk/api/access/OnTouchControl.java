/*
 * Declares how an app queries, starts and stops OnTouch with its callback class. One start
 * overload takes an explicit configuration.
 */
package net.solmedex.sdk.api.access;

import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;

/** Starts and stops OnTouch, the hands-free opening of locks nearby. */
public interface OnTouchControl {

    OnTouchConfiguration.OnTouchChannel getChannelType();

    boolean isStarted();

    void start(Class<? extends AccessOnTouchCallback> callbackClass) throws MissingOnTouchRequirementException;

    void start(Class<? extends AccessOnTouchCallback> callbackClass, OnTouchConfiguration configuration)
            throws MissingOnTouchRequirementException;

    void stop();
}
