/*
 * Shows a list of Drug records in a RecyclerView, one row per drug with its name and an active
 * switch. Toggling the switch while online flips the drug's active flag, sends the whole drug to
 * the server as a one-element Medication list, broadcasts "refresh_drug_list" and shows a toast.
 * Tapping the row opens DrugAddEditActivity in edit mode for that drug. The server request runs on
 * the io scheduler and its result arrives on the main thread, where a successful update stores the
 * returned server id and persists the drug through DoseEventDao.
 */
package com.talbeno.pocketpill.pillreminder.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.services.MedicationService;
import com.talbeno.pocketpill.pillreminder.activities.DrugAddEditActivity;
import com.talbeno.pocketpill.pillreminder.model.DrugDetails;
import com.talbeno.pocketpill.pillreminder.model.DrugSchedule;
import com.talbeno.pocketpill.pillreminder.model.Medication;
import com.talbeno.pocketpill.pillreminder.model.MedicationUpdate;
import com.talbeno.pocketpill.pillreminder.model.PatientInfo;
import com.talbeno.pocketpill.pillreminder.model.SupplyInfo;
import com.talbeno.pocketpill.pillreminder.util.DateUtils;
import com.talbeno.pocketpill.pillreminder.db.DoseEventDao;
import com.talbeno.pocketpill.pillreminder.db.Drug;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Medication adapter
 */
