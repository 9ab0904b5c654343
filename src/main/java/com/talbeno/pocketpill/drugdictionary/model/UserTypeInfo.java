/*
 * Serializable wrapper carrying only a userType string.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserTypeInfo implements Serializable {

    @SerializedName("userType")
    public String userType;
}
