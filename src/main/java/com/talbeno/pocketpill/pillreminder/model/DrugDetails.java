package com.talbeno.pocketpill.pillreminder.model;

import com.google.a.a.c_2;

/**
 * Model for the drug details of a medication
 */
public class DrugDetails {

    @c_2(a = "name")
    public String name;

    @c_2(a = "form")
    public int form;

    @c_2(a = "tabletColor")
    public int tabletColor;

    @c_2(a = "expiryDate")
    public String expiryDate;

    @c_2(a = "drugServerKey")
    public String drugServerKey;
}
