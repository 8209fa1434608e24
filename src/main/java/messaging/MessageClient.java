/*
 * Declares a client for describing errors, opening sessions, sending requests and posts, and
 * cancelling requests.
 */
package messaging;

import java.util.Map;

public interface MessageClient {
    String describeError(String serviceBaseUrl, Throwable e);
    Session openSession(String url);

    String request(String contentType, Map<String, Object> message);
    String post(String content, Map<String, Object> obj);
    void cancel(String request);
}
