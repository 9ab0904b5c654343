/*
 * A TextView that takes a font name from its XML attributes, loads the matching TTF from the
 * assets folder and applies it with a text size chosen from a stored preference. Loaded typefaces
 * go into a static cache keyed by font name, which all instances share. Only the attribute-based
 * constructors trigger this setup. setSize instead reads the text size of the theme's large text
 * appearance.
 */
package com.talbeno.pocketpill.drugdictionary.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;

import com.talbeno.pocketpill.R;

public class TextView extends android.widget.TextView {
	/**
	 * Each font file is loaded from assets once and reused while it stays among the ten most
	 * recently used names.
	 */
	private static final LruCache<String, Typeface> fontCache = new LruCache<String, Typeface>(10);
	private static final LruCache<String, Float> fontSizeCache = new LruCache<String, Float>(10);
	
	private String mFont = "";
	
	/**
	 * No attributes are passed here, so no custom font or preference size is applied.
	 */
	public TextView(Context context) {
		super(context);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context, attrs);
	}

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(context, attrs);
	}

	protected void setFont(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TextView, 0, 0);
		try {
			// first attribute of the styleable is the font name
			mFont = a.getString(0);
			// A null name means the attribute was absent; the widget then keeps its default
			// typeface and size.
			if (mFont != null) {
				Typeface font = fontCache.get(mFont);

				if (font == null) {
					font = Typeface.createFromAsset(context.getAssets(),
							"fonts/" + mFont + ".ttf");
					fontCache.put(mFont, font);
				}

				SharedPreferences prefs = context.getSharedPreferences("medstac", Context.MODE_PRIVATE);
				String size = prefs.getString("font_size", "Medium");
				float textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_medium);
				// Sizes map as follows: "Medium" (also the default when nothing is stored) gives
				// text_size_large, while "Small" and any other value, such as "Large", keep
				// text_size_medium.
				if(size.equals("Small")) {
					textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_medium);
				} else if(size.equals("Medium")) {
					textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
				}

				fontSizeCache.put(mFont, textSize);

				setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				setTypeface(font);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recycling in finally returns the TypedArray even when loading the asset throws.
			a.recycle();
		}

		return;
	}
	
	protected void setSize(Context context, AttributeSet attrs) {
		final int[] attrsArray = new int[] { android.R.attr.textSize };
		final TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge,
				typedValue, true);

		final TypedArray a = context.getTheme().obtainStyledAttributes(
				typedValue.data, attrsArray);
		try {
			// If the large text appearance defines no textSize, -1 is returned and passed on as
			// the size.
			float fontSize = a.getDimensionPixelSize(0, -1);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			a.recycle();
		}

		return;
	}
}
