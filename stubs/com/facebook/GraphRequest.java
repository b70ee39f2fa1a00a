/*
 * Stand-in for the Facebook SDK (a sign-in service's client, not rebuilt here): a Graph API call as
 * a real HTTP request, on a thread of its own, to the base address in the system property
 * "facebook.graph.url". The body, or the error, goes to the callback on the main thread.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {
    /**
     * Unlike the SDK, whose callback receives a single GraphResponse, this callback gets the body
     * text or an error string, and never both, since the body is dropped whenever an error is set.
     */
    public interface Callback {
        void onCompleted(String body, String error);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Bundle parameters;
    private final String httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, String httpMethod, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    Uri.Builder uri = Uri.parse(System.getProperty("facebook.graph.url", "https://graph.facebook.com"))
                            .buildUpon().appendEncodedPath(graphPath);
                    for (String key : parameters.keySet()) {
                        // Every parameter goes into the query string whatever the HTTP method,
                        // where the SDK sends a POST's parameters in the request body.
                        uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
                    }
                    if (token != null) {
                        uri.appendQueryParameter("access_token", token.getToken());
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                    connection.setRequestMethod(httpMethod);
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    body = out.toString("UTF-8");
                    if (status >= 400) {
                        error = "HTTP " + status + " " + body;
                    }
                } catch (IOException e) {
                    error = e.toString();
                }
                final String result = body;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(failure == null ? result : null, failure);
                    }
                });
            }
        }).start();
    }
}
