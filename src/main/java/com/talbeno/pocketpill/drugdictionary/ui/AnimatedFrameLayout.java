/*
 * A FrameLayout that plays fade and scale animations on itself when asked. Fade animations come
 * from resource ids given as layout attributes, while the two scale animations are built in code;
 * all are created once, during inflation. Both fades report their end to this view, which passes
 * it on to an optional AnimationEventListener. A view built with only a Context skips initAttrs,
 * so every animation stays null.
 */
package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.talbeno.pocketpill.R;

public class AnimatedFrameLayout extends FrameLayout implements Animation.AnimationListener {
    private Context mContext;
    private Animation mFadeIn;
    private Animation mFadeOut;
    private ScaleAnimator mScaleUp;
    private ScaleAnimator mScaleDown;
    private AnimatedImageView.AnimationEventListener mAnimationListener;

    public AnimatedFrameLayout(Context context) {
        super(context);
        mContext = context;
    }

    public AnimatedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(context, attrs);
    }

    public AnimatedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedFrameLayout, 0, 0);
        // Positions 0 and 1 of the styleable array; getResourceId returns -1 when the attribute is
        // absent.
        int fadeInId = typedArray.getResourceId(0, -1);
        int fadeOutId = typedArray.getResourceId(1, -1);

        // A fade id of -1, or one naming no animation, makes loadAnimation throw
        // NotFoundException, which skips the rest of the block; the scale animators already exist
        // but never get setFillAfter.
        try {
            mScaleUp = new ScaleAnimator(context, this, 100, true);
            mScaleDown = new ScaleAnimator(context, this, 250, false);
            mFadeIn = AnimationUtils.loadAnimation(context, fadeInId);
            mFadeOut = AnimationUtils.loadAnimation(context, fadeOutId);
            // Each fade reports its end through onAnimationEnd below.
            mFadeIn.setAnimationListener(this);
            mFadeOut.setAnimationListener(this);
            // setFillAfter keeps the scaled state once the animation ends instead of snapping
            // back.
            mScaleUp.setFillAfter(true);
            mScaleDown.setFillAfter(true);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Recycled after the catch so the TypedArray is released even when a fade fails to load.
        typedArray.recycle();
    }

    /**
     * Each play method does nothing when its animation failed to load or the view had no
     * attributes, and starting one replaces whatever animation this view was running.
     */
    public void fadeIn() {
        if (mFadeIn != null) {
            startAnimation(mFadeIn);
        }
    }

    public void fadeOut() {
        if (mFadeOut != null) {
            startAnimation(mFadeOut);
        }
    }

    public AnimatedImageView.AnimationEventListener getmAnimationListener() {
        return mAnimationListener;
    }

    public void scaleDown() {
        if (mScaleDown != null) {
            startAnimation(mScaleDown);
        }
    }

    public void scaleUp() {
        if (mScaleUp != null) {
            startAnimation(mScaleUp);
        }
    }

    /**
     * Passes the end of a fade on to the registered listener, if there is one.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    public void setmAnimationListener(AnimatedImageView.AnimationEventListener mAnimationListener) {
        this.mAnimationListener = mAnimationListener;
    }
}
