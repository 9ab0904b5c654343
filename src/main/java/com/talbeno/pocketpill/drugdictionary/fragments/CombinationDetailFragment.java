/*
 * Shows one generic drug's full monograph. onCreateView reads the id, brand id, tab index and name
 * from the fragment arguments through setValuesFromBundle, inflates the info layout and passes it
 * to showDrugInfo. showDrugInfo looks up the first GenericDrug whose Name equals the trimmed name
 * and fills each labelled section with the matching field. It hides the text, heading and
 * separator of any section whose field is empty. The shared fields textView, headingView and
 * imageView are repointed for each section before that section's check, so hideViews always acts
 * on the section just handled. The pregnancy block opens a bottom sheet when tapped, and showIntro
 * can run a MaterialIntroView walkthrough with this fragment as its listener.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.BaseActivity;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.introduction.listeners.MaterialIntroListener;
import com.talbeno.pocketpill.drugdictionary.introduction.options.FocusGravity;
import com.talbeno.pocketpill.drugdictionary.introduction.options.FocusType;
import com.talbeno.pocketpill.drugdictionary.introduction.view.MaterialIntroView;

import java.sql.SQLException;

public class CombinationDetailFragment extends  OrmliteBaseFragment<OrmliteHelper> implements
		MaterialIntroListener{

	private static final String TAG = "CombinationDrugDetail";
	private static final String INTRO_FOCUS_3 = "intro_focus_3";
	/**
	 * Public argument and extra keys. CombinationsListFragment and CompanyProductsFragment also
	 * use TAB_INDEX and BRAND_ID, so renaming either string changes what those screens send.
	 */
	public static final String TAB_INDEX = "TabIndex";
	public static final String CURRENT_TAB = "current_tab";
	public static final String BRAND_ID = "brandid";
	private Context mContext;
	/**
	 * Filled from the arguments by setValuesFromBundle; only mGenericName drives the database
	 * lookup in showDrugInfo.
	 */
	private Long mGenericDrugId;
	private Long mBrandId;
	private int mTabIndex;
	private String mGenericName;
	/**
	 * Repointed section by section inside showDrugInfo and read by hideViews, so their values only
	 * mean something right after a section assigns them.
	 */
	TextView textView;
	TextView headingView;
	ImageView imageView;
	private TextView pregnancyTv;
	private ViewPager mViewPager;
	private LinearLayout nativeAdContainer;
	
	/**
	 * Acts on whichever views were last put into textView, headingView and imageView, so each
	 * section must assign all three before calling this.
	 */
	private void hideViews(){
		textView.setVisibility(View.GONE);
    	headingView.setVisibility(View.GONE);
    	imageView.setVisibility(View.GONE);
	}
	
	/**
	 * Arguments must be set before this runs, as both newInstance methods do. Missing longs and
	 * ints read as 0, so a bundle from this class's newInstance gives mBrandId 0. A missing name
	 * becomes "", which then queries for an empty Name.
	 */
	private void setValuesFromBundle(Bundle bundle) {
		mGenericDrugId = bundle.getLong("_id");
		mBrandId = bundle.getLong(BRAND_ID);
		mTabIndex = bundle.getInt(TAB_INDEX);
		mGenericName = bundle.getString("Name", "");
	}

	private void showDrugInfo(View view) throws SQLException {

		// A new repository is built on each call over the helper supplied by the OrmLite base
		// fragment.
		EntityRepository<GenericDrug> genericDrugRepository = new OrmLiteRepository<GenericDrug>(getActivity(), getHelper(), GenericDrug.class);
		Where where = genericDrugRepository.getWhere();
		where.eq("Name", mGenericName.trim());
		// The match on Name is exact apart from the trim, and only the first matching row is used.
		GenericDrug genericDrug = genericDrugRepository.getFirst(where);

		// When no row matches, nothing is filled or hidden and the layout stays as inflated.
		if (genericDrug != null) {
			RelativeLayout pregnancy = (RelativeLayout) view.findViewById(R.id.pregancy_relative_layout);
			

			////////////therapy group
			 textView = (TextView) view.findViewById(R.id.txt_therapy_grp_title);
			 headingView = (TextView)view.findViewById(R.id.txt_therapy_grp_title_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_therapy_grp_title_seperator);
			// Each getter checked this way must return a non-null string; an empty one hides the
			// section's text, heading and separator together.
			if(genericDrug.getTherapyGroup().length()>0){
				textView.setText(genericDrug.getTherapyGroup());
			}else{
				hideViews();
			}


			/////////generic
			
			 textView = (TextView) view.findViewById(R.id.generic_title);
			 headingView = (TextView) view.findViewById(R.id.generic_title_heading);
			 imageView=(ImageView)view.findViewById(R.id.generic_title_heading_title_seperator);
			 if(genericDrug.getName().length()>0){
				textView.setText(genericDrug.getName());
			 }else {
				 hideViews();
			 }


			//////// indication
			
			 textView = (TextView) view.findViewById(R.id.txt_indication_title);
			 headingView = (TextView) view.findViewById(R.id.txt_indication_title_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_indication_title_seperator);
			if(genericDrug.getIndications().length()>0){
				textView.setText(genericDrug.getIndications());
			}else{
				hideViews();
			}
			
			

			////////child dosage
			
			 textView = (TextView) view.findViewById(R.id.txt_dosage_title);
			 headingView = (TextView)view.findViewById(R.id.txt_dosage_title_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_dosage_title_seperator);
			if(genericDrug.getChildDosage().length()>0){
				textView.setText(genericDrug.getChildDosage());
			}else{
				hideViews();
			}
			///////////Adult dosage
			
			 textView = (TextView) view.findViewById(R.id.txt_missed_dosage_title);
			 // The adult dosage text goes into the views whose ids carry txt_missed_dosage.
			 headingView = (TextView) view.findViewById(R.id.txt_missed_dosage_title_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_missed_dosage_title_seperator);
			if(genericDrug.getAdultDosage().length() >0){
				textView.setText(genericDrug.getAdultDosage());
			}else{
				hideViews();
			}
			
			////////pregnancy

			textView = (TextView) view.findViewById(R.id.txt_pregnancy_title);
			headingView = (TextView) view.findViewById(R.id.txt_pregnancy_title_heading);
			imageView=(ImageView)view.findViewById(R.id.txt_pregnancy_title_seperator);
			if(genericDrug.getPregnancy().length() >0){
				textView.setText(genericDrug.getPregnancy());
			}else{
				// An empty pregnancy field also hides the whole pregnancy block, so its tap
				// listener set below can never fire.
				pregnancy.setVisibility(View.GONE);
				hideViews();
			}


			//////route of administration

			 textView = (TextView) view.findViewById(R.id.txt_route_title);
			 // Route is set without an emptiness check and without looking up a heading or
			 // separator. headingView and imageView still point at the pregnancy views here, so
			 // calling hideViews at this point would hide those instead.
			 textView.setText(genericDrug.getRouteOfAdministration());
			////////form
			
			 textView = (TextView) view.findViewById(R.id.txt_form_title);
			 headingView = (TextView) view.findViewById(R.id.txt_form_title_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_form_title_seperator);
			if(genericDrug.getDrugForm().length()>0){
				textView.setText(genericDrug.getDrugForm());
			}else{
				hideViews();
			}
			////////sailent feature
			

			 textView = (TextView) view.findViewById(R.id.txt_salient_features);
			 headingView = (TextView) view.findViewById(R.id.txt_salient_features_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_salient_features_seperator);
			if(genericDrug.getSailentFeatures().length()>0){
				textView.setText(genericDrug.getSailentFeatures());
			}else {
				hideViews();
			}


			//// precautions

			 textView = (TextView) view.findViewById(R.id.txt_precautions);
			 headingView = (TextView) view.findViewById(R.id.txt_precautions_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_precautions_seperator);
			if(genericDrug.getPrecautions().length()>0){
				textView.setText(genericDrug.getPrecautions());
			}else {
				hideViews();
			}



			//////side effect

			 textView = (TextView) view.findViewById(R.id.txt_sideeffects);
			 headingView = (TextView) view.findViewById(R.id.txt_sideeffects_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_sideeffects_seperator);
			if(genericDrug.getSideEffects().length()>0){
				textView.setText(genericDrug.getSideEffects());
			}else {
				hideViews();
			}


			// Each tap builds and shows a new BottomSheetDialog with the
			// pregnancy_dialog_bottom_sheet layout.
			pregnancy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (getActivity());
					// Inflated with a null root, so the sheet's root layout parameters come from
					// the dialog's content view rather than a parent here.
					View sheetView = getActivity().getLayoutInflater().inflate(R.layout.pregnancy_dialog_bottom_sheet, null);
					mBottomSheetDialog.setContentView(sheetView);
					mBottomSheetDialog.show();

				}
			});

			/////food interaction

			 textView = (TextView) view.findViewById(R.id.txt_food_interactions);
			 headingView = (TextView) view.findViewById(R.id.txt_food_interactions_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_food_interactions_seperator);
			if(genericDrug.getFoodInteraction().length()>0){
				textView.setText(genericDrug.getFoodInteraction());
			}else {
				hideViews();
			}



			//////////drug interaction

			 textView = (TextView) view.findViewById(R.id.txt_drug_interactions);
			 headingView = (TextView) view.findViewById(R.id.txt_drug_interactions_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_drug_interactions_seperator);
			if(genericDrug.getDrugInteraction().length()>0){
				textView.setText(genericDrug.getDrugInteraction());
			}else {
				hideViews();
			}



			//////// contradictins
			
			 textView = (TextView) view.findViewById(R.id.txt_contraindications);
			 headingView = (TextView)view.findViewById(R.id.txt_contraindications_heading);
			 imageView=(ImageView)view.findViewById(R.id.txt_contraindications_seperator);
			if(genericDrug.getContraindication().length()>0){
				textView.setText(genericDrug.getContraindication());
			}else {
				hideViews();
			}



			//////// halflife
			
			 textView = (TextView) view.findViewById(R.id.txt_drug_storage);
			 // The half-life text goes into the views whose ids carry txt_drug_storage.
			 headingView = (TextView) view.findViewById(R.id.txt_drug_storage_heading);
			 imageView= (ImageView) view.findViewById(R.id.txt_drug_storage_seperator);
			 if(genericDrug.getHalfLife().length()>0){
					textView.setText(genericDrug.getHalfLife());
			 }else {
				 hideViews();
			 }
			
			/////////pregnancy category
			
			
			pregnancyTv=(TextView)view.findViewById(R.id.txt_whats_category);
			
			if(pregnancyTv != null && pregnancy.getVisibility() == View.VISIBLE){
			}
			
			
		}
		}
	


	/**
	 * Builds arguments under the keys setValuesFromBundle reads, without BRAND_ID. It is an
	 * instance method, so it needs an existing fragment to call it on, and it returns a different
	 * instance.
	 */
	public CombinationDetailFragment newInstance(String genericName,long mGenericDrugId,int tabIndex) {
		CombinationDetailFragment fragment = new CombinationDetailFragment();
		Bundle args = new Bundle();
		args.putLong("_id", mGenericDrugId);
		args.putString("Name", genericName);
		args.putInt(TAB_INDEX, tabIndex);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Hides the host's support action bar; the cast requires the host to be a BaseActivity.
	 */
	public void onAttach(AppCompatActivity activity) {
		super.onAttach(activity);
		((BaseActivity) activity).getSupportActionBar().hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The container must be non-null, since its context is read here.
		mContext = container.getContext();
		Bundle bundle = getArguments();
		// Must run before showDrugInfo, because the lookup uses mGenericName set here.
		setValuesFromBundle(bundle);
		View rootView= inflater.inflate(R.layout.generic_drug_info,container, false);
		nativeAdContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
		// A database failure is only printed; the layout is still returned, inflated but unfilled.
		try {
			showDrugInfo(rootView);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Intro clicks are received but take no action.
	 */
	@Override
	public void onUserClicked(String materialIntroViewId) {
	}

	/**
	 * Uses the given target, text, focus type and usage id with a fixed 200 ms delay and centred
	 * focus. Passing this fragment as listener routes clicks to onUserClicked.
	 */
	public void showIntro(View view, String id, String text, FocusType focusType) {
		new MaterialIntroView.Builder(getActivity())
				.enableDotAnimation(false)
				.setFocusGravity(FocusGravity.CENTER)
				.setFocusType(focusType)
				.setDelayMillis(200)
				.enableFadeAnimation(true)
				.setListener(this)
				.performClick(false)
				.setInfoText(text)
				.setTarget(view)
				.setUsageId(id)
				.show();
	}

}
