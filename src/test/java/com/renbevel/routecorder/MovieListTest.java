/*
 * Exercises the recordings screen under Robolectric, using folders it creates in external storage
 * under the app's data path, named by millisecond times. Helpers make a recording, open the
 * activity, read a row's label and touch a tab button. The tests check order and labels, the
 * empty-list messages, the exported-films tab, renaming through the long-press dialog, and
 * deletion. The folder being recorded into is listed first as Actual in the ordering test, so the
 * other recordings start at the rows below it.
 */
package com.renbevel.routecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevel.routecordertrial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MovieListTest {

	RouteCorderApp app;

	@Before
	public void setUp() {
		app = (RouteCorderApp) RuntimeEnvironment.getApplication();
	}

	static File recording(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.renbevel.routecorder/" + name);
		// mkdirs on the frame path creates both the recording folder and an entry inside it named
		// like a frame, without writing any image.
		new File(folder, "frame_" + name + ".jpg").mkdirs();
		return folder;
	}

	static MovieListActivity open() {
		return Robolectric.buildActivity(MovieListActivity.class).setup().get();
	}

	static ListView list(MovieListActivity activity) {
		return (ListView) activity.findViewById(R.id.menuListView);
	}

	static String row(ListView list, int position) {
		// getChildAt counts only the rows on screen, so position is measured from the first
		// visible row.
		return ((TextView) list.getChildAt(position).findViewById(R.id.preferencesElement)).getText().toString();
	}

	/** A touch that ends on the button, then the app's short background wait. */
	static void touch(View button) throws InterruptedException {
		Ui.drag(button, 5, 5);
		Thread.sleep(200);
		// idle runs every task already queued on the main looper, including any posted during the
		// sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordingsAreListedNewestFirstWithActualNameOrDate() {
		recording("1300000000000");
		recording("1400000000000");
		app.getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE).edit().putString("1400000000000", "Trip").commit();
		ListView list = list(open());
		// Three rows: the current folder plus the two recordings created above.
		assertEquals(3, list.getCount());
		assertEquals("Actual", row(list, 0));
		assertEquals("Trip", row(list, 1));
		// A recording with no stored name shows its folder time formatted in the default time
		// zone, so the expected text is built the same way instead of being written out.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1300000000000L)), row(list, 2));
	}

	@Test
	public void noRecordingShowsNoData() throws Exception {
		TextView text = (TextView) open().findViewById(R.id.noDataTv);
		assertEquals(app.getString(R.string.noData), text.getText().toString());
		// A plain file as the only entry is no recording either.
		File current = new File(app.stringPath);
		// Deleting the current folder leaves notes.txt as the only entry beside it.
		current.delete();
		new File(current.getParentFile(), "notes.txt").createNewFile();
		text = (TextView) open().findViewById(R.id.noDataTv);
		assertEquals(app.getString(R.string.noData), text.getText().toString());
	}

	@Test
	public void entryNamedOtherThanATimeShowsItsNameAndOpens() throws Exception {
		recording("1300000000000");
		new File(new File(app.stringPath).getParentFile(), "notes.txt").createNewFile();
		MovieListActivity activity = open();
		ListView list = list(activity);
		// An entry whose name is not a millisecond time is shown under its file name.
		assertEquals("notes.txt", row(list, 0));
		list.getChildAt(0).performClick();
		// Building the viewer from the started intent checks only that it can be created for such
		// an entry without throwing.
		assertNotNull(Robolectric.buildActivity(MovieViewActivity.class, shadowOf(activity).getNextStartedActivity()).create().get());
	}

	@Test
	public void exportedTabListsFilmsAndRecordedTabSwitchesBack() throws Exception {
		recording("1300000000000");
		File films = new File(Environment.getExternalStorageDirectory(), "RouteCorder");
		new File(films, "b.mp4").mkdirs();
		new File(films, "a.mp4").mkdirs();
		MovieListActivity activity = open();
		touch(activity.findViewById(R.id.exportedButton));
		ListView list = list(activity);
		// The films were created in b, a order, so reading them back as a, b shows the list is
		// sorted.
		assertEquals("a.mp4", list.getItemAtPosition(0));
		assertEquals("b.mp4", list.getItemAtPosition(1));

		// A tap plays the film.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(films, "b.mp4")), play.getData());
		assertEquals("video/mp4", play.getType());

		touch(activity.findViewById(R.id.recordedButton));
		assertEquals("Actual", row(list(activity), 0));
	}

	@Test
	public void exportedTabWithoutFilmsShowsNoExportedData() throws Exception {
		MovieListActivity activity = open();
		touch(activity.findViewById(R.id.exportedButton));
		TextView text = (TextView) activity.findViewById(R.id.noDataTv);
		assertEquals(app.getString(R.string.noExportedData), text.getText().toString());
	}

	@Test
	public void renameStoresTheNameAndAnEmptyNameChangesNothing() {
		recording("1300000000000");
		ListView list = list(open());
		// The folder being recorded into is not offered.
		list.getChildAt(0).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		rename(list, "");
		// Confirming an empty name leaves no preference stored under the folder's name.
		assertFalse(app.getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE).contains("1300000000000"));
		rename(list, "Holiday");
		// The stored name replaces the date label in row 1.
		assertEquals("Holiday", row(list, 1));
	}

	private static void rename(ListView list, String name) {
		// The long press is consumed, so no tap opens the viewer over the dialog.
		assertTrue(list.getChildAt(1).performLongClick());
		// The neutral button of the first dialog opens a second dialog that holds the text field.
		Ui.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
		// Confirming saves the typed name under the folder's name before the row is read back.
		Ui.click(dialog, AlertDialog.BUTTON_POSITIVE);
	}


	@Test
	public void deleteRemovesFolderAndRow() {
		File folder = recording("1300000000000");
		ListView list = list(open());
		// A long press on the recording opens a dialog whose positive button deletes it.
		list.getChildAt(1).performLongClick();
		Ui.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(folder.exists());
		assertEquals(1, list.getAdapter().getCount());
		// The current folder survives the deletion, which is why one row remains.
		assertTrue(new File(app.stringPath).exists());
	}
}
