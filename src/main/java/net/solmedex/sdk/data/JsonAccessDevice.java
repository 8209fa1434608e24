/*
 * Base for access devices backed directly by a JSONObject, reading name, description and id from
 * fields of the same names via optString.
 */
package net.solmedex.sdk.data;

import net.solmedex.sdk.api.access.AccessDevice;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonAccessDevice extends JSONObject implements AccessDevice {
	public JsonAccessDevice(String json) throws JSONException {
		super(json);
	}

    /**
     * The raw "id" field, separate from getId, which subclasses map to cylinderId or externalId.
     */
    public String getJsonId() { return optString("id"); }

	@Override
	public String getDescription() {
		return optString("description");
	}

	@Override
	public String getName() {
		return optString("name");
	}

}
