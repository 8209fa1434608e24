package net.solmedex.sdk.conn.channels;

import java.io.InputStream;
import java.io.OutputStream;

/** An open connection to a lock: bytes written are flushed to it, its answers are read. */
public interface ChannelConnection {
    String getAddress();

    OutputStream getOutputStream();

    InputStream getInputStream();

    void close();
}
