/*
 * getCustomer sends an authorized GET with no parameters and parses the reply into a GDDCustomer,
 * while server errors reach didGetCustomer with a null customer. A JSON failure in parseCustomer
 * is only printed, so the listener can receive a customer whose fields were left unset.
 */
package com.rendavio.jancartui5.extendapi;

import com.android.volley.Request;
import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Manager.JCJsonObjectRequest;
import com.rendavio.jancartapi.Manager.JCNetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a customer together with the membership tier and its expiry date (API_GDD_CUSTOMER).
 * Answers through JCCustomerManager's listener; the customer handed over is a GDDCustomer.
 */
public class GDDCustomerManager {
	private static GDDCustomerManager instance;

	public synchronized static GDDCustomerManager getInstance() {
		if (instance == null) {
			instance = new GDDCustomerManager();
		}
		return instance;
	}

	public JCJsonObjectRequest getCustomer(int customerId, final JCCustomerManager.JCCustomerManagerListener listener) {
		// The customer id is the last path segment: API_GDD_CUSTOMER/ID.
		return JCNetworkManager.getInstance().send(Request.Method.GET, JCNetworkManager.url("API_GDD_CUSTOMER") + "/" + customerId,
				null, true, new JCNetworkManager.JCReply(listener) {
					@Override
					public void onReply(JSONObject reply) {
						// The listener is JCCustomerManager's type, so a caller reads the extra
						// fields by casting the JCCustomer it receives to GDDCustomer.
						listener.didGetCustomer(parseCustomer(reply), null);
					}

					@Override
					public void onErrorReply(Error error) {
						listener.didGetCustomer(null, error);
					}
				});
	}

	private GDDCustomer parseCustomer(JSONObject json) {
		GDDCustomer customer = new GDDCustomer();
		try {
			// getInt comes first, so a missing customer_id skips every later field and the
			// otherwise empty customer is still returned.
			customer.customerId = json.getInt("customer_id");
			customer.groupId = json.optInt("group_id", 0);
			customer.firstName = JCNetworkManager.optString(json, "firstname");
			customer.lastName = JCNetworkManager.optString(json, "lastname");
			customer.email = JCNetworkManager.optString(json, "email");
			customer.className = JCNetworkManager.optString(json, "class_name");
			// The expiry date is kept as the server's text; it is not parsed into a date.
			customer.expiry_date = JCNetworkManager.optString(json, "expiry_date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customer;
	}
}
