package net.solmedex.sdk.api;

/** The lock's answer to a command: 0 when done, else a net.solmedex.ResponseCode's errorCode. */
public interface CommandExecutionResponse {
    int getResponseCode();
}
