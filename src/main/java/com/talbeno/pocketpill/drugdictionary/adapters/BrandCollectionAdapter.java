/*
 * Shows a list of drug brands in which any entry named "dummyBrand" (in any case) is drawn as a
 * section header and every other entry as a brand row with name, company, packing, price and a
 * bookmark star. The caller hands a list to addData, which triggers a redraw. getItemViewType
 * picks the row kind and getView inflates the matching layout. Bookmark state lives in
 * AppPreferences: each brand row reads it to choose a filled or outlined star, and tapping the
 * star area flips it.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class BrandCollectionAdapter extends BaseAdapter{

    /**
     * Starts empty so getCount returns 0 before addData is first called.
     */
    private List<Brands> brands=new ArrayList<>();

    private Context mContext;
    /**
     * The two view-type values must stay within 0 to getViewTypeCount()-1, which is why they are 0
     * and 1.
     */
    private static int TYPE_HEADER=0;
    private static int TYPE_BRANDS=1;

    public BrandCollectionAdapter(Context context)
    {
        this.mContext=context;
    }

    public void addData(List<Brands> data)
    {
        // Keeps the caller's list object itself rather than a copy, so later edits to that list
        // show on the next redraw.
        brands=data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Brands getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for header rows and one for brand rows, matching TYPE_HEADER and TYPE_BRANDS.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item needs a non-null name, since equalsIgnoreCase is called on it. "DUMMYBRAND"
        // also counts as a header.
        return  getItem(position).name.equalsIgnoreCase("dummyBrand")?TYPE_HEADER:TYPE_BRANDS;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Brands brands=this.brands.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        if(getItemViewType(position)==TYPE_HEADER)
        {
            rowView = inflater.inflate(R.layout.alternate_brand_header,parent,false);
        }
        else
        {
            rowView= inflater.inflate(R.layout.brand_collection_list_item, parent, false);
            TextView txt_name= (TextView) rowView.findViewById(R.id.txt_Name);
            txt_name.setText(brands.getName());
            TextView txt_company= (TextView) rowView.findViewById(R.id.txt_company);
            txt_company.setText(brands.getCompany());
            TextView txt_packing= (TextView) rowView.findViewById(R.id.txt_packing);
            // For example, packing "10" and form "tablet" show as "10 tablet(s)".
            txt_packing.setText(brands.getPacking()+" "+brands.getForm()+"(s)");
            TextView txt_mrp= (TextView) rowView.findViewById(R.id.txt_mrp);
            txt_mrp.setVisibility(View.VISIBLE);
            txt_mrp.setText("₹ "+brands.getMrp());

            final ImageView bookmarkIV=(ImageView)rowView.findViewById(R.id.bookmark_star);

            RelativeLayout bookmark_Layout=(RelativeLayout)rowView.findViewById(R.id.bookmark_relative);
            bookmark_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item again at tap time, so the toggle acts on whatever brand sits
                    // at this position when tapped.
                    Brands bandObj=getItem(position);
                    if(AppPreferences.checkByBrand(getItem(position))){
                        AppPreferences.deleteByBrand(mContext,bandObj);
                        bookmarkIV.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_border_blue_24dp));
                    }
                    else {
                        AppPreferences.addByBrand(mContext,bandObj);
                        // Only the add path records the brand through addByBrandDataAnalysis.
                        // Removing a bookmark does not.
                        AppPreferences.addByBrandDataAnalysis(mContext,bandObj);
                        bookmarkIV.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_blue_24dp));
                    }
                }
            });
            //to check bookmark
            if(AppPreferences.checkByBrand(getItem(position))) {
                bookmarkIV.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_blue_24dp));
            }
            else{
                bookmarkIV.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_border_blue_24dp));
            }
        }
        return rowView;
    }
}
