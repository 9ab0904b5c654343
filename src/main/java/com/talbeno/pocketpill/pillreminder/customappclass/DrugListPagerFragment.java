/*
 * Shows one day's medication list under a week-strip calendar. The week strip, a full date picker
 * dialog and app-wide event-bus messages each pick a date, and each path ends in showDrugList,
 * which replaces the list child fragment with a new DrugListFragment for that date. Dose-time info
 * from DoseTimeManager is cached in mDtInfo; onCreate loads it before any list is built, because
 * every new list is handed its current time. Dose-time and system-time callbacks reload that info
 * and reset the displayed date through setDate. The bus subscription lives from onCreateView to
 * onDestroyView, and the time listeners are registered in callCustomOnResume and onResume and
 * dropped in onPause.
 */
package com.talbeno.pocketpill.pillreminder.customappclass;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.datetimepicker.date.DatePickerDialog;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.pillreminder.DoseTimeManager;
import com.talbeno.pocketpill.pillreminder.DrugListActivity;
import com.talbeno.pocketpill.pillreminder.NotificationReceiver;
import com.talbeno.pocketpill.pillreminder.SystemEventReceiver;
import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;
import com.talbeno.pocketpill.pillreminder.util.DoseRefreshEvent;
import com.talbeno.pocketpill.pillreminder.dose.DrugListFragment;
import com.talbeno.pocketpill.pillreminder.pagerdatepicker.DatePickerFormats;
import com.talbeno.pocketpill.pillreminder.ui.calendar.WeekCalendarFragment;
import com.talbeno.pocketpill.pillreminder.ui.calendar.listener.DatePickerListener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import rx.schedulers.Schedulers;

/**
 * Hosts a {@link DrugListFragment} to show some data about a certain date, picked in a week calendar.
 *
 * Specify an initial date with {@link #newInstance(Date)}.
 */
public class DrugListPagerFragment extends Fragment implements DatePickerDialog.OnDateSetListener, NotificationReceiver.DoseTimeChangeListener {

    private FloatingActionButton addMedBtn;
    private String TAG = "DrugListPagerCustomFragment";

    public static final String FROM_ACTIVITY = "from_activity";
    /**
     * Both argument keys reuse DrugListFragment's names, so the same bundle keys mean the same
     * values in both fragments.
     */
    public static final String ARG_PATIENT_ID = DrugListFragment.ARG_PATIENT_ID;
    public static final String ARG_DATE = DrugListFragment.ARG_DATE;
    public static final int ADAPTER_ITEMS = 101;
    public static final int CENTER_ITEM = 51;
    public static final int ITEMS_PER_SIDE = 50;
    public static final int OFFSCREEN_PAGES = 1;

    /**
     * Set together with mDisplayedDate in setDate.
     */
    private Date mReferenceDate;

    // Current User
    private int mPatientId;

    /**
     * Like the other time callbacks, this ignores its arguments and reads fresh info from
     * DoseTimeManager before resetting the displayed date.
     */
    @Override
    public void onDoseTimeBegin(Date displayDate, int doseTimePeriodIndex) {

        updateDoseTimeInfoAndSetToRelevantDate();
    }

    @Override
    public void onDoseTimeEnd(Date displayDate, int doseTimePeriodIndex) {
        updateDoseTimeInfoAndSetToRelevantDate();
    }

