/*
 * A wishlist as JCWishlistManager returns it: its items only, each with its own ids, quantity and
 * product.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

public class JCWishlist {

    /**
     * Never null on a new object; getWishlist replaces it with the parsed list.
     */
    public ArrayList<JCWishlistItem> items = new ArrayList<JCWishlistItem>();

    public JCWishlist() {
    }

    public static class JCWishlistItem {

        public int wishlist_id;
        public int wishlist_item_id;
        public int qty;
        public String product_name;
        public JCProduct product;

        public JCWishlistItem() {
        }
    }
}
