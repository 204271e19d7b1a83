package com.rendavio.jancartapi.Manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartapi.Model.JCOrder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for customer accounts: profile, registration, address book and orders.
 * Paths are API_CUSTOMER/ID[/...]; requests carry the session's Authorization header.
 */
public class JCCustomerManager {
    private static final String TAG = "JCCustomerManager";

    private static JCCustomerManager instance;

    public synchronized static JCCustomerManager getInstance() {
        if (instance == null) {
            instance = new JCCustomerManager();
        }
        return instance;
    }

    public interface JCCustomerManagerListener {
        public void didGetCustomer(JCCustomer customer, Error error);

        public void didUpdateCustomer(Error error);

        public void didGetAddresses(ArrayList<JCAddress> addresses, Error error);

        public void didSetAddress(Error error);

        public void didFailedToConnect(Error error);
    }

    public interface JCCustomerCreateListener {
        public void didCreateCustomer(JCCustomer customer, Error error);

        public void didFailedToConnect(Error error);
    }

    public interface JCCustomerOrderListener {
        public void didGetOrders(ArrayList<JCOrder> orders, Error error);

        public void didFailedToConnect(Error error);
    }

    public JCJsonObjectRequest getCustomer(int customerId, final JCCustomerManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CUSTOMER"),
                        customerId);

        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didGetCustomer(parseCustomer(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetCustomer(null, new Error(new String(error.networkResponse.data)));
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
        JCAuthorizationManager.getInstance().addAuthorizationHeader(getRequest);

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    /**
     * Saves the customer's names and e-mail.
     */
    public JCJsonObjectRequest updateCustomer(int customerId, JCCustomer customer, final JCCustomerManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CUSTOMER"),
                        customerId);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("firstname", customer.firstName);
        params.put("lastname", customer.lastName);
        params.put("email", customer.email);
        JCJsonObjectRequest putRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.PUT,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didUpdateCustomer(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didUpdateCustomer(new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        putRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        putRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(putRequest);

        JCNetworkManager.getInstance().startRequest(putRequest);
        return putRequest;
    }

    /**
     * Registers a new customer in the current store. The reply is the new customer; signing in is
     * left to the caller.
     */
    public JCJsonObjectRequest createCustomer(String firstName, String lastName, String email, String password,
            final JCCustomerCreateListener listener) {

        String servicePath =
                String.format("%s%s",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CUSTOMER"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        params.put("email", email);
        params.put("password", password);
        params.put("store", JCAccountHelper.storeId);
        JCJsonObjectRequest postRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.POST,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didCreateCustomer(parseCustomer(jsonObject), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didCreateCustomer(null, new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        postRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        postRequest.addHeader("Content-Type", "application/json");

        JCNetworkManager.getInstance().startRequest(postRequest);
        return postRequest;
    }

    /**
     * The customer's address book; an empty list when it has no addresses.
     */
    public JCJsonObjectRequest getAddresses(int customerId, final JCCustomerManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d/addresses",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CUSTOMER"),
                        customerId);

        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            ArrayList<JCAddress> addresses = new ArrayList<JCAddress>();
                            try {
                                if (jsonObject.has("addresses")) {
                                    JSONArray arr = jsonObject.getJSONArray("addresses");
                                    for (int i = 0; i < arr.length(); i++) {
                                        addresses.add(parseAddress(arr.getJSONObject(i)));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.didGetAddresses(addresses, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetAddresses(null, new Error(new String(error.networkResponse.data)));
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
        JCAuthorizationManager.getInstance().addAuthorizationHeader(getRequest);

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    /**
     * Saves the address in the customer's address book: an addressId above 0 replaces that
     * address, 0 adds a new one.
     */
    public JCJsonObjectRequest setAddress(int customerId, JCAddress address, final JCCustomerManagerListener listener) {

        String servicePath =
                String.format("%s%s/%d/addresses",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CUSTOMER"),
                        customerId);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("address", addressToJSON(address));
        JCJsonObjectRequest postRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.POST,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.didSetAddress(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didSetAddress(new Error(new String(error.networkResponse.data)));
                            }
                        } else {
                            if (listener != null) {
                                listener.didFailedToConnect(new Error());
                            }
                        }
                    }
                });
        postRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
        postRequest.addHeader("Content-Type", "application/json");
        JCAuthorizationManager.getInstance().addAuthorizationHeader(postRequest);

        JCNetworkManager.getInstance().startRequest(postRequest);
        return postRequest;
    }

    /**
     * One page of the customer's orders, newest first. Page numbers start at 1.
     */
    public JCJsonObjectRequest getOrders(int customerId, int page, int limit, final JCCustomerOrderListener listener) {

        String servicePath =
                String.format("%s%s/%d/orders",
                        JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
                        JCAPIHelper.getInstance().getConfig("API_CUSTOMER"),
                        customerId);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
                servicePath, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            ArrayList<JCOrder> orders = new ArrayList<JCOrder>();
                            try {
                                if (jsonObject.has("orders")) {
                                    JSONArray arr = jsonObject.getJSONArray("orders");
                                    for (int i = 0; i < arr.length(); i++) {
                                        orders.add(JCCartManager.parseOrder(arr.getJSONObject(i)));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.didGetOrders(orders, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.v(TAG, new String(error.networkResponse.data));
                            if (listener != null) {
                                listener.didGetOrders(null, new Error(new String(error.networkResponse.data)));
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
        JCAuthorizationManager.getInstance().addAuthorizationHeader(getRequest);

        JCNetworkManager.getInstance().startRequest(getRequest);
        return getRequest;
    }

    private JCCustomer parseCustomer(JSONObject obj) {
        JCCustomer customer = new JCCustomer();
        customer.customerId = obj.optInt("customer_id", 0);
        customer.groupId = obj.optInt("group_id", 0);
        customer.firstName = optString(obj, "firstname");
        customer.lastName = optString(obj, "lastname");
        customer.email = optString(obj, "email");
        return customer;
    }

    /**
     * Street lines come as the "street" array; a plain string counts as one line.
     */
    static JCAddress parseAddress(JSONObject obj) {
        JCAddress address = new JCAddress();
        address.addressId = obj.optInt("address_id", 0);
        address.firstName = optString(obj, "firstname");
        address.lastName = optString(obj, "lastname");
        address.telephone = optString(obj, "telephone");
        address.city = optString(obj, "city");
        address.region = optString(obj, "region");
        address.regionId = optString(obj, "region_id");
        address.postcode = optString(obj, "postcode");
        address.countryId = optString(obj, "country_id");
        address.isDefaultBilling = obj.optBoolean("is_default_billing", false);
        address.isDefaultShipping = obj.optBoolean("is_default_shipping", false);
        address.streets = new ArrayList<String>();
        JSONArray streets = obj.optJSONArray("street");
        if (streets != null) {
            for (int i = 0; i < streets.length(); i++) {
                address.streets.add(streets.optString(i));
            }
        } else if (!obj.isNull("street")) {
            address.streets.add(obj.optString("street"));
        }
        return address;
    }

    /**
     * The address as the server takes it; null fields are left out.
     */
    static JSONObject addressToJSON(JCAddress address) {
        JSONObject obj = new JSONObject();
        if (address == null) {
            return obj;
        }
        try {
            if (address.addressId > 0) {
                obj.put("address_id", address.addressId);
            }
            obj.put("firstname", address.firstName);
            obj.put("lastname", address.lastName);
            obj.put("telephone", address.telephone);
            JSONArray streets = new JSONArray();
            if (address.streets != null) {
                for (String street : address.streets) {
                    streets.put(street);
                }
            }
            obj.put("street", streets);
            obj.put("city", address.city);
            obj.put("region", address.region);
            obj.put("region_id", address.regionId);
            obj.put("postcode", address.postcode);
            obj.put("country_id", address.countryId);
            obj.put("is_default_billing", address.isDefaultBilling);
            obj.put("is_default_shipping", address.isDefaultShipping);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The value as text (numbers too), or null when the key is missing or JSON null.
     */
    private static String optString(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }
}
