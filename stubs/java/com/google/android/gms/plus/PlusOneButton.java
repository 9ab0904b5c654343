// Plain stand-in for Google+'s PlusOneButton (play-services-plus is not served; the service is gone):
// a plain "+1" button.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button button = new Button(context);
        button.setText("+1");
        addView(button);
    }

    public void setSize(int size) {
    }

    public void initialize(String url, int activityRequestCode) {
    }
}
