package net.solmedex.sdk.api.access;

/** This mobile in the access system; its id is the external id. */
public interface AccessMobile extends AccessDevice {
}
