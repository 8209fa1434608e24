/*
 * A blocking byte queue between the thread receiving NFC data and the connection reading it, with
 * every method synchronized on the instance. put appends and wakes the readers. read waits until
 * there is data or the end, and markEof ends both sides.
 */
package net.solmedex;

import java.io.InterruptedIOException;
import java.util.Arrays;

/** Bytes an NFC reader wrote, until the connection reads them; reads block until data or end. */
public class NfcInBuffer {

    private byte[] data = new byte[0];
    private boolean eof;

    public synchronized void put(byte[] bytes) throws InterruptedIOException {
        // Once the end is marked, further writes are refused. Each put copies the whole buffer
        // into a larger array.
        if (eof) throw new InterruptedIOException("connection closed");
        byte[] joined = Arrays.copyOf(data, data.length + bytes.length);
        System.arraycopy(bytes, 0, joined, data.length, bytes.length);
        data = joined;
        notifyAll();
    }

    public synchronized void markEof() {
        eof = true;
        notifyAll();
    }

    public synchronized int available() {
        return data.length;
    }

    /** -1 at the end, once all is read. */
    public synchronized int read(byte[] b, int off, int len) throws InterruptedIOException {
        // The loop checks again after each wake-up, since notifyAll also wakes readers that find
        // nothing left.
        while (data.length == 0 && !eof) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException("interrupted");
            }
        }
        // Data still buffered at the end is handed out first; -1 comes only once the buffer is
        // empty.
        if (data.length == 0) return -1;
        int n = Math.min(len, data.length);
        System.arraycopy(data, 0, b, off, n);
        // With 10 bytes buffered and len 4, read returns 4 and 6 bytes stay for the next read.
        data = Arrays.copyOfRange(data, n, data.length);
        return n;
    }
}
