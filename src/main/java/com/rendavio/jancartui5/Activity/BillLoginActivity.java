/*
 * Collects a guest's e-mail and optional password and writes them into the application's
 * checkoutData, which CartActivity has already created. It then opens ShippingInfoActivity. Only
 * the e-mail is required.
 */
package com.rendavio.jancartui5.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

/**
 * A guest's checkout starts here: the e-mail for the order, and optionally a password to open an
 * account with it. Both go into the checkout data, then the billing address screen opens.
 */
public class BillLoginActivity extends ActionBarRootActivity {

	EditText ed_email, ed_password;
	Button btn_next_step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_login);
		setupActionBar();
		setupView();
	}

	@Override
	protected void setupActionBar() {
		// Set before the base setup, as in CartActivity, so the base class knows which screen it
		// is configuring.
		currentActivity = this;
		super.setupActionBar();
	}

	private void setupView() {
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_password = (EditText) findViewById(R.id.ed_password);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);

		btn_next_step.setText(getStringFromRes(R.string.next_step));
		btn_next_step.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btn_next_step) {
			// The e-mail is trimmed, so an entry of only spaces counts as empty and is rejected.
			String email = ed_email.getText().toString().trim();
			// The password is not trimmed; any spaces are kept as part of it.
			String password = ed_password.getText().toString();

			if (email.length() == 0) {
				showMsg(R.string.input_all_info);
				return;
			}

			// Writes into the checkoutData that CartActivity's checkout set up; that object must
			// exist before this screen opens.
			RendavioApplication.checkoutData.email = email;
			// An empty password means checking out without an account.
			RendavioApplication.checkoutData.password = (password.length() > 0) ? password : null;

			startActivity(new Intent(this, ShippingInfoActivity.class));
		}
	}
}
