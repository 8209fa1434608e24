/*
 * Declares a session that can be started, sent messages tagged with an id, and stopped.
 */
package messaging;

public interface Session {
    void start();
    void send(String id, String msg);
    void stop();
}
