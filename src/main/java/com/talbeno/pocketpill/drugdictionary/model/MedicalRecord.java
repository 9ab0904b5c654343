/*
 * Medical record entry with the same keys as MedicalFileRecord except fileDTO; unlike it, this
 * class is not Serializable.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class MedicalRecord {
    /**
     * Key fileID maps to fileId; info and tagName below likewise map to information and tag.
     */
    @SerializedName("fileID")
    public long fileId;

    @SerializedName("id")
    public long id;

    @SerializedName("patientId")
    public long patientId;

    @SerializedName("appointmentId")
    public long appointmentId;

    @SerializedName("clinicalAssessmentId")
    public long clinicalAssessmentId;

    @SerializedName("description")
    public String description;

    @SerializedName("fileUrl")
    public String fileUrl;

    @SerializedName("fileName")
    public String fileName;

    @SerializedName("thumbnailFileUrl")
    public String thumbnailFileUrl;

    /**
     * The record date stays a raw string; no parsing happens here.
     */
    @SerializedName("recordDate")
    public String recordDate;

    @SerializedName("info")
    public String information;

    @SerializedName("tagName")
    public String tag;

}
