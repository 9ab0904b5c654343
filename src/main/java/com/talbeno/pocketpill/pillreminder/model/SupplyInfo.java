package com.talbeno.pocketpill.pillreminder.model;

import com.google.a.a.c_2;

/**
 * Model for SupplyInfo of a medication
 */
public class SupplyInfo {
    @c_2(a = "currentSupply")
    public float currentSupply;

    @c_2(a = "refillSize")
    public int refillSize;
}
