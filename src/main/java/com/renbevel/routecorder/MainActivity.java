/*
 * Sets up the start screen in full-screen portrait with a white title on a coloured action bar,
 * then copies the display's width, height and density into the shared application object for later
 * screens to read. Each of the two public handlers takes a View and starts one screen through
 * open, which also replaces the default transition with a slide.
 */
package com.renbevel.routecorder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.renbevel.routecordertrial.R;

/**
 * The launcher: opens the recordings and the settings, and stores the screen size that
 * MovieViewActivity sizes its frames from.
 */
public class MainActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#FFFFFF'> "
						+ getResources().getString(R.string.app_name)
						+ "</font>"));
		getSupportActionBar().setIcon(R.drawable.icon_neg);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.bbutton_primary)));

		// Stored on every creation of this activity; width and height are in pixels, and density
		// is the dp-to-pixel factor, 2.0 on a 320 dpi screen.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		RouteCorderApp appState = (RouteCorderApp) getApplication();
		appState.screenWidth = metrics.widthPixels;
		appState.screenHeight = metrics.heightPixels;
		appState.density = metrics.density;
	}

	public void recordingsClicked(View v) {
		open(MovieListActivity.class);
	}

	public void settingsClicked(View v) {
		open(SettingsActivity.class);
	}

	private void open(Class<?> activity) {
		startActivity(new Intent(this, activity));
		// Called right after startActivity so that these slide animations apply to this switch in
		// place of the default one.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
