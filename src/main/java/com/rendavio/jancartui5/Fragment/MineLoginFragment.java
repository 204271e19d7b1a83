/*
 * Runs the sign in form and the shared sign in call. onClick checks that both fields are filled
 * and calls signIn, or asks MineActivity for the register form. signIn is static so the register
 * form can reuse it; on success it sets the login fields of RendavioApplication, writes the email
 * and password to the JCAccount preferences, starts a customer fetch without waiting for it and
 * switches to the menu. MineMenuFragment's sign out removes the same keys, so both go through
 * these constants.
 */
package com.rendavio.jancartui5.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartui5.Activity.MineActivity;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * Sign in form of the mine screen, with a link to the register form.
 */
public class MineLoginFragment extends RootFragment implements View.OnClickListener {

	/**
	 * Saved credentials, read again by the SignIn step of the next start.
	 */
	public static final String PREFS_ACCOUNT = "JCAccount";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";

	EditText ed_email, ed_password;
	Button btn_login;
	TextView btn_register;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mine_login, container, false);
		ed_email = (EditText) v.findViewById(R.id.ed_email);
		ed_password = (EditText) v.findViewById(R.id.ed_password);
		btn_login = (Button) v.findViewById(R.id.btn_login);
		btn_register = (TextView) v.findViewById(R.id.btn_register);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The cast expects a MineActivity host; a detached fragment returns here.
		MineActivity activity = (MineActivity) getActivity();
		if (activity == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_login: {
			// The email is trimmed but the password is not, so leading or trailing spaces in a
			// password are kept.
			String email = ed_email.getText().toString().trim();
			String password = ed_password.getText().toString();
			if (email.length() == 0 || password.length() == 0) {
				activity.showMsg(R.string.input_all_info);
			} else {
				signIn(activity, email, password);
			}
		}
			break;
		case R.id.btn_register:
			activity.showRegisterFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * Signs in, and on success sets the application's login state, saves the credentials, loads
	 * the customer and shows the menu. A refused sign in shows the server's message.
	 */
	public static void signIn(final MineActivity activity, final String email, final String password) {
		activity.startLoading();
		JCAuthorizationManager.getInstance().login(email, password, new JCAuthorizationManager.JCAuthorizationManagerListener() {
			@Override
			public void didLogin(JCAuthorizationManager.JCOAuth oauth, Error error) {
				// Stopped before either branch so the indicator ends on success and on a refused
				// sign in alike.
				activity.stopLoading();
				if (error == null && oauth != null) {
					RendavioApplication.isLogined = true;
					RendavioApplication.username = email;
					RendavioApplication.password = password;
					saveAccount(activity, email, password);
					// The customer is fetched in the background; the menu shows at once and
					// RendavioApplication.customer stays unset until that reply.
					getCustomer(oauth.customerId);
					activity.showMenuFragment();
				} else {
					// Also reached when error is null but oauth is null.
					activity.showError(error);
				}
			}

			@Override
			public void didFailedToConnect(Error error) {
				activity.stopLoading();
				activity.showMsg(R.string.error_network);
			}
		});
	}

	private static void saveAccount(Context context, String email, String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_USERNAME, email);
		editor.putString(KEY_PASSWORD, password);
		// commit writes synchronously and returns once the values are saved.
		editor.commit();
	}

	private static void getCustomer(int customerId) {
		JCCustomerManager.getInstance().getCustomer(customerId, new JCCustomerManager.JCCustomerManagerListener() {
			@Override
			public void didGetCustomer(JCCustomer customer, Error error) {
				// A failed fetch leaves the previous customer in place.
				if (error == null) {
					RendavioApplication.customer = customer;
				}
			}

			// Only didGetCustomer matters here; the other callbacks of the shared listener
			// interface are empty.
			@Override
			public void didUpdateCustomer(Error error) {

			}

			@Override
			public void didGetAddresses(ArrayList<JCAddress> addresses, Error error) {

			}

			@Override
			public void didFailedToConnect(Error error) {

			}

			@Override
			public void didSetAddress(Error error) {

			}
		});
	}
}
