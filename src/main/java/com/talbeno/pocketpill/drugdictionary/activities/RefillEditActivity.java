/*
 * Edits an existing refill reminder passed in by the caller. The form is filled from the
 * reminder's quantity, remind-after value and recurring flag. The Done button writes the edited
 * values back into that same object and sends it to the server. Before sending, both text fields
 * must be non-blank, the device must be online, and both fields must parse as integers; only then
 * is the progress dialog shown and the update request made. The request runs on an IO thread and
 * its result is handled on the main thread, where a successful response broadcasts
 * "ReminderListUpdated" and closes the screen.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugReminder;
import com.talbeno.pocketpill.drugdictionary.services.RefillReminderService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RefillEditActivity extends AppCompatActivity {

    Toolbar mToolbar;
    private TextInputEditText reminderEt1, quantityEt1;
    /**
     * Reminder received through the "reminderDTO" intent extra; onCreate copies it into the form,
     * and the Done handler mutates it in place before sending it.
     */
    DrugReminder reminderDTO;
    private RadioGroup recurringRadio;
    private Button doneBtn;
    private RadioButton remindOnce, repeatReminder;
    /**
     * Non-cancelable spinner that the Done handler shows just before the update call;
     * updateReminder dismisses it in both its error path and its result path.
     */
    ProgressDialog progressDialog;
    private RefillReminderService refillReminderServices;

    /**
     * A new service is built on every call with the currently stored token. onErrorReturn turns
     * any failure into an ApiResponse carrying the error message, or "Unknown error" when there is
     * none, so the subscriber also runs on errors. The screen is left only when the response has
     * success set and non-null data; any other outcome dismisses the dialog and keeps the user on
     * the form without a message.
     */
    private void updateReminder(DrugReminder reminder) {

        refillReminderServices = ServiceFactory.createService(RefillReminderService.class, AppPreferences.getPocketPillToken(this));

        if (refillReminderServices != null) {

            refillReminderServices.updateReminder(reminder)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, ApiResponse<DrugReminder>>() {
                        @Override
                        public ApiResponse<DrugReminder> call(Throwable throwable) {
                            progressDialog.dismiss();
                            if (throwable != null && throwable.getMessage() != null) {
                                Log.e("update reminders", throwable.getMessage());
                                return new ApiResponse<>(throwable.getMessage());
                            }
                            return new ApiResponse<>("Unknown error");
                        }
                    })
                    .subscribe(new Action1<ApiResponse<DrugReminder>>() {
                        @Override
                        public void call(ApiResponse<DrugReminder> response) {
                            progressDialog.dismiss();
                            // Each of the three checks is needed: a null response, null data or
                            // success false each leave the user on the form.
                            if (response != null && response.data != null && response.success) {
                                // Other screens listening on the event bus are told the reminder
                                // list changed before this screen closes.
                                EventBus.send("ReminderListUpdated");
                                Log.e("refill update", "success");
                                onBackPressed();
                            }
                        }
                    });
        }

    }

    private void initializeActionbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Because || short-circuits, a blank remind-after field stops the check there, so only the
     * first blank field gets the error and the focus.
     */
    private boolean validateET() {

        return !(checkForNoInput(reminderEt1) || checkForNoInput(quantityEt1));
    }

    /**
     * Dispatches on the view id rather than reading the passed view, so it only recognises the two
     * known fields; any other EditText returns false and counts as filled. Whitespace-only text
     * counts as empty, e.g. "  " trims to length 0 and gets the "Empty" error.
     */
    public boolean checkForNoInput(EditText editText) {
        boolean failed = false;
        switch (editText.getId()) {
            case R.id.quantityEt1:
                if (quantityEt1.getText().toString().trim().length() == 0) {
                    quantityEt1.setError("Empty");
                    quantityEt1.requestFocus();
                    failed = true;
                }
                break;
            case R.id.reminderEt1:
                if (reminderEt1.getText().toString().trim().length() == 0) {
                    reminderEt1.setError("Empty");
                    reminderEt1.requestFocus();
                    failed = true;
                }
                break;
        }
        return failed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refill_edit);
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is absent; the form then keeps its empty fields and
            // unchecked radios.
            reminderDTO = (DrugReminder) intent.getSerializableExtra("reminderDTO");
        }
        initializeActionbar();

        doneBtn = (Button) findViewById(R.id.doneBtn1);
        recurringRadio = (RadioGroup) findViewById(R.id.recurringRG1);
        quantityEt1 = (TextInputEditText) findViewById(R.id.quantityEt1);
        reminderEt1 = (TextInputEditText) findViewById(R.id.reminderEt1);
        remindOnce = (RadioButton) findViewById(R.id.remindmeOnceRB1);
        repeatReminder = (RadioButton) findViewById(R.id.remindRepeatRB1);
        doneBtn = (Button) findViewById(R.id.doneBtn1);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (reminderDTO != null) {

            getSupportActionBar().setTitle(reminderDTO.drugName);
            // Numbers are shown as plain decimal text, e.g. quantity 30 becomes "30", so the Done
            // handler can parse them back.
            quantityEt1.setText(String.valueOf(reminderDTO.quantity));
            reminderEt1.setText(String.valueOf(reminderDTO.remindAfter));

            if (reminderDTO.isRecurring) {
                repeatReminder.setChecked(true);
            } else {
                remindOnce.setChecked(true);
            }
        }

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validateET()) {

                    if (AppUtils.isDeviceOnline(RefillEditActivity.this)) {

                        // Any checked id other than the remind-once button counts as recurring,
                        // including no selection at all (-1).
                        if (recurringRadio.getCheckedRadioButtonId() == remindOnce.getId()) {
                            reminderDTO.isRecurring = false;
                        } else {
                            reminderDTO.isRecurring = true;
                        }

                        // Validation only rules out blank text, so non-numeric or out-of-range
                        // input is refused here and the user stays on the form.
                        try {
                            reminderDTO.quantity = Integer.parseInt(quantityEt1.getText().toString().trim());
                            reminderDTO.remindAfter = Integer.parseInt(reminderEt1.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            Toast.makeText(RefillEditActivity.this, "Enter a valid number", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The dialog is shown only after both values parse, so a parse failure
                        // leaves no dialog open.
                        progressDialog.show();

                        updateReminder(reminderDTO);

                    } else {
                        Toast.makeText(RefillEditActivity.this, "No Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
