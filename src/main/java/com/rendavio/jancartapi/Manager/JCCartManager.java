/*
 * Runs the cart and checkout calls against the server and keeps one piece of shared state, the
 * cartId field. Each public method builds its request through the private send and a JCReply:
 * keep, where present, updates cartId from the reply, and onReply or onErrorReply reports to the
 * listener. getCartId, addCart and updateCart set the id, placeOrder and forgetCartId clear it,
 * and the other calls take the cart id from the caller. parseOrder is package-level so
 * JCCustomerManager reads orders the same way.
 */
package com.rendavio.jancartapi.Manager;

import static com.rendavio.jancartapi.Manager.JCNetworkManager.optString;
import static com.rendavio.jancartapi.Manager.JCNetworkManager.params;

import android.util.SparseIntArray;

import com.android.volley.Request;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCListParser;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCReply;
import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCBuyRequest;
import com.rendavio.jancartapi.Model.JCCart;
import com.rendavio.jancartapi.Model.JCItem;
import com.rendavio.jancartapi.Model.JCOrder;
import com.rendavio.jancartapi.Model.JCPaymentMethod;
import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartapi.Model.JCShippingMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for the shopping cart and checkout. The id of the current cart is kept in
 * memory only: it is learnt from getCartId, addCart and a wishlist move to the cart, and
 * forgotten when the cart becomes an order or the customer signs out. Paths are
 * API_CARTS[/ID/...]; requests carry the session's Authorization header.
 */
public class JCCartManager {
    private static JCCartManager instance;

    /**
     * 0 while no cart is known.
     */
    private int cartId;

    /**
     * Synchronized so that concurrent first calls still yield one instance and therefore one
     * shared cartId.
     */
    public synchronized static JCCartManager getInstance() {
        if (instance == null) {
            instance = new JCCartManager();
        }
        return instance;
    }

    /**
     * One listener type serves every cart call; each method calls only its own callback, with a
     * null Error on success and null or 0 results together with the Error on failure.
     */
    public interface JCCartManagerListener extends JCNetworkManager.JCConnectionListener {
        public void didGetCartId(int cartId, Error error);

        public void didGetCartCount(int numberOfItems, Error error);

        public void didGetCart(JCCart cart, Error error);

        public void didAddCart(int cartId, Error error);

        /**
         * A cart the server no longer has answers with the message "quote_not_exists".
         */
        public void didUpdateCart(Error error);

        public void didDeleteCart(Error error);

        public void didMergeCart(Error error);

        public void didSetAddress(Error error);

        /**
         * Called just before the addresses are sent, with each one as the JSON text sent.
         */
        public void willSetAddress(String billingAddress, String shippingAddress);

        public void didGetShippingMethods(ArrayList<JCShippingMethod> arrayForShipMethod, Error error);

        public void didSetShippingMethod(Error error);

        public void didGetPaymentMethods(ArrayList<JCPaymentMethod> arrayForPayMethod, Error error);

