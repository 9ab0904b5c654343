/*
 * Shows each UserAddress as its name, a "line1, city" line and a radio button, and keeps one
 * selected position for the whole list. getView gives both the row and its radio button one
 * listener that records the row's position and redraws the list, so only the row at
 * selectedPosition stays checked. setAddressDTOList replaces the list and clears the selection.
 * getSelectedItem reads the position back with a bounds check.
 */
package com.talbeno.pocketpill.epharmacy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.epharmacy.model.UserAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved delivery addresses; tapping a row selects it, and getSelectedItem returns that
 * address, or null while none is selected.
 */
public class AddressListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    List<UserAddress> addressDTOList = new ArrayList<>();
    /**
     * -1 means no selection. Any value outside 0..size-1 makes getSelectedItem return null.
     */
    private int selectedPosition = -1;

    public AddressListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return addressDTOList.size();
    }

    @Override
    public UserAddress getItem(int position) {
        return addressDTOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so everything below is set again on every bind. The two texts are
        // only set when address is non-null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.address_list_item, parent, false);
        }
        UserAddress userAddress = addressDTOList.get(position);
        TextView addressNameTv = (TextView) convertView.findViewById(R.id.addressNameTv);
        TextView addressLineTv = (TextView) convertView.findViewById(R.id.addressLineTv);
        RadioButton addressRB = (RadioButton) convertView.findViewById(R.id.addressRB);
        if (userAddress.address != null) {
            addressNameTv.setText(userAddress.address.name);
            addressLineTv.setText(userAddress.address.line1 + ", " + userAddress.address.city);
        }
        // Set on every bind, because a recycled row may still carry the check it had at another
        // position.
        addressRB.setChecked(position == selectedPosition);
        // The listener captures this row's position. For example, tapping row 2 sets
        // selectedPosition to 2, and notifyDataSetChanged rebinds the visible rows so that the
        // previously checked row unchecks.
        View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        };
        addressRB.setOnClickListener(selectListener);
        convertView.setOnClickListener(selectListener);
        return convertView;
    }

    public UserAddress getSelectedItem() {
        // Returns null for -1 and for a position that no longer fits the current list.
        return selectedPosition >= 0 && selectedPosition < addressDTOList.size() ? addressDTOList.get(selectedPosition) : null;
    }

    public void setAddressDTOList(List<UserAddress> addressDTOList) {
        // The list is kept by reference, not copied. The selection is reset because the old index
        // would point at a different address in the new list.
        this.addressDTOList = addressDTOList;
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
