/*
 * Collects written bytes in memory and passes them to the GattClient only on flush, as one array
 * holding everything written since the previous flush.
 */
package net.solmedex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FlushingOutputStream extends OutputStream {

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private GattClient sink;

    FlushingOutputStream( GattClient sink )
    {
        this.sink = sink;
    }

    @Override
    public synchronized void flush()
    {
        sink.send(buffer.toByteArray());
        // Reset follows send so the next flush carries only newer bytes; an empty buffer still
        // sends a zero-length array.
        buffer.reset();
    }

    @Override
    public synchronized void write(int b)
    {
        buffer.write(b);
    }

    @Override
    public synchronized void write(byte[] b) throws IOException {
        buffer.write(b);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len)
    {
        buffer.write(b, off, len);
    }

}
