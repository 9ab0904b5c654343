/*
 * Shows one day's evening doses in a grid and lets the user mark each one as taken, or undo that.
 * getInstance puts the drug list as JSON and the day as Date.toString() text into the fragment
 * arguments. onCreate reads them back into drugListData and mDate, and onCreateView passes only
 * items with a positive period-2 dose to the adapter. A grid tap stores the item,
 * setDoseFromDrugAndDate sums that drug's logged intakes, updateView turns the sum into
 * takenStatusIdentificationValue, and showDoseDialog uses that value to choose its buttons. Taken
 * and Untake write or delete DoseEvent rows and post a DoseRefreshEvent so listeners reload.
 */
package com.talbeno.pocketpill.pillreminder.dose;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoDetailActivity;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.fragments.OrmliteBaseFragment;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.pillreminder.DoseTimeManager;
import com.talbeno.pocketpill.pillreminder.activities.DrugAddEditActivity;
import com.talbeno.pocketpill.pillreminder.adapters.EveningDoseAdapter;
import com.talbeno.pocketpill.pillreminder.db.DoseEvent;
import com.talbeno.pocketpill.pillreminder.db.DoseEventDao;
import com.talbeno.pocketpill.pillreminder.db.DoseEventQueries;
import com.talbeno.pocketpill.pillreminder.db.Drug;
import com.talbeno.pocketpill.pillreminder.model.Dose;
import com.talbeno.pocketpill.pillreminder.model.Dose.DoseAccumulator;
import com.talbeno.pocketpill.pillreminder.model.DoseItemList;
import com.talbeno.pocketpill.pillreminder.model.DoseItemList.DoseItem;
import com.talbeno.pocketpill.pillreminder.model.DrugEntryList;
import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;
import com.talbeno.pocketpill.pillreminder.util.DoseRefreshEvent;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getHelper(), inherited from OrmliteBaseFragment, is what showDoseDialog uses to open the brand
 * and generic drug repositories.
 */
public class EveningDoseFragment extends OrmliteBaseFragment<OrmliteHelper> {

    /**
     * updateView only ever stores STATUS_TAKEN or STATUS_MISSED in takenStatusIdentificationValue,
     * and uses -1 when it reaches no decision.
     */
    public static final int STATUS_INDETERMINATE = 0;
    public static final int STATUS_TAKEN = 1;
    public static final int STATUS_MISSED = 2;
    public static final int STATUS_IGNORED = 3;
    /**
     * Argument keys: getInstance writes both and onCreate reads both back.
     */
    private static final String MED_DATA = "med_data";
    private static final String PASS_DATE = "pass_date";
    /**
     * Intent extra key that carries the brand id to the drug info screen.
     */
    public static final String BRAND_ID = "brandid";
    private static Type listType;
    private Drug mDrug;
    private DoseAccumulator mDisplayDose;
    private int mStatus = STATUS_INDETERMINATE;
    private int mIntakeCount = 0;
    /**
     * The day this fragment shows, parsed in onCreate and null if parsing failed. New intakes,
     * Untake queries, the scheduled dose check and the alarm all use it.
     */
    Date mDate;
    /**
     * Date of the tapped grid item; only the intake query in setDoseFromDrugAndDate uses it.
     */
    Date mDrugDateValue;
    private List<DoseItemList.DoseItem> drugListData;
    /**
     * Set by the grid click listener before setDoseFromDrugAndDate runs, because showDoseDialog
     * reads this field and not the drug argument.
     */
    private DoseItem doseItemClickedData;
    /**
     * -1 tells showDoseDialog to leave the button visibility unchanged.
     */
    private int takenStatusIdentificationValue = -1;
    EveningDoseAdapter adapter;
    List<DoseItem> filterdDataForEveningFragment;
    private GridView grid;



