/*
 * Sends HTTP requests to one server and hands back its JSON answer as a Response. get and post
 * queue the work through request onto one background thread. There, send opens the connection,
 * writes any body, reads the reply through read and parses it; the Response is then posted to the
 * main looper for the callback. init must have stored the context before any request whose
 * preference is empty, because the fallback address is read from resources through it.
 */
package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannotix.sbcapp.Tools.SPUtils;
import com.prinonex.remotecamera.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the app's server. Its address is the preference "server_address", or, when that is
 * not set, the string resource server_address. Requests run in the background; the answer, never
 * null, comes back on the main thread: the server's JSON {code, message, data}, or code -1 with
 * the reason when the server can't be reached or answers no such JSON.
 */
public class ApiClient {
    private static final String KEY_SERVER_ADDRESS = "server_address";

    public interface ResponseCallback<T> {
        void onResponse(T response);
    }

    private static Context appContext;
    /**
     * One thread, so requests run strictly one at a time in the order they were queued; a slow
     * upload delays a get queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every callback runs on the UI thread, whichever thread called
     * get or post.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held after it is destroyed.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    private static String getServerAddress() {
        // An empty stored value counts as unset, the same as a missing one.
        String address = SPUtils.getInstance().getString(KEY_SERVER_ADDRESS, "");
        return TextUtils.isEmpty(address) ? appContext.getString(R.string.server_address) : address;
    }

    public static void get(String path, ResponseCallback<Response> callback) {
        request("GET", path, null, null, callback);
    }

    public static void post(String path, String contentType, byte[] body,
                            ResponseCallback<Response> callback) {
        request("POST", path, contentType, body, callback);
    }

    private static void request(String method, String path, String contentType, byte[] body,
                                ResponseCallback<Response> callback) {
        // Resolved on the caller's thread when the request is queued, so a preference changed
        // afterwards affects only later requests. The path is appended with no separator added, so
        // it must start with its own "/".
        final String address = getServerAddress();
        executor.execute(() -> {
            Response response = send(method, address + path, contentType, body);
            // The Response is never null and the callback fires exactly once per request, because
            // send catches every exception.
            mainHandler.post(() -> callback.onResponse(response));
        });
    }

    /**
     * An error status alone is not a failure. A 404 whose body is {"code":5,"message":"x"} still
     * gives code 5 and message "x"; only a body that isn't such JSON becomes code -1 with "HTTP
     * 404".
     */
    private static Response send(String method, String url, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Up to 10 s to connect and 30 s of silence while reading; exceeding either throws
            // into the outer catch, which gives code -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // Declares the exact length up front, so the connection streams the body instead
                // of buffering it.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body in the error stream, which can be null
            // when there is none. That case reads as "" and so fails the JSON parse below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            try {
                JSONObject json = new JSONObject(text);
                // "code" is required and must be numeric, otherwise the catch below turns the
                // answer into -1. A missing "message" gives "" and a missing "data" gives null.
                return new Response(json.getInt("code"), json.optString("message"),
                        json.has("data") ? json.getString("data") : null);
            } catch (Exception e) {
                return new Response(-1, "HTTP " + status, null);
            }
        } catch (Exception e) {
            // Connection, timeout and write failures land here; when the exception has no message,
            // its toString is used instead.
            return new Response(-1, e.getMessage() != null ? e.getMessage() : e.toString(), null);
        } finally {
            // Runs on every path, including the returns inside the try blocks.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes it as UTF-8; try-with-resources
     * closes the stream whatever happens.
     */
    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
