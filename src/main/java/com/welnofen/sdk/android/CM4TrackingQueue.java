package com.welnofen.sdk.android;

import java.util.concurrent.LinkedBlockingQueue;

/** The tracking logs waiting to be sent, in order. */
public class CM4TrackingQueue {
    private final LinkedBlockingQueue<CM4TrackLog> logs = new LinkedBlockingQueue<CM4TrackLog>();

    public void add(CM4TrackLog log) {
        logs.add(log);
    }

    /** Waits for the next log. */
    public CM4TrackLog poll() throws InterruptedException {
        return logs.take();
    }
}
