/*
 * Emulates an NFC card that carries OnTouch access over APDUs. SELECT fetches the OnTouch manager,
 * starts a fresh response queue and installs an NFCHandler that queues whatever the application
 * sends. The first WRITE BINARY after a SELECT carries a secured-object id that starts a command,
 * and later writes forward their payload to the handler's connection. READ BINARY drains queued
 * bytes in chunks no longer than the reader asks for. SELECT must come first, because the other
 * commands fail while the manager is null, and any unknown command clears that state again.
 */
package net.solmedex.sdk.ontouch;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingDeque;

import net.solmedex.ByteUtils;
import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.ontouch.NFCHandler;
import net.solmedex.sdk.util.SdkUtils;

/**
 * An APDU service to handle APDU requests for OnTouch access
 */
public class OnTouchHceService extends HostApduService {

    private static final Logger LOG = LoggerFactory.createLogger(OnTouchHceService.class);
    /**
     * Status words appended to every reply: the first for a handled command, the second for any
     * failure.
     */
    private static final byte[] SW_SUCCESS = {(byte) 0x90, (byte) 0x00};
    private static final byte[] SW_WARNING = {(byte) 0x62, (byte) 0x00};
    private OnTouchManager sdk;
    private NFCHandler nfcHandler;
    /**
     * Per-session flag reset by SELECT: false means the next WRITE BINARY payload is read as a
     * secured-object id, not as data.
     */
    private boolean soidReceived;
    private LinkedBlockingDeque<byte[]> responseQueue;

    /**
     * Read numBytes from queue
     */
    private byte[] readFromQueue(LinkedBlockingDeque<byte[]> deque, int numBytes) throws IOException {

        // Collects whole queued chunks until numBytes is reached, splitting the last one; for
        // example, a queue of [5 bytes, 10 bytes] with numBytes 8 yields 5 + 3 bytes and pushes
        // the remaining 7 back to the front. Returns fewer bytes when the queue runs dry, and an
        // empty array for numBytes 0.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int bytesToRead = numBytes;

        while (bytesToRead > 0) {
            byte[] polled = deque.poll();
            if (polled == null) {
                break;
            }
            if (polled.length <= bytesToRead) {
                buffer.write(polled);
                bytesToRead -= polled.length;
            } else {
                buffer.write(polled, 0, bytesToRead);
                /* write back to deque */
                byte[] missing = new byte[polled.length - bytesToRead];
                System.arraycopy(polled, bytesToRead, missing, 0, missing.length);
                // Pushes to the front, not the back, so the leftover is read first and byte order
                // is kept for the next READ BINARY.
                deque.addFirst(missing);
                bytesToRead = 0;
            }

            if (deque.size() == 0) {
                /*
                 * no more data to read
                 */
                break;
            }
        }

        return buffer.toByteArray();
    }

    /**
     * build APDU response from list of bytes
     */
    private static byte[] buildResponse(boolean result, byte... bytes) {
        // On failure any data is dropped and only the warning status is sent; on success data
        // comes first, e.g. {01 02} becomes {01 02 90 00}.
        byte[] responseBytes = (result) ? SW_SUCCESS : SW_WARNING;

        if (result && bytes != null && bytes.length != 0) {
            byte[] response = new byte[bytes.length + responseBytes.length];
            System.arraycopy(bytes, 0, response, 0, bytes.length);
            System.arraycopy(responseBytes, 0, response, bytes.length, responseBytes.length);

            LOG.warn("generated response: " + ByteUtils.toHexString(response));
            return response;
        }

        // Also reached on success with null or empty data, giving a bare success status.
        return responseBytes;
    }

    /**
     * handle READ BINARY APDU command ({@code 00 B0})
     */
    private byte[] handleReadBinary(byte[] bytes) {
        byte[] response = null;
        LOG.warn("command: READ BINARY");

        if (sdk == null) {
            LOG.error("OnTouch Sdk not initialized. Select correct AID first.");
            return null;
        }

        // Expects exactly CLA INS P1 P2 Le with no body.
        if (bytes.length != 5) {
            LOG.error("APDU is not in correct length. Should be 5 but is " + bytes.length);
            return null;
        }

        // Le is read as unsigned, so 0 to 255 bytes; a Le of 0 returns an empty read that still
        // counts as success.
        int maxresponse = bytes[4] & 0xFF;
        LOG.warn("max to return: " + maxresponse);

        try {
            response = readFromQueue(responseQueue, maxresponse);
        } catch (Exception ex) {
            // A failed read leaves the response null, which the caller turns into the warning
            // status.
            LOG.warn("failed to retrieve data from deque", ex);
        }

        LOG.warn("return response");
        return response;
    }

