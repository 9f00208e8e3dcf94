/*
 * Shows one of two lists in a single fragment slot: recordings stored as folders under the app's
 * external data directory, or exported movies in the RouteCorder folder on external storage. Two
 * toggle buttons pick the list. Releasing a touch on either starts a short SleepAndClick task, and
 * when it completes on the UI thread it calls recordedButtonClicked or exportedButtonClicked.
 * Those methods update the shared mode field and the button states, check the matching folder, and
 * replace the fragment with either the list or a no-data message. init must run after the buttons
 * are looked up, since it attaches listeners to them.
 */
package com.renbevel.routecorder;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renbevel.routecordertrial.R;

import java.io.File;

public class MovieListActivity extends SherlockFragmentActivity {
	
	/**
	 * Which list is on screen; it starts as modeRecorded and is changed only by the two click
	 * methods.
	 */
	private int mode = modeRecorded;
	private static final int modeRecorded = 0;
	private static final int modeExported = 1;
	
	BootstrapButton recordedBtn;
	BootstrapButton exportedBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_movie_list);
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#FFFFFF'> "
						+ getResources().getString(
								R.string.Recordings)
						+ "</font>"));
		getSupportActionBar().setIcon(R.drawable.icon_neg);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.bbutton_primary)));
		
		recordedBtn = (BootstrapButton) findViewById(R.id.recordedButton);
		exportedBtn = (BootstrapButton) findViewById(R.id.exportedButton);
			
		// On creation mode is still modeRecorded, so this shows the recordings list when
		// recordings exist and otherwise the recordings no-data message.
		init();
		if (this.isRecordedFilms() && mode == modeRecorded)
		this.addMoviesListFragment();
		else if(this.isExportedFilms() && mode == modeExported)
			addExportedMoviesListFragment();
		else
		this.addNoDataFragment(false);
		
		
	}

	@Override
	protected void onResume() {
		// Runs again on every resume, so the listeners are set again and the current mode's button
		// is shown pressed and not clickable.
		init();
		super.onResume();
	}
	
	/**
	 * Needs recordedBtn and exportedBtn to be set first. The active mode's button is kept pressed
	 * and not clickable, so only the other button can switch the list.
	 */
	private void init(){

		recordedBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking with ACTION_MASK drops any pointer index bits, so the switch sees the
				// plain action.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					SleepAndClick at = new SleepAndClick(true);
		    		// The switch happens later, in the task's onPostExecute on the UI thread after
		    		// a 10 ms background sleep, not inside this touch callback.
		    		at.execute();
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		

		
		exportedBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					SleepAndClick at = new SleepAndClick(false);
		    		at.execute();
				default:
					break;
				}
				return false;
			}
		});
		
		if(mode == modeRecorded){
			recordedBtn.setPressed(true);
			recordedBtn.setClickable(false);
		}
		else if(mode == modeExported){
			exportedBtn.setPressed(true);
			exportedBtn.setClickable(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean dzialanie = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			dzialanie = true;
			break;
		default:
			dzialanie = super.onOptionsItemSelected(item);

			break;
		}

		return dzialanie;
	}

	/**
	 * Returns true when the recordings directory exists and holds recording data under the rule
	 * below.
	 */
	private boolean isRecordedFilms() {
		boolean recordedList = false;
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.renbevel.routecorder/";
		File f = new File(path);
		if (f.exists()) {
			File[] file = f.listFiles();
			// More than one entry counts as data. A single entry counts only if it is a folder
			// with at least one file; a plain file gives no listing and counts as no data.
			if (file.length > 1)
				recordedList = true;
			else if (file.length == 1) {
				File[] actualFiles = file[0].listFiles();
				if (actualFiles != null && actualFiles.length > 0)
					recordedList = true;
			}
		}
		return recordedList;
	}
	
	/**
	 * Any entry at all in the RouteCorder folder counts as exported data.
	 */
	private boolean isExportedFilms() {
		boolean exportedList = false;
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/RouteCorder";
		File f = new File(path);
		if (f.exists()) {
			File[] file = f.listFiles();
			if (file.length > 0)
				exportedList = true;

		}
		return exportedList;
	}

	public void recordedButtonClicked() {
		// Acts only when switching away from exported mode, so pressing the active button again
		// does not add the same fragment again.
		if(mode == modeExported){
		mode = modeRecorded;
		recordedBtn.setPressed(true);
		exportedBtn.setPressed(false);
		recordedBtn.setClickable(false);
		exportedBtn.setClickable(true);
		if (isRecordedFilms())
			addMoviesListFragment();
		else
			addNoDataFragment(false);
		}
	}

	public void exportedButtonClicked() {
		// Mirror of recordedButtonClicked, except that the no-data message here uses the exported
		// text.
		if(mode == modeRecorded ){
			exportedBtn.setPressed(true);
			recordedBtn.setPressed(false);
			recordedBtn.setClickable(true);
			exportedBtn.setClickable(false);
			mode = modeExported;
		if (isExportedFilms())
			addExportedMoviesListFragment();
		else
			addNoDataFragment(true);
		}
	}
	
	/**
	 * Each add method builds a new fragment and replaces whatever is in R.id.fragment, sliding it
	 * in with the push-right animations.
	 */
	private void addExportedMoviesListFragment(){
		FragmentManager fm = getSupportFragmentManager();
        ExportedMoviesListFragment mpList = new ExportedMoviesListFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.fragment, mpList);
        ft.commit();
	}

	public void addMoviesListFragment() {
		FragmentManager fm = getSupportFragmentManager();
        MoviesListFragment mpList = new MoviesListFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.fragment, mpList);
        ft.commit();

	}

	/**
	 * isExported picks the message: noExportedData for the exported view, noData for recordings.
	 */
	public void addNoDataFragment(boolean isExported) {
		FragmentManager fm = getSupportFragmentManager();

		NoDataFragment f;
		if(isExported)
		 f = NoDataFragment.newInstance(R.string.noExportedData);
		else
			f = NoDataFragment.newInstance(R.string.noData);

		FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.fragment, f);
        ft.commit();
	}

	@Override
	public void onBackPressed() {
		// finish comes first, then the push-right exit animation is set, and then the default back
		// handling runs.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	/**
	 * Delays a button switch: it sleeps 10 ms off the UI thread, then calls the click method for
	 * the button that was released.
	 */
	protected class SleepAndClick extends AsyncTask<Void, Void, Void> {

		/**
		 * True for the recordings button, false for the exported button.
		 */
		boolean isRecordedClicked;

		public SleepAndClick(boolean isRecordedClicked) {
			this.isRecordedClicked = isRecordedClicked;
		}

		protected Void doInBackground(Void... nothing) {
			try {
				Thread.sleep(10);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;

		}

		protected void onPostExecute(Void dane) {

			if (isRecordedClicked)
				recordedButtonClicked();
			else
				exportedButtonClicked();
		}
	}

}
