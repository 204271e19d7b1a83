/*
 * Wraps the wishlist endpoints. Each public method builds its call through the private send helper
 * and returns the request it gets back. The reply comes to an anonymous JCReply, which turns the
 * JSON into an id or a JCWishlist and calls the matching listener method. On success the error
 * argument is null; on failure the value is 0 or null and the error is set. The wishlist id the
 * other methods need comes from getWishlistId, or from addWishlist when that reports 0.
 * addItemToCart also updates the cart id JCCartManager remembers, so later cart calls reach the
 * cart the server put the item into.
 */
package com.rendavio.jancartapi.Manager;

import static com.rendavio.jancartapi.Manager.JCNetworkManager.params;

import com.android.volley.Request;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCListParser;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCReply;
import com.rendavio.jancartapi.Model.JCBuyRequest;
import com.rendavio.jancartapi.Model.JCWishlist;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton for the signed-in customer's wishlist. Paths are API_WISHLISTS[/ID/...];
 * requests carry the session's Authorization header.
 */
public class JCWishlistManager {
    /**
     * Created lazily by getInstance. The manager has no other per-instance state, so one object
     * serves every caller.
     */
    private static JCWishlistManager instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public synchronized static JCWishlistManager getInstance() {
        if (instance == null) {
            instance = new JCWishlistManager();
        }
        return instance;
    }

    /**
     * Every request ends in one of these callbacks, each taking a null error on success.
     */
    public interface JCWishlistManagerListener extends JCNetworkManager.JCConnectionListener {
        public void didGetWishlistId(int wishlist_id, Error error);

        public void didGetWishlist(JCWishlist wishlist, Error error);

        public void didAddWishlist(int wishlist_id, Error error);

        public void didUpdateWishlist(Error error);

        public void didDeleteWishlist(Error error);

        public void didAddItemToCart(Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * Every path is appended to the API_WISHLISTS base URL; for example, tail "/5" addresses
     * wishlist 5 and "" addresses the collection.
     */
    private static JCJsonObjectRequest send(int method, String tail, Map<String, ?> params, JCReply reply) {
        return JCNetworkManager.getInstance().send(method, JCNetworkManager.url("API_WISHLISTS") + tail, params, true, reply);
    }

    /**
     * The id of the signed-in customer's wishlist, 0 when the customer has none yet.
     */
    public JCJsonObjectRequest getWishlistId(final JCWishlistManagerListener listener) {
        // A reply without wishlist_id reads as 0, the same value reported on error, so callers see
        // 0 as "no wishlist" in both cases.
        return send(Request.Method.GET, "", params(null, "store", JCAccountHelper.storeId,
                "customer_id", JCAuthorizationManager.getInstance().getCustomerId()),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didGetWishlistId(reply.optInt("wishlist_id", 0), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetWishlistId(0, error);
                    }
                });
    }

    /**
     * The wishlist with its items, each with its product.
     */
    public JCJsonObjectRequest getWishlist(int wishlistId, final JCWishlistManagerListener listener) {
        return send(Request.Method.GET, "/" + wishlistId, params(null, "store", JCAccountHelper.storeId),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // Only items is filled: each element of the reply's items array becomes a
                        // JCWishlistItem through ITEMS.
                        JCWishlist wishlist = new JCWishlist();
                        wishlist.items = ITEMS.parseList(reply, "items");
                        listener.didGetWishlist(wishlist, null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetWishlist(null, error);
                    }
                });
    }

    /**
     * Creates the signed-in customer's wishlist with the buy request in it.
     */
    public JCJsonObjectRequest addWishlist(JCBuyRequest buyRequest, final JCWishlistManagerListener listener) {
        // The new wishlist starts with exactly one item, serialized by JCCartManager in the same
        // form a cart request uses.
        JSONArray items = new JSONArray();
        items.put(JCCartManager.buyRequestToJSON(buyRequest));
        return send(Request.Method.POST, "", params(null, "store", JCAccountHelper.storeId,
                "customer_id", JCAuthorizationManager.getInstance().getCustomerId(), "items", items),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // Reports 0 when the reply has no wishlist_id.
                        listener.didAddWishlist(reply.optInt("wishlist_id", 0), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didAddWishlist(0, error);
                    }
                });
    }

    /**
     * Applies the buy requests to the wishlist: one with a wishlistItemId sets that item's qty (0
     * removes it), one without adds its product.
     */
    public JCJsonObjectRequest updateWishlist(int wishlistId, ArrayList<JCBuyRequest> buyRequests, final JCWishlistManagerListener listener) {
        // Unlike the other calls, no store or customer id is sent; the id in the path alone
        // selects the wishlist.
        return send(Request.Method.PUT, "/" + wishlistId, params(null, "items", JCCartManager.buyRequestsToJSON(buyRequests)),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didUpdateWishlist(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didUpdateWishlist(error);
                    }
                });
    }

    /**
     * Moves one wishlist item into the current cart (a new cart when none is known) and keeps
     * the cart id the server answers with.
     */
    public JCJsonObjectRequest addItemToCart(int wishlistId, final JCWishlistManagerListener listener, int wishlistItemId) {
        // The path names both the wishlist and the item, and cart_id carries whatever cart
        // JCCartManager currently knows.
        return send(Request.Method.POST, "/" + wishlistId + "/items/" + wishlistItemId + "/cart",
                params(null, "store", JCAccountHelper.storeId,
                        "customer_id", JCAuthorizationManager.getInstance().getCustomerId(),
                        "cart_id", JCCartManager.getInstance().getKnownCartId()),
                new JCReply(listener) {
                    @Override
                    public void keep(JSONObject reply) {
                        // Only a positive cart_id replaces the known id, so a reply without one
                        // leaves the current cart in place.
                        int cartId = reply.optInt("cart_id", 0);
                        if (cartId > 0) {
                            JCCartManager.getInstance().setKnownCartId(cartId);
                        }
                    }

                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didAddItemToCart(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didAddItemToCart(error);
                    }
                });
    }

    /**
     * Shared parser for wishlist item objects. Missing numbers become 0. A missing product object
     * is replaced by an empty one, so parseProduct always receives an object.
     */
    private static final JCListParser<JCWishlist.JCWishlistItem> ITEMS = new JCListParser<JCWishlist.JCWishlistItem>() {
        @Override
        public JCWishlist.JCWishlistItem parse(JSONObject obj) {
            JCWishlist.JCWishlistItem item = new JCWishlist.JCWishlistItem();
            item.wishlist_item_id = obj.optInt("wishlist_item_id", 0);
            item.wishlist_id = obj.optInt("wishlist_id", 0);
            item.qty = obj.optInt("qty", 0);
            item.product_name = JCNetworkManager.optString(obj, "product_name");
            JSONObject productObj = obj.optJSONObject("product");
            item.product = JCProductManager.parseProduct(productObj != null ? productObj : new JSONObject());
            return item;
        }
    };
}
