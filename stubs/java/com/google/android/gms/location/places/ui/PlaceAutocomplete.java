// Part of the plain Google Places stand-in (see PlaceAutocompleteActivity): the intent that opens the
// place screen, and the place or error read back from its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(PlaceAutocompleteActivity.NAME),
                data.getStringExtra(PlaceAutocompleteActivity.ADDRESS));
    }

    public static Status getStatus(Context context, Intent data) {
        // The stand-in screen never answers RESULT_ERROR.
        return new Status("The place screen failed");
    }

    public static class IntentBuilder {
        private AutocompleteFilter filter;

        /** The display mode is not used: the stand-in screen is a plain activity. */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class)
                    .putExtra(PlaceAutocompleteActivity.COUNTRY, filter != null ? filter.getCountry() : null);
        }
    }
}
