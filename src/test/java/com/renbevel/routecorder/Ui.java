/*
 * button searches the whole window for views whose text equals a string resource, click presses a
 * dialog button and then runs the queued main-thread work, and drag sends one gesture at a fixed y
 * of 5.
 */
package com.renbevel.routecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** What a finger does in the tests: find a button by its text, click a dialog's button, drag. */
final class Ui {

	static View button(Activity activity, int textId) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		// Returns the first match and throws IndexOutOfBoundsException when no view shows the
		// text.
		return found.get(0);
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// All three events share one down time and are 50 ms apart, so the view sees a single
		// gesture: the start x picks the thumb, and the end x sets its position.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 5, 0));
	}
}
