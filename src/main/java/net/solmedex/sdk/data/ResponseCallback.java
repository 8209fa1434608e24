/*
 * Receives a response's raw bytes together with an error string.
 */
package net.solmedex.sdk.data;

public interface ResponseCallback {
	public void onResponse(byte[] response, String error);
}
