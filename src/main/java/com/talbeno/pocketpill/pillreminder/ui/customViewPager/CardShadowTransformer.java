package com.talbeno.pocketpill.pillreminder.ui.customViewPager;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * Raises the centred card: its elevation grows from the base elevation to MAX_ELEVATION_FACTOR
 * times it as the card moves to the centre, and with scaling enabled it also grows by a tenth.
 */
public class CardShadowTransformer implements ViewPager.PageTransformer {

    private ViewPager mViewPager;
    private CardAdapter mAdapter;
    private boolean mScalingEnabled;

    public CardShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
    }

    public void enableScaling(boolean enable) {
        mScalingEnabled = enable;
        // Pages already laid out are transformed again with the new setting.
        mViewPager.requestLayout();
    }

    @Override
    public void transformPage(View page, float position) {
        if (!(page instanceof CardView)) {
            return;
        }
        CardView cardView = (CardView) page;
        // 1 for the centred card, 0 for a card one page or more away.
        float closeness = 1 - Math.min(1f, Math.abs(position));
        float baseElevation = mAdapter.getBaseElevation();
        cardView.setCardElevation(baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * closeness);
        float scale = mScalingEnabled ? 1 + 0.1f * closeness : 1;
        cardView.setScaleX(scale);
        cardView.setScaleY(scale);
    }
}
