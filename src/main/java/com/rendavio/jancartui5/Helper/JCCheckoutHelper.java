/*
 * Holds JCCheckoutData, a plain set of public fields that the checkout screens fill step by step:
 * who is paying, which cart, and the billing and shipping addresses.
 */
package com.rendavio.jancartui5.Helper;

import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCCart;

/**
 * Holds what the checkout screens pass along from one step to the next.
 */
public class JCCheckoutHelper {

	public static class JCCheckoutData {
		/**
		 * 0 or less for a guest checkout.
		 */
		public int customerId;
		public int cartId;
		public String email;
		public String password;
		public JCAddress billingAddress;
		public JCAddress shippingAddress;
		/**
		 * True when the billing address is also the shipping address.
		 */
		public boolean linkedAddress;
		public JCCart cart;
	}
}
