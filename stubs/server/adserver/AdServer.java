// Stand-in for the SDK's ad server, an ad service that is not rebuilt here: a small HTTP server on
// this machine. It answers POST /order with the config and a network order built from its data
// file (ad-server.json) and the networks that the request names, and records each POST /event.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {

    private final HttpServer server;
    /**
     * The data that answers are built from, read from ad-server.json; a test may change it.
     */
    public final JSONObject data;
    /**
     * The order requests and the events received, in order of arrival.
     */
    public final List<JSONObject> orderRequests = new ArrayList<JSONObject>();
    public final List<JSONObject> events = new ArrayList<JSONObject>();

    /**
     * Serves at the address that the app's manifest gives the SDK, such as "http://127.0.0.1:18080".
     */
    public AdServer(String url) throws IOException, JSONException {
        try (InputStream in = AdServer.class.getResourceAsStream("ad-server.json")) {
            this.data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        URI uri = URI.create(url);
        this.server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        this.server.createContext("/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                AdServer.this.answer(exchange, true);
            }
        });
        this.server.createContext("/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                AdServer.this.answer(exchange, false);
            }
        });
        this.server.start();
    }

    public void stop() {
        this.server.stop(0);
    }

    /**
     * The events of that name received so far.
     */
    public synchronized List<JSONObject> events(String event) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject received : this.events) {
            if (event.equals(received.optString("event"))) {
                result.add(received);
            }
        }
        return result;
    }

    private void answer(HttpExchange exchange, boolean order) throws IOException {
        byte[] answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                (order ? this.orderRequests : this.events).add(request);
            }
            answer = (order ? this.buildOrder(request) : new JSONObject()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * The data's config, and its order of the networks that the request names, in the data's
     * order, for the requested ad type and valid from now.
     */
    private JSONObject buildOrder(JSONObject request) throws JSONException {
        JSONObject networks = request.getJSONObject("networks");
        JSONObject dataOrder = this.data.getJSONObject("order");
        JSONArray items = new JSONArray();
        JSONArray dataItems = dataOrder.getJSONArray("i");
        for (int i = 0; i < dataItems.length(); i++) {
            if (networks.has(dataItems.getJSONObject(i).getString("n"))) {
                items.put(dataItems.getJSONObject(i));
            }
        }
        JSONObject order = new JSONObject();
        order.put("at", request.getString("adType"));
        order.put("t", System.currentTimeMillis());
        order.put("ttl", dataOrder.getLong("ttl"));
        order.put("i", items);

        JSONObject result = new JSONObject();
        result.put("config", this.data.getJSONObject("config"));
        result.put("order", order);
        return result;
    }
}
