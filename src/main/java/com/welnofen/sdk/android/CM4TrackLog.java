/*
 * Holds one tracking request's URL, its track type and its remaining send attempts.
 */
package com.welnofen.sdk.android;

public class CM4TrackLog {

    public String url;

    public Cosmic4.TrackType type;

    /**
     * Each failed send lowers this by one, and logs at zero are not requeued.
     */
    public int retry = 20;

    public CM4TrackLog(String url, Cosmic4.TrackType type) {
        this.url = url;
        this.type = type;
    }
}
