/*
 * Target backed by a View; it reads the view's window position again on each call, so results
 * follow the current layout.
 */
package com.talbeno.pocketpill.drugdictionary.introduction.target;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewTarget implements Target {

    private View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    @Override
    public Point getPoint() {

        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);

        // Halving uses integer division: a 50x30 view at (100, 200) gives (125, 215).
        return new Point(viewLocation[0] + view.getWidth() / 2, viewLocation[1] + view.getHeight() / 2);

    }

    @Override
    public Rect getRect() {

        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);

        // For that same view this gives Rect(100, 200, 150, 230).
        return new Rect(
                viewLocation[0],
                viewLocation[1],
                viewLocation[0] + view.getWidth(),
                viewLocation[1] + view.getHeight()
        );
    }

    @Override
    public View getView() {
        return view;
    }
}
