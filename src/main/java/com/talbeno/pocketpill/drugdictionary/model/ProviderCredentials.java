package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

/**
 * DTO that contains the provider id and key
 * This object can be parsed to json.
 */
public class ProviderCredentials {

    /**
     * Both values are sent together to identify the provider.
     */
    @SerializedName("providerID")
    public String providerID;

    /**
     * Plain string, serialized as given.
     */
    @SerializedName("providerKey")
    public String providerKey;
}
