/*
 * Decodes the payload bytes as UTF-8 and parses them as a JSON object, turning a null payload or a
 * JSONException into ResponseDataParseException.
 */
package net.solmedex.sdk.api.response;

import java.nio.charset.StandardCharsets;

import net.solmedex.sdk.api.exceptions.ResponseDataParseException;

import org.json.JSONException;

/** Reads a command's response payload, a JSON object in UTF-8. */
public final class ResponseObjectParser {

    private ResponseObjectParser() {}

    public static ResponseObject parse(byte[] payload) throws ResponseDataParseException {
        if (payload == null) {
            throw new ResponseDataParseException("the response has no payload", null);
        }
        try {
            // Malformed UTF-8 is replaced rather than rejected, so only the JSON parse can fail.
            return new ResponseObject(new String(payload, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new ResponseDataParseException("the response payload is no JSON object", e);
        }
    }
}
