package net.solmedex.sdk.conn.channels;

import java.io.InputStream;
import java.io.OutputStream;

/** An open connection to a lock, named by its kind (see ChannelConnection). */
public interface Connection {
    String getName();

    OutputStream getOutputStream();

    InputStream getInputStream();

    void close();
}
