/*
 * A LinearLayout that fades in each time it is set visible, and can also play fade and
 * FractionScaleAnimator scale animations on request. Fade resource ids come from layout
 * attributes, while both scale animators are built in code during inflation. It registers no
 * animation listener of its own; the stored AnimationEventListener is only held for its getter.
 */
package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.talbeno.pocketpill.R;

public class AnimatedLinearLayout extends LinearLayout {
    private Context mContext;
    private Animation mFadeIn;
    private Animation mFadeOut;
    private FractionScaleAnimator mScaleUp;
    private FractionScaleAnimator mScaleDown;
    private AnimatedImageView.AnimationEventListener mAnimationListener;

    /**
     * Created without attributes, every animation stays null, so setVisibility(VISIBLE) shows the
     * layout without fading.
     */
    public AnimatedLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    public AnimatedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(context, attrs);
    }

    public AnimatedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Reads the AnimatedFrameLayout styleable, so this view's fades are set with that
        // styleable's attributes at positions 0 and 1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedFrameLayout, 0, 0);
        int fadeInId = typedArray.getResourceId(0, -1);
        int fadeOutId = typedArray.getResourceId(1, -1);

        // A missing fade id throws NotFoundException before setFillAfter is reached, so the scale
        // animators are built but not kept filled. The catch logs a fixed message without the
        // exception details.
        try {
            mScaleUp = new FractionScaleAnimator(context, this, 0.1F, true);
            mScaleDown = new FractionScaleAnimator(context, this, 0.5F, false);
            mFadeIn = AnimationUtils.loadAnimation(context, fadeInId);
            mFadeOut = AnimationUtils.loadAnimation(context, fadeOutId);
            mScaleUp.setFillAfter(true);
            mScaleDown.setFillAfter(true);

        } catch (Resources.NotFoundException e) {
            Log.e("AnimatedLinearLayout", "Animation resource not found");
        }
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
     * Every call with VISIBLE restarts the fade-in, even when the layout is already visible, and
     * it starts before super applies the visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE)
            fadeIn();
        super.setVisibility(visibility);
    }

    public void setmAnimationListener(AnimatedImageView.AnimationEventListener mAnimationListener) {
        this.mAnimationListener = mAnimationListener;
    }
}
