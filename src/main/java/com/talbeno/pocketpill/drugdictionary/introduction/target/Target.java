/*
 * A screen location, given as a center point, a bounding rectangle and its view.
 */
package com.talbeno.pocketpill.drugdictionary.introduction.target;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface Target {
    Point getPoint();
    Rect getRect();
    View getView();
}
