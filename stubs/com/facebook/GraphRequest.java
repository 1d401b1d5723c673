/*
 * Stand-in for the Facebook SDK's GraphRequest: sends GET <graph address>/<path> with the
 * parameters and the access token on a background thread and calls back on the main thread. The
 * graph address is the system property graph.address.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Joins the path, each parameter and the token into one GET on a new thread; below status 400 the
 * body is the result, otherwise its error message. Unlike the SDK, which calls Facebook's Graph
 * server and returns a task from executeAsync, this stub defaults to loopback port 8080 and
 * returns nothing.
 */
public class GraphRequest {
    public static final String ADDRESS_PROPERTY = "graph.address";
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = execute();
            mainHandler.post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse execute() {
        try {
            Uri.Builder url = Uri.parse(System.getProperty(ADDRESS_PROPERTY, "http://127.0.0.1:8080")).buildUpon()
                    .appendEncodedPath(graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
            for (String key : parameters.keySet()) {
                url.appendQueryParameter(key, parameters.getString(key));
            }
            if (accessToken != null) {
                url.appendQueryParameter("access_token", accessToken.getToken());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            boolean ok = connection.getResponseCode() < 400;
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                JSONObject body = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                if (ok) {
                    return new GraphResponse(body, null);
                }
                return new GraphResponse(null, new FacebookRequestError(body.getJSONObject("error").getString("message")));
            }
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }
}
