/*
 * Obtains OAuth tokens over HTTP for the device. A scoped token comes from a client-credentials
 * request to the configured host. The exchanged token is obtained by first fetching an
 * identity-scope token and trading its access token at the AC_URL endpoint. Every returned
 * AuthToken carries a refresher lambda that repeats the request that produced it and updates that
 * same object.
 */
package net.solmedex;

import java.nio.charset.StandardCharsets;

import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.ConnectionTimeoutException;
import net.solmedex.sdk.api.exceptions.TimeDriftException;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {

    private static final Logger log = LoggerFactory.createLogger(TokenManager.class);

    private SettingsStore config;
    private SdkContext context;
    private AndroidSdkMetrics metrics;

    public TokenManager(SettingsStore config, SdkContext context, AndroidSdkMetrics metrics) {
        this.config = config;
        this.context = context;
        this.metrics = metrics;
    }

    private AuthToken fetchIdentityToken() throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException {
        return fetchToken("identity");
    }

    private AuthToken fetchToken(String scope) throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException {
        AuthToken result = AuthToken.fromJson(requestToken(scope));
        // The lambda captures result and scope, so a refresh re-requests the same scope and feeds
        // the new token into this instance via update.
        result.setRefresher(() -> refreshScopedToken(result, scope));
        return result;
    }

    private void refreshToken(AuthToken token) throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException {
        // Each refresh runs the full exchange again, including a new identity-token request.
        token.update(exchangeAcaasToken());
    }

    private void refreshScopedToken(AuthToken token, String scope) throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException {
        token.update(AuthToken.fromJson(requestToken(scope)));
    }

    private JSONObject requestToken(String scope) throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException {

        // For scope sync the form body is scope=sync&grant_type=client_credentials, authenticated
        // with the DEVICE_ID value prefixed by MD_ and the CLIENT_SECRET value.
        JSONObject result = HttpClient.create(context, metrics)
                .url(getHostUrl() + "/oauth/token")
                .basicAuth("MD_" + config.getString("DEVICE_ID"), config.getString("CLIENT_SECRET"))
                .body(("scope=" + scope + "&grant_type=client_credentials").getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded")
                .execute();
        // Logs only the scope, not the token contents.
        log.warn("token for scope '" + scope + "' received");
        return result;
    }

    private String getHostUrl()
    {
        return HttpClient.buildUrl(config.getString("HOST"), config);
    }

    public final AuthToken exchangeAcaasToken() throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException {

        // The identity token is used only as input to this exchange and is not kept.
        AuthToken identityToken = fetchIdentityToken();

        String url = config.getString("AC_URL") + "/oauth2/token";
        // The identity access token is placed in the form's token field alongside grant_type
        // idaas_token.
        byte[] body = ("grant_type=idaas_token&token=" + identityToken.getAccessToken()).getBytes(StandardCharsets.UTF_8);
        AuthToken result = AuthToken.fromJson(HttpClient.create(context, metrics)
                .url(url)
                .basicAuth("<ACAAS_CLIENT_ID>", "")
                .body(body, "application/x-www-form-urlencoded")
                .execute());
        // The refresher points at refreshToken, not refreshScopedToken, so renewal goes through
        // the identity step rather than one scoped request.
        result.setRefresher(() -> refreshToken(result));
        return result;
    }

    public AuthToken fetchSyncToken() throws RemoteHttpException, ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, JSONException {
        return fetchToken("sync");
    }
}
