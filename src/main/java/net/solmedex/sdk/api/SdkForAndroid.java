package net.solmedex.sdk.api;

import android.content.Context;

import net.solmedex.AcaasMigration;

/** The one BlueIDMobileDevice of the app, and its access view. */
public final class SdkForAndroid {

    private static BlueIDMobileDeviceImpl instance;

    private SdkForAndroid() {}

    public static synchronized BlueIDMobileDevice getInstance(Context context) {
        if (instance == null) {
            instance = new BlueIDMobileDeviceImpl(context.getApplicationContext());
        }
        return instance;
    }

    /** The access system's view of the device; an older ACaaS installation's data is taken over first. */
    public static BlueIDAccess getAccessInstance(Context context) {
        BlueIDMobileDeviceImpl device = (BlueIDMobileDeviceImpl) getInstance(context);
        AcaasMigration.migrate(context, device);
        return new BlueIDAccessImpl(device);
    }
}
