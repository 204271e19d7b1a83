/*
 * Sends every HTTP request of the library through one Volley queue and provides the helpers the
 * other managers share. A manager builds the address with url and its parameters with params, then
 * calls send with a JCReply. send builds the request through requestObjectByParam, adds the
 * headers and queues it. It then routes the outcome to the reply: keep always runs on success, and
 * onReply, onErrorReply or onNoAnswer run only when the reply has a listener. optString and
 * JCListParser are the JSON readers the managers use for those replies.
 */
package com.rendavio.jancartapi.Manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.rendavio.jancartapi.Helper.JCAPIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding the Volley queue every manager sends through. The queue needs no
 * Context: it has no disk cache and answers on the main looper. releaseInstance stops the queue,
 * and the next getInstance starts a new one.
 */
public class JCNetworkManager {
    private static final String TAG = "JCNetworkManager";

    /**
     * Null from releaseInstance until the next getInstance creates a new instance and a new queue.
     */
    private static JCNetworkManager instance;

    /**
     * Created and started in the constructor; only releaseInstance stops it.
     */
    private RequestQueue requestQueue;

    public synchronized static JCNetworkManager getInstance() {
        if (instance == null) {
            instance = new JCNetworkManager();
        }
        return instance;
    }

    public synchronized static void releaseInstance() {
        if (instance != null) {
            // The queue is stopped before the reference is dropped, so its dispatcher threads do
            // not keep running for an instance nobody can reach.
            instance.requestQueue.stop();
            instance = null;
        }
    }

