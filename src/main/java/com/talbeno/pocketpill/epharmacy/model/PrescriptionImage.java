/*
 * URLs of one prescription image at two sizes; the slider loads fullScaleUrl.
 */
package com.talbeno.pocketpill.epharmacy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrescriptionImage implements Serializable {

    @SerializedName("fullScaleUrl")
    public String fullScaleUrl;

    @SerializedName("mediumScaleUrl")
    public String mediumScaleUrl;

}
