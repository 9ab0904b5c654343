/*
 * Displays a list of image file paths as thumbnails, each with its zero-based index and a close
 * button that removes it from the list. An entry equal to "AddItem", ignoring case, is drawn with
 * a separate add layout instead of an image. replaceItems and setItems both swap in a new list and
 * refresh. getFinalImagePathList returns the live list, so the caller sees removals made through
 * the close buttons.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePathAdapter extends BaseAdapter {

    /**
     * Initialised here and again in the constructor, and replaced wholesale by replaceItems and
     * setItems.
     */
    List<String> imagePathList = new ArrayList<String>();
    private Context mContext;
    private LayoutInflater mInflater;
    private Point mSize;

    public ImagePathAdapter(Context context, Point size) {
        super();
        this.mContext = context;
        imagePathList = new ArrayList<String>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSize = size;
    }

    @Override
    public int getCount() {
        return imagePathList.size();
    }

    public List<String> getFinalImagePathList() {
        return imagePathList;
    }

    @Override
    public String getItem(int position) {
        return imagePathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = null;
        // Checked for each row, so the add tile can sit at any position in the list.
        if (imagePathList.get(position).equalsIgnoreCase("AddItem")) {
            v = mInflater.inflate(R.layout.image_add_item, parent, false);
        } else {
            v = mInflater.inflate(R.layout.image_item, parent, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.image);
            TextView position_Textview = (TextView) v.findViewById(R.id.counterTv);
            // Decodes from disk on every bind, using mSize.x as both target width and height,
            // which gives a square sampling bound.
            imageView.setImageBitmap(ImageUtil.decodeSampledBitmapFromPath(imagePathList.get(position),
                    mSize.x, mSize.x));
            // Shows the zero-based position, so the first image reads "0".
            position_Textview.setText("" + position);
            ImageView close = (ImageView) v.findViewById(R.id.closeIv);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by value rather than by index, so when paths are duplicated the
                    // first equal entry in the list is the one removed.
                    imagePathList.remove(imagePathList.get(position));
                    notifyDataSetChanged();
                }
            });
        }
        return v;
    }

    public void replaceItems(List<String> imagePaths) {
        this.imagePathList = imagePaths;
        // An empty list invalidates the data set, otherwise a change is signalled; setItems below
        // behaves the same way.
        if (imagePathList.isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    public void setItems(List<String> imagePaths) {
        this.imagePathList = imagePaths;
        if (imagePathList.isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }
}
