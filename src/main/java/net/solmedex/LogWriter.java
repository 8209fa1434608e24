/*
 * Shared sink receiving each message, with its tag, that passes a logger's level check.
 */
package net.solmedex;

public interface LogWriter {
    void log(AbstractLogger.LogLevel logLevel, String tag, String msg);
}
