package net.solmedex;

/**
 * Built from a numeric code taken from the ResponseCode table, whose title becomes the message.
 */
public class CommandException extends Exception {

    public final ResponseCode responseCode;

    public CommandException( int code )
    {
        this( ResponseCode.fromErrorCode(code) );
    }

    private CommandException( ResponseCode responseCode )
    {
        super( responseCode.title );
        this.responseCode = responseCode;
    }
}
