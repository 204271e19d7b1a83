/*
 * Shows the cart and changes it through JCCartManager, whose answers arrive on the overridden
 * did... callbacks. Loading first gets the cart id, stored in cartId, and then the cart. A removal
 * or a use of points reloads the cart the same way. Every load ends in showCart, which refills the
 * adapter and shows or hides the totals and buttons. Each startLoading is matched by a stopLoading
 * on every callback path. Spending points and checking out both first replace the application's
 * checkoutData with a fresh object for cartId.
 */
package com.rendavio.jancartui5.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCCartManager;
import com.rendavio.jancartapi.Model.JCCart;
import com.rendavio.jancartapi.Model.JCItem;
import com.rendavio.jancartui5.Fragment.Dialog.PointDialog;
import com.rendavio.jancartui5.Helper.JCCheckoutHelper;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.extendapi.PointManager;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: its items with quantities and prices, and the totals. The action bar's edit button
 * shows a remove button on each item. A signed-in customer can spend points on the cart. Checkout
 * starts the checkout data for this cart.
 */
public class CartActivity extends CheckoutActivity {

	ListView lv_cart;
	TextView tv_cart_empty, tv_subtotal, tv_discount, tv_grand_total;
	ViewGroup lo_totals;
	Button btn_use_point, btn_checkout;

	/**
	 * Backed by the list passed in; showCart clears and refills it on every load.
	 */
	CartAdapter adapter;
	PointDialog pointDialog;

