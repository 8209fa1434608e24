package net.solmedex;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a response's status code, raw body bytes and timestamp, with the body read back as UTF-8
 * text or parsed as a JSON object.
 */
public class ResponseData {

    private int code;
    private byte[] body;
    private Long timestamp;

    public JSONObject toJson() throws JSONException {
        return new JSONObject(getBodyText());
    }

    public void setCode( int code)
    {
        this.code = code;
    }

    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setBody(byte[] body)
    {
        this.body = body;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public int getCode()
    {
        return code;
    }

    public String getBodyText()
    {
        // Requires setBody first; a null body makes the String constructor throw
        // NullPointerException.
        return new String(body, StandardCharsets.UTF_8);
    }
}
