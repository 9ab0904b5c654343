/*
 * Holds one mixed list of headers, placeholders and appointments, replaced wholesale through
 * setItems, and binds every row with the same layout through a cached view holder. Each bind first
 * resets the bold style and hides the time line, then styles the row by the item's type, so a
 * recycled row never keeps state from its earlier item.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.Appointment;
import com.talbeno.pocketpill.drugdictionary.model.AppointmentInfo;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * Rows of AppointmentListFragment: a String is a section header ("Upcoming", "Completed"), an
 * AppointmentInfo the placeholder of an empty section, and an Appointment shows the doctor and the
 * appointment time.
 */
public class AppointmentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty so no rows show before setItems; package-private, so classes in this package
     * can read it directly.
     */
    ArrayList<Object> appointmentList = new ArrayList<>();

    public AppointmentListAdapter(Activity mActivity) {
        mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return appointmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return appointmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppointmentViewHolder viewHolder;
        // A new row is inflated only when there is no view to recycle; recycled rows carry their
        // holder in the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.appointment_list_item, parent, false);
            viewHolder = new AppointmentViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AppointmentViewHolder) view.getTag();
        }

        Object item = appointmentList.get(position);
        // Only String items, the section headers, are bold.
        viewHolder.appointmentTitleTv.setTypeface(null, item instanceof String ? Typeface.BOLD : Typeface.NORMAL);
        viewHolder.appointmentTimeTv.setVisibility(View.GONE);
        if (item instanceof Appointment) {
            Appointment appointment = (Appointment) item;
            // A missing consultant leaves the name empty instead of showing a stale name.
            viewHolder.appointmentTitleTv.setText(appointment.consultantUser != null ? appointment.consultantUser.fullName : "");
            // dateTime holds epoch milliseconds; when it is missing the ISO time string is shown.
            viewHolder.appointmentTimeTv.setText(appointment.dateTime > 0
                    ? new DateTime(appointment.dateTime).toString("dd MMM yyyy, hh:mm a") : appointment.time);
            viewHolder.appointmentTimeTv.setVisibility(View.VISIBLE);
        } else if (item instanceof AppointmentInfo) {
            viewHolder.appointmentTitleTv.setText(((AppointmentInfo) item).noAppointmentText);
        } else {
            // Anything that is neither an Appointment nor an AppointmentInfo, including the String
            // headers, is shown through toString.
            viewHolder.appointmentTitleTv.setText(item.toString());
        }
        return view;
    }

    public void setItems(ArrayList<Object> appointmentList) {
        // The caller's list itself is kept, so changes made to it later appear after the next
        // notify.
        this.appointmentList = appointmentList;
        notifyDataSetChanged();
    }

    private static class AppointmentViewHolder {
        TextView appointmentTitleTv, appointmentTimeTv;

        AppointmentViewHolder(View view) {
            appointmentTitleTv = (TextView) view.findViewById(R.id.appointmentTitleTv);
            appointmentTimeTv = (TextView) view.findViewById(R.id.appointmentTimeTv);
        }
    }
}
