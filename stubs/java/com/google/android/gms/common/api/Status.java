// Part of the plain Google Places stand-in (see location/places/ui/PlaceAutocompleteActivity): the
// message of a failed lookup.
package com.google.android.gms.common.api;

public class Status {

    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
