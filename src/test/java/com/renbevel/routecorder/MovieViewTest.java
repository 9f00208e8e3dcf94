/*
 * Drives the player screen under Robolectric with native graphics, using a folder of 30 grey 64x48
 * JPEG frames spaced 100 ms apart. Because the activity is never idled, setUp lays out the content
 * at 320x470 by hand so the seek bars have widths to drag across. The tests step the main looper
 * until frameCounter changes, drag the speed and range bars, then crop, rotate and toggle the data
 * checkbox. They also export to MP4 and read the frame count back with a jcodec demuxer.
 */
package com.renbevel.routecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renbevel.routecordertrial.R;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieViewTest {

	static final int FRAMES = 30;
	File folder;
	MovieViewActivity activity;

	@Before
	public void setUp() throws Exception {
		folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.renbevel.routecorder/1300000000000");
		folder.mkdirs();
		Bitmap gray = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		gray.eraseColor(Color.GRAY);
		for (int i = 0; i < FRAMES; i++) {
			FileOutputStream out = new FileOutputStream(new File(folder, "frame_" + (1300000000000L + i * 100) + ".jpg"));
			gray.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// The playback loop posts itself forever, so the activity is never idled.
		activity = Robolectric.buildActivity(MovieViewActivity.class,
				new Intent().putExtra("folder", folder.getName())).create().start().resume().get();
		View content = activity.findViewById(android.R.id.content);
		// Without this manual layout, the bars would have no width and drags measured from
		// getWidth() would not move their thumbs.
		content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 320, 470);
	}

	/** Runs the main looper until the playback loop has drawn its next frame. */
	private void nextFrame() {
		int counter = activity.frameCounter;
		// At most 50 tasks, so a stalled loop ends the wait instead of hanging, and the counter
		// assertion that follows then fails.
		for (int i = 0; i < 50 && activity.frameCounter == counter; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private View bar(int layoutId) {
		return ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0);
	}

	private int redPixels() {
		int red = 0;
		for (int x = 0; x < activity.mbmp.getWidth(); x++) {
			for (int y = 0; y < activity.mbmp.getHeight(); y++) {
				int pixel = activity.mbmp.getPixel(x, y);
				// A pixel counts when red is above 180 and green below 100; the grey test frames
				// contain none, so any hit comes from what the activity draws over them.
				red += Color.red(pixel) > 180 && Color.green(pixel) < 100 ? 1 : 0;
			}
		}
		return red;
	}

	@Test
	public void framesLoopAtTheChosenSpeedWithinTheRangeWithTimeAndRotation() {
		nextFrame();
		assertEquals(1, activity.frameCounter);
		assertTrue(redPixels() > 0);

		View speed = bar(R.id.customSingleSeekbarLayout);
		// The speed thumb is dragged from mid-bar to the right end; the assertion below pins the
		// counter the next drawn frame reaches at that speed.
		Ui.drag(speed, speed.getWidth() / 2, speed.getWidth());
		nextFrame();
		assertEquals(12, activity.frameCounter);

		View range = bar(R.id.rangeSeekbarLayout);
		// The touch at 0 grabs the lower thumb, and half the width maps to exactly 0.5 after the
		// thumb insets, which makes frame 15 of the 30 the first.
		Ui.drag(range, 0, range.getWidth() / 2);
		assertEquals(15, activity.firstFrameFromRange);
		// The touch at the right end grabs the upper thumb, and three quarters of the width makes
		// frame 23 the last.
		Ui.drag(range, range.getWidth(), range.getWidth() * 3 / 4);
		assertEquals(23, activity.lastFrameFromRange);

		activity.findViewById(R.id.dataCheckBox).performClick();
		Ui.button(activity, R.string.rotate).performClick();
		nextFrame();
		// Rotation swaps the 64x48 frame to 48 wide and 64 tall.
		assertEquals(48, activity.mbmp.getWidth());
		assertEquals(64, activity.mbmp.getHeight());
		// After the checkbox click, the drawn frame has no red pixels.
		assertEquals(0, redPixels());
	}

	@Test
	public void cropDeletesFramesOutsideTheRangeAndReloads() {
		View range = bar(R.id.rangeSeekbarLayout);
		Ui.drag(range, 0, range.getWidth() / 2);
		Ui.button(activity, R.string.crop).performClick();
		// Frames 0 to 14 are deleted, 15 remain, and frame 15's file is the first one kept.
		assertEquals(FRAMES - 15, folder.list().length);
		assertTrue(new File(folder, "frame_" + (1300000000000L + 15 * 100) + ".jpg").exists());
		// The activity starts itself again on the same folder, then finishes.
		assertEquals(folder.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("folder"));
		assertTrue(activity.isFinishing());
	}

	private File export(String name) throws Exception {
		Ui.button(activity, R.string.export).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// First wait for exporting to turn on, running the tasks that the dialog click queued.
		for (int i = 0; i < 3000 && !activity.exporting; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(activity.exporting);
		// Then allow up to about 60 s of wall time, 600 sleeps of 100 ms each, for the export to
		// finish.
		for (int i = 0; i < 600 && activity.exporting; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(activity.exporting);
		// An empty name falls back to the folder's name for the film file.
		return new File(Environment.getExternalStorageDirectory(), "RouteCorder/" + (name.isEmpty() ? folder.getName() : name) + ".mp4");
	}

	@Test
	public void exportWritesEveryFrameAsMp4UnderTheGivenOrTheFolderNameAndSaysWhenItFails() throws Exception {
		for (String name : new String[] {"trip", ""}) {
			File film = export(name);
			// The demuxer reads the track's frame count, which must equal the 30 frames written in
			// setUp.
			assertEquals(FRAMES, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(film)).getVideoTrack().getMeta().getTotalFrames());
		}
		// Neither export leaves anything named exported inside the recording folder.
		assertFalse(new File(folder, "exported").exists());
		assertNull(ShadowToast.getLatestToast());
		// A name with a folder that does not exist cannot be written.
		export("Trip 1/2");
		assertEquals(activity.getString(R.string.exportFailed), ShadowToast.getTextOfLatestToast());
		int counter = activity.frameCounter;
		nextFrame();
		// Playback still advances after a failed export.
		assertTrue(activity.frameCounter != counter);
	}
}
