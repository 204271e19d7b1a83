package com.rendavio.jancartapi.Manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Model.JCCountry;
import com.rendavio.jancartapi.Model.JCCurrency;
import com.rendavio.jancartapi.Model.JCPage;
import com.rendavio.jancartapi.Model.JCRegion;
import com.rendavio.jancartapi.Model.JCStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for the shop's reference data: currency, store views, countries and
 * their regions.
 */
public class JCDataManager {
    private static final String TAG = "JCDataManager";

    private static JCDataManager instance;

    public synchronized static JCDataManager getInstance() {
        if (instance == null) {
            instance = new JCDataManager();
        }
        return instance;
    }

    public interface JCDataManagerListener {
        public void didGetCurrencies(ArrayList<JCCurrency> currencies, Error error);

        public void didGetCurrency(JCCurrency currency, Error error);

        public void didGetCountries(ArrayList<JCCountry> countries, Error error);

        public void didGetRegions(String countryId, ArrayList<JCRegion> regions, Error error);

        public void didGetPage(JCPage page, Error error);

        public void didFailedToConnect(Error error);
    }

    public interface JCDataManagerStoreListener {
        public void didGetStores(ArrayList<JCStore> stores, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * The shop's base currency with its symbol and the rate to the display currency.
     */
    public JCJsonObjectRequest getCurrency(final JCDataManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CURRENCY"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetCurrency(parseCurrency(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetCurrency(null, new Error(new String(error.networkResponse.data)));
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
     * The store views (one per language), in the server's order.
     */
    public JCJsonObjectRequest getStores(final JCDataManagerStoreListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_STORES"));

        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetStores(parseStores(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetStores(null, new Error(new String(error.networkResponse.data)));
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
     * allCountries true asks for every country the shop knows; false only for those it delivers
     * to (what checkout offers). Names are in the store's language.
     */
    public JCJsonObjectRequest getCountries(boolean allCountries, final JCDataManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_COUNTRIES"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        params.put("all", allCountries ? "1" : "0");
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetCountries(parseCountries(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetCountries(null, new Error(new String(error.networkResponse.data)));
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
     * The regions of one country; an empty list when the country has none. didGetRegions hands
     * back the countryId asked for.
     */
    public JCJsonObjectRequest getRegions(final String countryId, final JCDataManagerListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_REGIONS"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", JCAccountHelper.storeId);
        params.put("country_id", countryId);
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetRegions(countryId, parseRegions(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetRegions(countryId, null, new Error(new String(error.networkResponse.data)));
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

    private JCCurrency parseCurrency(JSONObject response) {
        JCCurrency currency = new JCCurrency();
        currency.baseCurrency = optString(response, "base_currency_code");
        currency.currencySymbol = optString(response, "currency_symbol");
        // A missing rate means the display currency is the base one.
        currency.ratio = response.optDouble("rate", 1);
        return currency;
    }

    private ArrayList<JCStore> parseStores(JSONObject response) {
        ArrayList<JCStore> stores = new ArrayList<JCStore>();
        try {
            if (response.has("stores")) {
                JSONArray arr = response.getJSONArray("stores");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    JCStore store = new JCStore();
                    store.storeId = obj.optInt("store_id", 0);
                    store.code = optString(obj, "code");
                    store.name = optString(obj, "name");
                    stores.add(store);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stores;
    }

    private ArrayList<JCCountry> parseCountries(JSONObject response) {
        ArrayList<JCCountry> countries = new ArrayList<JCCountry>();
        try {
            if (response.has("countries")) {
                JSONArray arr = response.getJSONArray("countries");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    JCCountry country = new JCCountry();
                    country.countryId = optString(obj, "country_id");
                    country.name = optString(obj, "name");
                    countries.add(country);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countries;
    }

    private ArrayList<JCRegion> parseRegions(JSONObject response) {
        ArrayList<JCRegion> regions = new ArrayList<JCRegion>();
        try {
            if (response.has("regions")) {
                JSONArray arr = response.getJSONArray("regions");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    JCRegion region = new JCRegion();
                    region.regionId = optString(obj, "region_id");
                    region.code = optString(obj, "code");
                    region.name = optString(obj, "name");
                    region.defaultName = optString(obj, "default_name");
                    regions.add(region);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return regions;
    }

    /**
     * The value as text (numbers too), or null when the key is missing or JSON null.
     */
    private static String optString(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }
}
