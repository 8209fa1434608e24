/*
 * Keeps lock records as JSON entries in the inherited base store and mirrors them as an
 * AccessLockData list used for lookups. initialize loads the persisted entries and rebuilds the
 * list from them. setLocks replaces both the list and the entries and then saves. Query methods
 * call ensureInitialized first. Methods that touch the list are synchronized on the store
 * instance. getLock is not synchronized itself but delegates to findLock, which is.
 */
package net.solmedex;

import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.data.AccessLockData;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockStore extends BaseStore<LockStore> {

    private static final Logger LOG = LoggerFactory.createLogger(LockStore.class);

    /**
     * Mirror of entries. It has to be rebuilt or refilled whenever entries change, or lookups
     * return stale data.
     */
    private List<AccessLockData> locks;
    private BlueIDMobileDevice device;
    private AndroidSdkMetrics metrics;


    public LockStore(String name, String qualifier, Key key, BlueIDMobileDevice device, AndroidSdkMetrics metrics) {
        super(name, qualifier, "locks", "cylinderId", key, true);

        this.locks = new ArrayList<AccessLockData>();
        this.device = device;
        this.metrics = metrics;
    }

//-----------------------------------------------------------------------------

    private void rebuildLocks() throws JSONException {
        locks.clear();
        // Iteration follows the map's order, so the list order need not match the order of the
        // original import.
        for (JSONObject entry : entries.values()) {
            locks.add(new AccessLockData(entry, device));
        }
    }

//-----------------------------------------------------------------------------

    public AccessLock getLock(SecuredObject so) {
        if (so == null) {
            throw new IllegalArgumentException("argument must not be null");
        }
        // Rejects a null object before reading its id; findLock separately rejects a null id.
        return findLock(so.getId());
    }

//-----------------------------------------------------------------------------

    public synchronized void setLocks(JSONArray jsonLocks) throws IOException, JSONException {
        locks.clear();
        // Both collections are cleared first. If a record fails to parse midway, a JSONException
        // leaves them partly filled and save is not reached.
        entries.clear();

        for (int i = 0; i < jsonLocks.length(); ++i) {
            JSONObject meta = jsonLocks.getJSONObject(i);
            AccessLockData lock = new AccessLockData(meta, device);
            locks.add(lock);
            // Entries are keyed by lock id, as load keys them. A duplicate id leaves one map entry
            // but two list elements.
            entries.put(lock.getId(), meta);
        }

        // Persists only once the whole array has been imported.
        save();
    }

//-----------------------------------------------------------------------------

    public synchronized AccessLock findLock(String id) {
        ensureInitialized();

        if (id == null) {
            throw new IllegalArgumentException("argument must not be null");
        }

        // Linear scan where the first match wins, so with duplicate ids the earlier list element
        // is returned.
        for (AccessLockData lock : locks) {
            if (id.equals(lock.getId())) {
                return lock;
            }
        }

        // An unknown id gives null rather than an exception.
        return null;
    }

//-----------------------------------------------------------------------------

    @Override
    protected synchronized void clearLocks() {
        // Clears only the list. The entries map is left to the base store.
        locks.clear();
    }

//-----------------------------------------------------------------------------

    public synchronized List<AccessLock> getLocks() {
        ensureInitialized();

       // A read-only view of the live list, so a later setLocks shows through it rather than
       // producing a snapshot.
       return Collections.unmodifiableList(this.locks);
    }

//-----------------------------------------------------------------------------

    public synchronized LockStore initialize() {

        super.load();

        try {
            rebuildLocks();
        } catch (JSONException e) {
            // A parse failure is logged and reported, not thrown. The store is still returned,
            // holding whatever locks were rebuilt before the failure.
            LOG.warn("Failed to initially import database. Make sure the BlueID Mobile Device is properly initialized.", e);

            metrics.addMessage("Failed to initially import database. Make sure the BlueID Mobile Device is properly initialized.", e);
        }

        return this;
    }
}
