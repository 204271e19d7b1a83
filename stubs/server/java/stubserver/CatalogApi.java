/*
 * Answers the catalogue routes from the shared data. The constructor indexes every product by
 * product_id. categories finds the depth by walking parent links up from the given id, and
 * children then recurses down, counting each node's products over its whole subtree. products
 * first collects the keyword or category matches and builds the price range and select facets from
 * that un-narrowed set. It then applies the filter[n] parameters, an optional name or price sort
 * and paging, and reshapes each page entry with view. price, buyable and the request form of
 * children hold the purchase rules; children calls buyable first, so an unavailable request fails
 * with 400 before any child line is built.
 */
package stubserver;

import static stubserver.ShopServer.findBy;
import static stubserver.ShopServer.keys;
import static stubserver.ShopServer.list;
import static stubserver.ShopServer.num;
import static stubserver.ShopServer.o;
import static stubserver.ShopServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ShopServer.ApiError;

/**
 * The stub server's catalogue: the category tree, product lists (a category with its
 * descendants or a keyword; filters, sorting, paging), details, and the price and availability
 * rules of carts, wishlists and orders.
 */
class CatalogApi {
	private final ShopServer shop;
	/** Rows of [category_id, parent_id, name]. */
	private final JSONArray categories;
	/** Those without category_ids (children of configurable and grouped ones) aren't listed. */
	private final Map<Integer, JSONObject> products = new LinkedHashMap<Integer, JSONObject>();

	CatalogApi(ShopServer shop) throws JSONException {
		this.shop = shop;
		categories = shop.data.getJSONArray("categories");
		for (JSONObject product : list(shop.data.getJSONArray("products"))) {
			products.put(product.getInt("product_id"), product);
		}
	}

	boolean has(int productId) {
		return products.containsKey(productId);
	}

	JSONObject product(int productId) throws JSONException {
		if (!has(productId)) throw new ApiError(404, "Product not found.");
		return products.get(productId);
	}

	/** Each with its whole subtree; level = depth. */
	JSONObject categories(int parent) throws JSONException {
		int level = 1;
		for (int id = parent, i = 0; id != 0 && i < categories.length(); i++) {
			if (categories.getJSONArray(i).getInt(0) == id) {
				id = categories.getJSONArray(i).getInt(1);
				level++;
				i = -1;
			}
		}
		return o("categories", children(parent, level));
	}

