// Stand-in for BottomBar's OnTabSelectListener (the BottomBar library is not served by any registry).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    /** Called with the id of the tab (the tab XML's id attribute) that became selected. */
    void onTabSelected(int tabId);
}
