/*
 * Keeps both thumbs as normalized positions in 0..1, with min never above max. The setters clamp
 * into that range, the getters scale back to the absolute range and round to an Integer, and
 * onDraw maps the same positions to pixels inside a margin of one thumb radius at each end.
 * onTouchEvent picks a thumb on down and moves it on move and up, and trackAndNotify tells the
 * listener only when a rounded value changed. The bounds come only through the code constructor.
 */
package com.rendavio.jancartui5.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A seek bar with two thumbs that selects a range of whole numbers between an absolute minimum
 * and maximum.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private enum Thumb {
		MIN, MAX
	}

	private static final int LINE_COLOR = Color.LTGRAY;
	private static final int RANGE_COLOR = Color.rgb(0x8B, 0x5A, 0x3C);
	private static final int THUMB_COLOR = Color.WHITE;

	/**
	 * Held as doubles, so the arithmetic is the same whatever Number type is passed in.
	 */
	private final double absoluteMinValuePrim, absoluteMaxValuePrim;
	/**
	 * The bar starts at the full range: 0 and 1 select the absolute minimum and maximum.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/**
	 * null while no finger is down; move events are ignored in that state.
	 */
	private Thumb pressedThumb = null;
	private OnRangeSeekBarChangeListener<T> listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 12dp and 4dp converted to pixels with the screen density in the constructor.
	 */
	private final float thumbRadius;
	private final float lineHeight;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();

		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	/**
	 * Values outside the absolute range are clamped; the minimum never passes the maximum.
	 */
	public void setSelectedMinValue(T value) {
		setNormalizedMinValue(valueToNormalized(value));
	}

	public void setSelectedMaxValue(T value) {
		setNormalizedMaxValue(valueToNormalized(value));
	}

	private void setNormalizedMinValue(double value) {
		// Clamped against the max thumb first, then into 0..1. Example: with max at 0.4, asking
		// for 0.7 leaves min at 0.4.
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	private void setNormalizedMaxValue(double value) {
		// Example: with min at 0.3, asking for 0.1 leaves max at 0.3.
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Always built as a rounded Integer. Example: bounds 0 and 50 at 0.25 give
		// Math.round(12.5) = 13.
		return (T) Integer.valueOf((int) Math.round(absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim)));
	}

	/**
	 * A range of zero width maps every value to 0.
	 */
	private double valueToNormalized(T value) {
		if (absoluteMaxValuePrim - absoluteMinValuePrim == 0) {
			return 0d;
		}
		// Example: bounds 100 and 300 with value 150 give 0.25. A value outside the bounds falls
		// outside 0..1 and is clamped by the setters.
		return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
	}

	private float normalizedToScreen(double normalized) {
		// Example: width 200 px and radius 24 px map 0 to 24, 1 to 176 and 0.5 to 24 + 0.5 × 152 =
		// 100.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		// A view no wider than two radii (for example width 0 before layout) has no track, so
		// every touch maps to 0.
		if (width <= 2 * thumbRadius) {
			return 0d;
		}
		// Inverse of normalizedToScreen, clamped. Example: a touch at x=10 with radius 24 gives a
		// negative value, which becomes 0.
		double result = (screenCoord - thumbRadius) / (width - 2 * thumbRadius);
		return Math.min(1d, Math.max(0d, result));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 200 px when the width is left open; otherwise the offered size is taken whole, even
		// under AT_MOST.
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// The default height fits one thumb plus padding; under AT_MOST it can only shrink.
		int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;

		// The whole line, then the selected part over it.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(LINE_COLOR);
		// The line runs between the two extreme thumb centres, the same margins that
		// normalizedToScreen uses.
		RectF rect = new RectF(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2);
		canvas.drawRect(rect, paint);

		rect.left = normalizedToScreen(normalizedMinValue);
		rect.right = normalizedToScreen(normalizedMaxValue);
		paint.setColor(RANGE_COLOR);
		canvas.drawRect(rect, paint);

		// Thumbs are drawn last so they cover the line ends; a pressed thumb is filled with the
		// range colour.
		drawThumb(canvas, normalizedToScreen(normalizedMinValue), centerY, Thumb.MIN == pressedThumb);
		drawThumb(canvas, normalizedToScreen(normalizedMaxValue), centerY, Thumb.MAX == pressedThumb);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed ? RANGE_COLOR : THUMB_COLOR);
		// A filled circle first, then an outline of the same radius in the range colour over it.
		canvas.drawCircle(x, y, thumbRadius - 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(RANGE_COLOR);
		canvas.drawCircle(x, y, thumbRadius - 1, paint);
	}

	/**
	 * A touch takes the nearer thumb. When both thumbs sit at the same place, a touch to their left
	 * takes the minimum and a touch to their right the maximum; at the right end the minimum is
	 * taken so the range can open again.
	 */
	private Thumb evalPressedThumb(float touchX) {
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		float minDistance = Math.abs(touchX - minX);
		float maxDistance = Math.abs(touchX - maxX);
		// Example: min at x=50, max at x=150 and a touch at 120 give MAX.
		if (minDistance < maxDistance) {
			return Thumb.MIN;
		} else if (maxDistance < minDistance) {
			return Thumb.MAX;
		}
		if (touchX < minX) {
			return Thumb.MIN;
		} else if (touchX > maxX) {
			return Thumb.MAX;
		}
		return normalizedMaxValue >= 1d ? Thumb.MIN : Thumb.MAX;
	}

	private void trackTouchEvent(MotionEvent event) {
		// The thumb jumps to the finger's position; it is not moved by a relative drag amount.
		double value = screenToNormalized(event.getX());
		if (Thumb.MIN == pressedThumb) {
			setNormalizedMinValue(value);
		} else if (Thumb.MAX == pressedThumb) {
			setNormalizedMaxValue(value);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets a disabled bar's touches pass on to other views.
		if (!isEnabled()) {
			return false;
		}
		// ACTION_MASK strips the pointer index bits, so multi-touch events land in the right case.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = evalPressedThumb(event.getX());
			setPressed(true);
			// Keeps a scrolling parent (the filter list) from taking the drag.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// Down also moves the chosen thumb to the finger at once.
			trackAndNotify(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				trackAndNotify(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedThumb != null) {
				trackAndNotify(event);
			}
			// Cleared after the final track, so the last position is kept and any later move is
			// ignored.
			pressedThumb = null;
			setPressed(false);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel keeps whatever the last move set; it does not restore the earlier values.
			pressedThumb = null;
			setPressed(false);
			invalidate();
			break;
		default:
			break;
		}
		// Every event is consumed while enabled, so the move and up events of the gesture keep
		// arriving here.
		return true;
	}

	/**
	 * The listener hears of a move only when a selected value actually changed.
	 */
	private void trackAndNotify(MotionEvent event) {
		T oldMin = getSelectedMinValue();
		T oldMax = getSelectedMaxValue();
		trackTouchEvent(event);
		T newMin = getSelectedMinValue();
		T newMax = getSelectedMaxValue();
		// Rounded values are compared, so moves within one integer step do not notify.
		if (listener != null && (!oldMin.equals(newMin) || !oldMax.equals(newMax))) {
			listener.onRangeSeekBarValuesChanged(this, newMin, newMax);
		}
	}
}
