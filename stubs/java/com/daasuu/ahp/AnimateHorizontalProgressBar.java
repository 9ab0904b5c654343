// Stand-in for com.daasuu.ahp.AnimateHorizontalProgressBar (library not served by any registry):
// a plain horizontal ProgressBar; the app only calls setMax and setProgress on it.
package com.daasuu.ahp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimateHorizontalProgressBar extends ProgressBar {

    public AnimateHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
