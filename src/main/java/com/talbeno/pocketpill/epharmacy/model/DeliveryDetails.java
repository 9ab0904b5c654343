/*
 * Recipient and seller details for a delivery, filled by Gson; the JSON key "mob" fills
 * mobilenumber and "address" fills addressDTO.
 */
package com.talbeno.pocketpill.epharmacy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryDetails implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("mob")
    public String mobilenumber;

    @SerializedName("sellerName")
    public String sellerName;

    @SerializedName("sellerId")
    public String sellerId;

    @SerializedName("sellerAdress")
    public String sellerAddress;

    @SerializedName("address")
    public Address addressDTO;

}
