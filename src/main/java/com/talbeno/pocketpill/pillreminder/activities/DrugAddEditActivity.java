/*
 * Lets the user create or edit a drug's form, shape, color, doses, supply and repeat schedule.
 * onCreate finds the views and wires their listeners. onResume reads the intent and copies either
 * a stored Drug (ACTION_EDIT) or a blank one (ACTION_INSERT) into the activity's fields through
 * set(). Widget listeners change those fields, and on save get() builds a fresh Drug from them
 * plus the name text view. A new drug goes to the remote medication service first and is stored
 * locally, with the returned server id, only if the call succeeds. An edited drug is saved only
 * when its hashCode differs from the loaded one and the user confirms; it is then sent to the
 * update endpoint and written locally. set() must run before get(), because get() compares the
 * schedule against the drug that set() kept.
 */
package com.talbeno.pocketpill.pillreminder.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.TabletWithNameModel;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.services.MedicationService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;
import com.talbeno.pocketpill.pillreminder.adapters.CategoryAdapter;
import com.talbeno.pocketpill.pillreminder.model.DrugDetails;
import com.talbeno.pocketpill.pillreminder.model.DrugSchedule;
import com.talbeno.pocketpill.pillreminder.model.Medication;
import com.talbeno.pocketpill.pillreminder.model.MedicationUpdate;
import com.talbeno.pocketpill.pillreminder.model.PatientInfo;
import com.talbeno.pocketpill.pillreminder.model.SupplyInfo;
import com.talbeno.pocketpill.pillreminder.util.ActivityLifecycle;
import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;
import com.talbeno.pocketpill.pillreminder.util.BitMask;
import com.talbeno.pocketpill.pillreminder.util.Constants;
import com.talbeno.pocketpill.pillreminder.util.DataAccessException;
import com.talbeno.pocketpill.pillreminder.util.DateUtils;
import com.talbeno.pocketpill.pillreminder.db.Drug;
import com.talbeno.pocketpill.pillreminder.db.DoseEventDao;
import com.talbeno.pocketpill.pillreminder.db.Patient;
import com.talbeno.pocketpill.pillreminder.model.Dose;
import com.talbeno.pocketpill.pillreminder.core.ReflectionUtils;
import com.talbeno.pocketpill.pillreminder.ui.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;
import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Allows the user to edit the attributes of and schedule for a new or existing
 * Drug.
 */
public class DrugAddEditActivity extends AppCompatActivity {
	/**
	 * Log tag for the verbose field dumps and repeat-origin messages below.
	 */
	private static final String TAG = DrugAddEditActivity.class
			.getSimpleName();

	/**
	 * Int extra read by onResume for ACTION_EDIT; when it is absent the default -1 makes onResume
	 * throw IllegalStateException.
	 */
	public static final String EXTRA_DRUG_ID = "drug_id";
	public static final String EXTRA_DISALLOW_DELETE = "disallow_delete";
	/**
	 * Boolean extra; when true, onResume sets mFocusOnCurrentSupply after loading the drug.
	 */
	public static final String EXTRA_FOCUS_ON_CURRENT_SUPPLY = "focus_on_current_supply";

	/**
	 * The fields from here down to expiryDate mirror the Drug attributes: set() fills them and
	 * get() reads them back into a new Drug.
	 */
	private int id;
	private boolean active;
	private String comment;
	private long brandId;
	private String brandServerKey;

	private String name;
	private int form;
	private Dose currentSupply;
	private Dose doseMorning;
	private Dose doseNoon;
	private Dose doseEvening;
	private Dose doseNight;
	private int refillSize;
	/**
	 * Repeat mode: 0 means daily, otherwise Drug.REPEAT_EVERY_N_DAYS or Drug.REPEAT_WEEKDAYS, as
	 * set by updatePreference, the save handler and the weekday dialog.
	 */
	private int repeat = 0;
	/**
	 * In every-N-days mode this is N; in weekdays mode it is a bit mask where bit i selects
	 * Constants.SHORT_WEEK_DAY_NAMES[i], as read by getWeekdayRepeatSummary.
	 */
	private long repeatArg;
	private Date repeatOrigin;
	private int sortRank;
	private Date lastAutoIntakeCreationDate;
	private boolean autoAddIntakes;
	private Patient patient;
	private LocalDate scheduleEnd;
	private boolean asNeeded;
	private LocalDate expiryDate;

	/**
	 * The Drug last passed to set(). get() compares schedules against it, and the save handler
	 * reads its repeat mode and argument to decide whether to reset repeatOrigin.
	 */
	private Drug original;

	/**
	 * Kept from the loaded drug and returned by get() only while the schedule is unchanged;
	 * otherwise get() uses today.
	 */
	private Date lastScheduleUpdateDate;

	private boolean mFocusOnCurrentSupply = false;
	private boolean mIsEditing;

	CircularImageView colorValueIndicator;
	private TextView colorSelectedNameTv;
	private RelativeLayout shapeValueLayout;
	private RelativeLayout colorValueLayout;
	private RelativeLayout shapeLayout;
	private RelativeLayout endDurationValueLayout;
	private Spinner drugFormSpinner;
	private ImageView backBtnImg;
	private EditText quantityOfTabletsTv;
	TextView tabletNameTv;
	private TextView specificDaysTextView;

	private Button saveBtn;

	private EditText morningDosageEditText;
	private EditText aftnDosageEditText;
	private EditText eveDosageEditText;
	private EditText nitDosageEditText;

	private EditText everyNdaysEdittext;

	private ImageView finalTabletView;
	private com.talbeno.pocketpill.drugdictionary.ui.TextView selectedShapeTtv;
	private com.talbeno.pocketpill.drugdictionary.ui.TextView endDurationValueTv;

	private RadioButton dailyRadioBtn;
	private RadioButton asNeededRadioBtn;
	private RadioButton intervalRadioBtn;

	private RadioButton everyNDaysRadioBtn;
	private RadioButton specificDaysOfweekRadioBtn;

	private RadioGroup scheduleRadioGroup;
	private RadioGroup settingIntervalRadioGroup;
	private String action;

	/**
	 * hashCode of the drug loaded for editing, and the baseline for change detection. The save
	 * handler compares it with get().hashCode() and shows the save dialog only when the two
	 * differ.
	 */
	private int mDrugHash;

