/*
 * Describes one file attachment that travels either as Gson JSON or through an Android Parcel. The
 * bitmap arrays have no SerializedName, so Gson uses their field names. bitmapUri is transient, so
 * Gson and Java serialization skip it, but the parcel keeps it. The parcel constructor must read
 * the fields in exactly the order writeToParcel writes them.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * DTO that contains the information for a file attachment.
 * This object can be parsed to json.
 */
public class FileAttachment implements Parcelable, Serializable {

    @SerializedName("id")
    public long id;

    /**
     * Defaults to an empty string, but the parcel constructor overwrites it with whatever was
     * written, which may be null.
     */
    @SerializedName("name")
    public String name = "";

    @SerializedName("fileType")
    public String type;

    @SerializedName("metaData")
    public String metaData;

    @SerializedName("fileUrl")
    public String fileUrl;

    @SerializedName("file")
    public String file;

    public byte[] bitmapImage = null;

    public byte[] bitmapThumbnail = null;

    public transient Uri bitmapUri = null;

    /**
     * Re-creates this object from a parcel.
     *
     * @param in parcel from which to re-create object
     */
    public FileAttachment(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readString();
        metaData = in.readString();
        fileUrl = in.readString();
        file = in.readString();

        // createByteArray returns null when a null array was written, so a missing image
        // round-trips as null.
        bitmapImage = in.createByteArray();

        bitmapThumbnail = in.createByteArray();

        // Passes Uri's class loader so the parcelled Uri can be rebuilt.
        bitmapUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public FileAttachment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(metaData);
        dest.writeString(fileUrl);
        dest.writeString(file);
        dest.writeByteArray(bitmapImage);
        dest.writeByteArray(bitmapThumbnail);
        dest.writeParcelable(bitmapUri, flags);
    }

    public static final Parcelable.Creator<FileAttachment> CREATOR
            = new Parcelable.Creator<FileAttachment>() {
        @Override
        public FileAttachment createFromParcel(Parcel in) {
            return new FileAttachment(in);
        }

        @Override
        public FileAttachment[] newArray(int size) {
            return new FileAttachment[size];
        }
    };
}
