/*
 * An activity that finds every patient profile tied to the signed-in user's mobile number. It
 * shows the first profile's name in the toolbar and sends that profile as a PatientRecord on the
 * event bus, where fragments such as the appointment list pick it up. A tap on the toolbar opens a
 * picker of the loaded names, and choosing one retitles the toolbar and sends that profile the
 * same way. The lookup starts only if the device is online during onCreate. A non-cancelable
 * progress dialog covers the screen while it runs.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.DoctorsAppointmentsPagerAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.PatientDetails;
import com.talbeno.pocketpill.drugdictionary.model.PatientRecord;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.services.UserApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.activities.OrmliteBaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BookAppointmentFragment extends OrmliteBaseActivity<OrmliteHelper> {

    private static String TAG = "Home";
    private ViewPager mViewPager;
    private Context mContext;

    public static final String CURRENT_TAB = "current_tab";
    android.support.v4.view.PagerAdapter pagerAdapter;

    TabLayout tabLayout;
    /**
     * Stays null until the first successful lookup. The toolbar picker does nothing while it is
     * null or empty.
     */
    private List<PatientDetails> patientDTOList = null;

    Toolbar toolbar;
    private ProgressDialog progressDialog;
    private UserApi authService;
    /**
     * Read from preferences in onCreate. When null, no lookup is made and the dialog is never
     * shown.
     */
    UserInfo userDTO;
    /**
     * Kept so onDestroy can drop a request that is still running.
     */
    private Subscription patientsSubscription;

    private void getPatientDTOForMobileNumber() {
        if (userDTO != null) {
            progressDialog.show();
            // Profiles are looked up by the stored mobile number, not by a patient id.
            patientsSubscription = authService.getPatientsForMobileNumber(userDTO.mob)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new rx.functions.Func1<Throwable, ApiResponse<List<PatientDetails>>>() {
                        @Override
                        public ApiResponse<List<PatientDetails>> call(Throwable throwable) {
                            // A failure only closes the dialog. patientDTOList stays as it was, so
                            // the toolbar picker stays inert after a first failure.
                            progressDialog.dismiss();
                            if (throwable != null && throwable.getMessage() != null) {
                                return new ApiResponse("" + throwable.getMessage());
                            } else {
                                return new ApiResponse("Unknown error");
                            }
                        }
                    })
                    .subscribe(new Action1<ApiResponse<List<PatientDetails>>>() {
                        @Override
                        public void call(ApiResponse<List<PatientDetails>> patientsResponse) {
                            progressDialog.dismiss();
                            if (patientsResponse.success) {
                                // Stored even when empty. In that case the title stays "My
                                // Doctors" and no event is sent.
                                patientDTOList = patientsResponse.data;
                                if (patientsResponse.data.size() > 0) {
                                    // The first profile is the default selection.
                                    toolbar.setTitle(patientsResponse.data.get(0).name);
                                    PatientRecord patientRecord = new PatientRecord();
                                    patientRecord.patientDTO = patientsResponse.data.get(0);
                                    // Listeners subscribed to the bus at this point receive the
                                    // profile and load its data.
                                    EventBus.send(patientRecord);
                                }

                            }
                        }
                    });

        }
    }

    public BookAppointmentFragment() {
    }

    /**
     * Creates the screen object directly with no extras.
     */
    public static BookAppointmentFragment newInstance() {
        return new BookAppointmentFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_book_appointment);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        // Non-cancelable, so only the reply or error handlers close it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        userDTO = AppPreferences.getUser(this);

        authService = ServiceFactory.createService(UserApi.class, AppPreferences.getPocketPillToken(this));

        mViewPager = (ViewPager) findViewById(R.id.pager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Placeholder title until a profile has loaded.
        toolbar.setTitle("My Doctors");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

        // Uses the framework fragment manager, matching the android.app.Fragment type that
        // AppointmentListFragment extends.
        pagerAdapter = new DoctorsAppointmentsPagerAdapter(mContext, getFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Binds the tabs to the pager after its adapter is set, so tab titles come from that
        // adapter.
        tabLayout.setupWithViewPager(mViewPager);

        // When offline only a toast appears. This screen never retries later on its own.
        if (AppUtils.isDeviceOnline(this)) {
            getPatientDTOForMobileNumber();
        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(patientDTOList!=null && patientDTOList.size()>0) {
                    List<String> patientNames=new ArrayList<>();
                    for(int i=0;i<patientDTOList.size();i++){
                        patientNames.add(patientDTOList.get(i).name);
                    }
                    // Names are built in list order, so the picker's which index points straight
                    // back into patientDTOList.
                    String names[]=patientNames.toArray(new String[patientNames.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(BookAppointmentFragment.this);
                    builder.setTitle("Select Profile");
                    builder.setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(patientDTOList!=null) {
                                // Picking a profile repeats the start-up step for that entry:
                                // retitle, then send it on the bus.
                                toolbar.setTitle(patientDTOList.get(which).name);
                                PatientRecord patientRecord=new PatientRecord();
                                patientRecord.patientDTO=patientDTOList.get(which);
                                EventBus.send(patientRecord);
                            }
                        }
                    }).create().show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running is dropped with its dialog; the next onCreate asks again.
        if (patientsSubscription != null)
            patientsSubscription.unsubscribe();
        // Closes a dialog still showing so it does not outlive the activity window.
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
