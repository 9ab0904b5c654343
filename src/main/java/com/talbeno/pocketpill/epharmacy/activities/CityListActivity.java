/*
 * Lets the user pick a city from a list fetched from the server, then choose a prescription photo
 * from the camera or the gallery, and hands that photo's file path and the city to
 * PrescriptionUpload before finishing. onCreate wires the list and loads the cities. A row tap
 * saves the city name in app preferences and opens a bottom sheet whose two buttons call getImage
 * with a mode. getImage requests camera and storage permissions when they are missing; either it
 * or onRequestPermissionsResult then calls openCameraOrGallery, and onActivityResult turns the
 * returned image into a path. The photo URI, city and mode live in fields and in the saved
 * instance state, because results can arrive in a recreated screen.
 */
package com.talbeno.pocketpill.epharmacy.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.services.PharmacyService;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.epharmacy.adapters.CityListAdapter;
import com.talbeno.pocketpill.epharmacy.model.CityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CityListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used for the permission request. The camera launch passes the same value as the literal 101,
     * but its result comes back through onActivityResult rather than onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 101;
    private static final int SELECT_FILE = 102;
    Toolbar toolbar;
    PharmacyService ePharmacyServices;
    private ListView listView;
    private CityListAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sent whole to PrescriptionUpload as a Serializable extra. Each successful pick appends the
     * entry "AddItem" and then the image path.
     */
    private List<String> imagePathList = new ArrayList<>();
    BottomSheetDialog bottomDialog;
    String cityName;
    private com.clevertap.android.sdk.CleverTapAPI cleverTap;
    private Uri mCapturedImageURI;
    private String uploadOption;
    /**
     * Stays true until a permission prompt has been shown with a rationale. After that, a refusal
     * shows a settings hint instead of prompting again. It is not kept in the saved state.
     */
    boolean firstTimePermission = true;

    /**
     * Returns true when the permission is already held, or when the device is below API 23, where
     * permissions are granted at install. Otherwise it appends the permission to the list to
     * request and returns false.
     */
    private boolean addPermission(List<String> permissionsList, String permission){
        if(Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
            permissionsList.add(permission);
            return false;
        }
        return true;
    }

    private void createBottomSheet() {
        final View sheetView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.e_pharmacy_dialogue_layout, null);
        bottomDialog = new BottomSheetDialog(this);
        bottomDialog.setContentView(sheetView);
        bottomDialog.show();
        // Read back from preferences, where the row click has just written it, so the sheet and
        // the upload screen both show the tapped city.
        cityName = AppUtils.getString(this, "cityName");
        LinearLayout cameraLayout = (LinearLayout) sheetView.findViewById(R.id.camera_linear);
        LinearLayout galleryLayout = (LinearLayout) sheetView.findViewById(R.id.gallery_linear);
        TextView cityTV = (TextView) sheetView.findViewById(R.id.currentCityTV);
        cityTV.setText(cityName);
        cameraLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("RxUpload", "Camera upload button clicked");
                // cleverTap stays null if its creation in onCreate threw, and then nothing is
                // reported.
                if (cleverTap != null)
                    cleverTap.event.push("RxUpload", properties);
                getImage("camera");
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("RxUpload", "Photos upload button clicked");
                if (cleverTap != null)
                    cleverTap.event.push("RxUpload", properties);
                getImage("Gallery");
            }
        });

    }

    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_FILE);
    }

    private void getCityList() {
        // The spinner is shown before the connection check. The offline branch, the error handler
        // and the result handler each turn it off.
        swipeRefreshLayout.setRefreshing(true);
        if (AppUtils.hasConnection(this)) {
            if (ePharmacyServices != null) {
                ePharmacyServices.getCityList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
						.onErrorReturn(new Func1<Throwable, ApiResponse<List<CityInfo>>>() {
					@Override
					public ApiResponse<List<CityInfo>> call(Throwable throwable) {
                                swipeRefreshLayout.setRefreshing(false);
                                if (throwable != null && throwable.getMessage() != null) {
                                    return new ApiResponse<>(throwable.getMessage());
                                } else
                                    return new ApiResponse<>("Unknown error");
                            }
                        })
                        .subscribe(new Action1<ApiResponse<List<CityInfo>>>() {
                            @Override
                            public void call(ApiResponse<List<CityInfo>> listApiResponse) {
                                swipeRefreshLayout.setRefreshing(false);
                                // Only a successful response that carries data replaces the
                                // adapter's list; a failure leaves the rows already shown.
                                if (listApiResponse.success && listApiResponse.data != null) {
                                    mAdapter.setList(listApiResponse.data);
                                }
                            }
                        });
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, "No internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both CAMERA and READ_EXTERNAL_STORAGE are required for either mode, and when both are held
     * the camera or gallery opens at once.
     */
    private void getImage(String uploadMode) {
        List<String> stringPermissionsList = new ArrayList<>();
        List<String> permissionsPopupList = new ArrayList<>();

        // The mode is stored before any prompt, so onRequestPermissionsResult can reuse it later.
        uploadOption = uploadMode;

        if ( !addPermission(permissionsPopupList, Manifest.permission.CAMERA))
        {
            stringPermissionsList.add("camera");
        }

        if (!addPermission(permissionsPopupList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            stringPermissionsList.add("readStorage");
        }

        // Example: camera granted and storage missing gives stringPermissionsList ["readStorage"],
        // and permissionsPopupList then holds only READ_EXTERNAL_STORAGE, so only that permission
        // is requested.
        if(stringPermissionsList.size() > 0)
        {
            String new_message = "You need to grant access to " + stringPermissionsList.get(0);
            for (int i = 1; i < stringPermissionsList.size(); i++)
                new_message = new_message + ", " + stringPermissionsList.get(i);

            if (Build.VERSION.SDK_INT >= 23) {
                // Rationale is true only after a prior denial without "don't ask again" (and never
                // for a granted permission); when either is true the dialog is shown again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    firstTimePermission = false;
                    requestPermissions(permissionsPopupList.toArray(new String[permissionsPopupList.size()]), REQUEST_CAMERA_PERMISSION);
                } else {
                    // Trace: on the first tap no rationale is due and firstTimePermission is still
                    // true, so the request below runs. After a plain denial, the rationale branch
                    // requests and clears the flag. Once the user picks "don't ask again", neither
                    // rationale is true and the flag is false, so only this toast appears.
                    if (!firstTimePermission) {
                        Toast.makeText(CityListActivity.this,"Please Allow Permission from Settings menu" , Toast.LENGTH_SHORT).show();
                    }
                }
                // This runs only while no rationale has been shown. Once the rationale branch
                // clears the flag, the request is not sent a second time.
                if (firstTimePermission) {
                    requestPermissions(permissionsPopupList.toArray(new String[permissionsPopupList.size()]), REQUEST_CAMERA_PERMISSION);
                }
            }
        }
        else
        {
            openCameraOrGallery(uploadMode);
        }

    }


    /**
     * Resolves a content URI to the file path stored in the media store's data column; null when
     * the URI's provider has no such column.
     */
    private String getPath(Context context, Uri contentUri)
    {
        String result;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        Log.i("columnIndex", "columnIndex: " + columnIndex);
        result = columnIndex < 0 ? null : cursor.getString(columnIndex);
        Log.i("picturePath", "picturePath: " + result);
        cursor.close();

        return result;
    }

    /**
     * Inserts a media-store entry titled temp.jpg to get a content URI, and asks the camera app to
     * write the photo there. The URI is kept in a field and in the saved state because
     * onActivityResult needs it to find the file.
     */
    private void launchCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
        mCapturedImageURI  = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        // 101 is the code that the camera case of onActivityResult matches.
        startActivityForResult(cameraIntent, 101);
    }

    private void openCameraOrGallery(String selectedMode) {

        // Compared case-insensitively against the two strings the bottom sheet passes; any other
        // mode starts nothing.
        if (selectedMode.equalsIgnoreCase("camera")) {
            launchCamera();
        } else if (selectedMode.equalsIgnoreCase("Gallery")) {
            galleryIntent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {

                    // Looks up the file path behind the media-store entry that launchCamera
                    // created.
                    String[] projection = { MediaStore.Images.Media.DATA };
                    @SuppressWarnings("deprecation")
                    Cursor cursor = managedQuery(mCapturedImageURI, projection, null,
                            null, null);
                    int column_index_data = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String capturedImageFilePath = cursor.getString(column_index_data);
                    imagePathList.add("AddItem");
                    imagePathList.add(capturedImageFilePath);
                    Intent photoUpload = new Intent(this, PrescriptionUpload.class);
                    photoUpload.putExtra("imagePathList", (Serializable) imagePathList);
                    photoUpload.putExtra("cityName", cityName);
                    startActivity(photoUpload);
                    // The gallery branch below never dismisses the sheet before finishing. A screen
                    // recreated while the camera was open has no sheet.
                    if (bottomDialog != null)
                        bottomDialog.dismiss();

                    // Finishing removes the city list from the back stack, so pressing back on the
                    // upload screen does not return here.
                    finish();
                }
                break;
            case SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        String selectedImagePath = getPath(this,data.getData());
                        // A provider without a data column yields null, and the screen then stays
                        // open with nothing added.
                        if (selectedImagePath == null)
                            break;
                        imagePathList.add("AddItem");
                        imagePathList.add(selectedImagePath);
                        Intent photoUpload = new Intent(this, PrescriptionUpload.class);
                        photoUpload.putExtra("imagePathList", (Serializable) imagePathList);
                        photoUpload.putExtra("cityName", cityName);
                        startActivity(photoUpload);
                        finish();
                    }
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // Restores what onSaveInstanceState wrote, so a camera or permission result delivered to a
        // recreated screen still has the photo URI, the city and the mode.
        if (savedInstanceState != null) {
            mCapturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
            cityName = savedInstanceState.getString("cityName");
            uploadOption = savedInstanceState.getString("uploadOption");
        }
        listView = (ListView) findViewById(R.id.cityListLV);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_cityList);
        swipeRefreshLayout.setOnRefreshListener(this);
        ePharmacyServices = ServiceFactory.createService(PharmacyService.class);
        // The adapter is created before getCityList, whose response is handed to it.
        mAdapter= new CityListAdapter(this);
        getCityList();
        try {
            cleverTap = com.clevertap.android.sdk.CleverTapAPI.getInstance(this);
        } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied exception) {
            // analytics stays unavailable
        }

        listView.setAdapter(mAdapter);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle("Select Your City");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A row tap stores the city under "cityName", the key that createBottomSheet reads back.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                CityInfo listItem = mAdapter.getItem(position);
                AppUtils.setString(CityListActivity.this, "cityName", listItem.cityname);
                createBottomSheet();
            }
        });
    }

    @Override
    public void onRefresh() {
        getCityList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app and the permission prompt can outlive this screen; their results need the
        // photo's URI, the city and the chosen mode.
        outState.putParcelable("capturedImageURI", mCapturedImageURI);
        outState.putString("cityName", cityName);
        outState.putString("uploadOption", uploadOption);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Both permissions start as granted, so one left out of this request because it
                // was already held still counts as granted; only the returned results override
                // them. Example: only storage is requested and it is granted, so both entries read
                // granted and the saved uploadOption opens.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // uploadOption was set by getImage or restored from the saved state.
                    openCameraOrGallery(uploadOption);
                } else {
                    Toast.makeText(CityListActivity.this,"Allow Required Permission " , Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
