/*
 * Presents an NfcInBuffer as an InputStream by delegating every read and available call to it;
 * closing marks the buffer at EOF instead of releasing anything.
 */
package net.solmedex;

import java.io.InputStream;
import java.io.InterruptedIOException;

public class NfcInputStream extends InputStream {
    private NfcInBuffer buffer;

    public NfcInputStream(NfcInBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int available() {
        return buffer.available();
    }

    @Override
    public void close() {
        buffer.markEof();
    }

    @Override
    public int read() throws InterruptedIOException {
        byte[] buf = new byte[1];
        int read = buffer.read(buf, 0, 1);
        // -1 from the buffer means end of stream.
        if (read == -1) {
            return -1;
        }
        // The mask maps the signed byte to 0..255, so a byte 0xFF returns 255 rather than -1,
        // which would look like end of stream.
        return buf[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws InterruptedIOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws InterruptedIOException {
        return buffer.read(b, off, len);
    }
}