	/**
	 * True only while every-N-days is the chosen interval option; it makes the save handler read N
	 * from everyNdaysEdittext.
	 */
	private boolean handleEveryNDaysRepeatModeSelection = false;
	/**
	 * True only while UpdateUIForEditDrug checks the weekdays radio button in code, so
	 * updatePreference does not open the weekday picker for a loaded drug.
	 */
	private boolean mRestoringRepeatMode = false;
	private String brandName;
	private LinearLayout intervalLinearLayout;
	/**
	 * Drawable resource id of the shape last picked in the shape grid; 0 until a shape is picked.
	 */
	private Integer imageitemSelected = 0;
	/**
	 * Palette loaded from R.array.color_med in initializeView. tabletcolor stores an index into
	 * it, not the color value itself.
	 */
	int[] mColors;
	/**
	 * Copies of the intent's brand id and server key for a new drug. set(new Drug()) runs after
	 * the intent is read and overwrites brandId and brandServerKey, so get() reads these copies
	 * when not editing.
	 */
	private String brandDuplicateId;
	private String brandDuplicateServerKey;
	private MedicationService medicationService;
	UserInfo userDTO;
	/**
	 * Server id of the medication. It is copied by set() and written back by get(), and it is
	 * replaced by the id the server returns after an add or update.
	 */
	private String serverResponseId;
	TabletWithNameModel[] tabletWithNameModels;
	/**
	 * Position of the chosen shape in tabletWithNameModels, as set by the shape grid click
	 * handler.
	 */
	private int tabletShape;
	/**
	 * Index of the chosen color in mColors, computed by positionOfColorSelected.
	 */
	private int tabletcolor;
	ProgressDialog progress;
	/**
	 * Labels from R.array.tablet_form. The position of the spinner's label in this list becomes
	 * form.
	 */
	List<String> tabletFormList;

	/**
	 * Turns on the verbose dump of the changed drug on save and the info log when a repeat origin
	 * is corrected.
	 */
	private static final boolean LOGV = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityLifecycle.onCreateActivity(this, 0);
		setContentView(R.layout.activity_drug_add_edit);

		// One indeterminate dialog shared by both server calls. Each call shows it first and hides
		// it in both its success and error paths.
		progress = new ProgressDialog(this);
		progress.setMessage("loading...");
		progress.setIndeterminate(true);

		userDTO = AppPreferences.getUser(this);
		// Every request made through this service carries the token stored in preferences.
		medicationService = ServiceFactory.createService(MedicationService.class, AppPreferences.getPocketPillToken(this));


		tabletFormList = Arrays.asList(getResources().getStringArray(R.array.tablet_form));

		// Must run before the listeners below are attached, because it looks up every view they
		// use and loads mColors.
		initializeView();

		populateIconsAndText();

		// Maps the chosen label to its position in tabletFormList, stores that as form and shows
		// the form's icon. The shape row is shown only when the label equals "Tablet", ignoring
		// case.
		drugFormSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				String stringSelected = drugFormSpinner.getSelectedItem().toString();
				form = getValueFromSpinner(stringSelected);
				int iconAtPosition = MedstacApplication.getIconForTheForm(form);
				finalTabletView.setImageResource(iconAtPosition);

