/*
 * Drives the account screens through the real activities, with Robolectric, against the
 * ShopServerRule stub server. Helpers open the mine screen, signed in or not, and follow the
 * started intent to the next activity. They type into fields by id name, wait on list counts, text
 * or sign-in state, and read and close the message dialog. Each test then follows one flow:
 * sign-in persistence, sign-in errors, registering, profile editing, order paging and details, the
 * wishlist and credit redemption. Server replies arrive asynchronously, so every check on their
 * effect goes through await.
 */
package com.rendavio.jancartui5.Activity;

import static com.rendavio.jancartui5.ShopServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCWishlistManager;
import com.rendavio.jancartapi.Model.JCBuyRequest;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartui5.Activity.ActionBarRootActivity.JCFragmentType;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.ShopServerRule;
import com.siusiustyle.doughnutofficial.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The mine screens, from the action bar's mine button, against the stub shop server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	static MineActivity mine(boolean signedIn) throws Exception {
		// Credentials are saved before launch so that starting the app signs in from them.
		if (signedIn) ShopServerRule.saveCredentials("jane@example.com", "doughnut1");
		MainFlowActivity main = ShopServerRule.launch();
		main.btn_mine.performClick();
		return open(main, MineActivity.class);
	}

	/**
	 * Asserts that the last started intent targets the expected class, then builds that activity
	 * from the intent and runs it through setup so its views exist.
	 */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Signed in at start, the menu's row tapped and its screen opened. */
	static <T extends Activity> T row(int id, Class<T> type) throws Exception {
		MineActivity mine = mine(true);
		view(mine, id).performClick();
		return open(mine, type);
	}

	static View view(ActionBarRootActivity activity, int id) {
		// Runs pending fragment transactions first, because a click may have queued a fragment
		// swap whose view does not exist yet.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getFragment().getView().findViewById(id);
	}

	/**
	 * Arguments alternate between a view id's resource name and the text to type into it. An odd
	 * count runs past the array's end.
	 */
	static void type(ActionBarRootActivity activity, String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) view(activity, activity.getResources().getIdentifier(idsAndTexts[i], "id", activity.getPackageName()))).setText(idsAndTexts[i + 1]);
		}
	}

	static void count(final ListView list, final int rows) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Passes only once the adapter is set, since the list has no adapter until the
				// first reply arrives.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void shows(final TextView view, final String expected) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(view).equals(expected);
			}
		});
	}

	/** Waits for the message dialog, closes it and gives its text. */
	static String msg(ActionBarRootActivity activity) throws Exception {
		final FragmentManager fm = activity.getSupportFragmentManager();
		await(new Callable<Boolean>() {
			public Boolean call() {
				fm.executePendingTransactions();
				return fm.findFragmentByTag("msgDialog") != null;
			}
		});
		// The dialog is dismissed and the transaction flushed, so the next msg call waits for a
		// new dialog instead of finding this one.
		DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("msgDialog");
		String message = text(dialog.getView().findViewById(R.id.msg_text_view));
		dialog.dismissAllowingStateLoss();
		fm.executePendingTransactions();
		return message;
	}

	static void signedIn(final MineActivity mine, final boolean in) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				mine.getSupportFragmentManager().executePendingTransactions();
				// All three must agree: the flag, the customer object and the fragment shown. A
				// check on any one alone could pass while the screen has not switched yet.
				return RendavioApplication.isLogined == in && (RendavioApplication.customer != null) == in
						&& mine.getFragmentType() == (in ? JCFragmentType.kFragmentType_Mine_menu : JCFragmentType.kFragmentType_Mine_log_in);
			}
		});
	}

	@Test
	public void signInIsKeptForTheNextStartAndSignOutForgetsIt() throws Exception {
		MineActivity mine = mine(false);
		signedIn(mine, false);
		type(mine, "ed_email", "jane@example.com", "ed_password", "doughnut1");
		view(mine, R.id.btn_login).performClick();
		signedIn(mine, true);
		assertEquals("Baker", RendavioApplication.customer.lastName);

		// Clearing the in-memory sign-in and launching again shows the sign-in being restored from
		// what was kept, back to customer 1.
		RendavioApplication.isLogined = false;
		JCAuthorizationManager.getInstance().logout();
		ShopServerRule.launch();
		assertTrue(RendavioApplication.isLogined);
		assertEquals(1, JCAuthorizationManager.getInstance().getOAuth().customerId);

		// Signing out clears the OAuth data, and the next launch stays signed out.
		view(mine, R.id.btn_sign_out).performClick();
		signedIn(mine, false);
		assertNull(JCAuthorizationManager.getInstance().getOAuth());
		ShopServerRule.launch();
		assertFalse(RendavioApplication.isLogined);
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldShowsWhy() throws Exception {
		MineActivity mine = mine(false);
		type(mine, "ed_email", "jane@example.com", "ed_password", "wrong");
		view(mine, R.id.btn_login).performClick();
		// The server's refusal text is shown as given; an empty password shows the input_all_info
		// text instead.
		assertEquals("Invalid login or password.", msg(mine));
		type(mine, "ed_password", "");
		view(mine, R.id.btn_login).performClick();
		assertEquals(mine.getString(R.string.input_all_info), msg(mine));
		assertFalse(RendavioApplication.isLogined);
	}

	@Test
	public void registerOpensAnAccountAndSignsIn() throws Exception {
		MineActivity mine = mine(false);
		view(mine, R.id.btn_register).performClick();
		view(mine, R.id.ed_firstname);
		// Back from the register form returns to the sign-in form without finishing the activity.
		mine.onBackPressed();
		view(mine, R.id.btn_login);
		assertFalse(mine.isFinishing());
		view(mine, R.id.btn_register).performClick();
		type(mine, "ed_firstname", "Tom", "ed_lastname", "Lee", "ed_email", "jane@example.com", "ed_password", "pw");
		view(mine, R.id.btn_register).performClick();
		// An email already registered is refused with the server's message; a new address then
		// signs in as customer 3.
		assertEquals("There is already an account with this email address.", msg(mine));
		type(mine, "ed_email", "tom@example.com");
		view(mine, R.id.btn_register).performClick();
		signedIn(mine, true);
		assertEquals("Tom", RendavioApplication.customer.firstName);
		assertEquals(3, JCAuthorizationManager.getInstance().getOAuth().customerId);
	}

	@Test
	public void myInfoShowsTheCustomerAndTheEditButtonSavesNewNames() throws Exception {
		MyInfoActivity info = row(R.id.lo_my_info, MyInfoActivity.class);
		shows(info.ed_firstname, "Jane");
		assertEquals("jane@example.com", text(info.tv_email));
		// Fields stay disabled until the edit button is pressed. A second press saves the change
		// and disables them again.
		assertFalse(info.ed_firstname.isEnabled());
		info.btn_editCart.performClick();
		info.ed_firstname.setText("Janet");
		info.btn_editCart.performClick();
		assertEquals(info.getString(R.string.success_process), msg(info));
		assertFalse(info.ed_firstname.isEnabled());
		assertEquals("Janet", RendavioApplication.customer.firstName);
		// A freshly built screen shows the new name, so the change outlived the screen that made
		// it.
		shows(Robolectric.buildActivity(MyInfoActivity.class).setup().get().ed_firstname, "Janet");
	}

	static Object field(Object owner, String name) throws Exception {
		// Reads a private field by reflection to reach the stub server's stored orders.
		return ReflectionHelpers.getField(owner, name);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ordersPageInAndATapShowsTheGroupedItemsTotalsAndSubtotalCheck() throws Exception {
		// Ten copies of the first stored order are appended, so the server holds 12 orders in
		// total.
		List<JSONObject> all = (List<JSONObject>) field(field(shop.server, "carts"), "orders");
		for (int i = 0; i < 10; i++) {
			all.add(new JSONObject(all.get(0).toString()));
		}
		final MyOrderActivity orders = row(R.id.lo_my_order, MyOrderActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return orders.orders.size() >= 10;
			}
		});
		// Asking the adapter for row 7's view is what triggers loading the next page; the list
		// then reaches all 12 rows.
		orders.adapter.getView(7, null, orders.lv_order);
		count(orders.lv_order, 12);
		assertEquals("100000002", orders.adapter.getItem(10).incrementId);
		orders.lv_order.performItemClick(null, 10, 0);
		OrderDetailActivity detail = open(orders, OrderDetailActivity.class);
		String rows = "";
		for (int i = 0; i < detail.lo_order_items.getChildCount(); i++) {
			View row = detail.lo_order_items.getChildAt(i);
			rows += row.getPaddingLeft() + text(row.findViewById(R.id.tv_product_name)) + text(row.findViewById(R.id.tv_qty)) + text(row.findViewById(R.id.tv_price)) + "|";
		}
		// Each row starts with its left padding: 0 for a parent, 40 for a child. Child rows show
		// no price.
		assertEquals("0Ferment Gift SetQuantity: 1HKD84.00|40KombuchaQuantity: 1|40SourdoughQuantity: 2|0Mochi Box of 6Quantity: 1HKD56.00|", rows);
		// Worked totals: subtotal 84 + 56 = 140, and grand total 140 + 60 − 10 = 190.
		assertEquals("Subtotal: HKD140.00Shipping: HKD60.00Discount: HKD10.00Grand total: HKD190.00", text(detail.tv_subtotal)
				+ text(detail.tv_shipping_amount) + text(detail.tv_discount) + text(detail.tv_grand_total));
		assertEquals(View.GONE, detail.tv_subtotal_mismatch.getVisibility());

		// order is static, so the changed subtotal is picked up by a newly built detail screen,
		// which then shows the mismatch.
		OrderDetailActivity.order.subTotal = 139.99;
		detail = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
		assertEquals(View.VISIBLE, detail.tv_subtotal_mismatch.getVisibility());

		orders.lv_order.performItemClick(null, 11, 0);
		detail = open(orders, OrderDetailActivity.class);
		View six = detail.lo_order_items.getChildAt(0);
		assertEquals("Original GlazedQuantity: 6HKD66.00", text(six.findViewById(R.id.tv_product_name)) + text(six.findViewById(R.id.tv_qty)) + text(six.findViewById(R.id.tv_price)));
		assertEquals(View.GONE, detail.tv_subtotal_mismatch.getVisibility());
	}

	static void wish(int productId) throws Exception {
		JCBuyRequest request = new JCBuyRequest();
		request.productId = productId;
		request.qty = 2;
		// The null listener means only the request's delivery is awaited, not any callback.
		final Request<?> sent = JCWishlistManager.getInstance().addWishlist(request, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return sent.hasHadResponseDelivered();
			}
		});
	}

	static View tap(WishlistActivity wishlist, int position, int id) {
		// Builds the row through the adapter, taps one of its buttons and returns the row so that
		// its texts can be read.
		View row = wishlist.adapter.getView(position, null, wishlist.lv_wishlist);
		row.findViewById(id).performClick();
		return row;
	}

	@Test
	public void wishlistMovesAnItemToTheCartDeletesOneAndKeepsTheCount() throws Exception {
		MineActivity mine = mine(true);
		wish(301);
		wish(305);
		view(mine, R.id.lo_wishlist).performClick();
		WishlistActivity wishlist = open(mine, WishlistActivity.class);
		count(wishlist.lv_wishlist, 2);
		assertEquals("2", text(wishlist.tv_total));
		tap(wishlist, 1, R.id.btn_add_cart);
		// Product 305 is refused by the server, and the row stays listed.
		assertEquals("The product is not available.", msg(wishlist));
		JCCustomer jane = RendavioApplication.customer;
		RendavioApplication.customer = null;
		// With no customer the row shows HKD12.00; signed in, the same product shows HKD11.00.
		assertEquals("HKD12.00", text(wishlist.adapter.getView(0, null, wishlist.lv_wishlist).findViewById(R.id.tv_price)));
		RendavioApplication.customer = jane;
		View first = tap(wishlist, 0, R.id.btn_add_cart);
		assertEquals("Original Glazed", text(first.findViewById(R.id.tv_product_name)));
		assertEquals("HKD11.00", text(first.findViewById(R.id.tv_price)));
		count(wishlist.lv_wishlist, 1);
		assertEquals("1", text(wishlist.tv_total));
		// Reads the server's cart 1 directly, confirming that product 301 arrived there.
		String cart = new Scanner(new URL(shop.server.domain() + "/api/rest/carts/1").openStream()).useDelimiter("\\A").next();
		assertTrue(cart, cart.contains("\"product_id\":301"));
		tap(wishlist, 0, R.id.imgbtn_del);
		count(wishlist.lv_wishlist, 0);
		assertEquals("0", text(wishlist.tv_total));
		// A new screen also shows 0 rows, so the delete reached the server.
		count(Robolectric.buildActivity(WishlistActivity.class).setup().get().lv_wishlist, 0);

		wish(303);
		wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
		count(wishlist.lv_wishlist, 1);
		shop.server.stop();
		tap(wishlist, 0, R.id.btn_add_cart);
		assertEquals(wishlist.getString(R.string.error_network), msg(wishlist));
		// After a network failure the error is shown, and the loading dialog is not left open.
		assertNull(wishlist.getSupportFragmentManager().findFragmentByTag("JCLoadingDialogFragment"));
	}

	static MyCreditActivity credit() throws Exception {
		MyCreditActivity credit = row(R.id.lo_my_credit, MyCreditActivity.class);
		// Waits for all 6 credit rows and the points line, because they come from separate
		// replies.
		count(credit.lv_credit, 6);
		shows(credit.tv_point, "Points: 250");
		return credit;
	}

	@Test
	public void myCreditShowsPointsTierAndCreditsCopiesACodeAndOpensTheStorePage() throws Exception {
		MyCreditActivity credit = credit();
		assertEquals(credit.getString(R.string.my_credit), text(credit.mTitleTextView));
		shows(credit.tv_tier, "Tier: Member");
		assertEquals("Expiry date: 2017-12-31", text(credit.tv_expiry_date));
		credit.lv_credit.performItemClick(null, 1, 0);
		// Tapping row 1 copies that row's code to the clipboard and confirms it with a toast.
		assertEquals("CR1-0001", ((ClipboardManager) credit.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals(credit.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
		credit.btn_find_our_store.performClick();
		assertEquals(credit.getString(R.string.my_credit), text(open(credit, WebviewActivity.class).mTitleTextView));
	}

	static void redeem(MyCreditActivity credit, int position) {
		credit.lv_credit.performItemClick(null, position, 0);
		// Flushes the transaction that shows the dialog, so that its use button exists before the
		// click.
		credit.getSupportFragmentManager().executePendingTransactions();
		credit.dialog.getView().findViewById(R.id.btn_use).performClick();
	}

	@Test
	public void redeemingSpendsPointsAndIsRefusedWithoutEnoughOrByTheServer() throws Exception {
		MyCreditActivity credit = credit();
		// Only the next redeem POST fails. The error is shown, the loading dialog is closed, and
		// the retry succeeds.
		shop.failNext("POST .*/credits/redeem", 1);
		redeem(credit, 3);
		assertEquals("Service unavailable.", msg(credit));
		assertNull(credit.getSupportFragmentManager().findFragmentByTag("JCLoadingDialogFragment"));
		redeem(credit, 3);
		assertEquals(credit.getString(R.string.redeem_success), msg(credit));
		count(credit.lv_credit, 7);
		assertEquals("CR1-0002", credit.list.get(1).code);
		// The new credit appears at index 1, and points drop from 250 to 150, so this redemption
		// cost 100.
		shows(credit.tv_point, "Points: 150");
		redeem(credit, 5);
		// Row 5 is refused for lack of points, and the list keeps its 7 rows.
		assertEquals(credit.getString(R.string.not_enough_point), msg(credit));
		assertEquals(7, credit.list.size());
	}
}
