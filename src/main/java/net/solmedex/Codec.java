package net.solmedex;

import android.util.Base64;

/** Bytes as text to store. */
public final class Codec {

    private Codec() {}

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
