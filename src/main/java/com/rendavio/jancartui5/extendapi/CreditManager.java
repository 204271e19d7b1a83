/*
 * Each public call builds form parameters, sends them through JCNetworkManager with authorization,
 * and turns the answer into listener calls. A parsed reply is passed as success, a server error is
 * passed as the error, and failToConnect runs when no answer came. The offered and redeemed lists
 * share one parser that reads the "credits" array, so the two differ only in whether code is set.
 * send and customerParams are package-visible.
 */
package com.rendavio.jancartui5.extendapi;

import com.android.volley.Request;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCJsonObjectRequest;
import com.rendavio.jancartapi.Manager.JCNetworkManager;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCReply;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in customer's credits: those on offer (API_CREDIT), those already redeemed
 * (API_CREDIT_REDEEMED), and redeeming one for points (API_CREDIT_REDEEM).
 */
public class CreditManager {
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
		// The three overrides decide which callback fires; the request is returned to the caller.
		return send(Request.Method.GET, "API_CREDIT", storeParams(), new JCReply(listener) {
			@Override
			public void onReply(JSONObject reply) {
				// Success passes a null error and an error passes a null list, so a listener
				// checks err first.
				listener.didGetCredit(parseCredits(reply), null);
			}

			@Override
			public void onErrorReply(Error error) {
				listener.didGetCredit(null, error);
			}

			@Override
			public void onNoAnswer(Error error) {
				// When no answer came, failToConnect runs instead of didGetCredit.
				listener.failToConnect(error);
			}
		});
	}

	/**
	 * The credits this customer redeemed, each with its coupon code.
	 */
	public JCJsonObjectRequest getRedeemedCredits(final RedeemedCreditListener listener) {
		return send(Request.Method.GET, "API_CREDIT_REDEEMED", storeParams(), new JCReply(listener) {
			@Override
			public void onReply(JSONObject reply) {
				listener.didGetRedeemedCredit(parseCredits(reply), null);
			}

			@Override
			public void onErrorReply(Error error) {
				listener.didGetRedeemedCredit(null, error);
			}

			@Override
			public void onNoAnswer(Error error) {
				listener.failToConnect(error);
			}
		});
	}

	/**
	 * Spends the credit's points; the server issues a coupon code for it.
	 */
	public JCJsonObjectRequest redeemCredit(int creditId, final RedeemedCreditListener listener) {
		// Redeeming sends customer_id and credit_id only, without the store parameter.
		HashMap<String, String> params = customerParams();
		params.put("credit_id", String.valueOf(creditId));
		return send(Request.Method.POST, "API_CREDIT_REDEEM", params, new JCReply(listener) {
			@Override
			public void onReply(JSONObject reply) {
				// The reply's content is not read, so didRedeemed carries only whether the request
				// succeeded.
				listener.didRedeemed(null);
			}

			@Override
			public void onErrorReply(Error error) {
				listener.didRedeemed(error);
			}

			@Override
			public void onNoAnswer(Error error) {
				listener.failToConnect(error);
			}
		});
	}

	/**
	 * Sends to the path of pathKey with the Authorization header, as the shop's other customer
	 * requests.
	 */
	static JCJsonObjectRequest send(int method, String pathKey, HashMap<String, String> params, JCReply reply) {
		return JCNetworkManager.getInstance().send(method, JCNetworkManager.url(pathKey), params, true, reply);
	}

	/**
	 * customer_id of the signed-in customer; left out when nobody is signed in (the server then
	 * answers with an error). Bodies built from it hold only text values.
	 */
	static HashMap<String, String> customerParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		JCAuthorizationManager.JCOAuth oauth = JCAuthorizationManager.getInstance().getOAuth();
		if (oauth != null) {
			params.put("customer_id", String.valueOf(oauth.customerId));
		}
		return params;
	}

	private static HashMap<String, String> storeParams() {
		HashMap<String, String> params = customerParams();
		// store is always added, whether or not a customer is signed in.
		params.put("store", JCAccountHelper.storeId);
		return params;
	}

	private ArrayList<Credit> parseCredits(JSONObject response) {
		return new JCNetworkManager.JCListParser<Credit>() {
			@Override
			public Credit parse(JSONObject json) throws JSONException {
				Credit credit = new Credit();
				// getInt throws JSONException when credit_id is missing or not a number; the other
				// fields fall back through the opt calls.
				credit.id = json.getInt("credit_id");
				credit.imageUrl = JCNetworkManager.optString(json, "image_url");
				credit.requirePoint = json.optInt("require_point", 0);
				credit.code = JCNetworkManager.optString(json, "code");
				return credit;
			}
		}.parseList(response, "credits");
	}
}
