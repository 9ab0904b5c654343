/*
 * A horizontal RecyclerView that replaces flings with one smooth scroll that centers either the
 * first or the last visible item, and repeats the same check whenever scrolling stops. Centering
 * is measured against the full display width, so it matches the view's middle only when the view
 * spans the screen. Both methods cast the layout manager to LinearLayoutManager and need at least
 * one visible item.
 */
package com.talbeno.pocketpill.pillreminder.customappclass;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/***
 * RecyclerView that snaps the items towards the middle of the screen after a fling or scroll.
 */
public class SnappyRecyclerView extends RecyclerView {

    public SnappyRecyclerView(Context context) {
        super(context);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        final View lastView = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition());
        final View firstView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Target positions: the left edge the last view would have if centered, and the right edge
        // the first view would have if centered.
        int lastViewCentredLeft = (displayWidth - lastView.getWidth()) / 2;
        int firstViewCentredRight = (displayWidth - firstView.getWidth()) / 2 + firstView.getWidth();
        int lastLeft = lastView.getLeft();
        int firstRight = firstView.getRight();
        // Scrolling by delta centers the last view, and by -delta2 centers the first. Example:
        // width 1080 and items 360 wide give targets 360 and 720; a last view at left 700 gives
        // delta 340, a first view with right 340 gives delta2 380, and scrolling by -380 moves
        // that right edge to 720.
        int delta = lastLeft - lastViewCentredLeft;
        int delta2 = firstViewCentredRight - firstRight;

        // Slow fling: whichever item already crosses the middle wins, and velocity only breaks the
        // tie when neither does.
        if (Math.abs(velocityX) < 1000) {
            //scroll slowly && snap
            //手指位置超过中间，正方向滚动 && 反方向滚动
            if (lastLeft > displayWidth / 2) {
                smoothScrollBy(-delta2, 0);
            } else if (firstRight < displayWidth / 2) {
                smoothScrollBy(delta, 0);
            } else {
                if (velocityX > 0)
                    smoothScrollBy(-delta2, 0);
                else
                    smoothScrollBy(delta, 0);
            }
        } else {
            //scroll fast
            if (velocityX > 0) {
                //正方向滚动
                smoothScrollBy(delta, 0);
            } else {
                smoothScrollBy(-delta2, 0);
            }
        }
        // super.fling is never called, so the built-in fling never starts; true reports the
        // gesture as handled.
        return true;
    }

    public int getFirstVisibleItemPosition() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        // Returns -1 when no item is fully visible.
        return linearLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Same snap rule as a slow fling without the velocity tie-break: when neither item crosses
        // the middle nothing moves. Each snap ends in another idle state, so the check runs again
        // until no rule applies.
        if (state == SCROLL_STATE_IDLE) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            final View lastView = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition());
            final View firstView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int lastViewCentredLeft = (displayWidth - lastView.getWidth()) / 2;
            int firstViewCentredRight = (displayWidth - firstView.getWidth()) / 2 + firstView.getWidth();
            int lastLeft = lastView.getLeft();
            int firstRight = firstView.getRight();
            int delta = lastLeft - lastViewCentredLeft;
            int delta2 = firstViewCentredRight - firstRight;

            if (lastLeft > displayWidth / 2) {
                smoothScrollBy(-delta2, 0);
            } else if (firstRight < displayWidth / 2) {
                smoothScrollBy(delta, 0);
            }
        }
    }

}
