// Part of the plain Google Places stand-in (see location/places/ui/PlaceAutocompleteActivity); the
// stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