        public void didSetPaymentMethod(Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * placeOrder takes its own listener type, so a caller can place an order without implementing
     * the other cart callbacks.
     */
    public interface JCCartManagerOrderListener extends JCNetworkManager.JCConnectionListener {
        public void didPlaceOrder(JCOrder order, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * Every cart request is API_CARTS plus tail, sent with the flag true; tail is appended as is,
     * so it is empty or starts with a slash, e.g. tail "/42/order" gives the API_CARTS URL
     * followed by "/42/order".
     */
    private static JCJsonObjectRequest send(int method, String tail, Map<String, ?> params, JCReply reply) {
        return JCNetworkManager.getInstance().send(method, JCNetworkManager.url("API_CARTS") + tail, params, true, reply);
    }

    /**
     * Asks the server for the current cart: the signed-in customer's active cart, else the cart
     * this manager knows if it is still open. Answers 0 when there is none.
     */
    public JCJsonObjectRequest getCartId(final JCCartManagerListener listener) {
        // Sends the kept cartId (0 when none) and the customer id (0 for a guest), so the server
        // can choose between the customer's active cart and the kept one.
        return send(Request.Method.GET, "", params(null, "store", JCAccountHelper.storeId,
                "cart_id", cartId,
                "customer_id", JCAuthorizationManager.getInstance().getCustomerId()),
                new JCReply(listener) {
                    @Override
                    public void keep(JSONObject reply) {
                        // Overwrites the kept id even when the reply has no cart_id: it then
                        // becomes 0, so an answer of no cart also forgets a stale id.
                        cartId = reply.optInt("cart_id", 0);
                    }

                    @Override
                    public void onReply(JSONObject reply) {
                        // Reports the field, which keep has just set from this reply.
                        listener.didGetCartId(cartId, null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        // Errors report 0 and leave the kept id untouched.
                        listener.didGetCartId(0, error);
                    }
                });
    }

    /**
     * Creates a cart holding the buy requests (for the signed-in customer, or a guest cart) and
     * keeps its id.
     */
    public JCJsonObjectRequest addCart(ArrayList<JCBuyRequest> buyRequests, final JCCartManagerListener listener) {
        // The customer id decides whose cart it is: 0 makes a guest cart. A null list still sends
        // an empty items array.
        return send(Request.Method.POST, "", params(null, "store", JCAccountHelper.storeId,
                "customer_id", JCAuthorizationManager.getInstance().getCustomerId(),
                "items", buyRequestsToJSON(buyRequests)),
                new JCReply(listener) {
                    @Override
                    public void keep(JSONObject reply) {
                        // Keeps the new id so a later getCartId sends it as cart_id.
                        cartId = reply.optInt("cart_id", 0);
                    }

                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didAddCart(cartId, null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didAddCart(0, error);
                    }
                });
    }

    /**
     * Adds the buy requests to an existing cart; a request with qty 0 is left out.
     */
    public JCJsonObjectRequest updateCart(final int cartId, ArrayList<JCBuyRequest> buyRequests, final JCCartManagerListener listener) {
        // The path uses the cartId parameter, not the kept field.
        return send(Request.Method.PUT, "/" + cartId, params(null, "items", buyRequestsToJSON(buyRequests)),
                new JCReply(listener) {
                    @Override
                    public void keep(JSONObject reply) {
                        // The parameter shadows the field, hence JCCartManager.this; a successful
                        // update makes the given cart the kept one, e.g. updating cart 17 while 42
                        // is kept switches the kept id to 17.
                        JCCartManager.this.cartId = cartId;
                    }

                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didUpdateCart(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didUpdateCart(error);
                    }
                });
    }

    /**
     * Removes one line (the item's itemId) from the cart.
     */
    public JCJsonObjectRequest deleteCart(int cartId, int itemId, final JCCartManagerListener listener) {
        // Sends no params and leaves the kept id unchanged, even if the last line is removed.
        return send(Request.Method.DELETE, "/" + cartId + "/items/" + itemId, null,
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didDeleteCart(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didDeleteCart(error);
                    }
                });
    }

    /**
     * The cart with its items and totals (base currency).
     */
    public JCJsonObjectRequest getCart(int cartId, final JCCartManagerListener listener) {
        // Reads only; the kept id is not changed.
        return send(Request.Method.GET, "/" + cartId, params(null, "store", JCAccountHelper.storeId),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // parseCart fills missing totals with 0 and reads the lines with the
                        // shared ITEMS parser.
                        listener.didGetCart(parseCart(reply), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetCart(null, error);
                    }
                });
    }

    /**
     * The shipping methods for the cart, priced for the destination region (its code, may be
     * null).
     */
    public JCJsonObjectRequest getShippingMethods(int cartId, String regionCode, final JCCartManagerListener listener) {
        // region_code is passed to params as given, null included.
        return send(Request.Method.GET, "/" + cartId + "/shipping-methods",
                params(null, "store", JCAccountHelper.storeId, "region_code", regionCode),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // Each entry keeps only code and carrier_title; code is what
                        // setShippingMethod later sends back.
                        listener.didGetShippingMethods(new JCListParser<JCShippingMethod>() {
                            @Override
                            public JCShippingMethod parse(JSONObject obj) {
                                JCShippingMethod method = new JCShippingMethod();
                                method.code = optString(obj, "code");
                                method.carrierTitle = optString(obj, "carrier_title");
                                return method;
                            }
                        }.parseList(reply, "shipping_methods"), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetShippingMethods(null, error);
                    }
                });
    }

    public JCJsonObjectRequest setShippingMethod(int cartId, JCShippingMethod method, final JCCartManagerListener listener) {
        // Only the method's code is sent; a null method throws NullPointerException here, before
        // any request exists.
        return send(Request.Method.PUT, "/" + cartId + "/shipping-method", params(null, "code", method.code),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didSetShippingMethod(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didSetShippingMethod(error);
                    }
                });
    }

