/*
 * Builds a list of the names of every entry in the RouteCorder folder on external storage, sorted
 * by name, and plays a tapped entry by sending a view intent for that file typed as mp4 video. The
 * folder path is computed once in onCreateView and captured by the click listener, which rebuilds
 * the full file path from it and the tapped row's name.
 */
package com.renbevel.routecorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renbevel.routecordertrial.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the exported films, sorted by name; a tap plays one in a video player.
 */
public class ExportedMoviesListFragment extends Fragment {

	ListView moviesListView;
	ArrayList<String> moviesArrayList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_movies_list, null, false);
		moviesArrayList = new ArrayList<String>();
		final String path = Environment.getExternalStorageDirectory().getPath() + "/RouteCorder/";
		File f = new File(path);
		// When the folder is missing, the list view gets neither adapter nor listener and shows no
		// rows.
		if (f.exists()) {
			for (File file : f.listFiles()) {
				moviesArrayList.add(file.getName());
			}
			// Plain string order: a.mp4 sorts before b.mp4, and upper-case names sort before
			// lower-case ones.
			Collections.sort(moviesArrayList);

			moviesListView = (ListView) view.findViewById(R.id.menuListView);
			moviesListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, moviesArrayList));
			moviesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Position indexes moviesArrayList, which the adapter shows in the same order.
					intent.setDataAndType(Uri.fromFile(new File(path + moviesArrayList.get(position))), "video/mp4");
					// With no video player installed, the tap does nothing.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
					}
				}
			});
		}
		return view;
	}
}
