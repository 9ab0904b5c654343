/*
 * Serializable medical file entry tying a file to a patient, appointment and clinical assessment.
 * It has every field of MedicalRecord plus the attached FileAttachment.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MedicalFileRecord implements Serializable {
    /**
     * The JSON key is fileID with capital ID while the field is fileId; both ids are longs that
     * read 0 when absent.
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

    @SerializedName("recordDate")
    public String recordDate;

    /**
     * The keys info, tagName and fileDTO land in fields with other names, so trace server keys by
     * annotation value.
     */
    @SerializedName("info")
    public String information;

    @SerializedName("tagName")
    public String tag;

    @SerializedName("fileDTO")
    public FileAttachment imageDTO;
}
