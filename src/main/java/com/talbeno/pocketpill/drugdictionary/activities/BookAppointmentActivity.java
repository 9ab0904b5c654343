/*
 * Runs a screen that books a consultation with a consultant at a branch, or edits and cancels an
 * existing appointment when the _isEdit extra is true. The consultant, branch, patient and start
 * date come from intent extras, and selectedDateTime is the shared state everything works on: the
 * date picker changes its day, and setTime changes its time of day. Loading the day's slots
 * preselects the first open one and can open a slot picker, whose chosen time comes back through
 * onActivityResult. Booking sends a new appointment to ClinicApi, while modify and cancel send an
 * update of the edited one. Each network call runs on an io thread and delivers its result on the
 * main thread behind a shared progress dialog.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.Appointment;
import com.talbeno.pocketpill.drugdictionary.model.AppointmentStatus;
import com.talbeno.pocketpill.drugdictionary.model.BranchLogin;
import com.talbeno.pocketpill.drugdictionary.model.PatientDetails;
import com.talbeno.pocketpill.drugdictionary.model.UserDetails;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every handler dereferences selectedDateTime, consultantUserDTO and branchLoginDTO, so the
 * launching intent must supply them (or an appointment in edit mode) before onCreate calls
 * setData.
 */
public class BookAppointmentActivity extends AppCompatActivity {

    /**
     * Read from the _isEdit extra. It decides which buttons are visible, whether setDate reads the
     * edited appointment's time or loads slots, and whether the book button creates or updates.
     */
    private boolean isedit;

    /**
     * One dialog is shared by every request. update and book overwrite its message with
     * "loading..." and nothing restores it, so later slot loads show that text.
     */
    ProgressDialog progressdialogTimeSlots;

    /**
     * Request code for the slot picker; onActivityResult only reads a picked time for this code.
     */
    public static final int TIMESLOT_RESULT = 1234;
    public static final int TIMESLOT_RESULT_NO_VAL = 1134;
    /**
     * Placeholder shown in txtTime. The book and modify handlers treat this text, or any text of
     * one character or less, as no time chosen.
     */
    public static final String TIME_NOT_SELECTED = "--";

    /**
     * Keys of the intent extras read in onCreate; the start date uses the literal key
     * "_selectedDate" instead.
     */
    public static final String _consultantUerDTO = "_consultantUerDTO";
    public static final String _branchLoginDTO = "_branchLoginDTO";
    public static final String _patientDTO = "_patientDTO";
    public static final String _appointmentDTO = "_appointmentDTO";
    public static final String _isEdit = "_isEdit";


    private ClinicApi doctorAppointmentServices;

    private TextView txtDate;
    private TextView txtTime;

    /**
     * Day and time of day to book. Its date part is set by the picker and its time of day by
     * setTime. It must be non-null before setDate, setTime or getTimeslots run.
     */
    private DateTime selectedDateTime;
    /**
     * Last time in epoch millis returned by the slot picker; 0 means none was returned.
     */
    private long selectedTime;


    private UserDetails consultantUserDTO;
    private PatientDetails patientDTO;
    /**
     * The appointment being edited. onDateSet writes the picked date into its time string, so
     * setDate, which re-parses that string in edit mode, shows the new day.
     */
    private Appointment appointmentDTOForEditing;
    private BranchLogin branchLoginDTO;

    private Toolbar mToolbar;

    private Button bookAppointmentBtn;
    private Button cancelAppointementBtn;
    private Button ModifyAppointementBtn;
    private LinearLayout cancelModifyLinearLayout;

    LinearLayout date_panel,time_panel;

    TextView doctorName;
    TextView doctorDepartment;

