/*
 * Mutable bag of six string fields describing the app version, device, fcmToken, IP address, user
 * id and profession. The fields are set and read only through plain setters and getters.
 */
package com.talbeno.pocketpill.drugdictionary.model;

public class DeviceInfo {
    /**
     * No field carries a SerializedName annotation, so any reflective JSON mapping would use these
     * field names as keys.
     */
    private String appVersion;
    private String deviceID;
    private String fcmToken;
    private String ipAddress;
    /**
     * The user id is a String here, unlike the long userId in PatientDetails.
     */
    private String userId;
    private String userProfession;

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public String getFcmToken() {
        return this.fcmToken;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserProfession() {
        return this.userProfession;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserProfession(String userProfession) {
        this.userProfession = userProfession;
    }
}
