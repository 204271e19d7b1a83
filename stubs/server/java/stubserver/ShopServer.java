/*
 * Loads shop-data.json once and builds the three API parts over it. Each HTTP request is answered
 * in handle, which is synchronized, so requests run one at a time against the shared in-memory
 * state. Paths under /media/ get a fixed image; any other path must begin with API, and its JSON
 * body is merged with the query parameters, where a body key wins over a query key of the same
 * name. route turns the rest of the path into a key such as "PUT carts #", collecting numeric
 * segments of up to nine digits as ids, and dispatches on that key. Any JSONException becomes an
 * error reply: an ApiError keeps its own status, any other gives 400, and errorBody shapes both;
 * the static JSON and paging helpers are shared with the other parts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stand-in for the shop's REST API server, which can't be had here. It serves the app's
 * endpoints on this machine from the data file shop-data.json and computes every answer from that data and from what the app sent; carts, wishlists, orders,
 * new customers and points live in memory. Start it alone with
 * {@code java stubserver.ShopServer [port]}, or in-process with {@link #start(int)}.
 * Here: HTTP, routes, sign-in, countries, news, videos; CatalogApi, CartApi and AccountApi do the rest.
 */
public class ShopServer implements HttpHandler {
	public static final String API = "/api/rest/";
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	final JSONObject data;
	final CatalogApi catalog;
	final AccountApi account;
	final CartApi carts;
	private HttpServer server;

	public ShopServer() throws IOException, JSONException {
		data = new JSONObject(read(ShopServer.class.getResourceAsStream("/shop-data.json")));
		catalog = new CatalogApi(this);
		account = new AccountApi(this);
		carts = new CartApi(this);
	}

	/** Starts on the given port (0 takes a free one) of the loopback address. */
	public ShopServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The address that API_DOMAIN is pointed at. */
	public String domain() {
		return "http://127.0.0.1:" + (server == null ? 0 : server.getAddress().getPort());
	}

	static class ApiError extends JSONException {
		final int status;

