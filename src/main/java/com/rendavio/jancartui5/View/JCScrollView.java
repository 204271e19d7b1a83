/*
 * Adds nothing to ScrollView. The three constructors pass straight through, including the
 * two-argument one that layout inflation uses.
 */
package com.rendavio.jancartui5.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The product detail screen's scroll container. Callers use it as a plain ScrollView.
 */
public class JCScrollView extends ScrollView {

	public JCScrollView(Context context) {
		super(context);
	}

	public JCScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JCScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
