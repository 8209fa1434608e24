package net.solmedex.sdk.util;

public final class ParseUtils {

    private ParseUtils() {}

    /** True only for "true" in any case; null gives false. */
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }
}
