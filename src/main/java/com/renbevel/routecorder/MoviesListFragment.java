/*
 * Lists the folders under the app's external data directory, one row each, and lets the user open,
 * rename or delete them. onCreateView reads the folder names into moviesArrayList, which the
 * adapter holds and which the delete action changes in place. Each row's label is the first that
 * applies: a custom name saved in SharedPreferences under the folder name, a marker for the folder
 * being recorded into (RouteCorderApp.stringPath), or the name read as a timestamp. A click starts
 * MovieViewActivity with the folder name. A long click on any other folder opens the rename/delete
 * dialog.
 */
package com.renbevel.routecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevel.routecordertrial.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MoviesListFragment extends Fragment {
	
	
	ListView moviesListView;
	PreferencesAdapter adapter;
	ArrayList<String> moviesArrayList;
	RouteCorderApp appState;
	/**
	 * Static, so a listener set through any instance is seen by every instance of this fragment.
	 */
	static ListItemClickedListener listItemClickedListener = null;
	
	   public interface ListItemClickedListener {
		   void onClick(int p);
	    }
	   // setter method that sets this handler
	   public void setListItemClickedListener(ListItemClickedListener listener) {
	       listItemClickedListener = listener;
	   }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched first because the adapter's labels and its long-click check read stringPath from
        // it.
        appState = ((RouteCorderApp)getActivity().getApplication());
    	View view = inflater.inflate(R.layout.fragment_movies_list, null, false);
    	moviesArrayList = new ArrayList<String>();
		// Same base directory that RouteCorderApp creates recording folders in; only each entry's
		// name, not its full path, goes into the list.
		String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.renbevel.routecorder/";
		File f = new File(path); 
		if (f.exists()) {
			File file[] = f.listFiles();	
			for (int i=0; i < file.length; i++) {
				moviesArrayList.add(file[i].getName());
			}	
			// Sorting and then reversing gives descending string order. For millisecond names of
			// equal length, such as 1400000000000 and 1300000000000, the newer one comes first.
			Collections.sort(moviesArrayList);
			Collections.reverse(moviesArrayList);
			
			moviesListView = (ListView) view.findViewById(R.id.menuListView);
			adapter = new PreferencesAdapter(getActivity(), android.R.layout.simple_list_item_1, moviesArrayList);
			moviesListView.setAdapter(adapter);		   
	   		return view;
		} else {
			return view;
		}		
	}
	
	/**
	 * Per-row cache kept as the row view's tag, so recycled rows skip findViewById; the click
	 * listeners read position back from it.
	 */
	static class MyViewHolder {
		RelativeLayout buttonLayout;
		TextView movieNameTV;
		int position;
	}
	
	public class PreferencesAdapter extends ArrayAdapter<String> {

		private ArrayList<String> moviesElements;

		public PreferencesAdapter(Context context, int textViewResourceId, ArrayList<String> apps) {
			super(context, textViewResourceId, apps);
			moviesElements = apps;
		}

		/**
		 * A folder counts as current when its name is a substring of stringPath. Nothing is set if
		 * the row layout has no text view.
		 */
		private void setPrefs(MyViewHolder viewHolder, int position) {

			String name = moviesElements.get(position);
			if (viewHolder.movieNameTV != null) {
				// Uses the same preferences file that showRenameDialog writes; the empty default
				// means no custom name is saved.
				SharedPreferences prefs = getActivity().getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE);
				String mname = prefs.getString(name, "");
				if(!mname.equals("")) {
					viewHolder.movieNameTV.setText(mname);
				} else if (appState.stringPath.contains(name)) {
					viewHolder.movieNameTV.setText(getResources().getString(R.string.Actual));
				} else {
					mname = formatAsDate(name);
					viewHolder.movieNameTV.setText(mname);
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyViewHolder viewHolder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_row_movies, null);
				viewHolder = new MyViewHolder();
				viewHolder.buttonLayout = (RelativeLayout)convertView.findViewById(R.id.buttonLayout);
				viewHolder.movieNameTV = (TextView) convertView.findViewById(R.id.preferencesElement);
				viewHolder.position = position;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder)convertView.getTag();
				// recycled rows must point at the item they now show
				viewHolder.position = position;
			}

			String name = moviesElements.get(position);
			if (name != null) {
				
				setPrefs(viewHolder, position);

				// The holder rides on the button layout as its tag, so each listener looks up the
				// row's position when the click happens rather than when the listener was made.
				viewHolder.buttonLayout.setTag(viewHolder);
				viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyViewHolder holder = (MyViewHolder)v.getTag();					
					    Intent intent = new Intent(getActivity(), MovieViewActivity.class);
					    // Passes the bare folder name, not a full path.
					    intent.putExtra("folder", moviesArrayList.get(holder.position));
					    startActivity(intent);    
					    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				    }
				});
				
				viewHolder.buttonLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						MyViewHolder holder = (MyViewHolder)v.getTag();
						if (! appState.stringPath.contains(moviesArrayList.get(holder.position))){
							showLongClickDialog(holder.position);	
							// Consumed, so no normal click follows to open the viewer over the dialog.
							return true;
						}
						// The folder being recorded into is left to the normal click.
						return false;
					}		
				});			
			} 
			return convertView;
		}	
	}
	
	public void showLongClickDialog(final int position) {
		// The dialog text uses the row's label fallback minus the current-recording marker, since
		// a long click never opens this dialog for that folder.
		final String name = moviesArrayList.get(position);
		SharedPreferences prefs = getActivity().getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE);
		String mname = prefs.getString(name, "");
		if(mname.equals("")) {
			mname = formatAsDate(name);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.Edit) + " " + mname)
		       .setNeutralButton(R.string.rename, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
							showRenameDialog(position);
		           }
		       })
		  .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
						String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.renbevel.routecorder/";
						// Deletes the folder and its contents, then drops that entry from the
						// shared list; the adapter holds the same list, so notifyDataSetChanged is
						// enough to redraw.
						deleteRecursive(new File(path + name));
		           		moviesArrayList.remove(position);
		           		adapter.notifyDataSetChanged();
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User cancelled the dialog
		           }
		       });
		builder.create();
		builder.show();
	}
	
	/**
	 * Custom names never touch the file system. They live only in preferences keyed by folder
	 * name, so the folder and its place in the list stay the same.
	 */
	public void showRenameDialog(final int position){
		final String name = moviesArrayList.get(position);
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()); 

		alert.setMessage(R.string.enterName);

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity()); 
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
				// Empty input is ignored, leaving any earlier custom name in place.
				if (!(input.getText().toString() == null || input.getText().toString().equals(""))) {
					// store preferences

					SharedPreferences prefs = getActivity().getSharedPreferences("com.renbevel.routecorder", Context.MODE_PRIVATE);
					prefs.edit().putString(name, input.getText().toString()).commit();
					
					// The redraw makes getView call setPrefs again, which now finds the saved
					// name.
					adapter.notifyDataSetChanged();
				}
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				// nothing
			}
		});

		alert.show();
		
		// Done after show, once the dialog has added the EditText to its layout and given it
		// layout params; the values are pixels.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)input.getLayoutParams();
		mlp.setMargins(60, 0, 60, 20);
	}
	
	/**
	 * The name is read as epoch milliseconds; for example 1000 gives 1970-01-01 plus one second in
	 * the device's time zone. A name that is not a number, such as a stray entry, is shown as it is.
	 */
	private String formatAsDate(String name) {
		SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = new Date(Long.parseLong(name));
		} catch (NumberFormatException e) {
			return name;
		}
		return fmtOut.format(date);
	}
	
	private void deleteRecursive(File fileOrDirectory) {
			
	    // Children are removed first because File.delete fails on a directory that is not empty.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    fileOrDirectory.delete(); 
	}
	

	
}
