/*
 * Fetches a text resource over HTTP on a background thread and hands the result to a callback.
 * loadAdvertiseConfig starts a thread that opens the URL given to the constructor. On status 200
 * the thread reads the body through toString; otherwise the result is null. It then calls the
 * callback with that body or null, on the worker thread rather than the caller's. When no
 * exception occurs, the result is also stored in the response field.
 */
package com.belvabex.sovereignmediation.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkWorker {

    private String url;
    private String response;
    private Thread thread;

    public NetworkWorker(String url) {
        this.url = url;
    }

    /**
     * The response is null when the request failed or did not answer OK.
     */
    public interface NetworkCallback {
        void onResponseReceived(String response);
    }

    public void loadAdvertiseConfig(final NetworkCallback callback) throws IOException {
        // A call made while an earlier load is still running is dropped, and its callback is not
        // invoked.
        if(thread == null || !thread.isAlive()) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(NetworkWorker.this.url);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // A null from toString after a 200 reaches the callback just like a
                            // failed request.
                            response = NetworkWorker.toString(connection.getInputStream());
                        } else {
                            response = null;
                        }
                        callback.onResponseReceived(response);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResponseReceived(null);
                    }
                }
            };

            // A finished thread can't be started again, so every load gets a new one
            thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Reads the stream as UTF-8 in chunks of up to 2048 chars. Returns null if reading fails, and
     * closes the stream in both cases.
     */
    private static String toString(InputStream istream) {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(istream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                istream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return writer.toString();
    }
}
