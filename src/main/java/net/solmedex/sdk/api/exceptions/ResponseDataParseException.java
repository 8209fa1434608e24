package net.solmedex.sdk.api.exceptions;

/** A command's response payload can't be read. */
public class ResponseDataParseException extends Exception {

    public ResponseDataParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
