/*
 * Fetches the store's home and discover content from the API and turns each JSON reply into a
 * JCHome for a listener. getDiscover and getHome build the URL from API_DOMAIN plus a path key,
 * add the store id as a parameter, attach headers and hand the request to JCNetworkManager. Volley
 * later calls the anonymous listeners: a successful body goes through parseHome, which calls
 * parseSlider per slider entry, and failures are split into server errors and connection failures.
 * One shared instance is kept in a static field.
 */
package com.rendavio.jancartapi.Manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Model.JCHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCHomeManager {
    private static final String TAG = "JCHomeManager";
    private static final boolean DEBUG = false;

    private static JCHomeManager instance;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public synchronized static JCHomeManager getInstance() {
        if (instance == null) {
            instance = new JCHomeManager();
        }
        return instance;
    }

    /**
     * The next getInstance call builds a new manager; requests already started still complete,
     * since their callbacks hold the old one.
     */
    public synchronized static void releaseInstance() {
        instance = null;
    }

    /**
     * A caller gets didGetHome with a home and a null error, didGetHome with a null home and an
     * Error holding the server's response body, or didFailedToConnect when no HTTP response
     * arrived.
     */
    public interface JCHomeManagerListener {
        public void didGetHome(JCHome home, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * Same flow as getHome but against the API_DISCOVER path. Returns the started request so the
     * caller can keep or cancel it.
     */
    public JCJsonObjectRequest getDiscover(final JCHomeManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_DISCOVER"));

        HashMap<String, String> params = new HashMap<String, String>();
        // The store id is read from JCAccountHelper when the request is built, not when it is
        // sent.
        params.put("store", JCAccountHelper.storeId);
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // With no listener the request still runs, but its reply is neither parsed
                        // nor delivered.
                        if (listener != null) {
                            JCHome home = parseHome(jsonObject);
                            listener.didGetHome(home, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A networkResponse means the server answered with an error status, and
                        // its raw body becomes the Error message; without one, only a blank Error
                        // reaches didFailedToConnect.
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetHome(null, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        // Headers are added before startRequest so they are in the map when Volley dispatches the
        // request.
        getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        getRequest.addHeader("Content-Type", "application/json");

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    /**
     * Loads the home content for the current store from the API_HOME path; error handling matches
     * getDiscover.
     */
    public JCJsonObjectRequest getHome(final JCHomeManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_HOME"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            JCHome home = parseHome(jsonObject);
                            listener.didGetHome(home, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetHome(null, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        getRequest.addHeader("Content-Type", "application/json");

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    /**
     * Each of slider, product and category is optional and yields an empty list when absent. A
     * JSONException is only logged, so fields assigned before it stay set, later ones keep what
     * JCHome's constructor gave them, and a home is always returned.
     */
    private JCHome parseHome(JSONObject response) {
        JCHome home = new JCHome();
        try {
            ArrayList<JCHome.JCSlider> sliders = new ArrayList<JCHome.JCSlider>();
            if (response.has("slider")) {
                JSONArray arr = response.getJSONArray("slider");
                for (int i = 0; i < arr.length(); i++) {
                    JCHome.JCSlider newSlider = parseSlider(arr.getJSONObject(i));
                    sliders.add(newSlider);
                }

                // Ascending by position, e.g. 3, 1, 2 becomes 1, 2, 3; Collections.sort is stable,
                // so equal positions keep the server's order.
                Collections.sort(sliders, new Comparator<JCHome.JCSlider>() {
                    @Override
                    public int compare(JCHome.JCSlider t, JCHome.JCSlider t1) {
                        return t.position - t1.position;
                    }
                });
            }
            home.sliders = sliders;

            ArrayList<Integer> productIds = new ArrayList<Integer>();
            if (response.has("product")) {
                JSONArray arr = response.getJSONArray("product");
                for (int i = 0; i < arr.length(); i++) {
                    // getInt also accepts numeric strings, e.g. "42" becomes 42; any other value
                    // throws and ends parsing of the rest.
                    productIds.add(arr.getInt(i));
                }
            }
            home.productIds = productIds;

            ArrayList<Integer> categoryIds = new ArrayList<Integer>();
            if (response.has("category")) {
                JSONArray arr = response.getJSONArray("category");
                for (int i = 0; i < arr.length(); i++) {
                    categoryIds.add(arr.getInt(i));
                }
            }
            home.categoryIds = categoryIds;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return home;
    }

    /**
     * name, slider_id, type, value and pos must be present or getString throws; the exception is
     * logged and the slider keeps only the fields read so far, e.g. a missing type also leaves
     * value and position unset.
     */
    private JCHome.JCSlider parseSlider(JSONObject sliderResponse) {
        JCHome.JCSlider slider = new JCHome.JCSlider();
        try {
            slider.name = sliderResponse.getString("name");
            if (sliderResponse.has("description")) {
                slider.descr = sliderResponse.getString("description");
            }
            if (sliderResponse.has("image_url")) {
                slider.imageUrl = sliderResponse.getString("image_url");
            }
            // getString turns a JSON null into the text "null", so explicit nulls leave the field
            // untouched; numbers arrive as text, e.g. 7 becomes "7" and then 7.
            if (!"null".equals(sliderResponse.getString("slider_id"))) {
                slider.sliderId = Integer.parseInt(sliderResponse.getString("slider_id"));
            }
            if (!"null".equals(sliderResponse.getString("type"))) {
                slider.type = Integer.parseInt(sliderResponse.getString("type"));
            }
            if (!"null".equals(sliderResponse.getString("value"))) {
                slider.value = Integer.parseInt(sliderResponse.getString("value"));
            }
            if (!"null".equals(sliderResponse.getString("pos"))) {
                slider.position = Integer.parseInt(sliderResponse.getString("pos"));
            }
            if (sliderResponse.has("item_name")) {
                slider.actionBarTitle = sliderResponse.getString("item_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return slider;
    }
}