	private JSONArray children(int parent, int level) throws JSONException {
		JSONArray children = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONArray row = categories.getJSONArray(i);
			if (row.getInt(1) == parent) {
				children.put(o("category_id", row.get(0), "name", row.get(2), "image_url", JSONObject.NULL, "level", level,
						"product_count", listed(null, subtree(row.getInt(0))).size(), "children", children(row.getInt(0), level + 1)));
			}
		}
		return children;
	}

	private Set<Integer> subtree(int categoryId) throws JSONException {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; categoryId > 0 && i < categories.length(); i++) {
			ids.add(categoryId);
			if (categories.getJSONArray(i).getInt(1) == categoryId) ids.addAll(subtree(categories.getJSONArray(i).getInt(0)));
		}
		return ids;
	}

	private List<JSONObject> listed(String keyword, Set<Integer> categoryIds) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : products.values()) {
			JSONArray ids = product.optJSONArray("category_ids");
			boolean hit = false;
			for (int i = 0; ids != null && i < ids.length(); i++) {
				hit |= keyword == null ? categoryIds.contains(ids.getInt(i))
						: (product.getString("name") + " " + sku(product)).toLowerCase().contains(keyword.trim().toLowerCase());
			}
			if (hit) found.add(product);
		}
		return found;
	}

	/** The filters are those of q / category_id's products before filter[n] narrows them. */
	JSONObject products(JSONObject in) throws JSONException {
		String keyword = str(in, "q");
		List<JSONObject> found = listed(keyword, keyword == null ? subtree(num(in, "category_id")) : null);
		JSONArray filters = new JSONArray();
		double min = Double.MAX_VALUE;
		double max = 0;
		for (JSONObject product : found) {
			min = Math.min(min, product.getDouble("price"));
			max = Math.max(max, product.getDouble("price"));
		}
		if (!found.isEmpty()) {
			JSONObject range = o("option_id", "price", "option_title", "Price", "from", (int) Math.floor(min), "to", (int) Math.ceil(max));
			filters.put(o("option_set_id", "price", "attribute_label", "Price", "filter_type", "price", "filter_options", new JSONArray().put(range)));
		}
		JSONObject filterables = shop.data.getJSONObject("filterables");
		for (String code : keys(filterables)) {
			JSONObject options = filterables.getJSONObject(code).getJSONObject("options");
			JSONArray used = new JSONArray();
			for (String optionId : keys(options)) {
				boolean any = false;
				for (JSONObject product : found) {
					any |= optionId.equals(opt(product, code));
				}
				if (any) used.put(o("option_id", optionId, "option_title", options.get(optionId)));
			}
			if (used.length() > 0) {
				filters.put(o("option_set_id", code, "attribute_label", filterables.getJSONObject(code).get("label"), "filter_type", "select", "filter_options", used));
			}
		}
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (JSONObject product : found) {
			if (passes(product, in)) kept.add(product);
		}
		String order = str(in, "order");
		if ("name".equals(order) || "price".equals(order)) ShopServer.sort(kept, order, "desc".equals(str(in, "dir")));
		JSONArray page = ShopServer.page(kept, in);
		for (int i = 0; i < page.length(); i++) {
			page.put(i, view(page.getJSONObject(i), false));
		}
		return o("total_count", kept.size(), "products", page, "filters", filters);
	}

	/** Price from/to (missing or negative: open), or an attribute CODE with [in]. */
	private static boolean passes(JSONObject product, JSONObject in) throws JSONException {
		for (int n = 1; in.has("filter[" + n + "][attribute]"); n++) {
			String filter = "filter[" + n + "][";
			double price = product.getDouble("price");
			try {
				double from = in.optString(filter + "from]").isEmpty() ? -1 : Double.parseDouble(in.optString(filter + "from]"));
				double to = in.optString(filter + "to]").isEmpty() ? -1 : Double.parseDouble(in.optString(filter + "to]"));
				if (in.getString(filter + "attribute]").equals("price") ? from >= 0 && price < from || to >= 0 && price > to
						: !opt(product, in.getString(filter + "attribute]")).equals(str(in, filter + "in]"))) {
					return false;
				}
			} catch (NumberFormatException e) {
				throw new ApiError(400, "Invalid parameter.");
			}
		}
		return true;
	}

	private static String opt(JSONObject product, String code) {
		return product.has("opts") ? product.optJSONObject("opts").optString(code) : "";
	}

	private static String sku(JSONObject product) {
		return product.optString("sku", "DN-" + product.optInt("product_id"));
	}

	/** List entries lack the detail's sections. */
	JSONObject view(JSONObject product, boolean detail) throws JSONException {
		JSONObject view = new JSONObject(product.toString()).put("opts", null).put("related", null).put("sku", sku(product))
				.put("in_stock", product.optInt("qty") > 0).put("images", urls(product.optJSONArray("images")))
				.put("url_path", product.optString("url_path", product.getString("name").toLowerCase().replaceAll("[^a-z0-9]+", "-") + ".html"));
		JSONArray related = new JSONArray();
		JSONArray ids = product.optJSONArray("related");
		for (int i = 0; detail && ids != null && i < ids.length(); i++) {
			related.put(view(product(ids.getInt(i)), false));
		}
		for (String key : new String[] {"description", "attributes", "group_options", "bundle_options", "rules"}) {
			view.put(key, detail ? view.opt(key) : null);
		}
		return view.put("certificate", detail ? urls(product.optJSONArray("certificate")) : null).put("related_products", detail ? related : null);
	}

	private JSONArray urls(JSONArray paths) throws JSONException {
		JSONArray images = new JSONArray();
		for (int i = 0; paths != null && i < paths.length(); i++) {
			images.put(o("url", shop.url(paths.getString(i))));
		}
		return images;
	}

	/** The lowest set one of price, special, member (groups 1, 4) and VIP (group 4). */
	static double price(JSONObject product, int groupId) {
		double best = product.optDouble("price", 0);
		for (String key : new String[] {"special_price", groupId == 1 || groupId == 4 ? "member_price" : "", groupId == 4 ? "vip_price" : ""}) {
			double price = product.optDouble(key, 0);
			best = price > 0 && (best <= 0 || price < best) ? price : best;
		}
		return best;
	}

	/** The product or a configurable one's chosen child, if in stock, in its campaign, with fitting options. */
	JSONObject buyable(JSONObject request) throws JSONException {
		JSONObject product = products.get(request.optInt("product_id"));
		String now = ShopServer.now();
		boolean ok = product != null && product.optInt("qty") > 0 && !product.getString("type_id").equals("grouped") && (!product.optBoolean("campaign_product")
				|| now.compareTo(product.optString("start_time")) >= 0 && now.compareTo(product.optString("end_time", "9")) <= 0);
		JSONObject bundle = request.optJSONObject("bundle_option");
		for (JSONObject option : list(ok ? product.optJSONArray("bundle_options") : null)) {
			ok &= bundle != null && bundle.optJSONArray(option.getString("option_id")) != null || !option.optBoolean("required");
		}
		Set<Integer> ids = null;
		JSONObject chosen = request.optJSONObject("super_attribute");
		for (JSONObject attribute : list(ok && product.getString("type_id").equals("configurable") ? product.getJSONArray("attributes") : null)) {
			JSONObject option = findBy(attribute.getJSONArray("options"), "option_id", chosen == null ? "" : chosen.optString(attribute.getString("attribute_id")));
			Set<Integer> matching = new HashSet<Integer>();
			for (int i = 0; option != null && i < option.getJSONArray("product_ids").length(); i++) {
				matching.add(option.getJSONArray("product_ids").getInt(i));
			}
			if (ids != null) matching.retainAll(ids);
			ids = matching;
		}
		JSONObject bought = ids == null ? product : ids.isEmpty() ? null : products.get(ids.iterator().next());
		if (!ok || bought == null || bought.optInt("qty") <= 0) throw new ApiError(400, "The product is not available.");
		return bought;
	}

	/** A configurable line's chosen child, a bundle's choices. */
	JSONArray children(JSONObject request) throws JSONException {
		JSONObject product = products.get(request.optInt("product_id"));
		JSONObject bought = buyable(request);
		int qty = request.optInt("qty");
		JSONArray children = new JSONArray();
		if (bought != product) children.put(o("product_id", bought.get("product_id"), "name", bought.get("name"), "qty", qty));
		JSONObject chosen = request.optJSONObject("bundle_option");
		JSONObject qties = request.optJSONObject("bundle_option_qty");
		for (JSONObject option : list(chosen == null ? null : product.optJSONArray("bundle_options"))) {
			String optionId = option.getString("option_id");
			JSONArray choices = chosen.optJSONArray(optionId);
			for (int i = 0; choices != null && i < choices.length(); i++) {
				JSONObject choice = findBy(option.getJSONArray("choices"), "choice_id", choices.getString(i));
				children.put(o("product_id", choice == null ? 0 : choice.optInt("product_id"), "name", choice == null ? null : choice.get("name"),
						"qty", qty * (qties == null ? 1 : qties.optInt(optionId, 1))));
			}
		}
		return children;
	}
}
