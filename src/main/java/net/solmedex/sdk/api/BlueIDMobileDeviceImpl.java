/*
 * Implements the device API on Android. The constructor opens the stores. Registration posts to
 * the trust center, stores the identity it returns and synchronises at once. A command execution
 * opens a channel connection, writes one text line and reads a two-byte code. All state sits in
 * the settings store: DEVICE_ID marks the device as initialised, HOST and CLIENT_SECRET are used
 * by later requests, and SECURED_OBJECTS holds the JSON of the last synchronisation, which
 * getSecuredObjects parses again on every call. register, synchronize and destroy are synchronized
 * on the instance; execute is not. The access helpers delegate to the lock store and to the
 * OnTouch manager.
 */
package net.solmedex.sdk.api;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solmedex.AcSupportChecker;
import net.solmedex.AndroidKeyStoreHelper;
import net.solmedex.BleClient;
import net.solmedex.BtleSppChannel;
import net.solmedex.HttpClient;
import net.solmedex.KeyManager;
import net.solmedex.LockStore;
import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.MetricsStore;
import net.solmedex.NfcConnection;
import net.solmedex.NotInitializedException;
import net.solmedex.SdkContext;
import net.solmedex.SettingsStore;
import net.solmedex.TokenManager;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.access.AccessMobile;
import net.solmedex.sdk.api.access.AccessOnTouchCallback;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.DeviceNotFoundException;
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.conn.channels.ChannelClient;
import net.solmedex.sdk.conn.channels.ChannelConnection;
import net.solmedex.sdk.conn.channels.MetricsReporting;
import net.solmedex.sdk.data.AccessMobileData;
import net.solmedex.sdk.data.CommandResponseData;
import net.solmedex.sdk.internal.SdkProperty;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;
import net.solmedex.sdk.ontouch.AbstractOnTouch;
import net.solmedex.sdk.ontouch.OnTouchManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's core. The trust center (https://HOST/, http only with SdkProperty.ALLOW_HTTP) registers
 * the device (POST devices with {api_key}, or for the access system {invitation_code} with the
 * device's public key and its signature of the code, gives device_id, client_secret and for access
 * ac_url) and grants it secured objects (GET devices/ID/secured_objects with a sync token); it also
 * takes the health metrics (POST devices/ID/health). The state is kept in the stores (files in
 * SdkProperty.STORE_PATH, else the app's files directory), settings and locks under a key of the key
 * store. A command goes to the lock over its channel as the line "COMMAND SECURED_OBJECT_ID
 * DEVICE_ID", a payload following in Base64; the lock answers with a two-byte response code.
 */
public class BlueIDMobileDeviceImpl implements BlueIDMobileDevice {

    private static final Logger log = LoggerFactory.createLogger(BlueIDMobileDeviceImpl.class);
    /**
     * Used as the key-store alias, as the store name and as the key manager's alias.
     */
    private static final String ALIAS = "blueid";

    /**
     * FlagNone is the only constant, and both public executeCommand overloads pass it.
     */
    public enum CommandFlag { FlagNone }

    private final Context context;
    /**
     * One context is shared by every HttpClient, the token manager and the support checker.
     */
    private final SdkContext sdkContext = new SdkContext();
    /**
     * Device-level metrics for the HTTP clients and stores; each command execution gets its own
     * AndroidSdkMetrics.
     */
    private final AndroidSdkMetrics metrics = new AndroidSdkMetrics();
    private final SettingsStore settings;
    private final LockStore lockStore;
    private final MetricsStore metricsStore;
    private final TokenManager tokenManager;
    private final AcSupportChecker acSupportChecker;
    private final ChannelRegistry channelRegistry = new ChannelRegistry();

    /**
     * Order matters: STORE_PATH must be set before any store is initialised. The settings store
     * must exist before the token manager and support checker, which read it.
     */
    BlueIDMobileDeviceImpl(Context context) {
        this.context = context;
        // The app's files directory is used only when the caller has not set a store path.
        if (SdkProperty.STORE_PATH.getValueOrDefault(null) == null) {
            SdkProperty.STORE_PATH.setValue(context.getFilesDir().getPath());
        }
        // One key-store key is loaded and given to both the settings and the lock store; the
        // metrics store gets none.
        Key key = AndroidKeyStoreHelper.getInstance().loadKey(ALIAS, "system");
        settings = new SettingsStore(ALIAS, "md", key).initialize();
        lockStore = new LockStore(ALIAS, "md", key, this, metrics).initialize();
        metricsStore = new MetricsStore(ALIAS, "md").initialize();
        tokenManager = new TokenManager(settings, sdkContext, metrics);
        acSupportChecker = new AcSupportChecker(settings, lockStore, tokenManager, sdkContext, metrics);
    }

    @Override
    public InitParametersBuilder initialize() {
        return new InitParametersBuilder(this);
    }

    /**
     * The API key is stored before the request, so it stays in settings even when registration
     * throws.
     */
    String register(String apiKey, String trustCenterHost) throws RemoteException {
        settings.put("API_KEY", apiKey);
        return register(new JSONObject(Collections.singletonMap("api_key", apiKey)), trustCenterHost);
    }

    /**
     * With a new key pair of the device, whose private key signs the invitation code; the first
     * synchronisation fetches the mobile and its locks from the access-control backend named.
     */
    String registerForAccess(String invitationCode, String trustCenterHost) throws RemoteException {
        // Old keys under the alias are deleted first. The key that signs is then loaded back from
        // the key manager, not taken from the generated pair.
        KeyManager keyManager = new KeyManager(ALIAS, metrics);
        keyManager.deleteOldKeys();
        Map<String, String> body = new HashMap<>();
        body.put("invitation_code", invitationCode);
        try {
            // The encoded EC public key on curve secp256r1, in Base64 with no line breaks.
            body.put("public_key", Base64.encodeToString(keyManager.generateKeyPair("EC", "secp256r1").getPublic().getEncoded(), Base64.NO_WRAP));
            PrivateKey privateKey = keyManager.loadPrivateKey();
            AndroidKeyStoreHelper keys = AndroidKeyStoreHelper.getInstance();
            // The algorithm is chosen to fit the private key; it signs the UTF-8 bytes of the
            // invitation code.
            Signature signature = keys.createSignature(privateKey, keys.getSignatureAlgorithm(privateKey));
            signature.update(invitationCode.getBytes(StandardCharsets.UTF_8));
            body.put("signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // Key failures are wrapped as RemoteException, so now() throws one checked type for
            // both registration paths.
            throw new RemoteException("no key pair for the access system", e);
        }
        return register(new JSONObject(body), trustCenterHost);
    }

    /**
     * Shared by both registrations: it adds the platform field to the given body and posts it to
     * /devices.
     */
    private synchronized String register(JSONObject body, String trustCenterHost) throws RemoteException {
        try {
            body.put("platform", "android");
            JSONObject answer = HttpClient.create(sdkContext, metrics)
                    .url(HttpClient.buildUrl(trustCenterHost, settings) + "/devices").json(body).execute();
            // HOST is what devicePath builds on later, and storing DEVICE_ID is what makes
            // isInitialized return true.
            settings.put("HOST", trustCenterHost);
            settings.put("DEVICE_ID", answer.getString("device_id"));
            settings.put("CLIENT_SECRET", answer.getString("client_secret"));
            // AC_URL is stored only when the answer carries it.
            if (answer.has("ac_url")) settings.put("AC_URL", answer.getString("ac_url"));
        } catch (JSONException e) {
            throw new RemoteException("unexpected answer of the trust center", e);
        }
        log.info("registered as " + getDeviceId());
        // This runs inside the same lock (it is reentrant). A failed first synchronisation reaches
        // now() as an unchecked IllegalStateException, after the identity is already stored.
        synchronize();
        return getDeviceId();
    }

    @Override
    public boolean isInitialized() {
        // destroy clears the settings, which makes this false again.
        return settings.getString("DEVICE_ID") != null;
    }

    @Override
    public String getDeviceId() {
        return settings.getString("DEVICE_ID");
    }

    /**
     * For device id "d1" this gives buildUrl(HOST) + "/devices/d1", to which callers append
     * "/secured_objects" or "/health".
     */
    private String devicePath() {
        return HttpClient.buildUrl(settings.getString("HOST"), settings) + "/devices/" + getDeviceId();
    }

    /**
     * Fetches the secured objects (and, where this device has access control, its mobile and
     * locks) and hands in the health metrics; a failure is thrown unchecked.
     */
    @Override
    public synchronized void synchronize() {
        if (!isInitialized()) throw new NotInitializedException();
        try {
            // One sync token authorises both the secured-objects fetch and the health post.
            String token = tokenManager.fetchSyncToken().getAccessToken();
            JSONArray securedObjects = HttpClient.create(sdkContext, metrics)
                    .url(devicePath() + "/secured_objects").bearerAuth(token).execute().getJSONArray("secured_objects");
            // The stored array is replaced as a whole. LAST_SYNC is written only after the fetch
            // has succeeded.
            settings.put("SECURED_OBJECTS", securedObjects.toString());
            settings.put("LAST_SYNC", String.valueOf(System.currentTimeMillis()));
            // Metrics are cleared only after the health post returns. If the post throws, they are
            // kept for the next synchronisation.
            if (!SdkProperty.DISABLE_HEALTH_DATA.getBoolean()) {
                HttpClient.create(sdkContext, metrics).url(devicePath() + "/health").bearerAuth(token)
                        .json(metricsStore.getAllMetrics()).execute();
                metricsStore.clearMetrics();
            }
            // When an OnTouch manager exists, it receives the checker through its discovery
            // update; otherwise the checker runs directly.
            OnTouchManager onTouch = AbstractOnTouch.peekInstance();
            if (onTouch != null) {
                onTouch.onDiscoveryUpdate(acSupportChecker);
            } else {
                acSupportChecker.checkSupport();
            }
        } catch (RemoteException | JSONException | IOException e) {
            // Checked failures become unchecked, as the interface's synchronize declares nothing.
            throw new IllegalStateException("synchronisation failed: " + e.getMessage(), e);
        }
    }

    @Override
    public Date getLastSynchronizationDate() {
        String lastSync = settings.getString("LAST_SYNC");
        // The value is the epoch milliseconds written by synchronize.
        return lastSync == null ? null : new Date(Long.parseLong(lastSync));
    }

    @Override
    public List<SecuredObject> getSecuredObjects() {
        if (!isInitialized()) throw new NotInitializedException();
        List<SecuredObject> result = new ArrayList<>();
        try {
            String stored = settings.getString("SECURED_OBJECTS");
            // Before the first synchronisation nothing is stored, so this parses "[]" and returns
            // an empty list.
            JSONArray array = new JSONArray(stored == null ? "[]" : stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject so = array.getJSONObject(i);
                List<Command> commands = new ArrayList<>();
                // "commands", "channels", and each channel's "id" and "url" are required, and a
                // missing one ends in IllegalStateException. "name" is optional and becomes null.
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
        // New objects are built on each call, so a list fetched earlier does not reflect a later
        // synchronisation.
        return Collections.unmodifiableList(result);
    }

    @Override
    public SecuredObject getSecuredObjectById(String securedObjectId) {
        // A linear search over a fresh parse. It returns null when nothing matches, including
        // before any synchronisation.
        for (SecuredObject securedObject : getSecuredObjects()) {
            if (securedObject.getId().equals(securedObjectId)) return securedObject;
        }
        return null;
    }

    @Override
    public CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command, byte[] payload)
            throws RemoteException, AuthorizationException {
        return execute(securedObject, channel, command, payload, CommandFlag.FlagNone, false);
    }

    @Override
    public CommandExecutionResponse executeCommand(SecuredObject securedObject, Channel channel, Command command)
            throws RemoteException, AuthorizationException {
        // A null payload leaves the Base64 field off the command line.
        return execute(securedObject, channel, command, null, CommandFlag.FlagNone, false);
    }

    public ChannelRegistry getChannelRegistry() {
        return channelRegistry;
    }

    /** Whether the secured object grants the command on a channel of this kind. */
    public boolean canExecute(SecuredObject securedObject, Channel channel, Command command) {
        // Only the channel's id counts, as a kind. A null command gives false.
        return command != null && securedObject.getChannelForCommand(channel.getId(), command) != null;
    }

    /**
     * Executes the command over the secured object's channel of the channel's kind; each execution
     * goes into the health metrics, an OnTouch one also ends OnTouch's command execution.
     */
    public CommandExecutionResponse execute(SecuredObject securedObject, Channel channel, Command command, byte[] payload,
                                            CommandFlag flag, boolean onTouch) throws RemoteException, AuthorizationException {
        if (!isInitialized()) throw new NotInitializedException();
        long start = System.currentTimeMillis();
        // -1 cannot be a two-byte answer (0 to 65535), so the metrics record it when no answer was
        // read. error stays null unless a checked failure occurs.
        int code = -1;
        String error = null;
        try {
            // Thrown when the command is not granted, or when the secured object has no channel of
            // this kind.
            if (!canExecute(securedObject, channel, command)) throw new AuthorizationException();
            // The secured object's own channel supplies the URL; the caller's channel only names
            // the kind.
            Channel granted = securedObject.getChannelForCommand(channel.getId(), command);
            AndroidSdkMetrics commandMetrics = new AndroidSdkMetrics();
            // With command "tokn", secured object "so1", device "d1" and payload {1,2,3}, the line
            // is "tokn so1 d1 AQID\n"; with no payload it is "tokn so1 d1\n".
            String line = command.getId() + " " + securedObject.getId() + " " + getDeviceId()
                    + (payload == null ? "" : " " + Base64.encodeToString(payload, Base64.NO_WRAP)) + "\n";
            ChannelClient client;
            // Only "nfcpki" and "btlespp" have clients. NFC uses the registry's shared NfcChannel,
            // while BLE gets a new BtleSppChannel and the OnTouch manager on each call.
            if (granted.getId().equals("nfcpki")) {
                client = new NfcConnection(granted.getUrl());
                client.setChannel(channelRegistry.getNfcChannel());
            } else if (granted.getId().equals("btlespp")) {
                BleClient bleClient = new BleClient(granted.getUrl());
                bleClient.setChannel(new BtleSppChannel(context, granted));
                bleClient.setOnTouchManager(AbstractOnTouch.getInstance(context));
                client = bleClient;
            } else {
                // Any other kind fails as a ConnectException, which is a RemoteException.
                throw new ConnectException("no client for channel " + granted.getId());
            }
            ((MetricsReporting) client).setMetrics(commandMetrics);
            ChannelConnection connection;
            try {
                connection = client.connect();
            } catch (DeviceNotFoundException e) {
                // Wrapped so that callers see a RemoteException.
                throw new ConnectException(e);
            }
            try {
                code = exchange(line, connection.getOutputStream(), connection.getInputStream());
            } finally {
                connection.close();
            }
            log.info(command + " on " + securedObject.getId() + " answered " + code + ", " + commandMetrics);
            CommandResponseData response = new CommandResponseData();
            response.setResponseCode(code);
            response.setTimestamp(System.currentTimeMillis());
            response.setReady(true);
            return response;
        } catch (RemoteException | AuthorizationException e) {
            error = e.toString();
            throw e;
        } finally {
            // A metric is recorded on every exit, failures included. The duration is measured from
            // start, and the trigger is derived from the onTouch flag.
            if (!SdkProperty.DISABLE_HEALTH_DATA.getBoolean()) {
                metricsStore.addMetric(settings, new Date(start), securedObject, channel, command, metricsStore.triggerOf(onTouch),
                        System.currentTimeMillis() - start, error, code);
            }
            // OnTouch is told its command has finished on every exit, including after a failure.
            if (onTouch) {
                AbstractOnTouch.getInstance(context).onCommandFinished();
            }
        }
    }

    /**
     * It writes and flushes the line, then blocks until two bytes arrive, read as a big-endian
     * unsigned value. Bytes 0x00 0x00 give 0 and 0x01 0x02 give 258. A stream that ends earlier
     * throws EOFException, which is an IOException, so it becomes a ConnectException.
     */
    private static int exchange(String line, OutputStream out, InputStream in) throws ConnectException {
        try {
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new DataInputStream(in).readUnsignedShort();
        } catch (IOException e) {
            throw new ConnectException("no answer from the lock", e);
        }
    }

    public SettingsStore getSettings() {
        return settings;
    }

    public LockStore getLockStore() {
        return lockStore;
    }

    public AcSupportChecker getAcSupportChecker() {
        return acSupportChecker;
    }

    /** Null while the access system has not described this mobile. */
    public AccessMobile getAccessMobile() {
        // Nothing in this class writes AC_MD_INFO; it is only read here.
        String info = settings.getString("AC_MD_INFO");
        try {
            return info == null ? null : new AccessMobileData(info);
        } catch (JSONException e) {
            throw new IllegalStateException("stored mobile is broken", e);
        }
    }

    /**
     * Values are null where the setting is missing; acEnabled is the boolean written as text.
     */
    public Map<String, String> getInstanceInformation() {
        Map<String, String> information = new HashMap<>();
        information.put("deviceId", getDeviceId());
        information.put("trustCenter", settings.getString("HOST"));
        information.put("acUrl", settings.getString("AC_URL"));
        information.put("acEnabled", String.valueOf(settings.getBoolean("AC_ENABLED")));
        return information;
    }

    /**
     * These three lock lookups delegate to the lock store unchanged.
     */
    public AccessLock findAccessLock(String securedObjectId) {
        return lockStore.findLock(securedObjectId);
    }

    public List<AccessLock> getAccessLocks() {
        return lockStore.getLocks();
    }

    public AccessLock getAccessLock(SecuredObject securedObject) {
        return lockStore.getLock(securedObject);
    }

    public OnTouchConfiguration.OnTouchChannel getOnTouchChannelType() {
        return AbstractOnTouch.getInstance(context).getChannel();
    }

    /**
     * False when no OnTouch manager exists or it is not ready.
     */
    public boolean isOnTouchStarted() {
        OnTouchManager onTouch = AbstractOnTouch.peekInstance();
        return onTouch != null && onTouch.isReady();
    }

    /** On the main thread: OnTouch observes the app's lifecycle. */
    public void startAccessOnTouch(Class<? extends AccessOnTouchCallback> callbackClass, OnTouchConfiguration configuration)
            throws MissingOnTouchRequirementException {
        // The manager is initialised with this device, the callback class and the configuration
        // before it is started.
        AbstractOnTouch onTouch = AbstractOnTouch.getInstance(context);
        onTouch.initialize(this, callbackClass, configuration);
        onTouch.start();
    }

    public void stopOnTouch() {
        OnTouchManager onTouch = AbstractOnTouch.peekInstance();
        // Does nothing when no OnTouch manager exists.
        if (onTouch != null) onTouch.stop();
    }

    @Override
    public synchronized void destroy() {
        // Unregistering needs the stored identity: a DELETE with basic auth of device id and
        // client secret. Its failure is only logged, so local data is still erased.
        if (isInitialized()) {
            try {
                HttpClient.create(sdkContext, metrics).url(devicePath()).method("DELETE")
                        .basicAuth(getDeviceId(), settings.getString("CLIENT_SECRET")).execute();
            } catch (RemoteException | JSONException e) {
                log.warn("could not unregister at the trust center", e);
            }
        }
        // OnTouch is stopped before its data goes.
        stopOnTouch();
        try {
            // Clearing the settings removes DEVICE_ID, so isInitialized becomes false. The lock
            // store is emptied by writing an empty array.
            settings.clear();
            lockStore.setLocks(new JSONArray());
            metricsStore.clearMetrics();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("failed to forget the device", e);
        }
    }
}
