/*
 * Holds an access token and its absolute expiry time, both parsed from a JSON response, and
 * reports whether the token is still usable with a ten-second safety margin. Renewal is delegated
 * to a Refresher that must be set before refresh is called. update overwrites the fields in place,
 * so every holder of this instance sees the renewed token. Equality and hashing use only the
 * access token string, ignoring expiry.
 */
package net.solmedex;

import java.util.Calendar;
import java.util.Objects;

import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.ConnectionTimeoutException;
import net.solmedex.sdk.api.exceptions.TimeDriftException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken {

    /**
     * Callback that performs the actual renewal. It is expected to end by passing the new token to
     * update, since refresh itself changes nothing.
     */
    interface Refresher {
        void refresh() throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException;
    }


    private String accessToken;
    /**
     * Absolute local time, fixed when the JSON is parsed rather than when the token was issued.
     */
    private Calendar expiration;
    private Refresher refresher;


//-----------------------------------------------------------------------------

    private AuthToken(String accessToken, Calendar expiration) {
        this.accessToken = accessToken;
        this.expiration = expiration;
    }

//-----------------------------------------------------------------------------

    public static AuthToken fromJson(JSONObject meta) throws JSONException {
        String access_token = meta.getString("access_token");
        // Seconds until expiry. getInt throws JSONException when the key is missing or not
        // numeric.
        int exp_in = meta.getInt("expires_in");

        Calendar exp = Calendar.getInstance();
        // Example: expires_in 3600 parsed at 10:00:00 gives an expiration of 11:00:00.
        exp.add(Calendar.SECOND, exp_in);

        return new AuthToken(access_token, exp);
    }

//-----------------------------------------------------------------------------

    public String getAccessToken() {
        return this.accessToken;
    }

//-----------------------------------------------------------------------------

    public void setRefresher(Refresher r) {
        this.refresher = r;
    }

//-----------------------------------------------------------------------------

    public void update(AuthToken responseToken) {
        // Copies fields instead of replacing the object, so references already held elsewhere stay
        // current. The refresher is kept.
        this.accessToken = responseToken.accessToken;
        this.expiration = responseToken.expiration;
    }

//-----------------------------------------------------------------------------

    public boolean isValid() {
        Calendar now = Calendar.getInstance();
        // work on a copy so the stored expiration is not shifted on every check
        Calendar earlyExpiration = (Calendar) this.expiration.clone();
        // Example: with expiration 11:00:00 the token counts as valid only until 10:59:50, leaving
        // time for a request to complete.
        earlyExpiration.add(Calendar.SECOND, -10);

        return earlyExpiration.after(now);
    }

//-----------------------------------------------------------------------------

    public void refresh() throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException {
        if (refresher == null) {
            // Unchecked, so callers are not forced to handle a missing refresher.
            throw new RuntimeException("no refresher was set!");
        } else {
            refresher.refresh();
        }
    }

//-----------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthToken)) return false;
        AuthToken that = (AuthToken) o;
        // Two tokens with the same string but different expirations compare equal.
        return accessToken.equals(that.accessToken);
    }

//-----------------------------------------------------------------------------

    @Override
    public int hashCode() {

        return Objects.hash(accessToken);
    }

//-----------------------------------------------------------------------------

    @Override
    public String toString() {
        return "AuthResponse{" +
                "accessToken='" + accessToken + '\'' +
                ", expirationDate=" + expiration +
                '}';
    }
}
