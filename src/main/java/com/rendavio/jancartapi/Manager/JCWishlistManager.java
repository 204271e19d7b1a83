package com.rendavio.jancartapi.Manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Model.JCBuyRequest;
import com.rendavio.jancartapi.Model.JCWishlist;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for the signed-in customer's wishlist. Requests carry the session's
 * Authorization header.
 */
public class JCWishlistManager {
    private static final String TAG = "JCWishlistManager";

    private static JCWishlistManager instance;

    public synchronized static JCWishlistManager getInstance() {
        if (instance == null) {
            instance = new JCWishlistManager();
        }
        return instance;
    }

    public interface JCWishlistManagerListener {
        public void didGetWishlistId(int wishlist_id, Error error);

        public void didGetWishlist(JCWishlist wishlist, Error error);

        public void didAddWishlist(int wishlist_id, Error error);

        public void didUpdateWishlist(Error error);

        public void didDeleteWishlist(Error error);

        public void didAddItemToCart(Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * The id of the signed-in customer's wishlist, 0 when the customer has none yet.
     */
    public JCJsonObjectRequest getWishlistId(final JCWishlistManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_WISHLISTS"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        params.put("customer_id", String.valueOf(JCAuthorizationManager.getInstance().getCustomerId()));
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetWishlistId(jsonObject.optInt("wishlist_id", 0), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetWishlistId(0, new Error(new String(error.networkResponse.data)));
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
     * The wishlist with its items, each with its product.
     */
    public JCJsonObjectRequest getWishlist(int wishlistId, final JCWishlistManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_WISHLISTS"),
                        wishlistId);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetWishlist(parseWishlist(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetWishlist(null, new Error(new String(error.networkResponse.data)));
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
     * Creates the signed-in customer's wishlist with the buy request in it.
     */
    public JCJsonObjectRequest addWishlist(JCBuyRequest buyRequest, final JCWishlistManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_WISHLISTS"));

        JSONArray items = new JSONArray();
        items.put(JCCartManager.buyRequestToJSON(buyRequest));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("store", JCAccountHelper.storeId);
        params.put("customer_id", JCAuthorizationManager.getInstance().getCustomerId());
        params.put("items", items);
        JCJsonObjectRequest postRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.POST,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didAddWishlist(jsonObject.optInt("wishlist_id", 0), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didAddWishlist(0, new Error(new String(error.networkResponse.data)));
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
     * Applies the buy requests to the wishlist: one with a wishlistItemId sets that item's qty (0
     * removes it), one without adds its product.
     */
    public JCJsonObjectRequest updateWishlist(int wishlistId, ArrayList<JCBuyRequest> buyRequests, final JCWishlistManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_WISHLISTS"),
                        wishlistId);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("items", JCCartManager.buyRequestsToJSON(buyRequests));
        JCJsonObjectRequest putRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.PUT,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didUpdateWishlist(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didUpdateWishlist(new Error(new String(error.networkResponse.data)));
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
     * Moves one wishlist item into the current cart (a new cart when none is known) and keeps
     * the cart id the server answers with.
     */
    public JCJsonObjectRequest addItemToCart(int wishlistId, final JCWishlistManagerListener listener, int wishlistItemId) {

        String servicePath =
                String.format("%s%s/%d/items/%d/cart",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_WISHLISTS"),
                        wishlistId, wishlistItemId);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("store", JCAccountHelper.storeId);
        params.put("customer_id", JCAuthorizationManager.getInstance().getCustomerId());
        params.put("cart_id", JCCartManager.getInstance().getKnownCartId());
        JCJsonObjectRequest postRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.POST,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        int cartId = jsonObject.optInt("cart_id", 0);
                        if (cartId > 0) {
                            JCCartManager.getInstance().setKnownCartId(cartId);
                        }
                        if (listener != null) {
                            listener.didAddItemToCart(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didAddItemToCart(new Error(new String(error.networkResponse.data)));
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

    private JCWishlist parseWishlist(JSONObject obj) {
        JCWishlist wishlist = new JCWishlist();
        wishlist.items = new ArrayList<JCWishlist.JCWishlistItem>();
        try {
            if (obj.has("items")) {
                JSONArray arr = obj.getJSONArray("items");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject itemObj = arr.getJSONObject(i);
                    JCWishlist.JCWishlistItem item = new JCWishlist.JCWishlistItem();
                    item.wishlist_item_id = itemObj.optInt("wishlist_item_id", 0);
                    item.wishlist_id = itemObj.optInt("wishlist_id", 0);
                    item.qty = itemObj.optInt("qty", 0);
                    item.product_name = itemObj.isNull("product_name") ? null : itemObj.optString("product_name");
                    JSONObject productObj = itemObj.optJSONObject("product");
                    item.product = JCProductManager.parseProduct(productObj != null ? productObj : new JSONObject());
                    wishlist.items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wishlist;
    }
}
