/*
 * Holds one process-wide currency behind a lazily created singleton. getRatio reads that
 * currency's ratio and falls back to 1 before setCurrency has been called or after it was given
 * null, so prices multiplied by it stay unchanged.
 */
package com.rendavio.jancartui5.Helper;

import com.rendavio.jancartapi.Model.JCCurrency;

/**
 * Keeps the shop's currency, as the setup chain fetched it.
 */
public class JCCurrencyHelper {

	private static JCCurrencyHelper instance;

	private JCCurrency currency;

	/**
	 * synchronized so that two threads making the first call at once still share a single
	 * instance.
	 */
	public synchronized static JCCurrencyHelper getInstance() {
		if (instance == null) {
			instance = new JCCurrencyHelper();
		}
		return instance;
	}

	public JCCurrency getCurrency() {
		return currency;
	}

	public void setCurrency(JCCurrency currency) {
		this.currency = currency;
	}

	/**
	 * The rate from the base to the display currency, 1 when no currency is set.
	 */
	public double getRatio() {
		if (currency == null) {
			return 1;
		}
		return currency.ratio;
	}
}
