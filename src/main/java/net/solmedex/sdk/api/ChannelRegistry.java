package net.solmedex.sdk.api;

import net.solmedex.NfcChannel;

/** The kinds of channel the core can execute commands over: "btlespp" and "nfcpki". */
public class ChannelRegistry {

    private final Channel bluetooth = new Channel("btlespp", "btlespp://");
    private final NfcChannel nfc = new NfcChannel();

    /** Null for a kind the core has no client for. */
    public Channel findChannel(String id) {
        return bluetooth.getId().equals(id) ? bluetooth : nfc.getId().equals(id) ? nfc : null;
    }

    public NfcChannel getNfcChannel() {
        return nfc;
    }
}
