/*
 * Price calculator. The user adds the brands of a prescription, each looked up by name in the
 * local drug database; Calculate posts their server keys to prescriptionCalculate and shows the
 * brands that come back, with the difference between the two MRP totals as the saving.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.SelectArg;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.BrandPriceEstimatorAdapter;
import com.talbeno.pocketpill.drugdictionary.adapters.BrandSavingsAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.BrandSavingsEntry;
import com.talbeno.pocketpill.drugdictionary.model.BrandSavingsRequest;
import com.talbeno.pocketpill.drugdictionary.model.RequestedBrand;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.services.PocketPillApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds the prescription in brandsList, which the brand list and the calculation both read; the
 * list is kept only in this activity instance and is not saved anywhere.
 */
public class BrandPriceEstimatorActivity extends AppCompatActivity {

    private EditText brandSearchEt;
    private TextView savingsTv;
    private BrandPriceEstimatorAdapter brandAdapter;
    private BrandSavingsAdapter savingsAdapter;
    /**
     * Brands picked so far, in the order picked; a brand picked twice appears twice and its MRP
     * counts twice.
     */
    private List<Brands> brandsList = new ArrayList<>();
    /**
     * Shown while the savings request runs and dismissed in the subscriber, on success and failure
     * alike.
     */
    private ProgressDialog progressDialog;

    /**
     * Offers up to 20 brands whose name starts with the typed text; the chosen one joins the
     * prescription.
     */
    private void searchBrand() {
        // Blank or whitespace-only input does nothing, so an empty search never reaches the
        // database.
        String text = brandSearchEt.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        final List<Brands> matches = new ArrayList<>();
        try {
            // Prefix match: typing "para" binds "para%" as a query argument, so names starting
            // with that text match; rows come sorted by Name and capped at 20. A database error is
            // only logged and ends in the no-match toast.
            matches.addAll(OrmliteHelper.getHelper(this).getBrandsDao().queryBuilder()
                    .orderBy("Name", true).limit(20L)
                    .where().like("Name", new SelectArg(text + "%")).query());
        } catch (SQLException e) {
            Log.e("searchBrand", "" + e.getMessage());
        }
        if (matches.isEmpty()) {
            Toast.makeText(this, "No brand found", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each label joins name and strength, and index i here is index i in matches, which lets
        // the click handler map the dialog's which back to the brand.
        String[] names = new String[matches.size()];
        for (int i = 0; i < matches.size(); i++) {
            names[i] = matches.get(i).getName() + " " + matches.get(i).getStrength();
        }
        new AlertDialog.Builder(this)
                .setTitle("Select brand")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Brands brand = matches.get(which);
                        // the database keeps only the generic's id; the row shows its name
                        brand.setGenericName(OrmliteHelper.getHelper(BrandPriceEstimatorActivity.this)
                                .getRuntimeExceptionGenericDao().queryForId((int) brand.getGeneric_id()).getName());
                        // The same list object is passed to the adapter each time, then the field
                        // is cleared for the next search.
                        brandsList.add(brand);
                        brandAdapter.setItems(brandsList);
                        brandSearchEt.setText("");
                    }
                })
                .show();
    }

    private void calculateSavings() {
        // Stops before any network work when no brand has been added or the device is offline.
        if (brandsList.isEmpty()) {
            Toast.makeText(this, "Add the brands of your prescription", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.isDeviceOnline(this)) {
            Toast.makeText(this, "No internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        BrandSavingsRequest request = new BrandSavingsRequest();
        UserInfo userInfo = AppPreferences.getUser(this);
        // With no stored user the request goes out with an empty userId rather than failing.
        request.userId = userInfo != null ? userInfo.userId : "";
        request.deviceID = AppUtils.getString(this, "unique_id");
        request.requestedBrands = new ArrayList<>();
        // The prescription total is summed locally from each picked brand's MRP text; only the
        // server keys are sent.
        float prescriptionMrp = 0;
        for (Brands brand : brandsList) {
            RequestedBrand requestedBrand = new RequestedBrand();
            requestedBrand.brandServerKey = brand.getServerKey();
            request.requestedBrands.add(requestedBrand);
            prescriptionMrp += parseMrp(brand.getMrp());
        }
        // A final copy is needed because the anonymous subscriber cannot capture prescriptionMrp,
        // which the loop reassigns.
        final float totalMrp = prescriptionMrp;
        progressDialog.show();
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the views are updated.
        ServiceFactory.createService(PocketPillApi.class).getSavingsMedicineForPrecription(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<BrandSavingsEntry>>>() {
                    @Override
                    public ApiResponse<List<BrandSavingsEntry>> call(Throwable throwable) {
                        // Turning an error into a response keeps the subscriber on one path, so
                        // the dialog is dismissed either way.
                        return new ApiResponse<>("" + throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse<List<BrandSavingsEntry>>>() {
                    @Override
                    public void call(ApiResponse<List<BrandSavingsEntry>> response) {
                        progressDialog.dismiss();
                        if (response.success && response.data != null) {
                            savingsAdapter.setItems(response.data);
                            float alternativesMrp = 0;
                            for (BrandSavingsEntry entry : response.data) {
                                alternativesMrp += entry.brandSavingsDTO.Mrp;
                            }
                            // Saving is the picked total minus the sum of the returned brands'
                            // Mrp, floored at zero: picks of "45.50" and "30" give 75.50, returned
                            // brands totalling 60 show "You save Rs.15.50", and returned brands
                            // totalling 80 show Rs.0.00.
                            savingsTv.setText(String.format("You save Rs.%.2f", Math.max(0, totalMrp - alternativesMrp)));
                        } else {
                            // Any response without success and data, including a converted error,
                            // ends here with the list and saving text left as they were.
                            Toast.makeText(BrandPriceEstimatorActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * An MRP that is null or not a number counts as 0 in the total, so one bad row lowers the
     * estimate instead of stopping it.
     */
    private float parseMrp(String mrp) {
        try {
            return Float.parseFloat(mrp);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_price_estimator);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Price Calculator");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog is created before the buttons are wired, since calculateSavings shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading...");
        progressDialog.setIndeterminate(true);
        brandSearchEt = (EditText) findViewById(R.id.brandSearchEt);
        savingsTv = (TextView) findViewById(R.id.savingsTv);
        brandAdapter = new BrandPriceEstimatorAdapter(this);
        ((ListView) findViewById(R.id.brandListView)).setAdapter(brandAdapter);
        savingsAdapter = new BrandSavingsAdapter(this);
        ((ListView) findViewById(R.id.savingsListView)).setAdapter(savingsAdapter);

        ((Button) findViewById(R.id.addBrandBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBrand();
            }
        });
        ((Button) findViewById(R.id.calculateBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateSavings();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like Back, returning to whichever screen opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
