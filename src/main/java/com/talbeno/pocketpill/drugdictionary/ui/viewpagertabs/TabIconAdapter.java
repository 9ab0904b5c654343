/*
 * Contract giving an icon resource id for each position, plus the number of positions.
 */
package com.talbeno.pocketpill.drugdictionary.ui.viewpagertabs;

public interface TabIconAdapter {
    int getIconResId(int position);
    int getCount();
}
