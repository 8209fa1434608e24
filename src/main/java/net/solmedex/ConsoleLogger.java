package net.solmedex;

import net.solmedex.sdk.api.SdkInfo;

/**
 * Console {@link Logger} implementation.
 */
public class ConsoleLogger extends AbstractLogger {

    public ConsoleLogger(Class<?> clazz) {
        tag = clazz.getSimpleName();
    }

    /**
     * Log with console.
     * 
     * @param logLevel Log level.
     * @param msg Message.
     */
    @Override
    public void log(LogLevel logLevel, String msg) {
        // isEnabled is overridden below, so debug output here depends only on DEBUG_LOG_CONSOLE,
        // not on BlueIDLog levels.
        if (LogLevel.DEBUG.equals(logLevel) && !isEnabled()) {
            // ignore debug messages if !debug
            return;
        }
        // Only the level's first letter is kept: WARN, tag Foo, "hi" prints "W/Foo: hi".
        System.out.println(logLevel.toString().substring(0, 1) + "/" + tag + ": " + msg);
    }

    /**
     * Log with console.
     * @param logLevel Log level.
     * @param msg Message.
     * @param thrown The {@link Throwable}.
     */
    @Override
    public void log(LogLevel logLevel, String msg, Throwable thrown) {
        if (LogLevel.DEBUG.equals(logLevel) && !isEnabled()) {
            // ignore debug messages if !debug
            return;
        }
        log(logLevel, msg);
        // thrown must be non-null. The trace goes to System.err, the message to System.out.
        thrown.printStackTrace();
    }

    @Override
    public boolean isEnabled() {
        return SdkInfo.DEBUG_LOG_CONSOLE;
    }

}
