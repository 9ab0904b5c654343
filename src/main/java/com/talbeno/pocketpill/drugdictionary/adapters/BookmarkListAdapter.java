/*
 * Shows bookmarked drugs, with generic and brand entries mixed in one list, and a star icon that
 * reflects whether each entry is stored in AppPreferences. Tapping the star deletes that bookmark
 * from AppPreferences, reloads the full bookmark list, sorts it by name and refreshes. The data
 * lives in mSearchResults rather than in ArrayAdapter's own storage, so getCount and getItem are
 * overridden to read it. The genericDrug, brands and brandsItem fields are scratch objects that
 * every getView call and every click reassigns, and all rows share them.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;

import java.util.Collections;
import java.util.List;

public class BookmarkListAdapter extends ArrayAdapter<NamedEntity> {

    private List<NamedEntity> mSearchResults;
    private Context mContext;
    LayoutInflater inflater;

    GenericDrug genericDrug;
    Brands brands;

    private Brands brandsItem;

    public BookmarkListAdapter(Context context, int resource, List<NamedEntity> objects) {
        // Uses the two-argument super constructor, so ArrayAdapter's internal list stays empty and
        // every lookup must go through mSearchResults.
        super(context, resource);
        this.mSearchResults = objects;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads mSearchResults, which the constructor sets and each star click replaces.
        return mSearchResults.size();
    }

    @Override
    public NamedEntity getItem(final int position) {
        return mSearchResults.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;


        view = inflater.inflate(R.layout.bookmark_list_item, parent, false);

        ImageView favIcon = (ImageView) view.findViewById(R.id.fav_item);

        // getType picks the entity kind, and only "generic" and "brands" are handled. An entry of
        // any other type gets no drawable set here, and tapping its star deletes nothing but still
        // reloads the list.
        if (mSearchResults.get(position).getType().equals("generic")) {
            genericDrug = new GenericDrug();

            // A lookup key holding only the id and name is built for
            // AppPreferences.checkByGeneric.
            genericDrug.set_id(mSearchResults.get(position).get_id());
            genericDrug.setName(mSearchResults.get(position).getName());
            if (AppPreferences.checkByGeneric(genericDrug)) {
                favIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_grey_500_18));
            } else {
                favIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_border_grey_500_18dp));
            }
        }
        if (mSearchResults.get(position).getType().equals("brands")) {

            brands = new Brands();
            // An entry of type "brands" must be a Brands instance or the cast fails. Its id,
            // generic id and name are copied into the lookup object.
            brandsItem = (Brands) mSearchResults.get(position);

            brands.set_id(brandsItem.get_id());
            brands.setGeneric_id(brandsItem.getGeneric_id());
            brands.setName(brandsItem.getName());

            // A filled star when bookmarked, an outlined star otherwise.
            if (AppPreferences.checkByBrand(brands)) {
                favIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_grey_500_18));
            } else {
                favIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_border_grey_500_18dp));
            }
        }

        // The listener captures this row's position and reads mSearchResults only at click time,
        // so it acts on whatever entry sits at that position in the current list.
        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Bookmark Removal
                if (mSearchResults.get(position).getType().equals("generic")) {

                    genericDrug = new GenericDrug();

                    genericDrug.set_id(mSearchResults.get(position).get_id());
                    genericDrug.setName(mSearchResults.get(position).getName());

                    // Removal uses a fresh key built the same way as for the check above.
                    AppPreferences.deleteByGeneric(mContext, genericDrug);
                } else if (mSearchResults.get(position).getType().equals("brands")) {

                    brands = new Brands();

                    brandsItem = (Brands) mSearchResults.get(position);

                    brands.set_id(brandsItem.get_id());
                    brands.setGeneric_id(brandsItem.getGeneric_id());
                    brands.setName(brandsItem.getName());

                    // Bookmark Removal
                    AppPreferences.deleteByBrand(mContext, brands);
                }
                // Reloads everything after the deletion, so the removed entry disappears and
                // positions shift for the rows that remain; sorted by name as BookmarksFragment does.
                mSearchResults = AppPreferences.getAllBookmark(mContext);
                Collections.sort(mSearchResults, NamedEntity.BY_NAME);
                notifyDataSetChanged();

            }
        });

        final TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        txtName.setText(mSearchResults.get(position).getName());

        view.setBackgroundResource(R.drawable.medstac_list_selector_holo_light);


        return view;
    }
}
