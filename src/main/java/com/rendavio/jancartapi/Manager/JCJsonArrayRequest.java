/*
 * A Volley request whose reply is parsed as a JSON array, with an optional JSON object as the
 * body, a fixed retry policy and headers callers can add to.
 */
package com.rendavio.jancartapi.Manager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request sends the "rendavio: 1" header and bypasses Volley's cache.
 */
public class JCJsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * Live header map returned by getHeaders; addHeader writes into it, so headers added before
     * dispatch are sent.
     */
    private HashMap<String, String> headers;

    public JCJsonArrayRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The body is the object's JSON text, or no body when jsonRequest is null.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
        setShouldCache(false);
        headers = new HashMap<String, String>();
        headers.put("rendavio", "1");
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Reports no body content type instead of JsonRequest's JSON one; callers set Content-Type
        // through addHeader instead.
        return null;
    }

    @Override
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        // The passed policy is ignored: every request gets a 10000 ms timeout and one retry with
        // the default backoff multiplier.
        super.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void addHeader(String key, String value) {
        // Null keys or values are dropped; a repeated key overwrites, so even the rendavio value
        // can be replaced.
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> json;
        try {
            // Decoded with the charset named in the response headers; malformed JSON becomes a
            // ParseError for the error listener.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            if (jsonString != null && jsonString.length() > 0) {
                json = Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // An empty body is answered with the response headers as a single-element array
                ArrayList<JSONObject> objects = new ArrayList<JSONObject>();
                objects.add(new JSONObject(response.headers));
                json =
                        Response.success(new JSONArray(objects),
                                HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            json = Response.error(new ParseError(e));
        } catch (JSONException je) {
            json = Response.error(new ParseError(je));
        }
        return json;
    }

}
