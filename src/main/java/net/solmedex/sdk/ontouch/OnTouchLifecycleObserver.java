/*
 * Forwards app lifecycle changes to the OnTouch manager, reporting ON_START as the app entering
 * the foreground and ON_STOP as it going to the background.
 */
package net.solmedex.sdk.ontouch;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

public class OnTouchLifecycleObserver implements LifecycleObserver {

    private static final Logger LOG = LoggerFactory.createLogger(OnTouchLifecycleObserver.class);
    private Context context;

    public OnTouchLifecycleObserver(Context context) {
        // Keeps only the application context, so the observer never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        AbstractOnTouch.getInstance(context).onEvent(OnTouchManager.OnTouchEvent.APP_IN_FOREGROUND);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        AbstractOnTouch.getInstance(context).onEvent(OnTouchManager.OnTouchEvent.APP_IN_BACKGROUND);
    }
}
