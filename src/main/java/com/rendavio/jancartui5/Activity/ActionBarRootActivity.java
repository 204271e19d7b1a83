/*
 * Provides a base activity that builds a custom action bar, routes its button taps, and offers
 * shared helpers for fragments, a loading spinner, message dialogs and a sliding alert banner. A
 * subclass calls setupActionBar, which inflates the bar, wires each button to onClick and then
 * picks a per-screen layout by testing the runtime class of currentActivity. The lifecycle
 * callbacks keep the active flag true from onStart until onPause, and the dialog and banner
 * helpers show nothing while it is false. The button hooks backButtonAction, closeButtonAction,
 * editButtonAction and addressButtonAction are protected, so a subclass can replace what those
 * buttons do.
 */
package com.rendavio.jancartui5.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavio.jancartui5.Fragment.Dialog.JCLoadingDialogFragment;
import com.rendavio.jancartui5.Fragment.Dialog.MsgAlertDialog;
import com.rendavio.jancartui5.Fragment.MineLoginFragment;
import com.rendavio.jancartui5.Fragment.MineMenuFragment;
import com.rendavio.jancartui5.Fragment.MineRegisterFragment;
import com.rendavio.jancartui5.TextView.DINTextView;
import com.siusiustyle.doughnutofficial.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionBarRootActivity extends ActionBarActivity implements
		View.OnClickListener {
	public static final String KEYWORD = "keyword";
	public static final String NEWS_MODE = "newsmode";
	public static final String READ_MODE = "readmode";
	public static final String COUNTDOWN_MODE = "countdownmode";
	public static final String PRODUCT_ID = "productid";
	public static final String CATEGORY_ID = "categoryid";
	public static final String CATEGORY_NAME = "categoryname";
	public static final String CATEGORY_COUNT = "categorycount";

	public enum JCRefreshType {
		kRefreshType_None, kRefreshType_Reload, kRefreshType_GetMore, kRefreshType_NoMore,
	}

	public enum JCApplicationSetupStep {
		kApplicationSetupStep_Start, kApplicationSetupStep_SignIn, kApplicationSetupStep_GetCurrency,
		kApplicationSetupStep_GetStore, kApplicationSetupStep_Complete,
	}

	/**
	 * Names the mine-section fragments that getFragmentType can recognize in menu_container.
	 */
	public enum JCFragmentType {
		kFragmentType_Unknown, kFragmentType_Mine_menu, kFragmentType_Mine_register, kFragmentType_Mine_log_in,
	}

	public enum JCFragmentTransitionType {
		kFragmentTransitionType_Unknown, kFragmentTransitionType_ToTop, kFragmentTransitionType_LeftToCenter, kFragmentTransitionType_RightToCenter,
	}

	/**
	 * Activity whose class selects the action-bar layout and which is the source of the Intents
	 * built in onClick; nothing in this class assigns it.
	 */
	Activity currentActivity;
	private JCLoadingDialogFragment loadingDialogFragment;
	protected LinearLayout alertView;
	/**
	 * Milliseconds the alert banner stays up after its show animation ends, before dismissAlert
	 * runs.
	 */
	private final int ALERT_DURATION = 3000;
	public DINTextView mTitleTextView;
	ImageButton icon;
	ViewGroup btn_mine;
	ViewGroup btn_cart;
	ViewGroup btn_back;
	ViewGroup btn_close;
	ViewGroup btn_editCart;
	ViewGroup btn_address_book;
	/**
	 * Set on every tap in onClick and cleared in onPause, so it stays true from a tap until the
	 * activity leaves the foreground.
	 */
	boolean buttonLock = false;
	private MsgAlertDialog msgDialog;
	Resources resources;
	/**
	 * True from onStart or onResume until onPause or onStop; showMsg and showAlert check it so no
	 * dialog or banner is attached while the activity is paused or stopped.
	 */
	protected boolean active = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		active = true;
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		active = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		active = false;
		buttonLock = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		active = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Looks up Resources once and reuses the cached instance for later string lookups.
	 */
	protected String getStringFromRes(int res) {
		if (resources == null) {
			resources = getResources();
		}
		return resources.getString(res);
	}

	protected void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// The home icon and default title are turned off above so that only this inflated layout
		// fills the bar.
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.view_actionbar_layout, null);
		mTitleTextView = (DINTextView) mCustomView
				.findViewById(R.id.actionbar_title);

		mTitleTextView.setText("");
		icon = (ImageButton) mCustomView.findViewById(R.id.actionbar_icon);
		icon.setOnClickListener(this);
		btn_mine = (ViewGroup) mCustomView.findViewById(R.id.mine);
		btn_mine.setOnClickListener(this);
		btn_cart = (ViewGroup) mCustomView.findViewById(R.id.cart);
		btn_cart.setOnClickListener(this);
		btn_back = (ViewGroup) mCustomView.findViewById(R.id.back);
		btn_back.setOnClickListener(this);
		btn_close = (ViewGroup) mCustomView.findViewById(R.id.close);
		btn_close.setOnClickListener(this);
		btn_editCart = (ViewGroup) mCustomView.findViewById(R.id.edit);
		btn_editCart.setOnClickListener(this);
		btn_address_book = (ViewGroup) mCustomView
				.findViewById(R.id.address_book);
		btn_address_book.setOnClickListener(this);

		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		// Every button field is found before this chain because each per-screen helper starts with
		// hideAllButton, which touches all seven views. When currentActivity is null or of an
		// unlisted class, no branch matches and the buttons keep the visibility from the inflated
		// layout.
		if (currentActivity instanceof MainFlowActivity) {
			setupActionBarForMain();
		} else if (currentActivity instanceof MineActivity) {
			setupActionBarForMine();
		} else if (currentActivity instanceof CartActivity) {
			setupActionBarForCart();
		} else if (currentActivity instanceof ProductListViewActivity
				|| currentActivity instanceof ProductDetailActivity) {
			setupActionBarForProduct();
		} else if (currentActivity instanceof ShippingInfoActivity) {
			setupActionBarForAddress();
		} else if (currentActivity instanceof ConfirmPaymentActivity
				|| currentActivity instanceof BillLoginActivity) {
			setupActionBarForBill();
		} else if (currentActivity instanceof NewsDetailActivity) {
			setupActionBarForNews();
		} else if (currentActivity instanceof WishlistActivity) {
			setupActionBarForFav();
		} else if (currentActivity instanceof PaymentResultActivity) {
			setupActionBarForPaymentResult();
		} else if (currentActivity instanceof MyInfoActivity) {
			setupActionBarForMyInfo();
		} else if (currentActivity instanceof MyOrderActivity) {
			setupActionBarForMyOrder();
		} else if (currentActivity instanceof OrderDetailActivity) {
			setupActionBarForOrderDetail();
		} else if (currentActivity instanceof WebviewActivity
				|| currentActivity instanceof MyCreditActivity) {
			setupActionBarForWebview();
		}
	}

	protected void setupActionBarForWebview() {
		hideAllButton();
		btn_back.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForOrderDetail() {
		mTitleTextView.setText(getStringFromRes(R.string.tv_order_detail));
		hideAllButton();
		btn_back.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForAddress() {
		mTitleTextView.setText(getStringFromRes(R.string.checkout));
		hideAllButton();
		btn_address_book.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForMyInfo() {
		mTitleTextView.setText(getStringFromRes(R.string.my_info));
		hideAllButton();
		btn_back.setVisibility(View.VISIBLE);
		btn_editCart.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForMyOrder() {
		mTitleTextView.setText(getStringFromRes(R.string.my_order));
		hideAllButton();
		btn_back.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForPaymentResult() {
		hideAllButton();
	}

	protected void setupActionBarForNews() {
		hideAllButton();
		btn_back.setVisibility(View.VISIBLE);
		btn_cart.setVisibility(View.VISIBLE);
	}

	/**
	 * For example, the main screen ends with mine, cart and the icon visible, and back, close,
	 * edit and address book gone.
	 */
	protected void setupActionBarForMain() {
		hideAllButton();
		btn_mine.setVisibility(View.VISIBLE);
		btn_cart.setVisibility(View.VISIBLE);
		icon.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForProduct() {
		hideAllButton();
		btn_back.setVisibility(View.VISIBLE);
		btn_cart.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForCart() {
		mTitleTextView.setText(getStringFromRes(R.string.cart));
		hideAllButton();
		btn_close.setVisibility(View.VISIBLE);
		btn_editCart.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForMine() {
		mTitleTextView.setText(getStringFromRes(R.string.mine));
		hideAllButton();
		btn_close.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForBill() {
		mTitleTextView.setText(getStringFromRes(R.string.checkout));
		hideAllButton();
		btn_back.setVisibility(View.VISIBLE);
	}

	protected void setupActionBarForFav() {
		mTitleTextView.setText(getStringFromRes(R.string.favorite));
		hideAllButton();
		btn_back.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the six button groups and the icon; each per-screen helper calls it first so only the
	 * views it then shows stay visible. It needs setupActionBar to have run, otherwise the fields
	 * are null and a NullPointerException follows.
	 */
	protected void hideAllButton() {
		btn_mine.setVisibility(View.GONE);
		btn_cart.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
		btn_close.setVisibility(View.GONE);
		btn_editCart.setVisibility(View.GONE);
		btn_address_book.setVisibility(View.GONE);
		icon.setVisibility(View.GONE);
	}

	protected Fragment getFragment() {
		// Returns whatever fragment currently sits in menu_container, or null when it is empty;
		// getFragmentType and pushToStack both work on this container.
		return getSupportFragmentManager().findFragmentById(R.id.menu_container);
	}

	protected void setActionBarTitle(String title) {
		// A missing piece along the chain (the support action bar, its custom view or the title
		// view) raises a NullPointerException that is swallowed, making the call a no-op.
		try {
			TextView textView = (TextView) getSupportActionBar()
					.getCustomView().findViewById(R.id.title_text_view);
			textView.setText(title);
		} catch (NullPointerException ignored) {

		}
	}

	protected void backButtonAction() {
		onBackPressed();
	}

	/**
	 * Maps the fragment in menu_container to a JCFragmentType; an empty container or any other
	 * fragment class gives kFragmentType_Unknown.
	 */
	protected JCFragmentType getFragmentType() {
		Fragment fragment = getFragment();
		if (fragment != null) {
			if (fragment instanceof MineMenuFragment) {
				return JCFragmentType.kFragmentType_Mine_menu;
			} else if (fragment instanceof MineLoginFragment) {
				return JCFragmentType.kFragmentType_Mine_log_in;
			} else if (fragment instanceof MineRegisterFragment) {
				return JCFragmentType.kFragmentType_Mine_register;
			}
		}
		return JCFragmentType.kFragmentType_Unknown;
	}

	protected void pushToStack(Fragment fragment, String tagName) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (transaction.isEmpty()) {
			// Replace removes whatever fragment was in menu_container. With a null tagName the
			// transaction is not put on the back stack, so Back will not bring the old fragment
			// back.
			transaction.replace(R.id.menu_container, fragment);
			if (tagName != null) {
				transaction.addToBackStack(tagName);
			}
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		buttonLock = true;
		switch (v.getId()) {
		case R.id.back:
			backButtonAction();
			break;
		case R.id.close:
			closeButtonAction();
			break;
		case R.id.mine: {
			Intent mineIntent = new Intent(currentActivity, MineActivity.class);
			startActivity(mineIntent);
			// The new screen slides in from the right while this one slides out to the left.
			overridePendingTransition(
					R.anim.animation_transition_type_from_right_to_center,
					R.anim.animation_transition_type_from_center_to_left);
		}
			break;
		case R.id.cart: {
			Intent cartIntent = new Intent(currentActivity, CartActivity.class);
			startActivity(cartIntent);
			overridePendingTransition(
					R.anim.animation_transition_type_from_right_to_center,
					R.anim.animation_transition_type_from_center_to_left);
		}
			break;
		case R.id.edit:
			editButtonAction();
			break;
		case R.id.address_book:
			addressButtonAction();
			break;
		default:
			break;
		}
	}

	protected void closeButtonAction() {
		onBackPressed();
	}

	/**
	 * Does nothing here; the edit button has an effect only when a subclass overrides this.
	 */
	protected void editButtonAction() {

	}

	/**
	 * Does nothing here; the address book button has an effect only when a subclass overrides
	 * this.
	 */
	protected void addressButtonAction() {

	}

	public void startLoading() {
		// Only one loading dialog exists at a time: repeated calls are ignored until stopLoading
		// clears the field.
		if (loadingDialogFragment == null) {
			loadingDialogFragment = new JCLoadingDialogFragment();
			loadingDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME,
					R.style.fullpagedialog);
			loadingDialogFragment.show(getSupportFragmentManager()
					.beginTransaction(), "JCLoadingDialogFragment", true);
		}
	}

	public void stopLoading() {
		if (loadingDialogFragment != null) {
			// Dismissing while allowing state loss avoids an exception if the activity has already
			// saved its state; nulling the field lets the next startLoading create a fresh dialog.
			loadingDialogFragment.dismissAllowingStateLoss();
			loadingDialogFragment = null;
		}
	}

	protected void showAlert(int resId) {
		// Resolves the resource string only while active; the String overload then checks active
		// again.
		if (active && getResources() != null) {
			showAlert(getString(resId));
		}
	}

	public void showMsg(int resId) {
		if (active && getResources() != null) {
			showMsg(getString(resId));
		}
	}

	/**
	 * 透過error顯示錯誤訊息
	 */
	public void showError(Error error) {
		// The error message must be JSON nested as messages.error[0].message, whose value is
		// itself a JSON string holding an object under key "0". For example
		// {"messages":{"error":[{"message":"{\"0\":{\"message\":\"Out of stock\"}}"}]}} shows Out
		// of stock. A missing outer key or an empty error array shows nothing, while unparseable
		// text or a missing inner key throws JSONException and shows fail_process instead.
		if (error != null) {
			try {
				JSONObject msgObj = new JSONObject(error.getMessage());

				if (msgObj.has("messages")) {
					JSONObject errorObj = msgObj.getJSONObject("messages");

					if (errorObj.has("error")) {
						JSONArray errorArr = errorObj.getJSONArray("error");

						if (errorArr.length() > 0) {
							JSONObject obj = errorArr.getJSONObject(0);

							if (obj.has("message")) {
								showMsg(new JSONObject(obj.getString("message"))
										.getJSONObject("0")
										.getString("message"));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMsg(R.string.fail_process);
			}
		}
	}

	public void showMsg(String title) {
		if (active) {
			// A new dialog is created on each call and stored in msgDialog, replacing the previous
			// reference; it uses the frameless full-page style.
			msgDialog = new MsgAlertDialog(title);
			msgDialog.setStyle(DialogFragment.STYLE_NO_FRAME,
					R.style.fullpagedialog);
			if (!msgDialog.isAdded()) {
				msgDialog.show(getSupportFragmentManager().beginTransaction(),
						"msgDialog", true);
			}
		}
	}

	public void showMsg(int resId, MsgAlertDialog.MsgAlertListener listener) {
		if (active) {
			// Same as the String overload, but the text comes from resources and the listener is
			// handed to the dialog.
			msgDialog = new MsgAlertDialog(getString(resId), listener);
			msgDialog.setStyle(DialogFragment.STYLE_NO_FRAME,
					R.style.fullpagedialog);
			if (!msgDialog.isAdded()) {
				msgDialog.show(getSupportFragmentManager().beginTransaction(),
						"msgDialog", true);
			}
		}
	}

	protected void showAlert(String title) {
		if (active) {
			// The banner view is looked up once and cached; if the layout has no alert_view the
			// call does nothing.
			if (alertView == null) {
				alertView = (LinearLayout) findViewById(R.id.alert_view);
			}
			if (alertView != null) {
				alertView.setVisibility(View.VISIBLE);

				TextView titleTextView = (TextView) alertView
						.findViewById(R.id.title_text_view);
				titleTextView.setText(title);

				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.alert_show);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The Handler is created on the UI thread where the animation callback
						// runs, so dismissAlert runs there about 3000 ms after the show animation
						// ends.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissAlert();
							}
						}, ALERT_DURATION);
					}
				});
				alertView.startAnimation(animation);
			}
		}
	}

	protected void dismissAlert() {
		if (alertView != null) {
			// The banner is hidden only when the dismiss animation finishes, so it stays visible
			// while sliding out.
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.alert_dismiss);
			animation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// A later showAlert sets the banner back to VISIBLE before animating
							// it in again.
							alertView.setVisibility(View.GONE);
						}
					});
			alertView.startAnimation(animation);
		}

	}
}
