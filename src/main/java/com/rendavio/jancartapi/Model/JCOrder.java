/*
 * Order model whose flat item list is regrouped into top-level entries with their child items for
 * the detail page, and then used to check the subtotal. generateOrderItems must run before
 * validateSubTotal, because the check reads orderItems and passes when that list is null or empty.
 */
package com.rendavio.jancartapi.Model;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

public class JCOrder {


    public JCOrder() {


    }

	/**
	 * Inner, non-static class, so instances are made through a JCOrder; each pairs one top-level
	 * item with its children.
	 */
	public class JCOrderItem{

		private final String TAG = "JCOrderItem";
		private JCItem parent;
		private ArrayList<JCItem> children;

		public int getParentItemId(){
			if (parent != null) {
				return parent.itemId;
			}
			else return -1;
		}

		/**
		 * A second call replaces the earlier parent and only logs a verbose warning.
		 */
		public void setParent(JCItem item){
			if (parent != null) {
				Log.v(TAG, "Warning: JCOrderItem parent is set twice.");
			}
			parent = item;
		}

		public void addChild(JCItem item){
			if (children == null) {
				children = new ArrayList<JCItem>();
			}
			children.add(item);
		}

		public JCItem getItem(){
			return parent;
		}

		/**
		 * Returns null when there are no children or the index is at or past the end.
		 */
		public JCItem getItems(int index){
			if (children != null && children.size() > index) {
				return children.get(index);
			}
			else return null;
		}

	}

    public int orderId;
    public JCAddress shippingAddress;
    public JCAddress billingAddress;

    public String incrementId;
    public String baseCurrencyCode;
    public double baseGrandTotal;


    public String status;
    public String time;//update time
    public ArrayList<JCItem> items;
    public String paymentMethod;

    public double subTotal;
    public double shippingAmount;
    public double discountAmount;
    public double taxAmount;
    public double shippingTaxAmount;
    public double shippingIncludeTax;
    public double subTotalIncludeTax;
    public double point_discountAmount;

    //This array is used in order detail page
    public ArrayList<JCOrderItem> orderItems;

    /**
     * Rebuilds orderItems in two passes over a copy of items: each top-level item becomes an
     * entry, then each child joins the first entry whose parent itemId equals its parentItemId.
     * With null or empty items the previous orderItems is kept.
     */
    public void generateOrderItems(){

        if (items != null && items.size() > 0) {
            //Initialize data
            orderItems = new ArrayList<JCOrderItem>();
            ArrayList<JCItem> tempItems = new ArrayList<JCItem>(items);
            ArrayList<JCItem> removeItems = new ArrayList<JCItem>();

            //Conversion function
            for (JCItem item : tempItems) {
                if (item.isParent()) {
                    JCOrderItem orderItem = new JCOrderItem();
                    orderItem.setParent(item);
                    orderItems.add(orderItem);
                    removeItems.add(item);
                }
            }

            tempItems.removeAll(removeItems);
            removeItems.clear();

            for (JCItem item : tempItems) {
                if (!item.isParent()) {
                    for (JCOrderItem orderItem : orderItems) {
                        // A child whose parent is not in the list matches nothing and stays in the
                        // local copy, so it is left out of orderItems.
                        if (orderItem.getParentItemId() == item.parentItemId) {
                            orderItem.addChild(item);
                            removeItems.add(item);
                            break;
                        }
                    }
                }
            }

            tempItems.removeAll(removeItems);
            removeItems.clear();
        }else{
            return;
        }
    }

    /**
     * Sums getOrderPrice of the top-level entries only, children excluded, and compares with
     * subTotal; e.g. parents at 17.0 and 3.0 match a subTotal of 20.0, and compareTo ignores
     * scale.
     */
    public boolean validateSubTotal(){

        boolean validate = true;
        BigDecimal checkValue = new BigDecimal(0);

        if (orderItems != null && orderItems.size() > 0) {
            for (JCOrderItem orderItem : orderItems) {
                checkValue = checkValue.add(orderItem.getItem().getOrderPrice());
            }

            if (checkValue.compareTo(new BigDecimal(String.valueOf(subTotal))) != 0) {
                validate = false;
            }
        }
        return validate;
    }
}
