/*
 * An Animation that sets a view's height inside a RelativeLayout to a fixed pixel value, using the
 * platform cubic-accelerate interpolator and the long animation duration. The constructor stores
 * the target and sets the timing, then applyTransformation writes the height on each frame.
 * willChangeBounds returning true tells the framework that the view's bounds change.
 */
package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class HeightAnimation extends Animation
{
	private View mView;
	private int mHeight;
	private Boolean mDirection;
	private Context mContext;

	public HeightAnimation(Context context, View view, int height, Boolean direction)
	{
		mHeight = height;
		mView = view;
		mDirection = direction;
		mContext = context;
		this.setInterpolator(mContext, android.R.interpolator.accelerate_cubic);
		this.setDuration(mContext.getResources().getInteger(android.R.integer.config_longAnimTime));
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		// The cast needs the view's layout params to be RelativeLayout params; any other kind
		// throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mView.getLayoutParams();
		// The same target is written on every frame, so the view takes its final height on the
		// first frame instead of growing with interpolatedTime.
		lp.height = mHeight;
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
