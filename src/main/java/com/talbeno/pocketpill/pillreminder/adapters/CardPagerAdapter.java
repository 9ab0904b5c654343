/*
 * Keeps two lists indexed by page position: the card data, and the inflated CardView for each
 * page, or null while the pager does not hold that page. addCardItem grows both lists together.
 * instantiateItem inflates a card, sets its picture and stores the view at its position, and
 * destroyItem clears that slot again. The first card's layout elevation becomes the base that caps
 * every card's maximum elevation.
 */
package com.talbeno.pocketpill.pillreminder.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.pillreminder.ui.customViewPager.CardAdapter;
import com.talbeno.pocketpill.pillreminder.ui.customViewPager.CardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of welcome cards, each a CardView showing the card's picture. The card views are kept by
 * position so CardShadowTransformer can reach them through CardAdapter.
 */
public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    /**
     * mViews always has one slot per entry here, so a position valid for the data is valid for the
     * views.
     */
    private List<CardItem> mData = new ArrayList<>();
    private List<CardView> mViews = new ArrayList<>();
    /**
     * Stays zero until a card is inflated, and is then read from that card's layout.
     */
    private float mBaseElevation;

    public void addCardItem(List<CardItem> items) {
        for (CardItem item : items) {
            mData.add(item);
            // Reserves the view slot so that set(position, ...) in instantiateItem has an index to
            // write to.
            mViews.add(null);
        }
        notifyDataSetChanged();
    }

    public CardItem getItem(int position) {
        // A negative position or one past the end gives null instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // Null for a page that is not instantiated; a position outside the list throws.
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the CardView itself as the page key, so identity is the whole
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CardView cardView = (CardView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.welcome_card_item, container, false);
        // Only the first inflation sets it, unless the layout's elevation is itself zero, in which
        // case each later call reads it again.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        ((ImageView) cardView.findViewById(R.id.cardImage)).setImageResource(mData.get(position).getImageResource());
        container.addView(cardView);
        mViews.set(position, cardView);
        return cardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clears the slot so getCardViewAt no longer returns a view that was removed from the
        // container.
        mViews.set(position, null);
    }
}
