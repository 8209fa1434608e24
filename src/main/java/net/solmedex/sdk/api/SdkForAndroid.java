package net.solmedex.sdk.api;

import android.content.Context;

/** The one BlueIDMobileDevice of the app. */
public final class SdkForAndroid {

    private static BlueIDMobileDeviceImpl instance;

    private SdkForAndroid() {}

    public static synchronized BlueIDMobileDevice getInstance(Context context) {
        if (instance == null) {
            instance = new BlueIDMobileDeviceImpl(context.getApplicationContext());
        }
        return instance;
    }
}
