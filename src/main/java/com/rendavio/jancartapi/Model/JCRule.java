/*
 * Plain data for one price rule; which fields apply depends on type.
 */
package com.rendavio.jancartapi.Model;

/**
 * A price rule shown on the product detail page. A null type is a tier price (qty and price);
 * "TYPE1" is a discount and "TYPE2" a gift, both for buying from a quantity in a category.
 */
public class JCRule {

    public String type;
    public int qty;
    public double price;
    /**
     * Quantity from which a TYPE1 or TYPE2 rule applies.
     */
    public int from;
    public String catName;
    public double discount;
    public String giftName;

    public JCRule() {
    }
}
