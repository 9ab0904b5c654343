/*
 * A Button that sets a custom typeface named by a layout attribute and loaded from the app's
 * assets. Typefaces sit in a static cache shared by every instance, so each font file is read once
 * until it is evicted.
 */
package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.LruCache;

import com.talbeno.pocketpill.R;

public class Button extends android.widget.Button {
    /**
     * sizeOf is not overridden, so LruCache counts entries and 10 means ten typefaces; the least
     * recently used one is dropped first.
     */
    private static final LruCache<String, Typeface> fontCache = new LruCache<>(10);
    private String mFont ="";

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context, attrs);
    }

    protected void setFont(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextView, 0, 0);
        try {
            // Position 0 of the TextView styleable; null when the attribute is absent, which
            // leaves the default typeface in place.
            mFont = attrArray.getString(0);
            if (mFont!= null) {
                Typeface typeface = fontCache.get(mFont);
                if (typeface == null) {
                    // A name of Regular loads fonts/Regular.ttf. If the file is missing,
                    // createFromAsset throws, and the finally block still recycles the array.
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + mFont + ".ttf");
                    fontCache.put(mFont, typeface);
                }
                setTypeface(typeface);
            }
        } finally {
            attrArray.recycle();
        }
    }
}
