/*
 * Shows the checkout confirmation screen and runs a chain of cart requests in a fixed order: load
 * shipping methods, load payment methods, set a shipping method, set a payment method, then load
 * the cart. The step field records where the chain stands. proceedStep starts from the current
 * step, skips any step whose data is already present, and stops at the first request it sends.
 * Each did... callback stores its result, advances step and calls proceedStep again, or on error
 * re-runs the same step until the shared retry counter reaches three. Once the cart arrives, the
 * shipping and total amounts are shown and, for a valid OAuth session, earned points are fetched.
 */
package com.rendavio.jancartui5.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCCartManager;
import com.rendavio.jancartapi.Model.JCCart;
import com.rendavio.jancartapi.Model.JCPaymentMethod;
import com.rendavio.jancartapi.Model.JCShippingMethod;
import com.rendavio.jancartui5.Adapter.PaymentMethodAdapter;
import com.rendavio.jancartui5.Fragment.Dialog.DescriptionDialog;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;
import com.rendavio.jancartui5.Helper.SettingManager;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.extendapi.PointManager;
import com.siusiustyle.doughnutofficial.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

/**
 * The activity passes itself as the callback to every JCCartManager and PointManager request, so
 * all request results come back through the did... methods below.
 */
public class ConfirmPaymentActivity extends CheckoutActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PointManager.PointListener {

    Button  btn_bottom;
    Button  btn_dry_fee_description;
    Button  btn_wet_fee_description;

    TextView    tv_dry_type;
    TextView    tv_dry_price;
    TextView    tv_wet_price;
    TextView    tv_points_earned;
    TextView    tv_total_amount;
    TextView    tv_total_currency;

    ViewGroup   lo_btn_bottom;
    ViewGroup   lo_points_earned;

    HListView   listview_payment_method;

    PaymentMethodAdapter    adapter;

    // Data
    ArrayList<String>   data;
    /**
     * Read from the "regionCode" intent extra and passed only to the shipping-method request; it
     * is null when the extra is absent.
     */
    String regionCode;

    String wet_title;
    String wet_des;
    String dry_title;
    String dry_des;
    DescriptionDialog   dialog;
    /**
     * One counter shared by every failing callback in this activity and never reset, so three
     * retries in total are allowed across all requests before errors are shown.
     */
    int retryTimes = 0;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void setupActionBar() {
        currentActivity = this;
        super.setupActionBar();

        this.mTitleTextView.setText(getStringFromRes(R.string.confirm_payment));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment);
        // currentActivity is assigned inside setupActionBar before the base setup runs, so it is
        // already in place when that setup executes.
        setupActionBar();

        // setupData must run before setupView, because the adapter is built from data.
        setupData();
        setupView();

        // regionCode is read before proceedStep, because the first step sends it with the shipping
        // request.
        this.regionCode = this.getIntent().getStringExtra("regionCode");
		
