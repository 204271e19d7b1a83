/*
 * Currency settings used to display prices.
 */
package com.rendavio.jancartapi.Model;

public class JCCurrency {

    /**
     * Base currency code, e.g. "HKD".
     */
    public String baseCurrency;
    /**
     * Symbol to show before prices, e.g. "HK$".
     */
    public String currencySymbol;
    /**
     * Rate from the base currency to the display currency; 1 when they are the same.
     */
    public double ratio = 1;

    public JCCurrency() {
    }
}
