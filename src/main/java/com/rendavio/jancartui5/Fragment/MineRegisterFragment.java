/*
 * Reads four fields, checks that none is empty, and asks the customer manager to create the
 * account. On success it hands the same email and password to MineLoginFragment.signIn, which
 * signs in and switches MineActivity to the menu; a refused registration shows the server's error
 * and a lost connection a network message.
 */
package com.rendavio.jancartui5.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartui5.Activity.MineActivity;
import com.siusiustyle.doughnutofficial.R;

/**
 * Register form of the mine screen. A new account is signed in at once.
 */
public class MineRegisterFragment extends RootFragment implements View.OnClickListener {

	EditText ed_firstname, ed_lastname, ed_email, ed_password;
	Button btn_register;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mine_register, container, false);
		ed_firstname = (EditText) v.findViewById(R.id.ed_firstname);
		ed_lastname = (EditText) v.findViewById(R.id.ed_lastname);
		ed_email = (EditText) v.findViewById(R.id.ed_email);
		ed_password = (EditText) v.findViewById(R.id.ed_password);
		btn_register = (Button) v.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// A tap after the fragment has left its activity does nothing, so register can cast
		// getActivity without a null check.
		if (v.getId() == R.id.btn_register && getActivity() != null) {
			register();
		}
	}

	private void register() {
		final MineActivity activity = (MineActivity) getActivity();
		String firstName = ed_firstname.getText().toString().trim();
		String lastName = ed_lastname.getText().toString().trim();
		// Final because the create callback passes them on to signIn.
		final String email = ed_email.getText().toString().trim();
		final String password = ed_password.getText().toString();

		// Names and email are trimmed first, so a field of only spaces counts as empty; the
		// password is checked as typed.
		if (firstName.length() == 0 || lastName.length() == 0 || email.length() == 0 || password.length() == 0) {
			activity.showMsg(R.string.input_all_info);
			return;
		}

		activity.startLoading();
		JCCustomerManager.getInstance().createCustomer(firstName, lastName, email, password, new JCCustomerManager.JCCustomerCreateListener() {
			@Override
			public void didCreateCustomer(JCCustomer customer, Error error) {
				// Loading stops here and signIn starts its own.
				activity.stopLoading();
				if (error == null) {
					MineLoginFragment.signIn(activity, email, password);
				} else {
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
}