	/**
	 * 0 until didGetCartId answers. While it is 0, getCart asks for the id; removals and checkout
	 * use it as is.
	 */
	private int cartId;
	/**
	 * The cart last passed to showCart; null when none was loaded.
	 */
	private JCCart cart;
	/**
	 * Toggled by the action bar's edit button; while true every item shows its remove button.
	 */
	private boolean isEditing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		setupActionBar();
		setupView();
		getCart();
	}

	@Override
	protected void setupActionBar() {
		// Assigned before the base setup, which picks the cart's buttons by it.
		currentActivity = this;
		super.setupActionBar();
	}

	private void setupView() {
		lv_cart = (ListView) findViewById(R.id.lv_cart);
		tv_cart_empty = (TextView) findViewById(R.id.tv_cart_empty);
		lo_totals = (ViewGroup) findViewById(R.id.lo_totals);
		tv_subtotal = (TextView) findViewById(R.id.tv_subtotal);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_grand_total = (TextView) findViewById(R.id.tv_grand_total);
		btn_use_point = (Button) findViewById(R.id.btn_use_point);
		btn_checkout = (Button) findViewById(R.id.btn_checkout);

		btn_use_point.setOnClickListener(this);
		btn_checkout.setOnClickListener(this);

		adapter = new CartAdapter(this, new ArrayList<JCItem>());
		lv_cart.setAdapter(adapter);

		// Starts in the empty state until the first load answers.
		showCart(null);
	}

	/**
	 * The cart id is asked for first when it is not known yet; didGetCartId then loads the cart.
	 */
	private void getCart() {
		// Once an id is known it is reused, so a reload after spending points skips the id lookup.
		if (cartId > 0) {
			JCCartManager.getInstance().getCart(cartId, this);
		} else {
			JCCartManager.getInstance().getCartId(this);
		}
		startLoading();
	}

	private String formatPrice(double price) {
		// Prices arrive in the base currency and are multiplied by the display ratio; for example,
		// 10 at ratio 7.8 prints the currency text followed by 78.00.
		return String.format("%s%.2f", JCAccountHelper.currency, price * JCCurrencyHelper.getInstance().getRatio());
	}

	/**
	 * A null cart or one without items shows the empty cart, without totals, points or checkout.
	 */
	private void showCart(JCCart cart) {
		this.cart = cart;

		adapter.clear();
		if (cart != null && cart.items != null) {
			for (JCItem item : cart.items) {
				adapter.add(item);
			}
		}
		adapter.notifyDataSetChanged();

		// Emptiness is judged from the adapter, so a cart whose item list is empty also shows the
		// empty state.
		boolean empty = adapter.getCount() == 0;
		tv_cart_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
		lo_totals.setVisibility(empty ? View.GONE : View.VISIBLE);
		btn_checkout.setEnabled(!empty);
		// Points belong to a customer, so a guest has none to spend.
		btn_use_point.setVisibility((!empty && JCAuthorizationManager.getInstance().isValidOAuth()) ? View.VISIBLE : View.GONE);

		// A non-empty adapter means cart was non-null, so reading its totals here is sound.
		if (!empty) {
			tv_subtotal.setText(getStringFromRes(R.string.checkout_subtotal) + " " + formatPrice(cart.subTotal));
			tv_discount.setText(getStringFromRes(R.string.checkout_discount) + " " + formatPrice(cart.discountAmount));
			tv_grand_total.setText(getStringFromRes(R.string.checkout_grand_total) + " " + formatPrice(cart.grandTotal));
		}
	}

	@Override
	protected void editButtonAction() {
		// Redrawing the rows applies the new flag to every remove button.
		isEditing = !isEditing;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes the item's line; didDeleteCart then reloads the cart.
	 */
	private void removeItem(JCItem item) {
		// After a removal the whole cart is reloaded, so the totals come from the server and are
		// not recomputed here.
		JCCartManager.getInstance().deleteCart(cartId, item.itemId, this);
		startLoading();
	}

	/**
	 * The balance is fetched first; the dialog offers at most that many points.
	 */
	private void getPoint() {
		// PointManager spends the points on checkoutData's cart.
		setupCheckoutData();
		startLoading();
		PointManager.getInstance().getPoint(new PointManager.PointListener() {

			@Override
			public void didGetPoint(int balancePoint, Error error) {
				stopLoading();
				if (error == null) {
					showPointDialog(balancePoint);
				} else {
					showMsg(R.string.fail_process);
				}
			}

			// Only the balance is requested here, so the remaining callbacks have nothing to do.
			@Override
			public void didCancelPoint(Error error) {

			}

			@Override
			public void didGetPointEarned(int point, Error error) {

			}

			@Override
			public void didUsePoint(Error error) {

			}

			@Override
			public void didFailedToConnect(Error error) {
				// A connection failure also ends the loading started above.
				stopLoading();
				showMsg(R.string.error_network);
			}
		});
	}

	private void showPointDialog(int balancePoint) {
		// The balance becomes the dialog's limit; the dialog reports back through didUsePoint.
		pointDialog = new PointDialog(balancePoint);
		pointDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.fullpagedialog);
		pointDialog.show(getSupportFragmentManager(), "pointDialog");
	}

	/**
	 * Called by PointDialog with the result of spending points. The cart is reloaded so its totals
	 * show the discount.
	 */
	public void didUsePoint(Error error) {
		stopLoading();
		if (error == null) {
			getCart();
		} else {
			showMsg(R.string.fail_process);
		}
	}

	/**
	 * Starts new checkout data for this cart, with the customer when signed in (0 for a guest).
	 */
	private void setupCheckoutData() {
		// A new object each time, so data from an earlier checkout, such as a guest e-mail, is
		// dropped.
		RendavioApplication.checkoutData = new JCCheckoutHelper.JCCheckoutData();
		RendavioApplication.checkoutData.cartId = cartId;
		if (JCAuthorizationManager.getInstance().isValidOAuth()) {
			RendavioApplication.checkoutData.customerId = JCAuthorizationManager.getInstance().getOAuth().customerId;
		}
	}

	/**
	 * A signed-in customer goes straight to the addresses; a guest gives an e-mail first.
	 */
	private void checkout() {
		setupCheckoutData();

		if (JCAuthorizationManager.getInstance().isValidOAuth()) {
			startActivity(new Intent(this, ShippingInfoActivity.class));
		} else {
			startActivity(new Intent(this, BillLoginActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.btn_use_point) {
			getPoint();
		} else if (id == R.id.btn_checkout) {
			checkout();
		}
	}

	/*
	 * JCCart response area
	 */
	@Override
	public void didGetCartId(int cartId, Error error) {
		// Stored before the check, so a failed lookup that reports 0 makes the next getCart ask
		// for the id again.
		this.cartId = cartId;
		if (error == null && cartId > 0) {
			JCCartManager.getInstance().getCart(cartId, this);
		} else {
			// no cart yet
			stopLoading();
			showCart(null);
		}
	}

	@Override
	public void didGetCart(JCCart cart, Error error) {
		// Ends the loading for both outcomes. A failure also clears the list, so no stale items
		// remain.
		stopLoading();
		if (error == null) {
			showCart(cart);
		} else {
			showCart(null);
			showMsg(R.string.error_network);
		}
	}

	/**
	 * Answers a removal.
	 */
	@Override
	public void didDeleteCart(Error error) {
		// On success the loading continues until didGetCart; only a failure ends it here.
		if (error == null) {
			JCCartManager.getInstance().getCart(cartId, this);
		} else {
			stopLoading();
			showMsg(R.string.fail_process);
		}
	}

	/**
	 * One row per cart item: name, quantity, price, and the remove button while editing.
	 */
	private class CartAdapter extends ArrayAdapter<JCItem> {

		/**
		 * ArrayAdapter uses the given list as its backing store, which showCart clears and
		 * refills.
		 */
		public CartAdapter(Context context, List<JCItem> objects) {
			super(context, R.layout.adapter_view_cart_item, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_view_cart_item, parent, false);
				viewHolder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
				viewHolder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.btn_remove = (Button) convertView.findViewById(R.id.btn_remove);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Final so that the click listener removes this row's item; the listener is set again
			// on each bind because rows are recycled.
			final JCItem item = getItem(position);
			viewHolder.tv_product_name.setText(item.name);
			// The quantity follows the label string directly, with no space added.
			viewHolder.tv_quantity.setText(getStringFromRes(R.string.quantity) + item.qty);
			viewHolder.tv_price.setText(formatPrice(item.price));

			// Visibility is set on every bind, since a recycled row may have been drawn in the
			// other mode.
			viewHolder.btn_remove.setVisibility(isEditing ? View.VISIBLE : View.GONE);
			viewHolder.btn_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeItem(item);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's views in its tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView tv_product_name, tv_quantity, tv_price;
			Button btn_remove;
		}
	}
}
