/*
 * Sends each log call through a level check and then to two outputs: a shared static LogWriter
 * sink and the subclass's own log method. Level checks ask BlueIDLog whether the matching Android
 * priority is allowed. Variants taking a Throwable give the sink the stack trace as text, while
 * the subclass receives the Throwable itself.
 */
package net.solmedex;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.solmedex.sdk.api.SdkInfo;
import net.solmedex.sdk.api.log.BlueIDLog;
import net.solmedex.sdk.internal.SdkProperty;

/**
 * Abstract logger implementation.
 */
abstract class AbstractLogger implements Logger {

    /**
     * Ranks severity from DEBUG as 1 up to ERROR as 4, so a higher number means a more serious
     * message.
     */
    protected enum LogLevel {
        ERROR(4), WARN(3), INFO(2), DEBUG(1);
        int level;
        LogLevel(int level) {
            this.level = level;
        }
    }
    /**
     * Shared by every logger instance; while it is null, only the subclass output happens.
     */
    private static LogWriter sink = null;
    
    /**
     * Should DEBUG messages be logged to INFO?
     */
    private static final boolean debugToInfo = SdkProperty.LOG_DEBUG_TO_INFO.getBoolean();

    static void setSink(LogWriter sink) {
        AbstractLogger.sink = sink;
    }

    /**
     * Sent with each message to the sink; ConsoleLogger replaces this default with the simple
     * class name.
     */
    String tag = "BaseLogger";

    private void emit(LogLevel logLevel, String msg) {
        // Read once into a local, so a setSink(null) from another thread between the check and the
        // call cannot cause a NullPointerException.
        LogWriter writer = sink;
        if (writer != null) {
            writer.log(logLevel, tag, msg);
        }
    }

    private String withStackTrace(String msg, Throwable e) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        e.printStackTrace(ps);
        // The sink takes a single string, so the trace is flattened into the message here.
        return msg + ", stacktrace:\n" + new String(bos.toByteArray());
    }

    /**
     * Implementation specific logger.
     * @param logLevel Log level.
     * @param msg Message.
     */
    public abstract void log(LogLevel logLevel, String msg);

    /**
     * Implementation specific logger.
     * @param logLevel Log level.
     * @param msg Message.
     * @param thrown The {@link Throwable}.
     */
    public abstract void log(LogLevel logLevel, String msg, Throwable thrown);

    @Override
    public void debug(String msg) {
        // With the property on, debug output is labelled INFO and gated by isInfoEnabled instead
        // of isEnabled.
        if (debugToInfo) {
            info(msg);
        } else if (isEnabled()) {
            emit(LogLevel.DEBUG, msg);
            log(LogLevel.DEBUG, msg);
        }
    }

    @Override
    public void debug(String msg, Throwable throwable) {
        if (debugToInfo) {
            info(msg, throwable);
        } else if (isEnabled()) {
            emit(LogLevel.DEBUG, withStackTrace(msg, throwable));
            log(LogLevel.DEBUG, msg, throwable);
        }
    }

    public boolean isInfoEnabled() {
        return BlueIDLog.isLevelAllowed(Log.INFO);
    }

    @Override
    public void info(String msg) {
        if (isInfoEnabled()) {
            emit(LogLevel.INFO, msg);
            log(LogLevel.INFO, msg);
        }
    }

    @Override
    public void info(String msg, Throwable throwable) {
        if (isInfoEnabled()) {
            emit(LogLevel.INFO, withStackTrace(msg, throwable));
            log(LogLevel.INFO, msg, throwable);
        }
    }

    public boolean isWarnEnabled() {
        return BlueIDLog.isLevelAllowed(Log.WARN);
    }

    @Override
    public void warn(String msg) {
        if (isWarnEnabled()) {
            emit(LogLevel.WARN, msg);
            log(LogLevel.WARN, msg);
        }
    }

    @Override
    public void warn(String msg, Throwable throwable) {
        if (isWarnEnabled()) {
            emit(LogLevel.WARN, withStackTrace(msg, throwable));
            log(LogLevel.WARN, msg, throwable);
        }
    }

    public boolean isErrorEnabled() {
        return BlueIDLog.isLevelAllowed(Log.ERROR);
    }

    @Override
    public void error(String msg) {
        if (isErrorEnabled()) {
            emit(LogLevel.ERROR, msg);
            log(LogLevel.ERROR, msg);
        }
    }

    @Override
    public void error(String msg, Throwable throwable) {
        if (isErrorEnabled()) {
            emit(LogLevel.ERROR, withStackTrace(msg, throwable));
            log(LogLevel.ERROR, msg, throwable);
        }
    }

    @Override
    public boolean isEnabled() {
        // The ignore flag lets debug output through even when BlueIDLog disallows DEBUG;
        // subclasses may override this gate.
        return BlueIDLog.isLevelAllowed(Log.DEBUG) || SdkInfo.DEBUG_LOG_IGNORE_LEVELS;
    }

}
