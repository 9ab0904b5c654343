package com.talbeno.pocketpill;

/**
 * Styleable arrays read by the custom views. TextViewStyleable.TextView is the same font attribute
 * as R.styleable.TextView (index 0: font name), so ui.TextView and ui.Button read one attribute.
 */
public final class Styleables {
    public static final class TextViewStyleable {
        public static final int[] TextView = R.styleable.TextView;
    }
}
