package net.solmedex.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.solmedex.BleClient;
import net.solmedex.BtleSppChannel;
import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.NotInitializedException;
import net.solmedex.RemoteHttpException;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.DeviceNotFoundException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.conn.channels.ChannelConnection;
import net.solmedex.sdk.internal.SdkProperty;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's core. The trust center (https://HOST/, http only with SdkProperty.ALLOW_HTTP) registers
 * the device (POST devices {api_key} gives device_id and client_secret) and grants it secured
 * objects (GET devices/ID/secured_objects, basic auth ID:secret); all of it is kept in the
 * preferences "net.solmedex.sdk". A command goes to the lock over its channel as the line
 * "COMMAND SECURED_OBJECT_ID DEVICE_ID", a payload following in Base64; the lock answers with a two-byte response code.
 */
public class BlueIDMobileDeviceImpl implements BlueIDMobileDevice {

    private static final Logger log = LoggerFactory.createLogger(BlueIDMobileDeviceImpl.class);

    private final Context context;
    private final SharedPreferences settings;

    BlueIDMobileDeviceImpl(Context context) {
        this.context = context;
        this.settings = context.getSharedPreferences("net.solmedex.sdk", Context.MODE_PRIVATE);
    }

    @Override
    public InitParametersBuilder initialize() {
        return new InitParametersBuilder(this);
    }

    synchronized String register(String apiKey, String trustCenterHost) throws RemoteException {
        JSONObject answer;
        try {
            JSONObject body = new JSONObject().put("api_key", apiKey).put("platform", "android");
            answer = request("POST", baseUrl(trustCenterHost) + "devices", null, body);
            settings.edit()
                    .putString("HOST", trustCenterHost)
                    .putString("API_KEY", apiKey)
                    .putString("DEVICE_ID", answer.getString("device_id"))
                    .putString("CLIENT_SECRET", answer.getString("client_secret"))
                    .apply();
        } catch (JSONException e) {
            throw new RemoteException("unexpected answer of the trust center", e);
        }
        log.info("registered as " + getDeviceId());
        synchronize();
        return getDeviceId();
    }

    @Override
    public boolean isInitialized() {
        return settings.contains("DEVICE_ID");
    }

    @Override
    public String getDeviceId() {
        return settings.getString("DEVICE_ID", null);
    }

    @Override
    public synchronized void synchronize() throws RemoteException {
        if (!isInitialized()) throw new NotInitializedException();
        String url = baseUrl(settings.getString("HOST", null)) + "devices/" + getDeviceId() + "/secured_objects";
        try {
            JSONArray securedObjects = request("GET", url, credentials(), null).getJSONArray("secured_objects");
            settings.edit()
                    .putString("SECURED_OBJECTS", securedObjects.toString())
                    .putLong("LAST_SYNC", System.currentTimeMillis())
                    .apply();
        } catch (JSONException e) {
            throw new RemoteException("unexpected answer of the trust center", e);
        }
    }

    @Override
    public Date getLastSynchronizationDate() {
        return settings.contains("LAST_SYNC") ? new Date(settings.getLong("LAST_SYNC", 0)) : null;
    }

    @Override
    public List<SecuredObject> getSecuredObjects() {
        if (!isInitialized()) throw new NotInitializedException();
        List<SecuredObject> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(settings.getString("SECURED_OBJECTS", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject so = array.getJSONObject(i);
                List<Command> commands = new ArrayList<>();
                JSONArray commandIds = so.getJSONArray("commands");
                for (int c = 0; c < commandIds.length(); c++) commands.add(new Command(commandIds.getString(c)));
                List<Channel> channels = new ArrayList<>();
                JSONArray channelArray = so.getJSONArray("channels");
                for (int c = 0; c < channelArray.length(); c++) {
                    JSONObject channel = channelArray.getJSONObject(c);
                    channels.add(new Channel(channel.getString("id"), channel.getString("url")));
                }
                result.add(new SecuredObject(so.getString("id"), so.optString("name", null), commands, channels));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("stored secured objects are broken", e);
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public SecuredObject getSecuredObjectById(String securedObjectId) {
        for (SecuredObject securedObject : getSecuredObjects()) {
            if (securedObject.getId().equals(securedObjectId)) return securedObject;
        }
        return null;
    }

    @Override
    public CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command, byte[] payload)
            throws RemoteException {
        try {
            return execute(securedObject, channel, command, payload);
        } catch (DeviceNotFoundException e) {
            throw new ConnectException(e);
        }
    }

    @Override
    public CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command)
            throws ConnectException, DeviceNotFoundException {
        return execute(securedObject, channel, command, null);
    }

    private CommandExecutionResponse execute(SecuredObject securedObject, Channel channel, Command command, byte[] payload)
            throws ConnectException, DeviceNotFoundException {
        if (!isInitialized()) throw new NotInitializedException();
        if (!channel.getId().equals("btlespp")) throw new ConnectException("no client for channel " + channel.getId());
        AndroidSdkMetrics metrics = new AndroidSdkMetrics();
        BleClient client = new BleClient(channel.getUrl());
        client.setChannel(new BtleSppChannel(context, channel));
        client.setMetrics(metrics);
        ChannelConnection connection = client.connect();
        try {
            OutputStream out = connection.getOutputStream();
            String data = payload == null ? "" : " " + Base64.encodeToString(payload, Base64.NO_WRAP);
            out.write((command.getId() + " " + securedObject.getId() + " " + getDeviceId() + data + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            final int code = new DataInputStream(connection.getInputStream()).readUnsignedShort();
            log.info(command + " on " + securedObject.getId() + " answered " + code + ", " + metrics);
            return () -> code;
        } catch (IOException e) {
            throw new ConnectException("no answer from " + connection.getAddress(), e);
        } finally {
            connection.close();
        }
    }

    @Override
    public synchronized void destroy() {
        if (isInitialized()) {
            try {
                request("DELETE", baseUrl(settings.getString("HOST", null)) + "devices/" + getDeviceId(), credentials(), null);
            } catch (RemoteException e) {
                log.warn("could not unregister at the trust center", e);
            }
        }
        settings.edit().clear().apply();
    }

    private String credentials() {
        String pair = getDeviceId() + ":" + settings.getString("CLIENT_SECRET", "");
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String baseUrl(String host) throws RemoteException {
        String base = host.contains("://") ? host : "https://" + host;
        if (base.startsWith("http://") && !SdkProperty.ALLOW_HTTP.getBoolean()) {
            throw new RemoteException("plain HTTP to " + host + " is not allowed", null);
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /** The answer's JSON object, empty for an answer without body. */
    private static JSONObject request(String method, String url, String authorization, JSONObject body) throws RemoteException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(Integer.parseInt(SdkProperty.SYNC_TIMEOUT.getValueOrDefault("15000")));
            if (authorization != null) connection.setRequestProperty("Authorization", authorization);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new RemoteHttpException(url, code);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8");
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (IOException | JSONException e) {
            throw new RemoteException("failed to contact " + url, e);
        }
    }
}
