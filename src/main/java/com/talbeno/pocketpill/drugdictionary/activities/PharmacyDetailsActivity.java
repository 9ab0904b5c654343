/*
 * Collects a pharmacy's name and vicinity during onboarding and registers the user as a
 * pharmacist. The fields can be typed by hand, or filled from the Places autocomplete screen that
 * findPlace launches; onActivityResult receives that result under request code 1. The next button
 * validates both fields. If a stored user exists, it calls updatePharmacyDetailsToServer, which
 * posts the profile through ClinicApi off the main thread. Otherwise it completes locally. Either
 * way, success stores "user_segregation" = "done" and clears the stack down to BottomBarActivity.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.DoctorProfile;
import com.talbeno.pocketpill.drugdictionary.model.PharmacyDetails;
import com.talbeno.pocketpill.drugdictionary.model.PostalAddress;
import com.talbeno.pocketpill.drugdictionary.model.StringResponse;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PharmacyDetailsActivity extends AppCompatActivity {
    private Button nextBtn;
    private EditText clinicNameEt, clinicVicinityEt;
    private ProgressDialog progress;
    /**
     * A Retrofit-style service built with the token held in AppPreferences. The request in
     * updatePharmacyDetailsToServer depends on that token being present when onCreate runs.
     */
    private ClinicApi doctorAppointmentServices;

    private String lat,longitude;

    /**
     * Sends the current text of both fields, not values captured earlier. A user who edits a field
     * after picking a place sends the edited text.
     */
    private void updatePharmacyDetailsToServer() {

        progress.show();

        // The pharmacist registration reuses the DoctorProfile model. Only userType and
        // pharmacyDetails are filled, so every other field of that model is left at its default.
        DoctorProfile mDoctorProfile = new DoctorProfile();

        mDoctorProfile.userType="Pharmacist";

        PharmacyDetails mPharmacyDetails = new PharmacyDetails();

        mPharmacyDetails.id="";
        mPharmacyDetails.name = clinicNameEt.getText().toString();

        final PostalAddress postalAddress = new PostalAddress();

        // Address parts the form does not collect are sent as empty strings instead of being left
        // unset. The whole vicinity text goes into line1.
        postalAddress.city = "";
        postalAddress.country = "";
        postalAddress.line2 ="";
        postalAddress.pinCode = "";
        postalAddress.state = "";
        postalAddress.line1 = clinicVicinityEt.getText().toString();

        mPharmacyDetails.address = postalAddress;
        mDoctorProfile.pharmacyDetails = mPharmacyDetails;

        // The network work runs on the io scheduler and results come back on the main thread.
        // Without observeOn, progress.hide and startActivity would run on a background thread.
        doctorAppointmentServices.registerUserTyptDoctor(mDoctorProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, StringResponse>() {
                    // Turns any failure into a fresh StringResponse so the subscriber still runs
                    // instead of the stream ending in an error. Whether it then navigates depends
                    // on that object's success value.
                    @Override
                    public StringResponse call(Throwable throwable) {

                        progress.hide();
                        return new StringResponse();
                    }
                })
                .subscribe(new Action1<StringResponse>() {
                    @Override
                    public void call(StringResponse stringResponse) {

                        progress.hide();

                        // When success is false, the dialog is closed and the user stays on the
                        // form with no message.
                        if (stringResponse.success) {

                            AppUtils.setString(PharmacyDetailsActivity.this, "user_segregation", "done");
                            final Intent intent = new Intent(PharmacyDetailsActivity.this, BottomBarActivity.class);
                            // CLEAR_TOP removes any activities stacked above an existing
                            // BottomBarActivity in the task, so back does not return to the
                            // onboarding screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            PharmacyDetailsActivity.this.finish();

                        }
                    }
                });
    }

    private Button getAddressFromGoogleBtn;

    /**
     * Opens the Places autocomplete screen with a filter limited to the "IN" country code. The
     * request code 1 passed to startActivityForResult must match the check in onActivityResult.
     */
    public void findPlace() {
        try {

            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(1005)
                    .setCountry("IN")
                    .build();


            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(1)
                            .setFilter(typeFilter)
                            .build(this);

            startActivityForResult(intent, 1);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // If Play services are missing or need repair, only the exception message is shown,
            // and the fields can still be filled by hand.
            Log.e("sdsd", "Error with google");
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                // Reads the chosen place out of the result intent. This only happens under
                // RESULT_OK, when data carries a place.
                Place place = PlaceAutocomplete.getPlace(this, data);

                Log.e("Tag", "Place: " + place.getAddress() + place.getPhoneNumber() +place.getLatLng().latitude);

                // Overwrites whatever the user had typed with the place's name and address. Both
                // fields remain editable afterwards.
                clinicNameEt.setText(place.getName().toString());
                clinicVicinityEt.setText(place.getAddress().toString());

                // lat and longitude are stored as strings but are not added to the request sent
                // by updatePharmacyDetailsToServer.
                lat=String.valueOf(place.getLatLng().latitude);
                longitude=String.valueOf(place.getLatLng().longitude);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // TODO: Handle the error.
                Log.e("place autocomplete", PlaceAutocomplete.getStatus(this, data).getStatusMessage());

            } else if (resultCode == RESULT_CANCELED) {
                // The user canceled the operation.

                Toast.makeText(this, "You can manually enter your clinic details", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pharmacy_details);

        clinicNameEt = (EditText) findViewById(R.id.clinicName_et);
        clinicVicinityEt = (EditText) findViewById(R.id.vicinity_et);
        nextBtn = (Button) findViewById(R.id.nextBtn1);

        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(this));
        getAddressFromGoogleBtn = (Button) findViewById(R.id.getAddressFromGoogleBtn);

        getAddressFromGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findPlace();

            }
        });

        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String clinicName,clinicVicinity;


                clinicName= clinicNameEt.getText().toString();
                clinicVicinity= clinicVicinityEt.getText().toString();

                // Name is checked before vicinity, so only one toast appears per tap. For example,
                // "Ab" (length 2) is rejected with the name message even when the vicinity is also
                // too short.
                if (clinicName.length() < 3) {
                    Toast.makeText(PharmacyDetailsActivity.this, "Pharmacy Name should be atleast 3 characters", Toast.LENGTH_SHORT).show();
                } else if (clinicVicinity.length() < 3) {
                    Toast.makeText(PharmacyDetailsActivity.this, "Pharmacy vicinity should be atleast 3 characters", Toast.LENGTH_SHORT).show();
                } else {
                    // Without a stored user, the server call is skipped and onboarding is marked
                    // done locally, with the same navigation as a successful registration.
                    if (AppPreferences.getUser(PharmacyDetailsActivity.this) != null) {
                        updatePharmacyDetailsToServer();
                    } else {
                        AppUtils.setString(PharmacyDetailsActivity.this, "user_segregation", "done");
                        Intent intent = new Intent(PharmacyDetailsActivity.this, BottomBarActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }

            }
        });
    }

}
