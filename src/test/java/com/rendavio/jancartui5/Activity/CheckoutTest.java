/*
 * Runs the cart, points and checkout screens as a chain of real activities against the stub shop
 * server, starting from a launch with saved or absent credentials. Products go into a cart through
 * JCCartManager directly. Each screen's started intent is then taken by next and built into the
 * following activity, so a test walks through the cart, billing login, address forms, payment
 * confirmation and result in order. The helpers idle the main looper and then poll for loading
 * dialogs to close, dialogs to appear by tag, or texts to appear. Checkout state is shared through
 * RendavioApplication.checkoutData, which later screens read.
 */
package com.rendavio.jancartui5.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavio.jancartapi.Manager.JCCartManager;
import com.rendavio.jancartapi.Model.JCBuyRequest;
import com.rendavio.jancartui5.Helper.JCCheckoutHelper;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.ShopServerRule;
import com.siusiustyle.doughnutofficial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;


/** Cart, points and checkout from the app's start against the stub shop server. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	@Rule
	public ShopServerRule shop = new ShopServerRule();
	/**
	 * Holds the cart id reported by the last addToCart. A value of 0 means no reply has arrived
	 * yet, so it is reset before each add.
	 */
	static int added;

	/** (product id, qty) pairs into a new cart, as add to cart does. */
	static void addToCart(int... idQty) throws Exception {
		// idQty holds pairs, so an odd length throws on the last quantity. For example, 301, 2,
		// 304, 1 asks for two of product 301 and one of product 304.
		ArrayList<JCBuyRequest> list = new ArrayList<JCBuyRequest>();
		for (int i = 0; i < idQty.length; i += 2) {
			JCBuyRequest request = new JCBuyRequest();
			request.productId = idQty[i];
			request.qty = idQty[i + 1];
			list.add(request);
		}
		added = 0;
		// An anonymous CheckoutActivity serves only as the callback. Its error argument is
		// ignored, so an add that fails keeps added at 0 and the wait below is never satisfied.
		JCCartManager.getInstance().addCart(list, new CheckoutActivity() {
			public void didAddCart(int cartId, Error error) {
				added = cartId;
			}
		});
		until(new Callable<Boolean>() {
			public Boolean call() {
				return added > 0;
			}
		});
	}

	static void until(Callable<Boolean> done) throws Exception {
		// Idling first runs the work already posted to the main thread; await then polls for the
		// condition.
		shadowOf(Looper.getMainLooper()).idle();
		ShopServerRule.await(done);
	}

	static View find(Object in, int id) {
		// in must be a View or an Activity; anything else throws ClassCastException.
		return in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
	}

	static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	static void shows(final TextView view, final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return view.getText().toString().contains(text);
			}
		});
	}

	static void click(Object in, int id) {
		find(in, id).performClick();
	}

	/**
	 * The arguments alternate between a view id and the text to put into that view.
	 */
	static void type(Object in, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			((TextView) find(in, (Integer) pairs[i])).setText((String) pairs[i + 1]);
		}
	}

	static View dialog(final FragmentActivity a, final String tag) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.getSupportFragmentManager().findFragmentByTag(tag) != null;
			}
		});
		// Returns the fragment's view, so callers search inside the dialog and not the activity.
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/**
	 * The chosen row's position also serves as its id in the click.
	 */
	static void pick(FragmentActivity a, int position) throws Exception {
		((ListView) dialog(a, "SelectPopUpDialog").findViewById(R.id.lv_select)).performItemClick(null, position, position);
	}

	static String msg(FragmentActivity a) throws Exception {
		// Reads the message without dismissing the dialog.
		return text(dialog(a, "msgDialog"), R.id.msg_text_view);
	}

	static void loaded(final FragmentActivity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Screens show a loading dialog while a request runs, so its absence means the
				// latest call has returned.
				return a.getSupportFragmentManager().findFragmentByTag("JCLoadingDialogFragment") == null;
			}
		});
	}

	static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		// Waits for an intent to be queued without taking it, then takes it, checks its target and
		// builds the next screen through its full setup.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static CartActivity cart(String email, String password, int... idQty) throws Exception {
		// Null credentials launch the app as a guest.
		ShopServerRule.saveCredentials(email, password);
		MainFlowActivity main = ShopServerRule.launch();
		addToCart(idQty);
		main.btn_cart.performClick();
		CartActivity cart = next(main, CartActivity.class);
		loaded(cart);
		return cart;
	}

	@Test
	public void cartShowsItemsAndTotalsAndEditRemovesAnItem() throws Exception {
		CartActivity cart = cart("jane@example.com", "doughnut1", 301, 2, 304, 1);
		// The 37.00 total is 2 × 11.00 for product 301 plus 15.00 for product 304. Removing the
		// first row in edit mode leaves the 15.00.
		shows(cart.tv_grand_total, "Grand total: HK$37.00");
		View row = cart.lv_cart.getAdapter().getView(0, null, cart.lv_cart);
		assertEquals("Original Glazed Quantity: 2 HK$11.00", text(row, R.id.tv_product_name) + " " + text(row, R.id.tv_quantity) + " " + text(row, R.id.tv_price));

		cart.btn_editCart.performClick();
		click(cart.lv_cart.getAdapter().getView(0, null, cart.lv_cart), R.id.btn_remove);
		shows(cart.tv_subtotal, "HK$15.00");
	}

	@Test
	public void pointsAreSpentOnTheCartUpToTheBalanceAlsoAfterARotation() throws Exception {
		// A second cart screen is built from the same intent, opens the points dialog, and is then
		// recreated as on a rotation; the restored dialog must still work.
		ActivityController<CartActivity> turned = Robolectric.buildActivity(CartActivity.class, cart("jane@example.com", "doughnut1", 301, 2).getIntent()).setup();
		loaded(turned.get());
		turned.get().btn_use_point.performClick();
		dialog(turned.get(), "pointDialog");
		CartActivity cart = turned.recreate().get();
		loaded(cart);
		View points = dialog(cart, "pointDialog");
		// The balance is 250, so asking for 251 points is refused. Using 20 points takes HK$10.00
		// off the 22.00 cart, which leaves 12.00.
		assertEquals("250", text(points, R.id.tv_point));
		type(points, R.id.ed_point, "251");
		click(points, R.id.btn_use);
		assertEquals(cart.getString(R.string.point_not_enough), msg(cart));
		type(points, R.id.ed_point, "20");
		click(points, R.id.btn_use);
		shows(cart.tv_grand_total, "HK$12.00");
		assertEquals("Points discount: HK$10.00", cart.tv_discount.getText().toString());
	}

	@Test
	public void customerChecksOutWithTheDefaultAddressAndThePlacedOrderEndsTheCart() throws Exception {
		CartActivity cart = cart("jane@example.com", "doughnut1", 301, 2);
		cart.btn_checkout.performClick();
		// Checkout stores the signed-in customer's id in the shared checkout data before the
		// billing screen opens.
		assertEquals(1, RendavioApplication.checkoutData.customerId);
		ShippingInfoActivity bill = next(cart, ShippingInfoActivity.class);
		loaded(bill);
		// The billing form is filled from the customer's default address.
		assertEquals("Jane Hong Kong Yau Tsim Mong 12 Nathan Road, Flat 3A", text(bill, R.id.ed_firstname) + " "
				+ text(bill, R.id.tv_country) + " " + text(bill, R.id.ed_district) + " " + text(bill, R.id.ed_address));
		// The first points request fails, yet 5 earned points must still appear.
		shop.failNext("GET .*/points/earned", 1);
		click(bill, R.id.btn_next_step);

		ConfirmPaymentActivity confirm = next(bill, ConfirmPaymentActivity.class);
		// The chosen district's region code travels to the payment screen in the intent.
		assertEquals("YTM", confirm.getIntent().getStringExtra("regionCode"));
		shows(confirm.tv_points_earned, "5");
		loaded(confirm);
		// The first delivery option, at index 0, is preselected, and the total is 52.00.
		assertEquals("52.00 Dry goods delivery 0", confirm.tv_total_amount.getText() + " " + confirm.tv_dry_type.getText() + " " + confirm.adapter.selected);
		confirm.btn_dry_fee_description.performClick();
		assertEquals("Shipping fee", text(dialog(confirm, "DescriptionDialog"), R.id.tv_title));
		confirm.btn_bottom.performClick();

		// The result intent is kept before next takes it, so the result screen can be built a
		// second time; that second screen shows the failed-order message.
		Intent result = shadowOf(confirm).peekNextStartedActivity();
		PaymentResultActivity done = next(confirm, PaymentResultActivity.class);
		shows(done.tv_order_number, "Order number: 100000003");
		assertEquals("Total: HK$52.00", done.tv_order_total.getText().toString());
		done = Robolectric.buildActivity(PaymentResultActivity.class, result).setup().get();
		shows(done.tv_result, done.getString(R.string.checkout_order_failed));

		// After the order is placed, a new cart screen finds the cart empty and disables checkout.
		cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		loaded(cart);
		assertEquals(View.VISIBLE, cart.tv_cart_empty.getVisibility());
		assertFalse(cart.btn_checkout.isEnabled());
	}

	@Test
	public void guestGivesAnEmailThenBillingAndShippingAddressesPickedFromTheLists() throws Exception {
		CartActivity cart = cart(null, null, 303, 1);
		// A guest has no points, so the points button is hidden.
		assertEquals(View.GONE, cart.btn_use_point.getVisibility());
		cart.btn_checkout.performClick();
		BillLoginActivity login = next(cart, BillLoginActivity.class);
		// An empty email and password are refused with the fill-in-all message. Once they are
		// given, the password is kept in the checkout data.
		login.btn_next_step.performClick();
		assertEquals(login.getString(R.string.input_all_info), msg(login));
		type(login, R.id.ed_email, "jane@example.com", R.id.ed_password, "secret1");
		login.btn_next_step.performClick();
		assertEquals("secret1", RendavioApplication.checkoutData.password);

		// Country index 2 is marked as shippable in the stub data. Countries are picked by index:
		// 0 is Hong Kong, 1 is Macau and 2 is Taiwan.
		shop.data().getJSONArray("countries").getJSONObject(2).put("ship", true);
		ShippingInfoActivity bill = next(login, ShippingInfoActivity.class);
		loaded(bill);
		// A guest has no address book, so its button is hidden.
		assertEquals(View.GONE, bill.btn_address_book.getVisibility());
		// Taiwan has no regions: its city is typed, and picking it again clears the city.
		click(bill, R.id.lo_country);
		pick(bill, 2);
		loaded(bill);
		type(bill, R.id.ed_city, "Taipei");
		click(bill, R.id.lo_country);
		pick(bill, 2);
		assertEquals("", text(bill, R.id.ed_city));
		// For a country without regions, the city field stays editable for typing.
		assertTrue(((EditText) find(bill, R.id.ed_city)).getInputType() != InputType.TYPE_NULL);
		// Macau's regions fail to load after Hong Kong's: the screen stays and still checks the form.
		click(bill, R.id.lo_country);
		pick(bill, 0);
		loaded(bill);
		shop.failNext("GET .*/regions", 1);
		click(bill, R.id.lo_country);
		pick(bill, 1);
		loaded(bill);
		click(bill, R.id.btn_next_step);
		// With Macau's regions missing and the form empty, the next step is refused.
		assertEquals(bill.getString(R.string.input_all_info), msg(bill));
		click(bill, R.id.lo_country);
		pick(bill, 1);
		loaded(bill);
		// Focusing the city field opens the region picker once the regions have loaded; row 1 is
		// Taipa.
		bill.onFocusChange(bill.findViewById(R.id.ed_city), true);
		pick(bill, 1);
		assertEquals("Taipa", text(bill, R.id.ed_city));
		type(bill, R.id.ed_firstname, "Amy", R.id.ed_lastname, "Chan", R.id.ed_address, "1 Rua Central", R.id.ed_postal_code, "999078");
		click(bill, R.id.btn_next_step);
		// Without a contact number, the form is still refused.
		assertEquals(bill.getString(R.string.input_all_info), msg(bill));
		type(bill, R.id.ed_contact, "66123456");
		// Toggling the address choice sends the customer to a second form for the shipping
		// address.
		click(bill, R.id.lo_toggle_address);
		click(bill, R.id.btn_next_step);

		ShippingInfoActivity ship = next(bill, ShippingInfoActivity.class);
		loaded(ship);
		click(ship, R.id.lo_country);
		pick(ship, 0);
		loaded(ship);
		ship.onFocusChange(ship.findViewById(R.id.ed_district), true);
		// Row 17 of Hong Kong's districts is Islands, with region code IS.
		pick(ship, 17);
		assertEquals("Hong Kong Islands", text(ship, R.id.ed_city) + " " + text(ship, R.id.ed_district));
		type(ship, R.id.ed_firstname, "Amy", R.id.ed_lastname, "Chan", R.id.ed_address, "2 Pier Road", R.id.ed_contact, "66123456");
		click(ship, R.id.btn_next_step);
		// The server refuses a guest email that already has an account. Changing the email in the
		// checkout data lets the same step go on.
		assertEquals("There is already an account with this email address. Please sign in.", msg(ship));
		RendavioApplication.checkoutData.email = "amy@example.com";
		click(ship, R.id.btn_next_step);
		ConfirmPaymentActivity confirm = next(ship, ConfirmPaymentActivity.class);
		assertEquals("IS", confirm.getIntent().getStringExtra("regionCode"));
		shows(confirm.tv_total_amount, "61.00");
		confirm.btn_bottom.performClick();
		shows(next(confirm, PaymentResultActivity.class).tv_order_number, "100000003");
	}

	@Test
	public void newAddressIsSavedToTheBookOnYesAndPickedFromIt() throws Exception {
		CartActivity cart = cart("vip@example.com", "glazed22", 306, 1);
		cart.btn_checkout.performClick();
		ShippingInfoActivity bill = next(cart, ShippingInfoActivity.class);
		loaded(bill);
		// The signed-in customer's last name is prefilled from the account.
		assertEquals("Ip", text(bill, R.id.ed_lastname));
		click(bill, R.id.lo_country);
		pick(bill, 0);
		loaded(bill);
		bill.onFocusChange(bill.findViewById(R.id.ed_district), true);
		// District row 1 is Wan Chai, whose region code is WC.
		pick(bill, 1);
		type(bill, R.id.ed_address, "7 Hennessy Road", R.id.ed_contact, "98765432");
		// The first save to the address book fails with the invalid-input message. After the
		// address is changed, it is saved and checkout goes on.
		shop.failNext("POST .*/addresses", 1);
		click(bill, R.id.btn_next_step);
		click(dialog(bill, "saveAddressDialog"), R.id.btn_use);
		assertEquals(bill.getString(R.string.error_invalid_input), msg(bill));
		type(bill, R.id.ed_address, "8 Hennessy Road");
		click(bill, R.id.btn_next_step);
		click(dialog(bill, "saveAddressDialog"), R.id.btn_use);
		assertEquals("WC", next(bill, ConfirmPaymentActivity.class).getIntent().getStringExtra("regionCode"));

		// A new billing screen starts from the saved Wan Chai address. After the first name is
		// cleared, picking the first address-book entry fills the form again.
		bill = Robolectric.buildActivity(ShippingInfoActivity.class).setup().get();
		loaded(bill);
		assertEquals("Wan Chai", text(bill, R.id.ed_district));
		type(bill, R.id.ed_firstname, "");
		bill.btn_address_book.performClick();
		((ListView) dialog(bill, "addressDialog").findViewById(R.id.lv_address)).performItemClick(null, 0, 0);
		loaded(bill);
		assertEquals("Victor 8 Hennessy Road", text(bill, R.id.ed_firstname) + " " + text(bill, R.id.ed_address));

		// A failed address-book load shows the server's message and still closes the loading
		// dialog.
		shop.failNext("GET .*/addresses", 1);
		bill = Robolectric.buildActivity(ShippingInfoActivity.class).setup().get();
		assertEquals("Service unavailable.", msg(bill));
		loaded(bill);
	}

	@Test
	public void confirmPaymentRetriesAFailedCallThreeTimes() throws Exception {
		ShopServerRule.launch();
		addToCart(301, 2);
		// A fresh checkout data holding only the cart id opens the payment screen directly for
		// region YTM.
		RendavioApplication.checkoutData = new JCCheckoutHelper.JCCheckoutData();
		RendavioApplication.checkoutData.cartId = added;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPaymentActivity.class).putExtra("regionCode", "YTM");
		// Three failed shipping-method loads are retried and the total still arrives; four
		// failures exhaust the retries and show the network error.
		shop.failNext("GET .*/shipping-methods", 3);
		ConfirmPaymentActivity confirm = Robolectric.buildActivity(ConfirmPaymentActivity.class, intent).setup().get();
		shows(confirm.tv_total_amount, "54.00");
		// A failed choice of shipping is sent again, so its fee is in the total.
		addToCart(301, 2);
		RendavioApplication.checkoutData = new JCCheckoutHelper.JCCheckoutData();
		RendavioApplication.checkoutData.cartId = added;
		shop.failNext("PUT .*/shipping-method", 1);
		confirm = Robolectric.buildActivity(ConfirmPaymentActivity.class, intent).setup().get();
		shows(confirm.tv_total_amount, "54.00");
		shop.failNext("GET .*/shipping-methods", 4);
		confirm = Robolectric.buildActivity(ConfirmPaymentActivity.class, intent).setup().get();
		assertEquals(confirm.getString(R.string.error_network), msg(confirm));
	}
}
