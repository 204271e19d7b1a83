/*
 * Creates objects by class name through reflection, letting a configuration entry from JCAPIHelper
 * name the class for a key and falling back to a given default. getInstance returns one shared
 * helper, made on first use.
 */
package com.rendavio.jancartui5.Helper;

import com.rendavio.jancartapi.Helper.JCAPIHelper;

/**
 * Builds screens by class name, so a setting can swap in another class for a key.
 */
public class JCClassHelper {

	private static JCClassHelper instance;

	public synchronized static JCClassHelper getInstance() {
		if (instance == null) {
			instance = new JCClassHelper();
		}
		return instance;
	}

	/**
	 * An instance (no-argument constructor) of the class that the key's setting names, or of
	 * defaultClassName when the key has no setting or its class can't be built. Null when neither
	 * can be built.
	 */
	public Object getClassObject(String key, String defaultClassName) {
		String className = JCAPIHelper.getInstance().getConfig(key);
		// A missing or empty entry, or one whose class fails to build, falls through to the
		// default.
		if (className != null && className.length() > 0) {
			Object object = newInstance(className);
			if (object != null) {
				return object;
			}
		}
		return newInstance(defaultClassName);
	}

	private Object newInstance(String className) {
		try {
			// Needs a public no-argument constructor; failures are printed and turn into null.
			return Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
