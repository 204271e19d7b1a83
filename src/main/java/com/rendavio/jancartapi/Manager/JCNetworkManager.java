package com.rendavio.jancartapi.Manager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton holding the Volley queue every manager sends through. The queue needs no
 * Context: it has no disk cache and answers on the main looper. releaseInstance stops the queue,
 * and the next getInstance starts a new one.
 */
public class JCNetworkManager {
    private static JCNetworkManager instance;

    private RequestQueue requestQueue;

    public synchronized static JCNetworkManager getInstance() {
        if (instance == null) {
            instance = new JCNetworkManager();
        }
        return instance;
    }

    public synchronized static void releaseInstance() {
        if (instance != null) {
            instance.requestQueue.stop();
            instance = null;
        }
    }

    private JCNetworkManager() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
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
        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            if (params != null && params.size() > 0) {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, ?> entry : params.entrySet()) {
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
                if (query.length() > 0) {
                    requestUrl = url + (url.contains("?") ? "&" : "?") + query.toString();
                }
            }
        } else if (params != null) {
            body = new JSONObject(params);
        }
        return new JCJsonObjectRequest(method, requestUrl, body, listener, errorListener);
    }

    public void startRequest(Request<?> request) {
        requestQueue.add(request);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return value;
        }
    }
}
