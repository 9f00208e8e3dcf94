/*
 * Checks that the application creates the current recording folder on start and saves its path
 * under actualPath in the routecorder preferences. It also checks that running onCreate again
 * keeps the same path, and that clearCurrentPath removes every file from that folder.
 */
package com.renbevel.routecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RouteCorderAppTest {

	@Test
	public void firstStartCreatesAndStoresTheFolderAndLaterStartsReuseIt() {
		RouteCorderApp app = (RouteCorderApp) RuntimeEnvironment.getApplication();
		String first = app.stringPath;
		assertTrue(new File(first).isDirectory());
		assertEquals(first, app.getSharedPreferences("routecorder", Context.MODE_PRIVATE).getString("actualPath", ""));
		app.onCreate();
		assertEquals(first, app.stringPath);
	}

	@Test
	public void clearCurrentPathEmptiesTheFolder() throws Exception {
		RouteCorderApp app = (RouteCorderApp) RuntimeEnvironment.getApplication();
		// An empty file named like a frame is enough content to show that the folder gets emptied.
		new File(app.stringPath, "frame_1300000000000.jpg").createNewFile();
		app.clearCurrentPath();
		assertEquals(0, new File(app.stringPath).list().length);
	}
}
