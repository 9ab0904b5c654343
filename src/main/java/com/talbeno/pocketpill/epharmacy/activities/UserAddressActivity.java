/*
 * Collects a delivery address for a prescription order and then places the order in two network
 * steps. The address comes either from a saved list, fetched for the stored node user and shown in
 * a ListView, or from three form fields, and takeFromList records which source submit() reads.
 * submit() copies the address into the shared addressDTO and uNameString, then checks the stored
 * login flag. A logged-out user gets a bottom sheet, and a later "SucessNplaceOrder" bus event
 * runs submit() again. A logged-in user starts UploadImagesTask, which posts the images as
 * multipart with progress; on HTTP 200 its parsed order goes to UploadOrder, which attaches
 * delivery details, posts the order and opens the acknowledgment screen.
 */
package com.talbeno.pocketpill.epharmacy.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.google.gson.Gson;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.model.UserProfile;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.services.PharmacyService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ProgressMultipartEntity;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.epharmacy.adapters.AddressListAdapter;
import com.talbeno.pocketpill.epharmacy.model.Address;
import com.talbeno.pocketpill.epharmacy.model.DeliveryDetails;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionOrder;
import com.talbeno.pocketpill.epharmacy.model.UserAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserAddressActivity extends AppCompatActivity {
    CardView userAddressCard;
    CardView selectionHeaderCard;
    AnimateHorizontalProgressBar animateHorizontalProgressBar;
    TextView confirmationTv, prescriptionTV, selcionHeaderTV;
    ListView listView;
    private EditText uNameET, line1Et, cityET;

    Button submitButton;
    /**
     * uNameString carries the delivery name from either submit path to UploadOrder, which reads it
     * instead of addressDTO.name.
     */
    private String uNameString, cityName, line1String;

    private Toolbar mToolbar;
    private List<String> imagePathList;
    /**
     * One instance shared by every submit and read by UploadOrder. The saved-list path overwrites
     * city, line1, pinCode and country but not name, so name keeps whatever an earlier form submit
     * set.
     */
    Address addressDTO = new Address();

    /**
     * True makes submit() read the adapter's selected saved address, false makes it read the three
     * edit texts. It is flipped by the header card toggle and by the result of getAddressList.
     */
    private boolean takeFromList = false;
    AddressListAdapter mAdapter;
    ProgressDialog progressDialogDefinite;
    /**
     * Written by the upload task's background thread and read in onPostExecute. Each upload resets
     * it to 0, and it stays 0 until that upload's response arrives.
     */
    int statusCode;
    ImageView selectionHeaderImageview;
    private PharmacyService ePharmacyServices;
    BottomSheetDialog bottomDialog;
    private CleverTapAPI cleverTap;
    ProgressDialog progressDialog;
    private Subscription busSubscription;

    /**
     * Reads the boolean stored under "user_login_status". When it is true, a new UploadImagesTask
     * is created on each call, because an AsyncTask instance can run only once. When it is false,
     * the sign-in sheet is shown and nothing is uploaded.
     */
    private void checkForLoginAndExecute() {
        boolean isLogin = SharedPrefs.getBoolean(getApplicationContext(), "user_login_status");
        if (isLogin) {
            // The list is wrapped in an array because the task's varargs parameter has a generic
            // element type.
            new UploadImagesTask().execute(new List[]{imagePathList});
        } else {
            createBottomSheet();
        }
    }

    /**
     * Shows the mobile verification sheet. Its button only logs an analytics event, opens
     * UserTypeSelectionActivity with sellerList=true and closes the sheet. The order resumes only
     * when the event bus later delivers the success event.
     */
    private void createBottomSheet() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.e_pharmacy_mobile_no_dialogue, null);
        bottomDialog = new BottomSheetDialog(this);
        bottomDialog.setContentView(view);
        bottomDialog.show();
        Button verifButton = view.findViewById(R.id.verif_button);
        verifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("oVerifyMobile"," verify button clicked");
                if (cleverTap != null)
                    cleverTap.event.push("oVerifyMobile",hashMap);
                Intent intent = new Intent(UserAddressActivity.this, UserTypeSelectionActivity.class);
                intent.putExtra("sellerList", true);
                startActivity(intent);
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Loads saved addresses only when a connection is reported and both the service and a node
     * user exist. Otherwise the screen stays in form mode from onCreate.
     */
    private void getAddressList() {

        if (AppUtils.hasConnection(this)) {
            UserProfile userProfile = AppPreferences.getNodeUserDTO(this);
            // A guest has no node user yet, so there are no saved addresses to fetch.
            if (ePharmacyServices != null && userProfile != null) {
                ePharmacyServices.getAddressList(userProfile.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(new Func1<Throwable, ApiResponse<List<UserAddress>>>() {
                            @Override
                            public ApiResponse<List<UserAddress>> call(Throwable throwable) {
                                // An error forces manual entry mode but leaves the views as they
                                // are.
                                takeFromList = false;
                                if (throwable != null && throwable.getMessage() != null) {
                                    return new ApiResponse<>(throwable.getMessage());
                                } else {
                                    return new ApiResponse<>("Unknown error");
                                }
                            }
                        })
                        .subscribe(new Action1<ApiResponse<List<UserAddress>>>() {
                            @Override
                            public void call(ApiResponse<List<UserAddress>> addressListResponse) {
                                // Only a successful response with non-null data changes the UI. A
                                // failed response leaves every view and flag unchanged.
                                if (addressListResponse.success && addressListResponse.data != null) {
                                    // Empty list: the header card is disabled so the user cannot
                                    // switch to an empty list, and the form is brought back if the
                                    // list was showing.
                                    if (addressListResponse.data.size() == 0) {
                                        selectionHeaderCard.setEnabled(false);
                                        selcionHeaderTV.setText("EnterAddress");
                                        takeFromList = false;
                                        if (listView.isShown()) {
                                            listView.setVisibility(View.GONE);
                                            userAddressCard.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        selectionHeaderCard.setEnabled(true);
                                        selectionHeaderImageview.setImageResource(R.drawable.ic_add_black_18dp);
                                        selcionHeaderTV.setText("Add new Address");
                                        takeFromList = true;

                                        if (userAddressCard.isShown()) {
                                            listView.setVisibility(View.VISIBLE);
                                            userAddressCard.setVisibility(View.GONE);
                                        }

                                        mAdapter.setAddressDTOList(addressListResponse.data);
                                    }
                                }
                            }
                        });

            }
        }
    }

    private void initializeActionbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Place Order");
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just been called, so getSupportActionBar returns the toolbar's
        // action bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeEventBus() {
        // Places the order again once the bus reports a successful verification
        busSubscription = EventBus.toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Case-insensitive match. Every other bus event is ignored, and so is
                        // this one in a screen that is already finishing (placed or left).
                        if (o.toString().equalsIgnoreCase("SucessNplaceOrder") && !isFinishing()) {
                            submit();
                        }
                    }
                });
    }

    /**
     * Both paths need a reported connection and end in checkForLoginAndExecute. The saved-list
     * path needs a selected item. The form path needs all three fields to be non-blank.
     */
    private void submit() {
        if (AppUtils.hasConnection(UserAddressActivity.this)) {
            if (takeFromList) {
                // A null result means no saved address is selected, so nothing is submitted and a
                // toast is shown.
                UserAddress selectedAddress = mAdapter.getSelectedItem();
                if (selectedAddress != null) {
                    addressDTO.city = selectedAddress.address.city;
                    // pinCode and country are always sent as empty strings on both paths.
                    addressDTO.pinCode = "";
                    addressDTO.line1 = selectedAddress.address.line1;
                    addressDTO.country = "";
                    // The saved address's name goes only into uNameString and is never copied to
                    // addressDTO.name.
                    uNameString = selectedAddress.address.name;
                    checkForLoginAndExecute();
                } else {
                    Toast.makeText(UserAddressActivity.this, "Select Addrress", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Stops at the first blank field, so at most one field shows an error per attempt.
                if (validateEts()) {
                    HashMap<String,Object> hashMap = new HashMap<>();
                    // The analytics event is pushed only when CleverTap was obtained in onCreate.
                    hashMap.put("oAddressEntered",line1Et.getText().toString());
                    if (cleverTap != null)
                        cleverTap.event.push("oAddressEntered",hashMap);
                    uNameString = uNameET.getText().toString();
                    line1String = line1Et.getText().toString();
                    cityName = cityET.getText().toString();
                    addressDTO.name = uNameString;
                    addressDTO.city = cityName;
                    addressDTO.line1 = line1String;
                    addressDTO.pinCode = "";
                    addressDTO.country = "";
                    UserAddress userAddress = new UserAddress();
                    UserProfile nodeUser = AppPreferences.getNodeUserDTO(UserAddressActivity.this);
                    userAddress.address = addressDTO;
                    // The address upload runs asynchronously and its result does not gate the
                    // order. Image upload starts right away. Without a node user (a guest before
                    // sign-in) it is not saved; the order still carries it.
                    if (nodeUser != null) {
                        userAddress.userId = nodeUser.id;
                        uploadNewAddress(userAddress);
                    }
                    checkForLoginAndExecute();
                }
            }
        } else {
            Toast.makeText(UserAddressActivity.this, "No Initernet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves a new address without affecting the order. It uses ePharmacyServices, created in
     * onCreate without the token argument. Errors become a no-argument ApiResponse, and each
     * outcome only writes a log line.
     */
    private void uploadNewAddress(UserAddress userAddress) {
        ePharmacyServices.uploadAddress(userAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse>() {
                    @Override
                    public ApiResponse call(Throwable throwable) {
                        Log.e("upload address", "error");
                        return new ApiResponse<>();
                    }
                })
                .subscribe(new Action1<ApiResponse>() {
                    @Override
                    public void call(ApiResponse apiResponse) {
                        if (apiResponse.success) {
                            Log.e("upload address", "true");
                        }
                    }
                });
    }

    /**
     * Uploads the prescription images as one multipart POST to the order endpoint, reporting
     * progress to the determinate dialog. On HTTP 200 it hands the parsed order to UploadOrder; on
     * any other outcome nothing is ordered.
     */
    private class UploadImagesTask extends AsyncTask<List<String>, Integer, String> {
        InputStream is = null;
        /**
         * Built from the stored base URL when the task object is constructed.
         */
        String asyncURL = AppPreferences.getBaseUrl(UserAddressActivity.this) + "api/1.0/ePharmacy/order/CCA8d1487149713062";
        String resultString = "";
        /**
         * Set once every part has been added and before the request runs, so progress callbacks
         * during the send divide by the full body length.
         */
        private long totalSize;

        @Override
        protected String doInBackground(List<String>... params) {
            List<String> imagePaths = params[0];
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        // Bytes sent as a percentage of totalSize, truncated to an int. For
                        // example, 250000 of 1000000 bytes gives 25.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });
                for (int i = 0; i < imagePaths.size(); i++) {
                    // Null entries and entries equal to "AddItem" in any letter case are skipped.
                    // Part names keep the 1-based list index, so [a, AddItem, b] yields imageFile1
                    // and imageFile3.
                    if (imagePaths.get(i) != null && !imagePaths.get(i).equalsIgnoreCase("AddItem")) {
                        entity.addPart("imageFile" + (i + 1), new FileBody(new File(imagePaths.get(i))));
                    }
                }
                totalSize = entity.getContentLength();
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(asyncURL);
                // The stored token travels in the X-Auth-Token header.
                httppost.setHeader("X-Auth-Token", AppPreferences.getPocketPillToken(UserAddressActivity.this));
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                // Written on the background thread. onPostExecute reads it on the main thread
                // after this method returns.
                statusCode = response.getStatusLine().getStatusCode();
                Log.e("response", response.getStatusLine().getReasonPhrase());
                if (statusCode == 200) {
                    is = r_entity.getContent();
                    // The body is decoded as ISO-8859-1 with an 8-character buffer. Each line gets
                    // a trailing newline, so the returned text ends with "\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    resultString = sb.toString();
                } else {
                    Log.e("image upload response ", "failed");
                    progressDialog.dismiss();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("json String", "" + resultString);
            // Returns the body on HTTP 200, and "" on any other status or when an exception is
            // thrown.
            return resultString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs before the status check, so the upload dialog closes on success and on failure
            // alike.
            progressDialogDefinite.dismiss();
            if (statusCode == 200) {
                Gson gson = new Gson();
                // Parsed through the raw class, so the type of data depends on how
                // the epharmacy ApiResponse declares it.
                com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder> apiResponse = gson.fromJson(s, com.talbeno.pocketpill.epharmacy.model.ApiResponse.class);
                // Runs only after a 200 response. The parsed data becomes the order that
                // UploadOrder completes.
                UploadOrder(apiResponse.data);
            }
        }

        @Override
        protected void onPreExecute() {
            // Cleared before the dialog shows, so a status from an earlier run cannot trigger an
            // order here.
            statusCode = 0;
            progressDialogDefinite.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the 0–100 percentage from transferred(), matching setMax(100) in
            // onCreate.
            progressDialogDefinite.setProgress(values[0]);
        }
    }

    /**
     * Completes the order returned by the image upload. It attaches addressDTO, the stored user's
     * mobile number and uNameString as delivery details and sets the patient id from the stored
     * user. It then posts the order with a token-bearing service. The spinner shown here is
     * dismissed on both the error and success paths.
     */
    public void UploadOrder(PrescriptionOrder prescriptionOrder) {
        progressDialog.show();
        UserInfo userInfo = AppPreferences.getUser(UserAddressActivity.this);
        DeliveryDetails deliveryDetails = new DeliveryDetails();
        deliveryDetails.addressDTO = addressDTO;
        deliveryDetails.mobilenumber = userInfo.mob;
        prescriptionOrder.patientUserId = userInfo.userId;
        deliveryDetails.name = uNameString;
        prescriptionOrder.deliveryDetails = deliveryDetails;
        PharmacyService pharmacyService = ServiceFactory.createService(PharmacyService.class, AppPreferences.getPocketPillToken(UserAddressActivity.this));
        if (pharmacyService != null) {
            pharmacyService.uploadRecords(prescriptionOrder)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder>>() {
                        @Override
                        public com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder> call(Throwable throwable) {
                            // The error branch dismisses the spinner and returns a failed
                            // response. That response also reaches the subscriber below, which
                            // dismisses again and does not navigate.
                            progressDialog.dismiss();
                            if (throwable != null && throwable.getMessage() != null) {
                                Log.d("uploadPut request", throwable.getMessage());
                                return new com.talbeno.pocketpill.epharmacy.model.ApiResponse<>(throwable.getMessage());
                            } else {
                                return new com.talbeno.pocketpill.epharmacy.model.ApiResponse<>("Unknown error");
                            }
                        }
                    })
                    .subscribe(new Action1<com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder>>() {
                        @Override
                        public void call(com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder> prescriptionOrderApiResponse) {
                            progressDialog.dismiss();

                            // Navigation needs a non-null response with non-null data and success
                            // set. Any other result leaves the user on this screen.
                            if (prescriptionOrderApiResponse != null && prescriptionOrderApiResponse.data != null && prescriptionOrderApiResponse.success) {
                                Intent intent = new Intent(UserAddressActivity.this, EpharmacyAcknowledgmentActivity.class);
                                // CLEAR_TOP removes activities above an existing acknowledgment
                                // instance in the task. finish() then removes this screen, so back
                                // does not return to the address form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtra("orderId", prescriptionOrderApiResponse.data.orderId);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address);
        initializeActionbar();
        Intent intent = getIntent();
        // Inputs arrive in a bundle under "args". The empty list stays in place only when that
        // bundle is absent; if the bundle lacks the key, getStringArrayList returns null.
        Bundle args = intent.getBundleExtra("args");
        imagePathList = new ArrayList<>();
        if (args != null) {
            imagePathList = args.getStringArrayList("imagePathList");
            cityName = args.getString("cityName");
        }
        ePharmacyServices = ServiceFactory.createService(PharmacyService.class);
        animateHorizontalProgressBar = findViewById(R.id.animate_progress_bar);
        // Max 1000 and progress 600 fill the bar to 60 percent.
        animateHorizontalProgressBar.setMax(1000);
        animateHorizontalProgressBar.setProgress(600);
        // Indeterminate, non-cancelable spinner shown while UploadOrder posts the order.
        progressDialog = new ProgressDialog(UserAddressActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("We are placing your Order\nPlease Wait.....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Determinate 0–100 dialog driven by UploadImagesTask's progress updates.
        progressDialogDefinite = new ProgressDialog(UserAddressActivity.this);
        progressDialogDefinite.setMessage("Uploading Prescriptions...");
        progressDialogDefinite.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialogDefinite.setCancelable(false);
        progressDialogDefinite.setIndeterminate(false);
        progressDialogDefinite.setMax(100);
        prescriptionTV = findViewById(R.id.prescriptionTV);
        confirmationTv = findViewById(R.id.confirmationTv);
        uNameET = findViewById(R.id.deliveryNameEt);
        line1Et = findViewById(R.id.line1Et);
        cityET = findViewById(R.id.cityEt);
        submitButton = findViewById(R.id.SubmitOrderButton);
        listView = findViewById(R.id.addressListview);
        userAddressCard = findViewById(R.id.userAddressCard);
        selectionHeaderCard = findViewById(R.id.selectionHeaderCard);
        selectionHeaderImageview = findViewById(R.id.selectionHeaderImage);
        selcionHeaderTV = findViewById(R.id.selectionHeaderTV);
        // takeFromList is still false from its initializer here, so the form always shows first.
        // getAddressList may switch to the list later.
        if (!takeFromList) {
            userAddressCard.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            selectionHeaderImageview.setImageResource(R.drawable.ic_format_list_bulleted_black_18dp);
            selcionHeaderTV.setText("Saved Address");

        }

        // Swaps the form and the list and flips takeFromList to match. While getAddressList has
        // disabled the card after an empty result, taps do not reach this listener.
        selectionHeaderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userAddressCard.isShown()) {
                    userAddressCard.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    selectionHeaderImageview.setImageResource(R.drawable.ic_add_black_18dp);
                    selcionHeaderTV.setText("Add new Address");
                    takeFromList = true;
                } else {
                    userAddressCard.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    takeFromList = false;
                    selectionHeaderImageview.setImageResource(R.drawable.ic_format_list_bulleted_black_18dp);
                    selcionHeaderTV.setText("Saved Address");
                }
            }
        });

        initializeEventBus();
        // The city comes from the launch arguments and cannot be edited. validateEts still checks
        // it, so a missing cityName blocks a manual-address submit.
        cityET.setText(cityName);
        cityET.setClickable(false);
        cityET.setFocusable(false);
        cityET.setLongClickable(false);

        mAdapter = new AddressListAdapter(this);
        listView.setAdapter(mAdapter);
        getAddressList();
        try {
            // If either CleverTap exception is thrown, cleverTap stays null, and every analytics
            // push site checks for that.
            cleverTap = CleverTapAPI.getInstance(getApplicationContext());

        } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied ignored) {

        }

        View headerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.saved_address_header, null, false);

        listView.addHeaderView(headerView);

        // The submit button and the confirmation text both trigger the same submit().
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        confirmationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        prescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops bus events from calling submit() on a destroyed screen.
        busSubscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Returns true when the given field is blank after trimming, and sets an error on it. Name and
     * line1 also take focus; city does not, because onCreate made it non-focusable. Any other view
     * id returns false.
     */
    public boolean checkForNoInput(EditText editText) {
        boolean result = false;
        switch (editText.getId()) {
            case R.id.deliveryNameEt:
                if (uNameET.getText().toString().trim().length() == 0) {
                    result = true;
                    uNameET.setError("Enter Valid Name");
                    uNameET.requestFocus();
                }
                break;
            case R.id.line1Et:
                if (line1Et.getText().toString().trim().length() == 0) {
                    result = true;
                    line1Et.setError("Enter valid Address");
                    line1Et.requestFocus();
                }
                break;
            case R.id.cityEt:
                if (cityET.getText().toString().trim().length() == 0) {
                    result = true;
                    cityET.setError("Enter valid cityName");
                }
                break;
        }
        return result;
    }

    /**
     * Checks name, line1 and city in that order and stops at the first blank one. For example,
     * with a name filled and line1 set to "  ", only line1 gets an error, city is not checked, and
     * the method returns false.
     */
    public boolean validateEts() {
        boolean isAllvalidated = true;
        if (checkForNoInput(uNameET)) {
            isAllvalidated = false;
        } else if (checkForNoInput(line1Et)) {
            isAllvalidated = false;
        } else if (checkForNoInput(cityET)) {
            isAllvalidated = false;
        }

        return isAllvalidated;
    }
}
