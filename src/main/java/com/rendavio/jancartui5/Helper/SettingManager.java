/*
 * A singleton that needs setContext before any other call, because reading and applying the
 * language go through that context. getSetting reads the saved name from the "Setting" preferences
 * and passes it to changeLanguage. changeLanguage maps the name to a Locale, updates the
 * resources' configuration, saves the name again and raises changedLang. The static
 * currentLanguage mirrors the last language read or applied.
 */
package com.rendavio.jancartui5.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's language: applies it to the app's resources and saves it for later launches.
 */
public class SettingManager {

	public enum LanguageType {
		TC, SC, ENG
	}

	private static final String PREFS_NAME = "Setting";
	private static final String KEY_LANGUAGE = "language";

	private static SettingManager instance;

	public static LanguageType currentLanguage = LanguageType.ENG;

	/**
	 * Set by changeLanguage; MainFlowActivity.onResume clears it after rebuilding its pages.
	 */
	public boolean changedLang = false;

	private Context context;

	public synchronized static SettingManager sharedManager() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Loads the saved language and applies it.
	 */
	public void getSetting() {
		changeLanguage(getCurrentLanguageType());
	}

	/**
	 * The saved language, English when none has been saved yet.
	 */
	public LanguageType getCurrentLanguageType() {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Saved as the enum name. A name that matches no value in the loop below leaves the
		// fallback ENG.
		String saved = preferences.getString(KEY_LANGUAGE, LanguageType.ENG.name());
		LanguageType type = LanguageType.ENG;
		for (LanguageType value : LanguageType.values()) {
			if (value.name().equals(saved)) {
				type = value;
			}
		}
		currentLanguage = type;
		return type;
	}

	public void changeLanguage(LanguageType type) {
		Locale locale;
		// ENG, and any value not listed, uses English.
		switch (type) {
		case TC:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case SC:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		default:
			locale = Locale.ENGLISH;
			break;
		}

		Resources resources = context.getResources();
		// Works on a copy of the current configuration, so only the locale changes and every other
		// setting is kept.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_LANGUAGE, type.name());
		// commit writes synchronously, so the language is saved before the method returns.
		editor.commit();

		currentLanguage = type;
		// Set even when the language is the same as before, for example when getSetting reapplies
		// the saved one.
		changedLang = true;
	}
}
