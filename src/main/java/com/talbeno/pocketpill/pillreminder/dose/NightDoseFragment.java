/*
 * Shows the drugs that have a dose in slot 3 for one date in a grid, and lets the user mark each
 * one as taken or untaken through a dialog. getInstance packs the drug list as JSON and the date
 * as text into the arguments, and onCreate reads them back. onCreateView filters the list into the
 * grid adapter. A grid click runs setDoseFromDrugAndDate, which sums the stored dose events, then
 * calls updateView to work out a status and showDoseDialog to show buttons that match it. Taken
 * and Untake write or delete DoseEvent rows and then post a DoseRefreshEvent on the EventBus so
 * listeners reload.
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
import com.talbeno.pocketpill.pillreminder.adapters.NightDoseAdapter;
import com.talbeno.pocketpill.pillreminder.db.DoseEvent;
import com.talbeno.pocketpill.pillreminder.db.DoseEventDao;
import com.talbeno.pocketpill.pillreminder.db.DoseEventQueries;
import com.talbeno.pocketpill.pillreminder.db.Drug;
import com.talbeno.pocketpill.pillreminder.model.Dose;
import com.talbeno.pocketpill.pillreminder.model.DrugEntryList;
import com.talbeno.pocketpill.pillreminder.model.DoseItemList;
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

public class NightDoseFragment extends OrmliteBaseFragment<OrmliteHelper> {
    public static final int STATUS_INDETERMINATE = 0;
    public static final int STATUS_TAKEN = 1;
    public static final int STATUS_MISSED = 2;
    public static final int STATUS_IGNORED = 3;
    public static final String BRAND_ID = "brandid";
    private static final String MED_DATA = "med_data";
    private static final String PASS_DATE = "pass_date";
    private static Type listType;
    private Drug mDrug;
    private GridView grid;
    /**
     * Set by the grid click listener just before setDoseFromDrugAndDate runs, because that method
     * ends by opening the dialog for this item rather than for its own arguments.
     */
    private DoseItemList.DoseItem doseItemClickedData;
    private int mStatus = STATUS_INDETERMINATE;
    /**
     * Number of slot-3 dose events found for the clicked drug and date, which updateView reads.
     */
    private int mIntakeCount = 0;
    private Date mDate;

    /**
     * -1 means no status is known, and then the dialog keeps both Taken and Untake visible;
     * otherwise it holds STATUS_TAKEN or STATUS_MISSED.
     */
    private int takenStatusIdentificationValue = -1;

    Date mDrugDateValue;
    NightDoseAdapter adapter;
    /**
     * Sum of the doses in the clicked drug's stored slot-3 events; a non-zero sum makes updateView
     * report STATUS_TAKEN.
     */
    private Dose.DoseAccumulator mDisplayDose;
    private List<DoseItemList.DoseItem> drugListData;
    List<DoseItemList.DoseItem> filterdDataForNightFragment;

    public NightDoseFragment() {

    }

    /**
     * Records one intake for mDate in slot 3, using the drug's own slot-3 dose as the amount, then
     * broadcasts a reload with viewPagerPosition 3. It always returns true.
     */
    private boolean addIntakeAndDismiss(boolean removeOption, DoseItemList.DoseItem doseItem) {
        DoseEventDao.update(doseItem.item, 1);
        DoseEventDao.create(new DoseEvent(doseItem.item, mDate, 3, doseItem.item.getDose(3)));
        DoseRefreshEvent refreshEvent = new DoseRefreshEvent();
        refreshEvent.reload = true;
        refreshEvent.viewPagerPosition = 3;
        EventBus.send(refreshEvent);
        return true;
    }

    /**
     * A Bundle holds only simple values, so the list is stored as a Gson JSON string and the date
     * as Date.toString(). onCreate turns both back into objects.
     */
    public static Fragment getInstance(List<DrugEntryList.DrugEntry<Drug>> listDrugData, Date presentDate) {
        Gson gson = new Gson();
        listType = new TypeToken<List<DrugEntryList.DrugEntry<Drug>>>() {
        }.getType();

        String listDataString = gson.toJson(listDrugData);
        String passDate = presentDate.toString();

        NightDoseFragment fragment = new NightDoseFragment();
        Bundle b = new Bundle();
        b.putString(MED_DATA, listDataString);
        b.putString(PASS_DATE, passDate);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gson gson = new Gson();
        if (getArguments().getString(MED_DATA) != null) {
            Type itemListType = new TypeToken<List<DoseItemList.DoseItem>>() {
            }.getType();
            String listData = getArguments().getString(MED_DATA);
            // Gson fills each DoseItem by matching field names in the JSON written by getInstance.
            drugListData = gson.fromJson(listData, itemListType);
            String passDate = getArguments().getString(PASS_DATE);
            // This pattern has to match Date.toString(), for example "Mon Jan 05 21:00:00
            // GMT+05:30 2015", whose day and month names are always English. If parsing fails,
            // mDate stays null.
            DateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
            try {
                mDate = format.parse(passDate);
                Log.d("dateformatpossible", mDate + "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_night, container, false);
        adapter = new NightDoseAdapter(getActivity());
        grid = (GridView) rootView.findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item's own date and drug are what the dose-event lookup uses.
                doseItemClickedData = adapter.getItem(position);

                setDoseFromDrugAndDate(adapter.getItem(position).date, adapter.getItem(position).item);
            }
        });

        filterdDataForNightFragment = new ArrayList<>();

        // Keeps only items whose slot-3 dose has a positive numerator. For example, a drug whose
        // slot-3 dose is 0 gets no cell in this grid.
        for (int i = 0; i < drugListData.size(); i++) {
            DoseItemList.DoseItem doseItem = drugListData.get(i);
            if (doseItem.item.getDose(3).numerator() > 0) {
                filterdDataForNightFragment.add(doseItem);
            }
        }

        if (filterdDataForNightFragment != null) {
            // The adapter gets the filtered items together with the date parsed in onCreate.
            adapter.setItems(filterdDataForNightFragment, mDate);
        }

        return rootView;
    }

    /**
     * Looks up the brand and then its generic entry so that the info icon can open the drug detail
     * screen, then builds the dialog. Which buttons are shown depends on
     * takenStatusIdentificationValue.
     */
    private void showDoseDialog(final DoseItemList.DoseItem doseItem, final boolean removeOption) {
        // brand id is passed on to the drug info screen
        long id = doseItem.item.getBrandId();

        EntityRepository brands[] = new EntityRepository[1];
        EntityRepository generics[] = new EntityRepository[1];

        try {
            brands[0] = new OrmLiteRepository<>(getActivity(), getHelper(), Brands.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Stays 0 if the brand lookup throws or finds no row, and 0 is then used as the generic id.
        long generic_id = 0;
        try {
            Brands brand = (Brands) brands[0].getById("_id", doseItem.item.getBrandId());
            if (brand != null)
                generic_id = brand.getGeneric_id();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            generics[0] = new OrmLiteRepository<>(getActivity(), getHelper(), GenericDrug.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final long finalGenericId = generic_id;
        GenericDrug genericEntry = null;
        try {
            // With generic_id still 0, this lookup asks for the row with _id 0.
            genericEntry = (GenericDrug) generics[0].getById("_id", generic_id);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        final GenericDrug finalGenericDrug = genericEntry;

// DIALOG

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View aboutDrug = inflater.inflate(R.layout.drug_taken_custom_dialog, null);

        TextView drugHeader = (TextView) aboutDrug.findViewById(R.id.drugHeader);
        ImageView drugInfoBtn = (ImageView) aboutDrug.findViewById(R.id.drugInfoBtn);
        ImageView edit_Iv = (ImageView) aboutDrug.findViewById(R.id.edit_Iv);
        TextView drugContent = (TextView) aboutDrug.findViewById(R.id.drugDialogContentTv);

        drugHeader.setText(doseItem.item.getName());
        // The amount is printed through the Dose's string form.
        drugContent.setText("Take " + doseItem.item.getDose(3) + " Dose(s)");
        edit_Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = new Intent(getActivity(), DrugAddEditActivity.class);
                editIntent.setAction(Intent.ACTION_EDIT);
                // DrugAddEditActivity receives the drug's id under the "drug_id" key together with
                // ACTION_EDIT.
                editIntent.putExtra("drug_id", doseItem.item.getId());
                startActivity(editIntent);
            }
        });

        builder.setView(aboutDrug);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // if untake button clicked
        builder.setNeutralButton("Untake", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Adds up the doses of every slot-3 event for mDate and deletes each event. If the
                // drug has a refill size, the removed total is added back to its supply. For
                // example, two events of 1 dose with a supply of 10 leave a supply of 12.
                Dose.DoseAccumulator total = new Dose.DoseAccumulator();

                List<DoseEvent> doseEvents = DoseEventQueries.findDoseEvents(
                        doseItem.item, mDate, 3);
                for (DoseEvent ev : doseEvents) {
                    total.add(ev.getDose());
                    DoseEventDao.delete(ev);
                }
                if (doseItem.item.getRefillSize() != 0) {
                    doseItem.item.setCurrentSupply(doseItem.item.getCurrentSupply().plus(total));
                    DoseEventDao.update(doseItem.item);
                }
                DoseRefreshEvent refreshEvent = new DoseRefreshEvent();
                refreshEvent.reload = true;
                refreshEvent.viewPagerPosition = 3;
                EventBus.send(refreshEvent);
            }
        });
        builder.setPositiveButton("Taken", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addIntakeAndDismiss(false, doseItem);
            }
        });
        // The dialog is created before the info-icon listener is set so that the listener can hold
        // a final reference to it and cancel it.
        final AlertDialog dialog = builder.create();
        drugInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the generic lookup failed, finalGenericDrug is null and the icon does nothing.
                if (getActivity() != null && finalGenericDrug != null) {
                    Intent intent = new Intent(getActivity(), CombinationsDrugInfoDetailActivity.class);
                    intent.putExtra("_id", finalGenericId);
                    intent.putExtra(BRAND_ID, id);
                    intent.putExtra("Name", finalGenericDrug.getName());
                    startActivity(intent);

                    //close dialog
                    dialog.cancel();
                }
            }
        });

        dialog.show();

        // getButton returns the buttons only after show(), so the visibility is set here. Taken
        // hides Taken and shows Untake, while missed does the opposite.
        if (takenStatusIdentificationValue != -1) {
            if (takenStatusIdentificationValue == STATUS_TAKEN) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works out the status from the values setDoseFromDrugAndDate has just loaded. An inactive
     * drug is left with no status (-1). mStatus is reset here but never set afterwards.
     */
    private void updateView() {
        mStatus = STATUS_INDETERMINATE;
        takenStatusIdentificationValue = -1;
        if (mDrug != null) {
            Log.d("drufTakenStaus", "" + mDrug.getName());
            if (!mDrug.isActive()) {
                Log.d("drufTakenStaus", "drug not active");
            } else if (!mDisplayDose.isZero()) {
                takenStatusIdentificationValue = STATUS_TAKEN;
            } else {
                Dose dose = mDrug.getDose(3, mDate);
                // With no events and a non-zero scheduled dose, and a drug that isn't as-needed, a
                // reminder is scheduled at mDate plus the slot's end offset in milliseconds, and
                // the dose is marked missed.
                if (mIntakeCount == 0) {
                    if (!dose.isZero() && !mDrug.isAsNeeded()) {
                        int remindDelay = (int) DoseTimeManager.getTrueDoseTimeEndOffset(3);
                        AlarmScheduler.add(mDate, Calendar.MILLISECOND, remindDelay);
                        takenStatusIdentificationValue = STATUS_MISSED;
                    }
                } else {
                    // Events exist but their doses sum to zero, so the status is missed.
                    takenStatusIdentificationValue = STATUS_MISSED;
                }
            }
        }
    }

    /**
     * Both arguments must be non-null. The order of steps matters: mDisplayDose and mIntakeCount
     * have to be filled before updateView reads them, and updateView has to run before
     * showDoseDialog reads the status it sets.
     */
    public void setDoseFromDrugAndDate(Date presentDate, Drug drug) {
        if (presentDate == null || drug == null)
            throw new NullPointerException();

        mDrugDateValue = presentDate;
        mDrug = drug;

        mDisplayDose = new Dose.DoseAccumulator();

        List<DoseEvent> doseEvents = DoseEventQueries.findDoseEvents(mDrug, mDrugDateValue, 3);
        for (DoseEvent ev : doseEvents) {
            mDisplayDose.add(ev.getDose());
        }
        mIntakeCount = doseEvents.size();
        updateView();
        showDoseDialog(doseItemClickedData, false);
    }
}
