/*
 * Builds and sends one HTTP request: create, set url, optionally method, auth and body, then
 * execute. execute opens an HttpURLConnection, picks the method, sends the body and fails on any
 * non-2xx code. It then reads the answer as UTF-8 JSON. Network failures go to the metrics and are
 * rethrown as the SDK's own exceptions. The fields are never reset, so an instance that is reused
 * keeps its earlier auth and body.
 */
package net.solmedex;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.ConnectionTimeoutException;
import net.solmedex.sdk.api.exceptions.TimeDriftException;
import net.solmedex.sdk.internal.SdkProperty;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to a server of the SDK, answered with a JSON object: POST with a body, else GET
 * (or the method given). Plain HTTP only with SdkProperty.ALLOW_HTTP.
 */
public class HttpClient {

    private final SdkContext context;
    private final AndroidSdkMetrics metrics;
    /**
     * Must be set before execute, which calls startsWith on it.
     */
    private String url;
    private String method;
    /**
     * Holds one header value; whichever of basicAuth and bearerAuth is called last wins.
     */
    private String authorization;
    private byte[] body;
    private String contentType;

    private HttpClient(SdkContext context, AndroidSdkMetrics metrics) {
        this.context = context;
        this.metrics = metrics;
    }

    public static HttpClient create(SdkContext context, AndroidSdkMetrics metrics) {
        return new HttpClient(context, metrics);
    }

    /** The host's base URL without a trailing slash; a host without scheme is reached over HTTPS. */
    public static String buildUrl(String host, SettingsStore config) {
        String base = host.contains("://") ? host : "https://" + host;
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public HttpClient method(String method) {
        this.method = method;
        return this;
    }

    public HttpClient basicAuth(String user, String password) {
        // A null password counts as empty, so user "u" is encoded from "u:".
        String pair = user + ":" + (password == null ? "" : password);
        authorization = "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return this;
    }

    public HttpClient bearerAuth(String accessToken) {
        authorization = "Bearer " + accessToken;
        return this;
    }

    public HttpClient body(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

    public HttpClient json(JSONObject body) {
        return body(body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The answer's JSON object, empty for an answer without body. */
    public JSONObject execute() throws RemoteHttpException, ConnectException, ConnectionIOException,
            ConnectionTimeoutException, TimeDriftException, JSONException {
        if (url.startsWith("http://") && !SdkProperty.ALLOW_HTTP.getBoolean()) {
            throw new ConnectException("plain HTTP to " + url + " is not allowed");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // An explicit method wins. Otherwise a body makes the request POST and no body makes
            // it GET.
            connection.setRequestMethod(method != null ? method : body != null ? "POST" : "GET");
            // Both timeouts are in ms from SdkContext; the read timeout follows SYNC_TIMEOUT.
            connection.setConnectTimeout(context.connectTimeout);
            connection.setReadTimeout(context.readTimeout);
            if (authorization != null) connection.setRequestProperty("Authorization", authorization);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Integer division lets only 200–299 through: 204 / 100 is 2, while 304 / 100 is 3 and
            // throws. This happens before any body is read.
            if (code / 100 != 2) throw new RemoteHttpException(url, code);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8");
            // An empty answer gives an empty object. Text that isn't a JSON object throws
            // JSONException.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (java.net.ConnectException e) {
            metrics.addMessage("no connection to " + url, e);
            throw new ConnectException("failed to contact " + url, e);
        } catch (SocketTimeoutException e) {
            metrics.addMessage("timeout of " + url, e);
            throw new ConnectionTimeoutException("no answer from " + url, e);
        } catch (IOException e) {
            metrics.addMessage("failed " + url, e);
            // Any other I/O failure, including one while writing the body, becomes a
            // ConnectionIOException.
            throw new ConnectionIOException("failed to contact " + url, e);
        }
    }
}
