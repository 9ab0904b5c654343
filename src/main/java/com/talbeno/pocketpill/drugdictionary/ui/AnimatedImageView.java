/*
 * An ImageView that plays fade and slide animations whose resource ids come from layout
 * attributes. All four are loaded once in the attribute constructor and kept filled after, so the
 * image holds its final faded or slid state. Only the fade-out reports its end to this view, which
 * forwards it to the optional AnimationEventListener declared at the bottom. A change to visible
 * starts the slide-up.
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
import android.widget.ImageView;

import com.talbeno.pocketpill.R;

public class AnimatedImageView extends ImageView implements Animation.AnimationListener {
    private Animation mFadeIn;
    private Animation mFadeOut;
    private Animation mSlideUp;
    private Animation mSlideDown;
    private static String TAG = "AnimatedImageView";
    private AnimationEventListener mAnimationListener;

    /**
     * Built with only a Context, no animation loads, so the fade methods and the slide in
     * setVisibility do nothing.
     */
    public AnimatedImageView(Context context) {
        super(context);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedImageView, 0, 0);
        // Positions 2 and 3 hold the slide ids, and 0 and 1 the fade ids; each is -1 when its
        // attribute is absent.
        int slideUpId = typedArray.getResourceId(2, -1);
        int slideDownId = typedArray.getResourceId(3, -1);
        int fadeInId = typedArray.getResourceId(0, -1);
        int fadeOutId = typedArray.getResourceId(1, -1);

        // Loading stops at the first missing resource. For example, a missing slide id leaves both
        // fades loaded, but without fill-after and with no listener on the fade-out.
        try {
            mFadeIn = AnimationUtils.loadAnimation(context, fadeInId);
            mFadeOut = AnimationUtils.loadAnimation(context, fadeOutId);
            mSlideUp = AnimationUtils.loadAnimation(context, slideUpId);
            mSlideDown = AnimationUtils.loadAnimation(context, slideDownId);
            mFadeIn.setFillAfter(true);
            mFadeOut.setFillAfter(true);
            mSlideUp.setFillAfter(true);
            mSlideDown.setFillAfter(true);
            // Only fade-out ends are relayed; a fade-in or slide that finishes reaches no
            // listener.
            mFadeOut.setAnimationListener(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, e.getStackTrace().toString());
        }

        typedArray.recycle();
    }

    public void fadeIn() {
        if (mFadeIn != null) {
            Log.i("AnimatedImageView", "Fading in");
            startAnimation(mFadeIn);
        }

    }

    public void fadeOut() {
        if (mFadeOut != null) {
            startAnimation(mFadeOut);
        }
    }

    public AnimationEventListener getAnimationListener() {
        return mAnimationListener;
    }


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

    public void setAnimationListener(AnimationEventListener mAnimationListener) {
        this.mAnimationListener = mAnimationListener;
    }

    /**
     * Slide-up plays only on a real change to VISIBLE; repeating VISIBLE or hiding the view just
     * passes through. The animation starts before super applies the new visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility)
            if (visibility == View.VISIBLE) {
                if (mSlideUp != null)
                    startAnimation(mSlideUp);
            }
        super.setVisibility(visibility);
    }

    /**
     * Callback type for animation events; these views only ever call onAnimationEnd on it.
     */
    public interface AnimationEventListener {
        void onAnimationEnd(Animation animation);

        void onAnimationRepeat(Animation animation);

        void onAnimationStart(Animation animation);
    }
}
