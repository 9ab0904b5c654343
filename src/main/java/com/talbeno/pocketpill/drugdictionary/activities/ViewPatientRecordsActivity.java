/*
 * Lists the medical documents attached to one appointment in a two-column grid and lets the user
 * add more. The Appointment comes in as the serializable "_appointmentDTO" extra. Its patientId
 * and id drive the fetch, whose result goes to the adapter and is also kept in patientDocuments,
 * so a tapped position opens ImageSliderFragment over the same list. The upload button opens
 * UploadMultiplePatientsRecordActivity only once read-storage permission is held. Otherwise it
 * asks for the permission, with a rationale dialog first when the platform calls for one, and
 * continues from onRequestPermissionsResult if the permission is granted.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.PatientDocumentAdapter;
import com.talbeno.pocketpill.drugdictionary.fragments.ImageSliderFragment;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.Appointment;
import com.talbeno.pocketpill.drugdictionary.model.MedicalFileRecord;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ViewPatientRecordsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Toolbar mToolbar;
    private PatientDocumentAdapter mAdapter;
    private Appointment mAppointment;
    private ClinicApi doctorAppointmentServices;
    /**
     * Stays null until a fetch returns a non-empty list. It is the same list object the adapter
     * was given.
     */
    private List<MedicalFileRecord> patientDocuments;
    FloatingActionButton uploadRecord;
    TextView noRecordsTv;
    /**
     * Passed by requestForPermission and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_STORAGE = 1001;


    private String TAG = ViewPatientRecordsActivity.class.getSimpleName();

    private ProgressDialog pDialog;
    ProgressDialog progress;
    /**
     * The document fetch, stopped in onDestroy.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_patient_records);
        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences
                .getPocketPillToken
                        (this));
        noRecordsTv = (TextView) findViewById(R.id.noRecordsTv);
        // fetchImages reads patientId and id from this object straight away, so the launch intent
        // must carry "_appointmentDTO".
        mAppointment = (Appointment) getIntent().getSerializableExtra("_appointmentDTO");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        uploadRecord = (FloatingActionButton) findViewById(R.id.upload_record);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle("Records");
        setSupportActionBar(mToolbar);
        // The back arrow is tinted white with SRC_ATOP so it matches the white toolbar title.
        Drawable drawable = getResources().getDrawable(R.drawable
                .abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        uploadRecord.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
        mAdapter = new PatientDocumentAdapter(getApplicationContext());
        // Two spans, so the documents are laid out two to a row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager
                (getApplicationContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        uploadRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(ViewPatientRecordsActivity.this, android
                        .Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager
                        .PERMISSION_GRANTED) {
                    // Permission is not granted
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ViewPatientRecordsActivity.this, android
                            .Manifest
                            .permission.READ_EXTERNAL_STORAGE)) {
                        // Shown only when the platform reports that an explanation should come
                        // before asking again. The dialog's Ok button then makes the request.
                        showPermissionRationaleDialog("Please allow camera permission", Manifest
                                .permission.READ_EXTERNAL_STORAGE);
                    } else {
                        // No explanation needed, we can request the permission.
                        requestForPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                } else {
                    // Permission is already held, so the upload screen opens straight away with
                    // the same appointment.
                    Intent intent = new Intent(ViewPatientRecordsActivity.this,
                            UploadMultiplePatientsRecordActivity.class);
                    intent.putExtra("_appointmentDTO", mAppointment);
                    startActivity(intent);
                }
            }

        });
        // A tap passes the stored list and the tapped position to ImageSliderFragment, which is
        // shown with the tag "slideshow".
        recyclerView.addOnItemTouchListener(new PatientDocumentAdapter.RecyclerItemClickListener
                (getApplicationContext(), recyclerView, new PatientDocumentAdapter
                        .ItemClickCallback() {
            @Override
            public void onClick(View v, int position) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ImageSliderFragment newFragment = ImageSliderFragment.newInstance
                        (patientDocuments, position);
                newFragment.show(ft, "slideshow");
            }

            @Override
            public void onLongClick(View v, int position) {

            }
        }));
        fetchImages();
    }

    /**
     * Ok goes on to the system permission request. Cancel only closes the dialog, so the upload
     * screen is not opened.
     */
    private void showPermissionRationaleDialog(String message, final String
            permission) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestForPermission(permission);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .create().show();
    }

    /**
     * Requests a single permission, so onRequestPermissionsResult can expect a result array of
     * length one.
     */
    private void requestForPermission(String permission) {
        ActivityCompat.requestPermissions(this,
                new String[]{permission},
                REQUEST_READ_STORAGE);
    }

    /**
     * Shows the dialog, then fetches the documents for this patient and appointment. The dialog is
     * dismissed in both callbacks below.
     */
    private void fetchImages() {
        progress.show();
        subscription = doctorAppointmentServices.getPatientDocuments(mAppointment.patientId,
                mAppointment.id).subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<MedicalFileRecord>>>() {
                    @Override
                    public ApiResponse<List<MedicalFileRecord>> call(Throwable throwable) {
                        progress.dismiss();
                        // A Throwable is turned into an ApiResponse built from its message.
                        return new ApiResponse(throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse<List<MedicalFileRecord>>>() {
                    @Override
                    public void call(ApiResponse<List<MedicalFileRecord>> response) {
                        progress.dismiss();
                        // Nothing changes unless success is true. An empty list only shows the "no
                        // records" text and leaves the adapter and patientDocuments as they
                        // were. A non-empty list hides the text, stores the list and fills the
                        // adapter.
                        if (response.success) {
                            if (response.data.isEmpty()) {
                                noRecordsTv.setVisibility(View.VISIBLE);
                            } else {
                                noRecordsTv.setVisibility(View.GONE);
                                patientDocuments = response.data;
                                mAdapter.setItems(response.data);

                            }
                        }
                    }

                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar back arrow behaves like the back key. The call then falls through to the
            // super implementation.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    Intent intent = new Intent(ViewPatientRecordsActivity.this,
                            UploadMultiplePatientsRecordActivity.class);
                    intent.putExtra("_appointmentDTO", mAppointment);
                    startActivity(intent);

                }
                return;
            }

            default:
                // Request codes this activity does not own go to the super implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
