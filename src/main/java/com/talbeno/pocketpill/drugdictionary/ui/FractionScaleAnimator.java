package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.view.View;

/**
 * Scales a view about its centre by a fraction of its size: up from 1 to 1 + fraction, or down
 * from 1 to 1 - fraction, in the platform's medium animation time.
 */
public class FractionScaleAnimator extends ScaleAnimator {

    public FractionScaleAnimator(Context context, View view, float fraction, boolean up) {
        super(context, 1f, up ? 1f + fraction : 1f - fraction);
        setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }
}
