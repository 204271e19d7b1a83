/*
 * Fetches products from the shop API and turns the JSON into JCProduct models for a listener. Both
 * list searches merge their arguments into one map with params and go through getProductList.
 * getProductList reads one page of products, total_count and the filters from a single reply.
 * getProductDetail asks the same endpoint with the product id as an extra path segment.
 * parseProduct is shared by list entries, related products and the detail reply, so a list item
 * gets every field the server sends for it. All requests are GET without authorization and read
 * JCAccountHelper.storeId when the call is made.
 */
package com.rendavio.jancartapi.Manager;

import static com.rendavio.jancartapi.Manager.JCNetworkManager.optString;
import static com.rendavio.jancartapi.Manager.JCNetworkManager.params;

import com.android.volley.Request;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCListParser;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCReply;
import com.rendavio.jancartapi.Model.JCAttribute;
import com.rendavio.jancartapi.Model.JCBundleOption;
import com.rendavio.jancartapi.Model.JCChoice;
import com.rendavio.jancartapi.Model.JCFilter;
import com.rendavio.jancartapi.Model.JCFilterOption;
import com.rendavio.jancartapi.Model.JCGroupOption;
import com.rendavio.jancartapi.Model.JCImage;
import com.rendavio.jancartapi.Model.JCOption;
import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartapi.Model.JCRule;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for product lists (by keyword or category, with sorting, filters and
 * paging) and product details.
 */
public class JCProductManager {
    /**
     * Created on first use by the synchronized getInstance; the manager holds no other state
     * between calls.
     */
    private static JCProductManager instance;

    public synchronized static JCProductManager getInstance() {
        if (instance == null) {
            instance = new JCProductManager();
        }
        return instance;
    }

    /**
     * didGetProducts carries one page of products, the number of all matching products and the
     * filter groups that apply to them.
     */
    public interface JCProductManagerListener extends JCNetworkManager.JCConnectionListener {
        /**
         * total can exceed products.size(): 45 matches with a limit of 20 on page 1 give 20
         * products and total 45. A reply without total_count gives 0.
         */
        public void didGetProducts(ArrayList<JCProduct> products, int total, ArrayList<JCFilter> filters, Error error);

        public void didGetProductDetail(JCProduct product, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * Searches by keyword. The search bar hands the keyword over URL-encoded, so it is decoded
     * here and sent as the "q" parameter with the list params (order, dir, limit, page, filter).
     */
    public JCJsonObjectRequest getProducts(String keyword, Map<String, String> params, final JCProductManagerListener listener) {
        // text starts as the raw keyword, so when decoding throws UnsupportedEncodingException the
        // keyword is sent as it came.
        String text = keyword;
        try {
            // "green%20tea" becomes "green tea". URLDecoder also turns '+' into a space, so a
            // literal plus in a keyword that was never encoded is lost.
            text = URLDecoder.decode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // not encoded after all, e.g. a lone "%"
            text = keyword;
        }
        // q and store are added after the caller's params, so they replace any "q" or "store" the
        // caller put there; the caller's map is not modified.
        return getProductList(params(params, "q", text, "store", JCAccountHelper.storeId), listener);
    }

    /**
     * Lists the products of one category with the list params (order, dir, limit, page, filter).
     */
    public JCJsonObjectRequest getProducts(int categoryId, Map<String, String> params, final JCProductManagerListener listener) {
        // categoryId goes in as an Integer and reaches the query through String.valueOf, e.g.
        // category_id=12.
        return getProductList(params(params, "category_id", categoryId, "store", JCAccountHelper.storeId), listener);
    }

    /**
     * query already holds either q or category_id, so both searches share one reply handler.
     */
    private JCJsonObjectRequest getProductList(Map<String, ?> query, final JCProductManagerListener listener) {
        return JCNetworkManager.getInstance().send(Request.Method.GET, JCNetworkManager.url("API_PRODUCTS"), query, false,
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // On success products and filters are never null, only possibly empty; on
                        // failure both are null and total is 0.
                        listener.didGetProducts(PRODUCTS.parseList(reply, "products"),
                                reply.optInt("total_count", 0), parseFilters(reply), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetProducts(null, 0, null, error);
                    }
                });
    }

    /**
     * One product with everything the detail page shows. Extra params, when given, are sent along
     * in the query.
     */
    public JCJsonObjectRequest getProductDetail(int productId, Map<String, String> params, final JCProductManagerListener listener) {
        // For productId 42 the URL is the products path followed by "/42". A null params map is
        // allowed, because params then holds only store.
        return JCNetworkManager.getInstance().send(Request.Method.GET, JCNetworkManager.url("API_PRODUCTS") + "/" + productId,
                params(params, "store", JCAccountHelper.storeId), false,
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // The whole reply is the product object itself, not a wrapper around it.
                        listener.didGetProductDetail(parseProduct(reply), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetProductDetail(null, error);
                    }
                });
    }

