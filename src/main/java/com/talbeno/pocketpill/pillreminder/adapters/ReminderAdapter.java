/*
 * setItems replaces the whole list. onCreateViewHolder inflates a row and caches its two TextViews
 * in a ReminderViewHolder, and onBindViewHolder fills them from the reminder at that position.
 * Each bind installs a new click listener that captures that row's reminder, so a recycled row
 * opens the reminder it currently shows. Because putExtra receives the reminder object,
 * DrugReminder has to be a type putExtra accepts, such as Serializable or Parcelable.
 */
package com.talbeno.pocketpill.pillreminder.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.RefillEditActivity;
import com.talbeno.pocketpill.drugdictionary.model.DrugReminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Refill reminder adapter: one row per reminder with the drug, the quantity and the number of
 * days; a tap opens RefillEditActivity with the reminder as "reminderDTO".
 */
public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<DrugReminder> reminderList = new ArrayList<DrugReminder>();
    /**
     * Used to start RefillEditActivity when a row is tapped.
     */
    private Context context;

    public ReminderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return reminderList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ReminderViewHolder.
        ReminderViewHolder holder1 = (ReminderViewHolder) holder;
        final DrugReminder reminder = reminderList.get(position);
        holder1.reminderDrugNameTv.setText(reminder.drugName);
        // For example, quantity 30, remindAfter 25 and recurring give "Quantity 30, remind after
        // 25 days, repeating".
        holder1.reminderDetailsTv.setText("Quantity " + reminder.quantity + ", remind after " + reminder.remindAfter
                + " days" + (reminder.isRecurring ? ", repeating" : ""));
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, RefillEditActivity.class);
                i.putExtra("reminderDTO", reminder);
                context.startActivity(i);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reminder_item_view, parent, false);
        return new ReminderViewHolder(itemView);
    }

    public void setItems(List<DrugReminder> reminderList) {
        // The list is held by reference and every row is redrawn.
        this.reminderList = reminderList;
        notifyDataSetChanged();
    }

    /**
     * Looks up both TextViews once per row, so binding does no findViewById.
     */
    private class ReminderViewHolder extends RecyclerView.ViewHolder {

        private TextView reminderDrugNameTv;
        private TextView reminderDetailsTv;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            reminderDrugNameTv = (TextView) itemView.findViewById(R.id.reminderDrugNameTv);
            reminderDetailsTv = (TextView) itemView.findViewById(R.id.reminderDetailsTv);
        }
    }
}