		ApiError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().startsWith("/media/")) {
			// every data image path is the same 1x1 PNG, so the app's image loads complete
			byte[] png = Base64.getDecoder().decode(PNG);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
			return;
		}
		int status = 200;
		String body;
		try {
			String path = exchange.getRequestURI().getPath();
			if (!path.startsWith(API)) throw new ApiError(404, "Resource not found.");
			// the JSON body and the query's parameters
			String text = read(exchange.getRequestBody());
			JSONObject in = new JSONObject(text.trim().isEmpty() ? "{}" : text);
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(pair.substring(0, Math.max(0, eq)), "UTF-8");
				if (eq > 0 && !in.has(key)) in.put(key, URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			body = route(exchange.getRequestMethod(), path.substring(API.length()), in).toString();
		} catch (JSONException e) {
			status = e instanceof ApiError ? ((ApiError) e).status : 400;
			body = errorBody(status, e instanceof ApiError ? e.getMessage() : "Invalid request: " + e.getMessage());
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Ids in the path become "#" in the route, e.g. "GET carts # shipping-methods". */
	private Object route(String method, String path, JSONObject in) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		StringBuilder key = new StringBuilder(method);
		for (String part : path.split("/")) {
			if (part.matches("\\d{1,9}")) {
				ids.add(Integer.valueOf(part));
				part = "#";
			}
			key.append(' ').append(part);
		}
		int id = ids.isEmpty() ? 0 : ids.get(0);
		switch (key.toString()) {
		case "GET home":
		case "GET discover": return sliders(path, str(in, "store"));
		case "POST login": return login(in.optString("username"), in.optString("password"));
		case "GET currency": return data.getJSONObject("currency");
		case "GET stores": return o("stores", data.getJSONArray("stores"));
		case "GET countries": return countries(num(in, "all") == 1);
		case "GET regions": return o("regions", regions(str(in, "country_id")));
		case "GET categories": return catalog.categories(num(in, "parent"));
		case "GET products": return catalog.products(in);
		case "GET products #": return catalog.view(catalog.product(id), true);
		case "POST customers": return account.create(in);
		case "GET customers #": return account.reply(customer(id));
		case "PUT customers #": return account.update(customer(id), in);
		case "GET customers # addresses": return o("addresses", customer(id).getJSONArray("addresses"));
		case "POST customers # addresses": return account.setAddress(customer(id), in.optJSONObject("address"));
		case "GET customers # orders": return account.orders(customer(id), in);
		case "GET carts": return carts.currentId(num(in, "customer_id"), num(in, "cart_id"));
		case "POST carts": return carts.create(num(in, "customer_id"), in.optJSONArray("items"));
		case "GET carts #": return carts.reply(carts.open(id));
		case "PUT carts #": return o("cart_id", carts.update(carts.open(id), in.getJSONArray("items")).get("cart_id"));
		case "DELETE carts # items #": return carts.remove(carts.open(id), ids.get(1));
		case "PUT carts # addresses": return carts.setAddress(carts.open(id), in);
		case "GET carts # shipping-methods": return o("shipping_methods", carts.methods(carts.open(id).put("region_code", str(in, "region_code"))));
		case "PUT carts # shipping-method": return carts.setShippingMethod(carts.open(id), str(in, "code"));
		case "GET carts # payment-methods": return o("payment_methods", carts.open(id) != null ? data.getJSONArray("payment_methods") : null);
		case "PUT carts # payment-method": return carts.setPaymentMethod(carts.open(id), str(in, "code"));
		case "POST carts # order": return carts.placeOrder(carts.open(id), num(in, "customer_id"));
		case "GET wishlists": return carts.wishlistId(signedIn(in));
		case "GET wishlists #": return carts.wishlistReply(carts.wishlist(id, "Wishlist not found."));
		case "POST wishlists": return carts.addWishlist(signedIn(in), in.getJSONArray("items"));
		case "PUT wishlists #": return carts.updateWishlist(carts.wishlist(id, "Wishlist not found."), in.getJSONArray("items"));
		case "POST wishlists # items # cart":
			return carts.moveToCart(carts.wishlist(id, "Item not found."), ids.get(1), num(in, "customer_id"), num(in, "cart_id"));
		case "GET news": return listed("news", in, "date", "title");
		case "GET videos": return listed("videos", in);
		case "GET credits": return account.credits(signedIn(in));
		case "GET credits redeemed": return account.redeemed(signedIn(in));
		case "POST credits redeem": return account.redeem(signedIn(in), num(in, "credit_id"));
		case "GET points": return o("customer_id", signedIn(in).get("customer_id"), "points", signedIn(in).optInt("points"));
		case "GET points earned": return carts.pointsEarned(signedIn(in), carts.open(num(in, "cart_id")));
		case "POST points use": return carts.usePoints(signedIn(in), num(in, "points"));
		case "GET gddcustomers #": return account.tier(customer(id));
		default: throw new ApiError(404, "Resource not found.");
		}
	}

	private JSONObject sliders(String feed, String storeId) throws JSONException {
		if (storeId != null && !storeId.isEmpty() && findBy(data.getJSONArray("stores"), "store_id", storeId) == null) {
			throw new ApiError(404, "Store not found.");
		}
		JSONArray sliders = new JSONArray();
		for (JSONObject slider : list(data.getJSONArray("sliders"))) {
			if (slider.getString("feed").equals(feed)) sliders.put(new JSONObject(slider.toString()).put("feed", null));
		}
		return o("slider", sliders);
	}

	private JSONObject login(String username, String password) throws JSONException {
		for (JSONObject customer : list(data.getJSONArray("customers"))) {
			if (customer.getString("email").equalsIgnoreCase(username) && customer.getString("password").equals(password)) {
				return o("customer_id", customer.getInt("customer_id"), "token", UUID.randomUUID().toString());
			}
		}
		throw new ApiError(401, "Invalid login or password.");
	}

	/** all=0: the countries flagged "ship" (all when none is flagged). */
	private JSONObject countries(boolean all) throws JSONException {
		JSONArray countries = data.getJSONArray("countries");
		JSONArray reply = new JSONArray();
		for (JSONObject country : list(countries)) {
			if (all || country.optBoolean("ship") || !countries.toString().contains("\"ship\"")) {
				reply.put(o("country_id", country.get("country_id"), "name", country.get("name")));
			}
		}
		return o("countries", reply);
	}

	/** The data keeps a region as [region_id, code, name]. */
	JSONArray regions(String countryId) throws JSONException {
		JSONArray rows = data.getJSONObject("regions").optJSONArray(String.valueOf(countryId));
		JSONArray reply = new JSONArray();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONArray row = rows.getJSONArray(i);
			reply.put(o("region_id", row.get(0), "code", row.get(1), "name", row.get(2), "default_name", row.get(2)));
		}
		return reply;
	}

