/*
 * Portrait, fullscreen settings screen whose up button behaves like back. It builds a custom seek
 * bar in code, adds it to a placeholder FrameLayout and saves the chosen maximum recording
 * duration in minutes as the user drags. Two buttons open an email chooser and a store page.
 */
package com.renbevel.routecorder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renbevel.routecordertrial.R;

public class SettingsActivity extends SherlockFragmentActivity {
	
	TextView durationTV;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_settings);
        // The title is wrapped in a font tag so that Html.fromHtml renders it white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'> " +  getResources().getString(R.string.Recordings) + "</font>"));
		getSupportActionBar().setIcon(R.drawable.icon_neg);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bbutton_primary)));
        durationTV = (TextView)findViewById(R.id.durationTV);
        setSlider();
    }
	
	@Override
	   public boolean onOptionsItemSelected(MenuItem item) { 
	      // Returning true marks the up button as handled; any other item goes to the superclass.
	      boolean retval = true;
	       switch (item.getItemId()) { 
	          case android.R.id.home:
	        	  onBackPressed();
	             break; 
	          default: 
	             retval = super.onOptionsItemSelected(item);
	             break;
	       } 
	       return retval;
	   }
	
	/**
	 * The bar's value is stored plus one: value 2 is saved as recordDuration 3 and shown as "3
	 * [min]". It is written to the same preferences file that MoviesListFragment uses for custom
	 * names.
	 */
	public void setSlider() {

			CustomSingleSeekBar<Integer> customSeekBar = new CustomSingleSeekBar<Integer>(
					14, SettingsActivity.this);
			
			// Set before the listener is attached, so this starting value is not written to
			// preferences here.
			customSeekBar.setSelectedMaxValue(2);
			
			// listener
			customSeekBar.setNotifyWhileDragging(true);
			customSeekBar.setOnCustomSingleSeekBarChangeListener(
					new CustomSingleSeekBar.OnCustomSingleSeekBarChangeListener<Integer>() {
						@Override
						public void onCustomSingleSeekBarValuesChanged(CustomSingleSeekBar<?> bar, Integer maxValue) {
							SharedPreferences prefs = getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE);
							prefs.edit().putInt("recordDuration", maxValue.intValue() + 1).commit();
							durationTV.setText((maxValue.intValue() + 1) + " [min]");
						}

						
					});
			FrameLayout layout = (FrameLayout) findViewById(R.id.maxRecordDurationSeekbar);
			layout.addView(customSeekBar);


	}
	
	public void contactButtonClicked(View v) {
		startActivity(Intent.createChooser(new Intent(android.content.Intent.ACTION_SENDTO,
			    Uri.fromParts(
			        "mailto","contact@mail.example", null)), 
			    "Send email..."));
	}
	
	/**
	 * If no app can handle the market URI, the exception is caught and the click does nothing.
	 */
	public void fullVersionClicked(View v) {
		String packageName = "com.renbevel.routecorder";
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
		        startActivity(intent); 
		} catch (ActivityNotFoundException anfe) {
		}
	}
	
	@Override
	public void onBackPressed() {
		// The slide transition is set right after finish so the closing animation uses it.
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}
}
