/*
 * Declares a logger with an enabled check and info, warn, error and debug levels, each optionally
 * taking a throwable.
 */
package net.solmedex;

public interface Logger {

    boolean isEnabled();

    void info(String message);

    void info(String message, Throwable t);

    void warn(String message);

    void warn(String message, Throwable t);

    void error(String message);

    void error(String message, Throwable t);

    void debug(String message);

    void debug(String message, Throwable t);
}
