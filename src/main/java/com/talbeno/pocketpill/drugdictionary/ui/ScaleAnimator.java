package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Scales a view about its centre over the given duration in milliseconds: up from its normal size
 * to 1.1 times it, or down from 1.1 times back to its normal size.
 */
public class ScaleAnimator extends Animation {

    static final float SCALE_UP = 1.1f;

    private final float mFrom;
    private final float mTo;
    private float mPivotX;
    private float mPivotY;

    public ScaleAnimator(Context context, View view, int duration, boolean up) {
        this(context, up ? 1f : SCALE_UP, up ? SCALE_UP : 1f);
        setDuration(duration);
    }

    ScaleAnimator(Context context, float from, float to) {
        mFrom = from;
        mTo = to;
        setInterpolator(context, android.R.interpolator.accelerate_decelerate);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mPivotX = width / 2f;
        mPivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float scale = mFrom + (mTo - mFrom) * interpolatedTime;
        t.getMatrix().setScale(scale, scale, mPivotX, mPivotY);
    }
}