    /**
     * Takes the time picked in the slot picker. If data is null, getLongExtra throws, the
     * exception is only printed, and selectedTime keeps its previous value.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TIMESLOT_RESULT) {
            try
            {
                selectedTime= data.getLongExtra("TIME",0);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            // A returned 0 leaves txtTime unchanged: the placeholder stays, and so does a time
            // shown earlier. Any non-zero value moves selectedDateTime to that time of day.
            if(selectedTime==0 && txtTime.getText().equals(TIME_NOT_SELECTED)){
                txtTime.setText(TIME_NOT_SELECTED);
            }else if(selectedTime!=0) {
                setTime(selectedTime);
            }
        }
        // In edit mode a cancelled result, whatever the request code, puts back the time of day
        // stored in the appointment. For example, backing out of the picker restores the booked
        // 10:30.
        if(isedit){
            if(resultCode==RESULT_CANCELED){
                DateTime apptTime = new DateTime(appointmentDTOForEditing.time);
                long time = apptTime.toDate().getTime();
                setTime(time);

            }
        }
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months are 0-based and Joda months are 1-based, so March arrives as 2 and
            // becomes withMonthOfYear(3). The time of day already in selectedDateTime is kept.
            selectedDateTime = selectedDateTime.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);
            if(appointmentDTOForEditing!=null) {
                appointmentDTOForEditing.time = selectedDateTime.toString();
            }
            // Outside edit mode this reloads the slots for the new day and preselects its first
            // open slot; in edit mode it re-applies the appointment's stored time.
            setDate();
        }

    };
    /**
     * Changes the given appointment in place and sends it as an update. Cancelling only sets the
     * status to "Cancelled". Modifying copies selectedDateTime both as an ISO string and as epoch
     * millis, and turns SMS on and token type off. Both paths clear patientDTO before sending. A
     * successful update closes this screen.
     */
    private void updateAppointmentForPatient(final Appointment appointment, boolean iscancel){

        if(iscancel){
            appointment.appointmentStatus="Cancelled";
            appointment.patientDTO = null;
        }else
        {
            appointment.time =selectedDateTime.toString();
            appointment.dateTime =selectedDateTime.toDate().getTime();
            appointment.patientDTO = null;
            appointment.sendSms =true;
            appointment.isTokenType =false;
        }

        // Replaces the slot-loading message set in onCreate.
        progressdialogTimeSlots.setMessage("loading...");
        progressdialogTimeSlots.show();

        // onErrorReturn turns any failure into an ApiResponse built from the error message, so the
        // subscriber gets a value instead of an error.
        doctorAppointmentServices.updateAppointment(appointment.id,appointment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<Appointment>>() {
                    @Override
                    public ApiResponse<Appointment> call(Throwable throwable) {
                        progressdialogTimeSlots.dismiss();
                        if(throwable!=null && throwable.getMessage()!=null) {
                            Log.d("getOrgAppointments", throwable.getMessage());

                            return new ApiResponse<Appointment>(throwable.getMessage());
                        }else
                            return new ApiResponse<Appointment>("Unknown error");
                    }
                })
                .subscribe(new Action1<ApiResponse<Appointment>>() {
                    @Override
                    public void call(ApiResponse<Appointment> appointmentApiResponse) {
                        progressdialogTimeSlots.dismiss();
                        // Only a response that carries data is acted on. On success the screen
                        // closes and control returns to whatever launched it.
                        if(appointmentApiResponse!=null && appointmentApiResponse.data!=null)
                        {
                            if(appointmentApiResponse.success)
                            {
                                BookAppointmentActivity.this.finish();
                            }
                            else
                                Toast.makeText(BookAppointmentActivity.this, appointmentApiResponse.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });



    }



    /**
     * Loads slots for the chosen branch and the day of selectedDateTime, then
     * preselects the first "Open" slot. When callActivity is true it also opens the slot picker,
     * passing the whole list as JSON.
     */
    private void getTimeslots(final boolean callActivity) {

        // The dialog's message is whatever was last set: the slot text from onCreate, or
        // "loading..." after a book or update call.
        progressdialogTimeSlots.show();

        // Slots are requested by branch id and the epoch millis of selectedDateTime, which
        // includes its current time of day.
        doctorAppointmentServices.getAppointmentTimeSlots(branchLoginDTO.id,selectedDateTime.toDate().getTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<AppointmentStatus>>>() {
                    @Override
                    public ApiResponse<List<AppointmentStatus>> call(Throwable throwable) {
                        progressdialogTimeSlots.dismiss();
                        if(throwable!=null && throwable.getMessage()!=null) {
                            Log.d("getOrgAppointments", throwable.getMessage());

                            return new ApiResponse<List<AppointmentStatus>>(throwable.getMessage());
                        }else
                            return new ApiResponse<List<AppointmentStatus>>("Unknown error");
                    }
                })
                .subscribe(new Action1<ApiResponse<List<AppointmentStatus>>>() {
                    @Override
                    public void call(ApiResponse<List<AppointmentStatus>> appointmentTimeSlotApiResponse) {
                        progressdialogTimeSlots.dismiss();
                        if(appointmentTimeSlotApiResponse!=null && appointmentTimeSlotApiResponse.data!=null && !appointmentTimeSlotApiResponse.data.isEmpty())
                        {

                            // Slots are scanned in server order, and the first whose status is
                            // exactly "Open" sets the time. For example, Booked 09:00, Open 09:30,
                            // Open 10:00 gives 09:30. If no slot is open, txtTime keeps its
                            // previous text.
                            for(AppointmentStatus slot :appointmentTimeSlotApiResponse.data){
                                if(slot.status.equals("Open")) {
                                    setTime(slot.appointmentTime);
                                    break;
                                }
                            }

                            if(callActivity) {
                                // The picker gets the branch id, the day in millis and the whole
                                // slot list as Gson JSON under "_list". Its answer returns through
                                // onActivityResult with TIMESLOT_RESULT.
                                Intent intent = new Intent(BookAppointmentActivity.this, AppointmentTimeslotTimeSelectorActivity.class);
                                intent.putExtra("_branchLoginid", branchLoginDTO.id);
                                intent.putExtra("_selectedDate", selectedDateTime.toDate().getTime());
                                Gson gson = new Gson();
                                intent.putExtra("_list", gson.toJson(appointmentTimeSlotApiResponse.data));
                                startActivityForResult(intent, TIMESLOT_RESULT);
                            }

                             // Skips the no-slots branch below.
                             return;

                        }
                        else {

                            // With a missing or empty list, the picker still opens; Gson writes a
                            // null list as "null". The toast and the placeholder then mark the day
                            // as having no time.
                            if (callActivity) {

                            Intent intent = new Intent(BookAppointmentActivity.this, AppointmentTimeslotTimeSelectorActivity.class);
                            intent.putExtra("_branchLoginid", branchLoginDTO.id);
                            intent.putExtra("_selectedDate", selectedDateTime.toDate().getTime());
                            Gson gson = new Gson();
                            intent.putExtra("_list", gson.toJson(appointmentTimeSlotApiResponse.data));
                            startActivityForResult(intent, TIMESLOT_RESULT);
                            }
                            Toast.makeText(BookAppointmentActivity.this, "Sorry, There are no slots available on this date", Toast.LENGTH_SHORT).show();
                            txtTime.setText(TIME_NOT_SELECTED);
                        }
                    }
                });
    }
    /**
     * Needs a chosen patient. It builds a new Consultation appointment with status "Created" and
     * sends only the ISO time string from selectedDateTime, not the millis field that updates also
     * set.
     */
    private void bookAppointmentForPatient(){
        if(patientDTO==null)
        {
            Toast.makeText(BookAppointmentActivity.this, "Please Select the patient", Toast.LENGTH_SHORT).show();
            return;
        }

        progressdialogTimeSlots.setMessage("loading...");
        progressdialogTimeSlots.show();

        Appointment appointmentDTO = new Appointment();
        appointmentDTO.branchLoginId =branchLoginDTO.id;
        appointmentDTO.patientId=patientDTO.id;
        appointmentDTO.appointmentType ="Consultation";
        appointmentDTO.appointmentStatus ="Created";
        appointmentDTO.complaints ="Consultation";
        appointmentDTO.time =selectedDateTime.toString();
        appointmentDTO.sendSms =true;

        doctorAppointmentServices.createAppointment(appointmentDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<Appointment>>() {
                    @Override
                    public ApiResponse<Appointment> call(Throwable throwable) {
                        progressdialogTimeSlots.dismiss();
                        if(throwable!=null && throwable.getMessage()!=null)
                            return new ApiResponse<Appointment>(throwable.getMessage());
                        else
                            return new ApiResponse<Appointment>("Unknown error");
                    }
                })
                .subscribe(new Action1<ApiResponse<Appointment>>() {
                    @Override
                    public void call(ApiResponse<Appointment> appointmentApiResponse) {
                        progressdialogTimeSlots.dismiss();
                        if(appointmentApiResponse!=null && appointmentApiResponse.data!=null)
                        {
                            if(appointmentApiResponse.success)/*successfully added*/
                            {
                                Toast.makeText(BookAppointmentActivity.this, "appointment booked successfully", Toast.LENGTH_SHORT).show();

                                // CLEAR_TOP with NEW_TASK returns to the bottom-bar screen and
                                // removes any activities above an existing instance of it;
                                // finish() then closes this screen too.
                                Intent intent = new Intent(BookAppointmentActivity.this, BottomBarActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                            else
                                Toast.makeText(BookAppointmentActivity.this, appointmentApiResponse.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });



    }
    /**
     * Tints the back arrow white with SRC_ATOP; clicks on it are handled in onOptionsItemSelected.
     */
    private void initializeActionbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle("Book Appointment");
        setSupportActionBar(mToolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void setData(){
        // The placeholder is set first so that setDate's result can replace it: edit mode calls
        // setTime at once, while new bookings get the slot preselection when the request returns.
        txtTime.setText(TIME_NOT_SELECTED);
        doctorName.setText(consultantUserDTO.fullName);
        // Only the first specialization is shown, and only when every level of the profile chain
        // is non-null.
        if(consultantUserDTO.userProfileDTO!=null && consultantUserDTO.userProfileDTO.educationalProfile!=null
                && consultantUserDTO.userProfileDTO.educationalProfile.specializations!=null)
            doctorDepartment.setText(consultantUserDTO.userProfileDTO.educationalProfile.specializations.get(0));
        setDate();
        time_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the slots for the current day each time and opens the picker with them.
                getTimeslots(true);
            }
        });

        bookAppointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Books only once a real time is shown. The book button is hidden in edit mode,
                // but its handler would still route to an update.
                if(!txtTime.getText().equals(TIME_NOT_SELECTED) && (txtTime.getText().length()>1)){
                    if(isedit) {
                        updateAppointmentForPatient(appointmentDTOForEditing, false);
                    }
                    else {
                        bookAppointmentForPatient();
                    }
                }else
                    Toast.makeText(BookAppointmentActivity.this, "Kindly select the time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setDate() {

        if(isedit)
        {
            // Parses the appointment's ISO time string with Joda, then shows the day as, for
            // example, "05 Mar 2024" and copies its time of day into selectedDateTime.
            DateTime apptDate = new DateTime(appointmentDTOForEditing.time);
            txtDate.setText(apptDate.toString("dd MMM yyyy"));
            long time = apptDate.toDate().getTime();
            setTime(time);
        }
        else
        {
            // New bookings show the selected day and fetch its slots without opening the picker.
            txtDate.setText(selectedDateTime.toString("dd MMM yyyy"));
            getTimeslots(false);
        }
    }

    // Applies the time of day of the given instant to the selected date.
    private void setTime(long timeInMS){
        DateTime apptTime = new DateTime(timeInMS);
        if(selectedDateTime==null) {
        }
        // Keeps the year, month and day of selectedDateTime and takes the hour, minute, second and
        // millisecond of the given instant in the default zone. For example, the chosen day at
        // 00:00 with an instant at 14:30 becomes that day at 14:30, shown as "02:30 PM".
        selectedDateTime = selectedDateTime.withTime(apptTime.hourOfDay().get(), apptTime.minuteOfHour().get(), apptTime.secondOfMinute().get(), apptTime.millisOfSecond().get());
        txtTime.setText(apptTime.toString("hh:mm a"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views, the service and the dialog are set up before setData, because setData calls
        // setDate, and setDate can call getTimeslots, which needs all of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_booking);
        initializeActionbar();
        // The API client carries the stored token.
        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(this));
        bookAppointmentBtn = (Button) findViewById(R.id.btnBookAppointment);
        cancelAppointementBtn = (Button) findViewById(R.id.cancel_appointement_btn);
        ModifyAppointementBtn = (Button) findViewById(R.id.update_appointement_btn);
        cancelModifyLinearLayout=(LinearLayout)findViewById(R.id.edit_appointment_linear_layout);
        time_panel = (LinearLayout)findViewById(R.id.time_panel);
        date_panel = (LinearLayout)findViewById(R.id.date_panel);
        txtDate = (TextView)findViewById(R.id.txtDate);
        txtTime = (TextView)findViewById(R.id.txtTime);
        doctorName = (TextView) findViewById(R.id.doctorName);
        doctorDepartment=(TextView)findViewById(R.id.doctorDepartment);
        progressdialogTimeSlots = new ProgressDialog(this);
        progressdialogTimeSlots.setMessage("loading available time slots");
        progressdialogTimeSlots.setIndeterminate(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            consultantUserDTO = (UserDetails) bundle.getSerializable(_consultantUerDTO);
            branchLoginDTO = (BranchLogin) bundle.getSerializable(_branchLoginDTO);
            patientDTO = (PatientDetails) bundle.getSerializable(_patientDTO);
            // The start date arrives as a serialized Joda DateTime.
            selectedDateTime  = (DateTime)bundle.getSerializable("_selectedDate");
            isedit = bundle.getBoolean(_isEdit);
            if(isedit){
                appointmentDTOForEditing = (Appointment)bundle.getSerializable(_appointmentDTO);
                // In edit mode the passed start date is replaced by the appointment's own time.
                selectedDateTime = new DateTime(appointmentDTOForEditing.time);
            }

        }
        // Edit mode shows cancel and modify and hides book; new bookings show only book.
        if(isedit) {
             cancelAppointementBtn.setVisibility(View.VISIBLE);
             ModifyAppointementBtn.setVisibility(View.VISIBLE);
            cancelModifyLinearLayout.setVisibility(View.VISIBLE);
            bookAppointmentBtn.setVisibility(View.GONE);
         }else {
             cancelAppointementBtn.setVisibility(View.GONE);
             ModifyAppointementBtn.setVisibility(View.GONE);
             cancelModifyLinearLayout.setVisibility(View.GONE);
            bookAppointmentBtn.setVisibility(View.VISIBLE);

        }
        date_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's minimum date is the current moment, so earlier days cannot be
                // picked.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 0);

                // The picker opens on selectedDateTime, with the month turned back to 0-based.
                DatePickerDialog datePickerDialog = new DatePickerDialog(BookAppointmentActivity.this, dateSetListener, selectedDateTime.getYear(), selectedDateTime.getMonthOfYear() - 1,
                        selectedDateTime.getDayOfMonth());
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        setData();

         // Modify uses the same time check as booking, then asks for confirmation. Yes sends the
         // current day and time as an update.
         ModifyAppointementBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                if(!txtTime.getText().equals(TIME_NOT_SELECTED) && (txtTime.getText().length()>1)){
                    if(isedit) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookAppointmentActivity.this);
                        alertDialogBuilder.setMessage("Are you sure want to modify this appointment ?");
                        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(appointmentDTOForEditing!=null) {
                                    updateAppointmentForPatient(appointmentDTOForEditing, false);
                                }
                            }
                        });
                        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialogBuilder.show();
                    }

                }
                else{
                    Toast.makeText(BookAppointmentActivity.this, "Kindly select the time", Toast.LENGTH_SHORT).show();
                }



            }


        });

         // Cancel asks for confirmation only, with no time check. Yes marks the appointment
         // cancelled.
         cancelAppointementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(BookAppointmentActivity.this);
                alertDialogBuilder1.setMessage("Are you sure want to cancel this appointment ?");
                alertDialogBuilder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(appointmentDTOForEditing!=null) {
                            updateAppointmentForPatient(appointmentDTOForEditing, true);
                        }
                    }
                });
                alertDialogBuilder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialogBuilder1.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
