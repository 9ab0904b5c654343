package com.talbeno.pocketpill.drugdictionary.model;

/**
 * Menu entry pairing a title with an int icon.
 */
public class MenuItem2 {
    public String title;
    public int icon;

    public MenuItem2() {

    }

    public MenuItem2(int icon, String title) {
        this.icon = icon;
        this.title = title;

    }
}
