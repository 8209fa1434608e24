/*
 * Records one execution at a time. startExecution resets the clock and clears stages and messages,
 * each stage method appends "name@elapsed", and toString joins the cache flag, scan duration,
 * stages and messages. Every access to this shared state goes through the instance lock, so calls
 * may come from several threads.
 */
package net.solmedex.sdk.metrics;

import java.util.ArrayList;
import java.util.List;

/**
 * What happened during one command execution: messages and the times of its stages, in ms since
 * the execution started.
 */
public class AndroidSdkMetrics {

    private long start;
    private final List<String> messages = new ArrayList<>();
    private final List<String> stages = new ArrayList<>();
    private boolean connectedByCache;
    private long scanDuration;

    private synchronized void stage(String name) {
        // Example: with start at 1000 and now at 1250, the stage reads "established@250". Before
        // any startExecution, start is 0, so the number is the raw epoch time.
        stages.add(name + "@" + (System.currentTimeMillis() - start));
    }

    public synchronized void startExecution() {
        start = System.currentTimeMillis();
        // connectedByCache and scanDuration are not reset here, so they keep the last execution's
        // values until set again.
        stages.clear();
        messages.clear();
    }

    public void finishedExecution() { stage("finished"); }

    public void connectionEstablished() { stage("established"); }

    public void connectionClosed() { stage("closed"); }

    public void deviceFound() { stage("deviceFound"); }

    public void gattConnected() { stage("gattConnected"); }

    public void startConnectionAttempt() { stage("connecting"); }

    public void servicesDiscovered() { stage("servicesDiscovered"); }

    public synchronized void setConnectedByCache(boolean connectedByCache) {
        this.connectedByCache = connectedByCache;
    }

    public synchronized void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    public synchronized void addMessage(String message) {
        messages.add(message);
    }

    public void addMessage(Throwable thrown) {
        addMessage(String.valueOf(thrown));
    }

    public void addMessage(String message, Throwable thrown) {
        addMessage(message + ": " + thrown);
    }

    @Override
    public synchronized String toString() {
        return "metrics(cache=" + connectedByCache + ", scan=" + scanDuration + "ms, " + stages + ", " + messages + ")";
    }
}
