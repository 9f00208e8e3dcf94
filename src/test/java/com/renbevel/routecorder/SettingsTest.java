/*
 * Checks the settings screen. Dragging the duration bar stores minutes under recordDuration in the
 * same preferences CameraService reads, and updates the text beside the bar. The contact and
 * full-version buttons start a mail chooser and a store link.
 */
package com.renbevel.routecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevel.routecordertrial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void durationBarStoresMinutesAndShowsThem() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View bar = ((ViewGroup) activity.findViewById(R.id.maxRecordDurationSeekbar)).getChildAt(0);
		TextView duration = (TextView) activity.findViewById(R.id.durationTV);

		// The bar runs from 0 to 14 and stores one more.
		Ui.drag(bar, bar.getWidth() / 2, bar.getWidth());
		// The drag starts at mid-bar on the single thumb and ends at the right edge, giving 14,
		// which is stored as 15.
		assertEquals(15, activity.getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE).getInt("recordDuration", 0));
		assertEquals("15 [min]", duration.getText().toString());
		// Dragging to the left edge gives 0, which is shown as 1 minute.
		Ui.drag(bar, bar.getWidth(), 0);
		assertEquals("1 [min]", duration.getText().toString());
	}

	@Test
	public void contactAndFullVersionStartTheirIntents() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Ui.button(activity, R.string.contact).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		Ui.button(activity, R.string.fullVersion).performClick();
		assertEquals(Uri.parse("market://details?id=com.renbevel.routecorder"), shadowOf(activity).getNextStartedActivity().getData());
	}
}
