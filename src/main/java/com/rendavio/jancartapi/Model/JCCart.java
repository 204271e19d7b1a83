/*
 * Plain data for a cart's items and money totals.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

/**
 * A shopping cart's totals, in the base currency.
 */
public class JCCart {

    /**
     * CartActivity shows one row per entry.
     */
    public ArrayList<JCItem> items;
    public double subTotal;
    public double discountAmount;

    public double shippingAmount;
    public double grandTotal;

    public JCCart() {
    }
}
