/*
 * Sends the points requests for the signed-in customer through CreditManager.send, using
 * CreditManager.customerParams as the base parameters. Each call reports through one PointListener
 * method. On success the error argument is null. On failure the number is 0 and the request's
 * error is passed. getPointEarned reads the cart id from the application's checkoutData, so a
 * checkout must be in progress first.
 */
package com.rendavio.jancartui5.extendapi;

import com.android.volley.Request;
import com.rendavio.jancartapi.Manager.JCJsonObjectRequest;
import com.rendavio.jancartapi.Manager.JCNetworkManager;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCReply;
import com.rendavio.jancartui5.RendavioApplication;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The signed-in customer's points: the balance (API_POINT), the points the cart in checkout
 * (RendavioApplication.checkoutData) will earn (API_POINT_EARNED), and spending points on the
 * customer's active cart (API_POINT_USE).
 */
public class PointManager {
	private static PointManager instance;

	public synchronized static PointManager getInstance() {
		if (instance == null) {
			instance = new PointManager();
		}
		return instance;
	}

	public interface PointListener extends JCNetworkManager.JCConnectionListener {
		public void didGetPoint(int point, Error err);

		public void didGetPointEarned(int point, Error err);

		public void didUsePoint(Error err);

		public void didCancelPoint(Error err);

		public void didFailedToConnect(Error e);
	}

	public JCJsonObjectRequest getPoint(final PointListener listener) {
		return CreditManager.send(Request.Method.GET, "API_POINT", CreditManager.customerParams(), new JCReply(listener) {
			@Override
			public void onReply(JSONObject reply) {
				// A reply without "points" reports 0. A failed request also reports 0 but with the
				// error, so callers must test err to tell failure from an empty balance.
				listener.didGetPoint(reply.optInt("points", 0), null);
			}

			@Override
			public void onErrorReply(Error error) {
				listener.didGetPoint(0, error);
			}
		});
	}

	public JCJsonObjectRequest getPointEarned(final PointListener listener) {
		HashMap<String, String> params = CreditManager.customerParams();
		// checkoutData must be set before this call, because its cartId is read here, while the
		// request is built.
		params.put("cart_id", String.valueOf(RendavioApplication.checkoutData.cartId));
		return CreditManager.send(Request.Method.GET, "API_POINT_EARNED", params, new JCReply(listener) {
			@Override
			public void onReply(JSONObject reply) {
				listener.didGetPointEarned(reply.optInt("points_earned", 0), null);
			}

			@Override
			public void onErrorReply(Error error) {
				listener.didGetPointEarned(0, error);
			}
		});
	}

	public JCJsonObjectRequest usePoint(final PointListener listener, int point) {
		HashMap<String, String> params = CreditManager.customerParams();
		// The amount is sent as its decimal text, so 150 becomes "points" = "150", added to the
		// customer parameters.
		params.put("points", String.valueOf(point));
		return CreditManager.send(Request.Method.POST, "API_POINT_USE", params, new JCReply(listener) {
			@Override
			public void onReply(JSONObject reply) {
				// The reply body is ignored; a null error alone signals that the points were
				// applied.
				listener.didUsePoint(null);
			}

			@Override
			public void onErrorReply(Error error) {
				listener.didUsePoint(error);
			}
		});
	}
}
