/*
 * Mutable holder for an auth key and an OAuth id and origin, read and written only through getters
 * and setters.
 */
package com.talbeno.pocketpill.drugdictionary.model;

public class AuthCredentials {
    private static final long serialVersionUID = 1L;
    private String authKey;
    private String oAuthId;
    private String oAuthOrigin;

    public String getAuthKey() {
        return this.authKey;
    }

    /**
     * The accessor names keep the lowercase o after get and set, so callers bind to getoAuthId and
     * setoAuthId exactly.
     */
    public String getoAuthId() {
        return this.oAuthId;
    }

    public String getoAuthOrigin() {
        return this.oAuthOrigin;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setoAuthId(String oAuthId) {
        this.oAuthId = oAuthId;
    }

    public void setoAuthOrigin(String oAuthOrigin) {
        this.oAuthOrigin = oAuthOrigin;
    }
}
