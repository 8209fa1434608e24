/*
 * Lists the signature algorithms with stable numeric ids; the constant names double as JCA
 * algorithm names, and a map built at class initialisation turns an id back into its constant.
 */
package net.solmedex;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Supported signature algorithms
 */
public enum SignatureAlgorithm {
    SHA1withRSA(0),
    SHA256withRSA(1),
    SHA256withECDSA(2);

    /**
     * Ids must be distinct, because a duplicate id would make the later constant overwrite the
     * earlier one in this map.
     */
    private static final Map<Integer, SignatureAlgorithm> SIGNATURE_ALGORITHMS = new HashMap<>();

    static {
        for (SignatureAlgorithm e : EnumSet.allOf(SignatureAlgorithm.class)) {
            SIGNATURE_ALGORITHMS.put(e.getId(), e);
        }
    }

    private final int id;

    SignatureAlgorithm(int id) {
        this.id = id;
    }

    /**
     * fromId(1) gives SHA256withRSA, and an unknown id such as 3 gives null.
     */
    public static SignatureAlgorithm fromId(int id) {
        return SIGNATURE_ALGORITHMS.get(id);
    }

    /**
     * The numeric id of this signature algorithm.
     */
    public int getId() {
        return id;
    }
}
