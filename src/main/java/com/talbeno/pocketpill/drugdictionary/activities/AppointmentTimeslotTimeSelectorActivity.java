/*
 * Lets the user pick an appointment time and hands it back to the calling activity as a result.
 * The launching intent carries the slots as a JSON list. Gson parses them into AppointmentStatus
 * objects, which a grid displays, and tapping one returns its appointmentTime at once. The button
 * instead opens a time picker that starts at the current hour and minute, and the chosen time is
 * wrapped in a new AppointmentStatus and returned the same way. Both paths end in sendBack, which
 * sets result code 1234 and finishes, while back or Up finishes with RESULT_CANCELED.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.AppointmentStatus;
import com.talbeno.pocketpill.drugdictionary.adapters.AvailableTimeSlotAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalTime;

public class AppointmentTimeslotTimeSelectorActivity extends AppCompatActivity {
    /**
     * Intent extra keys the caller must use. This key's value ends in a lowercase "id", so callers
     * should use the constant rather than retype the field name.
     */
    public final static String _branchLoginId = "_branchLoginid";
    public final static String _list = "_list";
    public final static String _selectedDate = "_selectedDate";
    /**
     * Passed to showDialog by the button and matched in onCreateDialog to build the time picker.
     */
    static final int TIME_DIALOG_ID = 1111;
    private GridView mTimeSlotGrid;
    private List<AppointmentStatus> mTimeSlotList = new ArrayList<>();
    private AvailableTimeSlotAdapter mTimeSlotAdapter;
    private Toolbar mToolbar;

    private long branchLoginId;
    private long selectedDate;
    /**
     * Starting values for the time picker, set to the current time in onCreate and overwritten by
     * each pick.
     */
    private int hour;
    private int minute;
    private AppointmentStatus selected;
    TextView noTimeSlotsText;
    Button timePickerBtn;


    private void initializeActionbar() {
        final Resources res = getResources();
        final Drawable backIcon;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(res.getColor(R.color.white));
        mToolbar.setTitle("Choose Timing");
        setSupportActionBar(mToolbar);
        backIcon = res.getDrawable(R.drawable.abc_ic_ab_back_material);
        backIcon.setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_timeslot_time_selector);
        branchLoginId = getIntent().getLongExtra(_branchLoginId, 0);
        selectedDate = getIntent().getLongExtra(_selectedDate, 0);
        // A JSON array of slots. When it is null or empty, the grid stays empty and the no-slots
        // text is shown.
        String slotsJson = getIntent().getStringExtra(AppointmentTimeslotTimeSelectorActivity._list);
        initializeActionbar();
        noTimeSlotsText = (TextView)findViewById(R.id.no_time_slots_text);
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        mTimeSlotGrid = (GridView) findViewById(R.id.timeslot_grid);
        timePickerBtn = (Button)findViewById(R.id.time_picker_btn);
        timePickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(TIME_DIALOG_ID);
            }
        });
        // The adapter wraps mTimeSlotList, and the parsed slots are added through addElements
        // after the adapter is attached.
        mTimeSlotAdapter = new AvailableTimeSlotAdapter(this, mTimeSlotList);
        mTimeSlotGrid.setAdapter(mTimeSlotAdapter);
        if (slotsJson != null && !(slotsJson.isEmpty())) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // AppointmentStatus objects rather than untyped maps.
            List<AppointmentStatus> tempTimeSlotList = gson.fromJson(slotsJson, new TypeToken<List<AppointmentStatus>>() {
            }.getType());
            mTimeSlotAdapter.addElements(tempTimeSlotList);
        }
        mTimeSlotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        // Tapping a slot returns it immediately, with no confirmation step.
                        selected = mTimeSlotAdapter.getItem(position);

                        sendBack(selected);


            }

        });
        // Checked once after parsing, so the message reflects only the slots passed in at launch.
        if (mTimeSlotAdapter.getCount()>0) {
            noTimeSlotsText.setVisibility(View.GONE);
        } else if (mTimeSlotAdapter.getCount() == 0) {
            noTimeSlotsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                // false asks for 12-hour display. The dialog opens at hour and minute, which hold
                // the current time until a pick replaces them.
                return new TimePickerDialog(this, timePickerListener, hour, minute, false);
        }
        // Any other id yields no dialog.
        return null;
    }

    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;
            updateTime(hour,minute);
        }
    };

    // Today at the picked hour and minute, seconds zeroed
    private void updateTime(int hours, int mins) {
        LocalTime time = org.joda.time.DateTime.now().toLocalTime().withHourOfDay(hours).withMinuteOfHour(mins).withSecondOfMinute(0);
        // The value from getTime becomes the slot time, with an empty string as the second
        // argument, so the result is built the same way as for a grid slot.
        AppointmentStatus status = new AppointmentStatus(time.toDateTimeToday().toDate().getTime(),"");
        sendBack(status);
    }

    private void sendBack(AppointmentStatus selectedDateStatus) {
        Intent intent = new Intent();
        // Only appointmentTime is returned, under the key "TIME". The caller reads it only when
        // the result code is 1234.
        intent.putExtra("TIME", selectedDateStatus.appointmentTime);
        setResult(BookAppointmentActivity.TIMESLOT_RESULT, intent);
        finish();//finishing activity
    }

    //back based on resultCode
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The second setResult replaces this one, so the caller gets RESULT_CANCELED with no TIME
        // extra.
        setResult(BookAppointmentActivity.TIMESLOT_RESULT_NO_VAL, intent);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        switch (item.getItemId()) {
            // Up is routed through onBackPressed, so it returns the same cancelled result and
            // finishes.
            case android.R.id.home:
                this.onBackPressed();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
