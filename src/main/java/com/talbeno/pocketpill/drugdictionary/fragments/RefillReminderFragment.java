/*
 * A form for setting a refill reminder for one drug brand. The user enters a quantity and a number
 * of days, chooses a one-time or repeating reminder, and the form is sent to the drug service. The
 * brand's local id comes from the fragment arguments and is looked up in the local Brands table
 * for the server key that names it in the upload. Signed-in users see the form panel, others see a
 * panel leading to sign-in. That choice is made again whenever a "refresh_refill_fragment" message
 * arrives on the event bus while the view exists.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugReminder;
import com.talbeno.pocketpill.drugdictionary.services.DrugApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;

import java.sql.SQLException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RefillReminderFragment extends OrmliteBaseFragment<OrmliteHelper> {

    private ProgressDialog progressDialog;
    private DrugApi drugRatingService;
    private RelativeLayout showRelativeLayout,hideRelativeLayout;
    private OrmLiteRepository<Brands> mBrandsRepository;
    private Button doneBtn;
    /**
     * Set once in onCreateView from the looked-up brand and copied into every upload from this
     * view.
     */
    private String brandServerKey;
    private EditText quantityEt,reminderEt;
    private Brands selectedBrand;
    private RadioButton remindOnce,repeatReminder;
    private RadioGroup recurrenceRG;

    /**
     * Argument key under which newInstance stores the mode.
     */
    public static String MODE="mode";
    private LinearLayout nativeAdContainer;
    private Subscription eventBusSubscription;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_refill_fragment, container, false);
        // The fragment must be created through newInstance. Without arguments bundle is null and
        // the reads below throw.
        Bundle bundle=getArguments();

        // Subscribes on every view creation (released in onDestroyView) so the panels switch after
        // a sign-in elsewhere in the app.
        initializeEventBus();
        long id=bundle.getLong("_id");
        // Local _id of the Brands row, used in the lookup below.
        long brandId=bundle.getLong("brandid");
        String name=bundle.getString("Name");
        boolean IsCombination=bundle.getBoolean("IsCombination",false);
        doneBtn=(Button)view.findViewById(R.id.doneBtn);
        recurrenceRG=(RadioGroup)view.findViewById(R.id.recurringRG);
        showRelativeLayout=(RelativeLayout)view.findViewById(R.id.showRelativeLayout);
        hideRelativeLayout=(RelativeLayout)view.findViewById(R.id.hideRelativeLayout);
        quantityEt=(EditText)view.findViewById(R.id.quantityEt);
        nativeAdContainer = (LinearLayout)  view.findViewById(R.id.native_ad_container);
        reminderEt=(EditText)view.findViewById(R.id.reminderEt);
        remindOnce=(RadioButton)view.findViewById(R.id.remindmeOnceRB);
        repeatReminder=(RadioButton)view.findViewById(R.id.remindRepeatRB);

        // A new dialog for each view, shown only while an upload runs.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("loading...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        try {
            // Repository over the Brands table, using this fragment's OrmLite helper.
            mBrandsRepository = new OrmLiteRepository<Brands>(getActivity(), getHelper(), Brands.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        try {
            // Looks the brand up by the "_id" column, not by server key.
            selectedBrand= mBrandsRepository.getById("_id", brandId);
            brandServerKey=selectedBrand.getServerKey();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here. Non-numeric or overflowing input is refused
                // during upload.
                if(quantityEt.getText().toString().length()==0){
                    Toast.makeText(getActivity(),"Enter the quantity of drug",Toast.LENGTH_SHORT).show();
                }else if(reminderEt.getText().toString().length()==0){
                    Toast.makeText(getActivity(),"Enter the number of days",Toast.LENGTH_SHORT).show();
                }else {
                    // Connectivity is checked on each tap, not once when the view opens.
                    if (AppUtils.isDeviceOnline(getActivity())) {
                        uploadRefillReminderToServer();
                    } else {
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        // The stored login flag picks which panel shows. The bus handler repeats this same choice
        // later.
        if(SharedPrefs.getBoolean(getActivity(),"user_login_status")){
            showRelativeLayout.setVisibility(View.VISIBLE);
            hideRelativeLayout.setVisibility(View.GONE);
        }else{
            showRelativeLayout.setVisibility(View.GONE);
            hideRelativeLayout.setVisibility(View.VISIBLE);
        }

        hideRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Opens the user type selection screen with both redirection flags set. Panels
                    // change afterwards only through the bus message, since this check otherwise
                    // runs only at view creation.
                    Intent intent = new Intent(getActivity(), UserTypeSelectionActivity.class);
                    intent.putExtra("splash_redirection", true);
                    intent.putExtra("refill_redirection", true);
                    startActivity(intent);
                }
            }
        });


        return view;
    }

    private void initializeEventBus(){
        eventBusSubscription=EventBus.toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Every event is turned into a string and compared ignoring case. Events
                        // of other types reach this handler too and are passed over unless their
                        // text matches.
                        String status=o.toString();
                        if(status.equalsIgnoreCase("refresh_refill_fragment")){
                            // A message that arrives while the fragment is detached is ignored.
                            if(getActivity()!=null) {
                                if (SharedPrefs.getBoolean(getActivity(), "user_login_status")) {
                                    showRelativeLayout.setVisibility(View.VISIBLE);
                                    hideRelativeLayout.setVisibility(View.GONE);
                                } else {
                                    showRelativeLayout.setVisibility(View.GONE);
                                    hideRelativeLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }
    private void uploadRefillReminderToServer(){
        DrugReminder drugReminder=new DrugReminder();
        drugReminder.drugServerKey=brandServerKey;
        // Only a checked repeat button makes the reminder recurring. Remind-once and no selection
        // at all both send false.
        if(recurrenceRG.getCheckedRadioButtonId()==repeatReminder.getId()){
            drugReminder.isRecurring=true;
        }else{
            drugReminder.isRecurring=false;
        }
        // Quantity and the remindAfter number of days are parsed here, after the emptiness checks;
        // text that is no number leaves the form as it is.
        try {
            // Example: " 30 " trims to 30. "3.5" or "99999999999" throw NumberFormatException, a
            // toast appears and nothing is sent.
            drugReminder.quantity=Integer.parseInt(quantityEt.getText().toString().trim());
            drugReminder.remindAfter=Integer.parseInt(reminderEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(),"Enter a valid number",Toast.LENGTH_SHORT).show();
            return;
        }


        // Built here, with the token stored now: a guest may have signed in since the form opened.
        drugRatingService=ServiceFactory.createService(DrugApi.class, AppPreferences.getPocketPillToken(getActivity()));
        progressDialog.show();
        // Sends the reminder with the brand key, recurrence, quantity and day count filled in
        // above.
        drugRatingService.uploadRefillReminder(drugReminder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new rx.functions.Func1<Throwable, ApiResponse<Object>>() {
                    @Override
                    public ApiResponse<Object> call(Throwable throwable) {
                        progressDialog.dismiss();
                        if(throwable!=null && throwable.getMessage()!=null) {
                            // Failures go only to the debug log and produce no toast.
                            Log.d("getOrgAppointments", throwable.getMessage());
                            return new ApiResponse("" + throwable.getMessage());
                        }else{
                            return new ApiResponse("Unknown error");
                        }
                    }
                })
                .subscribe(new Action1<ApiResponse<Object>>() {
                    @Override
                    public void call(ApiResponse<Object> epiResponse) {
                        progressDialog.dismiss();
                        // On a failed reply the fields keep their text, so the user can tap Done
                        // again unchanged.
                        if(epiResponse.success) {
                            // The user may have left the screen while the request ran.
                            if(getActivity()!=null)
                                Toast.makeText(getActivity(),"Reminder Added successfully",Toast.LENGTH_SHORT).show();
                            // Clearing both fields after success makes the next Done tap stop at
                            // the empty-quantity check instead of sending a duplicate.
                            quantityEt.setText("");
                            reminderEt.setText("");
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bus subscription made in onCreateView, so the panels of a destroyed view
        // are not updated.
        eventBusSubscription.unsubscribe();
    }

    /**
     * The brand is identified by brandId. The other values go into the arguments bundle under
     * their own keys.
     */
    public static RefillReminderFragment newInstance(String mode, long id,long brandId, String name, boolean IsCombination,boolean back){

        RefillReminderFragment fragment = new RefillReminderFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MODE,mode);
        bundle.putLong("_id",id);
        bundle.putLong("brandid",brandId);
        bundle.putString("Name",name);
        bundle.putBoolean("IsCombination",IsCombination);
        fragment.setArguments(bundle);
        return  fragment;
    }
}
