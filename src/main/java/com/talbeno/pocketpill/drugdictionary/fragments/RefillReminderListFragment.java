/*
 * Shows the user's refill reminders, fetched from a remote service, and refreshes them when the
 * app event bus announces a change. onCreateView builds the RecyclerView and a ReminderAdapter,
 * creates the service with the stored auth token, starts the first fetch and subscribes to the
 * bus. onDestroyView drops that subscription. Each fetch runs on an IO thread, turns any error
 * into an error ApiResponse instead of failing the stream, and hands a successful list to the
 * adapter on the main thread.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugReminder;
import com.talbeno.pocketpill.drugdictionary.services.RefillReminderService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.adapters.ReminderAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RefillReminderListFragment extends Fragment {
    private RecyclerView recyclerView;
    private ReminderAdapter reminderRecyclerAdapter;
    private List<DrugReminder> refillReminderDTOList = new ArrayList<>();
    private RefillReminderService refillReminderServices;
    private ProgressDialog progressDialog;
    private Context context;
    private Subscription eventBusSubscription;

    /**
     * Does nothing until onCreateView has created the service. When the device is offline, a toast
     * is shown and no request is made.
     */
    private void getRefillReminders() {
        if (refillReminderServices != null) {
            if (AppUtils.isDeviceOnline(context)) {
                refillReminderServices.getRefillReminderList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(new Func1<Throwable, ApiResponse<List<DrugReminder>>>() {
                            @Override
                            public ApiResponse<List<DrugReminder>> call(Throwable throwable) {
                                ApiResponse<List<DrugReminder>> apiResponse;
                                if (throwable != null && throwable.getMessage() != null) {
                                    Log.e("getOrgAppointments", throwable.getMessage());
                                    apiResponse = new ApiResponse<>(throwable.getMessage());
                                } else {
                                    apiResponse = new ApiResponse<List<DrugReminder>>("Unknown error");
                                }
                                return apiResponse;
                            }
                        }).subscribe(new Action1<ApiResponse<List<DrugReminder>>>() {
                    @Override
                    public void call(ApiResponse<List<DrugReminder>> response) {
                        // Only a successful response replaces the adapter's items; a failed one
                        // leaves the list as it was.
                        if (response.success) {
                            // The adapter is assigned after the first fetch starts in
                            // onCreateView. The result is delivered through the main thread after
                            // onCreateView returns, so the adapter exists by then.
                            reminderRecyclerAdapter.setItems(response.data);
                            Log.e("refill", "success");
                        }
                    }
                });
            }else{
                Toast.makeText(getActivity(),"No Connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static RefillReminderListFragment newInstance() {
        return new RefillReminderListFragment();
    }


    public RefillReminderListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_reminder, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.reminder_Recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A new service is created for each view, using the token currently stored in preferences.
        refillReminderServices = ServiceFactory.createService(RefillReminderService.class, AppPreferences.getPocketPillToken(getActivity()));
        // Indeterminate spinner dialog that the user cannot dismiss.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Must be set before getRefillReminders, because the online check reads this context.
        context = getActivity();
        getRefillReminders();

        reminderRecyclerAdapter = new ReminderAdapter(getActivity());
        recyclerView.setAdapter(reminderRecyclerAdapter);

        // Each onCreateView adds a subscription that onDestroyView releases.
        eventBusSubscription = EventBus.toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object data) {
                        // Only ReminderListUpdated triggers a refetch; other bus values, such as
                        // the group download results, are ignored.
                        if (data.toString().equalsIgnoreCase("ReminderListUpdated")) {
                            getRefillReminders();
                        }
                    }
                });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the subscription made in onCreateView, so a destroyed view does not start
        // further fetches.
        eventBusSubscription.unsubscribe();
    }
}
