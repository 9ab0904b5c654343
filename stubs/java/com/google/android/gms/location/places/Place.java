// Part of the plain Google Places stand-in (see ui/PlaceAutocompleteActivity): the place that was
// entered. No location service is rebuilt, so its position is unknown: (0, 0).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final String name;
    private final String address;

    public Place(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getPhoneNumber() {
        return "";
    }

    public LatLng getLatLng() {
        return new LatLng(0, 0);
    }
}
