/*
 * Shows a no-data screen whose text can be replaced by a string resource chosen through
 * newInstance.
 */
package com.renbevel.routecorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevel.routecordertrial.R;

public class NoDataFragment extends Fragment {	   

   /**
    * The ID travels in the arguments bundle, so it survives the system recreating the fragment.
    */
   public static NoDataFragment newInstance(int stringId) {
	   NoDataFragment f = new NoDataFragment();
      Bundle args = new Bundle();
      args.putInt("stringId", stringId);
      f.setArguments(args);
      return f;
   }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// 0 stands for "none given" and keeps the layout's own text.
		int stringId = 0;
		if (getArguments() != null) {
			stringId = getArguments().getInt("stringId");
		}
		
		View view = inflater.inflate(R.layout.fragment_no_data, null, false);
		TextView tv = (TextView) view.findViewById(R.id.noDataTv); 
		if (stringId != 0) {
			tv.setText(stringId);
		}
	
		return(view);
	}

}