				if(stringSelected.equalsIgnoreCase("Tablet")){
					shapeLayout.setVisibility(View.VISIBLE);
				}else{
					shapeLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		backBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Daily resets repeat to 0 through updatePreference(0). As-needed sets only asNeeded and
		// leaves repeat as it was. Interval only reveals its sub-options; repeat changes once one
		// of them is chosen.
		scheduleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.daily_radio_btn ){
					if((intervalLinearLayout.getVisibility() == View.VISIBLE)){
						intervalLinearLayout.setVisibility(View.GONE);
					}
					updatePreference(0);
					asNeeded = false;
				}else if(checkedId == R.id.as_needed_radio_btn){
					if((intervalLinearLayout.getVisibility() == View.VISIBLE)){
						intervalLinearLayout.setVisibility(View.GONE);
					}
					asNeeded = true;
				}else if(checkedId == R.id.interval_radio_tn){
					asNeeded = false;
					intervalLinearLayout.setVisibility(View.VISIBLE);

				}
			}
		});

		// Every-N-days shows the N field and arms the save handler to read it. Specific days shows
		// the summary and, unless a stored drug is being restored, opens the weekday picker.
		settingIntervalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.every_ndays_radio_btn){
					everyNdaysEdittext.setVisibility(View.VISIBLE);
					specificDaysTextView.setVisibility(View.INVISIBLE);
					updatePreference(Drug.REPEAT_EVERY_N_DAYS);
				}else if(checkedId == R.id.specific_days_of_week_radiobtn){
					everyNdaysEdittext.setVisibility(View.INVISIBLE);
					specificDaysTextView.setVisibility(View.VISIBLE);
					updatePreference(Drug.REPEAT_WEEKDAYS);
				}

			}
		});

		finalTabletView.setImageResource(imageitemSelected);

		colorValueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Offers the mColors palette in five columns with the first color preselected.
				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(R.string.color_picker_title,
						mColors, mColors[0], 5, 2);

				colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						colorValueIndicator.setBackgroundColor(color);
						finalTabletView.setColorFilter(color);
						// Stores the palette index, so a color picked at mColors[3] saves 3.
						// UpdateFormIcon turns the index back into a color with
						// MedstacApplication.getColorOfTabletForAValue.
						tabletcolor = positionOfColorSelected(color);
						String colorName = MedstacApplication.nameOfTheColorSelected(color);
						// A name equal to "none", in any case, leaves the previous label text in
						// place.
						if(!colorName.equalsIgnoreCase("none")){
							colorSelectedNameTv.setText(colorName);
						}
					}
				});
				colorPickerDialog.show(getFragmentManager(), "color_dialog_test");
			}
		});

		shapeValueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showShapeChooserDialog();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String morningDoseText = morningDosageEditText.getText().toString();
				String noonDoseText = aftnDosageEditText.getText().toString();
				String eveningDoseText = eveDosageEditText.getText().toString();
				String nightDoseText = nitDosageEditText.getText().toString();
				String quantityOfTabletsString = quantityOfTabletsTv.getText().toString();

				// Each empty dose field becomes a zero dose, so all four dose fields are always
				// non-null before get() runs.
				if (morningDoseText.length() > 0) {
					doseMorning = new Dose(Integer.parseInt(morningDoseText));
				}else{
					doseMorning = new Dose(0);
				}

				if(noonDoseText.length() > 0){
					doseNoon = new Dose(Integer.parseInt(noonDoseText));

				}else{
					doseNoon = new Dose(0);
				}

				if(eveningDoseText.length() > 0){
					doseEvening = new Dose(Integer.parseInt(eveningDoseText));
				}else{
					doseEvening = new Dose(0);
				}

				if(nightDoseText.length() > 0){
					doseNight = new Dose(Integer.parseInt(nightDoseText));
				}else{
					doseNight = new Dose(0);
				}

				// An empty quantity leaves currentSupply and refillSize at their loaded values.
				// Otherwise both take the same number, so entering 30 sets a supply of 30 and a
				// refill size of 30.
				if(quantityOfTabletsString.length() > 0) {
					currentSupply = new Dose(Integer.parseInt(quantityOfTabletsString));
					refillSize = Integer.parseInt(quantityOfTabletsString);
				}

				// Every-N-days mode is applied only when the N field has text. Its origin is set
				// to today unless the loaded drug already repeats every N days with the same N.
				if (handleEveryNDaysRepeatModeSelection) {

					String everyNdaysString = everyNdaysEdittext
							.getText().toString();

					if (everyNdaysString.length() > 0) {
						int everyNdays = Integer.parseInt(everyNdaysString);
						repeat = Drug.REPEAT_EVERY_N_DAYS;
						// original is non-null here because onResume always calls set() before the
						// screen can be clicked.
						if (original.getRepeatMode() != Drug.REPEAT_EVERY_N_DAYS || original.getRepeatArg() != everyNdays)
							repeatOrigin = AlarmScheduler.today();
						repeatArg = everyNdays;
					}
				}

				String action = getIntent().getAction();
				// Builds a new Drug from the current fields. Its name comes from tabletNameTv, not
				// from the name field.
				Drug drugToSave = get();
				String drugName = drugToSave.getName();
				// An empty name offers to discard; choosing OK closes the screen without saving
				// anything.
				if (drugName == null || drugName.length() == 0) {
					showDrugDiscardDialog();
				} else if (Intent.ACTION_EDIT.equals(action)) {
					// An edit whose hash equals the loaded drug's hash shows nothing: no dialog
					// and no toast.
					if (mDrugHash != drugToSave.hashCode()) {
						if (LOGV)
							DateUtils.dumpObjectMembers(TAG, Log.VERBOSE,
									drugToSave, "drug 2");
						showSaveChangesDialog();
					}
				} else if (Intent.ACTION_INSERT.equals(action)) {
					if (drugName.length() == 0) {
						Toast.makeText(DrugAddEditActivity.this, "Please enter brand name", Toast.LENGTH_SHORT).show();
					} else if ((morningDoseText.length() == 0) && (noonDoseText.length() == 0) && (eveningDoseText.length() == 0) && (nightDoseText.length() == 0)){
						Toast.makeText(DrugAddEditActivity.this, "Please enter atleast one dosage", Toast.LENGTH_SHORT).show();
					} else if (handleEveryNDaysRepeatModeSelection && (everyNdaysEdittext.getText().toString().length() == 0)){
						Toast.makeText(DrugAddEditActivity.this, "Please enter the value for the n repeat", Toast.LENGTH_SHORT).show();
					} else {

						// Uniqueness is an exact, case-sensitive match against the name of every
						// locally stored Drug.
						if(isUniqueDrugName(drugToSave.getName())){
							// A new drug is stored locally only after the server accepts it, so no
							// insert happens offline.
							if(AppUtils.isNetworkConnected(DrugAddEditActivity.this)){
								addMedicationToServer(drugToSave);
							}else{
								Toast.makeText(DrugAddEditActivity.this, "You need internet connection to add your drug", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(DrugAddEditActivity.this, "You have already added this medication", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		endDurationValueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts the picker at today and disallows earlier dates. The chosen date becomes
				// scheduleEnd and is shown in LocalDate's ISO form, yyyy-MM-dd.
				LocalDate date = LocalDate.now();
				DatePickerDialog dialog = new DatePickerDialog(DrugAddEditActivity.this, date,
									new DatePickerDialog.OnDateSetListener() {
										@Override
										public void onDateSet(DatePickerDialog dialog, LocalDate date) {
											scheduleEnd = date;
											endDurationValueTv.setText(date.toString());
										}
									});
				dialog.setTitle("Choose End Date");
				dialog.setCancelable(false);
				dialog.setMinDate(LocalDate.now());
				dialog.show();
			}
		});

		// Sets a default circular icon tinted with the first palette color. For edits, onResume
		// later replaces it through UpdateFormIcon.
		setIconandColorInitially();
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// Runs on every resume, so the fields are reloaded from storage (edit) or reset from a
		// blank Drug (insert) each time the activity returns to the foreground.
		action = intent.getAction();

		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().show();
		}

		// Reset on each resume and set again only when the extra asks for it.
		mFocusOnCurrentSupply = false;

		ActivityLifecycle.onResumeActivity(this, 0);

		Drug drugToLoad = null;
		if (Intent.ACTION_EDIT.equals(action)) {
			int drug_id = intent.getIntExtra(EXTRA_DRUG_ID, -1);
			if (drug_id != -1) {
				drugToLoad = Drug.get(drug_id);
				set(drugToLoad);

				// Taken right after loading and before any widget changes, so it reflects the
				// stored drug.
				mDrugHash = drugToLoad.hashCode();
			} else {
				throw new IllegalStateException(
						"ACTION_EDIT requires EXTRA_DRUG_ID");
			}
			mIsEditing = true;

			// Fills the widgets from the fields that set() just loaded.
			UpdateUIForEditDrug();

			if (intent.getBooleanExtra(EXTRA_FOCUS_ON_CURRENT_SUPPLY, false)) {
				mFocusOnCurrentSupply = true;
			}

		} else if (Intent.ACTION_INSERT.equals(action)) {
			mIsEditing = false;
			brandName = intent.getStringExtra("brand_name");
			brandId = intent.getLongExtra("brand_id", -1);
			brandServerKey = intent.getStringExtra("server_key");

			// brandId is -1 when the extra is missing, which turns into the string "-1" here.
			brandDuplicateId = String.valueOf(brandId);
			brandDuplicateServerKey = brandServerKey;

			if (brandName != null && brandName.length() > 0) {
				tabletNameTv.setText(brandName);
			}
			// The blank Drug passed to set() on the next line overwrites the brand fields, so the
			// copies above are what get() uses.
			mIsEditing = false;
			set(new Drug());
		}else {
			// Only ACTION_EDIT and ACTION_INSERT are handled; any other action throws.
			throw new IllegalArgumentException("Unhandled action " + action);
		}
		// With no refill size the supply is reset to Dose.ZERO.
		if(refillSize == 0){
			currentSupply = Dose.ZERO;
		}

		// True when an origin exists and has a time of day other than midnight. For example, an
		// origin at 08:30 triggers the correction below, while one at 00:00 does not.
		final boolean hasValidRepetitionOrigin = (repeatOrigin != null) && (AlarmScheduler.getOffsetFromMidnight(repeatOrigin) != 0);
		if(mIsEditing && hasValidRepetitionOrigin){
			// On success the stored drug now holds the corrected origin. Updating the field and
			// the baseline hash keeps that stored correction from counting as a user change on
			// save.
			if(fixInvalidRepeatOrigin(drugToLoad)) {
				repeatOrigin = drugToLoad.getRepeatOrigin();
				mDrugHash = drugToLoad.hashCode();
			}
		}

	}

	/**
	 * Copies the drug's attributes into this activity's fields.
	 */
	public void set(Drug drug) {
		// Kept so get() can compare schedules and the save handler can compare repeat settings
		// against the stored values.
		original = drug;
		id = drug.getId();
		active = drug.isActive();
		comment = drug.getComment();
		brandId = drug.getBrandId();
		brandServerKey = drug.getBrandServerKey();
		// Both values are indices: tabletcolor into mColors and tabletShape into the shape list.
		tabletcolor = drug.getTabletcolor();
		tabletShape = drug.getTabletShape();
		form = drug.getIcon();
		currentSupply = drug.getCurrentSupply();
		// Indices 0 to 3 are morning, noon, evening and night, the same order in which get()
		// writes the doses back through Constants.DOSE_TIMES.
		doseMorning = drug.getDose(0);
		doseNoon = drug.getDose(1);
		doseEvening = drug.getDose(2);
		doseNight = drug.getDose(3);
		refillSize = drug.getRefillSize();
		repeat = drug.getRepeatMode();
		repeatArg = drug.getRepeatArg();
		repeatOrigin = drug.getRepeatOrigin();
		sortRank = drug.getSortRank();
		autoAddIntakes = drug.hasAutoDoseEvents();
		lastAutoIntakeCreationDate = drug.getLastAutoDoseEventCreationDate();
		lastScheduleUpdateDate = drug.getLastScheduleUpdateDate();
		patient = drug.getPatient();
		scheduleEnd = drug.getScheduleEndDate();
		asNeeded = drug.isAsNeeded();
		expiryDate = drug.getExpiryDate();
		name = drug.getName();
		serverResponseId = drug.getserverResponseId();
	}


	/**
	 * Populate the Drug from attributes.
	 */
	public Drug get() {
		Drug drug = new Drug();
		drug.setId(id);
		// The name shown in the text view is saved, so the brand name placed there for a new drug
		// becomes its name.
		drug.setName(tabletNameTv.getText().toString());
		drug.setIcon(form);
		drug.setActive(active);
		drug.setComment(comment);
		// A new drug takes its brand id and key from the intent copies, and an edited one takes
		// them from the fields loaded by set().
		if (!mIsEditing) {
			drug.setBrandId(Long.parseLong(brandDuplicateId));
		}else{
			drug.setBrandId(brandId);
		}
		if (!mIsEditing) {
			drug.setBrandServerKey(brandDuplicateServerKey);
		}else{
			drug.setBrandServerKey(brandServerKey);
		}
		drug.setColor(tabletcolor);
		drug.setTabletShape(tabletShape);
		drug.setCurrentSupply(currentSupply);
		drug.setRefillSize(refillSize);
		drug.setRepeatMode(repeat);
		drug.setSortRank(sortRank);
		drug.setLastAutoDoseEventCreationDate(lastAutoIntakeCreationDate);
		drug.setHasAutoDoseEvents(autoAddIntakes);
		drug.setPatient(patient);
		drug.setScheduleEndDate(scheduleEnd);
		drug.setAsNeeded(asNeeded);
		drug.setExpiryDate(expiryDate);
		drug.setserverResponseId(serverResponseId);

		// The four doses are written in morning, noon, evening, night order, matching the indices
		// used in set().
		Dose[] doses = new Dose[] { doseMorning, doseNoon,
				doseEvening, doseNight };
		for (int i = 0; i != doses.length; ++i) {
			drug.setDose(Constants.DOSE_TIMES[i], doses[i]);
		}

		drug.setRepeatArg(repeatArg);
		drug.setRepeatOrigin(repeatOrigin);
		// isScheduleEqual throws if either drug has schedules. Otherwise changing, say, the
		// morning dose from 1 to 2 stamps today, and an unchanged schedule keeps the loaded date.
		drug.setLastScheduleUpdateDate(isScheduleEqual(drug, original) ? lastScheduleUpdateDate : AlarmScheduler.today());

		return drug;
	}

	private void populateIconsAndText(){
		// Twelve shapes. The grid position of each entry is stored as tabletShape, so reordering
		// them changes the shape that already-saved values refer to.
		tabletWithNameModels = new TabletWithNameModel[] {
				new TabletWithNameModel(R.drawable.ic_circular_tablet, "Circular"),
				new TabletWithNameModel(R.drawable.ic_square_tablet, "Square"),
				new TabletWithNameModel(R.drawable.ic_oblong_tablet, "Oblong"),
				new TabletWithNameModel(R.drawable.ic_oval_tablet, "Oval"),
				new TabletWithNameModel(R.drawable.ic_rectangle_tablet, "Rectangle"),
				new TabletWithNameModel(R.drawable.ic_diamond_tablet, "Diamond"),
				new TabletWithNameModel(R.drawable.ic_kidney_tablet, "Kidney"),
				new TabletWithNameModel(R.drawable.ic_octagon_tablet, "Octagon"),
				new TabletWithNameModel(R.drawable.ic_heart_tablet, "Heart"),
				new TabletWithNameModel(R.drawable.ic_hexagon_tablet, "Hexagon"),
				new TabletWithNameModel(R.drawable.ic_trapezoid_tablet, "Trapezoid"),
				new TabletWithNameModel(R.drawable.ic_other_tablet, "Other") };
	}

	/**
	 * Reads mColors, so it must run after initializeView.
	 */
	private void setIconandColorInitially(){

		finalTabletView.setImageResource(R.drawable.ic_circular_tablet);
		finalTabletView.setColorFilter(mColors[0]);

	}

	/**
	 * Scans the palette in order and returns the index of the first entry equal to the color;
	 * picking mColors[2] gives 2.
	 */
	private int positionOfColorSelected(int colorSelected){
		int colorPos = -1;
		for(int i = 0; i <= mColors.length; i++){
			if(colorSelected == mColors[i]){
				colorPos = i;
				break;
			}
		}
		return colorPos;
	}

	private void UpdateUIForEditDrug(){
		// Only non-empty values and positive dose numerators are written into the widgets, so a
		// zero dose leaves its field empty.
		if (name != null && name.length() > 0) {
			 tabletNameTv.setText(name);
		}

		if (doseMorning != null && doseMorning.numerator() > 0) {
			morningDosageEditText.setText(String.valueOf(doseMorning.numerator()));
		}
		if (doseNoon != null && doseNoon.numerator() > 0) {
			aftnDosageEditText.setText(String.valueOf(doseNoon.numerator()));
		}
		if (doseEvening != null && doseEvening.numerator() > 0) {
			eveDosageEditText.setText(String.valueOf(doseEvening.numerator()));
		}
		if (doseNight != null && doseNight.numerator() > 0) {
			nitDosageEditText.setText(String.valueOf(doseNight.numerator()));
		}

		// Checking a radio button in code fires the group's listener. Daily therefore runs
		// updatePreference(0), and every-N-days arms the save handler to read N.
		if(repeat == 0 ){
			dailyRadioBtn.setChecked(true);
			intervalLinearLayout.setVisibility(View.GONE);

		}else if(repeat == Drug.REPEAT_EVERY_N_DAYS){
			intervalRadioBtn.setChecked(true);
			intervalLinearLayout.setVisibility(View.VISIBLE);
			everyNDaysRadioBtn.setChecked(true);
			everyNdaysEdittext.setText(repeatArg+"");
			specificDaysTextView.setVisibility(View.INVISIBLE);

		}else if(repeat == Drug.REPEAT_WEEKDAYS){
			intervalRadioBtn.setChecked(true);
			intervalLinearLayout.setVisibility(View.VISIBLE);
			// The flag stays set only while the button is checked in code, so the listener records
			// the mode without opening the weekday picker. The summary is then built from the
			// stored mask.
			mRestoringRepeatMode = true;
			specificDaysOfweekRadioBtn.setChecked(true);
			mRestoringRepeatMode = false;
			String specificDays = getWeekdayRepeatSummary(repeatArg);
			everyNdaysEdittext.setVisibility(View.INVISIBLE);
			specificDaysTextView.setText(specificDays);
		}

		if (refillSize != 0) {
			quantityOfTabletsTv.setText(refillSize + "");
		}

		// As-needed is applied after the repeat mode, so its radio button wins while repeat keeps
		// its stored value.
		if(asNeeded){
			asNeededRadioBtn.setChecked(true);
			dailyRadioBtn.setChecked(false);
			intervalRadioBtn.setChecked(false);
		}

		if(scheduleEnd != null){
			endDurationValueTv.setText(scheduleEnd.toString());
		}
		// A positive current supply replaces the refill size in the quantity field; with a refill
		// size of 30 and a supply of 12, the field shows 12.
		if (currentSupply != null && currentSupply.numerator() > 0) {
			quantityOfTabletsTv.setText(currentSupply.numerator()+"");
		}
		UpdateFormIcon();
	}

	private void UpdateFormIcon() {

		// Form 0 shows the shape row with the stored shape's icon and title. Any other form hides
		// the row and shows the form's own icon. Both branches tint the icon with the stored color
		// index turned back into a color.
		if (form == 0){
			shapeLayout.setVisibility(View.VISIBLE);
			TabletWithNameModel tabletModel = MedstacApplication.getTabletWithNameModelForAValue(tabletShape);
			int resId = tabletModel.icon;
			String name = tabletModel.title;
			selectedShapeTtv.setText(name);

			int selectedColor = MedstacApplication.getColorOfTabletForAValue(tabletcolor);

			if(form == 0){
				drugFormSpinner.setSelection(0);
			}else if(form == 1){
				drugFormSpinner.setSelection(1);
			}

			colorValueIndicator.setBackgroundColor(selectedColor);
			finalTabletView.setImageResource(resId);
			finalTabletView.setColorFilter(selectedColor);

		} else {

			shapeLayout.setVisibility(View.GONE);
			int selectedColor = MedstacApplication.getColorOfTabletForAValue(tabletcolor);
			int resId = MedstacApplication.getIconForTheForm(form);
			finalTabletView.setImageResource(resId);
			// form is the spinner position taken from tabletFormList, so it selects the same label
			// again.
			drugFormSpinner.setSelection(form);
			colorValueIndicator.setBackgroundColor(selectedColor);
			finalTabletView.setColorFilter(selectedColor);
		}

	}

	/**
	 * Returns the position of the first list entry equal to the label, ignoring case.
	 */
	private int getValueFromSpinner(String spinnerStringValue){

		int pos = -1;

		for(int i = 0; i <= tabletFormList.size(); i++){
			if (spinnerStringValue.equalsIgnoreCase(tabletFormList.get(i))){
				pos = i;
				break;
			}
		}

		return pos;
	}

	private boolean isUniqueDrugName(String name){
		boolean isNew = true;
		// Loads every stored Drug row and compares names one by one.
		List<Drug> allDrugs = DoseEventDao.getAll(Drug.class);

		for(int i = 0; i<allDrugs.size(); i++){
			if(name.equals(allDrugs.get(i).getName())){
				isNew = false;
				break;
			}
		}
		return isNew;
	}

	/*
	 * Update handling.
	 */
	private boolean isScheduleEqual(Drug drug1, Drug drug2) {
		// Only drugs without schedule objects are supported; either drug having any schedule makes
		// this throw UnsupportedOperationException.
		if (drug1.getSchedules().size() != 0 || drug2.getSchedules().size() != 0) {
			throw new UnsupportedOperationException();
		}

		// The null-tolerant comparison means two drugs that both lack a repeat origin still count
		// as equal here.
		final boolean simpleScheduleEqual = (drug1.isAsNeeded() == drug2.isAsNeeded()
				&& drug1.getRepeatMode() == drug2.getRepeatMode()
				&& drug1.getRepeatArg() == drug2.getRepeatArg()
				&& DateUtils.equalsIgnoresNull(drug1.getRepeatOrigin(), drug2.getRepeatOrigin()));
		if (!simpleScheduleEqual) {
			return false;
		}

		// The dose arrays are compared position by position, using the length of drug1's array.
		final Dose[] simpleSchedule1 = drug1.getSimpleSchedule();
		final Dose[] simpleSchedule2 = drug2.getSimpleSchedule();
		for (int i = 0; i != simpleSchedule1.length; ++i) {
			if (!DateUtils.equalsIgnoresNull(simpleSchedule1[i],
					simpleSchedule2[i])) {
				return false;
			}
		}

		return true;
	}

	private boolean fixInvalidRepeatOrigin(final Drug drugToFix) {
		// Converting to LocalDate drops the time of day.
		final LocalDate repeatOrigin = LocalDate.fromDateFields(drugToFix.getRepeatOrigin());
		final boolean fixed = fixInvalidRepeatOrigin(drugToFix, repeatOrigin) ||
				fixInvalidRepeatOrigin(drugToFix, drugToFix.getNextScheduledDate(LocalDate.now()));
		if (fixed) {
			return true;
		}

		// When neither attempt works, the user must pick an origin in a picker that cannot be
		// cancelled. The pick is stored right away, but this method has already returned false, so
		// onResume keeps its old field and hash.
		final DatePickerDialog dialog = new DatePickerDialog(this, repeatOrigin, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(final DatePickerDialog dialog, LocalDate date) {
				updateRepeatOrigin(drugToFix, date);
			}
		});
		dialog.setTitle(R.string._title_repetition_origin);
		dialog.setCancelable(false);
		dialog.show();

		return false;
	}

	private void updateRepeatOrigin(final Drug drug, LocalDate d) {
		// The date read before setRepeatOrigin is written back after it, so the stored drug keeps
		// its previous schedule-update date.
		Date lastSchedUpdate = drug.getLastScheduleUpdateDate();
		drug.setRepeatOrigin(d.toDate());
		drug.setLastScheduleUpdateDate(lastSchedUpdate);
		
		// Writes straight to local storage; the server is not told.
		DoseEventDao.update(drug);
	}

	private boolean fixInvalidRepeatOrigin(final Drug drug,
			final LocalDate newRepeatOrigin) {
		// A null candidate, such as a drug with no next scheduled date, counts as not fixed.
		if (newRepeatOrigin == null) {
			return false;
		}

		final Date oldRepeatOrigin = drug.getRepeatOrigin();
		// Checks the candidate day (i = 0) and the day after it (i = 1). The first one that has a
		// dose becomes the origin and is stored.
		for (int i = 0; i != 2; ++i) {
			final LocalDate d = newRepeatOrigin.plusDays(i);
			if (drug.hasDoseOnDate(d.toDate())) {
				updateRepeatOrigin(drug, d);
				if (LOGV)
					Log.i(TAG,
							"Updated invalid repeatOrigin: "
									+ drug.getRepeatOrigin());
				return true;
			}
		}

		// If we can't find a date of the specified dose to use as origin, we'll have to use
		// the old broken one for now.
		try {
			// Writes the field directly instead of calling the setter. The field must keep the
			// name repeatOrigin; renaming it makes this throw DataAccessException wrapping
			// NoSuchFieldException.
			ReflectionUtils.setFieldValue(Drug.class.getDeclaredField("repeatOrigin"), drug, oldRepeatOrigin);
		} catch (final NoSuchFieldException unexpected) {
			throw new DataAccessException(unexpected);
		}
		return false;
	}

	/*
	 * Save Drug.
	 */
	private void addMedicationToServer(final Drug drugToSave) {
		// Shows the shared progress dialog; both the error path and the result path below hide it.
		if (progress != null) {
			progress.show();
		}

		final Medication medication = new Medication();

		org.joda.time.format.DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");

		if (drugToSave != null) {
			final PatientInfo patientInfo = new PatientInfo();
			medication.serverPatient = patientInfo;
			// The medication is always filed under the signed-in user as patient, with relation
			// "self".
			patientInfo.userId = userDTO.userId;
			patientInfo.patientName = userDTO.fullName;
			patientInfo.mob = userDTO.mob;
			patientInfo.profileId = userDTO.userSettingsDTO.baseProfile;
			patientInfo.self = true;
			patientInfo.relation = "self";

			final DrugSchedule schedule = new DrugSchedule();
			medication.serverDrugSchedule = schedule;

			// Only each dose's numerator is sent.
			schedule.doseMorning = drugToSave.getDose(0).numerator();
			schedule.doseNoon = drugToSave.getDose(1).numerator();
			schedule.doseEvening = drugToSave.getDose(2).numerator();
			schedule.doseNight = drugToSave.getDose(3).numerator();
			schedule.repeat = drugToSave.getRepeatMode();
			schedule.repeatArg = drugToSave.getRepeatArg();

			// Date fields are sent as DateUtils strings, and only when they are non-null; a null
			// field stays unset on the server object.
			if (drugToSave.getRepeatOrigin() != null) {
				schedule.repeatOrigin = DateUtils.getDateString(drugToSave.getRepeatOrigin());
			}
			if (drugToSave.getLastAutoDoseEventCreationDate() != null) {
				schedule.lastAutoIntakeCreationDate = DateUtils.getDateString(drugToSave.getLastAutoDoseEventCreationDate());
			}

			schedule.asNeeded = drugToSave.isAsNeeded();
			schedule.autoAddIntakes = drugToSave.hasAutoDoseEvents();

			if (drugToSave.getLastScheduleUpdateDate() != null) {
				schedule.lastScheduleUpdateDate = DateUtils.getDateString(drugToSave.getLastScheduleUpdateDate());
			}

			if (drugToSave.getScheduleEndDate() != null) {
				schedule.scheduleEnd = DateUtils.getDateString(drugToSave.getScheduleEndDate().toDate());
			}

			schedule.sortRank = drugToSave.getSortRank();

			final DrugDetails drugDetails = new DrugDetails();
			medication.serverDrugDetails = drugDetails;

			drugDetails.drugServerKey = drugToSave.getBrandServerKey();
			drugDetails.name = drugToSave.getName();
			drugDetails.form = drugToSave.getIcon();
			drugDetails.tabletColor = drugToSave.getTabletcolor();

			final SupplyInfo supplyInfo = new SupplyInfo();
			medication.supplyAndRefill = supplyInfo;

			supplyInfo.currentSupply = drugToSave.getCurrentSupply().numerator();
			supplyInfo.refillSize = drugToSave.getRefillSize();
			medication.comment = drugToSave.getComment();

			// A new medication is always sent as active, whatever the drug's own flag says.
			medication.active = true;
		}

		// The request runs on the I/O scheduler and its result arrives on the main thread.
		// onErrorReturn sits after observeOn, so its toast and dialog calls also run there. Errors
		// become a failed ApiResponse, so the subscriber runs in both cases.
		medicationService.addMedicationToServer(medication)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.onErrorReturn(
						new Func1<Throwable, ApiResponse<Medication>>() {

					@Override
					public ApiResponse<Medication> call(Throwable throwable) {

						if (progress != null) {
							progress.hide();
						}
						ApiResponse<Medication> response;
						// The toast appears only when the error carries a message; the failure
						// response is built either way.
						if (throwable != null && throwable.getMessage() != null) {
							Toast.makeText(DrugAddEditActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
							response = new ApiResponse<>(throwable.getMessage());
						} else {
							response = new ApiResponse<>("Unknown error");
						}
						return response;
					}
				}
				).subscribe(new Action1<ApiResponse<Medication>>() {
			@Override
			public void call(ApiResponse<Medication> medicationApiResponse) {

				if (progress != null) {
					progress.hide();
				}
				// The server id is stored on the drug before the local row is created, which links
				// the two records. The main screen then opens on the pill reminder tab.
				if (medicationApiResponse.success) {
					drugToSave.setserverResponseId(medicationApiResponse.data.id);
					DoseEventDao.create(drugToSave, 0);
					Intent intent = new Intent(DrugAddEditActivity.this, BottomBarActivity.class);
					intent.putExtra("redirecttab", "2");
					// These flags clear any activities above an existing instance of the target
					// screen, so the user does not return to this editor with Back.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	private void updateMedicationToServer(final Drug drugToSave) {

		if (progress != null) {
			progress.show();
		}

		final Medication medication = new Medication();

		if (drugToSave != null) {
			// Unlike the add call, this sends the stored server id so the server can find the
			// record, and it sends the drug's own active flag.
			medication.id = drugToSave.getserverResponseId();

			final PatientInfo patientInfo = new PatientInfo();
			medication.serverPatient = patientInfo;
			patientInfo.userId = userDTO.userId;
			patientInfo.patientName = userDTO.fullName;
			patientInfo.mob = userDTO.mob;
			patientInfo.profileId = userDTO.userSettingsDTO.baseProfile;
			patientInfo.self = true;
			patientInfo.relation = "self";

			final DrugSchedule schedule = new DrugSchedule();
			medication.serverDrugSchedule = schedule;

			schedule.doseMorning = drugToSave.getDose(0).numerator();
			schedule.doseNoon = drugToSave.getDose(1).numerator();
			schedule.doseEvening = drugToSave.getDose(2).numerator();
			schedule.doseNight = drugToSave.getDose(3).numerator();
			schedule.repeat = drugToSave.getRepeatMode();
			schedule.repeatArg = drugToSave.getRepeatArg();

			if (drugToSave.getRepeatOrigin() != null) {
				schedule.repeatOrigin = DateUtils.getDateString(drugToSave.getRepeatOrigin());
			}
			if (drugToSave.getLastAutoDoseEventCreationDate() != null) {
				schedule.lastAutoIntakeCreationDate = DateUtils.getDateString(drugToSave.getLastAutoDoseEventCreationDate());
			}

			schedule.asNeeded = drugToSave.isAsNeeded();
			schedule.autoAddIntakes = drugToSave.hasAutoDoseEvents();

			if (drugToSave.getLastScheduleUpdateDate() != null) {
				schedule.lastScheduleUpdateDate = DateUtils.getDateString(drugToSave.getLastScheduleUpdateDate());
			}

			if (drugToSave.getScheduleEndDate() != null) {
				schedule.scheduleEnd= DateUtils.getDateString(drugToSave.getScheduleEndDate().toDate());
			}

			schedule.sortRank = drugToSave.getSortRank();

			final DrugDetails drugDetails = new DrugDetails();
			medication.serverDrugDetails = drugDetails;

			drugDetails.drugServerKey = drugToSave.getBrandServerKey();
			drugDetails.name = drugToSave.getName();
			drugDetails.form = drugToSave.getIcon();
			drugDetails.tabletColor = drugToSave.getTabletcolor();

			final SupplyInfo supplyInfo = new SupplyInfo();
			medication.supplyAndRefill = supplyInfo;

			supplyInfo.currentSupply = drugToSave.getCurrentSupply().numerator();
			supplyInfo.refillSize = drugToSave.getRefillSize();
			medication.comment = drugToSave.getComment();

			medication.active = drugToSave.isActive();
		}
		// The update endpoint takes a list, and this call sends a single medication.
		final ArrayList<Medication> medications = new ArrayList<Medication>();
		medications.add(medication);

		medicationService.updateMedicationToServer(medications)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.onErrorReturn(
						new Func1<Throwable, ApiResponse<List<MedicationUpdate>>>() {

							@Override
							public ApiResponse<List<MedicationUpdate>> call(Throwable throwable) {

								if (progress != null) {
									progress.hide();
								}
								ApiResponse<List<MedicationUpdate>> response;
								if (throwable != null && throwable.getMessage() != null) {
									Toast.makeText(DrugAddEditActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
									response = new ApiResponse<>(throwable.getMessage());
								} else {
									response = new ApiResponse<>("Unknown error");
								}
								return response;
							}
						}
				).subscribe(new Action1<ApiResponse<List<MedicationUpdate>>>() {
			@Override
			public void call(ApiResponse<List<MedicationUpdate>> listApiResponse) {

				if (progress != null) {
					progress.hide();
				}
				if (listApiResponse.success) {
					// Only the first entry of the response is read, and it must be marked as
					// updated before anything is stored locally.
					if (listApiResponse.success && listApiResponse.data != null && listApiResponse.data.get(0).updated) {
						drugToSave.setserverResponseId(listApiResponse.data.get(0).medicationId);
						// The field is set before calling get(), because get() copies
						// serverResponseId into the Drug written to local storage.
						serverResponseId = listApiResponse.data.get(0).medicationId;
						DoseEventDao.update(get());
						Toast.makeText(DrugAddEditActivity.this, R.string._toast_saved, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		});

	}

	private void showDrugDiscardDialog(){
		// Shown only when the name is empty. Cancel keeps editing and OK closes the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string._msg_err_empty_drug_name);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				finish();
			}
		});
		builder.show();

	}

	private void showSaveChangesDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string._msg_save_drug_changes);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				switch (i) {
					// Discard only closes the dialog; the screen stays open with the unsaved
					// edits.
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					case DialogInterface.BUTTON_POSITIVE:
						if(AppUtils.isDeviceOnline(DrugAddEditActivity.this)){
							// Sends a fresh get() rather than the drug that was hashed, so any
							// later field changes are included too.
							updateMedicationToServer(get());
						}else{
							Toast.makeText(DrugAddEditActivity.this, "You need internet connection to update your drug", Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		};
		builder.setNegativeButton(R.string._btn_discard, listener);
		builder.setPositiveButton(R.string._btn_save, listener);
		builder.show();
	}

	private void showShapeChooserDialog() {

		GridView gridView = new GridView(this);

		// The grid shows the twelve entries of tabletWithNameModels in four columns.
		final CategoryAdapter adapter = new CategoryAdapter(this, R.layout.tablet_icon_shape_item, tabletWithNameModels);

		gridView.setAdapter(adapter);
		gridView.setNumColumns(4);

		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(gridView);
		alert.setTitle("Shapes");

		final AlertDialog dialog = alert.create();
		dialog.show();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public TabletWithNameModel selectedItem;
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The clicked position becomes tabletShape, and the shape's drawable id is kept in
				// imageitemSelected.
				selectedItem = (TabletWithNameModel) adapter.getItem(i);
				dialog.dismiss();
				finalTabletView.setImageResource(selectedItem.icon);
				imageitemSelected = selectedItem.icon;
				selectedShapeTtv.setText(selectedItem.title);
				tabletShape = i;
			}
		});

	}

	/*
	 * Android UI helper methods.
	 */
	private void initializeView(){

		// Loaded first because the color picker and setIconandColorInitially index into it.
		mColors = getResources().getIntArray(R.array.color_med);

		tabletNameTv = (TextView) findViewById(R.id.tabletName);
		backBtnImg = (ImageView) findViewById(R.id.backBtnImg);
		colorSelectedNameTv = (TextView) findViewById(R.id.color_selected_tv);
		specificDaysTextView = (TextView) findViewById(R.id.specific_days_textVie);

		saveBtn = (Button) findViewById(R.id.saveBtn);

		everyNdaysEdittext = (EditText) findViewById(R.id.every_ndays_edittext);
		quantityOfTabletsTv = (EditText) findViewById(R.id.quantityOfTabletsTv);

		morningDosageEditText = (EditText) findViewById(R.id.morningDosageEditText);
		aftnDosageEditText = (EditText) findViewById(R.id.aftnDosageEditText);
		eveDosageEditText = (EditText) findViewById(R.id.eveDosageEditText);
		nitDosageEditText = (EditText) findViewById(R.id.nitDosageEditText);

		colorValueLayout = (RelativeLayout) findViewById(R.id.color_value_layout);

		finalTabletView = (ImageView) findViewById(R.id.final_tablet_view);
		selectedShapeTtv = (com.talbeno.pocketpill.drugdictionary.ui.TextView) findViewById(R.id.selected_shape_tv);
		endDurationValueTv = (com.talbeno.pocketpill.drugdictionary.ui.TextView) findViewById(R.id.end_duration_value_tv);

		colorValueIndicator = (CircularImageView) findViewById(R.id.circular_color_value_indicator);

		shapeValueLayout = (RelativeLayout) findViewById(R.id.shape_value_layout);
		endDurationValueLayout = (RelativeLayout) findViewById(R.id.end_duration_value_layout);
		shapeLayout = (RelativeLayout) findViewById(R.id.shape_layout);
		intervalLinearLayout = (LinearLayout) findViewById(R.id.interval_layout);

		drugFormSpinner = (Spinner) findViewById(R.id.drug_form_spinner);

		scheduleRadioGroup = (RadioGroup) findViewById(R.id.schedule_radio_group);
		settingIntervalRadioGroup = (RadioGroup) findViewById(R.id.setting_interval_radio_group);

		dailyRadioBtn = (RadioButton) findViewById(R.id.daily_radio_btn);
		asNeededRadioBtn = (RadioButton) findViewById(R.id.as_needed_radio_btn);
		intervalRadioBtn = (RadioButton) findViewById(R.id.interval_radio_tn);
		everyNDaysRadioBtn = (RadioButton) findViewById(R.id.every_ndays_radio_btn);
		specificDaysOfweekRadioBtn = (RadioButton) findViewById(R.id.specific_days_of_week_radiobtn);



	}

	private void updateSummary() {
		// Shows the current repeatArg as a list of weekday names.
		final String summary = getWeekdayRepeatSummary(repeatArg);
		specificDaysTextView.setText(summary);
	}

	private String getWeekdayRepeatSummary(final long weekdays) {
		final List<String> daysSelected = new LinkedList<>();
		// Only bits 0 to 6 are read. For example, weekdays = 5 (binary 101) selects
		// SHORT_WEEK_DAY_NAMES[0] and [2], which are joined with ", ".
		for (int i = 0; i != 7; ++i) {
			if ((weekdays & (1 << i)) != 0) {
				daysSelected.add(Constants.SHORT_WEEK_DAY_NAMES[i]);
			}
		}

		String repeatByDowSummary;
		if (daysSelected.isEmpty()) {
			// A mask with no day bits shows the "never" summary string.
			repeatByDowSummary = getString(R.string._summary_intake_never);
		} else {
			final StringBuilder d = new StringBuilder(daysSelected.get(0));
			for (int i = 1; i != daysSelected.size(); ++i) {
				d.append(", " + daysSelected.get(i));
			}
			repeatByDowSummary = d.toString();
		}
		return repeatByDowSummary;
	}

	private void handleWeekdaysRepeatMode() {

		// The picker always opens with every day unchecked and a zero mask, whatever repeatArg
		// currently holds.
		final boolean[] repeatByDowChecks = BitMask
				.toBooleanArray(0L, Constants.LONG_WEEK_DAY_NAMES.length);
		final BitMask dows = new BitMask(0L);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string._title_weekdays);
		builder.setMultiChoiceItems(Constants.LONG_WEEK_DAY_NAMES, repeatByDowChecks,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
										boolean isChecked) {
						// Each toggle updates the mask and then enables OK only while at least one
						// day is still checked.
						dows.set(which, isChecked);
						final AlertDialog d = (AlertDialog) dialog;
						d.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(dows.longValue() != 0);
					}
				});

		builder.setNegativeButton(android.R.string.cancel, null);
		// Only OK changes repeat and repeatArg; Cancel leaves both as they were, even though the
		// specific-days radio button stays checked.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final long dowsValue = dows.longValue();
				repeat = Drug.REPEAT_WEEKDAYS;
				repeatArg = dowsValue;
				updateSummary();
			}
		});

		builder.show();
	}

	/**
	 * 0 selects daily. 1 selects every N days, with the value read from the text field on save. 2
	 * selects weekdays, which opens a dialog that sets repeat and repeatArg only on OK (not while a
	 * loaded drug's weekdays are shown). The method returns true only for 0.
	 */
	public boolean updatePreference(final Integer newValue) {
		boolean handled = true;
		switch (newValue) {
			case 0:
				handleEveryNDaysRepeatModeSelection = false;
				repeat = 0;
				break;

			case Drug.REPEAT_EVERY_N_DAYS:
				handleEveryNDaysRepeatModeSelection = true;
				handled = false; // Further handling: value entry
				break;

			case Drug.REPEAT_WEEKDAYS:
				handleEveryNDaysRepeatModeSelection = false;
				// Skipped while UpdateUIForEditDrug restores a stored weekday mode, so the stored
				// mask is kept.
				if (!mRestoringRepeatMode)
					handleWeekdaysRepeatMode();
				handled = false;
				break;

			// Any other value changes nothing and returns false.
			default:
				handled = false;
				break;
		}

		return handled;
	}

}
