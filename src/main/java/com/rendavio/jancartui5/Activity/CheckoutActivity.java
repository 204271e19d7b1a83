/*
 * Gives the checkout screens one shared cart manager listener in which every callback is an empty
 * default except two. A refused address shows the server error. A lost connection stops the
 * loading indicator and shows the network message, so subclasses get that handling unless they
 * override it. onStart gives each screen a hook, setupViewOnStart, for loading its data every time
 * the screen becomes visible.
 */
package com.rendavio.jancartui5.Activity;

import com.rendavio.jancartapi.Manager.JCCartManager;
import com.rendavio.jancartapi.Model.JCCart;
import com.rendavio.jancartapi.Model.JCPaymentMethod;
import com.rendavio.jancartapi.Model.JCShippingMethod;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * Base of the checkout screens (addresses, confirm payment). It receives the cart manager's
 * callbacks; each screen overrides the ones it uses, the rest do nothing here.
 */
public class CheckoutActivity extends ActionBarRootActivity implements JCCartManager.JCCartManagerListener {

	/**
	 * The steps ConfirmPaymentActivity goes through, in order.
	 */
	public enum JCCheckoutMethodStep {
		kCheckoutMethodStep_GetShippingMethod, kCheckoutMethodStep_GetPaymentMethod, kCheckoutMethodStep_SetShippingMethod,
		kCheckoutMethodStep_SetPaymentMethod, kCheckoutMethodStep_GetCart, kCheckoutMethodStep_Complete,
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called after super.onStart() so the base activity's start work is done first; onStart
		// also runs when returning from another screen, so the hook runs again each time.
		setupViewOnStart();
	}

	/**
	 * Runs on every onStart, after onCreate has built the views. Screens start their loading here.
	 */
	protected void setupViewOnStart() {

	}

	/*
	 * JCCart response area
	 */
	@Override
	public void didGetCartId(int cartId, Error error) {

	}

	@Override
	public void didGetCartCount(int numberOfItems, Error error) {

	}

	@Override
	public void didGetCart(JCCart cart, Error error) {

	}

	@Override
	public void didAddCart(int cartId, Error error) {

	}

	@Override
	public void didUpdateCart(Error error) {

	}

	@Override
	public void didDeleteCart(Error error) {

	}

	@Override
	public void didMergeCart(Error error) {

	}

	/**
	 * A refused address is reported here with the server's message; the screen goes on only when
	 * error is null.
	 */
	@Override
	public void didSetAddress(Error error) {
		if (error != null) {
			showError(error);
		}
	}

	@Override
	public void willSetAddress(String billingAddress, String shippingAddress) {

	}

	@Override
	public void didGetShippingMethods(ArrayList<JCShippingMethod> arrayForShipMethod, Error error) {

	}

	@Override
	public void didSetShippingMethod(Error error) {

	}

	@Override
	public void didGetPaymentMethods(ArrayList<JCPaymentMethod> arrayForPayMethod, Error error) {

	}

	@Override
	public void didSetPaymentMethod(Error error) {

	}

	@Override
	public void didFailedToConnect(Error error) {
		// Stopped first so a request that never got a reply does not leave the loading indicator
		// showing.
		stopLoading();
		showMsg(R.string.error_network);
	}
}
