/*
 * Keeps carts and wishlists in maps keyed by id, and orders in a list that starts with the data
 * file's orders, each replayed as a cart through update. reply prices each line with
 * CatalogApi.price for the customer's group, adds the shipping method's price and takes off
 * points_used times point_value: 2 × 10.00 plus 5.00 shipping with 100 points at 0.01 gives 24.00.
 * placeOrder marks the cart with an order_id, after which open refuses it, and credits floor(grand
 * total × earn_rate) points. A new cart's id is the map size plus one; a wishlist's id is its
 * customer's.
 */
package stubserver;

import static stubserver.ShopServer.findBy;
import static stubserver.ShopServer.list;
import static stubserver.ShopServer.o;
import static stubserver.ShopServer.round;
import static stubserver.ShopServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ShopServer.ApiError;

/**
 * The stub server's carts (lines, totals, checkout, points), the orders made from them (the
 * data file's orders too, from their lines) and wishlists, kept in memory. A cart line and a
 * wishlist item keep the buy request they were made from; a customer's wishlist has its id.
 */
class CartApi {
	private final ShopServer shop;
	private final Map<Integer, JSONObject> carts = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> wishlists = new LinkedHashMap<Integer, JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	private int nextItem = 1;

	CartApi(ShopServer shop) throws JSONException {
		this.shop = shop;
		for (JSONObject data : list(shop.data.getJSONArray("orders"))) {
			JSONObject address = shop.customer(data.getInt("customer_id")).getJSONArray("addresses").optJSONObject(0);
			JSONObject cart = update(o("customer_id", data.get("customer_id"), "lines", new JSONArray(), "shipping", data.get("shipping"), "payment", data.get("payment"),
					"points_used", data.opt("points_used"), "billing_address", address, "shipping_address", address), data.getJSONArray("lines"));
			orders.add(order(cart, data.getInt("order_id"), data.getString("status"), data.getString("updated_at")));
		}
	}

	/** Unknown or already an order: quote_not_exists. */
	JSONObject open(int cartId) throws ApiError {
		if (!carts.containsKey(cartId) || carts.get(cartId).has("order_id")) throw new ApiError(404, "quote_not_exists");
		return carts.get(cartId);
	}

	private JSONObject openCartOf(int customerId) {
		for (JSONObject cart : carts.values()) {
			if (customerId > 0 && cart.optInt("customer_id") == customerId && !cart.has("order_id")) return cart;
		}
		return null;
	}

	/** The customer's open cart, else the kept one if open and a guest's (then the customer's) or theirs. */
	JSONObject currentId(int customerId, int cartId) throws JSONException {
		JSONObject cart = openCartOf(customerId);
		JSONObject kept = carts.get(cartId);
		if (cart == null && kept != null && !kept.has("order_id") && (kept.optInt("customer_id") == 0 || kept.optInt("customer_id") == customerId)) {
			cart = kept.put("customer_id", customerId);
		}
		return o("cart_id", cart == null ? 0 : cart.get("cart_id"));
	}

	/** The customer's previous open cart is dropped, its points given back. */
	JSONObject create(int customerId, JSONArray requests) throws JSONException {
		JSONObject cart = o("cart_id", carts.size() + 1, "customer_id", customerId > 0 ? shop.customer(customerId).get("customer_id") : 0, "lines", new JSONArray());
		update(cart, requests);
		JSONObject old = openCartOf(customerId);
		if (old != null) {
			shop.customer(customerId).put("points", shop.customer(customerId).optInt("points") + old.optInt("points_used"));
			old.put("order_id", 0);
		}
		carts.put(cart.getInt("cart_id"), cart);
		return o("cart_id", cart.get("cart_id"));
	}

	/** Adds each request with a qty above 0; the others are left out. */
	JSONObject update(JSONObject cart, JSONArray requests) throws JSONException {
		JSONArray lines = new JSONArray(cart.getJSONArray("lines").toString());
		for (JSONObject request : list(requests)) {
			if (request.optInt("qty") > 0) {
				shop.catalog.buyable(request);
				addLine(lines, request);
			}
		}
		return cart.put("lines", lines);
	}

	JSONObject remove(JSONObject cart, int itemId) throws JSONException {
		int index = indexOf(cart.getJSONArray("lines"), itemId);
		if (index < 0) throw new ApiError(404, "Item not found.");
		cart.getJSONArray("lines").remove(index);
		return o("cart_id", cart.get("cart_id"));
	}

