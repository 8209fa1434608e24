package net.solmedex;

import java.io.IOException;

import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the access-control backend (AC_URL) for this mobile and its locks, with the ACaaS token the
 * identity token is exchanged for, and keeps them (AC_MD_INFO, the lock store, AC_ENABLED).
 */
public class AcSupportChecker {

    private static final Logger log = LoggerFactory.createLogger(AcSupportChecker.class);

    private final SettingsStore settings;
    private final LockStore lockStore;
    private final TokenManager tokenManager;
    private final SdkContext context;
    private final AndroidSdkMetrics metrics;

    public AcSupportChecker(SettingsStore settings, LockStore lockStore, TokenManager tokenManager, SdkContext context,
                            AndroidSdkMetrics metrics) {
        this.settings = settings;
        this.lockStore = lockStore;
        this.tokenManager = tokenManager;
        this.context = context;
        this.metrics = metrics;
    }

    /** Whether this device has access control: false without an AC backend. */
    public boolean isSupported() throws IOException, JSONException {
        if (settings.getString("AC_URL") == null) {
            return false;
        }
        checkSupport();
        return settings.getBoolean("AC_ENABLED");
    }

    /** Fetches the mobile and its locks again; without an AC backend there is nothing to fetch. */
    public void checkSupport() throws IOException, JSONException {
        String acUrl = settings.getString("AC_URL");
        if (acUrl == null) {
            return;
        }
        try {
            AuthToken token = tokenManager.exchangeAcaasToken();
            JSONObject answer = HttpClient.create(context, metrics)
                    .url(acUrl + "/mobile")
                    .bearerAuth(token.getAccessToken())
                    .execute();
            settings.put("AC_MD_INFO", answer.getJSONObject("mobile").toString());
            lockStore.setLocks(answer.getJSONArray("locks"));
            settings.put("AC_ENABLED", Boolean.TRUE.toString());
            log.info("access control data of " + acUrl + " stored");
        } catch (RemoteException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
