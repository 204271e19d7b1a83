/*
 * Same as JCJsonArrayRequest but the reply is parsed as a JSON object; JCNetworkManager hands this
 * type back for JCHomeManager's calls.
 */
package com.rendavio.jancartapi.Manager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JCJsonObjectRequest extends JsonObjectRequest {

    /**
     * Returned as-is by getHeaders, so addHeader calls made before dispatch are sent along with
     * rendavio.
     */
    private HashMap<String, String> headers;

    public JCJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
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
        // No body content type is reported; JCHomeManager adds Content-Type as an ordinary header
        // instead.
        return null;
    }

    @Override
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        // Ignores the argument, fixing a 10000 ms timeout with one retry.
        super.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void addHeader(String key, String value) {
        // Null keys or values are skipped; an existing key is overwritten.
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> json;
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            // The threshold is more than one character, e.g. "{}" (length 2) parses as an empty
            // object, while a one-character body falls back to the headers.
            if (jsonString != null && jsonString.length() > 1) {
                json = Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // A (nearly) empty body is answered with the response headers as the object
                json = Response.success(new JSONObject(response.headers),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            // Failures to decode or parse are reported as a ParseError instead of a success.
            json = Response.error(new ParseError(e));
        } catch (JSONException je) {
            json = Response.error(new ParseError(je));
        }
        return json;
    }

}
