/*
 * Maps the SDK's log levels onto android.util.Log priorities and prints each message under the
 * logging class's simple name. The variant taking a Throwable adds the stack trace on the next
 * line.
 */
package net.solmedex;

import android.util.Log;

/**
 * {@link Logger} writing to android.util.Log, tagged with the class's simple name.
 */
public class AndroidLogBackend extends AbstractLogger {

    public AndroidLogBackend(Class<?> clazz) {
        tag = clazz.getSimpleName();
    }

    private static int priority(LogLevel logLevel) {
        switch (logLevel) {
            case ERROR: return Log.ERROR;
            case WARN: return Log.WARN;
            case INFO: return Log.INFO;
            // Every level other than ERROR, WARN and INFO prints at DEBUG priority.
            default: return Log.DEBUG;
        }
    }

    @Override
    public void log(LogLevel logLevel, String msg) {
        Log.println(priority(logLevel), tag, msg);
    }

    @Override
    public void log(LogLevel logLevel, String msg, Throwable thrown) {
        Log.println(priority(logLevel), tag, msg + '\n' + Log.getStackTraceString(thrown));
    }
}