	/** As the shop does, a region_id of the address's country names its region (default name). */
	JSONObject named(JSONObject address) throws JSONException {
		for (JSONObject row : list(address == null ? null : regions(str(address, "country_id")))) {
			if (row.getString("region_id").equals(address.optString("region_id"))) address.put("region", row.get("default_name"));
		}
		return address;
	}

	/** News or videos, sorted by an allowed key, paged. */
	private JSONObject listed(String name, JSONObject in, String... sortKeys) throws JSONException {
		List<JSONObject> all = list(data.getJSONArray(name));
		for (String sortKey : sortKeys) {
			if (sortKey.equals(str(in, "order"))) sort(all, sortKey, "desc".equals(str(in, "dir")));
		}
		JSONArray page = page(all, in);
		for (int i = 0; i < page.length(); i++) {
			JSONObject item = new JSONObject(page.getJSONObject(i).toString());
			page.put(i, item.put("thumbnail_url", url(str(item, "thumbnail_url"))));
		}
		return o("count", all.size(), name, page);
	}

	JSONObject customer(int customerId) throws JSONException {
		JSONObject customer = findBy(data.getJSONArray("customers"), "customer_id", String.valueOf(customerId));
		if (customer == null) throw new ApiError(404, "Customer not found.");
		return customer;
	}

	/** 401 when customer_id is missing or 0. */
	JSONObject signedIn(JSONObject in) throws JSONException {
		if (num(in, "customer_id") == 0) throw new ApiError(401, "Please sign in.");
		return customer(num(in, "customer_id"));
	}

	/** A data path as a URL on this server (media/ paths are served as PNG images). */
	String url(String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? path : domain() + "/" + path;
	}

	/** A null value leaves its key out. */
	static JSONObject o(Object... keysAndValues) throws JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	static String str(JSONObject in, String key) {
		return in.isNull(key) ? null : in.optString(key);
	}

	static int num(JSONObject in, String key) throws ApiError {
		try {
			return in.opt(key) instanceof Number ? in.optInt(key) : str(in, key) == null || str(in, key).isEmpty() ? 0 : Integer.parseInt(str(in, key).trim());
		} catch (NumberFormatException e) {
			throw new ApiError(400, "Invalid parameter.");
		}
	}

	static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = object == null ? keys.iterator() : object.keys(); it.hasNext(); ) {
			keys.add(it.next());
		}
		return keys;
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	static void sort(List<JSONObject> list, final String key, final boolean descending) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int result = a.opt(key) instanceof Number ? Double.compare(a.optDouble(key), b.optDouble(key)) : a.optString(key).compareToIgnoreCase(b.optString(key));
				return descending ? -result : result;
			}
		});
	}

	static JSONArray page(List<JSONObject> list, JSONObject in) throws ApiError {
		int limit = num(in, "limit");
		int from = limit > 0 ? (Math.max(1, num(in, "page")) - 1) * limit : 0;
		JSONArray page = new JSONArray();
		for (int i = from; i < list.size() && (limit <= 0 || i < from + limit); i++) {
			page.put(list.get(i));
		}
		return page;
	}

	static JSONObject findBy(JSONArray array, String key, String value) throws JSONException {
		for (JSONObject item : list(array)) {
			if (item.optString(key).equals(value)) return item;
		}
		return null;
	}

	/** Messages are JSON text, as showError reads them, but the plain quote_not_exists. */
	static String errorBody(int code, String message) {
		try {
			Object text = message.equals("quote_not_exists") ? message : o("0", o("message", message)).toString();
			return o("messages", o("error", new JSONArray().put(o("code", code, "message", text)))).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String read(InputStream in) {
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	public static void main(String[] args) throws Exception {
		ShopServer shop = new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub shop server on " + shop.domain() + API);
	}
}
