/*
 * Mutable holder for one command's response. Setters fill sequence, code, timestamp, payload and a
 * ready flag, while getResponseObject parses the payload into a ResponseObject.
 */
package net.solmedex.sdk.data;

import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.exceptions.ResponseDataParseException;
import net.solmedex.sdk.api.response.ResponseObject;
import net.solmedex.sdk.api.response.ResponseObjectParser;

public class CommandResponseData implements CommandExecutionResponse {
	private int sequence;
	private int responseCode;
	private long timestamp;
	private byte[] payload;
	/**
	 * Starts false and changes only through setReady.
	 */
	private boolean ready = false;

	private ResponseObject responseObject = null;

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public byte[] getPayload() {
		return payload;
	}

	public boolean isReady() {
		return ready;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public ResponseObject getResponseObject() throws ResponseDataParseException  {
		// Parsed once and cached, so a later setPayload is not reflected; if parsing throws,
		// nothing is cached and the next call tries again.
		if (responseObject == null)
                {
                        responseObject = ResponseObjectParser.parse(getPayload());
                }
		return responseObject;
	}
}
