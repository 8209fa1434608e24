package net.solmedex.sdk.api.access;

/** A device of the access system, as its JSON describes it. */
public interface AccessDevice {

    String getId();

    String getName();

    String getDescription();
}
