/*
 * Copies settings left by an older ACaaS storage into the SDK settings and lock store, then marks
 * AC as enabled. When nothing old is found and needsMigration allows it, it instead runs the AC
 * support check on a background thread and waits up to five seconds for the result. Old values are
 * read through EntryStore, which opens an SQLite file by a sanitized name and looks up one value
 * per key. The "config" store is read first because its tenantId names the second, tenant-specific
 * store.
 */
package net.solmedex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.Normalizer;

import net.solmedex.sdk.api.BlueIDMobileDeviceImpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcaasMigration {

    private static final Logger log = LoggerFactory.createLogger(AcaasMigration.class);

    // Takes over the settings of an older ACaaS storage, otherwise checks AC support in the background
    public static void migrate(Context context, BlueIDMobileDeviceImpl impl) {

        // Nothing is read or written until the SDK is initialized, since the settings and the lock
        // store come from impl.
        if (!impl.isInitialized()) {
            return;
        }

        SettingsStore settings = impl.getSettings();

        // parseBoolean yields false for a missing key, so only a stored "true" skips the
        // migration.
        if (Boolean.parseBoolean(settings.getString("AC_ENABLED"))) {
            log.info("AC already enabled");
            return;
        }

        try {
            boolean foundValue = false;
            EntryStore entryStore = new EntryStore(context, "config");
            String tenantId = entryStore.getValue("tenantId");
            if (tenantId != null) {
                settings.put("AC_TENANT", tenantId);
                foundValue = true;
            }

            String apiUrl = entryStore.getValue("apiUrl");
            entryStore.close();
            if (apiUrl != null) {
                settings.put("AC_URL", apiUrl);
                foundValue = true;
            }

            // A null tenantId still opens a store, named from the text "tenant-null".
            EntryStore tenantStore = new EntryStore(context, "tenant-" + tenantId);
            String myDevice = tenantStore.getValue("myDevice");
            if (myDevice != null) {
                // Malformed JSON here or in myLocks throws into the outer catch, which only logs.
                // Settings already put stay written, and AC_ENABLED stays unset.
                JSONObject jsonObject = new JSONObject(myDevice);
                jsonObject.put("externalId", impl.getDeviceId());
                settings.put("AC_MD_INFO", jsonObject.toString(2));
                foundValue = true;
            }

            String myLocks = tenantStore.getValue("myLocks");
            tenantStore.close();
            if (myLocks != null) {
                JSONArray jsonArray = new JSONObject(myLocks).getJSONArray("locks");
                impl.getLockStore().setLocks(jsonArray);
                foundValue = true;
            }

            if (foundValue) {
                log.info("found existing ACaaS installation");
                settings.put("AC_ENABLED", Boolean.TRUE.toString());
                // The default URL is used only when AC_URL is still unset after the values above
                // were copied.
                if (settings.getString("AC_URL") == null) {
                    log.error("did not find AC URL, setting default value");
                    settings.put("AC_URL", "https://ac-api.ac-prod.example");
                }

                log.info("finished migration!");
            } else if (needsMigration(settings)) {
                AcSupportChecker checker = impl.getAcSupportChecker();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (checker.isSupported()) {
                                log.info("enabled AC support");
                            } else {
                                // Storing "false" makes needsMigration return false from then on,
                                // so the check is not repeated at later starts.
                                settings.put("AC_CHECK_AT_START", Boolean.FALSE.toString());
                            }
                        } catch (Exception e) {
                            log.error("failed to check for ACaaS support", e);
                        }
                    }
                };
                thread.start();

                log.info("waiting for AC check result");

                // join waits at most 5000 ms. If the check is slower, migrate returns while the
                // thread keeps running and may still write the setting.
                thread.join(5000);
            }
        } catch (Exception e) {
            log.error("failed to migrate from old ACaaS installation", e);
        }
    }

    /**
     * True only while AC_ENABLED has never been stored and AC_CHECK_AT_START is not exactly
     * "false". For example, null and null gives true, while AC_ENABLED "false" gives false.
     */
    public static boolean needsMigration(SettingsStore settings) {
        String enabled = settings.getString("AC_ENABLED");
        String checkEnabled = settings.getString("AC_CHECK_AT_START");
        return !"false".equals(checkEnabled) && enabled == null;
    }

    static class EntryStore extends SQLiteOpenHelper {

        EntryStore(Context context, String name) {
            // The file name keeps only ASCII letters, digits and hyphens after NFD decomposition,
            // so accented letters lose their marks: "café" becomes BlueIDStorage-cafe.db.
            super(context, "BlueIDStorage-" + Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9-]", "") + ".db", null, 1);
        }

        /**
         * No schema is created, so a store that did not exist before is empty; getValue then finds
         * no table and returns null.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }

        /**
         * Overridden as a no-op because the default SQLiteOpenHelper implementation throws when
         * the file's version is higher than 1.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        public String getValue(String key) {
            try (Cursor cursor = getReadableDatabase().query("entry", new String[] {"entry_value"}, "entry_key=?", new String[]{key}, null, null, null)) {
                if (cursor.getCount() == 0) {
                    return null;
                }

                cursor.moveToNext();
                return cursor.getString(cursor.getColumnIndex("entry_value"));
            } catch (Exception e) {
                return null;
            }
        }
    }
}
