package net.solmedex;

/**
 * Built from a numeric code taken from the ResponseCode table, whose title becomes the message.
 */
public class CommandException extends Exception {

    public final ResponseCode responseCode;

    public CommandException( int code )
    {
        super( ResponseCode.fromErrorCode(code).title );
        responseCode = ResponseCode.fromErrorCode(code);
    }
}
