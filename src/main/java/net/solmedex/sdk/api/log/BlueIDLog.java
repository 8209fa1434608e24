package net.solmedex.sdk.api.log;

import android.util.Log;

/** The lowest android.util.Log priority the SDK's loggers write. */
public final class BlueIDLog {

    private static volatile int level = Log.INFO;

    private BlueIDLog() {}

    public static void setLevel(int priority) {
        level = priority;
    }

    public static boolean isLevelAllowed(int priority) {
        return priority >= level;
    }
}
