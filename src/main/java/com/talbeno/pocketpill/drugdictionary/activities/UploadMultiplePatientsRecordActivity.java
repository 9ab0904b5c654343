/*
 * Lets the user photograph medical records for an appointment, tag them and pick a record date,
 * then hands the photos to a background upload service. A grid shows imagePathList through
 * ImagePathAdapter. Its "AddItem" cell checks the camera permission and asks for it if needed.
 * launch() then opens the camera, which writes into a new MediaStore entry, and onActivityResult
 * appends that entry's file path to the list. The chosen date lives in selectedDateTime and the
 * date picker changes it. Pressing upload builds a MedicalRecord from the intent's appointment and
 * the check boxes, and uploadImagesToServer passes it with the path list to
 * MultipleImageUploadService before returning to BottomBarActivity.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ImageUpload;
import com.talbeno.pocketpill.drugdictionary.model.MedicalRecord;
import com.talbeno.pocketpill.drugdictionary.model.Appointment;
import com.talbeno.pocketpill.drugdictionary.adapters.ImagePathAdapter;
import com.talbeno.pocketpill.drugdictionary.services.MultipleImageUploadService;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import org.joda.time.DateTime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadMultiplePatientsRecordActivity extends AppCompatActivity {

    GridView gridView;
    ImagePathAdapter adapter;
    /**
     * Paths shown in the grid, in the order they were taken, after the "AddItem" placeholder entry
     * added first in onCreate; it is saved and restored across process death in
     * onSaveInstanceState and onCreate.
     */
    List<String> imagePathList;
    /**
     * Screen size in pixels, read once in onCreate and passed to ImagePathAdapter.
     */
    private Point mSize;
    CheckBox reportsCB;
    CheckBox prescriptionCB;
    CheckBox invoiceCB;
    TextView uploadDate;
    String tagValues;
    private Button uploadBtn;
    private ClinicApi doctorAppointmentServices;
    /**
     * Record date sent with the upload; it starts as midnight today, and the picker changes only
     * year, month and day, so the time part stays at start of day.
     */
    private DateTime selectedDateTime;
    private Appointment mAppointment;
    /**
     * Content URI of the MediaStore row created in launch() that the camera app writes into; read
     * back in onActivityResult.
     */
    private Uri mCapturedImageURI;
    private String path;
    private static final int REQUEST_CAMERA = 0;
    /**
     * Used both as the permission request code and as the camera activity's request code; the two
     * arrive through separate callbacks, onRequestPermissionsResult and onActivityResult, so they
     * do not clash.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private int dimensionInPixel = 50;
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months are zero-based while Joda's are one-based, so picking March
            // arrives as 2 and is stored as 3.
            selectedDateTime = selectedDateTime.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);

            // The first ten characters of Joda's ISO 8601 text are the yyyy-MM-dd date part.
            uploadDate.setText(selectedDateTime.toString().substring(0, 10));
        }

    };


    /**
     * Inserts a MediaStore row titled temp.jpg first and passes its URI as EXTRA_OUTPUT, so the
     * camera writes the full-size photo to a real file whose path can be queried afterwards. Call
     * only once the camera permission is granted.
     */
    private void launch() {
        ContentValues value = new ContentValues();
        value.put(MediaStore.Images.Media.TITLE, "temp.jpg");
        mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

        startActivityForResult(intent, REQUEST_CAMERA_PERMISSION);
    }


    /**
     * Asks the system for one permission; the answer returns to onRequestPermissionsResult under
     * REQUEST_CAMERA_PERMISSION, which only then launches the camera.
     */
    private void requestForPermission(String permission) {
        ActivityCompat.requestPermissions(UploadMultiplePatientsRecordActivity.this, new String[]{permission},
                REQUEST_CAMERA_PERMISSION);
    }

    /**
     * Shows why the permission is needed before asking again; Ok re-requests it, while Cancel just
     * closes the dialog, so the camera stays closed.
     */
    private void showPermissionRationaleDialog(String message, final String permission) {
        new AlertDialog.Builder(UploadMultiplePatientsRecordActivity.this)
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

                    }
                }).create().show();
    }


    /**
     * The URL, the path list and the form params go into the service DTO. The upload runs in
     * MultipleImageUploadService after this activity has finished.
     */
    private void uploadImagesToServer(Map<String, String> params, MedicalRecord medicalRecord) {

        // For example, patientId 7 and appointmentId 42 give the base URL followed by
        // api/1.0/app/patients/7/documanetList/42/records; no slash is added here, so the base URL
        // must end with one.
        String url = AppPreferences.getBaseUrl(this) + "api/1.0/app/patients/" + medicalRecord.patientId + "/documanetList/" + medicalRecord.appointmentId + "/records";

        ImageUpload dto = new ImageUpload();

        dto.uploadURL = url;
        dto.imagePathList = imagePathList;
        dto.params = params;

        Intent imageUploadService = new Intent(this, MultipleImageUploadService.class);
        Bundle bundle = new Bundle();
        // The DTO travels in the intent bundle, so ImageUpload and everything it holds must be
        // Serializable.
        bundle.putSerializable("multipleUploadServiceDataDTO", dto);
        imageUploadService.putExtras(bundle);

        startService(imageUploadService);
        Intent mainIntent = new Intent(this, BottomBarActivity.class);
        // With CLEAR_TOP an existing BottomBarActivity in the task is brought forward and the
        // activities above it are closed; finish() also ends this one.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();

    }

    /**
     * Deletes every file named in imagePathList from disk and shows each result as a true or false
     * toast; the list and grid are left unchanged.
     */
    public void delete(View view) {

        for (int i = 0; i < imagePathList.size(); i++) {
            File file = new File(imagePathList.get(i));
            Toast.makeText(this, "" + file.getAbsoluteFile().delete(), Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Cancelled captures return a result code other than RESULT_OK and add nothing to the
        // list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_PERMISSION:
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // Reads the file path of the entry that was created in launch();
                    // onSaveInstanceState keeps mCapturedImageURI if the process was killed while
                    // the camera was in the foreground.
                    Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
                    // DATA holds the absolute file path of the media entry; the query is expected
                    // to return the single row for mCapturedImageURI, read at position zero.
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    String capturedImageFilePath = cursor.getString(column_index_data);

                    imagePathList.add(capturedImageFilePath);
                    // Hands the updated list back to the adapter so the new photo appears in the
                    // grid after the existing ones.
                    adapter.setItems(imagePathList);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_record_upload);

        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(this));
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle("Add Records");
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectedDateTime = DateTime.now().withTimeAtStartOfDay();
        // Appointment passed by the starting activity; uploadPhoto reads its id and patientId, so
        // the intent must carry it under this key.
        mAppointment = (Appointment) getIntent().getSerializableExtra("_appointmentDTO");
        gridView = (GridView) findViewById(R.id.gridview);
        reportsCB = (CheckBox) findViewById(R.id.reportsCB);
        prescriptionCB = (CheckBox) findViewById(R.id.prescriptionCB);
        invoiceCB = (CheckBox) findViewById(R.id.invoiceCB);
        uploadDate = (TextView) findViewById(R.id.uploadDate);
        uploadBtn = (Button) findViewById(R.id.uploadBtn);
        imagePathList = new ArrayList<>();

        // placeholder cell that opens the camera
        imagePathList.add("AddItem");
        // After the process was killed while the camera was open: the photo it writes and those
        // taken before.
        if (savedInstanceState != null) {
            mCapturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
            // Replaces the fresh list, so the placeholder comes back from the saved copy rather
            // than being added twice.
            imagePathList = savedInstanceState.getStringArrayList("imagePathList");
        }
        Display display = getWindowManager().getDefaultDisplay();
        mSize = new Point();
        display.getSize(mSize);
        adapter = new ImagePathAdapter(this, mSize);
        gridView.setAdapter(adapter);
        adapter.setItems(imagePathList);
        // Shows today's date before any pick; it matches the date part of selectedDateTime.
        uploadDate.setText(new DateTime().toString().substring(0, 10));
        uploadDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joda months run 1 to 12 while DatePickerDialog expects 0 to 11, hence the minus
                // one; onDateSet adds it back.
                new DatePickerDialog(UploadMultiplePatientsRecordActivity.this, dateSetListener, selectedDateTime.getYear(),
                        selectedDateTime.getMonthOfYear() - 1, selectedDateTime.getDayOfMonth()).show();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the placeholder cell responds, and tapping a photo cell does nothing; the
                // permission chain is the same as in requestForCameraPermission.
                if (adapter.getItem(position).equalsIgnoreCase("AddItem")) {
                    if (ContextCompat.checkSelfPermission(UploadMultiplePatientsRecordActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(UploadMultiplePatientsRecordActivity.this, Manifest.permission.CAMERA)) {
                            showPermissionRationaleDialog("Please allow camera permission", Manifest.permission.CAMERA);
                        } else {
                            requestForPermission(Manifest.permission.CAMERA);
                        }
                    } else {
                        launch();
                    }

                }
            }
        });
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadPhoto();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("capturedImageURI", mCapturedImageURI);
        // putStringArrayList takes an ArrayList while the field is typed as List, so a copy is
        // stored.
        outState.putStringArrayList("imagePathList", new ArrayList<>(imagePathList));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                // Exactly one result is expected because one permission was requested; an empty
                // array, as when the request is interrupted, counts as refused and the camera is
                // not opened.
                boolean permission_granted = (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);

                if (permission_granted) {
                    launch();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Same check, rationale and request chain as the grid's placeholder click, for use as a view
     * click handler; with the permission already granted it opens the camera at once.
     */
    public void requestForCameraPermission(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionRationaleDialog("Please allow camera permissions", Manifest.permission.CAMERA);
            } else {
                requestForPermission(Manifest.permission.CAMERA);
            }
        } else {
            launch();
        }
    }


    public void uploadPhoto() {
        // Builds the record and starts the upload when the list has any entry; otherwise it asks
        // the user for a photo.
        if (imagePathList.size() > 0) {

            MedicalRecord medicalRecord = new MedicalRecord();
            // Ids other than appointment and patient are sent as zero, and information as empty
            // text.
            medicalRecord.id = 0L;
            medicalRecord.appointmentId = mAppointment.id;
            medicalRecord.clinicalAssessmentId = 0L;
            medicalRecord.fileId = 0L;
            medicalRecord.patientId = mAppointment.patientId;
            medicalRecord.information = "";
            // Full ISO 8601 text of the chosen date at midnight with its zone offset, unlike the
            // ten-character date shown on screen.
            medicalRecord.recordDate = selectedDateTime.toString();
            StringBuffer tags = new StringBuffer();
            List<String> tagList = new ArrayList<>();
            if (reportsCB.isChecked()) {
                tagList.add("Reports");
            }
            if (prescriptionCB.isChecked()) {
                tagList.add("Prescription");
            }
            if (invoiceCB.isChecked()) {
                tagList.add("Invoice");

            }
            // ArrayList.toString gives bracketed comma-separated text: Reports and Invoice checked
            // give "[Reports, Invoice]", and none checked gives "[]".
            medicalRecord.tag = tagList.toString();
            String medicalRecordJson = new com.google.gson.Gson().toJson(medicalRecord);
            Log.d("patientDocument", medicalRecordJson + "");
            Map<String, String> params = new HashMap<String, String>();
            // The whole record travels as one JSON string under the patientDocument key, reaching
            // the upload service through dto.params.
            params.put("patientDocument", medicalRecordJson);
            uploadImagesToServer(params, medicalRecord);


        } else {
            Toast.makeText(this, "Please select atlease one photo for uploading", Toast.LENGTH_SHORT).show();
        }
    }


}
