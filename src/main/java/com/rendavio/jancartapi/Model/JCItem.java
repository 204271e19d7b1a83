/*
 * Order line item model with quantity, price and tax fields; it reports whether it is a top-level
 * item and combines row total, tax and discount into a BigDecimal price.
 */
package com.rendavio.jancartapi.Model;

import java.math.BigDecimal;

public class JCItem {

    public int itemId;
    public int productId;
    public int parentItemId;

    public String productType;
    public JCProduct.JCProductType type;

    public String name;
    public double price;
    public double qtyOrdered;
    public double qtyRefunded;
    public double qtyShipped;
    public double qtyCanceled;
    public double qtyInvoiced;
    public double qtyBackordered;

    public double baseTaxAmount;
    public double base_row_total;
    public double baseDiscountAmount;
    public double basePrice;

    public JCBuyRequest buyRequest;
    public int qty;
    public boolean hasError;

    public String imageUrl;


    public boolean isParent()
    {
        // A parentItemId of 0 marks a top-level item; any other value is the itemId of its parent.
        return parentItemId == 0;
    }

    /**
     * Adds row total and tax, subtracts discount as doubles, then builds the BigDecimal from the
     * decimal string so it holds the double's shortest form, e.g. 20.0 + 2.0 - 5.0 gives 17.0.
     */
    public BigDecimal getUnitOrderPrice()
    {
        return  new BigDecimal(String.valueOf(base_row_total + baseTaxAmount - baseDiscountAmount));
    }

    public BigDecimal getOrderPrice()
    {
        // base_row_total already holds the price times qtyOrdered, so the row's figure is the order price.
        return getUnitOrderPrice();
    }
}
