package com.talbeno.pocketpill.drugdictionary.util;

import android.content.Context;

/**
 * Holder for the screen that works with brand bookmarks; the bookmarks themselves are kept by
 * AppPreferences. BottomBarActivity only constructs it.
 */
public class BrandBookmark {

    public BrandBookmark(Context context) {
    }
}
