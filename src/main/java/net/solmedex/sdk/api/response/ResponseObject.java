package net.solmedex.sdk.api.response;

import org.json.JSONObject;

/** The JSON object a lock sends back with a command's response. */
public class ResponseObject extends JSONObject {

    ResponseObject(String json) throws org.json.JSONException {
        super(json);
    }
}