    public void onTimeChanged(int doseTimePeriodIndex) {

        updateDoseTimeInfoAndSetToRelevantDate();
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {

        // Calendar.getInstance starts at the current time of day, and set(year, month, day) keeps
        // that time; only the date is passed to the week strip.
        Calendar pickedDay = Calendar.getInstance();

        pickedDay.set(year, month ,day);
        rWeekCalendar.setDateWeek(pickedDay);
        // The dialog's month is 0-based like Calendar's, while Joda's is 1-based, so picking March
        // arrives as 2 and becomes withMonthOfYear(3). The intermediate steps clamp the day when
        // it does not fit: Jan 31 set to month 2 first becomes Feb 28 or 29, and withDayOfMonth
        // then applies the picked day.
        selectedDateTime = selectedDateTime.withYear(year);
        selectedDateTime = selectedDateTime.withMonthOfYear(month+1);
        selectedDateTime = selectedDateTime.withDayOfMonth(day);
        // Rebuilds the list and re-registers the time listeners.
        callCustomOnResume();
    }

    /**
     * Stays -1 until callCustomOnResume records the period index from mDtInfo.
     */
    private int mLastDoseTimePeriodIndex = -1;

    private Date mDisplayedDate;

    private DoseTimeManager.DoseTimeInfo mDtInfo;

    private boolean mShowingAll = false;

    /**
     * True only while the ARG_DATE argument is still to be shown; callCustomOnResume clears it and
     * onSaveInstanceState carries it across recreation.
     */
    private boolean mUseDateArg = false;

    private WeekCalendarFragment rWeekCalendar;
    /**
     * Last date handed to showDrugList; reload events on the bus show this date again.
     */
    private Date dateValue;

    /**
     * Midnight of the day chosen in the week strip or the picker, set to today in onCreateView.
     */
    private DateTime selectedDateTime;
    private boolean scrolling;
    private rx.Subscription busSubscription;

    private void updateDoseTimeInfo() {
        mDtInfo = DoseTimeManager.getDoseTimeInfo();
    }

    /**
     * setDate is forced, so the dates and info are reset even when the day is unchanged; this only
     * updates fields and does not replace the list on screen.
     */
    private void updateDoseTimeInfoAndSetToRelevantDate() {
        updateDoseTimeInfo();
        setDate(mDtInfo.displayDate(), true);
    }

    private Date getDateForPage(int position) {
        return AlarmScheduler.add(mReferenceDate, Calendar.DAY_OF_MONTH, position - CENTER_ITEM);
    }

    /**
     * A null date leaves mUseDateArg false in onCreate, so the first list shows the dose-time date
     * instead. With retain-instance off, the fragment is rebuilt on configuration changes and
     * restores its flag from the saved state.
     */
    public static DrugListPagerFragment newInstance(Date date) {
        Bundle args = new Bundle();

        args.putSerializable(ARG_DATE, date);

        DrugListPagerFragment fragment = new DrugListPagerFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(false);
        return fragment;
    }

    public DrugListPagerFragment() {
        // Required empty public constructor
    }

    private void initializeEventBus(){
        // Events are received off the main thread and handled on the main thread, where fragment
        // transactions are allowed.
        busSubscription = EventBus.toObserverable().subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof DoseRefreshEvent) {
                            // A DoseRefreshEvent with reload false is ignored; with reload true
                            // the last shown date is rebuilt at the position carried by the event.
                            if(((DoseRefreshEvent) o).reload) {
                                showDrugList(dateValue, ((DoseRefreshEvent) o).viewPagerPosition);
                            }

                        }else  if(o.toString().equalsIgnoreCase("refresh_drug_list")){
                            // Any other object is matched by its toString, ignoring case, and
                            // shows selectedDateTime's day at position 0.
                            showDrugList(selectedDateTime.toDate(), 0);
                        }
                    }
                });

    }

    /**
     * Runs from onCreateView and after a picker date is chosen. It swaps in a new list for the date
     * argument, or else for the dose time's date. mDtInfo must be loaded first because the list
     * fragment reads its current time.
     */
    private void callCustomOnResume(){

        // Reloads the info so the new list gets the current time, not the one cached at creation.
        updateDoseTimeInfo();

        Date dateToUse = null;
        if (mUseDateArg) {
            dateToUse = (Date) getArguments().getSerializable(ARG_DATE);
        }
        if (dateToUse == null) {
            dateToUse = mDtInfo.displayDate();
        }
        showDrugList(dateToUse, 0);

        // The period index is taken from the info loaded at the top of this method.
        mLastDoseTimePeriodIndex = mDtInfo.doseTimePeriodIndex();
        setDate(dateToUse, true);

        // Cleared after first use, so later calls fall back to the dose-time date.
        mUseDateArg = false;
        NotificationReceiver.registerOnDoseTimeChangeListener(this);
        SystemEventReceiver.registerOnSystemTimeChangeListener(this);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);

        // Use instance state if available:
        Bundle argsOrInstanceState = savedInstanceState != null ? savedInstanceState : getArguments();
        // Bundle.getInt returns 0 when the key is absent.
        mPatientId = argsOrInstanceState.getInt(ARG_PATIENT_ID);

        mLastDoseTimePeriodIndex = -1;

        // If recreated, use the saved flag; else use the date argument if there is one:
        if (savedInstanceState != null) {
            mUseDateArg = savedInstanceState.getBoolean("use_date_arg");
        } else {
            // True when newInstance was given a non-null date.
            mUseDateArg = getArguments().getSerializable(ARG_DATE) != null;
        }

        // Loaded here because showDrugList dereferences mDtInfo and may run as soon as
        // onCreateView subscribes to the bus.
        updateDoseTimeInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_picker_custom, container, false);
        // Subscribes for this view; onDestroyView unsubscribes.
        initializeEventBus();

        addMedBtn = (FloatingActionButton)rootView.findViewById(R.id.add_med_btn);

        final RelativeLayout relMainLayout = (RelativeLayout)rootView.findViewById(R.id.date_list_rel_layout);

        FragmentManager fragmentManager = getFragmentManager();

        // Added through this fragment's own fragment manager into the layout just inflated;
        // setArguments below runs while the add transaction is still pending.
        rWeekCalendar=new WeekCalendarFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.add(R.id.date_list_rel_layout, rWeekCalendar,"datepicker");
        ft.commit();
        rWeekCalendar.startDate(1991, 1, 1);
        rWeekCalendar.endDate(2030, 12, 31);
        Bundle bundle = new Bundle();
        // Start of today, so later y/m/d changes keep a midnight time.
        selectedDateTime = DateTime.now();
        selectedDateTime = selectedDateTime.withTimeAtStartOfDay();
        bundle.putString(WeekCalendarFragment.PACKAGENAME, getActivity().getApplicationContext().getPackageName());
        bundle.putInt(WeekCalendarFragment.CALENDER_TYPE, WeekCalendarFragment.NORMAL_CALENDER);
        bundle.putString(WeekCalendarFragment.DATE_SELECTOR_BACKGROUND, "bg_select");
        rWeekCalendar.setArguments(bundle);


        DatePickerListener datePickerListener = new DatePickerListener() {
            @Override
            public void onSelectDate(LocalDateTime date) {

                // LocalDateTime months are 1-based like DateTime's, so no shift is needed here,
                // unlike in onDateSet.
                selectedDateTime = selectedDateTime.withYear(date.getYear());
                selectedDateTime = selectedDateTime.withMonthOfYear(date.getMonthOfYear());
                selectedDateTime = selectedDateTime.withDayOfMonth(date.getDayOfMonth());
                Log.d("onSelectDate","getYear "+date.getYear()+"getMonthOfYear"+date.getMonthOfYear()+" getDayOfMonth "+date.getDayOfMonth());
                showDrugList(selectedDateTime.toDate(), 0);
            }

            @Override
            public void onSelectPicker() {
                // The dialog always opens on today's date; its result comes back through onDateSet
                // because this fragment is the listener.
                DatePickerDialog datePickerDialog=DatePickerDialog.newInstance(DrugListPagerFragment.this, Calendar.getInstance().get(Calendar.YEAR) ,Calendar.getInstance().get(Calendar.MONTH) , Calendar.getInstance().get(Calendar.DATE) );
                datePickerDialog.show(getFragmentManager(), "datePicker");
            }
        };

        rWeekCalendar.setCalenderListener(datePickerListener);

        addMedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored login flag chooses between opening DrugListActivity and the user-type
                // selection screen.
                boolean userLoggedIn  =SharedPrefs.getBoolean(getActivity(),"user_login_status");

                if(userLoggedIn){
                    Intent drugListIntent = new Intent(getActivity(),DrugListActivity.class);
                    startActivity(drugListIntent);
                }else {
                    Intent userTypeSelectionIntent = new Intent(getActivity(),UserTypeSelectionActivity.class);
                    // Marks the selection screen as opened from this redirect.
                    userTypeSelectionIntent.putExtra("splash_redirection",true);
                    startActivity(userTypeSelectionIntent);
                }
            }
        });

        // Runs after the listeners are set, so the first list and the week strip share the same
        // start state.
        callCustomOnResume();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String dateTobeParsed = (String)android.text.format.DateFormat.format("dd-MM-yyyy", mDisplayedDate);
        Log.d("datepickingProblem",""+dateTobeParsed);
        try {

            Date random_date_1 = DatePickerFormats.DATE_PICKER_DD_MM_YYYY_FORMAT.parse("02-12-2000");
            Date random_date_2 = DatePickerFormats.DATE_PICKER_DD_MM_YYYY_FORMAT.parse("02-12-2020");
            Date currentDate = DatePickerFormats.DATE_PICKER_DD_MM_YYYY_FORMAT.parse(dateTobeParsed);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registrations in onResume and callCustomOnResume.
        NotificationReceiver.unregisterOnDoseTimeChangeListener(this);
        SystemEventReceiver.unregisterOnSystemTimeChangeListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (mDisplayedDate == null) {
            return;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView subscribes anew, so dropping the subscription here leaves at most one
        // active subscription per view.
        busSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationReceiver.registerOnDoseTimeChangeListener(this);
        SystemEventReceiver.registerOnSystemTimeChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Only this flag is saved; the patient id is read from the arguments again on creation.
        state.putBoolean("use_date_arg", mUseDateArg);
    }

    private void showDrugList(Date date, final int position){

        dateValue = date;
        // Skipped while detached, when bus events can still arrive; commitAllowingStateLoss lets
        // the swap run even after the state has been saved.
        if (getFragmentManager() != null)
        getFragmentManager().beginTransaction()
                .replace(R.id.placeholder_about, DrugListFragment.newInstance(date, mDtInfo.currentTime(), mPatientId, mShowingAll, position)).
                commitAllowingStateLoss();
    }

    // We overwrite this just to apply TargetApi.
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onStart() {
        super.onStart();
    }

    /**
     * Throws on null. Date.equals compares milliseconds, so the same day at another time counts as
     * a change; forceRefresh skips the comparison entirely.
     */
    public void setDate(Date newDateToDisplay, boolean forceRefresh) {
        if (newDateToDisplay == null) {
            throw new NullPointerException();

        }
        if (forceRefresh || !newDateToDisplay.equals(mDisplayedDate)) {
            mDisplayedDate = newDateToDisplay;
            mReferenceDate = newDateToDisplay;
            // Keeps mDtInfo current with the date just set.
            updateDoseTimeInfo();
        }
    }
}
