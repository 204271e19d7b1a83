/*
 * Sends the customer-account calls and turns the replies into model objects. Every call except
 * createCustomer goes through the private send, which prefixes API_CUSTOMER and sets the flag
 * true, and takes the customer id from the caller rather than from JCAuthorizationManager. No
 * state is kept between calls. parseAddress and addressToJSON are package-level so JCCartManager
 * encodes checkout addresses and reads order addresses with the same field mapping.
 */
package com.rendavio.jancartapi.Manager;

import static com.rendavio.jancartapi.Manager.JCNetworkManager.optString;
import static com.rendavio.jancartapi.Manager.JCNetworkManager.params;

import com.android.volley.Request;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCListParser;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCReply;
import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartapi.Model.JCOrder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for customer accounts: profile, registration, address book and orders.
 * Paths are API_CUSTOMER/ID[/...]; requests carry the session's Authorization header.
 */
public class JCCustomerManager {
    private static JCCustomerManager instance;

    /**
     * Synchronized so concurrent first calls share one instance; the instance holds no fields.
     */
    public synchronized static JCCustomerManager getInstance() {
        if (instance == null) {
            instance = new JCCustomerManager();
        }
        return instance;
    }

    /**
     * Each call fires only its own callback: results with a null Error on success, null results
     * with the Error on failure.
     */
    public interface JCCustomerManagerListener extends JCNetworkManager.JCConnectionListener {
        public void didGetCustomer(JCCustomer customer, Error error);

        public void didUpdateCustomer(Error error);

        public void didGetAddresses(ArrayList<JCAddress> addresses, Error error);

        public void didSetAddress(Error error);

        public void didFailedToConnect(Error error);
    }

    public interface JCCustomerCreateListener extends JCNetworkManager.JCConnectionListener {
        public void didCreateCustomer(JCCustomer customer, Error error);

        public void didFailedToConnect(Error error);
    }

    public interface JCCustomerOrderListener extends JCNetworkManager.JCConnectionListener {
        public void didGetOrders(ArrayList<JCOrder> orders, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * tail is appended as is: "/7/addresses" for customer 7 gives the API_CUSTOMER URL followed by
     * "/7/addresses".
     */
    private static JCJsonObjectRequest send(int method, String tail, Map<String, ?> params, JCReply reply) {
        return JCNetworkManager.getInstance().send(method, JCNetworkManager.url("API_CUSTOMER") + tail, params, true, reply);
    }

    public JCJsonObjectRequest getCustomer(int customerId, final JCCustomerManagerListener listener) {
        // The customer id goes in the path; no query params are sent.
        return send(Request.Method.GET, "/" + customerId, null,
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didGetCustomer(parseCustomer(reply), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetCustomer(null, error);
                    }
                });
    }

    /**
     * Saves the customer's names and e-mail.
     */
    public JCJsonObjectRequest updateCustomer(int customerId, JCCustomer customer, final JCCustomerManagerListener listener) {
        // Only first name, last name and e-mail are sent; groupId and customerId of the object are
        // not.
        return send(Request.Method.PUT, "/" + customerId,
                params(null, "firstname", customer.firstName, "lastname", customer.lastName, "email", customer.email),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didUpdateCustomer(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didUpdateCustomer(error);
                    }
                });
    }

    /**
     * Registers a new customer in the current store. The reply is the new customer; signing in is
     * left to the caller. Sent without an Authorization header.
     */
    public JCJsonObjectRequest createCustomer(String firstName, String lastName, String email, String password,
            final JCCustomerCreateListener listener) {
        // Posts to the bare API_CUSTOMER path with the flag false, and includes the store so the
        // account is made there.
        return JCNetworkManager.getInstance().send(Request.Method.POST, JCNetworkManager.url("API_CUSTOMER"),
                params(null, "firstname", firstName, "lastname", lastName, "email", email,
                        "password", password, "store", JCAccountHelper.storeId), false,
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // parseCustomer reads the reply, so missing ids come back as 0.
                        listener.didCreateCustomer(parseCustomer(reply), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didCreateCustomer(null, error);
                    }
                });
    }

    /**
     * The customer's address book; an empty list when it has no addresses.
     */
    public JCJsonObjectRequest getAddresses(int customerId, final JCCustomerManagerListener listener) {
        return send(Request.Method.GET, "/" + customerId + "/addresses", null,
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // Each entry goes through parseAddress, the same mapping used for order
                        // addresses.
                        listener.didGetAddresses(new JCListParser<JCAddress>() {
                            @Override
                            public JCAddress parse(JSONObject obj) {
                                return parseAddress(obj);
                            }
                        }.parseList(reply, "addresses"), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetAddresses(null, error);
                    }
                });
    }

    /**
     * Saves the address in the customer's address book: an addressId above 0 replaces that
     * address, 0 adds a new one.
     */
    public JCJsonObjectRequest setAddress(int customerId, JCAddress address, final JCCustomerManagerListener listener) {
        // The whole address is nested under one "address" key; addressToJSON includes address_id
        // only when above 0, which is how replacing and adding are told apart.
        return send(Request.Method.POST, "/" + customerId + "/addresses", params(null, "address", addressToJSON(address)),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didSetAddress(null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didSetAddress(error);
                    }
                });
    }

    /**
     * One page of the customer's orders, newest first. Page numbers start at 1.
     */
    public JCJsonObjectRequest getOrders(int customerId, int page, int limit, final JCCustomerOrderListener listener) {
        // page and limit are passed unchanged; nothing checks them here.
        return send(Request.Method.GET, "/" + customerId + "/orders", params(null, "page", page, "limit", limit),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didGetOrders(new JCListParser<JCOrder>() {
                            @Override
                            public JCOrder parse(JSONObject obj) {
                                // Reuses the order parser of JCCartManager, so each order carries
                                // its items and addresses when the reply has them.
                                return JCCartManager.parseOrder(obj);
                            }
                        }.parseList(reply, "orders"), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetOrders(null, error);
                    }
                });
    }

    /**
     * Missing ids read as 0.
     */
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
        // A missing address_id reads as 0, the same value setAddress treats as a new address.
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
        // streets is always a list, empty when the reply has no street.
        address.streets = new ArrayList<String>();
        // optJSONArray yields null both when the key is absent and when its value is not an array,
        // so the else branch sees a missing key, a JSON null or a single value.
        JSONArray streets = obj.optJSONArray("street");
        if (streets != null) {
            for (int i = 0; i < streets.length(); i++) {
                // JSONArray.optString turns each element into text, so a number in the array
                // becomes its string form.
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
        // A null address gives an empty object, never null, so callers can always call toString on
        // the result.
        if (address == null) {
            return obj;
        }
        try {
            // address_id only for an existing address; 0 sends no id, which setAddress treats as
            // adding.
            if (address.addressId > 0) {
                obj.put("address_id", address.addressId);
            }
            // org.json drops a key put with a null value, which is how null fields are left out.
            obj.put("firstname", address.firstName);
            obj.put("lastname", address.lastName);
            obj.put("telephone", address.telephone);
            // street is always sent as an array, empty when streets is null, so the server never
            // receives a single string.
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
            // The default flags are booleans and are always sent.
            obj.put("is_default_billing", address.isDefaultBilling);
            obj.put("is_default_shipping", address.isDefaultShipping);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
