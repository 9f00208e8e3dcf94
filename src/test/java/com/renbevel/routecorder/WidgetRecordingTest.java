/*
 * Robolectric tests drive the recorder's home-screen widget and its camera service without a
 * device. Widget clicks queue UpdateWidgetService; runNextWidgetIntent runs that service and
 * returns whatever service it starts next. app.isOn and app.stringPath are the shared state
 * checked after each step. The second test feeds one preview frame to CameraService and checks
 * that the frame becomes a JPEG and that older files are deleted.
 */
package com.renbevel.routecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

import com.renbevel.routecordertrial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WidgetRecordingTest {

	/**
	 * The application object is shared with the code under test, so the services see fields set
	 * here.
	 */
	RouteCorderApp app = (RouteCorderApp) RuntimeEnvironment.getApplication();

	/** Runs the service intent that the app started last, as the system does. */
	private Intent runNextWidgetIntent() {
		// Under Robolectric, started services are only queued; this takes the next one and
		// requires it to be the widget update service.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateWidgetService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(UpdateWidgetService.class, intent).create().handleIntent();
		// This is the service started while the intent was handled, or null if there was none; the
		// power step reads it to find CameraService.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void powerTogglesRecordingAndSaveMovesTheClipOnlyWhileOn() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget queues an update intent, which the next line must run before clicks
		// are tried.
		int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		runNextWidgetIntent();
		String folder = app.stringPath;
		// A timestamp-named frame shows whether turning on carries existing frames into the new
		// recording folder.
		new File(folder, "frame_1300000000000.jpg").createNewFile();

		// Save while off changes nothing.
		widgets.getViewFor(widgetId).findViewById(R.id.saveWidgetButton).performClick();
		runNextWidgetIntent();
		assertEquals(folder, app.stringPath);

		View power = widgets.getViewFor(widgetId).findViewById(R.id.turnOnWidgetButton);
		// The icon_neg background marks the off state; after the click the button must show power.
		assertEquals(R.drawable.icon_neg, shadowOf(power.getBackground()).getCreatedFromResId());
		power.performClick();
		Intent camera = runNextWidgetIntent();
		assertTrue(app.isOn);
		assertEquals(CameraService.class.getName(), camera.getComponent().getClassName());
		assertNotEquals(folder, app.stringPath);
		assertTrue(new File(app.stringPath, "frame_1300000000000.jpg").exists());
		power = widgets.getViewFor(widgetId).findViewById(R.id.turnOnWidgetButton);
		assertEquals(R.drawable.power, shadowOf(power.getBackground()).getCreatedFromResId());

		// Save while on: the clip is moved aside and recording goes on in a new, empty folder.
		String recording = app.stringPath;
		widgets.getViewFor(widgetId).findViewById(R.id.saveWidgetButton).performClick();
		runNextWidgetIntent();
		assertFalse(new File(recording).exists());
		assertEquals(0, new File(app.stringPath).list().length);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void framesBecomeJpegsOldOnesAreDroppedAndOffReleasesTheCamera() throws Exception {
		// With recordDuration at 5, the 4-minute-old file stays and the 6-minute-old one must be
		// deleted by the frame handler.
		app.getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE).edit().putInt("recordDuration", 5).commit();
		File kept = new File(app.stringPath, "frame_1.jpg");
		File old = new File(app.stringPath, "frame_2.jpg");
		kept.createNewFile();
		old.createNewFile();
		kept.setLastModified(System.currentTimeMillis() - 4 * 60000);
		old.setLastModified(System.currentTimeMillis() - 6 * 60000);

		app.isOn = true;
		CameraService service = Robolectric.buildService(CameraService.class, new Intent()).create().startCommand(0, 1).get();
		Camera camera = service.camera;
		// 640*480*3/2 = 460800 bytes is one 640x480 frame in a 4:2:0 layout such as NV21.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertTrue(kept.exists());
		assertFalse(old.exists());
		// Only names as long as frame_ plus 13 digits pass, so frame_1.jpg is excluded and only
		// the new frame counts.
		File[] frames = new File(app.stringPath).listFiles((dir, name) -> name.length() == "frame_0000000000000.jpg".length());
		assertEquals(1, frames.length);
		Bitmap frame = BitmapFactory.decodeFile(frames[0].getPath());
		assertEquals(640, frame.getWidth());
		assertEquals(480, frame.getHeight());

		app.isOn = false;
		// A start command while off must release the camera, clear the field and stop the service.
		service.onStartCommand(new Intent(), 0, 2);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(service.camera);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
