/*
 * Collects a doctor's medical council registration number, council name, year of passing and
 * speciality, and saves them to the user's profile through ClinicApi. On tap, an Rx call loads the
 * council or speciality list from the server and a pick dialog stores the choice in mcName or
 * specialization. Next reads the two text fields into mcID and yearOfPassing and calls
 * updateMcDetailsToServer only when all four values are present. On success the screen goes to
 * BottomBarActivity during onboarding; otherwise it posts a refresh event and closes.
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
import com.talbeno.pocketpill.drugdictionary.model.DrugItem;
import com.talbeno.pocketpill.drugdictionary.model.RegistrationInfo;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.MessageResponse;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.model.ProfileSummary;
import com.talbeno.pocketpill.drugdictionary.model.CreatedEntity;
import com.talbeno.pocketpill.drugdictionary.model.MedicalCredentials;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserMedicalDetailsActivity extends AppCompatActivity {


    /**
     * Logged-in user read from preferences in onCreate; supplies the name shown and the
     * baseProfile sent with the update.
     */
    UserInfo userDTO;

    private TextView nameTextView;


    private EditText inputMcidET;
    private EditText yearOfPassing_et;
    private TextView inputMcnameTv;

    private TextView inputSpecialityTv;

    private Button nextBtn;


    /**
     * One indeterminate dialog shared by all three server calls; each call shows it before
     * starting and hides it on success or error.
     */
    ProgressDialog progress;


    private ClinicApi doctorAppointmentServices;
    /**
     * True only when the starting intent carries onBaording_new set to true; getBoolean returns
     * false when the key is absent.
     */
    private boolean onBoardingRedirection;


    /**
     * The four form values: mcName and specialization are set only by the pick dialogs, mcID and
     * yearOfPassing only when Next is pressed.
     */
    String mcID=null;
    String mcName=null;

    String yearOfPassing=null;

    String specialization=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_user_medicaldetails);

        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(this));
        Bundle extras = getIntent().getExtras();


        if (extras != null) {

            onBoardingRedirection = extras.getBoolean("onBaording_new");
        }

        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);

        userDTO = AppPreferences.getUser(this);


        nameTextView = (TextView) findViewById(R.id.nameTextView);
        inputMcidET = (EditText) findViewById(R.id.input_mcid_et);
        yearOfPassing_et= (EditText) findViewById(R.id.yearOfPassing_et);
        inputMcnameTv = (TextView) findViewById(R.id.input_mcname_tv);
        inputSpecialityTv = (TextView) findViewById(R.id.input_speciality_tv);
        nextBtn = (Button) findViewById(R.id.nextBtn);


        nameTextView.setText(userDTO.fullName);


        inputMcnameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMedicalCouncilDetails();

            }
        });

        inputSpecialityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getSpecialityDetails();
            }
        });


        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mcID = inputMcidET.getText().toString();
                yearOfPassing =yearOfPassing_et.getText().toString();

                // Both text fields must be non-empty and both dialogs must have had an item
                // picked; otherwise nothing is sent and a toast asks for all details.
                if ((mcID != null && !mcID.isEmpty() && mcName != null)&&yearOfPassing!=null&&!yearOfPassing.isEmpty()&&specialization!=null) {

                    updateMcDetailsToServer();
                } else {
                    Toast.makeText(UserMedicalDetailsActivity.this,"Please fill all the details",Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    /**
     * Loads the council list and opens the picker. subscribeOn runs the request on the io
     * scheduler; observeOn comes before onErrorReturn, so both the error handler and the
     * subscriber run on the main thread, where hiding the dialog and showing a toast are allowed.
     */
    private void getMedicalCouncilDetails() {

        progress.show();
        doctorAppointmentServices.getMedicalCouncils(0, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<DrugItem>>>() {
                    @Override
                    public ApiResponse<List<DrugItem>> call(Throwable throwable) {
                        progress.hide();
                        Toast.makeText(UserMedicalDetailsActivity.this,"errr",Toast.LENGTH_SHORT).show();
                        // A failure becomes an ApiResponse carrying the message, so the subscriber
                        // below still runs; it opens the dialog only when success is set.
                        return new ApiResponse<List<DrugItem>>(throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse<List<DrugItem>>>() {
                    @Override
                    public void call(ApiResponse<List<DrugItem>> items) {
                        progress.hide();
                        if (items.success) {
                            showMedicalCouncilDialog(items.data);
                        }
                    }
                });

    }
    /**
     * Same flow as getMedicalCouncilDetails for the speciality list, ending in
     * showSpecialitiesDialog.
     */
    private void getSpecialityDetails() {

        progress.show();
        doctorAppointmentServices.getSpecialityDetails(0, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<CreatedEntity>>>() {
                    @Override
                    public ApiResponse<List<CreatedEntity>> call(Throwable throwable) {
                        progress.hide();
                        Toast.makeText(UserMedicalDetailsActivity.this,"errr",Toast.LENGTH_SHORT).show();
                        return new ApiResponse<List<CreatedEntity>>(throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse<List<CreatedEntity>>>() {
                    @Override
                    public void call(ApiResponse<List<CreatedEntity>> items) {
                        progress.hide();
                        if (items.success) {
                            showSpecialitiesDialog(items.data);
                        }
                    }
                });

    }
    /**
     * Lists the council names in server order; a tapped index picks the same position in listing,
     * so tapping the third row stores items.get(2).name. Cancel keeps any earlier choice, and an
     * empty list yields a dialog with only the title and Cancel.
     */
    private void showMedicalCouncilDialog(final List<DrugItem> items) {
        final List<String> listing = new ArrayList<String>();

        for(int i=0;i<items.size();i++){
            listing.add( items.get(i).name);
        }

        CharSequence[] cs = listing.toArray(new CharSequence[listing.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Medical Council");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                inputMcnameTv.setText(listing.get(item));
                mcName= listing.get(item);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    /**
     * Mirrors showMedicalCouncilDialog but stores the chosen name in specialization; only one
     * speciality can be picked, and it is sent as a one-element list.
     */
    private void showSpecialitiesDialog(final List<CreatedEntity> items) {
        final List<String> listing = new ArrayList<String>();

        for(int i=0;i<items.size();i++){
            listing.add( items.get(i).name);
        }

        CharSequence[] cs = listing.toArray(new CharSequence[listing.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select speciality");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                inputSpecialityTv.setText(listing.get(item));
                specialization= listing.get(item);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Wraps the form into a ProfileSummary marked as a doctor, with one registration entry and one
     * speciality, and posts it for the user's baseProfile.
     */
    private void updateMcDetailsToServer() {
        progress.show();

        ProfileSummary profileSummaryDTO=new ProfileSummary();
        profileSummaryDTO.isDoctor=true;
        MedicalCredentials educationalProfile=new MedicalCredentials();
        List<String> specializations=new ArrayList<>();
        specializations.add(specialization);
        educationalProfile.specializations=specializations;
        List<RegistrationInfo> registrationInfos=new ArrayList<>();
        RegistrationInfo registrationInfo=new RegistrationInfo();
        registrationInfo.registrationNum=mcID;
        registrationInfo.organisation=mcName;
        // Needs yearOfPassing to be a decimal integer: "1998" gives 1998, while text such as "98a"
        // throws NumberFormatException here, before any request starts.
        registrationInfo.year=Integer.valueOf(yearOfPassing);
        registrationInfos.add(registrationInfo);
        educationalProfile.medicalRegistrationsDTOList=registrationInfos;
        profileSummaryDTO.educationalProfile=educationalProfile;

        doctorAppointmentServices.registerMcDetails(userDTO.userSettingsDTO.baseProfile,profileSummaryDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, MessageResponse>() {
                    @Override
                    public MessageResponse call(Throwable throwable) {
                        // An error is turned into a new MessageResponse so the subscriber runs; it
                        // acts only when that response's success flag is true.
                        progress.hide();

                        return new MessageResponse();
                    }
                })
                .subscribe(new Action1<MessageResponse>() {
                    @Override
                    public void call(MessageResponse response) {
                        progress.hide();
                        if (response.success) {
                            // During onboarding the next screen is opened; otherwise the
                            // refresh_user_medical_details event is posted for listeners to reload
                            // the details, and this screen closes. When success is false the form
                            // stays open with its values.
                            if (onBoardingRedirection) {
                                Intent mainIntent = new Intent(UserMedicalDetailsActivity.this, BottomBarActivity.class);

                                startActivity(mainIntent);
                                finish();
                            } else {
                                EventBus.send("refresh_user_medical_details");
                                Toast.makeText(UserMedicalDetailsActivity.this, "Thank you for registering with us.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }
                });
    }
}
