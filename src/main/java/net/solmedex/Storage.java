package net.solmedex;

/** Keeps a string under a key. */
public interface Storage {

    void put(String key, String value);
}
