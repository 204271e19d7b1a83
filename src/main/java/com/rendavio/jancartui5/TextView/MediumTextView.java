/*
 * Every constructor, including the AttributeSet one that layout inflation uses, ends in init. init
 * sets the cached fonts/medium.ttf typeface from JCUIHelper, which replaces any typeface the XML
 * attributes gave.
 */
package com.rendavio.jancartui5.TextView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rendavio.jancartui5.Helper.JCUIHelper;

/**
 * A TextView that applies the "medium" typeface in every constructor.
 */
public class MediumTextView extends TextView {

	public MediumTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MediumTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Typeface tf = JCUIHelper.getInstance().getTypefaceTTF(getContext(), "medium");
		setTypeface(tf);
	}

}
