/*
 * Handles the stub server's customer calls by reading and changing the customers array taken from
 * shop.data, so every change is made to that shared data. create checks the fields and the e-mail,
 * then add gives the next id after the highest. update and setAddress edit a customer in place,
 * and address ids are unique across all customers. orders lists shop.carts' orders for the
 * customer newest first and pages them. credits and redeemed copy credit rows with full image
 * URLs, and redeem takes the points and appends a numbered code such as CR3-0001; failures are
 * ApiError with an HTTP status.
 */
package stubserver;

import static stubserver.ShopServer.findBy;
import static stubserver.ShopServer.list;
import static stubserver.ShopServer.o;
import static stubserver.ShopServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.ShopServer.ApiError;

/**
 * The stub server's customers: accounts, address books, order lists, credits bought with
 * points and the membership tier. Changes live in memory.
 */
class AccountApi {
	private final ShopServer shop;
	private final JSONArray customers;

	AccountApi(ShopServer shop) throws JSONException {
		this.shop = shop;
		customers = shop.data.getJSONArray("customers");
	}

	JSONObject reply(JSONObject customer) throws JSONException {
		return o("customer_id", customer.get("customer_id"), "group_id", customer.get("group_id"), "firstname", customer.get("firstname"),
				"lastname", customer.get("lastname"), "email", customer.get("email"));
	}

	JSONObject byEmail(String email) throws JSONException {
		for (JSONObject customer : list(customers)) {
			if (customer.getString("email").equalsIgnoreCase(email)) return customer;
		}
		return null;
	}

	JSONObject create(JSONObject in) throws JSONException {
		for (String key : new String[] {"firstname", "lastname", "email", "password"}) {
			if (str(in, key) == null || str(in, key).trim().isEmpty()) throw new ApiError(400, "Please fill in all fields.");
		}
		if (byEmail(str(in, "email")) != null) throw new ApiError(400, "There is already an account with this email address.");
		return reply(add(str(in, "firstname"), str(in, "lastname"), str(in, "email"), str(in, "password")));
	}

	/** Group 1, membership for a year. */
	JSONObject add(String firstName, String lastName, String email, String password) throws JSONException {
		int id = 0;
		for (JSONObject customer : list(customers)) {
			id = Math.max(id, customer.getInt("customer_id"));
		}
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.YEAR, 1);
		JSONObject customer = o("customer_id", id + 1, "group_id", 1, "firstname", firstName, "lastname", lastName, "email", email,
				"password", password, "points", 0, "addresses", new JSONArray(), "expiry_date", String.format("%tF", expiry));
		customers.put(customer);
		return customer;
	}

	/** An empty or null value keeps the old one. */
	JSONObject update(JSONObject customer, JSONObject in) throws JSONException {
		JSONObject owner = byEmail(str(in, "email"));
		if (owner != null && owner != customer) throw new ApiError(400, "There is already an account with this email address.");
		for (String key : new String[] {"firstname", "lastname", "email"}) {
			customer.put(key, str(in, key) == null || str(in, key).trim().isEmpty() ? customer.get(key) : str(in, key));
		}
		return reply(customer);
	}

	/** Replaces the address of that id or adds one; the first and a flagged one become the default. */
	JSONObject setAddress(JSONObject customer, JSONObject address) throws JSONException {
		if (address == null) throw new ApiError(400, "Invalid parameter.");
		shop.named(address);
		JSONArray book = customer.getJSONArray("addresses");
		int index = -1;
		int last = 0;
		for (JSONObject other : list(customers)) {
			for (JSONObject saved : list(other.getJSONArray("addresses"))) {
				last = Math.max(last, saved.getInt("address_id"));
				index = other == customer && saved.getInt("address_id") == address.optInt("address_id") ? list(book).indexOf(saved) : index;
			}
		}
		address.put("address_id", index < 0 ? last + 1 : address.getInt("address_id"));
		for (String flag : new String[] {"is_default_billing", "is_default_shipping"}) {
			boolean on = address.optBoolean(flag) || book.length() == 0;
			for (int i = 0; on && i < book.length(); i++) {
				book.getJSONObject(i).put(flag, false);
			}
			address.put(flag, on);
		}
		book.put(index < 0 ? book.length() : index, address);
		return o("address", address);
	}

	JSONObject orders(JSONObject customer, JSONObject in) throws JSONException {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject order : shop.carts.orders) {
			if (order.getInt("customer_id") == customer.getInt("customer_id")) orders.add(0, order);
		}
		return o("total_count", orders.size(), "orders", ShopServer.page(orders, in));
	}

	private JSONObject credit(Object creditId) throws JSONException {
		JSONObject credit = findBy(shop.data.getJSONArray("credits"), "credit_id", String.valueOf(creditId));
		if (credit == null) throw new ApiError(404, "Credit not found.");
		return new JSONObject(credit.toString()).put("image_url", shop.url(credit.optString("image_url")));
	}

	JSONObject credits(JSONObject customer) throws JSONException {
		JSONArray credits = new JSONArray();
		for (JSONObject credit : list(shop.data.getJSONArray("credits"))) {
			credits.put(credit(credit.get("credit_id")));
		}
		return o("credits", credits);
	}

	/** Newest first, with codes. */
	JSONObject redeemed(JSONObject customer) throws JSONException {
		JSONArray credits = new JSONArray();
		List<JSONObject> redeemed = list(shop.data.getJSONArray("redeemed"));
		for (int i = redeemed.size() - 1; i >= 0; i--) {
			if (redeemed.get(i).getInt("customer_id") == customer.getInt("customer_id")) {
				credits.put(credit(redeemed.get(i).get("credit_id")).put("code", redeemed.get(i).get("code")));
			}
		}
		return o("credits", credits);
	}

	JSONObject redeem(JSONObject customer, int creditId) throws JSONException {
		int balance = customer.optInt("points") - credit(creditId).getInt("require_point");
		if (balance < 0) throw new ApiError(400, "Not enough points.");
		JSONArray redeemed = shop.data.getJSONArray("redeemed");
		String code = String.format("CR%d-%04d", creditId, redeemed.length() + 1);
		redeemed.put(o("customer_id", customer.get("customer_id"), "credit_id", creditId, "code", code));
		customer.put("points", balance);
		return o("credit_id", creditId, "code", code, "points", balance);
	}

	JSONObject tier(JSONObject customer) throws JSONException {
		return reply(customer).put("class_name", shop.data.getJSONObject("tiers").opt(customer.getString("group_id"))).put("expiry_date", customer.opt("expiry_date"));
	}
}
