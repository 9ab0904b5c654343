package com.talbeno.pocketpill.pillreminder.ui.customViewPager;

/**
 * One welcome card: its picture and the text shared with it.
 */
public class CardItem {

    private int mImageResource;
    private String mDescription;

    public CardItem(int imageResource, String description) {
        mImageResource = imageResource;
        mDescription = description;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public String getDescription() {
        return mDescription;
    }
}
