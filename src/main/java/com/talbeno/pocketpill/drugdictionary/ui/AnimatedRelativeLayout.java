/*
 * A RelativeLayout that plays fade animations from layout attributes and scale animations built in
 * code. Fades report their end to this view, which relays it to an optional
 * AnimationEventListener. scaleUp and scaleDown build a fresh ScaleAnimator on every call, so the
 * instances created in initAttrs serve only to show that loading got that far. A view created with
 * only a Context never scales, because the null check fails before any animator is built.
 */
package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talbeno.pocketpill.R;

public class AnimatedRelativeLayout extends RelativeLayout implements Animation.AnimationListener {
    private Context mContext;
    private Animation mFadeIn;
    private Animation mFadeOut;
    private ScaleAnimator mScaleUp;
    private ScaleAnimator mScaleDown;
    private AnimatedImageView.AnimationEventListener mAnimationListener;

    public AnimatedRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public AnimatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(context, attrs);
    }

    public AnimatedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Reads the AnimatedFrameLayout styleable, so this view takes the same fade attributes at
        // positions 0 and 1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedFrameLayout, 0, 0);
        int fadeInId = typedArray.getResourceId(0, -1);
        int fadeOutId = typedArray.getResourceId(1, -1);

        // If either fade id is missing, NotFoundException skips the rest of the block, so neither
        // fade gets this view as listener. The scale animators are already built, so scaling still
        // runs.
        try {

            // 150 and 400 go in the same constructor slot that scaleUp and scaleDown later fill
            // from their duration argument.
            mScaleUp = new ScaleAnimator(context, this, 150, true);
            mScaleDown = new ScaleAnimator(context, this, 400, false);
            mFadeIn = AnimationUtils.loadAnimation(context, fadeInId);
            mFadeOut = AnimationUtils.loadAnimation(context, fadeOutId);
            // Each fade reports its end through onAnimationEnd below.
            mFadeIn.setAnimationListener(this);
            mFadeOut.setAnimationListener(this);
            mScaleUp.setFillAfter(true);
            mScaleDown.setFillAfter(true);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Recycled after the catch, so the array is released even when a fade is missing.
        typedArray.recycle();
    }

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

    /**
     * Replaces the stored animator on each call; this new instance is not given setFillAfter(true)
     * here.
     */
    public void scaleDown(int duration) {
        if (mScaleDown != null) {
            mScaleDown = new ScaleAnimator(mContext, this, duration, false);
            startAnimation(mScaleDown);
        }
    }

    public void scaleUp(int duration) {
        if (mScaleUp != null) {
            mScaleUp = new ScaleAnimator(mContext, this, duration, true);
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
