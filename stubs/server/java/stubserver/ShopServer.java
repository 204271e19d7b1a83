package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the shop's REST API server, which can't be had here. It serves the app's
 * endpoints on this machine from the data file shop-data.json and computes every answer from
 * that data and from what the app sent. Start it alone with
 * {@code java stubserver.ShopServer [port]}, or in-process with {@link #start(int)}.
 */
public class ShopServer {
    public static final String API = "/api/rest/";

    private final JSONObject data;
    private final Map<String, Integer> tokens = new LinkedHashMap<String, Integer>();
    private HttpServer server;

    public ShopServer() throws IOException, JSONException {
        data = new JSONObject(read(ShopServer.class.getResourceAsStream("/shop-data.json")));
    }

    /** Starts on the given port (0 takes a free one) of the loopback address. */
    public ShopServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address that API_DOMAIN is pointed at. */
    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Thrown by a handler to answer with the shop's error reply. */
    static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(API)) {
                throw new ApiError(404, "Resource not found.");
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String text = read(exchange.getRequestBody());
            JSONObject request = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            body = route(exchange.getRequestMethod(), path.substring(API.length()).split("/"), query, request).toString();
        } catch (ApiError e) {
            status = e.status;
            body = errorBody(e.status, e.getMessage());
        } catch (JSONException e) {
            status = 400;
            body = errorBody(400, "Invalid request: " + e.getMessage());
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object route(String method, String[] path, Map<String, String> query, JSONObject request)
            throws ApiError, JSONException {
        String resource = path[0];
        if (resource.equals("home") || resource.equals("discover")) {
            return sliders(resource, query.get("store"));
        } else if (resource.equals("login") && method.equals("POST")) {
            return login(request.optString("username"), request.optString("password"));
        } else if (resource.equals("currency")) {
            return data.getJSONObject("currency");
        } else if (resource.equals("stores")) {
            return new JSONObject().put("stores", data.getJSONArray("stores"));
        } else if (resource.equals("customers") && path.length == 2 && method.equals("GET")) {
            return customerReply(customer(Integer.parseInt(path[1])));
        }
        throw new ApiError(404, "Resource not found.");
    }

    private JSONObject sliders(String feed, String storeId) throws ApiError, JSONException {
        if (storeId != null && !storeId.isEmpty() && findBy(data.getJSONArray("stores"), "store_id", storeId) == null) {
            throw new ApiError(404, "Store not found.");
        }
        JSONArray sliders = new JSONArray();
        JSONArray all = data.getJSONArray("sliders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject slider = all.getJSONObject(i);
            if (slider.getString("feed").equals(feed)) {
                JSONObject reply = new JSONObject(slider.toString());
                reply.remove("feed");
                sliders.put(reply);
            }
        }
        return new JSONObject().put("slider", sliders).put("product", new JSONArray()).put("category", new JSONArray());
    }

    private JSONObject login(String username, String password) throws ApiError, JSONException {
        JSONArray customers = data.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            if (customer.getString("email").equalsIgnoreCase(username) && customer.getString("password").equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, customer.getInt("customer_id"));
                return new JSONObject().put("customer_id", customer.getInt("customer_id")).put("token", token);
            }
        }
        // The message is itself JSON, as the app's showError reads it.
        throw new ApiError(401, new JSONObject().put("0", new JSONObject().put("message", "Invalid login or password.")).toString());
    }

    JSONObject customer(int customerId) throws ApiError, JSONException {
        JSONObject customer = findBy(data.getJSONArray("customers"), "customer_id", String.valueOf(customerId));
        if (customer == null) {
            throw new ApiError(404, "Customer not found.");
        }
        return customer;
    }

    private JSONObject customerReply(JSONObject customer) throws JSONException {
        JSONObject reply = new JSONObject(customer.toString());
        reply.remove("password");
        return reply;
    }

    static JSONObject findBy(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.has(key) && item.get(key).toString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    static String errorBody(int code, String message) {
        try {
            JSONObject error = new JSONObject().put("code", code).put("message", message);
            return new JSONObject().put("messages", new JSONObject().put("error", new JSONArray().put(error))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer shop = new ShopServer().start(port);
        System.out.println("Stub shop server on " + shop.domain() + API);
    }
}
