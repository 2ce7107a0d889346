// Stand-in for the rm SDK's ad server: a small HTTP server on loopback that answers what ResponseDecoder posts
// with the ads of a JSON file, and serves the image and video files of a folder.
package rm.com.android.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ads file: {"settings": {...}, "ads": [{"adUnit": "interstitial", "nativeType": ..., "placementId": ..., "ad": {...}}]}.
 * A fetch (POST /, route.operation "fetch") gets the first entry whose adUnit matches the request's, whose nativeType
 * (if given) matches and whose placementId (if given) matches, as {"settings", "ad"} with a new fetchId; "{base}" in
 * the ad's texts becomes the server's base url. No entry: {"settings"} alone. A click (operation "click") gets
 * {"clickUrl"} of the ad with that fetchId. Other operations (events), POST /error and POST /log are printed and
 * answered with {}. GET /media/NAME serves NAME from the media folder; GET /track/... is printed (video tracking).
 */
public class AdServer {
    private final File adsJson;
    private final File mediaDir;
    private final Map<String, JSONObject> adsByFetchId = new ConcurrentHashMap<>();
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private JSONObject file;

    public AdServer(File adsJson, File mediaDir) {
        this.adsJson = adsJson;
        this.mediaDir = mediaDir;
    }

    /**
     * Starts on a free loopback port and returns the base url, e.g. "http://127.0.0.1:40123".
     */
    public String start() throws IOException {
        try {
            file = new JSONObject(new String(Files.readAllBytes(adsJson.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad ads file " + adsJson, e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return getBaseUrl();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Everything the server printed so far, oldest first.
     */
    public List<String> lines() {
        return lines;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
                return;
            }
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (path.equals("/error")) {
                JSONObject error = body.optJSONObject("error");
                print("error " + (error == null ? body : error.optString("location") + " " + error.optString("exception")
                        + " " + error.optString("detail")) + " " + body.optJSONObject("route"));
                answer(exchange, 200, "{}");
            } else if (path.equals("/log")) {
                print("log " + body.optString("message"));
                answer(exchange, 200, "{}");
            } else {
                answer(exchange, 200, answerPost(body.optJSONObject("route")).toString());
            }
        } catch (Exception e) {
            print("bad request " + e);
            answer(exchange, 400, "{}");
        }
    }

    private JSONObject answerPost(JSONObject route) throws JSONException {
        String operation = route.optString("operation");
        String adUnit = route.optString("adUnit");
        String placementId = route.optString("placementId");
        JSONObject answer = new JSONObject();
        if (operation.equals("fetch")) {
            answer.put("settings", file.optJSONObject("settings"));
            JSONObject ad = findAd(adUnit, route.optString("nativeType"), placementId);
            if (ad == null) {
                print("fetch " + adUnit + " " + placementId + " -> no ad");
            } else {
                String fetchId = UUID.randomUUID().toString();
                ad = new JSONObject(ad.toString().replace("{base}", getBaseUrl()));
                ad.put("fetchId", fetchId);
                adsByFetchId.put(fetchId, ad);
                answer.put("ad", ad);
                print("fetch " + adUnit + " " + placementId + " -> fetchId " + fetchId);
            }
        } else if (operation.equals("click")) {
            JSONObject ad = adsByFetchId.get(route.optString("fetchId"));
            if (ad != null) answer.put("clickUrl", ad.optString("clickUrl"));
            print("click " + adUnit + " " + placementId + " -> " + answer.optString("clickUrl", "no ad"));
        } else {
            print("event " + operation + " " + adUnit + " " + placementId + " fetchId " + route.optString("fetchId")
                    + (route.has("event") ? " " + route.optString("event") : ""));
        }
        return answer;
    }

    private JSONObject findAd(String adUnit, String nativeType, String placementId) {
        JSONArray ads = file.optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject entry = ads.optJSONObject(i);
            if (entry.optString("adUnit").equals(adUnit)
                    && (!entry.has("nativeType") || entry.optString("nativeType").equals(nativeType))
                    && (!entry.has("placementId") || entry.optString("placementId").equals(placementId))) {
                return entry.optJSONObject("ad");
            }
        }
        return null;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/track/")) {
            print("tracking " + path.substring("/track/".length()));
            answer(exchange, 200, "");
            return;
        }
        File media = new File(mediaDir, path.substring(path.lastIndexOf('/') + 1));
        if (!path.startsWith("/media/") || !media.isFile()) {
            print("GET " + path + " -> 404");
            answer(exchange, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(media.toPath());
        print("GET " + path);
        String name = media.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".html") ? "text/html" : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void print(String line) {
        lines.add(line);
        System.out.println("[ad server] " + line);
    }
}
