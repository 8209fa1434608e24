/*
 * Remote failure carrying the HTTP status code and the URL, with a message that names only the
 * host.
 */
package net.solmedex;

import java.net.MalformedURLException;
import java.net.URL;

import net.solmedex.sdk.api.exceptions.RemoteException;

public class RemoteHttpException extends RemoteException {

    private int code;
    private String url;
    private String host;

    public RemoteHttpException(String url, int code) {
        this.url = url;
        try {
            this.host = new URL(this.url).getHost();
        } catch (MalformedURLException e) {
            // A malformed URL makes the constructor itself throw an unchecked exception.
            throw new RuntimeException(e);
        }
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getMessage() {
        // For code 503 this reads "failed to contact <host> (503)".
        return "failed to contact " + host + " (" + code + ")";
    }
}
