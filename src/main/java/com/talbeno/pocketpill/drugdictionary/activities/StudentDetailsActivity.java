/*
 * Collects a student's specialization, year of passing and college name, then completes
 * onboarding. With a stored user, the details go to the server as a DoctorProfile of type
 * "Student" holding one EducationalDetails entry. In that case only a successful response marks
 * onboarding done and opens the main screen. Without a stored user, the same local steps run with
 * no network call. The service client is built once in onCreate with the stored token, before any
 * submit can happen.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.StringResponse;
import com.talbeno.pocketpill.drugdictionary.model.DoctorProfile;
import com.talbeno.pocketpill.drugdictionary.model.EducationalDetails;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StudentDetailsActivity extends AppCompatActivity {

    private Button submitButton;
    private Toolbar mToolbar;
    private ProgressDialog progress;
    /**
     * Created in onCreate with the token stored at that time; only updateStudentDetailsToServer
     * uses it.
     */
    private ClinicApi doctorAppointmentServices;

    EditText specializationEt, yearOfPassing_et, collegeNAmeEt;

    private void initializeActionbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle("Fill Details");

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the request from the three fields as typed, without trimming; the year text must
     * parse as an integer, e.g. "2019" becomes 2019. The call runs on an IO thread and the result
     * comes back on the main thread. onErrorReturn turns any failure into a new StringResponse, so
     * the subscriber runs on errors too. The screen moves on only when success is true; otherwise
     * the dialog hides and the form stays.
     */
    private void updateStudentDetailsToServer() {
        progress.show();
        DoctorProfile doctorProfile = new DoctorProfile();
        doctorProfile.userType = "Student";
        List<EducationalDetails> educationalDetailsList = new ArrayList<>();
        EducationalDetails educationalDetails = new EducationalDetails();
        educationalDetails.college = collegeNAmeEt.getText().toString();
        educationalDetails.degree = specializationEt.getText().toString();
        educationalDetails.year = Integer.valueOf(yearOfPassing_et.getText().toString());
        educationalDetailsList.add(educationalDetails);
        doctorProfile.educationalDetails = educationalDetailsList;
        doctorAppointmentServices.registerUserTyptDoctor(doctorProfile).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, StringResponse>() {
            @Override
            public StringResponse call(Throwable throwable) {
                progress.hide();
                return new StringResponse();
            }
        }).subscribe(new Action1<StringResponse>() {
            @Override
            public void call(StringResponse stringResponse) {
                progress.hide();
                if (stringResponse.success) {
                    // Storing "done" under "user_segregation" records that onboarding is complete.
                    AppUtils.setString(StudentDetailsActivity.this, "user_segregation", "done");
                    Intent intent = new Intent(StudentDetailsActivity.this, BottomBarActivity.class);
                    // CLEAR_TOP with NEW_TASK removes activities above an existing
                    // BottomBarActivity in its task, and finish() closes this form, so back does
                    // not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(this));
        setContentView(R.layout.activity_student_details);
        initializeActionbar();
        specializationEt = (EditText) findViewById(R.id.specialityEt);
        submitButton = (Button) findViewById(R.id.submitButton);
        yearOfPassing_et = (EditText) findViewById(R.id.yearOfPassing_et);
        collegeNAmeEt = (EditText) findViewById(R.id.collegeNAmeEt);
        // The dialog is not made non-cancelable, so the user can dismiss it while the request
        // runs.
        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order and only the first empty one is reported; length is
                // taken without trimming, so a field of spaces passes.
                if (specializationEt.getText().toString().length() == 0) {
                    Toast.makeText(StudentDetailsActivity.this, "Please enter specialization", Toast.LENGTH_SHORT).show();
                } else if (yearOfPassing_et.getText().toString().length() == 0) {
                    Toast.makeText(StudentDetailsActivity.this, "Please enter year of passing", Toast.LENGTH_SHORT).show();
                } else if (collegeNAmeEt.getText().toString().length() == 0) {
                    Toast.makeText(StudentDetailsActivity.this, "Please enter year of college name", Toast.LENGTH_SHORT).show();
                } else {
                    // Without a stored user, the server call is skipped and onboarding is marked
                    // done locally, with the same navigation as a successful registration.
                    if (AppPreferences.getUser(StudentDetailsActivity.this) != null) {
                        updateStudentDetailsToServer();
                    } else {
                        AppUtils.setString(StudentDetailsActivity.this, "user_segregation", "done");
                        Intent intent = new Intent(StudentDetailsActivity.this, BottomBarActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }
}
