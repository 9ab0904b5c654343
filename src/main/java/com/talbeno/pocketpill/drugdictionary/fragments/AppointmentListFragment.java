/*
 * Shows a patient's appointments in one list split into an Upcoming and a Completed section,
 * fetched from the clinic service for the patient last announced on the event bus. Each view
 * subscribes to the bus in onCreateView, and a PatientRecord event stores that patient and calls
 * getAppointmentList, which pull-to-refresh and a return from the booking screen (request code
 * 1111) also call. The fetch runs on an io thread and delivers on the main thread. There the reply
 * is flattened into one mixed list of header strings, Appointment rows tagged with a status flag
 * and AppointmentInfo placeholders for empty sections. A tap on a row uses that flag to pick the
 * screen to open.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.BookAppointmentActivity;
import com.talbeno.pocketpill.drugdictionary.activities.ViewPatientRecordsActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.AppointmentListAdapter;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.Appointment;
import com.talbeno.pocketpill.drugdictionary.model.AppointmentInfo;
import com.talbeno.pocketpill.drugdictionary.model.AppointmentList;
import com.talbeno.pocketpill.drugdictionary.model.PatientDetails;
import com.talbeno.pocketpill.drugdictionary.model.PatientRecord;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppointmentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView mAppointmentListView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Built in onCreateView with the token stored at that moment, so each new view picks up the
     * current token.
     */
    private ClinicApi doctorAppointmentServices;
    /**
     * Set only by a PatientRecord event. It is a field of the fragment instance, so it outlives a
     * destroyed view.
     */
    private PatientDetails patientDTO = null;
    /**
     * Holds a mixed list: String headers, Appointment rows and AppointmentInfo placeholders. The
     * click listener reads items back by position.
     */
    private AppointmentListAdapter adapter;
    private Subscription eventBusSubscription;

    /**
     * Before any PatientRecord has arrived, patientDTO is null, so a pull-to-refresh only stops
     * the spinner again.
     */
    private void getAppointmentList() {
        if (patientDTO != null) {
            swipeRefreshLayout.setRefreshing(true);
            // Example: pending holds two appointments and completed is empty. The list becomes
            // ["Upcoming", A1, A2, "Completed", placeholder], five rows in all.
            doctorAppointmentServices.getAppointmentList(patientDTO.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new rx.functions.Func1<Throwable, ApiResponse<AppointmentList>>() {
                        @Override
                        public ApiResponse<AppointmentList> call(Throwable throwable) {
                            swipeRefreshLayout.setRefreshing(false);
                            if (throwable != null && throwable.getMessage() != null) {
                                // The Toast appears only when the error has a message; an error
                                // without one fails with no notice to the user, as does one that
                                // arrives after the user left the screen.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                                return new ApiResponse("" + throwable.getMessage());
                            } else {
                                return new ApiResponse("Unknown error");
                            }
                        }
                    })
                    .subscribe(new Action1<ApiResponse<AppointmentList>>() {
                        @Override
                        public void call(ApiResponse<AppointmentList> appointmentListApiResponse) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Only a successful reply touches the adapter. A failed one leaves the
                            // previous list on screen.
                            if (appointmentListApiResponse.success) {
                                ArrayList<Object> appointmentList = new ArrayList<Object>();
                                List<Appointment> upcoming = appointmentListApiResponse.data.pending;
                                List<Appointment> completed = appointmentListApiResponse.data.completed;
                                // Both header strings are always added, in this order, whatever
                                // the reply holds. Sections never disappear, they only fall back
                                // to a placeholder.
                                appointmentList.add("Upcoming");
                                if (upcoming != null && upcoming.size() > 0) {
                                    for (int i = 0; i < upcoming.size(); i++) {
                                        Appointment appointmentDTO = upcoming.get(i);
                                        // The flag is written onto the reply's own objects. The
                                        // click listener later reads it to choose between editing
                                        // and viewing records.
                                        appointmentDTO.statusFlag = "upcoming";
                                        appointmentList.add(appointmentDTO);
                                    }
                                } else {
                                    // An empty or null section gets one placeholder row, so its
                                    // header is never followed directly by the next header.
                                    AppointmentInfo appointmentInfo = new AppointmentInfo();
                                    appointmentInfo.noAppointmentText = "You don’t have any upcoming appointments";
                                    appointmentList.add(appointmentInfo);
                                }
                                appointmentList.add("Completed");
                                if (completed != null && completed.size() > 0) {
                                    for (int i = 0; i < completed.size(); i++) {
                                        Appointment appointmentDTO = completed.get(i);
                                        appointmentDTO.statusFlag = "completed";
                                        appointmentList.add(appointmentDTO);
                                    }
                                } else {
                                    AppointmentInfo appointmentInfo = new AppointmentInfo();
                                    appointmentInfo.noAppointmentText = "You don’t have any completed appointments";
                                    appointmentList.add(appointmentInfo);
                                }
                                // Replaces the whole list at once. A refresh never appends to old
                                // rows.
                                adapter.setItems(appointmentList);
                            }
                        }
                    });

        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Subscribes afresh on every onCreateView and unsubscribes in onDestroyView, so each view
     * listens for PatientRecord events while it lives.
     */
    private void initializeEventBus() {
        // Delivered on the main thread, so the handler may touch views and start a request
        // directly.
        eventBusSubscription = EventBus.toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Events that are not a PatientRecord, null included, are ignored, so
                        // other bus traffic passes through.
                        if (o != null && o instanceof PatientRecord) {
                            // When the fragment is detached the event is dropped and the patient
                            // is not stored.
                            if (getActivity() != null) {
                                PatientRecord patientRecord = (PatientRecord) o;
                                patientDTO = patientRecord.patientDTO;
                                getAppointmentList();
                            }
                        }
                    }
                });
    }

    public AppointmentListFragment() {
    }

    /**
     * An instance method that returns a new fragment with no arguments; this fragment reads none.
     */
    public AppointmentListFragment newInstance() {
        return new AppointmentListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appointment_list, container, false);

        // The handler uses doctorAppointmentServices and swipeRefreshLayout, which are set only
        // below. observeOn(mainThread) queues delivery on the main thread's loop instead of
        // running it inline, so the handler runs after this method has set them.
        initializeEventBus();

        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(getActivity()));

        mAppointmentListView = (ListView) view.findViewById(R.id.appointment_list);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new AppointmentListAdapter(getActivity());
        mAppointmentListView.setAdapter(adapter);
        mAppointmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i counts every row, headers and placeholders included. Those rows are not
                // Appointment objects, so taps on them fall through and do nothing.
                Object object = adapter.getItem(i);
                if (object instanceof Appointment) {
                    // Upcoming rows open the booking screen in edit mode; its return (1111) reloads the list.
                    if (((Appointment) object).statusFlag.equalsIgnoreCase("upcoming")) {
                        Intent intent = new Intent(getActivity(), BookAppointmentActivity.class);
                        Bundle extras = new Bundle();
                        // The keys must match what BookAppointmentActivity reads. The first entry
                        // of the consultant's branchLoginDTOList is passed as the branch.
                        extras.putSerializable("_consultantUerDTO", ((Appointment) object).consultantUser);
                        extras.putSerializable("_appointmentDTO", (Appointment) object);
                        extras.putSerializable("_isEdit", true);
                        extras.putSerializable("_branchLoginDTO", ((Appointment) object).consultantUser.branchLoginDTOList.get(0));
                        intent.putExtras(extras);
                        // 1111 is matched in onActivityResult to reload the list.
                        startActivityForResult(intent, 1111);
                    } else if (((Appointment) object).statusFlag.equalsIgnoreCase("completed")) {
                        // Completed rows only show records; no result is awaited, so the list is
                        // not reloaded afterwards.
                        Intent intent = new Intent(getActivity(), ViewPatientRecordsActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable("_appointmentDTO", (Appointment) object);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled edit reloads the list as well.
        if (requestCode == 1111)
            getAppointmentList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops bus events reaching the views of a destroyed layout. The next onCreateView
        // subscribes again.
        eventBusSubscription.unsubscribe();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads for the stored patient, or just stops the spinner if there is
        // none yet.
        getAppointmentList();
    }

}