	/** Adds to the line (or wishlist item) of the same product and options, else appends one. */
	private void addLine(JSONArray lines, JSONObject request) throws JSONException {
		for (JSONObject line : list(lines)) {
			JSONObject same = line.getJSONObject("buy_request");
			if (identity(same).equals(identity(request))) {
				same.put("qty", same.getInt("qty") + request.optInt("qty"));
				return;
			}
		}
		lines.put(o("item_id", nextItem++, "buy_request", new JSONObject(request.toString()).put("wishlist_item_id", null)));
	}

	/** The app writes the options' maps and choice lists in a fixed order. */
	private static String identity(JSONObject request) {
		return request.optInt("product_id") + " " + request.opt("super_attribute") + request.opt("bundle_option") + request.opt("bundle_option_qty");
	}

	/** Items priced for the customer's group, and the totals. */
	JSONObject reply(JSONObject cart) throws JSONException {
		int customerId = cart.optInt("customer_id");
		int groupId = customerId > 0 ? shop.customer(customerId).optInt("group_id") : 0;
		JSONArray items = new JSONArray();
		double subtotal = 0;
		for (JSONObject line : list(cart.getJSONArray("lines"))) {
			JSONObject request = line.getJSONObject("buy_request");
			JSONObject product = shop.catalog.product(request.getInt("product_id"));
			JSONObject bought = null;
			try {
				bought = shop.catalog.buyable(request);
			} catch (ApiError e) {
				// shown with has_error; placing the order is refused
			}
			double price = CatalogApi.price(bought == null ? product : bought, groupId);
			subtotal += price * request.getInt("qty");
			items.put(o("item_id", line.get("item_id"), "parent_item_id", 0, "product_id", product.get("product_id"), "product_type", product.get("type_id"),
					"name", (bought == null ? product : bought).get("name"), "price", price, "base_price", price, "qty", request.get("qty"),
					"image_url", shop.url(product.has("images") ? product.getJSONArray("images").optString(0, null) : null),
					"has_error", bought == null, "buy_request", request));
		}
		JSONObject method = findBy(methods(cart), "code", cart.optString("shipping"));
		double shipping = method == null ? 0 : method.getDouble("price");
		double discount = round(cart.optInt("points_used") * shop.data.getJSONObject("settings").getDouble("point_value"));
		return o("cart_id", cart.optInt("cart_id"), "customer_id", customerId, "items", items, "subtotal", round(subtotal),
				"shipping_amount", shipping, "discount_amount", discount, "grand_total", round(Math.max(0, subtotal + shipping - discount)));
	}

	/** For the shipping country, priced for the region: the code last asked for, else the address's. */
	JSONArray methods(JSONObject cart) throws JSONException {
		JSONObject address = cart.has("shipping_address") ? cart.getJSONObject("shipping_address") : new JSONObject();
		String region = str(cart, "region_code");
		for (JSONObject row : list(shop.regions(str(address, "country_id")))) {
			region = region == null && row.getString("region_id").equals(address.optString("region_id")) ? row.getString("code") : region;
		}
		JSONArray methods = new JSONArray();
		for (JSONObject method : list(shop.data.getJSONArray("shipping_methods"))) {
			JSONObject prices = method.has("region_price") ? method.getJSONObject("region_price") : new JSONObject();
			if (!method.has("countries") || !address.has("country_id") || method.getString("countries").contains("\"" + address.getString("country_id") + "\"")) {
				methods.put(o("code", method.get("code"), "carrier_title", method.get("carrier_title"), "method_title", method.get("method_title"),
						"price", prices.optDouble(String.valueOf(region), method.getDouble("price"))));
			}
		}
		return methods;
	}

	JSONObject setShippingMethod(JSONObject cart, String code) throws JSONException {
		if (findBy(methods(cart), "code", code) == null) throw new ApiError(400, "Invalid shipping method.");
		return reply(cart.put("shipping", code));
	}

	JSONObject setPaymentMethod(JSONObject cart, String code) throws JSONException {
		if (findBy(shop.data.getJSONArray("payment_methods"), "code", code) == null) throw new ApiError(400, "Invalid payment method.");
		return o("cart_id", cart.put("payment", code).get("cart_id"));
	}

