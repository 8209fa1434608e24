package net.solmedex;

import java.security.Key;

import org.json.JSONException;
import org.json.JSONObject;

import net.solmedex.sdk.util.ParseUtils;

/**
 * Storage with keychain support.
 */
public class SettingsStore extends BaseStore<SettingsStore> implements Storage {

    /**
     * Create a new settings store instance.
     * @param name Whose store this is, part of the file name.
     * @param qualifier A second part of the file name.
     * @param key The {@link Key} used for encrypting the file.
     */
    public SettingsStore(String name, String qualifier, Key key) {
        super(name, qualifier, "settings", "key", key, true);
    }

    /**
     * Store a string keyed by key.
     * @param key The key.
     * @param value The value.
     */
    public synchronized void put(String key, String value) {
        // Synchronized as load and save are: a reader's load meanwhile would swap the entries
        // between the change and its save, and the value would be lost.
        load();
        try {
            // Each entry is a JSON object holding its own key and a value. An existing object is
            // updated in place, so its other fields are kept.
            JSONObject o = entries.get(key);
            if (o == null) {
                o = new JSONObject();
                o.put("key", key);
            }
            o.put("value", value);
            entries.put(key, o);
            // Failures from save are also wrapped in a RuntimeException.
            save();
        } catch (Exception e) {
            throw new RuntimeException("failed to set data", e);
        }
    }

    /**
     * Gets the decrypted String.
     * @param key key for the data stored in the keychain.
     * @return a String stored in the keychain decrypted or null.
     * @throws RuntimeException on parse error.
     */
    public String getString(String key) {
        load();
        try {
            JSONObject o = entries.get(key);
            // A missing key gives null. An entry without "value" throws a RuntimeException.
            if (o == null) {
                return null;
            }
            return o.getString("value");
        } catch (JSONException e) {
            throw new RuntimeException("failed to set data", e);
        }
    }

    /**
     * Gets the decrypted String as boolean.
     * @param key key for the data stored in the keychain.
     * @return a String stored in the keychain decrypted and parsed to boolean.
     * @throws RuntimeException on parse error.
     */
    public boolean getBoolean(String key) {
        return ParseUtils.parseBoolean(getString(key));
    }
}
