/*
 * Collects a doctor's registration number, medical council, year of passing and speciality during
 * onboarding, and registers the user as a doctor. Tapping the council or speciality field fetches
 * a list from ClinicApi and shows a picker dialog; the chosen name is stored in mcName or
 * specialization. The Next button checks that all four values are present. With a stored user it
 * sends a DoctorProfile to the server; without one it skips the request. Either way completion is
 * recorded as "user_segregation" = "done", the app moves to BottomBarActivity, and this screen
 * finishes.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.CreatedEntity;
import com.talbeno.pocketpill.drugdictionary.model.DoctorProfile;
import com.talbeno.pocketpill.drugdictionary.model.DrugItem;
import com.talbeno.pocketpill.drugdictionary.model.RegistrationInfo;
import com.talbeno.pocketpill.drugdictionary.model.StringResponse;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OnBoardingDoctorDetailsActivity extends AppCompatActivity {

    private TextView nameTextView;
    private EditText inputMcidET, yearOfPassing_et;
    private TextView inputMcnameTv, inputSpecialityTv;
    private Button nextBtn;
    /**
     * These four values stay null until filled. mcName and specialization are set only by the
     * selection dialogs, and the Next button requires all four.
     */
    String mcID = null;
    String mcName = null;
    String yearOfPassing = null;
    String specialization = null;
    /**
     * The stored user is read in onCreate. If it is null, registration is skipped and onboarding
     * is completed locally.
     */
    UserInfo userDTO;
    private boolean onBoardingRedirection;
    /**
     * One dialog shared by the council, speciality and registration requests.
     */
    ProgressDialog progress;

    private ClinicApi doctorAppointmentServices;
    /**
     * Fetches the medical council list with arguments 0 and 100 and, on success, opens the picker.
     * An error shows a toast and becomes a response built from its message; an unsuccessful
     * response only hides the dialog.
     */
    private void getMedicalCouncilDetails(){
        progress.show();
        doctorAppointmentServices.getMedicalCouncils(0, 100).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<DrugItem>>>() {
                    @Override
                    public ApiResponse<List<DrugItem>> call(Throwable throwable) {
                        progress.hide();
                        Toast.makeText(OnBoardingDoctorDetailsActivity.this, "errr", Toast.LENGTH_SHORT).show();
                        return new ApiResponse<List<DrugItem>>(throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse<List<DrugItem>>>() {
                    @Override
                    public void call(final ApiResponse<List<DrugItem>> listApiResponse) {
                        if(listApiResponse.success){
                            progress.hide();
                            showMedicalCouncilDialog(listApiResponse.data);
                        } else {
                            progress.hide();
                        }
                    }
                });
    }

    /**
     * Same flow as the council fetch, for specialities. Here the dialog is hidden before the
     * success check, so a failed response also clears it.
     */
    private void getSpecialityDetails(){
       progress.show();
        doctorAppointmentServices.getSpecialityDetails(0, 100).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<CreatedEntity>>>() {
                    @Override
                    public ApiResponse<List<CreatedEntity>> call(Throwable throwable) {
                        progress.hide();
                        Toast.makeText(OnBoardingDoctorDetailsActivity.this, "errr", Toast.LENGTH_SHORT).show();
                        return new ApiResponse<List<CreatedEntity>>(throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse<List<CreatedEntity>>>() {
                    @Override
                    public void call(final ApiResponse<List<CreatedEntity>> listApiResponse) {
                        progress.hide();
                        if(listApiResponse.success){
                            showSpecialitiesDialog(listApiResponse.data);
                        }
                    }
                });
    }

    /**
     * Builds the list of names in the order the server returned them. The tapped index reads from
     * that same list; for example, which = 2 gives the third name, which is shown in the field and
     * stored in mcName. Only the name of each DrugItem is used.
     */
    private void showMedicalCouncilDialog(List<DrugItem> mcDetails){
        final List<String> listing = new ArrayList<>();
        for(int i=0;i<mcDetails.size();i++){
            listing.add(mcDetails.get(i).name);
        }
        // setItems takes a CharSequence array, so the names are copied into one of exactly the
        // right size.
        CharSequence[] seq = listing.toArray(new CharSequence[listing.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(OnBoardingDoctorDetailsActivity.this);
        builder.setTitle("Select Medical Council");
        builder.setItems(seq, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                inputMcnameTv.setText(listing.get(which));
                mcName = listing.get(which);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do; the dialog closes on its own.
            }
        });
        builder.show();
    }

    /**
     * Works like the council picker, for specialities: the chosen name fills the speciality field
     * and specialization.
     */
    private void showSpecialitiesDialog(List<CreatedEntity> specialityList){
        final List<String> listing = new ArrayList<>();
        for(int i=0;i<specialityList.size();i++){
            listing.add(specialityList.get(i).name);
        }
        CharSequence[] seq = listing.toArray(new CharSequence[listing.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(OnBoardingDoctorDetailsActivity.this);
        builder.setTitle("Select speciality");
        builder.setItems(seq, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                inputSpecialityTv.setText(listing.get(which));
                specialization = listing.get(which);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do; the dialog closes on its own.
            }
        });
        builder.show();
    }

    /**
     * Builds a doctor profile with one speciality and one registration, taken from the values the
     * Next button captured, and sends it. On success it marks onboarding done and moves to
     * BottomBarActivity.
     */
    private void updateMcDetailsToServer(){
        progress.show();
        DoctorProfile doctorProfile = new DoctorProfile();
        doctorProfile.userType = "Doctor";
        List<String> specializationList = new ArrayList();
        specializationList.add(specialization);
        doctorProfile.speciality = specializationList;
        List<RegistrationInfo> medicalRegistration = new ArrayList<>();
        RegistrationInfo registrationInfo = new RegistrationInfo();
        registrationInfo.registrationNum = mcID;
        registrationInfo.organisation = mcName;
        // yearOfPassing has only been checked as non-empty. Integer.valueOf throws
        // NumberFormatException for text such as "19a9", so this line assumes the field holds a
        // whole number.
        registrationInfo.year = Integer.valueOf(yearOfPassing);
        medicalRegistration.add(registrationInfo);
        doctorProfile.medicalRegistrations = medicalRegistration;
        doctorAppointmentServices.registerUserTyptDoctor(doctorProfile).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, StringResponse>() {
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
                        if(stringResponse.success){
                            AppUtils.setString(OnBoardingDoctorDetailsActivity.this, "user_segregation", "done");
                            Intent intent = new Intent(OnBoardingDoctorDetailsActivity.this, BottomBarActivity.class);
                            // finish() drops this onboarding screen, so Back from
                            // BottomBarActivity does not return to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_user_medicaldetails);
        // The API client is created with the stored token before any listener below can start a
        // request.
        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(this));
        Bundle extras = getIntent().getExtras();
        // The flag is read from the "onBaording_new" extra, spelled exactly as shown. getBoolean
        // gives false when the key is absent, and the field stays false when there are no extras.
        if(extras != null){
            onBoardingRedirection = extras.getBoolean("onBaording_new");
        }

        // The dialog is built before the listeners below, because all of them can show it.
        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        inputMcidET = (EditText) findViewById(R.id.input_mcid_et);
        yearOfPassing_et = (EditText) findViewById(R.id.yearOfPassing_et);
        inputMcnameTv = (TextView) findViewById(R.id.input_mcname_tv);
        inputSpecialityTv = (TextView) findViewById(R.id.input_speciality_tv);
        nextBtn = (Button) findViewById(R.id.nextBtn);

        userDTO = AppPreferences.getUser(this);
        // The name is set only when the stored user has one; otherwise the view keeps its layout
        // text.
        if(userDTO != null && userDTO.fullName != null) {
            nameTextView.setText(userDTO.fullName);
        }

        inputMcnameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker checks connectivity first. When offline it only shows a toast and
                // leaves the earlier selection in place.
                if (AppUtils.isDeviceOnline(OnBoardingDoctorDetailsActivity.this)) {
                    getMedicalCouncilDetails();
                }else {
                    Toast.makeText(OnBoardingDoctorDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        inputSpecialityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDeviceOnline(OnBoardingDoctorDetailsActivity.this)) {
                    getSpecialityDetails();
                }else {
                    Toast.makeText(OnBoardingDoctorDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text fields are read on every tap, so edits made after a failed check are
                // picked up the next time.
                mcID = inputMcidET.getText().toString();
                yearOfPassing = yearOfPassing_et.getText().toString();
                // All four values are required. mcName and specialization are checked only for
                // null because the pickers only ever set them to a list entry.
                if (mcID != null && !mcID.isEmpty() && mcName != null
                        && yearOfPassing != null && !yearOfPassing.isEmpty() && specialization != null) {
                    // Without a stored user, the server call is skipped and onboarding is marked
                    // done locally, with the same navigation as a successful registration.
                    if(userDTO != null) {
                        if(AppUtils.isDeviceOnline(OnBoardingDoctorDetailsActivity.this)) {
                            updateMcDetailsToServer();
                        } else {
                            Toast.makeText(OnBoardingDoctorDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                            AppUtils.setString(OnBoardingDoctorDetailsActivity.this, "user_segregation", "done");
                            Intent intent = new Intent(OnBoardingDoctorDetailsActivity.this, BottomBarActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                    }
                } else {
                    Toast.makeText(OnBoardingDoctorDetailsActivity.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
