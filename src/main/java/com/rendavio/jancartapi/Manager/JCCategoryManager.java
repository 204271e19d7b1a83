package com.rendavio.jancartapi.Manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Model.JCCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton loading the category tree.
 */
public class JCCategoryManager {
    private static final String TAG = "JCCategoryManager";

    private static JCCategoryManager instance;

    public synchronized static JCCategoryManager getInstance() {
        if (instance == null) {
            instance = new JCCategoryManager();
        }
        return instance;
    }

    public interface JCCategoryManagerListener {
        public void didGetCategories(ArrayList<JCCategory> categories, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * The children of parentId (0 for the top-level categories), each with its whole subtree.
     * Extra params, when given, are sent along in the query.
     */
    public JCJsonObjectRequest getCategories(int parentId, Map<String, String> params, final JCCategoryManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CATEGORIES"));

        HashMap<String, String> query = new HashMap<String, String>();
        if (params != null) {
            query.putAll(params);
        }
        query.put("store", JCAccountHelper.storeId);
        query.put("parent", String.valueOf(parentId));
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, query,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetCategories(parseCategories(jsonObject, "categories"), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetCategories(null, new Error(new String(error.networkResponse.data)));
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
     * Reads the array under key; a missing key gives an empty list.
     */
    private ArrayList<JCCategory> parseCategories(JSONObject response, String key) {
        ArrayList<JCCategory> categories = new ArrayList<JCCategory>();
        try {
            if (response.has(key)) {
                JSONArray arr = response.getJSONArray(key);
                for (int i = 0; i < arr.length(); i++) {
                    categories.add(parseCategory(arr.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    private JCCategory parseCategory(JSONObject obj) {
        JCCategory category = new JCCategory();
        category.categoryId = obj.optInt("category_id", 0);
        category.name = obj.isNull("name") ? null : obj.optString("name");
        category.imageUrl = obj.isNull("image_url") ? null : obj.optString("image_url");
        category.level = obj.optInt("level", 0);
        category.productCount = obj.optInt("product_count", 0);
        category.childrenCategories = parseCategories(obj, "children");
        return category;
    }
}