    /**
     * Handle SELECT APDU command ({@code 00 A4})
     */
    private boolean handleSelect() {
        boolean result = true;

        LOG.warn("incoming NFC connection!");
        // The AID is not checked here; every SELECT replaces the manager, queue and handler, so
        // data left from an earlier session is discarded.
        sdk = AbstractOnTouch.getInstance(getApplicationContext());
        // Refuses the session while another command is running, or when the NFC fallback cannot be
        // set up.
        if (sdk.isCommandExecuting()) {
            result = false;
        } else {
            if (!((AbstractOnTouch) sdk).initializeNfcFallback()) {
                result = false;

            } else {
                soidReceived = false;
                responseQueue = new LinkedBlockingDeque<>();
                nfcHandler = new NFCHandler() {
                    int receivedTotal = 0;

                    @Override
                    public void sendData(byte[] bytes) {
                        LOG.warn(">>> received data from application: " + ByteUtils.toHexString(bytes));

                        try {
                            // receivedTotal is only used for logging.
                            receivedTotal += bytes.length;
                            LOG.warn("received data from application: " + ByteUtils.toHexString(bytes));

                            responseQueue.add(bytes);
                            LOG.warn("total APDU sent " + receivedTotal);
                        } catch (Exception ex) {
                            LOG.warn("failed to put data into sendQueue", ex);
                        }
                    }

                };
                SdkUtils.setNFCHandler(sdk.getDevice(), nfcHandler);
            }
        }

        return result;
    }

    /**
     * handle WRITE BINARY APDU command ({@code 00 D0})
     */
    private boolean handleWriteBinary(byte[] bytes) {
        boolean result;
        LOG.warn("command: WRITE BINARY");

        if (sdk == null) {
            LOG.error("OnTouch Sdk not initialized. Select correct AID first.");
            result = false;

        } else if (bytes.length <= 5) {
            LOG.error("APDU is not in correct length. Should be more than 5 but is " + bytes.length);
            result = false;

        } else {
            // Lc byte, unsigned; the payload is the Lc bytes after the 5-byte header, and any
            // bytes beyond that are ignored.
            int payloadlength = bytes[4] & 0xFF;
            if (bytes.length < payloadlength + 5) {
                LOG.error("APDU is not in correct length. Should be at least " + (payloadlength + 5) + " but is " + bytes.length);
                result = false;

            } else {
                byte[] payload = new byte[payloadlength];
                System.arraycopy(bytes, 5, payload, 0, payloadlength);


                if (!soidReceived) {
                    // Set before the lookup, so even when no secured object matches, later writes
                    // in this session go to the connection.
                    soidReceived = true;

                    // The id is decoded as UTF-8 with surrounding whitespace and padding trimmed.
                    String soid = new String(payload, StandardCharsets.UTF_8).trim();
                    LOG.warn("received SOID '" + soid + "'");

                    SecuredObject securedObject = sdk.getDevice().getSecuredObjectById(soid);
                    if (securedObject != null) {
                        OnTouchCandidate candidate = new OnTouchCandidate(securedObject, true, true, 100);
                        result = sdk.tryExecuteCommand(candidate, "nfcpki");
                    } else {
                        result = false;
                    }


                } else {
                    // Forwards data to the connection attached to the handler.
                    nfcHandler.getConnection().dataReceived(payload);
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        LOG.warn("processCommandApdu: " + ByteUtils.formatBytes(apdu));

        boolean result;
        byte[] response = null;

        try {
            // Only class byte 0x00 is accepted; the instruction byte at index 1 picks the handler.
            if (apdu.length < 2 || apdu[0] != (byte) 0x00) {
                LOG.warn("APDU is not in correct format.");
                result = false;

            } else {
                switch (apdu[1]) {
                    case (byte) 0xA4: // SELECT
                        result = handleSelect();
                        break;

                    case (byte) 0xB0: // READ BINARY
                        response = handleReadBinary(apdu);
                        result = response != null;
                        break;

                    case (byte) 0xD0: // WRITE BINARY
                        result = handleWriteBinary(apdu);
                        break;

                    default:
                        // Clearing the manager and queue makes later READ and WRITE commands fail
                        // until a new SELECT.
                        sdk = null;
                        responseQueue = null;
                        LOG.warn("Unknown APDU: " + ByteUtils.formatBytes(apdu));
                        result = false;
                }
            }

        } catch (Exception ex) {
            /*
             * catch all exceptions to be able to send back a coded response
             */
            LOG.warn("failed to handle APDU", ex);
            // Any exception still yields a warning status rather than no reply.
            result = false;
        }

        return buildResponse(result, response);
    }

    @Override
    public void onDeactivated(int reason) {
        LOG.warn("NFC connection deactivated: " + reason);

        /*
         * close connection to handler
         */
        if (nfcHandler != null && nfcHandler.getConnection() != null) {
            // Only the connection is closed; the manager and queue stay until the next SELECT or
            // unknown command.
            nfcHandler.getConnection().closeConnection();
        }
    }
}
