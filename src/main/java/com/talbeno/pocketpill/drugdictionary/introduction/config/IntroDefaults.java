/*
 * Intro overlay defaults; the fields are public, static and not final, so any code can change them
 * at runtime.
 */
package com.talbeno.pocketpill.drugdictionary.introduction.config;

public class IntroDefaults {

	public static int DEFAULT_MASK_COLOR = 0x70000000;

	public static long DEFAULT_DELAY_MILLIS = 0;

	public static long DEFAULT_FADE_DURATION = 700;

	public static int DEFAULT_TARGET_PADDING = 10;

	public static int DEFAULT_COLOR_TEXTVIEW_INFO = 0xff000000;

	public static int DEFAULT_DOT_SIZE = 55;

}
