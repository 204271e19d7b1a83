/*
 * Fetches the shop's reference data from the API with GET requests and turns each JSON reply into
 * model objects for a listener. Every public method builds its query with params, sends it through
 * the private get helper into JCNetworkManager's shared queue, and passes an anonymous JCReply.
 * That reply's onReply parses the answer and reports it with a null error, while onErrorReply
 * reports a null result with the error. Nothing is cached: each call starts a new request and
 * returns it so the caller can cancel it.
 */
package com.rendavio.jancartapi.Manager;

import static com.rendavio.jancartapi.Manager.JCNetworkManager.optString;
import static com.rendavio.jancartapi.Manager.JCNetworkManager.params;

import com.android.volley.Request;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCListParser;
import com.rendavio.jancartapi.Manager.JCNetworkManager.JCReply;
import com.rendavio.jancartapi.Model.JCCountry;
import com.rendavio.jancartapi.Model.JCCurrency;
import com.rendavio.jancartapi.Model.JCPage;
import com.rendavio.jancartapi.Model.JCRegion;
import com.rendavio.jancartapi.Model.JCStore;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton for the shop's reference data: currency, store views, countries and
 * their regions.
 */
public class JCDataManager {
    /**
     * Created on first use by getInstance; the manager keeps no other state, so every answer comes
     * only from the request it belongs to.
     */
    private static JCDataManager instance;

    /**
     * Synchronized, so threads that ask at the same moment still share a single instance.
     */
    public synchronized static JCDataManager getInstance() {
        if (instance == null) {
            instance = new JCDataManager();
        }
        return instance;
    }

    public interface JCDataManagerListener extends JCNetworkManager.JCConnectionListener {
        public void didGetCurrencies(ArrayList<JCCurrency> currencies, Error error);

        public void didGetCurrency(JCCurrency currency, Error error);

        public void didGetCountries(ArrayList<JCCountry> countries, Error error);

        public void didGetRegions(String countryId, ArrayList<JCRegion> regions, Error error);

        public void didGetPage(JCPage page, Error error);

        public void didFailedToConnect(Error error);
    }

    public interface JCDataManagerStoreListener extends JCNetworkManager.JCConnectionListener {
        public void didGetStores(ArrayList<JCStore> stores, Error error);

        public void didFailedToConnect(Error error);
    }

    /**
     * auth is always false, so no Authorization header is added and these calls work without a
     * signed-in customer.
     */
    private static JCJsonObjectRequest get(String pathKey, Map<String, ?> params, JCReply reply) {
        return JCNetworkManager.getInstance().send(Request.Method.GET, JCNetworkManager.url(pathKey), params, false, reply);
    }

    /**
     * The shop's base currency with its symbol and the rate to the display currency.
     */
    public JCJsonObjectRequest getCurrency(final JCDataManagerListener listener) {
        // JCAccountHelper.storeId is read when the call is made, so the store chosen before
        // calling decides the answer.
        return get("API_CURRENCY", params(null, "store", JCAccountHelper.storeId),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        JCCurrency currency = new JCCurrency();
                        currency.baseCurrency = optString(reply, "base_currency_code");
                        currency.currencySymbol = optString(reply, "currency_symbol");
                        // A missing rate means the display currency is the base one.
                        currency.ratio = reply.optDouble("rate", 1);
                        // A null error is how listeners tell success from failure.
                        listener.didGetCurrency(currency, null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetCurrency(null, error);
                    }
                });
    }

    /**
     * The store views (one per language), in the server's order.
     */
    public JCJsonObjectRequest getStores(final JCDataManagerStoreListener listener) {
        // Null params add nothing to the query, so the URL is the configured path alone, with no
        // store parameter.
        return get("API_STORES", null,
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // parseList never returns null: a reply without "stores" gives an empty
                        // list, and a bad entry cuts the list off before it.
                        listener.didGetStores(new JCListParser<JCStore>() {
                            @Override
                            public JCStore parse(JSONObject obj) {
                                JCStore store = new JCStore();
                                // A missing store_id becomes 0, while missing code and name become
                                // null through optString.
                                store.storeId = obj.optInt("store_id", 0);
                                store.code = optString(obj, "code");
                                store.name = optString(obj, "name");
                                return store;
                            }
                        }.parseList(reply, "stores"), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetStores(null, error);
                    }
                });
    }

    /**
     * allCountries true asks for every country the shop knows; false only for those it delivers
     * to (what checkout offers). Names are in the store's language.
     */
    public JCJsonObjectRequest getCountries(boolean allCountries, final JCDataManagerListener listener) {
        // The flag is sent as text, so true becomes all=1 and false becomes all=0 in the query
        // string.
        return get("API_COUNTRIES", params(null, "store", JCAccountHelper.storeId, "all", allCountries ? "1" : "0"),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        listener.didGetCountries(new JCListParser<JCCountry>() {
                            @Override
                            public JCCountry parse(JSONObject obj) {
                                JCCountry country = new JCCountry();
                                country.countryId = optString(obj, "country_id");
                                country.name = optString(obj, "name");
                                return country;
                            }
                        }.parseList(reply, "countries"), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        listener.didGetCountries(null, error);
                    }
                });
    }

    /**
     * The regions of one country; an empty list when the country has none. didGetRegions hands
     * back the countryId asked for.
     */
    public JCJsonObjectRequest getRegions(final String countryId, final JCDataManagerListener listener) {
        return get("API_REGIONS", params(null, "store", JCAccountHelper.storeId, "country_id", countryId),
                new JCReply(listener) {
                    @Override
                    public void onReply(JSONObject reply) {
                        // countryId is captured from the call, so a listener with several region
                        // requests in flight can match each answer to its country.
                        listener.didGetRegions(countryId, new JCListParser<JCRegion>() {
                            @Override
                            public JCRegion parse(JSONObject obj) {
                                JCRegion region = new JCRegion();
                                region.regionId = optString(obj, "region_id");
                                region.code = optString(obj, "code");
                                region.name = optString(obj, "name");
                                region.defaultName = optString(obj, "default_name");
                                return region;
                            }
                        }.parseList(reply, "regions"), null);
                    }

                    @Override
                    public void onErrorReply(Error error) {
                        // The countryId is passed on failure too, so the caller knows which
                        // country's regions could not be loaded.
                        listener.didGetRegions(countryId, null, error);
                    }
                });
    }
}
