/*
 * Builds JCItem values by hand and checks three rules. The first is JCItem's price: row total plus
 * tax minus discount. The second is how JCOrder.generateOrderItems groups children under their
 * parents. The third is how validateSubTotal compares the parents' prices with subTotal. No
 * network or Android framework is involved.
 */
package com.rendavio.jancartapi.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/**
 * JCOrder's grouping of items and its subtotal check, with JCItem's prices.
 */
public class JCOrderTest {

    /**
     * parentItemId 0 marks a top-level item; any other value names the itemId of its parent.
     */
    private static JCItem item(int itemId, int parentItemId, double rowTotal, double tax, double discount, double qty) {
        JCItem item = new JCItem();
        item.itemId = itemId;
        item.parentItemId = parentItemId;
        item.base_row_total = rowTotal;
        item.baseTaxAmount = tax;
        item.baseDiscountAmount = discount;
        item.qtyOrdered = qty;
        return item;
    }

    @Test
    public void itemPriceIsTheRowTotalWithTaxLessDiscount() {
        JCItem item = item(1, 0, 10.0, 0.5, 1.0, 2);
        // Worked case: 10.0 + 0.5 − 1.0 = 9.5. Both prices come to 9.5 even though qty is 2.
        // compareTo is used so that a differing BigDecimal scale, such as 9.50, still matches.
        assertEquals("9.5", item.getUnitOrderPrice().toString());
        assertEquals(0, item.getOrderPrice().compareTo(new java.math.BigDecimal("9.5")));
        assertTrue(item.isParent());
        assertFalse(item(2, 1, 0, 0, 0, 1).isParent());
    }

    @Test
    public void generateOrderItemsGroupsChildrenUnderTheirParentsAndDropsOrphans() {
        JCOrder order = new JCOrder();
        JCItem box = item(10, 0, 20, 0, 0, 1);
        JCItem glazed = item(11, 10, 0, 0, 0, 1);
        JCItem coffee = item(20, 0, 5, 0, 0, 1);
        JCItem sugar = item(12, 10, 0, 0, 0, 1);
        JCItem orphan = item(30, 99, 0, 0, 0, 1);
        order.items = new ArrayList<JCItem>();
        order.items.add(glazed);
        order.items.add(box);
        order.items.add(orphan);
        order.items.add(coffee);
        order.items.add(sugar);

        // Input order is glazed, box, orphan, coffee, sugar. Groups follow the parents' order:
        // box, then coffee. Box's children follow input order: glazed, then sugar. The orphan's
        // parent 99 is absent, so it is dropped. Indexes past the last child return null, and
        // items itself stays at 5.
        order.generateOrderItems();

        assertEquals(2, order.orderItems.size());
        assertSame(box, order.orderItems.get(0).getItem());
        assertSame(glazed, order.orderItems.get(0).getItems(0));
        assertSame(sugar, order.orderItems.get(0).getItems(1));
        assertNull(order.orderItems.get(0).getItems(2));
        assertSame(coffee, order.orderItems.get(1).getItem());
        assertNull(order.orderItems.get(1).getItems(0));
        assertEquals(5, order.items.size());
    }

    @Test
    public void validateSubTotalComparesTheParentsSumWithTheSubtotal() {
        JCOrder order = new JCOrder();
        // An order with no items passes the check.
        assertTrue(order.validateSubTotal());

        order.items = new ArrayList<JCItem>();
        order.items.add(item(1, 0, 10.0, 0.5, 1.0, 2));
        order.items.add(item(2, 1, 100, 0, 0, 1));
        order.items.add(item(3, 0, 3.25, 0, 0, 1));
        order.generateOrderItems();

        // Only parents count: 9.5 + 3.25 = 12.75. The child's row total of 100 is ignored, so
        // 12.75 passes and 12.5 fails.
        order.subTotal = 12.75;
        assertTrue(order.validateSubTotal());
        order.subTotal = 12.5;
        assertFalse(order.validateSubTotal());
    }
}
