package com.rendavio.jancartui5.extendapi;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCJsonObjectRequest;
import com.rendavio.jancartapi.Manager.JCNetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in customer's credits: those on offer (API_CREDIT), those already redeemed
 * (API_CREDIT_REDEEMED), and redeeming one for points (API_CREDIT_REDEEM).
 */
public class CreditManager {
	private static final String TAG = "CreditManager";

	private static CreditManager instance;

	public synchronized static CreditManager getInstance() {
		if (instance == null) {
			instance = new CreditManager();
		}
		return instance;
	}

	public interface CreditListener {
		public void didGetCredit(ArrayList<Credit> list, Error err);

		public void failToConnect(Error e);
	}

	public interface RedeemedCreditListener {
		public void didGetRedeemedCredit(ArrayList<Credit> list, Error err);

		public void didRedeemed(Error err);

		public void failToConnect(Error e);
	}

	/**
	 * The credits on offer; their code is null.
	 */
	public JCJsonObjectRequest getCredits(final CreditListener listener) {
		String servicePath = String.format("%s%s",
				JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
				JCAPIHelper.getInstance().getConfig("API_CREDIT"));

		HashMap<String, String> params = customerParams();
		params.put("store", JCAccountHelper.storeId);

		JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
				servicePath, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (listener != null) {
							listener.didGetCredit(parseCredits(jsonObject), null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null) {
							Log.v(TAG, new String(error.networkResponse.data));
							if (listener != null) {
								listener.didGetCredit(null, new Error(new String(error.networkResponse.data)));
							}
						} else {
							if (listener != null) {
								listener.failToConnect(new Error());
							}
						}
					}
				});
		getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
		getRequest.addHeader("Content-Type", "application/json");
		addAuthorization(getRequest);

		JCNetworkManager.getInstance().startRequest(getRequest);
		return getRequest;
	}

	/**
	 * The credits this customer redeemed, each with its coupon code.
	 */
	public JCJsonObjectRequest getRedeemedCredits(final RedeemedCreditListener listener) {
		String servicePath = String.format("%s%s",
				JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
				JCAPIHelper.getInstance().getConfig("API_CREDIT_REDEEMED"));

		HashMap<String, String> params = customerParams();
		params.put("store", JCAccountHelper.storeId);

		JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
				servicePath, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (listener != null) {
							listener.didGetRedeemedCredit(parseCredits(jsonObject), null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null) {
							Log.v(TAG, new String(error.networkResponse.data));
							if (listener != null) {
								listener.didGetRedeemedCredit(null, new Error(new String(error.networkResponse.data)));
							}
						} else {
							if (listener != null) {
								listener.failToConnect(new Error());
							}
						}
					}
				});
		getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
		getRequest.addHeader("Content-Type", "application/json");
		addAuthorization(getRequest);

		JCNetworkManager.getInstance().startRequest(getRequest);
		return getRequest;
	}

	/**
	 * Spends the credit's points; the server issues a coupon code for it.
	 */
	public JCJsonObjectRequest redeemCredit(int creditId, final RedeemedCreditListener listener) {
		String servicePath = String.format("%s%s",
				JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
				JCAPIHelper.getInstance().getConfig("API_CREDIT_REDEEM"));

		HashMap<String, String> params = customerParams();
		params.put("credit_id", String.valueOf(creditId));

		JCJsonObjectRequest postRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.POST,
				servicePath, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (listener != null) {
							listener.didRedeemed(null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null) {
							Log.v(TAG, new String(error.networkResponse.data));
							if (listener != null) {
								listener.didRedeemed(new Error(new String(error.networkResponse.data)));
							}
						} else {
							if (listener != null) {
								listener.failToConnect(new Error());
							}
						}
					}
				});
		postRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
		postRequest.addHeader("Content-Type", "application/json");
		addAuthorization(postRequest);

		JCNetworkManager.getInstance().startRequest(postRequest);
		return postRequest;
	}

	/**
	 * customer_id of the signed-in customer; left out when nobody is signed in (the server then
	 * answers with an error).
	 */
	static HashMap<String, String> customerParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		JCAuthorizationManager.JCOAuth oauth = JCAuthorizationManager.getInstance().getOAuth();
		if (oauth != null) {
			params.put("customer_id", String.valueOf(oauth.customerId));
		}
		return params;
	}

	/**
	 * "Authorization: Bearer TOKEN" of the signed-in customer, as the shop's other customer requests carry.
	 */
	static void addAuthorization(JCJsonObjectRequest request) {
		JCAuthorizationManager.JCOAuth oauth = JCAuthorizationManager.getInstance().getOAuth();
		if (oauth != null && oauth.token != null) {
			request.addHeader("Authorization", "Bearer " + oauth.token);
		}
	}

	private ArrayList<Credit> parseCredits(JSONObject response) {
		ArrayList<Credit> credits = new ArrayList<Credit>();
		try {
			if (response.has("credits")) {
				JSONArray arr = response.getJSONArray("credits");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject json = arr.getJSONObject(i);
					Credit credit = new Credit();
					credit.id = json.getInt("credit_id");
					credit.imageUrl = NewsManager.optString(json, "image_url");
					credit.requirePoint = json.optInt("require_point", 0);
					credit.code = NewsManager.optString(json, "code");
					credits.add(credit);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return credits;
	}
}
