package net.solmedex.sdk.api;

/** A way to reach a secured object: its type id (e.g. "btlespp") and URL. */
public class Channel {

    private final String id;
    private final String url;

    public Channel(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
