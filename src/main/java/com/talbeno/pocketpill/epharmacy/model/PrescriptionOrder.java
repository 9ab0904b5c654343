/*
 * Prescription order as returned by the web service and mapped by Gson: ids, comments, delivery
 * details, the uploaded prescription images, billing, completion and active flags, and a list of
 * status entries. prescriptionsList has the element type that ImageSliderFragment.newInstance
 * takes. createdOn is kept as the raw string from the JSON.
 */
package com.talbeno.pocketpill.epharmacy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PrescriptionOrder implements Serializable {

    @SerializedName("comments")
    public String comments;

    @SerializedName("sellerId")
    public String sellerId;

    @SerializedName("deliveryDetails")
    public DeliveryDetails deliveryDetails;

    @SerializedName("prescriptionsList")
    public List<PrescriptionImage> prescriptionsList;

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("patientUserId")
    public String patientUserId;

    @SerializedName("isBilled")
    public boolean isBilled;

    @SerializedName("isCompleted")
    public boolean isCompleted;

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("createdOn")
    public String createdOn;

    @SerializedName("orderStatus")
    public List<OrderStatus> orderStatus;

}
