/*
 * The Builder writes the view's fields directly, and show attaches the view to the activity's
 * decor view after a delay. On each layout, the target's rectangle and centre give the focus point
 * and radius. These build an even-odd path, a full-size rectangle with a circle inside, which
 * onDraw fills with the mask colour. The info text is then placed above or below that circle.
 * Lifting a finger runs dismiss, which records the usage id, optionally fades out, then removes
 * the view, notifies the listener and can click the target.
 */
package com.talbeno.pocketpill.drugdictionary.introduction.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbeno.pocketpill.drugdictionary.introduction.config.IntroDefaults;
import com.talbeno.pocketpill.drugdictionary.introduction.listeners.AnimationListeners;
import com.talbeno.pocketpill.drugdictionary.introduction.listeners.MaterialIntroListener;
import com.talbeno.pocketpill.drugdictionary.introduction.options.FocusGravity;
import com.talbeno.pocketpill.drugdictionary.introduction.options.FocusType;
import com.talbeno.pocketpill.drugdictionary.introduction.prefs.IntroPreferences;
import com.talbeno.pocketpill.drugdictionary.introduction.target.Target;
import com.talbeno.pocketpill.drugdictionary.introduction.target.ViewTarget;

/**
 * A one-time hint over the whole window: a dimmed mask with a round opening around the target
 * view, and the info text beside it. It is shown once per usage id (IntroPreferences); a tap
 * anywhere closes it, marks the id as shown and tells the listener.
 */
public class MaterialIntroView extends FrameLayout {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt on every layout; with the even-odd fill set in the constructor, the circle inside
     * the rectangle stays unpainted and forms the opening.
     */
    private final Path mMaskPath = new Path();
    private final TextView mInfoView;
    private final IntroPreferences mPreferences;

    /**
     * Set through Builder.setTarget; onLayout and an optional click read it, so a target must be
     * set before the view is shown.
     */
    private Target mTarget;
    private FocusType mFocusType = FocusType.ALL;
    private FocusGravity mFocusGravity = FocusGravity.CENTER;
    private long mDelayMillis = IntroDefaults.DEFAULT_DELAY_MILLIS;
    private boolean mFadeAnimation;
    private boolean mDotVisible;
    private boolean mPerformClick;
    /**
     * When null, show skips the once-only check and dismiss saves nothing, so the hint appears on
     * every show, and the listener receives null.
     */
    private String mUsageId;
    private MaterialIntroListener mListener;

    /**
     * The focus centre and radius are computed in onLayout from the target; onDraw reuses them for
     * the dot.
     */
    private int mFocusX;
    private int mFocusY;
    private int mFocusRadius;

    public MaterialIntroView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; clearing this flag lets the mask be drawn.
        setWillNotDraw(false);
        // Being clickable, with onTouchEvent returning true, makes the overlay consume the touches
        // it gets, so views beneath it do not receive them.
        setClickable(true);
        mMaskPaint.setColor(IntroDefaults.DEFAULT_MASK_COLOR);
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mDotPaint.setColor(Color.WHITE);
        mPreferences = new IntroPreferences(context);

