package com.welnofen.sdk.android;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Send tracking requests to cosmic4
 * Requests are retried if unsuccessful
 */
public class CM4TrackingServer {
    public static final String TAG = CM4TrackingServer.class.getName();
    /**
     * Built when the class loads, which also starts the sender thread and reads the user agent
     * once.
     */
    private static CM4TrackingServer instance = new CM4TrackingServer();
    private CM4TrackingQueue tracks;
    private static final long WAIT_MILLIS = 15000; // 15sec
    private String userAgent;

    private CM4TrackingServer() {
        tracks = new CM4TrackingQueue();

        userAgent = Cosmic4.getInstance().getUserAgent();
        /**
         * Will run on a separate thread in the background to send requests.
         */
        Runnable service = new Runnable() {
            public void run() {
                while (true) {
                try{
                    for (;;) {
                        // device not connected, take a rest
                        if (!Cosmic4.getInstance().isConnected()) {
                            try {
                                // After the pause the next log is sent anyway; if still offline,
                                // the failure costs it one retry.
                                Thread.sleep(WAIT_MILLIS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // An InterruptedException from poll leaves the inner loop; the outer while
                        // restarts it, so the thread never ends.
                        CM4TrackingServer.this.send(tracks.poll());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                }
            }
        };
        new Thread(service).start();
    }

    /**
     * get shared object
     * @return the shared tracking server
     */
    public static CM4TrackingServer getInstance() {
        return instance;
    }

    /**
     * Add a log to the queue
     * @param log cosmic4 tracking log
     */
    public void addLog(CM4TrackLog log) {
        // With the default retry of 20, a log gets at most 20 send attempts.
        if (log.retry > 0) { // log valid
            tracks.add(log);
        }

    }

    /**
     * Send log to server.
     *
     * @param log Tracking Log
     */
    private void send(CM4TrackLog log) {
        HttpGet httpGet = new HttpGet(log.url);

        // Create a new HttpClient and set timeouts
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        // Connect timeout is 5 s and read timeout is 10 s.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        try {
            HttpResponse response = httpClient.execute(httpGet);

            Boolean error = (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK);
            if (error) {
                log.retry--;
                addLog(log);
            }
            // A sent install log opens the browser at the install URL.
            else if (log.type == Cosmic4.TrackType.INSTALL) {
                Cosmic4.getInstance().launchBrowser(Cosmic4.getInstance().installUrl());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            log.retry--;
            addLog(log);
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
