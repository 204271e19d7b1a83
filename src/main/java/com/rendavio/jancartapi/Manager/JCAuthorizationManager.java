/*
 * Holds the customer's sign-in in memory: login stores the customer id and token from the server's
 * reply, addAuthorizationHeader and getCustomerId let the cart and customer managers attach them
 * to their requests, and logout clears both the OAuth and the cart id kept by JCCartManager.
 * Nothing is saved, so a new process starts signed out.
 */
package com.rendavio.jancartapi.Manager;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * Process-wide singleton that signs the customer in and keeps the OAuth of the session in memory.
 */
public class JCAuthorizationManager {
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

    public interface JCAuthorizationManagerListener extends JCNetworkManager.JCConnectionListener {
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
        // Both parts must be usable: a reply without customer_id stores 0, so oauth is non-null
        // yet the session counts as signed out and no header is added.
        return oauth != null && oauth.customerId > 0 && oauth.token != null && oauth.token.length() > 0;
    }

    /**
     * Posts the credentials to API_LOGIN. On success the OAuth is kept before didLogin is called,
     * so the listener already sees isValidOAuth() true. A refused sign-in leaves the OAuth as it
     * was.
     */
    public JCJsonObjectRequest login(String email, String password, final JCAuthorizationManagerListener listener) {
        // Passes false for the flag that the cart and customer requests set to true.
        return JCNetworkManager.getInstance().send(Request.Method.POST, JCNetworkManager.url("API_LOGIN"),
                JCNetworkManager.params(null, "username", email, "password", password), false,
                new JCNetworkManager.JCReply(listener) {
                    @Override
                    public void keep(JSONObject reply) {
                        JCOAuth newOAuth = new JCOAuth();
                        newOAuth.customerId = reply.optInt("customer_id", 0);
                        newOAuth.token = JCNetworkManager.optString(reply, "token");
                        oauth = newOAuth;
                    }

                    @Override
                    public void onReply(JSONObject reply) {
                        // Reports the oauth field, which keep has just replaced with this reply's
                        // values.
                        listener.didLogin(oauth, null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didLogin(null, error);
                    }
                });
    }

    /**
     * Forgets the OAuth, and the cart id kept for the signed-in customer with it.
     */
    public void logout() {
        oauth = null;
        // Clearing the cart id keeps the next getCartId from sending the signed-out customer's
        // cart as cart_id.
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
        // Guests send 0 as customer_id in the cart requests.
        return isValidOAuth() ? oauth.customerId : 0;
    }
}
