/*
 * Handles widget button presses and redraws every home-screen widget of WidgetProvider. A power
 * press flips RouteCorderApp.isOn, moves the current folder to a new timestamp name and starts
 * CameraService. A save press calls changeSavePath, but only while isOn is set. Each run then sets
 * each widget's power icon from isOn and binds both buttons back to this service with the matching
 * extra.
 */
package com.renbevel.routecorder;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.renbevel.routecordertrial.R;

public class UpdateWidgetService extends IntentService {
	
		
	RouteCorderApp appState;
	
    public UpdateWidgetService() {
        super("UpdateWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	appState = (RouteCorderApp) getApplication();
		// An intent with neither extra only redraws the widgets.
		boolean fromWidget = intent.getBooleanExtra("fromWidget", false);
		boolean saveClicked = intent.getBooleanExtra("saveClicked", false);
		if (fromWidget) {
			// isOn is held only in memory, so it starts as false whenever the process starts.
			appState.isOn = ! appState.isOn;
			appState.renameActualFile();
			Intent camIntent = new Intent(getApplicationContext(), CameraService.class);
			camIntent.setData(Uri.parse("uri::" + Double.toString(Math.random())));
			getApplicationContext().startService(camIntent);
		} else if (saveClicked) {
			if (appState.isOn) {
				appState.changeSavePath();
			}
		}
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget);
            
            if (appState.isOn) {
            	 remoteViews.setInt(R.id.turnOnWidgetButton, "setBackgroundResource", R.drawable.power);
            } else {
           	 remoteViews.setInt(R.id.turnOnWidgetButton, "setBackgroundResource", R.drawable.icon_neg);
            }
            Intent widgetIntent = new Intent(getApplicationContext(), UpdateWidgetService.class);
            widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            widgetIntent.putExtra("fromWidget", true);
			// Both PendingIntents use request code 0. The random data URI makes the Intents
			// unequal, so the system keeps separate PendingIntents for the two buttons instead of
			// reusing one.
			widgetIntent.setData(Uri.parse("uri::" + Double.toString(Math.random())));
            PendingIntent widgetPendingIntent = PendingIntent.getService(getApplicationContext(), 0, widgetIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.turnOnWidgetButton, widgetPendingIntent);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
            
            // The second updateAppWidget below sends the views again with both click targets set.
            Intent saveIntent = new Intent(getApplicationContext(), UpdateWidgetService.class);
            saveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            saveIntent.putExtra("saveClicked", true);
            saveIntent.setData(Uri.parse("uri::" + Double.toString(Math.random())));
            PendingIntent savePendingIntent = PendingIntent.getService(getApplicationContext(), 0, saveIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.saveWidgetButton, savePendingIntent);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
