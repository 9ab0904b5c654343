/*
 * Shows NewsItem entries in a list. addData takes over the given list on the first batch and
 * appends item by item after that, then notifies the list. getView inflates a new row each time,
 * fills in the title, source and description, and has Glide load the image with a half-size
 * thumbnail, a profile drawable on error, and disk caching of all versions.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedAdapter extends BaseAdapter {
    private List<NewsItem> list = new ArrayList<NewsItem>();
    private Menu menu;
    private LinearLayout favouriteLinear, drugListLnear, buyMedicineLinear, myMedicineLinear;
    private Context mContext;

    public NewsFeedAdapter(Context context) {
        mContext = context;
    }

    public void addData(List<NewsItem> list) {
        // When the adapter is empty, the caller's list object itself becomes the backing list, so
        // later appends also go into that object.
        if (this.list.size() == 0) {
            this.list = list;
            this.notifyDataSetChanged();
        } else {
            for (int i = 0; i < list.size(); i++) {
                this.list.add(list.get(i));
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items are added in front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsItem item = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No row recycling: convertView is ignored and a new view is inflated for each call.
        View vi = mInflater.inflate(R.layout.news_feed_list_item, parent, false);

        ImageView mImgContent = (ImageView) vi.findViewById(R.id.news_image);
        TextView newsTitle = (TextView) vi.findViewById(R.id.news_title);
        TextView newsSource = (TextView) vi.findViewById(R.id.news_source);
        TextView newsDescription = (TextView) vi.findViewById(R.id.news_description);

        newsTitle.setText(item.newsTitle);
        newsSource.setText(item.source);
        newsDescription.setText(item.newsDescription);
        // thumbnail(0.5f) first shows a copy at half size. error() shows ic_profile_img if loading
        // fails, and DiskCacheStrategy.ALL caches both the source and the resized image on disk.
        Glide.with(mContext).load(item.imageUrl).thumbnail(0.5f).error(R.drawable.ic_profile_img).crossFade().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(mImgContent);
        return vi;
    }
}