        this.step = JCCheckoutMethodStep.kCheckoutMethodStep_GetShippingMethod;
        this.proceedStep();
    }

    private  void  setupView () {
        btn_bottom = (Button) findViewById(R.id.btn_bottom);
        btn_dry_fee_description = (Button) findViewById(R.id.btn_dry_fee_description);
        btn_dry_fee_description.setOnClickListener(this);
        btn_wet_fee_description = (Button) findViewById(R.id.btn_wet_fee_description);
        btn_wet_fee_description.setOnClickListener(this);

        tv_dry_type = (TextView) findViewById(R.id.tv_dry_type);
        tv_dry_price = (TextView) findViewById(R.id.tv_dry_price);
        tv_wet_price = (TextView) findViewById(R.id.tv_wet_price);
        tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
        tv_points_earned = (TextView) findViewById(R.id.tv_points_earned);

        lo_btn_bottom = (ViewGroup) findViewById(R.id.lo_btn_bottom);
        lo_points_earned = (ViewGroup) findViewById(R.id.lo_points_earned);

        listview_payment_method = (HListView) findViewById(R.id.listview_payment_method);

        tv_total_currency = (TextView) findViewById(R.id.tv_total_currency);

        btn_bottom.setText(this.getStringFromRes(R.string.btn_confirm));


        // The adapter holds the icon list from setupData, not the payment methods, so the list
        // shows one cell per icon string.
        adapter = new PaymentMethodAdapter(this, data);
        listview_payment_method.setAdapter(adapter);
        listview_payment_method.setOnItemClickListener(this);

        btn_bottom.setOnClickListener(this);
    }

    private void setupData () {
        data = new ArrayList<String>();

        // String concatenation turns the drawable resource id into its decimal string form, giving
        // the adapter a single entry.
        data.add("" + R.drawable.ic_action_cc);
    }

    /**
     * Returns true when a request was sent and loading started, so the chain waits for
     * didGetShippingMethods; returns false when the methods are already loaded, so proceedStep
     * moves straight on.
     */
    private boolean getShippingMethods () {
        boolean ret = false;
        if (shippingMethods == null) {
            JCCartManager.getInstance().getShippingMethods(RendavioApplication.checkoutData.cartId, this.regionCode, this);
            this.startLoading();
            ret = true;
        }
        return ret;
    }
    private boolean getPaymentMethods () {
        boolean ret = false;
        if (paymentMethods == null) {
            JCCartManager.getInstance().getPaymentMethods (RendavioApplication.checkoutData.cartId, this);
            this.startLoading();
            ret = true;
        }
        return ret;
    }

    /**
     * Each block may advance step, and the next block then runs in the same call. A block that
     * sends a request leaves step unchanged, so the later blocks are skipped until a callback
     * advances it.
     */
    protected void proceedStep () {
        if (step == JCCheckoutMethodStep.kCheckoutMethodStep_GetShippingMethod) {
            boolean ret = this.getShippingMethods();
            if (ret == false)   step = JCCheckoutMethodStep.kCheckoutMethodStep_GetPaymentMethod;
        }

        if (step == JCCheckoutMethodStep.kCheckoutMethodStep_GetPaymentMethod) {
            boolean ret = this.getPaymentMethods();
            if (ret == false)   step = JCCheckoutMethodStep.kCheckoutMethodStep_SetShippingMethod;
        }

        if (step == JCCheckoutMethodStep.kCheckoutMethodStep_SetShippingMethod) {
            // A method already set is not sent again; otherwise the first listed method is sent
            // and the chain pauses until didSetShippingMethod. With no shipping methods at all,
            // the shipping step is skipped.
            if (selectedShippingMethod != null) {
                step = JCCheckoutMethodStep.kCheckoutMethodStep_SetPaymentMethod;
            } else {
                if (shippingMethods != null && shippingMethods.size() > 0) {
                    this.setShippingMethod(shippingMethods.get(0));
                } else {
                    step = JCCheckoutMethodStep.kCheckoutMethodStep_SetPaymentMethod;
                }
            }
        }

        // A chosen payment method is sent again (its earlier request may have failed); otherwise
        // the first one is chosen. didSetPaymentMethod then moves on to the cart.
        if (step == JCCheckoutMethodStep.kCheckoutMethodStep_SetPaymentMethod) {
            if (selectedPaymentMethod != null) {
                this.setPaymentMethod(selectedPaymentMethod);
            } else if (paymentMethods != null && paymentMethods.size() > 0) {
                this.setPaymentMethod(paymentMethods.get(0));
            }
        }

        if (step == JCCheckoutMethodStep.kCheckoutMethodStep_GetCart) {
            // A cart that is already stored is kept and the chain finishes without a request;
            // didSetShippingMethod clears it so that a new shipping choice forces a reload.
            if (RendavioApplication.checkoutData.cart != null) {
                step = JCCheckoutMethodStep.kCheckoutMethodStep_Complete;
            } else {
                this.getCart();
            }
        }
    }

    private void getEarnedPoint () {
        PointManager.getInstance().getPointEarned(this);
        this.startLoading();
    }

    private  void  getCart () {
        JCCartManager.getInstance().getCart (RendavioApplication.checkoutData.cartId, this);
        this.startLoading();
    }

    private void setShippingMethod (JCShippingMethod method) {
        selectedShippingMethod = method;
		this.parseShippingData ();
        if (selectedShippingMethod != null) {
			// The carrier title is shown before the request is sent, so it is visible even if the
			// request fails.
			tv_dry_type.setText(selectedShippingMethod.carrierTitle);
            JCCartManager.getInstance().setShippingMethod(RendavioApplication.checkoutData.cartId, selectedShippingMethod, this);
            this.startLoading();
        }
    }

    private void setPaymentMethod (JCPaymentMethod method) {
        selectedPaymentMethod = method;
        if (selectedPaymentMethod != null) {
            JCCartManager.getInstance().setPaymentMethod(RendavioApplication.checkoutData.cartId, method, this);
            this.startLoading();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        super.onClick(view);

        if (id == R.id.btn_dry_fee_description) {
            this.showDescrDialog(true);
        } else if (id == R.id.btn_wet_fee_description) {
            this.showDescrDialog(false);
        } else if (id == R.id.btn_bottom) {
            // Confirming requires a payment method, even though the chain may still be loading the
            // cart.
            if (selectedPaymentMethod == null) {
                this.showMsg(R.string.error_invalid_input);
            } else {
                this.didSetMethod();
            }
        }
    }

    private void showDescrDialog (boolean isDryGood) {
        if (isDryGood == true) {
            dialog = new DescriptionDialog(getResources().getString(R.string.ship_amount), dry_des);
        } else {
            dialog = new DescriptionDialog(getResources().getString(R.string.ship_amount), wet_des);
        }


        dialog.setStyle(DescriptionDialog.STYLE_NO_FRAME, R.style.fullpagedialog);
        dialog.show(this.getSupportFragmentManager(), "DescriptionDialog");
    }

    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        // Taps on the method that is already selected are ignored. For example, with the selection
        // at index 0, tapping 0 does nothing and tapping 1 of two methods sends it. When nothing
        // is selected, indexOf returns -1, so any position passes.
        if (paymentMethods != null && position != paymentMethods.indexOf(selectedPaymentMethod)) {
            if (paymentMethods != null && paymentMethods.size() > position) {
                this.setPaymentMethod(paymentMethods.get(position));
            }
        }
    }

    private  void  didSetMethod () {
        Intent resultIntent = new Intent(this, PaymentResultActivity.class);
        this.startActivity(resultIntent);
    }

    private ArrayList<JCShippingMethod> shippingMethods;

    private ArrayList<JCPaymentMethod>  paymentMethods;
    private JCShippingMethod selectedShippingMethod;
    private JCPaymentMethod selectedPaymentMethod;

    private JCCheckoutMethodStep step;

	private void parseShippingData () {
		if (SettingManager.currentLanguage != SettingManager.LanguageType.ENG && SettingManager.currentLanguage != SettingManager.LanguageType.TC) {
			SettingManager.LanguageType currentLanguage = SettingManager.currentLanguage;
			SettingManager.LanguageType type = SettingManager.LanguageType.SC;
		}
	}

    @Override
    public void didGetCart(JCCart cart, Error error) {
        if (error != null) {
            this.stopLoading();
            showMsg(R.string.error_network);
        } else {
            RendavioApplication.checkoutData.cart = cart;

            tv_dry_price.setText(JCAccountHelper.currency + cart.shippingAmount);
            tv_total_currency.setText(JCAccountHelper.currency + " ");
            // The grand total is converted by the currency ratio and rounded to two decimals; for
            // example, 100.0 with ratio 0.5 gives "50.00".
            tv_total_amount.setText(String.format("%.2f", cart.grandTotal * JCCurrencyHelper.getInstance().getRatio()));

            // Points are only fetched for a valid OAuth session; otherwise loading ends here,
            // because no further request follows.
            if (JCAuthorizationManager.getInstance().isValidOAuth()) {
                this.getEarnedPoint();
            } else {
                this.stopLoading();
            }

            // Complete makes later proceedStep calls do nothing, which is why the points retry
            // calls getEarnedPoint directly.
            step = JCCheckoutMethodStep.kCheckoutMethodStep_Complete;
        }
    }

    @Override
    public void didGetShippingMethods(ArrayList<JCShippingMethod> methods, Error error) {
        if (error != null) {
            // proceedStep re-runs the current step: step is still GetShippingMethod and
            // shippingMethods is still null, so the same request is sent again.
            if (retryTimes < 3) {
                retryTimes++;
                this.proceedStep();
            } else {
                this.stopLoading();
                this.showMsg(R.string.error_network);
            }
        } else {
            shippingMethods = methods;
            step = JCCheckoutMethodStep.kCheckoutMethodStep_GetPaymentMethod;
            this.proceedStep();
        }
    }

    @Override
    public void didSetShippingMethod(Error error) {
        if (error != null) {
            // Not set on the server, so the retry sends the selection again.
            selectedShippingMethod = null;
            if (retryTimes < 3) {
                retryTimes++;
                this.proceedStep();
            } else {
                this.stopLoading();
                this.showMsg(R.string.error_network);
            }
        } else {
            // The stored cart is cleared so that the GetCart step fetches totals that include the
            // new shipping method.
            RendavioApplication.checkoutData.cart = null;
            step = JCCheckoutMethodStep.kCheckoutMethodStep_SetPaymentMethod;
            this.proceedStep();
        }
    }

    @Override
    public void didGetPaymentMethods(ArrayList<JCPaymentMethod> methods, Error error) {
        if (error != null) {
            if (retryTimes < 3) {
                retryTimes++;
                this.proceedStep();
            } else {
                this.stopLoading();
                this.showMsg(R.string.error_network);
            }
        } else {
            // A null list from a successful call leaves paymentMethods null, and the next
            // proceedStep through GetPaymentMethod would request it again.
            paymentMethods = methods;
            step = JCCheckoutMethodStep.kCheckoutMethodStep_SetShippingMethod;
            this.proceedStep();
        }
    }

    @Override
    public void didSetPaymentMethod(Error error) {
        if (error != null) {
            if (retryTimes < 3) {
                retryTimes++;
                this.proceedStep();
            } else {
                this.stopLoading();
                this.showMsg(R.string.error_network);
            }
        } else {
            // The adapter's highlight follows the index of the method the server accepted; indexOf
            // gives -1 when it is not in the list.
            adapter.selected = paymentMethods.indexOf(selectedPaymentMethod);
            adapter.notifyDataSetChanged();

            step = JCCheckoutMethodStep.kCheckoutMethodStep_GetCart;
            this.proceedStep();
        }
    }

    @Override
    public void didGetPoint(int balancePoint, Error error) {

    }

    @Override
    public void didCancelPoint(Error error) {

    }

    @Override
    public void didGetPointEarned (int point, Error error) {
        if (error != null) {
            // The chain is already complete, so the points are asked for again directly.
            if (retryTimes < 3) {
                retryTimes++;
                this.getEarnedPoint();
            } else {
                this.stopLoading();
                this.showMsg(R.string.error_network);
            }
        } else {
            this.stopLoading();
            // The point count is written before the visibility check, so the layout is only
            // revealed for zero or positive values, such as 0 or 15.
            if (tv_points_earned != null)   tv_points_earned.setText("" + point);

            if (point >= 0) {
                lo_points_earned.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void didUsePoint(Error error) {

    }
}