    /**
     * Logs one intake of the item's period-2 dose for mDate and tells listeners to reload. The
     * result is true on every path.
     */
    private boolean addIntakeAndDismiss(boolean treatAsSingle, DoseItem doseItemClickedData) {
        boolean added = true;

        Drug selectedDrug = doseItemClickedData.item;

        // Push the doses to the drug
        DoseEventDao.update(selectedDrug, 1);

        // The event stores the dose amount as it is when tapped; Untake later adds these stored
        // amounts back to the supply.
        DoseEventDao.create(new DoseEvent(selectedDrug, mDate,
                2, selectedDrug.getDose(2)));

        // Let the other visible fragments update themselves with the new intake
        DoseRefreshEvent refreshEvent = new DoseRefreshEvent();
        // Untake sends the same reload flag and page position 2.
        refreshEvent.reload = true;
        refreshEvent.viewPagerPosition = 2;
        EventBus.send(refreshEvent);
        return added;
    }


    public EveningDoseFragment() {
        //Empty constructor
    }

    /**
     * The values go through arguments rather than constructor parameters because the framework
     * re-creates fragments with the empty constructor and restores their arguments.
     */
    public static Fragment getInstance(List<DrugEntryList.DrugEntry<Drug>> list, Date day) {
        Gson gson = new Gson();
        listType = new TypeToken<List<DrugEntryList.DrugEntry<Drug>>>() {
        }.getType();
        String jsonData = gson.toJson(list);
        // Date.toString() keeps only whole seconds, so the mDate parsed from this text loses any
        // milliseconds.
        String passDate = day.toString();
        EveningDoseFragment eveningDoseFragment = new EveningDoseFragment();
        Bundle args = new Bundle();
        args.putString(MED_DATA, jsonData);
        args.putString(PASS_DATE, passDate);
        eveningDoseFragment.setArguments(args);
        return eveningDoseFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // When MED_DATA is absent, both drugListData and mDate stay null. onCreateView then needs
        // drugListData.
        if (getArguments().getString(MED_DATA) != null) {
            // The JSON is read back as a list of DoseItem; the filter and the click listener use
            // each item's item and date fields.
            drugListData = (gson.fromJson(getArguments().getString(MED_DATA), new TypeToken<List<DoseItemList.DoseItem>>() {
            }.getType()));

            // Date.toString() always writes English day and month names
            DateFormat sdf =
                    new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
            String passDate = getArguments().getString(PASS_DATE);
            try {
                // On a ParseException the stack trace is printed and mDate stays null.
                mDate = sdf.parse(passDate);
                Log.d("dateformatpossible", "" + mDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_evening, container, false);
        adapter = new EveningDoseAdapter(getActivity());

        grid = (GridView) v.findViewById(R.id.grid);
        grid.setAdapter(adapter);

        // The tapped item is read from the adapter, so positions follow the list passed to
        // adapter.setItems below.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                doseItemClickedData = adapter.getItem(position);
                setDoseFromDrugAndDate(adapter.getItem(position).date, adapter.getItem(position).item);

            }
        });
        // Keeps an item only when its period-2 dose numerator is above zero. For example,
        // numerator 0 drops the item and numerator 1 keeps it.
        filterdDataForEveningFragment = new ArrayList<>();

        for (int i = 0; i < drugListData.size(); i++) {

            DoseItemList.DoseItem item = drugListData.get(i);

            if (item.item.getDose(2).numerator() > 0) {
                filterdDataForEveningFragment.add(item);
            }
        }

        if (filterdDataForEveningFragment != null) {
            // The adapter gets the filtered items together with the day being shown.
            adapter.setItems(filterdDataForEveningFragment, mDate);
        }


