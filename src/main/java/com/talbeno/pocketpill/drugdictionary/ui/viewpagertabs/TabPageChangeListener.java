/*
 * Marker type: a ViewPager page change listener that adds no methods of its own.
 */
package com.talbeno.pocketpill.drugdictionary.ui.viewpagertabs;

import android.support.v4.view.ViewPager;

public interface TabPageChangeListener extends ViewPager.OnPageChangeListener {
}