        mInfoView = new TextView(context);
        mInfoView.setTextColor(IntroDefaults.DEFAULT_COLOR_TEXTVIEW_INFO);
        mInfoView.setBackgroundColor(Color.WHITE);
        int padding = dp(12);
        mInfoView.setPadding(padding, padding, padding, padding);
        addView(mInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds the view to the activity's window after the delay, unless this usage id was shown
     * before.
     */
    private void show(final Activity activity) {
        if (mUsageId != null && mPreferences.isDisplayed(mUsageId)) {
            return;
        }
        // Posting to the main looper attaches the view on the UI thread once mDelayMillis has
        // passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // An activity that starts finishing during the delay gets no overlay.
                if (activity.isFinishing()) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(MaterialIntroView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mFadeAnimation) {
                    AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                    fadeIn.setDuration(IntroDefaults.DEFAULT_FADE_DURATION);
                    startAnimation(fadeIn);
                }
            }
        }, mDelayMillis);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Rect rect = mTarget.getRect();
        Point point = mTarget.getPoint();
        int padding = IntroDefaults.DEFAULT_TARGET_PADDING;
        switch (mFocusGravity) {
            case LEFT:
                // LEFT and RIGHT set the centre a quarter of the width in from that edge: for a
                // rectangle from 100 to 300, LEFT gives 150 and RIGHT gives 250. The vertical
                // centre always stays at the target's point.
                mFocusX = rect.left + rect.width() / 4;
                break;
            case RIGHT:
                mFocusX = rect.right - rect.width() / 4;
                break;
            default:
                mFocusX = point.x;
        }
        mFocusY = point.y;
        // For a 200 by 100 target with padding p, MINIMUM gives 50 + p and NORMAL 100 + p. ALL,
        // the default, takes (int) hypot = 223 and halves it to 111 + p, enough to enclose the
        // whole rectangle.
        switch (mFocusType) {
            case MINIMUM:
                mFocusRadius = Math.min(rect.width(), rect.height()) / 2 + padding;
                break;
            case NORMAL:
                mFocusRadius = Math.max(rect.width(), rect.height()) / 2 + padding;
                break;
            default:
                mFocusRadius = (int) Math.hypot(rect.width(), rect.height()) / 2 + padding;
        }
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, right - left, bottom - top, Path.Direction.CW);
        mMaskPath.addCircle(mFocusX, mFocusY, mFocusRadius, Path.Direction.CW);

        // The text goes below the opening when the target is in the upper half, else above it.
        int textHeight = mInfoView.getMeasuredHeight();
        // For example, in a view 1000 pixels tall with radius 80, a focus at y=300 puts the text
        // top at 380 + padding. A focus at y=700 makes the text end at 620 - padding.
        int textTop = mFocusY < (bottom - top) / 2
                ? mFocusY + mFocusRadius + padding
                : mFocusY - mFocusRadius - padding - textHeight;
        // onLayout does not call super, so the info view, the only child, is positioned here
        // alone, using the height FrameLayout measured for it.
        mInfoView.layout(0, textTop, right - left, textTop + textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mMaskPath, mMaskPaint);
        if (mDotVisible) {
            // The dot, when enabled, is a white circle at the focus centre whose radius is a
            // quarter of the default dot size, drawn over the mask.
            canvas.drawCircle(mFocusX, mFocusY, IntroDefaults.DEFAULT_DOT_SIZE / 4f, mDotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift closes the hint. Returning true for every event, down included,
        // keeps the whole gesture on this view so the up event arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    private void dismiss() {
        // The id is saved before any fade, so the hint stays marked as shown even if the activity
        // ends during the animation.
        if (mUsageId != null) {
            mPreferences.setDisplayed(mUsageId);
        }
        // Removal, the listener call and the optional target click run in that order, after any
        // fade has ended.
        AnimationListeners.AnimationEndListener removal = new AnimationListeners.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(MaterialIntroView.this);
                }
                if (mListener != null) {
                    mListener.onUserClicked(mUsageId);
                }
                if (mPerformClick) {
                    mTarget.getView().performClick();
                }
            }
        };
        if (mFadeAnimation) {
            fadeOut(removal);
        } else {
            removal.onAnimationEnd();
        }
    }

    private void fadeOut(final AnimationListeners.AnimationEndListener listener) {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(IntroDefaults.DEFAULT_FADE_DURATION);
        // Fill-after keeps the view transparent once the fade ends, so it does not reappear before
        // it is removed.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing a view inside its own animation callback is deferred to the next frame.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAnimationEnd();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(fadeOut);
    }

    public static class Builder {

        private final Activity mActivity;
        private final MaterialIntroView mView;

        public Builder(Activity activity) {
            mActivity = activity;
            mView = new MaterialIntroView(activity);
        }

        public Builder enableDotAnimation(boolean enable) {
            mView.mDotVisible = enable;
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            mView.mFocusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(FocusType focusType) {
            mView.mFocusType = focusType;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            mView.mDelayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            mView.mFadeAnimation = enable;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            mView.mListener = listener;
            return this;
        }

        /**
         * When true, closing the hint also clicks the target view.
         */
        public Builder performClick(boolean performClick) {
            mView.mPerformClick = performClick;
            return this;
        }

        public Builder setInfoText(String text) {
            mView.mInfoView.setText(text);
            return this;
        }

        public Builder setTarget(View view) {
            mView.mTarget = new ViewTarget(view);
            return this;
        }

        public Builder setUsageId(String usageId) {
            mView.mUsageId = usageId;
            return this;
        }

        /**
         * Nothing appears when the usage id is already marked as shown; otherwise the overlay is
         * attached after the delay.
         */
        public void show() {
            mView.show(mActivity);
        }
    }
}
