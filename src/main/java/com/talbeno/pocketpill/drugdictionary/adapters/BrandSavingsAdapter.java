/*
 * Shows brand-savings entries in the same row layout and view IDs used for price estimates,
 * filling each row from the brandSavingsDTO held by the entry. setItems replaces the list and
 * triggers a redraw. getView recycles rows through a holder cached in each row's tag, so view
 * lookups happen once per inflated row.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.BrandSavingsEntry;

import java.util.ArrayList;
import java.util.List;

public class BrandSavingsAdapter extends BaseAdapter {
    ProgressDialog progressDialog;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Starts empty so getCount is 0 until setItems supplies a list.
     */
    List<BrandSavingsEntry> brandSavingsWithCountVersionDTOList;

    public BrandSavingsAdapter(Context mContext) {
        this.mContext = mContext;
        this.brandSavingsWithCountVersionDTOList = new ArrayList<>();
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return brandSavingsWithCountVersionDTOList.size();
    }

    @Override
    public BrandSavingsEntry getItem(int i) {
        return brandSavingsWithCountVersionDTOList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        BrandSavingsViewHolder holder;

        if (convertView == null) {
            // Inflates the layout shared with the price estimator, so the holder below finds the
            // same six view IDs.
            convertView = mInflater.inflate(R.layout.brand_price_estimator_item, parent, false);
            holder = new BrandSavingsViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (BrandSavingsViewHolder) convertView.getTag();
        }

        // Each field is read straight from the entry's brandSavingsDTO, so every entry must carry
        // a non-null DTO.
        holder.brandNameTv.setText(brandSavingsWithCountVersionDTOList.get(i).brandSavingsDTO.Name);
        holder.brandMrpTv.setText(String.format("Rs.%s",brandSavingsWithCountVersionDTOList.get(i).brandSavingsDTO.Mrp));
        holder.brandGenericTv.setText(brandSavingsWithCountVersionDTOList.get(i).brandSavingsDTO.Generic_Name);
        // The packaging view shows only the form here, with no packing count in front of it.
        holder.brandPackagingTv.setText(brandSavingsWithCountVersionDTOList.get(i).brandSavingsDTO.Form);
        holder.brandStrengthTv.setText(brandSavingsWithCountVersionDTOList.get(i).brandSavingsDTO.Strength);
        holder.brandCompanyNameTv.setText(brandSavingsWithCountVersionDTOList.get(i).brandSavingsDTO.Company);
        return convertView;
    }

    public void setItems(List<BrandSavingsEntry> brandSavingsWithCountVersionDTOList) {
        // The list is kept by reference and must not be null, since isEmpty is called on it next.
        this.brandSavingsWithCountVersionDTOList = brandSavingsWithCountVersionDTOList;
        if (brandSavingsWithCountVersionDTOList.isEmpty()) {
            // Empty input invalidates the data set rather than just reporting a change.
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    private static class BrandSavingsViewHolder {

        TextView brandNameTv;
        TextView brandMrpTv;
        TextView brandCompanyNameTv;
        TextView brandGenericTv;
        TextView brandPackagingTv;
        TextView brandStrengthTv;

        /**
         * Looks up all six text views once when a row is first inflated, and later binds reuse
         * them.
         */
        BrandSavingsViewHolder(View view) {
            brandNameTv = (TextView) view.findViewById(R.id.brandNameTv);
            brandMrpTv = (TextView) view.findViewById(R.id.brandMrpTv);
            brandCompanyNameTv = (TextView) view.findViewById(R.id.brandCompanyNameTv);
            brandGenericTv = (TextView) view.findViewById(R.id.brandGenericTv);
            brandPackagingTv = (TextView) view.findViewById(R.id.brandPackagingTv);
            brandStrengthTv= (TextView) view.findViewById(R.id.brandStrengthTv);
        }
    }
}
