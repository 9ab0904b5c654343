/*
 * Runs the first onboarding choice, where the user states what kind of user they are. The screen
 * has two panels in one layout, and the visibility of nonMedicalLinear is the only state that says
 * which panel is showing. The back button and the "medical" card both switch panels by changing
 * that visibility. Every other card writes the chosen type and a completion flag to local storage
 * before it starts the next activity. Each of those cards then finishes this screen, so the user
 * never comes back to it through back navigation.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.services.PharmacyService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

/**
 * Lets a new user pick a segment. "Others", "Pharmacist", "Student" and "Doctor" each record the
 * choice; "Others" moves on to BottomBarActivity, the other three to their details form
 * (PharmacyDetailsActivity, StudentDetailsActivity, OnBoardingDoctorDetailsActivity), which then
 * opens it. "medical" only swaps to the sub-choices.
 */
public class OnBoardingUserWithUserSegregationActivity extends AppCompatActivity {

    PharmacyService pharmacyService;
    ProgressDialog progressDialog;
    /**
     * Holds the medical sub-choices (doctor, pharmacist, student). It is shown only while
     * nonMedicalLinear is GONE, and the code always keeps the two panels in opposite states.
     */
    private LinearLayout medicalLinear;
    private CardView nonMedicalCV, medicalCV, doctorCV, pharmaCV, studentCV;
    /**
     * Holds the top-level choices. Its visibility doubles as the record of which panel is active,
     * and onBackPressed reads it for that purpose.
     */
    private LinearLayout nonMedicalLinear;

    @Override
    public void onBackPressed() {
        // While the medical sub-choices are shown, go back to the main choices first
        if (nonMedicalLinear.getVisibility() == View.GONE) {
            nonMedicalLinear.setVisibility(View.VISIBLE);
            medicalLinear.setVisibility(View.GONE);
        } else {
            // On the top-level panel, back falls through to the default behaviour, which closes
            // the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboardinguser_seggregation);

        // These lookups must run after setContentView. Every id has to exist in that layout,
        // because the listeners below dereference each view without a null check.
        nonMedicalCV = (CardView) findViewById(R.id.non_medical_CV);
        medicalCV = (CardView) findViewById(R.id.medical_CV);
        doctorCV = (CardView) findViewById(R.id.doctor_CV);
        pharmaCV = (CardView) findViewById(R.id.pharmacistl_CV);
        studentCV = (CardView) findViewById(R.id.student_CV);
        nonMedicalLinear = (LinearLayout) findViewById(R.id.listViewContainer);
        medicalLinear = (LinearLayout) findViewById(R.id.medical_linear);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pharmacyService = ServiceFactory.createService(PharmacyService.class, AppPreferences.getPocketPillToken(this));

        nonMedicalCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two separate stores are written. AppUtils gets the type string and SharedPrefs
                // gets the boolean flag, so code that reads either value must use the same helper
                // and key.
                AppUtils.setString(OnBoardingUserWithUserSegregationActivity.this, "newUserType", "Others");
                SharedPrefs.setBoolean(OnBoardingUserWithUserSegregationActivity.this, "userseggregation", true);

                final Intent intent = new Intent(OnBoardingUserWithUserSegregationActivity.this, BottomBarActivity.class);
                startActivity(intent);
                // Finishing here drops this screen from the back stack, so pressing back in
                // BottomBarActivity does not reopen the choice.
                OnBoardingUserWithUserSegregationActivity.this.finish();
            }
        });

        medicalCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the panels change here. Nothing is stored, so picking "medical" and then
                // leaving records no user type.
                nonMedicalLinear.setVisibility(View.GONE);
                medicalLinear.setVisibility(View.VISIBLE);
            }
        });

        pharmaCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records the same two values as the other cards, with "Pharmacist" as the type.
                AppUtils.setString(OnBoardingUserWithUserSegregationActivity.this, "newUserType", "Pharmacist");
                SharedPrefs.setBoolean(OnBoardingUserWithUserSegregationActivity.this, "userseggregation", true);

                final Intent intent = new Intent(OnBoardingUserWithUserSegregationActivity.this, PharmacyDetailsActivity.class);
                startActivity(intent);
                OnBoardingUserWithUserSegregationActivity.this.finish();
            }
        });

        studentCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.setString(OnBoardingUserWithUserSegregationActivity.this, "newUserType", "Student");
                SharedPrefs.setBoolean(OnBoardingUserWithUserSegregationActivity.this, "userseggregation", true);

                final Intent intent = new Intent(OnBoardingUserWithUserSegregationActivity.this, StudentDetailsActivity.class);
                startActivity(intent);
                OnBoardingUserWithUserSegregationActivity.this.finish();
            }
        });

        doctorCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is set before the details form is filled in, so it stays true even if
                // the doctor form is abandoned.
                AppUtils.setString(OnBoardingUserWithUserSegregationActivity.this, "newUserType", "Doctor");
                SharedPrefs.setBoolean(OnBoardingUserWithUserSegregationActivity.this, "userseggregation", true);

                final Intent intent = new Intent(OnBoardingUserWithUserSegregationActivity.this, OnBoardingDoctorDetailsActivity.class);
                startActivity(intent);
                OnBoardingUserWithUserSegregationActivity.this.finish();
            }
        });
    }
}
