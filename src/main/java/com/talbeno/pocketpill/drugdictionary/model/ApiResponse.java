/*
 * Generic Gson envelope carrying a success flag, a message and a payload of type T under the data
 * key.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    public ApiResponse() {
    }

    /**
     * Shorthand for a failure reply: success is forced to false, the message is kept and data
     * stays null.
     */
    public ApiResponse(String message) {
        this.success = false;
        this.message = message;
    }

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public T data;

}
