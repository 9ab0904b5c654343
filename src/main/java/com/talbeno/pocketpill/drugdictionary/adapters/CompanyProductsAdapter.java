/*
 * Shows a list of brands with each brand's generic drug name, packing, price and a bookmark
 * toggle, backed by an in-memory list. Callers fill the list through UpdateAdapter, which swaps it
 * out whole, or addData, which merges in new brands; both notify the list view. getView builds
 * each row afresh, looks up the brand's generic drug in the database and keeps the result in the
 * shared genericDrug field. Bookmark state lives in AppPreferences: it is read when a row is drawn
 * and toggled on tap.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class which has the logic to implement the brand collection list item view
 */
public class CompanyProductsAdapter extends BaseAdapter {
    OrmliteHelper ormHelper;
    GenericDrug genericDrug = null;
    private Context mContext;
    private List<Brands> brands = new ArrayList<Brands>();
    private EntityRepository<GenericDrug> mGenericRepository;
    private Menu menu;

    public CompanyProductsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * An empty list is ignored, so this cannot clear the adapter; any other list object is adopted
     * as given and the view is told its data is invalid.
     */
    public void UpdateAdapter(List<Brands> brands) {
        if (brands.size() > 0) {
            this.brands = brands;
            notifyDataSetInvalidated();
        }
    }

    /**
     * When the adapter is empty, the given list is adopted directly. Otherwise each brand not
     * already present by Brands.equals is appended, so repeats across batches, and within a batch
     * after the first copy, are skipped.
     */
    public void addData(List<Brands> brands) {
        if (this.brands.size() == 0) {
            this.brands = brands;
            notifyDataSetChanged();
        } else {
            for (Brands b : brands) {
                if (!this.brands.contains(b)) {
                    this.brands.add(b);
                }
            }
            notifyDataSetChanged();
        }

    }

    public int getCount() {
        return brands.size();
    }

    public Brands getItem(int position) {
        return brands.get(position);
    }

    /**
     * Ids are row positions, not database ids.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on each call without reusing convertView, and opens a new OrmliteHelper
     * and repository for each row to fetch the generic drug whose _id equals the brand's generic
     * id.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Brands brand = brands.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.brand_collection_list_item, parent, false);
        ormHelper = new OrmliteHelper(mContext);
        try {
            mGenericRepository = new OrmLiteRepository<GenericDrug>(mContext, ormHelper.getHelper(mContext), GenericDrug.class);
            genericDrug = mGenericRepository.getById("_id", brand.getGeneric_id());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        TextView textViewName = (TextView) convertView.findViewById(R.id.txt_Name);
        textViewName.setText(brand.getName());
        TextView textViewCompany = (TextView) convertView.findViewById(R.id.txt_company);
        // The company field shows the generic drug's name, or nothing when no generic has the
        // brand's generic id. If the lookup failed, genericDrug still holds an earlier row's value.
        textViewCompany.setText(genericDrug != null ? genericDrug.getName() : null);
        TextView pactextView = (TextView) convertView.findViewById(R.id.txt_packing);
        // Packing reads as the packing value, the form and "(s)"; packing 10 with form Tablet
        // gives "10 Tablet(s)".
        String packing = brand.getPacking() + " " + brand.getForm() + "(s)";
        pactextView.setText(packing);
        TextView MrptextView = (TextView) convertView.findViewById(R.id.txt_mrp);
        MrptextView.setVisibility(View.VISIBLE);
        String mrp = "\u20b9 " + brand.getMrp();
        MrptextView.setText(mrp);
        final ImageView bookmarkIV = (ImageView) convertView.findViewById(R.id.bookmark_star);
        RelativeLayout bookmarkRL = (RelativeLayout) convertView.findViewById(R.id.bookmark_relative);
        // Tapping the star area toggles the bookmark for the brand at the captured position, also
        // recording additions through addByBrandDataAnalysis, and switches the blue star between
        // filled and outlined.
        bookmarkRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Brands brand = getItem(position);
                if (AppPreferences.checkByBrand(getItem(position))) {
                    AppPreferences.deleteByBrand(mContext, brand);
                    bookmarkIV.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_border_blue_24dp));
                } else {
                    AppPreferences.addByBrand(mContext, brand);
                    AppPreferences.addByBrandDataAnalysis(mContext, brand);
                    bookmarkIV.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_blue_24dp));
                }
            }
        });
        if (AppPreferences.checkByBrand(getItem(position))) {
            bookmarkIV.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_blue_24dp));
        } else {
            bookmarkIV.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_border_blue_24dp));
        }
        return convertView;
    }
}