    /**
     * Reads a product array (list entries, related products).
     */
    static final JCListParser<JCProduct> PRODUCTS = new JCListParser<JCProduct>() {
        @Override
        public JCProduct parse(JSONObject obj) {
            return parseProduct(obj);
        }
    };

    /**
     * images is never null. The optional sections (certificate, related products, attributes,
     * group and bundle options, rules) stay null when the reply has none, because the detail page
     * treats null as "no such section" and a non-null groupOptions as a grouped product.
     */
    static JCProduct parseProduct(JSONObject obj) {
        JCProduct product = new JCProduct();
        // A missing number becomes 0 and a missing flag false, so a price of 0 may mean either a
        // free product or an absent field.
        product.productId = obj.optInt("product_id", 0);
        product.typeId = optString(obj, "type_id");
        // A missing type_id never reaches getProductType; it maps straight to
        // kProductType_Unknown.
        product.type = product.typeId != null ? JCProduct.getProductType(product.typeId)
                : JCProduct.JCProductType.kProductType_Unknown;
        product.sku = optString(obj, "sku");
        product.brand = optString(obj, "brand");
        product.name = optString(obj, "name");
        product.description = optString(obj, "description");
        product.short_description = optString(obj, "short_description");
        product.url_path = optString(obj, "url_path");
        product.price = obj.optDouble("price", 0);
        product.specialPrice = obj.optDouble("special_price", 0);
        product.memberPrice = obj.optDouble("member_price", 0);
        product.vipPrice = obj.optDouble("vip_price", 0);
        product.qty = obj.optInt("qty", 0);
        product.inStock = obj.optBoolean("in_stock", false);
        product.new_label = obj.optBoolean("new_label", false);
        product.sale_label = obj.optBoolean("sale_label", false);
        product.campaign_product = obj.optBoolean("campaign_product", false);
        product.shown_in_home = obj.optBoolean("shown_in_home", false);
        product.start_time = optString(obj, "start_time");
        product.end_time = optString(obj, "end_time");
        product.organic = obj.optBoolean("organic", false);
        product.natural = obj.optBoolean("natural", false);

        // images is the empty list when the reply has none, while certificate and relatedProduct
        // are set to null when empty.
        product.images = IMAGES.parseList(obj, "images");
        ArrayList<JCImage> certificate = IMAGES.parseList(obj, "certificate");
        product.certificate = certificate.size() > 0 ? certificate : null;
        ArrayList<JCProduct> related = PRODUCTS.parseList(obj, "related_products");
        product.relatedProduct = related.size() > 0 ? related : null;

        // One try covers every section below. A JSONException in one section skips all later ones,
        // leaving them null, while fields already set are kept. A malformed attributes entry
        // therefore also leaves groupOptions, bundleOptions and rules null.
        try {
            // Unlike the sections below, an empty category_ids array still gives an empty list;
            // categoryIds is null only when the key is absent. A non-numeric entry makes getInt
            // throw.
            if (obj.has("category_ids")) {
                ArrayList<Integer> categoryIds = new ArrayList<Integer>();
                JSONArray arr = obj.getJSONArray("category_ids");
                for (int i = 0; i < arr.length(); i++) {
                    categoryIds.add(arr.getInt(i));
                }
                product.categoryIds = categoryIds;
            }

            // An empty array is treated like a missing key, so attributes stays null.
            if (obj.has("attributes") && obj.getJSONArray("attributes").length() > 0) {
                ArrayList<JCAttribute> attributes = new ArrayList<JCAttribute>();
                JSONArray arr = obj.getJSONArray("attributes");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject attrObj = arr.getJSONObject(i);
                    JCAttribute attribute = new JCAttribute();
                    attribute.attributedId = attrObj.optInt("attribute_id", 0);
                    attribute.label = optString(attrObj, "label");
                    attribute.content = optString(attrObj, "content");
                    // options is null when the key is absent and an empty list when the array is
                    // empty.
                    if (attrObj.has("options")) {
                        // a configurable attribute's values
                        attribute.options = new ArrayList<JCOption>();
                        JSONArray options = attrObj.getJSONArray("options");
                        for (int j = 0; j < options.length(); j++) {
                            JSONObject optionObj = options.getJSONObject(j);
                            JCOption option = new JCOption();
                            option.optionId = optionObj.optInt("option_id", 0);
                            option.label = optString(optionObj, "label");
                            // productIds is never null; without product_ids it stays empty.
                            option.productIds = new ArrayList<Integer>();
                            JSONArray productIds = optionObj.optJSONArray("product_ids");
                            if (productIds != null) {
                                for (int k = 0; k < productIds.length(); k++) {
                                    option.productIds.add(productIds.getInt(k));
                                }
                            }
                            attribute.options.add(option);
                        }
                    }
                    attributes.add(attribute);
                }
                product.attributes = attributes;
            }

            if (obj.has("group_options") && obj.getJSONArray("group_options").length() > 0) {
                ArrayList<JCGroupOption> groupOptions = new ArrayList<JCGroupOption>();
                JSONArray arr = obj.getJSONArray("group_options");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject optionObj = arr.getJSONObject(i);
                    JCGroupOption option = new JCGroupOption();
                    option.productId = optionObj.optInt("product_id", 0);
                    option.name = optString(optionObj, "name");
                    option.qty = optionObj.optInt("qty", 0);
                    groupOptions.add(option);
                }
                product.groupOptions = groupOptions;
            }

