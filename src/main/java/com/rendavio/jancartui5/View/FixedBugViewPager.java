/*
 * Wraps both touch entry points of ViewPager in a try/catch. When IllegalArgumentException is
 * thrown, the event is reported as not handled or not intercepted, and the app does not crash.
 */
package com.rendavio.jancartui5.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the "pointerIndex out of range" IllegalArgumentException, which zoomable
 * pages (PhotoView) can cause during multi-touch gestures.
 */
public class FixedBugViewPager extends ViewPager {

	public FixedBugViewPager(Context context) {
		super(context);
	}

	public FixedBugViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// false lets the event go on to other handlers as if the pager had ignored it.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
