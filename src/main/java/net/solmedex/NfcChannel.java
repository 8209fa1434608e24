package net.solmedex;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.ontouch.NFCHandler;

/** The "nfcpki" channel: a reader that selected the HCE service, through its handler. */
public class NfcChannel extends Channel {

    private volatile NFCHandler nfcHandler;

    public NfcChannel() {
        super("nfcpki", "nfcpki://hce");
    }

    public NFCHandler getNfcHandler() {
        return nfcHandler;
    }

    public void setNfcHandler(NFCHandler nfcHandler) {
        this.nfcHandler = nfcHandler;
    }
}