        return v;
    }




    /**
     * Loads one drug's intake history, then opens its dialog. A null date or drug throws
     * NullPointerException before any field changes. Example: two events of 1 each give
     * mDisplayDose 2 and mIntakeCount 2. updateView has to run before showDoseDialog because the
     * dialog reads the status updateView sets.
     */
    public void setDoseFromDrugAndDate(Date doseDate, Drug drug) {
        if (doseDate == null || drug == null) {
            throw new NullPointerException();
        }
        mDrugDateValue = doseDate;
        mDrug = drug;
        mDisplayDose = new DoseAccumulator();
        // Sum all the intakes for this dose period, even the inactive drugs
        List<DoseEvent> doseEvents = DoseEventQueries.findDoseEvents(mDrug, mDrugDateValue, 2);
        for (DoseEvent e : doseEvents) {
            mDisplayDose.add(e.getDose());
        }

        // The count is kept separately because events can exist while their summed dose is zero;
        // updateView treats that case as missed.
        mIntakeCount = doseEvents.size();
        updateView();
        showDoseDialog(doseItemClickedData, false);
    }

    /**
     * takenStatusIdentificationValue is reset here first. If the drug is inactive, or nothing is
     * scheduled, it stays -1, so the previously clicked item's value is not kept.
     */
    private void updateView() {
        // mStatus is only reset here; the decision itself goes into
        // takenStatusIdentificationValue.
        mStatus = STATUS_INDETERMINATE;
        takenStatusIdentificationValue = -1;
        if (mDrug != null) {
            String name = mDrug.getName();
            Log.d("drufTakenStaus", "" + name);
            if (!mDrug.isActive()) {
                Log.d("drufTakenStaus", "drug not active");
            } else {
                // Any non-zero logged amount counts as taken, however it compares with the
                // scheduled dose.
                if (!mDisplayDose.isZero()) {
                    // Set the status to TAKEN if there is at least one intake
                    takenStatusIdentificationValue = STATUS_TAKEN;
                } else {

                    // The scheduled dose is checked for mDate, the fragment's day, not for the
                    // tapped item's date.
                    Dose doseScheduled = mDrug.getDose(2, mDate);
                    // No events, a due dose and not as-needed give MISSED plus an alarm. Events
                    // summing to zero give MISSED without an alarm. No events with nothing due, or
                    // an as-needed drug, leave -1.
                    if (mIntakeCount == 0) {

                        // An alarm is scheduled only when a dose is due today and the drug is not
                        // taken as needed. The millisecond offset is the end of the evening dose
                        // window.
                        if (!doseScheduled.isZero() && !mDrug.isAsNeeded()) {
                            int doseTimeEndOffset = (int) DoseTimeManager.getTrueDoseTimeEndOffset(2);
                            // An alarm is added each time the dialog opens for such an item, not
                            // only once.
                            AlarmScheduler.add(mDate, Calendar.MILLISECOND, doseTimeEndOffset);
                            takenStatusIdentificationValue = STATUS_MISSED;
                        }
                    } else {
                        takenStatusIdentificationValue = STATUS_MISSED;
                    }
                }
            }
        }
    }


    /**
     * Finds the generic drug behind the item's brand, then builds and shows the dose dialog. If a
     * lookup fails, only a stack trace is printed and genericDrug stays null, so the dialog still
     * opens but the info icon does nothing. Button visibility is adjusted after show() from
     * takenStatusIdentificationValue.
     */
    private void showDoseDialog(final DoseItem doseItemClickedData, final boolean treatAsSingle) {

        // get brand id for combination label
        long brandId = doseItemClickedData.item.getBrandId();

        EntityRepository<Brands> brandRepo = null;
        try {
            brandRepo = new OrmLiteRepository<>(getActivity(), getHelper(), Brands.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // get generic drug id to get generic drug and get generic drug name
        long generic_id = 0;
        // If the brand row is missing, getById returns null and generic_id stays 0.
        try {
            Brands brand = brandRepo.getById("_id", doseItemClickedData.item.getBrandId());
            if (brand != null) {
                generic_id = brand.getGeneric_id();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        EntityRepository<GenericDrug> genericRepo = null;
        try {
            genericRepo = new OrmLiteRepository<>(getActivity(), getHelper(), GenericDrug.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        GenericDrug genericDrug = null;
        try {
            // On SQLException genericDrug stays null, which turns off the info icon's action.
            genericDrug = genericRepo.getById("_id", generic_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so back presses and outside taps don't close it; only a button or the
        // info icon does.
        builder.setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given because the builder places the view in the dialog itself.
        final View builderView = inflater.inflate(R.layout.drug_taken_custom_dialog, null);


        TextView drugHeaderTv = (TextView) builderView.findViewById(R.id.drugHeader);
        final ImageView infoIv = (ImageView) builderView.findViewById(R.id.drugInfoBtn);
        ImageView editIv = (ImageView) builderView.findViewById(R.id.edit_Iv);

        TextView drugDialogContentTv = (TextView) builderView.findViewById(R.id.drugDialogContentTv);

        drugHeaderTv.setText(doseItemClickedData.item.getName());
        // The dose is joined to the text by string concatenation, so its toString() sets the
        // wording.
        drugDialogContentTv.setText("Take " + doseItemClickedData.item.getDose(2) + " Dose(s)");


        // Opens the drug editor in edit mode for this drug id; the dialog is not cancelled here.
        editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DrugAddEditActivity.class);
                intent.setAction(Intent.ACTION_EDIT);
                intent.putExtra("drug_id", doseItemClickedData.item.getId());
                startActivity(intent);
            }
        });
        builder.setView(builderView);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Deletes every period-2 intake logged for the drug on mDate. When the drug has a refill
        // size, it adds the removed amount back to the supply. Example: two deleted intakes of 1
        // raise the current supply by 2.
        builder.setNeutralButton("Untake", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                /* Delete all the intakes for the day */
                DoseAccumulator delAcc = new DoseAccumulator();
                List<DoseEvent> list = DoseEventQueries.findDoseEvents(doseItemClickedData.item, mDate, 2);
                for (DoseEvent e : list) {
                    delAcc.add(e.getDose());
                    DoseEventDao.delete(e);
                }

                // A refill size of 0 leaves the supply untouched and skips the drug update.
                if (doseItemClickedData.item.getRefillSize() != 0) {
                    /* Update the supply */
                    doseItemClickedData.item.setCurrentSupply(
                            doseItemClickedData.item.getCurrentSupply().plus(delAcc));
                    DoseEventDao.update(doseItemClickedData.item);
                }

                /* Refresh */
                DoseRefreshEvent refreshEvent = new DoseRefreshEvent();
                refreshEvent.reload = true;
                refreshEvent.viewPagerPosition = 2;
                EventBus.send(refreshEvent);
            }
        });

        builder.setPositiveButton("Taken", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The clicked button closes the dialog after this runs.
                addIntakeAndDismiss(false, doseItemClickedData);

            }
        });


        // Copied into final locals because the anonymous listener can only capture effectively
        // final values, and generic_id is reassigned above.
        final long finalGenericId = generic_id;
        final GenericDrug finalGenericDrug = genericDrug;
        final AlertDialog dialog = builder.create(); //NPE for getButton will raise if only called here

        infoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // finalGenericDrug is null if the lookup failed; the info icon then does nothing.
                if (getActivity() != null && finalGenericDrug != null) {
                    Intent intent;
                    intent = new Intent(getActivity(), CombinationsDrugInfoDetailActivity.class);
                    intent.putExtra("_id", finalGenericId);
                    intent.putExtra(BRAND_ID, brandId);
                    intent.putExtra("Name", finalGenericDrug.getName());

                    startActivity(intent);
                    // The dialog is cancelled only after the detail screen has been started.
                    dialog.cancel();
                }

            }
        });

        // getButton is read only after show(), once the dialog's buttons exist.
        dialog.show();

        // With -1 all three buttons stay visible. TAKEN hides Taken and shows Untake; MISSED does
        // the reverse.
        if (takenStatusIdentificationValue != -1) {
            if (takenStatusIdentificationValue == STATUS_TAKEN) {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setVisibility(View.GONE);

                Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutral.setVisibility(View.VISIBLE);
            } else {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setVisibility(View.VISIBLE);

                Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutral.setVisibility(View.GONE);
            }
        }
    }

}