    private JCNetworkManager() {
        // With NoCache every request, GET included, goes to the network; nothing is answered from
        // a stored copy.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * What the managers' listeners share: didFailedToConnect means no HTTP response arrived.
     */
    public interface JCConnectionListener {
        public void didFailedToConnect(Error error);
    }

    /**
     * A manager's handling of the answer to one request sent by send.
     */
    public abstract static class JCReply {
        /**
         * send reads this field directly, which the outer class may do with a nested class's
         * private field, to decide whether any listener callback runs.
         */
        private final Object listener;

        /**
         * listener is the caller's, may be null: then only keep runs. Unless onNoAnswer is
         * overridden, it must be a JCConnectionListener.
         */
        public JCReply(Object listener) {
            this.listener = listener;
        }

        /**
         * Runs first on every reply, with or without a listener, for what the manager keeps.
         */
        public void keep(JSONObject reply) {
        }

        public abstract void onReply(JSONObject reply);

        /**
         * The server answered with an error; the text is the whole response body.
         */
        public abstract void onErrorReply(Error error);

        /**
         * Only reached when the listener is non-null, because send checks it first; the Error
         * passed in carries no message.
         */
        public void onNoAnswer(Error error) {
            ((JCConnectionListener) listener).didFailedToConnect(error);
        }
    }

    /**
     * API_DOMAIN followed by the path of pathKey (plain concatenation).
     */
    public static String url(String pathKey) {
        return JCAPIHelper.getInstance().getConfig("API_DOMAIN") + JCAPIHelper.getInstance().getConfig(pathKey);
    }

    /**
     * A new map holding base (may be null) and then the given keys and values, in that order.
     */
    public static HashMap<String, Object> params(Map<String, ?> base, Object... keysAndValues) {
        // A fresh map each time, so base is only read and the caller's map is never changed.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (base != null) {
            params.putAll(base);
        }
        // Even positions are keys, cast to String, and odd positions are their values.
        // params(null, "store", 3, "all", "1") gives {store=3, all=1}. A later pair overrides an
        // earlier pair or a key from base with the same name. An odd count runs past the end of
        // the array and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Builds the request as requestObjectByParam does, adds the Accept and Content-Type headers
     * (and with auth the signed-in customer's Authorization header), sends it and hands the
     * answer to reply. The request is returned so the caller can keep it to cancel it.
     */
    public JCJsonObjectRequest send(int method, String url, Map<String, ?> params, boolean auth, final JCReply reply) {
        JCJsonObjectRequest request = requestObjectByParam(method, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // keep runs before the listener check so the manager's own bookkeeping
                        // happens even when the caller passed no listener.
                        reply.keep(jsonObject);
                        if (reply.listener != null) {
                            reply.onReply(jsonObject);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null networkResponse means nothing came back, such as a timeout.
                        if (error != null && error.networkResponse != null) {
                            // The response body is logged at verbose level and becomes the Error
                            // message, so the listener sees the server's raw error text.
                            String body = new String(error.networkResponse.data);
                            Log.v(TAG, body);
                            if (reply.listener != null) {
                                reply.onErrorReply(new Error(body));
                            }
                        } else if (reply.listener != null) {
                            // No response at all means there is no body to report, so an empty
                            // Error goes to onNoAnswer instead of onErrorReply.
                            reply.onNoAnswer(new Error());
                        }
                    }
                });
        // Headers are set before startRequest because once queued the request may be sent at any
        // time.
        request.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        request.addHeader("Content-Type", "application/json");
        if (auth) {
            // Only calls that pass auth true carry the customer's Authorization header, which
            // JCAuthorizationManager adds.
            JCAuthorizationManager.getInstance().addAuthorizationHeader(request);
        }
        startRequest(request);
        return request;
    }

    /**
     * Builds a request without sending it. For GET and DELETE the params go URL-encoded into the
     * query string (a null value is left out); for POST and PUT they become the JSON body, so a
     * value may also be a JSONObject or JSONArray. Null params send neither.
     */
    public JCJsonObjectRequest requestObjectByParam(int method, String url, Map<String, ?> params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = null;
        String requestUrl = url;
        // For GET {q=tea, store=1} on ".../products", the result is ".../products?q=tea&store=1".
        // The pairs may come in any order, since a HashMap gives no iteration order.
        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            if (params != null && params.size() > 0) {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // A skipped entry adds no '&', so separators only ever sit between pairs that
                    // are written.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(encode(entry.getKey()));
                    query.append('=');
                    query.append(encode(String.valueOf(entry.getValue())));
                }
                // A map whose values are all null leaves the URL untouched, without a dangling
                // '?'.
                if (query.length() > 0) {
                    // A URL that already has a query gets the new pairs after '&' instead of a
                    // second '?'.
                    requestUrl = url + (url.contains("?") ? "&" : "?") + query.toString();
                }
            }
        } else if (params != null) {
            // Every method other than GET and DELETE takes this branch, and JSONObject(Map) turns
            // nested JSONObject and JSONArray values into nested JSON.
            body = new JSONObject(params);
        }
        // body stays null for GET and DELETE and for a null params map.
        return new JCJsonObjectRequest(method, requestUrl, body, listener, errorListener);
    }

    /**
     * Public so a request built with requestObjectByParam can be queued without the headers that
     * send adds.
     */
    public void startRequest(Request<?> request) {
        requestQueue.add(request);
    }

    /**
     * Used for keys and values alike; URLEncoder writes a space as '+' and "a&b" as "a%26b", so
     * neither can break the query apart.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return value;
        }
    }

    /**
     * The value as text (numbers too), or null when the key is missing or JSON null.
     */
    public static String optString(JSONObject obj, String key) {
        // isNull is true both for a missing key and for JSON null. Any other value goes through
        // optString, which turns the number 12 into "12".
        return obj.isNull(key) ? null : obj.optString(key);
    }

    /**
     * Reads the objects of the array under a key; a missing key gives an empty list. A
     * JSONException ends the list where it happened.
     */
    public abstract static class JCListParser<T> {
        public abstract T parse(JSONObject obj) throws JSONException;

        /**
         * json must not be null, and the result is never null; callers may use it directly.
         */
        public ArrayList<T> parseList(JSONObject json, String key) {
            ArrayList<T> list = new ArrayList<T>();
            try {
                // A key holding something other than an array makes getJSONArray throw, which
                // leaves the list empty.
                if (json.has(key)) {
                    JSONArray arr = json.getJSONArray(key);
                    for (int i = 0; i < arr.length(); i++) {
                        // An element that is not an object throws here; the entries parsed before
                        // it stay in the list.
                        list.add(parse(arr.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }
}
