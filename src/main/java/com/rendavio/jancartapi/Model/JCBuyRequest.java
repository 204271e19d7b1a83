/*
 * Plain data describing one buy request. Which of its maps are filled depends on the product's
 * type.
 */
package com.rendavio.jancartapi.Model;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Set;

/**
 * What to put into a cart or wishlist (or, with wishlistItemId, which wishlist item to change).
 */
public class JCBuyRequest {

    /**
     * Product to add; a wishlist update can name the item through wishlistItemId instead.
     */
    public int productId;
    /**
     * Quantity to add, or the new quantity for a wishlist item.
     */
    public int qty;

    /**
     * Configurable products: attribute id to chosen option id.
     */
    public SparseIntArray superAttributes;

    /**
     * Bundle products: bundle option id to the set of chosen choice ids.
     */
    public SparseArray<Set<Integer>> bundleOptions;
    /**
     * Bundle products: bundle option id to the chosen quantity.
     */
    public SparseIntArray bundleOptionQties;

    /**
     * The wishlist item this request updates; a qty of 0 removes it.
     */
    public int wishlistItemId;

    public JCBuyRequest() {
    }
}
