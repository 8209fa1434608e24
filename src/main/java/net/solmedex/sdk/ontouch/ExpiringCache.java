package net.solmedex.sdk.ontouch;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps ids to absolute expiry times in ms and holds at most 10 entries.
 */
class ExpiringCache {

    private Map<String, Long> elements = new HashMap<>();

    private void putWithEviction(String id, long expiry) {
        if(!elements.containsKey(id)) {
            // When the map is full and the id is new, the entry expiring soonest is evicted.
            if(elements.size()==10) {
                Long shortest = Long.MAX_VALUE;
                String key = null;
                for(String k : elements.keySet()) {
                    Long l = elements.get(k);
                    if(l!=null && l<shortest) {
                        shortest=l;
                        key = k;
                    }
                }
                elements.remove(key);
            }
        }
        elements.put(id, System.currentTimeMillis() + expiry);
    }

    /**
     * An expired entry is removed when it is looked up. Example: remembered at 1000 with expiry
     * 5000, it is active until just before 6000.
     */
    boolean isActive(String id) {
        Long exp = elements.get(id);
        if(exp!=null) {
            if (exp > System.currentTimeMillis()) {
                return true;
            }
            elements.remove(id);
        }
        return false;
    }

    void remember(String id, long expiry) {
        putWithEviction(id, expiry);
    }

    /**
     * Same as remember: resets the expiry to now plus expiry.
     */
    void touch(String id, long expiry) {
        putWithEviction(id, expiry);
    }
}
