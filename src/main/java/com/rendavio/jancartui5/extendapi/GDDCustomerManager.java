package com.rendavio.jancartui5.extendapi;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Manager.JCJsonObjectRequest;
import com.rendavio.jancartapi.Manager.JCNetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads a customer together with the membership tier and its expiry date (API_GDD_CUSTOMER).
 * Answers through JCCustomerManager's listener; the customer handed over is a GDDCustomer.
 */
public class GDDCustomerManager {
	private static final String TAG = "GDDCustomerManager";

	private static GDDCustomerManager instance;

	// Named getInstance_2 as its callers use it.
	public synchronized static GDDCustomerManager getInstance_2() {
		if (instance == null) {
			instance = new GDDCustomerManager();
		}
		return instance;
	}

	public JCJsonObjectRequest getCustomer(int customerId, final JCCustomerManager.JCCustomerManagerListener listener) {
		// The customer id is the last path segment: API_GDD_CUSTOMER/ID.
		String servicePath = String.format("%s%s/%d",
				JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
				JCAPIHelper.getInstance().getConfig("API_GDD_CUSTOMER"),
				customerId);

		JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
				servicePath, new HashMap<String, String>(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (listener != null) {
							listener.didGetCustomer(parseCustomer(jsonObject), null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null) {
							Log.v(TAG, new String(error.networkResponse.data));
							if (listener != null) {
								listener.didGetCustomer(null, new Error(new String(error.networkResponse.data)));
							}
						} else {
							if (listener != null) {
								listener.didFailedToConnect(new Error());
							}
						}
					}
				});
		getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
		getRequest.addHeader("Content-Type", "application/json");
		CreditManager.addAuthorization(getRequest);

		JCNetworkManager.getInstance().startRequest(getRequest);
		return getRequest;
	}

	private GDDCustomer parseCustomer(JSONObject json) {
		GDDCustomer customer = new GDDCustomer();
		try {
			customer.customerId = json.getInt("customer_id");
			customer.groupId = json.optInt("group_id", 0);
			customer.firstName = NewsManager.optString(json, "firstname");
			customer.lastName = NewsManager.optString(json, "lastname");
			customer.email = NewsManager.optString(json, "email");
			customer.className = NewsManager.optString(json, "class_name");
			customer.expiry_date = NewsManager.optString(json, "expiry_date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customer;
	}
}
