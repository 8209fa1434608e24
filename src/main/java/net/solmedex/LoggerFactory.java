/*
 * Chooses a logger implementation once, at class load: the Android backend if android.util.Log can
 * be found and called, otherwise the console logger. createLogger builds the chosen class
 * reflectively, passing the requesting class to its constructor.
 */
package net.solmedex;

import java.lang.reflect.Method;

public class LoggerFactory {

    private static Class<? extends AbstractLogger> loggerClass;

    static {
        try {
            // probe for the Android logging API via reflection
            Method m = Class.forName("android.util.Log").getMethod("isLoggable", String.class, int.class);
            // The method is invoked as well as looked up, so a Log class that is present but
            // throws also selects the console fallback.
            m.invoke(null, "test", 1);
            loggerClass = AndroidLogBackend.class;
        } catch(Exception e) {
            loggerClass = ConsoleLogger.class;
        }
    }

    public static Logger createLogger(Class clazz) {

        try {
            return loggerClass.getDeclaredConstructor(Class.class).newInstance(clazz);
        } catch (Exception e) {
            // Any reflective failure, such as a missing Class constructor, becomes unchecked.
            throw new RuntimeException("failed to initialize logger", e);
        }
    }
}
