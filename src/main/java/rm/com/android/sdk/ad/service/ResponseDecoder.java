/*
 * All three public posts go through send; they differ only in the path appended to the base
 * address: none, /error or /log. send reads the volatile address once per call and writes the body
 * as UTF-8 JSON with connect and read timeouts. It then reads the whole reply, and logs each
 * failure through AdLog before returning null.
 */
package rm.com.android.sdk.ad.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import rm.com.android.sdk.cache.AdLog;
import rm.com.android.sdk.cache.JsonUtils;

/**
 * Posts JSON to the ad server and returns the answer's text, or null when there is no server
 * address, no answer or an answer other than 200. The address is the one setting
 * setServerUrl(...), first read from the system property "rm.server.url".
 */
public final class ResponseDecoder {
    private static volatile String serverUrl = System.getProperty("rm.server.url");

    private ResponseDecoder() {
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Fetches, clicks and events: the body's route.operation tells the server which.
     */
    public static String post(String body) {
        return send("", body);
    }

    public static String postError(String body) {
        return send("/error", body);
    }

    public static String postMessage(String message, String tag) {
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "message", message);
        JsonUtils.put(body, "tag", tag);
        return send("/log", body.toString());
    }

    private static String send(String path, String body) {
        // Copied to a local so that a concurrent setServerUrl cannot change it between the null
        // check and building the URL.
        String base = serverUrl;
        if (base == null) {
            AdLog.error("No ad server address set");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            // 10 s to connect, and up to 20 s waiting on each read of the reply.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the status. Any status other than
            // 200, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdLog.error("Ad server answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    text.write(buffer, 0, n);
                }
                // The bytes are collected first and decoded once, so a multi-byte character split
                // across two 4096-byte reads is not broken.
                return text.toString("UTF-8");
            }
        } catch (Exception e) {
            AdLog.error("Ad server did not answer: " + e);
            return null;
        } finally {
            // disconnect runs on every path, including the returns inside the try and the catch.
            if (connection != null) connection.disconnect();
        }
    }
}
