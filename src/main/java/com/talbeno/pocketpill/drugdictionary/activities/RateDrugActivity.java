/*
 * Lets a logged-in user give one drug brand a satisfaction score and a side-effects score, each
 * picked from a row of five face icons, and sends both to the server. onCreate looks up the brand
 * in the local database by the "brandid" intent extra, builds the API service with the stored
 * token, and routes the ten faces and the submit button to onClick. Each face click stores a score
 * from 1 to 5 in a field, greys its row and colours the tapped face. Submit checks login,
 * connectivity and that both scores are nonzero, then posts a DrugReview off the main thread under
 * the brand's server key and closes the screen on success.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugReview;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.services.DrugApi;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.pillreminder.activities.OrmliteBaseActivity;

import java.sql.SQLException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Activity that lets users rate a drug brand
 */
public class RateDrugActivity extends OrmliteBaseActivity implements
		View.OnClickListener {

	private Toolbar mToolbar;
	
	/**
	 * Satisfaction row; onClick maps these faces, in order, to scores 5, 4, 3, 2 and 1.
	 */
	ImageView veryhappyRatefeelIv;
	ImageView happyRatefeelIv;
	ImageView neutralRatefeelIv;
	ImageView sadRatefeelIv;
	ImageView verySadRatefeelIv;
	
	/**
	 * Side-effects row, mapped to scores 5 down to 1 in the same order as the satisfaction row.
	 */
	private ImageView veryHappySideEffects;
	private ImageView happySideEffects;
	private ImageView neutralSideEffects;
	private ImageView sadSideEffects;
	private ImageView verySadSideEffects;
	
	/**
	 * Loaded once in onCreate; its name goes into the toolbar title and its server key into the
	 * upload.
	 */
	private Brands selectedBrand;
	
	/**
	 * Read from the "brandid" intent extra and matched against the "_id" column of the brands
	 * table.
	 */
	private long brandId;
	
	
	/**
	 * Built in onCreate with the stored token and used only by uploadDrugRatingToServer.
	 */
	private DrugApi drugRatingService;
    
	private OrmLiteRepository<Brands> mBrandsRepository;
	
	/**
	 * First argument of the upload call; stays null if the brand lookup throws.
	 */
	String brandServerKey;
	
	/**
	 * Shown for the length of an upload; it is not cancelable, so the user cannot touch the screen
	 * until a response or error arrives.
	 */
	private ProgressDialog progressDialog;
	
	private Button submitBtn;
	//the value assigned to the views as states
	int satisfactionLevelValue = 0;
	
	/**
	 * 0 means no side-effects face chosen yet, and submit refuses while it is 0; otherwise it
	 * holds 1 to 5.
	 */
	int sideEffectsValue = 0;
	
	/**
	 * Reloads each satisfaction face and multiplies it with grey, resetting the whole row so that
	 * the one face recoloured afterwards in onClick is the only coloured one.
	 */
	private void changeColorOfAllFeelDrawables(){
		Drawable drawable = getResources().getDrawable(R.drawable.grim);
		drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
		veryhappyRatefeelIv.setImageDrawable(drawable);
				
		drawable = getResources().getDrawable(R.drawable.happy);
		drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
		happyRatefeelIv.setImageDrawable(drawable);
				
		drawable = getResources().getDrawable(R.drawable.nuetral);
		drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
		neutralRatefeelIv.setImageDrawable(drawable);
				
		drawable = getResources().getDrawable(R.drawable.sad);
		drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
		sadRatefeelIv.setImageDrawable(drawable);
				
		drawable = getResources().getDrawable(R.drawable.angry);
		drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
		verySadRatefeelIv.setImageDrawable(drawable);
	}
	
	/**
	 * Same reset as for the satisfaction faces, kept separate so a choice in one row never clears
	 * the other row.
	 */
	private void changeColorOfAllSideEffectDrawables(){
        Drawable drawable = getResources().getDrawable(R.drawable.grim);
        
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
        veryHappySideEffects.setImageDrawable(drawable);
        
        drawable = getResources().getDrawable(R.drawable.happy);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
        happySideEffects.setImageDrawable(drawable);
        
        drawable = getResources().getDrawable(R.drawable.nuetral);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
        neutralSideEffects.setImageDrawable(drawable);
        
        drawable = getResources().getDrawable(R.drawable.sad);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
        sadSideEffects.setImageDrawable(drawable);
        
        drawable = getResources().getDrawable(R.drawable.angry);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.MULTIPLY));
        verySadSideEffects.setImageDrawable(drawable);
	}
	
	/**
	 * Must run after setContentView and before setOnclickListeners and the two colour resets,
	 * which all dereference these fields.
	 */
	private void initializeViews(){
		veryhappyRatefeelIv = (ImageView)findViewById(R.id.veryhappyRatefeelIv);	
		happyRatefeelIv = (ImageView)findViewById(R.id.happyRatefeelIv);
		neutralRatefeelIv = (ImageView)findViewById(R.id.neutralRatefeelIv);
		sadRatefeelIv = (ImageView)findViewById(R.id.sadRatefeelIv);
		verySadRatefeelIv = (ImageView)findViewById(R.id.verySadRatefeelIv);
		
		veryHappySideEffects = (ImageView)findViewById(R.id.veryHappySideEffects);
		happySideEffects = (ImageView)findViewById(R.id.happySideEffects);
		neutralSideEffects = (ImageView)findViewById(R.id.neutralSideEffects);
		sadSideEffects = (ImageView)findViewById(R.id.sadSideEffects);
		verySadSideEffects = (ImageView)findViewById(R.id.verySadSideEffects);
		
		submitBtn = (Button)findViewById(R.id.submitBtn);
	}
	
	/**
	 * Routes all ten faces and the submit button to this activity's onClick, which tells them
	 * apart by view id.
	 */
	private void setOnclickListeners(){
		veryhappyRatefeelIv.setOnClickListener(this);	
		happyRatefeelIv.setOnClickListener(this);
		neutralRatefeelIv.setOnClickListener(this);
		sadRatefeelIv.setOnClickListener(this);
		verySadRatefeelIv.setOnClickListener(this);
		
		veryHappySideEffects.setOnClickListener(this);
		happySideEffects.setOnClickListener(this);
		neutralSideEffects.setOnClickListener(this);
		sadSideEffects.setOnClickListener(this);
		verySadSideEffects.setOnClickListener(this);		
		
		submitBtn.setOnClickListener(this);
	}
	//Upload drug reviews to the server	
	private void uploadDrugRatingToServer(DrugReview drugReview){
		// The dialog is shown on the calling thread before the request is subscribed; the request
		// runs on the io scheduler and results are delivered on the main thread.
		progressDialog.show();
		drugRatingService.addDrugRatingToServer(brandServerKey, drugReview)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.onErrorReturn(new Func1<Throwable, ApiResponse<Object>>() {

			@Override
			public ApiResponse<Object> call(Throwable error) {
				// onErrorReturn sits after observeOn, so it also runs on the main thread; it turns
				// any failure into an ApiResponse, so the subscriber below receives it as a normal
				// response instead of an error.
				progressDialog.dismiss();
				ApiResponse<Object> apiResponse;
				// A null error or a null message falls back to "Unknown error".
				if (error != null && error.getMessage() != null) {
					Log.d("getOrgAppointments", error.getMessage());
					apiResponse = new ApiResponse<Object>(error.getMessage());
				} else {
					apiResponse = new ApiResponse<Object>("Unknown error");
				}

				return apiResponse;
			}
		}).subscribe(new Action1<ApiResponse<Object>>() {

			@Override
			public void call(ApiResponse<Object> serverResponse) {
				progressDialog.dismiss();
				// Only a successful response shows the toast and finishes the activity; otherwise
				// the dialog closes and the screen stays open with both selections kept.
				if (serverResponse.success) {
					Toast.makeText(RateDrugActivity.this, "Thank you",
							Toast.LENGTH_SHORT).show();
					RateDrugActivity.this.finish();
				}

			}
		});
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submitBtn:
			
			// Login status comes from the "user_login_status" shared preference; when it is false,
			// only a toast is shown and nothing is sent.
			boolean isLoggedIn = SharedPrefs.getBoolean(RateDrugActivity.this,
					"user_login_status");
			if (isLoggedIn) {
			// The checks run in order: connectivity, then satisfaction, then side effects; the
			// first one that fails shows its toast and returns.
			if(!AppUtils.isDeviceOnline(this)){
				Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
				return;
				}
			
			if(satisfactionLevelValue==0){
				Toast.makeText(this, "Please select satisfaction rating", Toast.LENGTH_SHORT).show();
			    return;	
			}
			
			if(sideEffectsValue==0){
				Toast.makeText(this, "Please select side effects rating", Toast.LENGTH_SHORT).show();
				return;	
			}
			
			
			
			// The review carries only the two scores; the reason field is always sent as an empty
			// string from this screen.
			DrugReview drugReview = new DrugReview();
			
			drugReview.reasonForTakingOrPrescribing = "";
			drugReview.satisfactionLevel = satisfactionLevelValue;
			drugReview.sideEffects = sideEffectsValue;
            
            uploadDrugRatingToServer(drugReview);
            
			}else {
				Toast.makeText(this, "You have to be logged in to submit drug rating", Toast.LENGTH_SHORT).show();
			}
			break;
		// Tapping a satisfaction face sets its score (here 5), greys the row, reloads this face
		// tinted with its own colour and plays the imageclick animation; the next four cases
		// repeat this with scores 4 down to 1.
		case R.id.veryhappyRatefeelIv:
			 satisfactionLevelValue = 5;
			changeColorOfAllFeelDrawables();
			// This drawable variable is declared in the switch's shared scope, so the later cases
			// reuse it without redeclaring it.
			Drawable drawable = getResources().getDrawable(R.drawable.grim);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grim),PorterDuff.Mode.MULTIPLY));
			veryhappyRatefeelIv.setImageDrawable(drawable);
			
			Animation veryHappRatefeelIvAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			veryhappyRatefeelIv.startAnimation(veryHappRatefeelIvAnim);
			break;
		case R.id.happyRatefeelIv:
            satisfactionLevelValue = 4;
			changeColorOfAllFeelDrawables();
			drawable = getResources().getDrawable(R.drawable.happy);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.happy),PorterDuff.Mode.MULTIPLY));
			happyRatefeelIv.setImageDrawable(drawable);
			
			Animation happyRatefeelIvAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			happyRatefeelIv.startAnimation(happyRatefeelIvAnim);
			break;
		case R.id.neutralRatefeelIv:
			satisfactionLevelValue = 3;
			changeColorOfAllFeelDrawables();
			drawable = getResources().getDrawable(R.drawable.nuetral);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.nuetral),PorterDuff.Mode.MULTIPLY));
			neutralRatefeelIv.setImageDrawable(drawable);
			
			Animation neutralRatefeelIvAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			neutralRatefeelIv.startAnimation(neutralRatefeelIvAnim);
			break;
		case R.id.sadRatefeelIv:
			satisfactionLevelValue = 2;
			changeColorOfAllFeelDrawables();
			drawable = getResources().getDrawable(R.drawable.sad);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.sad),PorterDuff.Mode.MULTIPLY));
			sadRatefeelIv.setImageDrawable(drawable);
			
			Animation sadRatefeelIvAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			sadRatefeelIv.startAnimation(sadRatefeelIvAnim);
			break;
		case R.id.verySadRatefeelIv:
			satisfactionLevelValue = 1;
			changeColorOfAllFeelDrawables();
			drawable = getResources().getDrawable(R.drawable.angry);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.angry),PorterDuff.Mode.MULTIPLY));
			verySadRatefeelIv.setImageDrawable(drawable);
			
			Animation verySadRatefeelIvAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			verySadRatefeelIv.startAnimation(verySadRatefeelIvAnim);
			break;	
		// Side-effects cases follow the same pattern with scores 5 down to 1 but touch only
		// sideEffectsValue and the side-effects row.
		case R.id.veryHappySideEffects:
			sideEffectsValue = 5;
			changeColorOfAllSideEffectDrawables();
			drawable = getResources().getDrawable(R.drawable.grim);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grim),PorterDuff.Mode.MULTIPLY));
			veryHappySideEffects.setImageDrawable(drawable);
			
			Animation veryHappySideEffectsAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			veryHappySideEffects.startAnimation(veryHappySideEffectsAnim);
			break;
		case R.id.happySideEffects:
			sideEffectsValue = 4;
			changeColorOfAllSideEffectDrawables();
			 drawable = getResources().getDrawable(R.drawable.happy);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.happy),PorterDuff.Mode.MULTIPLY));
			happySideEffects.setImageDrawable(drawable);
			
			Animation happySideEffectsAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			happySideEffects.startAnimation(happySideEffectsAnim);
			break;
		case R.id.neutralSideEffects:
			sideEffectsValue = 3;
			changeColorOfAllSideEffectDrawables();
			 drawable = getResources().getDrawable(R.drawable.nuetral);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.nuetral),PorterDuff.Mode.MULTIPLY));
			neutralSideEffects.setImageDrawable(drawable);
			
			Animation neutralSideEffectsAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			neutralSideEffects.startAnimation(neutralSideEffectsAnim);
			break;
		case R.id.sadSideEffects:
			sideEffectsValue = 2;
			changeColorOfAllSideEffectDrawables();
			 drawable = getResources().getDrawable(R.drawable.sad);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.sad),PorterDuff.Mode.MULTIPLY));
			sadSideEffects.setImageDrawable(drawable);
			
			Animation sadSideEffectsAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			sadSideEffects.startAnimation(sadSideEffectsAnim);
			break;	
		case R.id.verySadSideEffects:
			sideEffectsValue = 1;
			changeColorOfAllSideEffectDrawables();
			 drawable = getResources().getDrawable(R.drawable.angry);
			drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.angry),PorterDuff.Mode.MULTIPLY));
			verySadSideEffects.setImageDrawable(drawable);
			
			Animation verySadSideEffectsAnim = AnimationUtils.loadAnimation(RateDrugActivity.this,
				    R.anim.imageclick);
			verySadSideEffects.startAnimation(verySadSideEffectsAnim);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_drug);
		
		initializeViews();
		
		// The service is built before any click can happen, so uploadDrugRatingToServer always
		// finds it set.
		drugRatingService = ServiceFactory.createService(DrugApi.class,
				AppPreferences.getPocketPillToken(this));

		// getLong returns 0 when the "brandid" key is absent from the extras.
		brandId = getIntent().getExtras().getLong("brandid");
		
		try {
			mBrandsRepository = new OrmLiteRepository<Brands>(RateDrugActivity.this, getHelper(), Brands.class);	
		} catch (SQLException e1) {
		
			e1.printStackTrace();
		}
		
		try {
			// The server key and the toolbar title both come from this lookup.
			selectedBrand = mBrandsRepository.getById("_id", brandId);
			brandServerKey = selectedBrand.getServerKey();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		
		// The dialog is configured here so it exists before submit can trigger an upload.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("loading...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("Rate "+selectedBrand.getName());
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
		
			
         // Listeners are attached only after every view has been found by initializeViews.
         setOnclickListeners();
	
		// Both rows start grey and both scores start at 0, so nothing appears selected and submit
		// rejects the form until both rows have a choice.
		changeColorOfAllFeelDrawables();
		changeColorOfAllSideEffectDrawables();
	}

	/**
	 * The toolbar's home arrow behaves like the back button; the case has no break, so control
	 * then reaches the super call.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
