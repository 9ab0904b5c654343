package com.talbeno.pocketpill.pillreminder.dose;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.pillreminder.NotificationReceiver;
import com.talbeno.pocketpill.pillreminder.SystemEventReceiver;
import com.talbeno.pocketpill.pillreminder.db.DoseEventQueries;
import com.talbeno.pocketpill.pillreminder.db.Drug;
import com.talbeno.pocketpill.pillreminder.model.DrugEntryList.DrugEntry;
import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The doses of one day: four pages (morning, afternoon, evening, night), each showing the day's
 * medications that have a dose in that dose time. The list is read again whenever the fragment
 * resumes and when a dose time begins or ends or the clock changes.
 */
public class DrugListFragment extends Fragment implements NotificationReceiver.DoseTimeChangeListener {
	public static final String ARG_DATE = "date";
	public static final String ARG_PATIENT_ID = "patient_id";
	private static final String ARG_SHOWING_ALL = "showing_all";
	private static final String ARG_POSITION = "position";

	private static final int[] TAB_IDS = { R.id.pill_tab_morning, R.id.pill_tab_afternoon,
			R.id.pill_tab_evening, R.id.pill_tab_night };

	private Date mDate;
	private int mPatientId;
	private boolean mShowingAll;
	private int mPosition;
	private final View[] mTabs = new View[TAB_IDS.length];

	/**
	 * @param currentTime the time the caller read the dose time at (the page shown is position)
	 * @param showingAll  show every medication, not only those with doses on that day
	 * @param position    the page to show: the dose time 0..3
	 */
	public static DrugListFragment newInstance(Date date, Date currentTime, int patientId, boolean showingAll, int position) {
		final Bundle args = new Bundle();
		args.putSerializable(ARG_DATE, date);
		args.putInt(ARG_PATIENT_ID, patientId);
		args.putBoolean(ARG_SHOWING_ALL, showingAll);
		args.putInt(ARG_POSITION, position);
		final DrugListFragment fragment = new DrugListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		final Date date = (Date) args.getSerializable(ARG_DATE);
		mDate = date != null ? date : AlarmScheduler.today();
		mPatientId = args.getInt(ARG_PATIENT_ID);
		mShowingAll = args.getBoolean(ARG_SHOWING_ALL);
		mPosition = savedInstanceState != null ? savedInstanceState.getInt(ARG_POSITION) : args.getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.pill_drug_list, container, false);
		for (int i = 0; i != TAB_IDS.length; ++i) {
			final int position = i;
			mTabs[i] = view.findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(position);
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationReceiver.registerOnDoseTimeChangeListener(this);
		SystemEventReceiver.registerOnSystemTimeChangeListener(this);
		showPage(mPosition);
	}

	@Override
	public void onPause() {
		super.onPause();
		NotificationReceiver.unregisterOnDoseTimeChangeListener(this);
		SystemEventReceiver.unregisterOnSystemTimeChangeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_POSITION, mPosition);
	}

	@Override
	public void onDoseTimeBegin(Date date, int doseTime) {
		showPage(mPosition);
	}

	@Override
	public void onDoseTimeEnd(Date date, int doseTime) {
		// the page is read again in onDoseTimeBegin, which follows at once
	}

	@Override
	public void onTimeChanged(int doseTime) {
		showPage(mPosition);
	}

	private void showPage(int position) {
		mPosition = position;
		for (int i = 0; i != mTabs.length; ++i) {
			mTabs[i].setBackgroundColor(getResources().getColor(i == position ? R.color.pill_selected : R.color.pill_unselected));
		}

		final List<DrugEntry<Drug>> entries = new ArrayList<>();
		for (Drug drug : DoseEventQueries.getAllDrugs(mPatientId)) {
			if (mShowingAll || (drug.isActive() && drug.hasDoseOnDate(mDate))) {
				entries.add(new DrugEntry<>(drug, mDate));
			}
		}

		final Fragment page;
		switch (position) {
			case 1:
				page = AfternoonDoseFragment.getInstance(entries, mDate);
				break;
			case 2:
				page = EveningDoseFragment.getInstance(entries, mDate);
				break;
			case 3:
				page = NightDoseFragment.getInstance(entries, mDate);
				break;
			default:
				page = MorningDoseFragment.getInstance(entries, mDate);
				break;
		}
		getChildFragmentManager().beginTransaction().replace(R.id.pill_dose_page, page).commitAllowingStateLoss();
	}
}
