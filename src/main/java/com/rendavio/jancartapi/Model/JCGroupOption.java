/*
 * Plain data for one member product of a grouped product.
 */
package com.rendavio.jancartapi.Model;

/**
 * One product of a grouped product, with the quantity the customer asked for.
 */
public class JCGroupOption {

    public String name;

    public int productId;
    public int qty;

    public JCGroupOption() {
    }
}
