/*
 * Calls parseNetworkResponse directly on the object and array request classes with hand-built
 * responses. No request is ever queued. These tests run in the same package as the request
 * classes, which is why they can reach parseNetworkResponse. The checks show the body rules. A
 * parsable body of the right JSON kind becomes the result. A blank body becomes the response
 * headers as JSON, wrapped in a one-element array for the array request. A body of the wrong kind
 * gives a ParseError.
 */
package com.rendavio.jancartapi.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The body rules of the two request classes' parseNetworkResponse.
 */
@RunWith(RobolectricTestRunner.class)
public class JCJsonRequestTest {

    /**
     * Always status 200 with a JSON content type. The extra X-Shop header marks results built from
     * the headers rather than from the body.
     */
    private static NetworkResponse response(String body) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("X-Shop", "doughnut");
        return new NetworkResponse(200, body.getBytes("UTF-8"), headers, false);
    }

    /**
     * The null arguments are never used, because the request is only parsed, never sent.
     */
    private static JCJsonObjectRequest objectRequest() {
        return new JCJsonObjectRequest(Request.Method.GET, "http://127.0.0.1/", null, null, null);
    }

    private static JCJsonArrayRequest arrayRequest() {
        return new JCJsonArrayRequest(Request.Method.GET, "http://127.0.0.1/", null, null, null);
    }

    @Test
    public void objectRequestParsesABodyAndAnswersANearlyEmptyOneWithTheHeaders() throws Exception {
        Response<JSONObject> parsed = objectRequest().parseNetworkResponse(response("{\"name\":\"glazed\"}"));
        assertTrue(parsed.isSuccess());
        assertEquals("glazed", parsed.result.getString("name"));

        // A body of only a newline counts as empty. The result is then the headers as an object,
        // so it has X-Shop and lacks the body's "name".
        Response<JSONObject> empty = objectRequest().parseNetworkResponse(response("\n"));
        assertTrue(empty.isSuccess());
        assertEquals("doughnut", empty.result.getString("X-Shop"));
        assertFalse(empty.result.has("name"));

        // "{}" is not treated as empty: it parses to an object with no keys instead of falling
        // back to the headers.
        assertEquals(0, objectRequest().parseNetworkResponse(response("{}")).result.length());
    }

    @Test
    public void objectRequestGivesAParseErrorForABodyThatIsNoObject() throws Exception {
        Response<JSONObject> parsed = objectRequest().parseNetworkResponse(response("[1,2]"));
        assertFalse(parsed.isSuccess());
        assertTrue(parsed.error instanceof ParseError);
    }

    @Test
    public void arrayRequestParsesABodyAndAnswersAnEmptyOneWithTheHeaders() throws Exception {
        Response<JSONArray> parsed = arrayRequest().parseNetworkResponse(response("[1,2,3]"));
        assertTrue(parsed.isSuccess());
        assertEquals(3, parsed.result.length());

        Response<JSONArray> empty = arrayRequest().parseNetworkResponse(response(""));
        assertTrue(empty.isSuccess());
        // The empty-body fallback for arrays is a one-element array, and that element is the
        // headers object.
        assertEquals(1, empty.result.length());
        assertEquals("doughnut", empty.result.getJSONObject(0).getString("X-Shop"));
    }

    @Test
    public void arrayRequestGivesAParseErrorForABodyThatIsNoArray() throws Exception {
        Response<JSONArray> parsed = arrayRequest().parseNetworkResponse(response("{}"));
        assertFalse(parsed.isSuccess());
        assertTrue(parsed.error instanceof ParseError);
    }
}
