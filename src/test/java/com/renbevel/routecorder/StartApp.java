/*
 * Renders the launcher and the home-screen widget under Robolectric with native graphics and
 * writes each to a PNG. The widget is built the way a host builds one: a widget is created for
 * WidgetProvider, the service request its update makes is taken from the started services and run
 * once, and the views that service set are then measured and drawn.
 */
package com.renbevel.routecorder;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.renbevel.routecordertrial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a home screen does: opens the launcher activity and adds the widget, then saves
 * a picture of each in target/start/. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		save(activity.getWindow().getDecorView(), "launcher.png");

		Context context = RuntimeEnvironment.getApplication();
		// createWidget triggers the provider's onUpdate, which asks for UpdateWidgetService; that
		// request is what getNextStartedService returns next.
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget);
		Robolectric.buildIntentService(UpdateWidgetService.class, shadowOf(activity).getNextStartedService()).create().handleIntent();
		View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
		// 400 px wide and as tall as its content needs, since a widget view has no parent to size
		// it.
		widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
		save(widget, "widget.png");
	}

	private static void save(View view, String name) throws Exception {
		// The view must already be laid out, because its size sets the bitmap size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File folder = new File("target/start");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + new File(folder, name).getAbsolutePath());
	}
}
