/*
 * Lets a card pager expose its cards and their base elevation to page effects.
 */
package com.talbeno.pocketpill.pillreminder.ui.customViewPager;

import android.support.v7.widget.CardView;

public interface CardAdapter {
    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
