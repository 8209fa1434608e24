package net.solmedex.sdk.api;

import net.solmedex.sdk.api.exceptions.ResponseDataParseException;
import net.solmedex.sdk.api.response.ResponseObject;

/** The lock's answer to a command: 0 when done, else a net.solmedex.ResponseCode's errorCode. */
public interface CommandExecutionResponse {
    int getResponseCode();

    /** The payload the lock sent with its answer. */
    ResponseObject getResponseObject() throws ResponseDataParseException;
}
