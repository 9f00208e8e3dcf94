/*
 * Plays back a recording stored as a folder of image frames, sorted by file name, and can trim it
 * or export it as an MP4. A Runnable on the main Handler reposts itself; each pass advances a
 * frame counter by the speed slider and skips frames outside the range slider. Each frame it shows
 * goes through prepareBitmapWithDrawLayer, which applies the current rotation and can stamp the
 * time read from the file name. Export runs in ExportMovieAsync: the exporting flag pauses
 * playback while exportMovie renders every frame the same way, saves it as a temporary JPEG, loads
 * it with OpenCV and passes it to an FFmpeg recorder. Cropping deletes the frame files outside the
 * range and restarts the activity.
 */
package com.renbevel.routecorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;
import com.renbevel.routecordertrial.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class MovieViewActivity extends SherlockActivity {

	private ProgressDialog progress;

	RouteCorderApp appState;
	public static final String LOGTAG = "MJPEG_FFMPEG";

	Handler handler = new Handler();
	private FileOutputStream fos;
	private BufferedOutputStream bos;
	/**
	 * Set on the UI thread before export starts and cleared after it ends; while it is true,
	 * proceedFrame leaves the shared bitmap, mbmp and canvas fields to exportMovie.
	 */
	protected boolean exporting;
	/**
	 * Set by exportMovie on any exception and read in onPostExecute to show the failure toast.
	 */
	private boolean exportFailed;

	private String folderName;
	private String path;

	int frameCounter = 0;
	int frameNumber;
	File[] frameFile;
	/**
	 * Inclusive playback and crop bounds as frame indexes, taken from the range slider's
	 * percentages; lastFrameFromRange starts at frameNumber so the whole recording is in range.
	 */
	int firstFrameFromRange = 0;
	int lastFrameFromRange;

	private Paint textpaint;

	private ImageView frameView;
	private Bitmap bitmap;
	private BitmapFactory.Options options;
	private int bitmapWidth;
	private int bitmapHeight;
	private SimpleDateFormat fmtOut;
	/**
	 * Above 1 it is the number of frames advanced per tick; at 1 or below playback moves one frame
	 * per tick, with an added delay below 1.
	 */
	protected int speedFactor = 1;
	protected Canvas canvas;
	/**
	 * Degrees, cycled through 0, 90, 180 and 270 by rotateClicked.
	 */
	protected float rotation = 0.0f;
	protected Bitmap mbmp;
	/**
	 * Display size in pixels for an unrotated frame, taken from the first frame; proceedFrame
	 * swaps the two values for 90 and 270.
	 */
	private int width;
	private int height;

	private boolean showData = true;

	SeekBar seekbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = ((RouteCorderApp) getApplication());
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			folderName = extras.getString("folder");
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_movie_view);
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

		setSliders();

		// Sets check box listener
		CheckBox c = (CheckBox) findViewById(R.id.dataCheckBox);
		c.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A checked box hides the timestamp overlay.
				showData = !isChecked;
			}
		});

		fmtOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		frameView = (ImageView) findViewById(R.id.frameView);
		textpaint = new Paint();
		textpaint.setColor(Color.RED);
		path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.renbevel.routecorder/" + folderName;
		File f = new File(path);
		if (f.isDirectory()) {
			frameFile = f.listFiles();
			// Sorting by path name sets the playback order, so frame names must sort in recording
			// order.
			Arrays.sort(frameFile);
			frameNumber = frameFile.length;
			lastFrameFromRange = frameNumber;
			if (frameFile.length > 0 && frameFile[0].exists()) {
				bitmap = BitmapFactory.decodeFile(frameFile[0]
						.getAbsolutePath());
				// The display width is the screen width less a 20-unit margin scaled by density;
				// height keeps the first frame's aspect ratio.
				width = appState.screenWidth - (int)(20*appState.density);
				height = (int)((double)width / bitmap.getWidth() * bitmap.getHeight());
				
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				frameView.setImageBitmap(bitmap);
			}	
			// The playback loop starts only when the folder is a directory.
			handler.post(proceedFrame);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the playback loop, which would otherwise keep reposting itself.
		handler.removeCallbacks(proceedFrame);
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

	public void setSliders() {
		RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<Integer>(1, 100,
				this);
		rangeSeekBar
				.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
					@Override
					public void onRangeSeekBarValuesChanged(
							RangeSeekBar<?> bar, Integer minValue,
							Integer maxValue) {

						// Slider values are percentages from 1 to 100, turned into truncated frame
						// indexes: with 200 frames, MIN=10 and MAX=50 give frames 20 to 100.
						firstFrameFromRange = (int) ((minValue * frameNumber) / 100.0);
						lastFrameFromRange = (int) ((maxValue * frameNumber) / 100.0);
						Log.i("test", "User selected new range values: MIN="
								+ minValue + ", MAX=" + maxValue);
					}
				});

		FrameLayout layout = (FrameLayout) findViewById(R.id.rangeSeekbarLayout);
		layout.addView(rangeSeekBar);

		// style customized seekbar
		CustomSingleSeekBar<Integer> customSingleSeekBar = new CustomSingleSeekBar<Integer>(
				20, this);
		// Starting at 10 gives speedFactor 10 - 9 = 1, normal speed.
		customSingleSeekBar.setSelectedMaxValue(10);
		customSingleSeekBar.setNotifyWhileDragging(true);
		customSingleSeekBar
				.setOnCustomSingleSeekBarChangeListener(new CustomSingleSeekBar.OnCustomSingleSeekBarChangeListener<Integer>() {
					@Override
					public void onCustomSingleSeekBarValuesChanged(
							CustomSingleSeekBar<?> bar, Integer maxValue) {
						// Offset so the slider value 10 maps to 1: 15 gives 6 frames per tick, and
						// 5 gives -4, which proceedFrame turns into a 150 ms sleep per frame.
						speedFactor = maxValue - 9;
					}

				});
		FrameLayout layout2 = (FrameLayout) findViewById(R.id.customSingleSeekbarLayout);
		layout2.addView(customSingleSeekBar);
	}

	public void rotateClicked(View v) {
		rotation += 90;
		// Keeps rotation within 0, 90, 180 and 270.
		if (rotation == 360) {
			rotation = 0;
		}
	}

	/**
	 * Deletes the frame files outside the inclusive range: with 200 frames and a range of 20 to
	 * 100, indexes 0 to 19 and 101 to 199 are removed. It then restarts this activity with the
	 * same intent so the folder is listed again.
	 */
	public void cropClicked(View v) {
		for (int i = 0; i < frameNumber; i++) {
			if (i < firstFrameFromRange || i > lastFrameFromRange) {
				frameFile[i].delete();
			}
		}
		startActivity(getIntent());
		finish();
	}

	/**
	 * Runs on the main thread and reposts itself after every pass, so frames are decoded and drawn
	 * on the UI thread with no fixed interval between them.
	 */
	private final Runnable proceedFrame = new Runnable() {

		@Override
		public void run() {
			if (!exporting) {
				try {
					if (speedFactor > 1)
						frameCounter += speedFactor;
					else
						frameCounter++;

					// Wraps to 0 once the step passes the last frame, so playback loops.
					if (frameCounter >= frameNumber)
						frameCounter = 0;

					// Frames outside the range still advance the counter but are not drawn.
					if (frameCounter >= firstFrameFromRange
							&& frameCounter <= lastFrameFromRange) {
						// The sleep is |speedFactor - 1| * 30 ms: 0 sleeps 30 ms and -4 sleeps 150
						// ms, and it blocks the main thread.
						if (speedFactor < 1)
							Thread.sleep(Math.abs(speedFactor - 1) * 30);

						File imgFile = frameFile[frameCounter];
						if (imgFile.exists()) {

							prepareBitmapWithDrawLayer(imgFile);
							// For 90 and 270 the view's width and height are swapped to fit the
							// turned frame.
							if (rotation == 0 || rotation == 180){
								frameView.getLayoutParams().width = width;
								frameView.getLayoutParams().height = height;
								frameView.requestLayout();
								frameView.setImageBitmap(mbmp);
							}
							else{
								frameView.getLayoutParams().width = height;
								frameView.getLayoutParams().height = width;
								frameView.requestLayout();
								frameView.setImageBitmap(mbmp);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			handler.post(this);
		}
	};

	public void exportClicked(View v) {

		showExportNameDialog();

	}

	/**
	 * The recorder's frame size comes from the first frame and is swapped for 90 and 270 to match
	 * the rendered bitmaps. Each frame is rendered with rotation and overlay, written as a
	 * quality-100 JPEG to an exported subfolder of the recording, loaded back with OpenCV and
	 * recorded. The subfolder is deleted before the recorder stops.
	 */
	private void exportMovie(String name) {

		String mpath = Environment.getExternalStorageDirectory().getPath()
				+ "/RouteCorder";
		File folder = new File(mpath);
		folder.mkdirs();
		FFmpegFrameRecorder recorder;
		if (rotation != 0 && rotation != 180)
			recorder = new FFmpegFrameRecorder(mpath + "/" + name + ".mp4",
					bitmapHeight, bitmapWidth);
		else
			recorder = new FFmpegFrameRecorder(mpath + "/" + name + ".mp4",
					bitmapWidth, bitmapHeight);
		try {
			recorder.setVideoCodec(13);
			recorder.setFrameRate(24);
			recorder.setPixelFormat(0);
			recorder.start();
			for (int i = 0; i < frameFile.length; i++) {
				// Called for each frame; mkdirs does nothing once the folder exists.
				new File(path + "/" + "exported").mkdirs();
				File jpegFile = new File(path + "/" + "exported" + "/"
						+ frameFile[i].getName());

				fos = new FileOutputStream(jpegFile);
				bos = new BufferedOutputStream(fos);

				prepareBitmapWithDrawLayer(frameFile[i]);
				mbmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				bos.flush();
				bos.close();
				fos.flush();
				fos.close();
				opencv_core.IplImage img = opencv_highgui.cvLoadImage(jpegFile.getAbsolutePath());
				recorder.record(img);
			}
			deleteRecursive(new File(path + "/" + "exported"));
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
			exportFailed = true;
		}
	}

	/**
	 * Leaves its result in mbmp and the canvas field. The canvas is rotated about its centre only
	 * while the frame is drawn, then rotated back, so the timestamp is drawn upright at the bottom
	 * left.
	 */
	private void prepareBitmapWithDrawLayer(File imgFile) {
		bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		if (rotation == 0 || rotation == 180) {
			mbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(mbmp);
			canvas.rotate(rotation, mbmp.getWidth() / 2, mbmp.getHeight() / 2);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.rotate(-rotation, mbmp.getWidth() / 2, mbmp.getHeight() / 2);
			if (showData) {

				// The timestamp is read as milliseconds from the file name, from index 6 up to
				// four characters before the end of the first frame's name, so frame names are
				// expected to share that length.
				Date date = new Date(
						Long.parseLong(imgFile.getName()
								.substring(6, frameFile[0].getName().length()-4)));
				canvas.drawText(fmtOut.format(date), 10,
						canvas.getHeight() - 10, textpaint);
			}
		} else {

			// For 90 and 270 the output swaps width and height, and the frame is offset so it is
			// centred before turning: a 640x480 frame goes into a 480x640 bitmap at (-80, 80) and
			// is rotated about (240, 320).
			mbmp = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(),
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(mbmp);
			canvas.rotate(rotation, mbmp.getWidth() / 2, mbmp.getHeight() / 2);
			canvas.drawBitmap(bitmap,
					(-(bitmap.getWidth() - bitmap.getHeight()) / 2),
					((bitmap.getWidth() - bitmap.getHeight()) / 2), null);
			canvas.rotate(-rotation, mbmp.getWidth() / 2, mbmp.getHeight() / 2);
			if (showData) {

				Date date = new Date(
						Long.parseLong(imgFile.getName()
								.substring(6, frameFile[0].getName().length()-4)));
				canvas.drawText(fmtOut.format(date), 10,
						canvas.getHeight() - 10, textpaint);
			}
		}
	}

	/**
	 * Depth-first: children are deleted before their directory, because delete does not remove a
	 * non-empty directory.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	public void showExportNameDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(R.string.enterName);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty name falls back to the recording's folder name.
				if (input.getText().toString() != null
						&& !input.getText().toString().equals("")) {
					ExportMovieAsync e = new ExportMovieAsync(input.getText()
							.toString());
					e.execute();
				} else {
					ExportMovieAsync e = new ExportMovieAsync(folderName);
					e.execute();
				}
			}
		});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();
		// set margins for the name input field
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) input
				.getLayoutParams();
		// Set after show(), once the field sits in the dialog's layout and has margin layout
		// params.
		params.setMargins(60, 0, 60, 20);
	}

	private class ExportMovieAsync extends AsyncTask<Void, Void, Void> {
		String name;

		public ExportMovieAsync(String name) {
			this.name = name;
		}

		/**
		 * Runs on the UI thread before doInBackground, so playback is paused before export touches
		 * the shared bitmap fields.
		 */
		protected void onPreExecute() {
			progress = ProgressDialog
					.show(MovieViewActivity.this, MovieViewActivity.this
							.getResources().getString(R.string.exportingTitle),
							MovieViewActivity.this.getResources().getString(
									R.string.exportingMsg), true);
			exporting = true;
			exportFailed = false;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			exportMovie(name);
			return null;
		}

		/**
		 * Back on the UI thread, clearing exporting lets playback resume.
		 */
		protected void onPostExecute(Void dane) {
			progress.dismiss();
			exporting = false;
			if (exportFailed)
				Toast.makeText(MovieViewActivity.this, R.string.exportFailed, Toast.LENGTH_LONG).show();
		}
	}
}
