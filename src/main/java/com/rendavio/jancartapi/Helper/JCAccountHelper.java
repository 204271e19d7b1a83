package com.rendavio.jancartapi.Helper;

/**
 * Process-wide state of the shop session that the managers and price views read.
 */
public class JCAccountHelper {

    /**
     * Id of the chosen store view, sent as the "store" parameter. Null until a store is chosen.
     */
    public static String storeId;

    /**
     * Prefix shown before prices, e.g. "HK$".
     */
    public static String currency = "";

    /**
     * Rate from the base currency to the display currency; 1 when they are the same.
     */
    public static double ratio = 1;
}
