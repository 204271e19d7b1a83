/*
 * Runs the app's startup chain before any page is built: sign in with saved credentials, fetch the
 * currency, fetch the stores, then pick the store for the current language and let the subclass
 * set up its action bar and fragments. setupStep holds the chain's state, and nextSetupStep moves
 * it on by one case and starts that step. Each step's callback calls nextSetupStep again. A
 * missing or refused sign-in only skips ahead to the currency, while a failed currency or store
 * request shows the error and leaves the chain where it stopped.
 */
package com.rendavio.jancartui5.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Manager.JCDataManager;
import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCCountry;
import com.rendavio.jancartapi.Model.JCCurrency;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartapi.Model.JCPage;
import com.rendavio.jancartapi.Model.JCRegion;
import com.rendavio.jancartapi.Model.JCStore;
import com.rendavio.jancartui5.Fragment.MineLoginFragment;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;
import com.rendavio.jancartui5.Helper.SettingManager;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

/**
 * Root of the main screen. It runs the application setup chain (sign in with the saved
 * credentials, currency, stores) and then lets the subclass build its fragments.
 */
public class MainFlowRootActivity extends SearchBarActivity implements JCDataManager.JCDataManagerListener {
	protected TitlePageIndicator titleIndicator;
	/**
	 * Starts at Start; once it has moved on, whether to Complete or to a step that failed, onStart
	 * does not run the chain again.
	 */
	private JCApplicationSetupStep setupStep = JCApplicationSetupStep.kApplicationSetupStep_Start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first onStart of this instance begins the chain; later starts, such as
		// returning from another screen, find setupStep already moved on.
		if (setupStep == JCApplicationSetupStep.kApplicationSetupStep_Start) {
			nextSetupStep();
		}
	}

	/**
	 * Overridden by the subclass to build its pages once the setup chain is complete.
	 */
	protected void setupFragment() {

	}

	/**
	 * Sets JCAccountHelper.storeId to the store of the current language. Before the stores are
	 * loaded the id is left as it is.
	 */
	protected String getStoreId() {
		if (RendavioApplication.store != null) {
			// Language to store code: TC gives tchinese, SC gives schinese, anything else english.
			String code = "english";
			if (SettingManager.currentLanguage == SettingManager.LanguageType.TC) {
				code = "tchinese";
			} else if (SettingManager.currentLanguage == SettingManager.LanguageType.SC) {
				code = "schinese";
			}
			// There is no break, so if several stores share the code the last one wins; if none
			// matches, storeId keeps its earlier value.
			for (JCStore store : RendavioApplication.store) {
				if (code.equals(store.code)) {
					JCAccountHelper.storeId = String.valueOf(store.storeId);
				}
			}
		}
		return JCAccountHelper.storeId;
	}

	private void nextSetupStep() {
		switch (setupStep) {
		case kApplicationSetupStep_Start:
			// Each case sets the following step before starting the work, so the callback's
			// nextSetupStep call lands in the next case.
			setupStep = JCApplicationSetupStep.kApplicationSetupStep_SignIn;
			signIn();
			break;
		case kApplicationSetupStep_SignIn:
			setupStep = JCApplicationSetupStep.kApplicationSetupStep_GetCurrency;
			JCDataManager.getInstance().getCurrency(this);
			break;
		case kApplicationSetupStep_GetCurrency:
			setupStep = JCApplicationSetupStep.kApplicationSetupStep_GetStore;
			getStores();
			break;
		case kApplicationSetupStep_GetStore:
			setupStep = JCApplicationSetupStep.kApplicationSetupStep_Complete;
			// Called for its side effect of setting JCAccountHelper.storeId; the returned value is
			// not used.
			getStoreId();
			setupActionBar();
			setupFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * Signs in again with the credentials saved by the last sign-in. Without any, or when the
	 * sign-in is refused, the app goes on as a guest.
	 */
	private void signIn() {
		SharedPreferences preferences = getSharedPreferences(MineLoginFragment.PREFS_ACCOUNT, MODE_PRIVATE);
		final String username = preferences.getString(MineLoginFragment.KEY_USERNAME, null);
		final String password = preferences.getString(MineLoginFragment.KEY_PASSWORD, null);
		// With no saved account the chain goes straight on to the currency step as a guest.
		if (username == null || password == null) {
			nextSetupStep();
			return;
		}
		JCAuthorizationManager.getInstance().login(username, password, new JCAuthorizationManager.JCAuthorizationManagerListener() {
			@Override
			public void didLogin(JCAuthorizationManager.JCOAuth oauth, Error error) {
				// The token must also be valid; an error-free reply with an invalid token counts
				// as a refused sign-in.
				if (error == null && JCAuthorizationManager.getInstance().isValidOAuth()) {
					RendavioApplication.isLogined = true;
					RendavioApplication.username = username;
					RendavioApplication.password = password;
					getCustomer(oauth.customerId);
				} else {
					nextSetupStep();
				}
			}

			@Override
			public void didFailedToConnect(Error error) {
				nextSetupStep();
			}
		});
	}

	private void getCustomer(int customerId) {
		JCCustomerManager.getInstance().getCustomer(customerId, new JCCustomerManager.JCCustomerManagerListener() {
			@Override
			public void didGetCustomer(JCCustomer customer, Error error) {
				// Even when the customer can't be fetched, the signed-in state set above is kept
				// and the chain moves on.
				if (error == null) {
					RendavioApplication.customer = customer;
				}
				nextSetupStep();
			}

			@Override
			public void didUpdateCustomer(Error error) {
			}

			@Override
			public void didGetAddresses(ArrayList<JCAddress> addresses, Error error) {
			}

			@Override
			public void didFailedToConnect(Error error) {
				nextSetupStep();
			}

			@Override
			public void didSetAddress(Error error) {
			}
		});
	}

	private void getStores() {
		JCDataManager.getInstance().getStores(new JCDataManager.JCDataManagerStoreListener() {
			@Override
			public void didGetStores(ArrayList<JCStore> stores, Error error) {
				if (error == null) {
					// Kept for getStoreId, which the GetStore case calls next.
					RendavioApplication.store = stores;
					nextSetupStep();
				} else {
					// The chain stops at GetStore, so the action bar and fragments are not set up
					// on this start.
					showError(error);
				}
			}

			@Override
			public void didFailedToConnect(Error error) {
				showMsg(R.string.error_network);
			}
		});
	}

	@Override
	public void didGetCurrency(JCCurrency currency, Error error) {
		if (error == null) {
			// The whole currency goes to JCCurrencyHelper, and its symbol and ratio to
			// JCAccountHelper.
			JCCurrencyHelper.getInstance().setCurrency(currency);
			JCAccountHelper.currency = currency.currencySymbol;
			JCAccountHelper.ratio = currency.ratio;
			nextSetupStep();
		} else {
			showError(error);
		}
	}

	/**
	 * Reached from the currency request, which passes this activity as its listener; the chain
	 * stays at GetCurrency.
	 */
	@Override
	public void didFailedToConnect(Error error) {
		showMsg(R.string.error_network);
	}

	@Override
	public void didGetCurrencies(ArrayList<JCCurrency> currencies, Error error) {
	}

	@Override
	public void didGetCountries(ArrayList<JCCountry> countries, Error error) {
	}

	@Override
	public void didGetRegions(String countryId, ArrayList<JCRegion> regions, Error error) {
	}

	@Override
	public void didGetPage(JCPage page, Error error) {
	}
}
