/*
 * Starts the launcher under Robolectric and checks that its creation stored the screen width in
 * the application object. It then clicks each button and checks which activity was started next:
 * first the recordings list, then the settings. getNextStartedActivity removes the intent it
 * returns, so the second check sees only the settings intent.
 */
package com.renbevel.routecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renbevel.routecordertrial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsOpenRecordingsAndSettingsAndScreenSizeIsStored() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RouteCorderApp app = (RouteCorderApp) activity.getApplication();
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, app.screenWidth);
		activity.findViewById(R.id.recordingsButton).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MovieListActivity.class.getName(), next.getComponent().getClassName());
		activity.findViewById(R.id.settingsButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
