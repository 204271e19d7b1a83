package com.rendavio.jancartapi.Manager;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for the shopping cart and checkout. The id of the current cart is kept in
 * memory only: it is learnt from getCartId, addCart and a wishlist move to the cart, and
 * forgotten when the cart becomes an order or the customer signs out.
 */
public class JCCartManager {
    private static final String TAG = "JCCartManager";

    private static JCCartManager instance;

    /**
     * 0 while no cart is known.
     */
    private int cartId;

    public synchronized static JCCartManager getInstance() {
        if (instance == null) {
            instance = new JCCartManager();
        }
        return instance;
    }

    public interface JCCartManagerListener {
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

    public interface JCCartManagerOrderListener {
        public void didPlaceOrder(JCOrder order, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * Asks the server for the current cart: the signed-in customer's active cart, else the cart
     * this manager knows if it is still open. Answers 0 when there is none.
     */
    public JCJsonObjectRequest getCartId(final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        params.put("cart_id", String.valueOf(cartId));
        params.put("customer_id", String.valueOf(JCAuthorizationManager.getInstance().getCustomerId()));
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        cartId = jsonObject.optInt("cart_id", 0);
                        if (listener != null) {
                            listener.didGetCartId(cartId, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetCartId(0, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        getRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(getRequest);

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    /**
     * Creates a cart holding the buy requests (for the signed-in customer, or a guest cart) and
     * keeps its id.
     */
    public JCJsonObjectRequest addCart(ArrayList<JCBuyRequest> buyRequests, final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("store", JCAccountHelper.storeId);
        params.put("customer_id", JCAuthorizationManager.getInstance().getCustomerId());
        params.put("items", buyRequestsToJSON(buyRequests));
        JCJsonObjectRequest postRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.POST,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        cartId = jsonObject.optInt("cart_id", 0);
                        if (listener != null) {
                            listener.didAddCart(cartId, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didAddCart(0, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        postRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        postRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(postRequest);

        JCNetworkManager.getInstance().startRequest(postRequest);
        return postRequest;
    }

    /**
     * Applies the buy requests to an existing cart: a qty above 0 adds that many, a qty of 0
     * removes the product's line.
     */
    public JCJsonObjectRequest updateCart(final int cartId, ArrayList<JCBuyRequest> buyRequests, final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"),
                        cartId);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("items", buyRequestsToJSON(buyRequests));
        JCJsonObjectRequest putRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.PUT,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JCCartManager.this.cartId = cartId;
                        if (listener != null) {
                            listener.didUpdateCart(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didUpdateCart(new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        putRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        putRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(putRequest);

        JCNetworkManager.getInstance().startRequest(putRequest);
        return putRequest;
    }

    /**
     * The cart with its items and totals (base currency).
     */
    public JCJsonObjectRequest getCart(int cartId, final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"),
                        cartId);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetCart(parseCart(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetCart(null, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        getRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(getRequest);

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    /**
     * The shipping methods for the cart, priced for the destination region (its code, may be
     * null).
     */
    public JCJsonObjectRequest getShippingMethods(int cartId, String regionCode, final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d/shipping-methods",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"),
                        cartId);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        params.put("region_code", regionCode);
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            ArrayList<JCShippingMethod> methods = new ArrayList<JCShippingMethod>();
                            try {
                                if (jsonObject.has("shipping_methods")) {
                                    JSONArray arr = jsonObject.getJSONArray("shipping_methods");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.getJSONObject(i);
                                        JCShippingMethod method = new JCShippingMethod();
                                        method.code = optString(obj, "code");
                                        method.carrierTitle = optString(obj, "carrier_title");
                                        methods.add(method);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.didGetShippingMethods(methods, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetShippingMethods(null, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        getRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(getRequest);

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    public JCJsonObjectRequest setShippingMethod(int cartId, JCShippingMethod method, final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d/shipping-method",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"),
                        cartId);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", method.code);
        JCJsonObjectRequest putRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.PUT,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didSetShippingMethod(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didSetShippingMethod(new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        putRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        putRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(putRequest);

        JCNetworkManager.getInstance().startRequest(putRequest);
        return putRequest;
    }

    public JCJsonObjectRequest getPaymentMethods(int cartId, final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d/payment-methods",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"),
                        cartId);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            ArrayList<JCPaymentMethod> methods = new ArrayList<JCPaymentMethod>();
                            try {
                                if (jsonObject.has("payment_methods")) {
                                    JSONArray arr = jsonObject.getJSONArray("payment_methods");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.getJSONObject(i);
                                        JCPaymentMethod method = new JCPaymentMethod();
                                        method.code = optString(obj, "code");
                                        methods.add(method);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.didGetPaymentMethods(methods, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetPaymentMethods(null, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        getRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(getRequest);

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    public JCJsonObjectRequest setPaymentMethod(int cartId, JCPaymentMethod method, final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d/payment-method",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"),
                        cartId);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", method.code);
        JCJsonObjectRequest putRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.PUT,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didSetPaymentMethod(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didSetPaymentMethod(new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        putRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        putRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(putRequest);

        JCNetworkManager.getInstance().startRequest(putRequest);
        return putRequest;
    }

    /**
     * Sets the cart's billing and shipping addresses and the buyer's e-mail. A password, when
     * given, registers the guest buyer with that e-mail when the order is placed.
     */
    public JCJsonObjectRequest setAddress(int cartId, JCAddress billingAddress, JCAddress shippingAddress,
            String email, String password, final JCCartManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d/addresses",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"),
                        cartId);

        JSONObject billing = JCCustomerManager.addressToJSON(billingAddress);
        JSONObject shipping = JCCustomerManager.addressToJSON(shippingAddress);
        if (listener != null) {
            listener.willSetAddress(billing.toString(), shipping.toString());
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("billing_address", billing);
        params.put("shipping_address", shipping);
        if (email != null) {
            params.put("email", email);
        }
        if (password != null) {
            params.put("password", password);
        }
        JCJsonObjectRequest putRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.PUT,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didSetAddress(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didSetAddress(new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        putRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        putRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(putRequest);

        JCNetworkManager.getInstance().startRequest(putRequest);
        return putRequest;
    }

    /**
     * Turns the cart into an order. The cart is then done, so a kept id of it is forgotten.
     */
    public JCJsonObjectRequest placeOrder(final int cartId, final JCCartManagerOrderListener listener) {

        String servicePath =
                String.format("%s%s/%d/order",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CARTS"),
                        cartId);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("store", JCAccountHelper.storeId);
        params.put("customer_id", JCAuthorizationManager.getInstance().getCustomerId());
        JCJsonObjectRequest postRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.POST,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (JCCartManager.this.cartId == cartId) {
                            forgetCartId();
                        }
                        if (listener != null) {
                            listener.didPlaceOrder(parseOrder(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didPlaceOrder(null, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        postRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        postRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(postRequest);

        JCNetworkManager.getInstance().startRequest(postRequest);
        return postRequest;
    }

    /**
     * The kept cart id, 0 when none.
     */
    int getKnownCartId() {
        return cartId;
    }

    void setKnownCartId(int cartId) {
        this.cartId = cartId;
    }

    void forgetCartId() {
        cartId = 0;
    }

    private JCCart parseCart(JSONObject obj) {
        JCCart cart = new JCCart();
        cart.subTotal = obj.optDouble("subtotal", 0);
        cart.discountAmount = obj.optDouble("discount_amount", 0);
        cart.shippingAmount = obj.optDouble("shipping_amount", 0);
        cart.grandTotal = obj.optDouble("grand_total", 0);
        cart.items = parseItems(obj);
        return cart;
    }

    /**
     * Reads an order with its items and addresses.
     */
    static JCOrder parseOrder(JSONObject obj) {
        JCOrder order = new JCOrder();
        order.orderId = obj.optInt("order_id", 0);
        order.incrementId = optString(obj, "increment_id");
        order.status = optString(obj, "status");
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
        JSONObject billing = obj.optJSONObject("billing_address");
        if (billing != null) {
            order.billingAddress = JCCustomerManager.parseAddress(billing);
        }
        JSONObject shipping = obj.optJSONObject("shipping_address");
        if (shipping != null) {
            order.shippingAddress = JCCustomerManager.parseAddress(shipping);
        }
        order.items = parseItems(obj);
        return order;
    }

    /**
     * Reads the "items" array of a cart or an order; a missing key gives an empty list.
     */
    private static ArrayList<JCItem> parseItems(JSONObject obj) {
        ArrayList<JCItem> items = new ArrayList<JCItem>();
        try {
            if (obj.has("items")) {
                JSONArray arr = obj.getJSONArray("items");
                for (int i = 0; i < arr.length(); i++) {
                    items.add(parseItem(arr.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private static JCItem parseItem(JSONObject obj) {
        JCItem item = new JCItem();
        item.itemId = obj.optInt("item_id", 0);
        item.productId = obj.optInt("product_id", 0);
        item.parentItemId = obj.optInt("parent_item_id", 0);
        item.productType = optString(obj, "product_type");
        item.type = item.productType != null ? JCProduct.getProductType(item.productType)
                : JCProduct.JCProductType.kProductType_Unknown;
        item.name = optString(obj, "name");
        item.price = obj.optDouble("price", 0);
        item.basePrice = obj.optDouble("base_price", 0);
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
        JSONObject buyRequest = obj.optJSONObject("buy_request");
        if (buyRequest != null) {
            item.buyRequest = parseBuyRequest(buyRequest);
        }
        return item;
    }

    private static JCBuyRequest parseBuyRequest(JSONObject obj) {
        JCBuyRequest request = new JCBuyRequest();
        request.productId = obj.optInt("product_id", 0);
        request.qty = obj.optInt("qty", 0);
        request.wishlistItemId = obj.optInt("wishlist_item_id", 0);
        try {
            JSONObject superAttributes = obj.optJSONObject("super_attribute");
            if (superAttributes != null) {
                request.superAttributes = new SparseIntArray();
                Iterator<String> keys = superAttributes.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    request.superAttributes.put(Integer.parseInt(key), superAttributes.getInt(key));
                }
            }
            JSONObject bundleOptions = obj.optJSONObject("bundle_option");
            if (bundleOptions != null) {
                request.bundleOptions = new SparseArray<Set<Integer>>();
                Iterator<String> keys = bundleOptions.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray arr = bundleOptions.getJSONArray(key);
                    Set<Integer> choices = new HashSet<Integer>();
                    for (int i = 0; i < arr.length(); i++) {
                        choices.add(arr.getInt(i));
                    }
                    request.bundleOptions.put(Integer.parseInt(key), choices);
                }
            }
            JSONObject bundleOptionQties = obj.optJSONObject("bundle_option_qty");
            if (bundleOptionQties != null) {
                request.bundleOptionQties = new SparseIntArray();
                Iterator<String> keys = bundleOptionQties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    request.bundleOptionQties.put(Integer.parseInt(key), bundleOptionQties.getInt(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * The buy requests as the "items" array the cart and wishlist endpoints take.
     */
    static JSONArray buyRequestsToJSON(ArrayList<JCBuyRequest> buyRequests) {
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
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", request.productId);
            obj.put("qty", request.qty);
            if (request.wishlistItemId > 0) {
                obj.put("wishlist_item_id", request.wishlistItemId);
            }
            if (request.superAttributes != null && request.superAttributes.size() > 0) {
                JSONObject superAttributes = new JSONObject();
                for (int i = 0; i < request.superAttributes.size(); i++) {
                    superAttributes.put(String.valueOf(request.superAttributes.keyAt(i)), request.superAttributes.valueAt(i));
                }
                obj.put("super_attribute", superAttributes);
            }
            if (request.bundleOptions != null && request.bundleOptions.size() > 0) {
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
                JSONObject bundleOptionQties = new JSONObject();
                for (int i = 0; i < request.bundleOptionQties.size(); i++) {
                    bundleOptionQties.put(String.valueOf(request.bundleOptionQties.keyAt(i)), request.bundleOptionQties.valueAt(i));
                }
                obj.put("bundle_option_qty", bundleOptionQties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The value as text (numbers too), or null when the key is missing or JSON null.
     */
    private static String optString(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }
}