public class MedicationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<Drug> druglist = new ArrayList<Drug>();
    private Context context;
    /**
     * Both this field and medicationService are reassigned on every updateMedicationToServer call,
     * so each request uses the user and token stored at that moment.
     */
    UserInfo userDTO;
    private MedicationService medicationService;


    /**
     * The list is kept by reference, not copied, so rows show whatever the caller's list holds
     * when they are bound.
     */
    public MedicationListAdapter(Context context, List<Drug> druglist) {
        this.druglist = druglist;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return druglist.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MedicationViewHolder.
        MedicationViewHolder holder1 = (MedicationViewHolder) holder;
        final Drug info = druglist.get(position);
        holder1.medName.setText(info.getName());
        // The checked state is set in both branches because a recycled holder still carries the
        // previous row's switch state.
        if (info.isActive()) {
            holder1.isActiveSwitch.setChecked(true);
        } else {
            holder1.isActiveSwitch.setChecked(false);
        }
        // The listener is replaced on every bind so it captures the drug at this position; by the
        // time onClick runs the switch has already toggled, so isChecked gives the new state.
        holder1.isActiveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Switch isActiveSwitch = (Switch) v;
                // When offline only the toast is shown and the drug object is left unchanged.
                if (AppUtils.isDeviceOnline(context)) {
                    if (isActiveSwitch.isChecked()) {
                        info.setActive(true);
                        updateMedicationToServer(info);
                        // The refresh event goes out right after the request starts, not when the
                        // server answers, because the update runs asynchronously.
                        EventBus.send("refresh_drug_list");
                        Toast.makeText(context, "Reminder attached", Toast.LENGTH_SHORT).show();
                    } else {
                        info.setActive(false);
                        updateMedicationToServer(info);
                        EventBus.send("refresh_drug_list");
                        Toast.makeText(context, "Reminder detached", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder1.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                i = new Intent(context, DrugAddEditActivity.class);
                i.setAction(Intent.ACTION_EDIT);
                // The extra carries the local id from getId, not the server response id.
                i.putExtra("drug_id", info.getId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medication_item_view, parent, false);
        return new MedicationViewHolder(itemView);
    }

    private class MedicationViewHolder extends RecyclerView.ViewHolder {

        private TextView medName;
        Switch isActiveSwitch;
        private FrameLayout frameLayout;


        public MedicationViewHolder(View itemView) {
            super(itemView);

            medName = (TextView) itemView.findViewById(R.id.medication_name);
            isActiveSwitch = (Switch) itemView.findViewById(R.id.switch_is_active);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.frame_mediaction);
        }
    }

    /**
     * Copies the drug's schedule, details and supply into a Medication, adds the stored user as
     * the patient, and posts it; on success the server id is written back to the drug.
     */
    private void updateMedicationToServer(final Drug info) {
        userDTO = AppPreferences.getUser(context);
        medicationService = ServiceFactory.createService(MedicationService.class, AppPreferences.getPocketPillToken(context));

        Medication medication = new Medication();
        // A null drug still sends a Medication carrying only default field values.
        if (info != null) {
            medication.id = info.getserverResponseId();

            medication.serverPatient = new PatientInfo();
            // Requires a stored user whose userSettingsDTO is set, since both are dereferenced
            // without checks.
            medication.serverPatient.userId = userDTO.userId;
            medication.serverPatient.patientName = userDTO.fullName;
            medication.serverPatient.mob = userDTO.mob;
            medication.serverPatient.profileId = userDTO.userSettingsDTO.baseProfile;
            medication.serverPatient.self = true;
            medication.serverPatient.relation = "self";


            medication.serverDrugSchedule = new DrugSchedule();
            // Dose slots 0 to 3 map to morning, noon, evening and night; only the numerator of
            // each dose value is sent.
            medication.serverDrugSchedule.doseMorning = info.getDose(0).numerator();
            medication.serverDrugSchedule.doseNoon = info.getDose(1).numerator();
            medication.serverDrugSchedule.doseEvening = info.getDose(2).numerator();
            medication.serverDrugSchedule.doseNight = info.getDose(3).numerator();
            medication.serverDrugSchedule.repeat = info.getRepeatMode();
            medication.serverDrugSchedule.repeatArg = info.getRepeatArg();
            // Optional dates are formatted only when present, so an absent date leaves the server
            // field unset.
            if (info.getRepeatOrigin() != null) {
                medication.serverDrugSchedule.repeatOrigin = DateUtils.getDateString(info.getRepeatOrigin());
            }
            if (info.getLastAutoDoseEventCreationDate() != null) {
                medication.serverDrugSchedule.lastAutoIntakeCreationDate = DateUtils.getDateString(info.getLastAutoDoseEventCreationDate());
            }
            medication.serverDrugSchedule.asNeeded = info.isAsNeeded();
            medication.serverDrugSchedule.autoAddIntakes = info.hasAutoDoseEvents();


            if (info.getLastScheduleUpdateDate() != null) {
                medication.serverDrugSchedule.lastScheduleUpdateDate = DateUtils.getDateString(info.getLastScheduleUpdateDate());
            }
            if (info.getScheduleEndDate() != null) {
                // The end date is converted with toDate before formatting, unlike the other dates,
                // which are passed straight to getDateString.
                medication.serverDrugSchedule.scheduleEnd = DateUtils.getDateString(info.getScheduleEndDate().toDate());
            }


            medication.serverDrugSchedule.sortRank = info.getSortRank();

            medication.serverDrugDetails = new DrugDetails();
            medication.serverDrugDetails.drugServerKey = info.getBrandServerKey();
            medication.serverDrugDetails.name = info.getName();
            medication.serverDrugDetails.form = info.getIcon();
            medication.serverDrugDetails.tabletColor = info.getTabletcolor();
            medication.supplyAndRefill = new SupplyInfo();
            // As with doses, only the numerator of the supply value is sent.
            medication.supplyAndRefill.currentSupply = info.getCurrentSupply().numerator();
            medication.supplyAndRefill.refillSize = info.getRefillSize();
            medication.comment = info.getComment();
            medication.active = info.isActive();
        }
        // The service takes a list; with a single entry, index 0 of the response refers to this
        // drug.
        List<Medication> medications = new ArrayList<Medication>();
        medications.add(medication);

        medicationService.updateMedicationToServer(medications)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<MedicationUpdate>>>() {
                    @Override
                    public ApiResponse<List<MedicationUpdate>> call(Throwable throwable) {
                        ApiResponse<List<MedicationUpdate>> response;
                        if (throwable != null && throwable.getMessage() != null) {
                            Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                            response = new ApiResponse<>(throwable.getMessage());

                        } else {
                            response = new ApiResponse<>("Unknown error");
                        }
                        return response;
                    }

                })
                .subscribe(new Action1<ApiResponse<List<MedicationUpdate>>>() {
                    @Override
                    public void call(ApiResponse<List<MedicationUpdate>> listApiResponse) {

                        // Data is saved only when the call succeeded and the first entry is marked
                        // updated.
                        if (listApiResponse.success) {
                            if (listApiResponse.success) {
                                // When data is non-null it must hold at least one entry, because
                                // get(0) is read without a size check.
                                if (listApiResponse.data != null && listApiResponse.data.get(0).updated) {
                                    // The server-assigned medicationId is stored so later updates
                                    // of this drug target the same server record, then the drug is
                                    // saved locally.
                                    info.setserverResponseId(listApiResponse.data.get(0).medicationId);
                                    DoseEventDao.update(info);
                                    Toast.makeText(context, R.string._toast_saved, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }
}
