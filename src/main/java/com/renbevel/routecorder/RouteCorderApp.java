/*
 * Application object holding state that other components share: the folder recordings go into,
 * screen metrics and an on flag. At startup it restores that folder from preferences or creates
 * one named by the current millisecond time. The other methods move or empty that folder and keep
 * the stored path in step.
 */
package com.renbevel.routecorder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class RouteCorderApp extends Application {
	
	public String stringPath;
	public int screenHeight;
	public int screenWidth;
	public float density;
	
	public boolean isOn = false;
		
	@Override
	public void onCreate() {
		SharedPreferences prefs = getSharedPreferences("routecorder", Context.MODE_PRIVATE);
		stringPath = prefs.getString("actualPath", "");
		// Empty means no folder has been saved yet, as on first launch; the new path is stored so
		// later starts reuse it.
		if (stringPath.equals("")) {
			String folderTimeStamp = Long.toString(System.currentTimeMillis());
			stringPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.renbevel.routecorder/" + folderTimeStamp;
			File savePath = new File(stringPath);
			savePath.mkdirs();
			prefs.edit().putString("actualPath", stringPath).commit();
		}
		super.onCreate();
	}
	
	/**
	 * Starts a fresh current folder, then renames the old one to a time 180000 ms earlier. At time
	 * 1000000 the new folder is named 1000000 and the old one becomes 820000.
	 */
	public void changeSavePath() {
		String saveFolderTimeStamp = Long.toString(System.currentTimeMillis() - 180000);//three minutes before the current time
		String folderTimeStamp = Long.toString(System.currentTimeMillis());
		String saveFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.renbevel.routecorder/" + saveFolderTimeStamp;
		String newStringPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.renbevel.routecorder/" + folderTimeStamp;
		File oldFile = new File(stringPath);
		File newSavingFile = new File(saveFolderPath);
		File savePath = new File(newStringPath);
		savePath.mkdirs();
		stringPath = newStringPath;
		oldFile.renameTo(newSavingFile);
		//store in preferences
		SharedPreferences prefs = getSharedPreferences("routecorder", Context.MODE_PRIVATE);
		prefs.edit().putString("actualPath", stringPath).commit();
	}
	
	/**
	 * Empties the current folder by deleting it and creating it again empty, so stringPath still
	 * names an existing directory.
	 */
	public void clearCurrentPath() {
		File savePath = new File(stringPath);
		deleteRecursive(savePath);
		savePath.mkdirs();
	}
	
	/**
	 * Moves the current folder, with its contents, to a new timestamp name and stores the new
	 * path.
	 */
	public void renameActualFile() {
		String folderTimeStamp = Long.toString(System.currentTimeMillis());
		String newStringPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.renbevel.routecorder/" + folderTimeStamp;
		File oldFile = new File(stringPath);
		File newFile = new File(newStringPath);
		oldFile.renameTo(newFile);
		stringPath = newStringPath;
		//store in preferences
		SharedPreferences prefs = getSharedPreferences("routecorder", Context.MODE_PRIVATE);
		prefs.edit().putString("actualPath", stringPath).commit();
	}
	
	void deleteRecursive(File fileOrDirectory) {
		
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    fileOrDirectory.delete(); 
	}
	
}
