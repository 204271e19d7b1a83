/*
 * Loads the customer for the signed-in account's customer id and shows the names and email. The
 * action bar button lets the names be edited. A save sends a new JCCustomer built from the loaded
 * one. Only on success are the new names copied back and shared through
 * RendavioApplication.customer.
 */
package com.rendavio.jancartui5.Activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * Shows the signed in customer's details. The action bar's edit button unlocks the names, and a
 * second press saves them.
 */
public class MyInfoActivity extends ActionBarRootActivity implements JCCustomerManager.JCCustomerManagerListener {

	EditText ed_firstname, ed_lastname;
	TextView tv_email;
	/**
	 * Null until didGetCustomer succeeds; editButtonAction does nothing while it is null.
	 */
	JCCustomer customer;
	/**
	 * The changed copy sent to the server; its names are taken over only once it is saved.
	 */
	JCCustomer updatedCustomer;
	/**
	 * Kept in step with the fields' enabled state by setEditing.
	 */
	boolean editing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		setupActionBar();
		setupView();
		getData();
	}

	@Override
	protected void setupActionBar() {
		currentActivity = this;
		super.setupActionBar();
	}

	private void setupView() {
		ed_firstname = (EditText) findViewById(R.id.ed_firstname);
		ed_lastname = (EditText) findViewById(R.id.ed_lastname);
		tv_email = (TextView) findViewById(R.id.tv_email);
		// Fields start locked until the edit button is pressed.
		setEditing(false);
	}

	private void getData() {
		startLoading();
		// The reply comes to didGetCustomer on this activity.
		JCCustomerManager.getInstance().getCustomer(JCAuthorizationManager.getInstance().getOAuth().customerId, this);
	}

	private void setEditing(boolean editing) {
		this.editing = editing;
		ed_firstname.setEnabled(editing);
		ed_lastname.setEnabled(editing);
	}

	/**
	 * First press starts editing; the next one saves. Nothing happens before the customer has
	 * loaded.
	 */
	@Override
	protected void editButtonAction() {
		if (customer == null) {
			return;
		}
		if (!editing) {
			setEditing(true);
		} else {
			String firstName = ed_firstname.getText().toString().trim();
			String lastName = ed_lastname.getText().toString().trim();
			// A blank name keeps editing on so it can be corrected, and nothing is sent.
			if (firstName.length() == 0 || lastName.length() == 0) {
				showMsg(R.string.input_all_info);
				return;
			}
			// Only the id, group, email and the two names are carried into the request.
			updatedCustomer = new JCCustomer();
			updatedCustomer.customerId = customer.customerId;
			updatedCustomer.groupId = customer.groupId;
			updatedCustomer.email = customer.email;
			updatedCustomer.firstName = firstName;
			updatedCustomer.lastName = lastName;
			startLoading();
			JCCustomerManager.getInstance().updateCustomer(customer.customerId, updatedCustomer, this);
		}
	}

	private void showCustomer(JCCustomer customer) {
		ed_firstname.setText(customer.firstName);
		ed_lastname.setText(customer.lastName);
		tv_email.setText(customer.email);
	}

	@Override
	public void didGetCustomer(JCCustomer customer, Error error) {
		stopLoading();
		if (error == null && customer != null) {
			this.customer = customer;
			RendavioApplication.customer = customer;
			showCustomer(customer);
		} else {
			showError(error);
		}
	}

	@Override
	public void didUpdateCustomer(Error error) {
		stopLoading();
		if (error == null) {
			// Copied only now, so a failed save leaves the loaded customer unchanged and editing
			// still on for a retry.
			customer.firstName = updatedCustomer.firstName;
			customer.lastName = updatedCustomer.lastName;
			setEditing(false);
			// Shares the updated names with the rest of the app.
			RendavioApplication.customer = customer;
			showMsg(R.string.success_process);
		} else {
			showError(error);
		}
	}

	@Override
	public void didGetAddresses(ArrayList<JCAddress> addresses, Error error) {

	}

	@Override
	public void didFailedToConnect(Error error) {
		// Either request can end here; the fields and editing state stay as they were.
		stopLoading();
		showMsg(R.string.error_network);
	}

	@Override
	public void didSetAddress(Error error) {

	}
}
