/*
 * Checked exception whose only data is an integer code, returned by getCode.
 */
package net.solmedex;

public class ErrorCodeException extends Exception {
    private int code;

    public ErrorCodeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
