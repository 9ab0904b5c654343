/*
 * Loads one GenericDrug row and shows its fields as a stack of titled sections, hiding the title,
 * heading and separator of any section whose text is empty. The row comes from the ORMLite
 * repository by numeric id, or, when the id argument is 0, as the first row whose Name matches the
 * name argument. The three view fields act as a cursor: each section rebinds them before checking
 * its text, so the shared hideViews helper always acts on the section bound last. After the layout
 * is built, an EventBus subscription turns a "share" event into a plain-text share chooser for the
 * loaded drug, and onDestroyView ends it.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.introduction.listeners.MaterialIntroListener;
import com.talbeno.pocketpill.drugdictionary.introduction.options.FocusGravity;
import com.talbeno.pocketpill.drugdictionary.introduction.options.FocusType;
import com.talbeno.pocketpill.drugdictionary.introduction.view.MaterialIntroView;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;

import java.sql.SQLException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 */
public class GenericDrugInfoFragment extends OrmliteBaseFragment<OrmliteHelper> implements MaterialIntroListener {
    /**
     * Stays null until onCreateView finds a row; a "share" event after a failed lookup is ignored.
     */
    GenericDrug genericDrug = null;
    /**
     * Created by initializeEventBus at the end of onCreateView and ended in onDestroyView, so it
     * is non-null only between those two calls.
     */
    private Subscription eventBusSubscription;
    /**
     * Together with headingView and separatorView, rebound to a new section before each emptiness
     * check; after onCreateView they point at the last section bound.
     */
    TextView titleView;
    TextView headingView;
    ImageView separatorView;

    private static final String INTRO_FOCUS_1 = "intro_focus_1";
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;
    private static String LOG_TAG = "EXAMPLE";
    private TextView pregnancyTv;


    public GenericDrugInfoFragment() {
        // Required empty public constructor
    }

    // Hides the title, heading and separator of the current section
    private void hideViews(){
        // Acts on whatever the three fields were last bound to, so all three must be rebound
        // before each call or it would hide parts of an earlier section.
        titleView.setVisibility(View.GONE);
        headingView.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
    }

