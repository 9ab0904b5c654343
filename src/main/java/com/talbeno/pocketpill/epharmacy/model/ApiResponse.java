package com.talbeno.pocketpill.epharmacy.model;

import com.google.gson.annotations.SerializedName;

/**
 * ApiResponse is a Pojo to hold the result that we get from the WebService,
 * parsed with Gson.
 */
public class ApiResponse<T> {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    /**
     * The field is always a PrescriptionOrder, whatever T is.
     */
    @SerializedName("data")
    public PrescriptionOrder data;

public ApiResponse() {
}

    /**
     * Builds a failure result carrying only a message, with data left null.
     */
    public ApiResponse(String message) {
        super();
        this.success = false;
        this.message = message;
    }
}
