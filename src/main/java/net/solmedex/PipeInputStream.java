/*
 * Exposes a BytePipe as a blocking InputStream, mapping its -1 close signal to end of stream and
 * its InterruptedException to InterruptedIOException.
 */
package net.solmedex;

import java.io.InputStream;
import java.io.InterruptedIOException;

public class PipeInputStream extends InputStream {

    private BytePipe pipe;

    public PipeInputStream( BytePipe pipe )
    {
        this.pipe = pipe;
    }

    @Override
    public int available()
    {
        // Counts bytes buffered in the pipe; after close, read returns -1 regardless of this
        // count.
        return pipe.getCount();
    }

    @Override
    public int read() throws InterruptedIOException {
        byte[] buf = new byte[1];
        try {
            int result = pipe.read(buf, 0, buf.length);
            if(result == -1) return -1;
            // Masking turns byte -1 (0xFF) into 255, so only a closed pipe yields -1.
            return buf[0]&0xFF;
        } catch (InterruptedException e) {
            throw new InterruptedIOException(e.getMessage());
        }
    }

    @Override
    public int read(byte[] b) throws InterruptedIOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws InterruptedIOException {
        try {
            return pipe.read(b, off, len);
        } catch (InterruptedException e) {
            throw new InterruptedIOException(e.getMessage());
        }
    }
}
