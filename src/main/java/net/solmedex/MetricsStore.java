/*
 * Records one entry per executed command, grouped first by device id and then by secured object
 * id, in a base store whose entries are keyed by device id. addMetric finds or creates the
 * device's record from the settings, appends the entry under "bySO" and saves after every
 * addition. getAllMetrics builds a report from device and app properties plus a "byMD" section
 * copied from the stored records. clearMetrics empties and saves the store. Failures in these
 * three methods are wrapped in RuntimeException.
 */
package net.solmedex;

import java.util.Date;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.internal.SdkProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsStore extends BaseStore<MetricsStore> {

    private static final Logger LOG = LoggerFactory.createLogger(MetricsStore.class);


    public MetricsStore(String name, String qualifier) {
        super(name, qualifier, "health", "key", null, false);

    }

    /**
     * The string values are what the metric entries store under "trigger".
     */
    public enum TriggerType {
        MANUAL("manual"),
        ONTOUCH("onTouch");

        private String value;

        TriggerType(String mode) {
            this.value = mode;
        }

        public String getValue() {
            return value;
        }
    }


//-----------------------------------------------------------------------------

    private JSONArray getOrCreateArray(JSONObject parent, String name) throws JSONException {
        // optJSONArray also yields null when the key holds a non-array value, in which case that
        // value is replaced by an empty array.
        JSONArray result = parent.optJSONArray(name);
        if (result == null) {
            result = new JSONArray();
            parent.put(name, result);
        }
        return result;
    }

//-----------------------------------------------------------------------------

    private JSONObject getOrCreateStore(SettingsStore settings) throws JSONException {
        // The device id from the settings selects the record, so a change of device id starts a
        // new record.
        String deviceId = settings.getString("DEVICE_ID");
        JSONObject result =  entries.get(deviceId);

        if (result == null) {
            result = new JSONObject();
            result.put("key", deviceId);
            String key = settings.getString("API_KEY");
            if (key != null) {
                // An API key is stored only when the settings provide one, so later readers must
                // check for it.
                result.put("apiKey", key);
            }
            result.put("bySO", new JSONObject());

            // The new record exists only in memory until the caller saves.
            entries.put(deviceId, result);
        }

        return result;
    }

//-----------------------------------------------------------------------------

    private void addDeviceInfo(JSONObject result) throws JSONException {
        // Report format version and the time the report is built, not the time of any metric.
        result.put("version", 1);
        result.put("time", new Date().getTime());

        JSONObject info = new JSONObject();
        // The SDK version is a fixed string, while the other fields are read from SdkProperty.
        info.put("sdk", "4.3.3");
        info.put("manufacturer", SdkProperty.OS_INFO_MANUFACTURER.getValue());
        info.put("device", SdkProperty.OS_INFO_MODEL.getValue());
        info.put("os", "Android " + SdkProperty.OS_INFO_RELEASE.getValue());
        info.put("osSdkLevel", SdkProperty.OS_INFO_SDK_LEVEL.getValue());
        info.put("buildID", SdkProperty.OS_INFO_BUILD.getValue());
        info.put("hardware", SdkProperty.OS_INFO_DEVICE.getValue());
        info.put("appName", SdkProperty.APP_INFO_LABEL.getValue());
        info.put("appVersion", SdkProperty.APP_INFO_VERSION.getValue());
        info.put("appPackage", SdkProperty.APP_INFO_PACKAGE.getValue());
        info.put("credentialStoreType", SdkProperty.KEYSTORE_TYPE.getValue());

        result.put("mobile", info);
    }

//-----------------------------------------------------------------------------

    public TriggerType triggerOf(boolean value) {
        // Example: true gives ONTOUCH ("onTouch"), false gives MANUAL ("manual").
        return value ? TriggerType.ONTOUCH : TriggerType.MANUAL;
    }

//-----------------------------------------------------------------------------

    public void addMetric(SettingsStore settings, Date date, SecuredObject so, Channel ch, Command cmd, TriggerType trigger, long execTime, String errorCode, int responseCode) {
        ensureInitialized();

        try {
            // get or create the object for the device
            JSONObject deviceMetrics = getOrCreateStore(settings);
            // get the list holding the metrics for the so
            JSONArray soMetrics = getOrCreateArray(deviceMetrics.getJSONObject("bySO"), so.getId());

            JSONObject entry = new JSONObject();
            entry.put("time", date.getTime());
            entry.put("cmd", cmd.getId());
            entry.put("channel", ch.getId());
            entry.put("trigger", trigger.getValue());
            entry.put("exectime", execTime);
            // A null error code is stored as an empty string, so every entry has the field.
            entry.put("error", errorCode == null ? "" : errorCode);
            entry.put("responseCode", responseCode);

            LOG.warn("add metric:\n" + entry.toString(2));

            // Entries are appended in call order, without deduplication.
            soMetrics.put(entry);
            save();
        } catch(Exception e) {
            // Any failure, including a null argument, surfaces as an unchecked exception. Once the
            // record has been created in memory it stays there even if save fails.
            throw  new RuntimeException("failed to add metric", e);
        }
    }

//-----------------------------------------------------------------------------

    public void clearMetrics() {
        ensureInitialized();

        try {
            // Removes every device's record, not just the current device's.
            entries.clear();
            save();
        } catch(Exception e) {
            throw  new RuntimeException("failed to clear database", e);
        }
    }

//-----------------------------------------------------------------------------

    public JSONObject getAllMetrics() {
        ensureInitialized();

        try {
            JSONObject result = new JSONObject();

            addDeviceInfo(result);

            JSONObject metrics = new JSONObject();
            result.put("byMD", metrics);

            for (String deviceId : entries.keySet()) {
                JSONObject meta = entries.get(deviceId);
                if (meta == null) {
                    // A key mapped to null is skipped instead of causing an exception.
                    continue;
                }
                JSONObject info = new JSONObject();
                if (meta.has("apiKey")) {
                    info.put("apiKey", meta.get("apiKey"));
                }
                // The stored bySO object is placed into the report as is, not rebuilt.
                info.put("bySO", meta.get("bySO"));

                metrics.put(deviceId, info);
            }
            return result;
        } catch(Exception e) {
            throw  new RuntimeException("failed to get all metrics", e);
        }
    }
}