            if (obj.has("bundle_options") && obj.getJSONArray("bundle_options").length() > 0) {
                ArrayList<JCBundleOption> bundleOptions = new ArrayList<JCBundleOption>();
                JSONArray arr = obj.getJSONArray("bundle_options");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject optionObj = arr.getJSONObject(i);
                    JCBundleOption option = new JCBundleOption();
                    option.optionId = optionObj.optInt("option_id", 0);
                    option.isRequired = optionObj.optBoolean("required", false);
                    option.position = optionObj.optInt("position", 0);
                    option.title = optString(optionObj, "title");
                    option.type = optString(optionObj, "type");
                    // choices is never null; a missing or non-array "choices" leaves it empty.
                    option.choices = new ArrayList<JCChoice>();
                    JSONArray choices = optionObj.optJSONArray("choices");
                    if (choices != null) {
                        for (int j = 0; j < choices.length(); j++) {
                            JSONObject choiceObj = choices.getJSONObject(j);
                            JCChoice choice = new JCChoice();
                            choice.choiceId = choiceObj.optInt("choice_id", 0);
                            choice.name = optString(choiceObj, "name");
                            choice.isQuantity = choiceObj.optBoolean("can_change_qty", false);
                            option.choices.add(choice);
                        }
                    }
                    bundleOptions.add(option);
                }
                product.bundleOptions = bundleOptions;
                // Runs only after the list is stored on the product, and only when there is at
                // least one bundle option.
                product.sortBundleOptions();
            }

            if (obj.has("rules") && obj.getJSONArray("rules").length() > 0) {
                ArrayList<JCRule> rules = new ArrayList<JCRule>();
                JSONArray arr = obj.getJSONArray("rules");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject ruleObj = arr.getJSONObject(i);
                    JCRule rule = new JCRule();
                    rule.type = optString(ruleObj, "type");
                    rule.qty = ruleObj.optInt("qty", 0);
                    rule.price = ruleObj.optDouble("price", 0);
                    // from, qty and the amounts default to 0 when a rule omits them.
                    rule.from = ruleObj.optInt("from", 0);
                    rule.catName = optString(ruleObj, "cat_name");
                    rule.discount = ruleObj.optDouble("discount", 0);
                    rule.giftName = optString(ruleObj, "gift_name");
                    rules.add(rule);
                }
                product.rules = rules;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The product is returned even after a JSONException, holding whatever was read before it.
        return product;
    }

    /**
     * Each entry is {"url": ...}.
     */
    private static final JCListParser<JCImage> IMAGES = new JCListParser<JCImage>() {
        @Override
        public JCImage parse(JSONObject obj) {
            JCImage image = new JCImage();
            image.url = optString(obj, "url");
            return image;
        }
    };

    /**
     * A reply without "filters" gives an empty list, so getProductList never passes null filters
     * on success.
     */
    private static ArrayList<JCFilter> parseFilters(JSONObject response) {
        return new JCListParser<JCFilter>() {
            @Override
            public JCFilter parse(JSONObject filterObj) throws JSONException {
                JCFilter filter = new JCFilter();
                filter.option_set_id = optString(filterObj, "option_set_id");
                filter.attribute_label = optString(filterObj, "attribute_label");
                filter.filter_type = optString(filterObj, "filter_type");
                // A filter_options value that is not an array, or an entry in it that is not an
                // object, throws out of parse. This ends the filter list before this filter.
                if (filterObj.has("filter_options")) {
                    JSONArray options = filterObj.getJSONArray("filter_options");
                    for (int j = 0; j < options.length(); j++) {
                        JSONObject optionObj = options.getJSONObject(j);
                        JCFilterOption option = new JCFilterOption();
                        // option_id is read as text even when the server sends a number, while
                        // from and to default to 0 when absent.
                        option.option_id = optString(optionObj, "option_id");
                        option.option_title = optString(optionObj, "option_title");
                        option.from = optionObj.optInt("from", 0);
                        option.to = optionObj.optInt("to", 0);
                        // Options are appended in the order the reply lists them.
                        filter.filter_options.add(option);
                    }
                }
                return filter;
            }
        }.parseList(response, "filters");
    }
}
