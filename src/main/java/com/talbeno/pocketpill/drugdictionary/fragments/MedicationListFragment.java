/*
 * Lists one patient's drugs, sorted by name, in a RecyclerView. newInstance puts the patient id
 * into the arguments. onCreateView loads that patient's drugs from the pill reminder database,
 * sorts them with Drug.NameComparator and binds them to a MedicationListAdapter.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.pillreminder.adapters.MedicationListAdapter;
import com.talbeno.pocketpill.pillreminder.db.DoseEventQueries;
import com.talbeno.pocketpill.pillreminder.db.Drug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedicationListFragment extends Fragment {

    public static MedicationListFragment newInstance(int patientID) {
        MedicationListFragment fragment = new MedicationListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PATIENT_ID, patientID);
        fragment.setArguments(args);
        return fragment;
    }

    private int mPatientID;
    /**
     * Argument key shared by newInstance and onCreateView.
     */
    public static String ARG_PATIENT_ID = "patient_id";
    private RecyclerView recyclerView;
    private MedicationListAdapter medicationRecyclerAdapter;
    private List<Drug> drugsList = new ArrayList<>();

    public MedicationListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_medications, container, false);
        Bundle bundle = getArguments();
        // Without arguments, no query runs and the RecyclerView gets neither a layout manager nor
        // an adapter.
        if (bundle != null) {
            // A missing key reads as patient 0.
            mPatientID = bundle.getInt(ARG_PATIENT_ID, 0);
            // The query runs on the main thread during view creation and replaces the initial
            // empty list.
            drugsList = DoseEventQueries.getAllDrugs(mPatientID);
            // Logs the names in load order, then again after sorting.
            for(int i=0; i<drugsList.size();i++){
                Log.e("medications",drugsList.get(i).getName());
            }
            // Sorts in place, so the adapter receives the list already in name order.
            Collections.sort(drugsList, new Drug.NameComparator());
            for(int i=0; i<drugsList.size();i++){
                Log.e("medications sort",drugsList.get(i).getName());
            }
            recyclerView = (RecyclerView) view.findViewById(R.id.medication_Recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            medicationRecyclerAdapter = new MedicationListAdapter(getActivity(), drugsList);
            recyclerView.setAdapter(medicationRecyclerAdapter);
        }

        return view;
    }

}
