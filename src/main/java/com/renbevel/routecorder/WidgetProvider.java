package com.renbevel.routecorder;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget: UpdateWidgetService draws it and handles its buttons.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each update starts the service, which redraws the widget itself; the given ids are not
		// passed on.
		context.startService(new Intent(context, UpdateWidgetService.class));
	}
}
