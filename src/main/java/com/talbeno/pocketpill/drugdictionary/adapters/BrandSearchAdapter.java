/*
 * Shows brand search results as a list of trimmed company names. Callers replace the whole result
 * list through setAdapterItems or empty it through clearAdapter, and each change notifies the list
 * view.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;

import java.util.ArrayList;
import java.util.List;

public class BrandSearchAdapter extends BaseAdapter{
	
	private static String TAG="SearchResult";
	private  List<Brands> mList = new ArrayList<Brands>();
	private Context mContext;
	LayoutInflater inflater;
	
	public BrandSearchAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void clearAdapter(){
		mList = new ArrayList<Brands>();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Brands getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView;
		// A new row is inflated on every call and convertView is not reused.
		currentView=inflater.inflate(R.layout.search_child_view, null);
		TextView textView = (TextView)currentView.findViewById(R.id.txt_name);
		// getCompany must not return null, or trim throws.
		textView.setText(mList.get(position).getCompany().trim());
		return currentView;
	}
	
	public void setAdapterItems(List<Brands> list){
		// Keeps the caller's list itself, so later changes to it show up here, and the list must
		// not be null. An empty list invalidates the view; a non-empty one refreshes it.
		mList=list;
		if(list.size()>0){
			notifyDataSetChanged();
		}
		else
		notifyDataSetInvalidated();
	}

}
