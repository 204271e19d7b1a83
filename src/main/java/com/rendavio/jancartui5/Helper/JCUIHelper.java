/*
 * Caches each loaded Typeface in the singleton's map under its asset path, so the TextView
 * subclasses, which ask for a font on every construction, share one object per font file. getColor
 * parses a colour string taken from JCAPIHelper's configuration.
 */
package com.rendavio.jancartui5.Helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.rendavio.jancartapi.Helper.JCAPIHelper;

import java.util.HashMap;

/**
 * Fonts from the assets and colours from the settings.
 */
public class JCUIHelper {

	private static final String FONT_PATH = "fonts/";

	private static JCUIHelper instance;

	private HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public synchronized static JCUIHelper getInstance() {
		if (instance == null) {
			instance = new JCUIHelper();
		}
		return instance;
	}

	/**
	 * The font assets/fonts/NAME.otf, loaded once.
	 */
	public Typeface getTypeface(Context context, String name) {
		return getTypefaceFromAsset(context, FONT_PATH + name + ".otf");
	}

	/**
	 * The font assets/fonts/NAME.ttf, loaded once.
	 */
	public Typeface getTypefaceTTF(Context context, String name) {
		return getTypefaceFromAsset(context, FONT_PATH + name + ".ttf");
	}

	/**
	 * synchronized so that two threads asking for a path that is not yet cached do not both create
	 * and store it.
	 */
	private synchronized Typeface getTypefaceFromAsset(Context context, String path) {
		Typeface typeface = typefaces.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			typefaces.put(path, typeface);
		}
		return typeface;
	}

	/**
	 * The colour that the key's setting holds, e.g. "#F2EDE4".
	 */
	public int getColor(String key) {
		// Color.parseColor throws IllegalArgumentException when the configured string is not a
		// colour it knows.
		return Color.parseColor(JCAPIHelper.getInstance().getConfig(key));
	}
}
