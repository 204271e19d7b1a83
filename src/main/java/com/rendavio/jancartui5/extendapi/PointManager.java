package com.rendavio.jancartui5.extendapi;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Manager.JCJsonObjectRequest;
import com.rendavio.jancartapi.Manager.JCNetworkManager;
import com.rendavio.jancartui5.RendavioApplication;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The signed-in customer's points: the balance (API_POINT), the points the cart in checkout
 * (RendavioApplication.checkoutData) will earn (API_POINT_EARNED), and spending points on the
 * customer's active cart (API_POINT_USE).
 */
public class PointManager {
	private static final String TAG = "PointManager";

	private static PointManager instance;

	public synchronized static PointManager getInstance() {
		if (instance == null) {
			instance = new PointManager();
		}
		return instance;
	}

	public interface PointListener {
		public void didGetPoint(int point, Error err);

		public void didGetPointEarned(int point, Error err);

		public void didUsePoint(Error err);

		public void didCancelPoint(Error err);

		public void didFailedToConnect(Error e);
	}

	private static final int kPoint_Get = 0;
	private static final int kPoint_Earned = 1;
	private static final int kPoint_Use = 2;

	public JCJsonObjectRequest getPoint(PointListener listener) {
		HashMap<String, String> params = CreditManager.customerParams();
		return request(Request.Method.GET, "API_POINT", params, kPoint_Get, listener);
	}

	public JCJsonObjectRequest getPointEarned(PointListener listener) {
		HashMap<String, String> params = CreditManager.customerParams();
		params.put("cart_id", String.valueOf(RendavioApplication.checkoutData.cartId));
		return request(Request.Method.GET, "API_POINT_EARNED", params, kPoint_Earned, listener);
	}

	public JCJsonObjectRequest usePoint(PointListener listener, int point) {
		HashMap<String, String> params = CreditManager.customerParams();
		params.put("points", String.valueOf(point));
		return request(Request.Method.POST, "API_POINT_USE", params, kPoint_Use, listener);
	}

	private JCJsonObjectRequest request(int method, String pathKey, HashMap<String, String> params,
			final int kind, final PointListener listener) {
		String servicePath = String.format("%s%s",
				JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
				JCAPIHelper.getInstance().getConfig(pathKey));

		JCJsonObjectRequest request = JCNetworkManager.getInstance().requestObjectByParam(method,
				servicePath, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (listener != null) {
							reply(kind, listener, jsonObject, null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null) {
							Log.v(TAG, new String(error.networkResponse.data));
							if (listener != null) {
								reply(kind, listener, null, new Error(new String(error.networkResponse.data)));
							}
						} else {
							if (listener != null) {
								listener.didFailedToConnect(new Error());
							}
						}
					}
				});
		request.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
		request.addHeader("Content-Type", "application/json");
		CreditManager.addAuthorization(request);

		JCNetworkManager.getInstance().startRequest(request);
		return request;
	}

	/**
	 * On an error the counts are 0 and json is null.
	 */
	private void reply(int kind, PointListener listener, JSONObject json, Error error) {
		switch (kind) {
		case kPoint_Get:
			listener.didGetPoint(json != null ? json.optInt("points", 0) : 0, error);
			break;
		case kPoint_Earned:
			listener.didGetPointEarned(json != null ? json.optInt("points_earned", 0) : 0, error);
			break;
		case kPoint_Use:
			listener.didUsePoint(error);
			break;
		default:
			break;
		}
	}
}
