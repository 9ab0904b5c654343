/*
 * Lists search results, drawing subgroup entries as a title with an optional subtitle and any
 * other entry as a single name line. getCount and getItem read the same list given to the
 * ArrayAdapter constructor. getView picks a layout by the entry's type on each call.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;

import java.util.List;

public class SearchResultAdapter <T extends  NamedEntity> extends ArrayAdapter<NamedEntity> {
    private static String TAG="SearchResult";
    private List<NamedEntity> mList;
    private Context mContext;
    LayoutInflater inflater;

    private String mSearchQry;

    public SearchResultAdapter(Context context, int resource, List<NamedEntity> objects) {
        super(context, resource, objects);
        this.mList = objects;
        this.mContext=context;
        inflater = LayoutInflater.from(context);
    }


    public int getCount() {
        return mList.size();
    }


    public NamedEntity getItem(int position) {
        return mList.get(position);
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        // Each entry needs a non-null type, and only the exact string "subgroup" selects the
        // two-line layout.
        if(mList.get(position).getType().equals("subgroup"))
        {
            rowView=inflater.inflate(R.layout.search_group_list_sub_group, null);
            String name=mList.get(position).getName();
            // "title;subtitle" - the part after ';' is shown as the subtext
            String[] splt=name.split(";");

            // For example, "Aspirin ; 75 mg" gives "Aspirin" as the name and "75 mg" as the
            // subtext. Any text after a second ';' is not shown.
            TextView txt_name= (TextView) rowView.findViewById(R.id.txt_name);
            txt_name.setText(splt[0].trim());

            if(splt.length>=2)
            {
                TextView txt_subtext= (TextView) rowView.findViewById(R.id.txt_subtext);
                txt_subtext.setText(splt[1].trim());
            }
            else {
                // With no ';' there is no subtitle, so the subtext view is hidden so that its
                // empty space does not show.
                TextView txt_subtext= (TextView) rowView.findViewById(R.id.txt_subtext);
                txt_subtext.setVisibility(View.GONE);
            }

        }
        else{
            rowView=inflater.inflate(R.layout.search_child_view, null);
            TextView txt_name = (TextView) rowView.findViewById(R.id.txt_name);
            txt_name.setText(mList.get(position).getName().trim());
        }
        return rowView;
    }
}
