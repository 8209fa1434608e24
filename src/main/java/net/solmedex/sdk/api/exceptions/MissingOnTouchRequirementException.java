/*
 * Reports which OnTouch requirements are missing, both in the exception message and as a set
 * callers can read back.
 */
package net.solmedex.sdk.api.exceptions;

import java.util.Set;

import net.solmedex.sdk.api.ontouch.OnTouchRequirements;

/** OnTouch can't start: what is missing. */
public class MissingOnTouchRequirementException extends Exception {

    private final Set<OnTouchRequirements> missingRequirements;

    public MissingOnTouchRequirementException(Set<OnTouchRequirements> missingRequirements) {
        super("missing OnTouch requirements: " + missingRequirements);
        // The caller's set is kept as given, not copied.
        this.missingRequirements = missingRequirements;
    }

    public Set<OnTouchRequirements> getMissingRequirements() {
        return missingRequirements;
    }
}
