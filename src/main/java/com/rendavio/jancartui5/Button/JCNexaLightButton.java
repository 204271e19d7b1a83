/*
 * A Button that sets its typeface to the Nexa_Light font from JCUIHelper in each of its three
 * constructors, so the font applies whether the button is inflated from XML or built in code.
 */
package com.rendavio.jancartui5.Button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.rendavio.jancartui5.Helper.JCUIHelper;

public class JCNexaLightButton extends Button {

	public JCNexaLightButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public JCNexaLightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JCNexaLightButton(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		Typeface tf = JCUIHelper.getInstance().getTypeface(getContext(), "Nexa_Light");
		setTypeface(tf);
	}

}