    public JCJsonObjectRequest getPaymentMethods(int cartId, final JCCartManagerListener listener) {
        return send(Request.Method.GET, "/" + cartId + "/payment-methods", params(null, "store", JCAccountHelper.storeId),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // Each entry keeps only code, the value setPaymentMethod sends back.
                        listener.didGetPaymentMethods(new JCListParser<JCPaymentMethod>() {
                            @Override
                            public JCPaymentMethod parse(JSONObject obj) {
                                JCPaymentMethod method = new JCPaymentMethod();
                                method.code = optString(obj, "code");
                                return method;
                            }
                        }.parseList(reply, "payment_methods"), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetPaymentMethods(null, error);
                    }
                });
    }

    public JCJsonObjectRequest setPaymentMethod(int cartId, JCPaymentMethod method, final JCCartManagerListener listener) {
        // Same shape as setShippingMethod: only code goes out, so a null method fails before
        // sending.
        return send(Request.Method.PUT, "/" + cartId + "/payment-method", params(null, "code", method.code),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didSetPaymentMethod(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didSetPaymentMethod(error);
                    }
                });
    }

    /**
     * Sets the cart's billing and shipping addresses and the buyer's e-mail. A password, when
     * given, registers the guest buyer with that e-mail when the order is placed.
     */
    public JCJsonObjectRequest setAddress(int cartId, JCAddress billingAddress, JCAddress shippingAddress,
            String email, String password, final JCCartManagerListener listener) {
        // A null address becomes an empty object, so either address may be left out and is then
        // sent as {}.
        JSONObject billing = JCCustomerManager.addressToJSON(billingAddress);
        JSONObject shipping = JCCustomerManager.addressToJSON(shippingAddress);
        // willSetAddress runs at once, before the request is built, and gets the exact text of the
        // objects placed in params below.
        if (listener != null) {
            listener.willSetAddress(billing.toString(), shipping.toString());
        }

        // email and password are added only when non-null, so leaving one out omits its key
        // entirely.
        HashMap<String, Object> params = params(null, "billing_address", billing, "shipping_address", shipping);
        if (email != null) {
            params.put("email", email);
        }
        if (password != null) {
            params.put("password", password);
        }
        return send(Request.Method.PUT, "/" + cartId + "/addresses", params,
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didSetAddress(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didSetAddress(error);
                    }
                });
    }

    /**
     * Turns the cart into an order. The cart is then done, so a kept id of it is forgotten.
     */
    public JCJsonObjectRequest placeOrder(final int cartId, final JCCartManagerOrderListener listener) {
        // customer_id is read at call time, so an order placed after logout goes out with
        // customer_id 0.
        return send(Request.Method.POST, "/" + cartId + "/order", params(null, "store", JCAccountHelper.storeId,
                "customer_id", JCAuthorizationManager.getInstance().getCustomerId()),
                new JCReply(listener) {
                    @Override
                    public void keep(JSONObject reply) {
                        // Only the kept id of the same cart is forgotten: with 42 kept, ordering
                        // cart 17 leaves 42 in place, while ordering 42 resets it to 0.
                        if (JCCartManager.this.cartId == cartId) {
                            forgetCartId();
                        }
                    }

                    @Override
                    public void onReply(JSONObject reply) {
                        // The reply is the new order, read by parseOrder.
                        listener.didPlaceOrder(parseOrder(reply), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didPlaceOrder(null, error);
                    }
                });
    }

    /**
     * The kept cart id, 0 when none.
     */
    int getKnownCartId() {
        // Package-level access for the other managers; none of these three methods sends a
        // request.
        return cartId;
    }

    void setKnownCartId(int cartId) {
        // Sets the kept id without contacting the server; a later getCartId then sends it as
        // cart_id.
        this.cartId = cartId;
    }

    void forgetCartId() {
        // Called by JCAuthorizationManager.logout and by placeOrder after the order goes through.
        cartId = 0;
    }

    private JCCart parseCart(JSONObject obj) {
        JCCart cart = new JCCart();
        // optDouble falls back to 0, so a cart without totals shows 0 rather than failing.
        cart.subTotal = obj.optDouble("subtotal", 0);
        cart.discountAmount = obj.optDouble("discount_amount", 0);
        cart.shippingAmount = obj.optDouble("shipping_amount", 0);
        cart.grandTotal = obj.optDouble("grand_total", 0);
        // Uses the shared ITEMS parser, so cart lines and order lines have one shape.
        cart.items = ITEMS.parseList(obj, "items");
        return cart;
    }

    /**
     * Reads an order with its items and addresses.
     */
    static JCOrder parseOrder(JSONObject obj) {
        // Shared with JCCustomerManager.getOrders, so an order from placeOrder and one from the
        // order history are read identically. Missing numbers read as 0.
        JCOrder order = new JCOrder();
        order.orderId = obj.optInt("order_id", 0);
        order.incrementId = optString(obj, "increment_id");
        order.status = optString(obj, "status");
        // The order's time is its updated_at value.
        order.time = optString(obj, "updated_at");
        order.baseCurrencyCode = optString(obj, "base_currency_code");
        order.baseGrandTotal = obj.optDouble("base_grand_total", 0);
        order.paymentMethod = optString(obj, "payment_method");
        order.subTotal = obj.optDouble("subtotal", 0);
        order.shippingAmount = obj.optDouble("shipping_amount", 0);
        order.discountAmount = obj.optDouble("discount_amount", 0);
        order.taxAmount = obj.optDouble("tax_amount", 0);
        order.shippingTaxAmount = obj.optDouble("shipping_tax_amount", 0);
        order.shippingIncludeTax = obj.optDouble("shipping_incl_tax", 0);
        order.subTotalIncludeTax = obj.optDouble("subtotal_incl_tax", 0);
        order.point_discountAmount = obj.optDouble("point_discount_amount", 0);
        // Addresses are parsed only when the reply has an object under the key; otherwise the
        // fields stay as JCOrder sets them.
        JSONObject billing = obj.optJSONObject("billing_address");
        if (billing != null) {
            order.billingAddress = JCCustomerManager.parseAddress(billing);
        }
        JSONObject shipping = obj.optJSONObject("shipping_address");
        if (shipping != null) {
            order.shippingAddress = JCCustomerManager.parseAddress(shipping);
        }
        order.items = ITEMS.parseList(obj, "items");
        return order;
    }

    /**
     * Reads the "items" array of a cart or an order.
     */
    private static final JCListParser<JCItem> ITEMS = new JCListParser<JCItem>() {
        @Override
        public JCItem parse(JSONObject obj) {
            // Parses one line; missing numbers read as 0 and missing flags as false.
            JCItem item = new JCItem();
            // itemId is the value deleteCart takes to remove this line.
            item.itemId = obj.optInt("item_id", 0);
            item.productId = obj.optInt("product_id", 0);
            item.parentItemId = obj.optInt("parent_item_id", 0);
            item.productType = optString(obj, "product_type");
            // When product_type yields null, getProductType is not called and the type is
            // kProductType_Unknown.
            item.type = item.productType != null ? JCProduct.getProductType(item.productType)
                    : JCProduct.JCProductType.kProductType_Unknown;
            item.name = optString(obj, "name");
            item.price = obj.optDouble("price", 0);
            item.basePrice = obj.optDouble("base_price", 0);
            // qty is read as an int while the order quantities below are doubles.
            item.qty = obj.optInt("qty", 0);
            item.qtyOrdered = obj.optDouble("qty_ordered", 0);
            item.qtyRefunded = obj.optDouble("qty_refunded", 0);
            item.qtyShipped = obj.optDouble("qty_shipped", 0);
            item.qtyCanceled = obj.optDouble("qty_canceled", 0);
            item.qtyInvoiced = obj.optDouble("qty_invoiced", 0);
            item.qtyBackordered = obj.optDouble("qty_backordered", 0);
            item.baseTaxAmount = obj.optDouble("base_tax_amount", 0);
            item.base_row_total = obj.optDouble("base_row_total", 0);
            item.baseDiscountAmount = obj.optDouble("base_discount_amount", 0);
            item.hasError = obj.optBoolean("has_error", false);
            item.imageUrl = optString(obj, "image_url");
            return item;
        }
    };

    /**
     * The ids as text mapped to the numbers.
     */
    private static JSONObject intsToJSON(SparseIntArray ints) throws JSONException {
        // Keys become strings because JSON object keys are strings, e.g. key 5 with value 2 gives
        // {"5":2}.
        JSONObject obj = new JSONObject();
        for (int i = 0; i < ints.size(); i++) {
            obj.put(String.valueOf(ints.keyAt(i)), ints.valueAt(i));
        }
        return obj;
    }

    /**
     * The buy requests as the "items" array the cart and wishlist endpoints take.
     */
    static JSONArray buyRequestsToJSON(ArrayList<JCBuyRequest> buyRequests) {
        // A null list gives an empty array, never null.
        JSONArray arr = new JSONArray();
        if (buyRequests != null) {
            for (JCBuyRequest request : buyRequests) {
                arr.put(buyRequestToJSON(request));
            }
        }
        return arr;
    }

    /**
     * product_id and qty always; wishlist_item_id, super_attribute, bundle_option and
     * bundle_option_qty only when set. Map keys are the ids as text.
     */
    static JSONObject buyRequestToJSON(JCBuyRequest request) {
        // Builds on one object; a JSONException stops the remaining keys, but the part built so
        // far is still returned.
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", request.productId);
            obj.put("qty", request.qty);
            // Only a positive wishlistItemId is sent; 0 omits the key.
            if (request.wishlistItemId > 0) {
                obj.put("wishlist_item_id", request.wishlistItemId);
            }
            // Empty or null maps are omitted rather than sent as {}.
            if (request.superAttributes != null && request.superAttributes.size() > 0) {
                obj.put("super_attribute", intsToJSON(request.superAttributes));
            }
            if (request.bundleOptions != null && request.bundleOptions.size() > 0) {
                // Maps each option id, as text, to an array of the chosen ids, e.g. option 3 with
                // choices 10 and 11 gives {"3":[10,11]}; a null choice set gives an empty array.
                // Array order follows the Set's iteration order.
                JSONObject bundleOptions = new JSONObject();
                for (int i = 0; i < request.bundleOptions.size(); i++) {
                    JSONArray choices = new JSONArray();
                    Set<Integer> choiceSet = request.bundleOptions.valueAt(i);
                    if (choiceSet != null) {
                        for (Integer choiceId : choiceSet) {
                            choices.put(choiceId.intValue());
                        }
                    }
                    bundleOptions.put(String.valueOf(request.bundleOptions.keyAt(i)), choices);
                }
                obj.put("bundle_option", bundleOptions);
            }
            if (request.bundleOptionQties != null && request.bundleOptionQties.size() > 0) {
                obj.put("bundle_option_qty", intsToJSON(request.bundleOptionQties));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
