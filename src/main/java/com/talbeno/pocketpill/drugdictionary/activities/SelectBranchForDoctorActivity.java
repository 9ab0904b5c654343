/*
 * Shows a consultant's branches so the user can pick a location. The consultant, the patient and
 * an optional selected date arrive as serializable extras. They are handed to BranchListAdapter
 * together with the consultant's branch list. Swipe-to-refresh reloads the same in-memory branch
 * list into the adapter; nothing is fetched again.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.BranchLogin;
import com.talbeno.pocketpill.drugdictionary.model.PatientDetails;
import com.talbeno.pocketpill.drugdictionary.model.UserDetails;
import com.talbeno.pocketpill.drugdictionary.adapters.BranchListAdapter;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;

public class SelectBranchForDoctorActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extra keys for callers; the selected date is read with the literal key "_selectedDate"
     * instead of one of these constants.
     */
    public static final String _appointmentDTO = "_appointmentDTO";
    public static final String _consultantUerDTO = "_consultantUerDTO";
    public static final String _branchLoginDTO = "_branchLoginDTO";
    public static final String _patientDTO = "_patientDTO";

    private ListView branchListView;
    private BranchListAdapter adapter;
    private Toolbar mToolbar;

    private PatientDetails patientDTO;
    private BranchLogin branchLoginDTO;
    private UserDetails consultantUserDTO;
    private ClinicApi doctorAppointmentServices;


    private org.joda.time.DateTime selectedDateTime;

    private SwipeRefreshLayout swipeRefreshLayout;

    private void initializeActionbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle("Choose Location");

        setSupportActionBar(mToolbar);

        // The stock back arrow is tinted white with SRC_ATOP so it matches the white title text.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_branch_for_doctor);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            consultantUserDTO = (UserDetails) extras.getSerializable(_consultantUerDTO);
            patientDTO = (PatientDetails) extras.getSerializable(_patientDTO);
            selectedDateTime = (org.joda.time.DateTime) extras.getSerializable("_selectedDate");
        }

        initializeActionbar();

        branchListView = (ListView) findViewById(R.id.branchListView);

        // Without a date from the caller, the adapter receives today.
        if (selectedDateTime == null) {
            // withTimeAtStartOfDay drops the clock time in the default zone, e.g. 15:42 today
            // becomes 00:00 today.
            selectedDateTime = org.joda.time.DateTime.now().withTimeAtStartOfDay();
        }

        adapter = new BranchListAdapter(this, consultantUserDTO, patientDTO, selectedDateTime);

        branchListView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // This is the first fill of the list from the consultant's branch list; onRefresh repeats
        // the same call.
        adapter.setItems(consultantUserDTO.branchLoginDTOList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow goes back, but the call still falls through to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {

        // setRefreshing(false) sits inside this check, so the spinner is only stopped when a
        // consultant is present.
        if (consultantUserDTO != null) {
            adapter.setItems(consultantUserDTO.branchLoginDTOList);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
