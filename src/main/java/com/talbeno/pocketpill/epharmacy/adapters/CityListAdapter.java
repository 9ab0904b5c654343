/*
 * Shows each CityInfo's cityname in a city_list_item row, reusing recycled views. setList swaps
 * the whole list and redraws it, and the row position doubles as the item id.
 */
package com.talbeno.pocketpill.epharmacy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.epharmacy.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the delivery cities by name.
 */
public class CityListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount is 0 until setList is called.
     */
    List<CityInfo> cityList = new ArrayList<>();

    public CityListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public CityInfo getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.city_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.cityNameTv)).setText(cityList.get(position).cityname);
        return convertView;
    }

    public void setList(List<CityInfo> cityList) {
        // The caller's list is kept by reference, so later changes to it appear after the next
        // notifyDataSetChanged.
        this.cityList = cityList;
        notifyDataSetChanged();
    }
}