	/** No e-mail: the customer's. A password asks for an account. */
	JSONObject setAddress(JSONObject cart, JSONObject in) throws JSONException {
		String email = str(in, "email") != null || cart.optInt("customer_id") == 0 ? str(in, "email") : shop.customer(cart.getInt("customer_id")).getString("email");
		if (str(in, "password") != null && shop.account.byEmail(email) != null) {
			throw new ApiError(400, "There is already an account with this email address. Please sign in.");
		}
		cart.put("billing_address", shop.named(in.optJSONObject("billing_address"))).put("shipping_address", shop.named(in.optJSONObject("shipping_address")))
				.put("email", email).put("password", str(in, "password")).remove("region_code");
		return o("cart_id", cart.get("cart_id"));
	}

	JSONObject placeOrder(JSONObject cart, int customerId) throws JSONException {
		JSONObject billing = cart.optJSONObject("billing_address");
		if (cart.getJSONArray("lines").length() == 0 || billing == null || billing.length() == 0 || cart.optJSONObject("shipping_address") == null
				|| cart.getJSONObject("shipping_address").length() == 0 || !cart.has("shipping") || !cart.has("payment")) {
			throw new ApiError(400, "Please complete the checkout information.");
		}
		for (JSONObject line : list(cart.getJSONArray("lines"))) {
			shop.catalog.buyable(line.getJSONObject("buy_request"));
		}
		int owner = cart.optInt("customer_id") > 0 ? cart.optInt("customer_id") : customerId > 0 ? shop.customer(customerId).getInt("customer_id") : 0;
		if (owner == 0 && cart.has("password")) {
			owner = shop.account.add(str(billing, "firstname"), str(billing, "lastname"), cart.getString("email"), cart.getString("password")).getInt("customer_id");
		}
		JSONObject order = order(cart, orders.size() + 1, "pending", ShopServer.now()).put("customer_id", owner);
		orders.add(order);
		cart.put("order_id", order.get("order_id"));
		if (owner > 0) shop.customer(owner).put("points", shop.customer(owner).optInt("points") + earned(order.getDouble("base_grand_total")));
		return order;
	}

	/** base_row_total is the line's price times its quantity; configurable and bundle lines get children. */
	private JSONObject order(JSONObject cart, int orderId, String status, String time) throws JSONException {
		JSONObject totals = reply(cart);
		JSONArray items = new JSONArray();
		for (JSONObject item : list(totals.getJSONArray("items"))) {
			items.put(orderItem(item.put("name", shop.catalog.product(item.getInt("product_id")).get("name")), item.getInt("qty"), item.getDouble("price")));
			for (JSONObject child : list(shop.catalog.children(item.getJSONObject("buy_request")))) {
				items.put(orderItem(child.put("item_id", nextItem++).put("parent_item_id", item.get("item_id")).put("product_type", "simple")
						.put("price", 0).put("base_price", 0), child.getInt("qty"), 0));
			}
		}
		double shipping = totals.getDouble("shipping_amount");
		return o("order_id", orderId, "increment_id", String.valueOf(100000000 + orderId), "customer_id", cart.optInt("customer_id"), "status", status,
				"updated_at", time, "base_currency_code", shop.data.getJSONObject("currency").get("base_currency_code"), "subtotal", totals.get("subtotal"),
				"shipping_amount", shipping, "discount_amount", totals.get("discount_amount"), "tax_amount", 0, "shipping_tax_amount", 0,
				"shipping_incl_tax", shipping, "subtotal_incl_tax", totals.get("subtotal"), "point_discount_amount", totals.get("discount_amount"),
				"base_grand_total", totals.get("grand_total"), "payment_method", cart.get("payment"), "billing_address", cart.get("billing_address"),
				"shipping_address", cart.get("shipping_address"), "items", items);
	}

	private static JSONObject orderItem(JSONObject item, int qty, double unitPrice) throws JSONException {
		for (String key : new String[] {"qty_invoiced", "qty_shipped", "qty_refunded", "qty_canceled", "qty_backordered", "base_tax_amount", "base_discount_amount"}) {
			item.put(key, 0);
		}
		return item.put("qty_ordered", qty).put("base_row_total", round(unitPrice * qty));
	}

	private int earned(double grandTotal) throws JSONException {
		return (int) Math.floor(grandTotal * shop.data.getJSONObject("settings").getDouble("earn_rate") + 1e-9);
	}

