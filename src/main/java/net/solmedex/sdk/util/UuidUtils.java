package net.solmedex.sdk.util;

import java.util.UUID;

/**
 * A lock's service UUID varies in its second group (mask FFFFFFFF-0000-FFFF-FFFF-FFFFFFFFFFFF);
 * its characteristics carry the same varying part.
 */
public final class UuidUtils {

    private static final long VARYING = 0x00000000FFFF0000L;

    private UuidUtils() {}

    public static boolean matches(UUID configured, UUID found) {
        return (configured.getMostSignificantBits() & ~VARYING) == (found.getMostSignificantBits() & ~VARYING)
                && configured.getLeastSignificantBits() == found.getLeastSignificantBits();
    }

    /** The template with the varying part of the found service. */
    public static UUID derive(UUID foundService, UUID template) {
        long most = (template.getMostSignificantBits() & ~VARYING) | (foundService.getMostSignificantBits() & VARYING);
        return new UUID(most, template.getLeastSignificantBits());
    }
}
