/*
 * Shows a day's doses in a grid and lets the user mark each one taken or untaken through a dialog.
 * The drug list and the day arrive as strings in the fragment arguments and are decoded in
 * onCreate. onCreateView then keeps only the items whose dose at index 1 is above zero. A grid
 * click stores the item, loads its dose events for slot 1, derives a status in updateView, and
 * opens showDoseDialog, which uses that status to choose which action button to show. Both Taken
 * and Untake write through DoseEventDao and post a DoseRefreshEvent so that listeners reload.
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
import com.talbeno.pocketpill.pillreminder.activities.DrugAddEditActivity;
import com.talbeno.pocketpill.pillreminder.adapters.DoseGridAdapter;
import com.talbeno.pocketpill.pillreminder.DoseTimeManager;
import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;
import com.talbeno.pocketpill.pillreminder.util.DoseRefreshEvent;
import com.talbeno.pocketpill.pillreminder.db.DoseEvent;
import com.talbeno.pocketpill.pillreminder.db.DoseEventDao;
import com.talbeno.pocketpill.pillreminder.db.DoseEventQueries;
import com.talbeno.pocketpill.pillreminder.db.Drug;
import com.talbeno.pocketpill.pillreminder.model.Dose;
import com.talbeno.pocketpill.pillreminder.model.DrugEntryList;
import com.talbeno.pocketpill.pillreminder.model.DoseItemList;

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

public class AfternoonDoseFragment extends OrmliteBaseFragment<OrmliteHelper>
{

    private static final String MED_DATA = "med_data";
    private static final String PASS_DATE = "pass_date";
    /**
     * Day of this page, parsed in onCreate from PASS_DATE, and null if parsing fails. It is used
     * for the grid, the missed-dose alarm, and recording or deleting intakes.
     */
    Date mDate;
    /**
     * Date of the last clicked grid item, used only to look up that drug's existing dose events.
     */
    Date mDrugDateValue;
    List<DoseItemList.DoseItem> filterdDataForAfternoonFragment;
    public static final String BRAND_ID = "brandid";
    private Drug mDrug;
    /**
     * Sum of the doses already recorded for the clicked drug at slot 1. It is rebuilt on every
     * click before updateView reads it.
     */
    private Dose.DoseAccumulator mDisplayDose;
    public static final int STATUS_INDETERMINATE = 0;
    public static final int STATUS_TAKEN = 1;
    public static final int STATUS_MISSED = 2;
    public static final int STATUS_IGNORED = 3;

    private static Type listType;

    /**
     * Reset in updateView, but the dialog reads takenStatusIdentificationValue instead.
     */
    private int mStatus = STATUS_INDETERMINATE;
    /**
     * Count of dose events found for the clicked drug. Zero lets updateView tell "nothing
     * recorded" apart from "recorded, but the total is zero".
     */
    private int mIntakeCount = 0;
    private GridView grid;
    private List<DoseItemList.DoseItem> drugListData;
    private DoseItemList.DoseItem doseItemClickedData;
    /**
     * Status the dialog uses to choose its buttons. The value -1 means no status has been set yet,
     * which leaves both Taken and Untake visible.
     */
    private int takenStatusIdentificationValue = -1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of this Fragment.
     */
    public static Fragment getInstance(List<DrugEntryList.DrugEntry<Drug>> drugs, Date dateobj)
    {

        // The list is stored as JSON text and the date as Date.toString() output, because onCreate
        // reads both back as Bundle strings.
        Gson gson = new Gson();
        listType = new TypeToken<List<DrugEntryList.DrugEntry<Drug>>>() {
        }.getType();
        String plainDrug = gson.toJson(drugs);

        String date = dateobj.toString();
        Fragment fragment = new AfternoonDoseFragment();
        Bundle args = new Bundle();
        args.putString(MED_DATA, plainDrug);
        args.putString(PASS_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateView()
    {
        // Determine the state
        mStatus = STATUS_INDETERMINATE;
        takenStatusIdentificationValue = -1;

        // With no clicked drug, or an inactive one, no status is set.
        if (mDrug != null)
        {
            Log.d("drufTakenStaus", "" + mDrug.getName());
            // Check for inactive drugs
            if (!mDrug.isActive())
            {
                Log.d("drufTakenStaus", "drug not active");
            } else
            {


                // A non-zero recorded total gives taken. A zero total with at least one
                // event gives missed. No events, a non-zero schedule and a drug that is not
                // as-needed gives missed and adds an alarm. No events with a zero or as-needed
                // schedule sets no status.
                if (!mDisplayDose.isZero())
                {
                    // Dose has been taken
                    takenStatusIdentificationValue = STATUS_TAKEN;

                } else
                {
                    // Get scheduled dose
                    Dose scheduled = mDrug.getDose(1, mDate);

                    if (mIntakeCount == 0)
                    {
                        if (scheduled.isZero() || mDrug.isAsNeeded())
                        {
                            // No scheduled dose
                        } else
                        {
                            // Check for missed dose

                            // Determine doseTimeEndOffset for alarms
                            int doseTimeEndOffset = (int) DoseTimeManager.getTrueDoseTimeEndOffset(1);

                            // The alarm is added for this page's date, using the slot's end offset
                            // from DoseTimeManager cast to int.
                            AlarmScheduler.add(mDate, Calendar.MILLISECOND, doseTimeEndOffset);
                            takenStatusIdentificationValue = STATUS_MISSED;

                            //set as missed


                        }
                    } else
                    {
                        // Take is available but not the scheduled dose
                        takenStatusIdentificationValue = STATUS_MISSED;
                    }

                }


            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Gson gson = new Gson();

        // getArguments() must be non-null, so the fragment is expected to come from getInstance.
        // Without MED_DATA, drugListData stays null.
        if (getArguments().getString(MED_DATA) != null)
        {

            String drugDataPlain = getArguments().getString(MED_DATA);
            // The JSON is read back as a list of DoseItem entries. Each entry's date and item are
            // what a grid click passes to setDoseFromDrugAndDate.
            drugListData = gson.fromJson(drugDataPlain,
                    new TypeToken<List<DoseItemList.DoseItem>>() {
                    }.getType());
            String passdate = getArguments().getString(PASS_DATE);
            // Date.toString() always writes English day and month names
            DateFormat df = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
            try
            {
                // On a ParseException the trace is printed and mDate keeps its previous value.
                mDate = df.parse(passdate);
                Log.d("dateformatpossible", "" + mDate.toString());
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {


        View rootview = inflater.inflate(R.layout.fragment_afternoon, container, false);
        // The click listener below captures this local adapter to look up the clicked item by
        // position.
        DoseGridAdapter adapter = new DoseGridAdapter(getActivity());
        grid = (GridView) rootview.findViewById(R.id.grid);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {

                // Stored in a field before the call below, because setDoseFromDrugAndDate ends by
                // opening the dialog for doseItemClickedData, not for its own arguments.
                doseItemClickedData = adapter.getItem(position);

                setDoseFromDrugAndDate(adapter.getItem(position).date,adapter.getItem(position).item);


            }
        });


        // Only items with a positive numerator at index 1 are kept. For example, an item whose
        // dose there is 0 is dropped, while one with numerator 2 stays, so grid positions refer to
        // this filtered list.
        filterdDataForAfternoonFragment = new ArrayList<DoseItemList.DoseItem>();

        for (int i = 0; i < drugListData.size(); i++)
        {
            DoseItemList.DoseItem model = drugListData.get(i);
            if (model.item.getDose(1).numerator() > 0)
            {
                filterdDataForAfternoonFragment.add(model);
            }
        }

        if (filterdDataForAfternoonFragment != null)
            adapter.setItems(filterdDataForAfternoonFragment, mDate);

        return rootview;
    }


    /**
     * Throws NullPointerException when either argument is null. The order is fixed: events are
     * summed and counted first, updateView derives the status from them, and only then is the
     * dialog shown, because the dialog reads that status.
     */
    public void setDoseFromDrugAndDate(Date date, Drug drugEntry)
    {
        if (date != null && drugEntry != null)
        {
            this.mDrugDateValue = date;
            this.mDrug = drugEntry;
            mDisplayDose = new Dose.DoseAccumulator();
            // For example, two recorded events of 1 each give mDisplayDose 2 and mIntakeCount 2,
            // which updateView reports as taken.
            List<DoseEvent> intakeList = DoseEventQueries.findDoseEvents(this.mDrug, mDrugDateValue, 1);
            for (DoseEvent intake : intakeList)
            {
                mDisplayDose.add(intake.getDose());
            }
            mIntakeCount = intakeList.size();

            updateView();

            showDoseDialog(doseItemClickedData, false);
        } else
        {
            throw new NullPointerException();
        }
    }


    /**
     * Resolves the brand and its generic drug for the info button, builds a dialog with Cancel,
     * Untake and Taken, shows it, and then hides one action based on
     * takenStatusIdentificationValue. closeOnTake is not read here.
     */
    private void showDoseDialog(final DoseItemList.DoseItem doseitem, boolean closeOnTake)
    {
        final long brandId = doseitem.item.getBrandId();

        EntityRepository<Brands> brandRepo = null;
        try
        {
            brandRepo = new OrmLiteRepository<Brands>(getActivity(), getHelper(), Brands.class);
        } catch (SQLException e1)
        {
            e1.printStackTrace();
        }
        long genericId = 0;
        // SQLExceptions in these lookups are only printed. genericId then stays 0 and generic
        // stays null, and the dialog is still built; a missing brand row does the same.
        Brands brand = null;
        try
        {
            brand = brandRepo.getById("_id", doseitem.item.getBrandId());
            if (brand != null)
                genericId = brand.getGeneric_id();
        } catch (SQLException e1)
        {
            e1.printStackTrace();
        }

        EntityRepository<GenericDrug> genericRepo = null;
        try
        {
            genericRepo = new OrmLiteRepository<GenericDrug>(getActivity(), getHelper(), GenericDrug.class);
        } catch (SQLException e1)
        {
            e1.printStackTrace();
        }
        GenericDrug generic = null;
        try
        {
            generic = genericRepo.getById("_id", genericId);
        } catch (SQLException e1)
        {
            e1.printStackTrace();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled by back or an outside touch, so the user must choose a
        // button.
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.drug_taken_custom_dialog, null);

        TextView drugNameTextView = (TextView) dialogView.findViewById(R.id.drugHeader);
        ImageView infoButton = (ImageView) dialogView.findViewById(R.id.drugInfoBtn);
        ImageView editButton = (ImageView) dialogView.findViewById(R.id.edit_Iv);
        TextView drugContentTextView = (TextView) dialogView.findViewById(R.id.drugDialogContentTv);

        drugNameTextView.setText(doseitem.item.getName());
        // Shows the Dose string form of the scheduled amount at index 1.
        drugContentTextView.setText("Take " + doseitem.item.getDose(1) + " Dose(s)");

        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AfternoonDoseFragment.this.getActivity(),
                        DrugAddEditActivity.class);
                intent.setAction(Intent.ACTION_EDIT);
                // Opens the editor for this drug by its id, while the dialog stays open.
                intent.putExtra("drug_id", doseitem.item.getId());
                startActivity(intent);
            }
        });

        dialogBuilder.setView(dialogView);
        // Set listeners
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        dialogBuilder.setNeutralButton("Untake", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Removes every dose event recorded for this drug on the page date mDate at slot
                // 1, summing their doses as it goes.
                Dose.DoseAccumulator untakenDoses = new Dose.DoseAccumulator();

                List<DoseEvent> intakeList = DoseEventQueries.findDoseEvents(doseitem.item, mDate, 1);
                for (DoseEvent intake : intakeList)
                {
                    // Increment
                    untakenDoses.add(intake.getDose());
                    // Delete
                    DoseEventDao.delete(intake);
                }

                // Update Supply
                if (doseitem.item.getRefillSize() != 0)
                {
                    doseitem.item.setCurrentSupply(doseitem.item.getCurrentSupply().plus(untakenDoses));
                    DoseEventDao.update(doseitem.item);
                }

                // Asks listeners to reload, with viewPagerPosition 1. The grid itself is not
                // redrawn here.
                DoseRefreshEvent ev = new DoseRefreshEvent();
                ev.reload = true;
                ev.viewPagerPosition = 1;
                EventBus.send(ev);
            }
        });
        dialogBuilder.setPositiveButton("Taken", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, int id)
            {
                addIntakeAndDismiss(false, doseitem);

            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        final GenericDrug finalGenericDrug = generic;
        final long finalGenericId = genericId;
        // The info button passes the generic id, the brand id and the generic name to the detail
        // screen.
        infoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checked because the listener may fire after the fragment is detached from its
                // activity, and because generic is null when its lookup failed.
                if (getActivity() != null && finalGenericDrug != null)
                {
                    Intent intent = new Intent(getActivity(), CombinationsDrugInfoDetailActivity.class);
                    intent.putExtra("_id", finalGenericId);
                    intent.putExtra(BRAND_ID, brandId);
                    intent.putExtra("Name", finalGenericDrug.getName());
                    startActivity(intent);

                    dialog.cancel();
                }
            }
        });

        // AlertDialog buttons are available only after show(), so the visibility changes below
        // must come after this call.
        dialog.show();

        if (takenStatusIdentificationValue != -1)
        {
            // Taken shows only Untake. Any other set status, such as missed, shows only Taken.
            if (takenStatusIdentificationValue == STATUS_TAKEN)
            {

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);


            } else
            {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
            }

        }


    }

    /**
     * Records one intake. The drug goes to DoseEventDao.update with slot 1, then a DoseEvent for
     * mDate holding the scheduled dose at index 1 is created, which Untake later finds and
     * deletes. Always returns true, and closeOnTake is not read.
     */
    private boolean addIntakeAndDismiss(boolean closeOnTake, DoseItemList.DoseItem doseitem)
    {
        // Update intake
        DoseEventDao.update(doseitem.item,1);


        DoseEventDao.create(new DoseEvent( doseitem.item, mDate,  1, doseitem.item.getDose(1)));

        // Refresh
        DoseRefreshEvent ev = new DoseRefreshEvent();
        // Sends the same refresh message as Untake, so both actions reload the same page.
        ev.reload = true;
        ev.viewPagerPosition = 1;
        EventBus.send(ev);

        return true;
    }
}