	JSONObject pointsEarned(JSONObject customer, JSONObject cart) throws JSONException {
		return o("cart_id", cart.get("cart_id"), "points_earned", earned(reply(cart).getDouble("grand_total")));
	}

	/** On the customer's open cart, replacing what it used before. */
	JSONObject usePoints(JSONObject customer, int points) throws JSONException {
		JSONObject cart = openCartOf(customer.getInt("customer_id"));
		int available = customer.optInt("points") + open(cart == null ? 0 : cart.getInt("cart_id")).optInt("points_used");
		if (points < 1 || points > available) throw new ApiError(400, points < 1 ? "Invalid points." : "Not enough points.");
		customer.put("points", available - points);
		return o("cart_id", cart.put("points_used", points).get("cart_id"), "points_used", points, "points", available - points);
	}

	JSONObject wishlist(int wishlistId, String missing) throws ApiError {
		if (!wishlists.containsKey(wishlistId)) throw new ApiError(404, missing);
		return wishlists.get(wishlistId);
	}

	JSONObject wishlistId(JSONObject customer) throws JSONException {
		return o("wishlist_id", wishlists.containsKey(customer.getInt("customer_id")) ? customer.get("customer_id") : 0);
	}

	JSONObject wishlistReply(JSONObject wishlist) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject item : list(wishlist.getJSONArray("items"))) {
			JSONObject product = shop.catalog.product(item.getJSONObject("buy_request").getInt("product_id"));
			items.put(o("wishlist_item_id", item.get("item_id"), "wishlist_id", wishlist.get("wishlist_id"), "product_id", product.get("product_id"),
					"product_name", product.get("name"), "qty", item.getJSONObject("buy_request").get("qty"), "product", shop.catalog.view(product, false)));
		}
		return o("wishlist_id", wishlist.get("wishlist_id"), "items", items);
	}

	JSONObject addWishlist(JSONObject customer, JSONArray requests) throws JSONException {
		int id = customer.getInt("customer_id");
		wishlists.put(id, updateWishlist(wishlists.containsKey(id) ? wishlists.get(id) : o("wishlist_id", id, "items", new JSONArray()), requests));
		return o("wishlist_id", id);
	}

	/** wishlist_item_id > 0 sets that item's qty (0 removes it), else the product is added. */
	JSONObject updateWishlist(JSONObject wishlist, JSONArray requests) throws JSONException {
		JSONArray items = new JSONArray(wishlist.getJSONArray("items").toString());
		for (JSONObject request : list(requests)) {
			int index = indexOf(items, request.optInt("wishlist_item_id"));
			int qty = request.optInt("qty");
			if (request.optInt("wishlist_item_id") > 0 && index < 0) {
				throw new ApiError(404, "Item not found.");
			} else if (index >= 0 && qty > 0) {
				items.getJSONObject(index).getJSONObject("buy_request").put("qty", qty);
			} else if (index >= 0) {
				items.remove(index);
			} else if (qty > 0 && !shop.catalog.has(request.optInt("product_id"))) {
				throw new ApiError(400, "The product is not available.");
			} else if (qty > 0) {
				addLine(items, request);
			}
		}
		return wishlist.put("items", items);
	}

	private static int indexOf(JSONArray items, int itemId) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt("item_id") == itemId) return i;
		}
		return -1;
	}

	/** Into the kept cart if open, else the customer's open cart, else a new one. */
	JSONObject moveToCart(JSONObject wishlist, int itemId, int customerId, int cartId) throws JSONException {
		JSONArray items = wishlist.getJSONArray("items");
		int index = indexOf(items, itemId);
		if (index < 0) throw new ApiError(404, "Item not found.");
		JSONObject request = items.getJSONObject(index).getJSONObject("buy_request");
		shop.catalog.buyable(request);
		int owner = customerId > 0 ? customerId : wishlist.getInt("wishlist_id");
		JSONObject cart = carts.containsKey(cartId) && !carts.get(cartId).has("order_id") ? carts.get(cartId) : openCartOf(owner);
		cart = cart != null ? cart : open(create(owner, new JSONArray()).getInt("cart_id"));
		update(cart, new JSONArray().put(request));
		items.remove(index);
		return o("cart_id", cart.get("cart_id"));
	}
}
