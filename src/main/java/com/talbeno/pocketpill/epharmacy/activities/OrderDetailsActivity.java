/*
 * Lists the user's prescription orders, fetched through a service built with the stored user
 * token. The list refreshes on swipe and whenever a "RefreshList" event arrives on the app's
 * EventBus. getOrderListFromServer drives the spinner and hands non-empty results to
 * OrderDetailsAdapter. The "backToHome" extra decides whether back returns to the previous screen
 * or opens BottomBarActivity. The bus subscription lives from onCreate until onDestroy.
 */
package com.talbeno.pocketpill.epharmacy.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.services.PharmacyService;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.epharmacy.adapters.OrderDetailsAdapter;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionOrder;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OrderDetailsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private PharmacyService ePharmacyServices;

    private ProgressDialog progressDialog;

    private Toolbar mToolbar;

    private ListView mListView;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from the launching intent; the confirmation screen sets it to true.
     */
    boolean backtoHome=false;

    private OrderDetailsAdapter adapter;
    private Subscription busSubscription;

    private void getOrderListFromServer() {

        // The error handler and the result handler both turn the spinner off.
        swipeRefreshLayout.setRefreshing(true);
        ePharmacyServices.getOrderDetails()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<PrescriptionOrder>>>() {
                    @Override
                    public ApiResponse<List<PrescriptionOrder>> call(Throwable throwable) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (throwable != null && throwable.getMessage() != null) {
                            return new ApiResponse<>(throwable.getMessage());
                        } else {
                            return new ApiResponse<>("Unknown error");
                        }
                    }
                })
                .subscribe(new Action1<ApiResponse<List<PrescriptionOrder>>>() {
                    @Override
                    public void call(ApiResponse<List<PrescriptionOrder>> listApiResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (listApiResponse.success) {
                            // A missing or empty list leaves the rows already shown in place.
                            if (listApiResponse.data != null && listApiResponse.data.size() > 0)
                                adapter.setItems(listApiResponse.data);
                        }
                    }
                });
        // Each fetch sets this listener again, and the new one replaces the old.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void initializeActionbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setTitle("My Orders");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * The subscription is kept so that onDestroy can cancel it.
     */
    private void initializeEventBus() {
        busSubscription = EventBus.toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Any posted object whose toString equals "RefreshList", ignoring case,
                        // starts a new fetch; other events are ignored.
                        String type = o.toString();
                        if (type.equalsIgnoreCase("RefreshList"))
                            getOrderListFromServer();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if(backtoHome) {
            // Starts home without calling finish. When a BottomBarActivity is below this screen in
            // the task, CLEAR_TOP removes this screen.
            Intent homeIntent = new Intent(this, BottomBarActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        initializeActionbar();

        // The token from AppPreferences is passed to the factory here, unlike the city list's
        // service.
        ePharmacyServices = ServiceFactory.createService(PharmacyService.class, AppPreferences.getPocketPillToken(this));
        mListView = (ListView) findViewById(R.id.order_details_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Both start before the adapter is set at the end of onCreate. Their results come through
        // the main-thread scheduler, which runs them after onCreate returns, by which time the
        // adapter exists.
        initializeEventBus();
        getOrderListFromServer();
        Intent intent=getIntent();
        if(intent!=null)
            backtoHome=intent.getBooleanExtra("backToHome",false);
        adapter = new OrderDetailsAdapter(this);
        mListView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        getOrderListFromServer();
    }

    @Override
    protected void onDestroy() {
        // Cancels the bus subscription so later "RefreshList" events no longer reach this
        // destroyed screen.
        busSubscription.unsubscribe();
        super.onDestroy();
    }
}
