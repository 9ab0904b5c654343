/*
 * An Animation that sets a view's LinearLayout weight to a fixed value, with the platform
 * cubic-accelerate interpolator and the long animation duration. The constructor stores the target
 * and sets the timing, and applyTransformation writes the weight and asks for a new layout on each
 * frame. willChangeBounds returns true because a change of weight resizes the view.
 */
package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class WeightAnimation extends Animation
{
	private View mView;
	private float mWeight;
	private Boolean mDirection;
	private Context mContext;

	public WeightAnimation(Context context, View view, float weight, Boolean direction)
	{
		mWeight = weight;
		mView = view;
		mDirection = direction;
		mContext = context;
		this.setInterpolator(mContext, android.R.interpolator.accelerate_cubic);
		this.setDuration(mContext.getResources().getInteger(android.R.integer.config_longAnimTime));
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		// The cast needs the view's layout params to be LinearLayout params; any other kind throws
		// ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView.getLayoutParams();
		// The weight is set to the target on every frame, so the view takes its final share on the
		// first frame rather than with interpolatedTime.
		lp.weight = mWeight;
		mView.setLayoutParams(lp);
		mView.requestLayout();

		super.applyTransformation(interpolatedTime, t);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
