package com.renbevel.routecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records while RouteCorderApp.isOn: every preview frame is kept as frame_<ms>.jpg in the current
 * folder, and frames older than the recording duration are dropped.
 */
public class CameraService extends Service implements Camera.PreviewCallback {

	RouteCorderApp appState;
	Camera camera;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appState = (RouteCorderApp) getApplication();
		// isOn is read on every start command, so the same command both starts and stops
		// recording.
		if (appState.isOn) {
			// A repeated start while recording keeps the open camera and preview.
			if (camera == null) {
				camera = Camera.open();
				try {
					// No preview is shown: a texture that nobody draws takes the frames.
					camera.setPreviewTexture(new SurfaceTexture(0));
				} catch (IOException e) {
					e.printStackTrace();
				}
				camera.setPreviewCallback(this);
				camera.startPreview();
			}
		} else {
			releaseCamera();
			stopSelf();
		}
		// START_STICKY lets the system restart the service after a kill; that call brings a null
		// intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared first so no frame is handed over for a camera being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(data, size.width, size.height),
				size.width, size.height, Bitmap.Config.ARGB_8888);
		// stringPath is read for each frame: the widget's save moves the recording to a new folder.
		File folder = new File(appState.stringPath);
		try {
			FileOutputStream fos = new FileOutputStream(new File(folder, "frame_" + System.currentTimeMillis() + ".jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The settings store the minutes to keep; the bar's start, 2, stands for 3.
		int recordDuration = getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE).getInt("recordDuration", 3);
		// With recordDuration 3, frames last modified more than 180000 ms ago are deleted.
		long oldest = System.currentTimeMillis() - recordDuration * 60000L;
		// Age comes from each file's modification time, not from the millis in its name; the frame
		// just written is newer than the cutoff and stays.
		for (File frame : folder.listFiles()) {
			if (frame.lastModified() < oldest) {
				frame.delete();
			}
		}
	}

	/**
	 * NV21 holds the full-size Y plane, then one V,U pair for each 2x2 block of pixels.
	 */
	private static int[] nv21ToArgb(byte[] nv21, int width, int height) {
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int y = nv21[row * width + col] & 0xff;
				// The VU plane starts after width*height Y bytes; row/2 and col&~1 make each 2x2
				// block share one pair. At width 4, height 2, pixel (1,3) reads index 8+0+2=10.
				int uv = width * height + (row / 2) * width + (col & ~1);
				// NV21 stores V before U.
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				int r = clamp(y + 1.402f * v);
				int g = clamp(y - 0.344f * u - 0.714f * v);
				int b = clamp(y + 1.772f * u);
				// Alpha is always opaque, and the channels are clamped to 0..255, so the shifts
				// never overlap.
				argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return argb;
	}

	private static int clamp(float value) {
		// The value is rounded, then pinned: 300.4 gives 255 and -3 gives 0.
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
