/*
 * Contract supplying a title string for each position index.
 */
package com.talbeno.pocketpill.drugdictionary.ui.viewpagertabs;

public interface TabTitleProvider {
    String getTitle(int position);
}
