/*
 * Reads the pixel size of the default display from the window service and returns it in a new
 * Point on each call.
 */
package com.rendavio.jancartui5.Helper;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class JCHelper {

	/**
	 * The size of the default display in pixels.
	 */
	public static Point getDisplaySize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		// getSize fills the given Point in place instead of returning one.
		display.getSize(size);
		return size;
	}
}
