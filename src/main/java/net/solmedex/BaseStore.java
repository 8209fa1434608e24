package net.solmedex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import net.solmedex.sdk.internal.SdkProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table of JSON entries, each found by the value of its key field, kept in one file
 * "BlueIDStorage-NAME-TABLE.json" in the directory SdkProperty.STORE_PATH (the temp directory when
 * unset). With encrypt and an AES key the file is AES/GCM, its 12-byte IV first.
 */
public abstract class BaseStore<T extends BaseStore<T>> {

    protected volatile Map<String, JSONObject> entries = new LinkedHashMap<String, JSONObject>();

    private final File file;
    private final String keyField;
    private final Key key;
    private final boolean encrypt;
    private boolean loaded;

    /**
     * @param name whose store this is, part of the file name
     * @param qualifier a second part of the file name
     */
    protected BaseStore(String name, String qualifier, String tableName, String keyField, Key key, boolean encrypt) {
        String dir = SdkProperty.STORE_PATH.getValueOrDefault(System.getProperty("java.io.tmpdir"));
        this.file = new File(dir, "BlueIDStorage-" + safe(name) + "-" + safe(qualifier) + "-" + tableName + ".json");
        this.keyField = keyField;
        this.key = key;
        this.encrypt = encrypt && key != null;
    }

    private static String safe(String part) {
        return String.valueOf(part).replaceAll("[^A-Za-z0-9._]", "_");
    }

    @SuppressWarnings("unchecked")
    public T initialize() {
        load();
        return (T) this;
    }

    /**
     * Reads the entries from the file again; a store without file is empty. They replace the map
     * whole, so a reader meanwhile sees the old entries, never an emptied map.
     */
    public synchronized void load() {
        Map<String, JSONObject> read = new LinkedHashMap<String, JSONObject>();
        clearLocks();
        loaded = true;
        if (!file.exists()) {
            entries = read;
            return;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                for (int n = 0; n < bytes.length; ) n += in.read(bytes, n, bytes.length - n);
            }
            if (encrypt) {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, 12));
                bytes = cipher.doFinal(bytes, 12, bytes.length - 12);
            }
            JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                read.put(entry.getString(keyField), entry);
            }
            entries = read;
        } catch (IOException | JSONException | GeneralSecurityException e) {
            throw new RuntimeException("failed to load " + file, e);
        }
    }

    protected synchronized void save() throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject entry : entries.values()) array.put(entry);
        byte[] bytes = array.toString().getBytes("UTF-8");
        if (encrypt) {
            try {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(bytes);
                bytes = Arrays.copyOf(iv, 12 + sealed.length);
                System.arraycopy(sealed, 0, bytes, 12, sealed.length);
            } catch (GeneralSecurityException e) {
                throw new IOException("failed to encrypt " + file, e);
            }
        }
        file.getParentFile().mkdirs();
        // Written beside the file and renamed over it, so another store reading it meanwhile
        // sees the old or the new entries, never a part.
        File written = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(written)) {
            out.write(bytes);
        }
        if (!written.renameTo(file)) {
            throw new IOException("failed to write " + file);
        }
    }

    /** Forgets all entries. */
    public synchronized void clear() throws IOException, JSONException {
        entries.clear();
        clearLocks();
        save();
    }

    protected synchronized void ensureInitialized() {
        if (!loaded) {
            throw new IllegalStateException(getClass().getSimpleName() + " is not initialized");
        }
    }

    /** Run whenever the entries are read again, for a store's views of them. */
    protected void clearLocks() {
    }
}
