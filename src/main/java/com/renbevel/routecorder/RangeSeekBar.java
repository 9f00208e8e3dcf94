/*
 * Draws a grey track with a coloured segment between two thumbs and moves the thumbs by touch.
 * Positions are kept as fractions from 0 to 1 and are turned into the bar's number type only when
 * a listener is told. normalize maps a value to a fraction, valueOf maps a fraction back, and
 * toScreen maps a fraction to pixels, inset by one thumb radius at each end. A subclass can
 * override notifyListener and set the package-visible fields to change what is reported.
 */
package com.renbevel.routecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.renbevel.routecordertrial.R;

/**
 * A bar with two thumbs that select a range between two absolute values; a touch moves the
 * nearer thumb. CustomSingleSeekBar uses it with the lower thumb fixed at the start.
 */
public class RangeSeekBar<T extends Number> extends View {

	private final T absoluteMaxValue;
	private final double absoluteMin;
	private final double absoluteMax;
	/**
	 * When true, the lower thumb is neither drawn nor movable, so normalizedMinValue stays at 0.
	 */
	private final boolean singleThumb;
	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Both positions are fractions of the track; onTouchEvent keeps min no greater than max.
	 */
	double normalizedMinValue = 0d;
	double normalizedMaxValue = 1d;
	boolean notifyWhileDragging = false;
	private boolean minThumbPressed;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		this(absoluteMinValue.doubleValue(), absoluteMaxValue, false, context);
	}

	RangeSeekBar(double absoluteMin, T absoluteMaxValue, boolean singleThumb, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absoluteMaxValue = absoluteMaxValue;
		this.absoluteMax = absoluteMaxValue.doubleValue();
		this.singleThumb = singleThumb;
		// 12 dp in pixels: with density 2 the radius is 24 px, the view is 72 px tall, and the
		// track starts 24 px in from each side.
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	void notifyListener() {
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMinValue), valueOf(normalizedMaxValue));
		}
	}

	/**
	 * Turns a position from 0 to 1 on the bar into a value of the bar's own number type.
	 */
	@SuppressWarnings("unchecked")
	T valueOf(double normalized) {
		// Example: with min 0 and an Integer max of 14, a fraction of 0.5 gives 7.0 and returns 7.
		// Integer and Long round to the nearest whole number, Float keeps the fraction, and any
		// other type comes back as a Double.
		double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMaxValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		} else if (absoluteMaxValue instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		} else if (absoluteMaxValue instanceof Float) {
			return (T) Float.valueOf((float) value);
		}
		return (T) Double.valueOf(value);
	}

	double normalize(T value) {
		// Clamped to 0..1, so a value outside the absolute range pins its thumb to one end.
		return Math.min(1d, Math.max(0d, (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin)));
	}

	private float toScreen(double normalized) {
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full width the parent offers and a height of three thumb radii, whatever
		// height the parent asks for.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (3 * thumbRadius));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(getResources().getColor(R.color.bbutton_primary));
		// The coloured segment runs from one thumb to the other; on a single bar it runs from the
		// start of the track to the thumb.
		canvas.drawLine(toScreen(normalizedMinValue), y, toScreen(normalizedMaxValue), y, paint);
		if (!singleThumb) {
			canvas.drawCircle(toScreen(normalizedMinValue), y, thumbRadius, paint);
		}
		canvas.drawCircle(toScreen(normalizedMaxValue), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL) {
			return true;
		}
		// The inverse of toScreen, clamped, so touches in the end margins count as exactly 0 or 1.
		double touched = Math.min(1d, Math.max(0d, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
		if (action == MotionEvent.ACTION_DOWN) {
			// The thumb nearer the finger follows it; a single bar has only the upper thumb.
			minThumbPressed = !singleThumb && touched < (normalizedMinValue + normalizedMaxValue) / 2;
		}
		// Each thumb stays between its end of the bar and the other thumb.
		if (minThumbPressed) {
			normalizedMinValue = Math.min(touched, normalizedMaxValue);
		} else {
			normalizedMaxValue = Math.max(touched, normalizedMinValue);
		}
		invalidate();
		// With notifyWhileDragging false, only ACTION_UP reports, so a whole drag gives one
		// callback carrying the final values.
		if (notifyWhileDragging || action == MotionEvent.ACTION_UP) {
			notifyListener();
		}
		return true;
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
