/*
 * Plain holder pairing a title string with an int icon, as public fields with no JSON mapping.
 */
package com.talbeno.pocketpill.drugdictionary.model;

public class TabletWithNameModel {
    public String title;
    public int icon;

    public TabletWithNameModel() {

    }

    /**
     * Takes icon first, then title, the reverse of the field order.
     */
    public TabletWithNameModel(int icon, String title) {
        this.icon = icon;
        this.title = title;

    }
}
