/*
 * Adapts an NFC handler to the stream-based Connection used by AbstractClient. setChannel and
 * setMetrics must run before openConnection, because it dereferences both nfcChannel and metrics.
 * Data arriving through the handler's dataReceived callback is put into an NfcInBuffer and read
 * back through NfcInputStream, while written bytes collect in memory and reach the handler only on
 * flush. Either side can end the session: the handler's closeConnection marks the buffer at EOF
 * and closes both streams, and the Connection's close records metrics and closes the same streams.
 */
package net.solmedex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.ontouch.NFCHandler;
import net.solmedex.sdk.conn.channels.AbstractClient;
import net.solmedex.sdk.conn.channels.ChannelAware;
import net.solmedex.sdk.conn.channels.Connection;
import net.solmedex.sdk.conn.channels.MetricsAware;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;
import net.solmedex.sdk.util.StreamUtils;

public class NfcConnection extends AbstractClient implements MetricsAware, ChannelAware {
    private final static Logger log = LoggerFactory.createLogger(NfcConnection.class);
    private NfcInputStream inputStream;
    /**
     * Written by the handler callback and read through inputStream; each openConnection replaces
     * it, and the callback reads the field when it runs, so it always uses the latest buffer.
     */
    private NfcInBuffer inBuffer;
    private OutputStream outputStream;
    private NfcChannel nfcChannel;
    private AndroidSdkMetrics metrics;

    public NfcConnection(String connectionString) {
    }

    @Override
    public void setChannel(Channel channel) {
        // instanceof is false for null, so a null channel is rejected with the same unchecked
        // exception.
        if (!(channel instanceof NfcChannel)) {
            throw new RuntimeException("wrong channel for client, expecting nfc channel");
        }
        this.nfcChannel = (NfcChannel) channel;
    }

    @Override
    public void setMetrics(AndroidSdkMetrics metrics) {
        this.metrics = metrics;
        // Execution timing starts as soon as metrics are attached, before any connection is
        // opened.
        metrics.startExecution();
    }

    @Override
    protected Connection openConnection() {
        NFCHandler handler = nfcChannel.getNfcHandler();
        handler.setCallbackHandler(new NFCHandler.CallbackHandler() {
            @Override
            public void closeConnection() {
                try {
                    // closeConnection may arrive before any buffer exists, so the null check skips
                    // the EOF step in that case.
                    if (inBuffer != null) {
                        inBuffer.markEof();
                    }
                } catch (Exception exception) {
                    // A failure here is only logged, so that both streams still get closed below.
                    log.warn("failed to set buffer eof", exception);
                }
                StreamUtils.closeQuietly(inputStream);
                StreamUtils.closeQuietly(outputStream);
            }

            @Override
            public void dataReceived(byte[] data) {
                try {
                    inBuffer.put(data);
                } catch (InterruptedIOException exception) {
                    // The interruption is logged and not rethrown to the handler.
                    log.warn("failed to put data into inBuffer", exception);
                }
            }
        });

        // Held in a final local so the anonymous stream below can capture it; it accumulates all
        // bytes written between flushes.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        inBuffer = new NfcInBuffer();
        inputStream = new NfcInputStream(inBuffer);
        metrics.connectionEstablished();
        // Collects written bytes and hands them to the NFC handler on flush
        outputStream = new OutputStream() {
            @Override
            public void close() throws IOException {
                // Only the in-memory buffer is closed, and closing a ByteArrayOutputStream has no
                // effect, so bytes written since the last flush are not sent.
                buffer.close();
            }

            @Override
            public void flush() {
                // Everything written since the previous flush goes out as one message: writing 3
                // bytes and then 2 bytes and then flushing sends a single 5-byte array, and a
                // flush with nothing written sends an empty array.
                handler.send(buffer.toByteArray());
                buffer.reset();
            }

            @Override
            public void write(int b) {
                buffer.write(b);
            }

            @Override
            public void write(byte[] bts) throws IOException {
                buffer.write(bts);
            }

            @Override
            public void write(byte[] bts, int off, int len) {
                buffer.write(bts, off, len);
            }
        };

        return new Connection() {
            @Override
            public String getName() {
                return "nfcdevice";
            }

            @Override
            public OutputStream getOutputStream() {
                return outputStream;
            }

            @Override
            public InputStream getInputStream() {
                return inputStream;
            }

            @Override
            public void close() {
                // Execution is marked finished before the streams close, and the connection is
                // marked closed only after both have closed.
                metrics.finishedExecution();
                StreamUtils.closeQuietly(inputStream);
                StreamUtils.closeQuietly(outputStream);
                metrics.connectionClosed();
            }
        };
    }
}
