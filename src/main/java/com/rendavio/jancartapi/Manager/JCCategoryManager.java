/*
 * Loads categories in one request: getCategories sends the store and a parent id, and the
 * CATEGORIES parser reads each entry together with its "children" by calling itself, so the whole
 * subtree below the parent is parsed from that single reply. The request is sent with the flag
 * false, as login is.
 */
package com.rendavio.jancartapi.Manager;

import com.android.volley.Request;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Model.JCCategory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton loading the category tree.
 */
public class JCCategoryManager {
    private static JCCategoryManager instance;

    public synchronized static JCCategoryManager getInstance() {
        if (instance == null) {
            instance = new JCCategoryManager();
        }
        return instance;
    }

    public interface JCCategoryManagerListener extends JCNetworkManager.JCConnectionListener {
        public void didGetCategories(ArrayList<JCCategory> categories, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * The children of parentId (0 for the top-level categories), each with its whole subtree.
     * Extra params, when given, are sent along in the query.
     */
    public JCJsonObjectRequest getCategories(int parentId, Map<String, String> params, final JCCategoryManagerListener listener) {
        // The caller's map goes in as the first argument of params, ahead of store and parent.
        return JCNetworkManager.getInstance().send(Request.Method.GET, JCNetworkManager.url("API_CATEGORIES"),
                JCNetworkManager.params(params, "store", JCAccountHelper.storeId, "parent", parentId), false,
                new JCNetworkManager.JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // Errors give a null list; a successful reply gives what parseList reads
                        // from "categories".
                        listener.didGetCategories(CATEGORIES.parseList(reply, "categories"), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetCategories(null, error);
                    }
                });
    }

    private static final JCNetworkManager.JCListParser<JCCategory> CATEGORIES = new JCNetworkManager.JCListParser<JCCategory>() {
        @Override
        public JCCategory parse(JSONObject obj) {
            JCCategory category = new JCCategory();
            category.categoryId = obj.optInt("category_id", 0);
            category.name = JCNetworkManager.optString(obj, "name");
            category.imageUrl = JCNetworkManager.optString(obj, "image_url");
            // level and productCount default to 0 when absent.
            category.level = obj.optInt("level", 0);
            category.productCount = obj.optInt("product_count", 0);
            // Refers to CATEGORIES itself; this works because parse runs only after the field is
            // set, and the nesting depth follows the JSON.
            category.childrenCategories = CATEGORIES.parseList(obj, "children");
            return category;
        }
    };
}
