package net.solmedex.sdk.api.exceptions;

/** This device may not execute the command. */
public class AuthorizationException extends Exception {
}
