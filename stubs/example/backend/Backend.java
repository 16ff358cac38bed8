// Stand-in for the app's backend (backend.example), which can't be had here. It serves /app/ on
// 127.0.0.1 at the port that the JVM's http.proxyPort names, so backend.example reaches it:
// it reads the JSON in the query and answers {"data":{"url":LINK}} with the offer link it was
// started with, or {"data":{}} when it was started without one.
package example.backend;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Backend {

    private final HttpServer server;
    /** The JSON of the last query received, or null. */
    public volatile JSONObject lastQuery;

    public static Backend start(String link) throws IOException {
        return new Backend(link);
    }

    private Backend(String link) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/app/", exchange -> {
            byte[] body;
            try {
                lastQuery = new JSONObject(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
                JSONObject data = link == null ? new JSONObject() : new JSONObject().put("url", link);
                body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException("the query is no JSON", e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