    private void initializeEventBus() {
        // Events are observed on the main thread because the handler starts an activity. The
        // subscription is made on every onCreateView and ended in onDestroyView.
        eventBusSubscription = EventBus.toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        // Any event object is accepted and only its toString is compared, ignoring
                        // case, so "Share" and "SHARE" also start a share.
                        if (obj.toString().equalsIgnoreCase("share")) {
                            if (getActivity() != null && genericDrug != null) {
                                // When name or indications is null, the else branch leaves out the
                                // indications; a null name still goes through string concatenation
                                // and appears as the text "null".
                                if(genericDrug.name!=null && genericDrug.getIndications()!=null){
                                    // Example: name "Aspirin" and indications "Pain" give a body
                                    // beginning "Aspirin-Pain." followed by the fixed app message.
                                    String shareBody = genericDrug.name+"-"+genericDrug.getIndications()+".\nTo know about medicine and find other brands, Download Pocket Pill App https://download.example/app";
                                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pocket Pill");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                    // createChooser shows the picker each time, and its title
                                    // carries the drug name.
                                    startActivity(Intent.createChooser(sharingIntent, "Share - "+genericDrug.name));
                                }else{
                                    String shareBody = genericDrug.name+"-"+".\nTo know about medicine and find other brands, Download Pocket Pill App https://download.example/app";
                                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pocket Pill");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                    startActivity(Intent.createChooser(sharingIntent, "Share - "+genericDrug.name));
                                }

                            }
                        }

                    }
                });
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GenericDrugInfoFragment.
     */
    public static GenericDrugInfoFragment newInstance(long id, String name) {
        // The "_id" and "Name" keys written here are the ones onCreateView reads back.
        GenericDrugInfoFragment fragment = new GenericDrugInfoFragment();
        Bundle args = new Bundle();
        args.putLong("_id", id);
        args.putString("Name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Lets this fragment take part in the host activity's options menu.
        this.setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.generic_drug_info, container, false);
        try {
            // Uses container's context, so a null container throws NullPointerException here; the
            // generic catch then leaves genericDrug null and returns the bare layout.
            EntityRepository<GenericDrug> repo = new OrmLiteRepository<GenericDrug>(container.getContext(), getHelper(), GenericDrug.class);
            Bundle bundle = getArguments();
            // Throwing jumps to the catch blocks, so without arguments the inflated layout is
            // returned with no sections filled.
            if (bundle == null) throw new Exception("No args error");
            // getLong returns 0 when the key is missing, which sends a missing id down the name
            // lookup path.
            long id = bundle.getLong("_id");
            String name = bundle.getString("Name");

            // An id of 0 means "look up by name": newInstance(0, "Aspirin") queries Name =
            // "Aspirin" and keeps the first match; any other id is fetched directly.
            if (id == 0) {
                Where where = repo.getWhere();
                where.eq("Name", name);
                genericDrug = repo.getFirst(where);
            } else {
                // The long id is narrowed to int, so ids above Integer.MAX_VALUE wrap around
                // before the lookup.
                genericDrug = repo.getById("_id", (int) id);
            }

            // A missing row leaves genericDrug null, which also makes the share handler ignore
            // "share" events.
            if (genericDrug == null) throw new Exception("Invalid GenericDrug");

            // Kept as a local so it can be hidden with the pregnancy section and used by the click
            // listener below.
            RelativeLayout pregnancyLayout=(RelativeLayout)view.findViewById(R.id.pregancy_relative_layout);
            titleView = (TextView) view.findViewById(R.id.txt_therapy_grp_title);
            nativeAdContainer=view.findViewById(R.id.native_ad_container);
            headingView = (TextView) view.findViewById(R.id.txt_therapy_grp_title_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_therapy_grp_title_seperator);

            // Each section calls length() on its getter's result, so a null field throws
            // NullPointerException; the catch below then stops all later sections from being
            // filled.
            if (genericDrug.getTherapyGroup().length() > 0)
                titleView.setText(genericDrug.getTherapyGroup());
            else{
                hideViews();
            }

            // The same rebind, check and hide pattern repeats for each section below.
            titleView = (TextView) view.findViewById(R.id.generic_title);
            headingView = (TextView) view.findViewById(R.id.generic_title_heading);
            separatorView = (ImageView) view.findViewById(R.id.generic_title_heading_title_seperator);
            if (genericDrug.getName().length() > 0)
                titleView.setText(genericDrug.getName());
            else{
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_indication_title);
            headingView = (TextView) view.findViewById(R.id.txt_indication_title_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_indication_title_seperator);
            if (genericDrug.getIndications().length() > 0)
                titleView.setText(genericDrug.getIndications());
            else{
                hideViews();
            }

            // This section displays getChildDosage().
            titleView = (TextView) view.findViewById(R.id.txt_dosage_title);
            headingView = (TextView) view.findViewById(R.id.txt_dosage_title_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_dosage_title_seperator);
            if (genericDrug.getChildDosage().length() > 0)
                titleView.setText(genericDrug.getChildDosage());
            else{
                hideViews();
            }

            // This section's views show getAdultDosage().
            titleView = (TextView) view.findViewById(R.id.txt_missed_dosage_title);
            headingView = (TextView) view.findViewById(R.id.txt_missed_dosage_title_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_missed_dosage_title_seperator);
            if (genericDrug.getAdultDosage().length() > 0)
                titleView.setText(genericDrug.getAdultDosage());
            else{
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_pregnancy_title);
            headingView = (TextView) view.findViewById(R.id.txt_pregnancy_title_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_pregnancy_title_seperator);
            if (genericDrug.getPregnancy().length() > 0)
                titleView.setText(genericDrug.getPregnancy());
            else{
                // An empty pregnancy text also hides the whole pregnancy row, removing its tap
                // target along with the text.
                pregnancyLayout.setVisibility(View.GONE);
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_route_title);
            // Set with no emptiness check, so this section is never hidden; headingView and
            // separatorView still point at the pregnancy section here.
            titleView.setText(genericDrug.getRouteOfAdministration());

            titleView = (TextView) view.findViewById(R.id.txt_form_title);
            headingView = (TextView) view.findViewById(R.id.txt_form_title_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_form_title_seperator);
            if (genericDrug.getDrugForm().length() > 0)
                titleView.setText(genericDrug.getDrugForm());
            else{
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_salient_features);
            headingView = (TextView) view.findViewById(R.id.txt_salient_features_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_salient_features_seperator);
            if (genericDrug.getSailentFeatures().length() > 0)
                titleView.setText(genericDrug.getSailentFeatures());
            else{
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_precautions);
            headingView = (TextView) view.findViewById(R.id.txt_precautions_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_precautions_seperator);
            if (genericDrug.getPrecautions().length() > 0)
                titleView.setText(genericDrug.getPrecautions());
            else{
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_sideeffects);
            headingView = (TextView) view.findViewById(R.id.txt_sideeffects_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_sideeffects_seperator);
            if (genericDrug.getSideEffects().length() > 0)
                titleView.setText(genericDrug.getSideEffects());
            else{
                hideViews();
            }

            // Each tap creates and shows a new BottomSheetDialog with a fixed layout; nothing from
            // the drug is passed in.
            pregnancyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                    dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.pregnancy_dialog_bottom_sheet, null));
                    dialog.show();


                }
            });

            titleView = (TextView) view.findViewById(R.id.txt_food_interactions);
            headingView = (TextView) view.findViewById(R.id.txt_food_interactions_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_food_interactions_seperator);
            if (genericDrug.getFoodInteraction().length() > 0)
               titleView.setText(genericDrug.getFoodInteraction());
            else{
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_drug_interactions);
            headingView = (TextView) view.findViewById(R.id.txt_drug_interactions_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_drug_interactions_seperator);
            if (genericDrug.getDrugInteraction().length() > 0)
                titleView.setText(genericDrug.getDrugInteraction());
            else{
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_contraindications);
            headingView = (TextView) view.findViewById(R.id.txt_contraindications_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_contraindications_seperator);
            if (genericDrug.getContraindication().length() > 0)
                titleView.setText(genericDrug.getContraindication());
            else{
                hideViews();
            }

            titleView = (TextView) view.findViewById(R.id.txt_drug_storage);
            headingView = (TextView) view.findViewById(R.id.txt_drug_storage_heading);
            separatorView = (ImageView) view.findViewById(R.id.txt_drug_storage_seperator);
            // This section displays getHalfLife().
            if (genericDrug.getHalfLife().length() > 0)
                titleView.setText(genericDrug.getHalfLife());
            else{
                hideViews();
            }

            pregnancyTv = (TextView) view.findViewById(R.id.txt_whats_category);
            if (pregnancyTv != null && pregnancyLayout.getVisibility() == View.VISIBLE) {
            }

        } catch (SQLException e) {
            // Both failures are only logged; the caller still gets the inflated view, partly
            // filled up to the point of failure.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when loading failed; the handler then ignores a share.
        initializeEventBus();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onCreateView having run, since initializeEventBus is the only place the
        // subscription is set.
        eventBusSubscription.unsubscribe();
    }


    public void showIntro(View v, String usageId, String message, final FocusType focusType) {
        // Registers this fragment as the listener, shows the overlay on v after a 200 ms delay
        // with a centred focus, and passes usageId on to the builder.
        new MaterialIntroView.Builder(getActivity())
                .enableDotAnimation(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(focusType)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .setListener(this)
                .performClick(false)
                .setInfoText(message)
                .setTarget(v)
                .setUsageId(usageId)
                .show();
    }

    @Override
    public void onUserClicked(String s) {

    }
}
