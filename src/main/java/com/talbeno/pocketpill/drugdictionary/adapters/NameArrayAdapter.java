/*
 * Displays a fixed array of names as list rows, reading the count and each item straight from the
 * array passed to the constructor.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;

public class NameArrayAdapter extends ArrayAdapter<String> {
	private String[] mNames;
	
	public NameArrayAdapter(Context context, int resource,
			String[] mNames) {
		super(context, resource, mNames);
		this.mNames= mNames;
	}
	
	@Override
	public int getCount() {		
		// Count and items come from the constructor's array, so an element changed in that array
		// shows up on the next redraw.
		return mNames.length;
	}
	
	@Override
	public String getItem(int position) {		
		return mNames[position];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		   
		// A new row is inflated on every call and convertView is not reused; the name is trimmed
		// before display.
		View pendingViewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.genericdrug_list_item, null);
		if(mNames.length>0)
			((TextView) pendingViewRoot.findViewById(R.id.txt_name)).setText(mNames[position].trim());
		
    	return pendingViewRoot;		   
	}
}
