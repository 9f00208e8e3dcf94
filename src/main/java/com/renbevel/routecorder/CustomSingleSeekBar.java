package com.renbevel.routecorder;

import android.content.Context;

/**
 * A bar with one thumb that selects a value from 0 to its maximum.
 */
public class CustomSingleSeekBar<T extends Number> extends RangeSeekBar<T> {

	private OnCustomSingleSeekBarChangeListener<T> listener;

	public CustomSingleSeekBar(T absoluteMaxValue, Context context) {
		// The lower end is fixed at 0, and singleThumb keeps every touch on the upper thumb.
		super(0d, absoluteMaxValue, true, context);
	}

	public void setSelectedMaxValue(T value) {
		// normalize pins the value to the bar, so any value above the maximum selects the end; no
		// listener is called.
		normalizedMaxValue = normalize(value);
		invalidate();
	}

	/**
	 * True calls the listener on every move of the thumb, false only when the finger lifts.
	 */
	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public void setOnCustomSingleSeekBarChangeListener(OnCustomSingleSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	void notifyListener() {
		if (listener != null) {
			listener.onCustomSingleSeekBarValuesChanged(this, valueOf(normalizedMaxValue));
		}
	}

	public interface OnCustomSingleSeekBarChangeListener<T> {
		void onCustomSingleSeekBarValuesChanged(CustomSingleSeekBar<?> bar, T maxValue);
	}
}
