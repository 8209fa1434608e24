/*
 * Formats byte arrays as uppercase hex for log messages; a null array prints as "null".
 */
package net.solmedex;

/** Bytes for the log. */
public final class ByteUtils {

    private ByteUtils() {}

    /** "9000" for {0x90, 0x00}. */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder out = new StringBuilder();
        // "%02X" gives two digits for each byte, negative ones included: (byte) 0x90 prints as
        // "90".
        for (byte b : bytes) out.append(String.format("%02X", b));
        return out.toString();
    }

    /** "90 00" for {0x90, 0x00}. */
    public static String formatBytes(byte[] bytes) {
        // A space goes after every character pair except the last: "9000" becomes "90 00".
        return toHexString(bytes).replaceAll("(..)(?!$)", "$1 ");
    }
}
