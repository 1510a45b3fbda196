// Stand-in for the app's data server: serves pages of the records that data_server.json keeps under each key.
package unnamed;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.torrerix.component.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class JsonDataServer {
    private static HttpServer server;

    // Serves GET /split?key=&page=(from 1)&size= on 127.0.0.1 at the port of R.string.west_data_server.
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        JsonObject tables = JsonParser.parseReader(new InputStreamReader(
                JsonDataServer.class.getResourceAsStream("data_server.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        int port = URI.create(Utils.getApp().getString(R.string.west_data_server)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/split", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
            JsonArray records = tables.has(query.get("key")) ? tables.getAsJsonArray(query.get("key")) : new JsonArray();
            int size = Integer.parseInt(query.get("size"));
            int from = (Integer.parseInt(query.get("page")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + size, records.size()); i++) {
                page.add(records.get(i));
            }
            byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
