package net.solmedex;

/**
 * Built from a numeric code taken from the ResponseCode table.
 */
public class CommandException extends Exception {

    public CommandException( int code )
    {
        ResponseCode.fromErrorCode(code);
    }
}
