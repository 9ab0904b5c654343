/*
 * Binds a list of brands to rows of the brand_price_estimator_item layout showing name, price,
 * packing with form, generic name, company and strength. setItems swaps in a new list and tells
 * the list view to redraw. getView reuses recycled rows through a view holder stored in each row's
 * tag, so findViewById runs only when a row is first inflated.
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
import com.talbeno.pocketpill.drugdictionary.entities.Brands;

import java.util.ArrayList;
import java.util.List;

public class BrandPriceEstimatorAdapter extends BaseAdapter {
    ProgressDialog progressDialog;

    private Context mContext;
    private LayoutInflater mInflater;

    List<Brands> brandsList;

    public BrandPriceEstimatorAdapter(Context mContext) {
        this.mContext = mContext;
        // Starts with an empty list so the adapter reports zero rows until setItems is called.
        this.brandsList = new ArrayList<>();
        // The inflater is fetched once here and reused by every getView call.
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return brandsList.size();
    }

    @Override
    public Brands getItem(int i) {
        return brandsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        BrandPriceViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder cached in the tag. Otherwise the cached holder is taken back, which relies on
        // every row here having been made by this branch.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.brand_price_estimator_item, parent, false);
            holder = new BrandPriceViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (BrandPriceViewHolder) convertView.getTag();
        }

        holder.brandNameTv.setText(brandsList.get(i).getName()); //Name
        // Price is shown as "Rs." followed by the MRP text, so an MRP of 45.5 becomes "Rs.45.5".
        holder.brandMrpTv.setText(String.format("Rs.%s",brandsList.get(i).getMrp())); //MRP
        holder.brandPackagingTv.setText(brandsList.get(i).getPacking() +" "+ brandsList.get(i).getForm()); //Packaging
        holder.brandGenericTv.setText(brandsList.get(i).getGenericName()); //Generic
        holder.brandCompanyNameTv.setText(brandsList.get(i).getCompany()); //Company
        holder.brandStrengthTv.setText(brandsList.get(i).getStrength()); //Strength

        return convertView;
    }

    public void setItems(List<Brands> brandsList) {
        this.brandsList = brandsList;
        // An empty list marks the data invalid, so the list view treats it as no longer available.
        // A non-empty one only signals a content change.
        if (brandsList.isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    private static class BrandPriceViewHolder {

        TextView brandNameTv;
        TextView brandMrpTv;
        TextView brandCompanyNameTv;
        TextView brandGenericTv;
        TextView brandPackagingTv;
        TextView brandStrengthTv;

        BrandPriceViewHolder(View view) {
            brandNameTv = (TextView) view.findViewById(R.id.brandNameTv);
            brandMrpTv = (TextView) view.findViewById(R.id.brandMrpTv);
            brandCompanyNameTv = (TextView) view.findViewById(R.id.brandCompanyNameTv);
            brandGenericTv = (TextView) view.findViewById(R.id.brandGenericTv);
            brandPackagingTv = (TextView) view.findViewById(R.id.brandPackagingTv);
            brandStrengthTv= (TextView) view.findViewById(R.id.brandStrengthTv);
        }
    }
}
