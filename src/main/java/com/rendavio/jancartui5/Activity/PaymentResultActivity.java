/*
 * Places the order as soon as the screen is created and shows the outcome. onCreate sets up the
 * views with the order block hidden, then placeOrder sends the checkout's cart id to JCCartManager
 * with this screen as listener and starts the spinner. didPlaceOrder or didFailedToConnect stops
 * the spinner and fills in the result. Both the button and the back key leave through backToShop,
 * so the screen never simply steps back to the one below it.
 */
package com.rendavio.jancartui5.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCCartManager;
import com.rendavio.jancartapi.Model.JCOrder;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

/**
 * Places the order for the checkout's cart, whose address and methods are already set, and shows
 * the order's number and total, or the error. The button returns to the shop.
 */
public class PaymentResultActivity extends ActionBarRootActivity implements JCCartManager.JCCartManagerOrderListener {

	TextView tv_result, tv_order_number, tv_order_total;
	ViewGroup lo_order;
	Button btn_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_result);
		setupActionBar();
		setupView();
		placeOrder();
	}

	@Override
	protected void setupActionBar() {
		currentActivity = this;
		super.setupActionBar();
	}

	private void setupView() {
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_order_total = (TextView) findViewById(R.id.tv_order_total);
		lo_order = (ViewGroup) findViewById(R.id.lo_order);
		btn_bottom = (Button) findViewById(R.id.btn_bottom);

		// The result text stays empty and the order block hidden until a callback arrives.
		tv_result.setText("");
		lo_order.setVisibility(View.GONE);
		btn_bottom.setText(getStringFromRes(R.string.checkout_back_to_shop));
		// The click reaches this activity's onClick, which passes it to the base class first.
		btn_bottom.setOnClickListener(this);
	}

	private void placeOrder() {
		// Reads RendavioApplication.checkoutData.cartId, so checkoutData must be filled in before
		// this screen starts.
		JCCartManager.getInstance().placeOrder(RendavioApplication.checkoutData.cartId, this);
		startLoading();
	}

	/**
	 * Back to the main screen, closing the cart and checkout screens above it.
	 */
	private void backToShop() {
		Intent intent = new Intent(this, MainFlowActivity.class);
		// CLEAR_TOP removes the screens above an existing MainFlowActivity, and SINGLE_TOP reuses
		// that instance instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same route as the button.
		backToShop();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btn_bottom) {
			backToShop();
		}
	}

	@Override
	public void didPlaceOrder(JCOrder order, Error error) {
		stopLoading();
		// Success needs both a null error and an order; an error-free callback without an order is
		// shown as a failure.
		if (error == null && order != null) {
			// The cart became this order.
			RendavioApplication.checkoutData.cart = null;

			tv_result.setText(getStringFromRes(R.string.checkout_order_placed));
			tv_order_number.setText(getStringFromRes(R.string.checkout_order_number) + " " + order.incrementId);
			// The total is the base grand total times JCCurrencyHelper's ratio, labelled with
			// JCAccountHelper.currency; a base of 100 and a ratio of 0.5 show as 50.00 after the
			// code.
			tv_order_total.setText(getStringFromRes(R.string.checkout_order_total) + " " + String.format("%s%.2f", JCAccountHelper.currency, order.baseGrandTotal * JCCurrencyHelper.getInstance().getRatio()));
			lo_order.setVisibility(View.VISIBLE);
		} else {
			tv_result.setText(getStringFromRes(R.string.checkout_order_failed));
			lo_order.setVisibility(View.GONE);
			showError(error);
		}
	}

	@Override
	public void didFailedToConnect(Error error) {
		stopLoading();
		tv_result.setText(getStringFromRes(R.string.checkout_order_failed));
		// Only the network message is shown; the order block keeps the hidden state it got in
		// setupView.
		showMsg(R.string.error_network);
	}
}
