/*
 * Binds a list of appointment time slots to an AdapterView, showing each slot's time as readable
 * text. Slots whose status is not exactly "Open" get a red border and red text. addElements swaps
 * in a new list and refreshes the view. Because areAllItemsEnabled returns false, isEnabled
 * decides per row, and only rows whose status reads "Open" can be selected.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.AppointmentStatus;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;

import java.util.List;

public class AvailableTimeSlotAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<AppointmentStatus> mAvailableTimeSlots;

    public AvailableTimeSlotAdapter(Activity mActivity, List<AppointmentStatus> mAvailableTimeSlots) {
        this.mActivity = mActivity;
        this.mAvailableTimeSlots = mAvailableTimeSlots;
    }

    /**
     * Keeps the passed list by reference instead of copying its entries, so later changes to that
     * list show up here on the next refresh.
     */
    public void addElements(List<AppointmentStatus> appointmentStatusList) {
        this.mAvailableTimeSlots = appointmentStatusList;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the AdapterView ask isEnabled for each row, which is how booked
        // slots become unclickable.
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be set up before any slots arrive.
        if (mAvailableTimeSlots != null)
            return mAvailableTimeSlots.size();
        else
            return 0;
    }

    @Override
    public AppointmentStatus getItem(int position) {
        return mAvailableTimeSlots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View view = vi.inflate(R.layout.custom_timeslot_item, null);
        try {
            TextView timeSlotTv = (TextView) view.findViewById(R.id.card_timeslot);
            timeSlotTv.setText(AppUtils.getReadableTimeFromLong(mAvailableTimeSlots.get(position).appointmentTime));
            // Any status other than exactly "Open" gets the red styling; "Open" rows keep the
            // layout's default look.
            if (!mAvailableTimeSlots.get(position).status.equals("Open")) {
                timeSlotTv.setBackgroundResource(R.drawable.btn_red_border);
                timeSlotTv.setTextColor(mActivity.getResources().getColor(R.color.erx_red));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // The status is trimmed and compared ignoring case, so " open" also enables the row.
        if (mAvailableTimeSlots.size() > 0)
            return mAvailableTimeSlots.get(position).status.trim().equalsIgnoreCase("Open");
        return false;
    }
}
