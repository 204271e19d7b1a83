package com.rendavio.jancartapi.Manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Process-wide singleton that signs the customer in and keeps the OAuth of the session in memory.
 */
public class JCAuthorizationManager {
    private static final String TAG = "JCAuthorizationManager";

    private static JCAuthorizationManager instance;

    private JCOAuth oauth;

    public synchronized static JCAuthorizationManager getInstance() {
        if (instance == null) {
            instance = new JCAuthorizationManager();
        }
        return instance;
    }

    /**
     * The signed-in customer and the token the server gave for the session.
     */
    public static class JCOAuth {
        public int customerId;
        public String token;
    }

    public interface JCAuthorizationManagerListener {
        public void didLogin(JCOAuth oauth, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * Null when signed out.
     */
    public JCOAuth getOAuth() {
        return oauth;
    }

    public boolean isValidOAuth() {
        return oauth != null && oauth.customerId > 0 && oauth.token != null && oauth.token.length() > 0;
    }

    /**
     * Posts the credentials to API_LOGIN. On success the OAuth is kept before didLogin is called,
     * so the listener already sees isValidOAuth() true. A refused sign-in leaves the OAuth as it
     * was.
     */
    public JCJsonObjectRequest login(String email, String password, final JCAuthorizationManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_LOGIN"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", email);
        params.put("password", password);
        JCJsonObjectRequest postRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.POST,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JCOAuth newOAuth = new JCOAuth();
                        newOAuth.customerId = jsonObject.optInt("customer_id", 0);
                        newOAuth.token = jsonObject.isNull("token") ? null : jsonObject.optString("token");
                        oauth = newOAuth;
                        if (listener != null) {
                            listener.didLogin(newOAuth, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didLogin(null, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        postRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        postRequest.addHeader("Content-Type", "application/json");

        JCNetworkManager.getInstance().startRequest(postRequest);
        return postRequest;
    }

    /**
     * Forgets the OAuth, and the cart id kept for the signed-in customer with it.
     */
    public void logout() {
        oauth = null;
        JCCartManager.getInstance().forgetCartId();
    }

    /**
     * Requests about the signed-in customer carry "Authorization: Bearer TOKEN"; signed out they
     * carry none.
     */
    void addAuthorizationHeader(JCJsonObjectRequest request) {
        if (isValidOAuth()) {
            request.addHeader("Authorization", "Bearer " + oauth.token);
        }
    }

    /**
     * The signed-in customer's id, 0 for a guest.
     */
    int getCustomerId() {
        return isValidOAuth() ? oauth.customerId : 0;
    }
}
