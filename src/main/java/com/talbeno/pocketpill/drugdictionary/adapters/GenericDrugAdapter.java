/*
 * Turns each GenericDrug in the list into a two-line row, reusing recycled rows and filling both
 * lines from the drug's name alone.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;

import java.util.List;

/**
 * Indication search rows: each name is "generic name&lt;sep&gt;indications" (IndicationSearchFragment's
 * query); the generic name is the title and the indications the line below it.
 */
public class GenericDrugAdapter extends ArrayAdapter<GenericDrug> {

    public GenericDrugAdapter(Context context, List<GenericDrug> genericDrugs) {
        // The resource id 0 is never inflated by the superclass, because getView is overridden and
        // inflates its own layout.
        super(context, 0, genericDrugs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.search_group_list_sub_group, parent, false);
        }
        // For example, "Aspirin<sep>Pain, fever" gives the title "Aspirin" and the subtext "Pain,
        // fever". A name without the separator sets the subtext to empty text, which also clears a
        // recycled row's old subtext. Text after a second separator is dropped.
        String[] parts = getItem(position).getName().split("<sep>");
        ((TextView) rowView.findViewById(R.id.txt_name)).setText(parts[0].trim());
        ((TextView) rowView.findViewById(R.id.txt_subtext)).setText(parts.length > 1 ? parts[1].trim() : "");
        return rowView;
    }
}
