/*
 * Represents a mobile device parsed from JSON, identified by its externalId field rather than the
 * inherited id field. With logging enabled, toString shows the full JSON.
 */
package net.solmedex.sdk.data;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.sdk.api.access.AccessMobile;

import org.json.JSONException;

public class AccessMobileData extends JsonAccessDevice implements AccessMobile {
    private final static Logger log = LoggerFactory
            .createLogger(AccessMobileData.class);

    public AccessMobileData(String mobileJson) throws JSONException {
        super(mobileJson);
    }

    @Override
    public String getId() {
        return optString("externalId");
    }

    @Override
    public String toString() {
        if (log.isEnabled()) {
            return super.toString();
        }
        return "AccessMobile {id=" + getId() + "}";
    }
}
