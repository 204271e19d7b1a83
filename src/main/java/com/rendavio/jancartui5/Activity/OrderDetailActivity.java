/*
 * Renders one order, read from the static order field rather than from the intent, into header
 * fields, item rows and totals. onCreate looks up the views once in setupView and then fills them
 * in showOrder. showOrder asks the order to build its item groups, writes one unindented, priced
 * row per group followed by indented, unpriced rows for its children, and then the four money
 * lines, each with the order's base currency code. The mismatch notice is shown or hidden from the
 * order's own subtotal check.
 */
package com.rendavio.jancartui5.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavio.jancartapi.Model.JCItem;
import com.rendavio.jancartapi.Model.JCOrder;
import com.siusiustyle.doughnutofficial.R;

/**
 * Shows one order: its items grouped under their parents, the totals, and a notice when the
 * items do not add up to the subtotal.
 */
public class OrderDetailActivity extends ActionBarRootActivity {

	/**
	 * The order to show, set by MyOrderActivity before it starts this screen.
	 */
	public static JCOrder order;

	/**
	 * Left padding in pixels, passed straight to setPadding, that sets child rows off from their
	 * parent row.
	 */
	private static final int CHILD_PADDING = 40;

	LinearLayout lo_order_items;
	TextView tv_order_code, tv_order_date, tv_order_status;
	TextView tv_subtotal, tv_shipping_amount, tv_discount, tv_grand_total, tv_subtotal_mismatch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		setupActionBar();
		// Nothing to show when the process was restarted without an order.
		if (order == null) {
			// The return keeps setupView and showOrder from running on a null order.
			finish();
			return;
		}
		setupView();
		showOrder(order);
	}

	@Override
	protected void setupActionBar() {
		// Sets currentActivity to this screen before the base class sets up the action bar.
		currentActivity = this;
		super.setupActionBar();
	}

	private void setupView() {
		lo_order_items = (LinearLayout) findViewById(R.id.lo_order_items);
		tv_order_code = (TextView) findViewById(R.id.tv_order_code);
		tv_order_date = (TextView) findViewById(R.id.tv_order_date);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_subtotal = (TextView) findViewById(R.id.tv_subtotal);
		tv_shipping_amount = (TextView) findViewById(R.id.tv_shipping_amount);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_grand_total = (TextView) findViewById(R.id.tv_grand_total);
		tv_subtotal_mismatch = (TextView) findViewById(R.id.tv_subtotal_mismatch);
	}

	private void showOrder(JCOrder order) {
		tv_order_code.setText(order.incrementId);
		tv_order_date.setText(order.time);
		tv_order_status.setText(order.status);

		// Called before orderItems is read, since the loop below walks the list this call builds.
		order.generateOrderItems();
		// Clears the rows of an earlier call so they are not shown twice.
		lo_order_items.removeAllViews();
		if (order.orderItems != null) {
			for (JCOrder.JCOrderItem orderItem : order.orderItems) {
				JCItem parent = orderItem.getItem();
				// The parent price is the currency code followed by two decimals with no space, so
				// a code of USD and a price of 12.5 give USD12.50.
				addItemRow(parent, String.format("%s%.2f", order.baseCurrencyCode, parent.getOrderPrice().doubleValue()), 0);
				JCItem child;
				// getItems is called with rising indexes until it returns null, which ends the
				// children; a parent with no children adds no extra rows.
				for (int i = 0; (child = orderItem.getItems(i)) != null; i++) {
					addItemRow(child, "", CHILD_PADDING);
				}
			}
		}

		tv_subtotal.setText(getString(R.string.checkout_subtotal) + formatAmount(order, order.subTotal));
		tv_shipping_amount.setText(getString(R.string.account_shipping) + formatAmount(order, order.shippingAmount));
		tv_discount.setText(getString(R.string.account_discount) + formatAmount(order, order.discountAmount));
		tv_grand_total.setText(getString(R.string.checkout_grand_total) + formatAmount(order, order.baseGrandTotal));

		// GONE rather than INVISIBLE, so an order that adds up leaves no blank space where the
		// notice would be.
		tv_subtotal_mismatch.setVisibility(order.validateSubTotal() ? View.GONE : View.VISIBLE);
	}

	private String formatAmount(JCOrder order, double amount) {
		// The leading space separates the amount from the label it is appended to, so an amount of
		// 5 with USD gives " USD5.00".
		return String.format(" %s%.2f", order.baseCurrencyCode, amount);
	}

	/**
	 * Children are indented and show no price of their own; the parent's price covers them.
	 */
	private void addItemRow(JCItem item, String price, int padding) {
		View row = LayoutInflater.from(this).inflate(R.layout.adapter_view_order_item, lo_order_items, false);
		// All four paddings are set, so any top, right or bottom padding from the row layout
		// becomes 0, and parents get 0 on the left too.
		row.setPadding(padding, 0, 0, 0);
		((TextView) row.findViewById(R.id.tv_product_name)).setText(item.name);
		((TextView) row.findViewById(R.id.tv_qty)).setText(getString(R.string.quantity) + (int) item.qtyOrdered);
		((TextView) row.findViewById(R.id.tv_price)).setText(price);
		// The row was inflated with the list only as a source of layout params and not attached,
		// so it is added here.
		lo_order_items.addView(row);
	}
}
