/*
 * Lists the doctors linked to the current patient and lets the user book with one of them or add
 * doctors from the phone's contacts. The patient arrives over the app's event bus as a
 * PatientRecord. That event, a refresh string event, swipe-to-refresh and returning from booking
 * all reload the list through getDoctorList. Picked contacts are turned into PatientContact
 * entries and uploaded, and each successful upload reloads the list. The event bus subscription is
 * made in onCreateView and released in onDestroyView, so each view holds exactly one.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onegravity.contactpicker.group.Group;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.ConsultantAdapter;
import com.talbeno.pocketpill.drugdictionary.model.PatientContact;
import com.talbeno.pocketpill.drugdictionary.model.PatientDetails;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.PatientRecord;
import com.talbeno.pocketpill.drugdictionary.model.ProfileSummary;
import com.talbeno.pocketpill.drugdictionary.model.UserDetails;
import com.talbeno.pocketpill.drugdictionary.activities.BookAppointmentActivity;
import com.talbeno.pocketpill.drugdictionary.activities.SelectBranchForDoctorActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserMedicalDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DoctorListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which the current patient is handed to the booking and branch-selection
     * screens.
     */
    public static final String _patientDTO = "_patientDTO";
    /**
     * Serves both as the contact picker's activity request code and as the READ_CONTACTS
     * permission request code.
     */
    private static final int REQUEST_CONTACT = 0;
    private ClinicApi doctorAppointmentServices;
    private FloatingActionButton floatingActionButton;
    private boolean contactsAddedFlag;
    /**
     * Created in onCreateView. populateContactList clears it, fills it, and replaces it with a new
     * list after the group upload.
     */
    private List<PatientContact> doctorAddDTOList;
    private List<Group> mGroups;
    private List<com.onegravity.contactpicker.contact.Contact> mContacts;
    private TextView verifyDoctorTV, verificationStatus;
    private ConsultantAdapter adapter;
    /**
     * Null until a PatientRecord event arrives. Doctor loading and building contact entries both
     * read its id.
     */
    private PatientDetails patientDTO;
    private ListView doctorListView;
    /**
     * Start of the current day, computed when the view is created. It is sent as _selectedDate to
     * booking and branch selection.
     */
    private org.joda.time.DateTime selectedDateTime;
    private RelativeLayout noInternetLayout;
    private TextView nodataTv;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Held so onDestroyView can unsubscribe the event bus listener created in onCreateView.
     */
    private Subscription eventBusSubscription;

    /**
     * Shows the refresh spinner while the list is posted in one request. On a successful response
     * it reloads the doctor list so the new doctors appear. On failure it only stops the spinner
     * and shows a toast.
     */
    private void UploadPatientsToServer(List<PatientContact> doctorAddDTOList) {

        swipeRefreshLayout.setRefreshing(true);
        doctorAppointmentServices.addMultipleDoctorToClinic(doctorAddDTOList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<PatientContact>>>() {
                    @Override
                    public ApiResponse<List<PatientContact>> call(Throwable throwable) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The toast is built from the error message, so a null message shows the
                        // text "null". The user may have left the screen while the request ran.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        return new ApiResponse<>(throwable.getMessage());
                    }
                }).subscribe(new Action1<ApiResponse<List<PatientContact>>>() {
            @Override
            public void call(ApiResponse<List<PatientContact>> listApiResponse) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed or error-converted response leaves the list as it is.
                if (listApiResponse.success)
                    getDoctorList();
            }
        });
    }

    /**
     * Only stops the refresh spinner until an event has supplied patientDTO, because the request
     * is keyed by patient id.
     */
    private void getDoctorList() {
        if (patientDTO != null) {
            if (AppUtils.isDeviceOnline(getActivity())) {
                swipeRefreshLayout.setRefreshing(true);
                doctorAppointmentServices.getDoctorList(patientDTO.id).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(new Func1<Throwable, ApiResponse<List<UserDetails>>>() {
                            @Override
                            public ApiResponse<List<UserDetails>> call(Throwable throwable) {
                                swipeRefreshLayout.setRefreshing(false);

                                if (throwable != null && throwable.getMessage() != null)
                                    return new ApiResponse<>(throwable.getMessage());
                                return new ApiResponse<>("Unknown error");
                            }
                        }).subscribe(new Action1<ApiResponse<List<UserDetails>>>() {
                    @Override
                    public void call(ApiResponse<List<UserDetails>> listApiResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (listApiResponse.success) {
                            // An empty result shows the no-data text and a non-empty one hides it.
                            // The adapter gets the new items in both cases, so an empty result
                            // also clears old rows.
                            if (listApiResponse.data.size() == 0) {
                                nodataTv.setVisibility(View.VISIBLE);
                            } else if (listApiResponse.data.size() > 0) {
                                nodataTv.setVisibility(View.GONE);
                            }
                            adapter.setItems(listApiResponse.data);
                        }
                    }
                });

            } else
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fetches the user's profile summary to set the verify link and the verification status text.
     * Failures become a default ApiResponse, so the subscriber still runs and only acts when its
     * success flag is set.
     */
    private void getUserProfileDTO() {

        doctorAppointmentServices.getUserProfileDTO().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<ProfileSummary>>() {
                    @Override
                    public ApiResponse<ProfileSummary> call(Throwable throwable) {
                        return new ApiResponse<>();
                    }
                }).subscribe(new Action1<ApiResponse<ProfileSummary>>() {
            @Override
            public void call(ApiResponse<ProfileSummary> profileSummaryApiResponse) {

                // Cases: a verified doctor gets "verified". An unverified doctor with any
                // specialization or any registration gets "being verified". An unverified doctor
                // with both lists empty leaves both views as they were. A non-doctor sees the
                // verify link and no status text.
                if (profileSummaryApiResponse.success) {
                    if (profileSummaryApiResponse.data.isDoctor) {
                        if (profileSummaryApiResponse.data.basicProfile.isVerified) {
                            verificationStatus.setText("Your profile is verified");
                            verificationStatus.setVisibility(View.VISIBLE);
                            verifyDoctorTV.setVisibility(View.GONE);
                        } else {
                            if (!profileSummaryApiResponse.data.educationalProfile.specializations.isEmpty() || !profileSummaryApiResponse.data.educationalProfile.medicalRegistrationsDTOList.isEmpty()) {
                                verifyDoctorTV.setVisibility(View.GONE);
                                verificationStatus.setVisibility(View.VISIBLE);
                                verificationStatus.setText("Your profile is being verified");
                            }
                        }
                    } else {
                        verifyDoctorTV.setVisibility(View.VISIBLE);
                        verificationStatus.setVisibility(View.GONE);
                    }

                }


            }
        });
    }

    /**
     * Subscribed each time the view is created and released when it is destroyed. A PatientRecord
     * sets the patient and reloads; the refresh_user_medical_details string reloads using the
     * patient already held.
     */
    private void initializeEventBus() {
        // Events are observed on the main thread, so the handler can update views and start
        // requests directly.
        eventBusSubscription = EventBus.toObserverable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                        if (o != null) {

                            // The patient is only taken while the fragment is attached. An event
                            // arriving when getActivity() is null is dropped.
                            if (o instanceof PatientRecord) {
                                if (getActivity() != null) {
                                    patientDTO = ((PatientRecord) o).patientDTO;
                                    if (AppUtils.isDeviceOnline(getActivity())) {
                                        getDoctorList();
                                        getUserProfileDTO();
                                    } else
                                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }

                            } else if (o.toString().equalsIgnoreCase("refresh_user_medical_details")) {
                                if (AppUtils.isDeviceOnline(getActivity())) {
                                    getDoctorList();
                                    getUserProfileDTO();
                                } else
                                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Opens the contact picker. REQUEST_CONTACT is the request code, so onActivityResult can
     * recognise the picked groups and contacts.
     */
    private void moveToContactsPickerActivity() {

        Intent contactPickerintent = new Intent(getActivity(), ContactPickerActivity.class).putExtra("EXTRA_CONTACT_BADGE_TYPE", com.onegravity.contactpicker.picture.ContactPictureType.ROUND.name())
                .putExtra("EXTRA_CONTACT_DESCRIPTION", com.onegravity.contactpicker.contact.ContactDescription.ADDRESS.name())
                .putExtra("EXTRA_SHOW_CHECK_ALL", true)
                .putExtra("EXTRA_SELECT_CONTACTS_LIMIT", 0)
                .putExtra("EXTRA_ONLY_CONTACTS_WITH_PHONE", false)
                .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", 2)
                .putExtra("EXTRA_CONTACT_SORT_ORDER", com.onegravity.contactpicker.contact.ContactSortOrder.AUTOMATIC.name());

        startActivityForResult(contactPickerintent, REQUEST_CONTACT);
    }

    /**
     * Builds PatientContact entries for the current patient from the picked groups and contacts,
     * taking each contact's first phone number. Groups and single contacts are uploaded in
     * separate requests. For example, two groups holding three usable contacts plus one single
     * contact give two uploads, of three and one entries. Group members need only a non-null name
     * and phone. Single contacts also need both to be non-empty. Any exception while building is
     * shown as a toast with its message.
     */
    private void populateContactList(List<Group> groups, List<com.onegravity.contactpicker.contact.Contact> contacts) {

        // Starts from an empty list, so entries from an earlier pick are not sent again.
        doctorAddDTOList.clear();
        contactsAddedFlag = true;
        try {
            if (groups != null && !groups.isEmpty()) {

                for (Group group : groups) {
                    for (com.onegravity.contactpicker.contact.Contact contact : group.getContacts()) {

                        if (contact.getDisplayName() != null && contact.getPhone(0) != null) {
                            PatientContact addDoctorDTO = new PatientContact();
                            addDoctorDTO.doctorName = contact.getDisplayName();
                            addDoctorDTO.patientId = patientDTO.id;
                            addDoctorDTO.mobileNumber = contact.getPhone(0);
                            doctorAddDTOList.add(addDoctorDTO);
                        }
                    }
                }
                // The group entries go out on their own; the contacts below start a new list.
                UploadPatientsToServer(doctorAddDTOList);
                doctorAddDTOList = new ArrayList<>();
            }

            // When no groups were picked, these contacts go into the list cleared above.
            if (contacts != null && !contacts.isEmpty()) {
                for (com.onegravity.contactpicker.contact.Contact contact : contacts) {
                    if (contact.getDisplayName() != null && contact.getPhone(0) != null) {
                        if (contact.getDisplayName().length() > 0 && contact.getPhone(0).length() > 0) {

                            PatientContact addDoctorDTO = new PatientContact();
                            addDoctorDTO.doctorName = contact.getDisplayName();
                            addDoctorDTO.patientId = patientDTO.id;
                            addDoctorDTO.mobileNumber = contact.getPhone(0);
                            doctorAddDTOList.add(addDoctorDTO);
                        }
                    }
                }
                UploadPatientsToServer(doctorAddDTOList);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An instance method, so a fragment is needed to make another. The new fragment has no
     * arguments.
     */
    public DoctorListFragment newInstance() {
        return new DoctorListFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from booking or branch selection
        if(requestCode == 1111){
            getDoctorList();
        }

        // Cancelled picks and results carrying neither extra are ignored.
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            if (data != null && (data.hasExtra("RESULT_GROUP_DATA") || data.hasExtra("RESULT_CONTACT_DATA"))) {
                contactsAddedFlag = true;
                // Either extra may be missing and come back null. populateContactList skips a null
                // or empty list.
                mGroups = (List<Group>) data.getSerializableExtra("RESULT_GROUP_DATA");
                mContacts = (List<com.onegravity.contactpicker.contact.Contact>) data.getSerializableExtra("RESULT_CONTACT_DATA");
                populateContactList(mGroups, mContacts);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_doctor_list, container, false);

        // Subscribed before the service and views are assigned. Handlers are delivered through the
        // main-thread scheduler, after this method has set up what they use.
        initializeEventBus();
        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(getActivity()));
        doctorListView = (ListView) view.findViewById(R.id.doctorListView);
        noInternetLayout = (RelativeLayout) view.findViewById(R.id.noInternetLayout);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.add_doc_btn);
        verifyDoctorTV = (TextView) view.findViewById(R.id.verifyDoctorTV);
        verificationStatus = (TextView) view.findViewById(R.id.verificationStatus);
        nodataTv = (TextView) view.findViewById(R.id.nodataTv);
        selectedDateTime = org.joda.time.DateTime.now().withTimeAtStartOfDay();

        adapter = new ConsultantAdapter(getActivity());
        doctorListView.setAdapter(adapter);
        // Created here because populateContactList clears it before filling it.
        doctorAddDTOList = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A doctor with exactly one branch goes straight to booking with that branch. A
                // doctor with more branches goes to branch selection first. A doctor with no
                // branches does nothing. Both screens return with request code 1111.
                if (adapter.getItem(position).branchLoginDTOList.size() == 1) {
                    Intent intent = new Intent(getActivity(), BookAppointmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("_consultantUerDTO", adapter.getItem(position));
                    bundle.putSerializable("_branchLoginDTO", adapter.getItem(position).branchLoginDTOList.get(0));
                    bundle.putSerializable("_selectedDate", selectedDateTime);
                    bundle.putSerializable(_patientDTO, patientDTO);

                    intent.putExtras(bundle);
                    startActivityForResult(intent,1111);
                } else if (adapter.getItem(position).branchLoginDTOList.size() > 1) {
                    Intent intent = new Intent(getActivity(), SelectBranchForDoctorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("_consultantUerDTO", adapter.getItem(position));
                    bundle.putSerializable("_selectedDate", selectedDateTime);
                    bundle.putSerializable(_patientDTO, patientDTO);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,1111);
                }
            }
        });

        verifyDoctorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes to their medical details. Anyone else goes to user type
                // selection, flagged as a splash redirection.
                if (SharedPrefs.getBoolean(getActivity(), "user_login_status")) {

                    Intent intent = new Intent(getActivity(), UserMedicalDetailsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserTypeSelectionActivity.class);
                    intent.putExtra("splash_redirection", true);
                    startActivity(intent);
                }
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above, READ_CONTACTS is checked at runtime. Without it, the click
                // shows a rationale toast when Android suggests one, then requests the permission
                // with REQUEST_CONTACT. The picker is not opened on that click.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (android.support.v4.content.PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        moveToContactsPickerActivity();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            Toast.makeText(getActivity(), "Contacts permission is need to make a call to your patients", Toast.LENGTH_SHORT).show();
                        }
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                REQUEST_CONTACT);
                    }

                } else {
                    moveToContactsPickerActivity();
                }

            }
        });
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the subscription made in onCreateView, so a recreated view does not leave a
        // second listener updating old views.
        eventBusSubscription.unsubscribe();
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh reloads the doctors. Before a patient is known, it only stops the
        // spinner.
        getDoctorList();
    }
}
