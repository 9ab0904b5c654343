/*
 * A linear layout manager, horizontal by default, whose smoothScrollToPosition uses its own
 * scroller: direction comes from the manager's own scroll vector, and only the vertical snap
 * preference is changed, so a horizontal list keeps the base scroller's alignment.
 */
package com.talbeno.pocketpill.pillreminder.customappclass;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        // Horizontal, not reversed.
        super(context, HORIZONTAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller per call; startSmoothScroll replaces any scroll already running.
        RecyclerView.SmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class PositionSmoothScroller extends LinearSmoothScroller {

        public PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Uses LinearLayoutManager's vector, which points toward the target based on the first
            // child's position and the layout direction.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // In vertical lists the target's top edge lines up with the list's top.
            return SNAP_TO_START;
        }
    }
}
